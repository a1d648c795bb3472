/*
 * Inflates a fixed wizard page layout and adds no behaviour of its own.
 */
package com.brarovex.familand_android.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brarovex.familand_android.R;

public class AddDeviceFragment1 extends Fragment {
    public static AddDeviceFragment1 newInstance() {
        return new AddDeviceFragment1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is no parent to inflate into, so no view is created.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.fragment_add_device1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
