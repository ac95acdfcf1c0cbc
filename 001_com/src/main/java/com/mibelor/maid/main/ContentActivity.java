/*
 * Shows a swipe-to-close screen with channel pages in a tabbed ViewPager and a search box whose
 * hints come from a saved search history. Channel data comes from ChannelManager. When the
 * "jrttStream" preferences hold no cached channels, a background thread queries them first and
 * then posts MSG_LOAD_CHANNELS so loading continues on the UI thread. The public static
 * channelList, channelListChanged and pendingTabIndex can be set from outside this class, and
 * onResume consumes them. Search history lives in a LinkedList of at most five entries, newest
 * first; it is read from SpManager at start and written back in every onStop, while hintList (the
 * adapter's data) is refilled on each text change. The refresh button spins an icon and asks
 * active channel fragments to refresh, ending the spin when they report back.
 */
package com.mibelor.maid.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.res.ResourceHelper;
import com.mibelor.maid.pay.ChannelManager;
import com.mibelor.maid.pay.ChannelModel;
import com.mibelor.maid.pay.ChannelTabView;
import com.mibelor.maid.pay.ChannelViewPager;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.SwipeBackLayout;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ContentActivity extends FragmentActivity implements View.OnClickListener, SlidingPaneLayout.PanelSlideListener {
    private String TAG = "JrttContentActivity";
    /**
     * Replaced on every load; static, so it outlives this instance and onResume rebuilds the pages
     * from it when channelListChanged is set.
     */
    public static List<ChannelModel> channelList;  //频道数据
    /**
     * Read and reset to false in onResume after the pages are rebuilt.
     */
    public static boolean channelListChanged ;      //频道列表改变标记,若改变则刷新界面
    /**
     * -1 means no switch is pending; onResume moves the pager to this index and always resets it
     * to -1.
     */
    public static int pendingTabIndex = -1;         //等待切换的TAB索引
    /**
     * One bean per channel in channelList order, so bean i holds the fragment for page i and tab
     * i.
     */
    private List<StreamChannelBean> channelBeans = new ArrayList<StreamChannelBean>();
    private ViewGroup contentLayout;
    private ChannelPagerAdapter channelPagerAdapter;
    private ChannelViewPager viewPager;
    private int currentPageIndex = 0;
    private Context context;
    private String packageName;
    /**
     * Overlay shown with the hint list; touching it clears the search focus, which hides the list.
     */
    private View shieldView;
    private Resources resources;
    private RedPacketManager redPacketManager;

    //search
    private TextView searchButton;
    private RelativeLayout clearHistoryLayout;
    private ImageView searchClearView;
    private ContentActivity.SearchHintAdapter hintAdapter;
    private EditText searchEditText;
    private ListView searchHintList;
    private LinearLayout searchListContainer;
    /**
     * The same list object is held by SearchHintAdapter, so it is only cleared and refilled in
     * place, never reassigned.
     */
    private LinkedList<String> hintList;
    /**
     * Newest entry first, capped at maxHistoryCount by addHistory.
     */
    private LinkedList<String> historyList;
    /**
     * Raw history string as last read from preferences by getHistory.
     */
    private String historyString;
    private final int MSG_LOAD_CHANNELS = 1;
    private final int MSG_FOCUS_SEARCH = 2;
    /**
     * 1 while the input is blank and the list shows plain history (with the clear-history row); 2
     * while filtering history by the typed prefix with highlighting.
     */
    private int searchMode = 1;//本地搜索
    private final int maxHistoryCount = 5;




    private VersionManager streamManager;
    /**
     * Both messages are handled on the thread that created the activity; the channel-query thread
     * uses it to hop back before touching views, and it is also passed to redPacketManager.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message logMessage) {
            switch (logMessage.what){
                case MSG_LOAD_CHANNELS:
                    loadChannels();
                    break;
                case MSG_FOCUS_SEARCH:
                    searchEditText.requestFocus();
                    break;
             }
        }

    };

    private ChannelTabView tabView;
    private RelativeLayout addChannelLayout;
    private int slideInAnimId;
    private int slideOutAnimId;
    private ImageView mainRefreshView;
    /**
     * A constant expression, so it can serve as a case label in onClick's switch.
     */
    private final int refreshStreamTag = 4;
    /**
     * Timestamps of the previous and latest click on any view bound through bindClickTag.
     */
    private long[] clickTimes = new long[2];
    private ObjectAnimator refreshAnimator;
    private RefreshCallback refreshCallback;

    @Override
    public void onClick(View view) {
        // Every click shifts the window, including ignored ones: clicks at 1000, 1250 and 1500 ms
        // are 250 ms apart each, so the last two are both dropped.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        // The tag was stored as an Integer by bindClickTag; 1 search, 2 clear history, 3 clear
        // input, 100 back, 4 refresh.
        int tag = Integer.valueOf(view.getTag().toString()).intValue();
        switch (tag) {
            case 1://搜索
                search();
                EventTracker.getInstance().builder().setCategory(122).setAction(1003).fromButton().send(context);
                break;
            case 2://清空历史纪录
                // Emptying historyList also wipes the saved history, since onStop writes the empty
                // list back.
                hintList.clear();
                historyList.clear();
                hideHintList();
                break;
            case 3://清空输入框
                searchEditText.setText("");
                break;
            case 100://返回键
                hideKeyboard(searchEditText);
                finish();
                break;
            case refreshStreamTag:
                // A second refresh is not started while the icon is still spinning.
                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                    return;
                }
                startRotateAnimation(mainRefreshView);
                // Passing null makes the active fragments use the shared callback that stops the
                // spin.
                dispatchRefreshCallback(null);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //init sliding menu
        initSlidingPane();
        super.onCreate(savedInstanceState);
        context = this;
        Log.v(TAG, "onCreate");
        // Layout is inflated by resource name through NotchUtils rather than by R id.
        contentLayout = (ViewGroup) NotchUtils.inflate(context, "jrtt_content_layout");
        setContentView(contentLayout);
        resources = getResources();
        packageName = getPackageName();
        // Animation ids are looked up by name for the slide used when opening search results;
        // getIdentifier returns 0 when a name is absent.
        slideInAnimId = resources.getIdentifier("slide_left_in", "anim", packageName);
        slideOutAnimId = resources.getIdentifier("slide_left_out", "anim", packageName);
        initViews();
        initSearchViews();
        // Empty cached channel data means channels must first be fetched on a background thread;
        // the result is then loaded on the UI thread through MSG_LOAD_CHANNELS. Otherwise cached
        // channels are loaded at once. MODE_MULTI_PROCESS is used from API 11 up.
        if (TextUtils.isEmpty(context.getSharedPreferences("jrttStream", ((Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS : 0)).getString("jrttNewsAndChannels", ""))) {
               streamManager = VersionManager.getInstance();
                streamManager.init(context);
             new Thread(new Runnable() {
                @Override
                public void run() {
                    streamManager.queryJrttChannels();
                    Message logMessage = uiHandler.obtainMessage(MSG_LOAD_CHANNELS);
                    uiHandler.sendMessage(logMessage);
                }
            }).start();
        } else {
            loadChannels();
        }
        redPacketManager = new RedPacketManager();
        if (redPacketManager != null) {
            String jrttRedPocket = context.getSharedPreferences("adSwitcher", ((Build.VERSION.SDK_INT >= 11) ? Context.MODE_MULTI_PROCESS : 0)).getString("redPocket2", "");
            Log.d(TAG, "firstQueryRedPocket redPocket = " + jrttRedPocket);
            // With no cached red-packet data, a refresh is started and the query is delayed by
            // 1500 ms; with cached data the query runs first and the refresh follows.
            if (TextUtils.isEmpty(jrttRedPocket)) {
                redPacketManager.refreshRedPocket(context, 2);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redPacketManager.queryRedPocket(context, uiHandler, 2);
                    }
                }, 1500);
            } else {
                redPacketManager.queryRedPocket(context, uiHandler, 2);
                redPacketManager.refreshRedPocket(context, 2);
            }
        }
        // When opened from "mainFragment", focus moves to the search box after 200 ms, and the
        // focus listener then shows the keyboard and any hints.
        if ("mainFragment".equals(getIntent().getStringExtra("from"))) {
            Message message = uiHandler.obtainMessage(MSG_FOCUS_SEARCH);
            uiHandler.sendMessageDelayed(message, 200);
        }
    }

    /**
     * The ChannelManager callback is posted to uiHandler because views are changed here. Channels
     * are re-read, beans and fragments rebuilt, and a new adapter and tab binding are installed.
     * The first page is initialised explicitly, and the add-channel button is wired to open the
     * editor. Nothing is built when the list is empty or the pager view is missing.
     */
    private void loadChannels() {
        ChannelManager.getInstance().init(context).loadChannels(context, new ChannelManager.OnLoadedListener() {
            @Override
            public void onLoaded() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ((channelList != null) && (channelList.size() > 0)) {
                            channelList.clear();
                        }
                        channelList = ChannelManager.getInstance().init(context).getChannels();
                        if (channelList != null) {
                            if ((channelList.size() > 0) && (viewPager != null)) {
                                buildChannelBeans();
                                if ((channelBeans != null) && (channelBeans.size() > 0)) {
                                    Log.v(TAG, "mFragmentList.size()>>" + channelBeans.size());
                                    channelPagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), channelBeans);
                                    viewPager.setAdapter(channelPagerAdapter);
                                    tabView.bindViewPager(viewPager, channelList, 2);
                                    // Only page 0 gets initFirstPage here; the other pages rely on
                                    // the fragments themselves.
                                    Fragment aFragment = channelPagerAdapter.getFragment(0);
                                    if (aFragment instanceof ChannelFragment) {
                                        ((ChannelFragment) aFragment).initFirstPage();
                                    }
                                    addChannelLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The editor receives the current page index and
                                            // resource 2, the same value passed to the fragments
                                            // and the tab binding.
                                            int currentItem = viewPager.getCurrentItem();
                                            Intent intent = new Intent(context, ChannelEditActivity.class);
                                            intent.putExtra("currentItem", currentItem);
                                            intent.putExtra("resource", 2);
                                            startActivity(intent);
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
     * Clears channelBeans and creates a fresh ChannelFragment for each channel, passing its index,
     * category, id, the value 2 and its URL. With three channels, beans 0 to 2 hold fragments
     * built with indexes 0 to 2.
     */
    private void buildChannelBeans() {
        if (channelBeans != null) {
            channelBeans.clear();
            for (int i = 0; i < channelList.size(); i++) {
                ChannelModel mChannelModel = channelList.get(i);
                StreamChannelBean streamJrttBean = new StreamChannelBean();
                streamJrttBean.setFragment(ChannelFragment.newInstance(i, mChannelModel.getCategory(), mChannelModel.getChannelId(), 2, mChannelModel.getUrl()));
                streamJrttBean.setTitle(mChannelModel.getTitle());
                channelBeans.add(streamJrttBean);
            }
        }
    }

    /**
     * Moves the decor view's first child into a SwipeBackLayout: a transparent full-size view sits
     * first and the real content is added at index 1. Sliding the content fully open calls
     * onPanelOpened, which finishes the activity. The reflection step is only logged on failure.
     */
    private void initSlidingPane() {
        SwipeBackLayout slidingPaneLayout = new SwipeBackLayout(this);
        try {
            // Sets the private field "mOverhangSize" of SlidingPaneLayout to 0 by reflection; if this fails it
            // is only logged and the pane is still built.
            Field mFirstLayout = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
            mFirstLayout.setAccessible(true);
            mFirstLayout.set(slidingPaneLayout, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        slidingPaneLayout.setPanelSlideListener(this);
        // A transparent fade colour leaves the area behind the sliding content undimmed.
        slidingPaneLayout.setSliderFadeColor(NotchUtils.getColor(this, "transparent"));
        View left = new View(this);
        left.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        slidingPaneLayout.addView(left);
        ViewGroup content = (ViewGroup) ((ViewGroup) getWindow().getDecorView()).getChildAt(0);
        // Gives the content an opaque background so it covers the transparent view while it
        // slides.
        content.setBackgroundColor(NotchUtils.getColor(this, "app_title_white"));
        ((ViewGroup) getWindow().getDecorView()).removeView(content);
        ((ViewGroup) getWindow().getDecorView()).addView(slidingPaneLayout);
        slidingPaneLayout.addView(content, 1);
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelOpened(View panel) {
        // A full swipe to the open position closes the screen.
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Any touch restarts the red packet countdown and updates its state; the view is null
        // after onStop.
        if (redPacketManager.redPacketView != null) {
            redPacketManager.redPacketView.cancelCountdown();
            redPacketManager.redPacketView.restartCountdown();
            redPacketManager.redPacketView.updateState();
        }
        // On pages after the first, the pager's parent is told not to intercept the gesture, so
        // horizontal drags reach the pager instead.
        if ((viewPager != null) && (viewPager.getCurrentItem() != 0)) {
            viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStats.onPageResume(5);
        //channelListChanged flag
        if (channelListChanged && (viewPager != null) && (channelList != null) && (channelList.size() > 0)) {
            Log.v(TAG, "isUserChannelListChanged>>>>" + channelListChanged);
            buildChannelBeans();
            if (channelPagerAdapter == null) {
                channelPagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), channelBeans);
                viewPager.setAdapter(channelPagerAdapter);
            } else {
                channelPagerAdapter.refresh();
            }
            tabView.bindViewPager(viewPager, channelList, 2);
            channelListChanged = false;
        }
        if (viewPager != null) {
            currentPageIndex = viewPager.getCurrentItem();
            // Example: current page 0 and pendingTabIndex 3 move the pager to 3; if pending is 0
            // or -1, nothing moves.
            if (!(currentPageIndex == pendingTabIndex) && !(pendingTabIndex == -1)) {
                viewPager.setCurrentItem(pendingTabIndex);
            }
            pendingTabIndex = -1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStats.onPagePause(this, 5);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.log(TAG, "onStop()");
        // History is written on every stop, so changes survive even if onDestroy is never reached.
        boolean addSpHistory = saveHistory();
        LogUtil.log(TAG, "addSpHistory:" + addSpHistory);
        // The red packet view is released and dropped here; dispatchTouchEvent checks for null
        // before using it.
        if (redPacketManager.redPacketView != null) {
            redPacketManager.redPacketView.release(context);
            redPacketManager.redPacketView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Each channel fragment is released before the activity is torn down.
        if (channelBeans != null) {
            for (StreamChannelBean streamJrttBean : channelBeans) {
                ChannelFragment channelFragment = streamJrttBean.getJrttChannelFragment();
                if (channelFragment != null) {
                    channelFragment.release();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open hint list: clearing focus triggers the focus listener, which
        // hides the list and the keyboard.
        if (searchListContainer.getVisibility() == View.VISIBLE) {
            searchEditText.clearFocus();
            return;
        }
        int currenItem = viewPager.getCurrentItem();
        Log.v(TAG, "currenItem=" + currenItem);
        if (currenItem < 0) {
            finish();
            return;
        }
        // Back steps through the current page's WebView history when it can go back, and closes
        // the screen otherwise or when the index has no bean.
        if ((channelBeans != null) && (channelBeans.size() > 0) && (currenItem < channelBeans.size())) {
            WebView webView = null;
            StreamChannelBean streamJrttBean = channelBeans.get(currenItem);
            ChannelFragment channelFragment = streamJrttBean.getJrttChannelFragment();
            if (channelFragment != null) {
                webView = channelFragment.getWebView();
            }
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
                Log.v(TAG, "webView.goBack()  url=" + webView.getUrl());
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Resolves a view id by name in the app package; an unknown name gives 0, which is logged and
     * returns null.
     */
    protected View findViewByName(String nameId) {
        int resourceId = resources.getIdentifier(nameId, "id", packageName);
        if (resourceId > 0) {
            return findViewById(resourceId);
        } else {
            LogUtil.log(TAG, "id:" + nameId + "为空");
            return null;
        }
    }
    /**
     * Null views are skipped, so a missing id from findViewByName does not fail here; the int tag
     * is what onClick switches on.
     */
    protected void bindClickTag(View view, int tag) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(this);
        view.setTag(tag);
    }
    protected void initViews() {
        tabView = (ChannelTabView) findViewByName("jrttTabView");
        addChannelLayout = (RelativeLayout) findViewByName("rl_add");
        viewPager = (ChannelViewPager) findViewByName("content_view_pager");
        searchEditText = (EditText) findViewByName("et_search_frame");
        searchListContainer = (LinearLayout) findViewByName("ll_listView");
        searchButton = (TextView) findViewByName("tv_search");
        bindClickTag(searchButton, 1);
        clearHistoryLayout = (RelativeLayout) findViewByName("rl_clear_history");
        bindClickTag(clearHistoryLayout, 2);
        searchClearView = (ImageView) findViewByName("iv_search_clear");
        bindClickTag(searchClearView, 3);
        searchBackView = (ImageView) findViewByName("iv_search_back");
        bindClickTag(searchBackView, 100);
        searchHintList = (ListView) findViewByName("lv_search_hint");
        shieldView = findViewByName("view_shielded");
        // Only records the search action for tracking; returning false leaves the key handling to
        // the Enter listener in initSearchViews.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    EventTracker.getInstance().builder().setCategory(122).setAction(1003).fromKeyboard().send(context);
                }
                return false;
            }
        });
        // These two ids come from ResourceHelper; the refresh frame gets tag 4 so taps start a
        // refresh.
        mainRefreshView = (ImageView) findViewById(ResourceHelper.getId(context, "iv_main_refresh"));
        FrameLayout refreshView = (FrameLayout) findViewById(ResourceHelper.getId(context, "refresh_stream_ad"));
        bindClickTag(refreshView, refreshStreamTag);
    }

    protected void initSearchViews() {
        // hintList must exist and historyList must be loaded before the listeners below can fire.
        hintList = new LinkedList();
        historyList = getHistory();
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.log(TAG, "hasFocus:" + hasFocus);
                // On focus the keyboard opens and hints show if there are any; on focus loss both
                // are hidden.
                if (hasFocus) {
                    showKeyboard(searchEditText);
                    if (hintList.size() != 0) {
                        showHintList();
                    }
                } else {
                    hideKeyboard(searchEditText);
                    hideHintList();
                }
            }
        });
        //实现输入框文本变化监听接口
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw length, but the mode follows the trimmed text: "
                // " shows the clear icon yet lists the full history.
                String content = searchEditText.getText().toString();
                if (content.length() == 0) {
                    searchClearView.setVisibility(View.INVISIBLE);
                } else {
                    searchClearView.setVisibility(View.VISIBLE);
                }
                if (content.trim().length() == 0) {
                    searchMode = 1;
                    hintList.clear();
                    hintList.addAll(historyList);
                } else {
                    searchMode = 2;
                    hintList.clear();
                    // Example: history ["cat food", "car", "dog"] and input "ca" give ["cat food",
                    // "car"] in history order.
                    hintList.addAll(getHints(content));
                }
                LogUtil.log(TAG, "数据刷新");
                // An empty result hides the list instead of showing an empty one.
                if (hintList.size() == 0) {
                    hideHintList();
                } else {
                    showHintList();
                }
            }
        });

        //当在搜索输入框按回车时搜索
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.print(event.getKeyCode() + "");
                // Acting only on ACTION_UP runs one search per Enter press; returning false lets
                // the key event continue.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    search();
                }
                return false;
            }
        });
        shieldView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.clearFocus();
                // Consuming the touch keeps it from reaching the content under the overlay.
                return true;
            }
        });
        // The list starts with the full history, matching search mode 1.
        hintList.addAll(historyList);
        hintAdapter = new ContentActivity.SearchHintAdapter(context, hintList);
        searchHintList.setAdapter(hintAdapter);
    }

    /**
     * 读取历史记录  设置数据源
     */
    private LinkedList<String> getHistory() {
        // Splits the saved string on ';' and drops empty pieces, so "b;a;" reads back as [b, a].
        LinkedList<String> data = new LinkedList<>();
        historyString = SpManager.getString(context, "search_history", "local_history_string", "");
        String[] strArray = historyString.split(";");
        if (strArray == null) {
            return data;
        }
        for (String str : strArray) {
            if (!TextUtils.isEmpty(str)) {
                data.add(str);
            }
        }
        LogUtil.log(TAG, "getHistory() size:" + data.size());
        return data;
    }

    private LinkedList<String> getHints(String input) {
        // Keeps history entries that start with the raw input, case-sensitively, in history order.
        LogUtil.log(TAG, "getHint(),input:" + input);
        LinkedList<String> data = new LinkedList<>();
        LogUtil.log(TAG, "getHint(),size:" + historyList.size());
        for (String str : historyList) {
            if (str.startsWith(input)) {
                data.add(str);
            }
        }

        Log.d(TAG, "getHint()data.size()=" + data.size());
        for (String str : data) {
            Log.d(TAG, "getHint()str=" + str);
        }
        return data;
    }

    /**
     * 添加一条历史纪录到列表
     */
    private boolean addHistory(String data) {
        // An entry already present moves to the front; a full list of five drops its oldest entry;
        // otherwise the entry is prepended. Example: [e, d, c, b, a] plus f gives [f, e, d, c, b],
        // and adding c to that gives [c, f, e, d, b].
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        if (historyList.contains(data)) {
            historyList.remove(data);
            historyList.addFirst(data);
        } else if (historyList.size() == maxHistoryCount) {
            historyList.removeLast();
            historyList.addFirst(data);
        } else if (historyList.size() < maxHistoryCount) {
            historyList.addFirst(data);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 将历史记录保存到本地
     */
    private boolean saveHistory() {
        // Joins entries with a trailing ';' each, for example [b, a] becomes "b;a;", which is the
        // format getHistory parses.
        if (historyList == null) {
            return false;
        }
        String saveStr = "";
        Iterator iterator = historyList.iterator();
        while (iterator.hasNext()) {
            saveStr += ((String) iterator.next()) + ";";
        }
        if (historyString == saveStr) {
            return true;
        }
        // The same preference file and key that getHistory reads.
        SpManager.putString(context, "search_history", "local_history_string", saveStr);
        return true;
    }

    /**
     * Back arrow in the search bar, bound with tag 100.
     */
    private ImageView searchBackView;

    /**
     * Reads the activity's searchMode and search text at bind time, so rows change with the mode
     * without rebuilding the adapter.
     */
    public class SearchHintAdapter extends BaseAdapter {
        private LinkedList<String> hintItems = new LinkedList();
        private Context context;
        /**
         * Holds the holder of the row bound most recently; each row's holder is kept in its view's
         * tag.
         */
        private ViewHolder viewHolder;

        class ViewHolder {
            TextView textView;
        }

        public SearchHintAdapter(Context context, LinkedList<String> data) {
            this.context = context;
            // Keeps the caller's list rather than a copy, so in-place changes show after
            // notifyDataSetChanged.
            hintItems = data;
        }


        @Override
        public int getCount() {
            Log.d(TAG, "getCount()" + hintItems.size());
            return hintItems.size();
        }

        @Override
        public Object getItem(int i) {
            return hintItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Layout and text id are found by name in the app package.
                int viewId = resources.getIdentifier("item_search", "layout", packageName);
                convertView = LayoutInflater.from(context).inflate(viewId, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                int contentId = resources.getIdentifier("content", "id", packageName);
                viewHolder.textView = (TextView) convertView.findViewById(contentId);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Log.d(TAG, position + "/" + hintItems.get(position));
            if (position > 5) {
                return convertView;
            }
            if (searchMode == 1) {
                //本地搜索模式
                viewHolder.textView.setText(hintItems.get(position));
            } else {
                //按输入过滤模式
                String a = searchEditText.getText().toString().trim();
                String b = hintItems.get(position);
                Log.d(TAG, "a=" + a + " b=" + b);
                // Highlights the first occurrence of the trimmed input; for input "ca" and item
                // "cat food", start is 0 and characters 0 to 2 turn blue.
                int start = b.indexOf(a);
                if (start != -1) {
                    //前缀高亮
                    SpannableString spannable = new SpannableString(b);
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
                    spannable.setSpan(colorSpan, start, start + a.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    viewHolder.textView.setText(spannable);
                } else {
                    viewHolder.textView.setText(b);
                }
            }
            //为TextView设置onClick事件
            viewHolder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.valueOf(v.getTag().toString()).intValue();
                    if (tag == 1) {
                        String content = hintItems.get(position);
                        searchEditText.setText(content);
                        search();
                        EventTracker.getInstance().builder().setCategory(122).setAction(1003).fromHistory().send(ContentActivity.this.context);
                        LogUtil.log(TAG, "搜索");
                    }
                }
            });
            // The tag is read when the row is clicked, so setting it after the listener is enough.
            viewHolder.textView.setTag(1);
            return convertView;
        }
    }

    private void showKeyboard(View view) {
        // Asks the input method service to show the keyboard for the given view.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    private void hideKeyboard(View view) {
        // Uses the view's window token, so the view must be attached for the keyboard to close.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The clear-history row shows only in history mode; the overlay becomes clickable so touches
     * outside the list close it.
     */
    private void showHintList() {
        searchListContainer.setVisibility(View.VISIBLE);
        clearHistoryLayout.setVisibility((searchMode == 1) ? View.VISIBLE : View.GONE);
        shieldView.setVisibility(View.VISIBLE);
        shieldView.setClickable(true);
        hintAdapter.notifyDataSetChanged();
    }

    /**
     * Hiding the overlay also makes it non-clickable so touches reach the content again.
     */
    private void hideHintList() {
        searchListContainer.setVisibility(View.GONE);
        shieldView.setVisibility(View.GONE);
        shieldView.setClickable(false);
        hintAdapter.notifyDataSetChanged();
    }

    /**
     * Blank input only shows a toast. Otherwise the keyboard is hidden, focus cleared (which
     * closes the hints) and the untrimmed keyword recorded in history. It is then URL-encoded with
     * the platform default charset, for example "a b" becomes "a+b", and opened in WebViewActivity
     * with a slide transition.
     */
    private void search() {
        String keyword = searchEditText.getText().toString();
        if (keyword.trim().length() == 0) {
            Toast.makeText(context, "搜索内容为空", Toast.LENGTH_LONG).show();
            return;
        }
        hideKeyboard(searchEditText);
        searchEditText.clearFocus();
        boolean addHistoryFlag = addHistory(keyword);
        String encodeKeyword = URLEncoder.encode(keyword);
        LogUtil.log(TAG, "addHistory flag=" + addHistoryFlag);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("click_url", "https://m.baidu.com/from=YOUR_PARTNER_ID/s?word=" + encodeKeyword);
        startActivity(intent);
        overridePendingTransition(slideInAnimId, slideOutAnimId);
    }

    /**
     * Visits fragments in page order. With a given callback, only the first active fragment is
     * refreshed and the method returns. With null, every active fragment is refreshed with the
     * shared refreshCallback, which stops the refresh spin.
     */
    public void dispatchRefreshCallback(RefreshCallback callback) {
        if (channelBeans != null) {
            for (StreamChannelBean streamJrttBean : channelBeans) {
                ChannelFragment channelFragment = streamJrttBean.getJrttChannelFragment();
                if (channelFragment != null && channelFragment.isActive()) {
                    if (callback != null) {
                        channelFragment.refresh(callback);
                        return;
                    }
                    if (refreshCallback == null) {
                        // Created once and reused; when a fragment reports completion and the spin
                        // is still running, the spin is ended 500 ms later.
                        refreshCallback = new RefreshCallback() {
                            @Override
                            public void onRefreshFinished() {
                                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshAnimator.end();
                                        }
                                    }, 500);
                                }
                            }
                        };
                    }
                    channelFragment.refresh(refreshCallback);
                }
            }
        }
    }

    private void startRotateAnimation(View view) {
        // A new animator is made per refresh; 1000 ms per turn repeated 1000 times keeps the icon
        // spinning until refreshCallback ends it.
        refreshAnimator = ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0F, 360.0F});
        refreshAnimator.setDuration(1000);
        refreshAnimator.setRepeatCount(1000);
        refreshAnimator.start();
    }

}
