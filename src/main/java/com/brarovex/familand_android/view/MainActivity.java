/*
 * Hosts the pages of the main screen in one fragment container and drives navigation as a
 * page-number state machine rather than a fragment back stack. Every page change goes through
 * showFragment: it swaps the fragment when the class differs, records the page in a field and in
 * MainSingleton, and then rebuilds the options menu and toolbar through updateMenuItem and
 * updateDrawerIcon. Fragments, API helpers and PubNub talk to it through EventBus MessageEvents
 * handled in onEvent, and toolbar actions post events back to those listeners. Pages can only
 * change after onResume clears mPause, and onResume also registers the bus and starts the
 * device-list then device-setting request chain.
 */
package com.brarovex.familand_android.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.controller.DBController;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.CustomizedChannel;
import com.brarovex.familand_android.model.Device;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.utility.Config;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.AddVideoInCustomChannel;
import com.brarovex.familand_android.utility.api.GetCustomChannelList;
import com.brarovex.familand_android.utility.api.GetDeviceList;
import com.brarovex.familand_android.utility.api.GetDeviceSetting;
import com.brarovex.familand_android.utility.api.GetFavoriteChannelVideoList;
import com.brarovex.familand_android.utility.api.GetOfficialChannelList;
import com.brarovex.familand_android.utility.api.ModifyNickname;
import com.brarovex.familand_android.utility.network.ResultCodeValue;
import com.brarovex.familand_android.utility.pubnub.PubNubCall;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves both as the navigation drawer menu listener and as the click listener for the toolbar
 * buttons and drawer rows; onClick dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private ImageView mBgImage;
    private ImageView mMask;
    private Toolbar mToolbar;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Options menu captured in onCreateOptionsMenu. It stays null until the system creates the
     * menu, and updateMenuItem skips menu changes while it is null.
     */
    private Menu mMenu;
    private ImageView mBackView;
    private TextView mTitle;
    private ImageView mCloseView;
    private SearchView mSearchView;
    private CheckBox mCheckBox;
    private TextView mConfirmDelete;
    private TextView mUserName;

    private DBController mDBController;

    /**
     * Current tab of the main screen. It is set from the "tab" intent extra in onResume and by tab
     * events, handed to a newly created ChannelMainFragment, and read when backing out of channel
     * edit to choose VOD or custom detail.
     */
    private String mCurrentTab = VideoTrayConstants.PAGE_CUSTOM_CHANNEL;
    /**
     * Page constant of the fragment now shown. It drives onBackPressed, the menu contents and the
     * toolbar state, and onResume restores it from MainSingleton.
     */
    private int mCurrentPage = VideoTrayConstants.MAINPAGE_MAINSCREEN;
    /**
     * Page that was current when settings was opened, so back from settings returns there.
     */
    private int mBeforeSettingPage;
    /**
     * Number of the channel being viewed or edited. It is set from event extras and reused for
     * detail arguments, the toolbar title and the video list that updateMenuItem inspects.
     */
    private int mCurrentChNo;
    /**
     * True from construction until onResume and again after onPause. While it is true,
     * showFragment returns at once.
     */
    private boolean mPause = true;
    /**
     * Number of videos selected on the delete page, as last reported by MSG_DELETE_SELECT_COUNT.
     * It is reset to 0 when leaving custom detail and after a successful delete.
     */
    private int deleteSelectCount;

    /**
     * Process-wide default EventBus. This activity is registered on it only between onResume and
     * onPause.
     */
    private EventBus mBus = EventBus.getDefault();
    /**
     * Paired device taken from MainSingleton. onCreate finishes the activity when it is null, so
     * later code reads its name without a null check.
     */
    private Device mDevice;

    private TextView mWatchRestTime;
    private TextView mVodConnect;
    private TextView mDrawerDeviceName;
    private RelativeLayout mWatchRestTimeLayout;
    private RelativeLayout mVodConnectLayout;
    private RelativeLayout mDeviceLayout;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Set when a channel was just created from a YouTube share. The following add-video success
     * then shows the channel-created dialog instead of the plain video-saved toast.
     */
    private boolean mShowCreateToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Nothing on this screen works without a paired device, so the activity closes. The return
        // skips the view setup below, which dereferences mDevice.
        mDevice = MainSingleton.getInstance().getDevice();
        if (mDevice == null) {
            finish();
            return;
        }

        mDBController = DBController.getInstance(this);
        mBgImage = findViewById(R.id.main_bg);
        mMask = findViewById(R.id.mask);

        mToolbar = findViewById(R.id.main_toolbar);

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title is drawn by the custom mTitle view rather than by the action bar.
        actionBar.setDisplayShowTitleEnabled(false);

        mTitle = findViewById(R.id.device_name);
        mTitle.setText(mDevice.getName());

        mCheckBox = findViewById(R.id.checkbox);
        // The header checkbox only broadcasts select-all or unselect-all. The listening fragment
        // replies with MSG_DELETE_SELECT_COUNT, and onEvent then sets the checkbox state and the
        // count label from that reply.
        mCheckBox.setOnClickListener(v -> {
            boolean checked = ((CheckBox)v).isChecked();

            MessageEvent event;
            if (checked) {
                event = new MessageEvent(VideoTrayConstants.MSG_DELETE_SELECT_ALL);
                mBus.post(event);

            } else {
                event = new MessageEvent(VideoTrayConstants.MSG_DELETE_UNSELECT_ALL);
                mBus.post(event);

            }
        });

        mSearchView = findViewById(R.id.search_view);

        mConfirmDelete = findViewById(R.id.confirm_delete);
        mConfirmDelete.setOnClickListener(this);
        mUserName = findViewById(R.id.text_username);

        mBackView = findViewById(R.id.back_button);
        mBackView.setOnClickListener(this);
        mCloseView = findViewById(R.id.close_button);
        mCloseView.setOnClickListener(this);

        mWatchRestTimeLayout = findViewById(R.id.watch_rest_time_layout);
        mWatchRestTimeLayout.setOnClickListener(this);
        mWatchRestTime = findViewById(R.id.watch_rest_time);

        mVodConnectLayout = findViewById(R.id.vod_connect_layout);
        mVodConnectLayout.setOnClickListener(this);
        mVodConnect = findViewById(R.id.vod_connect);

        mDeviceLayout = findViewById(R.id.device_layout);
        mDeviceLayout.setOnClickListener(this);
        // The drawer row reuses the id device_name. Scoping the lookup to mDeviceLayout returns
        // the drawer's copy instead of the toolbar title found earlier.
        mDrawerDeviceName = mDeviceLayout.findViewById(R.id.device_name);
        mDrawerDeviceName.setText(mDevice.getName());

        // Both callbacks return false, which leaves the SearchView's default query handling in
        // place.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Ties the hamburger icon to the drawer and logs each opening to Firebase Analytics.
        // updateDrawerIcon later turns the indicator off and locks the drawer on inner pages.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                mFirebaseAnalytics.logEvent("DrawerOpen", null);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the indicator match the drawer's current open state once the toggle is attached.
        mDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mFirebaseAnalytics.logEvent("MainScreen", null);

        // Must be cleared before the showFragment call at the end of this method, which would
        // otherwise return without showing anything.
        mPause = false;

        // PubNub
        PubNubCall.getInstance().startPubNub();

        // Registering here means events posted while the activity is paused do not reach it.
        // unregister in onPause is the matching call, and EventBus throws if a subscriber
        // registers twice.
        mBus.register(this);

        // Starts a request chain. Device-list success requests the device settings, and settings
        // success updates the drawer labels in setDeviceSetting. An empty or failed list sends the
        // user to WelcomeActivity.
        GetDeviceList.request(App.getAndroidId());

        MainSingleton.getInstance().setNeedRefreshOfficialList(true);

        // Restores the page that showFragment last saved in MainSingleton, so returning to the
        // activity reopens that page. A "tab" intent extra overrides the stored tab before the
        // page is shown.
        mCurrentPage = MainSingleton.getInstance().getCurrentPage();
        if (getIntent().getStringExtra("tab") != null) {
            mCurrentTab = getIntent().getStringExtra("tab");
        }

        showFragment(mCurrentPage);
    }

    @Override
    protected void onPause() {
        // Set first so that any showFragment triggered while pausing is ignored.
        mPause = true;
        PubNubCall.getInstance().stopPubNub();

        MainSingleton.getInstance().saveSortToPreference();

        // Pairs with the register call in onResume.
        mBus.unregister(this);

        VideoTrayUtility.setUpdateAt(App.getAppContext(), null);

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Back navigates between pages only when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // Back from either channel detail page returns to the main screen. Leaving custom
            // detail also clears the delete selection, so the checkbox label shows a count of 0.
            if (mCurrentPage == VideoTrayConstants.MAINPAGE_CHANNEL_DETAIL || mCurrentPage == VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL) {
                if (mCurrentPage == VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL) {
                    deleteSelectCount = 0;
                    mCheckBox.setChecked(false);
                    mCheckBox.setText(String.format(getString(R.string.already_selected), deleteSelectCount));
                }
                mBgImage.setVisibility(View.GONE);
                mMask.setVisibility(View.GONE);

                showFragment(VideoTrayConstants.MAINPAGE_MAINSCREEN);

            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_CHANNEL_ADD) {
                // When add-channel was reached from a YouTube share, back finishes this task's
                // activities. It then restarts AddFromYoutubeActivity in a new task, passing the
                // saved video link as EXTRA_TEXT, instead of returning to the main screen.
                if (!MainSingleton.getInstance().getCallByYoutube()) {
                    mBgImage.setVisibility(View.GONE);
                    mMask.setVisibility(View.GONE);

                    showFragment(VideoTrayConstants.MAINPAGE_MAINSCREEN);
                } else {
                    finishAffinity();
                    Intent intent = new Intent(this, AddFromYoutubeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Intent.EXTRA_TEXT, MainSingleton.getInstance().getSaveVideoLink());
                    startActivity(intent);
                }

            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_CHANNEL_ADD_CHOOSE_CH) {
                // Back from the channel-number chooser returns to the add form with "back" true
                // and "edit" false. These arguments reach the form only if showFragment creates a
                // new fragment.
                Bundle args = new Bundle();
                args.putBoolean("back", true);
                args.putBoolean("edit", false);
                showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_ADD, args);

            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_CHANNEL_EDIT_CHOOSE_CH) {
                // Same as the add case, but it returns to the edit form with "edit" true.
                Bundle args = new Bundle();
                args.putBoolean("back", true);
                args.putBoolean("edit", true);
                showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_EDIT, args);

            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_WATCH_AND_REST_TIME
                    || mCurrentPage == VideoTrayConstants.MAINPAGE_VOD_CONNECT
                    || mCurrentPage == VideoTrayConstants.MAINPAGE_DEVICE_DETAIL) {
                // Pages opened from the drawer close back to the main screen, reset the tab and
                // reopen the drawer. openDrawer must come after showFragment, because
                // updateDrawerIcon closes the drawers when it sets up the main screen.
                mBgImage.setVisibility(View.GONE);
                mMask.setVisibility(View.GONE);

                showFragment(VideoTrayConstants.MAINPAGE_MAINSCREEN);
                mCurrentTab = VideoTrayConstants.PAGE_CUSTOM_CHANNEL;

                mDrawerLayout.openDrawer(Gravity.LEFT);

            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_CHANNEL_EDIT) {
                // Back from editing returns to the detail of mCurrentChNo. It opens VOD detail
                // when the VOD tab is current and custom detail otherwise.
                Bundle args = new Bundle();
                args.putInt(VideoTrayConstants.BUNDLE_CHANNEL_NO, mCurrentChNo);
                if (TextUtils.equals(mCurrentTab, VideoTrayConstants.PAGE_CHANNEL_VOD)) {
                    args.putString(VideoTrayConstants.BUNDLE_CHANNEL_TYPE, Channel.CATEGORY_VOD);
                    showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_DETAIL, args);
                } else {
                    showFragment(VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL, args);
                }

            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_CUSTOM_VIDEO_DELETE) {
                // Leaving delete mode shows custom detail without arguments and tells the
                // listeners to cancel the selection.
                showFragment(VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL);

                MessageEvent event = new MessageEvent(VideoTrayConstants.MSG_DELETE_CANCEL);
                mBus.post(event);
            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_SETTING) {
                // Returns to whichever page showFragment recorded when settings was opened.
                showFragment(mBeforeSettingPage);
            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_MAINSCREEN) {
                // On the main screen, back finishes this activity and the activities beneath it in
                // the task that share its affinity.
                finishAffinity();
            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_ASSIGN_KEEP_CH
                    || mCurrentPage == VideoTrayConstants.MAINPAGE_YOUTUBE_CHANNEL_CHOOSE_CH) {
                // Outside a YouTube share these pages show the main screen and then finish the
                // task. Inside a share they restart AddFromYoutubeActivity with the saved link, as
                // the add-channel case does.
                if (!MainSingleton.getInstance().getCallByYoutube()) {
                    mBgImage.setVisibility(View.GONE);
                    mMask.setVisibility(View.GONE);

                    showFragment(VideoTrayConstants.MAINPAGE_MAINSCREEN);
                    finishAffinity();

                } else {
                    finishAffinity();

                    Intent intent = new Intent(this, AddFromYoutubeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(Intent.EXTRA_TEXT, MainSingleton.getInstance().getSaveVideoLink());
                    startActivity(intent);
                }

            } else {
                super.onBackPressed(); // goto system back method
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the full channel menu and strips the four detail-only items. updateMenuItem
        // later clears and rebuilds this same menu for each page.
        getMenuInflater().inflate(R.menu.menu_channel_detail, menu);
        mMenu = menu;
        mMenu.removeItem(R.id.action_sort);
        mMenu.removeItem(R.id.action_sort_old);
        mMenu.removeItem(R.id.action_delete);
        mMenu.removeItem(R.id.action_edit);
        // Pages that are already part of creating or assigning a channel hide add-channel as well.
        if (mCurrentPage == VideoTrayConstants.MAINPAGE_ASSIGN_KEEP_CH
                || mCurrentPage == VideoTrayConstants.MAINPAGE_CHANNEL_ADD
                || mCurrentPage == VideoTrayConstants.MAINPAGE_YOUTUBE_CHANNEL_CHOOSE_CH) {
            mMenu.removeItem(R.id.action_add_channel);
        }
        return super.onCreateOptionsMenu(mMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item is unchecked first, so after a sort choice only the chosen sort item shows as
        // checked.
        for (int i = 0; i < mMenu.size(); i++) {
            mMenu.getItem(i).setChecked(false);
        }

        if (id == R.id.action_edit) {
            // Opens the edit page for mCurrentChNo with "edit" true. The switch is posted 100 ms
            // later on this thread's Looper, so it runs after this callback has returned.
            final Bundle args = new Bundle();
            args.putInt(VideoTrayConstants.BUNDLE_CHANNEL_NO, mCurrentChNo);
            args.putBoolean("edit", true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_EDIT, args);
                }
            }, 100);

        } else if (id == R.id.action_delete) {
            // Tells the listeners to enter selection mode and, 100 ms later, switches to the
            // delete page, whose toolbar shows the selection checkbox.
            MessageEvent event = new MessageEvent(VideoTrayConstants.MSG_DELETE_VIDEO);
            mBus.post(event);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.showFragment(VideoTrayConstants.MAINPAGE_CUSTOM_VIDEO_DELETE);
                }
            }, 100);

        } else if (id == R.id.action_sort) {
            item.setChecked(true);

            // The sort choices only post an event. Reordering is left to the listeners, and
            // onPause saves MainSingleton's sort to preferences.
            MessageEvent event = new MessageEvent(VideoTrayConstants.MSG_CHANGE_SORT);
            mBus.post(event);

        } else if (id == R.id.action_sort_old) {
            item.setChecked(true);

            MessageEvent event = new MessageEvent(VideoTrayConstants.MSG_CHANGE_SORT_OLD);
            mBus.post(event);

        } else if (id == R.id.action_add_channel) {
            // Adding is refused with a cancelable dialog when MainSingleton has no available
            // channel numbers left. Otherwise the add form opens in create mode.
            mFirebaseAnalytics.logEvent("CreateChannel", null);
            if (MainSingleton.getInstance().getAvailableChList().isEmpty()) {
                VideoTrayUtility.showAlertDialog(this,
                        this.getString(R.string.custom_ch_full_msg),
                        this.getString(R.string.custom_ch_full_title),
                        this.getString(android.R.string.ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        null,
                        true);

            } else {
                Bundle args = new Bundle();
                args.putBoolean("edit", false);
                showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_ADD, args);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Any drawer menu item only closes the drawer. The drawer rows that have their own click
        // listeners navigate through onClick.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Receives every MessageEvent posted on the default bus. No thread mode is set, so EventBus
     * calls this on the posting thread. Several branches therefore wrap toasts, dialogs or label
     * updates in runOnUiThread so that work runs on the main thread.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        String msg = event.getMessageEvent();

        // A reachable network with a silent server gets a cancelable notice and an analytics log.
        // With no connectivity, the dialog cannot be cancelled, and OK finishes the task's
        // activities and restarts at InitActivity.
        if (TextUtils.equals(msg, VideoTrayConstants.NETWORK_ERROR)) {
            if (VideoTrayUtility.isOnline(MainActivity.this)) {
                VideoTrayUtility.showAlertDialog(MainActivity.this,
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
                        VideoTrayConstants.TAG_SERVER_NO_RESPONSE,
                        true);
                mFirebaseAnalytics.logEvent("ServerError", null);
            } else {
                VideoTrayUtility.showAlertDialog(MainActivity.this,
                        getString(R.string.network_unconnected),
                        getString(R.string.network_error_title),
                        getString(android.R.string.ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    VideoTrayUtility.dismissDialog(dialog);
                                    finishAffinity();

                                    Intent intent = new Intent(MainActivity.this, InitActivity.class);
                                    startActivity(intent);
                                }
                            }
                        },
                        VideoTrayConstants.TAG_NETWORK_ERROR,
                        false);
            }

        } else if (TextUtils.equals(msg, VideoTrayConstants.KEYS_QUOTA_NONE)) {
            // When the YouTube key quota is exhausted, a random device key is passed through
            // VideoTrayUtility.encode and replaces Config.YOUTUBE_API_KEY. The index (int)(random
            // * size) always falls in 0..size-1; with 3 keys and a random value of 0.7, 2.1
            // truncates to index 2. A null or empty list leaves the key unchanged.
            ArrayList<String> deviceKeys = MainSingleton.getInstance().getDeviceKeys();
            if (deviceKeys != null && deviceKeys.size() != 0) {
                Config.YOUTUBE_API_KEY = VideoTrayUtility.encode(deviceKeys.get((int) (Math.random() * deviceKeys.size())));// update API key
            }
        }

        // This chain is tested independently of the error chain above. Opening a channel stores
        // its number here and in MainSingleton. On the custom tab the help channel opens as VOD
        // detail and other channels as custom detail; on any other tab the channel opens as VOD
        // detail.
        if (TextUtils.equals(msg, VideoTrayConstants.PAGE_CHANNEL_DETAIL)) {
            mCurrentChNo = event.getExtraIntData();
            MainSingleton.getInstance().setEnterChannelNo(mCurrentChNo);

            Bundle args = new Bundle();
            args.putInt(VideoTrayConstants.BUNDLE_CHANNEL_NO, mCurrentChNo);

            if (TextUtils.equals(mCurrentTab, VideoTrayConstants.PAGE_CUSTOM_CHANNEL)) {
                if (mCurrentChNo == VideoTrayConstants.HELP_CHANNEL) {
                    args.putString(VideoTrayConstants.BUNDLE_CHANNEL_TYPE, Channel.CATEGORY_VOD);
                    showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_DETAIL, args);
                } else {
                    showFragment(VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL, args);
                }
            } else {
                args.putString(VideoTrayConstants.BUNDLE_CHANNEL_TYPE, Channel.CATEGORY_VOD);
                showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_DETAIL, args);
            }
        } else if (TextUtils.equals(msg, VideoTrayConstants.PAGE_CHANNEL_VOD)) {
            // The tab events only record the tab. It takes effect the next time a
            // ChannelMainFragment is created, or when backing out of channel edit.
            mCurrentTab = VideoTrayConstants.PAGE_CHANNEL_VOD;

        } else if (TextUtils.equals(msg, VideoTrayConstants.PAGE_CUSTOM_CHANNEL)) {
            mCurrentTab = VideoTrayConstants.PAGE_CUSTOM_CHANNEL;

        } else if (TextUtils.equals(msg, VideoTrayConstants.PAGE_MAINSCREEN)) {
            // Returns to the main screen, resets the tab to custom channels and opens the drawer.
            // openDrawer comes after showFragment, whose main-screen setup closes the drawers.
            mBgImage.setVisibility(View.GONE);
            mMask.setVisibility(View.GONE);

            showFragment(VideoTrayConstants.MAINPAGE_MAINSCREEN);
            mCurrentTab = VideoTrayConstants.PAGE_CUSTOM_CHANNEL;

            mDrawerLayout.openDrawer(Gravity.LEFT);

        } else if (TextUtils.equals(msg, VideoTrayConstants.PAGE_ADD_TO_CHOOSE_CHANNEL)) {
            // Passes the event's channel number to the chooser page as BUNDLE_CHANNEL_NO.
            int chNo = event.getExtraIntData();

            Bundle args = new Bundle();
            args.putInt(VideoTrayConstants.BUNDLE_CHANNEL_NO, chNo);
            showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_ADD_CHOOSE_CH, args);

        } else if (TextUtils.equals(msg, VideoTrayConstants.PAGE_EDIT_TO_CHOOSE_CHANNEL)) {
            // Same as the add chooser, but it opens the edit-flow chooser page.
            int chNo = event.getExtraIntData();

            Bundle args = new Bundle();
            args.putInt(VideoTrayConstants.BUNDLE_CHANNEL_NO, chNo);
            showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_EDIT_CHOOSE_CH, args);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_DELETE_SELECT_COUNT)) {
            // The reply carries the selected count and whether every item is selected. For
            // example, 3 of 5 selected gives an unchecked box, 3 in the label and a visible
            // confirm button; a count of 0 hides the button.
            deleteSelectCount = event.getExtraIntData();

            mCheckBox.setChecked(event.getExtraBooleanData());
            mCheckBox.setText(String.format(getString(R.string.already_selected), deleteSelectCount));
            mConfirmDelete.setVisibility(deleteSelectCount > 0 ? View.VISIBLE : View.GONE);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_CHOOSE_CHANNEL_RESULT)) {
            // A chosen channel sends the user back to whichever form opened the chooser. On any
            // other page the result is ignored.
            if (mCurrentPage == VideoTrayConstants.MAINPAGE_CHANNEL_ADD_CHOOSE_CH) {
                Bundle args = new Bundle();
                args.putBoolean("back", true);
                args.putBoolean("edit", false);
                showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_ADD, args);

            } else if (mCurrentPage == VideoTrayConstants.MAINPAGE_CHANNEL_EDIT_CHOOSE_CH) {
                Bundle args = new Bundle();
                args.putBoolean("back", true);
                args.putBoolean("edit", true);
                showFragment(VideoTrayConstants.MAINPAGE_CHANNEL_EDIT, args);
            }

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_MODIFY_CUSTOM_BACK_TO_MAINSCREEN)) {
            mBgImage.setVisibility(View.GONE);
            mMask.setVisibility(View.GONE);
            showFragment(VideoTrayConstants.MAINPAGE_MAINSCREEN);

            mCurrentTab = VideoTrayConstants.PAGE_CUSTOM_CHANNEL;

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS)) {
            // If creation came from a YouTube share, the saved link's video is added to the saved
            // channel next, and mShowCreateToast defers the success dialog to the add-video
            // success branch. Otherwise the main screen and the success dialog appear at once.
            mFirebaseAnalytics.logEvent("CreateChannelDone", null);
            if (MainSingleton.getInstance().getCallByYoutube()) {
                // The video id is extracted from the saved share link and sent along with the link
                // itself.
                String videoId = VideoTrayUtility.getYouTubeId(MainSingleton.getInstance().getSaveVideoLink());

                // inform API to add video into created channel
                AddVideoInCustomChannel.request(App.getAndroidId(),
                        MainSingleton.getInstance().getDevice().getUuid(),
                        MainSingleton.getInstance().getSaveChannel(),
                        MainSingleton.getInstance().getSaveVideoLink(),
                        videoId);

                mShowCreateToast = true;
            } else {
                mCurrentTab = VideoTrayConstants.PAGE_CUSTOM_CHANNEL;

                mBgImage.setVisibility(View.GONE);
                mMask.setVisibility(View.GONE);

                showFragment(VideoTrayConstants.MAINPAGE_MAINSCREEN);

                VideoTrayUtility.showAlertDialog(MainActivity.this,
                        this.getString(R.string.add_channel_success_msg),
                        this.getString(R.string.add_channel_success),
                        this.getString(android.R.string.ok),
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        null,
                        false);
            }

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_EDIT_CUSTOM_CHANNEL_SUCCESS)) {
            // refresh custom channel list
            GetCustomChannelList.request(MainSingleton.getInstance().getDevice().getUuid());

            // The edited channel's number comes from the event and becomes current, and its custom
            // detail is shown. If a ChannelDetailsFragment is already displayed it is kept, and
            // these arguments are not applied.
            mCurrentChNo = event.getExtraIntData();
            Bundle args = new Bundle();
            args.putInt(VideoTrayConstants.BUNDLE_CHANNEL_NO, mCurrentChNo);

            showFragment(VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL, args);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_DEL_CUSTOM_CHANNEL_SUCCESS)) {
            // nothing to do

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS)) {
            // After videos are deleted, the selection count is reset to 0 and the custom detail of
            // mCurrentChNo is shown again, which leaves delete mode.
            deleteSelectCount = 0;
            mCheckBox.setChecked(false);
            mCheckBox.setText(String.format(getString(R.string.already_selected), deleteSelectCount));

            Bundle args = new Bundle();
            args.putInt(VideoTrayConstants.BUNDLE_CHANNEL_NO, mCurrentChNo);
            showFragment(VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL, args);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS)) {
            // Clears the YouTube share flag so later successes skip this block. With
            // mShowCreateToast set, a dialog announces the new channel, and OK adds a toast naming
            // the saved channel number when that number is not 0. Without the flag only a
            // video-saved toast appears. In both cases the main screen on the custom tab follows.
            if (MainSingleton.getInstance().getCallByYoutube()) {
                MainSingleton.getInstance().setCallByYoutube(false);

                runOnUiThread(() -> {
                    if (mShowCreateToast) {
                        mShowCreateToast = false;

                        VideoTrayUtility.showAlertDialog(MainActivity.this,
                                MainActivity.this.getString(R.string.add_channel_success_msg),
                                MainActivity.this.getString(R.string.add_channel_success),
                                MainActivity.this.getString(android.R.string.ok),
                                null,
                                (dialog, which) -> {
                                    if (MainSingleton.getInstance().getSaveChannel() != 0) {
                                        Toast.makeText(MainActivity.this,
                                                String.format(MainActivity.this.getString(R.string.youtube_customized_saved), MainSingleton.getInstance().getSaveChannel()),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                },
                                null,
                                false);
                    } else {
                        Toast.makeText(MainActivity.this,
                                MainActivity.this.getString(R.string.youtube_video_saved),
                                Toast.LENGTH_LONG).show();
                    }

                });
            }

            mCurrentTab = VideoTrayConstants.PAGE_CUSTOM_CHANNEL;

            mBgImage.setVisibility(View.GONE);
            mMask.setVisibility(View.GONE);
            showFragment(VideoTrayConstants.MAINPAGE_MAINSCREEN);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_SUCCESS)) {
            // Continues the chain started in onResume by fetching the settings for the current
            // device's UUID.
            GetDeviceSetting.request(MainSingleton.getInstance().getDevice().getUuid());

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_EMPTY)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_FAIL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_UNPAIR_WITH_DEVICE_SUCCESS)) {
            // An empty device list, a failed lookup or a completed unpair all drop the binding.
            // They also reset the saved page so a later return starts on the main screen, then
            // restart at WelcomeActivity.
            VideoTrayUtility.setBindDevice(this, false);
            MainSingleton.getInstance().setCurrentPage(VideoTrayConstants.MAINPAGE_MAINSCREEN);

            finishAffinity();
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_OTHER_DEVICE_EDIT_NO)) {
            // A channel being edited on another device becomes the current channel, and its number
            // is shown in the title.
            mCurrentChNo = event.getExtraIntData();

            mTitle.setText(String.format(getString(R.string.channel_number_format), Integer.toString(mCurrentChNo)));

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS)) {

            // Favorite add or delete success reloads the favorite channel's videos and confirms
            // with a toast.
            GetFavoriteChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), VideoTrayConstants.MY_FAVORITE_CHANNEL);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.add_favorite_icon, Toast.LENGTH_LONG).show();
                }
            });

            // 刪除 Favorite Channel Video 成功
        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS)) {

            GetFavoriteChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), VideoTrayConstants.MY_FAVORITE_CHANNEL);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, R.string.del_favorite_icon, Toast.LENGTH_LONG).show();
                }
            });

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_SET_DEVICE_SUCCESS)) {
            // Device-setting changes refresh the drawer's on/off labels on the main thread,
            // whether they were saved here, fetched from the server or pushed through PubNub.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDeviceSetting();
                }
            });

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_DEVICE_SETTING_SUCCESS)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDeviceSetting();
                }
            });

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_SET_CHANNEL_STATUS_SUCCESS)) {
            // Channel status changes reload the official channel list for the device's UUID and
            // country code.
            GetOfficialChannelList.request(MainSingleton.getInstance().getDevice().getUuid(),
                    MainSingleton.getInstance().getDevice().getCountryCode());

            // handle fail message
        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_CREATE_CUSTOM_CHANNEL_FAIL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_EDIT_CUSTOM_CHANNEL_FAIL)) {
            // Create and edit failures share one dialog body and differ only in the title. OK
            // posts MSG_UPDATE_AVAILABLE_CH before dismissing, and both failures log the same
            // analytics event.
            int titleId = TextUtils.equals(msg, VideoTrayConstants.MSG_API_CREATE_CUSTOM_CHANNEL_FAIL) ? R.string.create_channel_fail : R.string.edit_channel_fail;
            VideoTrayUtility.showAlertDialog(this,
                    this.getString(R.string.create_channel_fail_hint),
                    this.getString(titleId),
                    this.getString(android.R.string.ok),
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.mBus.post(new MessageEvent(VideoTrayConstants.MSG_UPDATE_AVAILABLE_CH));
                            dialog.dismiss();
                        }
                    },
                    null, true);
            mFirebaseAnalytics.logEvent("CreateChannelFail3", null);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_FAIL)) {
            // Add-video failures are shown to the user only when the server's reason maps to
            // RequestOverTheLimit. Other reasons, and a missing reason, produce no message.
            String reason = event.getExtraStringData();
            if (reason != null) {
                ResultCodeValue value = ResultCodeValue.getEnum(reason);

                if (value.equals(ResultCodeValue.RequestOverTheLimit)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.reach_quota_limit), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_DEL_CUSTOM_CHANNEL_FAIL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_FAIL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_FAIL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_SET_DEVICE_FAIL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_DEVICE_SETTING_FAIL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_API_SET_CHANNEL_STATUS_FAIL)) {
            // The remaining failures are only logged.
            Log.e(TAG, "[Fail] API Request error, msg =  " + msg);

            // handle pubNub message
        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_CREATE_CUSTOM_CHANNEL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_EDIT_CUSTOM_CHANNEL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_ADD_VIDEO_IN_CUSTOM_CHANNEL)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_DEL_VIDEO_IN_CUSTOM_CHANNEL)) {

            // notify user that current custom channel info is outdated
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, getString(R.string.update_alert_message), Toast.LENGTH_SHORT).show();
                }
            });

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_SET_DEVICE)) {
            // A device-setting push from PubNub refreshes the drawer labels in the same way the
            // API successes do.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDeviceSetting();
                }
            });

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_VOD_CHANNEL_STATUS_CHANGE)
                || TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_CHANGE_COUNTRY)) {
            // VOD channel status or country changes pushed by PubNub reload the official list
            // using the device's current country code.
            GetOfficialChannelList.request(MainSingleton.getInstance().getDevice().getUuid(),
                    MainSingleton.getInstance().getDevice().getCountryCode());

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_PUBNUB_UNPAIR_WITH_DEVICE)) {
            // An unpair pushed through PubNub unbinds at once and resets the saved page. The
            // dialog cannot be cancelled, so OK is the only way out, and it leads to
            // WelcomeActivity.
            VideoTrayUtility.setBindDevice(this, false);
            MainSingleton.getInstance().setCurrentPage(VideoTrayConstants.MAINPAGE_MAINSCREEN);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoTrayUtility.showAlertDialog(MainActivity.this,
                            getString(R.string.re_add_device),
                            null,
                            getString(android.R.string.ok),
                            null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAffinity();
                                    Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
                                    startActivity(intent);
                                }
                            },
                            null,
                            false);
                }
            });

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_UNPAIR_WITH_DEVICE_FAIL)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, getString(R.string.unpair_failed), Toast.LENGTH_SHORT).show();
                }
            });

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_POST_AGREEMENT_SUCCESS_HAS_NEW)) {
            // Builds the agreement address from a fixed base plus the event's string extra. The
            // address is stored through VideoTrayUtility and shown in a dialog together with the
            // event's int extra.
            String url = "https://agreement.example/production/" + event.getExtraStringData();
            VideoTrayUtility.setAgreementUrl(this, url);
            VideoTrayUtility.showAgreementDialog(this, event.getExtraIntData(), url);

        } else if (TextUtils.equals(msg, VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_VIDEO_SUCCESS)) {
            // Once a custom channel's videos have loaded, the menu is rebuilt so that sort and
            // delete reflect the actual video count.
            updateMenuItem(mCurrentPage);
        }
    }

    /**
     * Rebuilds the options menu for the given page, then calls updateDrawerIcon unconditionally,
     * even before the menu exists. A page value of 0 gives the same trimmed menu as
     * onCreateOptionsMenu without its page check, a value of 5 builds the channel detail menu, and
     * any other value leaves the menu empty.
     */
    private void updateMenuItem(int page) {
        // Loaded videos of the current channel. When this is null, only the total-count check
        // below can remove sort and delete.
        ArrayList<Video> videos = MainSingleton.getInstance().getVideoList(mCurrentChNo);

        if (mMenu == null) {
            // do nothing
        } else {
            if (page == 0) {
                mMenu.clear();
                getMenuInflater().inflate(R.menu.menu_channel_detail, mMenu);
                mMenu.removeItem(R.id.action_sort);
                mMenu.removeItem(R.id.action_sort_old);
                mMenu.removeItem(R.id.action_delete);
                mMenu.removeItem(R.id.action_edit);

            } else if (page == 5) {
                mMenu.clear();

                // Finds the current channel in the custom list. The loop stops at the first number
                // match, and a match that is not a CustomizedChannel leaves the menu empty.
                CustomizedChannel customizedChannel = null;
                List<Channel> customChList = MainSingleton.getInstance().getCustomChannelList();
                for (Channel channel : customChList) {
                    if (channel.getNo() == mCurrentChNo) {
                        if (channel instanceof CustomizedChannel) {
                            customizedChannel = (CustomizedChannel) channel;
                        }
                        break;
                    }
                }

                if (customizedChannel != null) {
                    // Only TYPE_CUSTOM channels get the detail actions, with add-channel removed.
                    if (customizedChannel.getChannelType() == CustomizedChannel.TYPE_CUSTOM) {
                        getMenuInflater().inflate(R.menu.menu_channel_detail, mMenu);
                        mMenu.removeItem(R.id.action_add_channel);

                        // Checks the item at index 1 when the saved sort is PREF_SORT_OLD, and
                        // index 0 otherwise. This relies on the item order in menu_channel_detail
                        // once add-channel has been removed.
                        if (MainSingleton.getInstance().getSort() == VideoTrayConstants.PREF_SORT_OLD) { // sort menu item
                            mMenu.getItem(1).setChecked(true);
                        } else {
                            mMenu.getItem(0).setChecked(true);
                        }

                        // The favorite channel loses its edit action.
                        if (mCurrentChNo == VideoTrayConstants.MY_FAVORITE_CHANNEL) { // edit menu item
                            mMenu.removeItem(R.id.action_edit);
                        }

                        // A server total of 0 and an empty loaded list each remove sort and
                        // delete. A list that is still null does not, so a channel with a positive
                        // total and unloaded videos keeps both actions.
                        if (customizedChannel.getTotalCount() == 0) { // 沒有影片無法刪除
                            mMenu.removeItem(R.id.action_sort);
                            mMenu.removeItem(R.id.action_sort_old);
                            mMenu.removeItem(R.id.action_delete);
                        }

                        if (videos != null && videos.size() == 0) { // 沒有影片無法刪除
                            mMenu.removeItem(R.id.action_sort);
                            mMenu.removeItem(R.id.action_sort_old);

                            mMenu.removeItem(R.id.action_delete);
                        }
                    }
                }
            } else {
                mMenu.clear();
            }
        }

        updateDrawerIcon();
    }

    /**
     * Sets the toolbar controls and drawer lock from mCurrentPage rather than from a parameter, so
     * showFragment must record the page first. Only the main screen unlocks the drawer and shows
     * the indicator. Inner pages lock the drawer closed and show a back arrow or a close button,
     * except the delete page, which shows the selection checkbox instead.
     */
    private void updateDrawerIcon() {
        switch (mCurrentPage) {
            case VideoTrayConstants.MAINPAGE_MAINSCREEN:
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                mCheckBox.setVisibility(View.GONE);
                mBackView.setVisibility(View.GONE);
                mConfirmDelete.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mDrawerLayout.closeDrawers();
                // The main screen's title is the device name.
                mTitle.setText(mDevice.getName());

                break;
            case VideoTrayConstants.MAINPAGE_CHANNEL_ADD:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                mBackView.setVisibility(View.VISIBLE);
                mConfirmDelete.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mTitle.setText(getString(R.string.action_addChannel));
                break;
            case VideoTrayConstants.MAINPAGE_CHANNEL_ADD_CHOOSE_CH:
            case VideoTrayConstants.MAINPAGE_CHANNEL_EDIT_CHOOSE_CH:
            case VideoTrayConstants.MAINPAGE_YOUTUBE_CHANNEL_CHOOSE_CH:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                mBackView.setVisibility(View.VISIBLE);
                mConfirmDelete.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mTitle.setText(getString(R.string.choose_channel));
                break;
            case VideoTrayConstants.MAINPAGE_CHANNEL_DETAIL:
            case VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mBackView.setVisibility(View.VISIBLE);
                mCloseView.setVisibility(View.GONE);
                mConfirmDelete.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // Detail pages use the channel number, formatted through channel_number_format, as
                // their title.
                mTitle.setText(String.format(getString(R.string.channel_number_format), Integer.toString(mCurrentChNo)));
                break;
            case VideoTrayConstants.MAINPAGE_CHANNEL_EDIT:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                mBackView.setVisibility(View.VISIBLE);
                mConfirmDelete.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mTitle.setText(getString(R.string.action_editChannel));
                break;

            case VideoTrayConstants.MAINPAGE_WATCH_AND_REST_TIME:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mCloseView.setVisibility(View.VISIBLE);
                mBackView.setVisibility(View.GONE);
                mConfirmDelete.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // Pages opened from drawer rows also close the drawer.
                mDrawerLayout.closeDrawers();

                mTitle.setText(getString(R.string.nv_watch_resting_time));
                break;
            case VideoTrayConstants.MAINPAGE_VOD_CONNECT:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mBackView.setVisibility(View.GONE);
                mCloseView.setVisibility(View.VISIBLE);
                mConfirmDelete.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerLayout.closeDrawers();
                mTitle.setText(getString(R.string.nv_vod_connect));
                break;
            case VideoTrayConstants.MAINPAGE_CUSTOM_VIDEO_DELETE:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCloseView.setVisibility(View.GONE);
                mCheckBox.setVisibility(View.VISIBLE);
                // The label and the confirm button reflect deleteSelectCount as it currently
                // stands, and the button is shown only when the count is above 0.
                mCheckBox.setText(String.format(getString(R.string.already_selected), deleteSelectCount));
                mBackView.setVisibility(View.GONE);
                mConfirmDelete.setVisibility(deleteSelectCount > 0 ? View.VISIBLE : View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mTitle.setText("");
                break;
            case VideoTrayConstants.MAINPAGE_SETTING:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                mBackView.setVisibility(View.VISIBLE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mTitle.setText(getString(R.string.device_setting));
                break;
            case VideoTrayConstants.MAINPAGE_DEVICE_DETAIL:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mBackView.setVisibility(View.GONE);
                mCloseView.setVisibility(View.VISIBLE);
                mConfirmDelete.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mDrawerLayout.closeDrawers();
                mTitle.setText(mDevice.getName());
                break;
            case VideoTrayConstants.MAINPAGE_ASSIGN_KEEP_CH:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                mBackView.setVisibility(View.VISIBLE);
                mConfirmDelete.setVisibility(View.GONE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mTitle.setText(getString(R.string.assign_channel));
                break;
            // Any page without its own case gets a back arrow and a locked drawer but keeps the
            // previous title.
            default:
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mCheckBox.setVisibility(View.GONE);
                mCloseView.setVisibility(View.GONE);
                mBackView.setVisibility(View.VISIBLE);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                break;
        }
        // A missing nickname falls back to App.getAndroidName, which is also sent to the server as
        // the nickname. This repeats on every call until MainSingleton holds a nickname.
        String nickName = MainSingleton.getInstance().getNickname();
        if (nickName == null) {
            mUserName.setText(App.getAndroidName());
            ModifyNickname.request(App.getAndroidId(), mUserName.getText().toString());
        } else {
            mUserName.setText(nickName);
        }
    }

    /**
     * Asks for confirmation before leaving for YouTube, with a "don't show again" checkbox from
     * dialog_checkbox. Only OK stores the checkbox state and opens YouTube. Any button dismisses
     * the dialog.
     */
    private void showYouTubeDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.dialog_checkbox, null);
        final CheckBox dontShowAgain = view.findViewById(R.id.skip);

        VideoTrayUtility.showAlertDialog(this,
                view,
                this.getString(R.string.open_youtube_message),
                this.getString(R.string.open_youtube_title),
                this.getString(android.R.string.ok),
                this.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            boolean isSkip = dontShowAgain.isChecked();
                            VideoTrayUtility.setSkipYouTubeMsg(MainActivity.this, isSkip);
                            try {
                                // Uses the YouTube app's launch intent. If the app is absent (null
                                // intent) or the launch throws ActivityNotFoundException, the
                                // YouTube website opens in a browser instead.
                                intent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                                if (intent == null) {
                                    // YouTube app not installed, open the website instead
                                    intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://www.youtube.com/"));
                                }
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://www.youtube.com/"));
                                startActivity(intent);
                            }
                        }

                        dialog.dismiss();
                    }
                },
                null,
                true);
    }

    /**
     * Shows a page without arguments.
     */
    private void showFragment(int page) {
        showFragment(page, null);
    }

    /**
     * Switches pages, and does nothing while paused, not even recording the page. A new fragment
     * is created only when the container holds a different class. Pages that share a class, such
     * as add and edit or the two detail pages, therefore keep the current instance and its old
     * arguments. The page is then stored here and in MainSingleton, and the menu and toolbar are
     * rebuilt.
     */
    private void showFragment(int page, Bundle args) {
        if (mPause) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);

        Fragment fragment = null;
        switch (page) {
            case VideoTrayConstants.MAINPAGE_MAINSCREEN:
                if (!(currentFragment instanceof ChannelMainFragment)) {
                    // A new main fragment receives the tab that is current at the time of
                    // creation.
                    fragment = ChannelMainFragment.newInstance();
                    ((ChannelMainFragment) fragment).setTab(mCurrentTab);
                }
                break;
            case VideoTrayConstants.MAINPAGE_CHANNEL_ADD:
                if (!(currentFragment instanceof AddEditChannelFragment)) {
                    fragment = AddEditChannelFragment.newInstance();
                }

                break;
            case VideoTrayConstants.MAINPAGE_CHANNEL_ADD_CHOOSE_CH:
            case VideoTrayConstants.MAINPAGE_CHANNEL_EDIT_CHOOSE_CH:
                if (!(currentFragment instanceof ChooseChannelFragment)) {
                    fragment = ChooseChannelFragment.newInstance();
                }
                break;

            case VideoTrayConstants.MAINPAGE_CUSTOM_CHANNEL_DETAIL:
                if (!(currentFragment instanceof ChannelDetailsFragment)) {
                    fragment = ChannelDetailsFragment.newInstance();
                }
                break;
            case VideoTrayConstants.MAINPAGE_CHANNEL_EDIT:
                if (!(currentFragment instanceof AddEditChannelFragment)) {
                    fragment = AddEditChannelFragment.newInstance();
                }
                break;
            case VideoTrayConstants.MAINPAGE_WATCH_AND_REST_TIME:
                if (!(currentFragment instanceof WatchRestTimeFragment)) {
                    fragment = WatchRestTimeFragment.newInstance();
                }
                break;
            case VideoTrayConstants.MAINPAGE_ASSIGN_KEEP_CH:
                if (!(currentFragment instanceof AssignKeepChannelFragment)) {
                    fragment = AssignKeepChannelFragment.newInstance();
                }
                break;
            case VideoTrayConstants.MAINPAGE_SETTING:
                if (!(currentFragment instanceof SettingsFragment)) {
                    fragment = SettingsFragment.newInstance();
                }
                // Captured before mCurrentPage is overwritten at the end of this method, so it
                // holds the page that settings was opened from.
                mBeforeSettingPage = mCurrentPage;
                break;
            case VideoTrayConstants.MAINPAGE_VOD_CONNECT:
                if (!(currentFragment instanceof VodSettingFragment)) {
                    fragment = VodSettingFragment.newInstance();
                }
                break;
            case VideoTrayConstants.MAINPAGE_CHANNEL_DETAIL:
                if (!(currentFragment instanceof ChannelDetailsFragment)) {
                    fragment = ChannelDetailsFragment.newInstance();
                }
                break;
            case VideoTrayConstants.MAINPAGE_DEVICE_DETAIL:
                if (!(currentFragment instanceof DeviceDetailFragment)) {
                    fragment = DeviceDetailFragment.newInstance();
                }
                break;
            case VideoTrayConstants.MAINPAGE_YOUTUBE_CHANNEL_CHOOSE_CH:
                if (!(currentFragment instanceof ChooseChFromYouTubeFragment)) {
                    fragment = ChooseChFromYouTubeFragment.newInstance();
                }
                break;
        }

        // Arguments are applied only to a newly created fragment.
        if (fragment != null) {
            if (args != null) {
                fragment.setArguments(args);
            }
            replaceFragment(fragment, false);
        }

        // A page value with no matching case still becomes current, even though the container is
        // left unchanged.
        mCurrentPage = page;
        MainSingleton.getInstance().setCurrentPage(mCurrentPage);
        updateMenuItem(mCurrentPage);
    }

    /**
     * Replaces the container content in one transaction without adding it to the back stack. There
     * is no fragment history for back to pop, so onBackPressed maps pages itself. commit only
     * schedules the change, so the new fragment attaches after this method returns.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);

        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // Toolbar back and close both route to onBackPressed, so where they lead follows its page
        // mapping.
        switch (view.getId()) {
            case R.id.close_button:
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.confirm_delete:
                // Asks again, showing the selected count. Only the positive button posts
                // MSG_DELETE_CONFIRM to the listeners; cancel just dismisses the dialog.
                VideoTrayUtility.showAlertDialog(MainActivity.this,
                        String.format(getString(R.string.delete_video_msg), deleteSelectCount),
                        getString(R.string.delete_video_title),
                        getString(R.string.delete),
                        getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    MessageEvent event = new MessageEvent(VideoTrayConstants.MSG_DELETE_CONFIRM);
                                    mBus.post(event);
                                }
                                dialog.dismiss();
                            }
                        },
                        null,
                        true);
                break;

            // Drawer rows open their own pages, and updateDrawerIcon then closes the drawer.
            case R.id.device_layout:
                showFragment(VideoTrayConstants.MAINPAGE_DEVICE_DETAIL);
                break;
            case R.id.watch_rest_time_layout:
                showFragment(VideoTrayConstants.MAINPAGE_WATCH_AND_REST_TIME);
                break;
            case R.id.vod_connect_layout:
                showFragment(VideoTrayConstants.MAINPAGE_VOD_CONNECT);
                break;
        }
    }

    /**
     * Fills the drawer's on/off labels from MainSingleton. Watch/rest reads off only when both
     * times are 0; for example, watch 30 with rest 0 reads on. The VOD label follows the boolean
     * directly. The method touches views, so the event branches call it through runOnUiThread.
     */
    private void setDeviceSetting() {
        int watchTime = MainSingleton.getInstance().getWatchTime();
        int restTime = MainSingleton.getInstance().getRestTime();
        boolean showVodChannel = MainSingleton.getInstance().getVodChannel();

        if (watchTime == 0 && restTime == 0) {
            mWatchRestTime.setText(getResources().getString(R.string.off));
        } else {
            mWatchRestTime.setText(getResources().getString(R.string.on));
        }
        if (showVodChannel) {
            mVodConnect.setText(getResources().getString(R.string.on));
        } else {
            mVodConnect.setText(getResources().getString(R.string.off));
        }
    }
}
