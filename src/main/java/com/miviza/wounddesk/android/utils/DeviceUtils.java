/*
 * Collects facts about the device build, locale, hardware features, installed packages and this
 * app, and formats them as a multi-section text report, a JSON object or one run-together string.
 * getAppInfo joins the private section builders (device, user, features, application, packages).
 * getJSONAppInfo and valueToString read the same getters in the same order but format them
 * differently. Most getters read Build constants, or query PackageManager, TelephonyManager and
 * the resource Configuration on each call. Shared static state includes the API level read at
 * class load, cached version flags, a lazily built user agent, and a device ID cached after first
 * use; getDeviceID stores the Context that generateDeviceId later reads.
 */
package com.miviza.wounddesk.android.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.Display;

import com.miviza.wounddesk.android.security.DeviceID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUtils {
	/**
	 * Constant true, so every assertion block in getHash is skipped and its null checks never
	 * throw AssertionError.
	 */
	private static final boolean assertionsOff = true;
	private static final String logTag = LogUtils.makeLogTag(DeviceUtils.class);

	public static final int GINGERBREAD = 9;
	public static final int HONEYCOMB = 11;
	public static final int ICS = 14;

	/**
	 * Set once by the static block below; getDeviceInfo prints it beside Build.VERSION.SDK_INT.
	 */
	public static int API_LEVEL;

	static {
		// Read SDK_INT reflectively, falling back to the legacy SDK string
		try {
			// getField looks SDK_INT up by name, and passing null to getInt works because the
			// field is static.
			API_LEVEL = Build.VERSION.class.getField("SDK_INT").getInt(null);
		} catch (Exception e) {
			// Reached on any reflection failure; the legacy string is parsed as a decimal integer.
			API_LEVEL = Integer.parseInt(Build.VERSION.SDK);
		}
	}

	/**
	 * Compares the live SDK_INT rather than API_LEVEL; with ICS = 14, an API 15 device gives true
	 * and API 13 gives false.
	 */
	public static boolean hasIcsApis() {
		return (android.os.Build.VERSION.SDK_INT >= ICS);
	}

	// constructor -----------------------------------------------------------------

	private DeviceUtils() {
		// Throwing here also stops reflective instantiation; every member is static.
		throw new AssertionError("Instantiating utility class...");
	}

	// API -------------------------------------------------------------------------

	public static String getAppInfo(Context context, Activity activity) {
		// Each section builder ends its text with a newline, so the appended "\n-\n" leaves a
		// blank line, then a lone dash, between sections, and the whole report is framed by
		// ten-dash rules.
		StringBuilder builder = new StringBuilder();
		builder.append("----------\n");
		builder.append(getDeviceInfo(context) + "\n-\n");
		builder.append(getUserInfo(context) + "\n-\n");
		builder.append(getFeaturesInfo(context) + "\n-\n");
		builder.append(getApplicationInfoText(context, activity) + "\n-\n");
		builder.append(getPackagesInfo(context) + "\n");
		builder.append("----------");

		return builder.toString();
	}

	public static JSONObject getJSONAppInfo(Context context, Activity activity) {
		// Android's JSONObject.put removes the key when the value is null, so a null operator name
		// leaves device_network out instead of storing null.
		JSONObject value = new JSONObject();
		try {
			// Version name and code are joined by a dot; for example, name "2.1" and code 15 give
			// "2.1.15".
			value.put("device_app_version", getVersionAppName(context) + "." + getVersionAppCode(context));
			value.put("device_brand", getBuildBrand());
			value.put("device_build_date", getBuildDate(context));
			value.put("device_country", getCountryName(context));
			value.put("device_language", getLanguage());
			value.put("device_manufacturer", getBuildManufacturer());
			value.put("device_model", getBuildModel());
			value.put("device_network", getNetwork(context));
			value.put("device_os_version", getBuildVersionRelease());
			value.put("device_screen_size", getScreenSize(activity));
			// Concatenation turns the int SDK level into text, so the JSON holds "19" rather than
			// 19.
			value.put("device_sdk_version", "" + getBuildVersionSDKInt());
			// Wi-Fi support is encoded as 1 or 0 rather than a boolean.
			value.put("device_wifi", (isFeatureAvailable(context, "android.hardware.wifi")) ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String valueToString(Context context, Activity activity) {
		// Appends the same values as getJSONAppInfo, in the same order, with no keys or
		// separators. Brand and model therefore run together, and the text cannot be split back
		// into fields.
		StringBuilder builder = new StringBuilder();
		builder.append(getVersionAppName(context) + "." + getVersionAppCode(context));
		builder.append(getBuildBrand());
		builder.append(getBuildDate(context));
		builder.append(getCountryName(context));
		builder.append(getLanguage());
		builder.append(getBuildManufacturer());
		builder.append(getBuildModel());
		builder.append(getNetwork(context));
		builder.append(getBuildVersionRelease());
		builder.append(getScreenSize(activity));
		builder.append(getBuildVersionSDKInt());
		builder.append((isFeatureAvailable(context, "android.hardware.wifi")) ? 1 : 0);

		return builder.toString();
	}

	/**
	 * Returns the dumped error-level log as one string; this is empty when nothing was read.
	 */
	public static String getLogCat() {
		StringBuilder builder = new StringBuilder();
		try {
			// -d dumps the current buffer and exits, -v time prefixes timestamps, and the *:E
			// filter keeps only error-level messages from every tag.
			Process proc = Runtime.getRuntime().exec("logcat -d -v time *:E");
			BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = "";
			// readLine strips line terminators, so each line is re-terminated with CRLF.
			while ((line = reader.readLine()) != null) {
				builder.append(line);
				builder.append("\r\n");
			}
			reader.close();
			proc.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return builder.toString();
	}

	public static boolean isFeatureWiFiAvailable(Context context) {
		return isFeatureAvailable(context, "android.hardware.wifi");
	}

	public static int getVersionAppCode(Context context) {
		int code = 0;
		try {
			// Flags 0 request only basic package fields; versionCode is the integer from the
			// manifest.
			code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {/* ignore */
		}
		return code;
	}

	/**
	 * Builds text such as "Width: 720 / Height: 1280" from the default display's pixel size.
	 */
	public static String getScreenSize(Activity activity) {
		String valueScreenSize = "Width: ";
		Display display = activity.getWindowManager().getDefaultDisplay();
		if (DeviceUtils.hasIcsApis()) {
			valueScreenSize += display.getWidth();
		} else {
			valueScreenSize += display.getWidth();
		}

		if (DeviceUtils.hasIcsApis()) {
			valueScreenSize += " / Height: " + display.getHeight();
		} else {
			valueScreenSize += " / Height: " + display.getHeight();
		}
		return valueScreenSize;
	}

	/**
	 * Reads the same display getters as getScreenSize and returns them as a Point, with x as width
	 * and y as height.
	 */
	public static Point getScreenPointSize(Activity activity) {
		Point size = new Point();
		Display display = activity.getWindowManager().getDefaultDisplay();
		size.x = display.getWidth();
		size.y = display.getHeight();
		return size;
	}

	public static String getVersionAppName(Context context) {
		// "unknown" is kept only when the lookup throws; versionName itself may still be null if
		// the manifest sets none.
		String versionName = "unknown";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {/* ignore */
		}
		return versionName;
	}

	public static String getPackagesInfo(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append("Installed Packages info:\n");
		// Passing false drops packages with no versionName. Each kept package becomes a line such
		// as "MAPS: com.example.maps, 1.0, 3".
		ArrayList<PInfo> applist = collectPackageInfos(false, context);
		int size = applist.size();
		for (int i = 0; i < size; i++) {
			PInfo pinfo = applist.get(i);
			// Upper-casing uses the default locale.
			builder.append(pinfo.appName.toUpperCase());
			builder.append(": ");
			builder.append(pinfo.packageName);
			builder.append(", ");
			builder.append(pinfo.versionName);
			builder.append(", ");
			builder.append(pinfo.versionCode);
			builder.append('\n');
		}
		return builder.toString();
	}

	/**
	 * Returns nothing and only logs. For each installed package it logs the activity count, then
	 * each activity class name, under two different tags.
	 */
	public static void getAllActivities(Context context) {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

		for (PackageInfo packageInfo : packages) {
			try {
				// A second lookup with GET_ACTIVITIES is needed because the list above was fetched
				// with flags 0, which leaves activities unset.
				PackageInfo info = context.getPackageManager().getPackageInfo(packageInfo.packageName, PackageManager.GET_ACTIVITIES);
				ActivityInfo[] activities = info.activities;
				int length = 0;
				// A package that declares no activities has a null array and is reported with a
				// count of 0.
				if (activities != null) length = activities.length;

				LogUtils.LOGD("ActivityScan", packageInfo.packageName + " has total " + length + " activities");
				if (activities != null) {
					for (ActivityInfo activityInfo : activities)
						LogUtils.LOGD("PC", packageInfo.packageName + " ::: " + activityInfo.name);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// A package removed between listing and lookup is skipped.
				continue;
			}
		}
	}

	/**
	 * With getSysPackages false, any package whose versionName is null is skipped. For every kept
	 * package the label and icon are loaded eagerly, which reads that package's resources.
	 */
	private static ArrayList<PInfo> collectPackageInfos(boolean getSysPackages, Context context) {
		ArrayList<PInfo> packages = new ArrayList<PInfo>();
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			if (!getSysPackages && packageInfo.versionName == null) continue;
			PInfo newInfo = new PInfo();
			newInfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			newInfo.packageName = packageInfo.packageName;
			newInfo.versionName = packageInfo.versionName;
			newInfo.versionCode = packageInfo.versionCode;
			newInfo.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
			packages.add(newInfo);
		}
		return packages;
	}

	/**
	 * Holds one installed package's details; DeviceUtils can read the private fields directly
	 * because PInfo is nested in it.
	 */
	public static class PInfo {
		private String appName = "";
		private String packageName = "";
		private String versionName = "";
		private int versionCode = 0;
		@SuppressWarnings("unused")
		private Drawable icon;
	}

	/**
	 * Filled by getUserAgent on the first call and not rebuilt afterwards.
	 */
	private static String userAgent;

	/**
	 * Each line has the form "KEY: value"; getters that return null below their API level print
	 * "null".
	 */
	private static String getDeviceInfo(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append("\nDevice info:\n");
		builder.append("BRAND: " + getBuildBrand() + "\n");
		builder.append("DEVICE: " + getBuildDevice() + "\n");
		builder.append("MANUFACTURER: " + getBuildManufacturer() + "\n");
		builder.append("MODEL: " + getBuildModel() + "\n");
		builder.append("PRODUCT: " + getBuildProduct() + "\n");
		builder.append("TIME: " + getBuildTime() + "\n");
		builder.append("VERSION.CODENAME: " + getBuildVersionCodename() + "\n");
		builder.append("VERSION.RELEASE: " + getBuildVersionRelease() + "\n");
		builder.append("VERSION.SDK_INT: " + getBuildVersionSDKInt() + "\n");
		builder.append("VERSION.SDK: " + getBuildVersionSDK() + "\n");
		builder.append("VERSION.SDK_INT: " + API_LEVEL + "\n");
		builder.append("VERSION.SDK NAME: " + getVersionName() + "\n");
		builder.append("VERSION.INCREMENTAL: " + getBuildVersionIncremental() + "\n");
		builder.append("BOARD: " + getBuildBoard() + "\n");
		builder.append("BOOTLOADER: " + getBuildBootloader() + "\n");
		builder.append("CPU: " + getBuildCPU() + "\n");
		builder.append("CPU2: " + getBuildCPU2() + "\n");
		builder.append("DISPLAY: " + getBuildDisplay() + "\n");
		builder.append("FINGERPRINT: " + getBuildFingerprint() + "\n");
		builder.append("HARDWARE: " + getBuildHardware() + "\n");
		builder.append("HOST: " + getBuildHost() + "\n");
		builder.append("ID: " + getBuildID() + "\n");
		builder.append("RADIO: " + getBuildRadio() + "\n");
		builder.append("SERIAL: " + getBuildSerial() + "\n");
		builder.append("TAGS: " + getBuildTags() + "\n");
		builder.append("TYPE: " + getBuildType() + "\n");
		builder.append("USER: " + getBuildUser() + "\n");
		builder.append("RADIO: " + getBuildRadio() + "\n");
		builder.append("NETWORK: " + getNetwork(context) + "\n");
		builder.append("EMULATOR: " + isEmulator() + "\n");

		return builder.toString();
	}

	public static String getBuildBrand() {
		return Build.BRAND;
	}

	public static String getBuildDevice() {
		return Build.DEVICE;
	}

	public static String getBuildManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getBuildModel() {
		return Build.MODEL;
	}

	public static String getBuildProduct() {
		return Build.PRODUCT;
	}

	public static long getBuildTime() {
		return Build.TIME;
	}

	public static String getBuildVersionCodename() {
		return Build.VERSION.CODENAME;
	}

	public static String getBuildVersionRelease() {
		return Build.VERSION.RELEASE;
	}

	public static int getBuildVersionSDKInt() {
		return Build.VERSION.SDK_INT;
	}

	public static String getBuildVersionSDK() {
		return Build.VERSION.SDK;
	}

	public static String getBuildVersionIncremental() {
		return Build.VERSION.INCREMENTAL;
	}

	public static String getBuildBoard() {
		return Build.BOARD;
	}

	/**
	 * Evaluated once at class load; the Froyo-gated getters below return null under that level.
	 */
	private static final boolean hasFroyo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

	public static String getBuildBootloader() {
		if (hasFroyo) return Build.BOOTLOADER;
		return null;
	}

	public static String getBuildCPU() {
		return Build.CPU_ABI;
	}

	public static String getBuildCPU2() {
		if (hasFroyo) return Build.CPU_ABI2;
		return null;
	}

	public static String getBuildDisplay() {
		return Build.DISPLAY;
	}

	public static String getBuildFingerprint() {
		return Build.FINGERPRINT;
	}

	public static String getBuildHardware() {
		if (hasFroyo) return Build.HARDWARE;
		return null;
	}

	public static String getBuildHost() {
		return Build.HOST;
	}

	public static String getBuildID() {
		return Build.ID;
	}

	public static String getBuildRadio() {
		if (hasFroyo) return Build.RADIO;
		return null;
	}

	/**
	 * Uses the same gating pattern for SERIAL, which needs Gingerbread.
	 */
	private static final boolean hasGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

	public static String getBuildSerial() {
		if (hasGingerbread) return Build.SERIAL;
		return null;
	}

	public static String getBuildTags() {
		return Build.TAGS;
	}

	public static String getBuildType() {
		return Build.TYPE;
	}

	public static String getBuildUser() {
		return Build.USER;
	}

	/**
	 * Takes the modification time stored on the APK's classes.dex zip entry as the build date,
	 * formatted dd.MM.yyyy in the default locale.
	 */
	public static String getBuildDate(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			ZipFile zf = new ZipFile(ai.sourceDir);
			ZipEntry ze = zf.getEntry("classes.dex");
			// Closing first is fine because the ZipEntry already holds its own time metadata.
			zf.close();
			long time = ze.getTime();
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
			return formatter.format(new Date(time));
		} catch (RuntimeException e) {
			return "00.00.0000";
		} catch (Exception e) {
			return "00.00.0000";
		}
	}

	/**
	 * Checks the newest level first so the highest match wins; for example, API 12 fails the ICS
	 * check and returns "Honeycomb". Any level below 9 returns "Unknown".
	 */
	public static String getVersionName() {
		if (hasIcsApis()) {
			return "ICS";
		} else if (hasHoneycombApis()) {
			return "Honeycomb";
		} else if (hasGingerbreadApis()) {
			return "Gingerbread";
		} else
			return "Unknown";
	}

	public static boolean hasGingerbreadApis() {
		return Build.VERSION.SDK_INT >= GINGERBREAD;
	}

	public static boolean hasHoneycombApis() {
		return Build.VERSION.SDK_INT >= HONEYCOMB;
	}

	/**
	 * Get mobile network operator
	 *
	 * @param context
	 * @return String mobile network operator
	 */
	public static String getNetwork(Context context) {
		// Queries TelephonyManager on every call; nothing is cached.
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * Check if device is an emulator
	 *
	 * @return boolean
	 */
	public static boolean isEmulator() {
		// PRODUCT and MODEL must both equal "sdk"; a build matching only one of them gives false.
		return Build.PRODUCT.equals("sdk") && Build.MODEL.equals("sdk");
	}

	// User info Methods -----------------------------------------------------------

	private static String getUserInfo(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append("\nUser info:\n");
		builder.append("COUNTRY: " + getCountryName(context) + "\n");
		builder.append("LANGUAGE: " + getLanguage() + "\n");

		return builder.toString();
	}

	public static String getLanguage() {
		// Uses Locale.getDefault, whereas the country getters below use the resources
		// Configuration locale, and the two can differ.
		return Locale.getDefault().getDisplayLanguage();
	}

	/**
	 * Get the current country code
	 *
	 * @param context
	 * @return String ie. US
	 */
	public static String getCountryCode(Context context) {
		LogUtils.LOGD(logTag, "--- getCountryCode() ---");
		// Returns the locale's country field, which is empty when the locale has no country.
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Get the current three letter ISO country code
	 *
	 * @param context
	 * @return String ie. USA
	 */
	public static String getISO3Country(Context context) {
		LogUtils.LOGD(logTag, "--- getISO3Country() ---");
		// Locale.getISO3Country throws MissingResourceException when no three-letter code exists
		// for the country.
		return context.getResources().getConfiguration().locale.getISO3Country();
	}

	/**
	 * Get the current country display name
	 *
	 * @param context
	 * @return String ie. United States
	 */
	public static String getCountryName(Context context) {
		LogUtils.LOGD(logTag, "--- getCountryName() ---");
		// Returns the same result as getDeviceCountry, except that this one logs first.
		return context.getResources().getConfiguration().locale.getDisplayCountry();
	}

	/**
	 * Get the SIM country code.
	 *
	 * @param context
	 * @return String
	 */
	public static String getSimCountryIso(Context context) {
		LogUtils.LOGD(logTag, "--- getSimCountryIso() ---");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the country of the SIM provider, which can differ from the locale country above.
		return tm.getSimCountryIso();
	}

	/**
	 * Get the ISO country code of the current network operator.
	 * <p>
	 * ie. "us" etc.
	 *
	 * @param context
	 * @return String
	 */
	public static String getNetworkCountryIso(Context context) {
		LogUtils.LOGD(logTag, "--- getNetworkCountryIso() ---");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getNetworkCountryIso();
	}

	@SuppressWarnings("deprecation")
	public static String getDefaultEmail(Context context) {
		LogUtils.LOGD(logTag, "--- getDefaultEmail() ---");
		// Every account on the device is checked, and the last name that matches the email pattern
		// wins. With two matching accounts, the later one in the array is returned; with none,
		// null is returned.
		String possibleEmail = null;
		final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		final AccountManager accountManager = AccountManager.get(context);
		final Account[] accounts = accountManager.getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) possibleEmail = account.name;
		}
		return possibleEmail;
	}

	// Device Features Methods -----------------------------------------------------

	private static String getFeaturesInfo(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append("Features info:\n");
		// Each check scans the full system feature list again, so building this section performs
		// seven scans.
		builder.append("CAMERA: " + isFeatureAvailable(context, "android.hardware.camera") + "\n");
		builder.append("CAMERA AUTOFOCUS: " + isFeatureAvailable(context, "android.hardware.camera.autofocus") + "\n");
		builder.append("LOCATION SERVICES: " + isFeatureAvailable(context, "android.hardware.location") + "\n");
		builder.append("LOCATION GPS: " + isFeatureAvailable(context, "android.hardware.location.gps") + "\n");
		builder.append("LOCATION NETWORK: " + isFeatureAvailable(context, "android.hardware.location.network") + "\n");
		builder.append("TELEPHONY: " + isFeatureAvailable(context, "android.hardware.telephony") + "\n");
		builder.append("WIFI: " + isFeatureAvailable(context, "android.hardware.wifi") + "\n");

		return builder.toString();
	}

	/**
	 * @param context
	 * @return boolean
	 */
	public static boolean isCameraAvailable(Context context) {
		// Unlike isFeatureAvailable, this asks PackageManager.hasSystemFeature directly instead of
		// scanning the list.
		return context.getPackageManager().hasSystemFeature("android.hardware.camera");
	}

	/**
	 * @param context
	 * @return boolean
	 */
	public static boolean isLocationServiceAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature("android.hardware.location");
	}

	/**
	 * @param context
	 * @return boolean
	 */
	public static boolean isTelephonyAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature("android.hardware.telephony");
	}

	/**
	 * Check to see if a certain feature is available on the devices hardware.
	 *
	 * @param context
	 * @param feature
	 * @return boolean
	 */
	public static boolean isFeatureAvailable(Context context, String feature) {
		// Does a linear search for an exact name match. Feature entries with a null name are
		// skipped by the guard, so they never match.
		PackageManager pm = context.getPackageManager();
		FeatureInfo[] featuress = pm.getSystemAvailableFeatures();
		for (FeatureInfo f : featuress) {
			if (f.name != null && f.name.equals(feature)) return true;
		}
		return false;
	}

	public static String getDeviceEmail(Context context) {
		return null;
	}

	// Application info ------------------------------------------------------------

	private static String getApplicationInfoText(Context context, Activity activity) {
		StringBuilder builder = new StringBuilder();
		builder.append("Application info:\n");
		builder.append("VERSION CODE: " + getVersionAppCode(context) + "\n");
		builder.append("VERSION NAME: " + getVersionAppName(context) + "\n");
		builder.append("BUILD DATE: " + getBuildDate(context) + "\n");
		builder.append("ACTIVITY NAME: " + getActivityName(context) + "\n");
		builder.append("DEBUG VERSION: " + isDebug(context) + "\n");
		builder.append("SCREEN SIZE: " + getScreenSize(activity) + "\n");

		return builder.toString();
	}

	public static String getActivityName(Context context) {
		// Keeps only the simple class name of the Context, so "com.app.MainActivity" becomes
		// "MainActivity". A name with no dot is returned whole, because lastIndexOf gives -1 and
		// substring then starts at 0.
		String activityName = context.getClass().getName();
		activityName = activityName.substring(activityName.lastIndexOf(".") + 1);
		return activityName;
	}

	public static boolean isDebug(Context context) {
		boolean debug = false;

		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
			// true when the package is flagged debuggable
			debug = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.LOGD(logTag, "Couldn't find our package name, shouldn't happen");
		}

		// Also false when the package lookup fails.
		return debug;
	}

	/** Builds a user agent string. */
	public static String getUserAgent(Context context) {
		// Built once; later calls ignore their context. The result looks like "wounddesk
		// (com.example.app/1.2)", or just "wounddesk" if the lookup fails.
		if (userAgent == null) {
			userAgent = "wounddesk";

			try {
				final String packageName = context.getPackageName();
				final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
				userAgent += " (" + packageName + "/" + info.versionName + ")";
				LogUtils.LOGD(logTag, "User agent set to: " + userAgent);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.LOGE(logTag, "Unable to find self by package name", e);
			}
		}
		return userAgent;
	}

	/**
	 * The value "0" is treated the same as null, meaning no ID has been made yet.
	 */
	private static String deviceID = null;
	private static Context appContext;

	public static String getDeviceID(Context context) {
		// Stored on every call, before generation, because generateDeviceId reads the context from
		// this field.
		appContext = context;
		if (deviceID == null) deviceID = "0";
		// Once generated, the hash is kept for the life of the process, and later contexts do not
		// change it.
		if (deviceID.equals("0")) deviceID = generateDeviceId();

		return deviceID;
	}

	private static String generateDeviceId() {
		// ANDROID_ID is used unless it is null or equals the one constant rejected below. In that
		// case DeviceID.getUniquePsuedoID is tried, and as a last resort a random long, which
		// gives a different ID in each process.
		String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if ("9774d56d682e549c".equals(androidId) || androidId == null) {
			androidId = DeviceID.getUniquePsuedoID();
			if (androidId == null) {
				androidId = String.valueOf(new Random().nextLong());
			}
		}
		// Whichever source was chosen is hashed, so the ID comes out as 40 uppercase hex
		// characters from SHA-1's 20 bytes.
		return getHash(androidId);
	}

	/**
	 * Hashes the UTF-8 bytes of message with SHA-1 and hex-encodes the digest with two uppercase
	 * digits per byte.
	 */
	public static String getHash(String message) {
		MessageDigest sha = null;
		try {
			sha = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		byte[] digest = null;
		try {
			if (!assertionsOff) {
				if (!(sha != null)) {
					throw new AssertionError();
				}
			}
			digest = sha.digest(message.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		if (!assertionsOff) {
			if (!(digest != null)) {
				throw new AssertionError();
			}
		}
		for (byte bite : digest) {
			// Formatter adds 256 to negative byte values, so a byte of -1 appends "FF" and 10
			// appends "0A".
			sb.append(String.format("%02X", bite));
		}
		return sb.toString();
	}

	public static String getDeviceCountry(Context context) {
		// Returns the same value as getCountryName, but without the log line.
		return context.getResources().getConfiguration().locale.getDisplayCountry();
	}

	/**
	 * Width of the default display in pixels, as reported by Display.getWidth.
	 */
	public static int getScreenWidth(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		if (DeviceUtils.hasIcsApis()) {
			return display.getWidth();
		} else return display.getWidth();
	}

}
