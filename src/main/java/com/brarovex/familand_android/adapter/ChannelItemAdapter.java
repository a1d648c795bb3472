/*
 * Binds a list of Channel objects to RecyclerView rows and turns taps and long presses on a row
 * into app actions. onBindViewHolder fills each row from the channel at its position. The
 * ViewHolder's listeners later read the channel number back from the row's number text, not from
 * the list. A tap posts a channel-detail event on the default EventBus. A long press opens a
 * confirmation dialog that either deletes a customized channel or toggles a regular channel's
 * status through the API request classes. mIsCustom, fixed at construction, decides which
 * long-press path applies.
 */
package com.brarovex.familand_android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.CustomizedChannel;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.DelCustomizedChannel;
import com.brarovex.familand_android.utility.api.SetChannelStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChannelItemAdapter extends RecyclerView.Adapter {
    public static final String TAG = ChannelItemAdapter.class.getSimpleName();
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Overwritten on every bind, so it holds whichever channel was bound last, not the channel of
     * any particular row; the listeners do not use it.
     */
    private Channel mChannel;
    private ArrayList<Channel> mChannelList;

    private EventBus mBus = EventBus.getDefault();

    private ViewHolder mViewHolder;

    /**
     * True when the adapter lists the user's customized channels; this enables deletion on long
     * press and disables the status toggle.
     */
    private boolean mIsCustom;

    public ChannelItemAdapter(Context context, boolean isCustom) {
        mContext = context;
        mChannelList = new ArrayList<>();
        mIsCustom = isCustom;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    /**
     * Clears the list object that was set before, then replaces the reference with the caller's
     * list, so the adapter keeps and shows the caller's instance directly.
     */
    public void setChannelList(ArrayList<Channel> channelList) {
        mChannelList.clear();
        mChannelList = channelList;
        notifyDataSetChanged();
    }

    /**
     * Keeps a reference to the newest holder in mViewHolder and returns it to the RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, null);
        mViewHolder = new ViewHolder(inflatedView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every view property set below is set on each bind because holders are recycled between
        // positions.
        mChannel = mChannelList.get(position);
        ((ViewHolder) holder).chNumber.setText(String.valueOf(mChannel.getNo()));
        int numberVisibility = View.VISIBLE;
        // The favorite channel gets a heart string in front of its name and hides its number views
        // with GONE. The number text is still set above, so the long-press and tap handlers can
        // still parse it.
        if (mChannel.getNo() == VideoTrayConstants.MY_FAVORITE_CHANNEL) {
            ((ViewHolder) holder).chName.setText((mContext.getString(R.string.heart)) + (mChannel.getName()));
            numberVisibility = View.GONE;
        } else {
            ((ViewHolder) holder).chName.setText(mChannel.getName());
        }
        ((ViewHolder) holder).prefix.setVisibility(numberVisibility);
        ((ViewHolder) holder).suffix.setVisibility(numberVisibility);
        ((ViewHolder) holder).chNumber.setVisibility(numberVisibility);

        // Channels above 30 show the status icon only when status is 0 and never show an episode
        // label. Other channels never show the status icon.
        if (mChannel.getNo() > VideoTrayConstants.MAX_CUSTOM_CHANNEL) {
            ((ViewHolder) holder).chStatus.setVisibility(mChannel.getStatus() != 0 ? View.INVISIBLE : View.VISIBLE);
            ((ViewHolder) holder).chEpisode.setVisibility(View.INVISIBLE);
        } else {
            ((ViewHolder) holder).chStatus.setVisibility(View.INVISIBLE);
            // Only CustomizedChannel rows get an episode label: "subscribed" for YouTube-type
            // channels, "playlist" for playlist-type channels, and otherwise the total_episode
            // format filled with getTotalCount().
            if (mChannel instanceof CustomizedChannel) {
                ((ViewHolder) holder).chEpisode.setVisibility(View.VISIBLE);
                if (((CustomizedChannel) mChannel).getChannelType() == CustomizedChannel.TYPE_YOUTUBE) {
                    ((ViewHolder) holder).chEpisode.setText(mContext.getString(R.string.subscribed));
                } else if (((CustomizedChannel) mChannel).getChannelType() == CustomizedChannel.TYPE_PLAYLIST) {
                    ((ViewHolder) holder).chEpisode.setText(mContext.getString(R.string.playlist));
                } else {
                    ((ViewHolder) holder).chEpisode.setText(String.format(mContext.getString(R.string.total_episode), ((CustomizedChannel) mChannel).getTotalCount()));
                }
            }
        }

        // Picasso loads the thumbnail resized to 100 by 78 dp, converted by dpToPixel, and
        // center-cropped. It shows ic_no_videos on error, and that drawable is also set directly
        // when the thumbnail string is null or empty.
        if (!TextUtils.isEmpty(mChannel.getThumbnail())) {
            Picasso.get().load(mChannel.getThumbnail())
                    .resize((int) VideoTrayUtility.dpToPixel(mContext, 100), (int) VideoTrayUtility.dpToPixel(mContext, 78))
                    .centerCrop()
                    .error(R.drawable.ic_no_videos)
                    .into(((ViewHolder) holder).thumbnail);
        } else {
            ((ViewHolder) holder).thumbnail.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_no_videos));
        }
        ((ViewHolder) holder).frame.setClickable(true);
        ((ViewHolder) holder).frame.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_channel_item_selector));

        // Only the prefix color depends on the checkAPI result for LOLLIPOP; the suffix, number
        // and name always turn white.
        if (VideoTrayUtility.checkAPI(Build.VERSION_CODES.LOLLIPOP)) {
            ((ViewHolder) holder).prefix.setTextColor(Color.WHITE);
        }
        ((ViewHolder) holder).suffix.setTextColor(Color.WHITE);
        ((ViewHolder) holder).chNumber.setTextColor(Color.WHITE);
        ((ViewHolder) holder).chName.setTextColor(Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return mChannelList.size();
    }

    /**
     * Looks up the row views once per inflated layout and attaches both the tap and long-press
     * listeners to the detail frame.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView chNumber;
        public TextView prefix;
        public TextView suffix;
        public TextView chName;
        public TextView chEpisode;
        public ImageView chStatus;
        public RelativeLayout textFrame;
        public RelativeLayout frame;

        public ViewHolder(View v) {
            super(v);
            chName = (TextView) v.findViewById(R.id.item_channel_name);
            prefix = (TextView) v.findViewById(R.id.item_channel_number_prefix);
            suffix = (TextView) v.findViewById(R.id.item_channel_number_suffix);
            chNumber = (TextView) v.findViewById(R.id.item_channel_number);
            chEpisode = (TextView) v.findViewById(R.id.item_channel_episode);
            thumbnail = (ImageView) v.findViewById(R.id.item_channel_image);
            textFrame = (RelativeLayout) v.findViewById(R.id.item_channel_text_frame);
            chStatus = (ImageView) v.findViewById(R.id.channel_status);
            frame = (RelativeLayout) v.findViewById(R.id.item_channel_detail);
            frame.setOnClickListener(this);
            frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Integer.valueOf parses the number text written by onBindViewHolder, and the
                    // != comparison unboxes it to an int. In the custom list, every channel except
                    // the favorite can be deleted.
                    if (mIsCustom && Integer.valueOf(chNumber.getText().toString()) != VideoTrayConstants.MY_FAVORITE_CHANNEL) {
                        VideoTrayUtility.showAlertDialog(mContext, mContext.getString(R.string.delete_channel_msg), mContext.getString(R.string.delete_channel_title), mContext.getString(android.R.string.ok), mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Sends the device's Android ID, the current device UUID and
                                    // the channel number as text to the delete request, then logs
                                    // a DefineListDelete analytics event.
                                    DelCustomizedChannel.request(App.getAndroidId(),
                                            MainSingleton.getInstance().getDevice().getUuid(),
                                            chNumber.getText().toString());

                                    mFirebaseAnalytics.logEvent("DefineListDelete", null);
                                }
                                // The dialog is dismissed for any button, while the request is
                                // sent only on the positive button.
                                dialog.dismiss();
                            }
                        }, null, true);
                        // Returning true consumes the long press so it does not also fire as a
                        // click.
                        return true;
                    }

                    // A long press on the favorite channel in the custom list skips both branches
                    // and still returns true, so it does nothing.
                    if (!mIsCustom) {
                        // The status icon's visibility, set during bind from getStatus(), serves
                        // as the current enabled state.
                        if (chStatus.getVisibility() == View.VISIBLE) {
                            // Channel is disabled: offer to enable it again
                            VideoTrayUtility.showAlertDialog(mContext, mContext.getString(R.string.cancel_disable_channel_msg), mContext.getString(R.string.cancel_disable_channel_title), mContext.getString(android.R.string.ok), mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // The string "1" is the status sent to enable the channel,
                                        // matching the status icon, which bind shows only for
                                        // status 0.
                                        SetChannelStatus.request(new String[]{chNumber.getText().toString()}, new String[]{"1"});
                                    }

                                    dialog.dismiss();
                                }
                            }, null, true);
                        } else {
                            // Channel is enabled: offer to disable it
                            VideoTrayUtility.showAlertDialog(mContext, mContext.getString(R.string.disable_channel_msg), mContext.getString(R.string.disable_channel_title), mContext.getString(android.R.string.ok), mContext.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // The string "0" disables the channel, and a HideChannel
                                        // analytics event records the channel number under the
                                        // ChannelID key.
                                        SetChannelStatus.request(new String[]{chNumber.getText().toString()}, new String[]{"0"});

                                        Bundle bundle = new Bundle();
                                        bundle.putString("ChannelID", chNumber.getText().toString());
                                        mFirebaseAnalytics.logEvent("HideChannel", bundle);
                                    }

                                    dialog.dismiss();
                                }
                            }, null, true);
                        }
                    }
                    return true;
                }
            });
        }

        /**
         * Only the detail frame registers this listener, so only the item_channel_detail case can
         * build an event.
         */
        @Override
        public void onClick(View v) {
            MessageEvent event = null;
            switch (v.getId()) {
                case R.id.item_channel_detail:
                    // onBindViewHolder always makes the frame clickable, so this check passes for
                    // any bound row.
                    if (v.isClickable()) {
                        event = new MessageEvent(VideoTrayConstants.PAGE_CHANNEL_DETAIL);
                        // The row's channel number rides along as the event's int extra, so
                        // subscribers know which channel's detail page to open.
                        event.setExtraIntData(Integer.valueOf(chNumber.getText().toString()));
                    }
                    break;
            }

            // event stays null for any view id other than the frame, and nothing is posted then.
            if (event != null) {
                mBus.post(event);
            }
        }
    }
}
