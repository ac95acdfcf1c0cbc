package com.mibelor.maid.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibelor.maid.main.AppInfo;

import java.util.ArrayList;

public class LockIconView extends ImageView {
    private ArrayList<AppInfo> mDatas = new ArrayList<>();

    public LockIconView(Context context) {
        super(context);
    }

    public LockIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmDatas(ArrayList<AppInfo> datas) {
        mDatas = datas;
        if (datas != null && !datas.isEmpty() && datas.get(0) != null) {
            setImageBitmap(datas.get(0).getAppIcon());
        }
    }
}
