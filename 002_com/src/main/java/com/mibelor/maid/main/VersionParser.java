package com.mibelor.maid.main;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads the update server's XML, one element per field, e.g.
 * {@code <update><versioncode>812</versioncode><versionname>8.1.2</versionname>
 * <downloadurl>...</downloadurl><md5>...</md5><size>...</size><showdialog>2</showdialog>
 * <content>...</content><targetupdate>0</targetupdate><targetid>0</targetid></update>}.
 */
public class VersionParser {
    private static final String TAG = "VersionParser";
    private static final VersionParser INSTANCE = new VersionParser();

    public static VersionParser getInstance() {
        return INSTANCE;
    }

    /** Returns null when the stream is not readable XML. */
    public DownloadTaskInfo parse(InputStream stream) {
        DownloadTaskInfo info = new DownloadTaskInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    switch (parser.getName().toLowerCase()) {
                        case "versioncode":
                            info.setServerVersionCode(parser.nextText().trim());
                            break;
                        case "versionname":
                            info.setVerName(parser.nextText().trim());
                            break;
                        case "downloadurl":
                            info.setDownloadUrl(parser.nextText().trim());
                            break;
                        case "md5":
                            info.setMd5(parser.nextText().trim());
                            break;
                        case "size":
                            info.setSize(parser.nextText().trim());
                            break;
                        case "showdialog":
                            info.setShowDialog(parser.nextText().trim());
                            break;
                        case "content":
                            info.setContent(parser.nextText());
                            break;
                        case "targetupdate":
                            info.setTargetUpdate(toInt(parser.nextText()));
                            break;
                        case "targetid":
                            info.setTargetId(toInt(parser.nextText()));
                            break;
                        default:
                            break;
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.d(TAG, "parse failed: " + e);
            return null;
        }
        return info;
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
