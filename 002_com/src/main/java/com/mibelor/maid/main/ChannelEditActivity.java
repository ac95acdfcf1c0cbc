package com.mibelor.maid.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mibelor.maid.ad.ChannelManager;
import com.mibelor.maid.main.channel.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the stream's channels: the user's channels first, then the other channels ("+"). A tap on a user channel
 * opens its page, a tap on another channel adds it, a long press on a user channel moves it to the front or
 * removes it. Every edit is kept by ChannelManager at once.
 */
public class ChannelEditActivity extends Activity {
    private int resource;
    private List<ChannelInfo> channels;
    private List<ChannelInfo> others = new ArrayList<>();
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
        others = ChannelManager.getInstance().with(this).getOtherChannels();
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
                if (position >= channels.size()) {
                    channels.add(others.remove(position - channels.size()));
                    save();
                    return;
                }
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
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position >= channels.size()) {
                    return true;
                }
                new AlertDialog.Builder(ChannelEditActivity.this)
                        .setItems(new String[]{"置顶", "删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    channels.add(0, channels.remove(position));
                                } else if (channels.size() > 1) {
                                    channels.remove(position);
                                } else {
                                    return;
                                }
                                save();
                            }
                        }).show();
                return true;
            }
        });
        setContentView(listView);
    }

    /** Keeps the user's channels as they now stand and tells the stream page to rebuild. */
    private void save() {
        List<String> ids = new ArrayList<>();
        for (ChannelInfo channel : channels) {
            ids.add(channel.getChannelId());
        }
        ChannelManager.getInstance().with(this).saveUserChannels(ids);
        others = ChannelManager.getInstance().with(this).getOtherChannels();
        if (resource == 1) {
            StreamAdFragment.userChannelListChanged = true;
        } else {
            ChannelPagerFragment.channelListChanged = true;
        }
        loadTitles();
        adapter.notifyDataSetChanged();
    }

    private void loadTitles() {
        titles.clear();
        for (ChannelInfo channel : channels) {
            titles.add(channel.getChannelTitle());
        }
        for (ChannelInfo other : others) {
            titles.add("+ " + other.getChannelTitle());
        }
    }
}
