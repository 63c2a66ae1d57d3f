/*
 * Pairs a display name with its recharge type code.
 */
package com.pelranor.common;

class ShowItem
{
	public String strName;
	public int    iInfullType;
	
	public ShowItem(String name,int iType)
	{
		strName     = name;
		iInfullType = iType;
	}
}
