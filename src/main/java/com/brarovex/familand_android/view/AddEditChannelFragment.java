/*
 * Provides the form for creating or editing a custom channel, with a name, a channel number and a
 * description. The arguments choose the mode: "back" restores values saved before leaving the
 * form, "edit" loads the channel with the given number from MainSingleton, and otherwise the first
 * free number is used. OK sends CreateCustomChannel or EditCustomizedChannel and stays disabled
 * until a failure or an available-number update arrives. A channel create or delete notification
 * then either adds the saved YouTube link to the channel or fetches the channel list again.
 */
package com.brarovex.familand_android.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.intf.DialogCallback;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.AddVideoInCustomChannel;
import com.brarovex.familand_android.utility.api.CreateCustomChannel;
import com.brarovex.familand_android.utility.api.EditCustomizedChannel;
import com.brarovex.familand_android.utility.api.GetCustomChannelList;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddEditChannelFragment extends Fragment implements View.OnClickListener, DialogCallback {

    private static final String TAG = AddEditChannelFragment.class.getSimpleName();

    private Button mPositiveButton;
    private EditText mChannelName;
    private EditText mChannelNumber;
    private EditText mDescription;

    private ImageView mChNoEdit;

    private MainSingleton mMainSingleton;
    private EventBus mBus = EventBus.getDefault();
    /**
     * Channel whose number matches mChNo in edit mode; it is read only to fill the name and
     * description fields.
     */
    private Channel mCurrentChannel;

    /**
     * Number currently chosen for the channel. If no free number exists in add mode, it keeps its
     * previous value, which is 0 on a new fragment.
     */
    private int mChNo;
    /**
     * Number the channel had before editing. It is sent with the new number to
     * EditCustomizedChannel and persisted for back mode.
     */
    private int mOldChNo;
    private boolean mIsEdit = false;
    /**
     * True when the form is being restored. When set, it takes priority over edit in deciding how
     * the fields are filled.
     */
    private boolean mIsBack = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    static AddEditChannelFragment newInstance() {
        return new AddEditChannelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_add_edit_channel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered from view creation until onDestroy, so events are still received while the
        // fragment is stopped.
        // A view created again for the same fragment finds it still registered.
        if (!mBus.isRegistered(this)) {
            mBus.register(this);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        mMainSingleton = MainSingleton.getInstance();

        mPositiveButton = (Button) view.findViewById(R.id.button_create);
        mPositiveButton.setOnClickListener(this);
        mChannelName = (EditText) view.findViewById(R.id.edit_name);
        mChannelNumber = (EditText) view.findViewById(R.id.edit_number);
        mDescription = (EditText) view.findViewById(R.id.edit_description);
        mChNoEdit = (ImageView) view.findViewById(R.id.button_editable);
        mChNoEdit.setOnClickListener(this);

        if (getArguments() != null) {
            Bundle bundle = getArguments();

            // Both flags are read from the arguments. In back mode mIsEdit keeps its passed value,
            // so OK still edits if the trip away started from an edit.
            mIsEdit = bundle.getBoolean("edit", false);
            mIsBack = bundle.getBoolean("back", false);

            if (mIsBack) {
                // Restores the values stored by the number-edit button, plus the old number that
                // edit mode persisted, so an edit survives leaving the form and coming back.
                mChNo = VideoTrayUtility.getSaveTempChNo(getActivity());
                mOldChNo = VideoTrayUtility.getSaveOldChNo(getActivity());
                mChannelNumber.setText(String.valueOf(mChNo));
                mChannelName.setText(VideoTrayUtility.getSaveTempChName(getActivity()));
                mDescription.setText(VideoTrayUtility.getSaveTempChDescription(getActivity()));
            } else if (mIsEdit) {
                mChNo = getArguments().getInt(VideoTrayConstants.BUNDLE_CHANNEL_NO);
                mOldChNo = mChNo;
                // Persisted so that a later back restore can still recover the original number.
                VideoTrayUtility.setSaveOldChNo(getActivity(), mOldChNo);
                
                mChannelNumber.setText(String.valueOf(mChNo));

                // Takes the first channel in the custom list whose number matches.
                for (Channel ch : mMainSingleton.getCustomChannelList()) {
                    if (ch.getNo() == mChNo) {
                        mCurrentChannel = ch;
                        break;
                    }
                }

                mChannelName.setText(mCurrentChannel.getName());
                mDescription.setText(mCurrentChannel.getDescription());
            } else {
                // When every number is taken, a dialog reports the list is full; the number field
                // stays empty and mChNo is left unchanged.
                if (mMainSingleton.getAvailableChList().isEmpty()) {
                    VideoTrayUtility.showAlertDialog(getActivity(),
                            getString(R.string.custom_ch_full_msg),
                            getString(R.string.custom_ch_full_title),
                            getString(android.R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            null, true);
                } else {
                    // The first entry of the available list becomes the default number.
                    mChNo = mMainSingleton.getAvailableChList().get(0);
                    mChannelNumber.setText(String.valueOf(mMainSingleton.getAvailableChList().get(0)));
                }
            }

            mPositiveButton.setText(getString(android.R.string.ok));
        } else {
            mIsEdit = false;
            mIsBack = false;

            if (mMainSingleton.getAvailableChList().isEmpty()) {
                VideoTrayUtility.showAlertDialog(getActivity(),
                        getString(R.string.custom_ch_full_msg),
                        getString(R.string.custom_ch_full_title),
                        getString(android.R.string.ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        null, true);
            } else {
                mChNo = mMainSingleton.getAvailableChList().get(0);

                mChannelNumber.setText(String.valueOf(mMainSingleton.getAvailableChList().get(0)));
            }

            mPositiveButton.setText(getString(android.R.string.ok));
        }

        // Sets OK's starting state from the name filled in above: an empty name keeps it disabled.
        setPositiveButton(mChannelName.getText());

        // For the MY_FAVORITE_CHANNEL number, the number button and the name field are disabled,
        // while the description stays editable.
        if (mChNo == VideoTrayConstants.MY_FAVORITE_CHANNEL) {
            mChNoEdit.setEnabled(false);
            mChannelName.setEnabled(false);
        } else {
            mChNoEdit.setEnabled(true);
            mChannelName.setEnabled(true);
        }

        mChannelName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setPositiveButton(s);
            }
        });
    }

    private void setPositiveButton(CharSequence s) {
        // A null text leaves the button as it is; otherwise OK is enabled only for a non-empty
        // name.
        if (s != null) {
            mPositiveButton.setEnabled(s.length() > 0);
        }
    }

    @Override
    public void onClick(View v) {
        MessageEvent event = null;
        switch (v.getId()) {
            case R.id.button_create: {
                // Disabled at once so that repeat taps send nothing more; onEvent re-enables it on
                // a failure or an available-number update.
                mPositiveButton.setEnabled(false);
                if (!mIsEdit) {
                    // In the YouTube flow, the chosen number is also stored in MainSingleton.
                    if (mMainSingleton.getCallByYoutube()) {
                        mMainSingleton.setSaveChannel(mChNo);
                    }
                    // The number is sent as the field's text here, while edit mode parses it to an
                    // int; the last argument is passed as an empty string.
                    CreateCustomChannel.request(
                            App.getAndroidId(),
                            mMainSingleton.getDevice().getUuid(),
                            mChannelNumber.getText().toString(),
                            VideoTrayConstants.CHANNEL_TYPE_CUSTOM,
                            mChannelName.getText().toString(),
                            mDescription.getText().toString(),
                            ""
                    );
                } else {
                    // Sends the old number together with the number now in the field, so a channel
                    // can be renumbered; Integer.valueOf requires the field to hold a valid int.
                    EditCustomizedChannel.request(
                            App.getAndroidId(),
                            mMainSingleton.getDevice().getUuid(),
                            mOldChNo,
                            Integer.valueOf(mChannelNumber.getText().toString()),
                            mChannelName.getText().toString(),
                            mDescription.getText().toString()
                    );

                }
            }
            break;

            case R.id.button_editable: {
                // With every number taken the field is empty and there is no number to pick.
                if (mChannelNumber.getText().length() == 0) {
                    break;
                }
                // Stores the current field values that back mode reads when this form is shown
                // again.
                VideoTrayUtility.setSaveTempChNo(getActivity(), Integer.valueOf(mChannelNumber.getText().toString()));
                VideoTrayUtility.setSaveTempChName(getActivity(), mChannelName.getText().toString());
                VideoTrayUtility.setSaveTempChDescription(getActivity(), mDescription.getText().toString());

                String ev = "";
                // The event string records whether the form is adding or editing; this fragment's
                // own onEvent matches neither string.
                if (!mIsEdit) {
                    ev = VideoTrayConstants.PAGE_ADD_TO_CHOOSE_CHANNEL;
                } else {
                    ev = VideoTrayConstants.PAGE_EDIT_TO_CHOOSE_CHANNEL;
                }

                event = new MessageEvent(ev);
                // The current number travels with the event as its extra int.
                event.setExtraIntData(Integer.valueOf(mChannelNumber.getText().toString()));
            }
            break;
            default:
                break;
        }

        // Only the number-edit branch creates an event; OK posts nothing and waits for the API
        // results to arrive as events.
        if (event != null) {
            mBus.post(event);
        }
    }

    @Override
    public void onDestroy() {
        mBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void positiveCallback() {
    }

    @Override
    public void negativeCallback() {
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        String ev = event.getMessageEvent();
        if (TextUtils.equals(ev, VideoTrayConstants.MSG_PUBNUB_CREATE_CUSTOM_CHANNEL)
                || TextUtils.equals(ev, VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL)) {
            // In the YouTube flow, the saved video link and its extracted YouTube ID are added to
            // channel mChNo, and the addition is logged to analytics as DefineListContent;
            // otherwise the custom channel list is fetched again for the device.
            if (mMainSingleton.getCallByYoutube()) {
                AddVideoInCustomChannel.request(App.getAndroidId(), mMainSingleton.getDevice().getUuid(), mChNo,
                        mMainSingleton.getSaveVideoLink(), VideoTrayUtility.getYouTubeId(mMainSingleton.getSaveVideoLink()));

                Bundle bundle = new Bundle();
                bundle.putString("YouTubeCategory", "video");
                bundle.putString("YouTubeID", VideoTrayUtility.getYouTubeId(MainSingleton.getInstance().getSaveVideoLink()));
                mFirebaseAnalytics.logEvent("DefineListContent", bundle);

            } else {
                GetCustomChannelList.request(mMainSingleton.getDevice().getUuid());
            }
        } else if (TextUtils.equals(ev, VideoTrayConstants.MSG_API_CREATE_CUSTOM_CHANNEL_FAIL)
                || TextUtils.equals(ev, VideoTrayConstants.MSG_API_EDIT_CUSTOM_CHANNEL_FAIL)
                || TextUtils.equals(ev, VideoTrayConstants.MSG_UPDATE_AVAILABLE_CH)) {
            // Resets the number to the first free one, if any is left, and re-enables OK.
            if (!mMainSingleton.getAvailableChList().isEmpty()) {
                mChNo = mMainSingleton.getAvailableChList().get(0);
                mChannelNumber.setText(String.valueOf(mMainSingleton.getAvailableChList().get(0)));
            }
            // OK is re-enabled whether or not a free number was found.
            mPositiveButton.setEnabled(true);
        }
    }
}
