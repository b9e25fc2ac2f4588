/*
 * Focus events from AudioFocusHelper; canDuck is true only for can-duck losses.
 */
package com.mivorio.dev184849.app277480;

public interface AudioFocusCallback
{
    public void onFocusGained();
    public void onFocusLost(boolean canDuck);
}
