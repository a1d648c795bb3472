/*
 * Shows the channel lists on two tabs, customized and VOD, keeps the tab labels styled to match
 * the current page, and drives the channel-list API requests through an EventBus round trip.
 * onResume requests the custom list and the device keys. The replies come back as MessageEvent
 * posts that onEvent handles by refreshing ChannelPageAdapter and releasing a count of pending
 * requests, and that count controls a shared progress dialog. Selecting a page posts a page event
 * on the same bus, and onEvent answers it by refreshing that page's list. The fragment is
 * registered on the bus only between onStart and onStop.
 */
package com.brarovex.familand_android.view;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.adapter.ChannelPageAdapter;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.GetCustomChannelList;
import com.brarovex.familand_android.utility.api.GetCustomChannelVideoList;
import com.brarovex.familand_android.utility.api.GetDeviceKeys;
import com.brarovex.familand_android.utility.api.GetOfficialChannelList;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelMainFragment extends Fragment {

    private static final String TAG = ChannelMainFragment.class.getSimpleName();

    /**
     * getInstance creates this only when it is null, and onCreateView overwrites it with whichever
     * instance last inflated its view, so getInstance returns the most recently shown fragment.
     */
    private static ChannelMainFragment INSTANCE = null;

    /**
     * Starting page index: 0 is the customized list and 1 is the VOD list. It is read only in
     * onViewCreated, so setTab changes the starting page only when it is called before the view is
     * made.
     */
    private int mTab = 0;

    private ViewPager mViewPager;
    private ChannelPageAdapter mPageAdapter;
    private TabLayout mTabLayout;
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * Number of requests started here whose reply has not yet arrived. The progress dialog is
     * shown while this is above zero, and it never goes below zero.
     */
    private int mProgressCount = 0;

    private EventBus mBus = EventBus.getDefault();

    // Obtain the FirebaseAnalytics instance.
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Unlike getInstance, this does not touch INSTANCE; the new fragment is stored there only once
     * its view is inflated.
     */
    public static ChannelMainFragment newInstance() {
        ChannelMainFragment fragment = new ChannelMainFragment();
        return fragment;
    }

    public static ChannelMainFragment getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ChannelMainFragment();
        }
        return INSTANCE;
    }

    public ChannelMainFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (container == null) {
            // With no container there is nothing to attach to, so no view is made and INSTANCE
            // keeps its previous value.
            return null;
        }

        INSTANCE = this;

        return inflater.inflate(R.layout.channel_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        mPageAdapter = new ChannelPageAdapter(getChildFragmentManager());

        mTabLayout = view.findViewById(R.id.id_tablayout);

        // This must stay in step with the two cases below and with the tabCount in onPageSelected,
        // which styles the same two labels.
        final int tabCount = 2;

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            View tabView = layoutInflater.inflate(R.layout.tab_view,null);
            tab.setCustomView(tabView);
            TextView tabText = tabView.findViewById(R.id.tab_text);

            // Position decides the background selector and the label: 0 is the customized list and
            // 1 is the VOD list, matching the page events that onPageSelected posts.
            switch (i){
                default:
                    break;

                case 0:
                    tabView.setBackground(getResources().getDrawable(R.drawable.bg_channel_left_tab_selector));
                    tabText.setText(getString(R.string.tab_customize));
                    break;

                case 1:
                    tabView.setBackground(getResources().getDrawable(R.drawable.bg_channel_right_tab_selector));
                    tabText.setText(getString(R.string.tab_vod));
                    break;
            }

            mTabLayout.addTab(tab);
        }

        mViewPager = view.findViewById(R.id.id_viewpager);
        mViewPager.setAdapter(mPageAdapter);

        // The first listener moves the tab indicator on a swipe, and the second restyles the
        // labels and posts the page event. Together with the tab listener below, which sets the
        // pager item, taps and swipes stay in sync both ways.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.addOnPageChangeListener(onPageChangeListener);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mSwipeRefresh = view.findViewById(R.id.id_swiperefresh);
        mSwipeRefresh.setEnabled(false);

        // Before the first layout, ViewPager reports onPageSelected only when the item actually
        // changes. Setting item 0 therefore reports nothing, while item 1 does.
        mViewPager.setCurrentItem(mTab);

        // Posting runs the call after the current main-thread work, so the first page is always
        // styled and its event is posted even when mTab is 0. With mTab 1 this means
        // onPageSelected runs twice.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
            }
        });

    }

    /**
     * Any string other than the two page constants leaves mTab unchanged.
     */
    public void setTab(String strEvent) {

        if (TextUtils.equals(strEvent, VideoTrayConstants.PAGE_CUSTOM_CHANNEL)) {
            mTab = 0;
        } else if (TextUtils.equals(strEvent, VideoTrayConstants.PAGE_CHANNEL_VOD)) {
            mTab = 1;
        }

    }

    /**
     * Counts one pending request, then asks for the custom list. The reply,
     * MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS or _FAIL (or NETWORK_ERROR), releases the count in
     * onEvent.
     */
    private void updateCustomizedChannel() {

        showLoadingProgress(true);

        GetCustomChannelList.request(MainSingleton.getInstance().getDevice().getUuid());
    }

    /**
     * The reply is MSG_API_GET_CHANNEL_LIST_SUCCESS or _FAIL, and each of them releases the count
     * taken here.
     */
    private void updateOfficialChannel() {

        showLoadingProgress(true);

        GetOfficialChannelList.request(MainSingleton.getInstance().getDevice().getUuid(),
                MainSingleton.getInstance().getDevice().getCountryCode());
    }

    /**
     * Example: two requests raise the count to 2 and the dialog shows. The first reply drops it to
     * 1 and the dialog stays. The second drops it to 0 and the dialog is hidden. Extra releases
     * are clamped at 0.
     */
    private void showLoadingProgress(boolean isShow) {
        if (isShow) {
            mProgressCount++;
        }
        else {

            mProgressCount--;

            if(mProgressCount < 0){
                mProgressCount = 0;
            }
        }

        if(mProgressCount == 0){
            VideoTrayUtility.showProgressDialog(false, getActivity(), null, false);
        }else{
            VideoTrayUtility.showProgressDialog(true, getActivity(), null, false);
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            final int tabCount = 2;

            // The selected label gets the typeface family named by a string resource and the
            // selected colour. The loop then gives every other label the lighter family and the
            // normal colour.
            TextView tabText = mTabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab_text);

            tabText.setTypeface(Typeface.create(getString(R.string.en_medium_zh_bold), Typeface.NORMAL));
            tabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_selected_color));

            for (int i = 0; i < tabCount; i++) {
                if (i != position) {
                    tabText = mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_text);
                    tabText.setTypeface(Typeface.create(getString(R.string.en_light_zh_regular), Typeface.NORMAL));
                    tabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_normal_color));
                }
            }

            // The posted event also reaches this fragment's onEvent while it is registered. There
            // PAGE_CUSTOM_CHANNEL refreshes the custom list and asks for favourite videos, and
            // PAGE_CHANNEL_VOD refreshes the official list; neither touches the progress count.
            MessageEvent messageEvent = null;

            switch (position) {
                case 0:
                    messageEvent = new MessageEvent(VideoTrayConstants.PAGE_CUSTOM_CHANNEL);
                    mFirebaseAnalytics.logEvent("ClickPersonalizedList", null);
                    break;

                case 1:
                    messageEvent = new MessageEvent(VideoTrayConstants.PAGE_CHANNEL_VOD);
                    mFirebaseAnalytics.logEvent("ClickVODChannelList", null);
                    break;
                default:
                    break;
            }

            if(null != messageEvent){
                mBus.post(messageEvent);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }
    };

    /**
     * With EventBus's default thread mode this runs on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        String strEvent = messageEvent.getMessageEvent();

        // The API success and the VOD page event share the adapter refresh. Only the API success
        // clears the official refresh flag and releases a count, because a page event started no
        // request.
        if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_GET_CHANNEL_LIST_SUCCESS) ||
            TextUtils.equals(strEvent, VideoTrayConstants.PAGE_CHANNEL_VOD)){

            mPageAdapter.updateChannelList();

            if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_GET_CHANNEL_LIST_SUCCESS)){
                MainSingleton.getInstance().setNeedRefreshOfficialList(false);
                showLoadingProgress(false);
            }

        }
        else if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_GET_CHANNEL_LIST_FAIL)){
            // The failure's extra string fills the error-code text. OK only dismisses the dialog,
            // and the count is released either way.
            VideoTrayUtility.showAlertDialog(getActivity(), String.format(getString(R.string.error_code), messageEvent.getExtraStringData()), getString(R.string.get_channel_fail), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }, null, true);

            showLoadingProgress(false);
        }
        else if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS) ||
                TextUtils.equals(strEvent, VideoTrayConstants.PAGE_CUSTOM_CHANNEL)){

            mPageAdapter.updateCustomChList();

            // Every custom-list refresh, whether it comes from the API or from page selection,
            // also requests the favourite channel's videos. That request is not counted.
            GetCustomChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), VideoTrayConstants.MY_FAVORITE_CHANNEL);

            if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS)){
                showLoadingProgress(false);
            }

        }
        else if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_LIST_FAIL)){
            VideoTrayUtility.showAlertDialog(getActivity(), String.format(getString(R.string.error_code), messageEvent.getExtraStringData()), getString(R.string.get_channel_fail), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }, null, true);

            showLoadingProgress(false);
        }
        else if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_DEL_CUSTOM_CHANNEL_SUCCESS) ||
                TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS)){

            // After a create or delete succeeds, the custom list is requested again, which counts
            // one new pending request.
            updateCustomizedChannel();
        }
        else if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_DEL_CUSTOM_CHANNEL_FAIL)){
            // The delete request was not counted here, so nothing is released. Pressing OK reloads
            // the custom list.
            VideoTrayUtility.showAlertDialog(getActivity(), String.format(getString(R.string.error_code), messageEvent.getExtraStringData()), getString(R.string.delete_channel_fail), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    updateCustomizedChannel();
                    dialogInterface.dismiss();
                }
            }, null, true);
        }
        else if(TextUtils.equals(strEvent, VideoTrayConstants.NETWORK_ERROR)){

            // Releases one pending request; the count is clamped at zero if none is left.
            showLoadingProgress(false);
        }
        else if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_PUBNUB_CREATE_CUSTOM_CHANNEL) ||
                TextUtils.equals(strEvent, VideoTrayConstants.MSG_PUBNUB_EDIT_CUSTOM_CHANNEL) ||
                TextUtils.equals(strEvent, VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL) ||
                TextUtils.equals(strEvent, VideoTrayConstants.MSG_PUBNUB_ADD_VIDEO_IN_CUSTOM_CHANNEL) ||
                TextUtils.equals(strEvent, VideoTrayConstants.MSG_PUBNUB_DEL_VIDEO_IN_CUSTOM_CHANNEL)){

            // Any push notice that a custom channel or its videos changed reloads the custom list.
            updateCustomizedChannel();
        }
        else if(TextUtils.equals(strEvent, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_SUCCESS)){

            // && binds tighter than ||, so the official lists are reloaded when the flag is set,
            // or when both cached lists are empty. Example: with the flag false, an empty first
            // list and a non-empty VOD list, no request is sent and the adapter redraws from the
            // cache.
            if (MainSingleton.getInstance().getNeedRefreshOfficialList() ||
                    MainSingleton.getInstance().getBenQChannelList().isEmpty()
                    && MainSingleton.getInstance().getVodChannelList().isEmpty()) {

                updateOfficialChannel();
            }
            else {

                mPageAdapter.updateChannelList();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration starts here so that replies to the requests started in onResume reach
        // onEvent.
        mBus.register(this);
    }

    @Override
    public void onStop() {
        mBus.unregister(this);
        // Replies to pending requests are missed while unregistered, so they are forgotten and the
        // dialog is hidden; onResume starts the requests again.
        mProgressCount = 0;
        VideoTrayUtility.showProgressDialog(false, getActivity(), null, false);
        super.onStop();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Each resume counts a new custom-list request and asks for the device keys. The
        // device-keys reply is not handled in this class.
        updateCustomizedChannel();

        GetDeviceKeys.request(App.getAndroidId());
    }
}
