package com.quarirex.utils;

import com.quarirex.view.WheelView;

/**
 * Wheel clicked listener interface.
 * The onItemClicked() method is called whenever a wheel item is clicked
 * New Wheel position becomes current and
 * onChanged() listener is invoked.
 */
public interface OnWheelClickedListener {
    /**
     * 当事件在轮上被点击时，调用
     *
     * @param wheel    轮对象
     * @param itemIndex 给定的偏移
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
