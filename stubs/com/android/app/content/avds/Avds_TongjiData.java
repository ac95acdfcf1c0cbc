// Stand-in for com.android.app.content.avds.Avds_TongjiData (private ad aggregator SDK): called members only.
package com.android.app.content.avds;

public class Avds_TongjiData {
    public int supplier;
    public int bannerId;
}
