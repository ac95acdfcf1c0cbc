/*
 * A search screen that keeps up to five recent queries in SharedPreferences, offers them as hints
 * under the input box, and opens each search as a web URL in InformActivity. The text watcher
 * switches a shared searchMode between two states: the full history while the input is empty, and
 * the history entries that start with the typed text otherwise. The adapter reads the same mode to
 * decide whether to highlight the match. History lives in memory while the screen is open:
 * searches reorder historyList, and onStop writes it back as a semicolon-joined string.
 * initListeners depends on the views found in initViews.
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

import com.mibelor.maid.R;

import java.net.URLEncoder;
import java.util.LinkedList;

public class SearchActivity extends TemplateActivity {

    private final static String TAG = "SearchActivity";

    //搜索提示列表布局
    private LinearLayout hintContainer;
    //最外层布局
    private RelativeLayout rootLayout;

    private EditText searchInput;
    private TextView searchButton;
    private RelativeLayout clearHistoryLayout;
    private ImageView backButton;
    private ListView hintListView;

    private SearchAdapter hintAdapter;
    private LinkedList<String> hintData;
    /**
     * Click tags are 1 to search, 2 to clear history and 100 for back. searchMode reuses two of
     * these values: TAG_SEARCH while the input is empty and history is shown, TAG_CLEAR while
     * filtered hints are shown.
     */
    private final int TAG_SEARCH = 1;
    private final int TAG_CLEAR = 2;

    private int searchMode = TAG_SEARCH;


    private LinkedList<String> historyList;
    private String historyStr;
    private String[] historyArray;

    private SharedPreferences searchHistory;
    /**
     * Capacity used by addHistory: when a new query arrives and five entries are already stored,
     * the oldest one is dropped.
     */
    private final int maxHistory = 5;

    /**
     * Times in milliseconds of the last two clicks, used by the double-click filter in onClick.
     */
    private long[] clickTimes = new long[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout("activity_search");
    }

    @Override
    protected void initViews() {
        searchInput = (EditText) findView("et_search_frame");
        hintContainer = (LinearLayout) findView("ll_listView");
        rootLayout = (RelativeLayout) findView("rl_outermost");
        searchButton = (TextView) findView("tv_search");
        bindClick(searchButton, TAG_SEARCH);
        clearHistoryLayout = (RelativeLayout) findView("rl_clear_history");
        bindClick(clearHistoryLayout, TAG_CLEAR);
        backButton = (ImageView) findView("iv_search_back");
        bindClick(backButton, 100);
        hintListView = (ListView) findView( "lv_search_hint");
    }

    @Override
    protected void initListeners() {
        hintData = new LinkedList<String>();
        // The history must be loaded here, before hintData is filled and the adapter is created at
        // the end of this method.
        searchHistory = getSharedPreferences("mHistory", MODE_PRIVATE);
        //获取历史记录
        historyList = getHistory();

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                AppLog.d(TAG, "hasFocus:" + hasFocus);
                if (hasFocus == false) {
                    return;
                }
                // With nothing to show, the hint panel stays hidden even when the input gains
                // focus.
                if (hintData.size() == 0) {
                    return;
                }
                hintContainer.setVisibility(View.VISIBLE);
                clearHistoryLayout.setVisibility(searchMode == TAG_SEARCH ? View.VISIBLE : View.GONE);
                hintAdapter.notifyDataSetChanged();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces counts as empty and brings
                // back the full history.
                String input = searchInput.getText().toString().trim();
                if (input.length() == 0) {
                    searchMode = TAG_SEARCH;
                    hintData.clear();
                    hintData.addAll(historyList);
                } else {
                    searchMode = TAG_CLEAR;
                    hintData.clear();
                    hintData.addAll(getHints(input));
                }
                AppLog.d(TAG, "数据刷新");
                hintContainer.setVisibility(hintData.size() == 0 ? View.GONE : View.VISIBLE);
                // The clear-history row is only shown when the full history is listed, so it is
                // hidden while filtering or when the list is empty.
                clearHistoryLayout.setVisibility((searchMode == TAG_SEARCH &&
                        hintData.size() != 0) ? View.VISIBLE : View.GONE);
                hintAdapter.notifyDataSetChanged();
            }

        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                AppLog.d("" + event.getKeyCode());
                // Only the key release triggers a search, so one Enter press searches once rather
                // than on both down and up. Returning false lets the EditText handle the key as
                // well.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    performSearch();
                }
                return false;
            }
        });

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.d(TAG, "onTouch()");
                float x = event.getX();
                float y = event.getY();
                AppLog.d(TAG, "x:"+x);
                AppLog.d(TAG, "y:"+y);
                // A touch outside the visible hint panel hides it, clears focus and consumes the
                // event. Touches inside the panel, or any touch while it is hidden, pass through.
                if(hintContainer.getVisibility() == View.VISIBLE){
                    float hintX = hintContainer.getX();
                    float hintY = hintContainer.getY();
                    float hintWith = hintContainer.getWidth();
                    float hintHeight = hintContainer.getHeight();
                    // Compares the touch point with the panel's position and size. For example,
                    // with the panel at y=120 and 400 high, a touch at y=600 is below 520, so the
                    // panel closes.
                    if(x>=hintX&y>=hintY&x<=hintX+hintWith&y<=hintY+hintHeight){
                        return false;
                    }else{
                        hintContainer.setVisibility(View.GONE);
                        searchInput.clearFocus();
                        return true;
                    }
                }else{
                    return false;
                }
            }
        });
        //提示列表初始化
        hintData.addAll(historyList);
        hintAdapter = new SearchAdapter(context, hintData);
        hintListView.setAdapter(hintAdapter);

        //默认隐藏提示列表
        hintContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Shifts the previous click time down and records this one. A click less than 300 ms after
        // the one before is dropped: clicks at 1000 and 1200 ms differ by 200, so the second is
        // ignored. The first click compares against 0 and always passes.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if(clickTimes[1] - clickTimes[0] < 300){
            return;
        }
        // Every view bound for clicks must carry a numeric tag, because the tag string is parsed
        // as an integer.
        int index = Integer.valueOf(v.getTag().toString());
        switch (index) {
            case TAG_SEARCH:
                performSearch();
                break;
            case TAG_CLEAR:
                // Memory and the stored string are cleared together, so onStop cannot write the
                // old entries back.
                hintData.clear();
                historyList.clear();
                clearHistory();
                hintAdapter.notifyDataSetChanged();
                hintContainer.setVisibility(View.GONE);
                break;
            case 100:
                finish();
            default:

        }
    }

    private LinkedList<String> getHistory() {
        LinkedList<String> data = new LinkedList<String>();
        historyStr = searchHistory.getString("local_history", "");
        // Entries are separated by ';'. Empty pieces are dropped, so an empty stored string gives
        // an empty list.
        historyArray = historyStr.split(";");
        if(historyArray == null)
            return data;
        for (String local : historyArray){
            if(!TextUtils.isEmpty(local)){
                data.add(local);
            }
        }
        AppLog.d(TAG, "getHistory() size:" + data.size());
        return data;
    }

    private LinkedList<String> getHints(String input) {
        AppLog.d(TAG, "getHint(),input:" + input);
        LinkedList<String> data = new LinkedList<String>();
        AppLog.d(TAG, "getHint(),size:" + historyList.size());
        for (String str : historyList) {
            // Case-sensitive prefix match. With history [news, new york] and input "new", both
            // entries are kept; input "york" matches neither.
            if (str.startsWith(input))
                data.add(str);
        }
        Log.d(TAG, "getHint()data.size()=" + data.size());
        for(String str : data)
            Log.d(TAG, "getHint()str="+str);
        return data;
    }

    private boolean addHistory(String string) {

        if (TextUtils.isEmpty(string)) {
            return false;
        }

        // An existing query moves to the front instead of being duplicated. Otherwise, at capacity
        // the last (oldest) entry is dropped first: with five entries a–e and new query f, the
        // list becomes f, a, b, c, d.
        if (historyList.contains(string)) {
            historyList.remove(string);
            historyList.addFirst(string);
        } else if (historyList.size() == maxHistory) {
            historyList.removeLast();
            historyList.addFirst(string);
        } else if (historyList.size() < maxHistory) {
            historyList.addFirst(string);
        } else {
            // Reached only when the list holds more than maxHistory entries; the query is then not
            // added.
            return false;
        }
        return true;
    }

    private boolean saveHistory() {
        if (historyList == null) {
            return false;
        }
        String text = "";
        for (String string : historyList) {
            // Semicolons inside a query become spaces, because ';' is the separator that
            // getHistory splits on. For example, ["a", "b;c"] builds "a;b c;".
            text += string.replace(";", " ") + ";";
        }
        //不存分号
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            searchHistory.edit().putString("local_history", text).commit();
        }
        return true;
    }

    private void clearHistory() {
        searchHistory.edit().putString("local_history", "").commit();
        historyStr = "";
    }

    private void performSearch() {
        // The untrimmed text is stored and encoded; only the emptiness check uses the trimmed
        // form.
        String searchText = searchInput.getText().toString();

        if (searchText.trim().length() == 0) {
            showToast("搜索内容为空");
            return;
        }
        searchInput.clearFocus();
        // History changes made here stay in memory until onStop saves them.
        boolean addFlag = addHistory(searchText);
        String key = encodeKeyword(searchText);
        AppLog.d(TAG, "addHistory flag=" + addFlag);


        Intent intent = new Intent(context, InformActivity.class);
        intent.putExtra("click_url", "https://m.baidu.com/s?word=" + key);
        openActivity(intent);
    }


    private String encodeKeyword(String keyword) {
        // The one-argument encode uses the platform default charset and turns spaces into '+', so
        // "a b" becomes "a+b".
        String encoded = URLEncoder.encode(keyword);
        return encoded;
    }


    @Override
    protected void onStop() {
        super.onStop();
        AppLog.d(TAG, "onStop()");
        // Saving in onStop persists this screen's searches whenever it goes to the background or
        // finishes.
        boolean saveFlag = saveHistory();
        AppLog.d(TAG, "addSpHistory:" + saveFlag);
    }

    /**
     * Adapter over the activity's hintData. As an inner class it reads searchMode and searchInput
     * directly to decide how to render each row.
     */
    public class SearchAdapter extends BaseAdapter {
        private Context context;
        private LinkedList<String> items = new LinkedList<String>();
        /**
         * A single holder field is reused across getView calls. It is reset from the row's tag on
         * every call, so it refers to the row currently being bound.
         */
        private ViewHolder holder;

        class ViewHolder {
            TextView title;
        }

        public SearchAdapter(Context context, LinkedList<String> items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            Log.d(TAG, "getCount()" + items.size());
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // 常规的adapter中，通常会在convertView为空时才去新建view
            if (convertView == null) {
                // 用常规的办法新建view
                convertView = LayoutInflater.from(context).inflate(R.layout.nn6, null);
                // 为了避免频繁的调用findviewbyid，用holder将各个子view保存到里面

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            Log.d(TAG, position + "/" + items.get(position));
            // 位置超过5的项不再更新内容
            if (position > 5) {
                return convertView;
            }
            // In history mode rows show plain text. In filter mode the first occurrence of the
            // typed text is colored blue.
            if (searchMode == TAG_SEARCH) {
                holder.title.setText(items.get(position));
            } else {
                String a = searchInput.getText().toString().trim();
                String b = items.get(position);
                Log.d(TAG, "a=" + a + " b=" + b);
                // With input "ne" and item "news", start is 0 and the span covers [0, 2), the
                // letters "ne".
                int start = b.indexOf(a);
                if (start != -1) {

                    //需要转匹配的字符串
                    SpannableString text = new SpannableString(b);
                    //colorSpan,指定了要转化字符的前景色（即字体颜色）为蓝色
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
                    //给SpannableString对象设置colorSpan
                    text.setSpan(colorSpan, start, start + a.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                    holder.title.setText(text);
                } else {
                    holder.title.setText(b);
                }

            }

            // A new listener is set on every bind, so a recycled row searches for the item at its
            // current position. Tapping fills the input, which also runs the text watcher, and
            // then searches.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Integer.valueOf(v.getTag().toString()) == 1){
                        String url = items.get(position);
                        searchInput.setText(url);
                        performSearch();
                        AppLog.d(TAG, "搜索");
                    }
                }
            });

            // The tag 1 set here is what the click listener checks before it searches.
            holder.title.setTag(1);

            return convertView;

        }
    }
}
