package com.mibelor.maid;

import com.mibelor.maid.main.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppListItem {
    private final Map<String, String> values = new LinkedHashMap<>();
    public String name;
    public String version;

    public AppListItem() {
    }

    public AppListItem(String name, boolean update, String url, String version, String size, String md5) {
        this.name = name;
        this.version = version;
        values.put("name", name);
        values.put("update", String.valueOf(update));
        values.put("url", url);
        values.put("version", version);
        values.put("size", size);
        values.put("md5", md5);
    }

    // 解析一个 info 节点：属性与子节点文本都按名称保存，解析结束时停在 info 的结束标签
    public static AppListItem parse(XmlPullParser parser, String tag) {
        AppListItem item = new AppListItem();
        try {
            String rootName = parser.getName();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                item.values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            int depth = parser.getDepth();
            int event = parser.next();
            while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)
                    && event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                    String name = parser.getName();
                    item.values.put(name, parser.nextText());
                }
                event = parser.next();
            }
            item.name = item.values.get("name");
            item.version = item.values.get("version");
            Logger.d(tag, "parse " + rootName + ": " + item.values);
        } catch (XmlPullParserException | IOException e) {
            Logger.e(tag, "parse info error: " + e);
            return null;
        }
        return item;
    }
}
