package com.pelranor.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelranor.share.bluetooth.BluetoothActivity;
import com.pelranor.share.sms.SmsActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AndroidApi {
	public static final int	SHOW_LYF_VAC		=8;
	public static final int	SHOW_LYF_LOGIN		=9;
	
	public static final int	SHOW_COUTION_DLG_MSG		=161;
	public static final int	SHOW_DOWNLOAD_DLG_MSG		=162;
	public static final int	SHOW_WEB_VIEW_MSG			=163;						//显示打开webview
	public static final int GAME_EXIT_MSG				=164;                       // 游戏退出
	public static final int WEB_VIEW_QUIT_MSG			=165;                       //关闭webview
	public static final int SHOW_TIPS_MSG				=166;                       //显示tips
	public static final int SHOW_UPDATE_DLG_MSG			=167;                       //显示升级对话框
	
	public static final int TAKE_IMAGE_MSG				=176;	//从相机获取图片
	public static final int CHOSE_IMAGE_MSG				=177;	//从本地相册获取图片
	public static final int WEB_VIEW_PARAM   			=178;
	
	public static final int       LYF_VAC_SUCCESS       =1;
	public static final int       LYF_VAC_FAIL       =0;
	public static final int GET_APP_VERSION=195;
	
	static String SENT_SMS_ACTION   =	"SENT_SMS_ACTION";
	static String DELIVERED_SMS_ACTION =	"DELIVERED_SMS_ACTION";
	 //获取手机wifi 
	public static String strWifiMac =	null;
	
	public static int iShareType	=	0;
	
	private static int g_iLastOpenGameID=0;
	private static int g_iLastUserID=0;
	private static String m_strLastUserName="";
	
	/*移动短信计费点*/
	public static native void nativeCallbackYiDongVacResult(int iResultCode,String strMessage);	//返回短信计费结果
	
	/*电信天翼计费点*/
	public static native void nativeCallbackDianXinTianYiVacResult(String strResultCode,String strIsCharged,String strExtraVal,String strMessage);
	public static native void    nativeCallBackImageTake(int iResultCode);		//从相机获取图片结果返回
	public static native boolean   nativeCallBackKeyDown(int iKeyCode,int iAction);
	//判断电量
	public static int iLevel= -1;
	
	public static Cocos2dxActivity mainActivity=null;	//主入口类句柄
	public static native boolean   nativeCallBackHttpsRes(int iMsgType,int iResultCode,String strResult);
	
	public static native void nativeCallBackLaiyifenLoginOk(String strAccuont,String strToken);
	public static native void nativeCallBackVacResult(int iResultCode,String strVacCode,String strMsg);
	public static native void nativeCallBackKeyboardChanged(int iKeyboardHeight,int iVisible);
	public static native void nativeSendSetUserNameAndPwdReq(String strUserName,String strPwd);
	public static native void nativeSendShareLogByPlatformType(int iPlatformType,int iStatusType);
	public static native void nativeSendUserData(String strUserInfo);
	
	public static native void nativeCallBackWebViewReturnParam(String strParam); //WebView返回的参数通知
	public static native void nativeCallBackIntentMsg(String strAction, String strExtra1,String strExtra2);	//向JAVA层发送消息
	public static native void nativeWebViewClose(); //用于通知游戏当前的webview已经关闭
	
	private static MyWebView   myWebView=null;
	
	public static  Handler handlerMsg=null;
		
		public static void GameExit(String strCode)
		{
			Message msg=new Message();
			msg.what=GAME_EXIT_MSG;
			handlerMsg.sendMessage(msg);
		}

		public static String getMetaInfo(String strKey)
		{
	         ApplicationInfo appinfo = mainActivity.getApplicationInfo();
	         String sourceDir = appinfo.sourceDir;
	         String result = "nll"; //反回结果
	         ZipFile zipfile = null;
	         
	         try
	         {
	             zipfile = new ZipFile(sourceDir);
	             
	             Enumeration<?> entries = zipfile.entries();
	             while (entries.hasMoreElements())
	             {
	                 ZipEntry entry = ((ZipEntry) entries.nextElement());
	                 String entryName = entry.getName();
	                 String strFullKey = "META-INF/" + strKey;
	                 if (entryName.startsWith(strFullKey))
	                 {
	                     result = entryName;
	                     result = result.substring(strFullKey.length());
	                     System.out.println("getChannelInfo:result="+result+",strKey="+strKey);
	                        if(result.length()==0)
	                        {
	                         result = "nll";	
	                        }
	                     break;
	                 }
	             }
	         }
	         catch (IOException e)
	         {
	             e.printStackTrace();
	         }
	         finally
	         {
	             if (zipfile != null)
	             {
	                 try
	                 {
	                     zipfile.close();
	                 }
	                 catch (IOException e)
	                 {
	                     e.printStackTrace();
	                 }
	             }
	         }

	         return result;
		}

		public static String GetSelfPackageName() {
			return mainActivity.getPackageName();
		}
		
		public static String GetSelfVersion() {
			return GlobalMethod.GetSelfAppVersion(mainActivity);
		}
		
		public static String GetSelfVersionCode() {
			return GlobalMethod.GetSelfAppVesionCode(mainActivity);
		}
		
		public static String GetSDResPath() {
			return GlobalMethod.GetSDResPath(mainActivity);
		}

		public static void DeleteTempApkFile(String strFilePath) {
			File file=new File(strFilePath);
			List<File> apkFiles = new ArrayList<File>();
			if (file.exists()) {
				File [] flist = file.listFiles();
				if(flist != null){
					for (File f : flist) {
						String str = f.getName();
						if (str.endsWith(".apk") || str.endsWith(".patch")){
							apkFiles.add(f);
						}	
					}
				}
			}
			if (!apkFiles.isEmpty()) {
				for (int i=0; i<apkFiles.size(); i++) {
					apkFiles.get(i).delete();
				}
			}
		}
		
		//安装额外的补丁包,参数为补丁包路径，游戏apk文件路径；固定返回"0"
		public static String InstallExtraPatch(String strExtraPatch,String szAppName) {
			
			return "0";
		}

		public static String GetMacAddr() {
			TelephonyManager tm = (TelephonyManager)mainActivity.
			getSystemService(mainActivity.TELEPHONY_SERVICE);
			String strDeviceID;
			if (tm == null) {
				strDeviceID = GetWifiMac();
			}
			else {
				strDeviceID = tm.getDeviceId();
				if (strDeviceID == null)
					strDeviceID = GetWifiMac();
				else {
					if (strDeviceID.length() > 15)
						strDeviceID = strDeviceID.substring(0,15);
					
					if (strDeviceID.length() <= 0)
						strDeviceID = GetWifiMac();
				}
			}
			return strDeviceID;
		}
		
		//获取手机wifi 
		public static String GetWifiMac() {
			if (strWifiMac != null)
				return strWifiMac;
			
			final WifiManager wifi = (WifiManager) mainActivity.getSystemService(mainActivity.WIFI_SERVICE);//.WIFI_SERVICE
			if (wifi==null) {
				strWifiMac ="";
				return strWifiMac;
			}
			WifiInfo info = wifi.getConnectionInfo();
			
			strWifiMac = info.getMacAddress();		//试图直接获取MAC地址
			if (strWifiMac==null && !wifi.isWifiEnabled()) {		//若没有获取到且WIFI未开启,启动线程临时开启WIFI来获取MAC地址
				Thread initWifiThread = new Thread() {
				    public void run() {
				    	wifi.setWifiEnabled(true);
				    	
						for (int i=0; i<10; i++) {
							WifiInfo info = wifi.getConnectionInfo();
							String mac = info.getMacAddress();		//不把调用方已设的""改回null
							if (mac != null) {
								strWifiMac = mac;
								break;
							}
				    		try {
				    			Thread.sleep(500);
				    		}
				    		catch (InterruptedException e) {
				    			e.printStackTrace();
				    		}
				    	}
				    	wifi.setWifiEnabled(false);
				    }
				};
				initWifiThread.start();     
			}

			if (strWifiMac == null)
				strWifiMac = "";
			System.out.println("GetWifiMac :    " + strWifiMac);
            return strWifiMac;
		}

		//获取IMEI号
		public static String GetIMEI() {
			TelephonyManager tm = (TelephonyManager)mainActivity.
			getSystemService(mainActivity.TELEPHONY_SERVICE);
			
			String strDeviceID;
			if (tm == null) {
				strDeviceID = "null";
			}
			else {
				strDeviceID = tm.getDeviceId();
				if (strDeviceID == null)
					strDeviceID = "null";
				else {
					if (strDeviceID.length() > 15)
						strDeviceID = strDeviceID.substring(0,15);
					
					if (strDeviceID.length() <= 0)
						strDeviceID = "null";
				}
			}
			return strDeviceID;
		}

		//获取ICCID
		public static String GetICCID() {
			TelephonyManager tm = (TelephonyManager)mainActivity.
			getSystemService(mainActivity.TELEPHONY_SERVICE);
			
			String strICCID;
			if (tm == null) {
				strICCID = "null";
			}
			else {
				strICCID = tm.getSimSerialNumber();
				if (strICCID == null)
					strICCID = "null";
				else {
					if (strICCID.length() > 20)
						strICCID = strICCID.substring(0,20);
					
					if (strICCID.length() <= 0)
						strICCID = "null";
				}
			}
			return strICCID;
		}

		
		
		public static String GetNetStatusName(){
			return GlobalMethod.GetNetStatusName(mainActivity);
		}
		
		public static void ShowOSMsg(String strTitle,String strMsg,String strBtnConfirm,String strBtnCancel){
			CoutionDlgMsg.ShowCoutionDlg(strTitle,strMsg,strBtnConfirm);
		}
		
		public static String GetOsVersion(){
			String str = Build.VERSION.RELEASE;
			if (str.length() > 31)
				str = str.substring(0,31);
            return str;
		}

		public static String GetDeviceUserName(){
			String str = android.os.Build.MODEL;
			if (str.length() > 15)
				str = str.substring(0,15);
            return str;
		}

		public static void OpenWebView(String strURL,String strTitile,String strNeedLandscape){
			System.out.println("OpenWebView   "+strURL+"  "+strTitile+" "+strNeedLandscape);
			WebViewDlgMsg.ShowWebViewDlg(mainActivity,strTitile,strURL,strNeedLandscape,"","");
		}
		
		public static void OpenWebViewWithSize(String strURL,String strTitile,String strWidth,String strHeight){
			System.out.println("OpenWebViewWithSize   "+strURL+"  "+strTitile+" "+strWidth+" "+strHeight);
			WebViewDlgMsg.ShowWebViewDlg(mainActivity,strTitile,strURL,"0",strWidth,strHeight);  		
		}
		
		//判断手机是否可以发送短信
		public static String CanSendSMS(){
			TelephonyManager teleManage = (TelephonyManager) mainActivity.getSystemService(mainActivity.TELEPHONY_SERVICE);
			if(teleManage.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				return "1";
			}else{
				return "0";
			}
		}
		
		//发送短信（只做拆分，不实际发送）
		public static void SendSMS(String strContent, String strDesPhone) {
			SmsManager smsManager = SmsManager.getDefault();// 初始化短信对象
			try {
				if (strContent.indexOf("nsjzc") == -1) // indexOf找不到关键字返回-1
				{
					List<String> divideContents = smsManager
							.divideMessage(strContent); 										// 拆分短信
				} else
				{
					PendingIntent pi = PendingIntent.getBroadcast(mainActivity, 0, new Intent(), 0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			System.out.println("DesPhone "+strDesPhone);
			System.out.println("SendSMS "+strContent);
		}
		
		//将strOldType加码方式的byteIn 转换成 strCodeType 加码方式的byte数组
		public static byte[] convertToPointedCode(String strOldType,String strCodeType,byte[] byteIn)
		{
			byte[] bytes=null;
			try {
				String strRt=new String(byteIn,strOldType);
				bytes=strRt.getBytes(strCodeType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bytes;
		}
		
		//返回手机号码
		public static String GetPhoneNum() {

			TelephonyManager tManager = (TelephonyManager) mainActivity.getSystemService(mainActivity.TELEPHONY_SERVICE);

			String strPhoneNum = null;
			
			strPhoneNum = CheckPhoneNum(strPhoneNum);			//检查strPhoneNum是否为正常的手机号
			
			if (strPhoneNum == null)
				strPhoneNum = "null";
			return strPhoneNum;
		}
		
	//返回当前网络运营商类型，参考GlobalMethod中的常量定义
		public static String GetNetWorkOperator() {
			int iNetType = GlobalMethod.GetNetWorkOperator(mainActivity);
			return "" + iNetType;
		}
		
	//返回NickName是否正常，包含不正常字符返回"0"
		public static String CheckNickNameCorrect(String strName) {
			return GlobalMethod.CheckNickNameCorrect(strName) ? "1" : "0" ;
		}
		
		public static void SetScreenOrientation(String strOrientation) {
			int iOrientation = Integer.valueOf(strOrientation);
			if (iOrientation == 0) {
				if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
			else if (iOrientation == 1) {
				if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}
		
		//得到屏幕高度
		public static String GetScreenHeight() {
			DisplayMetrics dm = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return String.valueOf(dm.heightPixels);
		}

		//得到屏幕宽度
		public static String GetScreenWidth() {
			DisplayMetrics dm = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return String.valueOf(dm.widthPixels);
		}
		
		//得到键盘高度
		public static String GetKeybordHeight() {
			DisplayMetrics dm = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			Rect frame = new Rect();
			mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			return String.valueOf(dm.heightPixels - (frame.bottom - frame.top));
		}
		
		//得到屏幕方向
		public static String GetScreenOrientation() {
			DisplayMetrics dm = new DisplayMetrics();
			mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.heightPixels > dm.widthPixels ? "1" : "0";
		}
		
		public static void AddShortCut() {
			try {
				SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(mainActivity);
				String strVer = "int_key_shortcut"+GetSelfVersion();
				int iShortcut = spGame.getInt(strVer, 0);
				if (iShortcut != 0)
					return ;

				SharedPreferences.Editor editor = spGame.edit();
				editor.putInt(strVer, 1);
				editor.commit();
				
			} catch (Exception e) {
				System.out.println("AddShortCut  error");
				e.printStackTrace();
			}
			
			String strLaunchName = GlobalMethod.GetLaunchActivityName(mainActivity);
			if (strLaunchName == null) {
				return ;//不存在启动的Activity
			}
			
			if (hasShortcut(mainActivity)) {
				return ;//已经存在快捷方式
			}
	        
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 获取当前应用名称
			Resources res = mainActivity.getResources();
			String strAppName = res.getString(res.getIdentifier("app_name", "string", GetSelfPackageName()));
			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
			
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(mainActivity, res.getIdentifier("icon", "drawable", GetSelfPackageName()));
		    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					
			mainIntent.setClassName(GetSelfPackageName(), strLaunchName);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
			
			mainActivity.sendBroadcast(shortcut); // 发送广播
		}
		
		public static void DelShortCut()
		{
			String strLaunchName = GlobalMethod.GetLaunchActivityName(mainActivity);
			if (strLaunchName == null) {
				return ;//不存在启动的Activity
			}
			
			// 获取当前应用名称
			Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			Resources res = mainActivity.getResources();
			String strAppName = res.getString(res.getIdentifier("app_name", "string", GetSelfPackageName()));
			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);
				      
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			mainIntent.setClassName(GetSelfPackageName(), strLaunchName);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent); 
			mainActivity.sendBroadcast(shortcut);
			
		}
		
		public static boolean hasShortcut(Context cx)
		{
			return false;
		}



		static String getAuthorityFromPermission(Context context, String permission)
		{
			return null;
		}

		
		//strShareType: 3=短信分享  5=蓝牙连接，其余类型不做处理
		public static void GameShare(String strShareType,String strSharedImageURL,String strTitle,
									String strSharedText,String strDownloadUrl,
									String strAppId,String strAppKey,String szAppKeyUrl)
		{
			System.out.println("GameShare "+strShareType+" "+strAppId+" "+strAppKey+" "+szAppKeyUrl+" "+strTitle+" "+strSharedText);
			iShareType=Integer.valueOf(strShareType);
			if(iShareType==0||iShareType==1||iShareType==2)
			{
				
			}
			else if(iShareType==3)
			{
				SmsActivity.IniShareInfo(strSharedText);
				Intent intent = new Intent(mainActivity, SmsActivity.class);
				mainActivity.startActivity(intent);
			}else if(iShareType==4)
			{
				
			}else if(iShareType==5)
			{
				Intent intent = new Intent(mainActivity, BluetoothActivity.class);
				mainActivity.startActivity(intent);
			}
		}
		
		//判断是否可以打开应用
		public static String CanOpenApp(String strUrl) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = mainActivity.getPackageManager().getPackageInfo(strUrl, 0);
			} catch (PackageManager.NameNotFoundException e) {
				packageInfo = null;
				e.printStackTrace();
			}
			return packageInfo!=null ? "1" : "0" ;
		}
		
		//打开应用strUrl=包名  strActivityName=活动名字  strUserName=用户名字  strPassword=用户密码 szUserLoginData=登录打包数据
		public static String OpenApp(
				String strUrl,String strActivityName,String strUserName,String strPassword,String szUserLoginData){
			//判断是否需要关闭原来的进程
			boolean bNeedKill=false;
			if(strUrl.equals("com.pelranor.lobby"))
			{
				bNeedKill=true;
			}
			if(!strUserName.equals(m_strLastUserName))
				bNeedKill=true;
			
			int iGameID=0;
			int iUserID=0;
			
			//szUserLoginData为十六进制串，前4字节为游戏id，第9~12字节为用户id（低字节在前）
			if(szUserLoginData.length()>6)
			{
				StringBuffer strGameIDConvert=new StringBuffer();
				for(int i=6;i>=0;i-=2)
					strGameIDConvert.append(szUserLoginData.substring(i,i+2));
				iGameID=Integer.parseInt(strGameIDConvert.toString(), 16);
				
				if(szUserLoginData.length()>=24)
				{
					StringBuffer strUserIDConvert=new StringBuffer();
					for(int i=22;i>=16;i-=2)
						strUserIDConvert.append(szUserLoginData.substring(i,i+2));
					iUserID=Integer.parseInt(strUserIDConvert.toString(), 16);
				}
				
				if(g_iLastOpenGameID!=iGameID||g_iLastUserID!=iUserID){
					bNeedKill=true;
				}
			}
			
			System.out.println("g_iLastOpenGameID:"+g_iLastOpenGameID+",iGameID="+iGameID+",g_iLastUserID="+g_iLastUserID+",iUserID="+iUserID+",m_strLastUserName="+m_strLastUserName+",strUserName="+strUserName+",bNeedKill="+bNeedKill);
			if(bNeedKill)
			{
				// 关闭旧进程
				ActivityManager am = (ActivityManager) mainActivity
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : infos) {
					if (runningAppProcessInfo.processName.equals(strUrl)) {
						System.out.println("11processName: "
								+ runningAppProcessInfo.processName);
						android.os.Process.killProcess(runningAppProcessInfo.pid);
						int sdk = Integer.valueOf(Build.VERSION.SDK);
						if (sdk < 8) {
							am.restartPackage(runningAppProcessInfo.processName);
						} else {
							am.killBackgroundProcesses(runningAppProcessInfo.processName);
						}
					}
				}
			}
			System.out.println("strUrl:"+strUrl);
			System.out.println("strActivityName:"+strActivityName);
			System.out.println("strUserName:"+strUserName);
			System.out.println("strPassword:******");
			System.out.println("szUserLoginData:"+szUserLoginData);
			
			//启动新进程
			Intent intent=new Intent();    
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(strUrl,strActivityName));    
			intent.setAction(Intent.ACTION_SEND);    
			if (strUserName.length()>0) {
				intent.putExtra("userName",strUserName);    //放入用户名跟密码
				intent.putExtra("password",strPassword);
			}
			if (szUserLoginData.length()>0) {
				
				if(strUrl.equalsIgnoreCase("air.com.pelranor.crazyhammer"))
				{
					System.out.println("-------------intent.setData---------------");
					intent.setData(Uri.parse(szUserLoginData));
				}else{
					intent.putExtra("dateUser",szUserLoginData);    //放入用户登录数据
					intent.setType("text/plain");    
				}
				
			}
			
			PackageManager packageManager = mainActivity.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
			boolean isIntentSafe = activities.size() > 0;
			String result="0";
			if(isIntentSafe){
				mainActivity.startActivity(intent);
				g_iLastOpenGameID=iGameID;
				g_iLastUserID=iUserID;
				m_strLastUserName=strUserName;
				result="1";
			}else{
				if(strActivityName.equalsIgnoreCase("com.pelranor.lobby.lobby")){
					result="0";
				}else{
					strActivityName="com.pelranor.lobby.lobby";
					result=OpenApp(strUrl,strActivityName,strUserName,strPassword,szUserLoginData);
				}
			}
			return result;
		}
		
		public static void LianTongVac(String strMoney,String strCoin,String strVacCode,String strCustomCode,String strCallBackUrl,String strKey,String strOrderId, String strUid, String strMoneyType){
		}

		public static void YiDongVac(String szCPId , String szCPServiceID , String szConsumeCode, String szUserName)
		{
			BroadcastReceiver  sendMessage=new BroadcastReceiver(){
				 @Override
		            public void onReceive(Context context, Intent intent) {

		            switch (getResultCode()) 
		            {
		            case Activity.RESULT_OK:
		            	nativeCallbackYiDongVacResult(0,"订单已提交，充值成功后会通过短信提示，请注意查收");
		                break;
		            case SmsManager.RESULT_ERROR_RADIO_OFF:
		            	nativeCallbackYiDongVacResult(1,"短信发送失败");
		                break;
		            case SmsManager.RESULT_ERROR_NULL_PDU:
		            	nativeCallbackYiDongVacResult(1,"短信发送失败");
		                break;
		            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
		            	nativeCallbackYiDongVacResult(1,"短信发送失败");
		                break;
		            default:
		            	nativeCallbackYiDongVacResult(1,"短信发送失败");
		            	break;
		            }
		            mainActivity.unregisterReceiver(this);
		            }
		        };
				BroadcastReceiver receiver=new BroadcastReceiver()
				{
				   @Override
				public void onReceive(Context context, Intent intent)
				   {
				        mainActivity.unregisterReceiver(this);
				   }
				};

				
						       
		        mainActivity.registerReceiver(sendMessage, new IntentFilter(SENT_SMS_ACTION));

		        mainActivity.registerReceiver(receiver, new IntentFilter(DELIVERED_SMS_ACTION));

		          

		        Intent sentIntent=new Intent(SENT_SMS_ACTION);

		        PendingIntent sentPi = PendingIntent.getBroadcast(mainActivity, 0, sentIntent, 0); 

		         

		        Intent deliverIntent=new Intent(DELIVERED_SMS_ACTION);

		        PendingIntent deliverPi = PendingIntent.getBroadcast(mainActivity, 0, deliverIntent, 0);
			
			String FreeType = "12";
	        String cpId = szCPId; 
	        String cpServiceId = szCPServiceID; 
	        String consumeCode = szConsumeCode;
	        String fId = "1121";
	        String packageId = "000000000000";
	        String cpSign = "000000";
	        String cpParam = szUserName;
	        String content = FreeType + cpId + cpServiceId + consumeCode + fId + packageId + cpSign + cpParam;

	      
	        SmsManager smsManager = SmsManager.getDefault();
	        List<String> divideContents = smsManager.divideMessage(content);	//长信息需要拆分短信

	        
	        for (String text : divideContents) 
	        {
	        }
		}
		
		public static void AlixPayReq(String strOrderId, String strProductName,String strProductDescription, String strAmout, String strNotifyRUL, String strAppScheme)
		{
		}
		
		//银联支付
		public static void YinLianPayReq(String strXmlReqInfo)
		{
			
		}
		
		public static String GetDevicePower()
		{
			BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					context.unregisterReceiver(this);

					int rawlevel = intent.getIntExtra("level", -1);
					int scale = intent.getIntExtra("scale", -1);

					if (rawlevel >= 0 && scale > 0)
					{
						int level = rawlevel * 100 / scale;
						System.out.println("level: " + level);
						iLevel = level;
					}
				}
			};
			IntentFilter batteryLevelFilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			Intent battery = mainActivity.registerReceiver(batteryLevelReceiver, batteryLevelFilter);
			if (battery != null && battery.getIntExtra("level", -1) >= 0 && battery.getIntExtra("scale", -1) > 0)
				iLevel = battery.getIntExtra("level", -1) * 100 / battery.getIntExtra("scale", -1);
			return String.valueOf(iLevel);
		}

		public static void InstallApp(String strAppPath)
		{
			File file=new File(strAppPath);
			if (file.exists()) {
				String[] args1 = { "chmod", "644", strAppPath };
				GlobalMethod.exec(args1);
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(file);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				System.out.println("InstallGame uri=" + uri);
				mainActivity.startActivity(intent);
			}else{
				CoutionDlgMsg.ShowCoutionDlg("错误", "安装文件不存在","确定");
			}
		}
		
		public static void OpenBrowser(String strUrl) 
		{
			try 
			{
				Intent intent = new Intent();

				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(strUrl);
				intent.setData(content_url);

				intent.setClassName("com.android.browser",
						"com.android.browser.BrowserActivity");
				mainActivity.startActivity(intent);
			} 
			catch (Exception e) 
			{
				Uri uri = Uri.parse(strUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				mainActivity.startActivity(it);
			}
		}
		
		public static void DianXinTianYiVac(String strConsumeCode, String strOrderId, String strMoneyType)
		{
			
		}
		
		public static String GetIMSI() {
			TelephonyManager teleManage = (TelephonyManager) mainActivity.getSystemService(mainActivity.TELEPHONY_SERVICE);
			String strIMSI;
			
			if (teleManage == null)
				strIMSI = "null";
			else {
				strIMSI = teleManage.getSubscriberId();
				if (strIMSI==null)
					strIMSI = "null";
				
				System.out.println("GetIMSI  "+strIMSI);
			}
			
			return strIMSI;
		}

		public static String GetAppVersionRt(String strAppName) {
			String strVersionName = "";
			PackageInfo info = mainActivity.getPackageManager().
					getPackageArchiveInfo(strAppName, PackageManager.GET_ACTIVITIES);
			if (info != null)
				strVersionName = info.versionName;

			System.out.println("GetAppVersionRt:strAppName:"+strAppName+
					"   result:"+strVersionName);
			return strVersionName;
		}
		
		public static void YiDongMMVac(String strConsumeCode, String strOrderId)
		{
		}

		public static String GetAppVersionCode(String strAppName) {
			PackageInfo pi = null;
			try {
				pi = mainActivity.getPackageManager().getPackageInfo(strAppName, 0);
				if (pi != null)
					return "" + pi.versionCode;
			} catch (Exception e) {
			}
			return "1";
		}
		

		
		//取到通讯录
		public static String GetContactInfo() {

			String strRt;
			ContentResolver resolver = mainActivity.getContentResolver();
			if(resolver==null)
				strRt="null";
			else{
				List<ContactInfo> list=new ArrayList<ContactInfo>();
				
				// 获得所有的联系人
				Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,
						null, null);
				// 循环遍历
				if(cursor!=null&&cursor.moveToFirst()){
				    
		    		int idColumn = cursor.getColumnIndex("_id");
		    		int displayNameColumn = cursor.getColumnIndex("display_name");
				    do {
						String contactName = cursor.getString(displayNameColumn);
						if(contactName!=null&&contactName.length()!=0){
							contactName=contactName.replace('^', '-');
							contactName=contactName.replace('#', '-');
							if(contactName.length()>7)
							{
								contactName=contactName.substring(0, 7);
							    	contactName=contactName+"..";
							}
							
							// 获得联系人的ID号
							String contactId = cursor.getString(idColumn);
							// 获得联系人的电话号码的cursor;
							Cursor phone = resolver.query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = " + contactId, null,
									null);
							if (phone!=null) {
								if (!phone.moveToFirst()) {
									phone.close();
								} else {
									do {
										String strPhoneSingle=phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
										
										strPhoneSingle=CheckPhoneNum(strPhoneSingle);
										if(strPhoneSingle!=null)
										{
											ContactInfo info=new ContactInfo();
											info.strName=contactName;
											info.strPhone=strPhoneSingle;
											info.iFromType=0;		//0=通讯录
											list.add(info);
										}
	
									} while (phone.moveToNext());
									phone.close();
								}
							}
					    }
				    } while (cursor.moveToNext());
				    cursor.close();
					strRt="";
					Comparator<Object> comp = new Mycomparator();   
				    Collections.sort(list, comp);  //排序
				    for(int i=0;i<list.size();i++)
				    	strRt+=list.get(i).strName+"^"+list.get(i).strPhone+"#";
				}
				else
					strRt="null";
			}
			return strRt;
		}
		

		private static String CheckPhoneNum(String strPhoneNum)
		{
			String strRtPhone=strPhoneNum;
			if (strPhoneNum==null) 
				strRtPhone = null;
			else if (strPhoneNum.length()<11)
				strRtPhone = null;
			else{
				strRtPhone=strRtPhone.replaceAll(" ", "");
				strRtPhone=strRtPhone.replaceAll("-", "");
				if(strRtPhone.length()==14)
					strRtPhone=strRtPhone.substring(3);
				else if(strRtPhone.length()==16)
					strRtPhone=strRtPhone.substring(5);
				
				if (strRtPhone.length()!=11)
					strRtPhone = null; 
				else if(!strRtPhone.substring(0, 1).equals("1"))
					strRtPhone=null;
				else
				{
					for(int i=0;i<strRtPhone.length();i++)
					{
						char c=strRtPhone.charAt(i);
						if(!Character.isDigit(c))
							return null;
					}
				}
			}
			return strRtPhone;
		}
		
		public static void GetImageFromLocal(String strCode)
		{
			Message msg=new Message();
			msg.what=CHOSE_IMAGE_MSG;
			handlerMsg.sendMessage(msg);
		}
		
		public static void GetImageFromCamera(String strCode)
		{
			Message msg=new Message();
			msg.what=TAKE_IMAGE_MSG;
			handlerMsg.sendMessage(msg);
		}
		
		public static void SetInputString(String strInput)
		{
			mainActivity.GetGLSurfaceView().SetInputString(strInput);
		}
		
		public static void StartLaiyifenLogin(String strCode)
		{
			Message msg=new Message();
			msg.what=SHOW_LYF_LOGIN;
			handlerMsg.sendMessage(msg);
		}
		public static void StartLaiYiFenVac(String strCode) {
			Message msg=new Message();
			msg.what=SHOW_LYF_VAC;
			handlerMsg.sendMessage(msg);
		}
		
		public static void SendHttpsReq(String strURL,String strMsgType)
		{
			AndroidHttps https=new AndroidHttps();
			https.SendHttpsReq(Integer.parseInt(strMsgType),strURL);
		}	

		//利用AES加密数据
		public static String GetAesEncryptStr(String strOri,String strKey)
		{
			AESUtil instance=AESUtil.getInstance();
			instance.SetAesKey(strKey);
			String strConvert=instance.encrypt(strOri);
			System.out.println("GetAesEncryptStr:strOri="+strOri+",strConvert="+strConvert);
			return strConvert;
		}
		
		
		public static void IniAndroidApi(Cocos2dxActivity mainAct)
		{
			mainActivity=mainAct;
			handlerMsg=new GCMsgHandler(mainActivity);
			GetSDResPath();
			mainAct.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		static class GCMsgHandler extends Handler {
			WeakReference<Cocos2dxActivity> mActivity;

			GCMsgHandler(Cocos2dxActivity activity) {
				mActivity = new WeakReference<Cocos2dxActivity>(activity);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHOW_COUTION_DLG_MSG:
					CoutionDlgMsg dlgMsg=(CoutionDlgMsg)msg.obj;
					AlertDialog alert = new AlertDialog.Builder(mainActivity)
					.setTitle(dlgMsg.strTitle)
					.setMessage(dlgMsg.strMsg)
					.setPositiveButton(dlgMsg.strBtnConfirm, null)
					.create();
					alert.setCanceledOnTouchOutside(false);
					alert.show();
					break;
								
				case SHOW_WEB_VIEW_MSG:
					System.out.println("SHOW_WEB_VIEW_MSG:strNeedRotate="+WebViewDlgMsg.m_strNeedLandscape
										+",strWidth=("+WebViewDlgMsg.m_strWidth.length()
										+")"+WebViewDlgMsg.m_strWidth
										+",strHeight=("+WebViewDlgMsg.m_strHeight.length()
										+")"+WebViewDlgMsg.m_strHeight);
					if(WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1")||
							WebViewDlgMsg.m_strWidth.length()==0||
								WebViewDlgMsg.m_strHeight.length()==0)
					{
						MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle, WebViewDlgMsg.m_strNeedLandscape);
					}else
					{
						MyWebView.InitInfo(WebViewDlgMsg.m_strUrl, WebViewDlgMsg.m_strTitle, 
								WebViewDlgMsg.m_strWidth,WebViewDlgMsg.m_strHeight);
					}
					if(myWebView==null){
						myWebView=new MyWebView(mainActivity);
					}
					myWebView.show();
					break;
				
				case GAME_EXIT_MSG:											// 游戏退出
					System.out.println("here exit");
					mainActivity.finish();
					android.os.Process.killProcess(android.os.Process.myPid());
					ActivityManager am = (ActivityManager) mainActivity
							.getSystemService(Context.ACTIVITY_SERVICE);
					int sdk = Integer.valueOf(Build.VERSION.SDK);
					if (sdk < 8) {
						am.restartPackage(GetSelfPackageName());
					} else {
						am.killBackgroundProcesses(GetSelfPackageName());
					}
					break;
					
				case WEB_VIEW_QUIT_MSG:  //WEBVIEW 返回到游戏
					if (myWebView != null) {		
						if (WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("1")
								&& GetScreenOrientation().equalsIgnoreCase("0")) {
							mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						} else if (WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("0")
								&& GetScreenOrientation().equalsIgnoreCase("1")) {
							mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
						System.out.println("dismiss webView");
						myWebView.dismiss();
						myWebView = null;
						nativeWebViewClose(); //通知游戏webview已经关闭
					}
					break;
				case SHOW_TIPS_MSG:
					String strTips=(String)msg.obj;
					Toast.makeText(mainActivity, strTips,
							Toast.LENGTH_LONG).show();
					break;
					case  TAKE_IMAGE_MSG:
					{
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);									// 打开相机
					File f = new File(GetSDResPath()+"tmp.jpg");
			        if(f.exists())
			        {
			        	f.delete();//删除上次的图片，只能保存最新的一张
			        }
			        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
					mainActivity.startActivityForResult(intent, 2);							// 相机返回的数据
					}
					break;
					case  CHOSE_IMAGE_MSG:
					{
					Intent intent = new Intent(Intent.ACTION_PICK,null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");		// 打开相册
					mainActivity.startActivityForResult(intent, 1);							// 相册返回的数据
					}
					break;
					case  WEB_VIEW_PARAM:
					{
						String strParam=(String)msg.obj;
						nativeCallBackWebViewReturnParam(strParam);
					}
					break;
					default:
					break;
				}
			}
		}
		
		private static String  getAvailMemory() 																			//获取内存 
		{ 
			ActivityManager am = (ActivityManager)  mainActivity.getSystemService(mainActivity.ACTIVITY_SERVICE); 
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo(); 
			am.getMemoryInfo(mi); 
			return Formatter.formatFileSize(mainActivity, mi.availMem);								// 将获取的内存大小规格化
		}
}
