/*
 * Holds shared constants: broadcast action names, push and intent extra keys, request codes for
 * the picture chooser, upload type tags and payment ids. Every field is a compile-time constant,
 * so other classes copy the values in when they compile.
 */
package com.quarirex.utils;

public class Constant {
    public static final String COMPANY = "fmm";
    /**
     * 广播的action,包含
     */
    private static final String BASE = "FMM_";
    /**
     * Action names are BASE plus a suffix; ACTION_FINISH_ALL_ACTIVITY is
     * "FMM_action_finish_all_activity".
     */
    public static final String ACTION_FINISH_ALL_ACTIVITY = BASE + "action_finish_all_activity";
    public static final String ACTION_APK_UNFULL = BASE + "apk_unfull";
    public static final String ACTION_HAS_NEW_MSG = BASE + "action_has_new_msg";
    public static final String ACTION_PUSH_MSG = BASE + "action_push_msg";
    public static final String ACTION_UPGRADE = BASE + "action_upgrade";
    /**
     * This action has no BASE prefix, so its value is exactly "action_wx_pay_suc_finish".
     */
    public static final String ACTION_WX_PAY_SUC_FINISH = "action_wx_pay_suc_finish";
    public static final  String ACTION_PWD_RESET_SUCC=BASE+"pwd_reset_succ";
    /**
     * 推送
     */
    public static final String KEY_TO_MSG_CENTER = "to_msg_center";//推送过来的notification需要根据type区分跳转页面
    public static final int TYPE_OTHER_DEVICE_LOGIN = 1;//异地登录
    public static final int TYPE_MSG_CENTER = 2;//通知消息中心
    public static final int FLAG_RESET_PWD = 0x100002;//修改密码:忘记密码成功后
    public static final String KEY_SN = "sn";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_USER_HEAD_ICON = "user_head_icon";
    /**
     * 请求图片码
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_PICTURE = 19;

    public static final String TYPE_UPLOAD_VICOR = "p_appVoice";
    public static final String TYPE_UPLOAD_PIC = "p_appPic";

    //-------------------------------------支付相关-------------------------------------------
    public static final String wxAppId = "YOUR_WX_APP_ID";                // 商户APPID，
    public static final String wxMchID = "YOUR_WX_MCH_ID";                //     商户号，
}
