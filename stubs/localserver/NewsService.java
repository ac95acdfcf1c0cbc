package localserver;

/** Part of the LocalServer stand-in: news stream: keeps the news of each channel. */
final class NewsService {
    private NewsService() {
    }

    static void register() {
    }
}
