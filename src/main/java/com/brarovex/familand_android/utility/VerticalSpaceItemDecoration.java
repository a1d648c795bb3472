/*
 * Gives each row of the RecyclerView it decorates a fixed bottom offset, the last row included,
 * worked out once from 8 dp for the context's screen.
 */
package com.brarovex.familand_android.utility;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of 8 dp below every row of a vertical list.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SPACE_DP = 8;

    private final int mSpace;

    public VerticalSpaceItemDecoration(Context context) {
        // The cast drops any fraction of a pixel, and a density change after construction is not
        // picked up.
        mSpace = (int) VideoTrayUtility.dpToPixel(context, SPACE_DP);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set; the other sides keep the values RecyclerView passed in.
        outRect.bottom = mSpace;
    }
}
