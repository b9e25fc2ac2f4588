/*
 * One queued icon request: an index into the icon array and the callback that receives the
 * drawable.
 */
package com.mivorio.dev184849.app277480;

final class IconLoadRequest
{
    public int iconId;
    public DrawableCallback callback;

    final ActivityIconLoader owner;

    private IconLoadRequest(ActivityIconLoader source)
    {
        owner = source;
    }

    IconLoadRequest(ActivityIconLoader source, byte unused)
    {
        this(source);
    }
}
