/*
 * Holds the logged-in user's profile in one lazily created shared instance. initData copies fields
 * from a login acknowledgement. It keeps the current userId unless the new one is positive, and it
 * keeps the current sn unless the new one is non-empty. Every other field is overwritten, even
 * with null. release resets only userId to -1 and userType to USER_TYPE_COMMON, and leaves the
 * other fields as they were.
 */
package com.quarirex.fmm.entity;

import android.text.TextUtils;

import com.phone.datacenter.entity.UserLoginACK;

/**
 * 用户信息
 */
public class UserBean{
	
	private UserBean(){}
	
	static UserBean user;
	
	public static UserBean getInstance(){
		if(user == null){
			user = new UserBean();
		}
		return user;
	}
	
	
	public void initData(UserLoginACK ack){
		if(ack != null){
			if(ack.userId > 0){
				this.userId = ack.userId;
			}
			if(!TextUtils.isEmpty(ack.sn)){
				this.sn = ack.sn;
			}
			this.nickName = ack.nickName;
			this.sex = ack.sex;
			this.signature = ack.signature;
			this.photoId = ack.photoId;
			this.iconPhoto = ack.iconPhoto;
			this.mobileNo = ack.mobileNo;
			this.email = ack.email;
			this.nickNamepy = ack.nickNamepy;
			this.userType = ack.userType;
			// Only a value of exactly 1 sets this to true, so 0 or any other value gives false.
			this.hasPayPwd = ack.hasPayPwd == 1;
		}
	}
	public void release(){
		// -1 is not positive, so a later initData call with a non-positive id leaves it at -1.
		userId = -1;
		userType = USER_TYPE_COMMON;
	}
	
	/**
	 * 用户唯一标识	4
	 */
	public int userId;

	/**
	 * 新猫的唯一识别号	14
	 */
	public String sn;

	/**
	 * 用户昵称 UTF-8编码 1～20个字节
	 */
	public String nickName;
	
	/**
	 * uu_user中拼音简码存在“/”的时候，表示可以按照“/”左边或右边的进行索引,此属性暂无用，不能会覆盖字段uuUser.nickNamePY的值。当客户端查询到此字段后，请客户端来重新帮ta建立索引。
	 */
	public String nickNamepy;

	/**
	 * 注册成功且登陆后，服务器会为改用户分配一个订在多媒体服务器的ID
	 */
	public String photoId;
	
	public int userType;

	/**
	 * 系统类型
	 */
	public int role;
	
	public static final int USER_TYPE_COMMON = 1;//普通用户类型
	
	public static final int USER_TYPE_BORKER = 2;//经纪人用户类型
	/**
	 * 注册成功且登陆后，服务器会为改用户分配一个订在多媒体服务器的ID，客户端如果可以从多媒体服务器下载上传ID的 对应资源，那么此字段就大有用处。
	 */
	public String iconPhoto;

	/**
	 * 手机号码	19
	 */
	public String mobileNo;
    public boolean hasPayPwd;
	/**
	 * 电子信箱	255
	 */
	public String email;

	/**
	 * 性别 	0    0-未知，1-男，2-女
	 */
	public byte sex;

	/**
	 * 个性签名	255
	 */
	public String signature;

}
