package com.mibelor.maid.main;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.mibelor.maid.R;
import com.galtenor.kxqp.stream.bean.JrttStreamBean;
import com.galtenor.kxqp.stream.util.TouTiaoStreamNet;
import com.galtenor.kxqp.util.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel page of the news stream: the news the server holds for the channel (the article list,
 * CommonData.SUBSTANCE_CHANNEL_URL) in a NewsStreamAdapter, or the empty state when it holds none. value1 of
 * newInstance is the channel's id in every caller.
 */
public class ChannelFragment extends Fragment {
    private static final String TAG = "ChannelFragment";
    private static final String ARG_POSITION = "position";
    private static final String ARG_MODE = "mode";
    private static final String[] ARG_VALUES = {"value1", "value2", "value3"};

    private ListView listView;
    private View emptyView;
    private NewsStreamAdapter adapter;
    private final List<JrttStreamBean.DataBean> news = new ArrayList<>();
    private String channel;
    private int displayMode;
    private boolean ready;
    private RefreshCallback refreshCallback;

    public static ChannelFragment newInstance(int position, Object value1, Object value2, int mode, Object value3) {
        ChannelFragment fragment = new ChannelFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_MODE, mode);
        Object[] values = {value1, value2, value3};
        for (int i = 0; i < values.length; i++) {
            args.putString(ARG_VALUES[i], values[i] == null ? null : String.valueOf(values[i]));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            channel = args.getString(ARG_VALUES[0]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jrtt_channel_news, container, false);
        listView = view.findViewById(R.id.lv_news);
        emptyView = view.findViewById(R.id.tv_empty);
        int mode = getArguments() == null ? 1 : getArguments().getInt(ARG_MODE, 1);
        adapter = new NewsStreamAdapter(inflater.getContext(), news, mode);
        listView.setAdapter(adapter);
        if (getUserVisibleHint()) {
            loadData();
        }
        return view;
    }

    /** A page that comes into view asks for its news once. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !ready) {
            loadData();
        }
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
        refreshData();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /** Asks the server for the channel's news; the reply replaces the list, and an empty one shows the empty state. */
    public void loadData() {
        if (listView == null || channel == null) {
            return;
        }
        ready = false;
        TouTiaoStreamNet.getInstance(listView.getContext()).post(CommonData.SUBSTANCE_CHANNEL_URL, "channel=" + channel,
                new TouTiaoStreamNet.NetCallBack() {
                    @Override
                    public void onSuccess(String response) {
                        JrttStreamBean reply = new Gson().fromJson(response, JrttStreamBean.class);
                        showNews(reply == null || reply.getData() == null ? new ArrayList<JrttStreamBean.DataBean>() : reply.getData());
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        Log.d(TAG, "loadData: " + channel + " " + errorMsg);
                        showNews(new ArrayList<JrttStreamBean.DataBean>());
                    }
                });
    }

    private void showNews(List<JrttStreamBean.DataBean> items) {
        if (listView == null) {
            return;
        }
        news.clear();
        news.addAll(items);
        adapter.notifyDataSetChanged();
        listView.setEmptyView(emptyView);
        ready = true;
        if (refreshCallback != null) {
            refreshCallback.onRefresh();
        }
    }

    public void refreshData() {
        loadData();
    }

    public void refresh() {
        refreshData();
    }

    public void resetTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    public boolean isRefreshable() {
        return listView != null && channel != null;
    }

    public boolean isReady() {
        return ready;
    }

    /** The stream shows no web page, so there is none to go back in. */
    public WebView getWebView() {
        return null;
    }

    public void release() {
        listView = null;
        ready = false;
    }
}
