/*
 * Device information screen that shows a fixed version label and offers two actions: reopening the
 * agreement, and unpairing the current device after a confirmation dialog. Both actions only send
 * requests through helper classes; no result is handled in this class. The FirebaseAnalytics
 * instance is created in onCreateView before the listeners that use it are attached.
 */
package com.brarovex.familand_android.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;
import com.brarovex.familand_android.application.App;
import com.brarovex.familand_android.utility.MainSingleton;
import com.brarovex.familand_android.utility.VideoTrayUtility;
import com.brarovex.familand_android.utility.api.Agreement;
import com.brarovex.familand_android.utility.api.UnpairWithDevice;
import com.google.firebase.analytics.FirebaseAnalytics;

public class DeviceDetailFragment extends Fragment {

    private static final String TAG = DeviceDetailFragment.class.getSimpleName();

    private FirebaseAnalytics mFirebaseAnalytics;

    public static DeviceDetailFragment newInstance() {
        return new DeviceDetailFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        // Must exist before the unpair listener can fire, because that listener logs through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        View view = inflater.inflate(R.layout.fragment_device_info, container, false);

        TextView version = view.findViewById(R.id.version);
        version.setText("1.0.0.1");

        TextView privacyPolicyText = view.findViewById(R.id.privacy_policy);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored agreement version is reset to 0 before the request, so a later
                // version comparison against the stored value differs for any nonzero version and
                // the agreement dialog is offered again.
                VideoTrayUtility.setAgreementVersionPreference(getActivity(), 0);
                Agreement.request(getActivity());
            }
        });

        Button unpairBtn = view.findViewById(R.id.unpair_button);

        unpairBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoTrayUtility.showAlertDialog(
                        getActivity(),
                        getString(R.string.confirm_to_delete_friend),
                        null,
                        getString(android.R.string.ok),
                        getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK sends the unpair request and logs "CancelPair"; Cancel
                                // just closes the dialog.
                                if (which == DialogInterface.BUTTON_POSITIVE) {

                                    // Sends the phone's Android id and the uuid of the current
                                    // device from MainSingleton, so a device must already be
                                    // stored there.
                                    UnpairWithDevice
                                            .request(App.getAndroidId(),
                                                    MainSingleton.getInstance()
                                                            .getDevice().getUuid());

                                    mFirebaseAnalytics.logEvent("CancelPair", null);
                                }
                                // Runs for either button, so the dialog always closes.
                                dialog.dismiss();
                            }
                        },
                        null,
                        false);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

    }
}
