// Stand-in for xUtils 2's BitmapUtils: the app only creates it, the pictures are shown with Universal Image Loader.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {
	public BitmapUtils(Context context) {
	}
}
