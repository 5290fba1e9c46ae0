package com.dranoro.arctictern;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
