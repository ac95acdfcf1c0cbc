package com.mibelor.maid;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.FeedbackManager;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.HttpUtil;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.util.CommonData;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager implements IVersionManager {
	public static boolean flagE = false;
	public static String dlistAction = ".action.dlist";
	public static int typeOne = 1;
	public static int typeTwo = 2;
	public static int typeThree = 3;
	public static int typeSeven = 7;
	public static boolean extraFlag = false;
	public static boolean flagS = true;
	public static int startCount = 0;
	private static Map<String, Boolean> stateMap = null;
	private static boolean initialized = false;
	private Context context;

	public void querySearchWords(final Context context) {
		long requestTime = SpManager.getLong(context, "universal_file", "last_request_time", 0);
		if (requestTime != 0) {
			if (Math.abs(requestTime - System.currentTimeMillis() / 1000) < 24 * 60 * 60) {
				//小于24小时不进行查询
				return;
			}
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("aid", com.mibelor.maid.main.device.DeviceIdUtil.getAndroidId(context));
			jsonObject.put("imei", com.mibelor.maid.main.device.DeviceIdUtil.getImei(context));
			jsonObject.put("model", com.mibelor.maid.main.device.DeviceIdUtil.getModel());
			jsonObject.put("apilevel", com.mibelor.maid.main.device.DeviceIdUtil.getApiLevel());
			jsonObject.put("andver", com.mibelor.maid.main.device.DeviceIdUtil.getAndroidVersion());
			jsonObject.put("type", "tell_list");
			jsonObject.put("chid", com.mibelor.maid.main.device.DeviceVersionUtil.getChannel(context));
			jsonObject.put("subch", com.mibelor.maid.main.device.DeviceVersionUtil.getSubChannel(context));
			jsonObject.put("vercode", com.mibelor.maid.main.device.DeviceVersionUtil.getVersionCode(context));
			jsonObject.put("vername", com.mibelor.maid.main.device.DeviceVersionUtil.getVersionName(context));
			Logger.log("VersionManager", "querySearchWord: params:" + jsonObject.toString());
			String response = HttpUtil.post(CommonData.SEARCH_URL, jsonObject.toString());
			if (!TextUtils.isEmpty(response)) {
				//获取返回的keys
				JSONObject response1 = new JSONObject(response);
				int code = response1.optInt("code");
				if (code == 1) {
					SpManager.putString(context, "universal_file", "word_list", response1.toString());
					SpManager.putLong(context, "universal_file", "last_request_time", System.currentTimeMillis() / 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void queryAliAppConfig() {
		Logger.log("VersionManager", "queryAliAppConfig: ");
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("pkgName", context.getPackageName());
			jsonObject.put("aid", com.mibelor.maid.main.device.DeviceIdUtil.getAndroidId(context));
			jsonObject.put("imei", com.mibelor.maid.main.device.DeviceIdUtil.getImei(context));
			jsonObject.put("model", com.mibelor.maid.main.device.DeviceIdUtil.getModel());
			jsonObject.put("apilevel", com.mibelor.maid.main.device.DeviceIdUtil.getApiLevel());
			jsonObject.put("andver", com.mibelor.maid.main.device.DeviceIdUtil.getAndroidVersion());
			jsonObject.put("chid", com.mibelor.maid.main.device.DeviceVersionUtil.getChannel(context));
			jsonObject.put("subch", com.mibelor.maid.main.device.DeviceVersionUtil.getSubChannel(context));
			jsonObject.put("vercode", com.mibelor.maid.main.device.DeviceVersionUtil.getVersionCode(context));
			jsonObject.put("vername", com.mibelor.maid.main.device.DeviceVersionUtil.getVersionName(context));
			String toSend = jsonObject.toString();
			toSend = CryptoUtil.encrypt(toSend);

			String response = HttpUtil.post(CommonData.ALI_APP_CONFIG_URL, toSend);
			if (!TextUtils.isEmpty(response)) {
				String resultJson = CryptoUtil.decrypt(response, CommonData.AESKey);

				JSONObject response1 = new JSONObject(resultJson);
				int code = response1.optInt("code");
				if (code == 1) {
					JSONObject appData = response1.optJSONObject("data");
					SpManager.putString(context, "ali_app", "app_id", appData.optString("id"));
					SpManager.putString(context, "ali_app", "app_key", appData.optString("key"));
					JSONObject urlJSon = appData.optJSONObject("url");
					SpManager.putString(context, "ali_app", "adscpc", urlJSon.optString("adsCpc"));
					SpManager.putString(context, "ali_app", "adsapp", urlJSon.optString("adsApp"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void reportGiUid(String giUid) {
        Logger.log("VersionManager", "reportGiUid:");
    }

    public void queryRandomCoupon(final Context context, final int function, final HttpClient.HttpCallback callback) {
		ThreadUtil.runOnBackground(new Runnable() {
			@Override
			public void run() {
				try {
					String aid = PhoneInfo.getPhoneInfoOrMemory(context);
					String imei = PhoneInfo.getImei(context);
					String imsi = PhoneInfo.getImsi(context);
					String pkg = context.getPackageName();
					String model = PhoneInfo.getModel();
					String screen = PhoneInfo.getScreenSize(context);
					int vc = com.mibelor.maid.main.device.DeviceVersionUtil.getVersionCode(context);
					int compVer = com.mibelor.maid.main.device.DeviceVersionUtil.getCompVersion(context);
					int mainVer = com.mibelor.maid.main.device.DeviceVersionUtil.getMainVersion(context);
					int otaVer = com.mibelor.maid.main.device.DeviceVersionUtil.getOtaVersion(context);
					int channel = com.mibelor.maid.main.device.DeviceVersionUtil.getChannel(context);
					int subch = com.mibelor.maid.main.device.DeviceVersionUtil.getSubChannel(context);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("aid", aid);
					jsonObject.put("imei", imei);
					jsonObject.put("imsi", imsi);
					jsonObject.put("pkgName", pkg);
					jsonObject.put("model", model);
					jsonObject.put("screen", screen);
					jsonObject.put("vc", vc);
					jsonObject.put("compVer", compVer);
					jsonObject.put("mainVer", mainVer);
					jsonObject.put("otaVer", otaVer);
					jsonObject.put("chid", channel);
					jsonObject.put("subchid", subch);
					jsonObject.put("func", function);
					String rid = RidProvider.getInstance().getRid(context);
					if(!TextUtils.isEmpty(rid)) {
						jsonObject.put("rid", rid);
					}
					String toSend = jsonObject.toString();
					toSend = PayUtil.xorEncode(toSend, "COUPON_KEY_PLACEHOLDER");
					String response;
					// function 2 uses short connect/read timeouts
					if (function == 2) {
						response = HttpUtil.postWithTimeout(CommonData.RANDOM_COUPON_URL, toSend, 1000, 1000);
					} else {
						response = HttpUtil.post(CommonData.RANDOM_COUPON_URL, toSend);
					}
					if (!TextUtils.isEmpty(response)) {
						String parseStr = PayUtil.xorDecode(response, "COUPON_KEY_PLACEHOLDER", "utf-8");
						if (parseStr != null) {
							if (callback != null) {
								callback.onSuccess(parseStr);
							}
						} else {
							if (callback != null) {
								callback.onFailure("response decrypt error");
							}
						}
					} else {
						if (callback != null) {
							callback.onFailure("response is null");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(callback != null) {
						callback.onFailure(e.getMessage());
					}
				}
			}
		});
    }

	public void sendFeedback(FeedbackRequestInfo info) {
    	FeedbackManager.getInstance().submitFeedback(context, info);
    }

    public static String queryUploadTarget(Context context) {
        String uploadNeedInfo = IntentLauncher.buildUploadInfo(context);
        String response = null;
        Logger.log("VersionManager", "queryUploadTargetFile uploadNeedInfo: " + uploadNeedInfo);
        if(!TextUtils.isEmpty(uploadNeedInfo)) {
            response = HttpUtil.post(CommonData.FILE_UPLOAD, uploadNeedInfo);
            String parseStr = null;
            Logger.log("VersionManager", "queryUploadTargetFile: " + response + " uploadNeedInfo: " + uploadNeedInfo);
            if (!TextUtils.isEmpty(response)) {
                parseStr = PayUtil.xorDecode(response, "UPLOAD_KEY_PLACEHOLDER", "utf-8");
            }
            Logger.log("VersionManager", "queryUploadTargetFile: " + parseStr);
            return parseStr;
        } else {
            return "";
        }
    }

    public void checkCustomizedApk() {
        String pkgName = SpManager.getString(context, "firstStart", "customized_apk_pkg", "");
        if (!TextUtils.isEmpty(pkgName)) {
            queryCustomizedApkInfo(pkgName);
        }
    }

    public void queryCustomizedApkInfo(final String pkgName) {
        String url = CommonData.CUSTOMIZED_APK_URL;
        try {
            JSONObject nowParam = getRequestParams(null);
            nowParam.put("pkg", pkgName);
            String nowParamStr = nowParam.toString();
            String result = HttpUtil.post(url, nowParamStr);
            Logger.log("VersionManager", "queryCustomizedApkInfo: result = " + result + ",=" + nowParamStr);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String statusStr = data.optString("status");
                    int statusInt = data.optInt("status");
                    Logger.log("VersionManager", "queryCustomizedApkInfo: statusInt=" + statusInt);
                    if (statusInt == 1) {
                        String name = data.optString("name");
                        String icon = data.optString("icon");
                        String apkUrl = data.optString("apk_url");
                        SpManager.putString(context, "firstStart", "customized_apk_name", name);
                        SpManager.putString(context, "firstStart", "customized_apk_icon", icon);
                        SpManager.putString(context, "firstStart", "customized_apk_url", apkUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepare(Context context) {}

    public void reportEvent(Context context, int type, int value) {}

    public boolean shouldShow(int type, int value, boolean flag) {
        return false;
    }

    public String getConfig(boolean flag) {
        return null;
    }

    @Override
    public void setGameUrl(String url) {}

    @Override
    public void setPlatformUrl(String url) {}
}
