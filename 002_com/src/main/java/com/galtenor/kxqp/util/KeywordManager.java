package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.PackageInfoCache;

public class KeywordManager {
    private static final String SP_NAME = "search_config";
    private static final String KEY_WORDS = "search_words";
    private static final KeywordManager INSTANCE = new KeywordManager();

    public static KeywordManager getInstance() {
        return INSTANCE;
    }

    /** The search keywords the config stored (","-separated), else the built-in ones. */
    public String[] getKeywords(Context context) {
        String words = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_WORDS, null);
        if (TextUtils.isEmpty(words)) {
            return PackageInfoCache.SEARCH_WORDS;
        }
        return words.split(",");
    }
}
