package com.quarirex.view.roundedimageview;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The constant values are indices, not bit flags, and BOTTOM_RIGHT is 2, ahead of BOTTOM_LEFT,
 * which is 3. Code that indexes per-corner arrays must follow this order.
 */
@IntDef({
        Corner.TOP_LEFT, Corner.TOP_RIGHT, Corner.BOTTOM_LEFT,
        Corner.BOTTOM_RIGHT
})
@Retention(RetentionPolicy.SOURCE) public @interface Corner {

    /**
     * Corresponds to top-left corner.
     */
    int TOP_LEFT = 0;

    /**
     * Corresponds to top-right corner.
     */
    int TOP_RIGHT = 1;

    /**
     * Corresponds to bottom-right corner.
     */
    int BOTTOM_RIGHT = 2;

    /**
     * Corresponds to bottom-left corner.
     */
    int BOTTOM_LEFT = 3;
}
