/*
 * Plain holder for a contact's name, phone and source type.
 */
package com.pelranor.common;

class ContactInfo
{
	public String strName;
	public String strPhone;
	public int iFromType;
}
