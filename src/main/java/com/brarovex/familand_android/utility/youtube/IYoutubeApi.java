/*
 * Callbacks that YoutubeUtil.requestCode invokes with a reply body or an error code.
 */
package com.brarovex.familand_android.utility.youtube;

public interface IYoutubeApi<T> {

    public void onResponse(String response, boolean isSuccessful);

    public void onNetworkError(int errorCode);
}
