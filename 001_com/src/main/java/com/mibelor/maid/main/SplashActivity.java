/*
 * Shows a splash ad before forwarding the launch extras to ShortCutActivity. onCreate reads the
 * extras and binds the views. It then builds the ad on a background thread and applies it into
 * adContainer on the UI thread. From there, SplashAdCallback events drive the flow: they show the
 * app info and the skip countdown, report tracking events and call finishSelf. The flags
 * adClicked, adShown, paused and selfFinished are shared by the lifecycle methods, the countdown
 * handler and the callback. Together they decide when the activity moves on to the target and when
 * it simply closes. finishSelf starts the target once and then finishes this activity one second
 * later.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ShortCutActivity;
import com.mibelor.maid.pay.SplashAdManager;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.res.R;

import java.io.File;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

  private static final String TAG = "SplashActivity";

  /**
   * Package name of the target app: it is used to look up the label and icon and is forwarded
   * unchanged to ShortCutActivity.
   */
  private String gameLib;
  private int userId;
  private String gameId;
  private TextView jumpView;
  /**
   * Set in loadSplashAd and later used as the key prefix in recordAdShown, so it must be loaded
   * before any show callback arrives.
   */
  private String splashPref;
  private ViewGroup adContainer;
  /**
   * Set on a click (action 1005). While true, the countdown end and a dismiss no longer finish the
   * activity; onResume finishes it instead.
   */
  private boolean adClicked;
  /**
   * Source reported by the ad. It is replaced by the sub-config value when it is 28, and it
   * decides whether the skip button appears.
   */
  private int adSource;
  private ImageView logoView;
  private View bottomView;
  private TextView appNameView;
  Context context;
  private SplashAdCallback adCallback;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setContentView(R.layout.activity_splash);
    Intent intent = this.getIntent();
    gameLib = intent.getStringExtra("gamelib");
    userId = intent.getIntExtra("user", 0);
    gameId = intent.getStringExtra("gameid");
    initViews();
    // Reading the config and building the factory run off the main thread; only the view work is
    // posted back to the UI thread.
    ThreadUtil
        .runOnSubThread(
            new Runnable() {
              @Override
              public void run() {
                loadSplashAd();
              }
            });
  }

  private void loadSplashAd() {
    splashPref = InitFactory.getPref("sl", 3);
    SplashAdManager splashAdManager = new SplashAdManager(this, 3);
    adCallback = new SplashAdCallback();
    // The factory may be null when no ad is configured; the else branch then moves straight on to
    // the target.
    AvdsFactory splashAdFactory = splashAdManager.getAdFactory(splashPref);
    Log.d(TAG, "onCreate: splashAdFactory = " + splashAdFactory + ", " + splashPref);
    ThreadUtil
        .runOnUiThread(
            new Runnable() {
              @Override
              public void run() {
                if (splashAdFactory != null && splashAdFactory
                    .getAD(4) != null) {
                  SplashAvd ad = (SplashAvd) splashAdFactory.getAD(4);
                  adSource = ad.getAd_source();
                  Log.d(TAG, "ad_source = " + adSource);
                  // Sources 17 and 53 get use type 1; showJumpButton also shows no skip button for
                  // them.
                  if (adSource == 17 || adSource == 53) {
                    ad.setUseType(1);
                  }
                  ad.setPlaceId(6);
                  ad.setSubCon(context, 3);//3表示开屏广告
                  // setSubCon must run first, because for source 28 the value read back here
                  // replaces adSource for the later skip-button check.
                  if (adSource == 28) {
                    adSource = ad.getSubCon();
                  }
                  // -1 marks a missing setting; only a positive stored value overrides the ad's
                  // own timeout.
                  int splashOutTime = splashAdManager.getPreferences().getInt("splashOutTime", -1);
                  if (splashOutTime > 0) {
                    ad.timeout = splashOutTime;
                  }

                  // Ads without the new callback support get their shown event reported here,
                  // before the ad is applied.
                  if (ad != null && !ad.isSupportNewCallBack) {
                    EventTracker.getInstance()
                        .newEvent()
                        .setEventId(163)
                        .setSourceId(adSource)
                        .setAdType(3)
                        .markShown()
                        .report(context);
                  }
                  // Any exception from applying the ad still leads the user on to the target
                  // instead of leaving a blank splash.
                  try {
                    ad.applySplashAd(SplashActivity.this, adCallback, adContainer);
                    // For source 50 the target is started right after applying, and this activity
                    // closes one second later.
                    if (adSource == 50) {
                      Log.d(TAG, "xiaomi ad");
                      finishSelf();
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "loadSplashAd: has exception = " + e.getMessage());
                    finishSelf();
                  }
                } else {
                  Log.d(TAG, "onCreate: finish self");
                  finishSelf();
                }
              }
            });
  }

  @Override
  protected void onResume() {
    // Clearing paused cancels the pending finish scheduled by onPause if the user comes back
    // within one second.
    super.onResume();
    Log.d(TAG, "onResume: " + adClicked);
    paused = false;
    // After a click the ad usually opens another screen; returning from it continues to the
    // target.
    if (adClicked) {
      finishSelf();
    }
  }

  private boolean paused;

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "onPause: " + adClicked);
    paused = true;
    // If the activity is still paused and no click happened one second later, it only calls
    // finish(), so the target is not started from here.
    countDownHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        Log.d(TAG, "onPause: postDelayed = " + adClicked + ", " + paused);
        if (!adClicked && paused) {
          finish();
        }
      }
    }, 1000);
  }


  private int countDown;

  /**
   * Removing any pending tick first keeps a single tick chain, so the count never drops two per
   * second.
   */
  private void startCountDown() {
    Log.d(TAG, "jumpTimeStart: " + countDown);
    countDownHandler.removeMessages(MSG_TIME_COUNT_DOWN);
    countDownHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
  }

  private void initViews() {
    adContainer = findViewById(R.id.adsRl);
    jumpView = findViewById(R.id.tv_jump_short_cut);
    bottomView = findViewById(R.id.splashBottomView);
    logoView = findViewById(R.id.iv_logo);
    appNameView = findViewById(R.id.tv_app_name);
  }

  private static final int MSG_TIME_COUNT_DOWN = 1;
  /**
   * Created on the main thread during field initialisation, so ticks run there. Example: countDown
   * 5 shows 4, 3, 2, 1, 0 at one-second steps, then calls finishSelf at 5 s unless clicked.
   */
  Handler countDownHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (msg.what == MSG_TIME_COUNT_DOWN) {
        --countDown;
        Log.d(TAG, "handleMessage: MSG_TIME_COUNT_DOWN " + countDown);
        //每隔1s发送更新通知
        countDownHandler.removeMessages(MSG_TIME_COUNT_DOWN);
        // Clamping covers a start value of 0 or less: 0 ticks to -1, is set to 0, and finishes on
        // the first tick.
        if (countDown <= 0) {
          countDown = 0;
        } else {
          countDownHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
        }

        if (jumpView != null) {
          jumpView.setText(
              context.getString(R.string.jump) + "  " + countDown);
        }

        if (countDown == 0) {
          if (!adClicked) {
            finishSelf();
          }
        }

      }
    }
  };
  /**
   * Set by action 1004; while true and not clicked, back presses are ignored.
   */
  private boolean adShown = false;

  /**
   * 当广告展示之后需要记录
   */
  private void recordAdShown() {
    // Resets the failure count and stamps the show time under keys prefixed by splashPref, then
    // stamps two shortcut times in a second prefs file. Each edit is applied on its own.
    SharedPreferences prf = AppContextHolder.getContext()
        .getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
    prf.edit().putInt(splashPref + "failedcount", 0).apply();
    prf.edit().putLong(splashPref + "lasttime", System.currentTimeMillis()).apply();

    SharedPreferences prfTime = AppContextHolder.getContext()
        .getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
    long currentTimeMillis = System.currentTimeMillis();
    prfTime.edit().putLong("shortcut_lasttime", currentTimeMillis).apply();
    prfTime.edit().putLong("shortcut_splash_lasttime", currentTimeMillis).apply();

  }


  private boolean selfFinished;

  /**
   * selfFinished makes repeat calls from the skip button, countdown, callbacks or back press do
   * nothing, so the target starts only once.
   */
  private void finishSelf() {
    Log.d(TAG, "finishSelf: " + adClicked);
    if (selfFinished) {
      return;
    }
    selfFinished = true;
    startMainActivity();
    // The finish is delayed by one second after starting the target; onDestroy clears this
    // runnable if the activity goes earlier.
    countDownHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        finish();
      }
    }, 1000);
  }

  private void startMainActivity() {
    // Passes on the three launch extras and marks the origin with "from" set to TAG.
    Intent intent = new Intent(context, ShortCutActivity.class);
    intent.putExtra("user", userId);
    intent.putExtra("gamelib", gameLib);
    intent.putExtra("gameid", gameId);
    intent.putExtra("from", TAG);
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    Log.d(TAG, "onBackPressed: adHasShow = " + adShown + ", adHasClicked = " + adClicked);
    //非点击情况下，不响应返回
    if (!adClicked && adShown) {
      return;
    }
    super.onBackPressed();
    finishSelf();
  }

  @Override
  @Deprecated
  public void finish() {
    super.finish();
    Log.d(TAG, "finish: ");
  }

  /**
   * 显示跳过按钮
   */
  private void showJumpButton() {
    // The adSource checked here may be the sub-config value set in loadSplashAd.
    if (adSource == 17 || adSource == 53
        || adSource == 52 || adSource == 55) {
      return;
    }
    // Taken from the static SplashAdManager.countDownSeconds each time the button is shown.
    countDown = SplashAdManager.countDownSeconds;
    if (jumpView != null) {
      jumpView.setText(
          context.getString(R.string.jump) + "  " + countDown);
      startCountDown();
      jumpView.setVisibility(View.VISIBLE);
      jumpView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The skip button goes through the same dismiss path, which moves on only when no click
          // happened.
          if (adCallback != null) {
            adCallback.onAdDismissed();
          }
        }
      });
    }
  }

  /**
   * 显示App信息
   */
  private void showGameInfo() {
    // The bottom bar is shown even if the package lookup fails; in that case only the label and
    // icon stay unset.
    if (bottomView != null) {
      bottomView.setVisibility(View.VISIBLE);
    }
    PackageManager packageManager = context.getPackageManager();
    try {
      PackageInfo installedApkInfo = packageManager.getPackageInfo(gameLib, 0);
      if (installedApkInfo != null) {
        String name = installedApkInfo.applicationInfo.loadLabel(packageManager).toString();
        if (appNameView != null && !TextUtils.isEmpty(name)) {
          appNameView.setText(name);
        }
        VersionManager vm = VersionManager.getInstance();
        vm.init(context.getApplicationContext());
        // For example, gameLib "com.example.app" gives cachePath +
        // "game_res/3rd/icon/com.example.app.png". This cached file is preferred over the
        // installed icon.
        String iconPath = vm.getCachePath() + "game_res/3rd/icon/" + gameLib + ".png";
        File iconFile = new File(iconPath);
        if (!iconFile.exists()) {
          Drawable icon = installedApkInfo.applicationInfo.loadIcon(packageManager); //图标
          if (icon != null && logoView != null) {
            logoView.setImageDrawable(icon);
          }
        } else {
          Glide.with(context)
              .asDrawable()
              .load(iconFile)
              .into(logoView);
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy: ");
    // Drops pending countdown ticks and delayed finish runnables so they cannot run on a destroyed
    // activity.
    countDownHandler.removeCallbacksAndMessages(null);
  }


  /**
   * splash ad callback
   */
  public class SplashAdCallback extends AvdSplashCallBackImp implements SplashAdManager.OpenCallback {
    @Override
    public void onEndExec() {
      Log.d(TAG, "endExec: ");
    }

    @Override
    public void onAdDismissed() {
      super.onAdDismissed();
      Log.d(TAG, "onAdDismissed: ");
      if (!adClicked) {
        finishSelf();
      }
    }

    @Override
    public void onAdHandle(int action, Map<String, Object> params) {
      super.onAdHandle(action, params);
      Log.d(TAG, "onAdHandle: " + action + ", " + params);
      // params must carry a numeric adPlat; otherwise Integer.valueOf throws and none of the
      // actions below run.
      int platform = Integer.valueOf(String.valueOf(params.get("adPlat")));
      String adId = String.valueOf(params.get("adId"));
      Log.d(TAG, "onAdHandle: " + platform + ", " + adId + ", " + action);

      // Each action reports event 163. When platform is 28, the numeric adId is used as the source
      // id instead of the platform.
      switch (action) {
        case 1000:
          EventTracker.getInstance()
              .newEvent()
              .setEventId(163)
              .setSourceId(platform == 28 ? Integer.valueOf(adId) : platform)
              .setAdType(3)
              .setParams(
                  EventParamsBuilder.getInstance()
                      .newParams()
                      .put("adId", adId)
                      .put("action", action)
                      .build())
              .report(AppContextHolder.getContext());
          break;
        // Records the show time and, when the ad_debug flag in user_phone_info is set, toasts the
        // platform and id.
        case 1001:// 显示
          recordAdShown();
          EventTracker.getInstance()
              .newEvent()
              .setEventId(163)
              .setSourceId(platform == 28 ? Integer.valueOf(adId) : platform)
              .setAdType(3)
              .setParams(
                  EventParamsBuilder.getInstance()
                      .newParams()
                      .put("adId", adId)
                      .put("action", action)
                      .build())
              .report(AppContextHolder.getContext());
          boolean showToast = SpManager.getBoolean(AppContextHolder.getContext(), "user_phone_info", "ad_debug", false);
          if (showToast) {
            ToastUtil.show(context, "平台:" + platform + ", Id:" + adId);
          }

          break;
        // Both codes report a 1002 event; 1003 also reports its own event, so action 1003 sends
        // two. Both then move on to the target.
        case 1002:
        case 1003:
          EventTracker.getInstance()
              .newEvent()
              .setEventId(163)
              .setSourceId(platform == 28 ? Integer.valueOf(adId) : platform)
              .setAdType(3)
              .setParams(
                  EventParamsBuilder.getInstance()
                      .newParams()
                      .put("adId", adId)
                      .put("action", 1002)
                      .build())
              .report(AppContextHolder.getContext());
          if (action == 1003) {
            EventTracker.getInstance()
                .newEvent()
                .setEventId(163)
                .setSourceId(platform == 28 ? Integer.valueOf(adId) : platform)
                .setAdType(3)
                .setParams(
                    EventParamsBuilder.getInstance()
                        .newParams()
                        .put("adId", adId)
                        .put("action", 1003)
                        .build())
                .report(AppContextHolder.getContext());
          }
          finishSelf();
          break;
        // Marks the ad as on screen: it reveals the app info and skip countdown, sets adShown and
        // reports event 171 for a positive tempLetId.
        case 1004:

          // 显示底栏和跳过按钮
          showGameInfo();
          showJumpButton();

          adShown = true;
          EventTracker.getInstance()
              .newEvent()
              .setEventId(163)
              .setSourceId(platform == 28 ? Integer.valueOf(adId) : platform)
              .setAdType(3)
              .setParams(
                  EventParamsBuilder.getInstance()
                      .newParams()
                      .put("adId", adId)
                      .put("action", action)
                      .build())
              .report(AppContextHolder.getContext());
          try {
            Object object = params.get("tempLetId");
            if (object != null) {
              // A tempLetId that is not a number is caught here, so the case still ends normally.
              int tempLetId = Integer.parseInt(String.valueOf(object));
              if (tempLetId > 0) {
                EventTracker.getInstance()
                    .newEvent()
                    .setEventId(171)
                    .setSourceId(tempLetId)
                    .setAdType(3)
                    .markShown()
                    .report(AppContextHolder.getContext());
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
        case 1005:
          // Setting this stops the countdown end and dismiss callbacks from moving on while the
          // clicked ad is open.
          adClicked = true;
          EventTracker.getInstance()
              .newEvent()
              .setEventId(163)
              .setSourceId(platform == 28 ? Integer.valueOf(adId) : platform)
              .setAdType(3)
              .setParams(
                  EventParamsBuilder.getInstance()
                      .newParams()
                      .put("adId", adId)
                      .put("action", action)
                      .build())
              .report(AppContextHolder.getContext());
          try {
            Object object = params.get("tempLetId");
            if (object != null) {
              int tempLetId = Integer.parseInt(String.valueOf(object));
              if (tempLetId > 0) {
                EventTracker.getInstance()
                    .newEvent()
                    .setEventId(171)
                    .setSourceId(tempLetId)
                    .setAdType(3)
                    .markClicked()
                    .report(AppContextHolder.getContext());
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          // If the click did not pause the activity within one second, it moves on here; otherwise
          // onResume handles it when the user returns.
          countDownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (!paused) {
                finishSelf();
              }
            }
          }, 1000);
          break;
        default:
          break;
      }
    }
  }
}
