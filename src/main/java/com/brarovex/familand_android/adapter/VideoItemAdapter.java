/*
 * Binds a channel's videos to list rows, showing each row's name, length, thumbnail, a watched
 * marker and a favorite toggle. Rows work in one of two modes. In play mode, a tap plays the video
 * on the device or on YouTube and records it as watched. In delete mode, a tap toggles a selection
 * flag kept in a list that runs parallel to the videos. setVideoList rebuilds that parallel list,
 * so it must run before any selection call or deleteSelected. Favorite toggles and deletions go
 * out through request helpers, and selection counts go out as an EventBus message; the adapter's
 * own video list is not edited by any of them.
 */
package com.brarovex.familand_android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.controller.DBController;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.model.youtubedetial.Items;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.AddVideoInFavoriteChannelByIcon;
import com.brarovex.familand_android.utility.api.DelVideoInCustomChannel;
import com.brarovex.familand_android.utility.api.DelVideoInFavoriteChannelByIcon;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VideoItemAdapter extends BaseAdapter {

    private static final String TAG = VideoItemAdapter.class.getSimpleName();
    private Context mContext;
    private Channel mChannel;
    /**
     * When true, getView shows the selection checkboxes and hides the favorite toggle, and a row
     * tap toggles its selection instead of playing.
     */
    private boolean mIsDeleteMode = false;
    private ArrayList<Video> mList = new ArrayList<>();
    /**
     * Index i holds the selection state of mList index i; setVideoList keeps both lists the same
     * length.
     */
    private ArrayList<Boolean> mDeleteList = new ArrayList<>();
    /**
     * Ids of watched videos, loaded from the database here and extended after each play; getView
     * uses it to show the watched marker.
     */
    private ArrayList<String> mSawVideoIdList = new ArrayList<>();
    private EventBus mBus = EventBus.getDefault();
    private String mType;
    private FirebaseAnalytics mFirebaseAnalytics;

    public VideoItemAdapter(Context context, Channel channel, String type) {
        this.mContext = context;
        this.mChannel = channel;
        this.mType = type;
        // The flag passed to getSawVideoId is true only when no type was given.
        this.mSawVideoIdList = DBController.getInstance(mContext).getSawVideoId(mType == null);
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Copies the given videos into the adapter's own list, resets every selection to false (one
     * entry per video), then redraws.
     */
    public void setVideoList(ArrayList<Video> videoList) {
        mList.clear();
        mList.addAll(videoList);
        mDeleteList.clear();

        for (int i = 0; i < mList.size(); i++) {
            mDeleteList.add(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Only swaps the reference and does not redraw; later taps read it for the play check and the
     * favorite-removal branch.
     */
    public void updateChannel(Channel channel) {
        this.mChannel = channel;
    }

    public void setDeleteMode(boolean isEnable){
        mIsDeleteMode = isEnable;
        notifyDataSetChanged();
    }
    public boolean getDeleteMode(){
        return mIsDeleteMode;
    }
    /**
     * Marks every row and redraws without posting a selection-count event itself.
     */
    public void selectAll() {
        for (int i = 0; i < mDeleteList.size(); i++) {
            mDeleteList.set(i, true);
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        for (int i = 0; i < mDeleteList.size(); i++) {
            mDeleteList.set(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Gathers the ids of the selected rows in list order. The selections and the list are left
     * unchanged, and the request is sent even when no row is selected.
     */
    public void deleteSelected() {
        ArrayList<String> selectedIds = new ArrayList<>();
        for (int i = 0; i < mDeleteList.size(); i++) {
            if (mDeleteList.get(i)) {
                selectedIds.add(mList.get(i).getId());
            }
        }

        String[] selectedIdArray = selectedIds.toArray(new String[selectedIds.size()]);
        // The channel number is sent as a decimal string together with the device identifiers.
        DelVideoInCustomChannel.request(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(), String.valueOf(mChannel.getNo()), selectedIdArray);

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are not told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated once and its views are cached in a holder stored as the tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_custom_video, null);
            holder.name = (TextView) convertView.findViewById(R.id.video_name);
            holder.length = (TextView) convertView.findViewById(R.id.video_length);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.iconThumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            holder.iconHlicon = (ImageView) convertView.findViewById(R.id.hlicon);
            holder.playLayout = (RelativeLayout) convertView.findViewById(R.id.video_play_layout);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.play_progressbar);
            holder.iconFavorite = (CheckBox) convertView.findViewById(R.id.favorite);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Video video = mList.get(position);
        holder.name.setText(video.getName());
        holder.length.setText(VideoTrayUtility.convertVideoLength(mContext, video.getLength()));

        if(!TextUtils.isEmpty(video.getThumbnail())){
            Picasso.get().load(video.getThumbnail()).fit().placeholder(R.drawable.ic_no_videos).into(holder.iconThumbnail);
        }

        // The marker turns visible once a watched id matches this video, and each non-matching id
        // checked before that sets it invisible.
        for (String id : mSawVideoIdList) {
            if (TextUtils.equals(video.getId(), id)) {
                holder.iconHlicon.setVisibility(View.VISIBLE);
                break;
            } else {
                holder.iconHlicon.setVisibility(View.INVISIBLE);
            }
        }

        // Favorite state comes from the cached favorite-channel list, matched by YouTube id. The
        // listener is cleared before setChecked so that binding this row cannot fire a request
        // from the listener of an earlier binding.
        boolean isFav = false;
        ArrayList<Video> favoriteList = MainSingleton.getInstance().getVideoList(VideoTrayConstants.MY_FAVORITE_CHANNEL);
        for (Video item : favoriteList) {
            if (TextUtils.equals(item.getYouTubeId(), video.getYouTubeId())) {
                isFav = true;
                holder.iconFavorite.setOnCheckedChangeListener(null);
                holder.iconFavorite.setChecked(true);
                break;
            }
        }
        if(!isFav){
            holder.iconFavorite.setOnCheckedChangeListener(null);
            holder.iconFavorite.setChecked(false);
        }

        final ViewHolder viewHolder = holder;
        // Set after the checked state is restored, so only user toggles reach it. Checking adds
        // the video by download URL and YouTube id, and unchecking removes it.
        holder.iconFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AddVideoInFavoriteChannelByIcon.request(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(), video.getDownload_url(), video.getYouTubeId());
                }else{

                    // In another channel, this row's id is not the id of the favorite entry, so
                    // the entry is found by case-insensitive YouTube id; if none matches, nothing
                    // is sent.
                    if(mChannel.getNo() != VideoTrayConstants.MY_FAVORITE_CHANNEL) {
                        // outside the favorite channel, remove the favorite entry with the same YouTube id
                        ArrayList<Video> videoList = MainSingleton.getInstance().getVideoList(VideoTrayConstants.MY_FAVORITE_CHANNEL);
                        for(Video favoriteVideo : videoList){
                            if(favoriteVideo.getYouTubeId().equalsIgnoreCase(video.getYouTubeId())){
                                DelVideoInFavoriteChannelByIcon.request(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(), String.valueOf(VideoTrayConstants.MY_FAVORITE_CHANNEL), new String[]{favoriteVideo.getId()});
                                break;
                            }
                        }
                    }else{
                        // Inside the favorite channel the row is itself the favorite entry, so its
                        // own id is removed.
                        DelVideoInFavoriteChannelByIcon.request(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(), String.valueOf(VideoTrayConstants.MY_FAVORITE_CHANNEL), new String[]{video.getId()});
                    }
                }
            }
        });

        if (mIsDeleteMode) {

            viewHolder.iconFavorite.setVisibility(View.INVISIBLE);

            viewHolder.checkbox.setVisibility(View.VISIBLE);
            // The tag is set before setChecked, so a listener left from an earlier binding reads
            // this row's position and writes back the value the row already holds.
            viewHolder.checkbox.setTag(position);
            viewHolder.checkbox.setChecked(mDeleteList.get(position));
            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int listIndex = (int) buttonView.getTag();
                    mDeleteList.set(listIndex, isChecked);

                    // Recounts all selections after each change. For example, 3 of 5 selected
                    // posts a count of 3 and an all-selected flag of false.
                    int selectedCount = 0;
                    for (Boolean select : mDeleteList) {
                        if (select)
                            selectedCount++;
                    }

                    MessageEvent eventMsg = new MessageEvent(VideoTrayConstants.MSG_DELETE_SELECT_COUNT);
                    eventMsg.setExtraIntData(selectedCount);
                    // check if all select
                    eventMsg.setExtraBooleanData(mList.size() == selectedCount);
                    mBus.post(eventMsg);

                }
            });

            viewHolder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row flips the checkbox, which runs the listener above.
                    viewHolder.checkbox.setChecked(!viewHolder.checkbox.isChecked());
                }
            });
        } else {
            viewHolder.iconFavorite.setVisibility(View.VISIBLE);

            viewHolder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When not playing on the phone, the video plays on the device. The exception
                    // is a channel numbered above MAX_CUSTOM_CHANNEL with status 0, which only
                    // gets a dialog with an OK button.
                    if (!VideoTrayUtility.isPlayOnPhone(mContext)) {
                        if (mChannel.getNo() > VideoTrayConstants.MAX_CUSTOM_CHANNEL && mChannel.getStatus() == 0) {
                            VideoTrayUtility.showAlertDialog(mContext, mContext.getString(R.string.cannot_play_message), mContext.getString(R.string.cannot_play_title),
                                    mContext.getString(R.string.ok), null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, null, true);
                        } else {

                            // The progress bar replaces the favorite toggle for a fixed 2000 ms,
                            // scheduled on the main looper, whatever the playback outcome.
                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                            viewHolder.iconFavorite.setVisibility(View.INVISIBLE);

                            // Plays a single-element array, so only this video is sent to the
                            // device.
                            VideoTrayUtility.playOnDevice(mContext, mChannel, new Video[]{video});
                            mFirebaseAnalytics.logEvent("PlayByTV", null);

                            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                                    viewHolder.iconFavorite.setVisibility(View.VISIBLE);
                                }
                            }, 2000);

                            // Only the first play of an id writes it to the database and the
                            // in-memory list. The redraw then shows the marker, and later plays of
                            // the same id write nothing.
                            if (!mSawVideoIdList.contains(video.getId())) {
                                DBController.getInstance(mContext).insertSingleData(video);
                                mSawVideoIdList.add(video.getId());
                                notifyDataSetChanged();
                            }
                        }
                    } else {
                        // Playing on the phone opens the video by its YouTube id, then records it
                        // as watched the same way as a device play.
                        VideoTrayUtility.playOnYouTube(mContext, video.getYouTubeId());
                        mFirebaseAnalytics.logEvent("PlayByYouTube", null);
                        if (!mSawVideoIdList.contains(video.getId())) {
                            DBController.getInstance(mContext).insertSingleData(video);
                            mSawVideoIdList.add(video.getId());
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // In play mode the selection checkbox is removed from the layout, not just hidden.
            viewHolder.checkbox.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Fills in lengths from a YouTube details batch of at most 50 items, in list order. offset is
     * 1-based: offset 1 with i 0 compares mList index 0. A list entry whose YouTube id does not
     * match the current item is skipped, and the item is kept for the next entry. For example, if
     * entry 2 has no item, skippedCount becomes 1 and entry 3 is compared with items[1].
     */
    public void setYoutubeItems(int offset, Items[] items){
        // number of list entries that had no matching item, used to realign item indexes
        int skippedCount = 0;
        // At most GET_VIDEO_COUNT list entries are examined per batch. The loop stops early when
        // the items run out or the list ends.
        for(int i = 0; i < VideoTrayConstants.GET_VIDEO_COUNT; i++) {

            int itemIndex = i - skippedCount;
            if(itemIndex >= items.length || offset + i - 1 >= mList.size()){
                break;
            }

            String id = items[itemIndex].getId();
            // The duration is converted to whole seconds and stored on the video as a string,
            // which convertVideoLength later formats.
            int length = VideoTrayUtility.convertYoutubeLengthToSec(items[itemIndex].getContentDetails().getDuration());

            if(TextUtils.equals(mList.get(offset + i - 1).getYouTubeId(), id)){
                mList.get(offset + i - 1).setLength(String.valueOf(length));
            }else{
                ++skippedCount;
            }
        }
        // Redraws once after the whole batch, not once per matched entry.
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one inflated row so findViewById runs once per row, not on every bind;
     * getView's click handlers capture it to update the same row later.
     */
    private class ViewHolder {
        TextView name;
        TextView length;
        CheckBox checkbox;
        ImageView iconHlicon;
        ImageView iconThumbnail;
        CheckBox iconFavorite;
        RelativeLayout playLayout;
        ProgressBar progressBar;
    }
}
