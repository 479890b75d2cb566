/*
 * Downloads an installer file on a background thread and passes it to the system installer.
 * execute takes the file name without .apk, then the download URL. onPreExecute shows a progress
 * dialog that cannot be cancelled. doInBackground writes the response into Constants.APP_APK.
 * onPostExecute closes the dialog, then either shows a failure toast or starts an ACTION_VIEW
 * intent for the package.
 */
package com.albeza.bpaybox.version.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.albeza.bpaybox.custom.view.MyToast;
import com.albeza.bpaybox.utils.Constants;
import com.albeza.bpaybox.utils.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到Constants.APP_APK，完成后交给系统安装
 * 参数：应用中文名，下载地址
 */
public class DownloadTask extends AsyncTask<String, Integer, File> {

	private Context mContext;
	private ProgressDialog mProgressDialog;

	public DownloadTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("正在下载新版本...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			File dir = new File(Constants.APP_APK);
			// Creates the directory when absent; an existing directory is left as is.
			dir.mkdirs();
			File file = new File(dir, params[0] + ".apk");
			HttpURLConnection conn = (HttpURLConnection) new URL(params[1]).openConnection();
			// Only the connection step has a 20-second limit.
			conn.setConnectTimeout(20000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len;
			// Copies in 4 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			return file;
		} catch (Exception e) {
			MyLogger.aLog().i("下载失败:" + e);
			// Any exception, including one part way through the copy, returns null, which
			// onPostExecute reports as a failed download.
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		mProgressDialog.dismiss();
		if (file == null) {
			MyToast.showToast(mContext, "下载失败，请稍后重试");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
