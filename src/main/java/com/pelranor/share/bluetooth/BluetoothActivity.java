package com.pelranor.share.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelranor.common.AndroidApi;

import java.io.File;

/*
 * 蓝牙分享:通过蓝牙发送游戏的安装包
 */
public class BluetoothActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (BluetoothAdapter.getDefaultAdapter() == null) {
			Toast.makeText(getApplicationContext(), "\u672c\u673a\u4e0d\u652f\u6301\u84dd\u7259", Toast.LENGTH_LONG).show();
			finish();
		} else {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("application/vnd.android.package-archive");
			sendIntent.setPackage("com.android.bluetooth");
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getPackageCodePath())));
			startActivityForResult(sendIntent, 11);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AndroidApi.nativeSendShareLogByPlatformType(AndroidApi.iShareType, resultCode == Activity.RESULT_OK ? 0 : 1);
		finish();
	}
}
