/*
 * Holds the SDK's host addresses and endpoint paths as static strings. initUrls turns some of the
 * paths into absolute URLs by putting hostUrl, minus any trailing slash, in front of them, and it
 * makes hostUrl itself end in a slash. All other paths stay relative. The final URLs are built
 * from the host values when the class initialises, so later changes to hostUrl or webHost,
 * including those made by initUrls, do not reach them.
 */
package com.sp.sdk.logic;

public class UrlConfig {
	public static String hostUrl = "https://i.gamesdk.example";  //外网环境地址
	public static String webHost = "https://m.gamesdk.example";  //外网web环境地址
	
	public static String deviceActivePath = "/sdk/device_active";
	public static String loginPath = "/login";
	public static String loginByPhonePath = "/login/openid/!/type/cellphone";
	public static String registerPath = "/register";
	public static String enterGamePath = "/sdk/enter_game";
	public static String payOrderSubmitPath = "/pay/order/submit";
	public static String payOrderQueryPath = "/pay/order/sdk_query";
	public static String editPasswordPath = "/user/center/edit_pass";
	public static String bindCellphonePath = "/user/center/cellphone";
	public static String getPasswordPath = "/user/center/get_pass";
	public static String certificationPath = "/user/center/certification";
	public static String loginSdk3Path = "/login?sdk=3";
	public static String getPasswordSdk3Path = "/user/center/get_pass?sdk=3";
	public static String filterDataPath = "/sdk/filter_data";
	public static String yapswPath = "/sdk/yapsw";
	public static String combineLoginPath = "/game/combine_sdk/login";
	public static String combinePayPath = "/game/combine_sdk/pay";
	public static String configPath = "/sdk/config";
	public static String userCenterPath = "/user/center/index?sdk=3";
	public static String customerServicePath = "/kefu/kefu.html?sdk=3";
	public static String agreementPath = "/err_page/agreement.html";
	public static String gameGiftCardListPath = "/game_gift/card/list/game_id/";
	public static String taskListPath = "/api/taskSystem.php?do=taskList";
	public static String captchaPath = "/index/captcha";
	
	
	public static String combinePayPhpPath = "/api/combine_sdk/pay.php";
	public static String getPasswordPhpPath = "/getpass.php";

	public static final String customerServiceUrl = webHost + "/kefu/";
	public static final String noMoreTipsUrl = webHost + "/html/kefu_forsdk_nomore.html";
	public static final String idCardVerifyUrl = hostUrl + "/special/id_card/";

	public static String logTag;

	private static boolean prefixApplied = false;
	
	public static void initUrls() {
		String prefix = hostUrl;
		// hostUrl must not be empty, because substring(length - 1) throws on an empty string. For
		// a host H with no trailing slash, prefix is H and hostUrl becomes H/, so captchaPath
		// becomes H + "/index/captcha". A host that already ends in a slash gives the same paths.
		if ("/".equals(prefix.substring(prefix.length() - 1))) {
			prefix = prefix.substring(0, prefix.length() - 1);
		} else {
			hostUrl += "/";
		}
		// prefixApplied stops a second call from prefixing the paths twice. On that second call
		// hostUrl already ends in a slash, so it is left as it is.
		if (!prefixApplied) {
			getPasswordPhpPath = prefix + getPasswordPhpPath;
			combinePayPhpPath = prefix + combinePayPhpPath;
			
			loginSdk3Path = prefix + loginSdk3Path;
			getPasswordSdk3Path = prefix + getPasswordSdk3Path;
			agreementPath = prefix + agreementPath;
			userCenterPath = prefix + userCenterPath;
			customerServicePath = prefix + customerServicePath;
			gameGiftCardListPath = prefix + gameGiftCardListPath;
			taskListPath = prefix + taskListPath;
			captchaPath = prefix + captchaPath;
			
			prefixApplied = !prefixApplied;
		}
	}

}
