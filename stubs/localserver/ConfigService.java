package localserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Part of the LocalServer stand-in: config: keeps config values from its own settings.
 * The settings file (JSON; the system property maid.server.settings, by default
 * stubs/localserver/settings.json) is read on each call, so a change to it is served at once:
 * <ul>
 * <li>"config": one object a path (e.g. "functionswitch.php", "icon_pull_time.php"), answered as JSON;</li>
 * <li>"update": the version the update service (MessageService) offers at start: versionCode (0: none),
 * versionName, downloadUrl, content.</li>
 * </ul>
 */
final class ConfigService {
    private ConfigService() {
    }

    static void register() {
        JSONObject config = settings().optJSONObject("config");
        if (config != null) {
            for (Iterator<String> paths = config.keys(); paths.hasNext(); ) {
                final String path = paths.next();
                LocalServer.route(path, call -> settings().getJSONObject("config").getJSONObject(path).toString());
            }
        }
    }

    static JSONObject settings() {
        try {
            String file = System.getProperty("maid.server.settings", "stubs/localserver/settings.json");
            return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("LocalServer settings: " + e, e);
        }
    }
}
