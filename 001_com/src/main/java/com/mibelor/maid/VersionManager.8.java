package com.mibelor.maid;

import android.content.Context;
import android.util.Xml;
import com.mibelor.maid.main.Logger;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds ConfigRecord lists from the XML app list. Each "glist" element is one app, and its
 * attributes hold ids, paths and a numeric download status.
 */
public class VersionManager implements IVersionManager {

	public static int MODE_NORMAL = 1;
	public static boolean flagS = true;
	public static boolean flagE = false;
	public static boolean flagF = false;
	public static int STATE_IDLE = 0;
	private static Map<String, Boolean> enabledPackages = null;
	private Context context;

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

}
