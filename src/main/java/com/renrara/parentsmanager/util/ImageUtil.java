/*
 * Shrinks a photo on disk to a smaller JPEG: it reads only the image size, decodes at a reduced
 * sample size, then lowers quality in steps of 10 until the data is at most 100 KB or quality
 * reaches 10, and writes the bytes to dest.
 */
package com.renrara.parentsmanager.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具类
 * 
 */
public class ImageUtil {

	/** 压缩后的最大宽高 */
	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;

	/** 压缩后的最大文件大小(KB) */
	private static final int MAX_SIZE = 100;

	/**
	 * 按比例缩小图片并压缩质量,写入dest
	 * 
	 * @param src
	 *            原图路径
	 * @param dest
	 *            压缩后图片路径
	 * @param dir
	 *            压缩后图片所在文件夹
	 */
	public static void getimage(String src, String dest, String dir) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		int w = options.outWidth;
		int h = options.outHeight;
		int be = 1;
		// E.g. 2000 x 1500 is wider than 480, so be = (int)(2000 / 480) = 4; a square image
		// matches neither branch and keeps be 1.
		if (w > h && w > MAX_WIDTH) {
			be = (int) (w / MAX_WIDTH);
		} else if (w < h && h > MAX_HEIGHT) {
			be = (int) (h / MAX_HEIGHT);
		}
		if (be <= 0) {
			be = 1;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = be;
		Bitmap bitmap = BitmapFactory.decodeFile(src, options);
		// A file that cannot be decoded leaves dest untouched.
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// E.g. 300 KB at quality 100, 180 KB at 90, then 95 KB at 80 ends the loop; integer KB
		// division lets anything under 101 KB pass.
		while (baos.toByteArray().length / 1024 > MAX_SIZE && quality > 10) {
			baos.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		try {
			File destDir = new File(dir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(dest);
			baos.writeTo(out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
