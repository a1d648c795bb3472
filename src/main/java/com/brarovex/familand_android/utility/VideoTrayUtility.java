/*
 * Stores app settings as keys in the private shared preferences file "Preference" and gathers
 * helpers for playing YouTube videos, showing alert and progress dialogs, parsing YouTube URLs and
 * durations, coding images as Base64, and saving official channel text to an app-private file.
 * showAlertDialog records each non-null tag in the static sTagList and refuses a second dialog
 * with the same tag until the tag is released. getDialogBtnClickListener links dialog buttons to
 * dismissDialog and a DialogCallback. A single static ProgressDialog serves every
 * showProgressDialog call, so show and hide calls must be paired.
 */
package com.brarovex.familand_android.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.intf.DialogCallback;
import com.brarovex.familand_android.model.Channel;
import com.brarovex.familand_android.model.Video;
import com.brarovex.familand_android.utility.api.GetDeviceList;
import com.brarovex.familand_android.utility.pubnub.playtogopluspackets.PlayVideo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Video Tray function utilities.
 *
 */
public class VideoTrayUtility {

    /**
     * Gates the error logging in the catch blocks below; when false, caught exceptions are
     * swallowed with no trace.
     */
    private final static boolean DEBUG = true;
    private static final String TAG = VideoTrayUtility.class.getSimpleName();
    /**
     * Name of the app-private file that saveOfficialChannelToFile writes and
     * getOfficialChannelByFile reads back.
     */
    private static final String OFFICIAL_CHANNEL_SAVE_NAME = "channel.txt";
    /**
     * The one progress dialog shared by all showProgressDialog calls; it is null before the first
     * show and after each hide.
     */
    private static ProgressDialog sProgressDialog;
    //Tags of the tagged dialogs currently shown, to avoid showing the same dialog twice
    static ArrayList<String> sTagList = new ArrayList<>();

    /**
     * The class holds no instance state; an instance is only needed to reach the non-static
     * methods such as isFirstLaunch, getChannelIdByShare and getTimeStamp.
     */
    public VideoTrayUtility() {
    }

    public boolean isFirstLaunch(Context ctx) {
        // Every preference accessor in this class opens the same private "Preference" file; this
        // one reports true until setFirstLaunch stores false.
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return pref.getBoolean(VideoTrayConstants.PREF_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(Context ctx, boolean isFirstLaunch) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // commit() writes to disk synchronously before returning, and its boolean success result
        // is discarded here and in every other setter.
        pref.edit().putBoolean(VideoTrayConstants.PREF_FIRST_LAUNCH, isFirstLaunch).commit();
    }

    public boolean isFirstOpenNVDrawer(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return pref.getBoolean(VideoTrayConstants.PREF_FIRST_OPEN_NVDRAWER, true);
    }

    public void setFirstOpenNVDrawer(Context ctx, boolean openNVDrawer) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putBoolean(VideoTrayConstants.PREF_FIRST_OPEN_NVDRAWER, openNVDrawer).commit();
    }

    public static boolean isFirstAskPermission(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return pref.getBoolean(VideoTrayConstants.PREF_FIRST_ASK_PERMISSION, true);
    }

    public static void setFirstAskPermission(Context ctx, boolean isFirstAskPermission) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putBoolean(VideoTrayConstants.PREF_FIRST_ASK_PERMISSION, isFirstAskPermission).commit();
    }

    public static boolean isBindDevice(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Defaults to false, so a device counts as bound only after setBindDevice(ctx, true) has
        // been stored at least once.
        return pref.getBoolean(VideoTrayConstants.PREF_EVER_BIND_DEVICE, false);
    }

    public static void setBindDevice(Context ctx, boolean bindDevice) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putBoolean(VideoTrayConstants.PREF_EVER_BIND_DEVICE, bindDevice).commit();
    }

    public static boolean isPlayOnPhone(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Defaults to true, so playback targets the phone until another choice is stored.
        return pref.getBoolean(VideoTrayConstants.PREF_PLAY_SETTING, true);
    }

    public static void setPlayOnPhone(Context ctx, boolean isPlayOnPhone) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putBoolean(VideoTrayConstants.PREF_PLAY_SETTING, isPlayOnPhone).commit();
    }

    public static boolean isSkipYouTubeMsg(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return pref.getBoolean(VideoTrayConstants.PREF_SKIP_YOUTUBE_MSG, false);
    }

    public static void setSkipYouTubeMsg(Context ctx, boolean isSkipYouTubeMsg) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putBoolean(VideoTrayConstants.PREF_SKIP_YOUTUBE_MSG, isSkipYouTubeMsg).commit();
    }

    public static int getDefaultSort(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Falls back to PREF_SORT_NEW when no sort order was ever stored.
        return pref.getInt(VideoTrayConstants.PREF_DEFAULT_SORT, VideoTrayConstants.PREF_SORT_NEW);
    }

    public static void setDefaultSort(Context ctx, int sort) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putInt(VideoTrayConstants.PREF_DEFAULT_SORT, sort).commit();
    }

    public static int getSaveOldChNo(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Returns 2 when nothing was stored; getSaveTempChNo uses the same fallback.
        return pref.getInt(VideoTrayConstants.PREF_OLD_CHANNEL_NO, 2);
    }

    public static void setSaveOldChNo(Context ctx, int no) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putInt(VideoTrayConstants.PREF_OLD_CHANNEL_NO, no).commit();
    }

    public static int getSaveTempChNo(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return pref.getInt(VideoTrayConstants.PREF_TEMP_CHANNEL_NO, 2);
    }

    public static void setSaveTempChNo(Context ctx, int no) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putInt(VideoTrayConstants.PREF_TEMP_CHANNEL_NO, no).commit();
    }

    public static String getSaveTempChName(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Returns an empty string rather than null when nothing was stored, so callers need no
        // null check.
        return pref.getString(VideoTrayConstants.PREF_TEMP_CHANNEL_NAME, "");
    }

    public static void setSaveTempChName(Context ctx, String name) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putString(VideoTrayConstants.PREF_TEMP_CHANNEL_NAME, name).commit();
    }

    public static String getSaveTempChDescription(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return pref.getString(VideoTrayConstants.PREF_TEMP_CHANNEL_DESCRIPTION, "");
    }

    public static void setSaveTempChDescription(Context ctx, String description) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putString(VideoTrayConstants.PREF_TEMP_CHANNEL_DESCRIPTION, description).commit();
    }

    public static int getUserPreferAddChNo(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Returns 31 when nothing was stored.
        return pref.getInt(VideoTrayConstants.PREF_USER_PREFER_CH_NO, 31);
    }

    public static void setUserPreferAddChNo(Context ctx, int no) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putInt(VideoTrayConstants.PREF_USER_PREFER_CH_NO, no).commit();
    }

    public static String getUpdateAt(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Unlike the other string getters, this one returns null when nothing was stored, so
        // callers must check for null before use.
        return pref.getString(VideoTrayConstants.PREF_UPDATE_AT, null);
    }

    public static void setUpdateAt(Context ctx, String updateAt) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putString(VideoTrayConstants.PREF_UPDATE_AT, updateAt).commit();
    }

    public static boolean getAgreementAllowPreference(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Stays false until the user presses the agree button in showAgreementDialog, or
        // setAgreementAllowPreference stores true.
        return pref.getBoolean(VideoTrayConstants.PREF_AGREEMENT, false);
    }

    public static void setAgreementAllowPreference(Context ctx, boolean allow) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putBoolean(VideoTrayConstants.PREF_AGREEMENT, allow).commit();
    }

    public static int getAgreementVersionPreference(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Returns 0 when never stored; showAgreementDialog stores the version the user agreed to,
        // which a caller can compare with a newer version.
        return pref.getInt(VideoTrayConstants.PREF_AGREEMENT_VER, 0);
    }

    public static void setAgreementVersionPreference(Context ctx, int version) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putInt(VideoTrayConstants.PREF_AGREEMENT_VER, version).commit();
    }

    public static String getAgreementUrl(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return pref.getString(VideoTrayConstants.PREF_AGREEMENT_URL, "");
    }

    public static void setAgreementUrl(Context ctx, String url) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putString(VideoTrayConstants.PREF_AGREEMENT_URL, url).commit();
    }

    public static int getSaveYTShareChNo(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Falls back to MY_FAVORITE_CHANNEL when no channel number was stored.
        return pref.getInt(VideoTrayConstants.PREF_YOUTUBE_SHARE_CHANNEL_NO, VideoTrayConstants.MY_FAVORITE_CHANNEL);
    }

    public static void setSaveYTShareChNo(Context ctx, int no) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putInt(VideoTrayConstants.PREF_YOUTUBE_SHARE_CHANNEL_NO, no).commit();
    }

    public static void playOnYouTube(Context ctx, String videoId) {
        // A null id returns at once, without starting anything or showing any dialog.
        if (videoId == null) {
            return;
        }
        if (isYouTubeInstalled(ctx)) {
            try {
                // The vnd.youtube scheme targets the YouTube app; if no activity handles it, the
                // web watch page is opened instead so a browser can play it.
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
            } catch (ActivityNotFoundException e) {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + videoId)));
            }
        } else {
            // When the app is missing, offers to install it; the dialog has no tag, so repeated
            // calls are not deduplicated, and it can be cancelled.
            showAlertDialog(ctx, ctx.getString(R.string.not_installed_youtube_msg), ctx.getString(R.string.not_installed_youtube_title), ctx.getString(R.string.install), ctx.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button opens the store listing; both buttons dismiss
                    // directly rather than through dismissDialog, which leaves sTagList untouched,
                    // matching the null tag.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        launchGooglePlayApp(ctx, "com.google.android.youtube");
                    }
                    dialog.dismiss();
                }
            }, null, true);
        }
    }

    public static boolean isYouTubeInstalled(Context ctx) {
        // Treats a null launch intent for the YouTube package as "not installed".
        return ctx.getPackageManager().getLaunchIntentForPackage("com.google.android.youtube") != null;
    }

    public static void launchGooglePlayApp(Context ctx, String packageName) {
        try {
            // Tries the store app's market scheme first and falls back to the web listing; if
            // neither can be handled, the ActivityNotFoundException from the second call reaches
            // the caller.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void playOnDevice(Context ctx, Channel channel, Video[] videos) {
        // Sends a play request carrying the channel number, the channel name and the video array
        // through PlayVideo.request.
        PlayVideo.request(channel.getNo(), channel.getName(), videos);
    }

    public static DialogInterface.OnClickListener getDialogBtnClickListener(final DialogCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Both handled buttons release a tag through dismissDialog before running the
                // callback; any other button value, such as neutral, is ignored and leaves the
                // dialog open.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    VideoTrayUtility.dismissDialog(dialogInterface);
                    if (callback != null) {
                        callback.positiveCallback();
                    }
                } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                    VideoTrayUtility.dismissDialog(dialogInterface);
                    if (callback != null) {
                        callback.negativeCallback();
                    }
                }
            }
        };
    }

    @SuppressWarnings("deprecation")
    public static void showAlertDialog(Context context, View view, String message, String title,
                                       String positiveText, String negativeText, DialogInterface.OnClickListener callback, String tag, boolean cancelable) {
        // A finishing Activity cannot host a new window, so the call returns early; because this
        // check runs first, no tag is recorded in that case.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // A tag already in the list means a dialog with that tag is treated as still showing, so
        // the call returns without showing anything. The tag is removed again through
        // dismissDialog, or when the dialog built with it is dismissed.
        if (tag != null) {
            for (String item : sTagList) {
                if (TextUtils.equals(tag, item)) {
                    return;
                }
            }
            sTagList.add(tag);
        }
        VideoTrayAlertDialogBuilder builder = new VideoTrayAlertDialogBuilder(context);
        // A null or empty title leaves the dialog without a title.
        if (title != null && !TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Both buttons share one listener, which tells them apart by its which argument, as
        // getDialogBtnClickListener does.
        builder.setPositiveButton(positiveText, callback);
        builder.setNegativeButton(negativeText, callback);
        builder.setView(view);
        builder.setTag(tag);
        builder.setCancelable(cancelable);
        builder.show();
    }

    public static void showAlertDialog(Context context, String message, String title, String positiveText,
                                       String negativeText, DialogInterface.OnClickListener callback, String tag, boolean cancelable) {
        // Same as the full overload, with no custom view.
        showAlertDialog(context, null, message, title, positiveText, negativeText, callback, tag, cancelable);
    }

    public String getChannelIdByShare(String shareUrl) {
        String channelId = null;
        // Returns the text after the last slash only for URLs containing "/channel/":
        // ".../channel/ABC" gives "ABC", a trailing slash gives an empty string, other URLs give
        // null, and a null URL throws NullPointerException.
        if (shareUrl.contains("/channel/")) {
            channelId = shareUrl.substring(shareUrl.lastIndexOf('/') + 1);
        }
        return channelId;
    }

    public static String getYouTubeId(String url) {
        String ytId;
        if (url.contains("youtu.be")) {
            int start = url.indexOf(".be/") + 4;
            int end = url.indexOf('&');
            if (start == 0) {
                return null;
            } else if (end > 0) {
                ytId = url.substring(start, end);
            } else {
                ytId = url.substring(start);
            }

        } else {
            // Watch-page form: the id starts after the first '=' and ends at the first '&', so
            // "watch?v=abc123&t=10" gives "abc123"; a URL with no '=' gives start 0 and returns
            // null.
            int start = url.indexOf('=') + 1;
            int end = url.indexOf('&');
            if (start == 0) {
                return null;
            } else if (end > 0) {
                ytId = url.substring(start, end);
            } else {
                ytId = url.substring(start);
            }
        }
        return ytId;
    }

    public static void showProgressDialog(boolean isShow, final Context context, String message,
                                          boolean cancelable) {
        if (isShow) {
            if (sProgressDialog == null || (sProgressDialog != null && !sProgressDialog.isShowing())) {
                try {
                    // Show path: a fresh dialog is created and shown before its message or layout
                    // is set; any exception, such as a context that can no longer host a window,
                    // is logged and the call returns normally.
                    sProgressDialog = new ProgressDialog(context, R.style.TransparentDialog);
                    sProgressDialog.show();
                    if (message != null && !TextUtils.isEmpty(message)) {
                        sProgressDialog.setMessage(message);
                    } else {
                        // With no message text, the custom dialog_progress layout replaces the
                        // standard content after show().
                        sProgressDialog.setContentView(R.layout.dialog_progress);
                    }
                    sProgressDialog.setCancelable(cancelable);
                } catch (Exception e) {
                    if (DEBUG) {
                        QLog.e(TAG, e.toString());
                    }
                }
            } else {
                sProgressDialog.dismiss();
            }
        } else {
            try {
                // Hide path: cancels, dismisses and clears the shared reference, so the next show
                // builds a new dialog; hiding when none exists does nothing.
                if (sProgressDialog != null) {
                    sProgressDialog.cancel();
                    sProgressDialog.dismiss();
                    sProgressDialog = null;
                }
            } catch (Exception e) {
                if (DEBUG) {
                    QLog.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Removes the last tag in sTagList rather than searching for a tag that belongs to this
     * dialog, so tags are released in reverse order of addition; a null dialog leaves both the
     * list and the screen unchanged.
     */
    public static void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            if (sTagList.size() > 0) {
                sTagList.remove(sTagList.size() - 1);
            }
            dialog.dismiss();
        }
    }

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();

        // True for an active network that is connected or still connecting; no active network
        // gives false.
        return netinfo != null && netinfo.isConnectedOrConnecting();

    }

    /**
     * Parses an ISO 8601 time duration: "PT1H2M3S" gives 3600 + 120 + 3 = 3723 and "PT45S" gives
     * 45; text not starting with "PT", for example "P1DT2H", gives 0.
     */
    public static int convertYoutubeLengthToSec(String length) {
        int second = 0;
        if (length.startsWith("PT")) {
            String lengthStr = length.substring(2);
            //get H
            if (lengthStr.indexOf('H') > 0) {
                second += Integer.valueOf(lengthStr.substring(0, lengthStr.indexOf('H'))) * 3600;
                lengthStr = lengthStr.substring(lengthStr.indexOf('H') + 1);
            }
            //get M
            if (lengthStr.indexOf('M') > 0) {
                second += Integer.valueOf(lengthStr.substring(0, lengthStr.indexOf('M'))) * 60;
                lengthStr = lengthStr.substring(lengthStr.indexOf('M') + 1);
            }
            //get S
            if (lengthStr.indexOf('S') > 0) {
                // Non-digit text before a unit letter makes Integer.valueOf throw
                // NumberFormatException, which reaches the caller.
                second += Integer.valueOf(lengthStr.substring(0, lengthStr.indexOf('S')));
            }
        }
        return second;
    }

    /**
     * Inverse of convertYoutubeLengthToSec: "3723" gives h=1, r=123, m=2, s=3 and "PT1H2M3S"; zero
     * units are still written, so "45" gives "PT0H0M45S", which reads back as 45; non-numeric text
     * throws NumberFormatException.
     */
    public static String convertSecToYoutubeLength(String sec) {
        if (sec == null) {
            return "PT0H0M0S";
        }
        int secValue = Integer.valueOf(sec);
        int h = secValue / 3600;
        int r = secValue - h * 3600;
        int m = r / 60;
        int s = r - m * 60;

        return "PT" + h + "H" + m + "M" + s + "S";
    }

    public static String convertVideoLength(Context context, String second) {
        try {
            // Uses the same hour, minute and second split, passed to the video_length format
            // string in that order; null or non-numeric text makes Integer.valueOf throw
            // NumberFormatException, which returns "--".
            int secValue = Integer.valueOf(second);
            int h = secValue / 3600;
            int r = secValue - h * 3600;
            int m = r / 60;
            int s = r - m * 60;

            return String.format(context.getString(R.string.video_length), h, m, s);
        } catch (NumberFormatException e) {
            return "--";
        }
    }

    // method for base64 to bitmap
    public static Bitmap decodeBase64(String input) {
        if (input == null) {
            return null;
        }
        // Base64.DEFAULT matches encodeToBase64 and accepts its line breaks.
        // Bytes that are not an image give a null bitmap.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory
                .decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Compresses the bitmap into memory and encodes the bytes with Base64.DEFAULT, the form
     * decodeBase64 reads back; lossless formats such as PNG ignore the quality value.
     */
    public static String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    public static File getImageFile(Context ctx, Bitmap thumb) {
        if (thumb == null) {
            return null;
        }
        // The file name is fixed, so each call overwrites the previous thumbnail, and a File
        // returned earlier then points at the new content.
        File thumbFile = new File(ctx.getCacheDir(), "thumbnail.jpg");
        try {
            // createNewFile returns false when the file already exists; that result is not needed
            // because FileOutputStream truncates the file before writing.
            thumbFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Writes a JPEG at quality 100; an IOException prints its stack trace, and the method
            // then returns null.
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapData = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(thumbFile);
            fos.write(bitmapData);
            fos.flush();
            fos.close();
            return thumbFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static float dpToPixel(Context context, int dp) {
        // Scales by the display density; for example, 16 dp at density 2.0 gives 32.0f, returned
        // as a float without rounding.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean checkAPI(int sdk) {
        // True when the running SDK level is at or above the given level.
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, permissions are granted at install time, so the method returns true; it
        // also returns true for a null context, a null array or an empty array, and false at the
        // first permission not granted.
        if (VideoTrayUtility.checkAPI(Build.VERSION_CODES.M) && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean getPermissionPreference(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // Defaults to true when no choice was stored.
        return pref.getBoolean(VideoTrayConstants.PREF_USER_PERMISSION, true);
    }

    public static void setPermissionPreference(Context ctx, boolean isAllow) {
        SharedPreferences pref = ctx.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        pref.edit().putBoolean(VideoTrayConstants.PREF_USER_PERMISSION, isAllow).commit();
    }

    public static void showUpdateAlertDialog(Context ctx, DialogCallback callback) {
        // Shows only an OK button under TAG_UPDATE_BY_OTHER, so repeated calls are refused while
        // the dialog is up; it cannot be cancelled, so OK runs dismissDialog and then the
        // callback's positiveCallback.
        VideoTrayUtility.showAlertDialog(ctx, ctx.getString(R.string.update_alert_message),
                ctx.getString(R.string.update_alert_title),
                ctx.getString(android.R.string.ok), null, VideoTrayUtility.getDialogBtnClickListener(callback),
                VideoTrayConstants.TAG_UPDATE_BY_OTHER, false);
    }

    public static boolean isSDMounted() {
        // True only for the MEDIA_MOUNTED state; read-only or removed storage gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public long getTimeStamp() {
        // Seconds since the epoch, truncated by integer division, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    public static void saveOfficialChannelToFile(Context ctx, String channel) {
        try {
            // MODE_PRIVATE replaces any earlier content, and the writer uses the platform default
            // charset; errors are only logged, so the caller cannot tell whether the save failed.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput(OFFICIAL_CHANNEL_SAVE_NAME, Context.MODE_PRIVATE));
            outputStreamWriter.write(channel);
            outputStreamWriter.close();
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                QLog.e(TAG, e.toString());
            }
        } catch (IOException e) {
            if (DEBUG) {
                QLog.e(TAG, e.toString());
            }
        }
    }

    public static String getOfficialChannelByFile(Context ctx) {
        try {
            FileInputStream fis = ctx.openFileInput(OFFICIAL_CHANNEL_SAVE_NAME);
            BufferedReader in = new BufferedReader(new InputStreamReader(fis));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine drops line terminators and the lines are joined with nothing between them,
            // so line breaks in the saved text are lost; a missing file or a read error returns
            // null.
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
            in.close();
            fis.close();
            return builder.toString();
        } catch (FileNotFoundException e) {
            if (DEBUG) {
                QLog.e(TAG, e.toString());
            }
        } catch (IOException e) {
            if (DEBUG) {
                QLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    public static void showAgreementDialog(final Context context, final int version, String url) {
        LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.privacy_webview, null);
        WebView webView = dialogView.findViewById(R.id.webview);
        final WebSettings settings = webView.getSettings();
        settings.setStandardFontFamily("Roboto-Light");
        settings.setDefaultFontSize(14);
        // Loads the agreement page into the dialog's WebView; the dialog cannot be cancelled, so
        // the user must pick agree or disagree.
        webView.loadUrl(url);
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.privacy_policy))
                .setView(dialogView).setPositiveButton(context.getString(R.string.agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On agree, requests the device list for this device's Android id, then stores the
                // agreement and the agreed version.
                GetDeviceList.request(App.getAndroidId());
                setAgreementAllowPreference(context, true);
                setAgreementVersionPreference(context, version);
            }
        }).setNegativeButton(context.getString(R.string.disagree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On disagree, stores the refusal; with an Activity context, it also resets the
                // current page to the main screen and calls finishAffinity, which closes this
                // activity and those below it in the task that share its affinity.
                setAgreementAllowPreference(context, false);
                if (context instanceof Activity) {
                    MainSingleton.getInstance().setCurrentPage(VideoTrayConstants.MAINPAGE_MAINSCREEN);
                    ((Activity) context).finishAffinity();
                }
            }
        }).setCancelable(false).create().show();
    }

    public static String encode(String input) {
        // getBytes uses the platform default charset, and Base64.DEFAULT inserts a line break
        // every 76 characters and ends with a newline; a null input throws NullPointerException.
        return new String(Base64.encode(input.getBytes(), Base64.DEFAULT));
    }
}
