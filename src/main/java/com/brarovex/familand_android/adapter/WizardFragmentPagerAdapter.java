/*
 * Supplies the add-device wizard's pager with its pages by position, building a new fragment
 * through each page class's newInstance whenever the pager asks for one. The page count is fixed
 * at three, so the pager only asks for positions 0 to 2.
 */
package com.brarovex.familand_android.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brarovex.familand_android.view.AddDeviceFragment1;
import com.brarovex.familand_android.view.AddDeviceFragment2;
import com.brarovex.familand_android.view.AddDeviceFragment3;

/**
 * The three pages of the add-device wizard: two pages of instructions, then the pin code.
 */
public class WizardFragmentPagerAdapter extends FragmentPagerAdapter {

    public WizardFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls to the pin code page, so position 2 gets
        // AddDeviceFragment3.
        switch (position) {
            case 0:
                return AddDeviceFragment1.newInstance();
            case 1:
                return AddDeviceFragment2.newInstance();
            default:
                return AddDeviceFragment3.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
