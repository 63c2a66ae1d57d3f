/*
 * Runs a background thread that wakes every 90 seconds and decides whether to show a local
 * notification through the service. The constructor starts the thread itself. Each pass calls
 * CheckLocalPushInfo, which waits out a gap read from app metadata, then refreshes user info and
 * calls UnloginPush. UnloginPush shows a fixed message at most once per day, in the evening, to
 * users whose last login was on an earlier day. Other helpers read sections from config files
 * under the resource path, filter them in SendPushInfo by login, network, app state, date window,
 * idle days and money range, and record delivered pushes in shared preferences. DownloadPushInfo
 * refreshes local_push.cf at most once per six hours. Static fields keep throttle timestamps
 * across instances.
 */
package com.pelranor.mxpush;

import com.pelranor.common.GlobalMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class TCPClientReadThread implements Runnable
{
	/**
	 * Supplies the context for preferences and metadata, the user fields read here (iUserID,
	 * iUserMoney, tmLastLogin) and ShowMsg.
	 */
	private PokerPushService service = null;
	ByteBuffer m_bufferSend = ByteBuffer.allocateDirect(4096);
	ByteBuffer m_bufferRead = ByteBuffer.allocate(4096);
	byte[] m_byteRead = new byte[4096];
	int m_iByteLen = 0;

	Random rand = new Random();

	boolean m_bNeedMoreUserPushMsg = false;

	/**
	 * Volatile so that clearing it from another thread ends the loop after the current sleep and
	 * check.
	 */
	public volatile boolean m_bRun = true;

	public TCPClientReadThread(PokerPushService service)
	{
		this.service = service;
		// The thread starts as soon as the object is built, so creating an instance is enough to
		// begin checking.
		new Thread(this).start(); // start thread
	}

	public void run()
	{
		while (m_bRun)
		{
			try
			{
				// The sleep comes first, so the first check runs 90 seconds after construction; an
				// interrupt is only printed and the check still runs.
				Thread.sleep(90000);

			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			CheckLocalPushInfo(); // check mobile local push
		}
	}

	private static long dtLastCheckLocalPush = 0;
	/**
	 * Zero means the gap has not been read yet, so a configured value of 0 is re-read on every
	 * pass and lets every pass through.
	 */
	private static int iUpdatePushTimeGap=0;

	private void CheckLocalPushInfo()
	{
		Date dtNow = new Date();
		if (iUpdatePushTimeGap==0)
		{
			long lPushTimeGap = GlobalMethod.getMetaIntValue(service, "poker_update_push_gap");
			iUpdatePushTimeGap=(int)lPushTimeGap;
			System.out.println("SendPushInfo:iUpdatePushTimeGap="+iUpdatePushTimeGap);
		}
		// Example: with a gap of 3600, a last check at 1000000 and now 1003500, the difference of
		// 3500 is not above 3600, so nothing happens.
		if (dtNow.getTime() / 1000 - dtLastCheckLocalPush > iUpdatePushTimeGap)
		{
			dtLastCheckLocalPush = dtNow.getTime() / 1000;
			service.GetUserInfo(); // update user info
			UnloginPush(); // push to unlogin user
		}
	}

	/**
	 * -1 means the value has not been loaded from preferences; after that it holds the epoch
	 * seconds of the last shown push.
	 */
	private static int m_tmLastUnloginPush = -1;

	private void UnloginPush()
	{
		Date dtNow = new Date();
		if (m_tmLastUnloginPush == -1)
		{
			m_tmLastUnloginPush = GlobalMethod.GetSharedPreferencesInt(service, "int_key_LastUnloginPush");
		}

		// Day numbers are whole days since the epoch, found by integer division: 1700000000 /
		// 86400 = 19675.
		long iNowDay = dtNow.getTime() / 1000 / 86400;
		long iLastPushDay = m_tmLastUnloginPush / 86400;
		// Because the timestamp is persisted, this keeps to one push per day even across restarts.
		if (iNowDay <= iLastPushDay)
		{
			System.out.println("UnloginPush no --- same day "+iNowDay+" "+iLastPushDay);
			return;
		}

		// The hour comes from the formatter's default time zone, while the day numbers above are
		// plain epoch divisions.
		SimpleDateFormat format = new SimpleDateFormat("HH");
		String strHour = format.format(dtNow);
		int iHour = Integer.parseInt(strHour);

		if (iHour >= 19 && iHour < 22 )
		{
			long iLoginDay = service.tmLastLogin / 86400;
			
			long iGapDay = iNowDay - iLoginDay;
			// A gap below 1 means the user already logged in on the current day number.
			if (iGapDay < 1)
			{
				System.out.println("UnloginPush no --- gapday error "+iGapDay);
				return;
			}

			service.ShowMsg("您还有免费抽奖的机会哦", "单机断网也能玩,小沈阳等你来挑战","", "");

			// Recorded only after showing, so passes rejected for the hour are retried on the next
			// pass.
			m_tmLastUnloginPush = (int) (dtNow.getTime() / 1000);
			GlobalMethod.SetSharedPreferencesInt(service, "int_key_LastUnloginPush", m_tmLastUnloginPush);
			
			System.out.println("UnloginPush  --- "+ " "+iHour+" "+iGapDay);
		}
		else
		{
			System.out.println("UnloginPush no --- hour error "+iHour);
		}
	}

	private void SpecialLocalPush()
	{
		String strFile = GlobalMethod.GetSDResPath(service) + "/special_push.cf";
		PokerConf.ClearConfInfo(strFile);
		List<ConfSecInfoDef> listSec = PokerConf.GetAllSectionInfo(strFile);
		if (listSec != null)
		{
			for (int i = 0; i < listSec.size(); i++)
			{
				// A stored value of 1 marks a section as finished; it is set only when
				// SendPushInfo returns true, which includes sections whose window has already
				// ended.
				int iValue = GlobalMethod.GetSharedPreferencesInt(service, "int_key_" + listSec.get(i).strSection);
				if (iValue <= 0)
				{
					if (SendPushInfo(strFile, listSec.get(i).strSection, "", 0) == true)
					{
						GlobalMethod.SetSharedPreferencesInt(service, "int_key_" + listSec.get(i).strSection, 1);
					}
				}
			}
		}
	}

	private void ServerLocalPush()
	{
		String strFile = GlobalMethod.GetSDResPath(service) + "/local_push.cf";
		PokerConf.ClearConfInfo(strFile);
		int iPushID = PokerConf.GetValueInt("push_id", strFile);
		if (iPushID == 0)
			return;

		int iLastPushLocalID = GlobalMethod.GetSharedPreferencesInt(service, "int_key_last_push_local_id");
		// Push ids must increase: an id is shown only if it is above the last one recorded, which
		// is stored only on success.
		if (iPushID <= iLastPushLocalID)
			return;

		if (SendPushInfo(strFile, "push_info", "#1#", iPushID) == true)
		{
			GlobalMethod.SetSharedPreferencesInt(service, "int_key_last_push_local_id", iPushID);
		}
	}

	/**
	 * Returns true when the section needs no further attempts: it was shown, it has no usable date
	 * window, or its window has passed; false means it should be tried again later.
	 */
	private boolean SendPushInfo(String strFile, String strSection, String strPushMsg, int iPushServerLocalID)
	{
		// check login
		int iLoginFlag = PokerConf.GetValueInt("push_login_flag", strFile, strSection);
		if (iLoginFlag > 0)
		{
			if (service.iUserID == 0)
				return false;
		}

		// check if need net
		Date dtNow = new Date();
		int iNeedNet = PokerConf.GetValueInt("push_need_net", strFile, strSection);
		if (iNeedNet == 1)
		{
			if (GlobalMethod.CheckNetStatus(service) == false)
				return false;
		}

		// check if app run
		int iAppNoRun = PokerConf.GetValueInt("push_app_no_run", strFile, strSection);
		if (iAppNoRun > 0)
		{
			if (GlobalMethod.CheckIfAppRun(service))
				return false;
		}

		// check time
		String strBeginDate = PokerConf.GetValueStr("push_begin_date", strFile, strSection);
		String strEndDate = PokerConf.GetValueStr("push_end_date", strFile, strSection);
		// Dates shorter than five characters count as absent, so the section is reported as done
		// without showing anything.
		if (strBeginDate.length() < 5 || strEndDate.length() < 5)
			return true;

		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			Date dtBegin = sdFormat.parse(strBeginDate);
			Date dtEnd = sdFormat.parse(strEndDate);
			// Both comparisons are strict, so the exact begin and end instants fall outside the
			// window.
			if (dtNow.after(dtBegin) && dtNow.before(dtEnd))
			{
				// in [begin,end] ?
				int iUnloginDay = PokerConf.GetValueInt("push_unlogin_day", strFile, strSection);
				if (iUnloginDay > 0)
				{
					// dtLogin is used only in the log line below.
					Date dtLogin = new Date((long) service.tmLastLogin * 1000);
					
					long iLoginDay = service.tmLastLogin / 86400;
					long iNowDay = dtNow.getTime() / 1000 / 86400;
					
					long iGapDay = iNowDay - iLoginDay;
					System.out.println("dtLogin " + dtLogin+" "+iLoginDay+" "+iNowDay+" "+iUnloginDay+" "+service.tmLastLogin+" "+dtNow.getTime()/1000);
					// Example: with push_unlogin_day 3, login day 19670 and today 19672, the gap
					// is 2, so the push waits.
					if (iGapDay < iUnloginDay)
					{
						System.out.println("SendPushInfo:iGapDay="+iGapDay+",iUnloginDay="+iUnloginDay);
						
						return false; // not yet, check again later
					}
				}

				// get money header
				int iMinMoney = PokerConf.GetValueInt("push_min_money", strFile, strSection);
				// The maximum falls back to 99999999 when the key is absent.
				int iMaxMoney = PokerConf.GetValueInt("push_max_money", strFile, strSection, "99999999");

				boolean bMoneyRight = false;
				if (service.iUserMoney >= iMinMoney && service.iUserMoney <= iMaxMoney)
					bMoneyRight = true;

				if (!bMoneyRight)
					return false; // not in right money header

				String strTitle = PokerConf.GetValueStr("push_title", strFile, strSection);
				String strContent = PokerConf.GetValueStr("push_content", strFile, strSection);
				String strUrl = PokerConf.GetValueStr("push_url", strFile, strSection);
				// Values shorter than four characters are treated as no link.
				if (strUrl.length() < 4)
					strUrl = "";

				if (strTitle.length() > 0 && strContent.length() > 0)
				{
					service.ShowMsg(strTitle, strContent, strUrl, strPushMsg);
					return true;
				}

				return false;
			}
			// A time before the begin date falls through to false, so the section is checked again
			// later.
			if (dtNow.after(dtEnd))
			{
				// out of [begin,end], no need to push anymore
				return true;
			}
		} catch (ParseException e)
		{
			// A date that fails to parse also ends in false.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Read from metadata once and then kept for every later call.
	 */
	private static String strPushDownloadUrl = null;

	private boolean DownloadPushInfo()
	{
		System.out.println("YZDDZ-DownloadPushInfo :in ---- ");

		Date dtNow = new Date();
		int dtLastCheckPushDownload = GlobalMethod.GetSharedPreferencesInt(service, "int_key_last_check_push_download");
		// 21600 seconds is six hours since the last successful download.
		if ((dtNow.getTime() / 1000 - dtLastCheckPushDownload) < 21600)
			return false;

		service.GetUserInfo();
		if (GlobalMethod.CheckNetStatus(service) == false) // no network
			return false;

		String strSaveFile = GlobalMethod.GetSDResPath(service) + "/local_push.cf";
		if (strPushDownloadUrl == null){
			strPushDownloadUrl = GlobalMethod.getMetaStringValue(service,"poker_push_download_url");
		}
		if(strPushDownloadUrl == null){
			return false;
		}
		System.out.println("YZDDZ-DownloadPushInfo :" + strPushDownloadUrl);

		InputStream is = null;
		OutputStream os = null;
		try
		{
			System.out.println("YZDDZ-DownloadPushInfo :" + " download begin---");
			URL url = new URL(strPushDownloadUrl);
			URLConnection con = url.openConnection();
			is = con.getInputStream();
			byte[] bs = new byte[1024];
			int len;
			while ((len = is.read(bs)) != -1)
			{
				// The old file is deleted and reopened only when the first chunk arrives, so an
				// empty response leaves the existing file in place.
				if (os == null)
				{ // first read data
					File file = new File(strSaveFile);
					if (file.exists())
					{
						System.out.println("YZDDZ-DownloadPushInfo :" + " delete old file---");
						file.delete();
					}
					os = new FileOutputStream(strSaveFile);
				}
				os.write(bs, 0, len);
			}
			if (os != null)
				os.close();
			is.close();
			os = null;
			is = null;

			System.out.println("YZDDZ-DownloadPushInfo :" + " download ok---");

		} catch (IOException e)
		{
			System.out.println("YZDDZ-DownloadPushInfo :" + " IOException " + e.getMessage());
			if (os != null)
			{
				try
				{
					os.close();
				} catch (IOException e1)
				{
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException e1)
				{
				}

			}

			return false;
		}

		// Stored only after a successful download, so a failure is retried on the next call.
		dtLastCheckPushDownload = (int) (dtNow.getTime() / 1000);
		GlobalMethod.SetSharedPreferencesInt(service, "int_key_last_check_push_download", dtLastCheckPushDownload);

		return true;
	}
}
