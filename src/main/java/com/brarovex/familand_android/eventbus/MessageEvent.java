/*
 * An event object that carries a fixed message string plus optional int, string, boolean and
 * Bundle extras, which are set after construction. Extras that are never set read back as 0, null,
 * false and null.
 */
package com.brarovex.familand_android.eventbus;

import android.os.Bundle;

public class MessageEvent {
    /**
     * Only the message is final; each setter can overwrite its extra at any time.
     */
    private final String mMessage;
    private int         mIntData;
    private String      mStringData;
    private boolean     mBooleanData    = false;
    private Bundle      mBundleData;

    public MessageEvent(String message) {
        mMessage = message;
    }

    public String getMessageEvent(){
        return mMessage;
    }

    public void setExtraIntData(int data){
        mIntData = data;
    }

    public int getExtraIntData(){
        return mIntData;
    }

    public void setExtraStringData(String data){
        mStringData = data;
    }

    public String getExtraStringData(){
        return mStringData;
    }

    public void setExtraBooleanData(boolean data){
        mBooleanData = data;
    }

    public boolean getExtraBooleanData(){
        return mBooleanData;
    }

    public void setExtraBundleData(Bundle bundle){
        mBundleData = bundle;
    }

    public Bundle getExtraBundleData(){
        return mBundleData;
    }
}
