/*
 * Starts PokerPushService when the device finishes booting or the user unlocks the screen, but
 * only if no push client exists yet and a launch activity can be resolved.
 */
package com.pelranor.mxpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//监听屏幕解锁
public class PokerPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		System.out.println("MXDDZ-PokerPushReceiver onReceive  --- "+intent.getAction());
		
		//收到用户点亮和手机开机启动广播，就在这判断一下 是否游戏在启动状态,如果不是 则启动消息轮询推送
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_USER_PRESENT) || 
		   intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))	
		{
        	System.out.println("MXDDZ-PokerPushReceiver onReceive  -------- ok");
        	// pushClient is static, so a non-null value means a service instance already built the
        	// client; the launch-name lookup is then skipped.
        	if(PokerPushService.pushClient==null && PokerPushService.CheckIfNeedPush(context))
        	{
    	        Intent in=new Intent("com.pelranor.mxpush.PokerPushService");
    	        // The package restriction makes this action-based intent resolve only to a service
    	        // inside this app.
    	        in.setPackage(context.getPackageName());
    	        context.startService(in);
        	}
		}
	}
}
