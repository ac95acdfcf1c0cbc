package localserver;

/** Part of the LocalServer stand-in: config: keeps config values from its own settings. */
final class ConfigService {
    private ConfigService() {
    }

    static void register() {
    }
}
