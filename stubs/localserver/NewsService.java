package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the LocalServer stand-in: news stream: keeps the news of each channel. "hot.php" (the channel query of
 * VersionManager.queryJrttChannels) answers the channels it holds; "substance_channel.php" (the article list) answers
 * the news of the channel asked for, as {"data":[...]} in the fields of JrttStreamBean.DataBean; each item's
 * article_url is its page here, "article.php?group_id=N", which answers the article as HTML.
 */
public final class NewsService {
    private static final Map<Integer, String> CHANNELS = new LinkedHashMap<>();
    private static final Map<String, List<JsonObject>> NEWS = new LinkedHashMap<>();
    private static long nextGroupId = 1;

    private NewsService() {
    }

    static void register() {
        LocalServer.route("hot.php", call -> channels());
        LocalServer.route("substance_channel.php", call -> news(call.param("channel")));
        LocalServer.route("article.php", call -> article(call.param("group_id")));
    }

    /** Forgets every channel and news item. */
    public static synchronized void clear() {
        CHANNELS.clear();
        NEWS.clear();
    }

    /** Adds a channel (its id and title) to those the server offers. */
    public static synchronized void addChannel(int id, String name) {
        CHANNELS.put(id, name);
    }

    /** Publishes one plain news item (no images) in a channel; the newest comes first. */
    public static synchronized void addNews(int channel, String title, String source) {
        JsonObject item = new JsonObject();
        item.addProperty("title", title);
        item.addProperty("source", source);
        item.addProperty("publish_time", System.currentTimeMillis() / 1000);
        item.addProperty("article_url", System.getProperty("maid.server") + "article.php?group_id=" + nextGroupId);
        item.addProperty("group_id", nextGroupId++);
        item.addProperty("category", String.valueOf(channel));
        item.addProperty("type", 4);
        NEWS.computeIfAbsent(String.valueOf(channel), k -> new ArrayList<>()).add(0, item);
    }

    private static synchronized String channels() {
        JsonArray channels = new JsonArray();
        for (Map.Entry<Integer, String> channel : CHANNELS.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", channel.getKey());
            item.addProperty("name", channel.getValue());
            channels.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("switch", new JsonArray());
        reply.add("channels", channels);
        return reply.toString();
    }

    private static synchronized String article(String groupId) {
        for (List<JsonObject> items : NEWS.values()) {
            for (JsonObject item : items) {
                if (item.get("group_id").getAsString().equals(groupId)) {
                    return "<html><body><h1>" + item.get("title").getAsString() + "</h1><p>"
                            + item.get("source").getAsString() + "</p></body></html>";
                }
            }
        }
        throw new IllegalArgumentException("no article " + groupId);
    }

    private static synchronized String news(String channel) {
        JsonArray data = new JsonArray();
        for (JsonObject item : NEWS.getOrDefault(channel, new ArrayList<>())) {
            data.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply.toString();
    }
}
