package com.mibelor.maid.main;

public class HelpHintHelper {

    public interface Callback {
        void showHelpHint();
    }
}
