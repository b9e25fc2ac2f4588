/*
 * Maps enum ordinals to fixed case numbers 1 to 3; any ordinal not listed stays 0.
 */
package com.mivorio.dev184849.app277480;

// Ordinal lookup tables for switch statements over ErrorType and RepeatMode
final class SwitchMapHolder {

	static final int[] ERROR_TYPE_CASES = new int[ErrorType.values ().length];
	static final int[] REPEAT_MODE_CASES;

	static {
		// Each entry is guarded by NoSuchFieldError, so a missing constant leaves that slot 0
		// instead of failing class initialization.
		try {
			ERROR_TYPE_CASES[ErrorType.ERROR_SAVING.ordinal ()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			ERROR_TYPE_CASES[ErrorType.ERROR_LOADING.ordinal ()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			ERROR_TYPE_CASES[ErrorType.ERROR_EXPANDING.ordinal ()] = 3;
		} catch (NoSuchFieldError e) {}
		// Sized from values() at initialization, so the array covers every constant.
		REPEAT_MODE_CASES = new int[RepeatMode.values ().length];
		try {
			REPEAT_MODE_CASES[RepeatMode.OFF.ordinal ()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal ()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal ()] = 3;
		} catch (NoSuchFieldError e) {}
	}

	SwitchMapHolder () {
	}

}
