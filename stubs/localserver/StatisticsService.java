package localserver;


import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the LocalServer stand-in: statistics and uploads: keeps what it is sent and gives it back.
 * <ul>
 * <li>adstatis.php (CommonData.BASEURL, StatisticsReporter): cmd and data (Base64 JSON); keeps the decoded JSON
 * under its cmd and answers with the kept entry.</li>
 * <li>debuglog.php (HttpUploader, the log upload): a multipart file; keeps its name and content.</li>
 * <li>stored.php?path=P: reads back, as a JSON array, what was kept for path P.</li>
 * </ul>
 */
final class StatisticsService {
    private static final Map<String, List<JSONObject>> STORED = new ConcurrentHashMap<>();

    private StatisticsService() {
    }

    static void register() {
        LocalServer.route("adstatis.php", call -> {
            String text = new String(Base64.getMimeDecoder().decode(call.param("data")), StandardCharsets.UTF_8);
            JSONObject entry = new JSONObject().put("cmd", Integer.parseInt(call.param("cmd")))
                    .put("data", new JSONObject(text));
            return keep(call.path, entry);
        });
        LocalServer.route("debuglog.php", call -> {
            JSONObject file = multipartFile(call.bodyText());
            return keep(call.path, file);
        });
        LocalServer.route("stored.php", call -> {
            List<JSONObject> list = STORED.get(call.param("path"));
            return list == null ? "[]" : new JSONArray(list).toString();
        });
    }

    private static String keep(String path, JSONObject entry) throws Exception {
        List<JSONObject> list = STORED.computeIfAbsent(path, p -> new ArrayList<>());
        synchronized (list) {
            entry.put("id", list.size() + 1);
            list.add(entry);
        }
        return entry.toString();
    }

    /** The file part of a multipart/form-data body: its file name and its content as text. */
    private static JSONObject multipartFile(String body) throws Exception {
        String boundary = body.substring(0, body.indexOf("\r\n"));
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10));
            String content = part.substring(headerEnd + 4, part.length() - 2);
            return new JSONObject().put("name", name).put("size", content.length()).put("content", content);
        }
        throw new IllegalArgumentException("no file part");
    }
}
