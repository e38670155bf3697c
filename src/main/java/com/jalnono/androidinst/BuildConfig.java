package com.jalnono.androidinst;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
