/*
 * Startup screen that decides where the app goes next. Each onResume runs a chain: it shows the
 * app version, checks the storage permission, checks the network and posts the agreement request.
 * The results return as EventBus messages handled in onEvent, which either shows the agreement
 * dialog or requests the device list. The device-list result then opens MainActivity when devices
 * are found, or WelcomeActivity when the list is empty or the request fails. Registration is tied
 * to onResume and onPause, so messages posted while the activity is paused are not delivered here.
 */
package com.brarovex.familand_android.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.Agreement;
import com.brarovex.familand_android.utility.api.GetDeviceList;
import com.brarovex.familand_android.utility.api.GetDeviceSetting;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InitActivity extends Activity {

    private final String TAG = InitActivity.class.getSimpleName();

    private FirebaseAnalytics mFirebaseAnalytics;

    private TextView mVersionText;

    private EventBus mBus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_init);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.logEvent("FirstLaunch", null);

        // Registered on every resume and unregistered in onPause; the two calls have to stay
        // paired, because EventBus throws when an already registered subscriber registers again.
        mBus.register(this);

        mVersionText = (TextView) findViewById(R.id.welcome_version);

        getCurrentVersion();

        getPermissions();
    }

    private void getCurrentVersion() {

        PackageManager pm = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the label keeps its layout text and the error is only
            // logged.
            mVersionText.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    private void getPermissions() {

        String[] check = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Only when the permission is already held does startup go on to the network check;
        // otherwise the user is asked, or only offered to close the screen.
        if (!VideoTrayUtility.hasPermissions(InitActivity.this, check)) {

            // On the first launch, the permission is requested without any further check.
            if (VideoTrayUtility.isFirstAskPermission(InitActivity.this)) {

                ActivityCompat.requestPermissions(this,
                        check,
                        0);
            } else {

                // After a denial, the rationale check returns true while the system will still
                // prompt; when it returns false, the only choice offered is closing the activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, check[0])) {
                    ActivityCompat.requestPermissions(this,
                            check,
                            0);
                } else {

                    VideoTrayUtility.showAlertDialog(
                            this,
                            getString(R.string.need_permission),
                            null,
                            getString(android.R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    InitActivity.this.finish();
                                }
                            },
                            null,
                            false);
                }
            }
        } else {
            checkNetwork();
        }
    }

    private void getAgreement() {
        Agreement.request(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {

        switch (requestCode) {

            // Matches request code 0 used in getPermissions. This only clears the first-ask flag
            // and logs a denial; the permission prompt pauses the activity, so returning to it
            // runs onResume and getPermissions again.
            case 0:

                VideoTrayUtility.setFirstAskPermission(this, false);

                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "PERMISSION_DENIED");
                }

                break;
        }
    }

    private void checkNetwork() {

        // Retry repeats the check through a new dialog each time; Exit calls finishAffinity, which
        // finishes every activity of this task below and including this one.
        if (VideoTrayUtility.isOnline(this)) {
            getAgreement();
        } else {
            VideoTrayUtility.showAlertDialog(
                    this,
                    getString(R.string.network_unconnected),
                    getString(R.string.network_error_title),
                    getString(R.string.retry),
                    getString(R.string.exit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                checkNetwork();
                            } else {
                                finishAffinity();
                            }
                        }
                    }, null,
                    false);
        }
    }

    @Subscribe
    public void onEvent(MessageEvent event) {

        String msg = event.getMessageEvent();

        // Reported when the server gives no answer: the dialog's OK closes this activity, and a
        // "ServerError" analytics event is logged.
        if (TextUtils.equals(msg, VideoTrayConstants.NETWORK_ERROR)) {

            VideoTrayUtility.showAlertDialog(
                    InitActivity.this,
                    getString(R.string.server_no_response),
                    getString(R.string.network_error_title),
                    getString(android.R.string.ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            InitActivity.this.finish();
                        }
                    },
                    null,
                    true);

            mFirebaseAnalytics.logEvent("ServerError", null);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_FAIL)) {

            Intent intent = new Intent(InitActivity.this,
                    WelcomeActivity.class);
            startActivity(intent);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_SUCCESS)) {

            // Set current pair status to true
            VideoTrayUtility.setBindDevice(InitActivity.this, true);

            // GetDeviceSetting reads the device uuid from MainSingleton, so the device must
            // already be stored there when this message arrives.
            GetDeviceSetting.request(MainSingleton.getInstance()
                    .getDevice().getUuid());

            Intent intent = new Intent(InitActivity.this,
                    MainActivity.class);
            startActivity(intent);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_EMPTY)) {

            // The flag is true only if an earlier launch found a device. It is cleared before the
            // prompt, so the re-add prompt appears once; the next empty list goes straight to
            // WelcomeActivity.
            if (VideoTrayUtility.isBindDevice(InitActivity.this)) {

                // Set current pair status to false
                VideoTrayUtility.setBindDevice(InitActivity.this, false);

                // Prompting you to re-add the device
                VideoTrayUtility.showAlertDialog(
                        InitActivity.this,
                        getString(R.string.re_add_device),
                        null,
                        getString(android.R.string.ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(InitActivity.this,
                                        WelcomeActivity.class);
                                startActivity(intent);
                            }
                        },
                        null,
                        true);

            } else {

                Intent intent = new Intent(InitActivity.this,
                        WelcomeActivity.class);
                startActivity(intent);
            }

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_POST_AGREEMENT_SUCCESS)) {

            // No new agreement version: the device list is requested only if the user has already
            // allowed the agreement; otherwise the dialog is shown with the version and URL stored
            // earlier.
            boolean allow = VideoTrayUtility.getAgreementAllowPreference(
                    InitActivity.this);
            if (allow) {
                GetDeviceList.request(App.getAndroidId());
            } else {

                int dialogVersion = VideoTrayUtility.getAgreementVersionPreference(
                        InitActivity.this);
                String url = VideoTrayUtility.getAgreementUrl(
                        InitActivity.this);

                VideoTrayUtility.showAgreementDialog(
                        InitActivity.this,
                        dialogVersion,
                        url);
            }

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_POST_AGREEMENT_SUCCESS_HAS_NEW)) {

            String url = "https://terms-store.example/production/" + event.getExtraStringData();
            // Saved so that the plain-success path can show the same URL later through
            // getAgreementUrl.
            VideoTrayUtility.setAgreementUrl(InitActivity.this, url);

            int eventVersion = event.getExtraIntData();
            int preferenceVersion = VideoTrayUtility.getAgreementVersionPreference(
                    InitActivity.this);

            // E.g. stored version 2 and event version 2 with allow set requests the device list;
            // event version 3 shows the dialog whatever the allow flag says.
            if (eventVersion == preferenceVersion) {

                boolean allow = VideoTrayUtility.getAgreementAllowPreference(
                        InitActivity.this);
                if (allow) {
                    GetDeviceList.request(App.getAndroidId());
                } else {
                    VideoTrayUtility.showAgreementDialog(
                            this,
                            eventVersion,
                            url);
                }
            } else {
                VideoTrayUtility.showAgreementDialog(
                        this,
                        eventVersion,
                        url);
            }

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_POST_AGREEMENT_FAIL)) {
            // When the agreement request fails, startup goes on only for a user who allowed the
            // agreement before; otherwise no further step starts from here.
            boolean allow = VideoTrayUtility.getAgreementAllowPreference(
                    InitActivity.this);
            if (allow) {
                GetDeviceList.request(App.getAndroidId());
            }
        }
    }

    @Override
    protected void onPause() {

        // Unregistered before super.onPause, the reverse of the order used in onResume.
        mBus.unregister(this);

        super.onPause();
    }
}
