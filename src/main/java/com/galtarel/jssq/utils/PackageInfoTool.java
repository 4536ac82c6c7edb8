/*
 * Keeps the app's process-wide settings in static fields: storage paths, device and version
 * strings, screen metrics, the signed-in user and the HTTP header map. initSetting is the hub: it
 * stores the context, opens the "userData" preferences, resolves the cache and files directories,
 * and then calls initSettings. initSettings reloads the saved user and rebuilds the headers. Most
 * getters call initSetting themselves when their field is still unset. The first-run checks and
 * setScreenParam need a context from an earlier initSetting call. The instance returned by
 * getInstance holds no state of its own.
 */
package com.galtarel.jssq.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.galtarel.jssq.App;
import com.galtarel.jssq.module.model.SelfBean;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageInfoTool {
	private static final boolean DEBUG = false;

	/**
	 * The "preference" file holds the first-run flags and the last run version. It is separate
	 * from the "userData" file, so clearData leaves these flags in place.
	 */
	private static final String PREFERENCE = "preference";
	private static final String VERSION_NAME = "version";
	private static final String FIRST_IN_SOCIALTY = "firstinsocialty";
	private static final String FIRST_IN_CONTROL = "firstincontrol";
	private static final String IS_FIRST_RUN = "isfirstrun";
	private static final String USER_PREFERENCE = "userData";
	private static final String USER_INFO_DATA = "userInfoData";
	private static final String HEADER_DEVICE = "X-Requested-With";
	private static final String HEADER_ACCESS_TOKEN = "x-access-token";
	/**
	 * Set to true when the stored user JSON is missing or fails to parse, or when no access token
	 * is found. saveUserSettings sets it back to false.
	 */
	private static boolean settingNull = false;

	/**
	 * A single shared map, handed out as-is by getHeader, so changes made by callers are seen
	 * everywhere. It holds X-Requested-With and, once a token is known, x-access-token.
	 */
	private static Map<String, String> mHeader;
	private static Context context;
	private static SharedPreferences userSharedPreference;

	private static String mDeviceName;
	private static String mVersionName;
	private static String appPath;
	private static String appCache;
	private static SelfBean mSelfInfo;
	private static Point mScreenPoint;
	private static float density;
	private static int densityDpi;

	private static boolean listenVolumeChange = false;
	private static boolean highDefinition = true;
	private static boolean keepAwake = true;
	/** 屏幕自身分辨率，用于检测屏幕形状，16：9, 4:3 */
	private static float mScreenAbsoluteRatio = -1;
	/** 4:3 in 1.3333 and 16:9 in 1.7777 (fake screen size according the magic)*/
	private static float mScreenRatio = -1;

	/** real screen ratio */
	public static final float RATIO_4_3 = 1.3333F;

	/** real screen ratio */
	public static final float RATIO_16_9 = 1.7777F;

	private static PackageInfoTool instance;

	private PackageInfoTool() {
	}

	/**
	 * The ctx argument is not used; every setting lives in static fields, so any instance sees the
	 * same data.
	 */
	public static PackageInfoTool getInstance(Context ctx) {
		if (instance == null) {
			instance = new PackageInfoTool();
		}
		return instance;
	}

	/**
	 * Returns this so calls can be chained; initialises only when either directory path is still
	 * unset.
	 */
	public PackageInfoTool initAppCacheAndAppPath() {
		if (appCache == null || appPath == null) {
			initSetting(App.getInstance());
		}
		return this;
	}

	public String getVersion() {
		return getVersionName();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Each call replaces the stored context and reruns initSettings. The stored user and headers
	 * are therefore reloaded from preferences, even when the paths were already set.
	 */
	public static void initSetting(Context ctx) {
		if (mHeader == null) {
			mHeader = new HashMap<>();
		}
		context = ctx;
		if (mScreenAbsoluteRatio == -1) {
			mScreenAbsoluteRatio = -1;
			mScreenRatio = -1;
		}
		if (userSharedPreference == null) {
			userSharedPreference = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
		}
		// External cache and files directories are used only when external storage is mounted and
		// the directory is non-null; otherwise the internal directories are used below.
		if (appCache == null || appPath == null) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File cacheFile = ctx.getExternalCacheDir();
				if (cacheFile != null) {
					appCache = ctx.getExternalCacheDir().getAbsolutePath();
				}
				File path = ctx.getExternalFilesDir(null);
				if (path != null) {
					appPath = path.getAbsolutePath();
				}
			}
			// The fallback also covers an empty path, not only null, and logs which of the two
			// directories had to fall back.
			if (appCache == null || appCache.isEmpty()) {
				appCache = context.getCacheDir().getAbsolutePath();
				Log.e("setting", "cache file is null");
			}
			if (appPath == null || appPath.isEmpty()) {
				appPath = context.getFilesDir().getAbsolutePath();
				Log.e("setting", "path file is null");
			}
		}
		// Runs on every initSetting call because it depends on userSharedPreference and context,
		// which are set just above.
		initSettings();
	}

	public static String getPlatform() {
		if (mDeviceName == null) {
			initSetting(App.getInstance());
		}
		return mDeviceName;
	}

	/**
	 * True on the first launch, or when the version stored by runInThisDevice differs from the
	 * current versionName. The stored key "version" is the same string as VERSION_NAME. Needs
	 * initSetting to have run first, so that context and mVersionName are set.
	 */
	public static boolean firstRunInDeviceWithVersion() {
		return isFirstRunInThisDevice()
				|| !mVersionName.equals(context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString("version", ""));
	}

	public static boolean isFirstRunInThisDevice() {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getBoolean(IS_FIRST_RUN, true);
	}

	/**
	 * Should be called after the first-run checks. apply() writes in the background, so the flag
	 * and version are stored without blocking the caller.
	 */
	public static void runInThisDevice() {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(IS_FIRST_RUN, false)
				.putString("version", mVersionName)
				.apply();
	}

	/**
	 * Defaults to true until openControlInThisDevice stores false; the socialty flag below works
	 * the same way with its own key.
	 */
	public static boolean isFirstOpenControlInThisDevice() {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getBoolean(FIRST_IN_CONTROL, true);
	}

	public static boolean isFirstOpenSocialtyInThisDevice() {
		return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getBoolean(FIRST_IN_SOCIALTY, true);
	}

	public static void openControlInThisDevice() {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(FIRST_IN_CONTROL, false)
				.apply();
	}

	public static void openSocialtyInThisDevice() {
		context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(FIRST_IN_SOCIALTY, false)
				.apply();
	}

	public static String getVersionName() {
		if (mVersionName == null) {
			initSetting(App.getInstance());
		}
		return mVersionName;
	}

	/**
	 * On first use this initialises the settings and then measures the display using the context
	 * stored by initSetting.
	 */
	public static Point getScreenSize() {
		if (mScreenPoint == null) {
			initSetting(App.getInstance());
			setScreenParam(context);
		}
		return mScreenPoint;
	}

	/**
	 * Density and densityDpi stay 0 until setScreenParam has run, for example through
	 * getScreenSize.
	 */
	public static float getDensity() {
		return density;
	}

	public static int getDensityDpi() {
		return densityDpi;
	}

	public static void setScreenParam(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;  // 屏幕高度（像素）
		density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
		densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
		mScreenPoint = new Point(width, height);
		// The ratio is height over width. A 1080x1920 portrait screen gives 1.7778, which is
		// nearer 16:9. A 768x1024 screen gives 1.3333, which matches 4:3. The strict > means an
		// exact tie picks 4:3. Both ratios stay -1 until this method runs.
		mScreenAbsoluteRatio = (float) mScreenPoint.y / mScreenPoint.x;
		mScreenRatio = Math.abs(mScreenAbsoluteRatio - RATIO_4_3) > Math.abs(mScreenAbsoluteRatio - RATIO_16_9) ? RATIO_16_9 : RATIO_4_3;
	}

	/**
	 * False only when the last load found no usable user data or token, or after a load that had
	 * none.
	 */
	public static boolean hasSetting() {
		return !settingNull;
	}

	public static float getScreenAbsoluteRatio() {
		return mScreenAbsoluteRatio;
	}

	public static float getScreenRatio() {
		return mScreenRatio;
	}

	/**
	 * getHeader runs first so the header map exists before setAccessToken writes to it. A null
	 * argument becomes an empty SelfBean, and an empty or null token leaves the headers untouched.
	 * The user is then saved with toString().
	 */
	public static void putUserInfo(SelfBean selfBean) {
		getHeader();
		mSelfInfo = selfBean;
		if (mSelfInfo == null) {
			mSelfInfo = new SelfBean();
		}
		String tempAccess = mSelfInfo.getAccessToken();
		if (tempAccess != null && !tempAccess.isEmpty()) {
			setAccessToken(tempAccess);
		}
		saveUserSettings();
	}

	public static SelfBean getUserInfo() {
		return mSelfInfo;
	}

	public static String getAppPath() {
		if (appPath == null) {
			initSetting(App.getInstance());
		}
		return appPath;
	}

	public static String getAppCache() {
		if (appCache == null) {
			initSetting(App.getInstance());
		}
		return appCache;
	}

	public static boolean getUseVolumeKey() {
		return listenVolumeChange;
	}

	public static boolean playWithHighDefinition() {
		return highDefinition;
	}

	public static void setPlayWithHighDefinition(boolean isHigh) {
		highDefinition = isHigh;
	}

	public static boolean keepAwakeWhenControl() {
		return keepAwake;
	}

	public static void setKeepAwakeWhenControl(boolean isKeepAwake) {
		keepAwake = isKeepAwake;
	}

	/**
	 * Needs mHeader to be non-null. On an empty map it also adds X-Requested-With, but here the
	 * value is only the device name, without the ";version" part that initSettings adds.
	 */
	public static void setAccessToken(String accessToken) {
		if (mHeader.size() != 0) {
			mHeader.remove(HEADER_ACCESS_TOKEN);
		} else {
			mHeader.put(HEADER_DEVICE, mDeviceName);
		}
		mHeader.put(HEADER_ACCESS_TOKEN, accessToken);
	}

	/**
	 * Reads the token from the cached user, not from the header map, so the two can differ after
	 * setAccessToken is called directly.
	 */
	public static String getAccessToken() {
		return mSelfInfo != null
				? mSelfInfo.getAccessToken()
				:null;
	}

	/**
	 * An empty map, as left by clearData, triggers a full re-initialisation that repopulates the
	 * device header and any saved token.
	 */
	public static Map<String, String> getHeader() {
		if (mHeader == null || mHeader.isEmpty()) {
			initSetting(App.getInstance());
		}
		return mHeader;
	}

	/**
	 * Wipes only the in-memory user, the headers and the "userData" file; the first-run flags in
	 * the "preference" file survive.
	 */
	public static void clearData() {
		mSelfInfo = null;
		if (mHeader != null) {
			mHeader.clear();
		}
		if (userSharedPreference != null) {
			userSharedPreference.edit().clear().apply();
		}

	}

	private static void saveUserSettings() {
		settingNull = false;
		userSharedPreference.edit()
				.putString(USER_INFO_DATA, mSelfInfo.toString())
				.apply();
	}

	/**
	 * The stored user text is first parsed with JSONObject so that malformed text raises
	 * JSONException and sets settingNull. Only valid JSON objects reach Gson. On failure,
	 * mSelfInfo keeps whatever it held before.
	 */
	private static void initSettings() {
		String jsonString = userSharedPreference.getString(USER_INFO_DATA, null);
		if (jsonString != null) {
			try {
				new JSONObject(jsonString);
				mSelfInfo = new Gson().fromJson(jsonString, SelfBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
				settingNull = true;
			}
		} else {
			settingNull = true;
		}
		// The device name is fixed once, as "Android " plus the OS release string.
		if (mDeviceName == null) {
			mDeviceName = "Android " + Build.VERSION.RELEASE;
		}
		String access = null;
		if (mSelfInfo != null) {
			access = mSelfInfo.getAccessToken();
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On lookup failure the version becomes the literal text "null", so later string
			// comparisons and the header still get a non-null value.
			mVersionName = "null";
			e.printStackTrace();
		}

		String deviceAndPackage = mDeviceName + ";" + mVersionName;

		// The header value has the form "Android <release>;<versionName>" and overwrites any
		// earlier value each time this method runs.
		mHeader.put(HEADER_DEVICE, deviceAndPackage);

		// A missing token marks the settings as absent but does not remove an x-access-token entry
		// that is already in the map.
		if (access != null && !access.isEmpty()) {
			mHeader.put(HEADER_ACCESS_TOKEN, access);
		} else {
			settingNull = true;
		}
	}
}
