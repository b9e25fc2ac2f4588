/*
 * Empty marker type; only code in this package can create one, through the byte constructor.
 */
package com.mivorio.dev184849.app277480;

public final class PrivateConstructorTag
{
    private PrivateConstructorTag()
    {
    }

    PrivateConstructorTag(byte unused)
    {
        this();
    }
}
