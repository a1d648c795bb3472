/*
 * Shows one channel's videos in a paged list and keeps the list in step with server replies and
 * push updates, all delivered as MessageEvents on the default EventBus. onViewCreated finds the
 * channel by number in the singleton's custom or VOD channel list, fills the header and starts the
 * first page request. A scroll listener asks for further pages. The replies arrive in onEvent,
 * which reads the video list from MainSingleton, hands it to the adapter and then asks for YouTube
 * details of the newly added rows. mStart, mFlagLoading and mChNo are the state these steps share,
 * and events are only handled between onResume and onPause.
 */
package com.brarovex.familand_android.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.adapter.VideoItemAdapter;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.intf.DialogCallback;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.CustomizedChannel;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.model.youtubedetial.YoutubeVideoListDetail;
import com.brarovex.familand_android.utility.Config;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.GetCustomChannelList;
import com.brarovex.familand_android.utility.api.GetCustomChannelVideoList;
import com.brarovex.familand_android.utility.api.GetPlaylistItems;
import com.brarovex.familand_android.utility.api.GetVideoDetails;
import com.brarovex.familand_android.utility.api.SetDevice;
import com.brarovex.familand_android.utility.network.ResultCodeValue;
import com.brarovex.familand_android.utility.youtube.GetPlaylistItemsFromYoutube;
import com.brarovex.familand_android.utility.youtube.GetVideoDetailsFromYoutube;
import com.brarovex.familand_android.utility.youtube.YoutubeUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * All loading is asynchronous: requests are started here and their results come back through
 * onEvent, while the background image and mask are views of the hosting activity.
 */
public class ChannelDetailsFragment extends Fragment implements DialogCallback {
    private static final String TAG = ChannelDetailsFragment.class.getSimpleName();
    private Channel mChannel;
    private ArrayList<Video> mVideoList;
    /**
     * Static, so every instance shares it; each details request clears and refills it, and the
     * same list object is passed to both the singleton and the request.
     */
    private static ArrayList<String> sRequestYoutubeAPIVideoIdLists = new ArrayList<>();
    /**
     * Static holder for the latest details result, read later inside a Runnable posted to the UI
     * thread.
     */
    private static YoutubeVideoListDetail sYoutubeVideoListDetail;
    /**
     * 1-based index of the first video of the most recently requested page;
     * requestYoutubeDetailsModel and setYoutubeItems both use it as the offset of the new rows.
     */
    private int mStart = 1;
    /**
     * Page size added to mStart each time another page is requested.
     */
    private int mCount = VideoTrayConstants.GET_VIDEO_COUNT;
    private EventBus mBus = EventBus.getDefault();
    private ProgressBar mLoadingBar;
    /**
     * True while a next-page load is in flight, so the scroll listener does not send it twice;
     * cleared when details arrive or fail, or when loading videos fails.
     */
    private boolean mFlagLoading = false;
    /**
     * Number of the shown channel, used to find it in the singleton lists and to match incoming
     * events; a push edit can change it.
     */
    private int mChNo;
    private ListView mVideoListView;
    private VideoItemAdapter mAdapter;
    private TextView mDescription;
    private TextView mChannelName;
    private ImageView mBgImage;
    private ImageView mMask;
    /**
     * Null means the channel comes from the custom channel list, otherwise from the VOD list; this
     * also decides which request classes are used.
     */
    private String mType;
    private RelativeLayout mClickVideoHint;
    private TextView mSubscribeHintText;
    private TextView mVideoLengthText;
    private TextView mNoVideoHintText;

    public static ChannelDetailsFragment newInstance() {
        ChannelDetailsFragment fragment = new ChannelDetailsFragment();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so onEvent can rely on the views and adapter set up in
        // onViewCreated.
        mBus.register(this);
    }

    @Override
    public void onPause() {
        // Unregistered before pausing, so events posted while the fragment is not resumed are not
        // delivered here.
        mBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments mChNo stays 0 and mType stays null, so the custom channel list is
        // searched for channel 0.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mChNo = bundle.getInt(VideoTrayConstants.BUNDLE_CHANNEL_NO);
            mType = bundle.getString(VideoTrayConstants.BUNDLE_CHANNEL_TYPE, null);
        }

        // The cached list for this channel number is cleared before the first page is requested.
        MainSingleton.getInstance().clearVideoList(mChNo);
        mVideoList = new ArrayList<>();

        mVideoListView = (ListView) view.findViewById(R.id.dslv);
        mNoVideoHintText = (TextView) view.findViewById(R.id.no_video_hint_text);
        mChannelName     = (TextView) view.findViewById(R.id.ch_name);
        mDescription     = (TextView) view.findViewById(R.id.ch_description);
        mDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        mVideoLengthText = (TextView) view.findViewById(R.id.video_length);
        mSubscribeHintText = (TextView)view.findViewById(R.id.subscribeHint);
        mLoadingBar = (ProgressBar)view.findViewById(R.id.loading_bar);
        // The background image and mask are looked up in the activity layout, not in this
        // fragment's view, so changes to them show outside the fragment as well.
        mBgImage    = (ImageView) getActivity().findViewById(R.id.main_bg);
        mMask       = (ImageView) getActivity().findViewById(R.id.mask);
        mClickVideoHint = (RelativeLayout) view.findViewById(R.id.content);
        VideoTrayUtility.setPlayOnPhone(getActivity(), false);
        // Paging starts again from the first item whenever the view is created.
        mStart = 1;
        // Runs before the adapter is built, so on first creation mAdapter is still null there and
        // the adapter is then created with the channel that updateVideos found.
        updateVideos();
        mAdapter = new VideoItemAdapter(getActivity(), mChannel, mType);
        mVideoListView.setAdapter(mAdapter);

        mVideoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last item; for example, rows 10 to 14
                // visible out of 15 gives 10 + 5 == 15.
                boolean isLastItem = firstVisibleItem + visibleItemCount == totalItemCount;

                // Paging needs rows, a next-page token from the previous response, and fewer rows
                // than the total the server reported.
                if (isLastItem && totalItemCount != 0 && MainSingleton.getInstance().getNextPageToken() != null) {
                    // VOD channels; the instanceof test also fails when no channel was found.
                    if (mType != null && !mFlagLoading && mChannel instanceof Channel && MainSingleton.getInstance().getTotalResult() != totalItemCount) {
                        // Set before the request, so further scroll callbacks during the same load
                        // do nothing.
                        mFlagLoading = true;
                        if (mChannel.getType() == Channel.TYPE_PLAYLIST) {
                            addBenQPlayListItems();
                        } else if (mChannel.getType() == Channel.TYPE_YOUTUBE) {
                            addVodPlayListItems();
                        }
                    } else if (mType == null && !mFlagLoading && mChannel instanceof CustomizedChannel && MainSingleton.getInstance().getTotalResult() != totalItemCount) {
                        mFlagLoading = true;
                        if (((CustomizedChannel)mChannel).getChannelType() == CustomizedChannel.TYPE_YOUTUBE) {
                            addSubscribeItems();
                        } else if (((CustomizedChannel)mChannel).getChannelType() == CustomizedChannel.TYPE_PLAYLIST) {
                            addPlayListItems();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }

    /**
     * Each add*Items method moves mStart on by one page and requests the next page with the stored
     * page token, but only while the new start plus one page stays under
     * MAX_VIDEO_FOR_CHANNEL_PLAYLIST. With a page size of 20 and a cap of 100, mStart goes 1, 21,
     * 41, 61, 81, and then 81 + 20 = 101 stops it. This method pages the uploads list of a VOD
     * channel's YouTube channel.
     */
    private void addVodPlayListItems() {
        if (mStart + mCount < VideoTrayConstants.MAX_VIDEO_FOR_CHANNEL_PLAYLIST) {
            mStart += mCount;
            GetPlaylistItems.request(YoutubeUtil.getUpListIdByChId(mChannel.getYouTubeChannelId()), mChNo, MainSingleton.getInstance().getNextPageToken());
        }
    }

    /**
     * Pages the first playlist of a VOD playlist channel.
     */
    private void addBenQPlayListItems() {
        if (mStart + mCount < VideoTrayConstants.MAX_VIDEO_FOR_CHANNEL_PLAYLIST) {
            mStart += mCount;
            GetPlaylistItems.request(mChannel.getYouTubePlayList().get(0), mChNo, MainSingleton.getInstance().getNextPageToken());
        }
    }

    /**
     * Pages the uploads list of a subscribed YouTube channel through the YouTube request classes.
     */
    private void addSubscribeItems() {
        if (mStart + mCount < VideoTrayConstants.MAX_VIDEO_FOR_CHANNEL_PLAYLIST) {
            mStart += mCount;
            GetPlaylistItemsFromYoutube.request(YoutubeUtil.getUpListIdByChId(((CustomizedChannel)mChannel).getYoutubeChannelId()), mChNo, MainSingleton.getInstance().getNextPageToken());
        }
    }

    /**
     * Pages a custom channel's YouTube playlist.
     */
    private void addPlayListItems() {
        if (mStart + mCount < VideoTrayConstants.MAX_VIDEO_FOR_CHANNEL_PLAYLIST) {
            mStart += mCount;
            GetPlaylistItemsFromYoutube.request(((CustomizedChannel)mChannel).getYoutubePlayListId(), mChNo, MainSingleton.getInstance().getNextPageToken());
        }
    }

    /**
     * Finds the channel numbered mChNo in the list chosen by mType, fills the header and starts
     * the first-page request with an empty page token; if no channel matches, nothing is changed
     * or requested.
     */
    private void updateVideos() {
        if (mType == null) {
            for (Channel channel : MainSingleton.getInstance().getCustomChannelList()) {
                if (channel.getNo() == mChNo) {
                    mChannel = channel;
                    // Null on the first call from onViewCreated; on later calls this keeps the
                    // adapter's channel in step after a list refresh.
                    if (mAdapter != null) {
                        mAdapter.updateChannel(mChannel);
                    }
                    // YouTube-backed channels show the subscribe hint and hide the episode count,
                    // which is only filled in for server-side custom channels.
                    if (channel instanceof CustomizedChannel && ((CustomizedChannel)channel).getChannelType() == CustomizedChannel.TYPE_YOUTUBE) {
                        mSubscribeHintText.setVisibility(View.VISIBLE);
                        mVideoLengthText.setVisibility(View.GONE);
                        GetPlaylistItemsFromYoutube.request(YoutubeUtil.getUpListIdByChId(((CustomizedChannel)channel).getYoutubeChannelId()), mChNo, "");
                    } else if (channel instanceof CustomizedChannel && ((CustomizedChannel)channel).getChannelType() == CustomizedChannel.TYPE_PLAYLIST) {
                        mSubscribeHintText.setVisibility(View.VISIBLE);
                        mVideoLengthText.setVisibility(View.GONE);
                        GetPlaylistItemsFromYoutube.request(((CustomizedChannel)channel).getYoutubePlayListId(), mChNo, "");
                    } else {
                        mSubscribeHintText.setVisibility(View.GONE);
                        // Other custom channels load their whole video list from the server for
                        // this device.
                        GetCustomChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), mChNo);
                    }
                    mChannelName.setText(channel.getName());
                    mDescription.setText(channel.getDescription());
                    // The thumbnail is scaled to 360 by 178 dp and center-cropped; if loading
                    // fails, the no-videos image is shown.
                    if (channel.getThumbnail() != null && !channel.getThumbnail().isEmpty()) {
                        mBgImage.setVisibility(View.VISIBLE);
                        mMask.setVisibility(View.VISIBLE);
                        Picasso.get()
                                .load(channel.getThumbnail())
                                .resize((int) VideoTrayUtility.dpToPixel(getActivity(), 360),
                                        (int) VideoTrayUtility.dpToPixel(getActivity(), 178))
                                .centerCrop()
                                .error(R.drawable.ic_no_videos)
                                .into(mBgImage);
                    }
                    // Stops at the first channel with a matching number.
                    break;
                }
            }
        } else {
            for (Channel channel : MainSingleton.getInstance().getVodChannelList()) {
                if (channel.getNo() == mChNo) {
                    mChannel = channel;
                    // VOD channels of other types start no request, so only the header is filled.
                    if (channel instanceof Channel && channel.getType() == Channel.TYPE_YOUTUBE) {
                        mSubscribeHintText.setVisibility(View.VISIBLE);
                        mVideoLengthText.setVisibility(View.GONE);
                        GetPlaylistItems.request(YoutubeUtil.getUpListIdByChId(channel.getYouTubeChannelId()), mChNo, "");
                    } else if (channel instanceof Channel && channel.getType() == Channel.TYPE_PLAYLIST) {
                        mSubscribeHintText.setVisibility(View.VISIBLE);
                        mVideoLengthText.setVisibility(View.GONE);
                        // Only the channel's first playlist is loaded, and paging uses the same
                        // one.
                        GetPlaylistItems.request(channel.getYouTubePlayList().get(0), mChNo, "");
                    }
                    mChannelName.setText(channel.getName());
                    mDescription.setText(channel.getDescription());
                    if (channel.getThumbnail() != null && !channel.getThumbnail().isEmpty()) {
                        mMask.setVisibility(View.VISIBLE);
                        mBgImage.setVisibility(View.VISIBLE);
                        Picasso.get()
                                .load(channel.getThumbnail())
                                .resize((int) VideoTrayUtility.dpToPixel(getActivity(), 360),
                                        (int) VideoTrayUtility.dpToPixel(getActivity(), 178))
                                .centerCrop()
                                .error(R.drawable.ic_no_videos)
                                .into(mBgImage);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Collects the YouTube ids of rows from mStart - 1 to the end, which is the page just added;
     * for example, mStart 21 with 35 videos sends the ids at positions 20 to 34. Nothing is sent
     * when that range is empty.
     */
    private void requestYoutubeDetailsModel() {
        sRequestYoutubeAPIVideoIdLists.clear();
        for (int position = mStart-1; position < mVideoList.size(); position++) {
            sRequestYoutubeAPIVideoIdLists.add(mVideoList.get(position).getYouTubeId());
        }
        if (!sRequestYoutubeAPIVideoIdLists.isEmpty()) {
            // The singleton gets the ids before any request starts, since the task used for
            // customized channels is given no ids of its own.
            MainSingleton.getInstance().setRequestYoutubeAPIVideoIdLists(sRequestYoutubeAPIVideoIdLists);
            if (mChannel instanceof CustomizedChannel) {
                new GetVideoDetailsFromYoutube().execute();
            } else {
                GetVideoDetails.request(sRequestYoutubeAPIVideoIdLists);
            }
        }
    }

    /**
     * Handles every message this screen listens to; after any event, the no-video hint is shown or
     * hidden based on the adapter's row count.
     */
    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        String message = messageEvent.getMessageEvent();

        if (TextUtils.equals(message, VideoTrayConstants.MSG_API_GET_CHANNEL_VIDEO_SUCCESS)) {
            // Uses the channel number carried by the event, not mChNo.
            int no = messageEvent.getExtraIntData();
            mVideoList = MainSingleton.getInstance().getVideoList(no);
            mAdapter.setVideoList(mVideoList);
            // Called after the adapter has the new list, so the details request covers the rows it
            // now shows.
            requestYoutubeDetailsModel();
            mLoadingBar.setVisibility(View.GONE);
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_VIDEO_SUCCESS) ||
                TextUtils.equals(message, VideoTrayConstants.MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_SUCCESS)) {
            int no = messageEvent.getExtraIntData();

            if (no == VideoTrayConstants.MY_FAVORITE_CHANNEL && mChNo != VideoTrayConstants.MY_FAVORITE_CHANNEL) {   // a Favorite update only refreshes the rows of another channel
                mAdapter.notifyDataSetChanged();
            } else {
                // Covers this channel, and also the Favorite channel when it is the one shown.
                mVideoList = MainSingleton.getInstance().getVideoList(no);
                mAdapter.setVideoList(mVideoList);
                if (TextUtils.equals(message, VideoTrayConstants.MSG_API_GET_SUBSCRIBE_CHANNEL_VIDEO_SUCCESS)) {
                    requestYoutubeDetailsModel();
                } else {
                    // Server-side custom lists arrive whole, so the count shown is the full number
                    // of episodes.
                    mVideoLengthText.setText(String.format(getActivity().getString(R.string.total_episode), mVideoList.size()));
                    mVideoLengthText.setVisibility(View.VISIBLE);
                }
                mLoadingBar.setVisibility(View.GONE);
                // An empty result swaps the shared background for the no-videos image.
                if (mVideoList.isEmpty()) {
                    //Setting no video
                    mMask.setVisibility(View.VISIBLE);
                    mBgImage.setVisibility(View.VISIBLE);
                    mBgImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_videos));
                }
            }
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_DELETE_VIDEO)) {
            // Delete mode starts with nothing selected and hides the tap hint until delete mode
            // ends.
            mAdapter.unSelectAll();
            mAdapter.setDeleteMode(true);
            mClickVideoHint.setVisibility(View.GONE);
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_DELETE_SELECT_ALL)) {
            mAdapter.selectAll();
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_DELETE_UNSELECT_ALL)) {
            mAdapter.unSelectAll();
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_DELETE_CONFIRM)) {
            // Confirming deletes the selected rows before leaving delete mode and bringing back
            // the tap hint.
            mAdapter.deleteSelected();
            mAdapter.setDeleteMode(false);
            mClickVideoHint.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_DELETE_CANCEL)) {
            mAdapter.setDeleteMode(false);
            mClickVideoHint.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS)) {
            // Reloads this channel after a successful delete so the rows and count match the
            // server.
            GetCustomChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), mChNo);
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS)) {
            // A Favorite delete only concerns this screen when it shows the Favorite channel.
            if (mChNo == VideoTrayConstants.MY_FAVORITE_CHANNEL) {
                GetCustomChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), mChNo);
            }
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_GET_YOUTUBE_VIDEO_DETAILS_SUCCESS)) {
            sYoutubeVideoListDetail = MainSingleton.getInstance().getYoutubeVideoListDetail();
            // The adapter update is posted to the UI thread; it places the detail items at offset
            // mStart.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (sYoutubeVideoListDetail != null && sYoutubeVideoListDetail.getItems() != null) {
                        mAdapter.setYoutubeItems(mStart, sYoutubeVideoListDetail.getItems());
                    }
                }
            });
            // Cleared at once rather than inside the Runnable, so the next scroll may request
            // another page.
            mFlagLoading = false;
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_GET_YOUTUBE_VIDEO_DETAILS_FAIL)) {
            mFlagLoading = false;
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_CHANGE_SORT)) {
            // The new sort is saved locally and sent to the server with only the sort argument
            // set.
            MainSingleton.getInstance().setSort(VideoTrayConstants.PREF_SORT_NEW);
            SetDevice.request(null, null, null, null, String.valueOf(VideoTrayConstants.PREF_SORT_NEW), null, null);
            // Reloads only when mType is not "c" and a customized channel of type 1 is shown.
            if (!Channel.CATEGORY_VOD.equals(mType) && mChannel instanceof CustomizedChannel && ((CustomizedChannel)mChannel).getChannelType() == CustomizedChannel.TYPE_CUSTOM) {
                GetCustomChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), mChNo);
            }
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_CHANGE_SORT_OLD)) {
            MainSingleton.getInstance().setSort(VideoTrayConstants.PREF_SORT_OLD);
            SetDevice.request(null, null, null, null, String.valueOf(VideoTrayConstants.PREF_SORT_OLD), null, null);
            if (!Channel.CATEGORY_VOD.equals(mType) && mChannel instanceof CustomizedChannel && ((CustomizedChannel)mChannel).getChannelType() == CustomizedChannel.TYPE_CUSTOM) {
                GetCustomChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), mChNo);
            }
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_LIST_SUCCESS)) {
        		// Re-resolves mChannel after a list refresh, for example after the channel was
        		// renumbered. The first page is loaded again, so paging starts over.
        		mStart = 1;
        		updateVideos();
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_FAIL)) {
            // Shows the error code from the event in an alert whose only button closes it.
            VideoTrayUtility.showAlertDialog(getActivity(), String.format(getString(R.string.error_code), messageEvent.getExtraStringData()), getString(R.string.delete_video_fail), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, true);
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_API_GET_CHANNEL_VIDEO_FAIL) ||
                TextUtils.equals(message, VideoTrayConstants.MSG_API_GET_CUSTOM_CHANNEL_VIDEO_FAIL)) {
            VideoTrayUtility.showAlertDialog(getActivity(), String.format(getString(R.string.error_code), messageEvent.getExtraStringData()), getString(R.string.get_video_fail), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, null, true);
            // A failed load also clears mFlagLoading, so scrolling can try the next page again.
            mLoadingBar.setVisibility(View.GONE);
            mFlagLoading = false;
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_PUBNUB_EDIT_CUSTOM_CHANNEL)) {
            Bundle data = messageEvent.getExtraBundleData();
            int channelNo = data.getInt("channelNo");
            int oldChannelNo = data.getInt("oldChannelNo");
            // Push edits only matter for custom channels.
            if (mType == null) {
                if (channelNo != oldChannelNo) {
                    // If the shown channel was renumbered, the fragment follows it and announces
                    // the new number. mChNo changes before the list reload, so the later
                    // list-success event finds the channel under its new number.
                    if (oldChannelNo == mChNo) {
                        mChNo = channelNo;
                        MessageEvent event = new MessageEvent(VideoTrayConstants.MSG_OTHER_DEVICE_EDIT_NO);
                        event.setExtraIntData(mChNo);
                        mBus.post(event);
                    }
                }
                // Reloaded on every custom channel edit; its success event leads to updateVideos.
                GetCustomChannelList.request(MainSingleton.getInstance().getDevice().getUuid());
            }
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL)) {
            Bundle data = messageEvent.getExtraBundleData();
            int channelNo = data.getInt("channelNo");
            if (mType == null) {
                // Deleting the shown channel closes this screen on the UI thread; the channel list
                // is reloaded in every case.
                if (channelNo == mChNo) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.equals(message, VideoTrayConstants.MSG_PUBNUB_DELETE_CUSTOM_CHANNEL)) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }
                GetCustomChannelList.request(MainSingleton.getInstance().getDevice().getUuid());
            }
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_PUBNUB_ADD_VIDEO_IN_CUSTOM_CHANNEL) || TextUtils.equals(message, VideoTrayConstants.MSG_PUBNUB_DEL_VIDEO_IN_CUSTOM_CHANNEL)) {
            Bundle data = messageEvent.getExtraBundleData();
            int channelNo = data.getInt("channelNo");
            // Reloads this channel, or the Favorite channel when the change was made there, which
            // feeds the Favorite branch of the video-success case.
            if (channelNo == mChNo) {
                GetCustomChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), mChNo);
            } else if (channelNo == VideoTrayConstants.MY_FAVORITE_CHANNEL) {
                GetCustomChannelVideoList.request(MainSingleton.getInstance().getDevice().getUuid(), VideoTrayConstants.MY_FAVORITE_CHANNEL);
            }
        } else if (TextUtils.equals(message, VideoTrayConstants.KEYS_QUOTA_NONE)) {
            mLoadingBar.setVisibility(View.GONE);
            // quota used up: switch to another of the device keys
            ArrayList<String> list = MainSingleton.getInstance().getDeviceKeys();
            if (list != null && list.size() != 0) {
                // Math.random is in [0, 1), so the index runs from 0 to size - 1; for example,
                // three keys give 0, 1 or 2.
                int index = (int)(Math.random()*list.size());
                // Config.YOUTUBE_API_KEY is a static field, so the change is not limited to this
                // fragment.
                Config.YOUTUBE_API_KEY = VideoTrayUtility.encode(list.get(index));
            }
        } else if (TextUtils.equals(message, VideoTrayConstants.MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL) ||
                TextUtils.equals(message, VideoTrayConstants.MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_FAIL)) {
            String errorCode = messageEvent.getExtraStringData();
            // Only a request-over-the-limit code redraws the rows; other codes, or no code, are
            // ignored.
            if (errorCode != null) {
                ResultCodeValue value = ResultCodeValue.getEnum(errorCode);
                if (value.equals(ResultCodeValue.RequestOverTheLimit)) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
        // Posted to the UI thread like the other view updates made from events here.
        if ( mAdapter.getCount() == 0 ) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every channel except a customized channel of TYPE_CUSTOM gets the title
                    // only; those channels also get the extra message.
                    if (!(mChannel instanceof CustomizedChannel) ||
                            ((CustomizedChannel) mChannel).getChannelType() != CustomizedChannel.TYPE_CUSTOM) {
                        mNoVideoHintText.setText(getActivity().getResources().getString(R.string.no_video_title));
                    } else {
                        mNoVideoHintText.setText(getActivity().getResources().getString(R.string.no_video_title) + "\n" +
                                getActivity().getResources().getString(R.string.no_video_msg));
                    }
                    mNoVideoHintText.setVisibility(View.VISIBLE);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoVideoHintText.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no container nothing is inflated, and Android then skips onViewCreated, so none of
        // the views or the adapter are set up.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_custom_ch_detail, container, false);
        return view;
    }

    /**
     * Confirming a dialog leaves the screen only while the adapter is in delete mode.
     */
    @Override
    public void positiveCallback() {
        if (mAdapter != null && mAdapter.getDeleteMode() == true) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void negativeCallback() {
    }
}
