/*
 * Shows a help screen of questions whose answers expand or collapse when tapped, with a back
 * button and a link to the feedback screen. The list comes from the shared HelpDataManager
 * instance, which must be loaded before its questions field is read. The expanded flag is kept on
 * each HelpItem, and the adapter rebuilds answer visibility and the fold icon from that flag on
 * every getView call. The feedback entry sends an implicit "show_feedback" intent limited to this
 * app's own package.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;

import java.util.List;

/**
 * 帮助
 */
public class HelpContentActivity extends BaseActivity {
    private ListView listView;
    private HelpAdapter adapter;
    private List<HelpItem> questions;
    private ImageButton returnBtn;
    private TextView feedbackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws, so this call
        // goes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.ly_helpcontent);

        listView = (ListView) findViewById(R.id.lv_help);
        HelpDataManager.getInstance(this)
                .load(this);
        // The adapter holds this same list, so the expand flags changed on items are the ones
        // getView reads back.
        questions = HelpDataManager.getInstance(this).questions;
        adapter = new HelpAdapter(this, questions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                HelpItem question = adapter.getItemAt(position);
                // The flag lives on the item and not on the row view, so the state survives
                // scrolling and view reuse. notifyDataSetChanged then redraws rows from the flags.
                question.setExpanded(!question.isExpanded());
                adapter.notifyDataSetChanged();

                // Takes the top offset of the first visible child, which can be negative when it
                // is partly scrolled off. The tapped row is then placed at that offset, so it
                // stays near the top while its answer opens or closes.
                int top = 0;
                View v = listView.getChildAt(0);
                if (v != null) {
                    top = v.getTop();
                }
                listView.setSelectionFromTop(position, top);
            }
        });
        //返回键设置
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.vip_pay_title);
        returnBtn = (ImageButton) findViewById(R.id.ib_back);
        Drawable backDrawable = getResources().getDrawable(R.drawable.qt2);
        returnBtn.setImageDrawable(backDrawable);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The activity finishes before the keyboard is hidden; the window token comes from
                // the clicked button.
                finish();
                InputMethodManager imm = (InputMethodManager) HelpContentActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                    imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                }
            }
        });

        //意见反馈
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        ViewUtil.setBackground(feedbackView, ResourceUtil2.getDrawable(this, "feedback_bg"), "tv_feedback");
        ViewUtil.setBackground(feedbackView, ResourceUtil2.getThemeDrawable(this, "home_full_bg_mjb"), "tv_feedback");
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("show_feedback");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    // setPackage keeps the implicit "show_feedback" action from resolving to
                    // another app's activity.
                    intent.setPackage(HelpContentActivity.this.getPackageName());
                }
                // NEW_TASK is set on the intent, and the slide-in animation is applied right after
                // the start call.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                HelpContentActivity.this.startActivity(intent);
                HelpContentActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Backed by the list given at construction; it keeps no copy, so changes to the list show up
     * after notifyDataSetChanged.
     */
    class HelpAdapter extends BaseAdapter {
        private List<HelpItem> questions;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public HelpAdapter(Context context, List<HelpItem> questions) {
            this.context = context;
            this.questions = questions;
        }

        @Override
        public int getCount() {
            return this.questions.size();
        }

        /**
         * List.get throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
         */
        public HelpItem getItemAt(int position) {
            HelpItem question = this.questions.get(position);
            return question;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row only when no recycled view is passed, and caches its three child
            // views in a tag so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ny4,parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HelpItem question = getItemAt(position);
            holder.question.setText(question.getQuestion());
            holder.answer.setText(question.getAnswer());

            // Both branches set visibility and icon, since a reused row may still show the
            // previous item's state.
            if (question.isExpanded()) {
                holder.answer.setVisibility(View.VISIBLE);
                holder.foldIcon.setImageDrawable(getResources().getDrawable(R.drawable.oa5));
            } else {
                holder.answer.setVisibility(View.GONE);
                holder.foldIcon.setImageDrawable(getResources().getDrawable(R.drawable.dw6));
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Positions are used as ids; this suits a list that does not reorder while shown.
            return position;
        }

        private final class ViewHolder {
            TextView question;
            TextView answer;
            ImageView foldIcon;

            public ViewHolder(View convertView) {
                question = (TextView) convertView.findViewById(R.id.tx_question);
                answer = (TextView) convertView.findViewById(R.id.tx_ask);
                foldIcon = (ImageView) convertView.findViewById(R.id.iv_fold);
            }
        }
    }
}
