package com.mivorio.dev184849.app277480;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
