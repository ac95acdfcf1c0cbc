package com.mibelor.maid.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galtenor.kxqp.stream.bean.StreamChannelBean;

import java.util.List;

public class ChannelPagerAdapter extends FragmentPagerAdapter {
    private final List<StreamChannelBean> channels;

    public ChannelPagerAdapter(FragmentManager fm, List<StreamChannelBean> channels) {
        super(fm);
        this.channels = channels;
    }

    @Override
    public Fragment getItem(int position) {
        return channels.get(position).getJrttChannelFragment();
    }

    @Override
    public int getCount() {
        return channels == null ? 0 : channels.size();
    }
}
