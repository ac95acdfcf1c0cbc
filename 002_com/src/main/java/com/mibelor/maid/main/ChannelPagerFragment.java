/*
 * Shows a row of channel tabs over a swipeable pager with one page per channel. Once the host
 * activity exists, it asks ChannelManager to load channels. The result is handled on the handler's
 * thread: it fills the static channelList, builds one StreamChannelBean per channel, each holding
 * a new ChannelFragment, binds the adapter and tab view, and loads the first page. The public
 * static flags channelListChanged and pendingItem can be set by any class; onResume acts on them,
 * rebuilding the pages or jumping to a page. onDestroy releases every page fragment that was
 * built.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.mibelor.maid.R;
import com.mibelor.maid.ad.ChannelManager;
import com.mibelor.maid.ad.ChannelViewPager;
import com.mibelor.maid.main.channel.ChannelInfo;
import com.mibelor.maid.main.channel.ChannelTabView;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerFragment extends Fragment{
    private String logTag = "JrttContentFragment";
    private ViewGroup rootView;
    private Context context;
    private ChannelViewPager viewPager;
    private ChannelPagerAdapter pagerAdapter;
    private List<StreamChannelBean> channelBeans = new ArrayList<>();
    private ChannelTabView tabView;
    /**
     * Shared by every instance of this fragment. It is replaced on each load, and onResume reuses
     * it for a rebuild without reloading from ChannelManager.
     */
    public static List<ChannelInfo> channelList;
    private RelativeLayout addButton;
    private RelativeLayout backButton;
    /**
     * When true, the next onResume rebuilds the pages from channelList. It is reset only after a
     * rebuild that found at least one channel.
     */
    public static boolean channelListChanged = false;
    /**
     * Page index to jump to on the next onResume; -1 means no request.
     */
    public static int pendingItem = -1;
    private int currentPosition = 0;


    /**
     * Created without an explicit Looper, so it runs on the thread that built the fragment. Its
     * only job is to carry the posted load callback, and message 1 does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:

                    break;
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for later use, because inflation and every ChannelManager call below read this
        // context rather than the inflater's.
        this.context = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) ResUtil.inflate(this.context,R.layout.ku2);
        rootView.setBackgroundColor(Color.WHITE);
        View title = rootView.findViewById(R.id.jrttStreamTitle);
        // The layout's own title bar is hidden in this screen.
        title.setVisibility(View.GONE);
        tabView = (ChannelTabView) rootView.findViewById(R.id.jrttTabView);
        addButton = (RelativeLayout) rootView.findViewById(R.id.rl_add);
        viewPager =  rootView.findViewById(R.id.content_view_pager);

        backButton = (RelativeLayout)rootView.findViewById(R.id.rl_back);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView because the callback needs getActivity()
        // for its fragment manager.
        loadChannels();
    }

    private void loadChannels() {
        ChannelManager.getInstance().with(this.context).loadChannels(context, new ChannelManager.ChannelLoadListener() {
            @Override
            public void onLoaded() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The load may finish after the fragment has been detached. Without this
                        // check, getActivity() would be null and the fragment-manager call would
                        // fail.
                        if (getActivity() == null) return;
                        if (channelList != null && channelList.size() > 0 ) channelList.clear();
                        channelList = ChannelManager.getInstance().with(context).getChannels();
                        if (channelList != null && channelList.size()> 0 ) {
                            if (viewPager != null) {



                                // Pages are built only when the pager view exists.
                                buildChannelBeans();
                                //构造适配器
                                if (channelBeans != null && channelBeans.size()>0) {
                                    Log.v(logTag, "mFragmentList.size()>>"+channelBeans.size()) ;
                                    pagerAdapter = new ChannelPagerAdapter(getActivity().getSupportFragmentManager(), channelBeans);
                                    //设定适配器
                                    viewPager.setAdapter(pagerAdapter);
                                    // The value 2 passed here matches the value given to each
                                    // ChannelFragment and the "resource" extra sent to
                                    // ChannelEditActivity.
                                    tabView.setup(viewPager, channelList, 2);
                                    // The first page is loaded explicitly. Other pages are left to
                                    // the pager and the fragments themselves.
                                    ChannelFragment defaultFm = (ChannelFragment)pagerAdapter.getItem(0);
                                    defaultFm.loadData();
                                    addButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // This reads the pager position at click time, not the
                                            // currentPosition field.
                                            int currentPosition = viewPager.getCurrentItem();
                                            Intent intent = new Intent(context, ChannelEditActivity.class);
                                            intent.putExtra("currentItem", currentPosition);
                                            intent.putExtra("resource", 2);
                                            startActivity(intent);
                                        }
                                    });
                                    backButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    });
                                }
                            }
                        }
                    }

                });

            }
        });
    }

    /**
     * Rebuilds channelBeans in place from channelList, so channelList must not be null. Each bean
     * gets a fresh ChannelFragment whose first argument is the list index; for example, three
     * channels give fragments for positions 0, 1 and 2. The channel type is passed twice.
     */
    private void buildChannelBeans() {
        if (channelBeans != null) {
            channelBeans.clear();
            for (int i = 0; i < channelList.size(); i++) {
                ChannelInfo channel = channelList.get(i);
                StreamChannelBean bean = new StreamChannelBean();
                ChannelFragment channelFragment = ChannelFragment.newInstance(i, channel.getChannelType(), channel.getChannelId() , 2,channel.getChannelType());
                bean.setFragment(channelFragment);
                bean.setTitle(channel.getChannelTitle());
                channelBeans.add(bean);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (channelListChanged && viewPager != null ) {
            List<ChannelInfo> userChannelList = channelList;
            if (userChannelList != null && userChannelList.size() > 0) {
                Log.v(logTag, "isUserChannelListChanged>>>>"+channelListChanged) ;
                buildChannelBeans();
                // The adapter is still null if the initial load found no channels or has not
                // finished. Otherwise the existing adapter, which was built over channelBeans, is
                // told that the list changed.
                if (pagerAdapter == null) {

                    pagerAdapter = new ChannelPagerAdapter(getActivity().getSupportFragmentManager(), channelBeans);
                    viewPager.setAdapter(pagerAdapter);
                } else {

                    pagerAdapter.notifyDataSetChanged();

                }
                tabView.setup(viewPager, channelList, 2);
                channelListChanged = false;

            }
        }
        if (viewPager != null) {
            // Example: pendingItem 3 while page 0 is showing jumps to page 3; pendingItem 3 while
            // page 3 is showing only clears the request.
            currentPosition = viewPager.getCurrentItem();
            // Jumps to the requested page once and then clears the request. When that page is
            // already open, the request is cleared as well.
            if (currentPosition != pendingItem && pendingItem != -1) {
                viewPager.setCurrentItem(pendingItem);
            }
            pendingItem = -1;
        }
    }

    @Override
    public void onDestroy() {
        // Each page fragment is released before the fragment itself is torn down.
        if (channelBeans != null) {
            for (StreamChannelBean bean :channelBeans) {
                ChannelFragment channelFragment = bean.getJrttChannelFragment();
                if (channelFragment != null) channelFragment.release();
            }

        }

        super.onDestroy();

    }



}
