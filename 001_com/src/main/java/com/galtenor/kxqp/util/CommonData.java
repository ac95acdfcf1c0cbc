/*
 * Holds the app's server addresses and stored-key names as static fields. Each address is built by
 * joining a scheme, a host field and a path, once when the class loads and again in requestUrl.
 * requestUrl first swaps the hosts through changeSwitchDomain, then rebuilds the derived fields in
 * dependency order. changeSwitchTestUrl and ChangeDebugPayUrl overwrite chosen addresses with test
 * servers. When the maid.server system property is set, pointAtServerBase moves each non-final
 * static String address onto that base. It runs at class load and again at the end of requestUrl,
 * and atServerBase does the same for one address.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import com.mibelor.maid.main.EnvUtil;
import com.galtenor.kxqp.ProcessUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据元辅助类
 */
public class CommonData {
    /**
     * Final, so pointAtServerBase skips it when it walks the fields.
     */
    private static final String TAG = "CommonData";
    public static String ServerHost = "folder.legacyhost.example/";//老服务器使用此域名 旧服务器
    public static String ServerHost2 = "mto.mainhost.example/";//新服务器使用此域名 新服务器
    public static String CUSTOMER_MULTIAID_CN_HOST = "customer.supporthost.example/";
    public static String USERICON_DUALAID_CN_HOST = "usercon.iconhost.example/";
    public static String RD_MULTIOPEN_CN_HOST = "3rd.mainhost.example/";
    public static String AD_MULTIOPEN_CN_HOST = "ad.mainhost.example/";

    static {
        // Static initialisers run in source order, so this logs before any field declared below it
        // is assigned.
        Log.d(TAG, "static initializer: ");
    }

    public static String cdnServerHost = "cdn.mainhost.example/";
    public static String h5ServerHost = "h5.mainhost.example/";

    public static String multiOpenServerHost = "www.mainhost.example/";

    public static String ServerHostUrlSsl = "https://" + ServerHost;
    /**
     * Private and identical to ServerHostUrlSsl, so the many addresses built on it use https
     * despite the name. Because it is private, pointAtServerBase has to call setAccessible before
     * rewriting it.
     */
    @Deprecated
    private static String ServerHostUrl = ServerHostUrlSsl;//老服务器使用此域名
    public static String ServerHost2UrlSsl = "https://" + ServerHost2;
    @Deprecated
    public static String ServerHost2Url = ServerHost2UrlSsl;//新服务器使用此域名
    public static String cdnServerHostUrlSsl = "https://" + cdnServerHost;
    @Deprecated
    public static String cdnServerHostUrl = cdnServerHostUrlSsl;
    public static String h5ServerHostUrlSsl = "https://" + h5ServerHost;
    @Deprecated
    public static String h5ServerHostUrl = h5ServerHostUrlSsl;

    public static String multiOpenServerHostUrlSsl = "https://" + multiOpenServerHost;

    /**
     * The deprecated userIcon and customer forms keep an http scheme, unlike their https twins.
     * atServerBase accepts either scheme and replaces it together with the host.
     */
    public static  @Deprecated String  userIconServerHostUrl = "http://"+USERICON_DUALAID_CN_HOST;
    public static String  userIconServerHostUrlSsl = "https://"+USERICON_DUALAID_CN_HOST;

    public static @Deprecated String  customerServerHostUrl = "http://"+CUSTOMER_MULTIAID_CN_HOST;
    public static String customerServerHostUrlSsl = "https://"+CUSTOMER_MULTIAID_CN_HOST;

    public static String rdServerHostUrlSsl = "https://"+RD_MULTIOPEN_CN_HOST;
    /**
     * Same string as rdServerHostUrlSsl. requestUrl reassigns both, in that order, because this
     * one copies the other.
     */
    public static String  rdServerHostUrl = rdServerHostUrlSsl;

    public static String adServerHostUrlSsl = "https://"+AD_MULTIOPEN_CN_HOST;
    public static @Deprecated String  adServerHostUrl = adServerHostUrlSsl;

    public static String registerUrl = ServerHostUrl + "register.php";
    public static String loginUrl = ServerHostUrl + "login.php";
    public static String userInfoUrl = ServerHostUrl + "userinfo.php";
    public static String switchDeviceUrl = ServerHostUrl + "difflogin.php";
    public static String diffloginUidUrl = ServerHostUrl + "difflogin_uid.php";
    public static String INDENTIFY_URL = ServerHostUrl + "sendmsgnew.php";
    public static String GETBACKPWD_URL = ServerHostUrl + "modifypwd.php";
    public static String BOUND_PHONE_URL = ServerHostUrl + "bindmobile.php";//绑定手机号
    public static String EMAIL_IDENTIFY_URL = ServerHostUrl + "emailCode.php";//绑定邮箱-获取邮箱验证码
    public static String BIND_EMAIL_PHONE_URL = ServerHostUrl + "bindEmailPhone.php";//绑定邮箱或解绑手机号
    public static String MY_TICKET_URL = ServerHostUrl + "commodity_activity_ticket.php";
    public static String ACTIVITY_ICON_URL = ServerHostUrlSsl + "icon_activitynew.php";
    public static String ACTIVITY_FREE_URL = ServerHostUrl + "activity_free.php";
    /**
     * Built on the cdn host, which changeSwitchDomain does not touch, so requestUrl rebuilds it to
     * the same value.
     */
    public static String CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";

    public static String ALIPAY_CONTINUE = ServerHost2Url + "thirdpay/alipay/alimonth.php";
    public static String GDT_SPLASH_SETTING = ServerHost2Url + "background_img.php";
    public static String SHARE_ADD_VIP_URL = ServerHostUrl + "share_add_vip.php";
    public static String AD_AWARD_URL = ServerHostUrl + "readAdsGetVip.php";
    public static String LIB_SEAL_URL = ServerHost2Url + "lib_seal.php";
    public static String LAZY_SIGN_URL = ServerHost2Url + "lazysign/signed.php";
    public static String LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";
    public static String LAZY_SIGN_MALL_URL = ServerHost2Url + "lazysign/lazyApp.php";
    public static String LAZY_SIGN_TOKEN_URL = ServerHost2Url + "lazysign/lazy.php";
    /**
     * A fixed absolute address that requestUrl never reassigns. Under the server setting only its
     * scheme and host are dropped, giving the base followed by "?signDirect=1".
     */
    public static String LAZY_SIGN_SIGN_URL = "https://lrqd.signhost.example/?signDirect=1";


    public static String YYB_CONFIG_URL = ServerHostUrl + "yyb_allocation.php";

    public static String PUSH_ID_REPORT_URL = ServerHostUrl + "manufacturerPushId.php";
    //个推的giuid上传
    public static String GIUID_REPORT_URL = ServerHostUrl + "getui.php";

    public static String VIP_TEST_PRICE_URL = ServerHostUrl + "commodity_price.php";
    public static String MAJIA_APP_PRICE_URL = ServerHostUrl + "vestPrice.php";

    public static String HW_GIFT_URL = ServerHostUrl + "personalCenterSwitch.php";

    public static String SEARCH_URL = ServerHost2Url + "search.php";

    public static String APP_SERVICE_PROTOCOL_URL = multiOpenServerHostUrlSsl + "agreement/";

    public static String MISSION_CONFIG_URL = ServerHost2Url + "banner/bubble.php";

    public static String ALI_APP_CONFIG_URL = ServerHostUrl + "aliDist.php";

    public static String OFF_STANDARD_POSITION_URL = ServerHost2UrlSsl + "nostandard.php";//非标机型播放应用宝视图配置

    public static String STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";//充值攻略
    public static String RANDOM_COUPON_URL = ServerHost2Url + "coupon.php";//随机优惠券数字

    /**
     * Not derived from any host field and not reassigned by requestUrl. Only pointAtServerBase can
     * change it, and then only when the setting is present.
     */
    public static String GDT_GAME_CENTER_URL = "http://infotrack.gdt.qq.com/game_center";

    public static String ONE_YUAN_GET_VIP_URL = ServerHostUrl + "one_get_vip.php";

    public static String SHARE_REGISTER_URL = ServerHost2Url + "v2/alipayshare.php";
    public static String SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";
    public static String SHARE_URL = ServerHost2UrlSsl + "invit/share.php";
    public static String GET_IMAGE_UPLOAD_INFO_URL = ServerHostUrl + "qitoken.php";
    public static String CUSTOMER_CONSULT = ServerHost2UrlSsl + "customer.php";
    public static String FILE_UPLOAD = ServerHostUrl + "libcatch.php";

    public static String CUSTOMIZED_APK_URL = ServerHostUrl + "apk_put_in.php";//客制化apk信息获取

    /**
     * A fixed absolute address kept outside the host fields, so host switching never changes it.
     */
    public static String BAIDU_SEARCH_URL = "https://m.baidu.col/from=1020847b/s?word=";//百度搜索网页地址

    public static String NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";//新手引导网页地址
    public static String APP_CONFIG_URL = ServerHostUrl + "check_black.php";

    public static String PRIVACY_URL = multiOpenServerHostUrlSsl + "privacy/privacy_zh.html";
    /**
     * The numbered privacy and agreement addresses are fixed literals that requestUrl leaves
     * alone. They change only through pointAtServerBase.
     */
    public static String PRIVACY_16_URL = "http://www.brand-one.example/privacy/";
    public static String PRIVACY_17_URL = "https://www.brand-five.example/privacy/";
    public static String PRIVACY_18_URL = "http://brand-six.example/privacy/18";
    public static String PRIVACY_20_URL = "https://www.brand-seven.example/privacy/";
    public static String PRIVACY_25_URL = "http://brand-three.example/yyfs/privacy/";

    public static String APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";//侵权投诉

    public static String GLOBAL_CONFIG_URL = ServerHostUrl + "multiOpenMain.php";//全局配置信息

    public static String CANCELLATION_RUL = ServerHostUrl + "logout.php";//注销账号

    public static String MULTI_APP_URL = ServerHost2UrlSsl + "boundPkg.php";//应用列表

    public static String PAY_MULTI_APP_URL = ServerHost2UrlSsl + "engine/boundPrice.php";//充值额外应用获取

    public static String APP_SERVICE_PROTOCOL_16_URL = "http://www.brand-one.example/agreement/";
    public static String APP_SERVICE_PROTOCOL_17_URL = "http://www.brand-two.example/agreement/";
    public static String APP_SERVICE_PROTOCOL_18_URL = "http://www.brand-three.example/agreement/";
    public static String APP_SERVICE_PROTOCOL_20_URL = "http://www.brand-four.example/agreement/";
    public static String APP_SERVICE_PROTOCOL_25_URL = "http://brand-three.example/yyfs/agreement/";

    public static String NO_AD_FREE_TRIAL_URL = ServerHost2Url + "admultitrial.php";//开关广告 免费试用
    public static String MAJIA_SUBSTANCE_CHANNEL_URL = ServerHost2UrlSsl + "hot.php"; //热卖界面
    public static String SUBSTANCE_CHANNEL_URL = ServerHost2UrlSsl + "substance_channel.php"; //文章列表
    /**
     * h5ServerHostUrl is deprecated but holds the same https string as h5ServerHostUrlSsl, so the
     * result is an https address.
     */
    public static String QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrl + "questionSurvey"; //续费前的问卷调查
    public static String NO_AD_UPGRADE_URL = ServerHost2UrlSsl + "adbag.php";//开关广告状态升级
    public static String SLIDESHOW_CONFIG_URL = ServerHostUrlSsl + "userBanner.php";//轮播配置
    public static String VM_FLAG_PULL_URL = ServerHostUrl + "chkAtr.php";//多开标记拉取
    public static String BAI_TIAO_INSTALLMENT_URL = ServerHost2UrlSsl + "jd/querybt.php";//页面白条支持分期信息查询

    public static String NEW_USER_GIFT_URL = ServerHostUrl + "newUserGift.php"; //产品礼品
    public static String VIP_RIGHTS_DIALOG_URL = ServerHostUrlSsl + "discountVipAlert.php"; //会员权益对话框
    public static String FREE_TRIAL_URL = ServerHost2Url + "userTrial.php"; //试玩按钮url
    /**
     * 开关广告信息接口
     */
    public static String NAD_CONTROLLER_NEW_URL = ServerHost2Url + "nadcontrollernew.php";

    public static String GET_RECOMMEND_APPS = ServerHostUrlSsl + "getRecomApps.php";//采集精品推荐应用
    public static String RECOMMEND_APP_TIPS_URL = ServerHostUrlSsl + "recommendMsg.php";//推荐应用提示

    public static String COINS_RULE_URL = ServerHost2Url + "coins/rule.php"; //多币规则
    public static String COINS_SIGN_CONFIG_URL = ServerHost2Url + "coins/signConfig.php"; //签到奖励配置
    public static String COINS_ADD_COINS_URL = ServerHost2Url + "coins/addCoins.php"; //领取多币
    public static String COINS_BALANCE_URL = ServerHost2Url + "coins/balance.php"; //查询多币刷新开关
    public static String COINS_LOG_URL = ServerHost2Url + "coins/log.php"; //拉取多币/积分记录
    public static String COINS_CONSUME_COINS_URL = ServerHost2Url + "coins/consumeCoins.php"; //消费多币
    public static String COINS_TASK_CONFIG_URL = ServerHost2Url + "coins/taskConfig.php";
    public static String COINS_EXCHANGE_CONFIG_URL = ServerHost2Url + "coins/exchangeConfig.php";

    public static String HIGH_PRAISE_CONFIG_URL = ServerHostUrl + "praise_to_members.php"; //高分好评引导配置
    public static String LAUNCHER_VIP_GUIDE_URL = ServerHostUrl + "gear_trial.php"; //主页会员引导配置
    public static String PUSH_MESS_URL = ServerHost2Url + "pushmess.php";//产品push

    /**
     * Ends with "?", so any text appended to it becomes the query string. atServerBase keeps
     * everything after the host, so the "?" survives a rewrite.
     */
    public static String ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php?";//赚米广告url

    public static String START_APP_CONFIG_URL = ServerHost2UrlSsl + "spcapp.php";//启动app配置拉取

    public static String OFFLINE_PKG_URL = ServerHost2Url + "offlinepkg.php";

    public static String BACK_UP_APP_CONFIG_URL = ServerHostUrlSsl + "back_up_pkg_list.php";//备用应用配置拉取

    public static String CONFIG_VIP_TRIAL_URL = ServerHostUrl + "popUpTrial.php";//轻享试用

    public static String DA_GEN_USER_URL = ServerHostUrlSsl + "dagenuser.php";//调查问卷
    /**
     * 轻快聚合的验签
     */
    public static String URL_CFG = ServerHost2UrlSsl + "v5/aliaid.php";

    /**
     * 轻快聚合所需的服务端验签
     */
    public static String URL_FOR_SIGN = ServerHost2UrlSsl + "v5/alipay_rsasign.php";

    /**
     * 轻快聚合支付宝订单信息
     */
    public static String URL_FOR_SERVER = ServerHost2UrlSsl + "v5/orderinfo.php";

    /**
     * 自动续费
     */
    public static String URL_FOR_CYCLE_PAY = "https://bus.mainhost.example/alimon/trade.php";

    /**
     * 微信app支付url
     */
    public static String WX_PAY_URL = ServerHost2UrlSsl + "wepay1/unifiedorder.php";// 轻快聚合的微信服务端生成订单的详细信息

    /**
     * Final, so pointAtServerBase skips these four and they keep their own hosts even when the
     * server setting is present.
     */
    public static final String MAJIA_16_WX_PAY_URL = "https://pay.brand-one.example/wxmj/unifiedorder.php";
    public static final String MAJIA_17_WX_PAY_URL = "https://pay.brand-two.example/wxmj/unifiedorder.php";
    public static final String MAJIA_18_WX_PAY_URL = "https://pay.brand-three.example/wxmj/unifiedorder.php";
    public static final String MAJIA_20_WX_PAY_URL = "https://pay.brand-four.example/wxmj/unifiedorder.php";

    /**
     * requestUrl does not reassign either union-pay address. changeSwitchTestUrl replaces the
     * first one.
     */
    public static String YIN_LIAN_PAY_URL = "https://bus.mainhost.example/unionpay/unipaycreate.php";//银联支付
    public static String YIN_LIAN_PAY_20_URL = "https://mto.mainhost.example/unionpayvest/unipaycreate.php";//银联支付

    /**
     * 获取公网ip
     */
    public static String URl_GET_IP = adServerHostUrl + "get_ip.php";

    /**
     * 激活url
     */
    public static String ACTIVATION_URL = rdServerHostUrl + "tou/rptAct.php";

    /**
     * 注册url
     */
    public static String REGISTER_URL = rdServerHostUrl + "tou/rptReg.php";

    /**
     * 支付url
     */
    public static String PAY_URL = rdServerHostUrl + "tou/rptPay.php";

    /**
     * 搜索活动url
     */
    public static String SEARCH_ACTIVITY_URL = rdServerHostUrl + "tou/search/act.php";

    /**
     * Fixed http log addresses. requestUrl assigns the same literals again, which discards any
     * earlier rewrite until the pointAtServerBase call at its end reapplies it.
     */
    public static String ANR_REPORT_URL = "http://log.mainhost.example/tracelog.php";
    public static String SERVER_URL = "http://log.mainhost.example/log.php";
    public static String CRASH_LOG_URL = "http://log.mainhost.example/uploadlog.php";
    public static String CRASH_LOG_URL_VIP = "http://log.mainhost.example/uploadlogvip.php";
    public static String VM_CRASH_LOG = "http://log.mainhost.example/uploadlog_multiaccount.php";
    public static String VM_CRASH_LOG_VIP = "http://log.mainhost.example/uploadlogvip_multiaccount.php";


    public static String CHECKVERSIONURL = ServerHost2UrlSsl + "chkversion.php";//根据时间戳拉取过期时间
    public static String CHECKVERSIONURL_MULTI_PAY = ServerHost2UrlSsl + "engine/chkver.php";//根据时间戳拉取过期时间
    /**
     * 检查sdk更新的url
     */
    public static String CHKSDKUPDATE_URL = ServerHostUrlSsl + "chksdkupdate.php";

    /**
     * 检查xp插件更新的url
     */
    public static String FILEURL = ServerHost2UrlSsl + "ppConfig.php";

    /**
     * 京东支付需要的url
     */
    public static String JD_URL_CFG = ServerHost2UrlSsl + "jd/uniorder.php";
    public static String STATISTICS_URL = ServerHostUrlSsl + "statistics.php";

    /**
     * In this class only ChangeDebugPayUrl sets it true, and nothing here sets it back.
     */
    public static boolean DEBUG_PAY_URL = false;

    public static String MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";

    public static String URL_VM_JAR_CONFIG = ServerHost2UrlSsl + "vmjarconfig.php";//多开引擎jar配置
    public static String GET_OBB_LIST = ServerHost2UrlSsl + "obblist.php";//obb文件列表
    public static String URL_MEMBERSHIP_MAJIA = h5ServerHostUrlSsl + "membership/index.html";//会员权益页
    public static String DEBUG_LOG_URL = ServerHost2UrlSsl + "debuglog.php";//调试日志上传
    public static boolean DEBUG_AD_LOG = false;
    /**
     * 本机已安装应用的包名，由搜索列表刷新
     */
    public static List<String> installAppList = new ArrayList<>();


    public static String CHECK_PAY_URL = ServerHost2UrlSsl + "alipayregrequest.php";         //支付宝二次查询地址

    /**
     * 卸载反馈
     */
    public static String UNINSTALL_FEEDBACK_URL = ServerHostUrlSsl + "uninstallfeedback.php";

    /**
     * 用户反馈地址
     */
    public static String USERFEEDBACK_URL = ServerHostUrlSsl + "/userfeedback.php";

    /**
     * 服务器地址
     */
    public static String BASEURL = ServerHost2UrlSsl + "adstatis.php";
    public static String NEW_OFFLINEAD_URL = ServerHostUrlSsl + "/newofflinead.php";


    public static String DYNAMICK_SDK_URL = ServerHost2Url + "dynamicsdk.php";
    public static String DYNAMICK_SDK_RES_URL = ServerHost2Url + "dynamicphoneres.php";


    //敌客模式url
    public static String OPENSTATE_URL = ServerHost2UrlSsl + "openstate.php";

    //云配置敌客接口
    public static String RECOMMBWLIST_URL = ServerHost2UrlSsl + "recommbwlist.php";

    public static String SHAREADDR_URL = ServerHost2UrlSsl + "shareaddr.php";

    //新的icon红包url
    public static String ICON_RED_PACKET_URL = ServerHost2UrlSsl + "icon_red_packet.php";

    /**
     * 各个sdk的开关情况接口
     */
    public static String FUNCTIONSWITCH_URL = ServerHost2Url + "functionswitch.php";
    public static String SDKSWITCHINFO_URL = ServerHost2Url + "sdkswitchinfo.php";
    //禁用功能列表数据配置接口
    public static String BLACKLIST_URL = ServerHost2Url + "blackList.php";
    //app信息配置
    public static String IPCFG_URL = ServerHost2UrlSsl + "ipcfg.php";
    /**
     * Same string as FILEURL: both are ServerHost2UrlSsl followed by "ppConfig.php".
     */
    public static String PPCONFIG_URL = ServerHost2UrlSsl + "ppConfig.php";

    //icon拉取url
    public static String ICON_PULL_TIME_URL = ServerHost2Url + "icon_pull_time.php";

    //应用接口黑名单
    public static String APPPREBLACK_URL = ServerHost2Url + "apppreblack.php";

    //刷机检测接口
    public static String PREVENT_SEAL_URL = ServerHostUrlSsl + "prevent_seal.php";

    //主页面在线时长配置接口(佣金)
    public static String BOUNDTIME_URL = ServerHost2UrlSsl + "boundTime.php";

    //调用icon apiserver
    public static String ICON_APISERVER_URL = adServerHostUrl + "icon_apiserver.php";

    public static String DYZIP_URL = ServerHost2UrlSsl + "dyzip.php";

    public static String URL_STR = ServerHost2UrlSsl + "adventure.php";

    public static String FLS_CONFIG_URL = ServerHost2UrlSsl + "lazysign/profit.php"; // app授权开关接口

    /**
     * 下面的是跟用户相关代码  注意这里全是大写
     */
    public static final String USER_INFO = "USERINFO";//包含个人信息的字典
    /**
     * Key names are final, so pointAtServerBase never alters them.
     */
    public static final String USER_VIP = "USER_V001";//vip状态
    public static final String USER_PWD = "USER_P002"; //用户密码

    public static final String VIP_CURRENT_TIME = "vip_current_time";//当前时间
    public static final String VIP_CLOSE_TIME = "vip_close_time";//vip到期时间
    public static final String DUE_321_TIME = "DUE_321_TIME";//321后缀的到期时间


    public static final String USER_TEMP_INFO = "USER_TEMP_INFO";//保存临时属性，注册成功后立即toast

    public static final String USER_VIP_FIRST_CLICK = "USER_VIP_FIRST_CLICK";//开通vip时，记录是否之前有点击过

    public static final String OFFLINE_NOTICE = "OFFLINE_NOTICE";//保存离线通知

    public static final String MM_ORDER = "MM_ORDER"; //保存订单

    public static final String USER_NAME = "USER_NAME";
    public static final String USER_ID = "USER_ID"; //用户id
    /**
     * These key names are not final, so pointAtServerBase visits them. atServerBase returns each
     * unchanged because none begins with an http or https scheme.
     */
    public static String USER_NICKNAME = "USER_NICKNAME";
    public static String USER_PHONENUMBER = "USER_PH004";
    public static String USER_SEX = "USER_SEX";
    public static String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static String USER_JOB = "USER_JOB";
    public static String USER_EMAIL = "USER_EMAIL";
    public static String USER_PROVINCE = "USER_PROVINCE";
    public static String USER_CITY = "USER_CITY";
    public static String USER_HEAD_ICON = "USER_HEAD_ICON";
    public static String USER_STATUS = "USER_S003";
    public static final String SWITCH_ACCOUNT = "SWITCH_ACCOUNT"; //保存用户发送切换广播的id

    public static final String MSG_INDENTIFY_CODE = "MSG_INDENTIFY_CODE";           //正式发送短信验证码
    public static final String LOCK_PASS = "lockPass_";            //这是一个通用的key 根据每个传过来的INDENTIFY_CODE根据传过来不同的得到通用path
    public static final String MSG_CODE = "MSG_CODE_";                    //ID_time后面跟着当前的短信验证码，若有则刷新
    public static final String MSG_TIME = "MSG_TIME_";                    //上一次发送短信验证码的时间 点击第一次打开时记录当前时间，当前时间与它相减算出差的时间
    public static final int RSN = 1;//是否起服务

    public static final String HASEXPIRATION = "HASEXPIRATION"; //是否有到期时间


    /**
     * Membership codes run from 0 to 4: 0 none, 1 lifetime, 2 yearly, 3 monthly, 4 expired.
     */
    public static final int VIP_TYPE_NO = 0;//非会员
    public static final int VIP_TYPE_LIFE = 1;//终身
    public static final int VIP_TYPE_YEAR = 2;//年
    public static final int VIP_TYPE_MONTH = 3;//月
    public static final int VIP_TYPE_OVERDUE = 4;//过期

    public static String AESKey = "AES_KEY_16_BYTES";


    /**
     * Changes only the host fields, not the addresses derived from them. Those keep their old
     * values until requestUrl rebuilds them, which is why requestUrl calls this method first.
     */
    public static void changeSwitchDomain() {
        Log.d(TAG, "changeSwitchDomain: ");
        String bus_Url = "bus.mainhost.example/";
        ServerHost = bus_Url;//旧服务器使用此域名
        // After this, old-server and new-server addresses share one host and differ only by path.
        ServerHost2 = bus_Url;//新服务器使用此域名
        USERICON_DUALAID_CN_HOST = bus_Url;
        CUSTOMER_MULTIAID_CN_HOST = bus_Url;
        // The rd and ad hosts end up on the same op host, so ACTIVATION_URL and URl_GET_IP resolve
        // to one server after requestUrl.
        RD_MULTIOPEN_CN_HOST = "op.mainhost.example/";
        AD_MULTIOPEN_CN_HOST = "op.mainhost.example/";
    }

    /**
     * Points the login, register, device-switch and price addresses at a test server and records
     * that by setting DEBUG_PAY_URL. A later requestUrl reassigns all five addresses but leaves
     * DEBUG_PAY_URL true.
     */
    public static void ChangeDebugPayUrl() {
        DEBUG_PAY_URL = true;
        String test_Url = "http://test.devhost.example/rgs/multiapi/";
        loginUrl = test_Url + "login.php";
        registerUrl = test_Url + "register.php";
        diffloginUidUrl = test_Url + "difflogin_uid.php";
        switchDeviceUrl = test_Url + "difflogin.php";
        VIP_TEST_PRICE_URL = test_Url + "commodity_price.php";
    }

    /**
     * Sends a set of addresses to test servers: account and price calls to test_url, the cloud
     * list to test_url2, coin calls to a local host, and the ad switch and union-pay addresses to
     * fixed test paths. It does not call pointAtServerBase, so these assignments keep their test
     * hosts until something rewrites them.
     */
    public static void changeSwitchTestUrl() {
        String test_url = "http://test.devhost.example/rgs/appfolder18/";
        String test_url2 = "http://test.devhost.example/rgs/multisrv18/";

        // A full address with its own path rather than one built on test_url or test_url2.
        NAD_CONTROLLER_NEW_URL = "http://test.devhost.example/wkp/multisrv/nadcontrollernew.php";
        if (EnvUtil.isDebug(EnvUtil.getContext())) {
            // This branch, taken only when EnvUtil.isDebug is true for the current context,
            // targets a local development server on port 85.
            String dev_url_101 = "http://10.0.0.135:85/";
            loginUrl = dev_url_101 + "login.php";
            registerUrl = dev_url_101 + "register.php";
            switchDeviceUrl = dev_url_101 + "difflogin.php";
            MY_TICKET_URL = dev_url_101 + "commodity_activity_ticket.php";
        }


        // Coin endpoints go to the same local address on port 86, keeping the coins/ paths used in
        // production.
        String umeng133_url = "http://10.0.0.135:86/";

        COINS_RULE_URL = umeng133_url + "coins/rule.php"; //多币规则
        COINS_SIGN_CONFIG_URL = umeng133_url + "coins/signConfig.php"; //签到奖励配置
        COINS_ADD_COINS_URL = umeng133_url + "coins/addCoins.php"; //领取多币
        COINS_BALANCE_URL = umeng133_url + "coins/balance.php"; //查询多币刷新开关
        COINS_LOG_URL = umeng133_url + "coins/log.php"; //拉取多币记录
        COINS_CONSUME_COINS_URL = umeng133_url + "coins/consumeCoins.php"; //消费多币
        COINS_TASK_CONFIG_URL = umeng133_url + "coins/taskConfig.php";
        COINS_EXCHANGE_CONFIG_URL = umeng133_url + "coins/exchangeConfig.php";

        GLOBAL_CONFIG_URL = test_url + "multiOpenMain.php";//全局配置信息

        RECOMMBWLIST_URL = test_url2 + "recommbwlist.php";

        // Of the fields set in this method, only YIN_LIAN_PAY_URL is not reassigned by requestUrl.
        // It keeps this test address after a later requestUrl, unless the server setting makes the
        // closing pointAtServerBase move it.
        YIN_LIAN_PAY_URL = "http://test.devhost.example/rgs/multisrv18/unionpayvest/unipaycreate.php";//银联支付

        VIP_TEST_PRICE_URL = test_url + "commodity_price.php";

        loginUrl = test_url + "login.php";
        registerUrl = test_url + "register.php";

        switchDeviceUrl = test_url + "difflogin.php";
        diffloginUidUrl = test_url + "difflogin_uid.php";
    }

    /**
     * Rebuilds the address fields for the switched hosts, in the process that calls it, since
     * static fields are per process. The order matters: host switch first, then base URLs, then
     * every address built on them, then the server-base rewrite. Calling it after
     * changeSwitchTestUrl or ChangeDebugPayUrl returns most of their fields to production
     * addresses.
     */
    public static void requestUrl() {
        Log.d(TAG, "requestUrl: start " + ProcessUtil.getProcessName());
        // Must run before the rebuild so the concatenations below pick up the bus and op hosts
        // rather than the original ones.
        changeSwitchDomain();
        ServerHostUrlSsl = "https://" + ServerHost;
        ServerHostUrl = ServerHostUrlSsl;//老服务器使用此域名
        ServerHost2UrlSsl = "https://" + ServerHost2;
        ServerHost2Url = ServerHost2UrlSsl;//新服务器使用此域名

        //这里的这个域名是用来同步userIcon的
        userIconServerHostUrl = "http://" + USERICON_DUALAID_CN_HOST;
        // The userIcon and customer hosts are switched to the bus host too, so both of their http
        // and https forms are rebuilt here.
        userIconServerHostUrlSsl = "https://" + USERICON_DUALAID_CN_HOST;
        customerServerHostUrl = "http://" + CUSTOMER_MULTIAID_CN_HOST;
        customerServerHostUrlSsl = "https://" + CUSTOMER_MULTIAID_CN_HOST;
        rdServerHostUrlSsl = "https://" + RD_MULTIOPEN_CN_HOST;
        rdServerHostUrl = rdServerHostUrlSsl;
        adServerHostUrlSsl = "https://" + AD_MULTIOPEN_CN_HOST;
        adServerHostUrl = adServerHostUrlSsl;
        registerUrl = ServerHostUrl + "register.php";
        loginUrl = ServerHostUrl + "login.php";
        userInfoUrl = ServerHostUrl + "userinfo.php";
        switchDeviceUrl = ServerHostUrl + "difflogin.php";
        diffloginUidUrl = ServerHostUrl + "difflogin_uid.php";
        INDENTIFY_URL = ServerHostUrl + "sendmsgnew.php";
        GETBACKPWD_URL = ServerHostUrl + "modifypwd.php";
        BOUND_PHONE_URL = ServerHostUrl + "bindmobile.php";
        EMAIL_IDENTIFY_URL = ServerHostUrl + "emailCode.php";
        BIND_EMAIL_PHONE_URL = ServerHostUrl + "bindEmailPhone.php";

        MY_TICKET_URL = ServerHostUrl + "commodity_activity_ticket.php";
        ACTIVITY_ICON_URL = ServerHostUrlSsl + "icon_activitynew.php";
        ACTIVITY_FREE_URL = ServerHostUrl + "activity_free.php";
        // The cdn, h5 and multiOpen bases are not recomputed, so addresses built on them get the
        // same values they had at class load.
        CHECK_VERSION_URL = cdnServerHostUrlSsl + "daversionv2/index.html";

        ALIPAY_CONTINUE = ServerHost2Url + "thirdpay/alipay/alimonth.php";
        GDT_SPLASH_SETTING = ServerHost2Url + "background_img.php";
        SHARE_ADD_VIP_URL = ServerHostUrl + "share_add_vip.php";
        AD_AWARD_URL = ServerHostUrl + "readAdsGetVip.php";
        LIB_SEAL_URL = ServerHost2Url + "lib_seal.php";
        LAZY_SIGN_URL = ServerHost2Url + "lazysign/signed.php";
        LAZY_SIGN_H5_URL = cdnServerHostUrlSsl + "signH5";
        LAZY_SIGN_MALL_URL = ServerHost2Url + "lazysign/lazyApp.php";
        LAZY_SIGN_TOKEN_URL = ServerHost2Url + "lazysign/lazy.php";

        YYB_CONFIG_URL = ServerHostUrl + "yyb_allocation.php";

        PUSH_ID_REPORT_URL = ServerHostUrl + "manufacturerPushId.php";
        //个推的giuid上传
        GIUID_REPORT_URL = ServerHostUrl + "getui.php";

        VIP_TEST_PRICE_URL = ServerHostUrl + "commodity_price.php";
        MAJIA_APP_PRICE_URL = ServerHostUrl + "vestPrice.php";
        HW_GIFT_URL = ServerHostUrl + "personalCenterSwitch.php";

        //https
        SEARCH_URL = ServerHost2Url + "search.php";
        APP_SERVICE_PROTOCOL_URL = multiOpenServerHostUrlSsl + "agreement/";
        MISSION_CONFIG_URL = ServerHost2Url + "banner/bubble.php";
        ALI_APP_CONFIG_URL = ServerHostUrl + "aliDist.php";
        OFF_STANDARD_POSITION_URL = ServerHost2UrlSsl + "nostandard.php";

        STRATEGY_URL = cdnServerHostUrlSsl + "landpage/letter/index.html";
        RANDOM_COUPON_URL = ServerHost2Url + "coupon.php";

        ONE_YUAN_GET_VIP_URL = ServerHostUrl + "one_get_vip.php";

        SHARE_REGISTER_URL = ServerHost2Url + "v2/alipayshare.php";
        SHARE_RULE_URL = multiOpenServerHostUrlSsl + "rule/index.html";
        SHARE_URL = ServerHost2UrlSsl + "invit/share.php";
        GET_IMAGE_UPLOAD_INFO_URL = ServerHostUrl + "qitoken.php";
        CUSTOMER_CONSULT = ServerHost2UrlSsl + "customer.php";
        FILE_UPLOAD = ServerHostUrl + "libcatch.php";

        CUSTOMIZED_APK_URL = ServerHostUrl + "apk_put_in.php";

        NEWBIE_URL = h5ServerHostUrlSsl + "newread/index.html";
        APP_CONFIG_URL = ServerHostUrl + "check_black.php";

        PRIVACY_URL = multiOpenServerHostUrlSsl + "privacy/privacy_zh.html";
        APP_COMPLAINT_URL = multiOpenServerHostUrlSsl + "App-complaints/index.html";
        GLOBAL_CONFIG_URL = ServerHostUrl + "multiOpenMain.php";//全局配置信息

        CANCELLATION_RUL = ServerHostUrl + "logout.php";//注销账号

        MULTI_APP_URL = ServerHost2UrlSsl + "boundPkg.php";//应用列表

        PAY_MULTI_APP_URL = ServerHost2UrlSsl + "engine/boundPrice.php";//充值额外应用获取

        NEW_USER_GIFT_URL = ServerHostUrl + "newUserGift.php";
        VIP_RIGHTS_DIALOG_URL = ServerHostUrlSsl + "discountVipAlert.php";

        FREE_TRIAL_URL = ServerHost2Url + "userTrial.php";

        NAD_CONTROLLER_NEW_URL = ServerHost2Url + "nadcontrollernew.php";

        GET_RECOMMEND_APPS = ServerHostUrlSsl + "getRecomApps.php";
        RECOMMEND_APP_TIPS_URL = ServerHostUrlSsl + "recommendMsg.php";

        NO_AD_FREE_TRIAL_URL = ServerHost2Url + "admultitrial.php";//开关广告 免费试用
        MAJIA_SUBSTANCE_CHANNEL_URL = ServerHost2UrlSsl + "hot.php";
        SUBSTANCE_CHANNEL_URL = ServerHost2UrlSsl + "substance_channel.php";
        QUESTION_SURVEY_FOR_RENEW_ACTION = h5ServerHostUrl + "questionSurvey";
        NO_AD_UPGRADE_URL = ServerHost2UrlSsl + "adbag.php";
        SLIDESHOW_CONFIG_URL = ServerHostUrlSsl + "userBanner.php";
        VM_FLAG_PULL_URL = ServerHostUrl + "chkAtr.php";
        BAI_TIAO_INSTALLMENT_URL = ServerHost2UrlSsl + "jd/querybt.php";

        COINS_RULE_URL = ServerHost2Url + "coins/rule.php"; //多币规则
        COINS_SIGN_CONFIG_URL = ServerHost2Url + "coins/signConfig.php"; //签到奖励配置
        COINS_ADD_COINS_URL = ServerHost2Url + "coins/addCoins.php"; //领取多币
        COINS_BALANCE_URL = ServerHost2Url + "coins/balance.php"; //查询多币刷新开关
        COINS_LOG_URL = ServerHost2Url + "coins/log.php"; //拉取多币记录
        COINS_CONSUME_COINS_URL = ServerHost2Url + "coins/consumeCoins.php"; //消费多币
        COINS_TASK_CONFIG_URL = ServerHost2Url + "coins/taskConfig.php";
        COINS_EXCHANGE_CONFIG_URL = ServerHost2Url + "coins/exchangeConfig.php";

        HIGH_PRAISE_CONFIG_URL = ServerHostUrl + "praise_to_members.php";
        LAUNCHER_VIP_GUIDE_URL = ServerHostUrl + "gear_trial.php";

        PUSH_MESS_URL = ServerHost2Url + "pushmess.php";

        // Rebuilt from the new ad base, keeping the trailing "?".
        ZM_AD_URL = adServerHostUrlSsl + "terrace_api.php?";
        START_APP_CONFIG_URL = ServerHost2UrlSsl + "spcapp.php";
        OFFLINE_PKG_URL = ServerHost2Url + "offlinepkg.php";

        BACK_UP_APP_CONFIG_URL = ServerHostUrlSsl + "back_up_pkg_list.php";
        CONFIG_VIP_TRIAL_URL = ServerHostUrl + "popUpTrial.php";
        DA_GEN_USER_URL = ServerHostUrlSsl + "dagenuser.php";

        /**
         * 聚合支付相关链接
         */
        URL_CFG = ServerHost2UrlSsl + "v5/aliaid.php";
        // The payment-aggregation addresses all move to the new ServerHost2 host with unchanged
        // paths.
        URL_FOR_SIGN = ServerHost2UrlSsl + "v5/alipay_rsasign.php";
        URL_FOR_SERVER = ServerHost2UrlSsl + "v5/orderinfo.php";
        WX_PAY_URL = ServerHost2UrlSsl + "wepay1/unifiedorder.php";// 轻快聚合的微信服务端生成订单的详细信息

        /**
         * 获取公网ip
         */
        URl_GET_IP = adServerHostUrl + "get_ip.php";

        /**
         * 激活url
         */
        ACTIVATION_URL = rdServerHostUrl + "tou/rptAct.php";

        /**
         * 注册url
         */
        REGISTER_URL = rdServerHostUrl + "tou/rptReg.php";

        /**
         * 支付url
         */
        PAY_URL = rdServerHostUrl + "tou/rptPay.php";

        /**
         * 搜索活动url
         */
        SEARCH_ACTIVITY_URL = rdServerHostUrl + "tou/search/act.php";

        // These literals are reassigned unchanged, so a rewrite applied before this call is undone
        // here and redone by pointAtServerBase below.
        ANR_REPORT_URL = "http://log.mainhost.example/tracelog.php";
        SERVER_URL = "http://log.mainhost.example/log.php";
        CRASH_LOG_URL = "http://log.mainhost.example/uploadlog.php";
        CRASH_LOG_URL_VIP = "http://log.mainhost.example/uploadlogvip.php";
        VM_CRASH_LOG = "http://log.mainhost.example/uploadlog_multiaccount.php";
        VM_CRASH_LOG_VIP = "http://log.mainhost.example/uploadlogvip_multiaccount.php";


        // Both version checks use the Ssl base of the new server host.
        CHECKVERSIONURL = ServerHost2UrlSsl + "chkversion.php";//根据时间戳拉取过期时间
        CHECKVERSIONURL_MULTI_PAY = ServerHost2UrlSsl + "engine/chkver.php";//根据时间戳拉取过期时间
        CHKSDKUPDATE_URL = ServerHostUrlSsl + "chksdkupdate.php";


        FILEURL = ServerHost2UrlSsl + "ppConfig.php";
        //https
        JD_URL_CFG = ServerHost2UrlSsl + "jd/uniorder.php";
        STATISTICS_URL = ServerHostUrlSsl + "statistics.php";


        /**
         * 获取多开标识
         */
        MULTI_FLAG_URL = userIconServerHostUrlSsl + "multiflag.php";


        CHECK_PAY_URL = ServerHost2UrlSsl + "alipayregrequest.php";         //支付宝二次查询地址

        UNINSTALL_FEEDBACK_URL = ServerHostUrlSsl + "uninstallfeedback.php";

        USERFEEDBACK_URL = ServerHostUrlSsl + "/userfeedback.php";

        BASEURL = ServerHost2UrlSsl + "adstatis.php";
        NEW_OFFLINEAD_URL = ServerHostUrlSsl + "/newofflinead.php";

        DYNAMICK_SDK_URL = ServerHost2Url + "dynamicsdk.php";
        DYNAMICK_SDK_RES_URL = ServerHost2Url + "dynamicphoneres.php";


        //敌客模式url
        OPENSTATE_URL = ServerHost2UrlSsl + "openstate.php";

        //云配置敌客接口
        RECOMMBWLIST_URL = ServerHost2UrlSsl + "recommbwlist.php";

        SHAREADDR_URL = ServerHost2UrlSsl + "shareaddr.php";

        //新的icon红包url
        ICON_RED_PACKET_URL = ServerHost2UrlSsl + "icon_red_packet.php";

        /**
         * 各个sdk的开关情况接口
         */
        FUNCTIONSWITCH_URL = ServerHost2Url + "functionswitch.php";
        SDKSWITCHINFO_URL = ServerHost2Url + "sdkswitchinfo.php";
        //禁用功能列表数据配置接口
        BLACKLIST_URL = ServerHost2Url + "blackList.php";
        //app信息配置
        IPCFG_URL = ServerHost2UrlSsl + "ipcfg.php";
        PPCONFIG_URL = ServerHost2UrlSsl + "ppConfig.php";

        //icon拉取url
        ICON_PULL_TIME_URL = ServerHost2Url + "icon_pull_time.php";

        //应用接口黑名单
        APPPREBLACK_URL = ServerHost2Url + "apppreblack.php";

        //刷机检测接口
        PREVENT_SEAL_URL = ServerHostUrlSsl + "prevent_seal.php";

        //主页面在线时长配置接口(佣金)
        BOUNDTIME_URL = ServerHost2UrlSsl + "boundTime.php";

        //调用icon apiserver
        ICON_APISERVER_URL = adServerHostUrl + "icon_apiserver.php";

        DYZIP_URL = ServerHost2UrlSsl + "dyzip.php";

        URL_STR = ServerHost2UrlSsl + "adventure.php";
        FLS_CONFIG_URL = ServerHost2UrlSsl + "lazysign/profit.php"; // app授权开关接口
        URL_VM_JAR_CONFIG = ServerHost2UrlSsl + "vmjarconfig.php";
        GET_OBB_LIST = ServerHost2UrlSsl + "obblist.php";
        DEBUG_LOG_URL = ServerHost2UrlSsl + "debuglog.php";
        // Must come last. The rebuild above starts from host fields that pointAtServerBase never
        // changes, so without this call every rebuilt address would point back at the real hosts
        // despite the setting.
        pointAtServerBase();
        // The process name is logged at start and end because the rewrite affects only this
        // process's copy of the fields.
        Log.d(TAG, "requestUrl: end " + ProcessUtil.getProcessName());
    }

    /** The setting for every server address: the system property named here, a base URL such as http://127.0.0.1:8080/. */
    public static final String SERVER_BASE_PROPERTY = "maid.server";

    static {
        // Placed after every field initializer, because static initialisation runs in source
        // order. Moved higher, fields declared below it would be assigned afterwards and keep
        // their real hosts. The property is read when the class first initializes, so it must be
        // set before then.
        pointAtServerBase();
    }

    /**
     * When the setting is given, every address field above (whatever host and scheme it names) is
     * pointed at that one base host, keeping its path. Without it the fields stay as they are.
     */
    private static void pointAtServerBase() {
        // The property is read on every call, so a setting added after class load takes effect at
        // the next requestUrl.
        String base = System.getProperty(SERVER_BASE_PROPERTY);
        // A null or empty setting leaves every field untouched.
        if (base == null || base.isEmpty()) {
            return;
        }
        // getDeclaredFields includes private fields, which is how ServerHostUrl is reached.
        for (java.lang.reflect.Field field : CommonData.class.getDeclaredFields()) {
            try {
                int mod = field.getModifiers();
                // Only static, non-final String fields are rewritten. Lists, booleans, ints and
                // final constants are skipped, so the four MAJIA pay addresses and all final key
                // names stay as they are.
                if (field.getType() != String.class || !java.lang.reflect.Modifier.isStatic(mod)
                        || java.lang.reflect.Modifier.isFinal(mod)) {
                    continue;
                }
                // ServerHostUrl is private, so access has to be opened before get and set.
                field.setAccessible(true);
                // A null receiver reads and writes the static value. Strings that are not http or
                // https addresses come back unchanged, so key names are rewritten to themselves.
                field.set(null, atServerBase((String) field.get(null)));
            } catch (Exception e) {
                // A failure on one field is logged and the loop moves on, so one bad field does
                // not stop the rest.
                Log.d(TAG, "pointAtServerBase: " + field.getName() + " " + e);
            }
        }
    }

    /** One address pointed at the setting's base host, keeping its path; unchanged without the setting. */
    public static String atServerBase(String url) {
        // Reads the setting fresh on each call, so it works even when the fields were loaded
        // without it.
        String base = System.getProperty(SERVER_BASE_PROPERTY);
        // A null url, a missing or empty setting, or a string that does not fully match an http or
        // https scheme followed by a host is returned as given.
        if (base == null || base.isEmpty() || url == null || !url.matches("https?://[^/]+/?.*")) {
            return url;
        }
        return base + url.replaceFirst("https?://[^/]+/*", "");
    }
}
