/*
 * Serializable base class that reads and writes a subclass's properties by name through
 * reflection. It builds an accessor name by upper-casing the first letter and adding a "get" or
 * "set" prefix; picture bitmaps instead use the name plus the suffix "BitMaP". Every lookup
 * swallows its exceptions, so a failed read returns null and a failed write changes nothing.
 */
package com.renrara.parentsmanager.domain;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseBean implements Serializable

{

	public String getPicPathByName(String fieldName)

	{
		String picPath = null;
		try {
			// An empty name makes charAt throw. That exception is caught, so the method returns
			// null. For example, "newPic" becomes "getNewPic".
			char firstLetter = Character.toUpperCase(fieldName.charAt(0));
			String getter = "get"
					+ firstLetter
					+ fieldName
							.substring(1, fieldName.length());
			// getMethod finds only public methods, including inherited ones, and here only one
			// with no parameters.
			Method method = this.getClass().getMethod(getter);
			// The cast requires the getter to return a String. For any other return type the
			// ClassCastException is caught and null is returned.
			picPath = (String) method.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picPath;
	}

	public Bitmap getPicBitmapByPicParamName(String picParamName) {
		Field field;
		Bitmap bitmap = null;
		try {
			// Reads the field named with the suffix added, e.g. "newPic" gives "newPicBitMaP".
			// getDeclaredField searches only the concrete class, not its superclasses. Because
			// setAccessible is not called, normal access checks apply, and any failure silently
			// leaves null.
			field = this.getClass().getDeclaredField(picParamName + "BitMaP");
			bitmap = (Bitmap) field.get(this);
		} catch (Exception e) {
		}
		return bitmap;
	}

	public void setPicBitmapByPicParamName(String picParamName,
			Bitmap picParamBitmap) {
		Method m;
		try {
			char firstLetter = Character.toUpperCase(picParamName.charAt(0));
			String setter = "set"
					+ firstLetter
					+ picParamName.substring(1, picParamName.length())
					+ "BitMaP";

			// Unlike the getter, the setter name is capitalised, e.g. "setNewPicBitMaP". It must
			// be public and take exactly one Bitmap parameter.
			m = this.getClass().getMethod(setter, Bitmap.class);

			m.invoke(this, picParamBitmap);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public Object getFieldByName(String fieldName)

	{
		Object result = null;
		try {
			char firstLetter = Character.toUpperCase(fieldName.charAt(0));
			String getter = "get"
					+ firstLetter
					+ fieldName
							.substring(1, fieldName.length());
			Method method = this.getClass().getMethod(getter);
			// Returns whatever the getter returns; a primitive result comes back boxed.
			result = method.invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setFieldByName(String fieldName, String fieldValue)

	{
		try {
			char firstLetter = Character.toUpperCase(fieldName.charAt(0));
			String setter = "set"
					+ firstLetter
					+ fieldName
							.substring(1, fieldName.length());
			// Only a public setter taking exactly one String matches. A setter for an int field is
			// not found, and the field stays unchanged.
			Method m = this.getClass().getMethod(setter,
					new Class[] { String.class });
			m.invoke(this, fieldValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
