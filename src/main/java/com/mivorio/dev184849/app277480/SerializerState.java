/*
 * Only PENDING lets load start; DONE and ERROR end a run.
 */
package com.mivorio.dev184849.app277480;

/**
 * Progress of a playlist serializer. CANCELLED is set from outside while it loads or saves.
 */
public enum SerializerState {
	PENDING,
	LOADING,
	SAVING,
	DONE,
	CANCELLED,
	ERROR
}
