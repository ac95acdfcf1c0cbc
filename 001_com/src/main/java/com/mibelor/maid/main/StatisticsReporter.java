/*
 * Collects ad and usage statistics and sends them to a server as URLs, and also forwards single
 * events to EventTracker through a static helper. upload takes a StatisticsData snapshot and reads
 * the channel, version and user identity. It then builds one URL per non-empty record group, each
 * carrying a cmd number and a Base64 JSON payload, and queues them in three shared maps and lists.
 * sendRequests then sends the queue in order, fires a callback for each type as its request
 * succeeds, and fires onUploadCompleted once every queued URL is done. The nested data classes are
 * plain holders that callers fill before calling upload.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mibelor.maid.VersionManager;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.util.CommonData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold state between calls: the request maps and list, the callback, the context and the
 * identity fields all stay set after upload returns, and no code in this class clears them. A
 * second upload on the same instance therefore adds to the same collections.
 */
public class StatisticsReporter {

    /** Reports event eventId under key with its values, for pkg when given. */
    public static void report(Context context, String eventId, String pkg, String key, String value1,
                              String value2, String value3, String extra) {
        // The event name is eventId and key joined by an underscore, and data is the three values
        // joined by commas, with extra appended only when non-null. For example, eventId "open",
        // key "k", values "a", "b", "c" and a null extra give the name "open_k" and the data
        // "a,b,c". A null value among the three becomes the text "null" through string
        // concatenation.
        EventTracker.getInstance().newEvent().setName(eventId + "_" + key).setExtra(pkg)
                .setData(value1 + "," + value2 + "," + value3 + (extra == null ? "" : "," + extra))
                .build().report(context);
    }

    /**
     * Gates the debug output below. Because it is initialised to true and nothing in the class
     * changes it, every payload and URL is logged.
     */
    private boolean logEnabled = true;
    /**
     * Maps each queued URL to the cmd number it was built with, so that sendRequests can choose
     * the matching callback once that URL succeeds.
     */
    private Map<String, Integer> requestTypes = new HashMap<>();
    /**
     * Maps each queued URL to whether its request has succeeded. upload puts false for every entry
     * before sending, so the lookups in sendRequests always find a value to unbox.
     */
    private Map<String, Boolean> requestDone = new HashMap<String, Boolean>();
    /**
     * Keeps the send order: sendRequests walks this list front to back, and the completion check
     * scans it in the same order.
     */
    private List<String> requestUrls = new ArrayList<String>();
    /**
     * Set by sendRequests from its parameter. The dispatch code uses the parameter, not this
     * field.
     */
    private UploadService.UploadCallback callback;
    private Context context;

    /**
     * These identity fields are filled at the start of upload and read by encodeData, so
     * encodeData gives correct values only after upload has set them.
     */
    private int channelId;
    private int subChannelId;
    private int versionCode;
    private String versionName;
    private String userId;

    /**
     * The order is fixed: it resolves identity first, then builds and queues the URLs in the order
     * 101, 104, 105, 3, 1, 2, 4, 5, then sends them all in one pass. It sends nothing by itself
     * for a group that is null or empty. It still calls sendRequests when no group qualifies, and
     * that call then sends only URLs left from earlier calls on this instance.
     */
    public void upload(StatisticsData data, Context context, final UploadService.UploadCallback callback) {
        this.context = context;
        final List<StatisticsData.ShowRecord> shows = data.getShows();
        final List<StatisticsData.ClickRecord> clicks = data.getClicks();
        final List<StatisticsData.DownloadRecord> downloadRecords = data.getDownloads();
        final List<StatisticsData.GetRecord> getRecords = data.getGets();
        final List<StatisticsData.GetSuccessRecord> getSuccessRecords = data.getSuccessRecords();
        StatisticsData.ActionCounts actionCounts = data.getActionCounts();
        StatisticsData.DoubleAppCount doubleAppCountRecord = data.getDoubleAppCount();
        StatisticsData.MultiSpaceCount multiSpaceCountRecord = data.getMultiSpaceCount();
        // These values come straight from the package; the stored preferences below can replace
        // versionCode and versionName.
        channelId = ApkInfo.getChannelId(context);
        subChannelId = ApkInfo.getSubChannelId(context);
        versionCode = ApkInfo.getVersionCode(context);
        versionName = ApkInfo.getVersionName(context);

        // MODE_MULTI_PROCESS is used on Honeycomb and later, so that writes made by other
        // processes to the same "statistics" file are reloaded here.
        SharedPreferences sp = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        // 324 serves as both the default and a matching value. When "apkVersion" is absent or
        // stored as 324, versionCode becomes 324. When it is stored as 50 and the package reports
        // 60, versionCode becomes 50. In both cases versionName is taken from "apkVersionName", or
        // is empty.
        int sVersionCode = sp.getInt("apkVersion", 324);
        if (sVersionCode == 324) {
            versionCode = 324;
            versionName = sp.getString("apkVersionName", "");
        } else if (versionCode != sVersionCode) {
            versionCode = sVersionCode;
            versionName = sp.getString("apkVersionName", "");
        }
        // The backup file is checked last, so a value stored there overrides both the package
        // value and the "statistics" value. Its default of 1 stands for nothing stored.
        SharedPreferences backupSharedPreferences = context.getSharedPreferences("statistics_backup",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        sVersionCode = backupSharedPreferences.getInt("apkVersion", 1);
        if (sVersionCode != 1) {
            versionCode = sVersionCode;
            versionName = backupSharedPreferences.getString("apkVersionName", "");
            // Resetting to 1 with a synchronous commit makes the backup override apply to one
            // upload only. For example, a stored 70 is used once, and the next call falls back to
            // the earlier sources.
            backupSharedPreferences.edit().putInt("apkVersion", 1).commit();
        }

        // init runs before getUserIdAsync on every upload. userId may come back null, in which
        // case each payload leaves out the "uid" key.
        VersionManager vm = VersionManager.getInstance();
        vm.init(context);
        userId = vm.getUserIdAsync();

        String url, data_str;
        // Only the main and space counts decide whether this request is sent; an icon count on its
        // own, with both of the others at zero, sends nothing.
        if (actionCounts != null && (actionCounts.getMainCount() > 0 || actionCounts.getSpaceCount() > 0)) {
            StringBuilder urlSbuilder = new StringBuilder(CommonData.BASEURL);
            urlSbuilder.append("?cmd=101");
            JSONObject jo = new JSONObject();
            try {
                jo.put("vc", versionCode);
                jo.put("vn", versionName);
                jo.put("chid", channelId);
                jo.put("subchid", subChannelId);
                if (userId != null) {
                    jo.put("uid", userId);
                }
                if (actionCounts.getMainCount() != 0) {
                    jo.put("mcnt", actionCounts.getMainCount());
                }
                if (actionCounts.getSpaceCount() != 0) {
                    jo.put("scnt", actionCounts.getSpaceCount());
                }
                // Each count is added only when non-zero, so the server sees a missing key rather
                // than 0.
                if (actionCounts.getIconCount() != 0) {
                    jo.put("icnt", actionCounts.getIconCount());
                }
                if (logEnabled) {
                    Logger.log("StatisticsToServer", "enter::::" + jo.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This payload is plain JSON in Base64 and does not go through encodeData. getBytes
            // uses the platform default charset, which is UTF-8 on Android. With Base64.DEFAULT,
            // long output is wrapped with newlines, and these are percent-encoded in the next
            // step.
            data_str = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
            try {
                // If the encoding fails, the URL is queued with no data parameter at all. This
                // differs from the record groups below, which skip queuing in that case.
                urlSbuilder.append("&data=" + URLEncoder.encode(data_str, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            url = urlSbuilder.toString();
            if (logEnabled) {
                Log.e("StatisticsToServer", "url=" + url);
            }
            // All three bookkeeping structures are written together, so that every URL in
            // requestUrls also has an entry in requestDone and requestTypes.
            requestDone.put(url, false);
            requestTypes.put(url, 101);
            requestUrls.add(url);
        }
        // The test is >= 0, so a count of 0, which is the default, is still sent; only a null
        // record or a negative count is skipped.
        if (doubleAppCountRecord != null && doubleAppCountRecord.getCount() >= 0) {
            StringBuilder urlSbuilder = new StringBuilder(CommonData.BASEURL);
            urlSbuilder.append("?cmd=104");
            JSONObject jo = new JSONObject();
            try {
                jo.put("chid", channelId);
                jo.put("subchid", subChannelId);
                if (userId != null) {
                    jo.put("uid", userId);
                }
                jo.put("cnt", doubleAppCountRecord.getCount());
                if (logEnabled) {
                    Logger.log("StatisticsToServer", "doubleApp::::" + jo.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data_str = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
            try {
                urlSbuilder.append("&data=" + URLEncoder.encode(data_str, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            url = urlSbuilder.toString();
            if (logEnabled) {
                Log.e("StatisticsToServer", "url=" + url);
            }
            requestDone.put(url, false);
            requestTypes.put(url, 104);
            requestUrls.add(url);
        }
        // Built the same way as the 104 request, but with cmd 105 and the multiSpace log tag. It
        // is also sent when the count is 0.
        if (multiSpaceCountRecord != null && multiSpaceCountRecord.getCount() >= 0) {
            StringBuilder urlSbuilder = new StringBuilder(CommonData.BASEURL);
            urlSbuilder.append("?cmd=105");
            JSONObject jo = new JSONObject();
            try {
                jo.put("chid", channelId);
                jo.put("subchid", subChannelId);
                if (userId != null) {
                    jo.put("uid", userId);
                }
                jo.put("cnt", multiSpaceCountRecord.getCount());
                if (logEnabled) {
                    Logger.log("StatisticsToServer", "multiSpace::::" + jo.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data_str = Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
            try {
                urlSbuilder.append("&data=" + URLEncoder.encode(data_str, "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            url = urlSbuilder.toString();
            if (logEnabled) {
                Log.e("StatisticsToServer", "url=" + url);
            }
            requestDone.put(url, false);
            requestTypes.put(url, 105);
            requestUrls.add(url);
        }
        // Each kept show record becomes one object in a JSON array. The array is wrapped by
        // encodeData and sent as cmd 3, so a list of any length produces a single request.
        if (shows != null && shows.size() > 0) {
            StringBuilder urlSbuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray array = new JSONArray();
            for (int i = 0; i < shows.size(); i++) {
                try {
                    JSONObject jo = new JSONObject();
                    int platform = shows.get(i).getPlatform();
                    int adType = shows.get(i).getAdType();
                    String bannerId = shows.get(i).getBannerId();
                    int count = shows.get(i).getCount();
                    int ban1 = shows.get(i).getBan1();
                    int ban2 = shows.get(i).getBan2();
                    int adPosition = shows.get(i).getAdPosition();
                    int adPositionType = shows.get(i).getAdPositionType();
                    int requestOrder = shows.get(i).getRequestOrder();
                    String statusCode = shows.get(i).getStatusCode();
                    // A record is kept if any of count, ban1 or ban2 is non-zero. A skipped record
                    // adds nothing, and if every record is skipped, the array is empty and a
                    // request carrying "[]" is still queued.
                    if (count == 0 && ban1 == 0 && ban2 == 0) {
                        // The log prints the whole array once, at the last index, whether or not
                        // that last record was skipped.
                        if (logEnabled && i == shows.size() - 1) {
                            Logger.log("StatisticsToServer", "show::::" + array.toString());
                        }
                        continue;
                    }
                    jo.put("vc", versionCode);
                    jo.put("vn", versionName);
                    jo.put("chid", channelId);
                    jo.put("subchid", subChannelId);
                    if (userId != null) {
                        jo.put("uid", userId);
                    }
                    jo.put("plat", platform);
                    jo.put("adtp", adType);
                    if (bannerId != null && bannerId.length() > 0) {
                        jo.put("bannerid", bannerId);
                    }
                    if (count != 0) {
                        jo.put("cnt", count);
                    }
                    // ban1 and ban2 are written only when adType is 2 and platform is 3. For
                    // example, a record with count 0, ban1 5 and adType 1 passes the skip test
                    // above but is sent with neither a "cnt" key nor a ban key.
                    if (adType == 2 && platform == 3) {
                        if (ban1 != 0) {
                            jo.put("ban1", ban1);
                        }
                        if (ban2 != 0) {
                            jo.put("ban2", ban2);
                        }
                    }
                    if (adPosition != 0) {
                        jo.put("adpos", adPosition);
                    }
                    if (adPositionType != 0) {
                        jo.put("adpostype", adPositionType);
                    }
                    if (requestOrder != 0) {
                        jo.put("requestOrder", requestOrder);
                    }
                    if (!TextUtils.isEmpty(statusCode)) {
                        jo.put("statusCode", statusCode);
                    }
                    // A JSONException before this point drops only the current record; the loop
                    // goes on with the next one.
                    array.put(jo);
                    if (logEnabled && i == shows.size() - 1) {
                        Logger.log("StatisticsToServer", "show::::" + array.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The array is serialised to a string first, so it reaches the server as a string
            // value under "dt" and not as a nested JSON array.
            data_str = encodeData(array.toString());
            // The cmd parameter must come before "&data", because the base URL carries no query of
            // its own and "?" starts it here.
            urlSbuilder.append("?cmd=3");
            try {
                urlSbuilder.append("&data=" + URLEncoder.encode(data_str, "UTF-8"));
                url = urlSbuilder.toString();
                if (logEnabled) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                // Queuing sits inside the try, so an encoding failure leaves this group unqueued
                // instead of sending it without data.
                requestDone.put(url, false);
                requestTypes.put(url, 3);
                requestUrls.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Clicks follow the same pattern as shows: one array, sent as cmd 1.
        if (clicks != null && clicks.size() > 0) {
            StringBuilder urlSbuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray array = new JSONArray();
            for (int i = 0; i < clicks.size(); i++) {
                try {
                    JSONObject jo = new JSONObject();
                    int platform = clicks.get(i).getPlatform();
                    int adType = clicks.get(i).getAdType();
                    String bannerId = clicks.get(i).getBannerId();
                    int count = clicks.get(i).getCount();
                    int otl = clicks.get(i).getOtl();
                    int adPosition = clicks.get(i).getAdPosition();
                    int adPositionType = clicks.get(i).getAdPositionType();
                    int requestOrder = clicks.get(i).getRequestOrder();
                    int iconType = clicks.get(i).getIconType();
                    String statusCode = clicks.get(i).getStatusCode();
                    // A record is kept if count or otl is non-zero. otl is only written for adType
                    // 4, so a record with otl set under another type is sent without both "cnt"
                    // and "otl".
                    if (count == 0 && otl == 0) {
                        if (logEnabled && i == clicks.size() - 1) {
                            Logger.log("StatisticsToServer", "click::::" + array.toString());
                        }
                        continue;
                    }
                    jo.put("vc", versionCode);
                    jo.put("vn", versionName);
                    jo.put("chid", channelId);
                    jo.put("subchid", subChannelId);
                    if (userId != null) {
                        jo.put("uid", userId);
                    }
                    jo.put("plat", platform);
                    jo.put("adtp", adType);
                    if (bannerId != null && bannerId.length() > 0) {
                        jo.put("bannerid", bannerId);
                    }
                    if (count != 0) {
                        jo.put("cnt", count);
                    }
                    // Unlike shows, clicks also carry "iconType" when it is non-zero.
                    if (adType == 4 && otl != 0) {
                        jo.put("otl", otl);
                    }
                    if (adPosition != 0) {
                        jo.put("adpos", adPosition);
                    }
                    if (adPositionType != 0) {
                        jo.put("adpostype", adPositionType);
                    }
                    if (requestOrder != 0) {
                        jo.put("requestOrder", requestOrder);
                    }
                    if (iconType != 0) {
                        jo.put("iconType", iconType);
                    }
                    if (!TextUtils.isEmpty(statusCode)) {
                        jo.put("statusCode", statusCode);
                    }
                    array.put(jo);
                    if (logEnabled && i == clicks.size() - 1) {
                        Logger.log("StatisticsToServer", "click::::" + array.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data_str = encodeData(array.toString());
            urlSbuilder.append("?cmd=1");
            try {
                urlSbuilder.append("&data=" + URLEncoder.encode(data_str, "UTF-8"));
                url = urlSbuilder.toString();
                if (logEnabled) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                requestDone.put(url, false);
                requestTypes.put(url, 1);
                requestUrls.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Downloads are sent as cmd 2. Each kept record needs a non-zero count, and "cnt" is
        // always present in its output.
        if (downloadRecords != null && downloadRecords.size() > 0) {
            StringBuilder urlSbuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray array = new JSONArray();
            for (int i = 0; i < downloadRecords.size(); i++) {
                try {
                    JSONObject jo = new JSONObject();
                    int platform = downloadRecords.get(i).getPlatform();
                    String packageName = downloadRecords.get(i).getPackageName();
                    int adType = downloadRecords.get(i).getAdType();
                    int count = downloadRecords.get(i).getCount();
                    int adPosition = downloadRecords.get(i).getAdPosition();
                    int adPositionType = downloadRecords.get(i).getAdPositionType();
                    if (count == 0) {
                        if (logEnabled && i == downloadRecords.size() - 1) {
                            Logger.log("StatisticsToServer", "down::::" + array.toString());
                        }
                        continue;
                    }
                    jo.put("vc", versionCode);
                    jo.put("vn", versionName);
                    jo.put("chid", channelId);
                    jo.put("subchid", subChannelId);
                    if (userId != null) {
                        jo.put("uid", userId);
                    }
                    jo.put("plat", platform);
                    // The package name is put even when it is null or empty; there is no emptiness
                    // check here.
                    jo.put("pkg", packageName);
                    // Download records use the key "adtype" and write it only for positive values,
                    // while the other groups write "adtp" every time.
                    if (adType > 0) {
                        jo.put("adtype", adType);
                    }
                    jo.put("cnt", count);
                    if (adPosition != 0) {
                        jo.put("adpos", adPosition);
                    }
                    if (adPositionType != 0) {
                        jo.put("adpostype", adPositionType);
                    }
                    array.put(jo);
                    if (logEnabled && i == downloadRecords.size() - 1) {
                        Logger.log("StatisticsToServer", "down::::" + array.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data_str = encodeData(array.toString());
            urlSbuilder.append("?cmd=2");
            try {
                urlSbuilder.append("&data=" + URLEncoder.encode(data_str, "UTF-8"));
                url = urlSbuilder.toString();
                if (logEnabled) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                requestDone.put(url, false);
                requestTypes.put(url, 2);
                requestUrls.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Get records are sent as cmd 4. A record with a count of 0 is skipped, and "adtp" and
        // "cnt" are always written for the records that are kept.
        if (getRecords != null && getRecords.size() > 0) {
            StringBuilder urlSbuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray array = new JSONArray();
            for (int i = 0; i < getRecords.size(); i++) {
                try {
                    JSONObject jo = new JSONObject();
                    int platform = getRecords.get(i).getPlatform();
                    int adType = getRecords.get(i).getAdType();
                    int count = getRecords.get(i).getCount();
                    int adPosition = getRecords.get(i).getAdPosition();
                    int adPositionType = getRecords.get(i).getAdPositionType();
                    int requestOrder = getRecords.get(i).getRequestOrder();
                    String groupId = getRecords.get(i).getGroupId();
                    if (count == 0) {
                        if (logEnabled && i == getRecords.size() - 1) {
                            Logger.log("StatisticsToServer", "get::::" + array.toString());
                        }
                        continue;
                    }
                    jo.put("vc", versionCode);
                    jo.put("vn", versionName);
                    jo.put("chid", channelId);
                    jo.put("subchid", subChannelId);
                    if (userId != null) {
                        jo.put("uid", userId);
                    }
                    jo.put("plat", platform);
                    jo.put("adtp", adType);
                    jo.put("cnt", count);
                    if (adPosition != 0) {
                        jo.put("adpos", adPosition);
                    }
                    if (adPositionType != 0) {
                        jo.put("adpostype", adPositionType);
                    }
                    if (requestOrder != 0) {
                        jo.put("requestOrder", requestOrder);
                    }
                    // TextUtils.isEmpty covers both null and "", so the "gid" key appears only for
                    // a real group id.
                    if (!TextUtils.isEmpty(groupId)) {
                        jo.put("gid", groupId);
                    }
                    array.put(jo);
                    if (logEnabled && i == getRecords.size() - 1) {
                        Logger.log("StatisticsToServer", "get::::" + array.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data_str = encodeData(array.toString());
            urlSbuilder.append("?cmd=4");
            try {
                urlSbuilder.append("&data=" + URLEncoder.encode(data_str, "UTF-8"));
                url = urlSbuilder.toString();
                if (logEnabled) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                requestDone.put(url, false);
                requestTypes.put(url, 4);
                requestUrls.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Success records are sent as cmd 5. They have the same layout as get records, minus the
        // group id.
        if (getSuccessRecords != null && getSuccessRecords.size() > 0) {
            StringBuilder urlSbuilder = new StringBuilder(CommonData.BASEURL);
            JSONArray array = new JSONArray();
            for (int i = 0; i < getSuccessRecords.size(); i++) {
                try {
                    JSONObject jo = new JSONObject();
                    int platform = getSuccessRecords.get(i).getPlatform();
                    int adType = getSuccessRecords.get(i).getAdType();
                    int count = getSuccessRecords.get(i).getCount();
                    int adPosition = getSuccessRecords.get(i).getAdPosition();
                    int adPositionType = getSuccessRecords.get(i).getAdPositionType();
                    int requestOrder = getSuccessRecords.get(i).getRequestOrder();
                    if (count == 0) {
                        if (logEnabled && i == getSuccessRecords.size() - 1) {
                            Logger.log("StatisticsToServer", "getSuccess::::" + array.toString());
                        }
                        continue;
                    }
                    jo.put("vc", versionCode);
                    jo.put("vn", versionName);
                    jo.put("chid", channelId);
                    jo.put("subchid", subChannelId);
                    if (userId != null) {
                        jo.put("uid", userId);
                    }
                    jo.put("plat", platform);
                    jo.put("adtp", adType);
                    jo.put("cnt", count);
                    if (adPosition != 0) {
                        jo.put("adpos", adPosition);
                    }
                    if (adPositionType != 0) {
                        jo.put("adpostype", adPositionType);
                    }
                    if (requestOrder != 0) {
                        jo.put("requestOrder", requestOrder);
                    }
                    array.put(jo);
                    if (logEnabled && i == getSuccessRecords.size() - 1) {
                        Logger.log("StatisticsToServer", "getSuccess::::" + array.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            data_str = encodeData(array.toString());
            urlSbuilder.append("?cmd=5");
            try {
                urlSbuilder.append("&data=" + URLEncoder.encode(data_str, "UTF-8"));
                url = urlSbuilder.toString();
                if (logEnabled) {
                    Log.e("StatisticsToServer", "url=" + url);
                }
                requestDone.put(url, false);
                requestTypes.put(url, 5);
                requestUrls.add(url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The whole of requestUrls is passed, including any URLs queued by earlier calls on this
        // instance.
        sendRequests(requestUrls, callback);
    }

    /**
     * Wraps an already serialised payload string under "dt", together with the identity fields. It
     * returns Base64 text that the caller must still URL-encode. If a put fails, the exception is
     * printed and the object is encoded with whatever keys it already holds.
     */
    private String encodeData(String data) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("vc", versionCode);
            jo.put("vn", versionName);
            jo.put("chid", channelId);
            jo.put("subchid", subChannelId);
            if (userId != null) {
                jo.put("uid", userId);
            }
            // The data string is stored as a JSON string, so its quotes are escaped. For example,
            // [{"cnt":2}] becomes "dt":"[{\"cnt\":2}]".
            jo.put("dt", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(jo.toString().getBytes(), Base64.DEFAULT);
    }

    /**
     * Sends the URLs one after another on the calling thread, since each requestUrl call returns
     * before the next starts. A failed URL does not stop the loop, and it is not retried here.
     */
    private void sendRequests(List<String> urls, final UploadService.UploadCallback callback) {
        Logger.log("StatisticsToServer", "startCount");
        this.callback = callback;
        // The file is opened in the same mode as in upload, so the failure flag written below is
        // visible to other processes.
        SharedPreferences sp = context.getSharedPreferences("statistics",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        VersionManager vm = VersionManager.getInstance();
        for (int i = 0; i < urls.size(); i++) {
            try {
                // A non-null return from requestUrl counts as success. A null return or any
                // exception takes a failure branch.
                if (vm.requestUrl(urls.get(i), true, 15000, 15000) != null) {
                    // The done flag is set before the completion scan below, so the URL that has
                    // just succeeded is counted.
                    requestDone.put(urls.get(i), true);
                    String url = urls.get(i);
                    // Unboxing is safe here because upload recorded a type for every queued URL.
                    int t = requestTypes.get(url);
                    // The callback is chosen by the stored type: 101 calls onSentRecordsUploaded, 3
                    // onShowRecordsUploaded, 1 onClickRecordsUploaded, 2 onCountRecordsUploaded, 4
                    // onGetRecordsUploaded and 5 onReportRecordsUploaded. 104 and 105 trigger no callback.
                    switch (t) {
                        case 101:
                            callback.onSentRecordsUploaded();
                            break;
                        case 104:

                            break;
                        case 105:
                            break;
                        case 3:
                            callback.onShowRecordsUploaded();
                            break;
                        case 1:
                            callback.onClickRecordsUploaded();
                            break;
                        case 2:
                            callback.onCountRecordsUploaded();
                            break;
                        case 4:
                            callback.onGetRecordsUploaded();
                            break;
                        case 5:
                            callback.onReportRecordsUploaded();
                            break;
                    }
                    // The scan stops at the first URL that is not done, so it counts the leading
                    // run of successes. For the URLs [A, B, C], where A and C succeed and B fails,
                    // the count after C is 1, not 2, and completion does not fire.
                    int finishCount = 0;
                    for (int j = 0; j < urls.size(); j++) {
                        if (requestDone.get(urls.get(j))) {
                            finishCount++;
                        } else {
                            break;
                        }
                    }
                    // onUploadCompleted fires only when every queued URL has succeeded. That is
                    // first possible on the success of the last URL, so a single failure anywhere
                    // means the completion callback never fires in this call.
                    if (finishCount == urls.size()) {
                        callback.onUploadCompleted();
                    }
                } else {
                    // On failure the "uploadDoubleAppCount" flag is set to true, whichever cmd the
                    // failed URL had.
                    Logger.log("StatisticsToServer", " APP action error status:");
                    sp.edit().putBoolean("uploadDoubleAppCount", true).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                sp.edit().putBoolean("uploadDoubleAppCount", true).commit();
            }
        }
    }

    /**
     * StatisticsData is an inner (non-static) class, so it can only be created through an
     * enclosing StatisticsReporter, for example reporter.new StatisticsData(). The record classes
     * nested in it are inner classes of StatisticsData in the same way. Any of its lists or
     * records may be left null; upload treats null the same as empty.
     */
    public class StatisticsData  {
        private List<ClickRecord> clicks;
        private List<DownloadRecord> downloads;
        private List<ShowRecord> shows;
        private List<GetRecord> gets;
        private List<GetSuccessRecord> successRecords;
        private ActionCounts actionCounts;
        private DoubleAppCount doubleAppCount;
        private MultiSpaceCount multiSpaceCount;

        public List<GetSuccessRecord> getSuccessRecords() {
            return successRecords;
        }

        public void setSuccessRecords(List<GetSuccessRecord> successRecords) {
            this.successRecords = successRecords;
        }

        public ActionCounts getActionCounts() {
            return actionCounts;
        }

        public void setActionCounts(ActionCounts actionCounts) {
            this.actionCounts = actionCounts;
        }

        public List<ClickRecord> getClicks() {
            return clicks;
        }

        public void setClicks(List<ClickRecord> clicks) {
            this.clicks = clicks;
        }

        public List<DownloadRecord> getDownloads() {
            return downloads;
        }

        public void setDownloads(List<DownloadRecord> downloads) {
            this.downloads = downloads;
        }

        public List<ShowRecord> getShows() {
            return shows;
        }

        public void setShows(List<ShowRecord> shows) {
            this.shows = shows;
        }

        public List<GetRecord> getGets() {
            return gets;
        }

        public void setGets(List<GetRecord> gets) {
            this.gets = gets;
        }

        public DoubleAppCount getDoubleAppCount() {
            return doubleAppCount;
        }

        public void setDoubleAppCount(DoubleAppCount doubleAppCount) {
            this.doubleAppCount = doubleAppCount;
        }

        public MultiSpaceCount getMultiSpaceCount() {
            return multiSpaceCount;
        }

        public void setMultiSpaceCount(MultiSpaceCount multiSpaceCount) {
            this.multiSpaceCount = multiSpaceCount;
        }

        /**
         * Holds one row of show statistics. For upload to keep it, at least one of count, ban1 or
         * ban2 must be non-zero. The ban values are sent only for adType 2 on platform 3.
         */
        public class ShowRecord {
            int platform;
            int adType;
            String bannerId;
            int count;
            int ban1;
            int ban2;
            int adPosition;
            int adPositionType;
            int requestOrder;
            String statusCode;

            public int getPlatform() {
                return platform;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }

            public int getAdType() {
                return adType;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public String getBannerId() {
                return bannerId;
            }

            public void setBannerId(String bannerId) {
                this.bannerId = bannerId;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getBan1() {
                return ban1;
            }

            public void setBan1(int ban1) {
                this.ban1 = ban1;
            }

            public int getBan2() {
                return ban2;
            }

            public void setBan2(int ban2) {
                this.ban2 = ban2;
            }

            public int getAdPosition() {
                return adPosition;
            }

            public void setAdPosition(int adPosition) {
                this.adPosition = adPosition;
            }

            public int getAdPositionType() {
                return adPositionType;
            }

            public void setAdPositionType(int adPositionType) {
                this.adPositionType = adPositionType;
            }

            public int getRequestOrder() {
                return requestOrder;
            }

            public void setRequestOrder(int requestOrder) {
                this.requestOrder = requestOrder;
            }

            public String getStatusCode() {
                return statusCode;
            }

            public void setStatusCode(String statusCode) {
                this.statusCode = statusCode;
            }
        }

        /**
         * Holds one row of click statistics. For upload to keep it, count or otl must be non-zero,
         * and otl is sent only for adType 4.
         */
        public class ClickRecord {
            int platform;
            int adType;
            String bannerId;
            int count;
            int otl;
            int adPosition;
            int adPositionType;
            int requestOrder;
            int iconType;
            String statusCode;

            public int getOtl() {
                return otl;
            }

            public void setOtl(int otl) {
                this.otl = otl;
            }

            public int getPlatform() {
                return platform;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }

            public int getAdType() {
                return adType;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public String getBannerId() {
                return bannerId;
            }

            public void setBannerId(String bannerId) {
                this.bannerId = bannerId;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getAdPosition() {
                return adPosition;
            }

            public void setAdPosition(int adPosition) {
                this.adPosition = adPosition;
            }

            public int getAdPositionType() {
                return adPositionType;
            }

            public void setAdPositionType(int adPositionType) {
                this.adPositionType = adPositionType;
            }

            public int getRequestOrder() {
                return requestOrder;
            }

            public void setRequestOrder(int requestOrder) {
                this.requestOrder = requestOrder;
            }

            public int getIconType() {
                return iconType;
            }

            public void setIconType(int iconType) {
                this.iconType = iconType;
            }

            public String getStatusCode() {
                return statusCode;
            }

            public void setStatusCode(String statusCode) {
                this.statusCode = statusCode;
            }
        }

        /**
         * Holds one row of download statistics. There are setters for every field except
         * adPosition and adPositionType. Unless code in this package assigns those fields
         * directly, they stay 0, and upload then leaves out "adpos" and "adpostype".
         */
        public class DownloadRecord {
            int platform;
            String packageName;
            int adType;
            int count;
            int adPosition;
            int adPositionType;

            public int getPlatform() {
                return platform;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public int getAdType() {
                return adType;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getAdPosition() {
                return adPosition;
            }

            public int getAdPositionType() {
                return adPositionType;
            }
        }

        /**
         * Holds one row of get statistics. It is sent only when count is non-zero. The groupId
         * value goes out as "gid" when it is not empty.
         */
        public class GetRecord {
            int platform;
            int adType;
            int count;
            int adPosition;
            int adPositionType;
            int requestOrder;
            String groupId;

            public int getPlatform() {
                return platform;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }

            public int getAdType() {
                return adType;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getAdPosition() {
                return adPosition;
            }

            public void setAdPosition(int adPosition) {
                this.adPosition = adPosition;
            }

            public int getAdPositionType() {
                return adPositionType;
            }

            public void setAdPositionType(int adPositionType) {
                this.adPositionType = adPositionType;
            }

            public int getRequestOrder() {
                return requestOrder;
            }

            public void setRequestOrder(int requestOrder) {
                this.requestOrder = requestOrder;
            }

            public String getGroupId() {
                return groupId;
            }

            public void setGroupId(String groupId) {
                this.groupId = groupId;
            }
        }

        /**
         * Holds one row of get-success statistics. It is sent under cmd 5 only when count is
         * non-zero.
         */
        public class GetSuccessRecord {
            int platform;
            int adType;
            int count;
            int adPosition;
            int adPositionType;
            int requestOrder;

            public int getPlatform() {
                return platform;
            }

            public void setPlatform(int platform) {
                this.platform = platform;
            }

            public int getAdType() {
                return adType;
            }

            public void setAdType(int adType) {
                this.adType = adType;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public int getAdPosition() {
                return adPosition;
            }

            public void setAdPosition(int adPosition) {
                this.adPosition = adPosition;
            }

            public int getAdPositionType() {
                return adPositionType;
            }

            public void setAdPositionType(int adPositionType) {
                this.adPositionType = adPositionType;
            }

            public int getRequestOrder() {
                return requestOrder;
            }

            public void setRequestOrder(int requestOrder) {
                this.requestOrder = requestOrder;
            }
        }

        /**
         * A single count that is sent under cmd 104. Because upload sends it for any value of zero
         * or more, a newly created instance is sent with a count of 0.
         */
        public class DoubleAppCount {
            int count;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }

        /**
         * A single count that is sent under cmd 105, with the same zero-or-more rule as
         * DoubleAppCount.
         */
        public class MultiSpaceCount {
            int count;

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }

        /**
         * Counts sent under cmd 101. mainCount or spaceCount must be positive for the request to
         * be built, while iconCount is only added to a request that is already being sent.
         */
        public class ActionCounts {
            int mainCount;
            int spaceCount;
            int iconCount;

            public int getIconCount() {
                return iconCount;
            }

            public void setIconCount(int iconCount) {
                this.iconCount = iconCount;
            }

            public int getMainCount() {
                return mainCount;
            }

            public void setMainCount(int mainCount) {
                this.mainCount = mainCount;
            }

            public int getSpaceCount() {
                return spaceCount;
            }

            public void setSpaceCount(int spaceCount) {
                this.spaceCount = spaceCount;
            }
        }
    }
}
