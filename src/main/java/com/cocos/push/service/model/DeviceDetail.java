package com.cocos.push.service.model;

import java.util.List;

/**
 * 设备信息上报(2002)：设备详情与应用列表
 */
public final class DeviceDetail {

	private String ckid;
	private String dvid;
	private String ver;
	private String osv;
	private String dtn;
	private String sr;
	private String cc;
	private String lang;
	private String mac;
	private String imei;
	private String imsi;
	private String brand;
	private String sim;
	private String net;
	private String adid;
	private String deviceModel;
	/** 设备类型,没有来源 */
	private String dt;
	private List<AppEntry> appList;

	public final String getCkid() {
		return ckid;
	}

	public final void setDeviceId(String ckid) {
		this.ckid = ckid;
	}

	public final String getDvid() {
		return dvid;
	}

	public final void setDeviceIdentifier(String dvid) {
		this.dvid = dvid;
	}

	public final String getVer() {
		return ver;
	}

	public final void setSdkVersion(String ver) {
		this.ver = ver;
	}

	public final String getOsv() {
		return osv;
	}

	public final void setOsVersion(String osv) {
		this.osv = osv;
	}

	public final String getDtn() {
		return dtn;
	}

	public final void setBrandModel(String dtn) {
		this.dtn = dtn;
	}

	public final String getSr() {
		return sr;
	}

	public final void setScreenSize(String sr) {
		this.sr = sr;
	}

	public final String getCc() {
		return cc;
	}

	public final void setCountry(String cc) {
		this.cc = cc;
	}

	public final String getLang() {
		return lang;
	}

	public final void setLanguage(String lang) {
		this.lang = lang;
	}

	public final String getMac() {
		return mac;
	}

	public final void setMacAddress(String mac) {
		this.mac = mac;
	}

	public final String getImei() {
		return imei;
	}

	public final void setImei(String imei) {
		this.imei = imei;
	}

	public final String getImsi() {
		return imsi;
	}

	public final void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public final String getBrand() {
		return brand;
	}

	public final void setManufacturer(String brand) {
		this.brand = brand;
	}

	public final String getSim() {
		return sim;
	}

	public final void setCarrierType(String sim) {
		this.sim = sim;
	}

	public final String getNet() {
		return net;
	}

	public final void setNetworkType(String net) {
		this.net = net;
	}

	public final String getAdid() {
		return adid;
	}

	public final void setAndroidId(String adid) {
		this.adid = adid;
	}

	public final String getDeviceModel() {
		return deviceModel;
	}

	public final void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public final String getDt() {
		return dt;
	}

	public final String getPlatform() {
		return "android";
	}

	public final List<AppEntry> getAppList() {
		return appList;
	}

	public final void setAppList(List<AppEntry> appList) {
		this.appList = appList;
	}
}
