package com.pelranor.common;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GlobalMethod {
	//网络运营商类型
	public static final int OPERATOR_NONE		= 0;	//没有SIM卡
	public static final int OPERATOR_YIDONG		= 1;	//中国移动
	public static final int OPERATOR_LIANTONG	= 2;	//中国联通
	public static final int OPERATOR_DIANXIN	= 3;	//中国电信
	public static final int OPERATOR_OTHER		= 4;	//其他运营商

	public static final String NO_NETWORK = "NO NETWORK";

	private static final int THUMBNAIL_SIZE = 64;

	private static ProgressDialog progressDialog = null;

	public static String GetSelfAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null)
				return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String GetSelfAppVesionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return "" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0";
	}

	//游戏资源目录,以"/"结尾,不存在时创建
	public static String GetSDResPath(Context context) {
		Context app = context.getApplicationContext();
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = app.getExternalFilesDir(null);
		if (dir == null || (!dir.exists() && !dir.mkdirs()))
			dir = app.getFilesDir();
		dir = new File(dir, "mxddz");
		if (!dir.exists())
			dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	public static String GetNetStatusName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NO_NETWORK;
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "WIFI";
		String strApn = info.getExtraInfo();
		return (strApn != null && strApn.length() > 0) ? strApn.toUpperCase() : "MOBILE";
	}

	public static boolean CheckNetStatus(Context context) {
		return !NO_NETWORK.equals(GetNetStatusName(context));
	}

	//根据SIM卡的MCC+MNC返回运营商
	public static int GetNetWorkOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY)
			return OPERATOR_NONE;
		String strOperator = tm.getSimOperator();
		if (strOperator == null || strOperator.length() == 0)
			return OPERATOR_NONE;
		if (strOperator.equals("46000") || strOperator.equals("46002") || strOperator.equals("46004")
				|| strOperator.equals("46007") || strOperator.equals("46008"))
			return OPERATOR_YIDONG;
		if (strOperator.equals("46001") || strOperator.equals("46006") || strOperator.equals("46009"))
			return OPERATOR_LIANTONG;
		if (strOperator.equals("46003") || strOperator.equals("46005") || strOperator.equals("46011"))
			return OPERATOR_DIANXIN;
		return OPERATOR_OTHER;
	}

	//昵称不能为空,不能含控制字符、BMP以外的字符(表情)以及分隔符^和#
	public static boolean CheckNickNameCorrect(String strName) {
		if (strName == null || strName.length() == 0)
			return false;
		for (int i = 0; i < strName.length(); i++) {
			char c = strName.charAt(i);
			if (Character.isISOControl(c) || Character.isSurrogate(c) || c == '^' || c == '#')
				return false;
		}
		return true;
	}

	public static String GetLaunchActivityName(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(context.getPackageName());
		List<android.content.pm.ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		if (list == null || list.isEmpty())
			return null;
		return list.get(0).activityInfo.name;
	}

	public static void exec(String[] args) {
		try {
			Process process = Runtime.getRuntime().exec(args);
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void showProgressDialog(Context context, String strMsg) {
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(strMsg);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	//尝试打开移动数据网络,系统拒绝时返回false
	public static boolean setMobileNetEnable(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.setDataEnabled(true);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String GetSharedPreferencesStr(Context context, String strKey) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(strKey, "");
	}

	public static void SetSharedPreferencesStr(Context context, String strKey, String strValue) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(strKey, strValue);
		editor.commit();
	}

	public static int GetSharedPreferencesInt(Context context, String strKey) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(strKey, 0);
	}

	public static void SetSharedPreferencesInt(Context context, String strKey, int iValue) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(strKey, iValue);
		editor.commit();
	}

	private static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getMetaIntValue(Context context, String strKey) {
		Bundle meta = getMetaData(context);
		return meta == null ? 0 : meta.getInt(strKey, 0);
	}

	public static String getMetaStringValue(Context context, String strKey) {
		Bundle meta = getMetaData(context);
		return meta == null ? null : meta.getString(strKey);
	}

	public static Bitmap createBitmapThumbnail(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		return ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
	}

	public static boolean CheckIfAppRun(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : list) {
			if (info.processName.equals(context.getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}
}
