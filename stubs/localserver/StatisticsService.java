package localserver;

/** Part of the LocalServer stand-in: statistics and uploads: keeps what it is sent and gives it back. */
final class StatisticsService {
    private StatisticsService() {
    }

    static void register() {
    }
}
