/*
 * Strategy that reorders the activities list in place, using the history list to do so.
 */
package com.mivorio.dev184849.app277480;

import java.util.List;

public interface ChoiceSorter {
	/**
	 * Both lists arrive in one call. The raw List types carry no element type.
	 */
	public void sort (List activities, List history);
}
