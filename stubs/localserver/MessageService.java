package localserver;

import com.android.util.encrypt.AES;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the LocalServer stand-in: messages, update info and feedback.
 * <ul>
 * <li>pushmess.php: the product messages it keeps, as a JSON array of {type, index, data}, where data is the
 * message array the push store keeps ({@code [{"id", "msg": {"title", "content", "tail"}, ...}]});</li>
 * <li>chkversion.php: the newest version from its own settings, as the XML the update checkers parse
 * ({@code <update><versioncode>..</versioncode><versionname>..</versionname>...</update>});</li>
 * <li>userfeedback.php: keeps the feedback posted to it (AES/Base64 JSON, as FeedbackManager sends it).</li>
 * </ul>
 */
public final class MessageService {
    private static final List<JSONObject> MESSAGES = Collections.synchronizedList(new ArrayList<>());
    private static final List<JSONObject> FEEDBACK = Collections.synchronizedList(new ArrayList<>());

    /** The newest version the update service offers, from the settings file's "update" (code 0: none) until set. */
    private static final JSONObject UPDATE = ConfigService.settings().optJSONObject("update") == null
            ? new JSONObject() : ConfigService.settings().optJSONObject("update");
    private static volatile int versionCode = UPDATE.optInt("versionCode");
    private static volatile String versionName = UPDATE.optString("versionName");
    private static volatile String downloadUrl = UPDATE.optString("downloadUrl");
    private static volatile String content = UPDATE.optString("content");

    private MessageService() {
    }

    static void register() {
        LocalServer.route("pushmess.php", call -> {
            JSONArray reply = new JSONArray();
            synchronized (MESSAGES) {
                for (JSONObject message : MESSAGES) {
                    reply.put(message);
                }
            }
            return reply.toString();
        });
        LocalServer.route("chkversion.php", call -> "<update>"
                + "<versioncode>" + (versionCode > 0 ? versionCode : "") + "</versioncode>"
                + "<versionname>" + xml(versionName) + "</versionname>"
                + "<downloadurl>" + xml(downloadUrl) + "</downloadurl>"
                + "<md5></md5><size></size><showdialog>2</showdialog>"
                + "<content>" + xml(content) + "</content>"
                + "<targetupdate>0</targetupdate><targetid>0</targetid></update>");
        LocalServer.route("userfeedback.php", call -> {
            String plain = AES.decryptFromBase64(call.bodyText());
            if (plain == null) {
                return "{\"status\":0}";
            }
            FEEDBACK.add(new JSONObject(plain));
            return "{\"status\":1}";
        });
    }

    /** Keeps one message of a push type ("message", "notice", "web", ...) under its id. */
    public static void addMessage(String type, int id, String title, String content, String tail) {
        addMessage(type, id, title, content, tail, "");
    }

    /** The same, with the screen that a "direct" message opens (its targetActivity). */
    public static void addMessage(String type, int id, String title, String content, String tail, String targetActivity) {
        try {
            JSONObject msg = new JSONObject().put("title", title).put("content", content).put("tail", tail);
            JSONArray data = new JSONArray().put(new JSONObject().put("id", String.valueOf(id)).put("msg", msg)
                    .put("targetActivity", targetActivity));
            MESSAGES.add(new JSONObject().put("type", type).put("index", id).put("data", data.toString()));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The version the update check offers; a code of 0 offers none. */
    public static void offerVersion(int code, String name, String url, String text) {
        versionCode = code;
        versionName = name;
        downloadUrl = url;
        content = text;
    }

    /** The feedback posted so far, each as the JSON the app sent (pkg, content, type, phone, qq, images). */
    public static List<JSONObject> feedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<>(FEEDBACK);
        }
    }

    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
