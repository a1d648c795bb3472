/*
 * Runs a paged add-device wizard and handles the pairing results that arrive as MessageEvent posts
 * on the default EventBus while the activity is resumed. AddDeviceFragment3 sends the pairing
 * request and first sets the shared MainSingleton pairing flag. A pairing success here starts a
 * device-list request, and only a device-list success opens MainActivity. Network errors, pairing
 * failures and both device-list outcomes clear the flag again. Back navigation, from the system or
 * the on-screen back button, moves the pager back one page and finishes the activity on the first
 * page.
 */
package com.brarovex.familand_android.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.adapter.WizardFragmentPagerAdapter;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.GetDeviceList;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddDeviceActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = AddDeviceActivity.class.getSimpleName();

    private ViewPager mViewPager;
    private WizardFragmentPagerAdapter mPagerAdapter;

    private EventBus mBus = EventBus.getDefault();
    /**
     * Index of the page last selected in the pager, set only by the page-change listener;
     * onBackPressed reads it to choose between paging back and finishing.
     */
    private int mCurrentPageIndex = 0;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_device);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mPagerAdapter = new WizardFragmentPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.pager_layout);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps mCurrentPageIndex in step with both swipes and setCurrentItem calls, because
        // onBackPressed depends on it.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        findViewById(R.id.back_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Registered only between onResume and onPause, so results posted while the activity is
        // paused are not delivered here.
        mBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        if (TextUtils.equals(event.getMessageEvent(), VideoTrayConstants.NETWORK_ERROR)) {
            // If a network error arrives while the device is online, it is treated as the server
            // not answering. The dialog only dismisses, and the failure is logged to analytics as
            // ServerError.
            if (VideoTrayUtility.isOnline(this)) {
                VideoTrayUtility.showAlertDialog(this,
                        getString(R.string.server_no_response),
                        getString(R.string.network_error_title),
                        getString(android.R.string.ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VideoTrayUtility.dismissDialog(dialog);
                            }
                        },
                        VideoTrayConstants.TAG_SERVER_NO_RESPONSE, true
                );
                mFirebaseAnalytics.logEvent("ServerError", null);
            } else {
                VideoTrayUtility.showAlertDialog(this,
                        getString(R.string.network_unconnected),
                        getString(R.string.network_error_title),
                        getString(android.R.string.ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no connection, only the positive button acts: it clears the
                                // whole task with finishAffinity and starts again at InitActivity.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    VideoTrayUtility.dismissDialog(dialog);
                                    finishAffinity();
                                    Intent intent = new Intent(AddDeviceActivity.this, InitActivity.class);
                                    startActivity(intent);
                                }
                            }
                        },
                        VideoTrayConstants.TAG_NETWORK_ERROR, false);
            }

            // Clears the flag that AddDeviceFragment3 set before sending the pairing request, so
            // its OK button can start a new attempt.
            MainSingleton.getInstance().setIsPairing(false);
        } else if (event.getMessageEvent().equals(VideoTrayConstants.MSG_API_PAIR_WITH_DEVICE_SUCCESS)) {
            // Pairing alone does not leave the wizard. The flag stays set while the device list
            // for this Android ID is fetched, and the next step is triggered by that result.
            GetDeviceList.request(App.getAndroidId());
        } else if (event.getMessageEvent().equals(VideoTrayConstants.MSG_API_PAIR_WITH_DEVICE_FAIL)) {
            VideoTrayUtility.showAlertDialog(this,
                    getString(R.string.paircode_error),
                    getString(R.string.paircode_error_title),
                    getString(android.R.string.ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    null, true);
            MainSingleton.getInstance().setIsPairing(false);
        } else if (event.getMessageEvent().equals(VideoTrayConstants.MSG_API_GET_DEVICE_LIST_SUCCESS)) {
            // MainActivity is started on top, and this activity is not finished.
            startActivity(new Intent(this, MainActivity.class));
            MainSingleton.getInstance().setIsPairing(false);
        } else if (event.getMessageEvent().equals(VideoTrayConstants.MSG_API_GET_DEVICE_LIST_FAIL)) {
            VideoTrayUtility.showAlertDialog(this,
                    String.format(getString(R.string.error_code), event.getExtraStringData()),
                    getString(R.string.get_device_fail),
                    getString(android.R.string.ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    null, true
            );
            MainSingleton.getInstance().setIsPairing(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: on index 2, back scrolls smoothly to index 1; on index 0 the activity finishes.
        if (mCurrentPageIndex != 0) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The on-screen back button behaves exactly like the system back key.
        if (v.getId() == R.id.back_button) {
            onBackPressed();
        }
    }
}
