/*
 * AudioService passes MANUAL for a NEXT request and AUTOMATIC when a track completes.
 */
package com.mivorio.dev184849.app277480;

/**
 * Why a playlist moves to another track: a user request (MANUAL) or the end of a track
 * (AUTOMATIC). Only an automatic advance repeats a single track.
 */
public enum AdvanceMode {
	MANUAL,
	AUTOMATIC
}
