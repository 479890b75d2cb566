/*
 * Reads version details from the session environment into static fields and shows a dialog chosen
 * by the download flag. Flag "0" reports that the app is current, "1" offers an update that the
 * user can cancel, and "2" shows an update dialog that cannot be cancelled. Confirming either
 * update clears a stored guide flag and starts a DownloadTask with the app name and the download
 * URL.
 */
package com.albeza.bpaybox.version.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.albeza.bpaybox.home.zft.R;
import com.albeza.bpaybox.pub.Session;
import com.albeza.bpaybox.utils.SharedPreStorageMgr;

public class VersionUpdate {

	private static final VersionUpdate intance = new VersionUpdate();
	
	public static VersionUpdate getIntance(){
		return intance;
	}

	private static String mDownloadUrl;
	private static String mVerDes;
	private static String mVerUpdateFlag;
	private static String mVersion;
	/******************************************************************************************
	 * 
	 * @Title: isUpdateVersion 
	 * @return void 返回类型 
	 * @param @param context 上下文对象
	 ******************************************************************************************/
	public static void isUpdateVersion(final Context context){
		// Any of these values may be null: a null flag skips every dialog, and a null description
		// or version is printed as "null" in the message.
		mVersion = Session.getSession().getEnv().get("ver_version");
		mVerDes = Session.getSession().getEnv().get("ver_verDesc");
		mVerUpdateFlag = Session.getSession().getEnv().get("ver_downFlag");
		mDownloadUrl = Session.getSession().getEnv().get("ver_downloadUrl");
		
		//判断是否为更新版本
		if (mVerUpdateFlag != null){
			// For flag "0", no dialog appears when the context's runtime class name contains
			// "LoginAct".
			if (mVerUpdateFlag.equals("0")){
				//是否为登录界面，否：弹出当前最新的版本提示框   是：登录界面不显示任何提示框
				if(context.getClass().toString().contains("LoginAct")){
					
				}else{
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle("温馨提示");
					dialog.setMessage("当前已是最新版本");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}
			}
			if (mVerUpdateFlag.equals("1")){
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("温馨提示");
				dialog.setMessage(mVerDes + ",版本"+mVersion);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//版本更新，将引导界面下次显示
						SharedPreStorageMgr.getIntance().saveBooleanValue("new_guide", context, "newguide_flag", false);
						// mDownloadUrl is read when the button is clicked, so another
						// isUpdateVersion call before the click changes the URL that is
						// downloaded.
						new DownloadTask(context).execute(context.getString(R.string.app_name_zh),mDownloadUrl);// 开启并检查新版本程序
					}
				});
				dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.create().show();
			}
			if(mVerUpdateFlag.equals("2")){
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle("温馨提示");
				dialog.setMessage(mVerDes + ",版本"+mVersion);
				dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//版本更新，将引导界面下次显示
						SharedPreStorageMgr.getIntance().saveBooleanValue("new_guide", context, "newguide_flag", false);
						new DownloadTask(context).execute(context.getString(R.string.app_name_zh),mDownloadUrl);// 开启并检查新版本程序
					}
				});
				// With no negative button and cancelling turned off, the confirm button is the
				// only way to close this dialog.
				dialog.setCancelable(false);
				dialog.create().show();
				
			}
		}
	}
	
}
