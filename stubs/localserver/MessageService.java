package localserver;

/** Part of the LocalServer stand-in: messages, notices, update info and feedback. */
final class MessageService {
    private MessageService() {
    }

    static void register() {
    }
}
