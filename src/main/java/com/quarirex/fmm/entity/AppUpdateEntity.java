/*
 * Lazily created single shared holder of app update info. flag starts at "1" and packPath at an
 * empty string until they are assigned.
 */
package com.quarirex.fmm.entity;

public class AppUpdateEntity {
	
	public static AppUpdateEntity getInstance(){
		if(instance == null){
			instance = new AppUpdateEntity();
		}
		return instance;
	}
	
	private AppUpdateEntity(){
		
	}
	
	public static AppUpdateEntity instance;
	
	public String verson;//新版本号
	public String versionDesc;//版本描述
	public String flag = "1";//强更新标识  1:不强行更新，   2：强行更新
	public String packPath = "";
	public String fileName;

}
