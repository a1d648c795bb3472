package com.brarovex.familand_android.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brarovex.familand_android.view.ChannelFragmentIntf;
import com.brarovex.familand_android.view.CustomizeFragment;
import com.brarovex.familand_android.view.VodFragment;

import java.util.ArrayList;
import java.util.List;

public class ChannelPageAdapter extends FragmentPagerAdapter {
    private static final String TAG = ChannelPageAdapter.class.getSimpleName();

    /**
     * Index 0 is always CustomizeFragment and index 1 is VodFragment. The update methods below
     * depend on this order.
     */
    private List<ChannelFragmentIntf> mList;

    /**
     * Both fragments are created here; instantiateItem swaps in restored ones.
     */
    public ChannelPageAdapter(FragmentManager fm) {
        super(fm);
        mList = new ArrayList<>();
        mList.add(CustomizeFragment.newInstance());
        mList.add(VodFragment.newInstance());
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) mList.get(position);
    }

    /**
     * After the activity is recreated the pager shows the restored fragments, not the ones built
     * in the constructor, so the list keeps whichever instance is shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        mList.set(position, (ChannelFragmentIntf) fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public void updateChannelList() {
        mList.get(1).updateChannelList();
    }

    public void updateCustomChList() {
        mList.get(0).updateChannelList();
    }
}
