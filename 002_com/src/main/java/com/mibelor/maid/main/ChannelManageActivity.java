package com.mibelor.maid.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mibelor.maid.ad.ChannelManager;
import com.mibelor.maid.main.channel.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/** Lists the user's news channels; "currentItem" marks the one the content page shows. */
public class ChannelManageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> titles = new ArrayList<>();
        for (ChannelInfo info : ChannelManager.getInstance().init(this).getChannels()) {
            titles.add(info.getChannelTitle());
        }
        ListView listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        int current = getIntent().getIntExtra("currentItem", -1);
        if (current >= 0 && current < titles.size()) {
            listView.setItemChecked(current, true);
        }
        setContentView(listView);
    }
}
