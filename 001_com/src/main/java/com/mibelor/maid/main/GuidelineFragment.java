package com.mibelor.maid.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.res.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

// 机型引导：展示引导图与说明，点击后跳转到对应的系统设置页
public class GuidelineFragment extends DialogFragment {
    private static final String TAG = "GuidelineFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        setCancelable(args == null || !args.getBoolean("interceptBackKey", true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        Bundle args = getArguments();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        if (args == null) {
            return root;
        }
        TextView messageView = new TextView(context);
        messageView.setText(args.getString("tx_message"));
        root.addView(messageView);
        Bitmap guide = loadGuideImage(context, args.getString("girParentPath"), args.getBoolean("is_asset"));
        if (guide != null) {
            ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(guide);
            root.addView(imageView);
        }
        final String packageName = args.getString("packageName");
        final String activityName = args.getString("activityName");
        Button goButton = new Button(context);
        goButton.setText(R.string.dialog_sure);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTarget(packageName, activityName);
                dismissAllowingStateLoss();
            }
        });
        root.addView(goButton);
        return root;
    }

    private void openTarget(String packageName, String activityName) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            Logger.e(TAG, "openTarget: " + e.getMessage());
        }
    }

    // 目录中按文件名排序的第一张图片
    private Bitmap loadGuideImage(Context context, String dir, boolean isAsset) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        try {
            if (isAsset) {
                String[] names = context.getAssets().list(dir);
                if (names == null || names.length == 0) {
                    return null;
                }
                Arrays.sort(names);
                try (InputStream in = context.getAssets().open(dir + "/" + names[0])) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            File[] files = new File(dir).listFiles();
            if (files == null || files.length == 0) {
                return null;
            }
            Arrays.sort(files);
            return BitmapFactory.decodeFile(files[0].getAbsolutePath());
        } catch (IOException e) {
            Logger.e(TAG, "loadGuideImage: " + e.getMessage());
            return null;
        }
    }
}
