/*
 * Holds referral sharing data (codes, counts, message text) together with device, user and build
 * identifiers, filled through setters and read back through getters. buildShareJson turns a fixed
 * subset of these fields, plus the package name and the encoded app name, into a JSON string with
 * short keys. toString lists every field. No setter checks or transforms its value.
 */
package com.mibelor.maid.ad;

import android.text.TextUtils;

import com.mibelor.maid.R;
import com.mibelor.maid.main.ContextProvider;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.device.StringCodec;

import org.json.JSONObject;

public class ShareInfo {

    /**
     * Sent as "code" by buildShareJson.
     */
    private String shareCode;//推荐码
    private String shareNum;//推荐人数
    /**
     * Sent as "ocode" by buildShareJson.
     */
    private String otherCode;//其他人的推荐码
    /**
     * Written only by setShare and read only by toString; there is no getter.
     */
    private boolean isShare;//是否分享
    /**
     * androidId and imei go out as "aid" and "im" in buildShareJson.
     */
    private String androidId;
    private String imei;
    private String uid;
    private String versionCode;
    private String versionName;
    private String compVersion;
    private String mainVersion;
    private String chid;
    private String subChid;
    private String otaVersion;
    private String shareContent;
    private String shareMsg;
    private String type;

    /**
     * The getter and setter can appear before the update field because Java fields are visible
     * throughout the class body.
     */
    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    /**
     * Set to 0 explicitly, the same value an int field gets by default.
     */
    private int sign =0;
    private int time;
    private int update;
    private String rid;
    private int vip;
    private int remaining;
    private int couponNum;
    private int version;

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getOtherCode() {
        return otherCode;
    }

    public void setOtherCode(String otherCode) {
        this.otherCode = otherCode;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCompVersion() {
        return compVersion;
    }

    public void setCompVersion(String compVersion) {
        this.compVersion = compVersion;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getSubChid() {
        return subChid;
    }

    public void setSubChid(String subChid) {
        this.subChid = subChid;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }


    /**
     * Returns null when content is null or empty, or when building throws; content only gates the
     * call and is never written into the JSON. JSONObject.put with a null value leaves the key
     * out, so unset fields are absent rather than null. Example: with only uid "u1" and chid "c"
     * set, the result holds just "uid", "chid", "pkg" and "appName".
     */
    public String buildShareJson(String content) {
        String json = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("otaver", getOtaVersion());
                jsonObject.put("vc", getVersionCode());
                jsonObject.put("vn", getVersionName());
                jsonObject.put("compver", getCompVersion());
                jsonObject.put("mainver", getMainVersion());
                jsonObject.put("chid", getChid());
                jsonObject.put("subchid", getSubChid());
                jsonObject.put("uid", getUid());
                jsonObject.put("im", getImei());
                jsonObject.put("aid", getAndroidId());
                jsonObject.put("code", getShareCode());
                jsonObject.put("ocode", getOtherCode());
                jsonObject.put("type", getType());
                jsonObject.put("rid", getRid());
                // ContextProvider.getContext() is called inside the try, so if this lookup throws,
                // the catch below leaves json null.
                jsonObject.put("pkg", ContextProvider.getContext().getPackageName());
                // The app name is passed through StringCodec.encode before it is stored, so the
                // receiver gets the encoded form, not the raw label.
                jsonObject.put("appName", StringCodec.encode(ResUtil.getString(ContextProvider.getContext(), R.string.app_name)));
                json = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return json;
    }

    /**
     * Includes the fields that have no getters (isShare, remaining, couponNum, version), so this
     * is the only place their values are read back.
     */
    @Override
    public String toString() {
        return "ShareInfo{" +
                "shareCode='" + shareCode + '\'' +
                ", shareNum='" + shareNum + '\'' +
                ", otherCode='" + otherCode + '\'' +
                ", isShare=" + isShare +
                ", androidId='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", uid='" + uid + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", compVersion='" + compVersion + '\'' +
                ", mainversion='" + mainVersion + '\'' +
                ", chid='" + chid + '\'' +
                ", subChid='" + subChid + '\'' +
                ", OTAVersion='" + otaVersion + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", shareMsg='" + shareMsg + '\'' +
                ", type='" + type + '\'' +
                ", sign=" + sign +
                ", time=" + time +
                ", update=" + update +
                ", rid='" + rid + '\'' +
                ", vip=" + vip +
                ", remaining=" + remaining +
                ", couponNum=" + couponNum +
                ", version=" + version +
                '}';
    }
}
