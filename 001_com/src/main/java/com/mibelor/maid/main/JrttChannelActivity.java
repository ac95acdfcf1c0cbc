/*
 * Screen for editing two channel grids: the user's chosen channels and the remaining ones. The
 * user list comes from a static field of StreamAdFragment or SearchFragment, picked by the
 * "resource" extra, and a copy taken at start lets hasChanges detect edits. Tapping the other grid
 * moves a channel up, deleting in the user grid moves it down, each through animateItem, which
 * slides the following cells into the gap and removes the source item afterwards. Leaving by
 * close, back or a tap on a user channel saves both lists through ChannelManager when they changed
 * and sets that fragment's channelListChanged flag.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.pay.ChannelManager;
import com.mibelor.maid.main.pay.ChannelItem;
import com.mibelor.maid.main.pay.OtherChannelAdapter;
import com.mibelor.maid.pay.UserChannelGridView;
import com.mibelor.maid.pay.UserChannelAdapter;
import com.mibelor.maid.pay.OtherChannelGridView;
import com.mibelor.maid.pay.NotchUtils;
import com.galtenor.kxqp.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * JrttChannelActivity
 */
public class JrttChannelActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    private UserChannelGridView userGridView;
    private OtherChannelGridView otherGridView;
    private UserChannelAdapter userAdapter;
    private OtherChannelAdapter otherAdapter;
    private TextView emptyHint;
    private TextView editText;
    private ImageView closeButton;
    /**
     * Toggled by the edit label or by the grid's start-edit callback; while set, taps on the user
     * grid do not leave the screen.
     */
    private boolean editing = false;
    /**
     * The same list object as the fragment's static channelList, handed directly to userAdapter;
     * stays null when resource is neither 1 nor 2.
     */
    private List<ChannelItem> userChannels;
    private List<ChannelItem> otherChannels;
    private int userGridId;
    private int otherGridId;
    /**
     * Guards against overlapping moves: set before an animation starts and cleared by the delayed
     * removal in animateItem, so clicks in between are ignored.
     */
    private boolean animating = false;
    private Context context;
    /**
     * Snapshot of the user channels at start, compared against userChannels by hasChanges.
     */
    private List<ChannelItem> selectedList = new ArrayList<>();
    private int resource; //区分信息流页面和搜索页面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jrtt_channel);
        context = this;
        Intent intent = getIntent();
        // A missing extra gives 0, which matches neither branch below.
        resource = intent.getIntExtra("resource", 0);
        if (resource == 1) {
            userChannels = StreamAdFragment.channelList;
        } else if (resource == 2) {
            userChannels = SearchFragment.channelList;
        }
        // Copying the elements instead of keeping the reference keeps the snapshot apart from
        // later changes to userChannels.
        if (selectedList != null && userChannels != null && userChannels.size() > 0) {
            selectedList.clear();
            selectedList.addAll(userChannels);
        }
        userGridId = NotchUtils.getId(this, "userGridView");
        otherGridId = NotchUtils.getId(this, "otherGridView");
        userGridView = findViewById(userGridId);
        otherGridView = findViewById(otherGridId);
        editText = findViewById(NotchUtils.getId(this, "tv_edit"));
        closeButton = findViewById(NotchUtils.getId(this, "iv_close"));
        emptyHint = findViewById(R.id.click_to_add_channel);
        userGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        otherGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        otherChannels = ChannelManager.getInstance().init(this).getOtherChannels();
        // The hint is shown only while the other list has entries.
        emptyHint.setVisibility(otherChannels.isEmpty() ? View.GONE : View.VISIBLE);
        userAdapter = new UserChannelAdapter(this, userChannels);
        userGridView.setAdapter(userAdapter);
        otherAdapter = new OtherChannelAdapter(this, otherChannels);
        otherGridView.setAdapter(otherAdapter);
        userGridView.setOnItemClickListener(this);
        otherGridView.setOnItemClickListener(this);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves only when the user list differs from the snapshot; finish runs either way.
                if (hasChanges()) {
                    if (resource == 1) {
                        StreamAdFragment.channelListChanged = true;
                    } else if (resource == 2) {
                        SearchFragment.channelListChanged = true;
                    }
                    saveChannels();
                }
                finish();
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleEditMode();
                userAdapter.setEditing(editing);
            }
        });
        userGridView.setOnEditStateListener(new UserChannelGridView.OnEditStateListener() {
            @Override
            public void onStartEdit() {
                if (!editing) {
                    toggleEditMode();
                }
            }

            @Override
            public void onDeleteItem(final UserChannelGridView grid, final int position) {
                // Position 0 is never removed, so the first user channel stays fixed.
                if (position > 0) {
                    final View target = grid.getChildAt(position);
                    final int w = target.getWidth();
                    final int h = target.getHeight();
                    // animating is checked and set here, before the delayed runnable is posted,
                    // so only one delete can be pending at a time.
                    if (!animating) {
                        animating = true;
                        userGridView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animating = true;
                                // The channel is added to the other grid first; animateItem
                                // removes it from the user grid once its slide is done.
                                otherAdapter.addChannel(userAdapter.getChannel(position));
                                animateItem(grid, position, w, h);
                                emptyHint.setVisibility(otherChannels.isEmpty() ? View.GONE : View.VISIBLE);
                            }
                        }, 10);
                    }
                }
            }
        });
    }

    /**
     * user list是否有变化
     */
    private boolean hasChanges() {
        // Without a list or a snapshot there is nothing to compare, so no change is reported.
        if (userChannels == null || selectedList == null) {
            return false;
        }
        // Sizes are compared first, then elements with equals at the same index; for example a
        // snapshot A,B,C against a current A,C,B returns true at index 1.
        if (userChannels.size() != selectedList.size()) {
            return true;
        } else {
            if (userChannels.size() > 0 && selectedList.size() > 0) {
                for (int i = 0; i < userChannels.size(); i++) {
                    if (!userChannels.get(i).equals(selectedList.get(i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void toggleEditMode() {
        // The label is set from the old state before the flag flips, so it shows the save text
        // while editing and the edit text otherwise.
        if (editing) {
            editText.setText(R.string.jrtt_edit);
        } else {
            editText.setText(R.string.sure_save);
        }
        editing = !editing;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back saves changes first and then lets super handle the key; other keys go straight to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasChanges()) {
                if (resource == 1) {
                    StreamAdFragment.channelListChanged = true;
                } else if (resource == 2) {
                    SearchFragment.channelListChanged = true;
                }
                saveChannels();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectedList != null) {
            selectedList.clear();
        }
    }

    private void saveChannels() {
        Log.d("JrttChannelActivity", "saveChannels");
        // Flags the change in preferences, then clears ChannelManager's channels before writing
        // both adapter lists.
        SpManager.putBoolean2(context, "jrttStream", "user_channels_changed", true);
        ChannelManager.getInstance().clearChannels();
        List<ChannelItem> selectedChannelList = userAdapter.getChannels();
        List<ChannelItem> unSelectedChannelList = otherAdapter.getChannels();
        ChannelManager.getInstance().saveUserChannels(selectedChannelList);
        ChannelManager.getInstance().saveOtherChannels(unSelectedChannelList);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // Clicks during a move are dropped so one item is not moved twice.
        if (animating) {
            return;
        }
        if (parent.getId() == userGridId) {
            // Outside edit mode a tap selects that channel: changes are saved, the tapped index is
            // left in the fragment's static field and the screen closes; in edit mode taps here do
            // nothing.
            if (!editing) {
                if (hasChanges()) {
                    if (resource == 1) {
                        StreamAdFragment.channelListChanged = true;
                    } else if (resource == 2) {
                        SearchFragment.channelListChanged = true;
                    }
                    saveChannels();
                }
                if (resource == 1) {
                    StreamAdFragment.pendingPosition = position;
                } else if (resource == 2) {
                    SearchFragment.pendingTabIndex = position;
                }
                finish();
            }
        } else if (parent.getId() == otherGridId) {
            if (animating) {
                return;
            }
            // The channel joins the user grid at once; animateItem removes it from the other grid
            // after the slide.
            animating = true;
            userAdapter.addChannel(otherAdapter.getChannel(position));
            animateItem(parent, position, view.getWidth(), view.getHeight());
            emptyHint.setVisibility(otherChannels.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 按一定的速率改变Item的位置
     */
    private void animateItem(final AdapterView<?> parent, final int position, final int w, final int h) {
        // The "speed" values are distances in units of the cell's own width or height: spacing
        // divided by size plus 1 is one cell step including the gap, so spacing 10 and width 100
        // give 1.1.
        float speed;
        float fromXSpeed = 0.0f;
        float toXSpeed = 0.0f;
        float fromYSpeed = 0.0f;
        float toYSpeed = 0.0f;
        int count = 0;
        if (parent.getId() == userGridId) {
            speed = UserChannelGridView.horizontalSpacing;
            fromXSpeed = (float) ((speed / (float) w) + 1);
            fromYSpeed = (float) ((UserChannelGridView.verticalSpacing / (float) h) + 1);
            // count is how many cells follow the removed one; for the last item it is 0 and the
            // item is removed at once with no animation.
            count = userAdapter.getCount() - 1 - position;
            if (Math.abs(count) == 0) {
                userAdapter.removeChannel(position);
                animating = false;
                return;
            }
        } else {
            speed = OtherChannelGridView.horizontalSpacing;
            fromXSpeed = (float) ((speed / (float) w) + 1);
            fromYSpeed = (float) ((OtherChannelGridView.verticalSpacing / (float) h) + 1);
            count = otherAdapter.getCount() - 1 - position;
            if (Math.abs(count) == 0) {
                otherAdapter.removeChannel(position);
                animating = false;
                return;
            }
        }
        // Each following cell moves one slot back in a 4-column grid: in the removed item's row it
        // slides left one step, and a cell that starts a new row moves up one row and right three
        // steps to the previous row's last column. Removing position 3 of 6 moves cell 4 up and
        // right by three steps and cell 5 left by one.
        for (int i = 0; i < Math.abs(count); i++) {
            int col;
            if (count > 0) {
                col = position + i + 1;
                if (position / 4 == col / 4) {
                    toXSpeed = -fromXSpeed;
                    toYSpeed = 0f;
                } else if (col % 4 == 0) {
                    toXSpeed = 3 * fromXSpeed;
                    toYSpeed = -fromYSpeed;
                } else {
                    toXSpeed = -fromXSpeed;
                    toYSpeed = 0f;
                }
            } else {
                col = 0;
            }
            ViewGroup target;
            if (parent.getId() == userGridId) {
                target = (ViewGroup) userGridView.getChildAt(col);
                target.clearAnimation();
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, toXSpeed, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toYSpeed);
                // fillAfter keeps each cell at its shifted spot until the adapter removes the item
                // and the grid lays out again.
                animation.setFillAfter(true);
                animation.setDuration(100);
                target.startAnimation(animation);
            } else {
                target = (ViewGroup) otherGridView.getChildAt(col);
                target.clearAnimation();
                TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, toXSpeed, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toYSpeed);
                animation.setFillAfter(true);
                animation.setDuration(100);
                target.startAnimation(animation);
            }
            if (i == Math.abs(count) - 1) {
                // Posted once, after the last cell's animation is started; 110 ms is just past the
                // 100 ms slides, so the item is removed and animating cleared after they end.
                userGridView.postDelayed(new Runnable() {
                    public void run() {
                        if (parent.getId() == userGridId) {
                            userAdapter.removeChannel(position);
                        } else {
                            otherAdapter.removeChannel(position);
                        }
                        animating = false;
                    }
                }, 110);
            }
        }
    }
}
