/*
 * Checks one input rule per call on text read from an EditText, trimmed first. On failure each
 * method starts the given shake animation on the field and shows a short toast. Each returns true
 * only when its rule passes, so a caller can run them in turn and stop at the first false.
 * Username and password lengths are measured with AppUtil.charLength, while the email and mobile
 * checks rely on AppUtil predicates. The methods share no state.
 */
package com.renrara.parentsmanager.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 用户输入验证规则
 * 
 */
public class InputRule {

	/**
	 * 验证用户名规则 
	 * 
	 * @param 输入框控件
	 * @param shake
	 *            震动特效
	 * @return
	 */
	public static boolean userNameRule(Activity activity, EditText userNameEdText, Animation shake) {

		// Starts false, so every failing branch returns false without touching it.
		boolean result = false;
		String username = userNameEdText.getText().toString().trim();
		// The empty case is tested first, so it gets its own message and never reaches the length
		// checks.
		if ("".equals(username)) {
			userNameEdText.startAnimation(shake);
			Toast.makeText(activity, "账户名未填写", Toast.LENGTH_SHORT).show();
		} else {
			final int userNameLength = AppUtil.charLength(username);
			// The accepted range is 6 to 20 by charLength. For example, 5 fails here, 21 fails on
			// the next branch, and 6 to 20 goes on to the symbol check.
			if (userNameLength <= 5) {
				userNameEdText.startAnimation(shake);
				Toast.makeText(activity, "账户名至少6个字符,一个汉字2个字符", Toast.LENGTH_SHORT).show();
			} else if (userNameLength > 20) {
				userNameEdText.startAnimation(shake);
				Toast.makeText(activity, "账户名不能超过20个字符,一个汉字2个字符", Toast.LENGTH_SHORT).show();
			} else if (!AppUtil.noSpecialSymbol(username)) {
				userNameEdText.startAnimation(shake);
				Toast.makeText(activity, "账户名不能为特殊字符", Toast.LENGTH_SHORT).show();
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 验证密码规则
	 * 
	 * @param 输入框控件
	 * @param shake
	 *            震动特效
	 * @return
	 */
	public static boolean pwdRule(Activity activity, EditText pwdEdText, Animation shake) {

		boolean result = false;
		String pwd = pwdEdText.getText().toString().trim();
		// Accepted range is 6 to 50 by charLength. Any other value, including empty or all
		// spaces after trim, shows this toast.
		if (AppUtil.charLength(pwd) < 6 || AppUtil.charLength(pwd) > 50) {
			pwdEdText.startAnimation(shake);
			Toast.makeText(activity, "密码不能少于6位或超过50位", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 验证密码规则
	 * 
	 * @param 输入框控件
	 * @param shake
	 *            震动特效
	 * @return
	 */
	public static boolean surePwdRule(Activity activity, EditText pwdEdText, EditText surePwdEdText, Animation shake) {
		boolean result = false;
		String pwd = pwdEdText.getText().toString().trim();
		String surePwd = surePwdEdText.getText().toString().trim();
		// Both values are trimmed before the case-sensitive comparison, so "abc123 " and "abc123"
		// match. Only the confirm field shakes.
		if (!pwd.equals(surePwd)) {
			surePwdEdText.startAnimation(shake);
			Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 验证邮箱格式
	 * 
	 * @param 输入框控件
	 * @param shake
	 *            震动特效
	 * @return
	 */
	public static boolean emailRule(Activity activity, EditText emailEdText, Animation shake) {
		String email = emailEdText.getText().toString().trim();
		// The predicate's result is returned as is, and the toast appears only when it is false.
		boolean rst = AppUtil.isEmail(email);
		if (!rst) {
			emailEdText.startAnimation(shake);
			Toast.makeText(activity, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
		}
		return rst;
	}
	
	/**
	 * 验证手机号格式
	 * 
	 * @param 输入框控件
	 * @param shake
	 *            震动特效
	 * @return
	 */
	public static boolean mobileNubRule(Activity activity, EditText mobileEdText, Animation shake) {
		String mobileNO = mobileEdText.getText().toString().trim();
		boolean rst = AppUtil.isMobileNO(mobileNO);
		if (!rst) {
			mobileEdText.startAnimation(shake);
			Toast.makeText(activity, "手机号格式不正确", Toast.LENGTH_SHORT).show();
		}
		return rst;
	}
	
}
