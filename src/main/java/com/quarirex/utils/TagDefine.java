/*
 * Defines fixed string keys shared across the app. They cover login and remember-password flags,
 * saved account fields, location, a bundle position key, the guide flag, track sampling settings
 * and share template names. Data stored under a key is found again only while its text stays the
 * same.
 */
package com.quarirex.utils;

public class TagDefine {
    /* if_aouto_login */
    public static final String IFAUTOLOGIN = "if_aouto_login";
    /* isRemember_password */
    public static final String CONFIG_ISREMEMBER_PASSWORD = "isRemember_password";
    public static final String CONFIG_ACCOUNT = "account";
    public static final String CONFIG_PASSWORD = "password";

    /*
     * configuration的address
     */
    public static final String ADDRESS = "address";

    /**
     * ELON and ELAT are used as given; only their literal text matters to anything stored under
     * them.
     */
    public static final String ELON = "elon";

    public static final String ELAT = "elat";


    /**
     * * RecordListener间信息传递用
     */
    public static final String BUNDLE_DATA_POSITION = "bundle_data_position";

    /**
     * 首页轮播图标志
     */
    public static final String IFSHOWGUID = "if_show_guid";

    // 快速规划的采集频率
    public static final String KEY_TRACK_QUICK = "track_quick";
    // 中速规划的采集频率
    public static final String KEY_TRACK_INTERMEDIATE = "track_intermediate";
    // 慢速规划的采集频率
    public static final String KEY_TRACK_SLOW = "track_slow";
    // 检测状态的技术
    public static final String KEY_CHECK_STATE_INTERVAL = "check_state_interval";
    // 默认上传gps采集频率
    public static final String KEY_GPS_DEFAULT_TIME = "gps_default_time";
    // 定位采集精度
    public static final String KEY_DW_INTERVAL = "dw_interval";

    // 分享字段
    public static final String KEY_SHARE_TEMPLET_IOS = "share_templet_ios";// iOS分享字段
    /**
     * The iOS and Android share keys are separate strings, so each platform's template is looked
     * up independently.
     */
    public static final String KEY_SHARE_TEMPLET_ANDROID = "share_templet_android";// 安卓分享字段
}
