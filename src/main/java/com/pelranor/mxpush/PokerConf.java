/*
 * Reads INI-style configuration files, either from a file-system path or from the Android assets
 * of a Context, and answers typed lookups of name=value entries grouped under [section] headers.
 * Each file is parsed once into a ConfFileInfoDef holding a list of sections, and each section
 * holds its name/value pairs. The parsed file is kept in the static list m_vcConfFileInfoDef.
 * Every getter goes through GetConfFileInfo, which returns the cached entry or loads and caches
 * the file, and then through GetValueStrFromConfFileInfo. The int and float getters convert the
 * resulting string afterwards.
 */
package com.pelranor.mxpush;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PokerConf 
{	
	///////////////////////////////////////////////////////////////////////////////////////////
	//已经读取到内存中的文件
	public static List<ConfFileInfoDef> m_vcConfFileInfoDef =  new ArrayList<ConfFileInfoDef>();
	//////////////////////////////////////////////////////////////////////////////////////////
	//get config parameter data
	//////////////////////////////////////////////////////////////////////////////////////////
	//从标准配置文件文件中获取数值
	public static int GetValueInt(String strName,String strFile)						//strName：属性名称，strFile：配置文件全路径
	{
		return GetValueInt(strName,strFile,null,"0");						//属性-值
	}
    public static int GetValueInt(String strName,String strFile,String strSection)						//strName：属性名称，strFile：配置文件全路径
    {
    	return GetValueInt(strName,strFile,strSection,"0");						//属性-值
    }
    public static int GetValueInt(String strName,String strFile,String strSection,String strDefault)		//strDefault：如果属性名称不存在，则返回此值
	{
		String sRet = GetValueStr(strName,strFile,strSection,strDefault);
		// An empty result gives 0, so a line such as "port=" yields 0 rather than the default. Any
		// other text goes straight to Integer.parseInt, so "12.5" throws NumberFormatException.
		return sRet.length()==0 ? 0:Integer.parseInt(sRet);				//转换为整数类型
    }
    public static int AssetsGetValueInt(Context context,String strName,String strFile)						//strName：属性名称，strFile：配置文件全路径
    {
    	return AssetsGetValueInt(context,strName,strFile,null,"0");						//属性-值
    }
    public static int AssetsGetValueInt(Context context,String strName,String strFile,String strSection)	//strName：属性名称，strFile：配置文件全路径
    {
    	return AssetsGetValueInt(context,strName,strFile,strSection,"0");	//属性-值
    }
    public static int AssetsGetValueInt(Context context,String strName,String strFile,String strSection,String strDefault)	//strDefault：如果属性名称不存在，则返回此值
    {
    	String sRet = AssetsGetValueStr(context,strName, strFile, strSection, strDefault);
    	// Same conversion as the file-system version, applied to a value read from assets.
    	return sRet.length()==0 ? 0:Integer.parseInt(sRet);				//转换为整数类型
    }
    public static float GetValueFloat(String strName,String strFile)						//strName：属性名称，strFile：配置文件全路径
    {
    	return GetValueFloat(strName,strFile,null,"0");						//属性-值
    }
    public static float GetValueFloat(String strName,String strFile,String strSection)	//strName：属性名称，strFile：配置文件全路径
    {
    	return GetValueFloat(strName,strFile,strSection,"0");				//属性-值
    }
    public static float GetValueFloat(String strName,String strFile,String strSection,String strDefault)	//strDefault：如果属性名称不存在，则返回此值
    {
    	String sRet = GetValueStr(strName,strFile,strSection,strDefault);
    	// Empty gives 0.0f; otherwise "1.5" becomes 1.5f through Float.parseFloat.
    	return sRet.length()==0 ? 0.0f:Float.parseFloat(sRet);				//转换为浮点类型
    }
    public static float AssetsGetValueFloat(Context context,String strName,String strFile)						//strName：属性名称，strFile：配置文件全路径
    {
    	return AssetsGetValueFloat(context,strName,strFile,null,"0");						//属性-值
    }
    public static float AssetsGetValueFloat(Context context,String strName,String strFile,String strSection)	//strName：属性名称，strFile：配置文件全路径
    {
    	return AssetsGetValueFloat(context,strName,strFile,strSection,"0");	//属性-值
    }
    public static float AssetsGetValueFloat(Context context,String strName,String strFile,String strSection,String strDefault)	//strDefault：如果属性名称不存在，则返回此值
    {
    	String sRet = AssetsGetValueStr(context,strName,strFile,strSection,strDefault);
    	return sRet.length()==0 ? 0.0f:Float.parseFloat(sRet);				//转换为浮点类型
    }
	//////////////////////////////////////////////////////////////////////////////////////////
	public static String GetValueStr(String strName,String strFile)						//strName：属性名称，strFile：配置文件全路径
	{
		return GetValueStr(strName,strFile,null,"");		//属性-值
	}
    public static String GetValueStr(String strName,String strFile,String strSection)						//strName：属性名称，strFile：配置文件全路径
    {
    	return GetValueStr(strName,strFile,strSection,"");		//属性-值
    }
    public static String GetValueStr(String strName,String strFile,String strSection,String strDefault)	//strDefault：如果属性名称不存在，则返回此值
    {
    	// A null context selects the file-system branch of the loader.
    	ConfFileInfoDef  pConfFileInfoDef = GetConfFileInfo(strFile,null);		//是否已经读取到内存中，如果没有则读取
    	// Null comes back when the file is missing, an IOException occurs, or a name=value line
    	// appears before the first section header.
    	if(pConfFileInfoDef==null)return strDefault;								//如果配置文件读取失败，则返回默认值

    	return GetValueStrFromConfFileInfo(pConfFileInfoDef,strName,strSection,strDefault);
    }
    public static String AssetsGetValueStr(Context context,String strName,String strFile)						//strName：属性名称，strFile：配置文件全路径
    {
    	return AssetsGetValueStr(context,strName,strFile,null,"");		//属性-值
    }
    public static String AssetsGetValueStr(Context context,String strName,String strFile,String strSection)	//strName：属性名称，strFile：配置文件全路径
    {
    	return AssetsGetValueStr(context,strName,strFile,strSection,"");		//属性-值
    }
    public static String AssetsGetValueStr(Context context,String strName,String strFile,String strSection,String strDefault)
    {
    	// A non-null context makes strFile a path inside the app's assets rather than on disk.
    	ConfFileInfoDef  pConfFileInfoDef = GetConfFileInfo(strFile,context);		//是否已经读取到内存中，如果没有则读取
    	if(pConfFileInfoDef==null)return strDefault;								//如果配置文件读取失败，则返回默认值

    	return GetValueStrFromConfFileInfo(pConfFileInfoDef,strName,strSection,strDefault);
    }
    public static String GetValueStrFromConfFileInfo(ConfFileInfoDef pConfFileInfoDef,
    		String strName,String strSection,String strDefault)
    {
    	int i,j;
    	// Sections are scanned in file order and the first matching name wins.
    	for(i=0;i<pConfFileInfoDef.vcConfSecInfoDef.size();i++)   		//搜索段
    	{
    		// A null or empty section searches every section. If "port" appears in [a] and in [b],
    		// the value under [a] is returned.
    		if(strSection!=null && strSection.length()>0)
    		{
    			if(!pConfFileInfoDef.vcConfSecInfoDef.get(i).strSection.equalsIgnoreCase(strSection))//是否为此段，段不一致
    				continue;															   //则继续寻找
    		}
    		ConfSecInfoDef pConfSecInfoDef = pConfFileInfoDef.vcConfSecInfoDef.get(i);
    		for(j=0;j<pConfSecInfoDef.vcConfNameInfo.size();j++)		//此段存在属性
    		{
    			// Names compare ignoring case. If a name repeats within a section, the earliest
    			// line wins.
    			if(!pConfSecInfoDef.vcConfNameInfo.get(j).strName.equalsIgnoreCase(strName))
    				continue;																//属性不一致，暂继续
    			// The stored value can be an empty string, and it still replaces the default.
    			strDefault = pConfSecInfoDef.vcConfNameInfo.get(j).strValue;		//获取数值
    			return strDefault;
    		}
    	}
    	return strDefault;
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    //读进内存中的配置文件的信息
    //////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static ConfFileInfoDef GetConfFileInfo(String strFile,Context context)
    {
    	int i;
    	ConfFileInfoDef pConfFileInfoDef = null;
    	// Linear scan of the cache by path, ignoring case.
    	for(i=0;i<m_vcConfFileInfoDef.size();i++)
    	{
    		if(m_vcConfFileInfoDef.get(i).strFile.equalsIgnoreCase(strFile))
    		{
    			pConfFileInfoDef = m_vcConfFileInfoDef.get(i);								//返回已经加载到内存中的文件信息
    			break;
    		}
    	}
    	// Parsing happens only on a cache miss. A cached file is never re-read from its source,
    	// even if it has changed.
    	if(pConfFileInfoDef==null)
    	{
	    	BufferedReader reader = null;
	        InputStreamReader inputReader = null;
	        InputStream iStream = null;
	    	
    		try
    		{
	    	    // File reading uses FileReader, so the platform default charset decodes the text.
	    	    if(context==null)
	    	    {
	    	    	File f = new File(strFile);  
	    	       	if(f==null || f.exists()==false)
	    	       	{
	    	        	System.out.println("PokerConf  readconf context==null file no found  "+strFile);
	    	       		return null;
	    	       	}
	    	       	reader = new BufferedReader(new FileReader(f));
	    	    }
	    	    else
	    	    {
	    	    	// AssetManager.open throws IOException for a missing asset. That exception
	    	    	// lands in the catch below, which returns null.
	    	    	iStream = context.getAssets().open(strFile);
	    	    	if(iStream==null)
	    	    	{
	    	    		System.out.println("PokerConf context readconf from assets return null----"+strFile);
	    	    		return null;
	    	    	}
                    inputReader = new InputStreamReader(iStream);
                    reader = new BufferedReader(inputReader);
    	        	System.out.println("PokerConf context readconf from assets  "+strFile);
	    	    }
	    	    
	    	    // The counter only marks the first line, so the BOM strip applies to the very
	    	    // first line read.
	    	    int iLineCount = 0;
	    		String nline;
	    		pConfFileInfoDef = new ConfFileInfoDef();
	    		pConfFileInfoDef.strFile = strFile;
	    		pConfFileInfoDef.vcConfSecInfoDef = new ArrayList<ConfSecInfoDef>();
	    		
	    		while(true)
	    		{
	    			nline = reader.readLine();
	    			if(nline==null)break;
	    			nline = nline.trim();
	    			// trim does not remove U+FEFF, because it is above the space character, so the
	    			// mark survives trimming and must be cut here.
	    			if(iLineCount == 0 && nline.length() > 0)		//去掉文件开头的BOM
	    			{
	    				String strCheck = nline.substring(0,1).trim();
	    				int iValue = (int)(strCheck.charAt(0));
	    				if(iValue == 65279)
	    					nline = nline.substring(1);
	    			}
	    			
	    			iLineCount++;
	    			// Blank lines are skipped only after being counted, so a BOM on a later line
	    			// is kept as text.
	    			if(nline.length()==0)continue;			//consider null line
	    			// Only whole-line comments starting with # are skipped. A # after a value
	    			// stays part of the value.
	    			if(nline.indexOf("#")==0)continue;		//consider annotation
	    			// The section name is the text between the first [ and the first ], so "[net]
	    			// extra" gives "net". Repeated headers create separate sections, and lookups
	    			// search them in order.
	    			if(nline.indexOf("[")==0 && nline.indexOf("]")>0)
	    			{
	    				ConfSecInfoDef  pConfSecInfoDef = new ConfSecInfoDef();
	    				pConfSecInfoDef.strSection = nline.substring(nline.indexOf("[")+1,nline.indexOf("]"));
	    				pConfSecInfoDef.vcConfNameInfo = new ArrayList<ConfNameInfoDef>();
	    				pConfFileInfoDef.vcConfSecInfoDef.add(pConfSecInfoDef);

	    				continue;
	    			}
	    			// Any other line, even one without "=", aborts the whole parse if no header
	    			// has been seen yet. Nothing is cached, so every later call parses the file
	    			// again.
	    			if(pConfFileInfoDef.vcConfSecInfoDef.size()==0)
	    			{
	    				return null;										//base error
	    			}
	    			ConfNameInfoDef  pConfNameInfoDef = new ConfNameInfoDef();
	    			// The line is split at the first "=", so "url=a=b" gives the name "url" and
	    			// the value "a=b".
	    			int iBeginPos = nline.indexOf("="); 
	    			if(iBeginPos<0)continue;		//not a name=value line
	    			pConfNameInfoDef.strName  = nline.substring(0,iBeginPos).trim();
	    			pConfNameInfoDef.strValue = nline.substring(iBeginPos+1).trim();
	    			// Each entry is appended to the most recently opened section.
	    			pConfFileInfoDef.vcConfSecInfoDef.get(pConfFileInfoDef.vcConfSecInfoDef.size()-1).vcConfNameInfo.add(pConfNameInfoDef);
	    		}
	    		// The file is added to the cache only after the whole file has been read, so a
	    		// failed load is retried on the next lookup.
	    		m_vcConfFileInfoDef.add(pConfFileInfoDef);
	    	    // Setting each reference to null after closing stops the finally block from
	    	    // closing it a second time.
	    	    reader.close();reader=null;
	            if(inputReader!=null){inputReader.close();inputReader=null;}
	            if(iStream!=null){iStream.close();iStream=null;}
    	    }catch(IOException e){
    	    	
    	    	System.out.println("PokerConf  readconf IOException "+e.getMessage());
    	    	e.printStackTrace();
    	    	
    	    	if(reader!=null)
    	    	try{
    	    		reader.close();reader=null;
    	    	}catch(IOException ex){
    	    		reader=null;
    	    	}
    	           
                if(inputReader!=null)
            	try{
        	    	inputReader.close();inputReader=null;
        	    }catch(IOException ex){
        	    	inputReader=null;
        	    }
        	    if(iStream!=null)
        	    try{
    	    		iStream.close();iStream=null;
    	    	}catch(IOException ex){
    	    		iStream=null;
    	    	}
		    	// An I/O error discards the partly built result and returns null.
		    	return null;
    	    }finally{
	    	    // This block also runs on the early returns above, closing whatever readers had
	    	    // been opened.
	    	    if(reader!=null)
		    	try{
		    		reader.close();reader=null;
		    	}catch(IOException ex){
		    		reader=null;
		    	}
		           
	           if(inputReader!=null)
	           try{
		    	   inputReader.close();inputReader=null;
		       }catch(IOException ex){
		    	   inputReader=null;
		       }
		       if(iStream!=null)
		    	try{
		    		iStream.close();iStream=null;
		    	}catch(IOException ex){
		    		iStream=null;
		    	}
    	    }
    	}
    	return pConfFileInfoDef;
    }
    public static void ClearAllConfInfo()
    {
    	ClearConfInfo(null);
    }
    /**
     * A null path empties the whole cache. Otherwise only the first entry matching the path,
     * ignoring case, is removed, and the next lookup of that path reloads it from its source.
     */
    public static void ClearConfInfo(String strFile)
    {
    	int i;
    	if(strFile!=null)
    	{
    		for(i=0;i<m_vcConfFileInfoDef.size();i++)
	    	{
	    		if(m_vcConfFileInfoDef.get(i).strFile.equalsIgnoreCase(strFile))
	    		{
	    			m_vcConfFileInfoDef.remove(i);
	    			break;
	    		}
	    	}
    	}
    	else
    	{
    		m_vcConfFileInfoDef.clear();
    	}
    }
    public static List<ConfSecInfoDef> GetAllSectionInfo(String strFile)
    {
    	ConfFileInfoDef pConfFileInfoDef = GetConfFileInfo(strFile,null);
    	// The list returned is the cached one itself, so edits the caller makes to it change what
    	// later lookups return.
    	return (pConfFileInfoDef!=null) ? pConfFileInfoDef.vcConfSecInfoDef : null;
    }
    public static List<ConfSecInfoDef> AssetsGetAllSectionInfo(Context context,String strFile)
    {
    	// Same as GetAllSectionInfo, but loads from assets on a cache miss.
    	ConfFileInfoDef pConfFileInfoDef = GetConfFileInfo(strFile,context);
    	return (pConfFileInfoDef!=null) ? pConfFileInfoDef.vcConfSecInfoDef : null;
    }
}
