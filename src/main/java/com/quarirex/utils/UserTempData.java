/*
 * Keeps the logged-in user's basic profile in a private SharedPreferences file and copies it back
 * into the UserBean singleton. cacheUserBean writes each UserBean field under its own key through
 * the typed save helpers, assignUserBean reads them back with fixed defaults through the typed
 * read helpers, and clearValue wipes the file. Each key constant must be written and read with the
 * same type, since every helper opens the same FILE_NAME store.
 */
package com.quarirex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarirex.fmm.entity.UserBean;

/**
 * 临时保存用户基本数据的工具包
 *
 */
public class UserTempData {
	/**
	 * Name of the SharedPreferences file shared by every read, save and clear method here.
	 */
	private static final String FILE_NAME = "user_temp_data";
	//int用户fmm系统内部ID
	public static final String USER_ID = "userId";
	//string, 用户昵称
	public static final String NICK_NAME = "nickName";
	//int, 用户性别
	public static final String SEX = "sex";
	//string,用户签名
	public static final String SIGNATURE = "signature";
	//string, 头像相对路径 如 “/xxx/xxx/xxx.jpg”
	public static final String PHOTO_ID = "photoId";
	//string, 头像的url路径
	public static final String ICON_PHOTO = "iconPhoto";
	//string, 用户手机号码
	public static final String MOBILE_NO= "mobileNo";
	//string, 邮箱
	public static final String EMAIL = "email";
	//string, nickName拼音
	public static final String NICK_NAMEPY = "nickNamepy";
	//string, 序列号 唯一标识
	public static final String SN= "sn";
	//int, 系统类型
	public static final String ROLE= "role";
	//int, 用户类型
	public static final String USER_TYPE= "userType";
	//boolean, 是否设置支付密码
	public static final String HAS_PAY_PWD= "hasPayPwd";
	
		
	/**
	 * 使用自动UserBean缓存状态数据到本地(SharedPreferences)
	 * 主要用于登陆成功后临时保存信息 方便其他类取用户信息
	 * @param context
	 * @param ub
	 */
    public static void cacheUserBean(Context context,UserBean ub){
		// A null ub throws on this first field read. Each save call opens its own editor and
		// commits it, so the thirteen fields go out as thirteen separate synchronous commits, not
		// one atomic write.
		saveSpDataInt(context, USER_ID, ub.userId);
		saveSpDataString(context, NICK_NAME, ub.nickName);
		saveSpDataInt(context, SEX, ub.sex);
		saveSpDataString(context, SIGNATURE, ub.signature);
		saveSpDataString(context, PHOTO_ID, ub.photoId);
		saveSpDataString(context, ICON_PHOTO, ub.iconPhoto);
		saveSpDataString(context, MOBILE_NO, ub.mobileNo);
		saveSpDataString(context, EMAIL, ub.email);
		saveSpDataString(context, NICK_NAMEPY, ub.nickNamepy);
		saveSpDataString(context, SN, ub.sn);
		saveSpDataInt(context, ROLE, ub.role);
		saveSpDataInt(context, USER_TYPE, ub.userType);
		saveSpDataBoolean(context, HAS_PAY_PWD, ub.hasPayPwd);
	}
    

    /**
     * 从本地(SharedPreferences)读取缓存数据并赋值给UserBean单例
     * @param context
     */
    public static void assignUserBean(Context context){
    	// Fields are overwritten in place on the shared instance; a key never written, for example
    	// after clearValue, yields the default given here: 0 for userId and sex, an empty string
    	// for text fields, -1 for role, 1 for userType and false for hasPayPwd.
    	UserBean ub = UserBean.getInstance();
		ub.userId = readSpDataInt(context, USER_ID, 0);
		ub.nickName = readSpDataString(context, NICK_NAME,"");
		// sex is saved with saveSpDataInt, so it is read as an int and cast back to byte; a stored
		// 2 comes back as (byte) 2.
		ub.sex =  (byte) readSpDataInt(context, SEX, 0);
		ub.signature = readSpDataString(context, SIGNATURE,"");
		ub.photoId = readSpDataString(context, PHOTO_ID,"");
		ub.iconPhoto = readSpDataString(context, ICON_PHOTO,"");
		ub.mobileNo = readSpDataString(context, MOBILE_NO,"");
		ub.email = readSpDataString(context, EMAIL,"");
		ub.nickNamepy = readSpDataString(context, NICK_NAMEPY,"");
		ub.sn = readSpDataString(context, SN,"");
		ub.role = readSpDataInt(context, ROLE, -1);
		ub.userType = readSpDataInt(context, USER_TYPE, 1);
		ub.hasPayPwd = readSpDataBoolean(context, HAS_PAY_PWD, false);
	}
    
    
    /**
     * 读取int
     *
     * @param strKey 键
     * @return 值
     */
    public static int readSpDataInt(Context context,String strKey,int defaultInt) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // getInt returns defaultInt when the key is absent, and SharedPreferences throws
        // ClassCastException if the key holds a non-int value.
        return preferences.getInt(strKey, defaultInt);
    }

    /**
     * 保存 数据
     *
     * @param strKey 键
     * @param intValue 值
     */
    public static void saveSpDataInt(Context context,String strKey, int intValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putInt(strKey, intValue);
        // commit writes the file on the calling thread before returning, so this call blocks; the
        // next read of the key sees intValue.
        preferencesEditor.commit();
    }
    
    
    /**
     * 读取boolean
     *
     * @param strKey 键
     * @return 值
     */
    public static boolean readSpDataBoolean(Context context,String strKey,boolean defaultValue) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(strKey, defaultValue);
    }

    /**
     * 保存 数据
     *
     * @param strKey 键
     * @param value 值
     */
    public static void saveSpDataBoolean(Context context,String strKey, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(strKey, value);
        preferencesEditor.commit();
    }


    /**
     * 读取string
     *
     * @param strKey 键
     * @param defaultStr 默认string
     * @return 值
     */
    public static String readSpDataString(Context context, String strKey, String defaultStr) {
        final SharedPreferences preferences = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // putString with a null value removes the key, so both absent keys and saved nulls fall
        // back to defaultStr.
        return preferences.getString(strKey, defaultStr);
    }

    /**
     * 保存 数据
     *
     * @param strKey 键
     * @param strValue 值
     */
    public static void saveSpDataString(Context context, String strKey, String strValue) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(strKey, strValue);
        preferencesEditor.commit();
    }

    public static void clearValue(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Removes every key in FILE_NAME, so a later assignUserBean fills the singleton with its
        // defaults.
        preferences.edit().clear().commit();
    }
}
