/*
 * Names only the kind of failure; it carries no message or cause.
 */
package com.mivorio.dev184849.app277480;

/**
 * The playlist manager's error outcomes.
 */
public enum ErrorType {
	ERROR_SAVING,
	ERROR_LOADING,
	ERROR_EXPANDING
}
