/*
 * Handles a YouTube link shared into the app. onCreate takes the link from the intent's
 * EXTRA_TEXT, or else from the link saved in MainSingleton, then sorts it by URL path into user,
 * channel, playlist or video and requests the device list. Results come back as MessageEvents on
 * EventBus, which is registered only between onStart and onStop. A successful device list requests
 * the channel list and opens the choice dialog. Its buttons go through onClick, either to API
 * requests or to MainActivity with a page stored in MainSingleton. Most exits end in delayFinish,
 * which dismisses the dialog and finishes one second later.
 */
package com.brarovex.familand_android.view;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.AddVideoInFavoriteChannel;
import com.brarovex.familand_android.utility.api.CreateCustomChannel;
import com.brarovex.familand_android.utility.api.GetCustomChannelList;
import com.brarovex.familand_android.utility.api.GetDeviceList;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AddFromYoutubeActivity extends AppCompatActivity implements View.OnClickListener{
	private static final String TAG = AddFromYoutubeActivity.class.getSimpleName();

	/**
	 * Default EventBus. It is registered in onStart and unregistered in onStop, so events posted
	 * while the activity is stopped do not reach onEvent.
	 */
	private EventBus mBus = EventBus.getDefault();
	private String mYoutubeLink;
	private String mAndroidId;
	/**
	 * Set once in onCreate from the link's path. It decides which dialog rows work and which
	 * channel type the subscribe request sends.
	 */
	private int mShareType = 0;


	/**
	 * Choice dialog built by showSelectDialog. It stays null until the device list succeeds, which
	 * is why delayFinish checks for null before dismissing.
	 */
	private AlertDialog mDialog;
	/**
	 * Id of the last dialog button pressed. onEvent reads it when a later success event arrives,
	 * to pick which toast to show.
	 */
	private int mClickViewId;
	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onStart() {
		super.onStart();
		mBus.register(this);
	}

	@Override
	protected void onStop() {
		mBus.unregister(this);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_from_youtube);
		// Expects the launching intent to carry extras. When EXTRA_TEXT is absent, the link saved
		// in MainSingleton by goMainActivity is used instead.
		mYoutubeLink = getIntent().getExtras().getString(Intent.EXTRA_TEXT);

		if (mYoutubeLink == null) {
			mYoutubeLink = MainSingleton.getInstance().getSaveVideoLink();
		}

		// The checks run in order and the first match wins. Anything else, such as a watch URL,
		// counts as a video. For example, ".../playlist?list=X" contains neither "/user/" nor
		// "/channel/", so it becomes SHARE_TYPE_PLAYLIST.
		if (mYoutubeLink.contains("/user/")) {
			mShareType = VideoTrayConstants.SHARE_TYPE_USER;
		} else if (mYoutubeLink.contains("/channel/")) {
			mShareType = VideoTrayConstants.SHARE_TYPE_CHANNEL;
		} else if (mYoutubeLink.contains("/playlist?")) {
			mShareType = VideoTrayConstants.SHARE_TYPE_PLAYLIST;
		} else {
			mShareType = VideoTrayConstants.SHARE_TYPE_VIDEO;
		}

		// The suffixed id is kept as the uid for addToFavoriteChannel.
		mAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "_familand";

		// The answer comes back later to onEvent as a device-list success, empty or fail event.
		GetDeviceList.request(mAndroidId);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	/**
	 * UI work in this handler is wrapped in runOnUiThread, because a subscriber in EventBus's
	 * default mode runs on the thread that posted the event.
	 */
	@Subscribe
	public void onEvent(MessageEvent event) {
		String msgEvent = event.getMessageEvent();
		// With no device, or a failed lookup, the user is sent to InitActivity and this screen
		// closes.
		if (TextUtils.equals(msgEvent, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_EMPTY) ||
				TextUtils.equals(msgEvent, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_FAIL)) {
			goInitActivity();
			delayFinish();
		} else if (TextUtils.equals(msgEvent, VideoTrayConstants.MSG_API_GET_DEVICE_LIST_SUCCESS)) {
			String deviceUuid = MainSingleton.getInstance().getDevice().getUuid();
			// The channel list is only requested here. The dialog opens right away without waiting
			// for that result.
			GetCustomChannelList.request(deviceUuid);

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSelectDialog();
				}
			});

		} else if (TextUtils.equals(msgEvent, VideoTrayConstants.MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS)) {

			// Add to my Channel
			if (mClickViewId == R.id.assign_channel) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AddFromYoutubeActivity.this, getString(R.string.youtube_video_saved), Toast.LENGTH_SHORT).show();

					}
				});
			} else if (mClickViewId == R.id.add_to_my_favor) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AddFromYoutubeActivity.this, getString(R.string.youtube_favorite_saved), Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Success always leads to the custom channel page. Only the favourite and assign
			// buttons get a toast first.
			goMainActivity(VideoTrayConstants.MAINPAGE_MAINSCREEN, VideoTrayConstants.PAGE_CUSTOM_CHANNEL);
		} else if (TextUtils.equals(msgEvent, VideoTrayConstants.MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL)) {
			// On failure the user is taken to the same page, with no message.
			goMainActivity(VideoTrayConstants.MAINPAGE_MAINSCREEN, VideoTrayConstants.PAGE_CUSTOM_CHANNEL);
		} else if (TextUtils.equals(msgEvent, VideoTrayConstants.NETWORK_ERROR)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VideoTrayUtility.showAlertDialog(AddFromYoutubeActivity.this,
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
							VideoTrayConstants.TAG_SERVER_NO_RESPONSE, true);

				}
			});
		} else if (TextUtils.equals(msgEvent, VideoTrayConstants.MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only a subscribe click gets a toast. The navigation below happens whichever
					// button started the request.
					if (mClickViewId == R.id.subscribe) {
						Toast.makeText(AddFromYoutubeActivity.this, getString(R.string.youtube_channel_subscribe), Toast.LENGTH_SHORT).show();
					}
				}
			});
			goMainActivity(VideoTrayConstants.MAINPAGE_MAINSCREEN, VideoTrayConstants.PAGE_CUSTOM_CHANNEL);
		}
	}

	/**
	 * Dismisses the dialog first, so it is not left showing, then posts finish() 1000 ms later on
	 * the calling thread's Handler.
	 */
	private void delayFinish() {
		if (null != mDialog  && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);
	}

	/**
	 * For non-video links, the favourite and assign rows are hidden and get no listener. The
	 * subscribe and new-channel rows are wired up for every share type.
	 */
	private void showSelectDialog() {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_from_youtube, null);

		// /user/ OR /channel/ OR /playlist?  ==(is)==> PlayList / Channel
		// others ==> Video

		int visibilityType = View.VISIBLE;

		if (mShareType != VideoTrayConstants.SHARE_TYPE_VIDEO) {
			visibilityType = View.GONE;
			v.findViewById(R.id.add_to_my_favor).setVisibility(visibilityType);
			v.findViewById(R.id.assign_channel).setVisibility(visibilityType);
			v.findViewById(R.id.subscribe).setOnClickListener(this);
			v.findViewById(R.id.assign_addChannel).setOnClickListener(this);
		} else {
			v.findViewById(R.id.add_to_my_favor).setOnClickListener(this);
			v.findViewById(R.id.assign_channel).setOnClickListener(this);
			v.findViewById(R.id.subscribe).setOnClickListener(this);
			v.findViewById(R.id.assign_addChannel).setOnClickListener(this);
		}

		builder.setView(v);
		mDialog = builder.create();
		// Touching outside does not close the dialog. Back still cancels it, which runs the cancel
		// listener below.
		mDialog.setCanceledOnTouchOutside(false);

		// On cancel, this reopens the YouTube app, or the YouTube site in a browser if starting
		// the app throws ActivityNotFoundException. It then resets the page and the YouTube flag
		// in MainSingleton and closes this screen.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				try {
					Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/"));
					startActivity(intent);
				}

				MainSingleton.getInstance().setCurrentPage(VideoTrayConstants.MAINPAGE_MAINSCREEN);
				MainSingleton.getInstance().setCallByYoutube(false);
				delayFinish();
			}
		});

		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}



	private void goInitActivity() {
		startActivity(new Intent(AddFromYoutubeActivity.this, InitActivity.class));
	}

	/**
	 * Stores the page in MainSingleton before MainActivity starts, passes the tab as an extra, and
	 * saves the link. AssignKeepChannelFragment reads the link back through getSaveVideoLink.
	 */
	private void goMainActivity(int currentPage, String page) {
		MainSingleton.getInstance().setCurrentPage(currentPage);
		Intent intent = new Intent(AddFromYoutubeActivity.this, MainActivity.class);
		intent.putExtra("tab", page);
		MainSingleton.getInstance().setSaveVideoLink(mYoutubeLink);
		startActivity(intent);
		delayFinish();
	}

	/**
	 * Sends the favourite-add request for the shared link and logs it as video content. The reply
	 * comes back to onEvent as an add-video event.
	 */
	private void addToFavoriteChannel() {
		String uid = mAndroidId;
		String ctrlId = MainSingleton.getInstance().getDevice().getUuid();
		String link = mYoutubeLink;
		String youtubeVideoId = VideoTrayUtility.getYouTubeId(link);

		AddVideoInFavoriteChannel.request(uid, ctrlId, link, youtubeVideoId);

		Bundle bundle = new Bundle();
		bundle.putString("YouTubeCategory", "video");
		bundle.putString("YouTubeID", VideoTrayUtility.getYouTubeId(mYoutubeLink));
		mFirebaseAnalytics.logEvent("DefineListContent", bundle);
	}

	@Override
	public void onClick(View view) {
		// Recorded before branching, so onEvent can tell later which button caused the request
		// that succeeded.
		mClickViewId = view.getId();

		if (mClickViewId == R.id.add_to_my_favor) {
			mFirebaseAnalytics.logEvent("YouTubeAddFavorite", null);
			addToFavoriteChannel();
			mDialog.dismiss();

		} else if (mClickViewId == R.id.assign_channel) {
			mFirebaseAnalytics.logEvent("YouTubeAddToChannel", null);
			MainSingleton.getInstance().setCallByYoutube(true);
			// No request is sent here. MainActivity opens its assign page, where
			// AssignKeepChannelFragment sends the add request.
			goMainActivity(VideoTrayConstants.MAINPAGE_ASSIGN_KEEP_CH, VideoTrayConstants.PAGE_CUSTOM_CHANNEL);
			mDialog.dismiss();
		} else if (mClickViewId == R.id.assign_addChannel) {  /**Create free custom channel*/
			mFirebaseAnalytics.logEvent("YouTubeAddToNewChannel", null);

			// An empty available-channel list means no free channel slot, so an alert is shown and
			// the dialog stays open.
			if (MainSingleton.getInstance().getAvailableChList().isEmpty()) {
				VideoTrayUtility.showAlertDialog(AddFromYoutubeActivity.this,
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
				MainSingleton.getInstance().setCallByYoutube(true);
				// Playlist, channel and user links open the channel-choosing page and store the
				// share type in MainSingleton. Video links open the channel-add page instead.
				if (mShareType == VideoTrayConstants.SHARE_TYPE_PLAYLIST || mShareType == VideoTrayConstants.SHARE_TYPE_CHANNEL || mShareType == VideoTrayConstants.SHARE_TYPE_USER) {
					goMainActivity(VideoTrayConstants.MAINPAGE_YOUTUBE_CHANNEL_CHOOSE_CH, VideoTrayConstants.PAGE_CUSTOM_CHANNEL);
					MainSingleton.getInstance().setShareType(mShareType);
				} else if (mShareType == VideoTrayConstants.SHARE_TYPE_VIDEO) {
					goMainActivity(VideoTrayConstants.MAINPAGE_CHANNEL_ADD, VideoTrayConstants.PAGE_CUSTOM_CHANNEL);
				}
				mDialog.dismiss();
			}

		} else if (mClickViewId == R.id.subscribe) {
			mFirebaseAnalytics.logEvent("YouTubeSubscribeChannel", null);

			if (MainSingleton.getInstance().getAvailableChList().isEmpty()) {
				VideoTrayUtility.showAlertDialog(AddFromYoutubeActivity.this,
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
				// Subscribing always uses the first free channel number in the list.
				int selCh = MainSingleton.getInstance().getAvailableChList().get(0);

				Bundle bundle = new Bundle();
				// For a video, the link is rebuilt as a plain watch URL from the extracted id.
				// Playlists use the playlist channel type, and channel or user links send the raw
				// link as a YouTube-type channel.
				if (mShareType == VideoTrayConstants.SHARE_TYPE_VIDEO) {
					CreateCustomChannel.request(App.getAndroidId(),
							MainSingleton.getInstance().getDevice().getUuid(),
							String.valueOf(selCh),
							VideoTrayConstants.CHANNEL_TYPE_YOUTUBE,//type
							null,
							null,
							"https://www.youtube.com/watch?v=" +
									VideoTrayUtility.getYouTubeId(mYoutubeLink));
					bundle.putString("YouTubeCategory", "video");
				} else if (mShareType == VideoTrayConstants.SHARE_TYPE_PLAYLIST) {

					CreateCustomChannel.request(App.getAndroidId(),
							MainSingleton.getInstance().getDevice().getUuid(),
							String.valueOf(selCh),
							VideoTrayConstants.CHANNEL_TYPE_PLAYLIST,
							null,
							null,
							mYoutubeLink);
					bundle.putString("YouTubeCategory", "playlist");
				} else {
					CreateCustomChannel.request(App.getAndroidId(),
							MainSingleton.getInstance().getDevice().getUuid(),
							String.valueOf(selCh),
							VideoTrayConstants.CHANNEL_TYPE_YOUTUBE,
							null,
							null,
							mYoutubeLink);
					bundle.putString("YouTubeCategory", "channel");
				}


				bundle.putString("YouTubeID", VideoTrayUtility.getYouTubeId(mYoutubeLink));
				mFirebaseAnalytics.logEvent("DefineListContent", bundle);

				mDialog.dismiss();

			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super finishes the activity. goMainActivity then also opens the custom channel page and
		// dismisses the dialog.
		goMainActivity(VideoTrayConstants.MAINPAGE_MAINSCREEN, VideoTrayConstants.PAGE_CUSTOM_CHANNEL);
	}
}
