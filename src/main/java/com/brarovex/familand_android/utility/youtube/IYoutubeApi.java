package com.brarovex.familand_android.utility.youtube;

/**
 * Callbacks for YoutubeUtil.requestCode, which passes the raw body with true on success.
 */
public abstract interface IYoutubeApi<T> {

    public void onResponse(String requestKey, boolean isSuccessful);

    public void onNetworkError(int statusCode);
}
