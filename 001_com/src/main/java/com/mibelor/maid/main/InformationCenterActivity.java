package com.mibelor.maid.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.spush.PushConstants;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.main.ad.VipPayActivity;
import com.mibelor.maid.main.util.DeviceVersionUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.push.PushLoader;
import com.galtenor.kxqp.push.handler.PushMessageHandler;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.AdAwardActivity;
import com.galtenor.kxqp.ui.BaseInformationController;
import com.galtenor.kxqp.ui.InformationController;
import com.galtenor.kxqp.ui.OfficalAccountManagerActivity;
import com.galtenor.kxqp.ui.PayWebViewActivity;
import com.galtenor.kxqp.util.CommonData;

import java.io.File;
import java.util.List;

/**
 * 消息中心页面
 */
public class InformationCenterActivity extends BaseActivity2 {

    Context context;

    private InformationController pageController = new BaseInformationController() {

        AddCompleteListener addCompleteListener;

        @Override
        protected void showLoading() {
            if (addCompleteListener == null) {
                addCompleteListener = AddCompleteListener.getInstance();
                addCompleteListener.attach(hostActivity);
                addCompleteListener.show("loading3");
            }
        }

        @Override
        protected void hideLoading() {
            if(addCompleteListener!=null){
                addCompleteListener.dismiss();
                addCompleteListener = null;
            }

            if (PermissionChecker.check()) {
                // 检查条目列表是否为空, 显示或隐藏对应视图
                List list = pageController.infoItems;
                Log.d("InformationCenter", "onResume: list=" + list);
                View childView = pageController.contentView;
                if (list != null && childView != null) {
                    if(list.isEmpty()){
                        // 列表为空, 隐藏视图
                        childView.setVisibility(View.GONE);
                    } else {
                        // 不为空
                        childView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void showToast(Context context, String text) {
            ToastUtil.show(context, text);
        }

        @Override
        protected Class getMainClass() {
            return MainActivity.class;
        }
    };
    /**
     * 会员购买推送
     */
    PushMessageHandler activityPushListener =
            new PushMessageHandler(PushConstants.TYPE_PAY) {
                @Override
                public void handle(PushMessage message) {
                    InformationCenterActivity.this.openPayPage(message.getId());
                }
            };

    /**
     * 官方公众号推送
     */
    PushMessageHandler officialPushListener =
            new PushMessageHandler(PushConstants.TYPE_OFFICIAL) {
                @Override
                public void handle(PushMessage message) {
                    InformationCenterActivity.this.handleOfficialPush(message);
                }
            };

    /**
     * 版本推送
     */
    PushMessageHandler versionPushListener =
            new PushMessageHandler(PushConstants.TYPE_VERSION) {
                @Override
                public void handle(PushMessage message) {
                    InformationCenterActivity.this.handleVersionPush(message);
                }
            };

    /**
     * 网页推送
     */
    PushMessageHandler webPushListener =
            new PushMessageHandler(PushConstants.TYPE_WEB) {
                @Override
                public void handle(PushMessage message) {
                    InformationCenterActivity.this.handleWebPush(message);
                }
            };

    /**
     * 消息推送
     */
    PushMessageHandler messagePushListener =
            new PushMessageHandler(PushConstants.TYPE_MESSAGE) {
                @Override
                public void handle(PushMessage message) {
                    InformationCenterActivity.this.reportAction(5, message.getId());
                    InformationCenterActivity.this.showMessageDetail(message);
                }
            };
    /**
     * 通知推送
     */
    PushMessageHandler notifyPushListener =
            new PushMessageHandler(PushConstants.TYPE_NOTICE) {
                @Override
                public void handle(PushMessage message) {
                    InformationCenterActivity.this.reportAction(6, message.getId());
                    InformationCenterActivity.this.showMessageDetail(message);
                }
            };

    /**
     * 指定页面推送
     */
    PushMessageHandler directPushListener =
            new PushMessageHandler(PushConstants.TYPE_DIRECT) {
                @Override
                public void handle(PushMessage message) {
                    InformationCenterActivity.this.handleDirectPush(message);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Log.d("InformationCenter", "onCreate: ");
        // 构建推送依赖链
        activityPushListener.setNext(officialPushListener)
                .setNext(versionPushListener).setNext(webPushListener)
                .setNext(messagePushListener)
                .setNext(notifyPushListener)
                .setNext(directPushListener);
        pageController.setPushHandler(activityPushListener);
        pageController.bindActivity(this);
        pageController.setDeleteCallback(new InformationController.DeleteCallback() {
            @Override
            public void onDelete() {
                if (PermissionChecker.check()) {
                    // 检查条目列表是否为空, 显示或隐藏对应视图
                    List list = pageController.infoItems;
                    Log.d("InformationCenter", "deleteInfoItemsCallBack: list=" + list);
                    View childView = pageController.contentView;
                    if (list != null && childView != null) {
                        if(list.isEmpty()){
                            // 列表为空, 隐藏视图
                            childView.setVisibility(View.GONE);
                        } else {
                            // 不为空
                            childView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        pageController.onBackPressed();
    }

    private void handleDirectPush(PushMessage message) {
        Log.d("InformationCenter", "targetActivity = " + message.getTargetActivity());
        reportAction(7, message.getId());
        if (TextUtils.isEmpty(message.getTargetActivity())) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(),
                    message.getTargetActivity()));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showMessageDetail(PushMessage message) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(),
                InfoDetailActivity.class.getName()));
        intent.putExtra("message_title", message.getTitle());
        intent.putExtra("message_content", message.getContent());
        intent.putExtra("message_tail", message.getTail());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 网页推送, 有链接时在PayWebView中显示
     *
     * @param message 推送消息
     */
    private void handleWebPush(PushMessage message) {
        // 上报点击
        reportAction(4, message.getId());
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(message.getUrl())) {
            intent.setComponent(new ComponentName(getPackageName(),
                    "com.galtenor.kxqp.ui.PayWebViewActivity"));
            intent.putExtra("click_url", message.getUrl());
        } else {
            intent.setComponent(new ComponentName(getPackageName(),
                    "com.galtenor.kxqp.stream.JrttContentActivity"));
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 版本推送, 升级应用
     * @param message 推送消息
     */
    private boolean handleVersionPush(PushMessage message) {
        int currentVersion = ApkInfo.getVersionCode(context);
        String versionText = message.getVersion();
        int version = 0;
        try{
            version = Integer.parseInt(versionText);
        }catch(Exception e){
            e.printStackTrace();
        }
        if (currentVersion >= version) {
            ToastUtil.show(context, context.getString(R.string.now_is_the_last_version));
            return true;
        }

        // 上报点击
        reportAction(2, message.getId());

        String pkgDir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            pkgDir = Environment.getExternalStorageDirectory().getPath()
                    + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            pkgDir = context.getApplicationInfo().dataDir + "/";
        }

        Log.d("InformationCenter", "pkgDir = " + pkgDir);

        File file = new File(pkgDir + message.getMd5().toLowerCase() + ".apk");
        if (file.exists()) {
            // 有缓存, 检查缓存文件是否为最新版本
            String fileMd5 = ApkUtils.getInstance().getFileMd5(file.getAbsolutePath());
            Log.d("InformationCenter", "fileMd5 = " + fileMd5);
            if (TextUtils.equals(fileMd5.toLowerCase(),
                    message.getMd5().toLowerCase())) {
                // 安装
                ApkInstaller.install(context, file);
                return true;
            }
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(),
                "com.galtenor.kxqp.ui.PayWebViewActivity"));
        if (!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
            intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
            intent.putExtra("check_version", true);
            intent.putExtra("from", "new_version");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
        return false;
    }

    /**
     * 官方公众号推送
     */
    private void handleOfficialPush(PushMessage message) {
        // 上报点击
        reportAction(3, message.getId());
        Intent intent = null;
        String subType = message.getTargetActivity();
        Log.d("InformationCenter", "officalActivityHandle: subType = " + subType);
        if ("1".equals(subType)) {
            if (!TextUtils.isEmpty(message.getUrl())) {
                intent = new Intent(context, PayWebViewActivity.class);
                String url = message.getUrl()
                        + (message.getUrl().contains("?") ? "&" : "?") + "chid="
                        + DeviceVersionUtil.getChannel(context)
                        + "&subchid=" + DeviceVersionUtil.getSubChannel(context);
                intent.putExtra("from", "encourage");
                intent.putExtra("click_url", url);
            }
        } else if ("2".equals(subType)) {
            // 购买界面
            if (PayChecker.isNewPayEnabled(context)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(context,
                        "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
            } else {
                intent = new Intent(context, VipPayActivity.class);
            }
            PayStatusManager.getInstance().setPushId(context, message.getId());
        } else if ("3".equals(subType)) {
            // 广告打赏
            if (!PhoneInfo.isNetworkAvailable(context)) {
                ToastUtil.show(context, context.getString(R.string.network_unavailable));
                return;
            }
            intent = new Intent(context, AdAwardActivity.class);
        } else {
            Log.d("InformationCenter", "officalActivityHandle: " + message.toString());
            if (message instanceof OfficialPushMessage) {
                OfficialPushMessage message1 = (OfficialPushMessage) message;
                if (message1.getSubType() == 1) {
                    int result = OfficalAccountManagerActivity.checkWechat(context);
                    Log.d("InformationCenter", "handle: result = " + result);
                    if (result < 0 || TextUtils.isEmpty(message1.getUrl())) {
                        ToastUtil.show(context, context.getString(R.string.jump_to_wechat_offical_account));
                        return;
                    }
                    intent = new Intent(context, OfficalAccountManagerActivity.class);
                    intent.putExtra("url", message1.getUrl());
                } else {
                    if (!TextUtils.isEmpty(message1.getUrl())) {
                        if (message1.getOpenType() == 1) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(message1.getUrl()));
                        } else {
                            intent = new Intent(context, PayWebViewActivity.class);
                            intent.putExtra("click_url", message1.getUrl());
                            intent.putExtra("uid", RidProvider.getInstance().getRid(context));
                        }
                    }
                }
            }
        }

        try {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开购买页面
     * @param id 推送消息 id
     */
    private void openPayPage(int id) {
        PayStatusManager.getInstance().setFrom(context, 2);
        PayStatusManager.getInstance().setPushId(context, id);

        Intent intent = new Intent();
        if (PayChecker.isNewPayEnabled(context)) {
            intent.setComponent(new ComponentName(context,
                    "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, VipPayActivity.class);
        }
        startActivity(intent);

        reportAction(1, id);

        EventTracker.getInstance().newEvent().setAction(64000).setValue(2).build().send(context);
    }

    private void reportAction(int action, int msgId) {
        boolean isMP = PushLoader.checkIsManufacturerPush(context, msgId);
        int actionCode = isMP ? 9 : action;
        EventTracker.getInstance().newEvent().setCategory(106).setAction(actionCode).setValue(msgId).build().send(context);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pageController.onNewIntent(intent);
    }
}
