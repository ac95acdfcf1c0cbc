package com.mibelor.maid.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

public class ChannelFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_MODE = "mode";
    private static final String[] ARG_VALUES = {"value1", "value2", "value3"};

    private WebView webView;
    private String url;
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
            for (String key : ARG_VALUES) {
                String value = args.getString(key);
                if (value != null && value.startsWith("http")) {
                    url = value;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                ready = true;
                if (refreshCallback != null) {
                    refreshCallback.onRefresh();
                }
            }
        });
        if (getUserVisibleHint()) {
            loadData();
        }
        return webView;
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
        refreshData();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void loadData() {
        if (webView != null && url != null) {
            ready = false;
            webView.loadUrl(url);
        }
    }

    public void refreshData() {
        if (webView != null && webView.getUrl() != null) {
            ready = false;
            webView.reload();
        } else {
            loadData();
        }
    }

    public void refresh() {
        refreshData();
    }

    public void resetTop() {
        if (webView != null) {
            webView.scrollTo(0, 0);
        }
    }

    public boolean isRefreshable() {
        return webView != null && url != null;
    }

    public boolean isReady() {
        return ready;
    }

    public WebView getWebView() {
        return webView;
    }

    public void release() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        ready = false;
    }
}
