package com.renrara.parentsmanager;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
