/*
 * Constants for the backend base address, the page URLs built from it, the app-type names and an
 * interval. The page URLs already carry "?_appType=4", so extra parameters go after "&".
 */
package net.tallatia.newutils;

public class UrlAddress {
	
	// 服务器地址
	public static final String IP = "https://www.service-backend.example/energyBar";
	public static final String SYSTEM_AD = IP + "/webapp/login/getad.jhtml";
	//维修工端
	public static final String APPTYPE_0 = "mechanic";
	//用户端
	public static final String APPTYPE_1 = "user";

	public final static int REQ_UPDATE_POS_INTERVAL = 60000;

	// 登陆成功之后页面跳转
	public static final String MAIN_UI = IP + "/common/main.jhtml?_appType=4";

	// 获取用户登陆界面
	public static final String LOGIN_URL = IP + "/common/login/toBinding.jhtml?_appType=4";

	// 注册用户
	public static final String REGIST_URL = IP + "/mechanic/manager/getRegist.jhtml?_appType=4";
	
	
}
