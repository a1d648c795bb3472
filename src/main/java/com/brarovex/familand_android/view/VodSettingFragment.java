/*
 * Lets the user pick VOD off or on from a two-row radio list and save the choice.
 * VodSettingAdapter starts with the row matching MainSingleton's current VOD setting checked and
 * tracks the row the user chooses. The save view reads that row's boolean, sends it to the device
 * as ON or OFF through SetDevice, logs an analytics event and posts a PAGE_MAINSCREEN message. The
 * fragment is on the default EventBus only between onResume and onPause.
 */
package com.brarovex.familand_android.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.api.SetDevice;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VodSettingFragment extends Fragment {

    private static final String TAG =  VodSettingFragment.class.getSimpleName();
    private EventBus mBus = EventBus.getDefault();
    private FirebaseAnalytics mFirebaseAnalytics;

    public static VodSettingFragment newInstance() {
        VodSettingFragment fragment = new VodSettingFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        // Subscribed only while resumed. onPause unregisters, so events posted while the fragment
        // is paused do not reach it.
        mBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    private class VodSettingAdapter extends BaseAdapter {
        /**
         * Row values in display order: position 0 is off and position 1 is on. getItem returns
         * these booleans.
         */
        private boolean [] mVodSettingList = {false, true};
        /**
         * Index of the checked row, or -1 while none is chosen. The save handler sends nothing at
         * -1.
         */
        private int mSelectPosition;

        public VodSettingAdapter () {
             mSelectPosition = -1;

            // Picks the row whose value equals the stored setting, so a stored true selects
            // position 1.
            for (int i = 0; i < mVodSettingList.length; i ++) {
                if (mVodSettingList[i] == MainSingleton.getInstance().getVodChannel()) {
                    mSelectPosition = i;
                    break;
                }
            }
        }

        /**
         * 1. reuse the convertView to save RAM
         * 2. ViewHolder to reduce findViewById wasting CPU resources
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_nav_settings, null);
                viewHolder = new ViewHolder();
                viewHolder.frame = (RelativeLayout) convertView.findViewById(R.id.nv_settings_item_frame);
                viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
                viewHolder.vodFlag = (TextView) convertView.findViewById(R.id.textView);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.vodFlag.setText(!mVodSettingList[position] ? getActivity().getResources().getString(R.string.off) : getActivity().getResources().getString(R.string.on));

            // Listeners are set again on every bind because a recycled row may now stand for
            // another position. Each closure captures the position it was bound with.
            viewHolder.frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row acts as a tap on its radio button.
                    viewHolder.radioButton.callOnClick();
                }
            });

            viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Rebinding all rows through notifyDataSetChanged lets the setChecked call
                    // below uncheck every row but the chosen one.
                    mSelectPosition = position;
                    notifyDataSetChanged();
                }
            });

            viewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            // The checked state comes only from mSelectPosition, so a recycled row never keeps the
            // check of the row it showed before.
            viewHolder.radioButton.setChecked(mSelectPosition == position);

            return convertView;
        }

        @Override
        public int getCount() {
            return mVodSettingList != null ? mVodSettingList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mVodSettingList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getSelectPosition () {
            return mSelectPosition;
        }

        private class ViewHolder {
            RelativeLayout frame;
            RadioButton radioButton;
            TextView vodFlag;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        View view = inflater.inflate(R.layout.fragment_device_settings, container, false);

        //setting hint
        TextView hintTextView = view.findViewById(R.id.setting_hint);
        hintTextView.setText(getActivity().getResources().getString(R.string.trendy_mode_hint));
        //input list view
        ListView listView = view.findViewById(R.id.list_view);
        final VodSettingAdapter adapter = new VodSettingAdapter();
        listView.setAdapter(adapter);

        view.findViewById(R.id.save_view).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is sent or logged while no row is selected, but the PAGE_MAINSCREEN
                // message below is posted either way.
                if (adapter != null && adapter.getSelectPosition() != -1) {
                    final boolean vodFlag = (boolean)adapter.getItem(adapter.getSelectPosition());
                    // Only the VOD argument is given, and every other argument of
                    // SetDevice.request is null.
                    SetDevice.request(null, vodFlag ? VideoTrayConstants.ON : VideoTrayConstants.OFF, null,null, null, null, null);

                    if (vodFlag) {
                        mFirebaseAnalytics.logEvent("EnableVOD", null);
                    } else
                        mFirebaseAnalytics.logEvent("DisableVOD", null);
                }

                MessageEvent m = new MessageEvent(VideoTrayConstants.PAGE_MAINSCREEN);
                mBus.post(m);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Subscribe
    public void onEvent(MessageEvent event) {

    }
}
