package com.mibelor.maid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.common.AppConfig;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.network.request.UrlBuilder;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.repository.AppListRepository;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.stream.util.StreamFactory;
import com.galtenor.kxqp.util.AsynNetUtils;
import com.galtenor.kxqp.util.CommonData;
import com.mibelor.maid.main.AbBranchHelper;
import com.mibelor.maid.main.AbTestUtil;
import com.mibelor.maid.main.AppDetail;
import com.mibelor.maid.main.AppLaunchHelper;
import com.mibelor.maid.main.ComponentInitializer;
import com.mibelor.maid.main.ConfigDirs;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.FeedbackManager;
import com.mibelor.maid.main.FileLockManager;
import com.mibelor.maid.main.GuidelineLauncher;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.HttpUtil;
import com.mibelor.maid.main.InnerApkHelper;
import com.mibelor.maid.main.LazySignHelper;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.NotificationSettingsHelper;
import com.mibelor.maid.main.PackageQuery;
import com.mibelor.maid.main.PathHelper;
import com.mibelor.maid.main.PathUtils;
import com.mibelor.maid.main.PermissionChecker;
import com.mibelor.maid.main.PluginPathHelper;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.SettingsProvider;
import com.mibelor.maid.main.SettingsStore;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.StorageSettings;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.main.DownloadTaskInfo;
import com.mibelor.maid.main.VersionParser;
import com.mibelor.maid.main.device.ModelHelper;
import com.mibelor.maid.main.util.UrlEncodeUtil;
import com.mibelor.maid.pay.PayUtil;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VersionManager implements IVersionManager, AppListProvider, AppDownloadController {

	public static boolean debugEnabled = false;
	public static boolean debugEnabled2 = false;
	public static boolean traceEnabled = false;
	public static boolean verboseLogEnabled = false;
	
	public static final String placeholderString = null;
	public final boolean enabled = false;
	
	public static final int CHANNEL = 0;
    
    /**
     * Appended to the package name to form the broadcast action sent when the list comes back
     * empty.
     */
    public static String dlistActionSuffix = ".action.dlist";
    
    public static int STATUS_OK = 0;
    public static int MODE_NORMAL = 1;
    public static int MODE_SECOND = 2;
	public static int MODE_THIRD = 3;
	public static int MAX_RETRY_COUNT = 4;
	public static int statusFailed = 5;
	public static int statusCanceled = 6;
	public static int STATUS_CANCELLED = 7;
	public static int statusInstalled = 8;
	
	public static boolean debugMode = false;
	public static boolean flagR = false;
	public static boolean flagS = true;

	public static int PRIORITY_LOW = 0;
	public static int PRIORITY_NORMAL = 1;
	public static int PRIORITY_HIGH = 2;

    private Context context;
    /**
     * key: packagename
     */
    private static Map<String, Boolean> enabledPackages = null;

    private static boolean initDone = false;
    private static boolean configLoaded = false;
    private static boolean listChecked = false;

    private static final Map<String, String> stringCache = new HashMap<>();
    
    private String rootDir = null;
    private String adId = null;
    private String deviceId = null;
    
    private Object lock = new Object();
    
    private boolean initialized2 = false;
    
    private String cacheDir = null;
    
    private boolean dirty = false;
    
    private Object fileLock = new Object();
    
    private boolean functionSwitchBusy = false;

	private static final String[] blockedPackages = {
		"com.whatsapp",
		"com.facebook.orca", 
		"com.facebook.katana",
		"com.ifreetalk.ftalk",
		"com.immomo.momo",
		"com.keramidas.TitaniumBackup",
		"com.taobao.taobao",
		"com.eg.android.AlipayGphone",
		"com.jiabin.xiaozhu",
		"com.tencent.karaoke",
		"com.taobao.fleamarket",
		"com.soft.blued",
		"com.sgiggle.production",
		"com.i428.findthespy2",
		"com.wuba.huoyun",
		"com.p1.mobile.putong",
		"com.smile.gifmaker",
		"com.jingdong.app.mall",
		"com.supercell.clashofclans.wdj",
		"com.alimama.moon",
		"com.supercell.clashofclans.kunlun",
		"com.duowan.mobile",
		"com.qzone",
		"com.supercell.clashofclans",
		"com.tencent.qq.kddi",
		"com.weiboyi.hermione",
		"com.happyelements.AndroidAnimal",
		"jp.naver.line.android",
		"com.supercell.clashofclans",
		"com.bbm",
		"com.instagram.android",
		"kik.android",
		"com.supercell.clashroyale",
		"com.snapchat.android",
		"com.viber.voip",
		"com.zing.zalo",
		"com.bsb.hike",
		"com.cmcm.whatscall",
		"org.telegram.messenger",
		"com.hcg.cok.gp",
		"com.sgiggle.production",
		"com.skype.raider",
		"com.madhead.chronosgate",
		"com.twitter.android",
		"com.supercell.boombeach",
		"com.beetalk",
		"com.UCMobile.intl",
		"com.grindrapp.android",
		"com.google.android.youtube",
		"com.olacabs.customer",
		"com.google.android.gm",
		"com.uc.browser.en"
	};
	
	/** 白名单 */
	public static final List<String> whitelistPackages = Arrays.asList(new String[] {
			"com.tencent.mm", "com.tencent.mobileqq", "com.ifreetalk.ftalk",
			"com.taobao.taobao", "com.eg.android.AlipayGphone", "com.smile.gifmaker",
			"com.xunmeng.pinduoduo", "com.tencent.karaoke", "com.immomo.momo",
			"com.sina.weibo"
	});

    public static boolean flagE = false;
    public static boolean flagF = false;

    private static boolean initialized = false;

    public static int STATE_IDLE = 0;
    public static int STATE_ONE = 1;
    public static int STATE_READY = 2;
    private static Map<String, Boolean> instaLinkStatus = null;
    public static boolean logEnabled = false;
    public static boolean testEnabled = false;
    public static boolean checkEnabled = true;

    public static boolean debugLogEnabled = false;
    public static boolean experimentalEnabled = false;
    public static boolean extraFeatureEnabled = false;
    public static boolean useSharedDirName = true;
    private static Map<String, Boolean> enabledStateMap = null;

    private static final String TAG = "VersionManager";
    public static boolean isChecking = false;
    public static boolean isUpdating = false;
    public static boolean isLoading = false;
    public static int mode = 1;
    private String savedValue;
    public static boolean sDebug = false;
    public static boolean sFirstStart = false;
    public static boolean sUpdated = false;
    public static int sRetryCount = 2;
    public static int sMaxRetryCount = 3;

    // 防止重复查询
    private static boolean querying = false;
    public static boolean adDialogColorFix = false;
    public static boolean queryAdOnMoreVisible = false;
    private String adSource;
    /**
     * 下载地址，下载标识
     */
    private static final Map<String, String> downloadingUrls = new HashMap<>();
    /**
     * Shared by fetchStatisticsInterval and requestPreBlackList. While either request is running,
     * a call to either one returns at once without sending anything. The flag is cleared only
     * after that request's try/catch finishes.
     */
    private static boolean requesting = false;
    public static boolean extraFlag = false;
	public static String dlistAction = ".action.dlist";
	public static int typeOne = 1;
	public static int typeTwo = 2;
	public static int typeThree = 3;
	public static int typeSeven = 7;
	public static int startCount = 0;
	private static Map<String, Boolean> stateMap = null;
	
	private VersionManager() {
	}
	
	/**
	 * volatile lets double-checked locking publish a fully built instance to other threads.
	 */
	private static volatile VersionManager instance = null;
	public static VersionManager getInstance() {
		if (instance == null) {
			synchronized(VersionManager.class) {
				if (instance == null)
					instance = new VersionManager();
			}
		}
		return instance;
	}
	
	
	
	
	/**
	 * 判断包名是否在屏蔽列表中
	 */
	public static boolean isBlockedPackage(String pkg) {
		// A null name is never blocked. Duplicate entries in the list do not change the result.
		if (pkg == null)
			return false;
		
		boolean res = false;
		
		for (int i=0; i<blockedPackages.length; i++) {
			if (pkg.equals(blockedPackages[i])) {
				res = true;
				break;
			}
		}
		
		return res;
	}
	
	@Deprecated
	public static boolean isBlockedPackageInContext(String packName, Context context) {
		return isInstallBlocked(packName, context, 0);
	}
	
	/**
	 * 是否过滤不能安装的应用
	 * @param packName 要检查的包
	 * @param context 上下文，可为 null
	 * @param userId 用户 ID
	 * @return 是否过滤
	 */
	public static boolean isInstallBlocked(String packName, Context context, int userId) {
		// The result is true only if the package is in blockedPackages, is not in the preAppBlack
		// list (checked only with a non-null context), and queryPackages returns nothing.
		boolean res = isBlockedPackage(packName);
		if (context != null && isInPreAppBlackList(packName, context)) {
			res = false;
		}
        
		List<String> channelPackages = PackageQuery.queryPackages(context, packName, userId);
		if (channelPackages != null && channelPackages.size() > 0) {
				res = false;
        }
        
		return res;
	}
	
	/**
	 * 是否为预装app的黑名单
	 * @param pkg 包名
	 * @param act 上下文
	 * @return 包名是否在预装app的黑名单中
	 */
	public static boolean isInPreAppBlackList(String pkg, Context act) {
		SharedPreferences sharePreference = act.getSharedPreferences (
				"appsConfig",
				Context.MODE_PRIVATE);
		// The preference holds a ';'-separated list. A missing or empty value matches nothing, and
		// entries are compared exactly without trimming.
		String preAppBlack = sharePreference.getString("preAppBlack", "");
		Logger.debug("VersionManager", "preAppBlack = " + preAppBlack);
		ArrayList<String> preAppBlackList = new ArrayList<String>();
		if (!TextUtils.isEmpty(preAppBlack)){
			preAppBlackList = new ArrayList<String>(Arrays.asList(preAppBlack.split(";")));
		}
		if (preAppBlackList.contains(pkg)) {
			return true;
		}
		return false;
	}
        
    //转换key
    public static String convertKey(String key)  {
        return IntentLauncher.convertKey(key);
    }
	
    public static String getUserAppPackages(Context context) {
        StringBuilder builder = new StringBuilder();
        List<ApplicationInfo> dataList = null;
        try {
            context.getPackageManager();
            dataList = AppLaunchHelper.getInstalledApplications(context);
        } catch (Exception e) {
            // ignore
        }
        if (dataList == null || dataList.size() == 0) {
            return builder.toString();
        }
        int i = 0;
        for (int index = 0; index < dataList.size(); index++) {
            ApplicationInfo info = dataList.get(index);
            if (info == null) {
                continue;
            }
            String path = ApkUtils.getInstance().getApkPath(info.packageName);
            // System apps are kept only when their APK path starts with "/data/app".
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 &&
                (path == null || !path.startsWith("/data/app"))) {
                continue;
            }
            // i counts only appended names, so commas fall between entries, e.g. "a,b". A failed
            // query returns "".
            if (i != 0) {
                builder.append(",");
            }
            builder.append(dataList.get(index).packageName);
            ++i;
        }
        return builder.toString();
    }

	public void init(Context context) {
		if (context == null)
		{
			return;
		}
		// The application context is kept so the instance does not hold onto an Activity.
		this.context = context.getApplicationContext();
		if (this.context == null)
			this.context = context;

		// The static map is created once and filled on a background thread, so it may still be
		// empty right after init returns.
		if (enabledPackages == null) {
			enabledPackages = new HashMap<String, Boolean>();
			
			ThreadUtil.execute(new Runnable() {
				@Override
				public void run() {
					loadEnabledPackages();
				}
			});
		}
	}
        
	private void loadEnabledPackages() {
		List<AppInfo> apps = getApps(false);

		for (AppInfo app: apps) {
			if ((app.downloadStatus == 1 || app.downloadStatus == 8) && (app.gameType == 5 || app.gameType == 1))
			{
    			enabledPackages.put(app.libName, true);
			}
		}
	}

    /**
     * 分析并安装ready中的包
     */
    public synchronized void installReadyConfigs() {
        context.getPackageName();
        ApkUtils apkUtils = ApkUtils.getInstance();
        // Two roots are scanned: the app data dir, and a hidden dir on external storage when it is
        // available.
        List<String> ready_roots = new ArrayList<String>();
        String s1 = context.getApplicationInfo().dataDir + "/game_res/3rd/ready/";
        ready_roots.add(s1);
        if (ApkUtils.getInstance().isSdcardAvailable(context)) {
            String s2 = Environment.getExternalStorageDirectory().getPath() + "/."+getDirName()+"/game_res/3rd/ready/";
            ready_roots.add(s2);
        }

        for (String ready_root: ready_roots) {
        	File config_dir = new File(ready_root + "config/");
        	if (!config_dir.exists())
        		continue;
        	
        	Logger.debug("VersionManager", "searching dir " + ready_root);

            File[] configs = config_dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".cfg");
                }
            });
            for (File cfg: configs) {
                GameInfo game_info = parseLocalConfig(cfg.getPath());
                if (game_info == null || game_info.savePath == null)
                    continue;
                File file = new File(game_info.savePath);
                if (!file.exists())
                    continue;
                
                //如果游戏正在被玩，则不动它
                if (isGameRunning(game_info.gameId))
                	continue;
                
                // Both the game file and its cfg move from ".../3rd/ready/" to ".../3rd/". The new
                // cfg is written before the ready cfg is deleted, so an interruption leaves the
                // ready copy in place.
                String old_cfg_path = cfg.getPath();
                old_cfg_path = old_cfg_path.replace("/3rd/ready/", "/3rd/");
                String gpath = game_info.savePath;
                gpath = gpath.replace("/3rd/ready/", "/3rd/");
                file.renameTo(new File(gpath));
                game_info.savePath = gpath;
                
                writeGameConfig(old_cfg_path, game_info, false);

                // 删除ready中的cfg
                cfg.delete();
                
                // 记录
    			int extraMode = Context.MODE_MULTI_PROCESS;

    			// From Honeycomb on, multi-process mode is used so other processes re-read
    			// extractInfo. Older versions use private mode.
    			int optMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : extraMode;
    			SharedPreferences sp = context.getSharedPreferences("extractInfo", optMode);
    			String orig_gid = sp.getString("gid", null);
    			//只记录第一个安装的游戏id
    			if (orig_gid == null || game_info.gameId.equals(orig_gid)) {
    				// Only the first installed game id is recorded, and later installs of that
    				// same id overwrite it. resExtracted is savePath cut before "3rd/", e.g.
    				// "/data/data/p/game_res/3rd/foo.apk" gives "/data/data/p/game_res/".
    				SharedPreferences.Editor editor = sp.edit();
    				editor.putString("components", game_info.libName + ".cfg");
    				editor.putString("resExtracted", game_info.savePath.substring(0, game_info.savePath.indexOf("3rd/")));
    				editor.putString("gid", game_info.gameId);
    				editor.commit();
    			}

                // dexopt直接安装
                if (game_info.gameType == 1) {
                	Logger.debug("VersionManager", "dexopting after convey...");
                    // The lib directory is created before dexOpt writes into
                    // gameplugins/<libName>.
                    String plugin_proto_dir = context.getApplicationInfo().dataDir + "/gameplugins/" + game_info.libName;
                    String plugin_lib_dir = plugin_proto_dir + "/lib";
                    new File(plugin_lib_dir).mkdirs();
                    ApkUtils.dexOpt(game_info.savePath, plugin_proto_dir, plugin_lib_dir);
                }
                            
                // Old versions are removed from the other storage root. For an internal savePath
                // that is the external root, and only when the sdcard is available; for an
                // external one it is the internal root. An empty s2 skips removal.
                String s2 = "";
                if (game_info.savePath.startsWith("/data") == true && apkUtils.isSdcardAvailable(context) == true) {
                    s2 = Environment.getExternalStorageDirectory().getPath() + "/." +getDirName() + "/game_res/3rd/";
                }
                else if (game_info.savePath.startsWith("/data") == false) {
                    s2 = context.getApplicationInfo().dataDir + "/game_res/3rd/";
                }
                if (s2.equals("") == false) {
                    removeOldVersion(s2, game_info.libName, game_info.gameType);
                }
            }
        }
    }

	private void writeConfigFile(GameInfo gameInfo, boolean immediately) {
		String xmlName = convertKey(gameInfo.configName);
		String xmlPath = getRootPath(immediately) + "game_res/3rd/config/" + xmlName;
		String tmpPath = getRootPath(immediately) + "game_res/3rd/config/" + xmlName + ".tmp";
		
		// The lock covers the whole read, modify and write of xmlPath. The finally block releases
		// it on every exit, including the two early returns that leave the file untouched.
		FileLockManager.getInstance().lock2(xmlPath);
		
		try {
		

		String xmlString = readAppListFile(xmlPath);
		Logger.debug("VersionManager", String.format("WorkHandler/handleMessage:thread(%s) xml(%s)", Thread.currentThread().getName(), xmlString));
		boolean clear = false;

		// A null read starts a new document with an empty listpack root. The clear flag makes the
		// insert go inside that root.
		if (xmlString == null) {
			Logger.debug("VersionManager", "addToAppListFile(): empty content");
			xmlString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			xmlString += "<listpack ver=\"1.0\"></listpack>";
			clear = true;
		}

		StringBuilder data = new StringBuilder(xmlString);

		// find gid 看是否已经存在
		if (data.indexOf("gid=\"" + gameInfo.gameId + "\"") >= 0 || data.indexOf("glib=\""+ gameInfo.libName +"\"") >= 0) {
			Logger.debug("VersionManager", "add to list return" + gameInfo.gameName);
			
			// When the gid or glib already appears anywhere in the text, canAddGame decides
			// whether the write goes ahead.
			if (!canAddGame(gameInfo)) {
				return;
			}
		}

		// 插入位置
		int insertPos;
		// New entries go after the last self-closing "/>", so they follow the last glist. If the
		// file has no entries, they go before the last closing tag, and position 0 is the
		// fallback. A fresh document inserts just before "</listpack>".
		if (clear == false) {
			if (data.lastIndexOf("/>") >= 0) {
				insertPos = data.lastIndexOf("/>") + "/>".length();
			} else {
				insertPos = data.lastIndexOf("</");
				if (insertPos < 0) {
					insertPos = 0;
				}
			}
		} else {
			insertPos = data.lastIndexOf("</listpack>");
			if (insertPos < 0) {
				insertPos = 0;
			}
		}
		
		// Matching on glib includes the closing quote, so "com.a" does not match "com.ab". The
		// gtype hit only counts if it comes before the next "/>", which keeps it inside the same
		// glist element. An existing record whose dstatus is 7 does not block the write, so a
		// second entry for that package is appended.
		int index = data.indexOf("glib=\""+ gameInfo.libName +"\"");
		if (index >= 0) {
			int gtypeIndex = data.indexOf("gtype=\"" + gameInfo.gameType + "\"", index);
			// This points just past the opening quote of the dstatus value, and dVal runs to the
			// closing quote. For example, dstatus="7" gives dVal "7".
			int dstatusIndex = data.indexOf("\"", data.indexOf("dstatus=", index)) + 1;
			String dVal = data.substring(dstatusIndex, data.indexOf("\"", dstatusIndex));
			int nengIndex = data.indexOf("/>", index);
			
			// 同包名同类型的记录已存在且状态不是7时不再写入
			if (gtypeIndex >= 0 && gtypeIndex < nengIndex && !String.valueOf(7).equals(dVal)) {
				return;
			}
		}
		
		// A savePath outside getDirName() is stored as given, with no gpath. A savePath inside it
		// must contain "jar/". The icon path is then the prefix up to "jar/", plus "icon/", plus
		// libName, plus the iconPath extension or ".png". For example, ".../x/jar/foo.apk.dload"
		// with iconPath "a.webp" gives ppath ".../x/icon/foo.webp" and savepath
		// ".../x/jar/foo.jar".
		String icon = "", gpath = "", savepath = "";
		if (TextUtils.isEmpty(gameInfo.savePath) == false && gameInfo.savePath.length() > 1 && (gameInfo.savePath.contains(this.getDirName()) == false)) {
			icon = gameInfo.iconPath;
			gpath = "";
			savepath = gameInfo.savePath;
		}
		else if (TextUtils.isEmpty(gameInfo.savePath) == false && gameInfo.savePath.length() > 1) {
			icon = gameInfo.savePath.substring(0, gameInfo.savePath.indexOf("jar/")) + "icon/" + gameInfo.libName;
			if (gameInfo.iconPath != null && gameInfo.iconPath.length() > 0) {
				icon = icon + gameInfo.iconPath.substring(gameInfo.iconPath.lastIndexOf("."));
			} else {
				icon = icon + ".png";
			}
			gpath = null;
			if (gameInfo.gamePath != null) {
				gpath = gameInfo.gamePath.replaceAll("&", "&amp;");
			}
			savepath = gameInfo.savePath.replace(".dload", "").replace(".apk", ".jar");
		}
		else {
			icon = "";
			gpath = "";
			savepath = "";
		}
		// Ampersands in gameName are escaped only when it holds no "&amp;" yet, so a name is not
		// escaped twice. The tm attribute is left out when statusTime is null, and patch and gprc
		// are always written as 0.
		String value = "<glist "+
				"gid=\""+gameInfo.gameId+"\" "+
				"gver=\""+gameInfo.version+"\" "+
				"glvl=\""+gameInfo.level+"\" "+
				"gfup=\""+gameInfo.forceUpdate+"\" "+
				"gname=\""+escapeAttr((gameInfo.gameName.contains("&amp;"))? gameInfo.gameName : gameInfo.gameName.replaceAll("&", "&amp;"))+"\" "+
				"glib=\""+gameInfo.libName+"\" "+
				"gpath=\""+gpath+"\" "+
				"gsize=\""+gameInfo.size+"\" "+
				"ppath=\""+icon+"\" "+
				"gtype=\""+gameInfo.gameType+"\" "+
				"gtime=\""+gameInfo.time+"\" "+
				"gcid=\""+gameInfo.channelId+"\" "+
				"gnet=\""+gameInfo.netType+"\" "+
				"gsid=\""+gameInfo.sid+"\" "+
				"patch=\"" + 0 + "\" " + 
				"omd5=\""+gameInfo.oldMd5+"\" "+
				"nmd5=\""+gameInfo.newMd5+"\" "+
				"dmd5=\""+gameInfo.diffMd5+"\" "+
				"flag=\""+gameInfo.flag+"\" "+
				"notifytitle=\""+gameInfo.notifyTitle+"\" "+
				"notifymsg=\""+gameInfo.notifyMsg+"\" "+
				"dstatus=\""+gameInfo.downloadStatus+"\" "+
				(gameInfo.statusTime == null ? "" : "tm=\""+gameInfo.statusTime+"\" " )+
				"savepath=\""+savepath+"\" "+
				"importFromSdCard=\""+gameInfo.importFromSdCard+"\" "+
				"gprc=\"" + 0 + "\" " + 
				"/>";
		data.insert(insertPos, value);

		// This waits in 20 ms steps while a file exists at tmpPath, with no timeout.
		while (new File(tmpPath).exists()) {
			Logger.debug("VersionManager", "tmpConfigPath exists");
			
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The full content is written to a separate file first and then renamed onto xmlPath, so
		// the file is replaced in one step instead of rewritten in place.
		File file = new File(tmpPath+".tmp");
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			} else {
				file.delete();
			}
			file.createNewFile();

			OutputStreamWriter writerStream = new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8");

			BufferedWriter out = new BufferedWriter(writerStream);

			out.write(data.toString());
			out.close();
			new File(tmpPath+".tmp").renameTo(new File(xmlPath));
			Logger.debug("VersionManager", String.format("WorkHandler/handleMessage:thread(%s) xml(%s)", Thread.currentThread().getName(), readXmlString(new File(xmlPath))));
			
			// The refresh runs only after the write succeeds. Exceptions are printed and
			// swallowed, so the caller is not told of a failure.
			AppRepository.getInstance(context).refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		} finally {
			FileLockManager.getInstance().release(xmlPath);
		}
	}

	/**
	 * Lines are joined without separators. On error the text read so far is returned, or "" if
	 * nothing was read.
	 */
	private String readXmlString(File file) {
		String result = "";
		try {
			InputStreamReader reader = new InputStreamReader(
					new FileInputStream(file), "UTF-8");
			BufferedReader bReader = new BufferedReader(reader);
			String s = "";
			while ((s = bReader.readLine()) != null) {
				result += s;
			}
			reader.close();
		} catch (Exception e) {
			Log.e("VersionManager", "VersionManager/getXmlString:" + e.toString());
		}
		return result;
	}

    public GameInfo parseLocalConfig(String path) {
        File cfile = new File(path);
        Logger.log("VersionManager", "parseLocalConfig:" + path + " exists=" + cfile.exists());
        GameInfo game = null;
        if (!cfile.exists())
            return null;
        StringBuilder readStrBuidler = new StringBuilder();
        try {
            InputStream input = new FileInputStream(cfile);
            byte buffer[] = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer)) > 0) {
                readStrBuidler.append(new String(buffer, 0, bytesRead, "UTF-8"));
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String xmlData = readStrBuidler.toString();
        if (xmlData == null || xmlData.length() == 0)
            return null;
        ByteArrayInputStream inputStream = null;
        try {
            if (xmlData != null && !xmlData.trim().equals("")) {
                // Ampersands are escaped only when the text has no "&amp;" at all. A file already
                // holding one escaped ampersand keeps any raw ones as they are.
                if (!xmlData.contains("&amp;")) {
                    xmlData = xmlData.replaceAll("&", "&amp;");
                }
                inputStream = new ByteArrayInputStream(xmlData.getBytes());
            }
        } catch (Exception e) {
            Logger.log("VersionManager", "parseLocalConfig e" + e);
            e.printStackTrace();
            return null;
        }
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(inputStream, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (xmlPullParser.getName().equalsIgnoreCase("ginfo")) {
                            String gid = xmlPullParser.getAttributeValue(null, "id");
                            String gver = xmlPullParser.getAttributeValue(null, "version");
                            String gname = xmlPullParser.getAttributeValue(null, "name");
                            String gabbr = xmlPullParser.getAttributeValue(null, "abbr");
                            String gpath = xmlPullParser.getAttributeValue(null, "savepath");
                            String gurl = xmlPullParser.getAttributeValue(null, "url");
                            String gtype = xmlPullParser.getAttributeValue(null, "gametype");
                            String patchflag = xmlPullParser.getAttributeValue(null, "patch");
                            String omd5 = xmlPullParser.getAttributeValue(null, "omd5");
                            String nmd5 = xmlPullParser.getAttributeValue(null, "nmd5");
                            String dmd5 = xmlPullParser.getAttributeValue(null, "dmd5");
                            String dsize = xmlPullParser.getAttributeValue(null, "size");
                            dsize = dsize == null ? "0" : dsize;
                            String sflag = xmlPullParser.getAttributeValue(null, "flag");
                            int flag = sflag == null ? 259 : Integer.parseInt(sflag);
                            String ntftitle = xmlPullParser.getAttributeValue(null, "ntftitle");
                            String ntfmsg = xmlPullParser.getAttributeValue(null, "ntfmsg");
                            String slevel = xmlPullParser.getAttributeValue(null, "level");
                            slevel = slevel == null ? "1" : slevel;
                            String supgrade = xmlPullParser.getAttributeValue(null, "gfup");
                            supgrade = supgrade == null ? "1" : supgrade;
                            int gameType = gtype == null ? 1 : Integer.parseInt(gtype);
                            String cicon = xmlPullParser.getAttributeValue(null, "icon");
                            String scid = xmlPullParser.getAttributeValue(null, "cid");
                            int cid = scid == null ? 1 : Integer.parseInt(scid);
                            scid = xmlPullParser.getAttributeValue(null, "gnet");
                            int gNet = scid == null ? 1 : Integer.parseInt(scid);
                            boolean patch = (patchflag != null && patchflag.equals("1"));
                            String adlStr = xmlPullParser.getAttributeValue(null, "adl");
                            boolean adl = (adlStr != null && adlStr.equals("1"));
                            if (gpath != null && gpath.length() != 0) {
                            } else {
                                // Derives the download path under the cache root. Example: path
                                // "/r/game_res/3rd/config/a.xml" gives "game_res/3rd", then
                                // getCachePath() + "game_res/3rd/jar/<last url segment>.dload". A
                                // path without "game_res/" throws here, and the catch below
                                // returns whatever was parsed before.
                                String tPath = path.substring(0, path.lastIndexOf("/"));
                                tPath = tPath.substring(tPath.indexOf("game_res/"), tPath.lastIndexOf("/"));
                                tPath = getCachePath() + tPath;
                                if (gurl != null && gurl.length() > 0) {
                                    gpath = tPath + "/jar/" + gurl.substring(gurl.lastIndexOf("/") + 1)
                                            + ".dload";
                                } else {
                                    // Example: ".../config/a.xml" maps to ".../jar/a.jar". It is
                                    // used only if that file exists, otherwise gpath stays unset.
                                    String jarPath = path.replace("/config/", "/jar/");
                                    jarPath = jarPath.substring(0, jarPath.lastIndexOf('.')) + ".jar";
                                    if (new File(jarPath).exists())
                                        gpath = jarPath;
                                }
                            }
                            Logger.log("VersionManager", "gameId=" + gid + " version=" + gver
                                    + " level=" + slevel + " gameLib=" + gabbr);
                            // Each ginfo element replaces the previous result, so only the last
                            // one is returned. A non-numeric size, flag, gametype, cid or gnet
                            // throws and leaves the earlier result.
                            game = new GameInfo(gid, gabbr, gname, gurl, gameType, gNet,
                                    gpath, path, Long.parseLong(dsize),
                                    gver, slevel, supgrade, cicon, cid, patch, omd5,
                                    nmd5, dmd5, adl, flag, ntftitle, ntfmsg);
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return game;
    }

    public void writeGameConfig(String configPath, GameInfo game) {
        writeGameConfig(configPath, game, true);
    }

    public void writeGameConfig(String configPath, GameInfo game, boolean fullConfig) {
        try {
            File file = new File(configPath);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } else {
                // The file is recreated because RandomAccessFile "rw" does not truncate. Shorter
                // new content would otherwise leave old trailing bytes.
                file.delete();
                file.createNewFile();
            }
            String jarPath = game.savePath;
            // With no usable savePath, it is derived from the config location. Example:
            // "/r/game_res/3rd/config/a.xml" with url ".../f.apk" gives
            // "/r/game_res/3rd/jar/f.apk.dload". Without a url the original value is written,
            // printing "null" for null.
            if (game.savePath == null || game.savePath.length() == 0 || game.savePath.equals("null")) {
                String tPath = configPath.substring(0, configPath.lastIndexOf("/"));
                tPath = tPath.substring(0, tPath.lastIndexOf("/"));
                if (game.url != null && game.url.length() > 0) {
                    jarPath = tPath + "/jar/" + game.url.substring(game.url.lastIndexOf("/") + 1) + ".dload";
                }
            }
            RandomAccessFile rf = new RandomAccessFile(file, "rw");
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "\n");
            sb.append("<game>" + "\n");
            sb.append("<ginfo id=\"" + game.gameId + "\" ");
            sb.append("version=\"" + game.version + "\" ");
            sb.append("level=\"" + game.level + "\" ");
            sb.append("gfup=\"" + game.upgradeFlag + "\" ");
            sb.append("name=\"" + game.name + "\" ");
            sb.append("abbr=\"" + game.gameLib + "\" ");
            sb.append("savepath=\"" + jarPath + "\" ");
            sb.append("icon=\"" + game.iconPath + "\" ");
            sb.append("gametype=\"" + game.gameType + "\" ");
            sb.append("cid=\"" + game.cid + "\" ");
            sb.append("gnet=\"" + game.netType + "\" ");
            sb.append("flag=\"" + game.flag + "\" ");
            sb.append("size=\"" + game.size + "\" ");
            sb.append("dmd5=\"" + game.diffMd5 + "\" ");
            if (fullConfig) {
                sb.append("url=\"" + game.url + "\" ");
                sb.append("omd5=\"" + game.oldMd5 + "\" ");
                sb.append("nmd5=\"" + game.newMd5 + "\" ");
                sb.append("patch=\"" + ((game.patch ? "1" : "0")) + "\" ");
                sb.append("adl=\"" + ((game.autoDownload ? "1" : "0")) + "\" ");
                sb.append("ntftitle=\"" + game.notifyTitle + "\" ");
                sb.append("ntfmsg=\"" + game.notifyMsg + "\" ");
            } else {
                sb.append("omd5=\"" + game.newMd5 + "\" ");
                sb.append("nmd5=\"" + game.newMd5 + "\" ");
            }
            sb.append(" />" + "\n");
            sb.append("</game>" + "\n");
            byte[] buffer = sb.toString().getBytes();
            rf.write(buffer);
            rf.close();
        } catch (Exception e) {
            Log.e("VersionManager", "writeToFile Exception");
            e.printStackTrace();
        }
    }

    /**
     * Lines are joined without separators. Returns null when the file is missing, empty, or fails
     * before any line is read.
     */
    public synchronized String readAppListFile(String configPath) {
        String content = "";
        File listFile = new File(configPath);
        if (listFile.exists()) {
            try {
                InputStreamReader inputreader = new InputStreamReader(new FileInputStream(listFile), "UTF-8");
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                while ((line = buffreader.readLine()) != null) {
                    content += line;
                }
                inputreader.close();
            } catch (Exception e) {
                Logger.log("VersionManager", "getAppListFileContent: Exception = " + content);
                e.printStackTrace();
            }
        }
        if (content.length() == 0) {
            content = null;
        }
        return content;
    }

    public synchronized void writeAppListFile(String filePath, String xmlDoc) {
        writeAppListFile(filePath, xmlDoc, 0);
    }

    public synchronized void writeAppListFile(String filePath, String xmlDoc, int status) {
        Logger.log("VersionManager", String.format("VersionManager/generateAppListFile:thread(%s)",
                Thread.currentThread().getName()));
        // Written to a .tmp file and then renamed, so readers of filePath see either the old or
        // the complete new list. Null or empty input leaves the file untouched.
        String tmpFilePath = filePath + ".tmp";
        if (xmlDoc == null || xmlDoc.length() == 0)
            return;
        File appListFile = new File(filePath);
        File listFile = new File(tmpFilePath);
        try {
            if (!listFile.exists()) {
                listFile.getParentFile().mkdirs();
            } else {
                listFile.delete();
            }
            OutputStreamWriter osWriter = new OutputStreamWriter(new FileOutputStream(listFile),
                    "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(osWriter);
            bufferedWriter.write(xmlDoc);
            bufferedWriter.close();
            listFile.renameTo(appListFile);
            AppListRepository.getInstance(this.context).onListChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only games with download status 5 are candidates. They are refused when an app with the same
     * lib has status 5 or cid 0 and the new game's cid is non-zero.
     */
    public boolean canAddGame(GameInfo game) {
        if (game.downloadStatus != 5) {
            return false;
        }
        boolean add = true;
        for (AppInfo info : getApps(false)) {
            if (info.gameLib.equals(game.gameLib) && (info.downloadStatus == 5 || info.cid == 0)
                    && game.cid != 0) {
                // Before refusing, an existing type-4 entry gets a gtype=2 request sent for both
                // the default config and the upgrade list.
                if (info.gameType == 4 && game.gameType == 2) {
                    Map<String, String> params = new HashMap<>();
                    params.put("gtype", String.valueOf(2));
                    postRequest(info.gameId, info.gameLib, params, getDefaultConfigPath());
                    postRequest(info.gameId, info.gameLib, params, getUpgradeListPath());
                }
                add = false;
                break;
            }
        }
        return add;
    }

    /**
     * Only status 1 or 8 with game type 5 or 1 marks the lib as enabled. The config is written in
     * every case.
     */
    public synchronized void saveGameConfig(GameInfo game, boolean hasPermissions) {
        if (game != null && (game.downloadStatus == 1 || game.downloadStatus == 8)
                && (game.gameType == 5 || game.gameType == 1)) {
            enabledPackages.put(game.gameLib, true);
        }
        writeConfigFile(game, hasPermissions);
    }

    public synchronized void addGameToList(GameInfo game) {
        addGameToListFile(game, false);
    }

    public synchronized void addGameToListFile(GameInfo game, boolean isUpgradeList) {
        Logger.log("VersionManager", String.format("VersionManager/addToAppListFileDirect:thread(%s)",
                Thread.currentThread().getName()));
        String abbr = convertKey(game.listKey);
        String listFilePath = getRootPath(isUpgradeList) + "game_res/3rd/config/" + abbr;
        String listFilePathTmp = getRootPath(isUpgradeList) + "game_res/3rd/config/" + abbr + ".tmp";
        // The per-path lock covers the whole read-modify-write. The finally below releases it on
        // every exit, including the early returns.
        FileLockManager.getInstance().lock2(listFilePath);
        try {
            boolean newListFile = false;
            String line = readAppListFile(listFilePath);
            Logger.log("VersionManager", String.format("VersionManager/addToAppListFileDirect:thread(%s) xml(%s)",
                    Thread.currentThread().getName(), line));
            if (line == null) {
                line = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<listpack ver=\"1.0\"></listpack>";
                newListFile = true;
            }
            StringBuilder sb = new StringBuilder(line);
            // Duplicates are detected by a plain substring search over the whole list, so a
            // matching gid or glib anywhere in the text counts. canAddGame then decides whether to
            // go on.
            if (sb.indexOf("gid=\"" + game.gameId + "\"") >= 0
                    || sb.indexOf("glib=\"" + game.gameLib + "\"") >= 0) {
                Logger.log("VersionManager", "add to list return" + game.name);
                if (!canAddGame(game)) {
                    return;
                }
            }

            int insertIdx = -1;
            if (newListFile == false) {
                // An existing list gets the new entry right after its last self-closing entry, or
                // before its last closing tag if it has none. Example: "<listpack
                // ver=\"1.0\"><glist .../></listpack>" inserts just before "</listpack>".
                insertIdx = sb.lastIndexOf("/>") >= 0 ? sb.lastIndexOf("/>") + "/>".length() : sb.lastIndexOf("</");
            } else {
                insertIdx = sb.lastIndexOf("</listpack>");
            }

            // An entry for the same lib and type is kept unless its download status is 7
            int insertedGameIdx = sb.indexOf("glib=\"" + game.gameLib + "\"");
            if (insertedGameIdx >= 0) {
                String strInsertedGame1 = "gtype=\"" + game.gameType + "\"";
                int insertedGameTypeIdx = sb.indexOf(strInsertedGame1, insertedGameIdx);

                String strInsertedStatus = "dstatus=";
                int insertedStatusIdx = sb.indexOf(strInsertedStatus, insertedGameIdx);
                int insertedStatusStart = sb.indexOf("\"", insertedStatusIdx) + 1;
                String insertedStatus = sb.substring(insertedStatusStart, sb.indexOf("\"", insertedStatusStart));
                int insertedGameEnd = sb.indexOf("/>", insertedGameIdx);
                // The gtype match only counts if it falls before the end ("/>") of the first entry
                // with this lib. Otherwise it belongs to a later entry. Only that first entry is
                // checked.
                if (insertedGameTypeIdx >= 0 && insertedGameTypeIdx < insertedGameEnd && !String.valueOf(7).equals(insertedStatus)) {
                    return;
                }

            }

            String ppath;
            String gpath = null;
            String savepath;
            // Three savePath cases. A path outside getDirName() is used as given with an empty
            // gpath. A path inside it derives icon and save paths. A path of length 0 or 1 gives
            // empty values. savePath and name must be non-null here, since this block has no
            // catch.
            if (game.savePath.length() > 1 && !game.savePath.contains(getDirName())) {
                ppath = game.iconPath;
                savepath = game.savePath;
                gpath = "";
            } else if (game.savePath.length() > 1) {
                // Requires "jar/" in savePath. Example: ".../3rd/jar/x.dload" with icon "a.webp"
                // gives ".../3rd/icon/<lib>.webp", or ".png" when there is no icon.
                ppath = game.savePath.substring(0, game.savePath.indexOf("jar/")) + "icon/" + game.gameLib
                        + (game.iconPath != null && game.iconPath.length() > 0 ? game.iconPath.substring(game.iconPath
                        .lastIndexOf(".")) : ".png");
                // "x.apk.dload" becomes "x.jar".
                savepath = game.savePath.replace(".dload", "").replace(".apk", ".jar");
                if (game.url != null) {
                    gpath = game.url.replaceAll("&", "&amp;");
                }
            } else {
                ppath = "";
                gpath = "";
                savepath = "";
            }
            String tm = game.tm;

            String strGame =
                    "<glist gid=\"" + game.gameId + "\" " +
                    "gver=\"" + game.version + "\" " +
                    "glvl=\"" + game.level + "\" " +
                    "gfup=\"" + game.upgradeFlag + "\" " +
                    "gname=\"" + escapeAttr((!game.name.contains("&amp;")) ? game.name.replaceAll("&", "&amp;") : game.name) + "\" " +
                    "glib=\"" + game.gameLib + "\" " +
                    "gpath=\"" + gpath + "\" " +
                    "gsize=\"" + game.size + "\" " +
                    "ppath=\"" + ppath + "\" " +
                    "gtype=\"" + game.gameType + "\" " +
                    "gtime=\"" + game.time + "\" " +
                    "gcid=\"" + game.cid + "\" " +
                    "gnet=\"" + game.netType + "\" " +
                    "gsid=\"" + game.sid + "\" " +
                    "patch=\"0\" " +
                    "omd5=\"" + game.oldMd5 + "\" " +
                    "nmd5=\"" + game.newMd5 + "\" " +
                    "dmd5=\"" + game.diffMd5 + "\" " +
                    "flag=\"" + game.flag + "\" " +
                    "notifytitle=\"" + game.notifyTitle + "\" " +
                    "notifymsg=\"" + game.notifyMsg + "\" " +
                    "dstatus=\"" + game.downloadStatus + "\" " +
                    (tm != null ? ("tm=\"" + tm + "\" ") : "") +
                    "savepath=\"" + savepath + "\" " +
                    "importFromSdCard=\"" + game.importFromSdCard + "\" " +
                    "gprc=\"" + "0" + "\" " +
                    "/>";


            sb.insert(insertIdx, strGame);

            // Waits with no time limit while another writer's .tmp file exists, polling every 20
            // ms. An interrupt is only logged and the wait continues.
            while (new File(listFilePathTmp).exists()) {
                Logger.log("VersionManager", "tmpConfigPath exists");
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            File listFile = new File(listFilePathTmp);
            try {
                if (!listFile.exists()) {
                    listFile.getParentFile().mkdirs();
                } else {
                    listFile.delete();
                }
                listFile.createNewFile();
                OutputStreamWriter osWriter = new OutputStreamWriter(
                        new FileOutputStream(listFile), "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(osWriter);
                bufferedWriter.write(sb.toString());
                bufferedWriter.close();
                new File(listFilePathTmp).renameTo(new File(listFilePath));

                // Re-reads the written file only so the log shows what actually landed on disk.
                Logger.log("VersionManager", String.format("VersionManager/addToAppListFileDirect:thread(%s) xml(%s)",
                        Thread.currentThread().getName(), readXmlString(new File(listFilePath))));
                AppListRepository.getInstance(context).onListChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().release(listFilePath);
        }
    }

    /**
     * Rewrites app_list{pluginType}.config from glList. A pluginType of 0 or below writes
     * app_list.config.
     */
    public synchronized void addToAppListFileDirect(List<GameInfo> glList, int pluginType) {
        Logger.log("VersionManager", String.format("VersionManager/addToAppListFileDirect:thread(%s)", java.lang.Thread.currentThread().getName()));
        String filePath = getDefaultRootPath() + "game_res/3rd/config/app_list";
        if (pluginType > 0) {
            filePath = filePath + pluginType;
        }
        filePath = filePath + ".config";
        // Locks the target file path, not the tmp path. The lock is released in finally on every
        // exit.
        FileLockManager.getInstance().lock2(filePath);

        try {
            String tmpConfigPath = getDefaultRootPath() + "game_res/3rd/config/app_list.config.tmp";

            StringBuilder localAppListContent = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">    </listpack>");
            String path = null;
            String savePath = null;
            for (GameInfo gameInfo : glList) {
                String gpath = null;
                int listIndex = localAppListContent.lastIndexOf("</listpack>");
                // A savePath of length 0 or 1 counts as absent. A savePath outside getDirName()
                // keeps its paths as given, but gpath is emptied.
                if (gameInfo.savePath == null || gameInfo.savePath.length() <= 1 || gameInfo.savePath.contains(this.getDirName())) {
                    // With no usable savePath, ppath, savepath and gpath are all written as empty
                    // strings.
                    if (gameInfo.savePath == null || gameInfo.savePath.length() <= 1) {
                        path = "";
                        savePath = "";
                        gpath = "";
                    } else {
                        if (gameInfo.gameType == 5) {
                            // For type 5 the icon path is built from the save path's root. For
                            // example, savePath "/r/jar/g1.apk.dload", gameLib "g1" and pluginPath
                            // "/p/i.webp" give ppath "/r/icon/g1.webp" and savepath
                            // "/r/jar/g1.jar". savePath must contain "jar/", or substring throws.
                            path = gameInfo.savePath.substring(0, gameInfo.savePath.indexOf("jar/")) + "icon/" + gameInfo.gameLib +
                                    (gameInfo.pluginPath != null && gameInfo.pluginPath.length() > 0 ? gameInfo.pluginPath.substring(gameInfo.pluginPath.lastIndexOf(".")) : ".png");
                            savePath = gameInfo.savePath.replace(".dload", "").replace(".apk", ".jar");
                        } else {
                            path = gameInfo.pluginPath;
                            savePath = gameInfo.savePath;
                        }
                        if (gameInfo.gamePath != null) {
                            gpath = gameInfo.gamePath.replaceAll("&", "&amp;");
                        }

                    }
                } else {
                    path = gameInfo.pluginPath;
                    savePath = gameInfo.savePath;
                    gpath = "";
                }
                String ffhpkg = gameInfo.ffhPkg == null ? "" : gameInfo.ffhPkg;
                String gameName;
                //避免转义两次(处理gamehlper这类游戏名的情况，已有&amp;, 如果再转义就把&amp中的&再转义多次为&amp;amp; )
                if (!gameInfo.gameName.contains("&amp;")) {
                    gameName = gameInfo.gameName.replaceAll("&", "&amp;");
                } else {
                    gameName = gameInfo.gameName;
                }
                String patch = "0";
                String prcNum = "0";

                // Each entry goes just before the closing tag, so entries keep the order of
                // glList. The whole file is rebuilt from glList, dropping entries that were there
                // before.
                localAppListContent.insert(listIndex, "<glist gid=\"" + gameInfo.gameId + "\" "
                        + "gver=\"" + gameInfo.gameVersion + "\" "
                        + "glvl=\"" + gameInfo.gameLevel + "\" "
                        + "gfup=\"" + gameInfo.gameForceUpdate + "\" "
                        + "gname=\"" + escapeAttr(gameName) + "\" "
                        + "glib=\"" + gameInfo.gameLib + "\" "
                        + "gpath=\"" + gpath + "\" "
                        + "gsize=\"" + gameInfo.gameSize + "\" "
                        + "ppath=\"" + path + "\" "
                        + "gtype=\"" + gameInfo.gameType + "\" "
                        + "gtime=\"" + gameInfo.gameTime + "\" "
                        + "gcid=\"" + gameInfo.gameCid + "\" "
                        + "gnet=\"" + gameInfo.gameNet + "\" "
                        + "gsid=\"" + gameInfo.gameSid + "\" "
                        + "patch=\"" + patch + "\" "
                        + "omd5=\"" + gameInfo.oldMd5 + "\" "
                        + "nmd5=\"" + gameInfo.newMd5 + "\" "
                        + "dmd5=\"" + gameInfo.diffMd5 + "\" "
                        + "flag=\"" + gameInfo.flag + "\" "
                        + "notifytitle=\"" + gameInfo.notifyTitle + "\" "
                        + "notifymsg=\"" + gameInfo.notifyMsg + "\" "
                        + "dstatus=\"" + gameInfo.downloadStatus + "\" "
                        + (gameInfo.tm != null ? "tm=\"" + gameInfo.tm + "\" " : "")
                        + "savepath=\"" + savePath + "\" "
                        + "gprc=\"" + prcNum + "\" "
                        + "ffhpkg=\"" + ffhpkg + "\" "
                        + "adt=\"" + gameInfo.getAdt() + "\" "
                        + "ppath1=\"" + gameInfo.pluginPath1 + "\" "
                        + "/>");
            }

            // Polls every 20 ms until the shared tmp file is gone. The tmp name is always
            // app_list.config.tmp whatever pluginType is, so writers of different lists wait on
            // each other here.
            while (true) {
                File tmpFile = new File(tmpConfigPath);
                if (tmpFile.exists()) {
                    Logger.log("VersionManager", "tmpConfigPath exists");
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }

            File file = new File(tmpConfigPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(localAppListContent.toString());
                bw.flush();
                bw.close();
                // Writing to a tmp file and then renaming it over the target means readers see
                // either the old list or the complete new one. The repository is refreshed only
                // after the rename.
                new File(tmpConfigPath).renameTo(new File(filePath));
                AppRepository.getInstance(context).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().release(filePath);
        }
    }

    public synchronized void removeFromAppList(String gameLib, String orignFromPkg) {
        removeFromAppListFile2(gameLib, orignFromPkg, 0);
    }

    public void removeFromAppList(String packageName, int uid, boolean external) {
        removeFromAppListFile3(packageName, uid, external);
    }

    public void removeGameRecord(String gameId, String packageName, int uid) {
        removeFromAppListFile2(gameId, packageName, uid);
    }

    /**
     * Removes the entry whose gid attribute equals gameLib, matched as the first attribute of a
     * "<glist" tag. If the file cannot be read or no entry matches, nothing is written.
     */
    public synchronized void removeFromAppListFile2(String gameLib, String orignFromPkg, int pluginType) {
        Logger.log("VersionManager", String.format("VersionManager/removeFromAppListFile:thread(%s)", java.lang.Thread.currentThread().getName()));
        String filePath = getAppListFileName(pluginType);
        String path = getDefaultRootPath() + "game_res/3rd/config/" + filePath;
        String tmpConfigPath = getDefaultRootPath() + "game_res/3rd/config/" + filePath + ".tmp";
        FileLockManager.getInstance().lock2(path);

        try {
            String content = readAppListFile(path);
            if (content == null) {
                return;
            }

            StringBuilder localAppListContent = new StringBuilder(content);
            int index2 = localAppListContent.indexOf("<glist gid=\"" + gameLib + "\"");
            if (index2 < 0) {
                return;
            }

            // The package is dropped from enabledPackages only after a matching entry is found.
            if (orignFromPkg != null) {
                enabledPackages.remove(orignFromPkg);
            }

            int index3 = localAppListContent.indexOf("/>", index2);
            // Deletes from the tag start through the entry's own closing "/>".
            localAppListContent.delete(index2, index3 + 2);
            File file = new File(tmpConfigPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(localAppListContent.toString());
                bw.close();
                new File(tmpConfigPath).renameTo(new File(path));
                AppRepository.getInstance(context).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().release(path);
        }

    }

    /**
     * 根据gameLib删除配置文件中对应信息
     */
    public synchronized void removeFromAppListByGid(String gameLib) {
        removeFromAppListFile3(gameLib, 0, false);
    }

    public synchronized void removeFromAppListByGid(String gameLib, boolean isOutlife) {
        removeFromAppListFile3(gameLib, 0, isOutlife);
    }

    /**
     * 根据gameLib删除配置文件中对应信息
     */
    public synchronized void removeFromAppListByGid(String gameLib, int pluginType) {
        removeFromAppListFile3(gameLib, pluginType, false);
    }

    /**
     * Removes the entry whose glib equals gameLib, in the list under the root chosen by isOutlife.
     */
    public synchronized void removeFromAppListFile3(String gameLib, int pluginType, boolean isOutlife) {
        Logger.log("VersionManager", String.format("VersionManager/removeFromAppListFile:thread(%s)", java.lang.Thread.currentThread().getName()));
        String filePath = getAppListFileName(pluginType);
        String path = getRootPath(isOutlife) + "game_res/3rd/config/" + filePath;
        String tmpConfigPath = getRootPath(isOutlife) + "game_res/3rd/config/" + filePath + ".tmp";
        FileLockManager.getInstance().lock2(path);

        try {
            String content = readAppListFile(path);
            if (content == null) {
                return;
            }
            // Unlike removeFromAppListFile2, gameLib leaves enabledPackages before the file is
            // checked for a matching entry.
            if (gameLib != null) {
                enabledPackages.remove(gameLib);
            }

            StringBuilder localAppListContent = new StringBuilder(content);
            int index2 = localAppListContent.indexOf("glib=\"" + gameLib + "\"");
            // Index 0 is excluded as well; the file begins with the XML header, so an attribute
            // cannot sit there.
            if (index2 <= 0) {
                return;
            }
            int index3 = localAppListContent.indexOf("/>", index2);

            // Find the start of the <glist entry that ends at index3
            int index11 = 0;
            while (index11 >= 0 && index11 < localAppListContent.length()) {
                // Each pass either keeps index11 when the first "/>" after it is index3, or moves
                // to the next "<glist". The loop stops at the "<glist" whose entry ends at index3,
                // the entry that holds the matched glib.
                index11 = localAppListContent.indexOf("/>", index11) == index3 ? (index11 == 0 ? localAppListContent.indexOf("<glist", index11) : index11) : localAppListContent.indexOf("<glist", ++index11);
                if (localAppListContent.indexOf("/>", index11) == index3) {
                    break;
                }
            }

            localAppListContent.delete(index11, index3 + 2);
            Logger.log("VersionManager", "removeFromAppListFile() ======= " + gameLib);
            File file = new File(tmpConfigPath);
            try {
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(localAppListContent.toString());
                bw.close();
                new File(tmpConfigPath).renameTo(new File(path));
                AppRepository.getInstance(context).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            FileLockManager.getInstance().release(path);
        }
    }

    /**
     * The boolean is passed on as checkInnerPlugin, and the user id is fixed at 0.
     */
    public boolean existsInAppList(String orignFromPkg, int businessType, int cid, boolean isOutlife) {
        return existsInAppList(orignFromPkg, businessType, cid, 0, isOutlife);
    }

    public boolean existsInAppList(String orignFromPkg, int businessType, int cid, int userId) {
        return existsInAppList(orignFromPkg, businessType, cid, userId, false);
    }

    /**
     * A negative businessType or cid matches any value. The package name and user id must always
     * match exactly.
     */
    public boolean existsInAppList(String orignFromPkg, int businessType, int cid, int userId, boolean checkInnerPlugin) {
        boolean exists = false;
        List<AppInfo> appList = loadAppList(false, userId, checkInnerPlugin);
        for (AppInfo appInfo : appList) {
            if (!appInfo.packageName.equals(orignFromPkg)) {
                continue;
            }
            if (businessType >= 0 && appInfo.appType != businessType) {
                continue;
            }
            if (cid >= 0 && appInfo.cid != cid) {
                continue;
            }
            if (appInfo.uid != userId) {
                continue;
            }
            exists = true;
            break;
        }
        Logger.log("VersionManager", "existsInAppList packageName = " + orignFromPkg + ", uid = " + userId + ", exists = " + exists);
        return exists;
    }

    public boolean needsSync(String packageName, int businessType, int cid, int uid) {
        return !existsInAppList(packageName, businessType, cid, uid);
    }

    public boolean needsSyncForArch(String packageName, int businessType, int cid, int uid, boolean arm64) {
        return !existsInAppList(packageName, businessType, cid, uid, arm64);
    }

    public AppInfo sync(String packageName, int uid) {
        return addLocalPackage(packageName, uid);
    }

    public AppInfo syncForArch(String packageName, int uid, boolean arm64) {
        return addLocalPackageOpt(packageName, uid, arm64);
    }


    public synchronized void updateAppListFile(String gameLib, int status, String filePath) {
        updateAppListFile(gameLib, status, filePath, null);
    }

    /**
     * Updates one entry in app_list.config under the default root, found by gid, and always sets
     * its dstatus to status except in the cases noted below. Statuses other than 5, 3 and 1 change
     * only dstatus.
     */
    public synchronized void updateAppListFile(String gameLib, int status, String filePath, String iconPath) {
        Logger.log("VersionManager", String.format("VersionManager/updateAppListFile:thread(%s)", java.lang.Thread.currentThread().getName()));
        String configPath = getDefaultRootPath() + "game_res/3rd/config/app_list.config";
        String tmpConfigPath = getDefaultRootPath() + "game_res/3rd/config/app_list.config.tmp";
        FileLockManager.getInstance().lock2(configPath);

        try {
            String content = readAppListFile(configPath);
            if (content == null) {
                return;
            }

            StringBuilder sb = new StringBuilder(content);
            int index = sb.indexOf("gid=\"" + gameLib + "\"");
            int len = ("gid=\"" + gameLib + "\"").length();
            if (index >= 0) {
                //若gcid=0,直接退出,不更新配置文件
                {
                    // Takes the gcid value of this entry. If it is "0", the file is left
                    // untouched.
                    int index2 = sb.indexOf("gcid=",index);
                    if(index2 >= 0){
                        int index3 = sb.indexOf("\"",index2)+1;
                        String gcid = sb.substring(index3, sb.indexOf("\"", index3));
                        if(gcid.equals(String.valueOf(0))){
                            return;
                        }
                    }
                }

                int index2 = -1;
                switch (status) {
                    case 5:
                        if (filePath != null) {
                            // 重置tm
                            index2 = sb.indexOf("tm=\"", index);
                            int index3;
                            if (index2 >= 0) {
                                index2 = sb.indexOf("\"", index2);
                                index3 = sb.indexOf("\"", index2 + 1);
                                if (index2 + 1 != index3) {
                                    sb.delete(index2 + 1, index3);    // Remove old tm
                                }
                                sb.insert(index2 + 1, filePath);
                            } else {
                                index3 = sb.indexOf("/>", index);
                                sb.insert(index3, " tm=\"" + filePath + "\" ");
                            }
                            Logger.log("VersionManager", "updateAppListFile DS_INSTALLED: gameId = " + gameLib + ", dstatus = " + status
                                    + ", path = " + filePath + ", index2 = " + index2 + ", index = " + index + ", index3 = " + index3
                                    + ", sb.substring = " + sb.substring(index3 - 20));
                        }

                        //更新gtype
                        index2 = sb.indexOf("gtype", index);
                        if (index2 >= 0) {
                            int index1 = sb.indexOf("\"", index2) + 1;
                            int index3 = sb.indexOf("\"", index1);
                            String gameType = sb.substring(index1, index3);
                            if (String.valueOf(2).equals(gameType) || String.valueOf(4).equals(gameType)) {
                                //do nothing.
                            } else {
                                Logger.log("VersionManager", "gameId = " + gameLib + "  gtype = " + gameType);
                                sb.replace(index1,index3,String.valueOf(2));
                            }
                        }
                        break;

                    case 3:
                        if (filePath !=  null) {
                            //处理插件的源和合并包icon
                            Bitmap b = BitmapFactory.decodeFile(filePath);
                            if (b == null) {
                                //图片无法解码时删除该文件
                                new File(filePath).delete();
                                return;
                            }

                            //处理插件的源包icon
                            index2 = sb.indexOf("ppath=", index);
                            if (index2 >= 0) {
                                int index3 = sb.indexOf("\"", index2) + 1;
                                int index4 = sb.indexOf("\"", index3);
                                sb.delete(index3, index4);
                                sb.insert(index3, filePath);
                            }

                            //处理插件的合并包icon
                            if(!TextUtils.isEmpty(iconPath)){
                                index2 = sb.indexOf("ppath1=", index);
                                if (index2 >= 0) {
                                    int index3 = sb.indexOf("\"", index2) + 1;
                                    int index4 = sb.indexOf("\"", index3);
                                    sb.delete(index3, index4);
                                    sb.insert(index3, iconPath);
                                }
                            }
                        }
                        break;

                    case 1:
                        if (filePath != null) {
                            int index4 = sb.indexOf("savepath", index);
                            if (index4 >= 0) {
                                int index5 = sb.indexOf("gid=", index + 4);
                                // The first "savepath" after index may belong to a later entry. If
                                // it lies past the next "gid=", a new savepath attribute is added
                                // to this entry instead. Searching from index + 4 skips this
                                // entry's own "gid=".
                                if (index4 >= index5 && index5 != -1) {
                                    index2 = sb.indexOf("/>", index);
                                    sb.insert(index2, " savepath=\"" + filePath + "\" ");
                                } else {
                                    int index3 = sb.indexOf("\"", index4) + 1;
                                    index4 = sb.indexOf("\"", index3);
                                    sb.delete(index3, index4);
                                    sb.insert(index3, filePath);
                                }
                            } else {
                                index2 = sb.indexOf("/>", index);
                                sb.insert(index2, " savepath=\"" + filePath + "\" ");
                            }
                        }
                        break;
                }

                int index1 = sb.indexOf("gid=", index + len);
                int index11 = sb.indexOf("dstatus=", index);
                String dstatus = String.valueOf(status);
                // No dstatus before the next entry's "gid=" means this entry has none, so one is
                // inserted before its closing "/>".
                if (index11 < 0 || (index11 >= index1 && index1 != -1)) {
                    index2 = sb.indexOf("/>", index);
                    sb.insert(index2, " dstatus=\"" + dstatus + "\" ");
                } else {
                    // The old dstatus is read and overwritten as one character after the opening
                    // quote, so it is taken to be a single digit. For example, dstatus="3" with
                    // status 5 becomes dstatus="5".
                    String dstatus2 = sb.substring(index11 + "dstatus=".length() + 1, index11 + "dstatus=".length() + 2);
                    // A status 3 icon update with a file path keeps a stored nonzero dstatus.
                    // Every other call overwrites it with status.
                    if (filePath == null || status != 3 || Integer.parseInt(dstatus2) == 0) {
                        sb.delete(index11 + "dstatus=".length() + 1, index11 + "dstatus=".length() + 2);
                        sb.insert(index11 + "dstatus=".length() + 1, dstatus);
                    }
                }

                String cfg = sb.toString();
                File cfgFile = new File(tmpConfigPath);
                try {
                    if (!cfgFile.exists()) {
                        cfgFile.getParentFile().mkdirs();
                    } else {
                        cfgFile.delete();
                    }
                    cfgFile.createNewFile();
                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(cfgFile), "UTF-8");
                    BufferedWriter bw = new BufferedWriter(osw);
                    bw.write(cfg);
                    bw.close();
                    new File(tmpConfigPath).renameTo(new File(configPath));
                    AppRepository.getInstance(context).refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            FileLockManager.getInstance().release(configPath);
        }
    }

    /**
     * Runs only if the game's .cfg file exists under checkdir. Files are removed by type: type 0
     * removes native resources, other types remove jar and download files.
     */
    public void removeOldVersion(String checkdir, String gameLib, int gameType) {
        if (checkdir == null) {
            return;
        }
        Logger.log("VersionManager", "removeOldVersion checkdir=" + checkdir + " gameLib=" + gameLib + " gameType=" + gameType);
        File oldcfgFile = new File(checkdir + "config/" + gameLib + ".cfg");
        if (oldcfgFile.exists()) {
            oldcfgFile.delete();
            if (gameType == 0) {
                // The shared library is left in place for paths under /data.
                if (!checkdir.startsWith("/data")) {
                    new File(checkdir + "shared/lib" + gameLib + ".so").delete();
                }
                new File(checkdir + "resource/" + gameLib + "resource").delete();
                deleteDirectory(checkdir + "sound/" + gameLib + "sound");
            } else {
                new File(checkdir + "jar/" + gameLib + ".jar").delete();
                new File(checkdir + "downloading/" + gameLib + ".cfg").delete();
                new File(checkdir + "jar/" + gameLib + ".jar.dload").delete();
            }
        }
    }

    /**
     * An empty directory is deleted. A non-empty one has its contents removed recursively but is
     * itself kept. Errors are printed, not thrown.
     */
    private void deleteDirectory(String checkdirPath) {
        try {
            File checkdir = new File(checkdirPath);
            if (checkdir.exists() && checkdir.isDirectory()) {
                File[] files = checkdir.listFiles();
                if (files.length == 0) {
                    checkdir.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteDirectory(files[i].getAbsolutePath());
                        }
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<GameInfo> getAppList(int mode) {
        return queryDlList(mode, 30000, 30000, false);
    }

    public List<GameInfo> getAppList(int mode, int offset, int limit) {
        return queryDlList(mode, offset, limit, false);
    }

    /**
     * Returns the games the server offers for download and rewrites app_list.config and
     * upgrade_list.config to match. Any exception after the request URL is started is logged and
     * swallowed. The method then returns whatever entries were added before the failure, and the
     * cancel loop below runs against that partial list.
     */
    public List<GameInfo> queryDlList(int mode, int action, int mcc, boolean query_qrs_pay_status) {
        Logger.debug("VersionManager", String.format("VersionManager/queryDlList:thread(%s)", Thread.currentThread().getName()));

        List<GameInfo> result = new ArrayList<GameInfo>();

        // Paying or VIP users get an empty list at once, with no request, no download cancellation
        // and no broadcast.
        if (VipManager.refreshVipForced(context) || PayUtil.isPayedUser(context) || VipManager.isJdVip(context)) {
            return result;
        }
		int ret = -1;

        List<AppInfo> apps = getApps(false);
        ApkUtils apkUtils = ApkUtils.getInstance();

        String url = CommonData.NEW_OFFLINEAD_URL;
        Logger.debug("VersionManager", "queryDlList: logUrl = " + url);
        StringBuilder params = new StringBuilder(url);

        params.append("?vc=" + ApkInfo.getVersionCode(context));
        params.append("&vn=" + ApkInfo.getVersionName(context));
        params.append("&chid=" + ApkInfo.getChannel(context));
        params.append("&subchid=" + ApkInfo.getSubChannel(context));
        params.append("&imei=" + PhoneInfo.getImei(apkUtils.getContext()));
        params.append("&imsi=" + PhoneInfo.getImsi(apkUtils.getContext()));
        String lang = LocaleUtil.getLanguage() + "_" + LocaleUtil.getCountry();
        params.append("&lang=" + lang);
        params.append("&uflag=" + mode);
        params.append("&yyb=1");

        String uid = getUserIdAsync();

        if (uid != null) {
            params.append("&uid=" + uid);
        }
        String sgid = apkUtils.getSgid(context);
        if(!TextUtils.isEmpty(sgid)){
            params.append("&sgid=" + sgid);
        }
        params.append("&type=" + ApkInfo.getType(context));
        params.append("&pkg=" + context.getPackageName());

        params.append("&api=" + android.os.Build.VERSION.SDK_INT);
        params.append("&release=" + android.os.Build.VERSION.RELEASE);
        params.append("&ad_type_max="+ 56);

        // URLEncoder turns spaces into '+', which are rewritten as %20. One failure here drops
        // every remaining device field but still sends the request.
        try {
            params.append("&abi="+ URLEncoder.encode(android.os.Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            params.append("&abi2="+ URLEncoder.encode(android.os.Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            String abilist  = asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist");
            params.append("&abilist="+ URLEncoder.encode(abilist, "UTF-8").replaceAll("\\+", "%20"));
            String abilist32  = asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist32");
            params.append("&abilist32="+ URLEncoder.encode(abilist32, "UTF-8").replaceAll("\\+", "%20"));
            String abilist64  = asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist64");
            params.append("&abilist64="+ URLEncoder.encode(abilist64, "UTF-8").replaceAll("\\+", "%20"));
            params.append("&brand=" + URLEncoder.encode(android.os.Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            params.append("&manufacturer="+ URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            params.append("&model="+ URLEncoder.encode(android.os.Build.MODEL,  "UTF-8").replaceAll("\\+", "%20"));
            params.append("&product="+ URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
        }

        try {
            context.getPackageName();
            List<String> dirs = new ArrayList<String>();
            String path1 = context.getApplicationInfo().dataDir+"/";
            // The local config directory is "1" for Chinese and "10" for every other language.
            String langDir = LocaleUtil.getLanguage().equals("zh") ? "1" : "10";
            dirs.add(path1 + "game_res/" + langDir + "/config/");
            dirs.add(path1 + "game_res/3rd/config/");
            dirs.add(path1 + "game_res/3rd/ready/config/");

            String path2 = null;
            boolean extStorage = apkUtils.hasExternalStorage(context);
            if (extStorage) {
                // path2 stays null without external storage, and the patch check below then looks
                // in internal storage only.
                path2 = Environment.getExternalStorageDirectory().toString() + "/." +getDirName()+"/";
                dirs.add(path2 + "game_res/" + langDir + "/config/");
                dirs.add(path2 + "game_res/3rd/config/");
                dirs.add(path2 + "game_res/3rd/ready/config/");
            }

            Map<String, GameInfo> gameInfos = new HashMap<String, GameInfo>();
            PackageManager pm = context.getPackageManager();

            for (String dir : dirs) {
                File fdir = new File(dir);
                if (!fdir.exists()) continue;
                Logger.debug("VersionManager", "file exists " + dir);
                File[] files = fdir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".cfg")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                for (File cfgFile : files) {
                    GameInfo configInfo = parseLocalConfig(cfgFile.getPath());
                    if (configInfo == null) continue;
                    // For a duplicated game id the numerically higher version wins; an equal
                    // version keeps the first file seen. A non-numeric version aborts the request
                    // through the outer catch.
                    if (gameInfos.containsKey(configInfo.gameId)) {
                        GameInfo gameInfo_i = gameInfos.get(configInfo.gameId);
                        if (Integer.parseInt(gameInfo_i.version) < Integer.parseInt(configInfo.version)) {
                            gameInfos.put(configInfo.gameId, configInfo);
                        }
                    } else {
                        // skipped unless a matching, not installed app allows it
                        boolean flag = true;
                        // The scan stops at the first app that has a launch intent, so matching
                        // apps after it are never checked.
                        for (int i = 0; i < apps.size(); i++) {
                            AppInfo app = apps.get(i);
                            Intent intent_t = null;
                            try {
                                intent_t = pm.getLaunchIntentForPackage(app.packageName);
                            } catch (Exception e) {
                            }
                            if (intent_t != null) {
                                break;
                            }
                            if (configInfo.gameId.equals(app.gameId)) {
                                // A matching app whose adt is missing or not "0" lets this config
                                // through.
                                if (app.adt == null || app.adt.length() <= 0 || !app.adt.equals("0")) {
                                    flag = false;
                                    break;
                                }
                                // With adt "0", the config passes only when getime is missing or
                                // negative, or dstatus is 1 or 5. A non-numeric getime throws into
                                // the outer catch.
                                if (app.geTime == null || app.geTime.length() <= 0 || Integer.parseInt(app.geTime) < 0
                                        || app.downloadStatus == 1 || app.downloadStatus == 5) {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                        // The config is left out when no checked app let it through.
                        if (flag) continue;
                        gameInfos.put(configInfo.gameId, configInfo);
                    }
                }
            }
            if (gameInfos.size() > 0) {
                JSONObject json = new JSONObject();
                for (Map.Entry<String, GameInfo> entry : gameInfos.entrySet()) {
                    String gid = entry.getKey();
                    GameInfo cfg = entry.getValue();
                    if (cfg != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("gver", cfg.version);
                        jo.put("glvl", cfg.level);
                        json.put(gid, jo);
                    }
                }
                Logger.debug("VersionManager", "json=" + json);
                // ginfo is the JSON {"<gid>":{"gver":..,"glvl":..}} in Base64 and then
                // URL-encoded. Base64.DEFAULT adds line breaks, which become %0A.
                params.append("&ginfo=" + URLEncoder.encode(Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT), "UTF-8"));
            }

            // dpkg lists the ext gids whose "<gid>_time" is within the last 24 hours, joined by
            // ';', e.g. "&dpkg=a;b". Math.abs also counts stamps that lie in the future.
            String[] extGid = ConfigDirs.getExtGids(context);
            if (extGid != null && extGid.length > 0) {
                int extGid_cnt = 0;
                // Above API 10 the file is opened with 0x0004, Context.MODE_MULTI_PROCESS, so
                // changes written by other processes are picked up.
                SharedPreferences mPreferences = context.getSharedPreferences(
                        "deleRomm",
                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004);
                for (int i = 0; i < extGid.length; i++) {
                    if (extGid[i] == null || extGid[i].length() <= 0) continue;
                    long exit_time = mPreferences.getLong(extGid[i] + "_time", 0);
                    if (exit_time > 0) {
                        long now = System.currentTimeMillis();
                        long interval = Math.abs(now - exit_time);
                        if (interval < 24 * 60 * 60 * 1000) {
                            extGid_cnt++;
                            if (extGid_cnt == 1) {
                                params.append("&dpkg=");
                            } else {
                                params.append(";");
                            }
                            params.append(extGid[i]);
                        }
                    }
                }
            }

            params.append("&tp=3");
            params.append("&feature=" + 1);
            String gid = findGameId();
            if (gid != null) {
                params.append("&gid=" + gid);
            }
            if(ApkInfo.getFirstVersionCode(context)>=374) {
                params.append("&newuser=1");
            }
            params.append("&issl=" + 1);
            // An empty reply sets ret to MODE_NORMAL (1). An exception before this point leaves
            // ret at -1. Both values reach the broadcast as "type".
            String retStr = requestUrl(params.toString(), false, action, mcc);
            Logger.debug("VersionManager", "qdl getURL = " + params.toString());
            if (retStr == null || retStr.length() <= 0) {
                ret = MODE_NORMAL;
                Logger.debug("VersionManager", "queryDlList error");
            } else {
                // The query time is stamped only when the server answered with something.
                context.getSharedPreferences(
                        "playTime",
                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004)
                        .edit().putLong("querydl_qtime", System.currentTimeMillis()).commit();
                ret = STATUS_OK;
                Logger.debug("VersionManager", "queryDlList result:" + retStr);
                // A whitespace-only reply returns here. This skips the file rewrite, the download
                // cancellation and the broadcast.
                if (retStr.trim().equals("")) {
                    return result;
                }

                ByteArrayInputStream stream = new ByteArrayInputStream(retStr.getBytes());

                XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                parser.setInput(stream, "UTF-8"); // 设置输入流 并指明编码方式

                int eventType = parser.getEventType();

                Map<String, GameInfo> partialDownloads = collectPartialDownloads();

                String AppListFile = null;
                boolean updateGameEnabled = false;
                StringBuilder newUpgardList = null;

                // The lock covers the read, merge and write of app_list.config and is released in
                // the finally block, including on parse errors. The VersionManager monitor is taken
                // first, as the synchronized list writers do, so the two locks are never crossed.
                synchronized (this) {
                FileLockManager.getInstance().lock2(getDefaultRootPath() + "game_res/3rd/config/app_list.config");

                try {
                    AppListFile = readAppListFile(getDefaultRootPath() + "game_res/3rd/config/app_list.config");

                    boolean gameEnabled = false;
                    StringBuilder newQueryDl = new StringBuilder();
                    // Without an old list, the server XML is stored verbatim. Otherwise a new
                    // document is built entry by entry and closed after the carry-over loop.
                    if (AppListFile == null) {
                        newQueryDl.append(retStr);
                    } else {
                        newQueryDl.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                        newQueryDl.append("\n<gamesinfo>");
                    }

                    String UpdateFile = readAppListFile(getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config");
                    newUpgardList = new StringBuilder();
                    newUpgardList.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                    newUpgardList.append("\n<gamelist>");

                    while (eventType != XmlPullParser.END_DOCUMENT) {

                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT: {

                                break;
                            }
                            case XmlPullParser.START_TAG: {
                                String elementName = parser.getName();
                                if (elementName.equalsIgnoreCase("glist")) {
                                    String gameid = parser.getAttributeValue(null, "gid");

                                    // The per-gid counter is bumped for every glist tag, including
                                    // ones dropped later, unless this is a pay-status query.
                                    if (!query_qrs_pay_status) {
                                        SettingsStore prefs = SettingsProvider.get();
                                        prefs.init(context);
                                        int temp = prefs.getCount(gameid);
                                        temp++;
                                        prefs.setCount(gameid, temp);
                                    }

                                    String packageName = parser.getAttributeValue(null, "glib");
                                    // glib is used as a file name in the paths built below, so
                                    // names containing a separator are dropped. break leaves the
                                    // switch only, and parsing continues with the next event.
                                    if (hasPathSeparator(packageName)) {
                                        break;
                                    }

                                    String gname = parser.getAttributeValue(null, "gname");

                                    // gpath must be present; a missing one aborts the whole parse
                                    // through the outer catch.
                                    String gpath = parser.getAttributeValue(null, "gpath").replaceAll("&amp;", "&");
                                    String gprc = parser.getAttributeValue(null, "gprc");
                                    String gsize = parser.getAttributeValue(null, "gsize");
                                    // Defaults when an attribute is absent: gsize, gnet, gver and
                                    // getime are "0", gcid is "3", gsid is the gid, glvl is "1",
                                    // flag is 259 and gfup is "1". gtype and patch have no default
                                    // and are parsed as ints below.
                                    if (TextUtils.isEmpty(gsize))gsize = "0";
                                    String gtype = parser.getAttributeValue(null, "gtype");
                                    String gnet = parser.getAttributeValue(null, "gnet");
                                    if (TextUtils.isEmpty(gnet))gnet = "0";
                                    String gcid = parser.getAttributeValue(null, "gcid");
                                    if (TextUtils.isEmpty(gcid))gcid = "3";
                                    String gsid = parser.getAttributeValue(null, "gsid");
                                    if (gsid == null) {
                                        gsid = gameid;
                                    }
                                    String ppath = parser.getAttributeValue(null, "ppath");
                                    String ppath1 = parser.getAttributeValue(null, "ppath1");
                                    String gver = parser.getAttributeValue(null, "gver");
                                    if (TextUtils.isEmpty(gver))gver = "0";
                                    String patch = parser.getAttributeValue(null, "patch");
                                    String omd5 = parser.getAttributeValue(null, "omd5");
                                    String nmd5 = parser.getAttributeValue(null, "nmd5");
                                    String notify_title = parser.getAttributeValue(null, "notifytitle");
                                    String notify_content = parser.getAttributeValue(null, "notifymsg");
                                    String flag = parser.getAttributeValue(null, "flag");
                                    // The default 259 is 0x103, so bit 0x10 is clear unless the
                                    // server sends a flag.
                                    int flagv = 259;
                                    String glvl = parser.getAttributeValue(null, "glvl");
                                    if (glvl == null) glvl = "1";
                                    if (flag != null) {
                                        flagv = Integer.parseInt(flag);
                                    }
                                    String dmd5 = parser.getAttributeValue(null, "dmd5");
                                    String forceUpdate = parser.getAttributeValue(null, "gfup");
                                    Logger.debug("VersionManager", "forceUpdate=" + forceUpdate);
                                    if (forceUpdate == null) forceUpdate = "1";
                                    String adt = parser.getAttributeValue(null, "adt");
                                    String adp = parser.getAttributeValue(null, "adp");
                                    String getime = parser.getAttributeValue(null, "getime");
                                    if (TextUtils.isEmpty(getime))getime = "0";
                                    String promsg = parser.getAttributeValue(null, "promsg");
                                    String proic = parser.getAttributeValue(null, "proic");
                                    if (getime != null && getime.length() > 0 && Integer.parseInt(getime) >= 0) {
                                        if (adt != null) {
                                            if (Integer.parseInt(adt) == 0) {
                                                Intent intent = null;
                                                try {
                                                    intent = pm.getLaunchIntentForPackage(packageName);
                                                } catch (Exception e) {
                                                    intent = null;
                                                    Log.e("VersionManager", "VersionManager/queryDlList:" + e.toString());
                                                }
                                                // An installed adt-0 game stores the current time as
                                                // "<package>_time" in "deleRomm", the same file the
                                                // dpkg step reads, and is not offered.
                                                if (intent != null) {
                                                    SharedPreferences mPreferences = context.getSharedPreferences(
                                                            "deleRomm",
                                                            android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004);
                                                    mPreferences.edit().putLong(packageName + "_time",
                                                            System.currentTimeMillis()).commit();
                                                    // installed: nothing more to do for this entry
                                                    break;
                                                }
                                                SharedPreferences mPreferences = context.getSharedPreferences(
                                                        "playTime",
                                                        android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004);
                                                long time = mPreferences.getLong(packageName + "_qtime", 0);
                                                boolean giveTime = false;
                                                // A "<package>_qtime" stamp older than 24 hours
                                                // (86,400,000 ms), or a missing one, is renewed.
                                                // Renewal happens only when bit 0x10 of the flag is
                                                // set.
                                                if (time == 0 || Math.abs(System.currentTimeMillis() - time) >= 24 * 60 * 60 * 1000) {
                                                    giveTime = true;
                                                }
                                                if (giveTime) {
                                                    boolean reward = 16 == (flagv & 0x10);
                                                    if (reward) {
                                                        mPreferences.edit()
                                                                .putLong(packageName + "_qtime", System.currentTimeMillis())
                                                                .commit();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // A local app with the same package and status 2 or 4
                                    // suppresses the offer. It also sets gameEnabled, which allows
                                    // the app list to be rewritten.
                                    boolean bFind = false;
                                    for (int i = 0; i < apps.size(); i++) {
                                        AppInfo info = apps.get(i);
                                        if (packageName.equals(info.packageName)) {
                                            if ((info.status == 2 || info.status == 4)) {
                                                bFind = true;
                                                if (!gameEnabled)
                                                    gameEnabled = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (bFind) {
                                        break;
                                    }

                                    // gsize is parsed as a long here but as an int when building
                                    // GameInfo. A size beyond the int range therefore aborts the
                                    // parse.
                                    long size = Long.parseLong(gsize);
                                    GameInfo partial = partialDownloads.get(gameid);
                                    String savePath = null;
                                    if (partial != null)
                                        Logger.debug("VersionManager", "savePath=" + savePath
                                                + ", partial.savePath="
                                                + partial.savePath);

                                    // A partial download is resumed only when its file still
                                    // exists and its stored md5 does not conflict with dmd5. It
                                    // also needs free space plus the bytes already downloaded to
                                    // exceed the full size. For example, size 100, free 30 and
                                    // downloaded 80 resumes, because 100 < 110.
                                    if (partial != null) {

                                        File file = new File(partial.savePath);

                                        if (!file.exists()) {
                                            savePath = null;
                                        } else if (partial.downloadMd5 != null
                                                && partial.downloadMd5.length() > 0
                                                && (dmd5 != null && dmd5.length() > 0)
                                                && !partial.downloadMd5.equals(dmd5)) {
                                            // Both the cfg and the partial file are removed so the
                                            // conflicting download is restarted from scratch.
                                            new File(partial.configPath).delete();
                                            new File(partial.savePath).delete();
                                            savePath = null;
                                        } else {

                                            long left = ApkUtils.getAvailableSize(file.getParentFile());
                                            long downloaded = file.length();
                                            if (size >= left + downloaded) {
                                                savePath = null;
                                            } else {
                                                Logger.debug("VersionManager",
                                                        "left=" + left + ", downloaded=" + downloaded + ", size=" + size);
                                                // Keeps only the storage root before "game_res/",
                                                // e.g. "/x/.d/game_res/3rd/jar/p.jar.dload" gives
                                                // "/x/.d/", so the paths below can be rebuilt from
                                                // it.
                                                int index = partial.savePath.indexOf("game_res/");
                                                savePath = partial.savePath.substring(0, index);
                                            }
                                        }
                                    }
                                    if (savePath == null) {
                                        // Can stay null when getStoragePath finds no root; cfgPath
                                        // and savePath are then left null.
                                        savePath = getStoragePath(size);
                                    }

                                    String cfgPath = null;
                                    if (savePath != null) {
                                        // For example, the root "/x/.d/" gives the cfg path
                                        // "/x/.d/game_res/3rd/downloading/<pkg>.cfg" and the save
                                        // path "/x/.d/game_res/3rd/jar/<pkg>.jar.dload".
                                        cfgPath = savePath + "game_res/3rd/downloading/" + packageName + ".cfg";
                                        String fileName = packageName + ".jar.dload";
                                        savePath = savePath + "game_res/3rd/jar/" + fileName;
                                    }
                                    boolean find = false;
                                    // The old app list is scanned as text rather than parsed. Each
                                    // lookup starts at the first occurrence of gid="<id>", so
                                    // attributes are expected to follow gid inside the same tag.
                                    if (AppListFile != null) {
                                        String queryEntry = "gid=\"" + gameid + "\"";
                                        int j = AppListFile.indexOf(queryEntry);
                                        int ppathIndex = AppListFile.indexOf("ppath=", j);

                                        String filePath = null;
                                        boolean clear = false;
                                        String dsv = null;
                                        if (j >= 0) {
                                            if (ppathIndex >= 0) {
                                                int quoteIndex = AppListFile.indexOf("\"", ppathIndex);
                                                int valueStart = quoteIndex + 1;
                                                int valueEnd = AppListFile.indexOf("\"", valueStart);

                                                if (quoteIndex >= 0 && valueEnd >= 0) {
                                                    filePath = AppListFile.substring(valueStart, valueEnd);
                                                    // A stored ppath is reused only when it is a local
                                                    // existing file, not a URL, with the same file name
                                                    // as the server's ppath. The server's ppath is then
                                                    // replaced by the local path, so the GameInfo built
                                                    // below points at that file.
                                                    if (!filePath.toLowerCase().startsWith("http") && new File(filePath).exists()) {
                                                        if (ppath != null && !filePath
                                                                .substring(filePath.lastIndexOf("/") + 1).equalsIgnoreCase(
                                                                        ppath.substring(ppath.lastIndexOf("/") + 1))) {
                                                            filePath = null;
                                                        } else {
                                                            ppath = filePath;
                                                        }
                                                    }
                                                }
                                            }
                                            int v1_idex = AppListFile.indexOf("gver=", j);
                                            int gverQuote = AppListFile.indexOf("\"", v1_idex);
                                            int per_index1 = gverQuote + 1;
                                            int per_index2 = AppListFile.indexOf("\"", per_index1);
                                            if (gverQuote >= 0 && per_index2 >= 0) {

                                                String version = AppListFile.substring(per_index1, per_index2);
                                                int dmd5_index = AppListFile.indexOf("dmd5=", j);
                                                int dmd5Quote = AppListFile.indexOf("\"", dmd5_index);
                                                per_index1 = dmd5Quote + 1;
                                                per_index2 = AppListFile.indexOf("\"", per_index1);
                                                String dmd5_v = null;
                                                if (dmd5Quote >= 0) {
                                                    dmd5_v = AppListFile.substring(per_index1, per_index2);
                                                }
                                                // The stored entry is cleared when the server gver
                                                // is numerically higher or the dmd5 differs,
                                                // ignoring case. For example, server "5" against
                                                // stored "4.0" clears it. Clearing deletes the
                                                // cached download and its cfg.
                                                if (gver != null && gver.length() > 0 && Integer.parseInt(gver) > Double.parseDouble(version)) {
                                                    clear = true;
                                                } else if (dmd5_v != null && dmd5_v.length() > 0 && dmd5 != null
                                                        && dmd5.length() > 0 && !dmd5.equalsIgnoreCase(dmd5_v)) {
                                                    clear = true;
                                                }
                                                if (clear) {
                                                    String chDir = getCachePath();
                                                    if (chDir != null) {
                                                        File old = new File(chDir + "game_res/jar/"
                                                                + packageName + ".dload");
                                                        old.delete();
                                                        old = new File(chDir + "game_res/downloading/" + packageName + ".cfg");
                                                        old.delete();
                                                    }
                                                }
                                            }
                                            // dstatus is read only when it appears before the
                                            // first '>' after the gid, so it cannot come from the
                                            // next entry. It is kept only if the entry was cleared
                                            // or the status is 2, 4 or 6.
                                            int ds_index1 = AppListFile.indexOf("dstatus=", j);
                                            int ds_index2 = AppListFile.indexOf(">", j);
                                            if (ds_index1 >= 0 && ds_index1 < ds_index2) {
                                                int dsQuote = AppListFile.indexOf("\"", ds_index1);
                                                per_index1 = dsQuote + 1;
                                                per_index2 = AppListFile.indexOf("\"", per_index1);
                                                if (dsQuote >= 0 && per_index2 >= 0) {
                                                    dsv = AppListFile.substring(per_index1, per_index2);
                                                    if (!clear && Integer.parseInt(dsv) != 4 && Integer.parseInt(dsv) != 2 && Integer.parseInt(dsv) != 6) {
                                                        dsv = null;
                                                    }
                                                }
                                            }
                                        }
                                        // Finds the server's own tag text by searching for
                                        // "<glist" from 10 characters before gid=. This only works
                                        // while gid stays within 10 characters of the tag start,
                                        // as in <glist gid="7" where it sits 7 characters in.
                                        int end = retStr.indexOf(queryEntry);
                                        int n = end - 10;
                                        if (n <= 0) {
                                            n = 0;
                                        }
                                        int newGameStart = retStr.indexOf("<glist", n);
                                        int newGameEnd = retStr.indexOf(">", end);
                                        if (newGameStart >= 0 && newGameEnd >= 0) {
                                            StringBuilder gameInfo = new StringBuilder(retStr.substring(newGameStart, newGameEnd + 1));
                                            if (filePath != null && filePath.length() > 0) {

                                                int ppathIndex1 = gameInfo.indexOf("ppath=");
                                                int quoteIndex = gameInfo.indexOf("\"", ppathIndex1);
                                                int valueStart = quoteIndex + 1;
                                                int valueEnd = gameInfo.indexOf("\"", valueStart);
                                                if (quoteIndex >= 0 && valueEnd >= 0) {
                                                    gameInfo.delete(valueStart, valueEnd);
                                                    gameInfo.insert(valueStart, filePath);
                                                }
                                            }
                                            // Inserts one character before the first '>' so that a
                                            // self-closing tag stays valid, e.g. <glist gid="7"/>
                                            // becomes <glist gid="7" dstatus="2"/>.
                                            if (dsv != null && dsv.length() > 0) {
                                                int n2 = gameInfo.indexOf(">");
                                                if (!clear && n2 > 0) {
                                                    n2 -= 1;
                                                    gameInfo.insert(n2, " dstatus=\"" + dsv + "\"");
                                                }
                                            }
                                            // There are three outcomes. An entry that is not
                                            // cleared goes to the new app list, carrying any kept
                                            // dstatus. A cleared entry whose old dstatus was 1 or
                                            // 5 keeps its old tag in the app list, and the new tag
                                            // goes only to the upgrade list. Any other cleared
                                            // entry is replaced by the server tag.
                                            if (!clear) {
                                                newQueryDl.append("\n" + gameInfo.toString());
                                            } else if (dsv != null && dsv.length() > 0
                                                    && (Integer.parseInt(dsv) == 1 || Integer.parseInt(dsv) == 5)) {
                                                int oldEntry = AppListFile.indexOf(queryEntry);
                                                int oldFrom = oldEntry - 10;
                                                if (oldFrom <= 0) {
                                                    oldFrom = 0;
                                                }
                                                int oldStart = AppListFile.indexOf("<glist", oldFrom);
                                                int oldEnd = AppListFile.indexOf(">", oldEntry);
                                                if (oldStart >= 0 && oldEnd >= 0) {
                                                    newQueryDl.append("\n"
                                                            + new StringBuilder(AppListFile.substring(oldStart, oldEnd + 1)).toString());
                                                }
                                                int savePathIndex = AppListFile.indexOf("savepath=", oldEntry);
                                                int tagEnd = AppListFile.indexOf(">", oldEntry);
                                                if (savePathIndex >= 0 && savePathIndex < tagEnd) {
                                                    int quoteIndex = AppListFile.indexOf("\"", savePathIndex);
                                                    int valueStart = quoteIndex + 1;
                                                    int valueEnd = AppListFile.indexOf("\"", valueStart);
                                                    if (quoteIndex >= 0 && valueEnd >= 0) {
                                                        savePath = AppListFile.substring(valueStart, valueEnd);
                                                    }
                                                }
                                                if (savePath != null && savePath.length() > 0) {
                                                    // Uses the same one-before-'>' insertion as the
                                                    // dstatus step, so the savepath lands before a
                                                    // closing "/>".
                                                    int insertAt = gameInfo.indexOf(">", gameInfo.indexOf(queryEntry));
                                                    if (insertAt > 0) {
                                                        insertAt -= 1;
                                                        gameInfo.insert(insertAt, " savepath=\"" + savePath + "\"");
                                                    }
                                                }
                                                newUpgardList.append("\n" + gameInfo.toString());
                                                // Marks the entry so that it is kept out of the
                                                // returned result; it exists only in the upgrade
                                                // list.
                                                find = true;
                                                updateGameEnabled = true;
                                            } else {
                                                newQueryDl.append("\n" + gameInfo.toString());
                                            }
                                        }
                                    }

                                    String oMd5 = omd5;
                                    String nMd5 = nmd5;

                                    // gtype, gnet, gsize, gcid and patch must be numeric;
                                    // otherwise the whole parse ends in the outer catch.
                                    GameInfo gameInfo = new GameInfo(gameid, packageName, gname,
                                            gpath, Integer.parseInt(gtype), Integer.parseInt(gnet), savePath,
                                            cfgPath, Integer.parseInt(gsize), gver, glvl,
                                            forceUpdate, ppath,
                                            Integer.parseInt(gcid), (Integer.parseInt(patch) == 1 ? true
                                            : false), oMd5, nMd5, dmd5, true, flagv,
                                            notify_title, notify_content, adt, adp, getime,
                                            promsg, proic);

                                    gameInfo.sid = Integer.parseInt(gsid);
                                    gameInfo.ppath1 = ppath1;
                                    // A patch entry for a non-zero type is checked against the
                                    // local jar of the same game id, looking in internal storage
                                    // first and then external storage. It is dropped when that
                                    // jar's md5 differs from the offer's md5. If no jar is found,
                                    // the entry is kept.
                                    if (gameInfo.patch) {
                                        if (gameInfo.type != 0) {
                                            GameInfo latest = gameInfos.get(gameInfo.gameId);
                                            if (latest != null) {
                                                List<String> files = new ArrayList<String>();
                                                files.add(path1 + "game_res/3rd/jar/" + latest.packageName + ".jar");
                                                if (path2 != null) {
                                                    files.add(path2 + "game_res/3rd/jar/" + latest.packageName + ".jar");
                                                }
                                                boolean canPatch = false;
                                                for (String file : files) {
                                                    File patchFile = new File(file);
                                                    if (patchFile.exists()) {
                                                        latest.md5 = apkUtils
                                                                .getFileMd5(file);

                                                        canPatch = true;
                                                        Logger.debug("VersionManager", "latest md5 = " + latest.md5);
                                                        break;
                                                    }
                                                }
                                                if (canPatch) {
                                                    Logger.debug("VersionManager", "latest md5 = " + latest.md5
                                                            + ", omd5 = " + omd5);
                                                    if (!gameInfo.md5.equals(latest.md5)) {
                                                        Logger.debug("VersionManager", "md5 mismatch");
                                                        gameInfo = null;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (gameInfo != null && !find) {
                                        result.add(gameInfo);
                                    }
                                } else if (elementName.equals("icon")) {
                                    String con = parser.getAttributeValue(null, "con");
                                    String subcon = parser.getAttributeValue(null, "subcon");
                                    String pos = parser.getAttributeValue(null, "pos");
                                    int icon_con_value = parseIntSafe(con);
                                    int icon_subcon_value = parseIntSafe(subcon);
                                    int icon_pos_value = parseIntSafe(pos);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("con", icon_con_value);
                                    jsonObject.put("subcon", icon_subcon_value);
                                    jsonObject.put("pos", icon_pos_value);

                                    SharedPreferences preferences = context.getSharedPreferences(
                                            "adSwitcher",
                                            android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 0x0004);
                                    preferences.edit().putString(elementName, jsonObject.toString()).commit();
                                    Logger.error("VersionManager", elementName + ":" + jsonObject.toString());
                                }
                                break;
                            }
                        }
                        eventType = parser.next();

                    }
                    stream.close();

                    boolean forceWrite = false;
                    if (AppListFile != null) {
                        // carry over the entries of the old list that the server did not return
                        int start = AppListFile.indexOf("gid=");
                        while (start >= 0) {
                            int gstart = AppListFile.indexOf("\"", start);
                            int idStart = gstart + 1;
                            int gend = AppListFile.indexOf("\"", idStart);
                            int adtIndex = AppListFile.indexOf("adt=", start);
                            boolean adEntry = false;
                            if (adtIndex >= 0) {
                                int adtQuote = AppListFile.indexOf("\"", adtIndex);
                                int adtStart = adtQuote + 1;
                                int adtEnd = AppListFile.indexOf("\"", adtStart);
                                if (adtQuote >= 0 && adtEnd >= 0 && adtEnd > adtQuote) {
                                    String adtValue = AppListFile.substring(adtStart, adtEnd);
                                    if (adtValue != null && adtValue.length() > 0) {
                                        try {
                                            int adType = Integer.parseInt(adtValue);
                                            if (adType > 0 && adType <= 3) {
                                                adEntry = true;
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            if (!adEntry && gstart >= 0 && gend >= 0) {
                                String glib = "";
                                String gcidValue = "";
                                String id = AppListFile.substring(idStart, gend);
                                int j = newQueryDl.indexOf("gid=\"" + id + "\"");
                                int dsIndex = AppListFile.indexOf("dstatus=", start);
                                int tagEnd = AppListFile.indexOf(">", start);
                                boolean skip = !gameInfos.containsKey(id);
                                if (skip && dsIndex >= 0 && dsIndex < tagEnd) {
                                    int dsStart = AppListFile.indexOf("\"", dsIndex) + 1;
                                    String ds = AppListFile.substring(dsStart, AppListFile.indexOf("\"", dsStart));
                                    int gtypeIndex = AppListFile.indexOf("gtype=", start);
                                    int gtypeEnd = AppListFile.indexOf(">", start);
                                    if (gtypeIndex >= 0 && gtypeIndex < gtypeEnd) {
                                        int gtypeStart = AppListFile.indexOf("\"", gtypeIndex) + 1;
                                        AppListFile.substring(gtypeStart, AppListFile.indexOf("\"", gtypeStart));
                                    }
                                    int gcidIndex = AppListFile.indexOf("gcid=", start);
                                    int gcidEnd = AppListFile.indexOf(">", start);
                                    if (gcidIndex >= 0 && gcidIndex < gcidEnd) {
                                        int gcidStart = AppListFile.indexOf("\"", gcidIndex) + 1;
                                        gcidValue = AppListFile.substring(gcidStart, AppListFile.indexOf("\"", gcidStart));
                                    }
                                    if (j < 0 && Integer.parseInt(ds) != 1 && Integer.parseInt(ds) != 5
                                            && !String.valueOf(0).equals(gcidValue)) {
                                        String chDir = getCachePath();
                                        int glibStart = AppListFile.indexOf("\"", AppListFile.indexOf("glib=", start)) + 1;
                                        glib = AppListFile.substring(glibStart, AppListFile.indexOf("\"", glibStart));
                                        if (!hasPathSeparator(glib)) {
                                            new File(chDir + "game_res/3rd/jar/" + glib + ".jar.dload");
                                            new File(chDir + "game_res/3rd/jar/" + glib + ".jar.dload").delete();
                                            new File(chDir + "game_res/3rd/downloading/" + glib + ".cfg").delete();
                                        }
                                        skip = true;
                                    } else {
                                        skip = false;
                                    }
                                }
                                if (gameEnabled) {
                                    for (int i = 0; i < apps.size(); i++) {
                                        AppInfo info = apps.get(i);
                                        if (glib.equals(info.packageName) && (info.status == 2 || info.status == 3)) {
                                            j = 0;
                                            break;
                                        }
                                    }
                                }
                                if (j < 0 && !skip) {
                                    if (String.valueOf(0).equals(gcidValue)) {
                                        // A carried entry with gcid "0" forces app_list.config to
                                        // be rewritten even when nothing else changed.
                                        forceWrite = true;
                                    }
                                    int n = start - 10;
                                    if (n <= 0) {
                                        n = 0;
                                    }
                                    int entryStart = AppListFile.indexOf("<glist", n);
                                    int end = AppListFile.indexOf(">", start);
                                    if (entryStart >= 0 && end >= 0) {
                                        end++;
                                        newQueryDl.append("\n" + AppListFile.substring(entryStart, end));
                                    }
                                }
                            }
                            // Steps past the current "gid=" so the next search finds the following
                            // entry.
                            start += 4;
                            start = AppListFile.indexOf("gid=", start);
                        }
                        newQueryDl.append("\n</gamesinfo>");
                    }

                    if (UpdateFile != null && updateGameEnabled) {
                        // Old upgrade entries are carried over only when this run added an upgrade
                        // entry, and only if their gid is not already in the new upgrade list.
                        for (int start = UpdateFile.indexOf("gid="); start >= 0; start += 4, start = UpdateFile.indexOf("gid=", start)) {
                            int per1 = UpdateFile.indexOf("\"", start);
                            int idStart = per1 + 1;
                            int per2 = UpdateFile.indexOf("\"", idStart);
                            if (per1 >= 0 && per2 >= 0
                                    && newUpgardList.indexOf("gid=\"" + UpdateFile.substring(idStart, per2) + "\"") < 0) {
                                int n = start - 10;
                                if (n <= 0) {
                                    n = 0;
                                }
                                int entryStart = UpdateFile.indexOf("<glist", n);
                                int end = UpdateFile.indexOf(">", start);
                                if (entryStart >= 0 && end >= 0) {
                                    end++;
                                    newUpgardList.append("\n" + UpdateFile.substring(entryStart, end));
                                }
                            }
                        }
                        newUpgardList.append("\n</gamelist>");
                    }
                    if (updateGameEnabled) {
                        writeAppListFile(getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config",
                                newUpgardList.toString());
                    }
                    // An empty result still rewrites the app list, so stale entries are replaced
                    // by the carried-over ones.
                    if (result.size() == 0) {
                        forceWrite = true;
                    }
                    // The app list is written only if there is new content and at least one of
                    // these holds: something is offered, an installed entry was seen, or a write
                    // was forced.
                    if (newQueryDl.length() > 0 && (result.size() > 0 || gameEnabled || forceWrite)) {
                        writeAppListFile(getDefaultRootPath() + "game_res/3rd/config/app_list.config", newQueryDl.toString());
                        Logger.debug("VersionManager", "queryDlList final result:\n" + newQueryDl.toString());
                    }
                } finally {
                    FileLockManager.getInstance().release(getDefaultRootPath() + "game_res/3rd/config/app_list.config");
                }
                }
                if (updateGameEnabled) {
                    writeAppListFile(getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config",
                            newUpgardList.toString());
                }
            }

        } catch (Exception e) {
            Logger.debug("VersionManager", "queryDlList e=" + e);
            e.printStackTrace();
        }

        // Every local app with a game id that is not in the result gets its download cancelled.
        // After a caught exception this covers all apps whose entries were not reached.
        for (int i = 0; i < apps.size(); i++) {
            AppInfo appInfo = apps.get(i);
            boolean exists = false;
            for (int j = 0; appInfo != null && j < result.size(); j++) {
                GameInfo gameInfo = result.get(j);

                if (gameInfo != null && gameInfo.gameId != null && gameInfo.gameId.equals(appInfo.gameId)) {
                    exists = true;
                    break;
                }
            }
            if (!exists && appInfo != null && appInfo.gameId != null && appInfo.gameId.length() > 0) {
                try {
                    Intent intent_d = new Intent(context.getPackageName()+".action.downloadcomp");
                    intent_d.putExtra("canceldownloading", true);

                    intent_d.putExtra("gameid", appInfo.gameId);
                    intent_d.setPackage(context.getPackageName());
                    intent_d.setComponent(new ComponentName(context.getPackageName(),"com.mibelor.maid.hac15yh79ifgb"));
                    context.startService(intent_d);
                } catch (Exception e) {
                }
            }
        }

        // The broadcast is sent only when nothing is offered and there are no local apps. Its type
        // is 0 after a reply, 1 after an empty reply and -1 if the request was never made.
        if (result.size() == 0 && apps.size() == 0) {
            Intent mIntent = new Intent(context.getPackageName()+dlistActionSuffix);
            mIntent.putExtra("type", ret);
            context.sendBroadcast(mIntent);
        }
        return result;
    }

    /**
     * A null name counts as having no separator. Both '/' and the platform separator are checked.
     */
    private static boolean hasPathSeparator(String name) {
        return name != null && (name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0);
    }

    /**
     * Reads app_list.config under the default root and returns the gid of the first glist tag that
     * has non-empty gid, gtype and adt, a gtype other than 5, and an adt of "0" or "3". It returns
     * null when the file is empty, when no tag matches, or when parsing throws. A gtype that is
     * not numeric makes Integer.valueOf throw, which also ends in null.
     */
    private String findGameId() {
        String filePath = getDefaultRootPath() + "game_res/3rd/config/app_list.config";
        String content = readAppListFile(filePath);
        String gameId = null;
        if (!TextUtils.isEmpty(content)) {
            ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(bais, "UTF-8");
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if (name.equalsIgnoreCase("glist")) {
                                String gid = parser.getAttributeValue(null, "gid");
                                String gtypeStr = parser.getAttributeValue(null, "gtype");
                                String adtStr = parser.getAttributeValue(null, "adt");
                                if (!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(gtypeStr) && !TextUtils.isEmpty(adtStr)) {
                                    int gtype = Integer.valueOf(gtypeStr).intValue();
                                    // The first match wins, and the tags after it are never read.
                                    if (gtype != 5 && ("0".equals(adtStr) || "3".equals(adtStr))) {
                                        gameId = gid;
                                        return gameId;
                                    }
                                }
                            }
                            break;
                    }
                    event = parser.next();
                }
                bais.close();
                return gameId;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public List<AppListItem> queryPgInfo(int connectTimeout, int readTimeout) {
        return queryPgInfo(connectTimeout, readTimeout, true);
    }

    /**
     * Always returns null whatever the arguments, so callers must handle a null list.
     */
    public List<AppListItem> queryPgInfo(int connectTimeout, int readTimeout, boolean cache) {
        Logger.info("VersionManager", "queryPGInfo entered 1003");
        return null;
    }

    /**
     * "plugin" maps to "flag", and any other channel such as "abc" maps to "abc_flag". A null
     * channel is not equal to "plugin", so string concatenation gives "null_flag".
     */
    public static String flagKeyFor(String channel) {
        String prefix = TextUtils.equals("plugin", channel) ? "" : channel + "_";
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append("flag");
        return sb.toString();
    }

    /**
     * Builds the update query, requests it and returns one item per parsed info tag. The list is
     * empty when the request returns nothing, when the response has no info tags, or when parsing
     * throws.
     */
    public List<AppListItem> queryAdvUpdateInfo(int connectTimeout, int readTimeout) {
        Logger.info("VersionManager", "queryUpdateInfoOfAdv");
        List<AppListItem> appList = new ArrayList<>();
        String urlStr = null;
        ApkUtils apkUtils = ApkUtils.getInstance();
        Map<String, Object> urlParams = new LinkedHashMap<>();
        urlStr = CommonData.DYNAMICK_SDK_URL;

        urlParams.put("sdkver", String.valueOf(ApkInfo.getSdkVersion(context)));
        urlParams.put("vn", String.valueOf(ApkInfo.getVersionName(context)));
        String res = getLegacyRootPath();
        urlParams.put("compver", res);
        urlParams.put("current_apkver", String.valueOf(ApkInfo.getApkVersion(context)));
        urlParams.put("current_mainver", ApkInfo.getMainVersion(context));
        // These fixed values are sent whatever is installed. The installed versions go in
        // current_apkver and current_mainver.
        urlParams.put("apkver", String.valueOf(797));
        urlParams.put("mainver", String.valueOf(264300));
        urlParams.put("chid", String.valueOf(ApkInfo.getChannelId(context)));
        urlParams.put("subchid", String.valueOf(ApkInfo.getSubChannelId(context)));
        JSONObject jsonObject = new JSONObject();
        try {
            // When the factory list is empty, the jar names come from InitFactory.JAR_NAMES
            // instead.
            ArrayList<Map<String, String>> arrayList = FactoryData.getFactoryDataOld(context);
            Logger.e("VersionManager", "FactoryData.getFactoryDataOld.size():" + arrayList.size());
            String urlVer;
            if (!arrayList.isEmpty()) {
                for (Map<String, String> map : arrayList) {
                    String jarName = map.get("jn");
                    urlVer = apkUtils.getVersionByKey(jarName);
                    jsonObject.put(jarName, urlVer);
                }
            } else {
                String[] names = InitFactory.JAR_NAMES;
                for (String jn : names) {
                    urlVer = apkUtils.getVersionByKey(jn);
                    jsonObject.put(jn, urlVer);
                }
            }
            // This runs inside the same try as the version map. If it throws, the ver parameter is
            // left off and the request still goes out.
            ComponentInitializer.init();
            ComponentInitializer.load();
            ComponentInitializer.start();

            jsonObject.put("cbx", apkUtils.getVersionByKey("cbx"));
            jsonObject.put("juhe", apkUtils.getVersionByKey("juhe"));
            jsonObject.put("jrttnew", apkUtils.getVersionByKey("jrttnew"));
            jsonObject.put("yinLianPay", apkUtils.getVersionByKey("yinLianPay"));
            Logger.e("VersionManager", "ver source:" + jsonObject.toString());
            // URL_SAFE without NO_WRAP keeps the trailing newline and '=' padding. URLEncoder then
            // turns these into %0A and %3D.
            String verStr = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.URL_SAFE);
            try {
                verStr = URLEncoder.encode(verStr, "UTF-8");
                Logger.e("VersionManager", "ver :" + verStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("VersionManager", "UnsupportedEncodingException");
            }
            urlParams.put("ver", verStr);
        } catch (Exception e) {
            e.printStackTrace();
        }


        String type = ApkInfo.getType(context);
        urlParams.put("type", type);
        // uflag is 2 for a sub user and 0 otherwise.
        int isSub = SubUserHelper.isSubUser() ? 2 : 0;
        urlParams.put("uflag", String.valueOf(isSub));
        urlParams.put("pkg", context.getPackageName());
        urlParams.put("api", String.valueOf(Build.VERSION.SDK_INT));
        urlParams.put("release", String.valueOf(Build.VERSION.RELEASE));
        try {

            // URLEncoder encodes a space as '+', and the replace turns it into %20. If any field
            // throws here, the fields after it in this block are skipped.
            urlParams.put("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("abilist", URLEncoder.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("abilist32", URLEncoder.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("abilist64", URLEncoder.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));

            urlParams.put("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        }catch (Exception e){
            Log.e("VersionManager", e.getLocalizedMessage());
        }
        // The advert query sends issl=1, while the resource and uid queries send 0.
        urlParams.put("issl", "1");
        String sign = apkUtils.getSign(context);
        urlParams.put("sign", sign);
        String url = null;
        ByteArrayInputStream is = null;
        String xml = null;

        try {
            url = UrlBuilder.build(urlStr, urlParams);

            xml = requestUrl(url, false, connectTimeout, readTimeout);

            if (xml != null && xml.length() > 0) {
                if (xml == null) {
                    xml = "";
                }
                Logger.info("VersionManager", "xml=" + xml);

                if (xml == null || xml.length() == 0) {
                    SharedPreferences sharedPref = context.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
                    sharedPref.edit().putString("updateInfo", "").commit();
                    return appList;
                } else {
                    if (xml != null && !xml.trim().equals("")) {
                        is = new ByteArrayInputStream(xml.getBytes());
                    }

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");
                    int event = parser.getEventType();
                    AppListItem item = null;
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:

                                String name = parser.getName();
                                if (name.equalsIgnoreCase("info")) {
                                    item = AppListItem.parse(parser, "VersionManager");
                                    if (item != null) {
                                        appList.add(item);
                                    }
                                }
                                break;
                        }
                        event = parser.next();
                    }
                    is.close();
                }
            } else {
                Logger.info("VersionManager", "queryUpdateInfoOfAdv error");
            }
        } catch (Exception e) {
            Logger.info("VersionManager", "queryUpdateInfoOfAdv e=" + e);
            e.printStackTrace();
        }
        // An empty result, whether from failure or no updates, is the only path to the
        // pending-update check. Bit 0x08 of update_info marks that check. For example, "12" has
        // the bit set and is rewritten as "4" once cleared.
        if (appList.size() == 0) {
            // MODE_MULTI_PROCESS is used from API 11 on so that other processes see the flag.
            SharedPreferences sharedPref = context.getSharedPreferences("platform", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
            String result = sharedPref.getString("update_info", "0");
            int updateInfo = Integer.parseInt(result);
            if ((updateInfo & 0x08) != 0) {
                ApkUtils apk = ApkUtils.getInstance();
                if (!apk.isUpdateApplied(context)) {
                    apk.applyUpdate(context);
                    // The bit is cleared only when applyUpdate leaves a non-zero update state.
                    // Otherwise it stays set and the update is tried again on the next empty
                    // result.
                    if (ApkUtils.getInstance().getUpdateState() != 0) {
                        SharedPreferences.Editor edit = sharedPref.edit();
                        edit.putString("update_info", String.valueOf(updateInfo & ~0x08)).commit();
                    }
                }
            }
        }

        return appList;
    }

    /**
     * 查询资源升级信息
     */
    public List<AppListItem> queryResUpdateInfo(int connectTimeout, int readTimeout) {
        Logger.info("VersionManager", "queryUpdateInfoOfResources");
        List<AppListItem> appList = new ArrayList<>();
        String urlStr = null;
        ApkUtils apkUtils = ApkUtils.getInstance();
        Map<String, Object> urlParams = new LinkedHashMap<>();
        urlStr = CommonData.DYNAMICK_SDK_RES_URL;

        urlParams.put("sdkver", String.valueOf(ApkInfo.getSdkVersion(context)));
        String current_apkver = String.valueOf(ApkInfo.getApkVersion(context));
        urlParams.put("apkver", current_apkver);
        urlParams.put("vn", String.valueOf(ApkInfo.getVersionName(context)));
        String res = getLegacyRootPath();
        urlParams.put("compver", res);
        urlParams.put("mainver", ApkInfo.getMainVersion(context));

        JSONObject jsonObject = new JSONObject();
        try {
            String model = ModelHelper.getModel(context);
            // The model is lowercased and spaces become underscores, so "ZUK Z2131" becomes
            // "zuk_z2131". The built-in names go through the same step so that contains() compares
            // like with like.
            String fileName = model.toLowerCase(java.util.Locale.ROOT).replace(" ", "_");
            Logger.info("VersionManager", "model = " + model + ", replace = " +fileName);
            ArrayList<String> preinatalModuleCollection = new ArrayList<>();
            preinatalModuleCollection.add("hi6250");

            ArrayList<String> tmp = new ArrayList<>();
            for (int i = 0; i < preinatalModuleCollection.size(); i++) {
                String p = preinatalModuleCollection.get(i).toLowerCase().replace(" ", "_");
                tmp.add(p);
            }
            //如果内置的list里面不包含当前的model，把当前的加进去。
            if (!tmp.contains(fileName)) {
                tmp.add(fileName);
            }

            for (int i = 0; i < tmp.size(); i++) {
                // Each name gets a key of the form "<name>_launch". For example, "hi6250" gives
                // "hi6250_launch".
                String gifDir = tmp.get(i) + "_launch";
                Logger.info("VersionManager", "gifDir = " + gifDir);
                String currentVersionByKey = apkUtils.getVersionByKey(gifDir);
                // A version of "-1" is sent as "0".
                if (currentVersionByKey.equals("-1")) {
                    currentVersionByKey = "0";
                }
                jsonObject.put(gifDir, currentVersionByKey);

            }

            String gifDir2 = GuidelineLauncher.buildResourceName(context, "_applist");
            String currentVersionByKey2 = apkUtils.getVersionByKey(gifDir2);
            if (currentVersionByKey2.equals("-1")) {
                currentVersionByKey2 = "0";
            }
            jsonObject.put(gifDir2, currentVersionByKey2);


            String gifDir3 = GuidelineLauncher.buildResourceName(context, "_notification");
            String currentVersionByKey3 = apkUtils.getVersionByKey(gifDir3);
            if (currentVersionByKey3.equals("-1")) {
                currentVersionByKey3 = "0";
            }
            // When no version is recorded but an asset folder with this key's name has files, "1"
            // is sent, so the bundled assets count as a first version.
            if ("0".equals(currentVersionByKey3)) {
                String[] list = context.getAssets().list(gifDir3);
                if (list != null && list.length > 0) {
                    currentVersionByKey3 = "1";
                }
            }
            jsonObject.put(gifDir3, currentVersionByKey3);

            // This is an exact, case-sensitive match on the model string before the lowercase and
            // underscore step.
            if ("zuk z2131".equals(ModelHelper.getModel(context))) {
                String gifDir4 = GuidelineLauncher.buildResourceName(context, "_relevance");
                String currentVersionByKey4 = apkUtils.getVersionByKey(gifDir4);
                Logger.e("VersionManager", "currentVersionByKey4:" + currentVersionByKey4 + ", gifDir4 = " + gifDir4);
                if (currentVersionByKey4.equals("-1")) {
                    currentVersionByKey4 = "0";
                }
                if ("0".equals(currentVersionByKey4)) {
                    String[] list = context.getAssets().list(gifDir4);
                    if (list != null && list.length > 0) {
                        currentVersionByKey4 = "1";
                    }
                }
                jsonObject.put(gifDir4, currentVersionByKey4);
            }



            String gifDir5 = GuidelineLauncher.buildResourcePrefix(context, "_launch", true);
            String currentVersionByKey5 = apkUtils.getVersionByKey(gifDir5);
            if (currentVersionByKey5.equals("-1")) {
                currentVersionByKey5 = "0";
            }
            jsonObject.put(gifDir5, currentVersionByKey5);

            // The notification prefix key is sent only for models that NotificationSettingsHelper
            // supports.
            if (NotificationSettingsHelper.isSupportedModel(model)) {
                String gifDir6 = GuidelineLauncher.buildResourcePrefix(context, "_notification", true);
                String currentVersionByKey6 = apkUtils.getVersionByKey(gifDir6);
                if (currentVersionByKey6.equals("-1")) {
                    currentVersionByKey6 = "0";
                }
                jsonObject.put(gifDir6, currentVersionByKey6);
            }




            Logger.e("VersionManager", "ver source:" + jsonObject.toString());
            String verStr = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.URL_SAFE);
            try {
                verStr = URLEncoder.encode(verStr, "UTF-8");
                Logger.e("VersionManager", "ver :" + verStr);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("VersionManager", "UnsupportedEncodingException");
            }
            urlParams.put("ver", verStr);
        } catch (Exception e) {
            e.printStackTrace();
        }


        urlParams.put("chid", String.valueOf(ApkInfo.getChannelId(context)));
        urlParams.put("subchid", String.valueOf(ApkInfo.getSubChannelId(context)));

        String type = ApkInfo.getType(context);
        urlParams.put("type", type);
        int isSub = SubUserHelper.isSubUser() ? 2 : 0;
        urlParams.put("uflag", String.valueOf(isSub));
        urlParams.put("pkg", context.getPackageName());
        urlParams.put("api", String.valueOf(Build.VERSION.SDK_INT));
        urlParams.put("release", String.valueOf(Build.VERSION.RELEASE));
        try {
            urlParams.put("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("abilist", URLEncoder.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("abilist32", URLEncoder.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("abilist64", URLEncoder.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlParams.put("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        }catch (Exception e){
            Log.e("VersionManager", e.getLocalizedMessage());
        }
        urlParams.put("issl", "0");

        String sign = apkUtils.getSign(context);
        urlParams.put("sign", sign);

        ByteArrayInputStream is = null;
        String xml = null;

        try {
            String url = UrlBuilder.build(urlStr, urlParams);
            Logger.info("VersionManager", "dynamicphoneres url = " + url);

            xml = requestUrl(url, false, connectTimeout, readTimeout);

            if (xml != null && xml.length() > 0) {
                if (xml == null) {
                    xml = "";
                }
                Logger.info("VersionManager", "xml=" + xml);

                if (xml == null || xml.length() == 0) {
                    return appList;
                } else {
                    if (xml != null && !xml.trim().equals("")) {
                        is = new ByteArrayInputStream(xml.getBytes());
                    }

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, "UTF-8");
                    int event = parser.getEventType();
                    AppListItem item = null;

                    // Collects name to version from the response. A repeated name keeps its last
                    // version, because JSONObject.put replaces the earlier one.
                    JSONObject targetJsonObject = new JSONObject();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:

                                String name = parser.getName();
                                if (name.equalsIgnoreCase("info")) {
                                    item = AppListItem.parse(parser, "VersionManager");
                                    if (item != null) {
                                        appList.add(item);
                                    }
                                    targetJsonObject.put(item.name, item.version);
                                }
                                break;
                        }
                        event = parser.next();
                    }
                    is.close();
                    // Versions are saved only after the whole response parses. An exception on the
                    // way saves nothing.
                    AppLaunchHelper.saveVersions(context, targetJsonObject);
                }
            } else {
                Logger.info("VersionManager", "queryUpdateInfoOfAdv error");
            }
        } catch (Exception e) {
            Logger.info("VersionManager", "queryUpdateInfoOfAdv e=" + e);
            e.printStackTrace();
        }

        return appList;
    }

    /**
     * Returns the uid and loads the cached uid, aid and did from "userInfo" the first time each is
     * null. If neither check passes, it calls initUserId, which requests the uid URL on the
     * calling thread with 30000 ms timeouts. The result may still be null if that request yields
     * no uid.
     */
    public String getUserId() {
        ApkUtils apkUtils = ApkUtils.getInstance();

        String aid = PhoneInfo.getPhoneInfoOrMemory(context);
        if (rootDir == null) {
            rootDir = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("uid", null);
        }
        if (adId == null) {
            adId = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("aid", null);
        }
        if (deviceId == null) {
            deviceId = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("did", null);
        }
        // Fast path: the stored aid must equal the current one and a did must be stored.
        if (rootDir != null
                && aid != null
                && adId != null
                && adId.equals(aid)
                && deviceId != null) {
            return rootDir;
        }
        // The uid is read again from preferences, so a value written by another process is picked
        // up. It is returned when a did is known, even if the aid has changed.
        rootDir = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getString("uid", null);
        if (rootDir != null && deviceId != null) {
            return rootDir;
        }
        initUserId();
        return rootDir;
    }


    /**
     * Never blocks. When no uid is stored yet, it returns null and starts initUserId in the
     * background, so a later call returns the uid once it is saved. Each call made before then
     * starts another request, and lock serializes them.
     */
    public String getUserIdAsync() {
        if (rootDir != null) {
            return rootDir;
        }
        if (context == null) {
            return rootDir;
        }
        rootDir = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                .getString("uid", null);

        if (rootDir != null) {
            return rootDir;
        }
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                initUserId();
            }
        });
        return rootDir;
    }

    public void load(Context context) {
        init(context);
        SharedPreferences sp = this.context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        rootDir = sp.getString("uid", null);
        adId = sp.getString("aid", null);
        deviceId = sp.getString("did", null);
    }

    public String getUid() {
        return rootDir;
    }

    /**
     * Requests a new uid and, when the response holds a usable one, saves uid, did and aid to
     * "userInfo". An empty response or an exception leaves the stored values as they were.
     */
    private void initUserId() {
        synchronized (lock) {
            ApkUtils apkUtils = ApkUtils.getInstance();
            String urlStr = CommonData.DA_GEN_USER_URL;
            StringBuilder url = new StringBuilder(urlStr);
            url.append("?");
            url.append("chid=").append(apkUtils.getChannelId());
            url.append("&subchid=").append(apkUtils.getSubChannelId());
            url.append("&vc=").append(ApkInfo.getApkVersion(context));
            url.append("&type=4");
            url.append("&data=" + apkUtils.getData());

            SharedPreferences sharedPref = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11
                    ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            String path = sharedPref.getString("resExtracted", null);
            String components = sharedPref.getString("components", "");
            // gver and glvl are added only when a resource path was recorded, its config parses,
            // and the path it names exists on disk.
            if (path != null) {
                GameInfo gi = parseLocalConfig(path + "3rd/config/" + components);
                if (gi != null && gi.path != null) {
                    File f = new File(gi.path);
                    if (f.exists()) {
                        url.append("&gver=").append(gi.version);
                        url.append("&glvl=").append(gi.level);
                    }
                }
            }
            url.append("&issl=0");
            String s = url.toString();
            Logger.info("VersionManager", "initUid: url = " + s);
            String xml = null;

            try {

                xml = requestUrl(s, false, 30000, 30000);

                if (xml == null || xml.length() == 0) {
                    return;
                } else {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(xml));
                    int event = parser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_TAG:

                                String name = parser.getName();
                                if (name.equalsIgnoreCase("info")) {
                                    // With more than one info tag, the last one's uid is kept.
                                    rootDir = parser.getAttributeValue(null, "uid");
                                    Logger.info("VersionManager", ("uid=" + rootDir));
                                }

                                break;
                        }
                        event = parser.next();

                    }

                    // "0" and empty are not saved as a uid.
                    if (rootDir != null && rootDir.length() > 0 && !rootDir.equals("0")) {
                        SharedPreferences sharedPref1 = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11
                                ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor editor = sharedPref1.edit();
                        editor.putString("uid", rootDir);
                        editor.commit();

                        String did = PhoneInfo.getDeviceId(context);
                        String aid = PhoneInfo.getPhoneInfoOrMemory(context);
                        if (did != null && did.length() > 0) {
                            editor.putString("did", did).commit();
                            deviceId = did;
                        } else if (adId != null) {
                            editor.putString("did", "").commit();
                            deviceId = "";
                        }
                        if (aid != null) {
                            editor.putString("aid", aid).commit();
                            adId = aid;
                        }

                    }
                }
            } catch (Exception e) {
                Logger.info("VersionManager", "getuser Exception:" + e);
                e.printStackTrace();
            }
        }
    }

    public String getStoragePath(long param)
    {
        context.getPackageName();
        String dir = null;

        // External storage is tried first. The result is null when neither location has enough
        // room.
        if (ApkUtils.getInstance().isSdcardAvailable(context) && ApkUtils.getAvailableSize(Environment.getExternalStorageDirectory()) > param) {
            dir = Environment.getExternalStorageDirectory().toString() + "/." + getDirName() + "/";
        }

        // internal storage must keep 20 MB free beyond the requested size
        if (dir == null && ApkUtils.getAvailableSize(new File(context.getApplicationInfo().dataDir.replace(context.getPackageName(), ""))) > param + 20971520L) {
            dir = context.getApplicationInfo().dataDir + "/";
        }

        return dir;
    }

    /**
     * The path is computed once and then cached, so later sdcard changes do not move it.
     */
    public String getCachePath() {
        if (TextUtils.isEmpty(cacheDir)) {
            context.getPackageName();

            if (ApkUtils.getInstance().isSdcardAvailable(context)) {
                cacheDir = Environment.getExternalStorageDirectory().toString() + "/." + getDirName() + "/";
            }

            if (cacheDir == null) {
                cacheDir = context.getApplicationInfo().dataDir + "/." + getDirName() + "/";
            }
        }
        return cacheDir;
    }

    /**
     * With useSharedDirName set, every caller shares the "dygameres.apps" folder instead of one
     * folder per package.
     */
    public String getDirName() {
        if (useSharedDirName) {
            return "dygameres.apps";
        }
        try {
            return context.getPackageName();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDefaultRootPath() {
        return getRootPath(false);
    }

    /**
     * The internal path always uses ".dygameres.apps" under dataDir, whatever useSharedDirName is
     * set to.
     */
    public String getRootPath(boolean external) {
        String packageName = context.getPackageName();
        String dirPath = null;
        if (external) {
            if (ApkUtils.getInstance().isSdcardAvailable(context)) {
                dirPath = StorageSettings.isSharedResDir()
                              ? Environment.getExternalStorageDirectory().toString() + "/." + "dygameres.apps" + "/"
                              : Environment.getExternalStorageDirectory().getPath() + File.separator + "." + packageName + File.separator;
            }

            Logger.log("VersionManager", "getCfgRootPath: appDir = " + dirPath);

            // external path only, null when no sdcard is available
            return dirPath;
        }

        return context.getApplicationInfo().dataDir + "/." + "dygameres.apps" + "/";
    }

    private String getAppListFileName(int pluginType) {
        return pluginType > 0 ? "app_list" + pluginType + ".config" : "app_list.config";
    }

    public String getConfigFileName(int index) {
        return getAppListFileName(index);
    }

    public String getConfigPathById(int id) {
        return getDefaultRootPath() + "game_res/3rd/config/" + getAppListFileName(id);
    }

    private String getDefaultConfigPath() {
        return getConfigPathById(0);
    }

    private String getUpgradeListPath() {
        return getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config";
    }

    private String getResRootPath() {
        return getDefaultRootPath();
    }

    private String getSaveDir() {
        return getDirName();
    }

    private String getJarPath(String pkg) {
        return context.getApplicationInfo().dataDir + "/game_res/3rd/jar/" + pkg + ".jar";
    }

    public String getMoveDataPath() {
        context.getPackageName();
        return context.getApplicationInfo().dataDir + "/.movedata/";
    }

    public String getDataDirPath() {
        context.getPackageName();
        return context.getApplicationInfo().dataDir + "/";
    }

    public String getRootPathFor(Context context) {
        return resolveRootPath(context, false);
    }

    public String resolveRootPath(Context context, boolean external) {
        context.getPackageName();
        String dirPath = null;
        if (external) {
            if (ApkUtils.getInstance().isSdcardAvailable(context)) {
                dirPath =  Environment.getExternalStorageDirectory().toString() + "/." + "dygameres.apps" + "/";
            }

            // external path only, null when no sdcard is available
            return dirPath;
        }

        return context.getApplicationInfo().dataDir + "/." + "dygameres.apps" + "/";
    }

    @Deprecated
    public String getLegacyPath(long requiredSize) {
        return IntentLauncher.getStoragePath(context, requiredSize);
    }

    @Deprecated
    public String getLegacyDir() {
        return IntentLauncher.getStorageDir(context);
    }

    @Deprecated
    public String getLegacyRootPath() {
        return getLegacyRootPathFor(context);
    }

    @Deprecated
    public String getLegacyRootPathFor(Context context) {
        return IntentLauncher.getRootPath(context);
    }

    public void setMainVersion(String version)
    {
        // A null or blank version leaves both the cfg file and the preference unchanged.
        if (version == null || version.trim().length() <= 0) {
            return;
        }

        String content = "";
        // try to read old record before replace
        File file = new File(getLegacyPath(0) + "game_res" + "/verinfo.cfg");
        try {
            // read old cfg file
            if (file.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Lines are joined without line breaks, so the rewritten file loses its
                    // original line layout.
                    content = content + readLine;
                }
                inputStreamReader.close();

                // analyze to replace version
                if (content.length() > 0) {
                    StringBuilder stringBuilder = new StringBuilder(content);
                    int indexOf = stringBuilder.indexOf("<main");
                    if (indexOf >= 0) {
                        int indexOf2 = stringBuilder.indexOf("version=", indexOf + 5);
                        if (indexOf2 >= 0) {
                            int indexOf3 = stringBuilder.indexOf("\"", indexOf2);
                            indexOf2 = stringBuilder.indexOf("\"", indexOf3 + 1);
                            if (!(indexOf3 < 0 || indexOf2 < 0)) {
                                stringBuilder.delete(indexOf3 + 1, indexOf2);
                                stringBuilder.insert(indexOf3 + 1, version);
                                content = stringBuilder.toString();
                            }
                        }
                    }
                }
            }

            // generate new xml content if cfg file empty or not exists
            if (content.length() == 0) {
                content = "<main version=\"" + version + "\" />\n";
                content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + "<verinfo>\n" + content + "</verinfo>";
            }

            // recreate the file
            if (!file.exists()) {
                file.getParentFile().mkdirs();  // create sub dir
                file.createNewFile();
            } else {
                file.delete();
            }

            // write new xml content to cfg
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(content);
            bufferedWriter.close();

            // write main version to sp
            context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4).edit().putString("current_main_version", version).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putConfig(String key, String value) {
        ApkUtils.putValue(context, key, value);
    }

    private Map<String, GameInfo> collectPartialDownloads() {
        HashMap<String, GameInfo> hashMap = new HashMap<String, GameInfo>();
        context.getPackageName();
        // The sdcard folder is listed before the internal one, which decides the "existing" entry
        // when the same game appears in both.
        List<String> arrayList = new ArrayList<String>();
        if (ApkUtils.getInstance().isSdcardAvailable(context)) {
            arrayList.add(Environment.getExternalStorageDirectory().toString() + "/." + getDirName() + "/" + "game_res" + "/3rd/downloading/");
        }
        arrayList.add(context.getApplicationInfo().dataDir + "/game_res/3rd/downloading/");

        for (String dirPath : arrayList)
        {
            File directory = new File(dirPath);
            if (directory.exists()) {
                Logger.log("VersionManager", "getPartialDownload file exists " + dirPath);
                File[] listFiles = directory.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String name) {
                        return name.endsWith(".cfg");
                    }
                });
                if (listFiles != null) {
                    for (File file : listFiles) {
                        GameInfo pluginInfo = parseLocalConfig(file.getPath());
                        // A cfg that fails to parse is deleted, so it is not retried on the next
                        // scan.
                        if (pluginInfo == null) {
                            file.delete();
                        } else {
                            pluginInfo.configPath = file.getPath();
                            int existingSubVersion = 1;
                            int newSubVersion = 1;
                            if (hashMap.containsKey(pluginInfo.gameId)) {
                                GameInfo existingInfo = hashMap.get(pluginInfo.gameId);
                                // A version or sub-version that is not a plain integer throws
                                // NumberFormatException out of this method, since nothing here
                                // catches it.
                                int existingVersion = Integer.parseInt(existingInfo.version);
                                int newVersion = Integer.parseInt(pluginInfo.version);
                                if (existingInfo.subVersion != null) {
                                	existingSubVersion = Integer.parseInt(existingInfo.subVersion);
                                }
                                if (pluginInfo.subVersion != null) {
                                	newSubVersion = Integer.parseInt(pluginInfo.subVersion);
                                }
                                if (existingVersion < newVersion) {
                                    hashMap.put(pluginInfo.gameId, pluginInfo);
                                } else if (existingVersion == newVersion && (existingSubVersion < newSubVersion || existingInfo.savePath.startsWith("/data"))) {
                                    hashMap.put(pluginInfo.gameId, pluginInfo);
                                }
                            } else {
                                hashMap.put(pluginInfo.gameId, pluginInfo);
                            }
                        }
                    }
                }
            }
        }
        return hashMap;
    }

    public boolean isGameRunning(String packageName) {
        boolean running = false;
        // The game counts as running only when the stored currentGameId exactly equals the given
        // name; a null name is never running.
        String string = context.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT < 11 ? 0 : 4).getString("currentGameId", null);
        if (packageName != null && packageName.equals(string)) {
            running = true;
        }
        Logger.log("VersionManager", "gameRunning gameId " + packageName + "=" + running + " currentGameId=" + string);
        return running;
    }

    @Override
    public Map<String, Object> getAppDetails(String scidOrPackageName) {
        if (scidOrPackageName == null) {
            return null;
        }

        // An empty string is treated like null and gives no details.
        if (scidOrPackageName.length() != 0) {
            return toMap(parseAppDetails(scidOrPackageName));
        } else {
            return null;
        }
    }

    @Override
    public Map<String, Map> getLocalAppList() {
        List<ConfigRecord> localAppList = parseDownloadedAppListConfig(getDefaultRootPath()
                + "game_res"
                + "/3rd/config/app_list.config");

        // Records with the same gameId overwrite each other, so the last one in the list wins.
        Map<String, Map> hashMap = new HashMap<String, Map>();
        for (int i = 0; i < localAppList.size(); i++) {
            ConfigRecord record = localAppList.get(i);
            hashMap.put(record.gameId, toMap(record));
        }
        return hashMap;
    }

    @Override
    public Map<String, Map> getServerAppList() {
        List<ConfigRecord> queryServerList = queryServerList(3);

        Map<String, Map> hashMap = new HashMap<String, Map>();
        for (int i = 0; i < queryServerList.size(); i++) {
            ConfigRecord record = queryServerList.get(i);
            hashMap.put(record.gameId, toMap(record));
        }
        Logger.log("VersionManager", "getServerAppList mAppList.size = " + queryServerList.size());
        return hashMap;
    }

    @Override
    public Map<String, Map> getAllAppList() {
        String appListConfigPath = getDefaultRootPath() + "game_res" + "/3rd/config/app_list.config";
        ArrayList<ConfigRecord> arrayList = new ArrayList<ConfigRecord>();
        File file = new File(appListConfigPath);

        if (file.exists()) {
            String xmlData = "";
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    xmlData = xmlData + readLine;
                }
                inputStreamReader.close();
            } catch (Exception e) {
                Logger.log("VersionManager", "e=" + e);
            }

            context.getPackageManager();

            ByteArrayInputStream byteArrayInputStream;
            try {
                // An empty or blank app list file yields an empty map rather than an error.
                if (xmlData == null || xmlData.trim().equals("")) {
                    return new HashMap<String, Map>();
                }
                byteArrayInputStream = new ByteArrayInputStream(xmlData.getBytes());
            } catch (Exception e) {
                Logger.log("VersionManager", "parseDownloadedAppListConfig e" + e);
                e.printStackTrace();
                return new HashMap<String, Map>();
            }
            XmlPullParser newPullParser = Xml.newPullParser();
            try {
                newPullParser.setInput(byteArrayInputStream, "UTF-8");
                for (int eventType = newPullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = newPullParser.next()) {
                    if (eventType == XmlPullParser.START_TAG && newPullParser.getName().equalsIgnoreCase("glist")) {
                        String gid = newPullParser.getAttributeValue(null, "gid");
                        String gver = newPullParser.getAttributeValue(null, "gver");
                        String gname = newPullParser.getAttributeValue(null, "gname");
                        String glib = newPullParser.getAttributeValue(null, "glib");
                        String savePath = newPullParser.getAttributeValue(null, "savepath");
                        String gpath = newPullParser.getAttributeValue(null, "gpath");
                        String gtype = newPullParser.getAttributeValue(null, "gtype");
                        String patch = newPullParser.getAttributeValue(null, "patch");
                        String gsize = newPullParser.getAttributeValue(null, "gsize");
                        String omd5 = newPullParser.getAttributeValue(null, "omd5");
                        String dmd5 = newPullParser.getAttributeValue(null, "dmd5");
                        String dstatus = newPullParser.getAttributeValue(null, "dstatus");
                        String flag = newPullParser.getAttributeValue(null, "flag");
                        String gtime = newPullParser.getAttributeValue(null, "gtime");
                        newPullParser.getAttributeValue(null, "gsid");
                        String gfup = newPullParser.getAttributeValue(null, "gfup");
                        String ntfTitle = newPullParser.getAttributeValue(null, "ntftitle");
                        String ntfMsg = newPullParser.getAttributeValue(null, "ntfmsg");
                        String ppath = newPullParser.getAttributeValue(null, "ppath");
                        String gcid = newPullParser.getAttributeValue(null, "gcid");

                        if (gfup == null || gfup.length() == 0) {
                            gfup = "0";
                        }
                        int flagValue = flag != null ? Integer.parseInt(flag) : 259;
                        if (dstatus != null && !dstatus.equals(String.valueOf(1))) {
                            dstatus.equals(String.valueOf(5));
                        }
                        // configDir is ".../game_res/3rd/config", so the default savePath becomes
                        // ".../game_res/3rd/jar/<glib>.jar".
                        String configDir = appListConfigPath.substring(0, appListConfigPath.lastIndexOf("/"));
                        String cfgPath = configDir + "/" + glib + ".cfg";
                        if (savePath == null || savePath.length() == 0) {
                            savePath = configDir.substring(0, configDir.lastIndexOf("/")) + "/jar/" + glib + ".jar";
                        }

                        // the jar may also sit in or outside a "ready" folder
                        boolean found;
                        // The jar counts as present in either layout: ".../3rd/ready/jar/x.jar" is
                        // also checked as ".../3rd/jar/x.jar", and the reverse.
                        if (savePath == null || !new File(savePath).exists()) {
                            if (savePath.contains("/ready/")) {
                                found = new File(savePath.replace("/ready/", "/")).exists();
                            } else {
                                found = new File(savePath.replace("/jar/", "/ready/jar/")).exists();
                            }
                        } else {
                            found = true;
                        }

                        // A missing dstatus is taken from the file check: "1" if the jar was
                        // found, "0" if not.
                        if (dstatus == null) {
                            dstatus = found ? "1" : "0";
                        }
                        // A found jar keeps status 5 or 1 and any other status becomes "1", so a
                        // present jar is never reported as downloading.
                        if (found) {
                            if (Integer.parseInt(dstatus) != 5 && Integer.parseInt(dstatus) != 1) {
                                dstatus = "1";
                            }
                        } else if (dstatus != null && (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5)))) {
                            if (ppath != null && !ppath.startsWith("http")) {
                                updateAppListFile(gid, 3, null);
                                dstatus = "3";
                            } else {
                                updateAppListFile(gid, 0, null);
                                dstatus = "1";
                            }
                        }
                        int gtypeValue = gtype != null ? Integer.parseInt(gtype) : 0;
                        int gcidValue = gcid != null ? Integer.parseInt(gcid) : 1;
                        String gnet = newPullParser.getAttributeValue(null, "gnet");
                        int gnetValue = gnet != null ? Integer.parseInt(gnet) : 1;
                        boolean isPatch = patch != null && patch.equals("1");
                        if (ppath != null) {
                            ppath.toLowerCase().startsWith("http");
                        }

                        // download progress in percent, -1 when not downloading
                        int progress;
                        // Progress is computed only for statuses 2, 4 and 6, from the size of
                        // "<glib>.jar.dload" next to savePath.
                        if ((Integer.parseInt(dstatus) == 2
                                || Integer.parseInt(dstatus) == 4
                                || Integer.parseInt(dstatus) == 6)
                                && savePath != null) {
                            File dloadFile = new File(savePath.substring(0, savePath.lastIndexOf("/") + 1) + glib + ".jar.dload");
                            if (dloadFile.exists()) {
                                // Float division before scaling keeps small partial files from
                                // rounding to 0; for example a 5,000,000-byte .dload with gsize
                                // 20,000,000 gives 25.
                                progress = (int) ((float) dloadFile.length() / Integer.parseInt(gsize) * 100.0F);
                            } else {
                                Logger.log("VersionManager", "parseAppDetails savePath DS_ONGOING not exist gameLib = " + glib);
                                progress = -1;
                            }
                        } else {
                            progress = -1;
                        }

                        ConfigRecord record = new ConfigRecord(gid, glib, gname, gpath, gtypeValue, gnetValue, savePath, cfgPath, 0L, gver, "1", gfup, ppath, gcidValue, isPatch, omd5, "", dmd5, false, flagValue, ntfTitle, ntfMsg);
                        // A missing or non-numeric gtime, gsize, flag, gtype, gcid, gnet or
                        // dstatus throws here. The outer catch ends parsing, and records already
                        // added are still returned.
                        record.setGameTime(Integer.parseInt(gtime));
                        record.setDownloadStatus(Integer.parseInt(dstatus));
                        if (progress != -1) {
                            record.setProgress(progress);
                        }
                        // isInstalled is 0 when the jar was found and 1 when it was not.
                        record.isInstalled = found ? 0 : 1;
                        arrayList.add(record);
                    }
                }
                byteArrayInputStream.close();
            } catch (XmlPullParserException e5) {
                e5.printStackTrace();
            } catch (Exception e6) {
                e6.printStackTrace();
            }
        }
        Logger.log("VersionManager", "all size = " + arrayList.size());
        Map<String, Map> hashMap = new HashMap<String, Map>();
        for (int i = 0; i < arrayList.size(); i++) {
            ConfigRecord record = arrayList.get(i);
            hashMap.put(record.gameId, toMap(record));
        }
        return hashMap;
    }

    @Override
    public boolean downloadApp(String packageName) {
        // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // Without an available, connected network, nothing is started and false is returned.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable() || !activeNetworkInfo.isConnected()) {
            return false;
        }
        String appListConfigPath = getDefaultRootPath() + "game_res" + "/3rd/config/app_list.config";
        List<ConfigRecord> parseDownloadableApps = parseDownloadableApps(appListConfigPath);
        if (parseDownloadableApps != null) {
            Logger.log("VersionManager", "downloadApp autoList.size = " + parseDownloadableApps.size());
            for (ConfigRecord record : parseDownloadableApps) {
                if (record.gameId.equals(packageName)) {
                    String configDir = appListConfigPath.substring(0, appListConfigPath.lastIndexOf("/"));
                    if (record.savePath == null || record.savePath.length() == 0) {
                        record.savePath = configDir.substring(0, configDir.lastIndexOf("/")) + "/jar/" + record.gameLib + ".jar.dload";
                    }
                    // gameType 0 keeps the cfg beside the savePath. Other types use the prefix
                    // before "jar/", so ".../3rd/jar/x.jar.dload" gives
                    // ".../3rd/downloading/x.cfg", the folder that collectPartialDownloads scans.
                    String substring = record.gameType == 0 ? record.savePath.substring(0, record.savePath.lastIndexOf("/")) + "/" + record.gameLib + ".cfg" : record.savePath.substring(0, record.savePath.indexOf("jar/")) + "downloading/" + record.gameLib + ".cfg";
                    // An existing cfg is left untouched, so earlier download state in it survives
                    // a repeated request.
                    if (!new File(substring).exists()) {
                        writeGameConfig(substring, record);
                    }
                    Intent intent = new Intent(context.getPackageName() + ".action.downloadcomp");
                    intent.putExtra("gameid", record.gameId);
                    intent.putExtra("version", record.version);
                    intent.putExtra("level", record.level);
                    intent.putExtra("forceUpdate", record.forceUpdate);
                    intent.putExtra("gamename", record.gameName);
                    intent.putExtra("gamelib", record.gameLib);
                    intent.putExtra("urlpath", record.urlPath);
                    intent.putExtra("gametype", record.gameType);
                    intent.putExtra("savePath", record.savePath);
                    intent.putExtra("patch", record.patch);
                    intent.putExtra("omd5", record.omd5);
                    intent.putExtra("nmd5", record.nmd5);
                    intent.putExtra("dmd5", record.dmd5);
                    intent.putExtra("autodl", false);
                    // Bit value 4 is always added to the flag; for example 259 | 4 = 263.
                    intent.putExtra("flag", record.flag | 4);
                    intent.putExtra("notifytitle", record.notifyTitle);
                    intent.putExtra("notifymsg", record.notifyMsg);
                    // iconurl is sent only when it is set and does not start with "http".
                    if (!(record.iconUrl == null || record.iconUrl.toLowerCase().startsWith("http"))) {
                        intent.putExtra("iconurl", record.iconUrl);
                    }
                    // An explicit package keeps this service intent inside this app; Android 5.0
                    // and later reject implicit intents in startService.
                    intent.setPackage(context.getPackageName());
                    context.startService(intent);
                }
            }
        }
        // This returns false in every case, including after a download service was started.
        return false;
    }

    @Override
    public boolean downloadAppIcon(String gameId) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        boolean available = false;
        // Without an active, connected network nothing is read or started.
        if (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.isConnected()) {
            available = true;
        }
        if (!available) {
            return false;
        }
        String path = this.getDefaultRootPath() + "game_res/3rd/config/"
                + "app_list.config";
        List<ConfigRecord> autoList = this.parseDownloadableApps(path);
        if (autoList != null) {
            Logger.log(TAG,
                    "downloadAppIcon autoList.size = " + autoList.size());
        } else {
            return false;
        }
        Iterator<ConfigRecord> it = autoList.iterator();
        while (it.hasNext()) {
            ConfigRecord detail = it.next();
            if (detail.gameId.equals(gameId)) {
                String filePath = path.substring(0, path.lastIndexOf("/"));
                if (detail.savePath == null
                        || detail.savePath.length() == 0) {
                    // A record without a savePath gets one derived from the config path. For
                    // example, ".../game_res/3rd/config/app_list.config" gives
                    // ".../game_res/3rd/jar/<gameLib>.jar.dload". The record itself is changed, so
                    // the cfg written below stores this path.
                    detail.savePath = filePath.substring(0, filePath.lastIndexOf("/")) + "/jar"
                            + "/" + detail.gameLib + ".jar.dload";
                }
                String cfgFilePath = null;
                if (detail.gameType == 0) {
                    cfgFilePath = detail.savePath.substring(0,  
                            detail.savePath.lastIndexOf("/")) + "/" + detail.gameLib
                            + ".cfg";
                } else {
                    // Non-zero game types keep the cfg in a "downloading/" sibling of "jar/".
                    // savePath must contain "jar/" here, or substring gets -1 and throws
                    // StringIndexOutOfBoundsException.
                    cfgFilePath = detail.savePath.substring(0,  
                            detail.savePath.indexOf("jar/")) + "downloading/" + detail.gameLib
                            + ".cfg";
                }
                File f = new File(cfgFilePath);
                // An existing cfg is left as is, so only the first request for a game writes one.
                if (!f.exists()) {
                    writeGameConfig(cfgFilePath, detail);
                }

                Intent intent = new Intent(
                        context.getPackageName() + ".action.downloadcomp");
                intent.putExtra("gameid", detail.gameId);
                intent.putExtra("version", detail.version);
                intent.putExtra("level", detail.level);
                intent.putExtra("forceUpdate", detail.forceUpdate);
                intent.putExtra("gamename", detail.gameName);
                intent.putExtra("gamelib", detail.gameLib);
                intent.putExtra("urlpath", detail.url);
                intent.putExtra("gametype", detail.gameType);
                intent.putExtra("savePath", detail.savePath);
                intent.putExtra("patch", detail.patch);
                intent.putExtra("omd5", detail.omd5);
                intent.putExtra("nmd5", detail.nmd5);
                intent.putExtra("dmd5", detail.dmd5);
                intent.putExtra("autodl", true);
                // Bit value 4 is always added to the record's flag on this path.
                intent.putExtra("flag", (detail.flag) | 4);
                intent.putExtra("notifytitle", detail.notifyTitle);
                intent.putExtra("notifymsg", detail.notifyMsg);
                // The download service is started only for an icon URL starting with "http" in any
                // case. Otherwise the match is only logged. The loop does not stop, so every
                // record with this id is handled.
                if (detail.iconUrl != null && detail.iconUrl.toLowerCase().startsWith("http")) {
                    intent.putExtra("iconurl", detail.iconUrl);
                    // Restricting the intent to this package makes it explicit enough for
                    // startService, which rejects implicit service intents on Android 5.0 and
                    // later.
                    intent.setPackage(context.getPackageName());
                    this.context.startService(intent);
                }
                Logger.log(TAG,
                        "downloadApp detail.icon=" + detail.iconUrl);
            }

        }
        return false;
    }

    @Override
    public void removeApp(String gameId) {
        ConfigRecord record = this.parseAppDetails(gameId);
        if (record != null) {
            this.deleteGameFiles(record);
            String currentSavePath = record.iconUrl;
            if (currentSavePath != null && new File(currentSavePath).exists()) {
                this.updateAppListFile(
                        gameId,
                        3,
                        null);
            } else {
                this.updateAppListFile(
                        gameId,
                        0,
                        null);
            }
        }

    }

    @Override
    public void useCustomizedDownloadNotify(boolean useCustomizedNotification) {
        if (useCustomizedNotification) {
            // On API 11 and later MODE_MULTI_PROCESS lets the download service's process see the
            // change. commit writes synchronously before returning.
            context.getSharedPreferences("platform_partner", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS)
                    .edit().putInt("customNotify", 1).commit();
        } else {
            context.getSharedPreferences("platform_partner", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                    : Context.MODE_MULTI_PROCESS)
                    .edit().putInt("customNotify", 0).commit();
        }

    }

    @Override
    public void stopDownloadingApp(String gameId) {
        Intent intent = new Intent(context.getPackageName()
                + ".action.downloadcomp");
        // This uses the same action as a download request. The canceldownloading extra tells the
        // service to cancel instead.
        intent.putExtra("canceldownloading", true);
        intent.putExtra("gameid", gameId);
        intent.setPackage(context.getPackageName());
        this.context.startService(intent);
    }

    private void deleteGameFiles(ConfigRecord detail) {
        if (detail == null) {
            return;
        }
        String sdPath = Environment.getExternalStorageDirectory().toString();
        String dirName = getDirName();
        String rootPath = sdPath + "/." + dirName;
        String appRootPath = context.getApplicationInfo().dataDir;
        // Files under "/data/" belong to the app's internal storage tree, and everything else to
        // the hidden external directory. A null savePath throws NullPointerException here.
        if (detail.savePath.startsWith("/data/")) {
            rootPath = appRootPath + "/game_res/3rd/";
        } else {
            rootPath = rootPath + "/game_res/3rd/";
        }
        // The cfg, the package, its ".dload" temp file and the extracted plugin directory are
        // removed in turn. Each delete is attempted only if the file exists, and a failed delete
        // is ignored.
        File adf = new File(rootPath + "config/" + detail.gameLib
                + ".cfg");
        if (adf.exists()) {
            adf.delete();
        }
        File sdds = new File(detail.savePath);
        if (sdds.exists()) {
            sdds.delete();
        }
        String downloadedTempName = detail.savePath + ".dload";
        File exdf = new File(downloadedTempName);
        if (exdf.exists()) {
            exdf.delete();
        }
        
        File pluginDir = new File(appRootPath
                + "/gameplugins/" + detail.gameLib);
        if(pluginDir.exists())
        {
            deleteRecursive(pluginDir);//删除文件夹
        }
    }

    private void writeGameConfig(String cfgFilePath, ConfigRecord detail) {
        try {
            File f = new File(cfgFilePath);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            } else {
                // The old file is deleted first because RandomAccessFile writes from offset 0
                // without truncating, so a shorter new record would otherwise leave the old file's
                // tail behind.
                f.delete();
                f.createNewFile();
            }

            String icon = detail.iconUrl;

            String savePath = detail.savePath;
            if (detail.savePath == null || detail.savePath.length() == 0
                    || detail.savePath.equals("null")) {
                String gameRootPath = cfgFilePath.substring(0,
                        cfgFilePath.lastIndexOf("/"));
                gameRootPath = gameRootPath.substring(0,
                        gameRootPath.lastIndexOf("/"));
                // When savepath is missing, empty or the literal text "null", the path is rebuilt
                // from the cfg location and the last URL segment. For example, cfg
                // ".../3rd/config/abc.cfg" with url ".../x/abc.jar" gives
                // ".../3rd/jar/abc.jar.dload".
                if (detail.url != null && detail.url.length() > 0) {
                    savePath = gameRootPath + "/jar/"
                            + detail.url.substring(detail.url.lastIndexOf("/") + 1)
                            + ".dload";
                }
            }
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            // Null fields are written as the text "null". getBytes uses the platform charset,
            // which is UTF-8 on Android and matches the declared encoding.
            raf.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<game>\n"
                    + "<ginfo id=\"" + detail.gameId + "\" "
                    + "version=\"" + detail.version + "\" "
                    + "level=\"" + detail.level + "\" " + "gfup=\""
                    + detail.forceUpdate + "\" "
                    + "name=\"" + detail.gameName + "\" "
                    + "abbr=\"" + detail.gameLib + "\" "
                    + "savepath=\"" + savePath + "\" "
                    + "icon=\"" + icon + "\" "
                    + "gametype=\"" + detail.gameType
                    + "\" "
                    + "cid=\"" + detail.cid + "\" "
                    + "gnet=\"" + detail.gnet + "\" "
                    + "flag=\"" + detail.flag + "\" "
                    + "size=\"" + detail.size + "\" "
                    + "dmd5=\"" + detail.dmd5 + "\" "
                    + "url=\"" + detail.url + "\" "
                    + "omd5=\"" + detail.omd5 + "\" "
                    + "nmd5=\"" + detail.nmd5 + "\" " + "patch=\""
                    + (detail.patch ? "1" : "0") + "\" "
                    + "adl=" + "\"" + (detail.adl ? "1" : "0") + "\" "
                    + "ntftitle=\"" + detail.notifyTitle
                    + "\" " + "ntfmsg=\"" + detail.notifyMsg
                    + "\" " + " />\n"
                    + "</game>\n").getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e(TAG, "writeToFile Exception");
            e.printStackTrace();
        }
    }

    // Finds the "glist" entry matching the game id or library name in the
    // app list config for the given uid and builds its details.
    public AppDetail loadAppInfo(String gameId,
            String gameLib, int uid, boolean arm64) {

        String configPath = this.getRootPath(arm64)
                + "game_res/3rd/config/" + this.getAppListFileName(uid);
        File localIndexFile = new File(configPath);
        AppDetail detail = null;
        if (!localIndexFile.exists()) {
            return detail;
        }
        String xmXml = "";
        try {
            InputStreamReader isr = new InputStreamReader(
                    new FileInputStream(localIndexFile),
                    "UTF-8");
            BufferedReader br = new BufferedReader(isr);

            String mimeTypeLine = null;
            // Lines are joined without separators, which the XML parser tolerates between tags and
            // attributes.
            while ((mimeTypeLine = br.readLine()) != null)
                xmXml += mimeTypeLine;
            isr.close();
        } catch (Exception e) {
            Logger.log(TAG, "e=" + e);
        }
        context.getPackageManager();

        if (xmXml != null) {
            ByteArrayInputStream xmlis;
            try {
                // An empty or whitespace-only config yields null without parsing.
                if (xmXml.trim().equals("")) {
                    return null;
                }

                // Parsing reads from memory, so the file handle is already closed when the parser
                // runs.
                xmlis = new ByteArrayInputStream(
                        xmXml.getBytes());
            } catch (Exception e) {
                Logger.log(TAG, "parseAppDetails e" + e);
                e.printStackTrace();
                return null;
            }
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setInput(xmlis, "UTF-8");
                int event = parser.getEventType();
                // The scan stops at the first entry that builds a detail. If the file has no entry
                // that matches and is kept, the result is null.
                while (event != XmlPullParser.END_DOCUMENT && detail == null) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equalsIgnoreCase("glist")) {
                                String gId = parser.getAttributeValue(null, "gid");
                                String gVersion = parser.getAttributeValue(null,
                                        "gver");
                                String gName = parser.getAttributeValue(null,
                                        "gname");
                                String gLib = parser.getAttributeValue(null,
                                        "glib");
                                String gPath = parser.getAttributeValue(null,
                                        "savepath");
                                String gCid = parser.getAttributeValue(null,
                                        "gpath");

                                String gtype = parser.getAttributeValue(null,
                                        "gtype");
                                String patch = parser.getAttributeValue(null,
                                        "patch");
                                String size = parser.getAttributeValue(null,
                                        "gsize");
                                String omd5 = parser.getAttributeValue(null,
                                        "omd5");
                                String dmd5 = parser.getAttributeValue(null,
                                        "dmd5");
                                String status = parser.getAttributeValue(null,
                                        "dstatus");
                                String flag = parser.getAttributeValue(null,
                                        "flag");
                                String playTime = parser.getAttributeValue(null,
                                        "gtime");
                                String cate = parser.getAttributeValue(null,
                                        "gsid");
                                String screenOri = parser.getAttributeValue(null,
                                        "gfup");

                                String notifyTitle = parser.getAttributeValue(
                                        null, "ntftitle");
                                String notifyMsg = parser.getAttributeValue(null,
                                        "ntfmsg");
                                String ffhPkg = parser.getAttributeValue(null, "ffhpkg");
                                boolean importFromSdCard = Boolean.valueOf(parser.getAttributeValue(null, "importFromSdCard"));
                                // An entry not flagged importFromSdCard is still treated as
                                // imported when its savepath exists and lies under the plugin
                                // directory for gLib. When ffhpkg is set, the directory for that
                                // package is used instead.
                                if(!importFromSdCard && !TextUtils.isEmpty(gPath)){
                                    if(TextUtils.isEmpty(ffhPkg)){
                                        if(new File(gPath).exists() 
                                                && gPath.startsWith(PluginPathHelper.getPluginDir(context, gLib))){
                                            importFromSdCard = true;
                                        }
                                    }else{
                                        boolean exists = new File(gPath).exists();
                                        Logger.log(TAG, "parseDownloadedAppListConfig: exits = " + exists + ", " + gPath);
                                        if(exists && gPath.startsWith(PluginPathHelper.getFfhPluginDir(context, gLib, ffhPkg))){
                                            importFromSdCard = true;
                                        }
                                    }
                                }
                            
                                // An entry matches on gid first, then on glib, but the glib match
                                // applies only when gameLib is non-empty.
                                boolean bMatch = false;
                                if (gId != null && gId.equals(gameId)) {
                                    bMatch = true;
                                } else if(!TextUtils.isEmpty(gameLib) && gameLib.equals(gLib)) {
                                    bMatch = true;
                                } else {
                                    bMatch = false;
                                }
                                if (bMatch) {
                                    if (screenOri != null) {
                                        screenOri.length();
                                    }

                                    // Without gsid the id is used as the category, so
                                    // Long.parseLong below needs one of them to be numeric.
                                    if (cate == null) {
                                        cate = gId;
                                    }

                                    // A missing flag defaults to 259. Any non-numeric numeric
                                    // attribute throws, and the catch below then returns null if
                                    // no detail was built yet.
                                    int iFlag = 259;// default
                                    if (flag != null) {
                                        iFlag = Integer.parseInt(flag);
                                    }

                                    boolean appExists = false;
                                    if (status != null
                                            && (status.equals(String.valueOf(1))
                                                    || status.equals(String.valueOf(5)))) {
                                        appExists = true;
                                    }

                                    String dirPath = configPath.substring(0,
                                            configPath.lastIndexOf("/"));
                                    String configFilePath = dirPath + "/" + gLib
                                            + ".cfg";
                                    String savePath = gPath;
                                    // Default package path, derived from the config directory. For
                                    // example, ".../game_res/3rd/config" becomes
                                    // ".../game_res/3rd/jar/<gLib>.jar".
                                    if (savePath == null
                                            || savePath.length() == 0) {
                                        savePath = dirPath.substring(0,
                                                dirPath.lastIndexOf("/"))
                                                + "/jar"
                                                + "/" + gLib + ".jar";
                                    }

                                    // A package counts as present if the file exists at savePath
                                    // or at its "ready" counterpart. A path containing "/ready/"
                                    // is checked with that segment removed, and any other path
                                    // with "/jar/" turned into "/ready/jar/". For example,
                                    // ".../3rd/jar/abc.jar" is also checked as
                                    // ".../3rd/ready/jar/abc.jar".
                                    if(savePath != null && new File(savePath).exists()){
                                        appExists = true;
                                    }else if(savePath.contains("/ready/")){
                                        if(new File(savePath.replace("/ready/", "/")).exists()){
                                            appExists = true;
                                        }
                                    }else{
                                        if(new File(savePath.replace("/jar/", "/ready/jar/")).exists()){
                                            appExists = true;
                                        }
                                    }
                                    int type;
                                    if (appExists) {
                                        type = 0;
                                    } else {
                                        type = 1;
                                    }
                                    if (status == null) {
                                        if (appExists) {
                                            status = "1";
                                        } else {
                                            status = "0";
                                        }
                                    }
                                    // A file found on disk overrides any recorded status other
                                    // than 1 or 5, so such an entry is reported with status 1.
                                    if (appExists
                                            && !((Integer.parseInt(status) == 5) || (Integer
                                                    .parseInt(status) == 1))) {
                                        status = "1";
                                    }
                                    int gcid = 0;
                                    if (gtype != null) {
                                        gcid = Integer.parseInt(gtype);
                                    }
                                    // A gtype of 1 skips this entry. The break only leaves the
                                    // switch, so scanning continues for a later match.
                                    if (gcid == 1) {
                                        break;
                                    }
                                    int cid = -1;

                                    String ppath = parser.getAttributeValue(null,
                                            "ppath");

                                    String ccid = parser.getAttributeValue(null,
                                            "gcid");
                                    if (ccid != null) {
                                        cid = Integer.parseInt(ccid);
                                    }

                                    String gnet = parser.getAttributeValue(null,
                                            "gnet");
                                    int gnet_n = -1;
                                    if (gnet != null) {
                                        gnet_n = Integer.parseInt(gnet);
                                    }

                                    boolean needPatch = false;
                                    if (patch != null)
                                        needPatch = patch.equals("1");

                                    int progress = -1;
                                    // Progress is the size of "<gLib>.jar.dload" in savePath's
                                    // directory as a percentage of gsize. For example, 2,500,000
                                    // of 10,000,000 bytes gives 25. A missing gsize throws
                                    // NumberFormatException. A gsize of 0 gives a float infinity,
                                    // which the int cast turns into Integer.MAX_VALUE, or NaN and
                                    // so 0 when the file is empty.
                                    if ((Integer.parseInt(status) == 2)
                                            || (Integer.parseInt(status) == 4)
                                            || (Integer.parseInt(status) == 6)) {
                                        if (savePath != null) {
                                            String downloadedTempName = savePath.substring(
                                                    0, savePath.lastIndexOf("/") + 1);
                                            
                                            File jarFileTemp = new File(downloadedTempName + gLib
                                                    + ".jar.dload");
                                            if (jarFileTemp.exists()) {
                                                progress = (int) ((float) (jarFileTemp
                                                        .length()) / Integer
                                                        .parseInt(size) * 100);
                                            } else {
                                                Logger.log(TAG,
                                                        "parseAppDetails savePath DS_ONGOING not exist gameLib = "
                                                                + gLib);
                                            }
                                        }
                                    }
                                    // From here on detail is non-null. An exception from a later
                                    // parseInt, such as a missing gtime, is caught below and
                                    // returns this object without the remaining setters applied.
                                    detail = new AppDetail(
                                            context,
                                            gLib, gName, null, ppath,
                                            savePath,
                                            String.valueOf(iFlag), gtype, gId,
                                            Long.parseLong(cate));

                                    detail.setPlayTime(Integer.parseInt(playTime));
                                    detail.setDownloadStatus(Integer.parseInt(status));

                                    if (progress != -1) {
                                        detail.setDownloadProgress(progress);
                                    }
                                    boolean safeCustomMulti = checkCustomMulti(
                                            context, gLib, uid);
                                    detail.setSafe(safeCustomMulti);

                                    detail.setBelongFfhPkg(ffhPkg);
                                    detail.setUid(uid);
                                    detail.appType = type;
                                    detail.setArm64(arm64);
                                    detail.setImportFromSdCard(importFromSdCard);
                                    break;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    event = parser.next();
                }
                xmlis.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return detail;
    }

	/**
	 * The argument is matched against the gid attribute, not used as a file path. The file read is
	 * always app_list.config under the default root.
	 */
	private ConfigRecord parseAppDetails(String path) {

		ConfigRecord appInfo = null;
		String fileXML = getDefaultRootPath() + "game_res/3rd/config/app_list.config";
		String data = "";
		File dir = new File(fileXML);
		if (!dir.exists())
			return appInfo;

		try {
			InputStreamReader reader = new InputStreamReader(new FileInputStream(dir), "UTF-8");
			BufferedReader buffer = new BufferedReader(reader);
			String line = "";

			// Lines are joined with no separator. This is enough for attributes, but any line
			// break inside a value is lost.
			while ((line = buffer.readLine()) != null) {
				data += line;
			}

			reader.close();
		} catch (Exception e) {
			Logger.log("VersionManager", "e=" + e);
		}

		context.getPackageManager();
		if (data == null)
			return null;

		ByteArrayInputStream inS;
		try {
			if (data.trim().equals(""))
				return null;
			// Android's default charset is UTF-8, which matches the encoding handed to the parser.
			inS = new ByteArrayInputStream(data.getBytes());
		} catch (Exception e) {
			Logger.log("VersionManager", "parseAppDetails e" + e);
			e.printStackTrace();
			return null;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inS, "UTF-8");
			int type = parser.getEventType();
			// The loop stops at the first glist whose gid matches, so later duplicates of that gid
			// are ignored.
			while ((type != XmlPullParser.END_DOCUMENT) && (appInfo == null)) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equalsIgnoreCase("glist")) {
						String id = parser.getAttributeValue(null, "gid");
						String ver = parser.getAttributeValue(null, "gver");
						String gname = parser.getAttributeValue(null, "gname");
						String gameLib = parser.getAttributeValue(null, "glib");
						String savepath = parser.getAttributeValue(null, "savepath");
						String gpath = parser.getAttributeValue(null, "gpath");
						String gtype = parser.getAttributeValue(null, "gtype");
						String patch = parser.getAttributeValue(null, "patch");
						String gsize = parser.getAttributeValue(null, "gsize");
						String omd5 = parser.getAttributeValue(null, "omd5");
						String dmd5 = parser.getAttributeValue(null, "dmd5");
						String dstatus = parser.getAttributeValue(null, "dstatus");
						String flag = parser.getAttributeValue(null, "flag");
						String gtime = parser.getAttributeValue(null, "gtime");
						parser.getAttributeValue(null, "gsid");
						String gfup = parser.getAttributeValue(null, "gfup");
						String title = parser.getAttributeValue(null, "ntftitle");
						String gMessage = parser.getAttributeValue(null, "ntfmsg");

						if ((id != null && path.equals(id))) {

							int enable = 0;

							if ((gfup == null) || (gfup.length() == 0))
								gfup = "0";

							int n_flag = 0x103;
							if (flag != null)
								n_flag = Integer.parseInt(flag);

							// Status 1 or 5 alone marks the entry as present, before any file
							// check.
							if (dstatus != null && (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5)))) {
								enable = 1;
							}

							// Config files sit beside app_list.config, so for root "/r/" the .cfg
							// is "/r/game_res/3rd/config/<glib>.cfg". The default jar is one level
							// up, at "/r/game_res/3rd/jar/<glib>.jar".
							String tempdir = fileXML.substring(0, fileXML.lastIndexOf("/"));
							String lcfgPath = tempdir + "/" + gameLib + ".cfg";

							if ((savepath == null) || (savepath.length() == 0)) {
								savepath = tempdir.substring(0, tempdir.lastIndexOf("/")) + "/jar/" + gameLib + ".jar";
							}
							// If the recorded jar is missing, the path with or without "/ready/"
							// is tried instead. Only the flag changes; savepath itself is kept.
							if ((savepath == null) || (!new File(savepath).exists())) {
								if (savepath.contains("/ready/")) {
									String newsavepath1 = savepath.replace("/ready/", "/");
									if (new File(newsavepath1).exists()) {
										enable = 1;
									}
								} else {
									String newsavepath1 = savepath.replace("/jar/", "/ready/jar/");
									if (new File(newsavepath1).exists()) {
										enable = 1;
									}
								}
							} else {
								enable = 1;
							}

							// notExistS is 1 only when enable stayed 0. A dstatus of 1 or 5
							// already set enable, so such an entry counts as present even with no
							// jar on disk.
							int notExistS = 1 ^ enable;
							if (dstatus == null) {
								if (enable == 1) {
									dstatus = "1";
								} else {
									dstatus = "0";
								}
							}

							// An entry found on disk whose status is anything other than 1 or 5 is
							// reported as 1.
							if ((enable == 1)
									&& ((Integer.parseInt(dstatus) != 5) && (Integer.parseInt(dstatus) != 1))) {
								dstatus = "1";
							}

							int gametype = 0;
							if (gtype != null) {
								gametype = Integer.parseInt(gtype);
							}
							String ppath = parser.getAttributeValue(null, "ppath");
							String stgcid = parser.getAttributeValue(null, "gcid");
							int cid = 1;
							if (stgcid != null) {
								cid = Integer.parseInt(stgcid);
							}
							String gnet = parser.getAttributeValue(null, "gnet");
							int net = 1;
							if (gnet != null) {
								net = Integer.parseInt(gnet);
							}

							boolean hasPatch = (patch != null) && (patch.equals("1")) ? true : false;

							int percent = -1;

							// Progress is computed only for statuses 2, 4 and 6. It reads the
							// ".jar.dload" file in the savepath directory.
							if (((Integer.parseInt(dstatus) == 2) || (Integer.parseInt(dstatus) == 4) || (Integer.parseInt(dstatus) == 6))
									&& (savepath != null)) {
								String schDir = savepath.substring(0, savepath.lastIndexOf("/") + 1);
								File schFile = new File(schDir + gameLib + ".jar.dload");
								if (schFile.exists()) {
									// Progress is the partial file's share of gsize. For example,
									// a 512000-byte .dload with gsize "1024000" gives 50. A gsize
									// that is not numeric throws before appInfo is set, so the
									// method returns null.
									percent = (int) ((float) schFile.length() / Integer.parseInt(gsize) * 100.0F);
								} else {
									String val1 = gameLib;
									Logger.log("VersionManager", "parseAppDetails savePath DS_ONGOING not exist gameLib = " + val1);
								}
							}

							appInfo = new ConfigRecord(id, gameLib, gname, gpath, gametype, net, savepath, lcfgPath, 0L, ver, "1", gfup, ppath, cid, hasPatch, omd5, "", dmd5,
									false, n_flag, title, gMessage);
							// A missing or non-numeric gtime throws here, before appInfo is
							// assigned. The outer catch then ends parsing and the method returns
							// null.
							appInfo.setGameTime(Integer.parseInt(gtime));
							appInfo.setDownloadStatus(Integer.parseInt(dstatus));
							if (percent != -1) {
								appInfo.setDownloadProgress(percent);
							}
							appInfo.notExist = notExistS;
						}

					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				type = parser.next();
			}
			inS.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return appInfo;
	}

	/**
	 * Returns only entries whose jar exists at the recorded path or at its "/ready/" counterpart.
	 * Any exception from a bad number stops the scan and returns the records gathered so far.
	 */
	private ArrayList<ConfigRecord> parseDownloadedAppListConfig(String path) {
		ArrayList<ConfigRecord> appList = new ArrayList<ConfigRecord>();
		ArrayList<ConfigRecord> alist = new ArrayList<ConfigRecord>();

		String fileXML = path;
		String data = "";
		File dir = new File(fileXML);
		if (dir.exists()) {
			try {
				InputStreamReader reader = new InputStreamReader(new FileInputStream(dir), "UTF-8");
				BufferedReader buffer = new BufferedReader(reader);
				String line = "";

				while ((line = buffer.readLine()) != null) {
					data += line;
				}

				reader.close();
			} catch (Exception e) {
				Logger.log("VersionManager", "e=" + e);
			}

			context.getPackageManager();
			if (data == null)
				return alist;

			ByteArrayInputStream inS;
			try {
				if (data.trim().equals(""))
					return alist;
				inS = new ByteArrayInputStream(data.getBytes());
			} catch (Exception e) {
				Logger.log("VersionManager", "parseDownloadedAppListConfig e" + e);
				e.printStackTrace();
				return appList;
			}
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(inS, "UTF-8");
				int type = parser.getEventType();

				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("glist")) {
							String id = parser.getAttributeValue(null, "gid");
							String ver = parser.getAttributeValue(null, "gver");
							String gname = parser.getAttributeValue(null, "gname");
							String gameLib = parser.getAttributeValue(null, "glib");
							String savepath = parser.getAttributeValue(null, "savepath");
							String gpath = parser.getAttributeValue(null, "gpath");
							String gtype = parser.getAttributeValue(null, "gtype");
							String patch = parser.getAttributeValue(null, "patch");
							parser.getAttributeValue(null, "gsize");
							String omd5 = parser.getAttributeValue(null, "omd5");
							String dmd5 = parser.getAttributeValue(null, "dmd5");
							String dstatus = parser.getAttributeValue(null, "dstatus");
							String flag = parser.getAttributeValue(null, "flag");
							String gtime = parser.getAttributeValue(null, "gtime");
							parser.getAttributeValue(null, "gsid");
							String gfup = parser.getAttributeValue(null, "gfup");
							String title = parser.getAttributeValue(null, "ntftitle");
							String gMessage = parser.getAttributeValue(null, "ntfmsg");
							String ppath = parser.getAttributeValue(null, "ppath");
							String stgcid = parser.getAttributeValue(null, "gcid");

							if ((gfup == null) || (gfup.length() == 0))
								gfup = "0";

							int n_flag = 0x103;
							if (flag != null) {
								n_flag = Integer.parseInt(flag);
							}
							String tempdir = fileXML.substring(0, fileXML.lastIndexOf("/"));
							String lcfgPath = tempdir + "/" + gameLib + ".cfg";

							if ((savepath == null) || (savepath.length() == 0)) {
								savepath = tempdir.substring(0, tempdir.lastIndexOf("/")) + "/jar/" + gameLib + ".jar";
							}

							// falls back to the other jar location when the recorded one is missing
							int notExistS = 0;
							// Unlike parseAppDetails, savepath is replaced by the alternate path,
							// so the record points at wherever the jar was looked for last.
							if ((savepath != null) && (!new File(savepath).exists())) {
								if (savepath.contains("/ready/")) {
									savepath = savepath.replace("/ready/", "/");
									notExistS = 0 ^ (new File(savepath).exists() ? 0 : 1);
								} else {
									savepath = savepath.replace("/jar/", "/ready/jar/");
									notExistS = 0 ^ (new File(savepath).exists() ? 0 : 1);
								}
							}

							if (notExistS == 0) {

								// This rewrites app_list.config while it is being parsed. Entries
								// with a local icon path are stored as 3, and entries with none or
								// an http path are stored as 0.
								if ((dstatus != null) && (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5)))) {
									if ((ppath != null) && (!ppath.startsWith("http"))) {
										updateAppListFile(id, 3, null);
										dstatus = "3";
									} else {
										updateAppListFile(id, 0, null);
										dstatus = "1";
									}

								}

								// At this point dstatus can only be null, "3", "1" or a value that
								// was never 1 or 5. So every record added to this list carries
								// download status 1.
								if (dstatus != null) {
									if ((Integer.parseInt(dstatus) != 5) && (Integer.parseInt(dstatus) != 1)) {
										dstatus = "1";
									}
								} else {
									dstatus = "1";
								}

								int gametype = 0;
								if (gtype != null) {
									gametype = Integer.parseInt(gtype);
								}

								int cid = 1;
								if (stgcid != null) {
									cid = Integer.parseInt(stgcid);
								}
								String gnet = parser.getAttributeValue(null, "gnet");
								int net = 1;
								if (gnet != null) {
									net = Integer.parseInt(gnet);
								}
								boolean hasPatch = (patch != null) && (patch.equals("1")) ? true : false;

								// An http icon address is replaced with the local icon file. For
								// example, "/r/game_res/3rd/config/x.config" maps to
								// "/r/game_res/3rd/icon/<glib>.png".
								if ((ppath != null) && (ppath.toLowerCase().startsWith("http"))) {
									String piconpath = path.substring(0, path.lastIndexOf("/"));
									piconpath = piconpath.substring(0, piconpath.lastIndexOf("/") + 1) + "icon/" + gameLib + ".png";
									ppath = piconpath;
								}
								if (ppath != null) {
									new File(ppath).exists();
								}
								ConfigRecord appInfo = new ConfigRecord(id, gameLib, gname, gpath, gametype, net, savepath, lcfgPath, 0L, ver, "1", gfup, ppath, cid, hasPatch, omd5, "",
										dmd5, false, n_flag, title, gMessage);
								appInfo.setGameTime(Integer.parseInt(gtime));
								appInfo.setDownloadStatus(Integer.parseInt(dstatus));
								appList.add(appInfo);
							}

						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					type = parser.next();
				}
				inS.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Logger.log("VersionManager", "parseDownloadedAppListConfig appList size = " + appList.size());
		return appList;
	}

	/**
	 * This is the counterpart of parseDownloadedAppListConfig and lists apps still to be fetched.
	 * A parse error ends the scan and keeps the records added before it.
	 */
	private ArrayList<ConfigRecord> parseDownloadableApps(String path) {

		ArrayList<ConfigRecord> appList = new ArrayList<ConfigRecord>();
		ArrayList<ConfigRecord> alist = new ArrayList<ConfigRecord>();

		String fileXML = path;
		String data = "";
		File dir = new File(fileXML);
		if (dir.exists()) {
			try {
				InputStreamReader reader = new InputStreamReader(new FileInputStream(dir), "UTF-8");
				BufferedReader buffer = new BufferedReader(reader);
				String line = "";

				while ((line = buffer.readLine()) != null) {
					data += line;
				}

				reader.close();
			} catch (Exception e) {
				Logger.log("VersionManager", "e=" + e);
			}

			context.getPackageManager();
			if (data == null) {
				return alist;
			}

			ByteArrayInputStream inS;
			try {
				if (data.trim().equals(""))
					return alist;
				inS = new ByteArrayInputStream(data.getBytes());
			} catch (Exception e) {
				Logger.log("VersionManager", "parseDownloadableApps e" + e);
				e.printStackTrace();
				return appList;
			}

			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(inS, "UTF-8");
				int type = parser.getEventType();

				while (type != XmlPullParser.END_DOCUMENT) {
					switch (type) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if (parser.getName().equalsIgnoreCase("glist")) {
							String id = parser.getAttributeValue(null, "gid");
							String ver = parser.getAttributeValue(null, "gver");
							String gname = parser.getAttributeValue(null, "gname");
							String gameLib = parser.getAttributeValue(null, "glib");
							String savepath = parser.getAttributeValue(null, "savepath");
							String gpath = parser.getAttributeValue(null, "gpath");
							String gtype = parser.getAttributeValue(null, "gtype");
							String patch = parser.getAttributeValue(null, "patch");
							parser.getAttributeValue(null, "gsize");
							String omd5 = parser.getAttributeValue(null, "omd5");
							String dmd5 = parser.getAttributeValue(null, "dmd5");
							String dstatus = parser.getAttributeValue(null, "dstatus");
							String flag = parser.getAttributeValue(null, "flag");
							String gtime = parser.getAttributeValue(null, "gtime");
							parser.getAttributeValue(null, "gsid");
							String gfup = parser.getAttributeValue(null, "gfup");
							String title = parser.getAttributeValue(null, "ntftitle");
							String gMessage = parser.getAttributeValue(null, "ntfmsg");

							if ((gfup == null) || (gfup.length() == 0))
								gfup = "0";

							int n_flag = 0x103;
							if (flag != null)
								n_flag = Integer.parseInt(flag);

							int enable = 0;

							if ((dstatus != null) && (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5)))) {

								enable = 1;
							}

							String tempdir = fileXML.substring(0, fileXML.lastIndexOf("/"));
							String lcfgPath = tempdir + "/" + gameLib + ".cfg";

							// The record gets the recorded savepath unchanged. Only when none is
							// recorded does it get the default jar path plus ".dload".
							String dloadPath = savepath;
							if ((savepath == null) || (savepath.length() == 0)) {
								savepath = tempdir.substring(0, tempdir.lastIndexOf("/")) + "/jar/" + gameLib + ".jar";
								dloadPath = savepath + ".dload";
							}

							// A jar at the recorded location hides the entry only if its local
							// .cfg reports the same version as gver. A jar found at the alternate
							// location hides it whatever its version.
							if ((savepath != null) && (new File(savepath).exists())) {
								GameInfo gi = parseLocalConfig(lcfgPath);
								if ((gi != null) && (gi.version.equals(ver))) {
									enable = 1;
								}

							} else if (savepath.contains("/ready/")) {
								String newsavepath1 = savepath.replace("/ready/", "/");
								if (new File(newsavepath1).exists()) {
									enable = 1;
								}
							} else {
								String newsavepath1 = savepath.replace("/jar/", "/ready/jar/");
								if (new File(newsavepath1).exists()) {
									enable = 1;
								}
							}

							// Only entries that are neither installed nor marked 1 or 5 are listed
							// here. Entries without dstatus default to 3.
							if (enable == 0) {

								if (dstatus == null) {
									dstatus = "3";
								}

								int gametype = 0;
								if (gtype != null) {
									gametype = Integer.parseInt(gtype);
								}
								String ppath = parser.getAttributeValue(null, "ppath");
								String stgcid = parser.getAttributeValue(null, "gcid");
								int cid = 1;
								if (stgcid != null) {
									cid = Integer.parseInt(stgcid);
								}
								String gnet = parser.getAttributeValue(null, "gnet");
								int net = 1;
								if (gnet != null) {
									net = Integer.parseInt(gnet);
								}
								boolean hasPatch = (patch != null) && (patch.equals("1")) ? true : false;

								if (ppath != null) {
									ppath.toLowerCase().startsWith("http");
								}
								ConfigRecord appInfo = new ConfigRecord(id, gameLib, gname, gpath, gametype, net, dloadPath, lcfgPath, 0L, ver, "1", gfup, ppath, cid, hasPatch, omd5, "",
										dmd5, false, n_flag, title, gMessage);
								appInfo.setGameTime(Integer.parseInt(gtime));
								appInfo.setDownloadStatus(Integer.parseInt(dstatus));
								appList.add(appInfo);
							}

						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					type = parser.next();
				}
				inS.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.log("VersionManager", "parseDownloadableApps appList size = " + appList.size());
		return appList;
	}

	/**
	 * One record per entry from getAppList, in the same order.
	 */
	private List<ConfigRecord> queryServerList(int type) {

		Logger.log("VersionManager", "queryServerList entered");

		List<ConfigRecord> list = new ArrayList<ConfigRecord>();

		for (GameInfo info : getAppList(type)) {
			list.add(toAppInfo(info));
		}

		return list;
	}

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. listFiles returns null for a non-directory or on an I/O error, and then only the
     * delete of the path itself is tried.
     */
    private void deleteRecursive(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteRecursive(f);
                }
            }
            file.delete();
        }
    }

    /**
     * A null input gives null. Callers must check the result.
     */
    private ConfigRecord toAppInfo(GameInfo gameInfo) {
        if (gameInfo == null) return null;
        ConfigRecord appInfo = new ConfigRecord(
                gameInfo.type,
                gameInfo.gameId,
                gameInfo.gameLib,
                gameInfo.gameName,
                gameInfo.url,
                gameInfo.gameType,
                gameInfo.netType,
                gameInfo.cfgPath,
                gameInfo.savePath,
                gameInfo.size,
                gameInfo.version,
                gameInfo.level,
                gameInfo.forceUpdate,
                gameInfo.cid,

                gameInfo.patch,
                gameInfo.omd5,
                gameInfo.nmd5,
                gameInfo.dmd5,
                gameInfo.autoDownload,
                gameInfo.flag,
                gameInfo.notifyTitle,
                gameInfo.notifyMsg
        );
        return appInfo;
    }

    /**
     * Some keys differ from the field names, for example nettype and autodl. Code that reads this
     * map must use these exact strings.
     */
    private Map<String, Object> toMap(ConfigRecord appInfo) {
        Map<String, Object> appInfos = new HashMap<String, Object>();
        appInfos.put("type", appInfo.type);
        appInfos.put("gameId", appInfo.gameId);
        appInfos.put("gameLib", appInfo.gameLib);
        appInfos.put("gameName", appInfo.gameName);
        appInfos.put("url", appInfo.url);
        appInfos.put("gameType", appInfo.gameType);
        appInfos.put("nettype", appInfo.netType);
        appInfos.put("savePath", appInfo.savePath);
        appInfos.put("size", appInfo.size);
        appInfos.put("version", appInfo.version);
        appInfos.put("level", appInfo.level);
        appInfos.put("forceUpdate", appInfo.forceUpdate);
        appInfos.put("icon", appInfo.icon);
        appInfos.put("cid", appInfo.cid);
        appInfos.put("cfgPath", appInfo.cfgPath);
        appInfos.put("downloadType", appInfo.downloadType);
        appInfos.put("patch", appInfo.patch);
        appInfos.put("omd5", appInfo.omd5);
        appInfos.put("nmd5", appInfo.nmd5);
        appInfos.put("dmd5", appInfo.dmd5);
        appInfos.put("autodl", appInfo.autoDownload);
        appInfos.put("notifyTitle", appInfo.notifyTitle);
        appInfos.put("notifyMsg", appInfo.notifyMsg);
        appInfos.put("flag", appInfo.flag);

        appInfos.put("downloadStatus", appInfo.downloadStatus);
        appInfos.put("downloadProress", appInfo.downloadProgress);

        appInfos.put("sortId", appInfo.sortId);
        appInfos.put("gameTime", appInfo.gameTime);

        return appInfos;
    }

    /**
     * Type 0 is the default list, and taptap entries are not included.
     */
    public List<AppInfo> getApps(boolean excellence) {
        return getAppsOfType(excellence, 0);
    }

    /**
     * Same as the default list, but the caller chooses whether taptap entries are included.
     */
    public List<AppInfo> getAppsFiltered(boolean excellenceExists, boolean taptapInclude) {
        return this.loadAppList(excellenceExists, 0, taptapInclude);
    }

    public List<AppInfo> getAppsOfType(boolean excellenceExists, int type) {
        return this.loadAppList(excellenceExists, type, false);
    }

    public List<AppInfo> loadAppList(boolean excellenceExists, int type, boolean taptapInclude) {
        // The repository result is used whenever it is non-null, even when it is empty. Only null
        // falls back to reading the config file.
        List<AppInfo> cached = AppRepository.getInstance(context).queryApps(excellenceExists, type, taptapInclude);
        if (cached != null) {
            return cached;
        }
        return parseAppList(excellenceExists, type, taptapInclude, true);
    }

    public List<AppInfo> parseAppList(boolean excellenceExists, int type, boolean taptapInclude, boolean checkInstalled) {
        ArrayList<AppInfo> list = new ArrayList<>();
        // The file name depends on the list type, and the root depends on taptapInclude. Both are
        // joined under game_res/3rd/config/.
        String appListFileName = getAppListFileName(type);
        String rootPath = getRootPath(taptapInclude);
        String content = readAppListFile(rootPath + "game_res/3rd/config/" + appListFileName);
        // A missing or empty file yields an empty list rather than null.
        if (content == null || content.length() == 0) {
            return list;
        }
        context.getPackageManager();
        if (content != null) {
            ByteArrayInputStream byteArrayInputStream;
            try {
                // Whitespace-only content also yields an empty list.
                if (content.trim().equals("")) {
                    return list;
                }
                // The replacement is all or nothing. Any &amp; in the text means no bare & is
                // escaped, and the parser gets the text unchanged.
                if (!content.contains("&amp;")) {
                    content = content.replaceAll("&", "&amp;");
                }
                byteArrayInputStream = new ByteArrayInputStream(content.getBytes());
            } catch (Exception e) {
                Logger.d("VersionManager", "getAllProviderApps e" + e);
                e.printStackTrace();
                return list;
            }
            XmlPullParser parser = Xml.newPullParser();
            try {
                int eventType;
                parser.setInput(byteArrayInputStream, "UTF-8");
                eventType = parser.getEventType();
                while (true) {
                    // Event 1 is end of document. The stream is closed only on this path.
                    if (eventType == 1) {
                        byteArrayInputStream.close();
                        break;
                    }
                    // The condition reduces to a start tag (event 2) named glist, compared
                    // case-insensitively. Every other event, including start of document (0), is
                    // skipped.
                    if (!(eventType == 0 || eventType != 2 || !parser.getName().equalsIgnoreCase("glist"))) {
                        String gameId = parser.getAttributeValue(null, "gid");
                        String gameVersion = parser.getAttributeValue(null, "gver");
                        String gameLevel = parser.getAttributeValue(null, "glvl");
                        // A missing gname makes getAttributeValue return null and throws here.
                        // That exception leaves this per-entry try, so the outer catch ends
                        // parsing and returns only the entries collected before this one.
                        String gameName = parser.getAttributeValue(null, "gname").replaceAll("&amp;", "&");
                        String gameLib = parser.getAttributeValue(null, "glib");
                        String savePath = parser.getAttributeValue(null, "savepath");
                        String ppath = parser.getAttributeValue(null, "ppath");
                        String gameType = parser.getAttributeValue(null, "gtype");
                        parser.getAttributeValue(null, "patch");
                        parser.getAttributeValue(null, "gsize");
                        parser.getAttributeValue(null, "omd5");
                        parser.getAttributeValue(null, "dmd5");
                        String downloadStatus = parser.getAttributeValue(null, "dstatus");
                        String flag = parser.getAttributeValue(null, "flag");
                        String gameTime = parser.getAttributeValue(null, "gtime");
                        parser.getAttributeValue(null, "gsid");
                        parser.getAttributeValue(null, "gfup");
                        parser.getAttributeValue(null, "gvername");
                        parser.getAttributeValue(null, "gcate");
                        String tm = parser.getAttributeValue(null, "tm");
                        String cid = parser.getAttributeValue(null, "gcid");
                        // An empty or missing gcid defaults to 3 and an empty gprc defaults to 0,
                        // so the parseInt calls below do not fail on these two fields.
                        if (TextUtils.isEmpty(cid)) {
                            cid = "3";
                        }
                        String price = parser.getAttributeValue(null, "gprc");
                        if (TextUtils.isEmpty(price)) {
                            price = "0";
                        }
                        String adt = parser.getAttributeValue(null, "adt");
                        parser.getAttributeValue(null, "adp");
                        String ffhPackage = parser.getAttributeValue(null, "ffhpkg");
                        String geTime = parser.getAttributeValue(null, "getime");
                        parser.getAttributeValue(null, "promsg");
                        parser.getAttributeValue(null, "proic");
                        // Boolean.valueOf gives true only for "true" in any case. A missing
                        // attribute gives false.
                        boolean importFromSdCard = Boolean.valueOf(parser.getAttributeValue(null, "importFromSdCard"));
                        boolean isOnSdCard = importFromSdCard;
                        // An entry counts as on the SD card if importFromSdCard is set, or if its
                        // save file exists under the expected lib path. When ffhPackage is set,
                        // that path is the package-specific lib path.
                        if (!importFromSdCard && !TextUtils.isEmpty(savePath)) {
                            if (TextUtils.isEmpty(ffhPackage)) {
                                File file = new File(savePath);
                                boolean exists = file.exists();
                                if (exists && savePath.startsWith(PathUtils.getLibPath(context, gameLib))) {
                                    isOnSdCard = true;
                                }
                            } else {
                                File file2 = new File(savePath);
                                boolean exists2 = file2.exists();
                                Logger.d("VersionManager", "parseDownloadedAppListConfig: exits = " + exists2 + ", " + savePath);
                                if (exists2 && savePath.startsWith(PathUtils.getPackageLibPath(context, gameLib, ffhPackage))) {
                                    isOnSdCard = true;
                                }
                            }
                        }
                        if (gameId != null) {
                            // This try covers one entry. A NumberFormatException from any parseInt
                            // drops only this glist entry, and parsing goes on with the next tag.
                            // A missing gtime gets no default, so parseInt(null) throws and drops
                            // the entry.
                            try {
                                if (gameId.length() > 0) {
                                    if (excellenceExists) {
                                        // Downloaded entries of type 2 or 4 are always kept; others need a
                                        // non-zero cid, a save path and an id of at least 100000
                                        boolean downloadedOfType = downloadStatus != null
                                                && downloadStatus.equals(String.valueOf(5)) && gameType != null
                                                && (gameType.equals(String.valueOf(2)) || gameType.equals(String.valueOf(4)));
                                        // The short-circuit matters here. Downloaded entries of
                                        // type 2 or 4 never reach parseInt(gameId), so a
                                        // non-numeric id drops only the other entries.
                                        if (downloadedOfType || (cid != null && !String.valueOf(0).equals(cid)
                                                && savePath != null && savePath.length() > 0
                                                && Integer.parseInt(gameId) >= 100000)) {
                                            AppInfo appInfo2 = new AppInfo(gameId, gameVersion, gameLevel, gameName, gameLib, 0, 0, 0, 0);
                                            appInfo2.savePath = savePath;
                                            if (downloadStatus != null && downloadStatus.length() > 0) {
                                                appInfo2.downloadStatus = Integer.parseInt(downloadStatus);
                                            }
                                            appInfo2.ppath = ppath;
                                            appInfo2.tm = tm;
                                            if (gameType != null && gameType.length() > 0) {
                                                appInfo2.gameType = Integer.parseInt(gameType);
                                            }
                                            if (flag != null && flag.length() > 0) {
                                                appInfo2.flag = Integer.parseInt(flag);
                                            }
                                            appInfo2.cid = Integer.parseInt(cid);
                                            appInfo2.price = Integer.parseInt(price);
                                            appInfo2.gameTime = Integer.parseInt(gameTime);
                                            appInfo2.adt = adt;
                                            appInfo2.geTime = geTime;
                                            appInfo2.listType = type;
                                            appInfo2.ffhPackage = ffhPackage;
                                            appInfo2.importFromSdCard = isOnSdCard;
                                            list.add(appInfo2);
                                        }
                                    } else {
                                        // Without excellenceExists every entry with a non-empty id
                                        // is kept, with no cid, path or id-range check.
                                        AppInfo appInfo3 = new AppInfo(gameId, gameVersion, gameLevel, gameName, gameLib, 0, 0, 0, 0);
                                        appInfo3.savePath = savePath;
                                        if (downloadStatus != null && downloadStatus.length() > 0) {
                                            appInfo3.downloadStatus = Integer.parseInt(downloadStatus);
                                        }
                                        appInfo3.ppath = ppath;
                                        appInfo3.tm = tm;
                                        if (gameType != null && gameType.length() > 0) {
                                            appInfo3.gameType = Integer.parseInt(gameType);
                                        }
                                        if (flag != null && flag.length() > 0) {
                                            appInfo3.flag = Integer.parseInt(flag);
                                        }
                                        appInfo3.cid = Integer.parseInt(cid);
                                        appInfo3.price = Integer.parseInt(price);
                                        appInfo3.gameTime = Integer.parseInt(gameTime);
                                        appInfo3.adt = adt;
                                        appInfo3.geTime = geTime;
                                        appInfo3.listType = type;
                                        appInfo3.ffhPackage = ffhPackage;
                                        appInfo3.importFromSdCard = isOnSdCard;
                                        list.add(appInfo3);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    eventType = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The count logged here covers only the entries that were kept, not every glist tag
            // read.
            Logger.d("VersionManager", "getAllProviderApps appList.size = " + list.size());
            return list;
        }
        return list;
    }

    public List<AppInfo> getUpgradeApps() {
        return loadUpgradeApps(false);
    }

    /**
     * The upgrade list always comes from the default root, whatever taptapInclude would select. An
     * absent or empty file gives an empty list.
     */
    public List<AppInfo> loadUpgradeApps(boolean excellenceExists) {
        ArrayList<AppInfo> arrayList = new ArrayList<>();
        String rootPath = getDefaultRootPath();
        String content = readFileText(rootPath + "game_res/3rd/config/upgrade_list.config");
        if (content == null || content.length() == 0) {
            return arrayList;
        }
        return parseUpgradeList(excellenceExists, content);
    }

    public List<AppInfo> parseUpgradeList(boolean bCached, String rawUpgradeList) {
        ByteArrayInputStream bais = null;
        XmlPullParser pullParser = null;
        int eventType = -1;
        String gid = null;
        String gname = null;
        String gpath = null;
        String gsize = null;
        String gnet = null;
        String gvername = null;
        String gcate = null;
        String gcid = null;
        String glib = null;
        String gtype = null;
        String glvl = null;
        String ppath = null;
        String notifytitle = null;
        String notifymsg = null;
        String omd5 = null;
        String nmd5 = null;
        String dmd5 = null;
        String savepath = null;
        String gver = null;
        String gfup = null;
        String flag = null;
        String dstatus = null;

        List<AppInfo> au = new ArrayList<AppInfo>();

        String ca = getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config";
        String content = rawUpgradeList == null ? readFileText(ca) : rawUpgradeList;
        if (null == content || content.length() == 0) {
            // If the upgrade list file does not exist, directly return.
            return au;
        }
        List<AppInfo> ais = getApps(false);
        if (content == null || content.trim().equals("")) {
            return au;
        }
        bais = new ByteArrayInputStream(content.getBytes());
        pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(bais,"UTF-8");
            eventType = pullParser.getEventType();
            AppInfo app = null;
            while (true) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tag = "glist";
                        if (pullParser.getName().equalsIgnoreCase(tag)) {
                            gid = pullParser.getAttributeValue(null, "gid");
                            glib = pullParser.getAttributeValue(null, "glib");
                            gname = pullParser.getAttributeValue(null, "gname");
                            gpath = pullParser.getAttributeValue(null, "gpath");
                            if (gpath != null) {
                                gpath = gpath.replaceAll("&amp;", "&");
                            }
                            gtype = pullParser.getAttributeValue(null, "gtype");
                            if (gtype == null || gtype.length() == 0 || gtype.equals("0")) {
                                gtype = "1";
                            }
                            for (int i = 0; i < ais.size(); i++) {
                                AppInfo ai = ais.get(i);
                                if (ai.appId.equals(gid) || ai.packageName.equals(glib)) {
                                    gtype = String.valueOf(ai.gameType);
                                    if (gtype.equals("2") || gtype.equals("4")) {
                                        break;
                                    }
                                }
                            }
                            if (bCached && gtype.equals("1")) {
                                break;
                            }
                            gnet = pullParser.getAttributeValue(null, "gnet");
                            gsize = pullParser.getAttributeValue(null, "gsize");
                            gver = pullParser.getAttributeValue(null, "gver");
                            gvername = pullParser.getAttributeValue(null, "gvername");
                            gcate = pullParser.getAttributeValue(null, "gcate");
                            glvl = pullParser.getAttributeValue(null, "glvl");
                            gfup = pullParser.getAttributeValue(null, "gfup");
                            savepath = pullParser.getAttributeValue(null, "savepath");
                            ppath = pullParser.getAttributeValue(null, "ppath");
                            gcid = pullParser.getAttributeValue(null, "gcid");
                            omd5 = pullParser.getAttributeValue(null, "omd5");
                            nmd5 = pullParser.getAttributeValue(null, "nmd5");
                            dmd5 = pullParser.getAttributeValue(null, "dmd5");
                            notifytitle = pullParser.getAttributeValue(null, "notifytitle");
                            notifymsg = pullParser.getAttributeValue(null, "notifymsg");
                            flag = pullParser.getAttributeValue(null, "flag");
                            dstatus = pullParser.getAttributeValue(null, "dstatus");
                            if (null == dstatus) {
                                dstatus = "0";
                            } else if (dstatus.length() == 0) {
                                dstatus = "0";
                            }
                            String gsid = pullParser.getAttributeValue(null, "gsid");
                            String gtime = pullParser.getAttributeValue(null, "gtime");
                            String dtimes = pullParser.getAttributeValue(null, "dtimes");
                            String gtm = pullParser.getAttributeValue(null, "tm");
                            LanguageUtil.getLanguage().equals("zh");
                            GameInfo lcfg = null;
                            String appid = gid;
                            // Entries without an id are skipped.
                            if (appid == null) {
                                break;
                            }
                            lcfg = collectPartialDownloads().get(appid);
                            // If the partial download already exists.
                            if (lcfg != null) {
                                Logger.log("VersionManager","savePath=" + savepath + ", partial.savePath=" + (lcfg.savePath));
                            }
                            if (lcfg != null) {
                                File part = new File(lcfg.savePath);
                                // If there is data downloaded, check the free and occupied space.
                                if (part.exists()) {
                                    // If the dmd5 for local and net are not the same, clear the local data.
                                    if ((lcfg.downloadMd5 != null)
                                            && (lcfg.downloadMd5.length() > 0)
                                            && (dmd5 != null)
                                            && (dmd5.length() > 0)
                                            && !(lcfg.downloadMd5.equals(dmd5))) {
                                        new File(lcfg.configPath).delete();
                                        part.delete();
                                    } else {
                                        // Start to determine the available space of local system.
                                        File freeSpaceRecord = part;
                                        long left = ApkUtils.getFreeSpace(freeSpaceRecord.getParentFile());
                                        long down = freeSpaceRecord.length();
                                        long spaceRequired = Long.parseLong(gsize);
                                        if (spaceRequired < (left + down)) {
                                            Logger.log("VersionManager","left=" + left
                                                            + ", downloaded=" + down
                                                            + ", size=" + gsize);
                                            lcfg.savePath.indexOf("game_res/");
                                        }
                                    }
                                }
                            }

                            boolean installedApplication = false;
                            if (savepath != null) {
                                try {
                                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(glib);
                                    if ((gtype.equals("2") || gtype.equals("4"))
                                            && (null == launchIntent)
                                            && !(new File(savepath).exists())) {
                                        updateUpgradeAppList(glib, 1, 0, null);
                                        installedApplication = true;
                                    }
                                } catch (Exception e) {

                                }
                            }

                            String savePath = savepath;

                            String dconf;
                            if (savepath == null || savepath.length() == 0) {
                                String rootPath = getCachePath();
                                dconf = rootPath
                                        + "game_res/3rd/downloading/"
                                        + glib + ".cfg";
                                String savfname = glib + ".jar.dload";
                                savePath = (rootPath + "game_res/3rd/upgrade/jar/" + savfname);
                            } else {
                                if (!savePath.endsWith(".dload")) {
                                    savePath = (savePath + ".dload");
                                }
                                // The location of config file to record the downloading information is defined here.
                                String suffix = ".jar";
                                suffix = suffix.substring(1);
                                int pl = savePath.indexOf("/" + suffix + "/");
                                if (pl >= 0) {
                                    String dir = savePath.substring(0, pl) + "/downloading";
                                    dconf = dir + "/" + glib + ".cfg";
                                } else {
                                    String dir = ca.substring(0, ca.indexOf("/config/")) + "/downloading";
                                    dconf = dir + "/" + glib + ".cfg";
                                }
                            }

                            if (ppath == null) {
                                for (int i = 0; i < ais.size(); i++) {
                                    AppInfo ai = ais.get(i);
                                    if (ai.appId.equals(gid)) {
                                        ppath = ai.ppath;
                                        break;
                                    }
                                }
                            }
                            if (ppath != null && ppath.length() != 0) {
                                ppath.toLowerCase().startsWith("http");
                            }

                            app = new AppInfo(gid, glib, gname, gpath,
                                    Integer.parseInt(gtype), Integer.parseInt(gnet), savePath, dconf, Long
                                    .parseLong(gsize), gver, glvl, gfup, ppath, Integer
                                    .parseInt(gcid), false,
                                    omd5, nmd5, dmd5, false, Integer.parseInt(flag), notifytitle, notifymsg);
                            app.serverId = Integer.parseInt(gsid);
                            app.gameTime = Integer.parseInt(gtime);
                            app.versionName = gvername;
                            app.category = gcate;
                            app.downloadStatus = Integer.parseInt(dstatus);
                            try {
                                app.downloadTimes = Integer.parseInt(dtimes);
                            } catch (Exception e) {
                                app.downloadTimes = 0;
                            }
                            app.timeMark = gtm;
                            if (!installedApplication && app.updateFlag == 1) {
                                au.add(app);
                            }
                        }
                    }
                    break;
                }
                eventType = pullParser.next();
            }
            bais.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return au;
    }

    public synchronized String readFileText(String path) {
        File f = new File(path);
        String result = "";
        if (f.exists()) {
            InputStreamReader isr = null;
            BufferedReader br = null;
            String line = "";
            try {
                isr = new InputStreamReader(new FileInputStream(f), "UTF-8");
                br = new BufferedReader(isr);
                while ((line = br.readLine()) != null) {
                    result = result + line;
                }
                isr.close();
            } catch (Exception e) {
                Logger.log("VersionManager","getUpgradeListFileContent: Exception = " + result);
                e.printStackTrace();
            }
        }
        return result.length() == 0 ? null : result;
    }

    private String readFileContent(String path) {
        return readFileText(path);
    }

    /**
     * Read-modify-write of upgrade_list.config, synchronized so callers on one instance never
     * interleave. Action 0 appends the entry in opt, 1 removes the package's entry, 2 updates it
     * for the given status. Any other action does nothing. With a missing or empty file, action 0
     * writes opt as the whole file, and actions 1 and 2 return without writing.
     */
    public synchronized void updateUpgradeAppList(String pkg, int action, int status, String opt) {
        Logger.debug("VersionManager", String.format("VersionManager/updateUpgradeAppListFile:thread(%s)", new Object[]{Thread.currentThread().getName()}));
        String filePath = getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config";
        String filePathTmp = getDefaultRootPath() + "game_res/3rd/config/upgrade_list.config.tmp";
        String content = readFileText(filePath);
        Logger.debug("VersionManager", "update: action = " + action + ", pkgName = " + pkg + ", dstatus = " + status);
        switch (action) {
            case 0: {
                if (content == null || content.length() == 0) {
                    writeAppListFile(filePath, opt);
                    break;
                }
                StringBuilder sb1 = new StringBuilder(content);
                // The new entry goes just before the closing tag, so it becomes the last child. If
                // the file has no "</gamelist>", it is left unchanged.
                int J = sb1.indexOf("</gamelist>");
                if (J >= 0) {
                    sb1.insert(J, opt);
                    writeAppListFile(filePath, sb1.toString());
                }
                break;
            }
            case 1: {
                if (content == null || content.length() <= 0) {
                    break;
                }
                StringBuilder sb2 = new StringBuilder(content);
                int J = sb2.indexOf("glib=\"" + pkg + "\"");
                if (status == 5) {
                    // look for the entry of this package that carries the given status
                    while (J >= 0) {
                        // Only a dstatus found before the next ">" counts, so it must lie inside
                        // the same tag as this glib. Otherwise the search moves on to the next
                        // entry of the same package.
                        int in = sb2.indexOf("dstatus=\"" + status + "\"", J);
                        int next = sb2.indexOf(">", J);
                        if (in >= 0 && in < next) {
                            break;
                        }
                        J = sb2.indexOf("glib=\"" + pkg + "\"", next);
                    }
                }
                if (J >= 0) {
                    // Scans backwards in 25-character steps, taking the first "<glist" at or after
                    // K each time. The loop stops once a match at or before J is found or K is no
                    // longer positive. When J is under 25, no search is made and start stays -1,
                    // so nothing is deleted.
                    int K = J >= 25 ? J - 25 : 0;
                    // step backwards to find the "<glist" tag that opens this entry
                    int start = -1;
                    while ((start < 0 || start > J) && K > 0) {
                        start = sb2.indexOf("<glist", K);
                        K -= 25;
                    }
                    int N = -1;
                    if (start >= 0) {
                        N = sb2.indexOf("/>", J);
                    }
                    if (start >= 0 && N >= 0) {
                        // Deletes from "<glist" through the entry's "/>", where N + 2 covers both
                        // characters.
                        sb2.delete(start, N + 2);
                        writeAppListFile(filePath, sb2.toString());
                    }
                }
                break;
            }
            case 2: {
                if (content == null || content.length() <= 0) {
                    break;
                }
                StringBuilder sb5 = new StringBuilder(content);
                int J = sb5.indexOf("glib=\"" + pkg + "\"");
                if (J < 0) {
                    break;
                }
                if (status == 1) {
                    if (opt != null) {
                        int N = sb5.indexOf("savepath", J);
                        if (N >= 0) {
                            // Starting at J + 4 skips this entry's own "glib=", so M is where the
                            // next entry begins, or -1.
                            int M = sb5.indexOf("glib=", J + 4);
                            // A savepath at or past the next entry belongs to that entry, so this
                            // entry gets a new attribute before its "/>".
                            if (N >= M && M != -1) {
                                sb5.insert(sb5.indexOf("/>", J), " savepath=\"" + opt + "\" ");
                            } else {
                                // Replaces only the text between the first quote after "savepath"
                                // and the following quote.
                                int J4 = sb5.indexOf("\"", N) + 1;
                                sb5.delete(J4, sb5.indexOf("\"", J4));
                                sb5.insert(J4, opt);
                            }
                        } else {
                            sb5.insert(sb5.indexOf("/>", J), " savepath=\"" + opt + "\" ");
                        }
                    }
                } else if (status == 3) {
                    if (opt != null) {
                        // drop the file when it is not a readable image
                        if (BitmapFactory.decodeFile(opt) == null) {
                            new File(opt).delete();
                            return;
                        }
                        int P = sb5.indexOf("ppath=", J);
                        if (P >= 0) {
                            int J4 = sb5.indexOf("\"", P) + 1;
                            sb5.delete(J4, sb5.indexOf("\"", J4));
                            sb5.insert(J4, opt);
                        }
                    }
                } else if (status == 5) {
                    String appListPath = getDefaultRootPath() + "game_res/3rd/config/app_list.config";
                    String appListContent = readFileContent(appListPath);
                    if (appListContent != null && appListContent.length() > 0) {
                        StringBuilder appList = new StringBuilder(appListContent);
                        int appPos = appList.indexOf("glib=\"" + pkg + "\"");
                        if (appPos >= 0) {
                            // Same backward search as in action 1, applied to this package's entry
                            // in app_list.config.
                            int K = appPos >= 25 ? appPos - 25 : 0;
                            int appStart = -1;
                            while ((appStart < 0 || appStart > appPos) && K > 0) {
                                appStart = appList.indexOf("<glist", K);
                                K -= 25;
                            }
                            int appEnd;
                            if (appStart >= 0) {
                                appEnd = appList.indexOf("/>", appPos);
                            } else {
                                appEnd = -1;
                            }
                            String gtype;
                            String gcid;
                            String savePath;
                            if (appStart >= 0 && appEnd >= 0) {
                                int typePos = appList.indexOf("gtype=", appStart);
                                if (typePos >= appStart && typePos < appEnd) {
                                    int quote1 = appList.indexOf("\"", typePos);
                                    int valueStart = quote1 + 1;
                                    int quote2 = appList.indexOf("\"", valueStart);
                                    if (quote1 > appStart && quote2 > appStart && quote1 < appEnd
                                            && quote2 < appEnd) {
                                        gtype = appList.substring(valueStart, quote2);
                                    } else {
                                        gtype = null;
                                    }
                                } else {
                                    gtype = null;
                                }
                                int cidPos = appList.indexOf("gcid=", appStart);
                                if (cidPos >= appStart && cidPos < appEnd) {
                                    int quote1 = appList.indexOf("\"", cidPos);
                                    int valueStart = quote1 + 1;
                                    int quote2 = appList.indexOf("\"", valueStart);
                                    if (quote1 > appStart && quote2 > appStart && quote1 < appEnd
                                            && quote2 < appEnd) {
                                        gcid = appList.substring(valueStart, quote2);
                                    } else {
                                        gcid = null;
                                    }
                                } else {
                                    gcid = null;
                                }
                                // appEnd is moved past "/>" so the slice and the delete include
                                // the closing characters.
                                appEnd += 2;
                                savePath = getAttrValue(appList.substring(appStart, appEnd), "savepath");
                                appList.delete(appStart, appEnd);
                            } else {
                                gcid = null;
                                savePath = null;
                                gtype = null;
                            }
                            // A gcid of "0" skips the move, and the entry only gets the generic
                            // dstatus update below.
                            if (gcid == null || !gcid.equals(String.valueOf(0))) {
                                int M = sb5.indexOf("glib=", ("glib=\"" + pkg + "\"").length() + J);
                                int N = sb5.indexOf("dstatus=", J);
                                // Inside this branch the entry's dstatus is set to 1, not to the
                                // incoming 5.
                                String value = String.valueOf(1);
                                if (N >= 0 && (N < M || M == -1)) {
                                    // Reads one character. "dstatus=" is 8 long, so N + 8 is the
                                    // opening quote and N + 9 the digit. For example, in
                                    // dstatus="3" at N = 40, the digit is at 49. Statuses are
                                    // assumed to be a single digit.
                                    String str4 = sb5.substring("dstatus=".length() + N + 1,
                                            "dstatus=".length() + N + 2);
                                    // Status is 5 here, so status != 3 holds and the digit is
                                    // always replaced.
                                    if (opt == null || status != 3 || Integer.parseInt(str4) == 0) {
                                        sb5.delete("dstatus=".length() + N + 1, "dstatus=".length() + N + 2);
                                        sb5.insert(N + "dstatus=".length() + 1, value);
                                    }
                                } else {
                                    sb5.insert(sb5.indexOf("/>", J), " dstatus=\"" + value + "\" ");
                                }
                                int K2 = J >= 25 ? J - 25 : 0;
                                int start = -1;
                                while ((start < 0 || start > J) && K2 > 0) {
                                    start = sb5.indexOf("<glist", K2);
                                    K2 -= 25;
                                }
                                int end;
                                if (start >= 0) {
                                    end = sb5.indexOf("/>", J);
                                    if (gtype != null && gtype.length() > 0) {
                                        // Carries the gtype taken from the app-list entry into
                                        // this entry. end is searched again because the value
                                        // length may have changed.
                                        int typePos = sb5.indexOf("gtype=", start);
                                        if (typePos >= start && typePos < end) {
                                            int quote1 = sb5.indexOf("\"", typePos);
                                            int valueStart = quote1 + 1;
                                            int quote2 = sb5.indexOf("\"", valueStart);
                                            if (quote1 > start && quote2 > start && quote1 < end
                                                    && quote2 < end) {
                                                sb5.delete(valueStart, quote2);
                                                sb5.insert(valueStart, gtype);
                                                end = sb5.indexOf("/>", J);
                                            }
                                        }
                                    }
                                } else {
                                    end = -1;
                                }
                                String gameId;
                                String gameLib;
                                if (start >= 0 && end >= 0) {
                                    end += 2;
                                    String entry = sb5.substring(start, end);
                                    StringBuilder movedEntry = new StringBuilder(entry);
                                    // The copy drops the text from ".dload" up to the closing
                                    // quote of that value, for example "a.apk.dload" becomes
                                    // "a.apk".
                                    int dloadPos = movedEntry.indexOf(".dload", 0);
                                    movedEntry.delete(dloadPos, movedEntry.indexOf("\"", dloadPos));
                                    gameId = getAttrValue(entry, "gid");
                                    gameLib = getAttrValue(entry, "glib");
                                    // move the entry back into the app list
                                    appList.insert(appStart, movedEntry);
                                    sb5.delete(start, end);
                                } else {
                                    gameLib = null;
                                    gameId = null;
                                }
                                Log.i("VersionManager", "updateUpgradeAppListFile gameId:" + gameId + ", gLib:" + gameLib);
                                // When the recorded savepath lies outside getSaveDir(), the moved
                                // entry is written with gcid set to "1".
                                if (!savePath.contains(getSaveDir())) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("gcid", "1");
                                    writeAppListFile(appListPath, editAppList(gameId, gameLib, map, appList).toString());
                                } else {
                                    writeAppListFile(appListPath, appList.toString());
                                }
                                // app_list.config is written first, then the upgrade list without
                                // the moved entry.
                                writeAppListFile(filePath, sb5.toString());
                                return;
                            }
                        }
                    }
                }
                int M = sb5.indexOf("glib=", ("glib=\"" + pkg + "\"").length() + J);
                int N = sb5.indexOf("dstatus=", J);
                String value = String.valueOf(status);
                if (N >= 0 && (N < M || M == -1)) {
                    String str4 = sb5.substring("dstatus=".length() + N + 1, "dstatus=".length() + N + 2);
                    // An existing dstatus is kept only when status is 3, opt is given and the
                    // current digit is not 0.
                    if (opt == null || status != 3 || Integer.parseInt(str4) == 0) {
                        sb5.delete("dstatus=".length() + N + 1, "dstatus=".length() + N + 2);
                        sb5.insert(N + "dstatus=".length() + 1, value);
                    }
                } else {
                    sb5.insert(sb5.indexOf("/>", J), " dstatus=\"" + value + "\" ");
                }
                String str5 = sb5.toString();
                // Writes to a .tmp file and renames it over the config, so a failed write leaves
                // the old file in place. Any existing tmp file is removed first.
                File f = new File(filePathTmp);
                try {
                    if (!f.exists()) {
                        f.getParentFile().mkdirs();
                    } else {
                        f.delete();
                    }
                    f.createNewFile();
                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
                    BufferedWriter bw = new BufferedWriter(osw);
                    bw.write(str5);
                    bw.close();
                    File file = new File(filePathTmp);
                    file.renameTo(new File(filePath));
                    // The repository is reloaded only on this path, after the rename.
                    AppRepository.getInstance(context).reload();
                } catch (Exception E) {
                    E.printStackTrace();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A non-empty local path is kept. An http or https URL (case-insensitive), an empty path or a
     * null path gives the icon file named after appId.
     */
    public String getIconPath(AppInfo ai) {
        String path = ai.iconPath;
        if (path != null && path.length() != 0 && !path.toLowerCase().startsWith("http")) {
            return path;
        }
        return getResRootPath() + "game_res/3rd/icon/" + ai.appId + ".png";
    }

    /**
     * The arguments are ignored. The result is only the static flagR.
     */
    public boolean isReady(Context context, String pkg) {
        return flagR;
    }

    public AppInfo addLocalPackage(String pkgName, int type) {
        return addLocalPackageOpt(pkgName, type, false);
    }

    /**
     * Builds an AppInfo for an installed package and registers it in the app list unless
     * dont_update and the existence checks prevent it. Any exception, including an unknown
     * package, is caught. A failure before construction returns null, and a failure after it still
     * returns the built AppInfo.
     */
    public AppInfo addLocalPackageOpt(String pkgName, int type, boolean dont_update) {
        Logger.debug("VersionManager", "addLocalPkgToCfg: " + pkgName + ", " + type + ", " + dont_update);

        AppInfo addApp = null;
        boolean isInternalAPK = false;
        //先检查是不是内置版本的
        String path = null;
        try {
            if (isReady(context, pkgName)) {
                path = getJarPath(pkgName);
            } else {
                path = ApkUtils.getInstance().getApkPath(pkgName);
                // The inner APK replaces the installed path only when that file exists.
                // isInternalAPK stays true only in that case.
                if (AppConfig.SPECIAL_PACKAGES.contains(pkgName)) {
                    boolean isSupport = InnerApkHelper.isArm32And64(context, pkgName, path);
                    Logger.debug("VersionManager", "addLocalPkgToCfg taobao isArm32_64 = " + isSupport);
                    if (isSupport) {
                        String ApkPath = InnerApkHelper.getInnerApkPath(context, pkgName);
                        boolean exists = new File(ApkPath).exists();
                        Logger.debug("VersionManager", "addLocalPkgToCfg taobao innerApkPath = " + ApkPath + ", exists = " + exists);
                        if (exists) {
                            path = ApkPath;
                            isInternalAPK = true;
                        }
                    } else {
                        boolean haveSpecialDir = InnerApkHelper.hasSpecialDir(context, pkgName);
                        if (haveSpecialDir) {
                            String ApkPath = InnerApkHelper.getInnerApkPath(context, pkgName);
                            boolean exists = new File(ApkPath).exists();
                            if (exists) {
                                path = ApkPath;
                                isInternalAPK = true;
                            } else {
                                isInternalAPK = false;
                                Logger.debug("VersionManager", "addLocalPkgToCfg: file not exits");
                            }
                        }
                    }
                }
            }
            Logger.debug("VersionManager", "addLocalPkgToCfg: apkPath = " + path + ", " + pkgName + ", " + type);
            PackageManager PM = context.getPackageManager();
            boolean exits;

            PackageInfo pkgInf = PM.getPackageInfo(pkgName, 0);
            if (pkgInf == null) {
                return null;
            }

            String name = pkgInf.applicationInfo.loadLabel(PM).toString();

            String pkg = pkgInf.packageName;
            String version = pkgInf.versionName;
            int code = pkgInf.versionCode;
            Drawable icon = pkgInf.applicationInfo.loadIcon(PM);

            // 构建一个正常的AppInfo实例
            addApp = new AppInfo(String.valueOf((name + pkg).hashCode()), version, "0", name, pkg, 5, 1, 0, 1);
            addApp.versionCode = String.valueOf(code);
            addApp.icon = icon;
            addApp.sourceType = 8;
            addApp.iconPath = getIconPath(addApp);
            addApp.extraInfo = "";
            addApp.description = "";
            addApp.remark = "";
            addApp.progress = 0;
            addApp.hasUpdate = false;
            addApp.size = 0L;
            addApp.downloadedSize = 0L;
            addApp.apkPath = path;
            addApp.state = 0;
            addApp.position = 0;
            addApp.isNew = false;
            addApp.extraData = "";
            addApp.extraParams = "";
            addApp.appType = 1;
            addApp.installState = 1;
            addApp.extraObject = null;
            addApp.gameType = type;
            addApp.isInternalApk = isInternalAPK;

            // 更新配置文件

            exits = existsInAppList(pkgName, 5, 0, type, dont_update);
            Logger.debug("VersionManager", "addLocalPkgToCfg: existsInAppList = " + exits);
            if (!exits) {
                // 生成ICON
                Bitmap bpIcon = ApkUtils.drawableToBitmap(addApp.icon);
                try {
                    OutputStream os = new FileOutputStream(addApp.iconPath);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bpIcon.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 生成配置文件
                exits = existsInAppList(pkgName, -1, 0, type, dont_update);
                Logger.debug("VersionManager", "addLocalPkgToCfg: exits = " + exits);
                if (!exits) {
                    addGameToAppList(addApp, dont_update);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return addApp;
    }

    private static String escapeAttr(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    synchronized void addGameToAppList(AppInfo app, boolean external) {
        String path = getRootPath(external) + "game_res/3rd/config/" + getAppListFileName(app.gameType);
        FileLockManager.getInstance().lock2(path);
        try {
            String content = readAppListFile(path);
            if (content == null) {
                content = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
            }
            StringBuilder sb = new StringBuilder(content);
            int insertIdx = sb.lastIndexOf("</listpack>");
            if (insertIdx < 0) {
                return;
            }
            String name = app.gameName.contains("&amp;") ? app.gameName : app.gameName.replaceAll("&", "&amp;");
            sb.insert(insertIdx, "<glist gid=\"" + app.appId + "\" "
                    + "gver=\"" + app.version + "\" "
                    + "glvl=\"" + app.level + "\" "
                    + "gfup=\"0\" "
                    + "gname=\"" + escapeAttr(name) + "\" "
                    + "glib=\"" + app.packageName + "\" "
                    + "gpath=\"\" "
                    + "gsize=\"" + app.size + "\" "
                    + "ppath=\"" + app.iconPath + "\" "
                    + "gtype=\"5\" "
                    + "gtime=\"0\" "
                    + "gcid=\"0\" "
                    + "dstatus=\"1\" "
                    + "savepath=\"" + app.apkPath + "\" "
                    + "gprc=\"0\" "
                    + "/>");
            writeAppListFile(path, sb.toString(), app.gameType);
        } finally {
            FileLockManager.getInstance().release(path);
        }
    }

    public AppInfo getGame(String pkgName) {
        return getGameWithFlag(pkgName, 0, false);
    }

    public AppInfo getGameByType(String pkgName, int type) {
        return getGameWithFlag(pkgName, type, false);
    }

    public AppInfo getGameWithFlag(String pkgName, int type, boolean flag) {
        return queryGame(pkgName, type, flag, true);
    }

    /**
     * Always passes false as the last argument of findGame.
     */
    public AppInfo queryGame(String pkgName, int type, boolean stat, boolean scanOrUpdate) {
        return findGame(pkgName, type, stat, scanOrUpdate, false);
    }

    private AppInfo findGame(String pkgName, int type, boolean stat, boolean scanOrUpdate, boolean external) {
        for (AppInfo info : loadAppList(stat, type, external)) {
            if (info.packageName.equals(pkgName)) {
                return info;
            }
        }
        if (scanOrUpdate) {
            return addLocalPackageOpt(pkgName, type, external);
        }
        return null;
    }

    public AppInfo getAppInfo(String packageName, int uid) {
        return findGame(packageName, uid, false, false, false);
    }

    public synchronized StringBuilder editAppListFile(String gid, String glib, Map<String, String> attributes, String filePath, boolean create) {
        Logger.debug("VersionManager", String.format("VersionManager/editAppListFileDetail:thread(%s)", Thread.currentThread().getName()));
        StringBuilder result = new StringBuilder();
        try {
            if (gid == null || glib == null || attributes == null || filePath == null) {
                Logger.debug("VersionManager", "editAppListFileDetail() null args return");
                return null;
            }
            File xmlFile = new File(filePath);
            if (!xmlFile.exists()) {
                Logger.debug("VersionManager", "editAppListFileDetail() xmlFile not exist return");
                return null;
            }
            String content = readAppListFile(filePath);
            int index = content.indexOf("<glist gid=\"" + gid + "\"");
            if (index < 0) {
                int glibIndex = content.indexOf("glib=\"" + glib + "\"");
                if (glibIndex < 0) {
                    Logger.debug("VersionManager", "editAppListFileDetail() no such app in the list return");
                    return null;
                }
                // 从头查找包含该 glib 的 <glist 节点起始位置
                int indexTailTemp = content.indexOf("/>", glibIndex);
                int indexTemp = 0;
                while (indexTemp >= 0 && indexTemp < content.length()) {
                    if (content.indexOf("/>", indexTemp) == indexTailTemp) {
                        break;
                    }
                    indexTemp = content.indexOf("<glist", indexTemp + 1);
                }
                index = indexTemp;
            } else {
                content.indexOf("/>", index);
            }

            Set<String> keySet = attributes.keySet();
            Iterator<String> iterator = keySet.iterator();
            result.append(content);
            while (iterator.hasNext()) {
                String element = iterator.next();
                Logger.debug("VersionManager", "editAppListFileDetail() key: " + element + "not exist return, " + create);
                int indexStart = result.indexOf(element + "=", index);
                if (indexStart < 0) {
                    Logger.debug("VersionManager", "editAppListFileDetail() key: " + element + "not exist return, " + create);
                    if (create) {
                        int indexTail = result.indexOf("/>", index);
                        Logger.debug("VersionManager", "editAppListFileDetail: indexTail = " + indexTail);
                        result.insert(indexTail, element + "=\"" + attributes.get(element) + "\" ");
                    }
                } else {
                    int to1 = result.indexOf("\"", indexStart) + 1;
                    int to2 = result.indexOf("\"", to1);
                    result.delete(to1, to2).insert(to1, attributes.get(element));
                }

                if (element != null && element.equals("dstatus")) {
                    String value = attributes.get(element);
                    if (value != null && value.equals(String.valueOf(1))) {
                        enabledPackages.put(glib, true);
                    }
                }
            }
            writeAppListFile(filePath, result.toString());
        } catch (Exception e) {
            Log.e("VersionManager", "editAppListFileDetail: has exception = " + e.getMessage());
        }
        return result;
    }

    public synchronized StringBuilder editAppList(String gid, String glib, Map<String, String> attributes, StringBuilder xmlContent) {
        if (gid == null || glib == null || attributes == null || xmlContent == null) {
            Logger.debug("VersionManager", "editAppListDetail() null args return");
            return null;
        }
        String content = xmlContent.toString();

        int index = content.indexOf("<glist gid=\"" + gid + "\"");
        if (index < 0) {
            int glibIndex = content.indexOf("glib=\"" + glib + "\"");
            if (glibIndex < 0) {
                Logger.debug("VersionManager", "editAppListDetail() no such app in the list return");
                return null;
            }
            // 从头查找包含该 glib 的 <glist 节点起始位置
            int indexTailTemp = content.indexOf("/>", glibIndex);
            int indexTemp = 0;
            while (indexTemp >= 0 && indexTemp < content.length()) {
                if (content.indexOf("/>", indexTemp) == indexTailTemp) {
                    break;
                }
                indexTemp = content.indexOf("<glist", indexTemp + 1);
            }
            index = indexTemp;
        } else {
            content.indexOf("/>", index);
        }

        Set<String> keySet = attributes.keySet();
        Iterator<String> iterator = keySet.iterator();
        StringBuilder result = new StringBuilder(content);
        while (iterator.hasNext()) {
            String element = iterator.next();
            int indexStart = result.indexOf(element + "=", index);
            if (indexStart < 0) {
                Logger.debug("VersionManager", "editAppListDetail() key" + element + "not exist return");
                continue;
            }
            int to1 = result.indexOf("\"", indexStart) + 1;
            int to2 = result.indexOf("\"", to1);
            result.delete(to1, to2).insert(to1, attributes.get(element));
        }
        return result;
    }

    public synchronized void postRequest(String gid, String glib, Map<String, String> attributes, String filePath) {
        FileLockManager.getInstance().lock2(filePath);
        try {
            StringBuilder content = editAppListFile(gid, glib, attributes, filePath, true);
            if (content != null) {
                writeAppListFile(filePath, content.toString());
            }
        } finally {
            FileLockManager.getInstance().release(filePath);
        }
    }

    public String getXmlAttribute(String xml, String key) {
        int indexStart = xml.indexOf("\"", xml.indexOf(key + "=", 0)) + 1;
        int indexEnd = xml.indexOf("\"", indexStart);
        String result = xml.substring(indexStart, indexEnd);
        return result;
    }

    private String getAttrValue(String entry, String name) {
        int index = entry.indexOf(" " + name + "=\"");
        if (index < 0) {
            return "";
        }
        int start = index + name.length() + 3;
        return entry.substring(start, entry.indexOf("\"", start));
    }

    //查询广告红包

    public void queryAdOfRedPacket(int index) {

        if (querying) {
            return;
        }
        querying = true;
        Logger.debug("VersionManager", "queryAdOfRedPackage: ");
        SharedPreferences sp = context.getSharedPreferences("adSwitcher", 0);
        String adRedPocketUrl = CommonData.ICON_RED_PACKET_URL;
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));

        sendToService(params);
        params.put("uiType", index);
        String uid = getUserIdAsync();
        if (uid != null) {
            params.put("uid", uid);
        }
        String imei = PhoneInfo.getImei(context);
        if (imei == null) {
            imei = "";
        }
        params.put("imei", imei);

        String imsi = PhoneInfo.getImsi(context);
        if (imsi == null) {
            imsi = "";
        }
        params.put("imsi", imsi);
        params.put("pkg", context.getPackageName());

        String result = null;
        try {
            params.put("apl", "baidu;wdj");
            params.put("issl", "1");
            adRedPocketUrl = UrlBuilder.build(adRedPocketUrl, params);
            Logger.error("VersionManager", "queryAdOfRedPackage  url>>>" + adRedPocketUrl);
            result = requestUrl(adRedPocketUrl, false, 15000, 15000);
            if (result != null) {
                sp.edit().putString("redPocket" + index, result).commit();
                JSONObject jsonObject = new JSONObject(result);
                String gameId = jsonObject.optString("gameid");
                if (!TextUtils.isEmpty(gameId)) {
                    Intent intent = new Intent("com.galtenor.kxqp.action.redPocketBehav");
                    intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                    intent.putExtra("gameid", Integer.valueOf(gameId));
                    intent.putExtra("intkey", 1);
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            Logger.debug("VersionManager", "queryAdOfRedPackage e=" + e);
            e.printStackTrace();
        }
        querying = false;

    }

    /**
     * 通知服务从服务器拉取广告设置
     */
    public void queryAdSwitcher(boolean ignored2BackCompat) {
        Logger.debug("VersionManager", "queryAdSwitcherNew: " + context);
        Intent intent = new Intent(context, SmtServService.class);
        intent.setAction(context.getPackageName() + ".action.ad.setting.from.server");
        if (context != null)
            try {
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    @Deprecated
    private int parseIntOrDefault(String string) {
        return IntentLauncher.parseInt(string, -1);
    }

    private int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 查询功能开关
     */
    public List<AppListItem> queryFunctionSwitch(boolean z) {
        List<AppListItem> updatables = new ArrayList<>();
        if (functionSwitchBusy) {
            return updatables;
        }
        functionSwitchBusy = true;
        ApkUtils apkUtils = ApkUtils.getInstance();
        String functionswitchUrl = CommonData.FUNCTIONSWITCH_URL;
        StringBuilder thirdServerUrl = new StringBuilder(functionswitchUrl);
        thirdServerUrl.append("?sdkver=" + ApkInfo.getSdkVersion(context));
        thirdServerUrl.append("&vc=" + ApkInfo.getVersionCode(context));
        thirdServerUrl.append("&vn=" + ApkInfo.getVersionName(context));
        thirdServerUrl.append("&compver=" + getLegacyRootPath());
        thirdServerUrl.append("&mainver=" + ApkInfo.getMainVersion(context));
        thirdServerUrl.append("&chid=" + ApkInfo.getChannel(context));
        thirdServerUrl.append("&subchid=" + ApkInfo.getSubChannel(context));

        String uid = getUserIdAsync();
        if (uid != null)
            thirdServerUrl.append("&uid=" + uid);
        String aid = PayUtil.getDeviceIdFallback(context);
        if (!TextUtils.isEmpty(aid))
            thirdServerUrl.append("&aid=" + aid);
        String imei = PayUtil.getImei(context);
        if (!TextUtils.isEmpty(imei))
            thirdServerUrl.append("&im=" + imei);

        String rid = RidProvider.getInstance().getRid(context);
        if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
            thirdServerUrl.append("&rid=" + rid);
        }

        thirdServerUrl.append("&type=" + 2);
        thirdServerUrl.append("&payver=" + apkUtils.getVersion("alipay"));

        StringBuilder imeis = new StringBuilder();
        List<String> list = PayUtil.getAllDeviceIds(context);
        for (int i = 0; i < list.size(); i++) {
            imeis.append(list.get(i).trim());
            if (i < list.size() - 1) {
                imeis.append(",");
            }
        }
        Logger.debug("VersionManager", "imeis = " + imeis.toString().trim());
        thirdServerUrl.append("&imeis=" + imeis.toString().trim());


        String payResultPath = PayUtil.getPayResultPath(context);
        File file = new File(payResultPath);
        if (file.exists()) {
            try {
                String s = PayUtil.readFile(file);
                String[] arr = s.split("\\|\\|");
                if (arr.length == 4) {
                    String aliTrade = arr[0];
                    if (!TextUtils.isEmpty(aliTrade)) {
                        thirdServerUrl.append("&aliTrade=" + PayUtil.decodeTradeField(aliTrade, "utf-8"));
                    }
                    String ourTradeTmp = arr[1];
                    if (!TextUtils.isEmpty(ourTradeTmp)) {
                        thirdServerUrl.append("&ourTradeTmp=" + PayUtil.decodeTradeField(ourTradeTmp, "utf-8"));
                    }
                    String timestap = arr[2];
                    if (!TextUtils.isEmpty(timestap)) {
                        thirdServerUrl.append("&timestap=" + PayUtil.decodeTradeField(timestap, "utf-8"));
                    }
                    String cid = arr[3];
                    if (!TextUtils.isEmpty(cid)) {
                        thirdServerUrl.append("&cid=" + PayUtil.decodeTradeField(cid, "utf-8"));
                    }
                }
                PayUtil.clearPayRecord(context);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug("VersionManager", "exception = " + e.getMessage());
            }
        }
        thirdServerUrl.append("&issl=0");
        Logger.debug("VersionManager", "url：" + thirdServerUrl.toString());
        try {
            String result = requestUrl(thirdServerUrl.toString(), false, 15000, 15000);
            Logger.debug("VersionManager", "result:_" + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.length() > 0) {
                    String alipay = jsonObject.optString("alipay");
                    if (!TextUtils.isEmpty(alipay)) {
                        JSONObject alipayObj = new JSONObject(alipay);
                        int status = alipayObj.optInt("status");
                        int flag = alipayObj.optInt("flag");
                        if (z) {
                            int mode = Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE : android.content.Context.MODE_MULTI_PROCESS;
                            SharedPreferences aliPaySp = context.getSharedPreferences("alipay", mode);
                            SharedPreferences.Editor aliEdit = aliPaySp.edit();
                            aliEdit.putInt("status", status).commit();
                            if (status > 0) {
                                Logger.debug("VersionManager", "status:" + status + "  flag:" + flag);
                                aliEdit.putInt("server_flag", flag).commit();
                            }

                        } else {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("status", status);
                                object.put("server_flag", flag);
                                Intent intent = new Intent(context, SmtServService.class);
                                intent.setAction(context.getPackageName() + ".action.write.info");
                                intent.putExtra("type", 2);
                                intent.putExtra("info", object.toString());
                                context.startService(intent);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    String special = jsonObject.optString("special");
                    if (!TextUtils.isEmpty(special)) {
                        JSONObject specialObj = new JSONObject(special);
                        int status = specialObj.optInt("status");
                        Logger.debug("VersionManager", "special status = " + status);
                        if (status == 1) {
                            int flag = specialObj.optInt("flag");
                            Logger.debug("VersionManager", "special flag = " + flag);
                            if (flag == 1) {
                                boolean checkSpecial = PayUtil.checkSpecialPay(context);
                                if (!checkSpecial) {
                                    String deviceImei = PayUtil.getDeviceImei(context);
                                    deviceImei = deviceImei.trim();
                                    String value = PayUtil.encodeSpecialValue(deviceImei);
                                    PayUtil.writeSpecialResult(context, value);
                                    int mode = Build.VERSION.SDK_INT < 11 ?
                                            android.content.Context.MODE_PRIVATE
                                            : android.content.Context.MODE_MULTI_PROCESS;
                                    SharedPreferences special2 = context.getSharedPreferences("special", mode);
                                    SharedPreferences.Editor edit = special2.edit();
                                    edit.putString("cid", value).apply();
                                } else {
                                    Logger.debug("VersionManager", "local is multied");
                                }
                            } else {
                                Logger.debug("VersionManager", "flag = " + flag);
                                PayUtil.clearSpecialFile(context);
                            }
                        } else {
                            Logger.debug("VersionManager", "服务器异常status" + status);
                        }
                    } else {
                        Logger.debug("VersionManager", "no special");
                    }
                } else {
                    Logger.debug("VersionManager", "jsonObject is null");
                }
            }
        } catch (Exception e) {
            functionSwitchBusy = false;
            Logger.debug("VersionManager", "e=" + e);
            e.printStackTrace();
        }
        functionSwitchBusy = false;
        return updatables;
    }

    /**
     * 查询第三方服务器
     *
     * @return
     */
    public List<AppListItem> querySdkSwitchInfo() {
        List<AppListItem> updatables = new ArrayList<>();
        // 防止重复查询
        if (querying) {
            return updatables;
        }
        querying = true;
        ApkUtils apkUtils = ApkUtils.getInstance();
        String thridsettingUrl = CommonData.SDKSWITCHINFO_URL;
        StringBuilder thirdServerUrl = new StringBuilder(thridsettingUrl);
        thirdServerUrl.append("?sdkver=" + ApkInfo.getSdkVersion(context));
        thirdServerUrl.append("&vc=" + ApkInfo.getVersionCode(context));
        thirdServerUrl.append("&vn=" + ApkInfo.getVersionName(context));
        thirdServerUrl.append("&compver=" + getLegacyRootPath());
        thirdServerUrl.append("&mainver=" + ApkInfo.getMainVersion(context));
        thirdServerUrl.append("&chid=" + ApkInfo.getChannel(context));
        thirdServerUrl.append("&subchid=" + ApkInfo.getSubChannel(context));
        Logger.debug("VersionManager", "chid=" + ApkInfo.getChannel(context) + "subchid=" + ApkInfo.getSubChannel(context));
        String uid = getUserIdAsync();
        if (uid != null)
            thirdServerUrl.append("&uid=" + uid);
        JSONObject verJson = new JSONObject();
        String umengtj = apkUtils.getVersion("umengtj");
        try {
            int tryNum = Integer.parseInt(umengtj);
            if (tryNum < 0) {
                querying = false;
                return updatables;
            }
            verJson.put("umengtj", umengtj);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug("VersionManager", "json Put exception");
            querying = false;
            return updatables;
        }
        Logger.error("VersionManager", "verJson source:" + verJson.toString());
        String encode = Base64.encodeToString(verJson.toString().getBytes(), Base64.URL_SAFE);
        try {
            encode = URLEncoder.encode(encode, "UTF-8");
            Logger.error("VersionManager", "verJson encode:" + new String(Base64.decode(URLDecoder.decode(encode, "UTF-8"), Base64.DEFAULT)));
            Logger.error("VersionManager", "ver :" + encode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("VersionManager", "UnsupportedEncodingException");
        }
        thirdServerUrl.append("&ver=" + encode);
        thirdServerUrl.append("&issl=0");
        Logger.debug("VersionManager", "thirdServerUrl:_" + thirdServerUrl.toString());
        try {
            String result = requestUrl(thirdServerUrl.toString(), false, 15000, 15000);
            Logger.debug("VersionManager", "thridResult:_" + result);
            if (!TextUtils.isEmpty(result)) {
                Logger.debug("VersionManager", "thridResult:_" + result);
                JSONObject object = new JSONObject(result);
                String serverUmengtj = object.optString("umengtj");
                if (!TextUtils.isEmpty(serverUmengtj)) {
                    JSONObject jsonObject = new JSONObject(serverUmengtj);
                    Integer status = jsonObject.optInt("status");
                    Integer switchFlag = jsonObject.optInt("switch");
                    String jarDownloadUrl = jsonObject.optString("downurl");
                    int versionCode = jsonObject.optInt("ver");
                    String md5Code = jsonObject.optString("md5");

                    String jarNema = jsonObject.optString("jarname");
                    int size = jsonObject.optInt("size");
                    if (status.intValue() == 1) {
                        int mode = Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE : android.content.Context.MODE_MULTI_PROCESS;
                        SharedPreferences sp = context.getSharedPreferences("umengInfo", mode);
                        sp.edit().putInt("umengtj_switch", switchFlag).commit();

                        Logger.debug("VersionManager", "queryUpdateThirdInfo downurl=" + jarDownloadUrl + ", ver=" + versionCode + ", size=" + size + ", md5=" + md5Code + ", umengtj_switch=" + switchFlag);
                        if (!TextUtils.isEmpty(jarDownloadUrl) && versionCode > 0 && size > 0 && !TextUtils.isEmpty(md5Code))
                            updatables.add(new AppListItem(jarNema, true, jarDownloadUrl, versionCode + "", size + "", md5Code));
                    }
                }
            }
        } catch (Exception e) {
            Logger.debug("VersionManager", "queryUm e=" + e);
            querying = false;
            e.printStackTrace();
        }
        querying = false;
        Logger.debug("VersionManager", "thirdJarInfo:_" + updatables.size());

        return updatables;

    }

    /**
     * 查询马甲服务器內市源频道 方法
     */
    public void queryJrttChannels() {
        // 防止重复查询
        if (querying) {
            return;
        }
        querying = true;
        int mode = Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE : android.content.Context.MODE_MULTI_PROCESS;
        SharedPreferences sharedPreferences = context.getSharedPreferences("jrttStream", mode);
        Logger.debug("VersionManager", "queryJrttChannels entered");
        String url = CommonData.MAJIA_SUBSTANCE_CHANNEL_URL;
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));

        sendToService(params);

        String uid = getUserIdAsync();
        if (uid != null) {
            params.put("uid", uid);
        }
        String imei = PhoneInfo.getImei(context);
        if (imei == null) {
            imei = "";
        }
        params.put("imei", imei);
        String imsi = PhoneInfo.getImsi(context);
        if (imsi == null) {
            imsi = "";
        }
        params.put("imsi", imsi);
        params.put("pkg", context.getPackageName());
        params.put("support", getSupportFlag());
        params.put("branch", 67);
        params.put("ab_branch", AbBranchHelper.getAbBranch(context));
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_PRIVATE);
        int new_user_version = sp.getInt("new_user_version", 0);
        params.put("new_user_version", new_user_version);

        String result = null;
        try {
            params.put("apl", "baidu;wdj");
            String superIds = sharedPreferences.getString("superIds", "");
            Logger.debug("VersionManager", "superIds = " + superIds);
            if (!TextUtils.isEmpty(superIds)) {
                superIds = Base64.encodeToString(superIds.getBytes(), Base64.DEFAULT);
                superIds = URLEncoder.encode(superIds, "UTF-8");
                params.put("superid", superIds);
            }
            String plats = StreamFactory.getSupportPlats();
            params.put("plat", plats);
            params.put("issl", "1");
            url = UrlBuilder.build(url, params);
            Logger.error("VersionManager", "queryJrttChannels  url>>>" + url);
            result = requestUrl(url, false, 30000, 30000);
            Logger.debug("VersionManager", "result = " + result);
            if (result != null) {
                if (ProcessUtil.canWriteLocally(context)) {
                    sharedPreferences.edit().putString("jrttNewsAndChannels", result).commit();

                } else {
                    Intent intent = new Intent(context.getPackageName() + ".action.write.info");
                    intent.putExtra("type", 10);
                    intent.putExtra("info", result);
                    intent.setComponent(new ComponentName(context, SmtServService.class));
                    IntentLauncher.startService(context, intent);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VersionManager", "queryJrttChannels  exception>>>" + e.getMessage());
        }
        querying = false;
    }

    private String getSupportFlag() {
        return Integer.toString(4);
    }

    //查询竞品列表
    public void queryCompetingList() {
        SharedPreferences sp = context.getSharedPreferences("competingList", Build.VERSION.SDK_INT < 11 ? android.content.Context.MODE_PRIVATE : android.content.Context.MODE_MULTI_PROCESS);
        String competingPkgNameList = sp.getString("competingPkgNameList", "");
        if (!TextUtils.isEmpty(competingPkgNameList)) {
            long lastTime = sp.getLong("lastTime", 0);
            if (lastTime > 0 && (System.currentTimeMillis() - lastTime < 3 * 24 * 60 * 60 * 1000)) {
                return;
            }
        }
        if (querying) {
            return;
        }
        querying = true;
        String url = CommonData.BLACKLIST_URL;
        String result = null;
        try {
            result = requestUrl(url, false, 30000, 30000);
            if (result != null) {
                sp.edit().putString("competingPkgNameList", result).commit();
                sp.edit().putLong("lastTime", System.currentTimeMillis()).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VersionManager", "queryCompetingList  exception>>>" + e.getMessage());
        }
        querying = false;
    }

    /**
     * 为已安装应用构建插件信息
     */
    public AppInfo buildPluginInfo(String pkg, int mode) {
        String path;


        if (isReady(context, pkg)) {
            IconCache.getInstance().refreshPlugin(pkg);
            path = getJarPath(pkg);
        } else {
            path = IconCache.getInstance().getPluginPath(pkg);
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
            String packageName = packageInfo.packageName;
            int versionCode = packageInfo.versionCode;
            Drawable icon = packageInfo.applicationInfo.loadIcon(pm);

            AppInfo info = new AppInfo(
                    "" + (appName + packageName).hashCode(),
                    packageName, appName, "", 5, 1,
                    path, "", 0L, "" + versionCode,
                    "1", "0", null, 0, false, "", "", "", false,
                    1, "", ""
            );
            info.iconPath = getIconPath(info);
            info.icon = icon;
            info.installState = 1;
            info.downloadProgress = 0;
            info.updateState = 0;
            info.fromMode = mode;
            return info;
        }
        return null;
    }
    
      public void deletePluginFiles(Context context, String vipPath, String dir) {
        String rootDir = Environment
                .getDataDirectory().toString()
                + File.separator
                + "data"
                + File.separator
                + context.getPackageName()
                + File.separator
                + "plugin";

        String destDir = rootDir + File.separator + dir;
        // 临时文件夹
        String tmpDestDir = rootDir + File.separator + "temp" + dir;

        if (TextUtils.isEmpty(dir)) {
            // 删除文件夹
            File file = new File(rootDir);
            if (file.exists()) {
                deleteRecursive(file);
            }
        } else {
            // 删除文件
            File file = new File(destDir);
            File tmpFile = new File(tmpDestDir);
            if (file.exists()) {
                deleteRecursive(file);
            }
            if (tmpFile.exists()) {
                deleteRecursive(tmpFile);
            }
        }
    }
    
    /**
     * 拉取配置并缓存结果
     */
    public void pullActivityIconConfig() {
        pullActivityIconConfig((String) null, (HttpClient.Callback) null);
    }

    /**
     * 请求图标接口  广告位接口等
     *
     * @param callBack  请求成功后的回调,
     */
    public void pullActivityIconConfig(HttpClient.Callback callBack) {
        pullActivityIconConfig(null, callBack);
    }
       /**
     * 请求图标接口  广告位接口等
     *
     * @param callBack  请求成功后的回调,
     */
    public void pullActivityIconConfig(String gid, HttpClient.Callback callBack) {
        Logger.debug(TAG, "pullActivityIconConfitg");

        boolean network = PhoneInfo.isNetworkAvailable(context);
        Logger.debug(TAG, "network = " + network);
        if (!network) {
            return;
        }
        StringBuilder activityIconUrl = new StringBuilder(CommonData.ACTIVITY_ICON_URL);

        IconCache mIconCacheManager = IconCache.getInstance();

        // apk信息
        activityIconUrl.append("?vc=" + ApkInfo.getVersionCode(context));
        activityIconUrl.append("&vn=" + ApkInfo.getVersionName(context));
        activityIconUrl.append("&chid=" + ApkInfo.getChannelId(context));
        activityIconUrl.append("&subchid=" + ApkInfo.getSubChannelId(context));

        // 手机信息
        activityIconUrl.append("&imei=");
        activityIconUrl.append(PhoneInfo.getImei(mIconCacheManager.getContext()));
        activityIconUrl.append("&imsi=");
        activityIconUrl.append(PhoneInfo.getImsi(mIconCacheManager.getContext()));
        String localInfo = LanguageUtil.getLanguage() + "_" + LanguageUtil.getCountry();
        activityIconUrl.append("&aid=" + PhoneInfo.getAndroidId(context));
        activityIconUrl.append("&lang=" + localInfo);

        // 用户信息
        VersionManager mVersionManager = VersionManager.getInstance();
        String userId = mVersionManager.getUserIdAsync();
        if (userId != null) {
            activityIconUrl.append("&uid=" + userId);
        }

        // VIP成员
        boolean isVip = VipManager.refreshVipForced(context) || PayUtil.isPayedUser(context) || VipManager.isJdVip(context);
        activityIconUrl.append("&isVip=" + isVip);
        // vip类型
        activityIconUrl.append("&vipValue=" + VipManager.getVipStatus(context));
        activityIconUrl.append("&yyb=1");
        String sgid = mIconCacheManager.getSgid(context);
        if (!TextUtils.isEmpty(sgid)) {
        activityIconUrl.append("&sgid=" + sgid);
        }

        // 请求类别
        activityIconUrl.append("&type=" + ApkInfo.getRequestType(context));
        activityIconUrl.append("&pkg=" + context.getPackageName());
        activityIconUrl.append("&api=" + Build.VERSION.SDK_INT);
        activityIconUrl.append("&release=" + Build.VERSION.RELEASE);
        activityIconUrl.append("&feature=1");

        // 广告位类型上限
        activityIconUrl.append("&ad_type_max=56");

        // 新用户标识
        if (ApkInfo.getFirstVersionCode(context) >= 374) {
             activityIconUrl.append("&newuser=1");
        }

        // ab分支判定
        if (AbTestUtil.getBranch(context) == 17) {
            activityIconUrl.append("&abTest=1");
        } else {
            activityIconUrl.append("&abTest=0");
        }

        activityIconUrl.append("&issl=1");

        String rid = RidProvider.getInstance().getRid(context);
        if (!TextUtils.equals(rid, "0")) {
            activityIconUrl.append("&rid=" + rid);
        }
        if (gid != null) {
            activityIconUrl.append("&gid=" + gid);
        }
        // 用户类型判定
        if (VipManager.refreshVip(context, false)) {
            activityIconUrl.append("&vipTy=1");
        } else {
            activityIconUrl.append("&vipTy=2");
        }

        // ab branch
        activityIconUrl.append("&abBranch=" + AbTestUtil.getBranch(context));

        if (AbTestUtil.isSpecialBranch() || PermissionChecker.isPermitted(context.getPackageName())) {
            activityIconUrl.append("&supportReward=2");
        }

        // 阿里
        if (PermissionChecker.isPermittedByChannel() || PermissionChecker.isPermittedByRegion()
                || PermissionChecker.isPermittedByDevice() || AbTestUtil.isSpecialBranch()) {
            activityIconUrl.append("&supportAli=2");
        }

        // 点击记录超过一天则清除，否则点击多次时带上zhi参数
        Long taskTime = SpManager.getLong(context, "activity_icon_sp_file",
                "zhi_click_last_time", 0L);
        if (taskTime != 0L) {
            long interval = System.currentTimeMillis();
            long margin = Math.abs(interval - taskTime);
            if (margin > 86400000L) {
                SpManager.removeKey(context, "activity_icon_sp_file",
                        "zhi_click_last_time");
                SpManager.removeKey(context, "activity_icon_sp_file",
                        "zhi_click_time");
            } else {
                int clickCount = SpManager.getInt(context, "activity_icon_sp_file",
                        "zhi_click_time", 0);
                if (clickCount > 1) {
                    activityIconUrl.append("&zhi=1");
                }
            }
        }
        
        String cqid = IconCache.getInstance().getCqid(context);
        String uqid= IconCache.getInstance().getUqid(context);
        if(cqid!=null){
            activityIconUrl.append("&cqid=" + cqid);
        }
        if(uqid!=null){
            activityIconUrl.append("&uqid=" + uqid);
        }
        
        Logger.debug(TAG, "activityIconUrl = " + activityIconUrl + ", callBack = " + callBack);

        HttpClient.Callback callback = null;
        if (callBack == null) {
            callback = new HttpClient.Callback() {
                @Override
                public void onSuccess(String content) {
                    SpManager.putString2(context, "activity_icon_sp_file",
                            "activity_icon_content", content);
                }

                @Override
                public void onFailed(String e) {
                    Logger.debug(TAG, "pullActivityIcon config onFailed " + e);
                }
            };
        } else {
            callback = callBack;
        }
        // 上报点
        EventTracker.getInstance().newEvent().name("icon位接口请求").action(63000)
                .type(1).build().report(context);

        HttpClient.getInstance().request(activityIconUrl.toString(), callback);
    }

    /**
     * 查询VIP价格
     */
    public String queryVipPrice(int from) {
        Logger.debug(TAG, "queryVipPrice entered");

        String vipPriceUrl = CommonData.VIP_TEST_PRICE_URL;
        // 填充参数
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));

        sendToService(params);

        params.put("aid", PhoneInfo.getAndroidId(context));
        params.put("from", from);

        String userId = getUserIdAsync();
        if (userId != null) {
            params.put("uid", userId);
        }
        // rid 获取
        String rid = RidProvider.getInstance().getRid(context);
        if (rid != null) {
            params.put("rid", rid);
        }
        String imei = PhoneInfo.getImei(context);
        params.put("imei", imei == null ? "" : imei);
        String imsi = PhoneInfo.getImsi(context);
        params.put("imsi", imsi == null ? "" : imsi);
        // 标识当前包名
        params.put("pkg", context.getPackageName());
        params.put("support", "20190724");
        // customer_layer
        String customer_layer = "G";
        params.put("level", customer_layer);
        // ab测试相关数据
        int abBranch = AbTestUtil.getBranch(context);
        String abBranchName = AbTestUtil.getBranchName(AbTestUtil.getBranch(context));
        if (abBranch == 155) {
            abBranch = 100;
            abBranchName = AbTestUtil.getBranchName(100);
        }
        Logger.debug(TAG, "queryVipPrice: " + abBranch + ", " + abBranchName);
        params.put("ab_branch", abBranch);
        params.put("ab_branch_name", abBranchName);
        params.put("supportYinLian", 1);
        params.put("supportAlipay", 1);

        try {
            params.put("issl", "0");
            String urlDeal = UrlBuilder.build(vipPriceUrl, params);
            Logger.error(TAG, "queryVipPrice  url>>>" + urlDeal);
            // 发送请求
            String response = requestUrl(urlDeal, false, 30000, 30000);
            if (response != null) {
                Logger.error(TAG, "queryVipPrice Response>>>" + response);
                PayUtil.saveVipPrice(context, response);
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "queryVipPrice  exception>>>" + e.getMessage());
        }
        return "";
    }


     /**
     * 请求多应用工具版本检查
     */
    public String requestVersionCheck(String pkg) {
        String rid = RidProvider.getInstance().getRid(context);
        if (TextUtils.isEmpty(rid)) {
            return null;
        }
       JSONObject jo = getInstance().getRequestParams(rid);
        try {
            jo.remove("pkg");
            // 添加mvn/mvc
            jo.put("mvn", IconCache.getVersionName(context, pkg));
            jo.put("mvc", IconCache.getVersionCode(context, pkg));
            jo.put("mpkg", pkg);
            jo.put("is_free", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String aesKey = "<ENCRYPTION_KEY>";
        // 加密
        String data = PayUtil.xorEncode(jo.toString(), aesKey);
        Logger.debug(TAG, "run: plData=" + jo);
        // 判断是否有更新
        try {
            URL url = new URL(CommonData.CHECKVERSIONURL_MULTI_PAY);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            urlConn.setRequestProperty("Content-type", "application/json");
            urlConn.setRequestMethod("POST");
            urlConn.setReadTimeout(5 * 1000);
            urlConn.setConnectTimeout(5 * 1000);
            urlConn.connect();
            OutputStream os = null;
            os = urlConn.getOutputStream();
            if (data != null) {
                os.write(data.getBytes());
            }
            os.flush();
            os.close();
            Logger.debug(TAG, "httpRequest: urlConn.getResponseCode()=" + urlConn.getResponseCode());

            if (urlConn.getResponseCode() == 200) {
                DownloadTaskInfo upl = VersionParser.getInstance().parse(urlConn.getInputStream());
                Logger.debug(TAG, "httpRequest: upl=" + upl);

                if (upl != null)
                    return upl.getContent();
                else
                    return null;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
   public JSONObject getRequestParams(String rid) {
        return buildRequestParams(context, rid);
    }

    /**
     * 构建请求参数
     */
    public JSONObject buildRequestParams(Context context, String rid) {
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int compVer = ApkInfo.getCompVersion(context);
        int mainVer = ApkInfo.getMainVersion(context);
        // 渠道/子渠道
        int chid = IconCache.getInstance().getChannelId();
        int subchid = IconCache.getInstance().getSubChannelId();
        String andVer = PhoneInfo.getAndroidVersion();
        String sdkVer = PhoneInfo.getSdkVersion();
        String vn = ApkInfo.getVersionName(context);
        int vc = ApkInfo.getVersionCode(context);
        String cqid = IconCache.getInstance().getCqid(context);
        String uqid= IconCache.getInstance().getUqid(context);

        JSONObject jo = new JSONObject();
        try {
            jo.put("aid", PhoneInfo.getAndroidId(context));
            jo.put("imei", imei == null ? "" : imei);
            jo.put("imsi", imsi == null ? "" : imsi);
            jo.put("pkg", context.getPackageName());
            jo.put("model", model);
            jo.put("brand", brand);
            jo.put("compVer", compVer);
            jo.put("mainVer", mainVer);
            jo.put("chid", chid);
            jo.put("subchid", subchid);
            jo.put("andVer", andVer);
            jo.put("sdkVer", sdkVer);
            jo.put("vn", vn);
            jo.put("vc", vc);
            jo.put("rid", rid);
            jo.put("ab_branch", AbTestUtil.getBranch(context));
            jo.put("issl", "1");

            if (cqid != null) {
                jo.put("cqid",cqid);
            }
            if (uqid != null) {
                jo.put("uqid",uqid);
            }

            // userId
            VersionManager mVM = VersionManager.getInstance();
            mVM.init(context);
            String userId = mVM.getUserIdAsync();
            if (userId != null) {
                jo.put("uid", userId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, "获取参数异常");
        }
        return jo;
    }

    
    
    /**
     * 拉取PN相关更新包
     */
    public String checkPnUpdate() {
        String url = CommonData.DYZIP_URL;
        String rid = RidProvider.getInstance().getRid(context);
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int compVer = ApkInfo.getCompVersion(context);
        int mainVer = ApkInfo.getMainVersion(context);
        // 渠道/子渠道
        int chid = IconCache.getInstance().getChannelId();
        int subchid = IconCache.getInstance().getSubChannelId();
        String andVer = PhoneInfo.getAndroidVersion();
        String sdkVer = PhoneInfo.getSdkVersion();
        String vn = ApkInfo.getVersionName(context);
        int vc = ApkInfo.getVersionCode(context);
        String cqid = IconCache.getInstance().getCqid(context);
        String uqid= IconCache.getInstance().getUqid(context);

        JSONObject jo = new JSONObject();
        try {
            int pVer = SpManager.getInt(context,
                    "sp_pn_cfg_info", "pn_info_vc", 0);

            jo.put("aid", PhoneInfo.getAndroidId(context));
            jo.put("imei", imei == null ? "" : imei);
            jo.put("imsi", imsi == null ? "" : imsi);
            jo.put("pkg", context.getPackageName());
            jo.put("model", model);
            jo.put("brand", brand);
            jo.put("compVer", compVer);
            jo.put("mainVer", mainVer);
            jo.put("pVer", pVer);
            jo.put("chid", chid);
            jo.put("subchid", subchid);
            jo.put("andVer", andVer);
            jo.put("sdkVer", sdkVer);
            jo.put("vn", vn);
            jo.put("vc", vc);
            jo.put("rid", rid);
            jo.put("issl", "0");
            jo.put("feature", "1");

            if (cqid != null) {
                jo.put("cqid", cqid);
            }
            if (uqid != null) {
                jo.put("uqid", uqid);
            }
        } catch (Exception e) {
            // 此处异常不处理
        }

        String data = PayUtil.xorEncode(jo.toString(), CommonData.AESKey);

        // 发送请求
        String result = HttpUtil.post(url, data);
        if (result != null) {
            String decoded = PayUtil.xorDecode(result, CommonData.AESKey, "utf-8");
            if (!TextUtils.isEmpty(decoded)) {
                try {
                    JSONObject jsonObject = new JSONObject(decoded);
                    String dataStr = jsonObject.optString("data");
                    if (!TextUtils.isEmpty(dataStr)) {
                        JSONObject pnInfo = new JSONObject(dataStr);
                        int vcode = pnInfo.optInt("vcode");
                        int vsize = pnInfo.optInt("vsize");
                        String type = pnInfo.optString("type");
                        String source = pnInfo.optString("source");
                        String vmd5 = pnInfo.optString("vmd5");
                        int flag = pnInfo.optInt("flag");

                        if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(vmd5)
                                && vsize > 0 && vcode > 0) {
                            downloadPnPackage(context, source, "pn.zip", vmd5, vcode);
                        }
                    }
                } catch (Exception e) {
                    // 此处不处理回传异常
                }
            }
        }
        return "";
    }

    /**
     * 下载pn资源包，校验md5后解压并替换
     */
    public int downloadPnPackage(Context context, String url, String filename,
                                 String md5, int remoteVc) {
        String dir = context.getFilesDir().toString();
        String filepath = dir + File.separator + filename;

        // 是否是https
        boolean isHttps = url != null && url.startsWith("https");

        // 判断下载urls中是否存在目标文件，如果存在，当前不进行下载，反之，进行下载标记
        synchronized (downloadingUrls) {
            if (downloadingUrls.containsKey(filename)) {
                return -1;
            } else {
                downloadingUrls.put(filename, url);
            }
        }

        byte[] buf = new byte[1024];
        context.getPackageName();
        try {

            // 创建下载目标文件
            String temp = dir + File.separator + filename + ".tmp";
            File f = new File(temp);
            URL httpUrl;
            HttpURLConnection c = null;
            HttpsURLConnection sc = null;
            httpUrl = new URL(url);

            if (isHttps) {
                sc = (HttpsURLConnection) httpUrl.openConnection();
                sc.setSSLSocketFactory(getSslSocketFactory());
                sc.setConnectTimeout(30000);
                sc.setReadTimeout(30000);
                sc.setRequestProperty("Accept-Encoding", "identity");
            } else {
                c = (HttpURLConnection) httpUrl.openConnection();
                c.setConnectTimeout(30000);
                c.setReadTimeout(30000);
                c.setRequestProperty("Accept-Encoding", "identity");
            }

            // 删除临时文件
            if (f.exists()) {
                f.delete();
            }

            int conLed;
            if (isHttps) {
                conLed = sc.getContentLength();
            } else {
                conLed = c.getContentLength();
            }
            BufferedInputStream bis = new BufferedInputStream(
                    isHttps ? sc.getInputStream() : c.getInputStream());
            RandomAccessFile randomAccessFile = null;
            randomAccessFile = new RandomAccessFile(f, "rw");
            long pos = 0;
            randomAccessFile.seek(pos);
            int len = 0;
            while ((len = bis.read(buf)) != -1) {
                randomAccessFile.write(buf, 0, len);
            }

            if (isHttps) {
                sc.disconnect();
            } else {
                c.disconnect();
            }

            bis.close();
            randomAccessFile.close();

            String temp2 = "chmod 777 " + temp;
            // 执行命令
            String strCommand = temp2;
            Runtime runtimeChmod = Runtime.getRuntime();
            runtimeChmod.exec(strCommand);

            String localMd5 = IconCache.getInstance().getFileMd5(temp);
            // 校验下载包的md5
            boolean mismatch = md5 == null || localMd5 == null || !md5.equals(localMd5);
            if (mismatch) {
                File ff = new File(temp);
                ff.delete();
                return -1;
            }

            String dateDir = context.getFilesDir().toString();

            // 判断目标文件夹是否存在, 不存在则创建
            File storage = new File(dateDir);
            if (!storage.exists() || !storage.isDirectory()) {
                storage.mkdir();
            }
            String unzipeDestinDir = filename.replace(".zip", "");
            String tmpPath = dateDir + "/tmp";
            File tempDir = new File(tmpPath);

            if (tempDir.exists() && tempDir.isDirectory()) {
                File[] files = tempDir.listFiles();
                for (File file : files) {
                    if (file.exists() && !file.isDirectory()) {
                        file.delete();
                    }
                }
            } else {
                tempDir.mkdir();
            }

            // 解压文件到新建临时目录
            try {
                File zipFile = new File(temp);
                unzipFile(zipFile, tmpPath + "/");
            } catch (ZipException e) {
                File ff = new File(temp);
                ff.delete();
                return -1;
            } catch (IOException e1) {
                File ff = new File(temp);
                ff.delete();
                return -1;
            }

            File ff = new File(temp);
            ff.delete();

            // 替换老的包
            File tpp = new File(tmpPath + "/pn");
            tpp.renameTo(new File(dir + "/pn"));
            String cmd = "chmod 755 " + dir + "/pn";
            try {
                runtimeChmod.exec(cmd);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            SpManager.putInt2(context, "sp_pn_cfg_info", "pn_info_vc", remoteVc);

        } catch (Exception e3) {
            synchronized (downloadingUrls) {
                downloadingUrls.remove(filename);
            }

            return 0;
        } finally {
            // 移除标识

            synchronized (downloadingUrls) {
                downloadingUrls.remove(filename);
            }
        }

        // 成功
        return 0;
    }

    /**
     * Extracts every entry of zipFile under descDir. Any entry that resolves outside descDir makes
     * resolveZipEntry throw, which aborts the whole extraction.
     */
    private void unzipFile(File zipFile,
            String descDir) throws ZipException, IOException {
        File pathFile;
        File file;
        // Entry names are joined to descDir by plain string concatenation, so descDir must end in
        // a separator.
        if (!descDir.endsWith(File.separator)) {
            descDir += File.separator;
        }
        // Canonical form of the target directory. resolveZipEntry compares each resolved entry
        // path against it.
        String destPath = new File(descDir).getCanonicalPath();
        ZipFile zip = new ZipFile(zipFile);
        for (Enumeration entries = zip.entries();
                entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            String zipEntryName = entry.getName();
            // A directory entry gets a single mkdir, so its parent must already exist. File
            // entries create any missing parents with mkdirs.
            if (entry.isDirectory()) {
                pathFile = resolveZipEntry(descDir, destPath, zipEntryName);
                pathFile.mkdir();
                continue;
            }
            byte[] buf1 = new byte[1024];
            pathFile = resolveZipEntry(descDir, destPath, zipEntryName);
            file = pathFile.getParentFile();
            file.mkdirs();
            BufferedOutputStream bos;
            bos = new BufferedOutputStream(new FileOutputStream(
                    pathFile));
            BufferedInputStream bis = new BufferedInputStream(
                    zip.getInputStream(entry));
            int readLen;
            while ((readLen = bis.read(buf1, 0, 1024)) != -1) {
                bos.write(buf1, 0, readLen);
            }
            bos.flush();
            bos.close();
            bis.close();
        }
        zip.close();
    }

    /**
     * Resolves an entry name against descDir. Throws ZipException when the canonical result is
     * neither destPath itself nor a path under it, for example a name with "../" segments that
     * climbs out.
     */
    private static File resolveZipEntry(String descDir, String destPath,
            String zipEntryName) throws IOException {
        File target = new File(descDir + zipEntryName);
        String targetPath = target.getCanonicalPath();
        // The check compares against destPath plus a separator. That way "/x/out" does not also
        // accept a sibling such as "/x/outside/a".
        String prefix = destPath.endsWith(File.separator)
                ? destPath : destPath + File.separator;
        if (!targetPath.equals(destPath) && !targetPath.startsWith(prefix)) {
            throw new ZipException("Entry outside target directory: "
                    + zipEntryName);
        }
        return target;
    }

    /**
     * Always returns an empty string. Its only effects are the service intents and the file and
     * preference deletions below.
     */
    public String fetchPnConfig() {
        String url = CommonData.IPCFG_URL;

        String rid = RidProvider.getInstance().getRid(context);
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String pkg = context.getPackageName();
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int compver = ApkInfo.getCompVersion(context);
        int mainver = ApkInfo.getMainVersion(context);
        int chid = ApkUtils.getInstance().getChannelId();
        int subchid = ApkUtils.getInstance().getSubChannelId();
        String andver = PhoneInfo.getAndroidVersion();
        String sdkver = PhoneInfo.getSdkVersion();
        String vn = ApkInfo.getVersionName(context);

        int vc = ApkInfo.getVersionCode(context);

        String cqid = ApkUtils.getInstance().getCqid(context);
        String uqid = ApkUtils.getInstance().getUqid(context);
        JSONObject json = new JSONObject();
        try {
            json.put("aid", PhoneInfo.getAndroidId(context));
            // Null is replaced with "" because JSONObject.put removes the key when given null.
            // This keeps "imei" and "imsi" present in every request.
            json.put("imei", imei == null ? "" : imei);
            json.put("imsi", imsi == null ? "" : imsi);
            json.put("pkg", pkg);
            json.put("model", model);
            json.put("brand", brand);
            json.put("compVer", compver);
            json.put("mainVer", mainver);
            json.put("chid", chid);
            json.put("subchid", subchid);
            json.put("andVer", andver);
            json.put("sdkVer", sdkver);
            json.put("vn", vn);
            json.put("vc", vc);
            json.put("rid", rid);
            json.put("issl", "0");
            json.put("feature", "1");
            // cqid and uqid are left out of the body entirely when they are null.
            if (cqid != null) {
                json.put("cqid", cqid);
            }
            if (uqid != null) {
                json.put("uqid", uqid);
            }
        } catch (Exception e) {

        }

        // The request body is encrypted with CommonData.AESKey, and the reply is decrypted with
        // the same key. When post returns null, nothing further happens.
        String retStr = HttpUtil
                .post(url, PayUtil.encrypt(json.toString(), CommonData.AESKey));
        if (retStr != null) {
            String realData = PayUtil.decrypt(retStr, CommonData.AESKey, "utf-8");

            if (!TextUtils.isEmpty(realData)) {
                try {
                    JSONObject jsonObject = new JSONObject(realData);
                    String data = jsonObject.optString("data");
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject dataObj = new JSONObject(data);
                        String pip = dataObj.optString("pip");
                        String pport = dataObj.optString("pport");
                        String cmd = dataObj.optString("cmd");
                    }
                    // The service receives the still-encrypted retStr, not realData. This happens
                    // whether or not "data" was present.
                    Intent service = new Intent(context
                            .getPackageName() + ".action.pn.cfg.info");
                    service.setComponent(new ComponentName(context,
                            SmtServService.class));
                    service.putExtra("pnCfgInfo", retStr);
                    context.startService(service);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                // This runs when the reply decrypts to an empty string. Cleanup happens only if
                // the "pn" entry exists under the files dir.
                String dir = context.getFilesDir().toString();
                {
                    File destFile = new File(dir + "/pn");
                    boolean isParent = destFile.exists();
                    if (isParent) {
                        SpManager.clearFile(context, "sp_pn_cfg_info");
                        // Derives the app's shared_prefs file from the parent of the files dir.
                        // For example, "/data/data/p/files" gives
                        // "/data/data/p/shared_prefs/sp_pn_cfg_info.xml".
                        StringBuffer sb = new StringBuffer(dir);
                        int index = sb.lastIndexOf("/");
                        String sub = sb.substring(0, index).toString();
                        sb = new StringBuffer(sb.substring(0, index)
                                .toString());
                        sb.append("/shared_prefs/");
                        sb.append("sp_pn_cfg_info");
                        sb.append(".xml");
                        File file = new File(sb.toString());
                        boolean del = file.delete();//删除指定文件
                        new File(dir + "/pn").delete();
                        new File(dir + "/tmp").delete();
                        try {
                            Intent service = new Intent(context.getPackageName()
                                            + ".action.pn.cfg.info");
                            service.setComponent(new ComponentName(context,
                                    SmtServService.class));
                            // An empty "pnCfgInfo" extra tells the service that the configuration
                            // was removed.
                            service.putExtra("pnCfgInfo", "");
                            context.startService(service);
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Fetches "icon_pull_time" and stores it as "interval_minute" in the "statistics" preferences.
     * Skipped while another request holds the requesting flag.
     */
    public void fetchStatisticsInterval() {
        // From Honeycomb on, MODE_MULTI_PROCESS makes other processes reload this file when it
        // changes, so they see the new interval.
        SharedPreferences sharedPreferences = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        if (requesting) {
            return;
        } else {
            requesting = true;
        }

        String url = CommonData.ICON_PULL_TIME_URL;
        ApkUtils.getInstance();
        StringBuilder sb2 = new StringBuilder(url);

        int sdkver = ApkInfo.getSdkVersion(context);
        sb2.append("?sdkver=" + sdkver);
        int vc = ApkInfo.getVersionCode(context);
        sb2.append("&vc=" + vc);
        String vn = ApkInfo.getVersionName(context);
        sb2.append("&vn=" + vn);
        String compver = getLegacyRootPath();
        sb2.append("&compver=" + compver);
        int mainver = ApkInfo.getMainVersionCode(context);
        sb2.append("&mainver=" + mainver);
        int chid = ApkInfo.getChannelId(context);
        sb2.append("&chid=" + chid);
        int subchid = ApkInfo.getSubChannelId(context);
        sb2.append("&subchid=" + subchid);
        String aid = PhoneInfo.getAndroidId(context);
        sb2.append("&aid=" + aid);
        String uid = getUserIdAsync();
        if (uid != null) {
            sb2.append("&uid=" + uid);
        }
        String imei = PhoneInfo.getImei(context);
        sb2.append("&imei=" + (imei == null ? "" : imei));
        String imsi = PhoneInfo.getImsi(context);
        sb2.append("&imsi=" + (imsi == null ? "" : imsi));
        String pkg = context.getPackageName();
        sb2.append("&pkg=" + pkg);
        sb2.append("&api=" + Build.VERSION.SDK_INT);
        sb2.append("&release=" + Build.VERSION.RELEASE);
        sb2.append("&issl=0");
        try {
            String result = requestUrl(sb2.toString(), false, 30000, 30000);
            Logger.error("VersionManager", "queryStatisticsSettings response>>>" + result);
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);
                String icon_pull_time = jsonObject.optString("icon_pull_time");
                // If the key is missing, optString gives "" and Integer.valueOf throws. The
                // exception is caught, and the previously stored interval stays.
                int time = Integer.valueOf(icon_pull_time);
                sharedPreferences.edit().putInt("interval_minute", time).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VersionManager", "queryStatisticsSettings  exception>>>" + e.getMessage());
        }
        requesting = false;
    }

    @Deprecated
    public String requestUrl(String url, boolean post, int readTimeout, int connectTimeout) {
        return IntentLauncher.request(url, post, readTimeout, connectTimeout);
    }

    public SSLSocketFactory getSslSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        return AsynNetUtils.getSslSocketFactory();
    }

    /**
     * Builds only the query part, starting with "?". requestPreBlackList puts
     * CommonData.APPPREBLACK_URL in front of it.
     */
    public void fetchPreBlackList() {

        prepare(context);
        ApkUtils.getInstance();
        StringBuilder sb2 = new StringBuilder();

        int sdkver = ApkInfo.getSdkVersion(context);
        sb2.append("?sdkver=" + sdkver);
        int vc = ApkInfo.getVersionCode(context);
        sb2.append("&vc=" + vc);
        String vn = ApkInfo.getVersionName(context);
        sb2.append("&vn=" + vn);
        String compver = getLegacyRootPath();
        sb2.append("&compver=" + compver);
        int mainver = ApkInfo.getMainVersionCode(context);
        sb2.append("&mainver=" + mainver);
        int chid = ApkInfo.getChannelId(context);
        sb2.append("&chid=" + chid);
        int subchid = ApkInfo.getSubChannelId(context);
        sb2.append("&subchid=" + subchid);
        String uid = getUserIdAsync();
        if (uid != null) {
            sb2.append("&uid=" + uid);
        }
        String type = ApkInfo.getAppType(context);
        sb2.append("&type=" + type);
        String imei = PhoneInfo.getImei(context);
        sb2.append("&imei=" + (imei == null ? "" : imei));
        String imsi = PhoneInfo.getImsi(context);
        sb2.append("&imsi=" + (imsi == null ? "" : imsi));
        String pkg = context.getPackageName();
        sb2.append("&pkg=" + pkg);
        sb2.append("&api=" + Build.VERSION.SDK_INT);
        sb2.append("&release=" + Build.VERSION.RELEASE);
        try {
            // If any value here makes encoding throw, the remaining parameters, including
            // "issl=1", are skipped. The request is still sent with the parameters appended so
            // far.
            String abi = Build.CPU_ABI;
            // URLEncoder turns spaces into "+". These are rewritten as "%20", so "Galaxy S" is
            // sent as "Galaxy%20S".
            sb2.append("&abi=" + URLEncoder.encode(abi, "UTF-8").replaceAll("\\+", "%20"));
            String abi2 = Build.CPU_ABI2;
            sb2.append("&abi2=" + URLEncoder.encode(abi2, "UTF-8").replaceAll("\\+", "%20"));
            String abilist = asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist");
            sb2.append("&abilist=" + URLEncoder.encode(abilist, "UTF-8").replaceAll("\\+", "%20"));
            String abilist32 = asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist32");
            sb2.append("&abilist32=" + URLEncoder.encode(abilist32, "UTF-8").replaceAll("\\+", "%20"));
            String abilist64 = asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist64");
            sb2.append("&abilist64=" + URLEncoder.encode(abilist64, "UTF-8").replaceAll("\\+", "%20"));
            String brand = Build.BRAND;
            sb2.append("&brand=" + URLEncoder.encode(brand, "UTF-8").replaceAll("\\+", "%20"));
            String manufacture = Build.MANUFACTURER;
            sb2.append("&manufacturer=" + URLEncoder.encode(manufacture, "UTF-8").replaceAll("\\+", "%20"));
            String model = Build.MODEL;
            sb2.append("&model=" + URLEncoder.encode(model, "UTF-8").replaceAll("\\+", "%20"));
            String product = Build.PRODUCT;
            sb2.append("&product=" + URLEncoder.encode(product, "UTF-8").replaceAll("\\+", "%20"));
            sb2.append("&apl=" + "baidu;wdj");

            {
                String plat = StreamFactory.getSupportPlats();
                sb2.append("&plat=" + plat);
            }

            sb2.append("&issl=1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestPreBlackList(sb2);
    }

    /**
     * Requests the pre-blacklist and caches it under "preAppBlack" in "appsConfig". Returns at
     * once if another request holds the requesting flag.
     */
    private void requestPreBlackList(StringBuilder sb2) {
        if (requesting) {
            return;
        } else {
            requesting = true;
        }
        String url1 = CommonData.APPPREBLACK_URL;
        StringBuilder sb = new StringBuilder(url1);

        sb.append(sb2.toString());
        Logger.error("VersionManager", "getPreBlackList  url>>>" + sb.toString());
        try {
            String result = requestUrl(sb.toString(), false, 30000, 30000);
            Logger.info("VersionManager", "result = " + result);
            SharedPreferences sharedPreferences2 = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
            // A null or empty reply removes the cached list. A reply without "preBlackList" stores
            // "". A reply that fails to parse leaves the old value unchanged.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                String blackList = jsonObject.optString("preBlackList", "");
                Logger.info("VersionManager", "preBlackList = " + blackList);
                sharedPreferences2.edit().putString("preAppBlack", blackList).commit();
            } else {
                sharedPreferences2.edit().remove("preAppBlack").commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("VersionManager", "has exception = " + e.getMessage());
        }
        requesting = false;
    }

    public boolean syncLibSeal(int readTimeout, int connectTimeout) {
        return isEnabled(readTimeout, connectTimeout, true);
    }

    private boolean isEnabled(int readTimeout, int connectTimeout, boolean refresh) {
        if (!refresh && !TextUtils.isEmpty(SpManager.getString(context, "identify_app_info", "identify_app_pkg", ""))) {
            return true;
        }
        return queryLibSeal(readTimeout, connectTimeout);
    }

    /**
     * Returns true only when the server answers HTTP 200 with a non-empty JSON body and the
     * service intent has been sent. Any other outcome, or any exception, returns false.
     */
    public boolean queryLibSeal(int readTimeout, int connectTimeout) {
        String url = CommonData.LIB_SEAL_URL;
        Map<String, Object> params = new LinkedHashMap<>();
        // 基本数据
        params.put("chid", ApkInfo.getChannelId(context));
        params.put("subchid", ApkInfo.getSubChannelId(context));
        params.put("apkver", ApkInfo.getVersionCode(context));
        params.put("aid", PhoneInfo.getAndroidId(context));
        String uid = getUserIdAsync();
        if (uid != null) {
            params.put("uid", uid);
        }
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));
        params.put("compver", getLegacyRootPath());
        params.put("mainver", ApkInfo.getMainVersionCode(context));
        params.put("type", ApkInfo.getAppType(context));
        String imei = PhoneInfo.getImei(context);
        params.put("imei", imei == null ? "" : imei);
        String imsi = PhoneInfo.getImsi(context);
        params.put("imsi", imsi == null ? "" : imsi);
        // 机型信息
        params.put("pkg", context.getPackageName());
        params.put("api", Build.VERSION.SDK_INT);
        params.put("release", Build.VERSION.RELEASE);

        try {
            params.put("abi", UrlEncodeUtil.encode(Build.CPU_ABI));
            params.put("abi2", UrlEncodeUtil.encode(Build.CPU_ABI2));
            params.put("abilist", UrlEncodeUtil.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist")));
            params.put("abilist32", UrlEncodeUtil.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist32")));
            params.put("abilist64", UrlEncodeUtil.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist64")));
            params.put("brand", UrlEncodeUtil.encode(Build.BRAND));
            params.put("manufacturer", UrlEncodeUtil.encode(Build.MANUFACTURER));
            params.put("model", UrlEncodeUtil.encode(Build.MODEL));
            params.put("product", UrlEncodeUtil.encode(Build.PRODUCT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tempUrl = UrlBuilder.build(url, params);
        Logger.info("VersionManager", "queryMultiIdentifyApp--url = " + tempUrl);
        StringBuilder result = new StringBuilder();
        try {
            String requestStr = null;
            boolean success = false;
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(tempUrl).openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestProperty("Content-type", "application/json");
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setReadTimeout(readTimeout);
            httpUrlConnection.setConnectTimeout(connectTimeout);
            httpUrlConnection.connect();
            int code = httpUrlConnection.getResponseCode();
            // Any status other than 200 leaves requestStr null, so the method returns false
            // without reading a body.
            if (HttpURLConnection.HTTP_OK == code) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpUrlConnection.getInputStream()));
                String s = null;
                // readLine drops line breaks. That is harmless for a JSON body.
                while ((s = reader.readLine()) != null) {
                    result.append(s);
                }
                requestStr = result.toString();
            }
            if (requestStr != null && requestStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(requestStr);
                String localLib = jsonObject.optString("lib");
                String emulate = jsonObject.optString("vm");
                // Flattens a JSON array string into a comma list, for example ["a.b","c.d"]
                // becomes a.b,c.d. A missing key yields an empty extra.
                String identifyApp = localLib.replace("[", "").replace("]", "").replace("\"", "");
                String fakeDeviceApp = emulate.replace("[", "").replace("]", "").replace("\"", "");
                Intent service = new Intent(context.getPackageName() + ".action.set.value.about.identify.pkg");
                service.setComponent(new ComponentName(context, SmtServService.class));
                service.putExtra("identifyPkgNames", identifyApp);
                service.putExtra("fakeDevicePkgNames", fakeDeviceApp);
                context.startService(service);
                success = true;
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the server's "flag" string. Returns null on an empty reply or an exception, and ""
     * when the reply has no "flag" key.
     */
    public String queryPreventSeal(String exPkg, int uid, String localIllegalList, int readTimeout, int connectTimeout) {
        String url = CommonData.PREVENT_SEAL_URL;
        Map<String, Object> params = new LinkedHashMap<>();
        // 基本数据
        params.put("chid", ApkInfo.getChannelId(context));
        params.put("subchid", ApkInfo.getSubChannelId(context));
        params.put("apkver", ApkInfo.getVersionCode(context));
        params.put("aid", PhoneInfo.getAndroidId(context));
        params.put("uid", uid);
        String localIllegalInfo = null;
        try {
            // If encryption or encoding fails, illegalInfo is put into the map as null.
            localIllegalInfo = UrlEncodeUtil.encode(CryptoUtil.encrypt(localIllegalList));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("illegalInfo", localIllegalInfo);
        params.put("sdkver", ApkInfo.getSdkVersion(context));
        params.put("vc", ApkInfo.getVersionCode(context));
        params.put("vn", ApkInfo.getVersionName(context));
        params.put("compver", getLegacyRootPath());
        params.put("mainver", ApkInfo.getMainVersionCode(context));
        params.put("type", ApkInfo.getAppType(context));
        String imei = PhoneInfo.getImei(context);
        params.put("imei", imei == null ? "" : imei);
        String imsi = PhoneInfo.getImsi(context);
        params.put("imsi", imsi == null ? "" : imsi);
        // 机型信息
        params.put("pkg", context.getPackageName());
        params.put("api", Build.VERSION.SDK_INT);
        params.put("release", Build.VERSION.RELEASE);

        try {
            params.put("abi", UrlEncodeUtil.encode(Build.CPU_ABI));
            params.put("abi2", UrlEncodeUtil.encode(Build.CPU_ABI2));
            params.put("abilist", UrlEncodeUtil.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist")));
            params.put("abilist32", UrlEncodeUtil.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist32")));
            params.put("abilist64", UrlEncodeUtil.encode(asg29ja08vkoj.getSystemProperty("ro.product.cpu.abilist64")));
            params.put("brand", UrlEncodeUtil.encode(Build.BRAND));
            params.put("manufacturer", UrlEncodeUtil.encode(Build.MANUFACTURER));
            params.put("model", UrlEncodeUtil.encode(Build.MODEL));
            params.put("product", UrlEncodeUtil.encode(Build.PRODUCT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tempUrl = UrlBuilder.build(url, params);
        StringBuilder result = new StringBuilder();
        try {
            String requestStr = null;
            requestStr = HttpUtil.get(tempUrl, readTimeout, connectTimeout);
            if (requestStr == null || requestStr.length() == 0) {
                return null;
            }
            if (requestStr != null && requestStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(requestStr);
                // optString returns "" for a missing key, which differs from the null returned for
                // an empty reply.
                String flagStr = jsonObject.optString("flag");
                return flagStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean checkCustomMulti(Context context, String spkg, int fromUid) {
        return checkCustomMultiUser(context, spkg, fromUid, false);
    }

    /**
     * Decides whether package spkg may start for user fromUid. Returns false in any process other
     * than the main one, and for uid 0. All three checks below must pass.
     */
    public boolean checkCustomMultiUser(Context context, String spkg, int fromUid, boolean reload) {
        boolean main = ProcessUtil.isMainProcess(context);
        Logger.info("VersionManager", "customMulti: spkg= " + spkg + "， UID= " + fromUid + ", mainProcess=" + main);
        if (!main) {
            return false;
        }
        if (fromUid == 0) {
            return false;
        }

        boolean enabled = false;
        String extPkg = null;
        SharedPreferences sharedPreferences = null;
        // With reload, values are read straight from the "ext_app_info" file instead of through
        // SpManager.
        if (reload) {
            sharedPreferences = context.getSharedPreferences("ext_app_info", Context.MODE_PRIVATE);
            extPkg = sharedPreferences.getString("pkg", "");
            enabled = sharedPreferences.getInt("enabled", -1) == 1;
        } else {
            extPkg = SpManager.getString(context, "ext_app_info", "pkg", "");
            enabled = SpManager.getInt(context, "ext_app_info", "enabled", -1) == 1;
        }
        // For a non-null spkg other than that one fixed package, the global "enabled" value is
        // overridden by "multi_user_<fromUid>" being greater than 0.
        if (!(spkg == null || "com.tencent.mm".equals(spkg))) {
            int re = 0;
            if (sharedPreferences != null && reload) {
                re = sharedPreferences.getInt("multi_user_" + fromUid, 0);
            } else {
                re = SpManager.getInt(context, "ext_app_info", "multi_user_" + fromUid, 0);
            }
            enabled = re > 0;
        }
        //单独控制当前包能否启动
        boolean pkgEnabled = TextUtils.isEmpty(spkg);//如果为空，那么不应该影响下面的结果
        if (!TextUtils.isEmpty(spkg) && fromUid > 0) {
            if (sharedPreferences != null && reload) {
                pkgEnabled = sharedPreferences.getBoolean(spkg + "_" + fromUid, false);
            } else {
                pkgEnabled = SpManager.getBoolean(context, "ext_app_info", spkg + "_" + fromUid, false);
            }
        }

        boolean vipAccept = true;
        // Access is refused only when refreshVipForced returns true and no ext package is stored.
        if (VipManager.refreshVipForced(context) && TextUtils.isEmpty(extPkg)) {
            vipAccept = false;
        }

        Logger.info("VersionManager", "customMulti: enabled = " + enabled + ", pkgEnabled = " + pkgEnabled + ", " + vipAccept);

        return enabled && pkgEnabled && vipAccept;
    }

    /**
     * Matches by substring, so an entry "a.b" also matches "a.b.c". An empty entry, as in "x,,y"
     * or a leading comma, matches every package. When nothing here matches, the fake-device list
     * decides.
     */
    public boolean isIdentifyApp(Context context, String packageName) {
        String identifyPkgs = SpManager.getString(context, "identify_app_info", "identify_app_pkg", "");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(identifyPkgs)) {
            return isFakeDeviceApp(context,packageName);
        }
        String[] pkgs = identifyPkgs.split(",");
        if (pkgs != null) {
            for (int index = 0; index < pkgs.length; index++) {
                if (packageName.contains(pkgs[index])) {
                    return true;
                }
            }
        }
        return isFakeDeviceApp(context,packageName);
    }

    /**
     * Uses the same substring rule on "fake_device_app_pkg". Returns false when either the name or
     * the list is empty.
     */
    public boolean isFakeDeviceApp(Context context, String packageName) {
        String fakeDevicePkgs = SpManager.getString(context, "identify_app_info", "fake_device_app_pkg", "");
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(fakeDevicePkgs)) {
            return false;
        }
        String[] pkgs = fakeDevicePkgs.split(",");
        if (pkgs != null) {
            for (int index = 0; index < pkgs.length; index++) {
                if (packageName.contains(pkgs[index])) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasFakeDeviceConfig(Context context, String packageName) {
        return isFakeDeviceApp(context, packageName);
    }

    public int getMultiUserCount(Context context, int uid) {
        if (uid == 0) {
            return 0;
        }
        String pkgs = SpManager.getString(context, "ext_app_info", "pkg", "");
        int enabled = SpManager.getInt(context, "ext_app_info", "enabled", -1);
        boolean serviceEnabled = (enabled == 1);
        if (TextUtils.isEmpty(pkgs) || !serviceEnabled) {
            return 0;
        }
        return SpManager.getInt(context, "ext_app_info", "multi_user_" + uid, 0);
    }

    /**
     * 向 SP 文件中追加多开应用程序包名记录
     *
     * @param context 上下文
     * @param userId  用户 id
     */
    public void addMultiUserApp(Context context, String packageName, int userId) {
        if (userId == 0) {
            return;
        }
        String key = "multi_user_pkgs";
        String multiPkgs = SpManager.getString(context, "ext_app_info",
                key, "");
        if (!TextUtils.isEmpty(multiPkgs)) {
            multiPkgs += ";";
        }
        multiPkgs += packageName + "_" + userId;
        SpManager.putString2(context, "ext_app_info", key, multiPkgs);
    }

    /**
     * 向支付 SP 文件中追加多开应用程序包名记录，已存在的记录不重复添加
     *
     * @param context     上下文
     * @param userId      用户 id
     * @param packageName package name
     */
    public void addMultiPayAppRecord(Context context, String packageName, int userId, String type) {
        Logger.log(TAG, "addMultiPayAppRecord: spkg=" + packageName + "_" + userId);
        if (userId == 0) {
            return;
        }
        String spKey = "multi_user_pkgs_" + type;
        String multiPkgs = SpManager.getString(context, "ext_pay_app_info",
                spKey, "");
        List<String> pkgs = Arrays.asList(multiPkgs.split(";"));
        if (!TextUtils.isEmpty(multiPkgs)) {
            multiPkgs += ";";
        }
        if (!pkgs.contains(packageName + "_" + userId)) {
            multiPkgs += packageName + "_" + userId;
        }
        SpManager.putString2(context, "ext_pay_app_info", spKey, multiPkgs);
    }

    /**
     * 根据包名的 SP 文件中，删除多开应用程序包名
     *
     * @param context     上下文
     * @param packageName 应用程序包名
     * @param userId      用户 id
     * @param type        SP 键的后缀
     */
    public void removeMultiPayAppRecord(Context context, String packageName, int userId, String type) {
        if (userId == 0) {
            return;
        }
        String spKey = "multi_user_pkgs_" + type;
        String multiPkgs = SpManager.getString(context, "ext_pay_app_info",
                spKey, "");
        String[] pkgArray = null;
        if (!TextUtils.isEmpty(multiPkgs)) {
            pkgArray = multiPkgs.split(";");
        }
        StringBuilder target = new StringBuilder();
        if (pkgArray != null && pkgArray.length > 0) {
            List<String> pkgs = Arrays.asList(pkgArray);
            List<String> tempList = new ArrayList<>(pkgs);
            for (int i = 0; i < tempList.size(); i++) {
                if (TextUtils.equals(tempList.get(i), packageName + "_" + userId)) {
                    tempList.remove(i);
                    SpManager.removeKey(context, "ext_app_info", pkgArray[i] + "_added");
                    break;
                }
            }
            for (int i = 0; i < tempList.size(); i++) {
                target.append(tempList.get(i));
                if (i < tempList.size() - 1) {
                    target.append(";");
                }
            }
        }
        SpManager.putString2(context, "ext_pay_app_info", spKey, target.toString());
    }

    /**
     * 根据包名的 SP 文件中，删除多开应用程序包名
     *
     * @param context     上下文
     * @param packageName 应用程序包名
     * @param userId      用户 id
     */
    public void removeMultiUserApp(Context context, String packageName, int userId) {
        if (userId == 0) {
            return;
        }
        String key = "multi_user_pkgs";
        String multiPkgs = SpManager.getString(context, "ext_app_info",
                key, "");
        StringBuilder target = new StringBuilder();
        String[] pkgArray = null;
        if (!TextUtils.isEmpty(multiPkgs)) {
            pkgArray = multiPkgs.split(";");
        }
        if (pkgArray != null && pkgArray.length > 0) {
            List<String> pkgs = Arrays.asList(pkgArray);
            List<String> tempList = new ArrayList<>();
            for (int i = 0; i < pkgs.size(); i++) {
                tempList.add(pkgs.get(i));
            }
            int index = -1;
            for (int i = 0; i < tempList.size(); i++) {
                if (TextUtils.equals(tempList.get(i), packageName + "_" + userId)) {
                    index = i;
                    SpManager.removeKey(context, "ext_app_info", pkgArray[i] + "_added");
                    break;
                }
            }
            if (index >= 0 && index < tempList.size()) {
                tempList.remove(index);
            }
            for (int i = 0; i < tempList.size(); i++) {
                target.append(tempList.get(i));
                if (i < tempList.size() - 1) {
                    target.append(";");
                }
            }
        }
        SpManager.putString2(context, "ext_app_info", key, target.toString());
    }

    public void queryAlipayContinue(int state, HttpClient.HttpCallback callback, Context context) {
        ApkUtils authInstance = ApkUtils.getInstance();
        String androidId = PhoneInfo.getAndroidId(context);
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String pkg = context.getPackageName();
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int chid = ApkInfo.getCurrentChid(context);
        int subchid = ApkInfo.getCurrentSubChid(context);
        int myChid = authInstance.getMainCh();
        int mySubchid = authInstance.getSubCh();
        String myAid = PhoneInfo.getAid();
        String chname = PhoneInfo.getChannelName();
        String subChname = ApkInfo.getSubChannelName(context);
        int version_code = ApkInfo.getVersionCode(context);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("", androidId);
            jsonObject.put("imei", imei);
            jsonObject.put("imsi", imsi);
            jsonObject.put("pkg", pkg);
            jsonObject.put("model", model);
            jsonObject.put("brand", brand);
            jsonObject.put("", chid);
            jsonObject.put("", subchid);
            jsonObject.put("chid", myChid);
            jsonObject.put("subchid", mySubchid);
            jsonObject.put("", myAid);
            jsonObject.put("", chname);
            jsonObject.put("", subChname);
            jsonObject.put("", version_code);
            String rid = RidProvider.getInstance().getRid(context);
            if (TextUtils.isEmpty(rid) || TextUtils.equals(rid, "0")) {
                if (callback != null) {
                    callback.onFailed("rid is empty or 0");
                }
                return;
            }
            jsonObject.put("", rid);
            if (state == 1) {
                jsonObject.put("functions", "config");
            } else if (state == 2) {
                jsonObject.put("functions", "order");
            } else if (state == 3) {
                jsonObject.put("functions", "status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.log(TAG, "");
        }
        Logger.log(TAG, "jsonObject = " + jsonObject.toString());
        if (TextUtils.isEmpty(jsonObject.toString()) && callback != null) {
            callback.onFailed("json is empty");
            return;
        }
        String xorEncode = PayUtil.xorEncode(jsonObject.toString(), "");
        if (callback != null) {
            HttpClient.getInstance().post(CommonData.ALIPAY_CONTINUE, xorEncode, callback);
        } else {
            String s = HttpUtil.post(CommonData.ALIPAY_CONTINUE, xorEncode);
            Logger.log(TAG, "onSuccess: response = " + s);
            String action = context.getPackageName() + ".action.set.value.about.alipay_continue";
            Intent setAction = new Intent(action);
            setAction.setComponent(new ComponentName(context, SmtServService.class));
            setAction.putExtra("response", s);
            IntentLauncher.startService(context, setAction);
        }
    }

    public void queryGdtSplashSetting(Context context) {
        ApkUtils authInstance = ApkUtils.getInstance();
        String androidId = PhoneInfo.getAndroidId(context);
        String imei = PhoneInfo.getImei(context);
        String imsi = PhoneInfo.getImsi(context);
        String pkg = context.getPackageName();
        String model = PhoneInfo.getModel();
        String brand = PhoneInfo.getBrand();
        int chid = ApkInfo.getCurrentChid(context);
        int subchid = ApkInfo.getCurrentSubChid(context);
        int myChid = authInstance.getMainCh();
        int mySubchid = authInstance.getSubCh();
        String myAid = PhoneInfo.getAid();
        String chname = PhoneInfo.getChannelName();
        String subChname = ApkInfo.getSubChannelName(context);
        int version_code = ApkInfo.getVersionCode(context);
        try {
            StringBuilder parameters = new StringBuilder(CommonData.GDT_SPLASH_SETTING);
            if (!TextUtils.isEmpty(androidId)) {
                parameters.append("" + URLEncoder.encode(androidId, "utf-8"));
            }
            if (!TextUtils.isEmpty(imei)) {
                parameters.append("&imei=" + URLEncoder.encode(imei, "utf-8"));
            }
            if (!TextUtils.isEmpty(imsi)) {
                parameters.append("&imsi=" + URLEncoder.encode(imsi, "utf-8"));
            }
            if (!TextUtils.isEmpty(pkg)) {
                parameters.append("&pkg=" + URLEncoder.encode(pkg, "utf-8"));
            }
            if (!TextUtils.isEmpty(model)) {
                parameters.append("&model=" + URLEncoder.encode(model, "utf-8"));
            }
            if (!TextUtils.isEmpty(brand)) {
                parameters.append("&brand=" + URLEncoder.encode(brand, "utf-8"));
            }
            parameters.append("" + URLEncoder.encode(chid + "", "utf-8"));
            parameters.append("" + URLEncoder.encode(subchid + "", "utf-8"));
            parameters.append("&chid=" + URLEncoder.encode(myChid + "", "utf-8"));
            parameters.append("&subchid=" + URLEncoder.encode(mySubchid + "", "utf-8"));
            if (!TextUtils.isEmpty(myAid)) {
                parameters.append("" + URLEncoder.encode(myAid, "utf-8"));
            }
            if (!TextUtils.isEmpty(chname)) {
                parameters.append("" + URLEncoder.encode(chname, "utf-8"));
            }
            if (!TextUtils.isEmpty(subChname)) {
                parameters.append("" + URLEncoder.encode(subChname, "utf-8"));
            }
            parameters.append("" + URLEncoder.encode(version_code + "", "utf-8"));
            String rid = RidProvider.getInstance().getRid(context);
            if (!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                parameters.append("" + URLEncoder.encode(rid, "utf-8"));
            }
            String url = parameters.toString();
            Logger.log(TAG, "queryGdtSplashSetting: url = " + url);
            String s = HttpUtil.get(url);
            Logger.log(TAG, "queryGdtSplashSetting: response = " + s);
            if (!TextUtils.isEmpty(s)) {
                SpManager.putString2(context, "gdt_splash", "gdt_setting", s);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pullAdAwardInfo(Context context) {
        String content = SpManager.getString(context, "activity_icon_sp_file",
                "activity_icon_content", "");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        boolean hasAdAwardSetting = false;
        try {
            JSONObject object = new JSONObject(content);
            JSONArray settings = object.optJSONArray("activityIcon");
            if (settings != null) {
                for (int i = 0; i < settings.length(); i++) {
                    JSONObject setting = settings.optJSONObject(i);
                    if (setting != null) {
                        String type = setting.optString("type");
                        if (TextUtils.equals(type, "10")) {
                            hasAdAwardSetting = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "pullAdAwardInfoFromServer: hasAdAwardSetting = " + hasAdAwardSetting);
        if (!hasAdAwardSetting) {
            return;
        }
        String params = PathHelper.buildParams(context, "3");
        Logger.log(TAG, "toServer: params = " + params);
        String en = CryptoUtil.encode(params);
        HttpClient.getInstance().post(CommonData.AD_AWARD_URL, en, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.log(TAG, "onSuccess: " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                String decode = "";
                try {
                    decode = URLDecoder.decode(response, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.log(TAG, "onSuccess: decode = " + decode);
                if (TextUtils.isEmpty(decode)) {
                    return;
                }
                String action = context.getPackageName() + ".action.write.info";
                Intent setAction = new Intent(action);
                setAction.putExtra("type", 1);
                setAction.putExtra("info", decode);
                setAction.setComponent(new ComponentName(context, SmtServService.class));
                IntentLauncher.startService(context, setAction);
            }

            @Override
            public void onFailed(String message) {
                Logger.log(TAG, "onFailed: " + message);
            }
        });
    }

    public void sendToService(Map value) {
        IntentLauncher.sendValues(context, value);
    }

    public void queryLazySignInfo() {
        ApkUtils apkInstance = ApkUtils.getInstance();
        apkInstance.loadChannel(context);
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pkg", context.getPackageName());
            jsonObject.put("mainCh", apkInstance.getMainCh());
            jsonObject.put("subCh", apkInstance.getSubCh());
            jsonObject.put("", ApkInfo.getCurrentSubChid(context));
            jsonObject.put("", ApkInfo.getCurrentChid(context));
            jsonObject.put("", info.versionCode);
            jsonObject.put("", info.versionName);
            jsonObject.put("androidId", PhoneInfo.getAndroidId(context));
            jsonObject.put("imei", PhoneInfo.getImei(context));
            jsonObject.put("functions", "");
            String xorEncode = PayUtil.xorEncode(jsonObject.toString(), "");
            String s = HttpUtil.post(CommonData.LAZY_SIGN_URL, xorEncode);
            if (!TextUtils.isEmpty(s)) {
                String data = PayUtil.xorDecode(s, "", "");
                Logger.log(TAG, "queryLazySignInfo: data:" + data);
                JSONObject jsonObject1 = new JSONObject(data);
                if (jsonObject1.optInt("code") == 1) {
                    JSONArray array = jsonObject1.optJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject child = array.getJSONObject(i);
                        String type = child.optString("");
                        SpManager.putString2(context, "lazy_sign", type,
                                child.optString("status"));
                        String icon = child.optString("icon");
                        if (!TextUtils.isEmpty(icon)) {
                            SpManager.putString2(context, "lazy_sign", "icon_" + type, icon);
                        }
                    }
                }
            }
            long value = SpManager.getLong(context, "lazy_sign", "push_change_time", 0L);
            if (value == 0L) {
                LazySignHelper.initPushTime(context, false);
            }
            LazySignHelper.refresh(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void queryActivityIconSetting(Context context) {
        int myChid = ApkInfo.getChid(context);
        int mySubchid = ApkInfo.getSubChid(context);
        String params = CommonData.YYB_CONFIG_URL + "?chid="
                + myChid + "&subchid=" + mySubchid;
        StringBuilder sb = new StringBuilder(CommonData.YYB_CONFIG_URL);
        sb.append("?sdkver=" + ApkInfo.getSdkVersion(context));
        sb.append(ApkInfo.getVersionCode(context) + "");
        sb.append("" + ApkInfo.getSubChannelName(context));
        sb.append("&compver=" + getLegacyRootPath());
        sb.append("&mainver=" + ApkInfo.getMainVersion(context));
        sb.append("&chid=" + ApkInfo.getChid(context));
        sb.append("&subchid=" + ApkInfo.getSubChid(context));
        String userId = getUserIdAsync();
        if (userId != null) {
            sb.append("&uid=" + userId);
        }
        sb.append("&type=" + ApkInfo.getApkType(context));
        String imei = PhoneInfo.getImei(context);
        if (imei == null) {
            imei = "";
        }
        sb.append("&imei=" + imei);
        String imsi = PhoneInfo.getImsi(context);
        if (imsi == null) {
            imsi = "";
        }
        sb.append("&imsi=" + imsi);
        sb.append("&androidId=" + PhoneInfo.getAndroidId(context));
        sb.append("&pkg=" + context.getPackageName());
        sb.append("&api=" + Build.VERSION.SDK_INT);
        sb.append("&release=" + Build.VERSION.RELEASE);
        String urlRequest = sb.toString();
        HttpClient.getInstance().get(urlRequest, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int switchDialog = jsonObject.optInt("switch");
                    int percentStart = jsonObject.optInt("start");
                    int percentReport = jsonObject.optInt("frame");
                    SpManager.putInt2(context, "activity_icon_sp_file",
                            "switch_dialog", switchDialog);
                    SpManager.putInt2(context, "activity_icon_sp_file",
                            "percent_start", percentStart);
                    SpManager.putInt2(context, "activity_icon_sp_file",
                            "percent_report", percentReport);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                Logger.log(TAG, "onFailed: " + message);
            }
        });
    }

    public void queryHwGiftConfig(Context context) {
        try {
            StringBuffer sBuffer = new StringBuffer(CommonData.HW_GIFT_URL);
            sBuffer.append(ApkInfo.getVersionCode(context) + "");
            sBuffer.append("" + ApkInfo.getSubChannelName(context));
            sBuffer.append("&compver=" + getLegacyRootPath());
            sBuffer.append("&mainver=" + ApkInfo.getMainVersion(context));
            sBuffer.append("&chid=" + ApkInfo.getChid(context));
            sBuffer.append("&subchid=" + ApkInfo.getSubChid(context));
            sBuffer.append("&pkg=" + context.getPackageName());
            String rs = HttpUtil.get(sBuffer.toString());
            if (!TextUtils.isEmpty(rs)) {
                JSONObject jsonObject = new JSONObject(rs);
                int swit = jsonObject.optInt("switch");
                String url = jsonObject.optString("url");
                SpManager.putInt2(context, "universal_file",
                        "hw_gift_switch", swit);
                SpManager.putString2(context, "universal_file",
                        "hw_gift_url", url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportPushInfo(PushBean pushBean) {
        Logger.log(TAG, "reportPushInfo: bean = " + pushBean);
        boolean phoneEtNotNull = PhoneInfo.isNetworkAvailable(context);
        if (!phoneEtNotNull) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String androidId;
            jsonObject.put("sdkver", ApkInfo.getSdkVersion(context));
            jsonObject.put("", ApkInfo.getVersionCode(context));
            jsonObject.put("", ApkInfo.getSubChannelName(context));
            jsonObject.put("compver", getLegacyRootPath());
            jsonObject.put("mainver", ApkInfo.getMainVersion(context));
            jsonObject.put("chid", ApkInfo.getChid(context));
            jsonObject.put("subchid", ApkInfo.getSubChid(context));
            String uid = getUserIdAsync();
            if (uid != null) {
                jsonObject.put("uid", uid);
            }
            jsonObject.put("type", ApkInfo.getApkType(context));
            String imei = PhoneInfo.getImei(context);
            jsonObject.put("imei", imei == null ? "" : imei);
            String imsi = PhoneInfo.getImsi(context);
            jsonObject.put("imsi", imsi == null ? "" : imsi);
            androidId = PhoneInfo.getAndroidId(context);
            jsonObject.put("", androidId);
            jsonObject.put("pkg", context.getPackageName());
            jsonObject.put("api", Build.VERSION.SDK_INT);
            jsonObject.put("release", Build.VERSION.RELEASE);
            if (pushBean != null) {
                jsonObject.put("pushId", pushBean.getPushId());
                jsonObject.put("pushManufacturer", pushBean.getPushManufacturer());
                jsonObject.put("pushVersion", pushBean.getPushVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log(TAG, "reportPushInfo: json = " + jsonObject.toString());
        String en = CryptoUtil.encode(jsonObject.toString());
        Logger.log(TAG, "reportPushInfo: url = " + CommonData.PUSH_ID_REPORT_URL);
        HttpClient.getInstance().post(CommonData.PUSH_ID_REPORT_URL, en, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int flag = object.getInt("flag");
                    if (flag == 1) {
                        Logger.log(TAG, "reportPushInfo onSuccess");
                        SpManager.putLong2(VersionManager.this.context, "push_config", "last_time_report_push_info",
                                System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                Logger.log(TAG, "reportPushInfo onFailed: " + message);
            }
        });
    }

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
