/*
 * Gathers device, OS, locale, memory, storage, carrier, screen and package facts for the SDK, and
 * derives a guest identifier. getUniqueIdForGuestUser tries sources in a fixed order: the Android
 * ID, then the advertising ID, then a UUID built from the serial and MAC hashes, then a random
 * UUID persisted in a file under the app's files directory. The Android ID, CPU ABI and screen
 * resolution are cached in static fields after their first computation. Many methods catch their
 * failures and return null, an empty string, 0 or a default instead of throwing.
 */
package com.xd.sdk.core.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.xd.sdk.core.log.XDLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {

	/**
	 * Cache filled by getCPUAbi; once it is non-empty, the getprop command is never run again.
	 */
	private static String cpuAbi;

	public static boolean isSamsung() {
		// Lowercasing with Locale.US keeps the comparison independent of the device language. A
		// substring match means values such as "HUAWEI" or "Xiaomi Inc." also match.
		return Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung");
	}

	public static boolean isMeizu() {
		return Build.MANUFACTURER.toLowerCase(Locale.US).contains("meizu");
	}

	public static boolean isHuaWei() {
		return Build.MANUFACTURER.toLowerCase(Locale.US).contains("huawei");
	}

	public static boolean isXiaoMi() {
		return Build.MANUFACTURER.toLowerCase(Locale.US).contains("xiaomi");
	}

	public static boolean isOppo() {
		return Build.MANUFACTURER.toLowerCase(Locale.US).contains("oppo");
	}

	public static boolean isVivo() {
		return Build.MANUFACTURER.toLowerCase(Locale.US).contains("vivo");
	}

	public static boolean isLenovo() {
		return Build.MANUFACTURER.toLowerCase(Locale.US).contains("lenovo");
	}

	public static String getDeviceBrand() {
		String brand = Build.BRAND;
		// Returns an empty string rather than null, so callers can concatenate the value without
		// checks.
		if (!TextUtils.isEmpty(brand))
			return brand;
		return "";
	}

	public static String getDeviceModel() {
		String model = Build.MODEL;
		if (!TextUtils.isEmpty(model))
			return model;
		return "";
	}

	public static String getOS() {
		String version = Build.VERSION.RELEASE;
		if (version == null)
			version = "UNKNOWN";
		return version;
	}

	/**
	 * 获取Android自定义版本名称
	 *
	 * @return 版本名称
	 */
	public static String getOSVersion() {
		// Appends the codename to the release string; for example "13" with codename "REL" gives
		// "13(REL)".
		return getOS() + "(" + Build.VERSION.CODENAME + ")";
	}

	/**
	 * 获取Android系统类型
	 *
	 * @return 系统类型
	 */
	public static String getPlatform() {
		return "Android";
	}

	/**
	 * 获取国家码
	 */
	public static String getCountry(Context context) {
		// Reads the primary locale from the resource configuration. The result is an empty string
		// when that locale has no country.
		return context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * 获取CPU信息
	 *
	 * @return CPU信息
	 */
	public static String getCpuInfo() {
		return Build.CPU_ABI;
	}

	/**
	 * 获取设备名称
	 */
	public static String getDeviceName() {
		String maker = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check avoids repeating the maker. Maker "Google" with model "Pixel 7" gives "Google
		// Pixel 7". The test is case-sensitive, so maker "samsung" with model "Samsung S20" is not
		// treated as a prefix match.
		if (model.startsWith(maker)) {
			return capitalize(model);
		} else {
			return capitalize(maker) + " " + model;
		}
	}

	/**
	 * Uppercases the first letter of each whitespace-separated word and copies every other
	 * character unchanged. Leading non-letters do not reset the flag, so "3com x" becomes "3Com
	 * X".
	 */
	private static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		char[] arr = s.toCharArray();
		boolean isFirstSpace = true;
		StringBuilder sb = new StringBuilder();
		for (char character : arr) {
			if (isFirstSpace && Character.isLetter(character)) {
				sb.append(Character.toUpperCase(character));
				isFirstSpace = false;
			} else {
				if (Character.isWhitespace(character)) {
					isFirstSpace = true;
				}
				sb.append(character);
			}
		}

		return sb.toString();
	}

	/**
	 * 获取当前语言
	 */
	public static String getCurLanguage() {
		// On Android N and later, uses the first entry of the user's locale list; on older
		// versions, uses the default locale. The result looks like "zh-CN", or "en-" when the
		// country is empty.
		Locale curLocale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? LocaleList.getDefault().get(0) : Locale.getDefault();
		return curLocale.getLanguage() + "-" + curLocale.getCountry();
	}

	public static String getCurLanguageDisplayName() {
		Locale curLocale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? LocaleList.getDefault().get(0) : Locale.getDefault();
		// Returns a BCP 47 tag such as "zh-Hans-CN", not a human-readable name.
		return curLocale.toLanguageTag();
	}

	/**
	 * 获取系统总内存
	 */
	public static String getDeviceTotalRam(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			if (activityManager == null)
				return null;
			activityManager.getMemoryInfo(info);
			// totalMem is in bytes. Formatter turns it into a short, locale-formatted size string
			// such as "7.65 GB".
			return Formatter.formatFileSize(context, info.totalMem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取总存储空间
	 *
	 * @param context 上下文
	 * @return 总存储空间大小
	 */
	public static String getDeviceTotalRom(Context context) {
		try {
			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			// Total bytes of the data partition equal the block count times the block size,
			// multiplied in long to avoid overflow.
			return Formatter.formatFileSize(context, stat.getBlockCountLong() * stat.getBlockSizeLong());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getCarrier(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns "unknown" when there is no service or no operator name, and null only when
			// an exception is thrown.
			if (tm == null || TextUtils.isEmpty(tm.getNetworkOperatorName())) {
				return "unknown";
			}
			return tm.getNetworkOperatorName();
		} catch (Exception e) {
			XDLogger.e(e.getMessage());
		}
		return null;
	}

	public static String getMobileNetworkCode(Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				if(!EnvHelper.isReleaseEnv()) {
					XDLogger.d("getMobileNetworkCode, simOperator: " + telephonyManager.getSimOperator());
				}
				// The SIM operator string is the MCC followed by the MNC; it can be empty when no
				// SIM is present.
				return telephonyManager.getSimOperator();
			}
		} catch (Exception e) {
			XDLogger.e(e.getMessage());
		}
		return null;
	}

	/**
	 * The fallback ID is stored at <filesDir>/.tds_GUIDHelper/GUID.
	 */
	private static final String CACHE_DEVICE_ID_DIR = ".tds_GUIDHelper";
	private static final String DEVICE_FILE_NAME = "GUID";

	/**
	 * Creates the directory if it is missing, then returns the file handle without creating the
	 * file itself. It returns null only if an exception is thrown.
	 */
	private static File getAppDeviceFile(Context context) {
		try {
			File cacheDir = new File(context.getFilesDir(), CACHE_DEVICE_ID_DIR);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			return new File(cacheDir, DEVICE_FILE_NAME);

		} catch (Exception e) {
			XDLogger.e(e.getMessage());
		}
		return null;
	}

	/**
	 * Cached only while non-empty. A null or empty read, including the "" set after a
	 * SecurityException, makes the next call query Settings again.
	 */
	private static String cachedAndroidId;

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		if (!TextUtils.isEmpty(cachedAndroidId)) {
			return cachedAndroidId;
		}
		try {
			cachedAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (SecurityException e) {
			XDLogger.e(e.getMessage());
			cachedAndroidId = "";
		}
		return cachedAndroidId;
	}

	@SuppressLint("HardwareIds")
	public static String makeUniqueDeviceIdByManual() {
		String deviceId = "";
		try {
			String serial = Build.SERIAL;
			String macAddress = getLocalMacAddress();

			// The serial hash becomes the high 64 bits and the MAC hash the low 64 bits; both int
			// hashes are sign-extended to long. The same serial and MAC always produce the same
			// UUID, and an empty MAC contributes a hash of 0. A null serial throws, and the catch
			// then returns "".
			deviceId = new UUID(serial.hashCode(), macAddress.hashCode() | ((long) 0 << 32))
					.toString();

		} catch (Exception e) {
			deviceId = "";
			XDLogger.e("makeUniqueDeviceIdByManual error " + e.getMessage());
		}
		return deviceId;
	}

	/**
	 * Each source is tried only if the previous one produced a null or empty value. The final
	 * file-backed step always yields a non-empty UUID.
	 */
	public static String getUniqueIdForGuestUser(Context context) {
		String androidId = getAndroidId(context);

		if (TextUtils.isEmpty(androidId)) {
			androidId = GoogleAdsIdUtils.getGoogleAdsIdSync();
		}
		if (TextUtils.isEmpty(androidId)) {
			androidId = makeUniqueDeviceIdByManual();
		}
		if (TextUtils.isEmpty(androidId)) {
			androidId = makeCacheRandomId(context);
		}
		return androidId;
	}

	/**
	 * The first call generates a random UUID and writes it to the cache file; later calls read it
	 * back, so the value survives restarts. If the file cannot be obtained, each call returns a
	 * fresh random UUID.
	 */
	public static String makeCacheRandomId(Context context) {
		File cacheFile = getAppDeviceFile(context);
		String deviceId = "";
		if (cacheFile != null) {
			deviceId = readDeviceInfoFromFile(cacheFile.getAbsolutePath());
		}
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = UUID.randomUUID().toString();
			if (cacheFile != null) {
				writeDeviceInfoFromFile(cacheFile.getAbsolutePath(), deviceId);
			}
		}

		return deviceId;
	}

	/**
	 * The parameter is a file path. Only the first line is read, and the method returns null when
	 * the file is missing or unreadable.
	 */
	private static String readDeviceInfoFromFile(String deviceInfo) {
		String readInfo = null;
		BufferedReader bReader = null;
		try {
			bReader = new BufferedReader(new FileReader(deviceInfo));
			readInfo = bReader.readLine();
		} catch (IOException e) {
			XDLogger.e(e.getMessage());
		} finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
					XDLogger.w("read device info error: " + e.getMessage());
				}
			}
		}
		return readInfo;
	}

	/**
	 * Overwrites the file at the given path with the value, without a trailing newline.
	 */
	private static void writeDeviceInfoFromFile(String deviceInfo, String value) {
		Writer bWriter = null;
		try {
			bWriter = new FileWriter(deviceInfo);
			bWriter.write(value);
			bWriter.close();
		} catch (IOException e) {
			XDLogger.e(e.getMessage());
		} finally {
			if (bWriter != null) {
				try {
					bWriter.close();
				} catch (IOException e) {
					XDLogger.w("write device info error: " + e.getMessage());
				}
			}
		}
	}


	public static String getCPUAbi() {

		// The property value is normalised to one of four ABI names. "x86" is tested first, so
		// "x86_64" also maps to "x86". Any other value maps to "armeabi". A failure, including a
		// null line from readLine, also falls back to "armeabi".
		if (TextUtils.isEmpty(cpuAbi)) {
			Process process = null;
			BufferedReader bufferedReader = null;
			try {
				process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
				bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String cpuAbi = bufferedReader.readLine();
				if (cpuAbi.contains("x86")) {
					DeviceUtils.cpuAbi = "x86";
				} else if (cpuAbi.contains("armeabi-v7a")) {
					DeviceUtils.cpuAbi = "armeabi-v7a";
				} else if (cpuAbi.contains("arm64-v8a")) {
					DeviceUtils.cpuAbi = "arm64-v8a";
				} else {
					DeviceUtils.cpuAbi = "armeabi";
				}
			} catch (Exception e) {
				DeviceUtils.cpuAbi = "armeabi";
			} finally {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						XDLogger.w("read cpu abi error: " + e.getMessage());
					}
				}
				// Destroying the process releases the getprop child whether or not reading
				// succeeded.
				if (process != null) {
					process.destroy();
				}
			}
		}
		return cpuAbi;
	}

	/**
	 * Returns {longer side, shorter side} regardless of orientation; for example, a 1080×2400
	 * portrait display gives {2400, 1080}.
	 */
	public static int[] getScreenSize(Context ctx) {
		int[] resolution = new int[2];
		Display diplay = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		diplay.getMetrics(dm);
		int newRealw = dm.widthPixels;
		int newRealh = dm.heightPixels;

		if (newRealw > newRealh) {
			resolution[0] = newRealw;
			resolution[1] = newRealh;
		} else {
			resolution[0] = newRealh;
			resolution[1] = newRealw;
		}
		return resolution;
	}


	/**
	 * 获取应用签名信息
	 */
	@SuppressLint("PackageManagerGetSignatures")
	public static String getPackageSignature(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Joins the signature objects into one bracketed, comma-separated string; it returns
			// "" when the package is not found.
			return Arrays.toString(pInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			XDLogger.e(e.getMessage());
		}
		return "";
	}

	/**
	 * Screen resolution cache; the pair 0,0 means "not yet computed".
	 */
	private static int _width = 0;
	private static int _height = 0;

	/**
	 * Computes the resolution once and then returns the cached "long_short" string, such as
	 * "2400_1080". Later display changes are not reflected.
	 */
	public static String getScreenResolution(Context ctx) {
		if (_width == 0 && _height == 0) {
			Display diplay = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			diplay.getMetrics(dm);
			int newRealw = dm.widthPixels;
			int newRealh = dm.heightPixels;

			if (newRealw > newRealh) {
				_width = newRealw;
				_height = newRealh;
			} else {
				_width = newRealh;
				_height = newRealw;
			}
		}
		return _width + "_" + _height;
	}


	public static int getPackageVersionCode(Context applicationContext) {
		try {
			PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
			// Returns the integer version code; 0 signals that the package was not found.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			XDLogger.e(e.getMessage());
		}
		return 0;
	}

	public static String getPackageVersion(Context applicationContext) {
		try {
			PackageInfo packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			XDLogger.e(e.getMessage());
		}
		return "";
	}

	private static String getLocalMacAddress() {
		try {
			// Tries the "eth1" interface first, then "wlan0"; it returns "" when neither exists.
			NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
			if (networkInterface == null) {
				networkInterface = NetworkInterface.getByName("wlan0");
			}
			if (networkInterface == null) {
				return "";
			}
			byte[] addrBytes = networkInterface.getHardwareAddress();
			StringBuffer addrStr = new StringBuffer();
			for (byte b : addrBytes) {
				// Each byte becomes two uppercase hex digits followed by a colon, with negative
				// bytes shown as their unsigned value. The trailing colon is removed below, giving
				// a form like "AA:BB:CC:DD:EE:FF".
				addrStr.append(String.format(Locale.US, "%02X:", b));
			}
			if (addrStr.length() > 0) {
				addrStr.deleteCharAt(addrStr.length() - 1);
			}
			return addrStr.toString();
		} catch (SocketException e) {
			XDLogger.w("getLocalMacAddress error: " + e.getMessage());
		}
		return "";
	}


	/**
	 * Reads the first line of /proc/meminfo, the MemTotal figure in kB, and formats it in the
	 * largest unit whose value exceeds 1. The result uses at most two decimals with the default
	 * locale's separator. It returns "" on an IOException.
	 */
	public static String getTotalRAM() {
		NumberFormat nf = new DecimalFormat("#.##");
		RandomAccessFile reader = null;
		String load = "";
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
			String line = reader.readLine();
			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(line);
			String value = "";
			// Keeps the last run of digits on the line, which is the numeric kB value.
			while (m.find()) {
				value = m.group(1);
			}
			reader.close();

			// 首行 MemTotal 的值以 kB 为单位
			double totRam = Double.parseDouble(value);
			double mb = totRam / 1024.0;
			double gb = totRam / 1048576.0;
			double tb = totRam / 1073741824.0;

			// Example: 5849960 kB gives tb ≈ 0.0054 and gb ≈ 5.579, so the result is "5.58 GB".
			if (tb > 1) {
				load = nf.format(tb).concat(" TB");
			} else if (gb > 1) {
				load = nf.format(gb).concat(" GB");
			} else if (mb > 1) {
				load = nf.format(mb).concat(" MB");
			} else {
				load = nf.format(totRam).concat(" KB");
			}

		} catch (IOException ex) {
			XDLogger.e("getTotalRAM error: " + ex);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					XDLogger.e(e.getMessage());
				}
			}
		}
		return load;
	}
}
