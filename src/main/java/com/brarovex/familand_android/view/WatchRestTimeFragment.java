/*
 * Lets the user turn a watch-time limit and a rest-time limit on or off, and pick each limit in
 * minutes from a time picker capped at two hours. Values are read from MainSingleton when the view
 * is built, and again whenever an MSG_PUBNUB_SET_DEVICE event arrives on EventBus, which is only
 * while the fragment is resumed. The picker callbacks update mWatchTime, mRestTime and their
 * labels. The save button sends both values through SetDevice, logs an analytics bucket for each
 * and posts a PAGE_MAINSCREEN event.
 */
package com.brarovex.familand_android.view;

import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.api.SetDevice;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WatchRestTimeFragment extends Fragment {

    private static final String TAG = WatchRestTimeFragment.class.getSimpleName();

    private EventBus mBus = EventBus.getDefault();

    /**
     * Every stored time is a count of minutes, so a picked hour becomes hourOfDay * 60, and / and
     * % turn minutes back into hours and minutes.
     */
    private final int HOUR_TO_MINUTE = 60;
    /**
     * Passed as setMax(MAX_HOUR, 0) to both pickers, so the largest selectable limit is 2:00, i.e.
     * 120 minutes.
     */
    private final int MAX_HOUR = 2;

    /**
     * Passed as setMin(0, MIN_MINUTE) to both pickers, so the smallest selectable limit is 0:01,
     * i.e. 1 minute.
     */
    private final int MIN_MINUTE = 1;

    private Switch mSwitchBtn;
    private RelativeLayout mSetTimeLayout;
    private RelativeLayout mWatchTimeLayout;
    private RelativeLayout mRestTimeLayout;
    private TextView mWatchTimeText;
    private TextView mRestTimeText;
    private Resources mRes;

    /**
     * Watch limit in minutes, where 0 means off; the load paths replace a stored 0 with a default
     * for display, and the save button writes 0 back only when the switch is unchecked.
     */
    private int mWatchTime;
    /**
     * Rest limit in minutes, handled the same way as mWatchTime.
     */
    private int mRestTime;
    private FirebaseAnalytics mFirebaseAnalytics;

    public WatchRestTimeFragment() {
        // Required empty public constructor
    }

    public static WatchRestTimeFragment newInstance() {
        return new WatchRestTimeFragment();
    }

    @Override
    public void onResume() {
        // Events are received only while the fragment is resumed; the matching unregister in
        // onPause keeps the instance from being registered twice, which EventBus rejects.
        mBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onEvent(final MessageEvent msg){
        // Only device-settings updates are handled here; every other message on the bus is
        // ignored.
        if (TextUtils.equals(msg.getMessageEvent(), VideoTrayConstants.MSG_PUBNUB_SET_DEVICE)) {
            // EventBus calls a plain @Subscribe method on the posting thread, so the view updates
            // are moved onto the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainSingleton instance = MainSingleton.getInstance();
                    mWatchTime = instance.getWatchTime();
                    mRestTime = instance.getRestTime();
                    // The switch is on and the panel shown when either stored limit is non-zero,
                    // and this is decided before zeros are replaced by defaults.
                    mSwitchBtn.setChecked(mWatchTime == 0 && mRestTime == 0? false : true);
                    mSetTimeLayout.setVisibility(mWatchTime == 0 && mRestTime == 0? View.GONE : View.VISIBLE);

                    // With both limits 0, the switch ends up off, but the hidden panel still shows
                    // the default values.
                    if (mWatchTime == 0) mWatchTime = VideoTrayConstants.DEFAULT_WATCH_TIME;
                    if (getMinsToHrAndMins(mWatchTime) != null){
                        // Under an hour only the minutes text is shown; otherwise hours and
                        // minutes are joined by a space, e.g. 95 shows the hours text for 1 and
                        // then the minutes text for 35.
                        if (getMinsToHrAndMins(mWatchTime)[0] == 0) {
                            mWatchTimeText.setText(String.format(mRes.getString(R.string.limited_minutes), getMinsToHrAndMins(mWatchTime)[1]));
                        } else {
                            String sHours = String.format(mRes.getString(R.string.limited_hours), getMinsToHrAndMins(mWatchTime)[0]);
                            String sMins = String.format(mRes.getString(R.string.limited_minutes), getMinsToHrAndMins(mWatchTime)[1]);
                            mWatchTimeText.setText(sHours+" "+sMins);
                        }
                    }

                    if (mRestTime == 0) mRestTime = VideoTrayConstants.DEFAULT_REST_TIME;
                    if (getMinsToHrAndMins(mRestTime) != null) {
                        if (getMinsToHrAndMins(mRestTime)[0] == 0) {
                            mRestTimeText.setText(String.format(mRes.getString(R.string.limited_minutes), getMinsToHrAndMins(mRestTime)[1]));
                        } else {
                            String sHours = String.format(mRes.getString(R.string.limited_hours), getMinsToHrAndMins(mRestTime)[0]);
                            String sMins = String.format(mRes.getString(R.string.limited_minutes), getMinsToHrAndMins(mRestTime)[1]);
                            mRestTimeText.setText(sHours+" "+sMins);
                        }
                    }
                }
            });
        }
    }

    /* @return ret[0]: remaining hours, ret[1]: remaining minutes */
    private int[] getMinsToHrAndMins(int minutes){
        // Splits a minute count by integer division and remainder, e.g. 95 gives {1, 35} and 120
        // gives {2, 0}; zero or negative input gives null, which is why callers check for null or
        // first swap 0 for a default.
        if(minutes > 0) {
            int hours = minutes / HOUR_TO_MINUTE;
            int min = minutes % HOUR_TO_MINUTE;
            return new int[]{hours, min};
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated, and none of the fields, pickers or
        // listeners below are set up.
        if(container == null) {
            return null;
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        View view = inflater.inflate(R.layout.fragment_watch_rest_time, container, false);
        mSwitchBtn = (Switch) view.findViewById(R.id.watch_rest_time_switch);
        mSetTimeLayout = (RelativeLayout) view.findViewById(R.id.set_time_layout);
        mWatchTimeLayout = (RelativeLayout) view.findViewById(R.id.watch_time_layout);
        mRestTimeLayout = (RelativeLayout) view.findViewById(R.id.rest_time_layout);
        Button saveBtn = (Button) view.findViewById(R.id.save_view);
        mWatchTimeText = (TextView) view.findViewById(R.id.watch_time);
        mRestTimeText = (TextView) view.findViewById(R.id.rest_time);
        // mRes has to be assigned before init() runs, because init() formats the labels from it.
        mRes = getActivity().getResources();

        // Flipping the switch only shows or hides the panel; the limits are set to zero only when
        // saving with the switch off.
        mSwitchBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSetTimeLayout.setVisibility(isChecked? View.VISIBLE : View.GONE);
            }
        });

        // init() has to run before the pickers are built, since they take their start hour and
        // minute from mWatchTime and mRestTime, and indexing into the split result needs those
        // values already made non-zero.
        init();

        final RangeTimePickerDialog watchTimePickerDialog = new RangeTimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                // The picked time is turned into minutes, e.g. 1:15 is stored as 75, and is kept
                // only in memory until the save button sends it.
                setWatchTime(hourOfDay * HOUR_TO_MINUTE + min);
                if(hourOfDay == 0){
                    // 0:00 shows the off string, any other time under an hour shows minutes only,
                    // and an hour or more shows hours and minutes.
                    mWatchTimeText.setText(min == 0? getResources().getString(R.string.off) : String.format(mRes.getString(R.string.limited_minutes), min));
                } else {
                    mWatchTimeText.setText(hourOfDay == 0 && min == 0? getResources().getString(R.string.off) : String.format(mRes.getString(R.string.limited_hours), hourOfDay) +" "+ String.format(mRes.getString(R.string.limited_minutes), min));
                }
            }
        }, getMinsToHrAndMins(mWatchTime)[0], getMinsToHrAndMins(mWatchTime)[1], true);
        watchTimePickerDialog.setMax(MAX_HOUR, 0);
        watchTimePickerDialog.setMin(0, MIN_MINUTE);
        watchTimePickerDialog.setTitle(R.string.watch_time_setting);

        final RangeTimePickerDialog restTimePickerDialog = new RangeTimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int min) {
                // Same conversion and labelling as the watch picker, applied to the rest limit.
                setRestTime(hourOfDay * HOUR_TO_MINUTE + min);
                if(hourOfDay == 0){
                    mRestTimeText.setText(min == 0? getResources().getString(R.string.off) : String.format(mRes.getString(R.string.limited_minutes), min));
                } else {
                    mRestTimeText.setText(hourOfDay == 0 && min == 0? getResources().getString(R.string.off) : String.format(mRes.getString(R.string.limited_hours), hourOfDay) +" "+ String.format(mRes.getString(R.string.limited_minutes), min));
                }
            }
        }, getMinsToHrAndMins(mRestTime)[0], getMinsToHrAndMins(mRestTime)[1], true);
        restTimePickerDialog.setMax(MAX_HOUR, 0);
        restTimePickerDialog.setMin(0, MIN_MINUTE);
        restTimePickerDialog.setTitle(R.string.rest_time_setting);

        mWatchTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchTimePickerDialog.show();
            }
        });
        mRestTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restTimePickerDialog.show();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchecked switch saves both limits as 0 and discards any picked values; with
                // the switch on, the current values, defaults included, are sent as they are.
                if (!mSwitchBtn.isChecked()) {
                    setWatchTime(0);
                    setRestTime(0);
                }
                // Both limits are sent as decimal strings; the remaining arguments are null.
                SetDevice.request(null, null, String.valueOf(mWatchTime), String.valueOf(mRestTime), null, null, null);

                // The buckets follow the picker range, with 0 as off and then 30-minute steps up
                // to the 120-minute maximum, e.g. 75 logs SetPlayTime61_90.
                if (mWatchTime == 0) {
                    mFirebaseAnalytics.logEvent("SetPlayTimeOff", null);
                } else if (mWatchTime <= 30) {
                    mFirebaseAnalytics.logEvent("SetPlayTime1_30", null);
                } else if (mWatchTime <= 60) {
                    mFirebaseAnalytics.logEvent("SetPlayTime31_60", null);
                } else if (mWatchTime <= 90) {
                    mFirebaseAnalytics.logEvent("SetPlayTime61_90", null);
                } else {
                    mFirebaseAnalytics.logEvent("SetPlayTime91_120", null);
                }

                // Unlike the watch time, a rest time of 0 logs no event at all.
                if (mRestTime != 0) {
                    if (mRestTime <= 30) {
                        mFirebaseAnalytics.logEvent("SetRestTime1_30", null);
                    } else if (mRestTime <= 60) {
                        mFirebaseAnalytics.logEvent("SetRestTime31_60", null);
                    } else if (mRestTime <= 90) {
                        mFirebaseAnalytics.logEvent("SetRestTime61_90", null);
                    } else {
                        mFirebaseAnalytics.logEvent("SetRestTime91_120", null);
                    }
                }

                // Posted right after the request call, without waiting for any reply from it.
                MessageEvent dataEvent = new MessageEvent(VideoTrayConstants.PAGE_MAINSCREEN);
                mBus.post(dataEvent);
            }
        });

        return view;
    }

    /**
     * Loads both limits from MainSingleton, sets the switch and the panel, then fills both labels,
     * the same steps the event handler repeats; it needs every view field and mRes already
     * assigned.
     */
    private void init(){
        MainSingleton instance = MainSingleton.getInstance();
        mWatchTime = instance.getWatchTime();
        mRestTime = instance.getRestTime();

        // setChecked fires the listener attached just before init(), which applies the same
        // visibility as the next line.
        mSwitchBtn.setChecked(mWatchTime == 0 && mRestTime == 0? false : true);
        mSetTimeLayout.setVisibility(mWatchTime == 0 && mRestTime == 0? View.GONE : View.VISIBLE);

        if (mWatchTime == 0) mWatchTime = VideoTrayConstants.DEFAULT_WATCH_TIME;
        if (getMinsToHrAndMins(mWatchTime) != null) {
            if (getMinsToHrAndMins(mWatchTime)[0] == 0) {
                mWatchTimeText.setText(String.format(mRes.getString(R.string.limited_minutes), getMinsToHrAndMins(mWatchTime)[1]));
            } else {
                String sHours = String.format(mRes.getString(R.string.limited_hours), getMinsToHrAndMins(mWatchTime)[0]);
                String sMins = String.format(mRes.getString(R.string.limited_minutes), getMinsToHrAndMins(mWatchTime)[1]);
                mWatchTimeText.setText(sHours + " " + sMins);
            }
        }

        if (mRestTime == 0) mRestTime = VideoTrayConstants.DEFAULT_REST_TIME;
        if (getMinsToHrAndMins(mRestTime) != null) {
            if (getMinsToHrAndMins(mRestTime)[0] == 0) {
                mRestTimeText.setText(String.format(mRes.getString(R.string.limited_minutes), getMinsToHrAndMins(mRestTime)[1]));
            } else {
                String sHours = String.format(mRes.getString(R.string.limited_hours), getMinsToHrAndMins(mRestTime)[0]);
                String sMins = String.format(mRes.getString(R.string.limited_minutes), getMinsToHrAndMins(mRestTime)[1]);
                mRestTimeText.setText(sHours + " " + sMins);
            }
        }
    }

    /**
     * Changes only the in-memory value; nothing reaches MainSingleton or the device until save.
     */
    private void setWatchTime(int value){
        mWatchTime = value;
    }

    private void setRestTime(int value){
        mRestTime = value;
    }
}
