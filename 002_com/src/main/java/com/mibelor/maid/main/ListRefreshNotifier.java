package com.mibelor.maid.main;

public class ListRefreshNotifier {

    public interface Callback {
        void onRefresh();
    }
}
