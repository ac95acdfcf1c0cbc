package com.mibelor.maid.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class FaqActivity extends Activity {
    private List<HelpItem> questions;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpDataManager manager = HelpDataManager.getInstance(this);
        manager.load(this);
        questions = manager.questions;
        ListView listView = new ListView(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return questions.size();
            }

            @Override
            public Object getItem(int position) {
                return questions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(FaqActivity.this);
                    row.setOrientation(LinearLayout.VERTICAL);
                    int pad = DisplayUtil.dip2px(FaqActivity.this, 12);
                    row.setPadding(pad, pad, pad, pad);
                    row.addView(new TextView(FaqActivity.this));
                    row.addView(new TextView(FaqActivity.this));
                }
                HelpItem item = questions.get(position);
                ((TextView) row.getChildAt(0)).setText(item.getQuestion());
                TextView answer = (TextView) row.getChildAt(1);
                answer.setText(item.getAnswer());
                answer.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HelpItem item = questions.get(position);
                item.setExpanded(!item.isExpanded());
                adapter.notifyDataSetChanged();
            }
        });
        setContentView(listView);
    }
}
