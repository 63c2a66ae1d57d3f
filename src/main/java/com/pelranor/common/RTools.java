/*
 * Looks up Android resource IDs by name and type in the app's own package. Ini must be called
 * first, because every getter uses the stored activity and package name.
 */
package com.pelranor.common;

import android.app.Activity;

public class RTools
{
	private static Activity m_mainActivity;
	private static String m_strPackageName = "";
			
	public static void Ini(Activity mainActivity)
	{
		m_mainActivity   = mainActivity;
		m_strPackageName = m_mainActivity.getPackageName();
	}
	
	private static int getResouceID(String type,String id) {  
	  // Resources.getIdentifier returns 0 when no resource matches, so callers should check for 0.
	  return m_mainActivity.getResources().getIdentifier(id, type, m_strPackageName);
	}
	
	public static int getDrawable(String id)
	{
	  return getResouceID("drawable",id);
	}
	public static int getID(String id)
	{
	  return getResouceID("id",id);
	}
	public static int getLayout(String id)
	{
	  return getResouceID("layout",id);
	}
	public static int getStyle(String id)
	{
	  return getResouceID("style",id);
	}
	/**
	 * Looks up an entry of type "string".
	 */
	public static int getSring(String id)
	{
	  return getResouceID("string",id);
	}
	public static int getColor(String id)
	{
	  return getResouceID("color",id);
	}
}
