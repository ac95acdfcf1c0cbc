/*
 * Opens a POST connection for one queued bean, picking the endpoint from the protocol version,
 * then lets a subclass send it. process calls connect, which chooses the URL and an optional HTTP
 * proxy and leaves the configured connection in the connection field; process then passes the bean
 * to the abstract execute. buildBody joins a bean and its chained successors into one body. Five
 * of the static URLs are shared by every instance and can be pointed at another host through the
 * matching set*Host methods.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.DebugConfig;
import com.galtenor.kxqp.util.CommonData;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

public abstract class BaseConnectHandle {
	protected Context context;
	protected HttpURLConnection connection;

	/**
	 * Only ever switches from false to true here, so after one user-data or sync request this
	 * handle adds ?ver=2 to every later URL it builds.
	 */
	private boolean version2 = false;

	public static String functionUrl = "http://data.example/functiondata.php";
	public static String debugUserDataUrl = "http://10.0.0.117:8019/userdata.php";
	public static String userDataUrl = "http://data.example/newuserdata.php";
	public static String newUserUrl = "http://data.example/newuser.php";
	public static String debugAddDataUrl = "http://10.0.0.95:8007/multiaddata.php";
	public static String addDataUrl = "http://data.example/multiaddata.php";
	public static String behaveCountUrl = "http://data.example/daBehaveCount.php";

	public BaseConnectHandle(Context context) {
		this.context = context;
	}

	public void process(AdvBean adv){
		int i = connect(adv.getVersion(), adv.getData(), adv instanceof StatisticBean ? (StatisticBean)adv : null);
		// Only result 2 (malformed URL) skips execute. Result 1 still reaches execute, and
		// this.connection then still holds whatever an earlier call left in it.
		if(2 != i){
			try {
				execute(adv);
			} catch (Throwable throwable) {
				// Any throwable from the subclass marks the bean with state 2 instead of
				// propagating.
				adv.setMState(2);
			}
		}
	}

	/**
	 * 单个或合并协议，如果是合并协议，构造body。
	 */
	public StringBuilder buildBody(AdvBean adv) throws Throwable {
		StringBuilder result = new StringBuilder(adv.getData());
		AdvBean nextAdv = adv.getNext();
		// Stops at the first successor whose data is null, even if later ones have data. For
		// example A("a")->B("b")->C(null)->D("d") gives "a\r\nb".
		while (nextAdv != null && nextAdv.getData() != null){
			String data = nextAdv.getData();
			result.append("\r\n");
			result.append(data);
			nextAdv = nextAdv.getNext();
		}
		return result;
	}

	public static String setFunctionHost(String host) {
		functionUrl = "http://"+host+"/functiondata.php";
		return functionUrl;
	}
	public static String setUserDataHost(String host) {
		userDataUrl = "http://"+host+"/userdata.php";
		return userDataUrl;
	}
	public static String setNewUserHost(String host) {
		newUserUrl = "http://"+host+"/newuser.php";
		return newUserUrl;
	}
	public static String setAddDataHost(String host) {
		addDataUrl = "http://"+host+"/multiaddata.php";
		return addDataUrl;
	}
	public static String setBehaveCountHost(String host) {
		behaveCountUrl = "http://"+host+"/daBehaveCount.php";
		return behaveCountUrl;
	}

	public boolean isVersion2() {
		return version2;
	}

	/**
	 *
	 * @param version 协议版本，1000以上为av行为协议，18、19为用户协议
	 * @param data 发送数据内容
	 * @param adv 可上传时改用行为统计地址
	 * @return 0连接成功 1连接失败 2地址无效
	 */
	public int connect(int version, String data, StatisticBean adv){
		try {
			boolean shouldSync = adv != null && adv.isUploadable();
			HttpURLConnection httpConnection = null;
			String path = null;
			// Routing example outside debug mode: 18 gives newUserUrl, 19 gives userDataUrl, 5
			// gives functionUrl, and 1001 gives behaveCountUrl for an uploadable StatisticBean or
			// addDataUrl otherwise. In debug mode 18 falls into the below-1000 branch. Version
			// 1000 itself matches no branch in either mode, so path stays null.
			if(DebugConfig.getInstance(context).getDebugMode()){
				if (version == 19) {
					path = debugUserDataUrl;
					version2 = true;
				} else if (version < 1000) {
					path = "http://10.0.0.117:8019/functiondata.php";
				} else if (version > 1000){
					if(shouldSync){
						path = behaveCountUrl;
					} else {
						path = debugAddDataUrl;
					}
				}
				if(Logger2.isLoggable()) {
					Logger2.log("BaseConnectHandle", "debug build:" + path);
				}
			} else {
				if(version == 19 || version == 18) {
					if(version == 18)
						path = newUserUrl;
					else
						path = userDataUrl;
					if(Logger2.isLoggable())
						Logger2.log("BaseConnectHandle", "basic protocol:" + path);
				} else if(version < 1000) {
					path = functionUrl;
					if(Logger2.isLoggable())
						Logger2.log("BaseConnectHandle", "non-basic protocol:" + path);
				} else if (version > 1000) {
					if(shouldSync) {
						path = behaveCountUrl;
					} else {
						path = addDataUrl;
					}
					if(Logger2.isLoggable())
						Logger2.log("BaseConnectHandle", "av protocol:" + path);
				}
			}
			final String proxyIpStr;
			int proxyPort ;
			Proxy proxy = null;
			// Proxy type 1 means connect directly. Type 2 uses the system default proxy, and any
			// other type uses the host and port saved in settings. Any exception while building
			// the proxy is swallowed, proxy stays null and the request goes direct.
			if(Logger2.isProxyEnabled(context) && Logger2.getProxyType(context) != 1) {

				try {
					if(Logger2.getProxyType(context) == 2){
						proxyIpStr =  android.net.Proxy.getDefaultHost();
						proxyPort  =  android.net.Proxy.getDefaultPort();
						proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIpStr, proxyPort));
					} else {
						proxyIpStr = Logger2.getProxyHost(context);
						proxyPort = Logger2.getProxyPort(context);
						proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyIpStr, proxyPort));
					}
				} catch (Exception regardless){

				}

			}
			// Recomputed after routing so that the user-data URL or an uploadable sync bean also
			// turns on ver=2, not just debug version 19.
			version2 = version2 || TextUtils.equals(userDataUrl, path) || shouldSync;
			URL url = new URL(CommonData.atServerBase(path)+(isVersion2()?"?ver=2":""));
			Logger2.log("BaseConnectHandle", url.toString()+"\t"+isVersion2());
			if(null == proxy){
				// openConnection only creates the connection object, so a return of 0 does not
				// mean the server was reached.
				httpConnection = (HttpURLConnection) url.openConnection();
			} else {
				httpConnection = (HttpURLConnection) url.openConnection(proxy);
			}

			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setUseCaches(false);
			httpConnection.setInstanceFollowRedirects(true);
			httpConnection.setConnectTimeout(30 * 1000);
			httpConnection.setReadTimeout(30 * 1000);
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Assigned last, so on any failure the field keeps its previous connection.
			this.connection = httpConnection;
		} catch (MalformedURLException ex) {
			return 2;
		}catch (Exception e){
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	/**
	 * Runs after a successful or failed connect, using this.connection to send the bean. Anything
	 * it throws becomes state 2 in process.
	 */
	public abstract void execute(AdvBean bean) throws Throwable;

}
