/*
 * Answers static questions about the device, this app's package, an APK file and the network. It
 * also parses strings into numbers, rounds to two decimals, filters out rapid repeat clicks and
 * hides the soft keyboard. Failures never propagate: telephony getters return null, and package
 * and number helpers return an empty string or 0. The network checks return false for a null
 * context. The only shared state is lastClickTime, read and written by isFastClick.
 */
package com.quarirex.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 手机信息获取类：获取IMEI、手机型号、手机系统版本号、当前APP的包信息、APK的包信息
 *
 */
public class ContextUtil {
    /**
     * Log tag for the telephony permission messages.
     */
    private static final String TAG = "PhoneInfoUtil";

    /**
     * 获取当前手机绑定的手机号码
     *
     * @param context
     * @return
     */
    public static String getNativePhoneNumber(Context context) {
        String nativePhoneNumber = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            nativePhoneNumber = telephonyManager.getLine1Number();
        } catch (Exception e) {
            // The permission is checked only after a failure, to pick the log output. With the
            // permission granted, the stack trace is printed as some other cause; without it, a
            // single error line is logged.
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                e.printStackTrace();
            } else {
                Log.e(TAG, "SecurityException: need READ_PHONE_STATE permission");
            }
        }
        return nativePhoneNumber;
    }

    /**
     * 获取当前手机IMEI
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                e.printStackTrace();
            } else {
                Log.e(TAG, "SecurityException: need READ_PHONE_STATE permission");
            }
        }
        return imei;
    }

    /**
     * 获取当前手机系统版本号
     *
     * @return 系统版本号
     */
    public static String getDeviceVersionName() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取产品名称
     *
     * @return
     */
    public static String getDeviceName() {
        return Build.PRODUCT;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getDeviceModle() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取系统版本号
     *
     * @return 系统版本号
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Asks PackageManager whether this app's own package holds the permission.
     */
    private static boolean checkPermission(Context context, String permission) {
        PackageManager pm = context.getPackageManager();
        return pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取当前应用包信息
     *
     * @param context
     * @return
     */
    public static PackageInfo getAppPackageInfo(Context context) {
        // Flags 0 request only the basic fields. Null on failure; the callers below catch the
        // resulting null dereference.
        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取当前应用的包名的最后一级
     *
     * @param context
     * @return
     */
    public static String getAppPackageLastName(Context context) {
        // Keeps the text after the last dot, e.g. "x.y.z" gives "z". It returns an empty string
        // when package info is unavailable.
        String name = "";
        try {
            PackageInfo info = getAppPackageInfo(context);
            if (info != null) {
                name = info.packageName;
                String[] s = name.split("\\.");
                name = s[s.length - 1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 获取当前应用版本的名称
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo info = getAppPackageInfo(context);
            // A null info throws here and is caught, so the result is "". A null or empty
            // versionName also gives "".
            versionName = info.versionName;
            if (versionName != null && versionName.length() > 0) {
                return versionName;
            } else {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception:" + e);
        }
        return versionName;
    }

    /**
     * 获取当前应用版本的code
     *
     * @param context
     * @return
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo info = getAppPackageInfo(context);
            // A null info throws here and is caught, leaving 0.
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * verify the apk availability
     *
     * @param context
     * @param pkgPath
     * @return
     */
    public static boolean verifyApkAvailability(Context context, String pkgPath) {
        // True only when PackageManager can parse the archive at pkgPath. getApkInfo swallows
        // exceptions, so a missing or unreadable file gives false.
        boolean result = false;
        if (null != getApkInfo(context, pkgPath)) {
            result = true;
        }
        return result;
    }

    // get PackageInfo of pkgPath
    public static PackageInfo getApkInfo(Context context, String pkgPath) {
        PackageInfo info = null;
        PackageManager pm = context.getPackageManager();
        try {
            info = pm.getPackageArchiveInfo(pkgPath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
        }
        return info;
    }

    /***
     * detect if the network is available or not
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        // Reports isAvailable of the active network; with no active network, or a null context,
        // the result is false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * detect whether the network is wifi or not
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up the Wi-Fi network info by type rather than the active network. A device
            // with no such network gives null and so false.
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * detect whether the network is mobile or not
     * @param context
     * @return
     */
    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Same lookup as isWifiConnected, for the mobile network type.
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isAvailable();
            }
        }
        return false;
    }


    /**
     * string转int 类型
     * @param string
     * @return
     */
    public static int toInt(String string) {
        // Parses as a double and then casts, which truncates toward zero: "3.9" gives 3 and "-2.7"
        // gives -2. The cast saturates, so "1e10" gives 2147483647. Null, empty or unparsable text
        // gives 0.
        int value = 0;
        if (!TextUtils.isEmpty(string)) {
            try {
                double parsed = Double.parseDouble(string);
                value = (int) parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * string转float 类型
     * @param string
     * @return
     */
    public static float toFloat(String string) {
        float value = 0.00f;
        if (!TextUtils.isEmpty(string)) {
            try {
                // Parsed as a double and then narrowed to the nearest float. Null, empty or
                // unparsable text gives 0.
                double parsed = Double.parseDouble(string);
                value = (float) parsed;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * string转double类型
     * @param string
     * @return
     */
    public static double toDouble(String string) {
        double value = 0.00;
        if (!TextUtils.isEmpty(string)) {
            try {
                value = Double.parseDouble(string);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }



    /**
     * 四舍五入 保留2位小数
     * @param d
     * @return
     */
    public static float get2xiaoshu(double d) {
        // Scales by 100, rounds half up and scales back: 3.14159 gives 314.159, which rounds to
        // 314 and becomes 3.14. The result is the nearest float, which may not hold the decimal
        // exactly.
        double value = (double) Math.round(d * 100) / 100;
        return (float) value;
    }

    /**
     * 保留2位小数转换为字符串
     * @param d
     * @return
     */
    public static String getXiaoshu2String(double d) {
        // "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 0.5 gives
        // "0.50". The default HALF_EVEN rounding turns 0.125 into "0.12". The separator follows
        // the default locale.
        DecimalFormat df = new DecimalFormat("#0.00");
        return df.format(d);
    }

    /**
     * 保留两位小数
     * @param string
     * @return
     */
    public static float get2xiaoshu(String string) {
        // Text that does not parse counts as 0, so the result is 0.0.
        return get2xiaoshu(toDouble(string));
    }



    /**
     * Shared by every caller, so taps on two different buttons within 500 ms also count as one
     * fast click. Its initial 0 means the first call returns false.
     */
    private static long lastClickTime;

    /**
     * 解决按钮重复点击
     * @return
     */
    public synchronized static boolean isFastClick() {
        // Only an accepted click moves lastClickTime, so the 500 ms window runs from the last
        // accepted click. With lastClickTime 1000, a call at 1300 returns true and leaves 1000. A
        // call at 1600 returns false and stores 1600.
        boolean flag = false;
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            flag = true;
        } else {
            lastClickTime = time;
        }
        return flag;
    }

    /**
     * android Intent跳转判断
     * @param pContext
     * @param pIntent
     * @return
     */
    public static boolean isIntentAvailable(Context pContext, Intent pIntent) {
        final PackageManager packageManager = pContext.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities that accept the default category, so a
        // true result means at least one such activity resolves the intent.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(pIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && resolveInfo.size() > 0;
    }


    /**
     * 隐藏软键盘
     *
     * @param context
     * @param view
     */
    public static void hideSoftKeyBroad(Context context, View view) {
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with a forced request.
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);//键盘隐藏
        // The view must be attached to a window for its token to be non-null.
        mgr.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
