/*
 * Shows a web page in a dialog over a Cocos2d-x activity, with a title bar, a close button and a
 * loading bar. A static InitInfo call stores the URL, the title and either a rotate flag or a
 * target size. The constructor and onCreate read those statics, so InitInfo has to run first.
 * onCreate scales the title bar, button and web area to the screen, sets up the WebView and routes
 * its callbacks through a main-looper Handler. The close button, the back key and page script can
 * each send message 0xA5 to AndroidApi's handler, and bQuitReqIsSend stops a second send from the
 * same dialog.
 */
package com.pelranor.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("JavascriptInterface")
public class MyWebView extends Dialog

{
	/**
	 * Shared by every instance and overwritten by each InitInfo call, so a dialog built later uses
	 * the most recent values.
	 */
	protected static String strUrl = "";
	protected static String strTitle = "";
	protected static String strNeedRotate = "";
	protected static int    needWidth=0;
	protected static int    needHeight=0;
	/**
	 * Read by the constructor, so the window theme is fixed by whichever InitInfo ran last before
	 * construction.
	 */
	private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
	
	public ProgressBar proBar = null;
	
	private WebView webView;
	
	/**
	 * Set on the first quit message and never cleared, so the button, back key and script
	 * callbacks together send 0xA5 at most once.
	 */
	private boolean bQuitReqIsSend = false;
	public boolean bPageIsLoaded = false;
	
	private Button btnForward;
	private int iDisWidth=0;
	private int iDisHeight=0;
	private int iBtnWidth=0;
	private int iBtnHeight=0;
	private int iBtnX=0;
	private int iBtnY=0;
	/**
	 * Base button size, gaps, title height and font size are in a reference frame 640 pixels wide
	 * and iFrameHeigth (960 or 1136) pixels tall, and onCreate scales them to the display.
	 */
	private int iBtnIniWidth=101;
	private int iBtnIniHeight=61;
	private int iBtnIniGapX=10;
	private int iBtnIniGapY=10;
	
	private int iIniTop = 82;
	private int iFrameHeigth = 960;
	private float fFontSize = 40;
	
	RelativeLayout layout_parent;
	FrameLayout layout_webview;
	public Handler handlerMsg=null;
	private Cocos2dxActivity mainActivity = null;
	
	
	/**
	 * The context must be a Cocos2dxActivity, or the cast throws ClassCastException.
	 */
	public MyWebView(Context context) {
		super(context, iWndStyle);
		mainActivity = (Cocos2dxActivity)context;
	}
	
	public static void InitInfo(String url,String title,String needRotate)
	{
		strUrl = url;
		strTitle = title;
		strNeedRotate = needRotate;
		needWidth = 0;
		needHeight = 0;
		iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
		System.out.println("MyWebView InitInfo:strUrl="+strUrl+",strTitle="+strTitle+",strNeedRotate="+strNeedRotate);
	}
	
	/**
	 * Forcing strNeedRotate to "0" lets onCreate reach the fixed-size branch when both sizes are
	 * positive. Non-numeric sizes make Integer.valueOf throw NumberFormatException.
	 */
	public static void InitInfo(String url,String title,String strWidth,String StrHeight)
	{
		strUrl = url;
		strTitle = title;
		strNeedRotate = "0";
		needWidth = Integer.valueOf(strWidth);
		needHeight = Integer.valueOf(StrHeight);
		iWndStyle = RTools.getStyle("dialog");
		System.out.println("MyWebView InitInfo2:strUrl="+strUrl+",strTitle="+strTitle+",strWidth="+needWidth+",StrHeight="+needHeight);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("MyWebView onCreate,strNeedRotate"+strNeedRotate);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		setContentView(RTools.getLayout("webview"));
		proBar = (ProgressBar)findViewById(RTools.getID("loadingbar"));
		proBar.setVisibility(View.GONE);
		DisplayMetrics dm = new DisplayMetrics();
		
		
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		iDisWidth  = dm.widthPixels;
		iDisHeight = dm.heightPixels;
		layout_parent  = (RelativeLayout)findViewById(RTools.getID("webViewRelativeLayout"));
		
		ViewTreeObserver vto2 = layout_parent.getViewTreeObserver(); 
		
		
        btnForward   = (Button)findViewById(RTools.getID("btnForward"));
        btnForward.setBackgroundResource(RTools.getDrawable("ad_btn_other_0")); 
        
        
        int iHeightTop;
		// Rotate case: the title bar takes one eighth of the display height, and the button scales
		// by that height over the 82-pixel reference. For a height of 1920, iHeightTop is 240 and
		// the rate is about 2.927, giving a 295x178 button at gap 29,29.
		if(strNeedRotate.equalsIgnoreCase("1"))
		{
			iHeightTop = dm.heightPixels/8;
			float fRate = (float)iHeightTop/(float)82;
			iBtnWidth = (int)(iBtnIniWidth*fRate);
			iBtnHeight = (int)(iBtnIniHeight*fRate);
			iBtnX = (int)(iBtnIniGapX*fRate);
			iBtnY = (int)(iBtnIniGapY*fRate);
		}else if(needWidth>0 && needHeight>0)
		{
			iIniTop = 55;
			iBtnIniWidth = 43;
			iBtnIniHeight = 42;
			iBtnIniGapX = 470;
			iBtnIniGapY = 2;
			// Fixed-size case: sizes are fractions of a 640x960 frame. On a 720x1280 display with
			// a 600x800 request, iHeightTop is 73 and the window becomes 675x1066, centred.
			iHeightTop = (int)(iIniTop/(float)960*dm.heightPixels);
			iDisWidth   = (int)(needWidth/(float)640*dm.widthPixels);
			
			iDisHeight  = (int)(needHeight/(float)960*dm.heightPixels);
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.width = iDisWidth;
			lp.height = iDisHeight;
			dialogWindow.setAttributes(lp);
			fFontSize = 30;
			
			
			iBtnWidth = (int)((float)iBtnIniWidth/(float)640*dm.widthPixels);
			iBtnHeight = (int)((float)iBtnIniHeight/(float)960*dm.heightPixels);
			// Integer arithmetic multiplies before dividing, so it truncates once. On 720x1280,
			// 470*720/640 gives 528 and 2*1280/960 gives 2.
			iBtnX = iBtnIniGapX*dm.widthPixels/640;
			iBtnY = iBtnIniGapY*dm.heightPixels/iFrameHeigth;
			layout_parent.setBackgroundResource(RTools.getDrawable("small_web_top")); 
	        btnForward.setBackgroundResource(RTools.getDrawable("close_small_web")); 
			
			
		}else
		{
			// Taller screens (height over width above 1.65) use a 1136-high reference. On
			// 1080x1920 the ratio is about 1.78, so the title bar is 82*1920/1136 = 138 pixels and
			// the button is 170 wide.
			float fWndRate = (float)dm.heightPixels/(float)dm.widthPixels;
			if(fWndRate>1.65)
			{
				iFrameHeigth = 1136;
			}
			iHeightTop = iIniTop*dm.heightPixels/iFrameHeigth;
			iBtnWidth = iBtnIniWidth*dm.widthPixels/640;
			iBtnHeight = iBtnIniHeight*dm.heightPixels/iFrameHeigth;
			iBtnX = iBtnIniGapX*dm.widthPixels/640;
			iBtnY = iBtnIniGapY*dm.heightPixels/iFrameHeigth;
			
		}
		// Scales the base font by display height over the reference height. For 30 on 1280 over
		// 960 the size is 40 px. The value is applied in pixels by the layout listener.
		fFontSize = (float)fFontSize*dm.heightPixels/iFrameHeigth;
        TextView textView = (TextView)findViewById(RTools.getID("title"));
    	textView.setText(strTitle);
		
    	layout_parent.getLayoutParams().height = iHeightTop;
		layout_parent.getLayoutParams().width = iDisWidth;
		
		
		layout_webview = (FrameLayout)findViewById(RTools.getID("webViewFrameLayout"));
		// The web area takes the rest of the height under the title bar and the same width.
		layout_webview.getLayoutParams().height = iDisHeight-iHeightTop;
		layout_webview.getLayoutParams().width = iDisWidth;
		
		// Position and size the close button once the title bar has been laid out
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

			@Override 
			public void onGlobalLayout() { 
				// Removed first so the listener runs only once and later layout passes keep these
				// sizes.
				layout_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btnForward.getLayoutParams();
				
				params.setMargins(iBtnX, iBtnY,0,0);
				
				params.width = iBtnWidth;
				params.height = iBtnHeight;
				btnForward.setLayoutParams(params);
				
				TextView textView = (TextView)findViewById(RTools.getID("title"));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);
	        } 
	  });
		
		// Bound to the main looper so WebView callbacks change the loading bar and show dialogs on
		// the UI thread. 1 shows the bar, 2 hides it, and 3 shows an alert holding the text in
		// msg.obj.
		handlerMsg=new Handler(mainActivity.getMainLooper()) 
		{
			public void handleMessage(Message msg)
			{
				if(msg.what==1)
				{
					proBar.setVisibility(View.VISIBLE);
				}else if(msg.what==2)
				{
					proBar.setVisibility(View.GONE);
				}else if(msg.what==3)
				{
					AlertDialog dialog = new AlertDialog.Builder(mainActivity)
                    .setTitle("提示")
                    .setMessage((String)msg.obj)
                    .setPositiveButton("确定", null).create();
					dialog.show();
				}
			}
		};
		
		
		webView = (WebView)findViewById(RTools.getID("webView"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		webView.clearHistory();
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
			
			
		// Registers this dialog under the name wst. The log text in startFunction, CallbackByJS
		// and CallbackByJSForWXEnjoy marks them as called from page script.
		webView.addJavascriptInterface(this, "wst");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只有与当前页同一站点的页面留在带 wst 接口的窗口内, 其他站点交给浏览器
				String host = Uri.parse(url).getHost();
				if (host != null && view.getUrl() != null && host.equalsIgnoreCase(Uri.parse(view.getUrl()).getHost())) {
					view.loadUrl(url);
				} else {
					mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true stops the WebView's own handling. A first navigation, while
				// view.getUrl() is still null, or a URL without a host goes to an external
				// ACTION_VIEW activity.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Cleared here and set in onPageFinished. A close tap while it is false stops the
				// load in progress.
				bPageIsLoaded = false;
				handlerMsg.sendEmptyMessage(1);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				bPageIsLoaded = true;
				handlerMsg.sendEmptyMessage(2);
				// A blank page leaves the WebView's visibility as it was. Any other finished page
				// makes it visible.
				if(!url.equalsIgnoreCase("about:blank"))
				{
					webView.setVisibility(View.VISIBLE);
				}
				super.onPageFinished(view, url);
				
				System.out.println("MyWebView:height="+String.valueOf(webView.getHeight())+",con="+String.valueOf(webView.getContentHeight())+",sclae="+String.valueOf(webView.getScale()));
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				Message msg2=new Message();
				msg2.what=3;
				msg2.obj=message;
				handlerMsg.sendMessage(msg2);
				// Confirming at once lets the page's script go on without waiting for the user to
				// close the alert.
				result.confirm();	// 已用自己的对话框提示, 不再显示默认的
	            return true;
			}
		});
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		webView.clearCache(true);
		webView.clearHistory();
		webView.loadUrl(strUrl);
		
		// Read only for the log line below. CUPCAKE is the default when the setting is missing.
		int version2 = Settings.System.getInt(mainActivity.getContentResolver(), "sys.settings_system_version", android.os.Build.VERSION_CODES.CUPCAKE);
		
		System.out.println("api level: "+version2);
		
        btnForward.setOnTouchListener(new Button.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down swaps in the pressed image for the current mode. Up restores the normal
                // image and then runs the close action. Cancel and outside enter the outer branch,
                // but nothing inside them runs.
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
		    if(needWidth>0 && needHeight>0)
        	    {
                	    btnForward.setBackgroundResource(RTools.getDrawable("close_small_web2")); 
		    }else{
		    	btnForward.setBackgroundResource(RTools.getDrawable("ad_btn_other_1")); 
		    }
                }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL||event.getAction()==MotionEvent.ACTION_OUTSIDE)
                {
        		if(event.getAction()==MotionEvent.ACTION_UP)
			{
				if(needWidth>0 && needHeight>0)
		        	{
		                	btnForward.setBackgroundResource(RTools.getDrawable("close_small_web")); 
		        	}else{
		        		btnForward.setBackgroundResource(RTools.getDrawable("ad_btn_other_0")); 
		        	}
			}
                	if(event.getAction()==MotionEvent.ACTION_UP)
			{
				
				if(!bQuitReqIsSend){
					
					if(!bPageIsLoaded)
					{ 
						webView.stopLoading();
					}
					// The online help page is reloaded instead of closing the dialog
					if(strTitle.equals("在线提问"))
					{
						System.out.println("在线提问");
						long currentTimestamp = System.currentTimeMillis();
						String strCurrentTimestamp = String.valueOf(currentTimestamp);
						webView.loadUrl("http://chat56.live800.com/live800/ChaterServer?cmd=202&companyID=YOUR_COMPANY_ID&visitorIDInSession=YOUR_COMPANY_IDchater&rpcImageId="+strCurrentTimestamp);
					}else{
						bQuitReqIsSend = true;
						Message msg2=new Message();
						msg2.what=0xA5;
						AndroidApi.handlerMsg.sendMessage(msg2);
					}
				}
			}
        	}
                // Returning false leaves the event unconsumed, so the button's other handlers
                // still receive it.
                return false;
            }
        });
		
		
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			
			// Back walks the WebView history first and asks to quit only when no page is left. The
			// back key always returns false.
			if(webView.canGoBack())
			{
				webView.goBack();
				
			}else
			{
				if(!bQuitReqIsSend)
				{
					bQuitReqIsSend = true;
					Message msg2=new Message();
					msg2.what=0xA5;
					AndroidApi.handlerMsg.sendMessage(msg2);
				}
			}
		}else{
			// Keys other than back go to the default Dialog handling.
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	/**
	 * Downloads are not handled in the WebView. The URL is passed to whatever activity handles
	 * ACTION_VIEW for it.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mainActivity.startActivity(intent);
		}

	}
	
	public void startFunction() {
		System.out.println("js调用了java函数startFunction");
		// Quits only when the WebView has no history to go back to and no quit was sent before.
		if(!bQuitReqIsSend && !webView.canGoBack())
		{
			bQuitReqIsSend = true;
			Message msg2=new Message();
			msg2.what=0xA5;
			AndroidApi.handlerMsg.sendMessage(msg2);
		}
	}
	/**
	 * strIfQuit matches "true" in any case. A non-empty strParam goes to AndroidApi's handler as
	 * 0xB2, whether or not a quit was sent. A null argument throws NullPointerException.
	 */
	public void CallbackByJS(String strParam,String strIfQuit) {
		System.out.println("js调用了java函数CallbackByJS,strParam="+strParam+",strIfQuit="+strIfQuit);
		
		if(strIfQuit.equalsIgnoreCase("true"))
		{
			if(!bQuitReqIsSend)
			{
				bQuitReqIsSend = true;
				Message msg2=new Message();
				msg2.what=0xA5;
				AndroidApi.handlerMsg.sendMessage(msg2);
			}
		}
		
		if(strParam.length()>0)
		{
			
			Message msg2 = new Message();
    		msg2.what = 0xB2;
    		msg2.obj = strParam;
    		AndroidApi.handlerMsg.sendMessage(msg2);
		}
		
		
	}
	
	/**
	 * Parameters strTitle and strUrl shadow the static fields, which stay unchanged. Sharing runs
	 * only when the app's own package name matches the fixed name and the share type is "2" or
	 * "4". Other calls only log.
	 */
	public void CallbackByJSForWXEnjoy(String strTitle,String strContent,String strUrl,String strShareType) {
		System.out.println("js调用了java函数CallbackByJSForWXEnjoy,strParam="+strTitle+",strContent="+strContent+",strUrl="+strUrl+",strShareType="+strShareType);
		if(AndroidApi.GetSelfPackageName().equalsIgnoreCase("com.pelranor.lobby"))
		{
			if(strShareType.equalsIgnoreCase("2")||strShareType.equalsIgnoreCase("4"))
			{
				AndroidApi.GameShare(strShareType, "", strTitle, strContent, strUrl, "YOUR_WECHAT_APP_ID", "", "");
			}
		}
	}
	
	
}
