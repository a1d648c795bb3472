/*
 * Lets the user choose which custom channel receives the shared video. onViewCreated registers on
 * EventBus, trims the channel list from MainSingleton down to TYPE_CUSTOM entries and attaches the
 * adapter. It also preselects the channel number saved last time. Tapping a row stores that row's
 * number in mCurrentSelectNo. The OK button sends a favourite or custom-channel add request for
 * the link saved in MainSingleton, then saves the choice. Channel create or delete notifications
 * show an update dialog, whose positive callback refilters and redraws the list.
 */
package com.brarovex.familand_android.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.CustomizedChannel;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.AddVideoInCustomChannel;
import com.brarovex.familand_android.utility.api.AddVideoInFavoriteChannel;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AssignKeepChannelFragment extends Fragment implements View.OnClickListener,
        DialogCallback {

    private static final String TAG = AssignKeepChannelFragment.class.getSimpleName();

    private EventBus mBus = EventBus.getDefault();

    private ListView mListView;
    private Button mOk;
    private RelativeLayout mButtonLayout;

    /**
     * Holds the list returned by MainSingleton, which updateChannelList clears and refills in
     * place rather than replacing.
     */
    private ArrayList<Channel> mChannelList;

    private AssignKeepChannelAdapter mAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds a channel number, not a list position. Rows compare it with getNo(), and
     * MY_FAVORITE_CHANNEL selects the favourite request.
     */
    private int mCurrentSelectNo;

    public static AssignKeepChannelFragment newInstance() {
        return new AssignKeepChannelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, no view is built.
        if (container == null) {
            return null;
        }

        return inflater.inflate(R.layout.fragment_choose_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A view created again for the same fragment finds it still registered.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        updateChannelList();

        mButtonLayout = (RelativeLayout) view.findViewById(R.id.button_layout);
        mButtonLayout.setVisibility(View.VISIBLE);
        mOk = (Button) view.findViewById(R.id.button_ok);
        mOk.setOnClickListener(this);

        mAdapter = new AssignKeepChannelAdapter();
        mListView = (ListView) view.findViewById(R.id.list_choose_channel);
        mListView.setAdapter(mAdapter);

        // Restores the last saved choice. Rows compare against it whenever they are drawn.
        mCurrentSelectNo = VideoTrayUtility.getSaveYTShareChNo(getActivity());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_ok) {
            // Disabled right away so repeated taps don't send the request again. It is not
            // re-enabled in this class.
            mOk.setEnabled(false);

            Bundle bundle = new Bundle();
            bundle.putString("YouTubeCategory", "video");

            // Reached when the saved choice is the favourite number, even though no custom-channel
            // row shows that number.
            if (mCurrentSelectNo == VideoTrayConstants.MY_FAVORITE_CHANNEL) {
                AddVideoInFavoriteChannel.request(App.getAndroidId(),
                        MainSingleton.getInstance().getDevice().getUuid(),
                        MainSingleton.getInstance().getSaveVideoLink(),
                        VideoTrayUtility.getYouTubeId(MainSingleton.getInstance().getSaveVideoLink()));
                VideoTrayUtility.setSaveYTShareChNo(getActivity(), VideoTrayConstants.MY_FAVORITE_CHANNEL);

            } else {
                AddVideoInCustomChannel.request(App.getAndroidId(),
                        MainSingleton.getInstance().getDevice().getUuid(),
                        mCurrentSelectNo,
                        MainSingleton.getInstance().getSaveVideoLink(),
                        VideoTrayUtility.getYouTubeId(MainSingleton.getInstance().getSaveVideoLink()));
                // Saved so the same channel is preselected next time.
                VideoTrayUtility.setSaveYTShareChNo(getActivity(), mCurrentSelectNo);

            }

            bundle.putString("YouTubeID", VideoTrayUtility.getYouTubeId(MainSingleton.getInstance().getSaveVideoLink()));
            mFirebaseAnalytics.logEvent("DefineListContent", bundle);

        }
    }

    @Override
    public void onDestroy() {
        // Unregistered in onDestroy rather than onDestroyView, which is why onViewCreated checks
        // before registering.
        mBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        String msgEvent = event.getMessageEvent();

        // Another device changed the channel set. The dialog lets the user refresh, which calls
        // positiveCallback.
        if (TextUtils.equals(msgEvent, VideoTrayConstants.MSG_PUBNUB_CREATE_CUSTOM_CHANNEL) ||
                TextUtils.equals(msgEvent, VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoTrayUtility.showUpdateAlertDialog(getActivity(), AssignKeepChannelFragment.this);
                }
            });

        }

    }

    /**
     * Every entry is cast to CustomizedChannel, so the list must hold only that type. For example,
     * the types [custom 1, other 2, custom 3] become [custom 1, custom 3].
     */
    private void updateChannelList() {
        mChannelList = MainSingleton.getInstance().getCustomChannelList();

        ArrayList<Channel> customizedChannelList = new ArrayList<>();


        for (int i = 0; i < mChannelList.size(); i++) {

            if (((CustomizedChannel) mChannelList.get(i)).getChannelType() == CustomizedChannel.TYPE_CUSTOM) {
                customizedChannelList.add(mChannelList.get(i));
            }
        }

        // Filtered into a separate list first, because removing entries while looping by index
        // would skip the entry after each removal.
        mChannelList.clear();
        mChannelList.addAll(customizedChannelList);
    }

	@Override
	public void positiveCallback() {
        updateChannelList();

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void negativeCallback() {

    }

    class AssignKeepChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mChannelList != null) {
                return mChannelList.size();
            }


            return 0;
        }

        @Override
        public Object getItem(int position) {
            return mChannelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row reuses the views cached in its tag instead of inflating again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_assign_keep_channel, null);
                holder.chNo = (TextView) convertView.findViewById(R.id.item_channel_number);
                holder.chName = (TextView) convertView.findViewById(R.id.item_channel_name);
                holder.chEpisode = (TextView) convertView.findViewById(R.id.item_channel_episode);
                holder.frame = (RelativeLayout) convertView.findViewById(R.id.item_channel_text_frame);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ViewHolder viewHolder = holder;

            Channel chInfo = mChannelList.get(position);
            // Checked only when the row's channel number equals mCurrentSelectNo, so at most one
            // row shows as selected.
            viewHolder.radioButton.setChecked(chInfo.getNo() == mCurrentSelectNo);
            viewHolder.chNo.setText(String.valueOf(chInfo.getNo()));
            viewHolder.chName.setText(chInfo.getName());

            viewHolder.chEpisode.setText(String.format(getString(R.string.total_episode),
                    ((CustomizedChannel) chInfo).getTotalCount()));

            // Tapping anywhere on the row's text acts like tapping its radio button.
            viewHolder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.radioButton.callOnClick();
                }
            });

            viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The number is parsed back from the row's text, which was set from getNo()
                    // above. For example, tapping the row showing "3" stores 3. Redrawing then
                    // unchecks the previously selected row.
                    AssignKeepChannelFragment.this.mCurrentSelectNo =
                            Integer.valueOf(viewHolder.chNo.getText().toString());
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's views so getView does not look them up again on reuse.
     */
    class ViewHolder {
        TextView chNo;
        TextView chName;
        TextView chEpisode;
        RadioButton radioButton;
        RelativeLayout frame;
    }
}
