/*
 * Registers this device's account as soon as the welcome screen is created, and enables the
 * add-device button only once registration succeeds or reports that the account already exists.
 * Results arrive as EventBus messages while the activity is resumed. Any other failure shows an
 * error dialog whose OK button retries the registration. Tapping the button opens
 * AddDeviceActivity in a fresh task.
 */
package com.brarovex.familand_android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.RegisterAnAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = WelcomeActivity.class.getSimpleName();

    private Button mAddDeviceButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mAddDeviceButton = (Button)findViewById(R.id.button_adddevice);
        mAddDeviceButton.setOnClickListener(this);
        // The button stays disabled until a registration result event enables it.
        mAddDeviceButton.setEnabled(false);

        // Sends the Android ID and device name; the outcome comes back later as a success or fail
        // MessageEvent.
        RegisterAnAccount.request(App.getAndroidId(), App.getAndroidName());
    }

    @Override
    protected void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id) {
            case R.id.button_adddevice:
            {
                Intent intent = new Intent();
                intent.setClass(this, AddDeviceActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the current task, so pressing back on
                // the next screen does not return to this welcome screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }

            default:
                break;
        }
    }

    @Subscribe
    public void onEvent(final MessageEvent msg){
        if (TextUtils.equals(msg.getMessageEvent(), VideoTrayConstants.MSG_API_REGISTER_ACCOUNT_SUCCESS)) {
            mAddDeviceButton.setEnabled(true);
        } else if (TextUtils.equals(msg.getMessageEvent(), VideoTrayConstants.MSG_API_REGISTER_ACCOUNT_FAIL)) {
            // "05006": the account is already registered
            if (msg.getExtraStringData().equals("05006")) {
                mAddDeviceButton.setEnabled(true);
            } else {
                // The dialog shows the returned error code; its OK handler sends the same
                // registration request again and then dismisses.
                VideoTrayUtility.showAlertDialog(this,
                        String.format(getString(R.string.error_code), msg.getExtraStringData()),
                        getString(R.string.register_account_fail),
                        getString(android.R.string.ok), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RegisterAnAccount.request(App.getAndroidId(), App.getAndroidName());
                                dialog.dismiss();
                            }
                        }, null, true);

                // The button stays disabled until a later result event turns it back on.
                mAddDeviceButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, instead of stepping back one screen.
        finishAffinity();
    }
}
