/*
 * Static layer between the push service and one background CCTrans thread held in transThread.
 * connect starts or revives that thread and gives it a host and port. sendMessage checks the
 * connection flags kept in CCExecute before handing a packet's bytes to the thread. The on*
 * callbacks turn connection events into PushRequest objects for PushDispatcher, and stopTrans
 * closes the thread and clears the field.
 */
package com.cocos.push.service;

import android.text.TextUtils;

import com.cocos.push.service.cache2.Logger;
import com.cocos.push.service.cache2.NetworkMonitor;

import org.json.JSONObject;

/**
 * socket connection layer
 */
public final class CCConnection {

    /** trans thread instance */
    private static CCTrans transThread = null;

    public static void connect(final String host, final int port) {


        if(transThread == null) {
            Logger.debug("mCCTrans is null");
            transThread = new CCTrans();
            transThread.start();
            transThread.connect(host, port);
        } else {
            Logger.debug("mCCTrans is not null. isAlive " + transThread.isAlive());
            if(!transThread.isAlive()) {
                try {
                    // A Java thread can be started only once, so starting one that has already
                    // finished throws IllegalThreadStateException; the catch then closes the old
                    // thread and starts a new CCTrans before the connect below.
                    transThread.start();
                } catch (Exception e) {
                    Logger.debug("mCCTrans start exception. " + e.toString());
                    stopTrans();
                    transThread = new CCTrans();
                    transThread.start();
                }
            }
            transThread.connect(host, port);
        }
    }


    /**
     * Returns true only when transThread.send accepted the bytes. Message 1001 needs only a
     * connection. Any other id also needs CCExecute.initialized, except a 1003 packet whose JSON
     * body has action "register", which needs CCExecute.registered instead. Example: a 1003 body
     * {"action":"register"} with connected and registered true but initialized false is sent.
     */
    public static boolean sendMessage(PushMessage pack) {
    	boolean bSendPack = false;
    	if(pack == null){
    		Logger.debug("send message pack = null");
    	}else{
    	   if(pack!=null&&1001==pack.getMsgId()){
    		   if(CCExecute.connected){ 
	    		   bSendPack = transThread.send(pack.toBytes());
    		   } 
    	   }else{
		        boolean bInitSend = false||CCExecute.initialized;
		        // 注册消息只要求已注册，不要求已初始化
		        if(1003==pack.getMsgId()){
		        	String data = pack.getBody();
	    	    	if(!TextUtils.isEmpty(data)){
	    	    		try {
							// A body that is not valid JSON is caught here and keeps the
							// initialized requirement.
							JSONObject obj = new JSONObject(data);
							
							if(obj.has("action") && "register".equals(obj.getString("action"))){
								bInitSend = false||CCExecute.registered; 
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
	    	    	}
		        }
		        if(!CCExecute.connected){
		        	Logger.debug("send message error connect");
		        	bSendPack = false;
		        }else if(!bInitSend){
		        	Logger.debug("send message error init");
		            bSendPack = false;
		        }else{
		            bSendPack = transThread.send(pack.toBytes());
		        } 
		        
		        if(!bSendPack){
		        	Logger.debug("send message failed");
		        }
    	   }    
    }
		
		return bSendPack;
	}

	public static void onReceive(final PushMessage pack) {
		if(pack != null) {
		    // Request code 4 is the code CCExecute.handle treats as a received server message.
		    PushDispatcher.dispatch(new PushRequest(4, 0, 0, pack));
		}
	}

	public static void onConnectSuccess() {
		PushDispatcher.dispatch(new PushRequest(2));
		Logger.info("cocos push connect succeed!");
	}

	public static void onConnectFail() {
		PushDispatcher.dispatch(new PushRequest(3));
		Logger.info("push connect fail");
	}

	public static void onReconnect() {
        // With a network present the push connection is restarted; with none, SDK state is reset
        // instead.
        if(NetworkMonitor.getInstance().getNetworkType() != "none") {
            Logger.debug("on reconnect " + NetworkMonitor.getInstance().getNetworkType());
            CommMethod.startPush();
        } else {
            Logger.debug("on close connect " + NetworkMonitor.getInstance().getNetworkType());
            CommMethod.initSdk();
        }
	}

	/**
	 * Closing the thread and nulling the field makes the next connect create and start a fresh
	 * CCTrans.
	 */
	public static void stopTrans(){
		if(transThread != null){
			transThread.close();
			transThread = null;
		}
	}
}
