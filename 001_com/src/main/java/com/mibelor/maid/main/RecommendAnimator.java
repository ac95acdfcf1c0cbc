/*
 * Draws temporary animations for an app shortcut grid on a full-screen FrameLayout that it adds to
 * the anchor view's root view. It places its ImageViews by the on-screen coordinates that
 * measureAnchor records. startIconAnimation swaps an item's icon through blank, light and front
 * layers. playRecommendStep moves a recommended icon to the screen centre in mode 0, then back or
 * into a target slot in mode 1. showAppCard shows a gear with the app icon, or a promo image, plus
 * a message. Fields such as mode, secondPhase, targetView and the saved translation persist
 * between calls, so a mode 1 step relies on an earlier mode 0 step. clearState,
 * clearStateAndTarget and finishAnimation detach the overlay and reset the flags, including the
 * global AnimationFlags.active.
 */
package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.ApkUtils;

import java.io.File;

public class RecommendAnimator {
	private Context context;
	private String packageName;
	private int iconSize;

	/**
	 * Index into adapter.recommNum of the item being recommended, set by bindAnchorAndTitle.
	 */
	int position;
	/**
	 * Offset from the icon's start position to the centre spot, computed in mode 0 and reused in
	 * mode 1 to move the icon back.
	 */
	private int translateX;
	private int translateY;
	View anchorView;
	/**
	 * Scratch holder for resource ids looked up by name; each lookup overwrites it.
	 */
	int tempResId = 0;
	/**
	 * While true, startRecommend and dismissIfIdle return at once; only setBusy sets it, and every
	 * teardown method clears it.
	 */
	private boolean busy = false;
	/**
	 * In startIconAnimation it tells which of two animator sets has just ended; in
	 * playRecommendStep it marks that the target slot is the anchor itself.
	 */
	private boolean secondPhase = false;
	/**
	 * 0 runs the first show, 1 runs the return animation, and any other value tears everything
	 * down; a finished mode 1 step sets it back to 0.
	 */
	private int mode = 0;
	ImageView sourceIcon;
	/**
	 * Holds the moving recommended icon; created by ensureOverlayLayers and dropped on teardown.
	 */
	private RelativeLayout iconLayout;
	public GearView gearView;
	/**
	 * Match-parent layer added to the root view; created lazily, then cleared, detached and nulled
	 * by each teardown method.
	 */
	private FrameLayout overlayLayout;
	/**
	 * Anchor bounds relative to its parent, while anchorLocation holds its screen position; all
	 * are filled by measureAnchor.
	 */
	int anchorLeft;
	int anchorRight;
	int anchorTop;
	int anchorBottom;
	int[] anchorLocation;

	int screenWidth;
	int screenHeight;
	/**
	 * Grid child that follows the last app entry; cached until clearState or clearStateAndTarget
	 * resets it.
	 */
	View targetView;
	/**
	 * Only the most recently started frame animation is kept, so stopFrameAnimation stops only
	 * that one.
	 */
	private AnimationDrawable frameAnimation;
	private AppShortcutGridAdapter adapter;
	TextView titleView;
	/**
	 * A dimen resource id, not a pixel size; getDimension turns it into pixels where it is used.
	 */
	int appIconNewSize;
	private boolean gearShowing;

	public RecommendAnimator(Context context, AppShortcutGridAdapter adapter) {
		this.adapter = adapter;
		this.context = context;
		packageName = this.context.getPackageName();
		// Side length of every square icon overlay: 41dp converted to pixels by DensityUtils.
		iconSize = DensityUtils.dpToPx(context, 41);
	}

	/**
	 * Returns null when the path is missing or is not a regular file, when decoding throws, or
	 * when BitmapFactory cannot decode the file.
	 */
	public static Bitmap decodeBitmapFile(String path) {

		File file = new File(path);
		if (!file.exists() || !file.isFile()) {
			return null;
		}

		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);

			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each bind method stores the anchor, makes sure an overlay exists, then measures the anchor;
	 * the anchor must be non-null, because measureAnchor dereferences it.
	 */
	private void bindViews(View anchor, View sourceIcon) {
		anchorView = anchor;
		// The source view must be an ImageView, or this cast throws.
		this.sourceIcon = (ImageView) sourceIcon;
		ensureOverlay(anchorView);
		measureAnchor();
	}

	/**
	 * Unlike the other two bind methods, this one builds the dimmed overlay together with
	 * iconLayout.
	 */
	private void bindAnchorAndTitle(View anchor, int position, TextView text) {
		anchorView = anchor;
		this.position = position;
		titleView = text;

		ensureOverlayLayers(anchorView);
		measureAnchor();
	}

	private void bindAnchor(View anchor) {
		anchorView = anchor;
		ensureOverlay(anchorView);
		measureAnchor();
	}

	public boolean isGearShowing() {
		return gearShowing;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The three overlay icons share the app icon's screen position. The source shrinks away over
	 * 500 ms while the blank icon grows to 1.1 and settles to 1.0. At the end, the light and front
	 * layers appear and the blank and light layers fade. Last, a round frame animation covers the
	 * anchor, and the source, fill and unrecommended views are swapped.
	 */
	@SuppressLint("NewApi")
	public void startIconAnimation(View anchor, final View sourceIcon, final View fillIconView, final View unrecommendedView) {
		bindViews(anchor, sourceIcon);
		AnimationFlags.active = true;
		// The anchor must contain a view with id item_app_icon; its screen location positions all
		// three overlays.
		tempResId = context.getResources().getIdentifier("item_app_icon", "id", context.getPackageName());
		final ImageView appIcon = (ImageView) anchorView.findViewById(tempResId);
		int[] location = new int[2];
		appIcon.getLocationOnScreen(location);

		final ImageView blankIcon = new ImageView(context);
		tempResId = context.getResources().getIdentifier("blank_icon", "drawable", context.getPackageName());
		blankIcon.setImageDrawable(context.getResources().getDrawable(tempResId));
		FrameLayout.LayoutParams frontLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
		// Screen coordinates serve as margins because the overlay sits at the root view's origin.
		frontLayoutParams.leftMargin = location[0];
		frontLayoutParams.topMargin = location[1];
		blankIcon.setLayoutParams(frontLayoutParams);
		overlayLayout.addView(blankIcon);

		final ImageView blankLightIcon = new ImageView(context);
		tempResId = context.getResources().getIdentifier("blank_light_icon", "drawable", context.getPackageName());
		blankLightIcon.setImageDrawable(context.getResources().getDrawable(tempResId));
		FrameLayout.LayoutParams blankLightLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
		blankLightLayoutParams.leftMargin = location[0];
		blankLightLayoutParams.topMargin = location[1];
		blankLightIcon.setLayoutParams(blankLightLayoutParams);
		// The light icon starts GONE, so its scale-up in the first set runs unseen, and it appears
		// at its final 1.3 scale.
		blankLightIcon.setVisibility(View.GONE);
		overlayLayout.addView(blankLightIcon);

		final ImageView iconFront = new ImageView(context);
		tempResId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
		iconFront.setImageDrawable(context.getResources().getDrawable(tempResId));
		FrameLayout.LayoutParams iconFrontLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
		iconFrontLayoutParams.leftMargin = location[0];
		iconFrontLayoutParams.topMargin = location[1];
		iconFront.setLayoutParams(iconFrontLayoutParams);
		iconFront.setVisibility(View.GONE);
		overlayLayout.addView(iconFront);

		// ObjectAnimator changes the real property, so the source stays at scale 0 after the set
		// ends.
		ObjectAnimator animatorx1 = ObjectAnimator.ofFloat(sourceIcon, "scaleX", 1.0f, 0.0f);
		ObjectAnimator animatory1 = ObjectAnimator.ofFloat(sourceIcon, "scaleY", 1.0f, 0.0f);
		final AnimatorSet disappearSet = new AnimatorSet();
		disappearSet.setDuration(500);
		disappearSet.play(animatorx1).with(animatory1);
		disappearSet.start();

		ObjectAnimator animator1 = ObjectAnimator.ofFloat(blankIcon, "scaleX", 0f, 1.1f);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(blankIcon, "scaleY", 0f, 1.1f);

		ObjectAnimator animator3 = ObjectAnimator.ofFloat(blankIcon, "scaleX", 1.1f, 1.0f);
		ObjectAnimator animator4 = ObjectAnimator.ofFloat(blankIcon, "scaleY", 1.1f, 1.0f);

		ObjectAnimator animatorx = ObjectAnimator.ofFloat(blankLightIcon, "scaleX", 0f, 1.3f);
		ObjectAnimator animatory = ObjectAnimator.ofFloat(blankLightIcon, "scaleY", 0f, 1.3f);

		final AnimatorSet blankIconSet = new AnimatorSet();
		blankIconSet.play(animator1).with(animator2);
		animator1.setDuration(300);
		animator2.setDuration(300);
		// Chained after the 300 ms grow, the settle step ends at 400 ms, when the set finishes;
		// the light icon's 100 ms scale runs alongside the start.
		blankIconSet.play(animator3).with(animator4).after(animator1);
		animator3.setDuration(100);
		animator4.setDuration(100);
		blankIconSet.play(animatorx).with(animatory);
		animatorx.setDuration(100);
		animatory.setDuration(100);

		blankIconSet.start();

		// The listener is attached after start(); end callbacks arrive on later frames, so it
		// still fires.
		blankIconSet.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				// One listener serves both the blank set and the fade set, and this flag picks the
				// branch; if the flag is already true, the fade phase is skipped.
				if (!secondPhase) {

					blankLightIcon.setVisibility(View.VISIBLE);
					blankLightIcon.invalidate();
					iconFront.setVisibility(View.VISIBLE);
					iconFront.invalidate();

					ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(blankIcon, "alpha", 1f, 0f);
					ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(blankLightIcon, "alpha", 1f, 0f);

					final AnimatorSet alphaSet = new AnimatorSet();
					alphaSet.play(alphaAnimator1).with(alphaAnimator2);
					alphaSet.setDuration(300);
					alphaSet.start();
					// Passing this listener again makes the fade set's end take the else branch,
					// because secondPhase is set just below.
					alphaSet.addListener(this);
					secondPhase = true;
				} else {
					final ImageView round = new ImageView(context);
					round.setImageResource(context.getResources().getIdentifier("round", "anim", packageName));

					android.widget.FrameLayout.LayoutParams frontLayoutParams = new FrameLayout.LayoutParams(
							anchorRight-anchorLeft,anchorBottom - anchorTop);
					frontLayoutParams.leftMargin = anchorLocation[0];
					frontLayoutParams.topMargin = anchorLocation[1];
					round.setBackgroundColor(0x00000000);
					round.setLayoutParams(frontLayoutParams);
					if (overlayLayout != null)
						overlayLayout.addView(round);

					// The cast requires the "round" anim resource to be a frame animation list.
					frameAnimation = (AnimationDrawable) round.getDrawable();
					if (frameAnimation != null) {
						frameAnimation.start();
					}


					if(null!=anchorView){
						if(null!=sourceIcon){
							sourceIcon.setVisibility(View.GONE);
						}
						if(null!=fillIconView){
							fillIconView.setVisibility(View.VISIBLE);
						}
						if(null!=unrecommendedView){
							unrecommendedView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	/**
	 * Resets every shared field, hides and releases the source icon, stops the frame animation,
	 * and detaches the overlay, so the next bind builds a new overlay and iconLayout; it also
	 * clears targetView, so the slot is looked up again.
	 */
	public void clearStateAndTarget() {
		busy = false;
		anchorView = null;
		if (sourceIcon != null) {
			sourceIcon.setVisibility(View.GONE);
			sourceIcon = null;
		}
		targetView = null;
		stopFrameAnimation();
		AnimationFlags.active = false;
		secondPhase = false;
		if (overlayLayout != null) {
			overlayLayout.removeAllViews();
			if (overlayLayout.getParent() instanceof ViewGroup)
				((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
		}
		iconLayout = null;
		overlayLayout = null;
		gearShowing = false;
	}

	/**
	 * In the dimmed overlay, iconLayout is child 0, so index 1 is the first view added after it,
	 * such as the round animation from mode 0.
	 */
	public void resetOverlay() {

		if (overlayLayout != null) {
			if (overlayLayout.getChildCount() > 1) {
				overlayLayout.removeViewAt(1);
			}
			overlayLayout.setBackgroundColor(0x00000000);
			// Passes a null anchor and title, so in modes other than 0 the stored anchor and
			// target drive the step.
			playRecommendStep(null, 0, null);
		}

	}

	/**
	 * Mode 0 dims the screen, moves the recommended icon from the anchor to the screen centre at
	 * 1.5 times its size, then starts the round animation and hides the title. Mode 1 either moves
	 * it back, when the target slot is the anchor, or sends it to the target slot while the target
	 * slides into the anchor's place. It then updates recommNum, broadcasts and schedules a
	 * teardown.
	 */
	public void playRecommendStep(final View anchor, final int index, final TextView txt) {
		AnimationFlags.active = true;
		if (mode == 0) {
			bindAnchorAndTitle(anchor, index, txt);
		}

		if (anchorView == null) {
			return;
		}

		if (targetView == null) {
			ViewGroup appListLayout = (ViewGroup) anchorView.getParent();

			if (appListLayout != null) {
				// The target is the child right after all app entries plus the head gap; for
				// example, 8 apps and a head gap of 1 give child 9.
				targetView = appListLayout.getChildAt(adapter.getAppInfoList().size() + adapter.getHeadGap());

			}
		}
		if (targetView == null)
			return;
		if (targetView == anchorView)
			secondPhase = true;
		int targetLeft = targetView.getLeft();
		int targetTop = targetView.getTop();
		int targetRight = targetView.getRight();
		int targetBottom = targetView.getBottom();
		if (mode == 0) { // first show
			FrameLayout.LayoutParams frontLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
			// Places the icon 35dp right and 21dp down from the anchor's screen position.
			int bugwidth = (int) DensityUtils.dpToPx(context, 35);
			int bugheight = (int) DensityUtils.dpToPx(context, 21);
			frontLayoutParams.leftMargin = anchorLocation[0] + bugwidth;
			frontLayoutParams.topMargin = anchorLocation[1] + bugheight;

			iconLayout.setLayoutParams(frontLayoutParams);
			ImageView iconFront = new ImageView(context);
			// position must be a valid index into recommNum.
			if (adapter.recommNum != null) {
				iconFront.setImageDrawable(adapter.recommNum.get(position).iconDrawable);
			}
			iconFront.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
			iconLayout.addView(iconFront);

			final ImageView round = new ImageView(context);
			round.setImageResource(context.getResources().getIdentifier("round", "anim", packageName));

			// The round animation is 1.5 times iconSize square, the same size as the grown icon.
			// With iconSize 120 on a 1080 by 1920 screen, its margins are 480 and 900.
			android.widget.FrameLayout.LayoutParams roundLayoutParams = new FrameLayout.LayoutParams(iconSize * 3 / 2,
					iconSize * 3 / 2);
			roundLayoutParams.leftMargin = screenWidth / 2 - iconSize / 2;
			roundLayoutParams.topMargin = screenHeight / 2 - iconSize / 2;
			round.setBackgroundColor(0x00000000);

			round.setLayoutParams(roundLayoutParams);
			overlayLayout.addView(round);
			frameAnimation = (AnimationDrawable) round.getDrawable();

			// View animations do not move the view itself; fillAfter keeps the icon drawn at the
			// centre after the set ends.
			AnimationSet animationSet = new AnimationSet(true);
			// The pivot arguments are absolute pixels, so the icon grows right and down from its
			// top-left corner. After the move, its enlarged square lines up with the round
			// animation.
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, 1.0f, 1.0f);
			animationSet.setDuration(500);
			animationSet.setFillAfter(true);
			animationSet.addAnimation(scaleAnimation);

			// For example, a round leftMargin of 480 and an icon leftMargin of 205 give translateX
			// 275; mode 1 reverses it.
			translateX = roundLayoutParams.leftMargin - frontLayoutParams.leftMargin;
			translateY = roundLayoutParams.topMargin - frontLayoutParams.topMargin;
			TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, translateX, 0.0f, translateY);
			animationSet.setDuration(500);
			animationSet.setFillAfter(true);
			animationSet.addAnimation(translateAnimation);

			iconLayout.startAnimation(animationSet);

			iconLayout.startAnimation(animationSet);
			// The dimmed overlay fades in over 1000 ms, twice as long as the icon's move.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(1000);
			overlayLayout.startAnimation(alphaAnimation);
			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(null!=txt){
						txt.setVisibility(View.GONE);
					}
					if (frameAnimation != null) {
						frameAnimation.start();
					}
				}
			});
		} else if (mode == 1) { // show animation logic
			final ImageView fontIconFront = new ImageView(context);
			int iconFrontId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
			fontIconFront.setImageDrawable(context.getResources().getDrawable(iconFrontId));
			// appIconNewSize holds the resource id recorded by measureAnchor, resolved to pixels
			// here.
			fontIconFront.setLayoutParams(new RelativeLayout.LayoutParams((int) context.getResources().getDimension(
					appIconNewSize), (int) context.getResources().getDimension(appIconNewSize)));
			fontIconFront.setVisibility(View.VISIBLE);
			iconLayout.addView(fontIconFront);

			// secondPhase was set above when the target slot is the anchor itself.
			if (secondPhase) {
				AnimationSet animationSet = new AnimationSet(true);
				// This branch reverses the mode 0 motion, from 1.5 back to 1 and from the saved
				// offset back to 0, so the icon lands where it started.
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 1.0f, 1.0f);
				animationSet.setDuration(500);
				animationSet.setFillAfter(true);
				animationSet.addAnimation(scaleAnimation);

				TranslateAnimation translateAnimation = new TranslateAnimation(translateX, 0.0f, translateY, 0.0f);
				animationSet.setDuration(500);
				animationSet.setFillAfter(true);
				animationSet.addAnimation(translateAnimation);
				iconLayout.startAnimation(animationSet);
				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// This branch only drops the first entry; the other branch first copies
						// entry 0 into position pos.
						if (adapter.recommNum != null) {
							adapter.recommNum.remove(0);
						}

						Intent intent = new Intent(context.getPackageName() + VersionManager.dlistActionSuffix);
						intent.putExtra("type", VersionManager.MODE_SECOND);
						context.sendBroadcast(intent);

						mode = 0;
						// Message 2 runs finishAnimation after 100 ms, which keeps the cached
						// targetView.
						handler.sendEmptyMessageDelayed(2, 100);

						adapter.sendClickAddRecomApp();

					}
				});
				// Cleared right after the animation starts, so the next step starts from false.
				secondPhase = false;

			} else {
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 1.0f, 1.0f);
				animationSet.setDuration(500);
				animationSet.setFillAfter(true);
				animationSet.addAnimation(scaleAnimation);

				// The end offset is the target's position relative to the anchor in parent
				// coordinates; an anchor right edge of 360 and a target right edge of 720 move the
				// icon 360 px right.
				TranslateAnimation translateAnimation = new TranslateAnimation(translateX, targetRight - anchorRight, translateY, targetTop
						- anchorTop);
				animationSet.setDuration(500);
				animationSet.setFillAfter(true);
				animationSet.addAnimation(translateAnimation);
				iconLayout.startAnimation(animationSet);

				// The target slides the opposite way for 400 ms, so the icon and the target appear
				// to swap places.
				TranslateAnimation translateAnimation1 = new TranslateAnimation(0.0f, anchorRight - targetRight, 0.0f, anchorTop - targetTop);
				translateAnimation1.setDuration(400);
				translateAnimation1.setFillAfter(true);
				targetView.startAnimation(translateAnimation1);
				// Copied into a local so the callback uses the position from when the animation
				// started.
				final int pos = position;
				animationSet.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// For example, with recommNum [A, B, C] and pos 2, the set gives [A, B,
						// A], and removing entry 0 leaves [B, A].
						adapter.recommNum.set(pos, adapter.recommNum.get(0));

						adapter.recommNum.remove(0);

						Intent intent = new Intent(context.getPackageName() + VersionManager.dlistActionSuffix);
						intent.putExtra("type", VersionManager.MODE_SECOND);
						context.sendBroadcast(intent);

						mode = 0;
						// Message 1 runs clearStateAndTarget and refreshes the adapter after 100
						// ms.
						handler.sendEmptyMessageDelayed(1, 100);

						adapter.sendClickAddRecomApp();

					}
				});

			}

		} else {
			// Any other mode resets to 0, tears everything down and shows the title again.
			mode = 0;
			overlayLayout.setBackgroundColor(0x00000000);
			clearStateAndTarget();
			if(null!=txt){
				txt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uses the transparent overlay: puts a GearView at the anchor's centre, then shows either the
	 * promo image found under external storage or the gear_round animation behind the app icon. A
	 * message line below them is added only when the card has a non-empty message.
	 */
	public void showAppCard(AppCardInfo appCardInfo, Context context, View anchor) {
		bindAnchor(anchor);
		AnimationFlags.active = true;
		gearShowing = true;
		gearView = new GearView(this.context);
		gearView.setClickable(true);
		overlayLayout.addView(gearView);

		// The anchor's centre in screen coordinates: its screen position plus half its width and
		// height.
		gearView.setPosition(anchorLocation[0] + (anchorRight - anchorLeft) / 2, anchorLocation[1] + (anchorBottom - anchorTop) / 2);//得到齿轮定位

		final ImageView anchor_icon_bg = new ImageView(this.context);
		tempResId = this.context.getResources().getIdentifier("gear_round", "anim", packageName);
		anchor_icon_bg.setImageResource(tempResId);

		tempResId = this.context.getResources().getIdentifier("open_app_gear_size", "dimen", this.context.getPackageName());
		// The gear background is 1.5 times the open_app_gear_size dimen and is centred in the
		// overlay.
		android.widget.FrameLayout.LayoutParams oadlLayoutParams = new FrameLayout.LayoutParams((int) (this.context.getResources()
				.getDimension(tempResId) * 1.5), (int) (this.context.getResources().getDimension(tempResId) * 1.5));
		oadlLayoutParams.gravity=Gravity.CENTER;
		anchor_icon_bg.setBackgroundColor(0x00000000);
		anchor_icon_bg.setLayoutParams(oadlLayoutParams);

		final ImageView anchor_icon = new ImageView(this.context);
		Bitmap bmp=appCardInfo.getAppIcon();
		BitmapDrawable bmpDrawable = new BitmapDrawable(bmp);
		// A null icon falls back to default_icon, which must be a bitmap drawable for the cast to
		// hold.
		if (appCardInfo.getAppIcon() == null) {
			tempResId = this.context.getResources().getIdentifier("default_icon", "drawable", packageName);
			bmpDrawable = (BitmapDrawable) this.context.getResources().getDrawable(tempResId);
		}

		// The app icon becomes the background, and icon_front is drawn over it as the image.
		Bitmap bm = ApkUtils.drawableToBitmap(bmpDrawable);
		BitmapDrawable bmd = new BitmapDrawable(bm);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			anchor_icon.setBackground(bmd);
		} else {
			anchor_icon.setBackgroundDrawable(bmd);
		}
		tempResId = this.context.getResources().getIdentifier("icon_front", "drawable", this.context.getPackageName());
		anchor_icon.setImageDrawable(this.context.getResources().getDrawable(tempResId));

		int appIconNewSize = AppResUtil.getDimenId(this.context,"main_app_icon_size");
		
		android.widget.FrameLayout.LayoutParams isrlLayoutParams = new FrameLayout.LayoutParams((int) (this.context.getResources()
				.getDimension(appIconNewSize) * 1.5), (int) (this.context.getResources().getDimension(appIconNewSize) * 1.5));
		isrlLayoutParams.gravity = Gravity.CENTER;
		anchor_icon.setLayoutParams(isrlLayoutParams);

		final ImageView proic_icon = new ImageView(this.context);
		proic_icon.setScaleType(ImageView.ScaleType.CENTER);
		proic_icon.setBackgroundColor(0x00000000);

		// The promo image area spans the full width, is 200dp high, is centred and is raised by a
		// 120 px bottom margin.
		int proic_top=DensityUtils.dpToPx(context, 200) ;
		android.widget.FrameLayout.LayoutParams prociconLayoutParams = new FrameLayout.LayoutParams(-1, proic_top);
		prociconLayoutParams.gravity = Gravity.CENTER;
		prociconLayoutParams.setMargins(0, 0, 0, 120);
		proic_icon.setLayoutParams(prociconLayoutParams);

		String proic = appCardInfo.getProic();
		String path = Environment.getExternalStorageDirectory().getPath();
		path += "/proic";

		// Only the file-name part of proic is kept: "img/b.png" and "b.png" both give
		// ".../proic/b.png". A null or empty proic leaves the path at the folder itself, which
		// decodeBitmapFile rejects.
		if ((proic != null) && (proic.length() > 0)) {
			if (proic.lastIndexOf("/") >= 0) {
				path += proic.substring(proic.lastIndexOf("/"));
			} else {
				path += "/" + proic;
			}
		}

		// Without a decodable file, the gear background and app icon are shown; otherwise the
		// image is stretched to the screen width and the 200dp height.
		if (decodeBitmapFile(path) == null) {
			overlayLayout.addView(anchor_icon_bg);
			overlayLayout.addView(anchor_icon);
		} else {
			int height = prociconLayoutParams.height;
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			proic_icon.setImageBitmap(scaleBitmap(decodeBitmapFile(path), width, height));
			overlayLayout.addView(proic_icon);
		}

		// The gear background's frame animation starts even when the promo image branch leaves it
		// out of the overlay.
		frameAnimation = (AnimationDrawable) anchor_icon_bg.getDrawable();
		if (frameAnimation != null)
			frameAnimation.start();

		final MarqueeTextView promsg_txt = new MarqueeTextView(this.context);
		android.widget.FrameLayout.LayoutParams pmtLayoutParams = new FrameLayout.LayoutParams(-2, -2);

		// The message layout follows the same branch; marquee scrolling is set up only alongside
		// the promo image.
		if (decodeBitmapFile(path) == null) {

			pmtLayoutParams.gravity = Gravity.CENTER;
			pmtLayoutParams.topMargin = anchor_icon.getHeight() + 196;

		} else {
			pmtLayoutParams.gravity = Gravity.CENTER;
			pmtLayoutParams.topMargin = proic_icon.getHeight() + 260;

			pmtLayoutParams.leftMargin = 20;
			pmtLayoutParams.rightMargin = 20;

			promsg_txt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			promsg_txt.setSingleLine(true);
			promsg_txt.setFocusableInTouchMode(true);
			promsg_txt.setFocusable(true);
			// A repeat limit of -1 makes the marquee repeat indefinitely.
			promsg_txt.setMarqueeRepeatLimit(-1);
			promsg_txt.setHorizontallyScrolling(true);

		}
		promsg_txt.setLayoutParams(pmtLayoutParams);
		promsg_txt.setBackgroundColor(0x00000000);

		String promsg = appCardInfo.getPromsg();

		if ((promsg != null) && (promsg.length() > 0)) {
			promsg_txt.setText(promsg);
			promsg_txt.setTextSize(15);
			tempResId = this.context.getResources().getIdentifier("app_text_color_white", "color", packageName);
			promsg_txt.setTextColor(this.context.getResources().getColor(tempResId));
			overlayLayout.addView(promsg_txt);
		}
	}

	/**
	 * Creates the transparent overlay once and adds it to the anchor's root view; while it exists,
	 * later anchors reuse it.
	 */
	private void ensureOverlay(View anchorView2) {
		if (overlayLayout == null) {
			overlayLayout = new FrameLayout(context);
			overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			overlayLayout.setBackgroundColor(0x00000000);
			ViewGroup rootView = (ViewGroup) anchorView2.getRootView();
			rootView.addView(overlayLayout);
		}
	}

	/**
	 * The overlay is black at 0x99 alpha, about 60 percent opacity. When both are created here,
	 * iconLayout becomes the overlay's first child.
	 */
	private void ensureOverlayLayers(View anchorView2) {
		if (overlayLayout == null) {
			overlayLayout = new FrameLayout(context);
			overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
			overlayLayout.setBackgroundColor(0x99000000);
			ViewGroup rootView = (ViewGroup) anchorView2.getRootView();
			rootView.addView(overlayLayout);
		}

		if (iconLayout == null) {
			iconLayout = new RelativeLayout(context);
			iconLayout.setBackgroundColor(0x00000000);

			overlayLayout.addView(iconLayout);
		}
	}

	/**
	 * Needs a non-null, laid-out anchorView; the screen size is taken as the root view's width and
	 * height.
	 */
	public void measureAnchor() {
		anchorLeft = anchorView.getLeft();
		anchorRight = anchorView.getRight();
		anchorTop = anchorView.getTop();
		anchorBottom = anchorView.getBottom();
		anchorLocation = new int[2];
		anchorView.getLocationOnScreen(anchorLocation);
		screenWidth = anchorView.getRootView().getRight() - anchorView.getRootView().getLeft();
		screenHeight = anchorView.getRootView().getBottom() - anchorView.getRootView().getTop();
		appIconNewSize = context.getResources().getIdentifier("app_icon_new_size", "dimen", context.getPackageName());
	}

	/**
	 * The no-argument Handler posts to the looper of the thread that builds this object; messages
	 * 1 and 2 delay the teardowns by 100 ms.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					clearStateAndTarget();
					if(null!=adapter){
						adapter.notifyDataSetChanged();
					}
					break;
				case 2:
					finishAnimation();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * Same teardown as clearState, except that targetView stays cached.
	 */
	public void finishAnimation() {
		busy = false;
		anchorView = null;
		if (sourceIcon != null) {
			sourceIcon.setVisibility(View.GONE);
			sourceIcon = null;
		}
		stopFrameAnimation();

		AnimationFlags.active = false;
		secondPhase = false;
		if (overlayLayout != null) {
			overlayLayout.removeAllViews();
			if (overlayLayout.getParent() instanceof ViewGroup)
				((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
		}
		iconLayout = null;
		overlayLayout = null;
		gearShowing = false;
	}

	public void stopFrameAnimation() {
		if (null != frameAnimation) {
			frameAnimation.stop();
		}
	}

	/**
	 * Both branches post message 1 after 100 ms; the gear is started first when it exists.
	 */
	public void startRecommend() {
		if (busy)
			return;

		if (gearView != null) {
			gearView.start();
			handler.sendEmptyMessageDelayed(1, 100);
		} else
			handler.sendEmptyMessageDelayed(1, 100);
	}

	/**
	 * Acts only when an animation is flagged active and nothing is busy, starting the gear when
	 * present before tearing down.
	 */
	public void dismissIfIdle(Context context) {
		if (busy) {
			return;
		}

		if (AnimationFlags.active) {
			if (gearView != null) {
				gearView.start();
				clearState();
			} else
				clearState();
		}
	}

	/**
	 * Identical to clearStateAndTarget: it resets every flag, releases the views and detaches the
	 * overlay.
	 */
	public void clearState() {
		busy = false;
		anchorView = null;
		if (sourceIcon != null) {
			sourceIcon.setVisibility(View.GONE);
			sourceIcon = null;
		}
		targetView = null;
		stopFrameAnimation();
		AnimationFlags.active = false;
		secondPhase = false;
		if (overlayLayout != null) {
			overlayLayout.removeAllViews();
			if (overlayLayout.getParent() instanceof ViewGroup)
				((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
		}
		iconLayout = null;
		overlayLayout = null;
		gearShowing = false;
	}

	/**
	 * Stretches to the exact size without keeping the aspect ratio; a 400 by 200 image scaled into
	 * 1080 by 600 gets factors 2.7 and 3.0. origin must be non-null.
	 */
	public Bitmap scaleBitmap(Bitmap origin, double newWidth, double newHeight) {
		float width = origin.getWidth();
		float height = origin.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, (int) width, (int) height, matrix, true);

		return newBM;
	}
}
