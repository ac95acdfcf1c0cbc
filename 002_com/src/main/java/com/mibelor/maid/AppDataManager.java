package com.mibelor.maid;

import android.icu.text.Transliterator;

public class AppDataManager {
    private static AppDataManager instance;

    private Transliterator transliterator;

    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    public synchronized String getSortKey(String name) {
        if (name == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(name.trim()).trim();
    }
}
