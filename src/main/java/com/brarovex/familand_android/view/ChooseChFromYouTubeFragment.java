/*
 * Lets the user pick one channel number from the available list held in MainSingleton. On confirm,
 * it requests a custom channel bound to the saved YouTube link, as a playlist or a channel
 * depending on the share type. A ListView adapter draws the numbers with radio buttons and keeps
 * one selected position, which the confirm handler reads. The fragment stays on the bus from view
 * creation until onDestroy and reloads the custom-channel list when push events report a channel
 * created or deleted.
 */
package com.brarovex.familand_android.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.intf.DialogCallback;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.CreateCustomChannel;
import com.brarovex.familand_android.utility.api.GetCustomChannelList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseChFromYouTubeFragment extends Fragment implements DialogCallback {

    private static final String TAG = ChooseChFromYouTubeFragment.class.getSimpleName();

    private ListView mListView;
    private RelativeLayout mButtonLayout;
    private Button mConfirmBtn;

    private ChooseChannelAdapter mAdapter;
    /**
     * Channel numbers to offer, or null before any list is set; getCount treats null as empty.
     */
    private ArrayList<Integer> mAvailableList;

    private MainSingleton mMainSingleton;

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    private EventBus mBus = EventBus.getDefault();

    /**
     * Holds a row's views in the row's tag so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView chNo;
        RadioButton radioButton;
        RelativeLayout frame;
    }

    public static ChooseChFromYouTubeFragment newInstance() {

        ChooseChFromYouTubeFragment fragment = new ChooseChFromYouTubeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        if (container == null) {
            // No container means no view; onViewCreated is then not reached and no bus
            // registration happens.
            return null;
        }

        return inflater.inflate(R.layout.fragment_choose_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration lasts from view creation to onDestroy.
        // A view created again for the same fragment finds it still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mMainSingleton = MainSingleton.getInstance();
        mAdapter = new ChooseChannelAdapter();
        mListView = view.findViewById(R.id.list_choose_channel);
        mListView.setAdapter(mAdapter);

        mButtonLayout = view.findViewById(R.id.button_layout);

        mConfirmBtn = view.findViewById(R.id.button_ok);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cleared on every press, even when nothing is sent.
                mMainSingleton.setCallByYoutube(false);

                // An empty or null list sends no request and logs nothing.
                if(mAvailableList != null && mAvailableList.size() != 0){
                    Bundle bundle = new Bundle();

                    // The share type picks the channel type and the analytics category. Any other
                    // share type sends no request, yet still logs the event with only YouTubeID.
                    if(mMainSingleton.getShareType() == VideoTrayConstants.SHARE_TYPE_PLAYLIST){           //PlayList
                        // The selected position maps to its channel number. Example: list [3, 5]
                        // with selection 1 sends "5".
                        CreateCustomChannel.request(App.getAndroidId(),
                                mMainSingleton.getDevice().getUuid(),
                                String.valueOf(mAvailableList.get(mAdapter.getSelectionPosition())),
                                VideoTrayConstants.CHANNEL_TYPE_PLAYLIST,
                                null,
                                null,
                                mMainSingleton.getSaveVideoLink());

                        bundle.putString("YouTubeCategory", "playlist");
                    }
                    else if(mMainSingleton.getShareType() == VideoTrayConstants.SHARE_TYPE_CHANNEL || mMainSingleton.getShareType() == VideoTrayConstants.SHARE_TYPE_USER){          //Channel

                        CreateCustomChannel.request(App.getAndroidId(),
                                mMainSingleton.getDevice().getUuid(),
                                String.valueOf(mAvailableList.get(mAdapter.getSelectionPosition())),
                                VideoTrayConstants.CHANNEL_TYPE_YOUTUBE,
                                null,
                                null,
                                mMainSingleton.getSaveVideoLink());

                        bundle.putString("YouTubeCategory", "channel");
                    }

                    // The id is read from the same saved link that is sent with the request.
                    bundle.putString("YouTubeID", VideoTrayUtility.getYouTubeId(mMainSingleton.getSaveVideoLink()));
                    mFirebaseAnalytics.logEvent("DefineListContent", bundle);
                }
            }
        });

        mButtonLayout.setVisibility(View.VISIBLE);

        // The list is read again from the singleton on each view creation; setAvailableChannelList
        // can replace it later.
        ArrayList<Integer> list = mMainSingleton.getAvailableChList();
        setAvailableChannelList(list);
    }

    /**
     * Stores the given list reference and redraws. mAdapter is created in onViewCreated, so this
     * needs the view to be made first. The selected position is kept across calls.
     */
    public void setAvailableChannelList(ArrayList<Integer> list){
        mAvailableList = list;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Pairs with the conditional register in onViewCreated, so one registration covers every
        // view made in the fragment's life.
        mBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {

        String strEvent = messageEvent.getMessageEvent();

        if (TextUtils.equals(strEvent, VideoTrayConstants.MSG_PUBNUB_CREATE_CUSTOM_CHANNEL) ||
                TextUtils.equals(strEvent, VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL)) {
            // Only the request is sent here; this fragment does not handle the list reply.
            GetCustomChannelList.request(mMainSingleton.getDevice().getUuid());
        }

    }

    private class ChooseChannelAdapter extends BaseAdapter {

        /**
         * Starts at 0, so the first row is chosen until the user picks another. One value is
         * shared by all rows, so exactly one radio button shows as checked.
         */
        private int mSelectionPosition = 0;

        @Override
        public int getCount() {
            return (null != mAvailableList) ? mAvailableList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAvailableList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; confirm uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_choose_channel,
                        null);
                viewHolder.chNo = convertView.findViewById(R.id.channel_no);
                viewHolder.radioButton = convertView.findViewById(R.id.radio_button);
                viewHolder.frame = convertView.findViewById(R.id.item_channel_text_frame);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final int channelNo = mAvailableList.get(position);
            viewHolder.chNo.setText(String.valueOf(channelNo));

            viewHolder.radioButton.setTag(channelNo);
            // A tap anywhere on the row frame runs the radio button's click listener, so the whole
            // row selects.
            viewHolder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.radioButton.callOnClick();
                }
            });

            // A click records this row and redraws; the setChecked in getView then clears the row
            // that was checked before.
            viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectionPosition = position;
                    ChooseChannelAdapter.this.notifyDataSetChanged();
                }
            });

            // This listener is replaced before the setChecked below, so a recycled row that
            // changes state reports its own position. A row is only turned on when it already
            // equals mSelectionPosition, so the value is set again unchanged and the extra redraw
            // fires no further change.
            viewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {

                    if(isCheck){
                        mSelectionPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            viewHolder.radioButton.setChecked(mSelectionPosition == position);

            return convertView;
        }

        public int getSelectionPosition(){
            return mSelectionPosition;
        }
    }

    /**
     * Both DialogCallback methods do nothing here.
     */
    @Override
    public void positiveCallback() {

    }

    @Override
    public void negativeCallback() {

    }
}
