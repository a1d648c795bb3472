/*
 * Shows the custom channel list from MainSingleton in a RecyclerView, scrolls to the channel
 * recorded as entered, and shows a hint when the list holds exactly one item. updateChannelList is
 * the refresh entry point from ChannelFragmentIntf and can be called before the view exists. mInit
 * makes such early calls return at once until onViewCreated has built the adapter and views, and
 * onViewCreated then runs the refresh once itself.
 */
package com.brarovex.familand_android.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.adapter.ChannelItemAdapter;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VerticalSpaceItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomizeFragment extends Fragment implements ChannelFragmentIntf {

    private static final String TAG = CustomizeFragment.class.getSimpleName();

    private ChannelItemAdapter mAdapter;

    private RecyclerView mRecyclerView;
    private RelativeLayout mHintLayout;

    /**
     * Becomes true only after the views and the adapter exist; until then updateChannelList does
     * nothing.
     */
    private boolean mInit = false;

    private EventBus mBus = EventBus.getDefault();

    public static CustomizeFragment newInstance() {
        return new CustomizeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        return inflater.inflate(R.layout.fragment_customize, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // A view created again for the same fragment finds it still registered.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }

        mAdapter = new ChannelItemAdapter(getActivity(), true);

        mHintLayout = (RelativeLayout) view.findViewById(R.id.hint_layout);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.custom_recyclerview);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        // Set before the first refresh so that the refresh is not skipped.
        mInit = true;
        updateChannelList();
    }

    @Override
    public void updateChannelList() {

        if (!mInit) {
            return;
        }

        if (mAdapter != null) {

            ArrayList<Channel> customChannelList = MainSingleton.getInstance()
                    .getCustomChannelList();

            mAdapter.setChannelList(customChannelList);

            // Scroll to the channel that was entered, then clear it
            for (int i = 0; i < customChannelList.size(); i++) {

                if (customChannelList.get(i).getNo() == MainSingleton.getInstance()
                        .getEnterChannelNo()) {

                    mRecyclerView.getLayoutManager().scrollToPosition(i);
                    MainSingleton.getInstance()
                            .setEnterChannelNo(0);

                    break;
                }
            }
            if (customChannelList != null) {
                // Exactly one item shows the hint; zero items or two or more hide it.
                mHintLayout.setVisibility(customChannelList.size() == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        mBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
    }
}
