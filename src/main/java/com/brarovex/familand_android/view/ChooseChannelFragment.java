/*
 * Lists the channel numbers held by MainSingleton as rows with a radio button, and checks the
 * number passed in the arguments or else the first number in the list. A tap on a row or on its
 * radio button stores that number as a temporary choice in preferences. It then posts a
 * choose-channel result on the default EventBus for other code to act on. While registered, the
 * fragment answers create- and delete-custom-channel messages by requesting the custom channel
 * list again for the current device. The adapter reads mAvailableList and mCurrentSelectNo
 * directly, so setAvailableChannelList must not run before onViewCreated has built mAdapter.
 */
package com.brarovex.familand_android.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.intf.DialogCallback;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.GetCustomChannelList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseChannelFragment extends Fragment implements DialogCallback{
  
    private static final String TAG = ChooseChannelFragment.class.getSimpleName();

    private ListView mListView;
    private ChooseChannelAdapter mAdapter;
    private ArrayList<Integer> mAvailableList;
    /**
     * -1 means no channel is chosen yet; getView replaces it with the first listed number.
     */
    private int mCurrentSelectNo = -1;

    private EventBus mBus = EventBus.getDefault();

    /**
     * Cached child views of one row, stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder {

        TextView chNo;
        RadioButton radioButton;
        RelativeLayout frame;
    }

    class ChooseChannelAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null list, as before any data is set, shows as an empty list rather than failing.
            if (mAvailableList != null)
                return mAvailableList.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int i) {
            return mAvailableList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids carry no meaning in this list.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null){
                // A new row is inflated only when there is no recycled view to reuse; its children
                // are cached once in a ViewHolder.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_choose_channel, null);
                viewHolder = new ViewHolder();
                viewHolder.chNo = (TextView) view.findViewById(R.id.channel_no);
                viewHolder.radioButton = (RadioButton) view.findViewById(R.id.radio_button);
                viewHolder.frame = (RelativeLayout) view.findViewById(R.id.item_channel_text_frame);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            int no = mAvailableList.get(i);

            // for default check the first available channel
            if (mCurrentSelectNo == -1){
                // This runs only while a row is being drawn, so the list has at least one item;
                // e.g. the list [3, 5, 7] with no argument makes 3 the checked channel.
                mCurrentSelectNo = mAvailableList.get(0);
            }

            // Rows are recycled, so the checked state is set on every row, not only the selected
            // one, or a reused view could keep an old check.
            viewHolder.radioButton.
                    setChecked(no == mCurrentSelectNo);

            viewHolder.chNo.setText(String.valueOf(no));

            // The tag carries the row's own number to the click listener, which reads it back
            // instead of relying on the position.
            viewHolder.radioButton.setTag(no);

            final ViewHolder finalViewHolder = viewHolder;
            // A tap anywhere in the frame acts as a tap on the radio button.
            viewHolder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalViewHolder.radioButton.callOnClick();
                }
            });

            viewHolder.radioButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // mCurrentSelectNo is not changed here, so which row is checked stays
                            // the same until something else changes it and the list is redrawn.
                            int no = (int) view.getTag();
                            // Save temp to preference.
                            VideoTrayUtility.setSaveTempChNo(getActivity(), no);
                            MessageEvent msgEvent = new MessageEvent(
                                    VideoTrayConstants.MSG_CHOOSE_CHANNEL_RESULT);
                            mBus.post(msgEvent);
                        }
                    }
            );

            return view;
        }
    }

    public static ChooseChannelFragment newInstance() {
        return new ChooseChannelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // With no container, no view is created, so onViewCreated does not run and nothing is
        // registered.
        if (container == null) {
            return null;
        }

        return inflater.inflate(R.layout.fragment_choose_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Registered here and unregistered in onDestroy.
        // A view created again for the same fragment finds it still registered.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }

        // An argument replaces the -1 default; if the bundle lacks the key, getInt gives 0.
        if(getArguments() != null)
            mCurrentSelectNo = getArguments().getInt(VideoTrayConstants.BUNDLE_CHANNEL_NO);

        mAdapter = new ChooseChannelAdapter();
        mListView = (ListView) view.findViewById(R.id.list_choose_channel);
        mListView.setAdapter(mAdapter);

        // This has to come after setAdapter, because setAvailableChannelList calls
        // notifyDataSetChanged on mAdapter.
        ArrayList<Integer> availableChannels = MainSingleton.getInstance().getAvailableChList();
        this.setAvailableChannelList(availableChannels);
    }

    public void setAvailableChannelList(ArrayList<Integer> list){
        // The given list itself is kept, not a copy, so later changes to it show up the next time
        // the list is redrawn.
        this.mAvailableList = list;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Ends the registration made in the first onViewCreated.
        mBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {

        String msg = event.getMessageEvent();

        // Only these two messages start a new fetch; all other messages are ignored.
        if (TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_CREATE_CUSTOM_CHANNEL) ||
                TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL)){
            GetCustomChannelList.request(MainSingleton.getInstance()
                    .getDevice().getUuid());
        }
    }

    @Override
    public void positiveCallback() {
        // The positive answer of a dialog sends a message to go back to the main screen; the
        // negative answer does nothing.
        mBus.post(new MessageEvent(VideoTrayConstants.MSG_MODIFY_CUSTOM_BACK_TO_MAINSCREEN));
    }

    @Override
    public void negativeCallback() {

    }
}
