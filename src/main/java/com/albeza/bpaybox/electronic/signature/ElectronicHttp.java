/*
 * Uploads a signature picture: the bitmap is compressed to PNG in memory and posted through
 * Http.sendPost to "/mer/signUpload.do" as the "signPic" part, named after the order id. A success
 * needs no handling and a failure is only logged.
 */
package com.albeza.bpaybox.electronic.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.albeza.bpaybox.http.Http;
import com.albeza.bpaybox.pub.action.Action;
import com.albeza.bpaybox.pub.map.AreaContext;
import com.albeza.bpaybox.utils.MyLogger;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * 发送数据
 */

public class ElectronicHttp {
	private static String ALBUM_PATH = Environment.getExternalStorageDirectory()+"/test.png";

	/**
	 * 上传签名图片
	 * @param context
	 * @param bitmap
	 * @param orderid
	 * @throws FileNotFoundException
	 */
	public static void UpLoad(Context context, Bitmap bitmap, String orderid) throws FileNotFoundException {

		File myFile = new File(ALBUM_PATH);

		try {
			// If the file at ALBUM_PATH is missing, opening it throws FileNotFoundException, which
			// leaves UpLoad before anything is sent. An IOException from close is only printed.
			new FileInputStream(myFile).close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 70.
		bitmap.compress(Bitmap.CompressFormat.PNG, 70, baos);

		byte[] bytearray = baos.toByteArray();

		RequestParams paramsAll = new RequestParams();

		// The part's file name is the order id plus ".png", so "123" sends "123.png".
		paramsAll.put("signPic", new ByteArrayInputStream(bytearray), orderid + ".png");

		// 开始发送
		Http.sendPost("/mer/signUpload.do", paramsAll, context, false,new Action() {
			// The success callback is empty, so a finished upload has no visible effect here.
			@Override
			public void execute(AreaContext ac) {
			}

			@Override
			public void errHandle(Exception e) {
				MyLogger.aLog().i("error="+e);
			}
		});

	}

}
