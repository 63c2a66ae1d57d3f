package com.pelranor.common;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

//通讯录按名字(拼音)排序
public class Mycomparator implements Comparator<Object> {
	private final Collator collator = Collator.getInstance(Locale.CHINA);

	public int compare(Object o1, Object o2) {
		String strName1 = ((ContactInfo) o1).strName;
		String strName2 = ((ContactInfo) o2).strName;
		return collator.compare(strName1 == null ? "" : strName1, strName2 == null ? "" : strName2);
	}
}
