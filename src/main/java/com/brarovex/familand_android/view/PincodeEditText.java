/*
 * Edit text that turns the Back key, pressed while the keyboard is up, into a dismiss-keyboard
 * message on the default EventBus, posting at most once per 500 ms.
 */
package com.brarovex.familand_android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.brarovex.familand_android.constants.VideoTrayConstants;
import com.brarovex.familand_android.eventbus.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class PincodeEditText extends AppCompatEditText {

    /**
     * True while a new message may be posted; cleared for 500 ms after each post.
     */
    private boolean mTimeFlag = true;

    private EventBus mBus = EventBus.getDefault();

    public PincodeEditText(Context context) {
        super(context);
    }

    public PincodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // A Back press arrives as a down event and an up event; the flag makes such a pair, coming
        // within 500 ms, post only one message. Returning true for every Back event keeps the
        // default handling from running.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

            if (mTimeFlag) {
                mTimeFlag = false;
                mBus.post(new MessageEvent(VideoTrayConstants.MSG_DISMISS_KEYBOARD));

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTimeFlag = true;
                    }
                }, 500);
            }
            return true;
        }
        // All other keys get the default pre-IME handling.
        return super.onKeyPreIme(keyCode, event);
    }

}
