/*
 * Shows a set of swipeable channel pages with a tab strip, plus a search box with a local history,
 * inside a sliding pane that closes the screen when it is swiped fully open. At creation the
 * channels are loaded either at once or after a background prefetch. buildChannelFragments then
 * wraps each ChannelInfo in a fragment held by a StreamChannelBean, which feeds the pager adapter.
 * The static channelList, isChannelListChanged and pendingCurrentItem let other classes change the
 * channels and the page to show, and onResume applies them. Search history is kept in
 * searchHistory, copied into displayList for the shared HintAdapter, and written to preferences in
 * onStop.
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

import com.mibelor.maid.CommonParams;
import com.mibelor.maid.R;
import com.mibelor.maid.main.channel.ChannelInfo;
import com.mibelor.maid.ad.ChannelManager;
import com.mibelor.maid.main.channel.ChannelTabView;
import com.mibelor.maid.ad.ChannelViewPager;
import com.mibelor.maid.main.channel.SlidingLayout;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.util.ResourceUtil;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainContentActivity extends FragmentActivity implements View.OnClickListener, SlidingPaneLayout.PanelSlideListener {

    private String TAG = "JrttContentActivity";
    private Context context;
    private Resources resources;
    private String packageName;
    private ListView hintListView;
    private EditText searchEditText;
    private LinearLayout listViewContainer;
    private TextView searchTextView;
    private RelativeLayout clearHistoryLayout;
    private ImageView searchBackIcon;
    private ImageView searchClearIcon;
    private LinkedList<String> searchHistory;
    private LinkedList<String> displayList;
    private View shieldView;
    private ChannelTabView tabView;
    private RelativeLayout addChannelLayout;
    private ChannelViewPager contentViewPager;
    private ViewGroup rootView;
    private List<StreamChannelBean> channelBeans = new ArrayList<>();
    private int currentPage = 0;

    private ChannelPagerAdapter pagerAdapter;
    /**
     * Static and shared across instances, so it outlives this activity. loadChannels replaces it,
     * and onResume rebuilds the pages from it when isChannelListChanged is set.
     */
    public static List<ChannelInfo> channelList;
    /**
     * Static flag read in onResume. After the pages are rebuilt it is reset to false, so each
     * change is applied once.
     */
    public static boolean isChannelListChanged;
    public static int pendingCurrentItem = -1;
    private int slideInAnim;
    private int slideOutAnim;
    private CommonParams streamManager;
    private String savedHistory;
    private ObjectAnimator rotateAnimator;
    /**
     * modeHistory and modeHint are the two values of searchMode. History mode shows the stored
     * queries and the clear-history row. Hint mode shows only the prefix matches, with the typed
     * part coloured.
     */
    private final int modeHistory = 1;
    private final int modeHint = 2;
    private int searchMode = modeHistory;
    /**
     * Upper bound on searchHistory that addHistory keeps when adding. A longer stored string can
     * still load more than five entries.
     */
    private final int maxHistorySize = 5;
    /**
     * Built on the thread that creates the activity, which is the main thread, so messages and
     * posts run where views may be touched. Message 1 loads the channels after the background
     * prefetch, and message 2 focuses the search box.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadChannels();
                    break;
                case 2:
                    searchEditText.requestFocus();
                    break;
            }
        }
    };
    private RedPocketManager redPocketManager;
    /**
     * Click tag for the refresh button. It must not clash with the tags 1, 2, 3 and 100 given in
     * initViews, since onClick switches on them.
     */
    private final int refreshId = 4;
    private ImageView refreshIcon;
    private RefreshCallback refreshListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView. It moves the decor view's first child
        // into the sliding pane, so the content set later shows inside the sliding panel.
        setupSlidingPane();
        super.onCreate(savedInstanceState);
        context = this;
        Log.v(TAG, "onCreate");

        rootView = (ViewGroup) ResourceUtil.inflate(context, R.layout.ku2);
        setContentView(rootView);
        resources = getResources();
        packageName = getPackageName();
        slideInAnim = R.anim.slide_left_in;
        slideOutAnim = R.anim.slide_left_out;
        initViews();
        initListeners();

        // An empty "jrttNewsAndChannels" entry means nothing is cached. In that case the data is
        // prefetched on a worker thread and channel loading is sent back to the main thread as
        // message 1. Otherwise the channels load at once. MODE_MULTI_PROCESS is only used from
        // Honeycomb on.
        if (TextUtils.isEmpty(context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS).getString("jrttNewsAndChannels", ""))) {
            streamManager = CommonParams.getInstance();
            streamManager.init(context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    streamManager.prefetch();
                    Message message = uiHandler.obtainMessage(1);
                    uiHandler.sendMessage(message);
                }
            }).start();
        } else {
            loadChannels();
        }

        redPocketManager = new RedPocketManager();
        String redPocket = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS).getString("redPocket2", "");
        Log.d(TAG, "firstQueryRedPocket redPocket = " + redPocket);
        //本地没有缓存红包
        if (TextUtils.isEmpty(redPocket)) {
            redPocketManager.requestRedPocket(context, 2);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redPocketManager.requestRedPocket(context, uiHandler, 2);
                }
            }, 1500);
        } else {
            redPocketManager.requestRedPocket(context, uiHandler, 2);
            redPocketManager.requestRedPocket(context, 2);
        }
        Intent intent = getIntent();
        String formId = intent.getStringExtra("from");
        // When opened with "from" equal to "mainFragment", message 2 focuses the search box 200 ms
        // later. The focus listener then shows the keyboard and the history.
        if ("mainFragment".equals(formId)) {
            Message message = uiHandler.obtainMessage(2);
            uiHandler.sendMessageDelayed(message, 200);
        }
    }
    /**
     * The change callback may come from any thread, so all view work is posted to uiHandler. The
     * old list is cleared and replaced, fragments are rebuilt, a new adapter is set, and only the
     * first page is refreshed explicitly. The add-channel button is wired only once pages exist.
     */
    private void loadChannels(){
        ChannelManager.getInstance().init(context).load(context, new ChannelManager.ChannelChangeListener() {
            @Override
            public void onChannelChanged() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (channelList != null && channelList.size() > 0) {
                            channelList.clear();
                        }
                        channelList = ChannelManager.getInstance().init(context).getChannels();
                        if (channelList != null && channelList.size() > 0) {
                            if (contentViewPager != null) {
                                buildChannelFragments();
                                if (channelBeans != null && channelBeans.size() > 0) {
                                    Log.v(TAG, "mFragmentList.size()>>" + channelBeans.size());
                                    pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), channelBeans);
                                    contentViewPager.setAdapter(pagerAdapter);
                                    tabView.setup(contentViewPager, channelList, 2);
                                    Fragment fragment = pagerAdapter.getItem(0);
                                    if (fragment instanceof ChannelFragment) {
                                        ChannelFragment f = (ChannelFragment) fragment;
                                        f.refresh();
                                    }
                                    addChannelLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The management screen gets the current page and the
                                            // source value 2, the same value passed to
                                            // tabView.setup and to each fragment.
                                            int currentItem = contentViewPager.getCurrentItem();
                                            Intent intent = new Intent(context, ChannelManageActivity.class);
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
     * Precondition: channelList is non-null, which both callers check. One fragment is made per
     * channel, with its list index as its position. For example, three channels give beans 0, 1
     * and 2, titled from each ChannelInfo.
     */
    private void buildChannelFragments() {
        if(channelBeans != null) {
            channelBeans.clear();
            for (int i = 0; i < channelList.size(); i++) {
                ChannelInfo info = channelList.get(i);
                StreamChannelBean bean = new StreamChannelBean();
                ChannelFragment f = ChannelFragment.newInstance(i, info.getChannelId()
                        , info.getChannelType(), 2,info.getChannelUrl());
                bean.setFragment(f);
                bean.setTitle(info.getChannelTitle());
                channelBeans.add(bean);
            }
        }
    }

    private void setupSlidingPane() {
        // The pane's first child is a blank full-size view, and the real content becomes the
        // second, sliding child at index 1. Sliding the content fully aside fires onPanelOpened,
        // which finishes the activity. This gives swipe-to-close.
        SlidingLayout slidingPaneLayout = new SlidingLayout(this);
        try {
            // Sets the private SlidingPaneLayout field "mOverhangSize" to 0 by reflection. Any failure is only
            // printed, and the pane is still built.
            Field mFirstLayout = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
            mFirstLayout.setAccessible(true);
            mFirstLayout.set(slidingPaneLayout, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        slidingPaneLayout.setPanelSlideListener(this);
        // A transparent fade colour keeps the blank pane from being shaded while the panel slides.
        slidingPaneLayout.setSliderFadeColor(ResourceUtil.getColor(this, R.color.transparent));
        View rightView = new View(this);
        rightView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        slidingPaneLayout.addView(rightView);

        ViewGroup decorGroup = (ViewGroup) getWindow().getDecorView();
        ViewGroup childView = (ViewGroup) decorGroup.getChildAt(0);
        // The moved content gets an opaque background, so the blank pane does not show through it
        // while sliding.
        childView.setBackgroundColor(ResourceUtil.getColor(this, R.color.app_title_white));
        decorGroup.removeView(childView);
        decorGroup.addView(slidingPaneLayout);
        slidingPaneLayout.addView(childView, 1);
    }


    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * Opening the pane means the content has been swiped off screen, which is treated as going
     * back.
     */
    @Override
    public void onPanelOpened(View panel) {
        finish();
    }

    @Override
    public void onPanelClosed(View panel) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (redPocketManager.redPocketView != null) {
            redPocketManager.redPocketView.resume();
            redPocketManager.redPocketView.pause();
            redPocketManager.redPocketView.destroy();
        }
        // On any page but the first, the pager's parent is told not to intercept. Horizontal
        // swipes then change pages instead of sliding the pane. On page 0 the pane can still take
        // the swipe and close the screen.
        if (contentViewPager != null) {
            if (contentViewPager.getCurrentItem() != 0)
            contentViewPager.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageStatistics.onResume(5);
        //频道被改变
        if (isChannelListChanged && contentViewPager != null) {
            if (channelList != null && channelList.size() > 0) {
                Log.v(TAG, "isUserChannelListChanged>>>>" + isChannelListChanged);
                buildChannelFragments();
                // The adapter may still be null if the channels changed before loadChannels built
                // one. Otherwise the same adapter is told that channelBeans, which it holds, has
                // been refilled.
                if(pagerAdapter == null) {
                    pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), channelBeans);
                    contentViewPager.setAdapter(pagerAdapter);
                }else {
                    pagerAdapter.notifyDataSetChanged();
                }
                tabView.setup(contentViewPager, channelList, 2);
                isChannelListChanged = false;
            }
        }

        if (contentViewPager != null) {
            currentPage = contentViewPager.getCurrentItem();
            // -1 means no page is pending. The pending page is consumed on every resume where it
            // is set, even when it equals the current page.
            if (pendingCurrentItem != -1) {
                contentViewPager.setCurrentItem(pendingCurrentItem);
                pendingCurrentItem = -1;
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.onPause(this, 5);
    }

    @Override
    protected void onStop() {
        // The history is saved here rather than in onDestroy, so it is stored whenever the screen
        // leaves view. The ad view is released and dropped, so the next touch or stop skips it.
        super.onStop();
        AppLog.log(TAG, "onStop()");
        boolean flag = saveSearchHistory();
        AppLog.log(TAG, "addSpHistory:" + flag);
        if (null != redPocketManager.redPocketView) {
            redPocketManager.redPocketView.release(context);
            redPocketManager.redPocketView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Each page fragment is released before super.onDestroy tears down the fragment manager.
        if (channelBeans != null) {
            for (StreamChannelBean streamChannelBean : channelBeans) {
                ChannelFragment f = streamChannelBean.getJrttChannelFragment();
                if (f != null) {
                    f.release();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the hint list is showing, back only clears the search focus, and the focus
        // listener hides the list and keyboard. Otherwise back steps the current page's WebView
        // back if it can. In every other case the screen closes.
        if (listViewContainer.getVisibility() == View.VISIBLE) {
            searchEditText.clearFocus();
        } else {
            int currenItem = contentViewPager.getCurrentItem();
            Log.v(TAG, "currenItem=" + currenItem);
            if (currenItem < 0) {
                finish();
            } else {
                if (channelBeans != null && channelBeans.size() > 0 && currenItem < channelBeans.size()) {
                    StreamChannelBean channelBean = channelBeans.get(currenItem);
                    ChannelFragment f = channelBean.getJrttChannelFragment();
                    WebView webView = null;
                    if (f != null) {
                        webView = f.getWebView();
                    }
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        Log.v(TAG, "webView.goBack()  url=" + webView.getUrl());
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Resolves a view id by its resource name at runtime. Returns null, and logs the name, when no
     * id of that name exists.
     */
    protected View findViewByName(String name) {
        int resId = resources.getIdentifier(name, "id", packageName);
        View view = null;
        if (resId > 0) {
            view = findViewById(resId);
        } else {
            AppLog.log(TAG, "id:" + name + "为空");
        }
        return view;
    }

    /**
     * Null views are skipped. The tag is what onClick switches on, so each clickable view needs a
     * unique tag.
     */
    protected void setClickTag(View v, int tag) {
        if (v == null) return;
        v.setOnClickListener(this);
        v.setTag(tag);
    }

    protected void initViews() {
        tabView = (ChannelTabView) findViewByName("jrttTabView");
        addChannelLayout = (RelativeLayout) findViewByName("rl_add");
        contentViewPager = (ChannelViewPager) findViewByName("content_view_pager");
        searchEditText = (EditText) findViewByName("et_search_frame");
        listViewContainer = (LinearLayout) findViewByName("ll_listView");
        searchTextView = (TextView) findViewByName("tv_search");
        setClickTag(searchTextView, 1);
        clearHistoryLayout = (RelativeLayout) findViewByName("rl_clear_history");
        setClickTag(clearHistoryLayout, 2);
        searchClearIcon = (ImageView) findViewByName("iv_search_clear");
        setClickTag(searchClearIcon, 3);
        searchBackIcon = (ImageView) findViewByName("iv_search_back");
        setClickTag(searchBackIcon, 100);
        hintListView = (ListView) findViewByName("lv_search_hint");
        shieldView = findViewByName("view_shielded");

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search action key is only recorded here. It returns false, so the
                    // searching itself happens in the Enter key listener.
                    EventTracker.getInstance().begin().category(122).action(1003).submitSearch().send(context);
                }
                return false;
            }
        });

        refreshIcon = (ImageView) findViewById(R.id.iv_main_refresh);
        FrameLayout refreshLayout = (FrameLayout) findViewById(R.id.refresh_stream_ad);
        setClickTag(refreshLayout, refreshId);

    }

    protected void initListeners() {
        // displayList is created and searchHistory loaded before any listener can fire, since the
        // focus and text listeners read both.
        displayList = new LinkedList<String>();
        searchHistory = loadSearchHistory();

        // 监听焦点变化
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AppLog.log(TAG, "hasFocus:" + hasFocus);
                // Gaining focus shows the keyboard, and the list too if it has rows. Losing focus
                // hides both. Other code closes the search UI by clearing focus.
                if (hasFocus) {
                    showKeyboard(searchEditText);
                    if (displayList.size() != 0) {
                        showHintList();
                    }
                } else {
                    hideKeyboard(searchEditText);
                    hideHintList();
                }
            }
        });

        // 监听文字变化
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw text, but the mode follows the trimmed text. For
                // example, "  " shows the clear icon yet stays in history mode with the full
                // history listed.
                String input = searchEditText.getText().toString();
                if (input.length() == 0) {
                    searchClearIcon.setVisibility(View.INVISIBLE);
                } else {
                    searchClearIcon.setVisibility(View.VISIBLE);
                }
                if (input.trim().length() == 0) {
                    searchMode = modeHistory;
                    displayList.clear();
                    displayList.addAll(searchHistory);
                } else {
                    searchMode = modeHint;
                    displayList.clear();
                    displayList.addAll(filterHints(input));
                }
                AppLog.log(TAG, "数据刷新");
                // The list is hidden when nothing matches, so an empty popup with only the clear
                // row is never shown in hint mode.
                if (displayList.size() == 0) {
                    hideHintList();
                } else {
                    showHintList();
                }
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                AppLog.log(event.getKeyCode() + "");
                // Searches once per Enter press, on key-up. It returns false so the key event
                // still reaches the text field.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                }
                return false;
            }
        });

        // shield events
        shieldView.setOnTouchListener(new View.OnTouchListener() {
            // The shield covers the content while the list is open. Any touch on it clears focus,
            // which closes the list, and returning true keeps the touch from reaching the pages
            // below.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEditText.clearFocus();
                return true;
            }
        });

        // The adapter keeps this same list object. Later clear and addAll calls on displayList,
        // followed by notifyDataSetChanged, update the shown rows.
        displayList.addAll(searchHistory);
        hintAdapter = new HintAdapter(context, displayList);
        hintListView.setAdapter(hintAdapter);

    }

    private HintAdapter hintAdapter;


    //点击监听
    private long[] clickTimes = new long[2];
    @Override
    public void onClick(View v) {
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        int tag = Integer.valueOf(v.getTag().toString()).intValue();
        switch (tag) {
            case 100:
                hideKeyboard(searchEditText);
                finish();
                break;
            case 1:
                doSearch();
                EventTracker.getInstance().begin().category(122).action(1003).clickButton().send(context);
                break;
            case 2:
                // Clears only the in-memory history. The empty list is written out in onStop.
                displayList.clear();
                searchHistory.clear();
                hideHintList();
                break;
            case 3:
                searchEditText.setText("");
                break;
            case refreshId:
                // A press while the icon is still spinning is ignored. Otherwise the spin starts
                // and setRefreshListener(null) attaches the listener that stops it.
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    return;
                }
                startRotate(refreshIcon);
                setRefreshListener(null);
                break;
            default:
                break;
        }
    }

    /**
     * One full turn per 1000 ms, repeated up to 1000 times. It runs until the refresh listener
     * calls end on it.
     */
    private void startRotate(View v) {
        rotateAnimator = ObjectAnimator.ofFloat(v, "rotation", 0f, 360f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(1000);
        rotateAnimator.start();
    }

    /**
     * With a callback, it is set on the first ready fragment only, and the method returns. With
     * null, one shared listener is built once and set on every ready fragment. That listener ends
     * the spinning icon 500 ms after a refresh.
     */
    public void setRefreshListener(RefreshCallback callback) {
        if (channelBeans == null) return;
        for (StreamChannelBean bean : channelBeans) {
            ChannelFragment f = bean.getJrttChannelFragment();
            if (f != null && f.isReady()) {
                if (callback != null) {
                    f.setRefreshCallback(callback);
                    return;
                } else {
                    if (refreshListener == null) {
                        refreshListener = new RefreshCallback() {
                            @Override
                            public void onRefresh() {
                                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            rotateAnimator.end();
                                        }
                                    }, 500);
                                }
                            }
                        };
                    }
                    f.setRefreshCallback(refreshListener);

                }
            }
        }
    }

    /**
     * Stored form is each entry followed by ';'. Empty pieces are skipped, so "a;b;" gives [a, b].
     * A ';' inside an entry is saved as a space, so the entry comes back whole.
     */
    private LinkedList<String> loadSearchHistory() {
        // Stored under file "search_history", key "local_history_string", with an empty default,
        // so a first run gives an empty list.
        LinkedList<String> data = new LinkedList<String>();
        savedHistory = SpUtil.getString(context, "search_history", "local_history_string", "");
        String[] history = savedHistory.split(";");
        if (history == null) return data;
        for (String str : history) {
            if (!TextUtils.isEmpty(str)) {
                data.add(str);
            }
        }
        AppLog.log(TAG, "getHistory() size:" + data.size());
        return data;
    }

    /**
     * Keeps history entries that start with the raw, untrimmed input, in history order. For
     * example, history [apple, app, banana] and input "app" give [apple, app].
     */
    private LinkedList<String> filterHints(String input) {
        LinkedList<String> data = new LinkedList<String>();
        AppLog.log(TAG, "getHint(),input:" + input);
        AppLog.log(TAG, "getHint(),size:" + searchHistory.size());
        for (String history : searchHistory) {
            if (history.startsWith(input)) {
                data.add(history);
            }
        }
        Log.d(TAG, "getHint()data.size()=" + data.size());
        for (String str : data) {
            Log.d(TAG, "getHint()str=" + str);
        }
        return data;
    }

    /**
     * Most recent first. An existing entry moves to the front instead of being duplicated, for
     * example adding "c" to [a, b, c] gives [c, a, b]. At five entries the oldest is dropped, so
     * adding "f" to [a, b, c, d, e] gives [f, a, b, c, d]. Empty input, or a list already over
     * five, adds nothing and returns false.
     */
    private boolean addHistory(String str) {
        if (TextUtils.isEmpty(str)) return false;
        if (searchHistory.contains(str)) {
            searchHistory.remove(str);
            searchHistory.addFirst(str);
            return true;
        }
        if (searchHistory.size() == maxHistorySize) {
            searchHistory.removeLast();
            searchHistory.addFirst(str);
        } else if (searchHistory.size() < maxHistorySize) {
            searchHistory.addFirst(str);
        } else {
            return false;
        }
        return true;
    }

    private boolean saveSearchHistory() {
        if (searchHistory == null) return false;
        // Each entry is followed by ';'. For example, [b, a] becomes "b;a;", which
        // loadSearchHistory splits back into [b, a].
        String input = "";
        for (String str : searchHistory) {
            input += str.replace(";", " ") + ";";
        }
        if (savedHistory == input) return true;

        SpUtil.putString(context, "search_history", "local_history_string"
                , input);
        return true;
    }

    private void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void showHintList() {
        listViewContainer.setVisibility(View.VISIBLE);
        // The clear-history row shows only in history mode, since in hint mode the list is a
        // filtered subset.
        clearHistoryLayout.setVisibility(searchMode == modeHistory ? View.VISIBLE : View.GONE);
        shieldView.setVisibility(View.VISIBLE);
        shieldView.setClickable(true);
        hintAdapter.notifyDataSetChanged();
    }

    private void hideHintList() {
        listViewContainer.setVisibility(View.GONE);
        shieldView.setVisibility(View.GONE);
        shieldView.setClickable(false);
        hintAdapter.notifyDataSetChanged();
    }

    private void doSearch() {
        String input = searchEditText.getText().toString();
        // Input that is empty after trimming shows a toast and stops. In that case nothing is
        // added to history and no page opens.
        if (input.trim().length() == 0) {
            Toast.makeText(context, "搜索内容为空", Toast.LENGTH_LONG).show();
            return;
        }

        hideKeyboard(searchEditText);
        // Clearing focus also hides the hint list through the focus listener. History is updated
        // before the new screen opens.
        searchEditText.clearFocus();
        boolean addHistory = addHistory(input);
        // The query is URL-encoded before it is appended to the search link. For example, "a b"
        // becomes "a+b".
        String target = URLEncoder.encode(input);
        AppLog.log(TAG, "addHistory flag=" + addHistory);
        Intent intent = new Intent(context, InformActivity.class);
        intent.putExtra("click_url", "https://m.baidu.com/from=BAIDU_FROM_ID/s?word=" + target);
        startActivity(intent);
        overridePendingTransition(slideInAnim, slideOutAnim);
    }

    /**
     * Renders displayList, which is the list passed in. History mode shows plain text. Hint mode
     * colours the first occurrence of the trimmed input. Tapping a row puts its text in the box
     * and searches.
     */
    public class HintAdapter extends BaseAdapter {
        private LinkedList<String> items = new LinkedList<String>();
        private Context context;
        private ViewHolder holder;

        public HintAdapter(Context context, LinkedList<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            Log.d(TAG, "getCount()" + items.size());
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.nn6, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Log.d(TAG, position + "/" + items.get(position));
            if (position > maxHistorySize) return convertView;
            if (searchMode == modeHistory) {
                holder.contentView.setText(items.get(position));
            } else {
                String a = searchEditText.getText().toString().trim();
                String b = items.get(position);
                Log.d(TAG, "a=" + a + " b=" + b);
                // The match is found in the trimmed input. For example, b = "apple pie" and a =
                // "app" give start 0 and colour characters 0 to 3.
                int start = b.indexOf(a);
                if (start != -1) {
                    SpannableString ss = new SpannableString(b);
                    ss.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + a.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.contentView.setText(ss);
                } else {
                    holder.contentView.setText(b);
                }
            }

            // The listener is re-bound on every call, so a recycled row searches the item at its
            // current position, not the one it first showed.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.valueOf(v.getTag().toString()).intValue();
                    if (tag == 1) {
                        String target = items.get(position);
                        searchEditText.setText(target);
                        doSearch();
                        EventTracker.getInstance().begin().category(122).action(1003).clickHint().send(MainContentActivity.this.context);
                        AppLog.log(TAG, "搜索");
                    }
                }
            });
            // Tag 1 marks a hint row. The click listener above checks it before searching.
            holder.contentView.setTag(Integer.valueOf(1));
            return convertView;
        }

        class ViewHolder {
            TextView contentView;
        }

    }
}
