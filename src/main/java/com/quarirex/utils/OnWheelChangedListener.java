package com.quarirex.utils;

import com.quarirex.view.WheelView;

/**
 * Wheel changed listener interface.
 * <p>
 * The onChanged() method is called whenever current wheel positions is changed:
 * New Wheel position becomes current.
 * oldValue is a last current wheel position.
 * newValue is a new current wheel position.
 */
public interface OnWheelChangedListener {
    /**
     * 当事件改变时，调用
     *
     * @param wheel    选择轮对象
     * @param oldValue 旧值
     * @param newValue 新值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
