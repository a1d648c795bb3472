/*
 * Contract each request class fulfils: it names the request, supplies parallel key and value
 * arrays, and receives the reply or a network error code.
 */
package com.brarovex.familand_android.utility.api;

public interface IApi<T> {

    String getPostRequestKey();

    String[] getKey();

    String[] getArrayKey();

    String[] getArrayNodeKey();

    T[] getValue();

    void onResponse(final String response, final boolean success);

    void onNetworkError(final int errorCode);
}
