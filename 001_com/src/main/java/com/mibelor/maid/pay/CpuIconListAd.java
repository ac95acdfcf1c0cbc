/*
 * Presents a list of channels as one native ad slot whose items open a news screen. Callers add
 * channels with addChannel, which keeps the inherited count equal to the list size. applyNativeAd
 * stores the context and callback and reports the load at once. initElement fills each item's
 * title and icon name. registerForViewInteraction attaches a click listener that drops double taps
 * and edit-mode taps before onChannelClick. The static lastClickDay, cached from the adSwitcher
 * preferences, is shared by isNewClickDay and recordClickDay.
 */
package com.mibelor.maid.pay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mibelor.maid.main.ChannelConfig;
import com.mibelor.maid.main.NewsActivity;
import com.mibelor.maid.main.ResourceUtil;
import com.mibelor.maid.main.StoreUtil;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.Channel;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.info.PhoneInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * CPU 图标列表广告位
 */

public class CpuIconListAd extends NativeListAvd {

    /**
     * Statistics tag for this slot, passed both to onAdLoaded and to onAdclick.
     */
    public final static Avds_TongjiData adType = new Avds_TongjiData(7,1);
    /**
     * Ordered channel list; every item position used below indexes into it.
     */
    public ArrayList<Channel> channels = new ArrayList<>(2);
    /**
     * -2 means not yet read from preferences; -1 is the stored default, meaning no click has been
     * recorded.
     */
    public static int lastClickDay = -2;

    /**
     * Times of the last two clicks, shared by every listener this instance registers, so a quick
     * tap on any item counts against the tap before it.
     */
    private long[] clickTimes = new long[2];

    public CpuIconListAd(AvdsFactory factory){
        super(factory);
    }

    JrttStartListener jrttListener;

    public interface JrttStartListener{
        void onJrttStart();
    }

    /**
     * Reads preferences only while the cache still holds -2, then compares with today's day of
     * year. For example, a stored day of 45 and today at 46 gives true. With no stored value (-1)
     * the result is always true, since day of year starts at 1.
     */
    public static boolean isNewClickDay(Context context){
        if (lastClickDay == -2){
            SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            lastClickDay = prefs.getInt("last_cpu_icon_click_day",-1);
        }
        Calendar calendar = Calendar.getInstance();
        boolean newClick = calendar.get(Calendar.DAY_OF_YEAR) != lastClickDay;
        return newClick;
    }

    public static void recordClickDay(Context context){
        SharedPreferences prefs = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // commit writes before returning, and the static cache is updated afterwards so
        // isNewClickDay sees the new day without reading the file again.
        prefs.edit().putInt("last_cpu_icon_click_day",day).commit();
        lastClickDay = day;
    }

    public CpuIconListAd addChannel(Channel channel){

        // Duplicates, as judged by Channel.equals, are ignored, so count stays equal to the number
        // of distinct channels.
        if (!channels.contains(channel)){
            channels.add(channel);
            count = channels.size();
        }
        return this;
    }

    @Override
    public void setPlaceId(int id) {

    }

    @Override
    public void initElement(int position) {
        // A position past the end of the list leaves the title and icon fields unchanged.
        if (position < channels.size()){
            ad_title = channels.get(position).channel_name;
            ad_iconUrl = "new_title_icon";
            ResourceUtil.refresh();
        }
    }

    @Override
    public boolean isValidOfNative() {
        return false;
    }


    @Override
    public void registerForViewInteraction(View container, List<View> clickableViews) {
        //什么都不做
    }

    @Override
    public void registerForViewInteraction(View container, List<View> clickableViews, int position) {
        Log.v("CpuIconListAd","registerForViewInteraction:");
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The previous time is shifted down before now is stored; a second click under 450
                // ms after the first is dropped.
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 450 ) { return;}//已经是二连击

                if (StoreUtil.checkEditing(context)){
                    //编辑状态下直接丢弃点击
                    return;
                }
                onChannelClick(position);
            }
        };

        // With no clickable children, the whole container takes the listener; otherwise only the
        // given children get it, and the container gets none.
        if (container == null){
            Log.e("CpuIconListAd","view==null:");
            return;
        }else if (clickableViews == null || clickableViews.isEmpty()){
            //没有可点击的子视图
            container.setOnClickListener(listener);
        }else {
            for (int i = 0;i < clickableViews.size();i++){
                clickableViews.get(i).setOnClickListener(listener);
            }
        }
    }

    @Override
    public void unRegisterForViewInteraction(View container, List<View> clickableViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View container, List<View> clickableViews, int position) {
        //什么都不做
    }

    /**
     * The click day is recorded and the callback told before any check, so a click that then stops
     * on the network test still counts.
     */
    private void onChannelClick(int position){
        recordClickDay(context);
        if (callback != null){
            callback.onAdclick(adType,this,position);
        }
        if (position < channels.size()){
            Channel channel = channels.get(position);
            if (!PhoneInfo.isNetworkAvailable(context)){
                // The message is looked up by name at run time; if that string resource is
                // missing, the id is 0 and no toast is shown.
                int toastId = context.getResources().getIdentifier("network_error_retry","string",context.getPackageName());
                if (toastId != 0){
                    Toast.makeText(context,toastId,Toast.LENGTH_SHORT).show();
                }
                return;
            }
            SharedPreferences preferences = context.getSharedPreferences("jrttStream",Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS:Context.MODE_PRIVATE);
            // The config sync runs before jrttNewsAndChannels is read; when that value is empty,
            // the click ends without opening anything.
            ChannelConfig.syncJrttConfig(context);
            String jrttModels = preferences.getString("jrttNewsAndChannels","");
            if (!TextUtils.isEmpty(jrttModels)){
                Log.v("CpuIconListAd","start  Jrtt");
                // A registered listener replaces the default launch of NewsActivity.
                if (jrttListener != null){
                    jrttListener.onJrttStart();
                }else {
                    Intent intent = new Intent(context, NewsActivity.class);
                    context.startActivity(intent);
                }

            }
        }
    }

    @Override
    public void applyNativeAd(Context context,AvdListCallBack callBack) {
        Log.v("CpuIconListAd","applyNativeAd");
        setContext(context);
        setCallback(callBack);
        // Reports success at once with no ad object, since the items come from the added channels
        // rather than from a network load.
        callBack.onAdLoaded(null,adType);
    }

    @Override
    public void destroy() {

    }
}
