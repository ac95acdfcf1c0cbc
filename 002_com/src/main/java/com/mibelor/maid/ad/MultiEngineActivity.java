/*
 * Shows a notice dialog offering the multi-engine feature and acts on the user's choice, then
 * closes itself. The dialog's network type comes from remaining time first and VIP status second.
 * The same type is reported with the show event and with both button events. Confirming does one
 * of three things. It starts a download through DownloadDialogManager, opens MainActivity, or
 * shows a VIP prompt when no remaining time is left. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, passes download progress to that downloader. onResume sends the
 * user to MainActivity once GlobalFlags.multiEngineDownloading is set.
 */
package com.mibelor.maid.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.main.ActionRecorder;
import com.mibelor.maid.main.DownloadDialogManager;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.GlobalFlags;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.MainActivity;
import com.mibelor.maid.main.NetworkUtil;
import com.mibelor.maid.main.DialogBuilder;
import com.mibelor.maid.main.SpUtil;
import com.galtenor.kxqp.util.ChannelHelper;

/**
 * 多引擎对话框页面
 */
public class MultiEngineActivity extends Activity {

    /**
     * Within this class it is only ever set to true, just before the notice dialog is shown.
     */
    public static boolean dialogShowing = false;
    private Context context;
    private DownloadDialogManager downloader;
    /**
     * Both registered actions are handled the same way, and the action value is only checked for
     * null; a broadcast without a progress extra passes 0.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            String filename = intent.getStringExtra("filename");
            String pkg = intent.getStringExtra("pkg");
            String urlpath = intent.getStringExtra("urlpath");
            int progress = intent.getIntExtra("progress", 0);
            // Only downloads whose file name starts with the stored package count, for example
            // stored "com.x" matches file "com.x_2.apk"; other downloads are ignored.
            String downloadPackage = SpUtil.getString(context, "ext_app_info", "pkg", "");
            if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(downloadPackage) && filename
                    .startsWith(downloadPackage)) {
                // The downloader stays null until the confirm button starts a download, so earlier
                // broadcasts are dropped.
                if (downloader != null) {
                    downloader.updateProgress(context, progress);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.zm3);
        // Registered before the dialog appears so that progress from a download started in the
        // dialog is received; onDestroy unregisters it.
        registerDownloadReceiver();
        showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so if the flag is already set the activity redirects at
        // once; otherwise it redirects when the user returns after a download was started.
        if (GlobalFlags.multiEngineDownloading) {
            Log.d("OpenMulneDialActivity", "startActivity(intent)");

            Intent intent = new Intent(MultiEngineActivity.this, MainActivity.class);
            SpUtil.putBoolean(context, "ext_app_info", "multi_engin_install", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("OpenMulneDialActivity", "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("OpenMulneDialActivity", "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate; without it the receiver would outlive the
        // activity.
        unregisterDownloadReceiver();
        Log.d("OpenMulneDialActivity", "onDestroy: ");
    }

    /**
     * 引擎对话框
     */
    private void showDialog() {
        EventTracker.getInstance().newEvent().setDescription("封号检测触发防封号引擎提示").setAction(17000).setType(3).build().report(context);

        // 防封号引擎弹框网络类型, 1:vip用户，2:流量用户，3:其他
        int dlgNetworkType;
        boolean hasRemaintTime = NetworkUtil.hasRemainingTime(context, false);
        boolean hasVip = VipChecker.isVip(context);
        // Remaining time is checked before VIP, so a VIP user who also has remaining time is
        // reported as type 2.
        if (hasRemaintTime) {
            dlgNetworkType = 2;
        } else if (hasVip) {
            dlgNetworkType = 1;
        } else {
            dlgNetworkType = 3;
        }

        String messages = context.getString(R.string.open_multi_engine_message);
        String exigence;
        String btnLeft;
        boolean isShowCB;

        int status = SpUtil.getInt(context, "ext_app_info", "enabled", -1);
        if (status == 1) { // 状态为1时显示"我知道了"界面
            messages = context.getString(R.string.open_multi_engine_message2);
            isShowCB = true;
            exigence = context.getString(R.string.i_got_it);
            btnLeft = "";
        } else {
            isShowCB = false;
            exigence = context.getString(R.string.dialog_sure);
            btnLeft = context.getString(R.string.dialog_cancel);
        }

        // The listeners report this value, so click events carry the same type as the show event.
        final int finalDlgNetworkType = dlgNetworkType;
        Dialog dialog = DialogBuilder.showNoticeDialog(context, false, messages, isShowCB, btnLeft, exigence, new DialogBuilder.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    // The cancel choice is reported as action 2 before the activity closes.
                    EventTracker.getInstance().newEvent().setKey(144, true).setAction(2).setType(finalDlgNetworkType).build().report(context);
                    dialog.dismiss();
                    MultiEngineActivity.this.finish();
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    EventTracker.getInstance().newEvent().setKey(144, true).setAction(3).setType(finalDlgNetworkType).build().report(context);

                    // Rechecked at click time; without remaining time the VIP prompt is shown
                    // whatever the VIP result above was.
                    if (NetworkUtil.hasRemainingTime(context, true)) {
                        String pkg = SpUtil.getString(context, "ext_app_info", "pkg", "");
                        // An empty stored package counts as not installed, so it leads to a
                        // download.
                        boolean unregister = true;
                        if (!TextUtils.isEmpty(pkg)) {
                            unregister = !PackageUtils.isInstalled(context, pkg);
                        }

                        if (unregister) {
                            String path = SpUtil.getString(context, "ext_app_info", "path", "");
                            // Set before the download starts so that onResume redirects to
                            // MainActivity when the user comes back.
                            GlobalFlags.multiEngineDownloading = true;
                            downloader = new DownloadDialogManager();
                            downloader.setDismissListener(new DownloadDialogManager.DismissListener() {
                                @Override
                                public void onDismiss() {
                                    Log.d("OpenMulneDialActivity", "onDownMultiFinish()");
                                }
                            });
                            Log.d("OpenMulneDialActivity", "GZP_TEST_2_util.showDownloadProgressBar() " + downloader);
                            DownloadDialogManager.multiPayMode = true;
                            downloader.startDownload(context, path);
                        } else {
                            // 状态为1时直接关闭
                            if (SpUtil.getInt(context, "ext_app_info", "enabled", -1) == 1) {
                                finish();
                            } else {
                                // Set before MainActivity starts so that it is already visible
                                // there.
                                GlobalFlags.multiEngineReady = true;
                                Intent intent = new Intent(MultiEngineActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } else {
                        showVipDialog();
                    }

                }
            }
        }, true, new DialogBuilder.CheckedListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Stores the checkbox state, which is only shown when the status is 1.
                SpUtil.putBoolean(context, "feature_all", "no_illegal_prop", isChecked);
            }
        });
        // The flag, key listener and show event apply only when the builder returned a dialog that
        // is not yet showing.
        if (dialog != null && !dialog.isShowing()) {
            dialogShowing = true;
            dialog.setOnKeyListener(createKeyListener());
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            EventTracker.getInstance().newEvent().setKey(144, true).setAction(1).setType(dlgNetworkType).build().report(MultiEngineActivity.this);
        }
    }

    private DialogInterface.OnKeyListener createKeyListener() {
        return new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent event) {
                // Only the first Back event is acted on, and a held key's repeats are ignored;
                // returning false leaves the key unconsumed.
                if (i == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialogInterface.dismiss();
                    MultiEngineActivity.this.finish();
                }
                return false;
            }
        };
    }

    /**
     * 提示需要开通VIP的对话框
     */
    private void showVipDialog() {
        String dialogMessage = context.getString(R.string.open_safe_need_open_vip);
        String sureString = context.getString(R.string.add_dialog_sure);
        // Logged-in users get a null login label, and isLogin is passed to the builder along with
        // it.
        boolean isLogin = ChannelHelper.getInstance().isLogin(context);
        String loginString;
        if (isLogin) {
            loginString = null;
        } else {
            loginString = context.getString(R.string.add_dialog_login);
        }
        Dialog dialog = DialogBuilder.showSimpleDialog(context, dialogMessage, isLogin, loginString, sureString, new DialogBuilder.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The left button is the login choice: it opens LoginActivity and marks that the
                // user came from this prompt.
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                GlobalFlags.fromVipDialog = true;
                finish();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                // Records action 5 before leaving for the screen below.
                ActionRecorder.record(context, 5);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                GlobalFlags.fromVipDialog = true;
                Intent intent = new Intent();
                // Explicit component in this app's own package, started in a new task.
                intent.setComponent(new ComponentName(
                        context.getPackageName(),
                        "com.mibelor.maid.icg52ewf.tev80j.psv08sj08bbit"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                finish();
            }
        });

        // If the builder already showed the dialog it is dismissed first, then shown again with
        // the Back listener, but only while the activity is not finishing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setOnKeyListener(createKeyListener());
            dialog.show();
        }
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        // Both actions are scoped to this package's name, for example
        // "<package>.download.progress".
        filter.addAction(context.getPackageName() + ".download.progress");
        filter.addAction(context.getPackageName() + ".download.finished");
        context.registerReceiver(progressReceiver, filter);
    }

    private void unregisterDownloadReceiver() {
        context.unregisterReceiver(progressReceiver);
    }

}
