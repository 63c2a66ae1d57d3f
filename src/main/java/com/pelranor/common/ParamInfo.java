package com.pelranor.common;

//组合函数的参数,通过Message.obj传递
public class ParamInfo {
	public String P1;
	public String P2;
	public String P3;
	public String P4;
	public String P5;

	public ParamInfo(String p1, String p2, String p3, String p4, String p5) {
		P1 = p1;
		P2 = p2;
		P3 = p3;
		P4 = p4;
		P5 = p5;
	}
}
