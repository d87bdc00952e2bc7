/*
 * Static helpers shared across screens: app version lookup, keyboard hiding, call and image-view
 * intents, rounded-corner bitmaps, regex input checks, date formatting, attachment path splitting
 * and decoding of JavaScript escape() text. None keeps state; each works only on its arguments and
 * the given Context or Activity.
 */
package com.renrara.parentsmanager.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renrara.parentsmanager.domain.AppValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 应用工具类
 * 
 */
public class AppUtil {

	/**
	 * 获取当前版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Stays "" if the package lookup fails, so callers get an empty string rather than null.
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 在数组最前面插入一项
	 * 
	 * @param array
	 * @param first
	 * @return
	 */
	public static String[] insertArray(String[] array, String first) {
		// E.g. ["b", "c"] with "a" gives ["a", "b", "c"]; an empty array gives just [first].
		String[] result = new String[array.length + 1];
		result[0] = first;
		System.arraycopy(array, 0, result, 1, array.length);
		return result;
	}

	/**
	 * 关闭软键盘
	 * 
	 * @param activity
	 */
	public static void closeInputMethod(Activity activity) {
		// peekDecorView returns null before the window has a decor view, in which case nothing is
		// done.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param context
	 * @param phone
	 */
	public static void call(Context context, String phone) {
		// ACTION_CALL dials at once without a confirm step and needs the CALL_PHONE permission;
		// phone is appended unencoded after "tel:".
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}

	/**
	 * 图片圆角
	 * 
	 * @param bitmap
	 * @param pixels
	 *            圆角半径
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// The rounded rectangle drawn above acts as a mask; SRC_IN keeps bitmap pixels only where
		// it is opaque, so the corners come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 字符长度,一个汉字2个字符
	 * 
	 * @param value
	 * @return
	 */
	public static int charLength(String value) {
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			// Each character in the basic CJK range counts 2 and any other 1, e.g. "ab中" gives 4;
			// a null value throws.
			if (String.valueOf(value.charAt(i)).matches("[\u4e00-\u9fa5]")) {
				length += 2;
			} else {
				length += 1;
			}
		}
		return length;
	}

	/**
	 * 只含汉字、字母、数字和下划线
	 * 
	 * @param value
	 * @return
	 */
	public static boolean noSpecialSymbol(String value) {
		// An empty string fails, because + needs at least one character.
		return value.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$");
	}

	/**
	 * 验证邮箱格式
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		return email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 验证手机号格式
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly eleven digits whose first is 1 and second is 3 to 9; spaces or a country
		// prefix make it fail.
		return mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 当前时间
	 * 
	 * @return
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/**
	 * 服务器时间(yyyy-MM-dd HH:mm...)加星期,如 2015-03-12 星期四 14:30
	 * 
	 * @param serverTime
	 * @return
	 */
	public static String getTimeWeek(String serverTime) {
		try {
			// Parsing reads only the leading yyyy-MM-dd HH:mm part, so trailing seconds are
			// ignored; unparseable input is returned unchanged.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(serverTime);
			return new SimpleDateFormat("yyyy-MM-dd EEEE HH:mm", Locale.CHINA).format(date);
		} catch (ParseException e) {
			return serverTime;
		}
	}

	/**
	 * 附件路径串(以;分隔)转为图片地址列表
	 * 
	 * @param attach
	 * @return
	 */
	public static ArrayList<String> picPathString2list(String attach) {
		ArrayList<String> urls = new ArrayList<String>();
		// The literal text "null" yields an empty list; blank segments from doubled or trailing
		// ';' are skipped, e.g. "a.jpg;;/b.jpg" gives picUrl + "/a.jpg" and picUrl + "/b.jpg".
		if ("null".equals(attach)) {
			return urls;
		}
		for (String path : attach.split(";")) {
			path = path.trim();
			if (!"".equals(path)) {
				urls.add(AppValues.picUrl + (path.startsWith("/") ? "" : "/") + path);
			}
		}
		return urls;
	}

	/**
	 * 解码javascript escape()编码的字符串(%XX 和 %uXXXX)
	 * 
	 * @param src
	 * @return
	 */
	public static String unescape(String src) {
		StringBuilder result = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			if (c == '%') {
				// The %uXXXX form is tried first so its hex digits are not read as a %XX escape,
				// e.g. "%u4E2D%41x" decodes to "中Ax"; a '%' without valid hex after it is copied
				// as is.
				if (i + 6 <= src.length() && src.charAt(i + 1) == 'u' && isHex(src.substring(i + 2, i + 6))) {
					result.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				if (i + 3 <= src.length() && isHex(src.substring(i + 1, i + 3))) {
					result.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			result.append(c);
			i++;
		}
		return result.toString();
	}

	private static boolean isHex(String value) {
		return value.matches("[0-9a-fA-F]+");
	}

	/**
	 * 查看图片
	 * 
	 * @param context
	 * @param position
	 * @param urls
	 */
	public static void imageBrower(Context context, int position, ArrayList<String> urls) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// position must be a valid index into urls or get throws; NEW_TASK lets a non-activity
		// Context start the viewer.
		intent.setDataAndType(Uri.parse(urls.get(position)), "image/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
