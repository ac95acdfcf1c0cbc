/*
 * Runs a search screen whose list under the input box shows either the saved search history or,
 * once text is typed, the history entries that start with that text. setupListeners loads history
 * from the "mHistory" preferences into an in-memory list and relies on the views found in
 * initViews. The text watcher rebuilds the shared displayedItems list from history and sets
 * listMode, and one HistoryAdapter renders that list, coloring the typed text in hint mode. A
 * search can start from the search button, the Enter key or a tapped row; it moves the keyword to
 * the front of history and opens BrowserActivity with the URL-encoded keyword. History is written
 * back as one semicolon-joined string in onStop.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 搜索界面
 * 
 * 搜索界面具有两种列表模式，提示模式和历史记录模式。
 * 
 * 历史记录模式：
 * 默认状态即打开页面或还未输入内容时为历史记录模式，此时显示一个
 * 清空历史按钮，点击后清空历史记录
 * 
 * 提示模式：
 * 当输入框有字符输入时提示模式即被激活，列表内容为以输入字符开头的历史记录
 * 
 * SP历史
 * 直接采用Editor的putString()方法存储，每个历史用分号分割
 * */
public class SearchActivity extends BaseActivity {

	private static final String TAG = "SearchActivity";
	//搜索输入框
	private EditText searchEditText;
	
	//提示词和历史记录列表界面
	private LinearLayout hintContainer;
	private ListView hintListView;
	
	//最外层布局
	private RelativeLayout outerLayout;
	
	//搜索按钮
	private TextView tvSearch;
	
	//清空历史按钮
	private RelativeLayout clearHistoryLayout;
	
	//返回按钮
	private ImageView backButton;
	
	//搜索历史记录
	private LinkedList<String> history;
	
	//存储用户搜索过的关键词
	private SharedPreferences preferences;
	
	/**
	 * Raw ';'-joined string last read from preferences by loadHistory, and the pieces it was split
	 * into.
	 */
	private String historyRaw;
	private String[] historyArray;
	
	/**
	 * Renders displayedItems directly, so every change to that list needs a following
	 * notifyDataSetChanged to appear.
	 */
	private HistoryAdapter adapter;
	
	//当前显示在界面上的提示词或历史记录
	private LinkedList<String> displayedItems;
	
	//当前列表模式
	private final int historyMode = 1;
	private final int hintMode = 2;
	/**
	 * listMode picks between history display and prefix hint display; the adapter reads it on each
	 * getView to decide whether to color the match, and the focus and text listeners read it to
	 * show the clear button.
	 */
	private int listMode = historyMode;
	
	/**
	 * Cap used by addHistory: a new keyword pushed into a list that already holds 5 entries evicts
	 * the oldest one.
	 */
	private final int maxHistorySize = 5;
	
	
	/**
	 * Times in milliseconds of the last two clicks, used by onClick to drop a click that comes
	 * under 300 ms after the one before.
	 */
	private long clickTimes[] = new long[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         inflateLayout("activity_search");
    }

    @Override
    protected void initViews() {
        searchEditText = (EditText) findViewByName("et_search_frame");

        hintContainer = (LinearLayout) findViewByName("ll_listView");
        outerLayout = (RelativeLayout) findViewByName("rl_outermost");

        tvSearch = (TextView) findViewByName("tv_search");
        // The numbers 1, 2 and 100 passed here match the cases switched on in onClick.
        setClickListener(tvSearch, 1);

        clearHistoryLayout = (RelativeLayout) findViewByName("rl_clear_history");
        setClickListener(clearHistoryLayout, 2);

        backButton = (ImageView) findViewByName("iv_search_back");
        setClickListener(backButton, 100);

        hintListView = (ListView) findViewByName("lv_search_hint");

    }

    @Override
    protected void setupListeners() {
        // The adapter keeps this same list instance, so it is cleared and refilled everywhere
        // rather than replaced.
        displayedItems = new LinkedList<String>();

        preferences = getSharedPreferences("mHistory", MODE_PRIVATE);
        // history must be loaded before the initial fill of displayedItems further down.
        history = loadHistory();

        //获得焦点且列表不为空时显示列表
        searchEditText
                .setOnFocusChangeListener(new EditText.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        LogUtil.print(TAG, "hasFocus:" + hasFocus);
                        // Reopens the list only when it has something to show; gaining focus with
                        // an empty list leaves the container hidden.
                        if (hasFocus && displayedItems.size() != 0) {

                            hintContainer.setVisibility(View.VISIBLE);
                            clearHistoryLayout.setVisibility(listMode == historyMode
                                    ? View.VISIBLE : View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

        //输入框文本变化监听
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole trimmed text, so input of spaces alone counts as empty and
                // switches back to history mode.
                String text = searchEditText.getText().toString().trim();

                //如果输入框为空
                if (text.length() == 0) {
                    listMode = historyMode;
                    displayedItems.clear();
                    displayedItems.addAll(history);
                } else {
                    //输入框有内容，按前缀过滤历史记录作为提示
                    listMode = hintMode;
                    displayedItems.clear();
                    // Example: history [apple, banana, apricot] and input "ap" give [apple,
                    // apricot], still in history order.
                    LinkedList<String> hints = filterHints(text);
                    displayedItems.addAll(hints);

                }
                LogUtil.print(TAG, "数据刷新");
                //data为空则不显示容器
                hintContainer
                        .setVisibility(displayedItems.size() == 0 ? View.GONE
                                : View.VISIBLE);
                // The clear-history button shows only in history mode with at least one entry.
                clearHistoryLayout
                        .setVisibility(listMode == historyMode
                                && displayedItems.size() != 0 ? View.VISIBLE
                                : View.GONE);

                adapter.notifyDataSetChanged();
            }
        });

        searchEditText.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.print(event.getKeyCode() + "");
                // Acts on key release only, so one Enter press searches once; returning false
                // still lets the EditText handle the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    doSearch();
                    return false;
                }
                return false;
            }

        });

        //外层布局监听，判断是否点击在列表容器外
        outerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.print(TAG, "onTouch()");
                float x = event.getX();
                float y = event.getY();
                LogUtil.print(TAG, "x:" + x);
                LogUtil.print(TAG, "y:" + y);
                // A touch outside the visible list's bounds hides the list, clears focus and
                // consumes the touch; touches inside it, or while it is hidden, fall through.
                if(hintContainer.getVisibility() == View.VISIBLE){
                    float borderX = hintContainer.getX();
                    float borderY = hintContainer.getY();
                    float width = hintContainer.getWidth();
                    float height = hintContainer.getHeight();
                    if (x < borderX || y < borderY || x > borderX + width || y > borderY
                            + height) {

                        hintContainer.setVisibility(View.GONE);
                        searchEditText.clearFocus();
                        return true;
                    }
                }

                return false;
            }
        });


        //向提示词列表添加历史项
        displayedItems.addAll(history);

        // The adapter holds displayedItems itself, not a copy, so later edits to that list show
        // after notifyDataSetChanged.
        adapter = new HistoryAdapter(context, displayedItems);

        hintListView.setAdapter(adapter);

        //初始状态为不显示提示内容
        hintContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Shifts the previous click time down and records this one; clicks at 1000 and 1200 ms
        // differ by 200, so the second is ignored.
        clickTimes[0]=clickTimes[1];
        clickTimes[1]=System.currentTimeMillis();
        if ((clickTimes[1]-clickTimes[0])<300){
            return;
        }
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 1:
                doSearch();
                break;
            case 2:
                // Clears memory, display and preferences together; with history empty, the later
                // onStop save writes nothing, so the stored value stays empty.
                displayedItems.clear();
                history.clear();
                clearHistory();
                adapter.notifyDataSetChanged();
                hintContainer.setVisibility(View.GONE);
                break;
            case 100:
                finish();
                break;
        }
    }



    /**
     * 从SP中获取搜索历史并以LinkedList的方式返回
     */
    private LinkedList<String> loadHistory() {
        LinkedList<String> data = new LinkedList<String>();
        //如果没有搜素历史返回的是默认值-空字符串""
        historyRaw = preferences.getString("local_history", "");
        historyArray = historyRaw.split(";");

        if (historyArray == null)
            return data;

        // Empty pieces, such as those from an absent key or from ";;", are skipped.
        for (String str : historyArray) {
            if (!TextUtils.isEmpty(str))
                data.add(str);
        }

        LogUtil.print(TAG, "getHistory() size:" + data.size());

        return data;
    }

    /**
     * 获取搜索关键词提示，即以输入内容开头的历史记录
     */
    private LinkedList<String> filterHints(String input) {
        LogUtil.print(TAG, "getHint(),input:" + input);
        LinkedList<String> temp = new LinkedList<String>();

        LogUtil.print(TAG, "getHint(),size:" + history.size());
        // Matching is case-sensitive and prefix-only, and results keep the most-recent-first order
        // of history.
        for (String str : history) {
            if (str.startsWith(input)) {
                temp.add(str);
            }
        }
        Log.d(TAG, "getHint()" + "data.size()=" + temp.size());
        for (String str : temp) {
            Log.d(TAG, "getHint()" + "str=" + str);
        }

        return temp;
    }

    /**
     * 添加一个关键词到内存中，按照LRU算法
     */
    private boolean addHistory(String keyword) {
        //输入框为空则不存储
        if (TextUtils.isEmpty(keyword))
            return false;

        // With a cap of 5: [c, b, a] plus b gives [b, c, a]; plus d gives [d, b, c, a]; a full [e,
        // d, c, b, a] plus f drops a and gives [f, e, d, c, b]. Matching is exact, so " x" and "x"
        // are separate entries.
        if (history.contains(keyword)) {

            //如果历史记录中含有该项，则将其移到首
            history.remove(keyword);
            history.addFirst(keyword);

        } else {
            //达到规定容量，移去尾项,历史项添加到首项
            if (history.size() == maxHistorySize) {
                history.removeLast();
                history.addFirst(keyword);
            } else if (history.size() < maxHistorySize) {
                history.addFirst(keyword);
            } else
                return false;
        }

        return true;
    }


    /**
     * 将搜索历史记录以;分割的方式存储到SP
     */
    private boolean saveHistory() {
        if (history == null)
            return false;
        // Joins most-recent-first, so the next loadHistory restores the same order.
        String str = "";

        for (String aHistory : history) {
            // [b, a] becomes "b;a" after the trailing ';' is removed. A ';' inside a keyword is
            // saved as a space, so the keyword stays one entry on the next load.
            str += aHistory.replace(";", " ") + ";";
        }

        //去除尾部的;
        if (str.length() > 0) {
            // An empty history skips this write, leaving whatever the preference already holds.
            str = str.substring(0, str.length() - 1);
            preferences.edit().putString("local_history", str).commit();
        }

        return true;
    }

    private void clearHistory() {
        // commit writes synchronously; historyRaw is reset to match the stored value.
        preferences.edit().putString("local_history", "").commit();
        historyRaw = "";
    }

    /**
     * 实际跳转到搜索页
     */
    private void doSearch() {
        // Only the emptiness check trims; the untrimmed text is both stored in history and sent in
        // the URL.
        String input = searchEditText.getText().toString();
        //if input is empty, do not do search and give a hint
        if (input.trim().length() == 0) {
            showToast("搜索内容为空");
            return;
        }
        //not show hint content
        searchEditText.clearFocus();

        // The search goes ahead whatever addHistory returns.
        boolean flag = addHistory(input);

        String encoded = encodeKeyword(input);

        LogUtil.print(TAG, "addHistory flag=" + flag);
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("click_url", "https://m.baidu.com/s?word="
                + encoded);
        launchIntent(intent);

    }

    /**
     * 编码搜素关键词，使其符合url规范
     */
    private String encodeKeyword(String key) {
        String encoded = "";
        // The one-argument encode uses the platform default charset and turns spaces into '+'.
        encoded = URLEncoder.encode(key);
        return encoded;
    }



    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.print(TAG, "onStop()");
        //停止时执行保存操作
        boolean flag = saveHistory();
        LogUtil.print(TAG, "addSpHistory:" + flag);

    }

    /**
     * Adapter over the shared displayedItems list; each row is a TextView that, when tapped, puts
     * its word into the input box and searches.
     */
    public class HistoryAdapter extends BaseAdapter {

        private Context context;
        private LinkedList<String> items = new LinkedList<String>();

        /**
         * One holder field reused across calls; it only needs to be valid during the current
         * getView.
         */
        private ViewHolder holder;

        public HistoryAdapter(Context context, LinkedList<String> data) {
            super();
            this.context = context;
            this.items = data;
        }

        @Override
        public int getCount() {
            Log.d(TAG, "getCount()" + (items.size()));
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
            // Rows are inflated once and then recycled; the holder kept in the view's tag saves
            // looking up the label again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        getLayoutId("item_search"), null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.label = (TextView) convertView
                        .findViewById(getViewId("content"));
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            Log.d(TAG, position + "/" + items.get(position));
            if(position>maxHistorySize){
                return convertView;
            }

            //据列表模式判断显示的是提示词还是历史项
            if (listMode == historyMode) {
                holder.label.setText(items.get(position));
            } else {
                // Example: input "ap" and item "apple" give matchIndex 0, so the span from 0 to 2
                // colors "ap" blue.
                String a = searchEditText.getText().toString().trim();
                String b = items.get(position);
                Log.d(TAG, "a=" + a + " b=" + b);
                int matchIndex = b.indexOf(a);
                if (matchIndex != -1) {
                    SpannableString spannableString = new SpannableString(b);
                    spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
                            matchIndex, a.length() + matchIndex,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//设置字体颜色
                    holder.label.setText(spannableString);
                } else {
                    holder.label.setText(b);
                }
            }

            // A new listener is set on each bind and captures this position, so a recycled row
            // searches the word it currently shows.
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = Integer.valueOf(v.getTag().toString());
                    switch (tag) {
                        case 1:
                            String word = items.get(position);
                            searchEditText.setText(word);
                            doSearch();

                            LogUtil.print(TAG, "搜索");
                            break;


                    }
                }
            });

            // Tag 1 is the value the row click listener checks before searching.
            holder.label.setTag(1);
            return convertView;
        }


        class ViewHolder {
            TextView label;
        }

    }
}
