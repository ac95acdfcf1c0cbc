/*
 * Shows a two-step rating prompt in dialogs and sends the user either to an app store listing or
 * to a feedback screen. The first dialog's positive button opens the store page for this app, and
 * falls back to a configured URL when no market intent can start. Its negative button opens a
 * second dialog, whose positive button sends a "show_feedback" intent. Both dialogs live in static
 * fields, and each button carries its dialog as its view tag so listeners can check it before
 * dismissing. Closing the second dialog also closes the first, and closing either one marks the
 * prompt as shown through GradeStateManager.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.pay.NotchUtils;
import com.galtenor.kxqp.res.R;

public class GradeDialogHelper {

	/**
	 * Holds the dialog built by showFirstGradeDialog; its dismiss listener and
	 * dismissFirstGradeDialog reset it to null, so null means no first dialog is tracked.
	 */
	static Dialog firstGradeDialog;
	/**
	 * Holds the dialog built by showSecondGradeDialog; only dismissSecondGradeDialog resets it to
	 * null, because the dialog's own dismiss listener leaves it set.
	 */
	static Dialog secondGradeDialog;

	/**
	 * Positive button of the first dialog: it always opens the store first, then dismisses the
	 * tagged dialog only when the alert mode is non-zero and the alert state is -1; in every other
	 * case the dialog stays open behind the store.
	 */
	private static View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			GradeDialogHelper.rateCurrentApp(context);
			if (v.getTag() instanceof Dialog) {
                int screenState = WindowConfig.getAlertMode(context);
                int screenFlag = WindowConfig.getAlertState(context);
                if (screenState != 0 && screenFlag == -1) {
                    ((Dialog) v.getTag()).dismiss();
                }
            }
		}
	};

	private static View.OnClickListener feedbackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			// The custom action is pinned to this app's own package so only its own component
			// answers, and NEW_TASK lets the start work when the view's context is not an
			// Activity.
			Intent feedbackIntent = new Intent("show_feedback");
			if (Build.VERSION.SDK_INT >= 4) {
				feedbackIntent.setPackage(context.getPackageName());
			}
			feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(feedbackIntent);
		}
	};

	/**
	 * The tag is only checked to be a Dialog, never which one: any tagged click closes the second
	 * dialog and then the first, so the first dialog's back button also goes through
	 * dismissSecondGradeDialog.
	 */
	private static View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof Dialog) {
				GradeDialogHelper.dismissSecondGradeDialog();
			}
		}
	};

	/**
	 * Negative button of the first dialog opens the second dialog on top of it; the first stays
	 * open until the second is closed.
	 */
	private static View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GradeDialogHelper.showSecondGradeDialog(v.getContext());
		}
	};

	/**
	 * Rates this app itself, using the running package name as the store listing id.
	 */
	public static void rateCurrentApp(Context context) {
		String packageName = context.getPackageName();
		GradeDialogHelper.openMarket(context, packageName);
	}

	/**
	 * With selected 1 the intent is pinned to the Google Play package and any failure reaches the
	 * caller uncaught; 2 behaves like openMarket with its fallback; any other value does nothing.
	 */
	public static void rateWithStore(Context context, String packageName, int selected) {
        if (selected == 1) {
            startMarketIntent(context, "com.android.vending", packageName);
        } else if(selected == 2) {
			try {
				startMarketIntent(context, null, packageName);
			} catch (Exception e) {
				openFallbackUrl(context, packageName);
				e.printStackTrace();
			}
		}
	}

	public static void openMarket(Context context, String packageName) {
		try {
			startMarketIntent(context, null, packageName);
		} catch (Exception e) {
			openFallbackUrl(context, packageName);
			e.printStackTrace();
		}
	}

	private static void startMarketIntent(Context context, String installerPackageName, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
		marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if(!TextUtils.isEmpty(installerPackageName)) {
			marketIntent.setPackage(installerPackageName);
		}

		context.startActivity(marketIntent);
	}

	/**
	 * Only the first array entry is used, and an empty array makes the call do nothing; its
	 * startActivity is unguarded, so a failure here escapes openMarket's catch.
	 */
	private static void openFallbackUrl(Context context, String packageName) {
        int urlResId = R.array.arr_encourageurl;
        String[] sArr = context.getResources().getStringArray(urlResId);
        if (sArr.length > 0) {
            String marketUrl = sArr[0];
            Uri uri = Uri.parse(marketUrl);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        }
	}



    /**
     * isSystemAlert selects TYPE_SYSTEM_ALERT so the dialog can show outside an Activity, which
     * the platform allows only with the overlay permission.
     */
    public static void showFirstGradeDialog(final Context context, boolean isSystemAlert) {
        // The field is assigned before the buttons are wired, because each button stores it as its
        // tag.
        firstGradeDialog = new Dialog(context, R.style.custom_dialog_theme);

        ViewGroup gradeRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_grade1, null);
        View ibBack = gradeRoot.findViewById(R.id.ib_back);
        int resid = R.drawable.button_back;
        if (resid > 0) {
            Drawable drawable = context.getResources().getDrawable(resid);
            ((ImageView) ibBack).setImageDrawable(drawable);
            ibBack.setTag(firstGradeDialog);
            ibBack.setOnClickListener(dismissListener);
        }
        // The header behind the back button is tinted with the theme colour only when a theme name
        // is set.
        if(!"".equals(ResourceUtil.getThemeName())){
            ViewParent parent = ibBack.getParent();
            if(parent != null && parent instanceof View){
                ConfigBridge.applyBackground((View)parent, new android.graphics.drawable.ColorDrawable(ResourceUtil.getColor(context, "add_title_bg")), "viewParent");
            }
        }

        TextView tvContent = (TextView) gradeRoot.findViewById(R.id.tx_content);
        if (tvContent != null) {
            String appName = context.getString(R.string.app_name);
            tvContent.setText(String.format(context.getString(R.string.grade_content1), appName));
        }


        int sureButton = R.id.bt_sure;
        if (sureButton != 0) {
            View gradeGoodButton = gradeRoot.findViewById(sureButton);
            gradeGoodButton.setOnClickListener(closeListener);
            gradeGoodButton.setTag(firstGradeDialog);
            ConfigBridge.applyBackground(gradeGoodButton, ResourceUtil.getDrawable(context, "user_button_bg_selector"), "bt_sure");
        }
        // Unlike the other ids, the cancel button id is looked up by name at runtime; a result of
        // 0 leaves that button without a listener.
        int canceButton = NotchUtils.getId(context, "bt_cance");
        if (canceButton != 0) {
            View gradeBadButton = gradeRoot.findViewById(canceButton);
            gradeBadButton.setOnClickListener(cancelListener);
            gradeBadButton.setTag(firstGradeDialog);
        }

        int ivStarts = R.id.iv_starts;
        if (ivStarts != 0) {
            GifView gifView = (GifView) gradeRoot.findViewById(ivStarts);
            gifView.setVisibility(View.VISIBLE);
            // getIdentifier returns 0 when no raw resource named "stars" exists.
            int resId = context.getResources().getIdentifier("stars", "raw", context.getPackageName());
            gifView.setMovieResource(resId);
        }

        firstGradeDialog.setContentView(gradeRoot);

        Window window = firstGradeDialog.getWindow();
        int statusBgColor = ResourceUtil.getColor(context, "add_title_bg");
        int sdk = Build.VERSION.SDK_INT;
        // setStatusBarColor exists only from API 21 on.
        if(sdk >= 21) {
            window.setStatusBarColor(statusBgColor);
        }

        if(isSystemAlert) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager wm = (WindowManager) gradeRoot.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        wm.getDefaultDisplay().getHeight();
        // MATCH_PARENT in both directions makes the dialog window cover the whole screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        firstGradeDialog.show();
        // Attached after show; on dismiss it records that the prompt was shown and drops the
        // static reference.
        firstGradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
				GradeStateManager.getInstance().setGradeShown(context, true);
                firstGradeDialog = null;
            }
        });
    }

	public static void showSecondGradeDialog(final Context context) {
        // As in the first dialog, the field is set before the buttons take it as their tag.
        secondGradeDialog = new Dialog(context, R.style.custom_dialog_theme);

        ViewGroup gradeRoot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.ly_grade3, null);
        View ibBack = gradeRoot.findViewById(R.id.ib_back);
        int resid = R.drawable.button_back;
        if (resid > 0) {
            Drawable drawable = context.getResources().getDrawable(resid);
            ((ImageView) ibBack).setImageDrawable(drawable);
            ibBack.setTag(secondGradeDialog);
            ibBack.setOnClickListener(dismissListener);
        }
        if(!"".equals(ResourceUtil.getThemeName())){
            ViewParent parent = ibBack.getParent();
            if(parent != null && parent instanceof View){
                ConfigBridge.applyBackground((View)parent, new android.graphics.drawable.ColorDrawable(ResourceUtil.getColor(context, "add_title_bg")), "viewParent");
            }
        }


        int sureButton = R.id.bt_sure;
        if (sureButton != 0) {
            View gradeGoodButton = gradeRoot.findViewById(sureButton);
            // Here the positive button opens feedback instead of the store, and the negative
            // button closes both dialogs through dismissListener.
            gradeGoodButton.setOnClickListener(feedbackListener);
            gradeGoodButton.setTag(secondGradeDialog);
            ConfigBridge.applyBackground(gradeGoodButton, ResourceUtil.getDrawable(context, "user_button_bg_selector"), "bt_sure");
        }
        int canceButton = R.id.bt_cance;
        if (canceButton != 0) {
            View gradeBadButton = gradeRoot.findViewById(canceButton);
            gradeBadButton.setOnClickListener(dismissListener);
            gradeBadButton.setTag(secondGradeDialog);
        }


        secondGradeDialog.setContentView(gradeRoot);

        Window window = secondGradeDialog.getWindow();
        int statusBgColor = ResourceUtil.getColor(context, "add_title_bg");
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= 21) {
            window.setStatusBarColor(statusBgColor);
        }
        // Same test as closeListener: the system-alert window type is used only when the alert
        // mode is non-zero and the alert state is -1.
        int screenState = WindowConfig.getAlertMode(gradeRoot.getContext());
        int currentScreenState = WindowConfig.getAlertState(gradeRoot.getContext());
        if (screenState != 0 && currentScreenState == -1) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        window.setGravity(Gravity.CENTER);



        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        secondGradeDialog.show();
        // Closing the second dialog records the prompt as shown and closes the first as well, but
        // leaves secondGradeDialog set.
        secondGradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
				GradeStateManager.getInstance().setGradeShown(context, true);
                dismissFirstGradeDialog();
            }
        });
    }

	/**
	 * Can be called repeatedly or with nothing shown; the field is cleared even when the dialog
	 * was not showing.
	 */
	public static void dismissFirstGradeDialog() {
		if (firstGradeDialog != null) {
			if (firstGradeDialog.isShowing()) {
				firstGradeDialog.dismiss();
			}
		}
		firstGradeDialog = null;
	}

	/**
	 * Closes the second dialog, then the first. The second dialog's dismiss listener calls
	 * dismissFirstGradeDialog again, and the null check there turns that repeat call into a no-op.
	 */
	public static void dismissSecondGradeDialog() {
		if (secondGradeDialog != null) {
			if (secondGradeDialog.isShowing()) {
				secondGradeDialog.dismiss();
			}
		}
		secondGradeDialog = null;
		GradeDialogHelper.dismissFirstGradeDialog();
	}
}
