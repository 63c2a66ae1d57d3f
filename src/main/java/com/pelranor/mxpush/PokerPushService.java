/*
 * Background service that keeps one shared TCPClientReadThread and posts notifications that reopen
 * the app's launch activity. onCreate prepares the shared large icon and creates the client once.
 * The static pushClient and bmIcon outlive service instances. onDestroy clears the client's m_bRun
 * flag and drops the reference, so a later onCreate builds a new client. GetUserInfo loads saved
 * login fields into instance fields, which ShowMsg copies into the notification's launch extras,
 * and iCount numbers each notification.
 */
package com.pelranor.mxpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelranor.common.GlobalMethod;

import java.util.Random;

/**
 * 本地推送服务
 */
public class PokerPushService extends Service {

	/**
	 * Static so the receiver can test for an existing client; it is set in onCreate and nulled in
	 * onDestroy.
	 */
	public static 	TCPClientReadThread pushClient = null;		//推送的client
	/**
	 * Decoded once per process from the "icon" drawable, then shrunk, and reused as every
	 * notification's large icon.
	 */
	public static 	Bitmap				bmIcon = null;
	/**
	 * Serves as both the notification ID and the PendingIntent request code, so each posted
	 * notification and its extras stay separate.
	 */
	static int 		iCount = 1;
	Random 			rand = new Random();
	/**
	 * Login fields filled by GetUserInfo; ID, name, password and money are cleared whenever it
	 * returns false.
	 */
	public int		iUserID = 0;
	public String	strUserName = "";
	public String	strPasswd = "";
	public int		tmLastLogin = 0;
	public int		iUserMoney = 0;
	
	/**
	 * Push is wanted only when a launch activity name resolves; ShowMsg also needs that name as
	 * the target of a notification tap.
	 */
	public static 	boolean CheckIfNeedPush(Context context){
	
		String strLaunchName = GlobalMethod.GetLaunchActivityName(context);
        if(strLaunchName==null) return false;
        return true;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		GlobalMethod.GetSDResPath(this);
		
		// The static guard decodes and thumbnails the bitmap once, not on every service
		// re-creation.
		if(bmIcon==null){
			bmIcon = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon","drawable",getPackageName()));
			bmIcon = GlobalMethod.createBitmapThumbnail(bmIcon);
		}
        
		System.out.println(" MXDDZ-PushService  onCreate----");

		// An existing client is reused; if the constructor throws, pushClient stays null and the
		// receiver's null check still passes.
		if(pushClient == null)
        {
        	try {
				System.out.println("MXDDZ- PushService  onCreate----start pushClient   no server--- ");
				pushClient = new TCPClientReadThread(this);
			} catch (Exception e) { 
				System.out.println("connect error ");
				e.printStackTrace();
			}
        }
        else System.out.println("MXDDZ- PushService  onCreate-  pushClient   no  null");
	}

	// 反复调用,启动服务
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("MXDDZ- PushService  onStartCommand ----");
		flags = START_STICKY;
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the client's m_bRun flag before dropping the static reference, which lets the
		// receiver start a fresh service.
		if(pushClient!=null) pushClient.m_bRun = false;
		pushClient = null;			//去除引用
		System.out.println("MXDDZ PushService  onDestroy ----");
	}
	
	/**
	 * Resets the five fields, then reads them from section my_login_info of mylogin.cf under the
	 * SD resource path. It returns true only if the ID and login time are positive and the name
	 * and password are non-empty; for example, ID 1024 with an empty password returns false.
	 */
	public boolean GetUserInfo(){			//获取用户信息，strUserName，strPasswd
		
		iUserID = 0;
		strUserName = "";
		strPasswd = "";
		tmLastLogin = 0;
		iUserMoney = 0;
	    try{
			String	strPath = GlobalMethod.GetSDResPath(this)+"/mylogin.cf";
			iUserID = PokerConf.GetValueInt("his_userid",strPath,"my_login_info");
			strUserName = PokerConf.GetValueStr("his_username",strPath,"my_login_info");
			strPasswd = PokerConf.GetValueStr("his_userpwd",strPath,"my_login_info");
			iUserMoney = PokerConf.GetValueInt("his_usermoney",strPath,"my_login_info");
			tmLastLogin = PokerConf.GetValueInt("his_logintime",strPath,"my_login_info");
	    }catch(Exception e){
	    	// Any read exception aborts the load with the credential fields and money cleared.
	    	System.out.println("MXDDZ login.his ---  "+e.getMessage());
	    	iUserID = 0;strUserName = "";strPasswd = "";iUserMoney = 0;
	    	return false;
	    }
	    
		if(iUserID<=0 || strUserName.length()<=0 || tmLastLogin<=0 || strPasswd.length()<=0)			
		{
			System.out.println("MXDDZ-login.his -error--  "+iUserID+" "+strUserName+" "+tmLastLogin);
			iUserID = 0;strUserName = "";strPasswd = "";iUserMoney = 0;
			return false;
		}
		else
		{
			System.out.println("MXDDZ-login.his ---  "+iUserID+" "+strUserName+" "+tmLastLogin+" "+iUserMoney);
			return true;
		}
	}
    public void ShowMsg(String strTitle,String strContent,String strUrl,String strMsg) {  
        
        try{
	        String strLaunchName = GlobalMethod.GetLaunchActivityName(this);
	        // Returning here skips the iCount increment at the end, because the method exits
	        // before reaching it.
	        if(strLaunchName==null)return;
	        
	        String bigicon = "lobby32";
	        
	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(PokerPushService.this)
	                .setAutoCancel(true) 		// 点击后自动删除
	                .setContentTitle(strTitle)          //标题
	                .setContentText(strContent)    //详情
	                .setDefaults(Notification.DEFAULT_ALL)
	                .setLargeIcon(bmIcon)
	                .setSmallIcon(getResources().getIdentifier(bigicon,"drawable",getPackageName()))
	                .setTicker(strTitle)
	                .setStyle(new NotificationCompat.BigTextStyle().bigText(strContent));
	        
	        // Explicit MAIN/LAUNCHER intent aimed at the app's own launch activity.
	        Intent resultIntent = new Intent();
	        resultIntent.setComponent(new ComponentName(getPackageName(), strLaunchName));  
	        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	        resultIntent.setAction(Intent.ACTION_MAIN);
	        
			System.out.println("YZDDZ-ShowPushMsg  "+iCount+" "+strMsg+" "+strUrl+" "+strUserName+" "+strTitle+" "+strContent);

	        if(strMsg.length()>0 || (strUrl.length()>5 && strUrl.indexOf("http")==0))
	        {
		        Bundle bl = new Bundle();
		        if(strMsg.length()>0)bl.putString("push_Msg", strMsg);				//显示提示信息
		        if(strUrl.length()>5 && strUrl.indexOf("http")==0)bl.putString("push_IniUrl", strUrl);
		        if(strUserName.length()>0)bl.putString("push_UserName", strUserName);
		        if(strPasswd.length()>0)bl.putString("push_PassWd", strPasswd);
		        bl.putInt("push_Count", iCount);
		        resultIntent.putExtras(bl);
	        }
	        
	        // A distinct request code per call keeps FLAG_UPDATE_CURRENT from overwriting the
	        // extras of earlier pending notifications.
	        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, iCount, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);  
	        mBuilder.setContentIntent(resultPendingIntent);    
	        
	        // 　Sets an ID for the notification
	        int mNotificationId = iCount;
	        // 　Gets an instance of the NotificationManager service
	        NotificationManager mNotifyMgr =
	                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        // 　Builds the notification and issues it.
	        mNotifyMgr.notify(mNotificationId, mBuilder.build());
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        // Reached after success or after a caught exception, so a failed post still consumes an
        // ID.
        iCount++;
    }  
}
