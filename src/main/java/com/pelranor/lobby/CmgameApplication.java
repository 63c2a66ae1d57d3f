/*
 * Loads native library megjb when the process starts, then sets g_bCmgame true.
 */
package com.pelranor.lobby;

import android.app.Application;

public class CmgameApplication extends android.app.Application{
	public static boolean g_bCmgame = false;
	public void onCreate(){
		System.loadLibrary("megjb");
		g_bCmgame = true;
	}
}
