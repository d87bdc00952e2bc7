/*
 * Paths and helpers for photos on external storage: SDPATH holds saved pictures under the
 * ParentsManager folder, and saveBitmap writes a bitmap there as a JPEG at quality 90.
 */
package com.renrara.parentsmanager.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件工具类
 * 
 */
public class FileUtils {

	/** 拍照图片文件夹 */
	public static final String SDPATH = Environment.getExternalStorageDirectory() + "/ParentsManager/photo/";

	/** 处理后图片文件夹 */
	public static final String FINISHSDPATH = Environment.getExternalStorageDirectory() + "/ParentsManager/";

	/**
	 * 是否有存储卡
	 * 
	 * @return
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 保存图片为 SDPATH + name + ".JPEG"
	 * 
	 * @param bm
	 * @param picName
	 */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				// Creates any missing parent folders; a file with the same name is overwritten.
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
