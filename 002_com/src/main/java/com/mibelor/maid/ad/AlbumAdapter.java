/*
 * Feeds a grid of square photo thumbnails in which position 0 is always a camera tile, and every
 * later position maps to the photos entry at position minus one. The constructor and setPhotos
 * both replace a null or empty list with a fresh empty list, so getCount is at least 1 and the
 * camera tile always shows. Tapping the camera tile checks the CAMERA runtime permission and asks
 * for it through a dialog and the PermissionActivity callback when needed. Otherwise it goes
 * straight to the shared CameraLauncher with request code 1001. Taps on photos go to the listener
 * set through setClickListener.
 */
package com.mibelor.maid.ad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.mibelor.maid.R;
import com.mibelor.maid.main.PermissionUtil;
import com.mibelor.maid.main.ToastUtil;
import com.galtenor.kxqp.util.AppSettingsUtil;
import com.galtenor.kxqp.util.GlideUtil;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<PhotoItem> photos;
    /**
     * Row height in pixels, set only in the constructor from getItemWidth so each cell is as tall
     * as one column is wide.
     */
    private int itemHeight;
    /**
     * Null until setClickListener is called; while it is null, photo taps do nothing.
     */
    private OnPhotoClickListener clickListener;
    private CameraLauncher cameraLauncher;

    public AlbumAdapter(Activity activity, ArrayList<PhotoItem> photos) {
        this.activity = activity;
        if (photos == null || photos.size() == 0) {
            this.photos = new ArrayList<>();
        } else {
            // The caller's list is kept by reference, so later changes to it appear once
            // notifyDataSetChanged runs.
            this.photos = photos;
        }
        // 维持网格中的item都是正方形
        itemHeight = getItemWidth(this.activity);
        cameraLauncher = CameraLauncher.getInstance();
    }

    /**
     * Computes one column width for a three-column grid: the screen width minus three 2dp gaps,
     * divided by 3, with integer division truncating. Example: a screen 1080 px wide at density
     * 3.0 gives a 6 px gap, so the width is (1080 - 18) / 3 = 354 px.
     */
    public static int getItemWidth(Context context) {
        int itemDividerWidth = 2;
        int mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenDensityScale = context.getResources().getDisplayMetrics().densityDpi;
        int itemDividerSize = (int) (itemDividerWidth * context.getResources().getDisplayMetrics().density);
        int itemWidthSize = (mScreenWidth - (itemDividerSize * 3)) / 3;
        return itemWidthSize;
    }

    @Override
    public int getCount() {
        // The extra slot is for the camera tile at position 0, so an empty album still yields a
        // count of 1.
        return photos.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Returns null for position 0, because the camera tile has no PhotoItem.
        return getPhoto(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera tile and type 1 is a photo cell. The two types stop the recycler
        // from handing a camera view to a photo position.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Shifts by one to skip the camera slot, so position 1 maps to photos index 0. A position past
     * photos.size() throws from ArrayList.get.
     */
    public PhotoItem getPhoto(int position) {
        if (position == 0) {
            return null;
        }
        return photos.get(position - 1);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // The camera tile is inflated fresh on every call instead of reusing convertView. Its tag
        // is cleared because it carries no ViewHolder.
        if (viewType == 0) {
            //拍照
            convertView = LayoutInflater.from(activity).inflate(R.layout.yc0, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            convertView.setTag(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The runtime check applies only when both the device and the app's target SDK
                    // are at API 23 or above; otherwise the camera launches directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                        if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // Of the two callbacks, the first only shows the take_photo_permission
                            // toast. The second registers a result callback and then issues the
                            // system permission request.
                            PermissionUtil.showRequestPermissionDialog(activity, activity.getResources().getString(R.string.permission_for_main_photo), new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(activity, activity.getResources().getString(R.string.take_photo_permission));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // The result callback is registered only when the activity is
                                    // a PermissionActivity. requestPermissions is still called
                                    // otherwise, but nothing here reacts to the answer.
                                    if (activity instanceof PermissionActivity) {
                                        // The time is taken before the request, so the callback
                                        // can measure how long the system took to answer.
                                        final long requestTimeStamp = System.currentTimeMillis();
                                        ((PermissionActivity) activity).setResultCallback(new PermissionActivity.PermissionResultCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                long duration = Math.abs(System.currentTimeMillis() - requestTimeStamp);
                                                Log.d("AlbumAdapter", "onResult: " + success + ", " + duration);
                                                if (success) {
                                                    cameraLauncher.launch(activity, 1001);
                                                } else {
                                                    boolean showTip = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
                                                    Log.d("AlbumAdapter", "onResult: shouldShowRequestPermissionRationale = " + showTip);
                                                    // A denial within 1000 ms with no rationale to show
                                                    // is treated as the system refusing without a
                                                    // prompt, so the app settings page opens instead.
                                                    // Example: a denial 300 ms after the request with
                                                    // rationale false opens settings, while the same
                                                    // denial after 4000 ms only shows the toast.
                                                    if (!showTip && duration <= 1000) {
                                                        //打开应用管理页面开启权限
                                                        Intent intent = AppSettingsUtil.getAppDetailsIntent(activity.getPackageName());
                                                        // getAppDetailsIntent may return null, and then
                                                        // nothing is opened.
                                                        if (intent != null) {
                                                            activity.startActivity(intent);
                                                        }
                                                    } else {
                                                        //用户点了拒绝并且没有选择不再提示，提示权限作用
                                                        ToastUtil.show(activity, activity.getResources().getString(R.string.take_photo_permission));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    // The callback above is set before this call, so it is in
                                    // place when the activity receives the result for request code
                                    // 1.
                                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                }
                            });
                        } else {
                            cameraLauncher.launch(activity, 1001);
                        }
                    } else {
                        cameraLauncher.launch(activity, 1001);
                    }
                }
            });
        } else {
            ViewHolder holder;
            // A recycled convertView here always comes from a photo cell, since getItemViewType
            // separates the two kinds, so the cast of getTag to ViewHolder holds.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ej1, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PhotoItem photo = getPhoto(position);
            final ViewHolder finalHolder = holder;
            // The listener is reattached on every bind, so the captured photo and position match
            // the current row and not the one the recycled view showed before.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPhotoClick(finalHolder.icon, photo, position);
                    }
                }
            });
            Log.d("AlbumAdapter", "path = " + photo.path);
            GlideUtil.setImageDrawable(activity,
                    photo.uri != null ? photo.uri.toString() : ("file://" + photo.path),
                    holder.icon);
        }
        return convertView;
    }

    public void setClickListener(OnPhotoClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Applies the same null-or-empty rule as the constructor. notifyDataSetChanged makes the grid
     * query getCount again and rebind the visible cells.
     */
    public void setPhotos(ArrayList<PhotoItem> photos) {
        if (photos == null || photos.size() == 0) {
            this.photos = new ArrayList<>();
        } else {
            this.photos = photos;
        }
        notifyDataSetChanged();
    }

    /**
     * 第一个item是拍照，后面是photo
     */
    public interface OnPhotoClickListener {
        /**
         * position is the adapter position, so the photo's index in the list is position minus
         * one.
         */
        void onPhotoClick(View view, PhotoItem item, int position);
    }

    /**
     * Caches the thumbnail ImageView so findViewById runs once per inflated cell.
     */
    class ViewHolder {
        ImageView icon;
    }
}
