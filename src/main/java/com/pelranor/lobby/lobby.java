/*
 * Hosts a Cocos2d-x game in an Android activity: it loads the native library, builds the GL view,
 * and passes lifecycle, activity-result and keyboard-height events to the helper classes. On the
 * first creation it posts a message to its handler, which starts the push service when no push
 * client exists and the push check passes. Each resume reads push extras from the current intent
 * and either opens a web view for an "http" URL or hands the message to native code. Static flags
 * make the user-data send and the shortcut step run only once while the class stays loaded.
 */
package com.pelranor.lobby;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidApiMX;
import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.RTools;
import com.pelranor.mxpush.PokerConf;
import com.pelranor.mxpush.PokerPushService;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class lobby extends Cocos2dxActivity implements Cocos2dxActivity.OnkeyboardHeightListen{
 
	
	         
	static{
    // Loaded in the static initializer, so the library is in place before any instance of the
    // activity is created.
    System.loadLibrary("mxddz");		
   }

  @Override
	//创建GLSurfaceView
	public Cocos2dxGLSurfaceView onCreateView() {
  
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		
		// Asks for RGB 5/6/5 colour, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        // The helpers are set up here, before onResume calls processExtraData, which relies on
        // AndroidApi.
        AndroidApi.IniAndroidApi(this);
        AndroidApiMX.Ini(this);
        AndroidApiSdk.Ini(this);
        RTools.Ini(this);
                
        // Registers this activity so onKeyboardHeightChanged receives the keyboard height changes.
        super.setOnKeyboardShowListener(this);

        
        //// 以防万一检测一下..收不到消息
        System.out.println("MainActivity onCreate");
        myHandler = new MyHandler();

        // bNeedInit is static, so a recreated activity, for example after rotation, does not post
        // the push check again.
        if( bNeedInit )
        {
        	bNeedInit = false;
            Message msg = new Message();
            msg.what = 0;						
            myHandler.sendMessage(msg);
        }

    }
    
    private static boolean bNeedInit = true;
    
	/**
	 * Static, replaced by each onCreate and set to null in onDestroy.
	 */
	public static MyHandler myHandler;
	/**
	 * Inner (non-static) class, so it can call the activity's getApplicationContext and
	 * getPackageName.
	 */
	public class MyHandler extends Handler {

		  public MyHandler() {
		   super();
		  }

		  public MyHandler(Looper L) {
		   super(L);
		  }
		  
		  @Override
		  public void handleMessage(Message msg) {
		   super.handleMessage(msg);
		   
		   if(msg.what == 0)
		   {
			     if(PokerPushService.pushClient == null && PokerPushService.CheckIfNeedPush(getApplicationContext()))
			     {
			        	 	Intent in = new Intent("com.pelranor.mxpush.PokerPushService");
			        	 	// setPackage limits the action-only intent to a service in this app.
			        	 	in.setPackage(getPackageName());
			        	 	getApplicationContext().startService(in);	
			     }
			     else
			     {
			    	 System.out.println("MXDDZ-PushService.pushClient exsit --------------------");
			     }
		   }

		  }
		 }

    private void processExtraData() {
    	
        final Bundle extras = getIntent().getExtras();

        if(extras!=null){

        	final String strMsg = extras.getString("push_Msg");
        	String  strUrl = extras.getString("push_IniUrl");
        	final String strUserName = extras.getString("push_UserName");
        	final String strPassWord = extras.getString("push_PassWd");
        	int iPushcount = extras.getInt("push_Count", 0);
        	// A missing push_Count reads as 0, which skips all push handling.
        	if( iPushcount > 0 )
        	{
	        	boolean bfind = false;
	        	// getIntent returns the same intent on every resume, so a count already in
	        	// listPushCount marks a push that was handled. For example, two resumes with
	        	// push_Count 3 act only on the first.
	        	for(int i=0;i<listPushCount.size();i++)
	        	{
	        		if( listPushCount.get(i) == iPushcount )
	        		{
	        			bfind = true;
	        			break;
	        		}
	        	}
	        	System.out.println("processExtraData:strMsg="+strMsg+",strUrl="+strUrl+",strUserName="+strUserName+",strPassWord="+(strPassWord == null ? null : "***")+",iPushcount="+iPushcount+",bFind="+bfind);
	        	if( !bfind )
	        	{
	        		listPushCount.add(new Integer(iPushcount));
	        		
	           		// An http URL takes priority, and push_Msg is then ignored.
	           		if(strUrl!= null && strUrl.startsWith("http") )
	        		{
	        			AndroidApi.OpenWebView( strUrl, "", "0" );
	        		}
	        		else
	        		{
	        			if( strMsg != null )
	        			{
	        				String name = strUserName;
	        				String psw = strPassWord;
	        				// A missing name or password is replaced by "nll", so native code
	        				// always gets non-null strings.
	        				if(name == null)
	        				{
	        					name = "nll";
	        				}
	        				if( psw == null )
	        				{
	        					psw = "nll";
	        				}
	        				AndroidApi.nativeCallBackIntentMsg(name,psw,strMsg);
	        			}
	        		}
	        	}
        	}
        }

        
        if( !g_processExtraData )
        {
        	g_processExtraData = true;
        	AndroidApi.nativeSendUserData("1");
        	
        	if(!g_pCreateShortCut)
			{
				int iRechargeSub=PokerConf.AssetsGetValueInt(this, "recharge_sub", "agent.txt", "agent_info");
				int iRechargeLimit=PokerConf.AssetsGetValueInt(this, "recharge_limit", "agent.txt", "agent_info");
				System.out.println("agent.txt --- recharge_sub "+iRechargeSub+" iRechargeLimit "+iRechargeLimit);
				// The shortcut is skipped only when both values equal 1. For example, recharge_sub
				// 1 with recharge_limit 0 still adds it.
				if(iRechargeSub == 1 && iRechargeLimit == 1)
				{
					
				}
				else
					AndroidApi.AddShortCut();
			}
        	// Set even when the shortcut was skipped, so the asset lookup is not repeated.
        	g_pCreateShortCut = true;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent){
        System.out.println("onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes the next onResume's processExtraData read this intent's extras.
        setIntent(intent);
        AndroidApiSdk.onNewIntent(intent);
    }
    private static boolean g_processExtraData = false;
    private static boolean g_pCreateShortCut = false;
    /**
     * Grows by one entry for each distinct count handled and is never cleared.
     */
    private static List<Integer> listPushCount = new ArrayList<Integer>();
        
    @Override
    public void onStart() {
      
        super.onStart();
        
   		// This session is ended in onDestroy.
   		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

   		AndroidApiSdk.onStart();
   		
     }

    @Override
    public void onStop() {
    
        super.onStop();
        
        Log.i("MainActivity","onStop");
        
        AndroidApiSdk.onStop();
    }

   
    @Override
    public void onResume() {
     
        super.onResume();
        
        // Runs on every resume, after super.onResume, so push extras are read each time the
        // activity returns to the foreground.
        processExtraData();
        
        System.out.println("MainActivity  onResume");
        
        AndroidApiSdk.onResume();
    }

    @Override
    public void onPause() {       

         super.onPause();
         
         AndroidApiSdk.onPause();
    		
    }

    @Override
    protected void onDestroy() {
        System.out.println("MainActivity onDestroy");
        
        FlurryAgent.onEndSession(this);
        
        super.onDestroy();
		
		AndroidApiSdk.onDestroy();
		myHandler = null;
        
    }

    
 // 屏幕方向改变 
 	@Override 
 	public void onConfigurationChanged(Configuration config) { 
 		System.out.println("MainActivity onConfigurationChanged");
 		super.onConfigurationChanged(config); 

 	} 

		@Override
		public void onKeyboardHeightChanged(int iLastHeight, int iNewHeight) {
				
			// Passes both heights unchanged to native code.
			AndroidApi.nativeCallBackKeyboardChanged(iLastHeight, iNewHeight);
		
		}
		
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
			
			AndroidApiSdk.onActivityResult(requestCode, resultCode, intent);
	    }

  
}
