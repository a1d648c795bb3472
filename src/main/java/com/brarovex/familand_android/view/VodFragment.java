/*
 * Displays the VOD channel list from MainSingleton in a RecyclerView, or a hint layout when VOD is
 * switched off or the list is empty. onViewCreated builds the views, caches the VOD switch and
 * draws the list once. updateChannelList, also reachable through ChannelFragmentIntf, redraws it
 * and scrolls back to a remembered channel. A MessageEvent carrying MSG_PUBNUB_SET_DEVICE rereads
 * the switch and redraws when the shown layout no longer matches it.
 */
package com.brarovex.familand_android.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.adapter.ChannelItemAdapter;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VerticalSpaceItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VodFragment extends Fragment implements ChannelFragmentIntf {
    private static final String TAG = VodFragment.class.getSimpleName();

    /**
     * Set once the views exist. updateChannelList does nothing before that, since the hint layout
     * and the list would still be null.
     */
    private boolean mInit = false;
    private RecyclerView mRecyclerView;
    private ChannelItemAdapter mAdapter;
    private RelativeLayout mHintLayout;
    private EventBus mBus = EventBus.getDefault();
    private MainSingleton mMainSingleton;
    /**
     * Cached VOD switch from MainSingleton, refreshed in onViewCreated and on each device-setting
     * event.
     */
    private boolean mShowVodChannel;

    public static VodFragment newInstance() {
        VodFragment fragment = new VodFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_vod, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the view exists and unregistered only in onDestroy.
        // A view created again for the same fragment finds it still registered.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }
        mAdapter = new ChannelItemAdapter(getActivity(), false);

        mRecyclerView = view.findViewById(R.id.channel_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getActivity()));
        mRecyclerView.setAdapter(mAdapter);

        mHintLayout = view.findViewById(R.id.hint_layout);

        mInit = true;
        mMainSingleton = MainSingleton.getInstance();
        mShowVodChannel = mMainSingleton.getVodChannel();
        updateChannelList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps exactly one of the hint and the list visible, and an empty list shows the hint.
     */
    private void updateUILayout(boolean empty) {
        mHintLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateChannelList() {
        if (!mInit) {
            return;
        }
        if (!mShowVodChannel) {
            mHintLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            // With VOD on, the list is shown first and then updateUILayout overrides that when the
            // list is empty. For example, an empty list ends with the hint visible and the list
            // gone.
            mHintLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            //Show hint layout
            updateUILayout(mMainSingleton.getVodChannelList().isEmpty());
        }
        if (mAdapter != null) {
            ArrayList<Channel> channelList = mMainSingleton.getVodChannelList();
            mAdapter.setChannelList(channelList);

            //智能回弹
            for (int i = 0; i < channelList.size(); i++) {
                Channel channel = channelList.get(i);
                // Scrolls to the first channel whose number equals the stored enter channel
                // number, then resets that number to 0 so the scroll is done once for this match.
                if (channel.getNo() == mMainSingleton.getEnterChannelNo()) {
                    mRecyclerView.getLayoutManager().scrollToPosition(i);
                    mMainSingleton.setEnterChannelNo(0);
                    break;
                }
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
        if (TextUtils.equals(event.getMessageEvent(), VideoTrayConstants.MSG_PUBNUB_SET_DEVICE)) {
            mShowVodChannel = mMainSingleton.getVodChannel();
            // EventBus calls a plain @Subscribe method on the posting thread by default, so the
            // view changes are moved to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Redraws only when the visible state disagrees with the switch: VOD on while
                    // the hint shows, or VOD off while the hint is hidden. For example, VOD turned
                    // off while the list is visible leaves the hint not visible, so the list is
                    // redrawn as the hint.
                    if ((mShowVodChannel && mHintLayout.getVisibility() == View.VISIBLE) || (!mShowVodChannel && mHintLayout.getVisibility() != View.VISIBLE)) {
                        updateChannelList();
                    }
                }
            });
        }
    }
}
