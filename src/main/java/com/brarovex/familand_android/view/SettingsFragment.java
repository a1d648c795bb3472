/*
 * Shows a settings page whose unpair text opens a confirmation dialog. Confirming sends an unpair
 * request built from this phone's Android ID and the UUID of the device held in MainSingleton. The
 * click listener is attached in onViewCreated, so the dialog can only be reached once the view
 * exists.
 */
package com.brarovex.familand_android.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.UnpairWithDevice;

public class SettingsFragment extends Fragment {
    private TextView mUnpairText;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a parent container no view is inflated, and a null return means onViewCreated
        // does not run, so no click listener is attached.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUnpairText = view.findViewById(R.id.unpair_text);
        mUnpairText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoTrayUtility.showAlertDialog(getActivity(),
                        getString(R.string.confirm_to_delete_friend),
                        null, getString(android.R.string.ok), getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button sends the request. Any other button
                                // just closes the dialog, which is dismissed in both cases.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    UnpairWithDevice.request(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid());
                                }
                                dialog.dismiss();
                            }
                        }, null, false);
            }
        });
    }
}
