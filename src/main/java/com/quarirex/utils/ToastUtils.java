/*
 * Shows Android toasts through one shared static Toast: every show call first cancels the toast
 * still on screen and keeps the new one, so rapid calls replace each other rather than queueing.
 * The text variants skip a null context or a null or empty message, while the resource variants
 * skip only a null context.
 */
package com.quarirex.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 统一Toast
 *
 */
public class ToastUtils {

    /**
     * The toast last shown by any method here; cancelToast is the only place that sets it back to
     * null.
     */
    private static Toast myToast = null;

    private ToastUtils() {
        // Throwing here keeps the class static-only, even if the constructor is reached by
        // reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 短时间显示Toast
     *
     * @param context context
     * @param message text
     */
    public static void showShort(Context context, CharSequence message) {
        if (context == null || TextUtils.isEmpty(message))
            return;
        if (myToast != null)
            myToast.cancel();
        myToast = Toast.makeText(context, message,
                Toast.LENGTH_SHORT);
        myToast.show();
    }

    /**
     * 短时间显示ToastUtils
     *
     * @param context
     * @param resId
     */
    public static void showShort(Context context, int resId) {
        if (context == null)
            return;
        if (myToast != null)
            myToast.cancel();
        myToast = Toast.makeText(context, resId,
                Toast.LENGTH_SHORT);
        myToast.show();
    }

    /**
     * long时间Toast
     *
     * @param context
     * @param message
     */
    public static void showLong(Context context, CharSequence message) {
        if (context == null || TextUtils.isEmpty(message))
            return;
        if (myToast != null)
            myToast.cancel();
        myToast = Toast.makeText(context, message,
                Toast.LENGTH_LONG);
        myToast.show();

    }

    /**
     * long时间Toast
     *
     * @param context
     * @param resId
     */
    public static void showLong(Context context, int resId) {
        if (context == null)
            return;
        if (myToast != null)
            myToast.cancel();
        myToast = Toast.makeText(context, resId,
                Toast.LENGTH_LONG);
        myToast.show();

    }

    /**
     * 自定义显示Toast时间
     *
     * @param context
     * @param message
     * @param duration
     */
    public static void show(Context context, CharSequence message, int duration) {
        if (context == null || TextUtils.isEmpty(message))
            return;
        if (myToast != null)
            myToast.cancel();
        // duration is passed unchanged to Toast.makeText, whose own constants are LENGTH_SHORT and
        // LENGTH_LONG.
        myToast = Toast.makeText(context, message, duration);
        myToast.show();
    }

    /**
     * 自定义显示Toast时间
     *
     * @param context
     * @param resId
     * @param duration
     */
    public static void show(Context context, int resId, int duration) {
        if (context == null)
            return;
        if (myToast != null)
            myToast.cancel();
        myToast = Toast.makeText(context, resId, duration);
        myToast.show();
    }

    /**
     * 隐藏ToastUtils
     */
    public static void cancelToast() {
        if (myToast != null)
            myToast.cancel();
        // Clearing the reference lets the next show call skip the cancel step and drops this
        // class's hold on the toast and its context.
        myToast = null;
    }

}
