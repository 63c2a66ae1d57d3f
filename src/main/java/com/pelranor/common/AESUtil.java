package com.pelranor.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//AES/ECB/PKCS5Padding加密,密钥为字符串的UTF-8字节,结果为Base64
public class AESUtil {
	private static AESUtil instance = null;
	private String strKey = "";

	public static synchronized AESUtil getInstance() {
		if (instance == null)
			instance = new AESUtil();
		return instance;
	}

	public void SetAesKey(String key) {
		strKey = key;
	}

	public String encrypt(String strSrc) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(strKey.getBytes("UTF-8"), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			return Base64.encodeToString(cipher.doFinal(strSrc.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
