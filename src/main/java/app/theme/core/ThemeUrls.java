/*
 * Holds the server URLs the app requests, and picks list and preview addresses by mode and screen
 * width. baseUrl is mutable but reset to its default when the class loads.
 */
package app.theme.core;

public class ThemeUrls {

	public static final String TAG = ThemeUrls.class.getSimpleName();

	public static String baseUrl = "http://op.themes-host.example/";
	public static String launcherRecommendUrl = "http://mgr.themes-host.example/theme/launcher_rec.php";
	public static String gpJumpUrl = "http://mgr.themes-host.example/theme/gp_jump.php";
	public static String iconRecommendUrl = "http://mgr.themes-host.example/theme/icon_recommend.php";
	public static String themeRecommendUrl = "http://mgr.themes-host.example/theme/theme_recommend.php";

	static  {
		resetBaseUrl();
	}

	public static void resetBaseUrl() {
		baseUrl = "http://op.themes-host.example/";
	}


	// mode 101 is the theme list, any other mode the icon pack list
	public static String getRecommendUrl(int mode) {
		return BaseThemeFragment.MODE_THEME == mode ? themeRecommendUrl : iconRecommendUrl;
	}

	/**
	 * Theme previews start from the w540 folder and switch to w480, w720 or w1080 only on an exact
	 * width match, e.g. width 1440 keeps w540. Icon pack covers use the same widths on a fixed
	 * host, not baseUrl, and other modes get the theme default.
	 */
	public static String getPreviewUrl(int mode) {
		String url = baseUrl + "hitheme/preview/3x3_w540/";
		int width = AppUtils.getScreenWidth(LauncherHelper.getAppContext());

		switch (mode) {
		case BaseThemeFragment.MODE_THEME:
			if (width == 480) {
				url = baseUrl + "hitheme/preview/3x3_w480/";
			} else if (width == 720) {
				url = baseUrl + "hitheme/preview/3x3_w720/";
			} else if (width == 1080) {
				url = baseUrl + "hitheme/preview/3x3_w1080/";
			}
			break;
		case BaseThemeFragment.MODE_ICON_PACK:
			if (width == 480) {
				url = "http://op.themes-host.example/iconpack/cover/w480/";
			} else if (width == 720) {
				url = "http://op.themes-host.example/iconpack/cover/w720/";
			} else if (width == 1080) {
				url = "http://op.themes-host.example/iconpack/cover/w1080/";
			} else {
				url = "http://op.themes-host.example/iconpack/cover/w540/";
			}
			break;
		}

		return url;
	}
}
