package com.mibelor.maid.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ChannelEditActivity extends Activity {
    private int resource;
    private List<?> channels;
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resource = getIntent().getIntExtra("resource", 0);
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        if (resource == 1) {
            channels = StreamAdFragment.userChannels;
        } else if (resource == 2) {
            channels = ChannelPagerFragment.channelList;
        }
        if (channels == null) {
            finish();
            return;
        }
        loadTitles();
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        if (currentItem >= 0 && currentItem < titles.size()) {
            listView.setItemChecked(currentItem, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resource == 1) {
                    StreamAdFragment.pendingTabIndex = position;
                } else {
                    ChannelPagerFragment.pendingItem = position;
                }
                finish();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (channels.size() <= 1) {
                    return true;
                }
                channels.remove(position);
                if (resource == 1) {
                    StreamAdFragment.userChannelListChanged = true;
                } else {
                    ChannelPagerFragment.channelListChanged = true;
                }
                loadTitles();
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        setContentView(listView);
    }

    private void loadTitles() {
        titles.clear();
        if (resource == 1) {
            for (int i = 0; i < StreamAdFragment.userChannels.size(); i++) {
                titles.add(StreamAdFragment.userChannels.get(i).getTitle());
            }
        } else {
            for (int i = 0; i < ChannelPagerFragment.channelList.size(); i++) {
                titles.add(ChannelPagerFragment.channelList.get(i).getChannelTitle());
            }
        }
    }
}
