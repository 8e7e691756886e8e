/*
 * Enum wrapping the three View.MeasureSpec mode constants, so a spec's mode can be handled as a
 * typed value and turned back into an int.
 */
package com.quarirex.view.rangebar;

import android.view.View;

/**
 * 对应于View.MeasureSpec.
 */
public enum MeasureSpecMode {

    AT_MOST(View.MeasureSpec.AT_MOST), EXACTLY(View.MeasureSpec.EXACTLY), UNSPECIFIED(
            View.MeasureSpec.UNSPECIFIED);

    private final int mModeValue;

    private MeasureSpecMode(int desiredModeValue) {
        mModeValue = desiredModeValue;
    }

    public int getModeValue() {
        return mModeValue;
    }

    /**
     * Takes the mode bits from a full spec and compares them with each constant, returning null
     * only if none matches.
     */
    public static MeasureSpecMode getMode(int measureSpec) {
        int specMode = View.MeasureSpec.getMode(measureSpec);
        for (MeasureSpecMode mode : values()) {
            if (mode.getModeValue() == specMode) {
                return mode;
            }
        }
        return null;
    }

}
