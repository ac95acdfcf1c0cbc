package com.mibelor.maid;

import java.util.Locale;

public class LanguageUtil {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
