/*
 * Shows a full-screen, undimmed dialog with a message and two buttons, then plays a numbered
 * sequence of GIFs and ends on a yes/no panel. onAttach reads all the arguments, lists the GIF
 * folder from assets or from the file system, and loads per-file repeat counts from config.prop.
 * onViewCreated wires the buttons and, when interceptBackKey is false, starts playback at once.
 * Playback lives inside a ViewStub, so setupGifViews, loadGifAtIndex and the end listener only run
 * after inflateStub, and gifIndex, loopCount and currentGifName are the shared cursor they
 * advance. The yes button either closes the dialog or launches the Intent built in onAttach.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.mibelor.maid.main.pay.DeviceUtil;
import com.mibelor.maid.pay.NotchUtils;
import com.galtenor.kxqp.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class GifDialogFragment extends DialogFragment {

    private Context context;
    private String spKey;
    private String gifDir;
    private int layoutId;
    private String message;
    /**
     * Entries of the GIF folder as listed in onAttach; loadGifAtIndex and hasLaterGif test
     * membership by names such as "0.gif".
     */
    private final ArrayList<String> gifFileNames = new ArrayList<>();
    private Intent jumpIntent;
    /**
     * Set in onAttach only when the host Activity implements DismissListener; otherwise it stays
     * null and the vanish button just dismisses.
     */
    public DismissListener dismissListener;
    private GifView gifView;
    private ViewGroup dialog2Container;
    private boolean interceptBackKey;
    private String currentGifFile;
    /**
     * Maps a GIF file name to how many times that file plays in total; a name that is absent
     * counts as one play.
     */
    private final Properties config = new Properties();
    /**
     * Guards inflateStub so the stub is inflated at most once, whether the go button or the
     * automatic start asks first.
     */
    boolean stubInflated = false;
    /**
     * Number of entries in the GIF folder; playback only tries names from 0.gif up to (gifCount -
     * 1).gif, so with files 0.gif, 1.gif and 5.gif the count is 3 and 5.gif is never reached.
     */
    private int gifCount = 0;
    private int gifIndex = 0;
    private boolean isAsset = true;
    /**
     * Replays already done for the current GIF; it is reset whenever a new GIF loads or the dialog
     * resumes.
     */
    private int loopCount = 0;
    private String currentGifName = "";
    /**
     * Set in onSaveInstanceState and checked before dismiss(), because dismissing after the state
     * is saved makes the fragment manager throw an IllegalStateException.
     */
    private boolean dismissed = false;

    @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.v("ShowDialogFragment", "onCreate");
            dismissed = false;
            setStyle(1, R.style.theme_dialog_no_title);
        }
  

        /**
         * A dim amount of zero keeps whatever lies behind the dialog at full brightness.
         */
        @Override
        public void onStart() {
            super.onStart();
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0f;
                window.setAttributes(params);
            }
        }
    

    /**
     * Runs before the view exists, so every argument the later callbacks need is copied into
     * fields here; getArguments() must be non-null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v("ShowDialogFragment", "onAttach");
        context = getActivity();
        jumpIntent = new Intent();

        if (activity instanceof DismissListener) {
            dismissListener = (DismissListener) activity;
        }
        message = getArguments().getString("tx_message");
        spKey = getArguments().getString("keyOfProp");
        String girParentPath = getArguments().getString("girParentPath");
        // The GIFs sit in a "gif" subfolder, and config.prop sits beside that subfolder, both
        // under girParentPath.
        gifDir = girParentPath + "/gif";
        interceptBackKey = getArguments().getBoolean("interceptBackKey", true);

        Log.d("ShowDialogFragment", "mInterceptBackKey = " + interceptBackKey);

        isAsset = getArguments().getBoolean("is_asset", false);
        // is_asset decides what girParentPath names: a folder inside the APK assets, or a
        // directory on the file system.
        if (isAsset) {
            try {
                String[] list = activity.getAssets().list(gifDir);
                gifCount = list == null ? 0 : list.length;

                gifFileNames.clear();
                if (gifCount > 0) {
                    // subList(0, gifCount) spans the whole array, so every listed name is kept.
                    List<String> subList = Arrays.asList(list).subList(0, gifCount);
                    gifFileNames.addAll(subList);
                }
                // A missing or unreadable config.prop is only logged; config then stays empty and
                // each GIF plays once.
                try (InputStream in = context.getAssets().open(girParentPath + "/config.prop")) {
                    config.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ShowDialogFragment", "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ShowDialogFragment", "e: " + e.getLocalizedMessage());
            }
        } else {
            File parent = new File(gifDir);
            try {
                String[] list = parent.list();
                gifCount = list == null ? 0 : list.length;

                gifFileNames.clear();
                List<String> subList = Arrays.asList(list).subList(0, gifCount);
                gifFileNames.addAll(subList);
                try (InputStream in = new FileInputStream(girParentPath + "/config.prop")) {
                    config.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("ShowDialogFragment", "e :" + e.getLocalizedMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ShowDialogFragment", "e: " + e.getLocalizedMessage());
            }
        }

        String packageName = getArguments().getString("packageName");
        String activityName = getArguments().getString("activityName");
        // The component is set only when both the package and the activity name are given; an
        // empty jumpAction leaves the Intent's action unset.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(activityName)) {
            jumpIntent.setComponent(new ComponentName(packageName, activityName));
        }
        String action = getArguments().getString("jumpAction");
        if (!TextUtils.isEmpty(action)) {
            jumpIntent.setAction(action);
        }
        // setFlags replaces any existing flags rather than adding to them, so NEW_TASK is the
        // Intent's only flag.
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v("ShowDialogFragment", "onActivityCreated");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("ShowDialogFragment", "onCreateView " + interceptBackKey);
        View root = null;
        boolean useCustom = interceptBackKey;
        layoutId = getArguments().getInt("layoutName", 0);
        if (useCustom) {
        } else {
            if (layoutId != 0) {
            }
        }
        root = NotchUtils.inflate(context, "notification_main");

        // FILL gravity and a transparent background let the inflated root cover the whole window
        // instead of sitting in a framed dialog box.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.FILL);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // If inflation yields null, the fragment has no view and onViewCreated is not called.
        if (root != null) {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            root.setLayoutParams(params);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v("ShowDialogFragment", "onCreateView");
        super.onViewCreated(view, savedInstanceState);
        final ViewStub dynamicEffectStub = getView().findViewById(R.id.vs_dynamic_effect);
        TextView btGo = getView().findViewById(R.id.bt_go);
        int buttonBgRes = ResourceUtil.getDrawableId(context, "dialog_bt_right_selector");
        ConfigBridge.setBackground(btGo, buttonBgRes, "bt_go");
        final ViewGroup folderDialog = getView().findViewById(R.id.ll_folder_dialog);
        ViewGroup root = getView().findViewById(R.id.fl_root);
        // The folder dialog's container is stretched to the display's pixel size, for example 1080
        // by 2340 on a screen of that size.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        ViewGroup parent = (ViewGroup) folderDialog.getParent();
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.width = outMetrics.widthPixels;
        layoutParams.height = outMetrics.heightPixels;
        parent.setLayoutParams(layoutParams);

        TextView textView = getView().findViewById(R.id.tx_message);
        textView.setText(message);
        TextView btVanish = getView().findViewById(R.id.bt_vanish);
        // The go button hides the message panel and starts GIF playback through inflateStub.
        btGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflateStub(dynamicEffectStub, folderDialog);
            }
        });

        // With interceptBackKey false the message step is skipped: the root gets the
        // user_center_bg colour and playback starts immediately.
        if (!interceptBackKey) {
            int color = context.getResources().getColor(R.color.user_center_bg);
            root.setBackgroundColor(color);
            inflateStub(dynamicEffectStub, folderDialog);
        }

        // The listener is told first, so the host still hears about the click when dismiss() is
        // skipped after the state has been saved.
        btVanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("ShowDialogFragment", "bt_vanish onClick: " + dismissed + ", " + dismissListener);
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                if (!dismissed)
                    dismiss();
            }
        });

        int cbNoToastId = R.id.ll_checkbox;
        if (cbNoToastId != 0) {
            LinearLayout cbLayout = getView().findViewById(cbNoToastId);
            if (cbLayout != null) {
                // The checkbox row appears only when keyOfProp was given, since each change is
                // passed to AppLaunchHelper with "sp_permisson" and that key.
                if (!TextUtils.isEmpty(spKey)) {
                    cbLayout.setVisibility(View.VISIBLE);
                    int cb_noToast = R.id.cb_noToast;
                    if (cb_noToast != 0) {
                        CheckBox box = cbLayout.findViewById(cb_noToast);
                        box.setButtonDrawable(R.drawable.checkbox_add);
                        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                AppLaunchHelper.putBoolean(context, "sp_permisson", spKey, isChecked);
                            }
                        });
                        // A click anywhere on the row is forwarded to the checkbox, so toggling it
                        // there fires the same change listener.
                        cbLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                box.performClick();
                            }
                        });
                    }
                } else {
                    cbLayout.setVisibility(View.GONE);
                    Log.v("ShowDialogFragment", "onViewCreated: " + spKey);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dismissed = true;
    }

    /**
     * stubInflated is set before inflating, so a failed inflate is never retried, and a second
     * ViewStub.inflate() would throw because the stub has already left its parent. The message
     * panel is hidden only after the GIF views are set up.
     */
    private void inflateStub(ViewStub stub, ViewGroup folderDialog2) {
        try {
            if (!stubInflated) {
                stubInflated = true;
                stub.inflate();
                setupGifViews();
                folderDialog2.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShowDialogFragment", "e:" + e.getLocalizedMessage());
        }
    }

    /**
     * Must run after the stub is inflated, because the GIF view, the yes/no panel and their
     * buttons live in its layout; gifView and dialog2Container are assigned before resetGifIndex
     * uses them.
     */
    private void setupGifViews() {
        dialog2Container = getView().findViewById(R.id.ll_dialog2);
        gifView = getView().findViewById(R.id.gif);
        gifView.animating = false;
        gifView.setOnEndListener(new GifView.OnEndListener() {
            @Override
            public void onEnd() {
                // Replay the current gif until its configured repeat count is reached, then move on
                boolean repeat = (Integer.parseInt(config.getProperty(currentGifName, "1")) - 1) > loopCount;
                // With "0.gif" set to 3 in config, the checks read 2 > 0 and 2 > 1, which replay
                // the file, and then 2 > 2, so the file plays three times before moving on.
                if (repeat) {
                    loopCount++;
                    gifView.setMovie(gifView.getMovie());
                    gifView.setPaused(false);
                } else if (!hasLaterGif()) {
                    dialog2Container.setVisibility(View.VISIBLE);
                    loopCount = 0;
                } else {
                    gifIndex++;
                    loadGifAtIndex();
                }
            }
        });
        gifView.setOnClickListener(new NextGifClickListener());
        resetGifIndex();
        // The no button restarts the sequence at index 0 and hides the yes/no panel again.
        getView().findViewById(R.id.bt_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetGifIndex();
            }
        });
        View yesButton = getView().findViewById(R.id.bt_yes);
        TextView gotoText = getView().findViewById(R.id.tv_goto);
        // With interceptBackKey false, the yes button reads now_to_close and only closes the
        // dialog; otherwise it launches jumpIntent.
        if (!interceptBackKey) {
            gotoText.setText(R.string.now_to_close);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!dismissed)
                        dismiss();
                }
            });
        } else {
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the launch fails and the manufacturer string matches the checked literal,
                    // the permission settings open when AppLaunchHelper's check fails. An error
                    // toast then shows, and the dialog is dismissed in every case.
                    try {
                        context.startActivity(jumpIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("ShowDialogFragment", DeviceUtil.getDeviceInfo(context) + " is error!");
                        if ("huawei".equals(AppLaunchHelper.getManufacturer(context))) {
                            if (!AppLaunchHelper.checkPermission(context, false, null)) {
                                AppLaunchHelper.openPermissionSettings(context);
                            }
                        }
                        Toast.makeText(context, R.string.jump_set_error, Toast.LENGTH_SHORT).show();
                    } finally {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Restarts at the first GIF that loads and hides the yes/no panel; if no GIF loads,
     * loadGifAtIndex has already dismissed the dialog.
     */
    private void resetGifIndex() {
        gifIndex = 0;
        loadGifAtIndex();
        dialog2Container.setVisibility(View.GONE);
    }

    /**
     * Each resume forces the window to full screen and resumes a paused GIF with a fresh loop
     * count; gifView stays null until the stub is inflated.
     */
    @Override
    public void onResume() {
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
        if (gifView != null) {
            loopCount = 0;
            gifView.setPaused(false);
            gifView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans forward from gifIndex to the first name that is both listed and loads without error,
     * skipping absent or broken files. For example, from index 1 with 1.gif missing it settles on
     * 2.gif. If the scan passes gifCount the dialog is dismissed. Clickability is switched off
     * before each load.
     */
    private void loadGifAtIndex() {
        loopCount = 0;
        gifView.setClickable(false);
        while (gifIndex < gifCount) {
            currentGifFile = gifIndex + ".gif";
            Log.v("ShowDialogFragment", "gifFile:" + currentGifFile + " gifCount:" + gifCount);
            if (gifFileNames.contains(currentGifFile)) {
                String file = gifDir + "/" + currentGifFile;
                try {
                    if (isAsset) {
                        try (InputStream in = context.getAssets().open(file)) {
                            gifView.setMovieResource(in);
                        }
                    } else {
                        gifView.setMovieResource(file);
                    }
                    // currentGifName changes only on a successful load, so the repeat lookup in
                    // the end listener uses the file actually showing.
                    currentGifName = currentGifFile;
                    break;
                } catch (Exception e) {
                    Log.e("ShowDialogFragment", file + "is not exist. e:" + e.getLocalizedMessage());
                }
            }
            gifIndex++;
        }
        Log.v("ShowDialogFragment", "gifIndex:" + gifIndex + " gifCount:" + gifCount);
        if (gifIndex >= gifCount) {
            dismiss();
            Log.e("ShowDialogFragment", "gif file no exist");
        }
    }

    /**
     * A tap on the GIF drops its remaining repeats and moves to the next file that loads,
     * dismissing the dialog if none is left.
     */
    private class NextGifClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            loopCount = 0;
            gifIndex++;
            loadGifAtIndex();
        }
    }

    /**
     * Checks only names after the current index; for example, at index 2 of a five-entry folder it
     * looks for 3.gif and 4.gif.
     */
    private boolean hasLaterGif() {
        for (int i = gifIndex + 1; i < gifCount; i++) {
            if (gifFileNames.contains(i + ".gif")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Implemented by a host Activity to hear about the vanish button before the dialog closes.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
