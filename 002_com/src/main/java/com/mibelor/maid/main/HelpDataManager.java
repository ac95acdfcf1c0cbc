package com.mibelor.maid.main;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

public class HelpDataManager {
    private static HelpDataManager instance;

    public final List<HelpItem> questions = new ArrayList<>();

    public static synchronized HelpDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new HelpDataManager();
        }
        return instance;
    }

    public synchronized void load(Context context) {
        questions.clear();
        Resources res = context.getResources();
        int questionsId = res.getIdentifier("help_questions", "array", context.getPackageName());
        int answersId = res.getIdentifier("help_answers", "array", context.getPackageName());
        if (questionsId == 0 || answersId == 0) {
            return;
        }
        String[] q = res.getStringArray(questionsId);
        String[] a = res.getStringArray(answersId);
        int count = Math.min(q.length, a.length);
        for (int i = 0; i < count; i++) {
            questions.add(new HelpItem(q[i], a[i]));
        }
    }
}
