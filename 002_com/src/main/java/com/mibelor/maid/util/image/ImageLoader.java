package com.mibelor.maid.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mibelor.maid.GameResManager;

public class ImageLoader {

    public static Bitmap loadBitmap(Context context, String key) {
        GameResManager manager = GameResManager.getInstance();
        manager.init(context);
        return BitmapFactory.decodeFile(manager.getRootPath() + "game_res/3rd/icon/" + key);
    }
}
