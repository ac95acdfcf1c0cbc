package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.R;

import java.util.List;

public class MemoryCleanActivity extends BaseActivity {
    private TextView memoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        memoryView = new TextView(this);
        root.addView(memoryView);
        Button cleanButton = new Button(this);
        cleanButton.setText(R.string.memory_clean);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanMemory();
            }
        });
        root.addView(cleanButton);
        setContentView(root);
        showAvailableMemory();
    }

    // 结束本应用以外可见的后台进程
    private void cleanMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.uid == Process.myUid() || info.pkgList == null) {
                    continue;
                }
                for (String pkg : info.pkgList) {
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
        showAvailableMemory();
        ToastUtil.show(this, R.string.clean_complete);
    }

    private void showAvailableMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        memoryView.setText((memoryInfo.availMem >> 20) + "M / " + (memoryInfo.totalMem >> 20) + "M");
    }
}
