/*
 * Builds AlertDialogs as the platform builder does and, when setTag was called, attaches a dismiss
 * listener that removes the tag from VideoTrayUtility.sTagList. setTag must therefore come before
 * create, and the tag in force at create time is the one released.
 */
package com.brarovex.familand_android.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An AlertDialog builder for VideoTrayUtility.showAlertDialog. A dialog built with a tag releases
 * its tag when it goes, however it is closed, so that a dialog with that tag can show again.
 */
public class VideoTrayAlertDialogBuilder extends AlertDialog.Builder {

    private String mTag;

    public VideoTrayAlertDialogBuilder(Context context) {
        super(context);
    }

    public VideoTrayAlertDialogBuilder setTag(String tag) {
        mTag = tag;
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (mTag != null) {
            // Copied to a final local so a later setTag on this builder does not change which tag
            // this dialog releases.
            final String tag = mTag;
            // A Dialog holds one dismiss listener: this replaces any listener set through the
            // builder, and calling setOnDismissListener on the dialog afterwards would keep the
            // tag from being released.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    VideoTrayUtility.sTagList.remove(tag);
                }
            });
        }
        return dialog;
    }
}
