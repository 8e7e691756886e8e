/*
 * Stand-in for the maker's data-centre library: the logged-in user as the login reply gives it.
 */
package com.phone.datacenter.entity;

public class UserLoginACK {
	public int userId;
	public String sn;
	public String nickName;
	public byte sex;
	public String signature;
	public String photoId;
	public String iconPhoto;
	public String mobileNo;
	public String email;
	public String nickNamepy;
	public int userType;
	public int hasPayPwd;
}
