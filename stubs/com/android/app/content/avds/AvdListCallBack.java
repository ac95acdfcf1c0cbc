// Stand-in for com.android.app.content.avds.AvdListCallBack (private ad aggregator SDK): the list-ad callback base, called members only.
package com.android.app.content.avds;

public abstract class AvdListCallBack extends AvdCallBackImp {

    public void onAdclick(Avds_TongjiData tongjiData, NativeListAvd nativeAvd, int index) {
    }
}
