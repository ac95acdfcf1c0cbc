/*
 * Starts an upload of ad and usage counters when it receives one specific intent action, and turns
 * each statistics store into a StatisticsData report for StatisticsReporter. onCreate opens the
 * live store, the "statistics_icon" and "statistics" preference tables and the VersionManager.
 * onStartCommand hands the work to ThreadUtil. If a backup store is marked in "statistics_backup",
 * its report is passed to the reporter first, and any of its callbacks wipes both backup tables.
 * The live store's report follows, and each callback resets the counter group it names.
 * buildUploadPlan adds fixed summary records, then calls four append helpers for each platform
 * index 1–55 and 1001–maxSubCon.
 */
package com.mibelor.maid.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.StatisticsReporter.StatisticsData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统计服务
 */

public class UploadService extends Service {
    /**
     * Log tag for every message from this service, including the per-channel lines in the append
     * helpers.
     */
    private String tag="StatisticsService";
    /**
     * Live statistics store, set up in onCreate. buildUploadPlan compares its argument with this
     * field by reference to choose which icon table to read.
     */
    private AdStatistics store;
    /**
     * The "statistics_icon" table, read whole by buildUploadPlan as the icon download table for
     * the live store only.
     */
    private SharedPreferences iconPrefs;
    /**
     * The "statistics" table. It holds "mainFragmentFirstTime" and the "uploadDoubleAppCount" flag
     * that decide whether double-app and multi-space counts are attached to a report.
     */
    private SharedPreferences statsPrefs;
    /**
     * VersionManager singleton, given the application context in onCreate.
     */
    private VersionManager agent;
    /**
     * Application context, set in onCreate. buildUploadPlan reads the "adSwitcher" table through
     * it, so buildUploadPlan must not run before onCreate, while this field is still null.
     */
    Context context=null;

    /**
     * Sets up every field that buildUploadPlan and the upload callbacks use, so all of them are
     * ready before any start command arrives.
     */
    @Override  
    public void onCreate() {  
        super.onCreate();  
        // The store is created and then given this service through init before anything reads from
        // it. Reading counters before init would skip that setup.
        store = StatisticsFactory.create();
        store.init(this);
        iconPrefs = getSharedPreferences("statistics_icon", Context.MODE_PRIVATE);
        statsPrefs= getSharedPreferences("statistics", Context.MODE_PRIVATE);

        // Kept in a field for the "adSwitcher" lookup in buildUploadPlan.
        context = getApplicationContext();
        agent = VersionManager.getInstance();
        agent.init(context);
    }  

    /**
     * Only an intent whose action is "com.galtenor.kxqp.action.upload" starts an upload. A null
     * intent is allowed and does nothing, which covers the case where the system restarts the
     * service with no intent.
     */
    @Override  
    public int onStartCommand(Intent intent, int flags, int startId) {  
        // A null intent and an intent with no action both make action null. The equals check below
        // is then skipped, so nothing is uploaded.
        String action = intent == null ? null : intent.getAction();
        if (action != null && action.equals("com.galtenor.kxqp.action.upload")) {
            // Any other action falls through to the default return with no work done.
            Log.d(tag, "ACTION_UPLOAD com.galtenor.kxqp.action.upload");
            
            // All reading, report building and reporter calls run inside this Runnable, not
            // directly in onStartCommand.
            ThreadUtil.execute (new Runnable() {
               
                @Override
                public void run() {
                    // The backup tables are opened on every run, even when no backup exists,
                    // because the callbacks below need them as final locals.
                    final SharedPreferences spBackup = getApplicationContext().getSharedPreferences(
                            "statistics_backup",
                            Context.MODE_PRIVATE);
                    
                    
                    final SharedPreferences spIconBackup = getApplicationContext().getSharedPreferences(
                            "statistics_icon_backup",
                            Context.MODE_PRIVATE);
                    
                    // apkVersion works as the marker for a backup. A missing key gives the default
                    // 1, which means no backup. Example: a stored apkVersion of 3 takes the backup
                    // branch, while an absent key or a stored 1 skips it.
                    final int apkVersion = spBackup.getInt("apkVersion", 1);
                    if(apkVersion!=1){
                        Log.v(tag,"----------> spBackup exist!   apkVersion>>>"+spBackup.getInt("apkVersion", 1));
                        // Builds a store over the two backup tables. It is a different object from
                        // the live store, so buildUploadPlan reads its icon table from
                        // "statistics_icon_backup".
                        final AdStatistics storeBackup =  StatisticsFactory.create(
                            "statistics_backup", 
                            "statistics_icon_backup",
                               getApplicationContext());
    
                        // The backup report goes through the same record-building rules as the
                        // live one, including the "adSwitcher" platform range and the three-day
                        // double-app check on the shared "statistics" table.
                        final StatisticsData data = buildUploadPlan(storeBackup);
                          
                        // 备份数据无论哪个回调都清空
                        new StatisticsReporter().upload(data, UploadService.this,  new UploadCallback() {
    
                            // Each of the seven callbacks clears both backup tables. Whichever one
                            // fires first wipes the backup, so the next run reads the default
                            // apkVersion 1 and skips this branch. Clearing tables that are already
                            // empty does no harm.
                            @Override
                            public void onSentRecordsUploaded() {
                                spBackup.edit().clear().apply();
                                spIconBackup.edit().clear().apply();
                            } 
                           
                            // Unlike the live callback of the same name, this one does not stop
                            // the service or update version info.
                            @Override
                            public void onUploadCompleted() {
                                spBackup.edit().clear().apply();
                                spIconBackup.edit().clear().apply();  
                            }
                            @Override
                            public void onCountRecordsUploaded() {
                                spBackup.edit().clear().apply();
                                spIconBackup.edit().clear().apply();   
                            }
                            @Override
                            public void onReportRecordsUploaded() {
                                spBackup.edit().clear().apply();
                                spIconBackup.edit().clear().apply();
                            }
                            @Override
                            public void onClickRecordsUploaded() {
                                spBackup.edit().clear().apply();
                                spIconBackup.edit().clear().apply();
                            }
                            @Override
                            public void onShowRecordsUploaded() {
                                spBackup.edit().clear().apply();
                                spIconBackup.edit().clear().apply();
                            }
                            @Override
                            public void onGetRecordsUploaded() {
                                spBackup.edit().clear().apply();
                                spIconBackup.edit().clear().apply();
                            }
                        });
                    }
                    // 报表数据
                    final StatisticsData data = buildUploadPlan(store);
                      
                    
                    // The live report is built and passed on every upload run, whether or not a
                    // backup was found. The callbacks below reset only the counters tied to each
                    // uploaded group.
                    new StatisticsReporter().upload(data, UploadService.this,  new UploadCallback() {
    
                        // Clears the whole live store first. It then writes the saved
                        // "setBdIconGetCount" value into the store's BdIconGet counter and zeroes
                        // the saved value, so the carried count survives the clear. Example: a
                        // saved 4 leaves BdIconGet at 4 and the preference at 0.
                        @Override
                        public void onSentRecordsUploaded() {
                            store.clearAll(UploadService.this);
                            PrefsHelper.getInstance(UploadService.this).putBoolean("isStartCount", false);
                            store.setBdIconGet(PrefsHelper.getInstance(UploadService.this).getInt("setBdIconGetCount", 0));
                            PrefsHelper.getInstance(UploadService.this).putInt("setBdIconGetCount",0);
                        }
                        
                        // Updates the store's version info and stops the service. After this
                        // callback fires, further start commands create a new service instance
                        // that runs onCreate again.
                        @Override
                        public void onUploadCompleted() {
                           store.updateVersionInfo(UploadService.this);
                            stopSelf();
                        }
                        // Resets only the entry counters (main, shortcut and icon entries) that
                        // fill ActionCounts.
                        @Override
                        public void onCountRecordsUploaded() {
                            store.resetEnterCounts(UploadService.this);
                        }
                        // Resets the get-success counters that fill the success records.
                        @Override
                        public void onReportRecordsUploaded() {
                            store.resetGetSuccessCounts(UploadService.this);
                        }
                        // Resets only the click counters.
                        @Override
                        public void onClickRecordsUploaded() {
                            store.resetClickCounts(UploadService.this);
                        }
                        // Resets only the show counters.
                        @Override
                        public void onShowRecordsUploaded() {
                            store.resetShowCounts(UploadService.this);
                        }
                        // Resets only the get counters.
                        @Override
                        public void onGetRecordsUploaded() {
                            store.resetGetCounts(UploadService.this);
                        }
                    });
                }
            });
        }

        // Returns the default Service start mode. In that mode the system may restart the service
        // with a null intent, which the null check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns the counters in the given store into one StatisticsData. Every fixed summary record is
     * added even when its count is 0. Per-group, per-banner, per-package and per-platform detail
     * records are added only for counts above 0. The icon table comes from this service's
     * iconPrefs for the service's own store and from "statistics_icon_backup" for any other store,
     * and maxSubCon always comes from "adSwitcher", whichever store is passed in.
     */
    public StatisticsData buildUploadPlan(AdStatistics store) {
        // Every counter the fixed records need is read once at the start. The detail counters are
        // read later inside the loops and helpers.
        final int mainCount = store.getEnterByMain();
        final int spaceCount = store.getEnterByShortcut();
        final int iconCount = store.getEnterByIcon();
        final int getCount = store.getBdRsGet();
        final int showCount = store.getBdRsShow();
        final int clickCount = store.getBdRsClick();
        final int getCount2 = store.getBdBannerGet();
        final int showCount2 = store.getBdBannerShow();
        final int showTotal = store.getOtherBannerShow();
        final Set<String> bIDs = store.getOtherBannerShowBids();
        final int ban1 = store.getBan1Show();
        final int ban2 = store.getBan2Show();
        final int clickCount2 = store.getBdBannerClick();
        final int clickCount3 = store.getOtherClick();
        final Set<String> bIDs2 = store.getOtherBannerClickBids();
        final int getCount3 = store.getBdIconGet();
        final int showCount3 = store.getBdIconShow();
        final int clickCount4 = store.getBdIconClick();
        final int showCount4 = store.getOtherIconShow();
        final Set<String> pNames = store.getOtherIconShowGids();
        final int getCount4 = store.getWdjBannerGet();
        final int showCount5 = store.getWdjBannerShow();
        final int clickCount5 = store.getWdjBannerClick();
        final int getCount5 = store.getTryLuckyGet();
        final int showCount6 = store.getTryLuckyShow();
        final int clickCount6 = store.getTryLuckyClick();
        final int clickOtl = store.getOutTryLuckyClick();
        // 获取成功次数
        final int gsCount1 = store.getBdRsGetSuccess();
        final int gsCount2 = store.getBdBannerGetSuccess();
        final int gsCount3 = store.getBdIconGetSuccess();
        final int gsCount4 = store.getBdTryLuckyGetSuccess();
        // 下载包名
        final Set<String> downPnames = store.getWdjPkgs();
        // This is a reference comparison, so only the exact live store object reads
        // "statistics_icon". Any other store, even one over the same tables, reads
        // "statistics_icon_backup".
        Map<String, ?> iconAll = (store == this.store ? iconPrefs
                : getSharedPreferences("statistics_icon_backup", Context.MODE_PRIVATE)).getAll();

        // StatisticsData is an inner class of StatisticsReporter, so a reporter instance is needed
        // only to create it. Every record type is in turn created through data.
        final StatisticsReporter reporter = new StatisticsReporter();

        final StatisticsData data = reporter.new StatisticsData();

        final List<StatisticsData.GetRecord> gets = new ArrayList<>();
        final List<StatisticsData.ShowRecord> shows = new ArrayList<>();
        final List<StatisticsData.ClickRecord> clicks = new ArrayList<>();
        final List<StatisticsData.DownloadRecord> downloads = new ArrayList<>();
        List<StatisticsData.GetSuccessRecord> getSuccessRecords = new ArrayList<StatisticsData.GetSuccessRecord>();
        // ActionCounts is always attached. The double-app and multi-space objects are created here
        // but attached only when the three-day check below passes.
        final StatisticsData.ActionCounts  actionCounts = data.new ActionCounts();
        final StatisticsData.DoubleAppCount  doubleAppCount = data.new DoubleAppCount();
        final StatisticsData.MultiSpaceCount  multiSpaceCount = data.new MultiSpaceCount();

        actionCounts.setMainCount(mainCount);
        actionCounts.setSpaceCount(spaceCount);
        actionCounts.setIconCount(iconCount);
        data.setActionCounts(actionCounts);
        // statsPrefs is null only before onCreate. In that case the whole double-app block is
        // skipped.
        if(statsPrefs!=null){
            // If the first-time key is missing, the current time is used as the default, which
            // makes uploadMainTime about 0. The three-day check then fails, and nothing is
            // attached.
            long previousTime =statsPrefs.getLong("mainFragmentFirstTime",System.currentTimeMillis());
            long uploadMainTime =System.currentTimeMillis()-previousTime ;
            boolean sign =statsPrefs.getBoolean("uploadDoubleAppCount",false);
            // 超过三天且标记未清除时上报一次
            if(uploadMainTime>3*24*60*60*1000&&sign){
                statsPrefs.edit().putBoolean("uploadDoubleAppCount",false).apply();
                //双开应用数
                doubleAppCount.setCount(store.getDoubleApp());
                data.setDoubleAppCount(doubleAppCount);
                //多开应用数
                multiSpaceCount.setCount(store.getMultiSpace());
                data.setMultiSpaceCount(multiSpaceCount);
            }
        }
        // Five fixed get records as (platform, adType) pairs: (1,1), (1,2), (1,3), (2,2) and
        // (1,4). They are added even when their counts are 0.
        StatisticsData.GetRecord gRec = data.new GetRecord();
        gRec.setPlatform(1);
        gRec.setAdType(1);
        gRec.setCount(getCount);
        gets.add(gRec);

        StatisticsData.GetRecord gRec1 = data.new GetRecord();
        gRec1.setPlatform(1);
        gRec1.setAdType(2);
        gRec1.setCount(getCount2);
        gets.add(gRec1);

        StatisticsData.GetRecord gRec2 = data.new GetRecord();
        gRec2.setPlatform(1);
        gRec2.setAdType(3);
        gRec2.setCount(getCount3);
        gets.add(gRec2);

        StatisticsData.GetRecord gRec3 = data.new GetRecord();
        gRec3.setPlatform(2);
        gRec3.setAdType(2);
        gRec3.setCount(getCount4);
        gets.add(gRec3);

        StatisticsData.GetRecord gRec4 = data.new GetRecord();
        gRec4.setPlatform(1);
        gRec4.setAdType(4);
        gRec4.setCount(getCount5);
        gets.add(gRec4);

        // Platform 3, adType 3 get records, one per group id with a count above 0. Each record
        // carries the group id. gRec4 is reused only as a holder for the latest record.
        Set<String> groups = store.getOtherIconGetGids();
        if (groups != null && groups.size() > 0) {
            String[] gids = groups.toArray(new String[groups.size()]);
            for (int i = 0; i < gids.length; i++) {
                int count = store.getOtherIconGet(gids[i]);
                if (count >0) {
                    gRec4 = data.new GetRecord();
                    gRec4.setPlatform(3);
                    gRec4.setAdType(3);
                    gRec4.setGroupId(gids[i]);
                    gRec4.setCount(count);
                    gets.add(gRec4);
                }
                
            }
            
        }
        
        // 按平台追加明细记录
        for (int i = 1; i < 56; i++) {
            // Adds per-platform get details for indexes 1 to 55. The returned record is ignored,
            // and the helper never changes the record passed in.
            appendGetRecords(store, data, gets, gRec4, i);
        }
        // maxSubCon defaults to 1000, which adds no extra indexes. Example: 1003 adds platforms
        // 1001, 1002 and 1003 to the get, show, click and get-success detail loops alike.
        SharedPreferences adSwitcher = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        int maxSubCon = adSwitcher.getInt("maxSubCon",1000);
        if(maxSubCon > 1000){
        	for (int i = 1001; i <= maxSubCon; i++) {
        		appendGetRecords(store, data, gets, gRec4, i);
        	}
        }
        // The same list object is set on data. Records added after this call would still show up
        // in data.
        data.setGets(gets);

        // Fixed show records in this order: (1,1), (1,2), (1,3) and (2,2). Then comes (3,2) with
        // the banner total and the ban1 and ban2 values, then per-banner (3,2) records, then (3,3)
        // with its per-package records, then (1,4).
        StatisticsData.ShowRecord sRec = data.new ShowRecord();
        sRec.setPlatform(1);
        sRec.setAdType(1);
        sRec.setCount(showCount);
        shows.add(sRec);

        StatisticsData.ShowRecord sRec1 = data.new ShowRecord();
        sRec1.setPlatform(1);
        sRec1.setAdType(2);
        sRec1.setCount(showCount2);
        shows.add(sRec1);

        StatisticsData.ShowRecord sRec2 = data.new ShowRecord();
        sRec2.setPlatform(1);
        sRec2.setAdType(3);
        sRec2.setCount(showCount3);
        shows.add(sRec2);

        StatisticsData.ShowRecord sRec3 = data.new ShowRecord();
        sRec3.setPlatform(2);
        sRec3.setAdType(2);
        // This record takes the count from getWdjBannerShow.
        sRec3.setCount(showCount5);
        shows.add(sRec3);

        StatisticsData.ShowRecord sRec4 = data.new ShowRecord();
        sRec4.setPlatform(3);
        sRec4.setAdType(2);
        sRec4.setCount(showTotal);
        sRec4.setBan1(ban1);
        sRec4.setBan2(ban2);
        shows.add(sRec4);

        // Per-banner details carry the banner id and are added only for counts above 0. An empty
        // or null id set adds nothing.
        if (bIDs != null && bIDs.size() > 0) {
            String[] bids = bIDs.toArray(new String[bIDs.size()]);
            for (int i = 0; i < bids.length; i++) {
                int count = store.getOtherBannerShow(bids[i]);
                if (count >0) {
                    StatisticsData.ShowRecord sRec5 = data.new ShowRecord();
                    sRec5.setPlatform(3);
                    sRec5.setAdType(2);
                    sRec5.setCount(count);
                    sRec5.setBannerId(bids[i]);
                    shows.add(sRec5);
                }
                
            }
            
        }

        StatisticsData.ShowRecord sRec6 = data.new ShowRecord();
        sRec6.setPlatform(3);
        sRec6.setAdType(3);
        // The (3,3) total comes from getOtherIconShow.
        sRec6.setCount(showCount4);
        shows.add(sRec6);

        // Package names from the icon-show set go into the bannerId field of these records.
        if (pNames != null && pNames.size() > 0) {
            String[] pkgs = pNames.toArray(new String[pNames.size()]);
            for (int i = 0; i < pkgs.length; i++) {
                int count = store.getOtherIconShow(pkgs[i]);
                if (count >0) {
                    StatisticsData.ShowRecord sRec7 = data.new ShowRecord();
                    sRec7.setPlatform(3);
                    sRec7.setAdType(3);
                    sRec7.setBannerId(pkgs[i]);
                    sRec7.setCount(count);
                    shows.add(sRec7);
                }
                
            }
            
        }

        StatisticsData.ShowRecord sRec8 = data.new ShowRecord();
        sRec8.setPlatform(1);
        sRec8.setAdType(4);
        sRec8.setCount(showCount6);
        shows.add(sRec8);
        // 按平台追加明细记录
        for (int i = 1; i < 56; i++) {
            // Adds show details for platform indexes 1–55. The loop for indexes above 1000 follows
            // the same maxSubCon rule as the get records.
            appendShowRecords(store, data, shows, sRec8, i);
            
        }
        if(maxSubCon > 1000){
        	for (int i = 1001; i <= maxSubCon; i++) {
        		appendShowRecords(store, data, shows, sRec8, i);
        	}
        }
        data.setShows(shows);

        // Four fixed click records: (1,1), (1,2), (1,3) from getBdIconClick, and (2,2).
        StatisticsData.ClickRecord cRec0 = data.new ClickRecord();
        cRec0.setPlatform(1);
        cRec0.setAdType(1);
        cRec0.setCount(clickCount);
        clicks.add(cRec0);

        StatisticsData.ClickRecord cRec1 = data.new ClickRecord();
        cRec1.setPlatform(1);
        cRec1.setAdType(2);
        cRec1.setCount(clickCount2);
        clicks.add(cRec1);

        StatisticsData.ClickRecord cRec2 = data.new ClickRecord();
        cRec2.setPlatform(1);
        cRec2.setAdType(3);
        cRec2.setCount(clickCount4);
        clicks.add(cRec2);

        StatisticsData.ClickRecord cRec3 = data.new ClickRecord();
        cRec3.setPlatform(2);
        cRec3.setAdType(2);
        cRec3.setCount(clickCount5);
        clicks.add(cRec3);

        // Unlike the other summaries, the (3,2) click total is added only when it is above 0.
        if (clickCount3 > 0) {
            StatisticsData.ClickRecord cRec5 = data.new ClickRecord();
            cRec5.setPlatform(3);
            cRec5.setAdType(2);
            cRec5.setCount(clickCount3);
            clicks.add(cRec5);
        }

        // Per-banner (3,2) click details carry the banner id and are added only for counts above
        // 0.
        if (bIDs2 != null && bIDs2.size() > 0) {
            String[] gids = bIDs2.toArray(new String[bIDs2.size()]);
            for (int i = 0; i < gids.length; i++) {
                int count = store.getOtherClick(gids[i]);
                if (count >0) {
                	StatisticsData.ClickRecord cRec4 = data.new ClickRecord();
                    cRec4.setPlatform(3);
                    cRec4.setAdType(2);
                    cRec4.setCount(count);
                    cRec4.setBannerId(gids[i]);
                    clicks.add(cRec4);
                }
                
            }
            
        }

        // The (1,4) click summary also carries the OutTryLucky click count in its otl field.
        StatisticsData.ClickRecord cRec6 = data.new ClickRecord();
        cRec6.setPlatform(1);
        cRec6.setAdType(4);
        cRec6.setCount(clickCount6);
        cRec6.setOtl(clickOtl);
        clicks.add(cRec6);
        // 按平台追加明细记录
        for (int i = 1; i < 56; i++) {
            // Adds click details for platform indexes 1–55, and then for 1001–maxSubCon when
            // maxSubCon is above 1000.
            appendClickRecords(store, data, clicks, cRec6, i);
        }
        if(maxSubCon > 1000){
        	for (int i = 1001; i <= maxSubCon; i++) {
        		appendClickRecords(store, data, clicks, cRec6, i);
        	}
        }
        data.setClicks(clicks);

        // Each downloaded package adds one platform 2 record with count 1, so a repeated package
        // cannot be counted twice. setDownloads runs here only when the set is not empty.
        if (downPnames != null && downPnames.size() > 0) {
            String[] pkgs = downPnames.toArray(new String[downPnames.size()]);
            for (int i = 0; i < pkgs.length; i++) {
            	StatisticsData.DownloadRecord dRec = data.new DownloadRecord();
                dRec.setPlatform(2);
                dRec.setPackageName(pkgs[i]);
                dRec.setCount(1);
                downloads.add(dRec);
            }
            
            data.setDownloads(downloads);
        }

        // 图标统计表，键为 包名_类型
        if (iconAll != null && iconAll.size() > 0) {
            // The icon table's keys are package names and type suffixes joined by an underscore.
            // Each key adds one platform 3 download record to the same downloads list as the
            // packages above.
            Set<String> keySets = iconAll.keySet();
            Iterator<String> keys = keySets.iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                StatisticsData.DownloadRecord downloadRecord = data.new DownloadRecord();
                downloadRecord.setPlatform(3);

                // The key is split at its last underscore. "com.example.app_2" gives package
                // "com.example.app" and adType 2. "a_b_12" gives package "a_b", but "12" is more
                // than one digit, so adType is not set. A key with no underscore, or with one only
                // at index 0, is used whole as the package name.
                int index = key != null ? key.lastIndexOf("_") : -1;
                if (index > 0) {
                    downloadRecord.setPackageName(key.substring(0, index));
                    String icontype = key.substring(index + 1);
                    if (icontype != null && icontype.matches("[0-9]")) {
                        downloadRecord.setAdType(Integer.parseInt(icontype));
                    }
                } else {
                    downloadRecord.setPackageName(key);
                }

                // Each value in the icon table must be stored as an int. Any other type fails this
                // cast with a ClassCastException, and the whole build stops.
                downloadRecord.setCount(((Integer) iconAll.get(key)).intValue());
                downloads.add(downloadRecord);
            }
            // Sets the same list again, so the package records and the icon records are uploaded
            // together. The call is made even when the package branch already set it.
            data.setDownloads(downloads);

        }

        // Four fixed get-success records for platform 1 with adTypes 1 to 4, added even at count
        // 0.
        StatisticsData.GetSuccessRecord gsRec1 = data.new GetSuccessRecord();
        gsRec1.setPlatform(1);
        gsRec1.setAdType(1);
        gsRec1.setCount(gsCount1);
        getSuccessRecords.add(gsRec1);

        StatisticsData.GetSuccessRecord gsRec2 = data.new GetSuccessRecord();
        gsRec2.setPlatform(1);
        gsRec2.setAdType(2);
        gsRec2.setCount(gsCount2);
        getSuccessRecords.add(gsRec2);

        StatisticsData.GetSuccessRecord gsRec3 = data.new GetSuccessRecord();
        gsRec3.setPlatform(1);
        gsRec3.setAdType(3);
        gsRec3.setCount(gsCount3);
        getSuccessRecords.add(gsRec3);

        StatisticsData.GetSuccessRecord gsRec4 = data.new GetSuccessRecord();
        gsRec4.setPlatform(1);
        gsRec4.setAdType(4);
        gsRec4.setCount(gsCount4);
        getSuccessRecords.add(gsRec4);
        // 按平台追加明细记录
        for (int i = 1; i < 56; i++) {
            // Adds get-success details for platform indexes 1–55, and then for 1001–maxSubCon when
            // maxSubCon is above 1000.
            appendGetSuccessRecords(store, data, getSuccessRecords, gsRec4, i);
        }
        if(maxSubCon > 1000){
        	for (int i = 1001; i <= maxSubCon; i++) {
        		appendGetSuccessRecords(store, data, getSuccessRecords, gsRec4, i);
        	}
        }        
        data.setSuccessRecords(getSuccessRecords);
        // Any of the three detail lists may hold only their fixed summary records, when no detail
        // counter is above 0.
        return data;
    }

    /**
     * Adds get-success records for one platform index. Banner records (adType 2) cover positions
     * 1–8 by request order 1–3, then each position alone, and the platform total is folded into
     * position 1. Records with adType 1 cover positions 1–3 and then request orders 1–3. Channel
     * records (adType 5) cover each single-bit position type and type 0. Only counts above 0 add
     * records.
     */
    private StatisticsData.GetSuccessRecord appendGetSuccessRecords(
            final AdStatistics store, final StatisticsData data,
            final List<StatisticsData.GetSuccessRecord> getSuccessRecords, StatisticsData.GetSuccessRecord gsRec4, int platform) {
        for (int j = 1; j < 9; j++) {
            for (int k = 1; k < 4; k++) {
                // Each counter is read twice, once for the test and once for the value, so the
                // store should return the same number both times.
                if (store.getBannerGetSuccess(platform, j, k) > 0) {
                    gsRec4 = data.new GetSuccessRecord();
                    gsRec4.setPlatform(platform);
                    gsRec4.setAdType(2);
                    gsRec4.setAdPosition(j);
                    gsRec4.setRequestOrder(k);
                    gsRec4.setCount(store.getBannerGetSuccess(platform, j, k));
                    getSuccessRecords.add(gsRec4);

                }

            }
            if (store.getBannerGetSuccess(platform, j) > 0) {
                gsRec4 = data.new GetSuccessRecord();
                gsRec4.setPlatform(platform);
                gsRec4.setAdType(2);
                gsRec4.setAdPosition(j);
                gsRec4.setCount(store.getBannerGetSuccess(platform, j));

                getSuccessRecords.add(gsRec4);
            }
            // The total is read on every j but used only for position 1.
            final int totalCount = store.getBannerGetSuccess(platform);
            if (j == 1 && totalCount > 0) {
                if (store.getBannerGetSuccess(platform, j) <= 0) {
                    gsRec4 = data.new GetSuccessRecord();
                    gsRec4.setPlatform(platform);
                    gsRec4.setAdType(2);
                    gsRec4.setAdPosition(j);
                    getSuccessRecords.add(gsRec4);
                }
                // When position 1 has its own count, the record just created above gets the total
                // added to it. Example: position 1 count 5 and total 7 give one record with 12.
                // When position 1 has no count, a new position 1 record is added and gets the
                // total.
                gsRec4.setCount(gsRec4.getCount() + totalCount);
            }

        }
        for (int j = 1; j <= 3; j++) {
            if (store.getRsGetSuccessCount(platform, j) > 0) {
                gsRec4 = data.new GetSuccessRecord();
                gsRec4.setPlatform(platform);
                gsRec4.setAdPosition(j);
                gsRec4.setAdType(1);
                gsRec4.setCount(store.getRsGetSuccessCount(platform, j));
                getSuccessRecords.add(gsRec4);
            }
        }
        for (int j = 1; j < 4; j++) {
            if (store.getRsGetSuccessAlt(platform, j) > 0) {
                gsRec4 = data.new GetSuccessRecord();
                gsRec4.setPlatform(platform);
                gsRec4.setAdType(1);
                gsRec4.setRequestOrder(j);
                gsRec4.setCount(store.getRsGetSuccessAlt(platform, j));
                getSuccessRecords.add(gsRec4);
            }

        }
        // posType runs through single bits: j = 0..7 gives 1, 2, 4, …, 128. Example: j = 3 gives
        // 8.
        for (int j = 0; j <= 7; j++) {
            int posType = (1 << j);
            if (store.getChannelGetSuccess(platform, posType) > 0) {
                Log.v(tag, "posType=" + posType + ",getChannelGetSuccessCount:"+store.getChannelGetSuccess(platform, posType));

                gsRec4 = data.new GetSuccessRecord();
                gsRec4.setPlatform(platform);
                gsRec4.setAdType(5);
                gsRec4.setCount(store.getChannelGetSuccess(platform, posType));
                // For channel records, adPosition holds the store's getPosCount value for this
                // type, not a position index.
                gsRec4.setAdPosition(store.getPosCount(platform, posType));
                gsRec4.setAdPositionType(posType);
                getSuccessRecords.add(gsRec4);
            }
        }
        // Type 0 is handled on its own because 1 << j is never 0 for j from 0 to 7.
        if (store.getChannelGetSuccess(platform, 0) > 0) {
            gsRec4= data.new GetSuccessRecord();
            gsRec4.setPlatform(platform);
            gsRec4.setAdType(5);
            gsRec4.setCount(store.getChannelGetSuccess(platform, 0));
            gsRec4.setAdPosition(store.getPosCount(platform, 0));
            gsRec4.setAdPositionType(0);
            getSuccessRecords.add(gsRec4);
        }
        // Returns the last record created, or the argument if none was created. The caller ignores
        // this value.
        return gsRec4;
    }

    /**
     * Adds click records for one platform index. It follows the same banner, position,
     * request-order and channel scheme as the get-success helper, and adds icon click records by
     * icon type and splash records by status code. Only counts above 0 add records.
     */
    private StatisticsData.ClickRecord appendClickRecords(final AdStatistics store,
            final StatisticsData data, final List<StatisticsData.ClickRecord> clicks,
            StatisticsData.ClickRecord cRec, int platform) {
        for (int j = 1; j < 9; j++) {
            for (int k = 1; k < 4; k++) {
                if (store.getBannerClick(platform, j, k) > 0) {
                    cRec = data.new ClickRecord();
                    cRec.setPlatform(platform);
                    cRec.setAdType(2);
                    cRec.setCount(store.getBannerClick(platform, j, k));
                    cRec.setAdPosition(j);
                    cRec.setRequestOrder(k);
                    clicks.add(cRec);

                }

            }
            if (store.getBannerClick(platform, j) > 0) {
                cRec = data.new ClickRecord();
                cRec.setPlatform(platform);
                cRec.setAdType(2);
                cRec.setAdPosition(j);
                cRec.setCount(store.getBannerClick(platform, j));
                clicks.add(cRec);
            }
            final int totalCount = store.getBannerClick(platform);
            if (j == 1 && totalCount > 0) {
                if (store.getBannerClick(platform, j) <= 0) {
                    cRec = data.new ClickRecord();
                    cRec.setPlatform(platform);
                    cRec.setAdType(2);
                    cRec.setAdPosition(j);
                    clicks.add(cRec);
                }
                // Folds the platform's total banner clicks into the position 1 record. Example:
                // position 1 has 3 clicks and the total is 2, so one record with 5 is added.
                cRec.setCount(cRec.getCount() + totalCount);
            }

        }
        for (int j = 1; j <= 3; j++) {
            if (store.getRsClickCount(platform, j) > 0) {
                cRec = data.new ClickRecord();
                cRec.setPlatform(platform);
                cRec.setAdPosition(j);
                cRec.setAdType(1);
                cRec.setCount(store.getRsClickCount(platform, j));
                clicks.add(cRec);
            }

        }
        for (int j = 1; j < 4; j++) {
            if (store.getRsClickAlt(platform, j) > 0) {
                cRec = data.new ClickRecord();
                cRec.setPlatform(platform);
                cRec.setAdType(1);
                cRec.setRequestOrder(j);
                cRec.setCount(store.getRsClickAlt(platform, j));
                clicks.add(cRec);
            }

        }
        for (int j = 0; j <= 7; j++) {
            int posType = (1 << j);
            if (store.getChannelClick(platform, posType) > 0) {
                Log.v(tag, "posType=" + posType + ",getChannelClickCount:"+store.getChannelClick(platform, posType));

                cRec = data.new ClickRecord();
                cRec.setPlatform(platform);
                cRec.setAdType(5);
                cRec.setCount(store.getChannelClick(platform, posType));
                cRec.setAdPosition(store.getPosCount(platform, posType));
                cRec.setAdPositionType(posType);
                clicks.add(cRec);
            }
        }
        if (store.getChannelClick(platform, 0) > 0) {
            cRec = data.new ClickRecord();
            cRec.setPlatform(platform);
            cRec.setAdType(5);
            cRec.setCount(store.getChannelClick(platform, 0));
            cRec.setAdPosition(store.getPosCount(platform, 0));
            cRec.setAdPositionType(0);
            clicks.add(cRec);
        }
        // Icon types 1 to 5 are checked. Each type with clicks adds an adType 3 record with
        // iconType set.
        for (int j = 1; j < 6; j++) {
            if (store.getIconClick(platform, j) > 0) {
                cRec = data.new ClickRecord();
                cRec.setPlatform(platform);
                cRec.setAdType(3);
                cRec.setCount(store.getIconClick(platform, j));
                cRec.setIconType(j);
                clicks.add(cRec);
            }
        }
        // Status codes seen for this platform's adType 1 clicks. Each code with a count above 0
        // adds one record that carries the code.
        Set<String> bdClickBannerIdAll = store.getSplashClickStatusCodes(platform);
        if (bdClickBannerIdAll != null && bdClickBannerIdAll.size() > 0) {
            Iterator<String> keys = bdClickBannerIdAll.iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // The count lookup takes the code first and the platform second.
                int bannerCount = store.getSplashClickStatusCode(key,platform);
                if (bannerCount > 0) {
                    cRec = data.new ClickRecord();
                    cRec.setPlatform(platform);
                    cRec.setAdType(1);
                    cRec.setStatusCode(key);
                    cRec.setCount(bannerCount);
                    clicks.add(cRec);
                }
            }

        }
        // Only the last record created is returned, and the caller ignores it.
        return cRec;
    }

    /**
     * Adds show records for one platform index. It uses the same banner, position, request-order
     * and channel scheme as the other helpers, plus one icon show total and adType 1 show records
     * by status code. Only counts above 0 add records.
     */
    private StatisticsData.ShowRecord appendShowRecords(final AdStatistics store,
            final StatisticsData data, final List<StatisticsData.ShowRecord> shows,
            StatisticsData.ShowRecord sRec, int platform) {
        for (int j = 1; j < 9; j++) {
            for (int k = 1; k < 4; k++) {
                if (store.getBannerShow(platform, j, k) > 0) {
                    sRec = data.new ShowRecord();
                    sRec.setPlatform(platform);
                    sRec.setAdType(2);
                    sRec.setCount(store.getBannerShow(platform, j, k));
                    sRec.setAdPosition(j);
                    sRec.setRequestOrder(k);
                    shows.add(sRec);

                }

            }
            if (store.getBannerShow(platform, j) > 0) {
                sRec = data.new ShowRecord();
                sRec.setPlatform(platform);
                sRec.setAdType(2);
                sRec.setAdPosition(j);
                sRec.setCount(store.getBannerShow(platform, j));
                shows.add(sRec);
            }
            final int totalCount = store.getBannerShow(platform);
            if (j == 1 && totalCount > 0) {
                if (store.getBannerShow(platform, j) <= 0) {
                    sRec = data.new ShowRecord();
                    sRec.setPlatform(platform);
                    sRec.setAdType(2);
                    sRec.setAdPosition(j);
                    shows.add(sRec);
                }
                // Folds the platform's total banner shows into the position 1 record, either the
                // one just built or a new one.
                sRec.setCount(sRec.getCount() + totalCount);
            }

        }
        for (int j = 1; j <= 3; j++) {
            if (store.getRsShowCount(platform, j) > 0) {
                sRec = data.new ShowRecord();
                sRec.setPlatform(platform);
                sRec.setAdType(1);
                sRec.setAdPosition(j);
                sRec.setCount(store.getRsShowCount(platform, j));
                shows.add(sRec);
            }

        }
        for (int j = 1; j < 4; j++) {
            if (store.getRsShowAlt(platform, j) > 0) {
                sRec = data.new ShowRecord();
                sRec.setPlatform(platform);
                sRec.setAdType(1);
                sRec.setRequestOrder(j);
                sRec.setCount(store.getRsShowAlt(platform, j));
                shows.add(sRec);
            }

        }
        for (int j = 0; j <= 7; j++) {
            int posType = (1 << j);
            if (store.getChannelShow(platform, posType) > 0) {
                Log.v(tag, "posType=" + posType + ",getChannelShowCount:"+store.getChannelShow(platform, posType));

                sRec = data.new ShowRecord();
                sRec.setPlatform(platform);
                sRec.setAdType(5);
                sRec.setCount(store.getChannelShow(platform, posType));
                sRec.setAdPosition(store.getPosCount(platform, posType));
                sRec.setAdPositionType(posType);
                shows.add(sRec);
            }
        }
        if (store.getChannelShow(platform, 0) > 0) {
            sRec = data.new ShowRecord();
            sRec.setPlatform(platform);
            sRec.setAdType(5);
            sRec.setCount(store.getChannelShow(platform, 0));
            sRec.setAdPosition(store.getPosCount(platform, 0));
            sRec.setAdPositionType(0);
            shows.add(sRec);
        }
        // Icon shows come as one total per platform, with no icon-type breakdown as the click
        // records have.
        if (store.getIconShow(platform) > 0) {
            sRec = data.new ShowRecord();
            sRec.setPlatform(platform);
            sRec.setAdType(3);
            sRec.setCount(store.getIconShow(platform));
            shows.add(sRec);

        }
        // Status codes for adType 1 shows on this platform. The counts are looked up by code and
        // then platform.
        Set<String> clickBannerAll = store.getSplashShowStatusCodes(platform);
        if (clickBannerAll != null && clickBannerAll.size() > 0) {
            Iterator<String> clickKeys = clickBannerAll.iterator();
            while (clickKeys.hasNext()) {
                String clickKey = clickKeys.next();
                int bannerCount = store.getSplashShowStatusCode(clickKey,platform);
                if (bannerCount > 0) {
                    sRec = data.new ShowRecord();
                    sRec.setPlatform(platform);
                    sRec.setAdType(1);
                    sRec.setStatusCode(clickKey);
                    sRec.setCount(bannerCount);
                    shows.add(sRec);
                }
            }

        }
        // The caller ignores this return value.
        return sRec;
    }

    /**
     * Adds get records for one platform index. Banner records (adType 2) cover position by request
     * order, then each position, then the folded total. It adds adType 1 records by position and
     * by request order, channel records (adType 5) by position type, and one icon get total. Only
     * counts above 0 add records.
     */
    private StatisticsData.GetRecord appendGetRecords(final AdStatistics store,
            final StatisticsData data, final List<StatisticsData.GetRecord> gets,
            StatisticsData.GetRecord gRec4, int platform) {
        for (int j = 1; j < 9; j++) {
            for (int k = 1; k < 4; k++) {
                if (store.getBannerGet(platform, j, k) > 0) {
                    gRec4 = data.new GetRecord();
                    gRec4.setPlatform(platform);
                    gRec4.setAdPosition(j);
                    gRec4.setRequestOrder(k);
                    gRec4.setAdType(2);
                    gRec4.setCount(store.getBannerGet(platform, j, k));
                    gets.add(gRec4);

                }

            }
            if (store.getBannerGet(platform, j) > 0) {
                gRec4 = data.new GetRecord();
                gRec4.setPlatform(platform);
                gRec4.setAdType(2);
                gRec4.setAdPosition(j);
                gRec4.setCount(store.getBannerGet(platform, j));
                gets.add(gRec4);
            }
            final int totalCount = store.getBannerGet(platform);
            if (j == 1 && totalCount > 0) {
                if (store.getBannerGet(platform, j) <= 0) {
                    gRec4 = data.new GetRecord();
                    gRec4.setPlatform(platform);
                    gRec4.setAdType(2);
                    gRec4.setAdPosition(j);
                    gets.add(gRec4);
                }
                // Position 1 carries the platform's banner total as well. Example: position 1
                // count 0 and total 4 add a new position 1 record with the total added.
                gRec4.setCount(gRec4.getCount() + totalCount);
            }

        }
        for (int j = 1; j <= 3; j++) {
            if (store.getRsGetCount(platform, j) > 0) {
                gRec4 = data.new GetRecord();
                gRec4.setAdPosition(j);
                gRec4.setPlatform(platform);
                gRec4.setAdType(1);
                gRec4.setCount(store.getRsGetCount(platform, j));
                gets.add(gRec4);
            }

        }
        for (int j = 1; j < 4; j++) {
            if (store.getRsGetAlt(platform, j) > 0) {
                gRec4 = data.new GetRecord();
                gRec4.setPlatform(platform);
                gRec4.setAdType(1);
                gRec4.setRequestOrder(j);
                gRec4.setCount(store.getRsGetAlt(platform, j));
                gets.add(gRec4);
            }

        }
        for (int j = 0; j <= 7; j++) {
            int posType = (1 << j);
            if (store.getChannelGet(platform, posType) > 0) {
                Log.v(tag, "posType=" + posType + ",getChannelGetCount:"+store.getChannelGet(platform, posType));

                gRec4 = data.new GetRecord();
                gRec4.setPlatform(platform);
                gRec4.setAdType(5);
                gRec4.setCount(store.getChannelGet(platform, posType));
                gRec4.setAdPosition(store.getPosCount(platform, posType));
                gRec4.setAdPositionType(posType);
                gets.add(gRec4);
            }
        }
        if (store.getChannelGet(platform, 0) > 0) {
            gRec4 = data.new GetRecord();
            gRec4.setPlatform(platform);
            gRec4.setAdType(5);
            gRec4.setCount(store.getChannelGet(platform, 0));
            gRec4.setAdPosition(store.getPosCount(platform, 0));
            gRec4.setAdPositionType(0);
            gets.add(gRec4);
        }
        // Icon gets come as one adType 3 total per platform.
        if (store.getIconGet(platform) > 0) {
            gRec4 = data.new GetRecord();
            gRec4.setPlatform(platform);
            gRec4.setAdType(3);
            gRec4.setCount(store.getIconGet(platform));
            gets.add(gRec4);

        }
        return gRec4;
    }

    @Override  
    public IBinder onBind(Intent intent) {  
        // Returning null means clients cannot bind to this service. It only runs through start
        // commands.
        return null;  
    }

    /**
     * 统计数据上报回调
     */
    public interface UploadCallback {
    	/**
    	 * Fired when the reporter handles the first callback group. The live handler clears the
    	 * whole store at this point, while every backup handler only wipes the backup tables.
    	 */
    	public void onSentRecordsUploaded();
    	/**
    	 * The live handler resets the entry counters that make up ActionCounts.
    	 */
    	public void onCountRecordsUploaded();
    	/**
    	 * The live handler resets the get-success counters.
    	 */
    	public void onReportRecordsUploaded();
    	/**
    	 * The live handler resets the click counters.
    	 */
    	public void onClickRecordsUploaded();
    	/**
    	 * The live handler resets the show counters.
    	 */
    	public void onShowRecordsUploaded();
    	/**
    	 * The live handler resets the get counters.
    	 */
    	public void onGetRecordsUploaded();
        /**
         * The live handler updates version info and stops the service here, so no other live
         * callback should depend on the service still running after it.
         */
        public void onUploadCompleted();
    }

}
