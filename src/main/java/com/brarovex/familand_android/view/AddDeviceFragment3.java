/*
 * Takes a six-character pair code and starts pairing from the add-device wizard. OK stays disabled
 * until the code has exactly six characters. A tap sends PairWithDevice only while the shared
 * MainSingleton pairing flag is clear, and sets the flag first; AddDeviceActivity clears it when
 * the pairing or device-list results arrive. Tapping the code field toggles the soft keyboard and
 * hides the button row while the keyboard is up. A MSG_DISMISS_KEYBOARD event, received between
 * onStart and onStop, closes the keyboard if it is up and otherwise acts as a back press on the
 * host activity.
 */
package com.brarovex.familand_android.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.api.PairWithDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddDeviceFragment3 extends Fragment {
    /**
     * Tracks whether this fragment last opened the keyboard. It is set at once on opening but
     * cleared only 500 ms after closing, so a tap inside that window takes the closing branch
     * again.
     */
    private boolean isShowKeyboard = false;

    private PincodeEditText mPinCode;
    private Button mCancel;
    private Button mOK;
    private RelativeLayout mButtons;
    private EventBus mBus = EventBus.getDefault();

    public static AddDeviceFragment3 newInstance() {
        return new AddDeviceFragment3();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_add_device3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPinCode = (PincodeEditText) view.findViewById(R.id.pin_code);
        mPinCode.requestFocus();

        mButtons = (RelativeLayout) view.findViewById(R.id.wizard_control_buttons);
        mCancel = (Button) view.findViewById(R.id.wizard_cancel_button);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel ends the whole wizard activity instead of stepping back one page.
                getActivity().finish();
            }
        });

        mOK = (Button) view.findViewById(R.id.wizard_next_button);
        mOK.setEnabled(false);
        mOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared flag blocks a second request while one is pending, for example when
                // OK is tapped twice.
                if (!MainSingleton.getInstance().getIsPairing()) {
                    MainSingleton.getInstance().setIsPairing(true);
                    PairWithDevice.request(App.getAndroidId(), mPinCode.getText().toString());
                }
            }
        });

        mPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: five characters keep OK disabled, the sixth enables it, and deleting
                // one disables it again.
                mOK.setEnabled(s.length() == 6);
            }
        });

        mPinCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!isShowKeyboard) {
                    isShowKeyboard = true;
                    changeView(isShowKeyboard);

                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

                    // delay a little avoid lift button immediately.
                    v.postDelayed(new Runnable() {
                        public void run() {
                            isShowKeyboard = false;
                        }
                    }, 500);

                    changeView(false);
                }
            }
        });
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event.getMessageEvent().equals(VideoTrayConstants.MSG_DISMISS_KEYBOARD)) {
            if (isShowKeyboard) {
                // Simulates a tap on the code field, which runs its closing branch and shows the
                // button row again.
                mPinCode.callOnClick();
            } else {
                // With no keyboard up, the event becomes a back press, so AddDeviceActivity pages
                // back or finishes.
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mBus.register(this);
    }

    @Override
    public void onStop() {
        mBus.unregister(this);
        super.onStop();
    }

    private void changeView(boolean gone) {
        // GONE removes the row from the layout as well as hiding it.
        mButtons.setVisibility(gone ? View.GONE : View.VISIBLE);
    }
}
