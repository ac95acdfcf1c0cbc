package com.mibelor.maid;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import com.mibelor.maid.main.AppLaunchHelper;
import com.mibelor.maid.main.FileLockManager;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.PackageQuery;
import com.mibelor.maid.main.ThreadUtil;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.repository.AppRepository;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionManager implements IVersionManager {

	public static boolean debugEnabled = false;
	public static boolean debugEnabled2 = false;
	public static boolean traceEnabled = false;
	public static boolean verboseLogEnabled = false;
	
	public static final String placeholderString = null;
	public final boolean enabled = false;
	
	public static final int CHANNEL = 0;
    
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
				"gname=\""+((gameInfo.gameName.contains("&amp;"))? gameInfo.gameName : gameInfo.gameName.replaceAll("&", "&amp;"))+"\" "+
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
}
