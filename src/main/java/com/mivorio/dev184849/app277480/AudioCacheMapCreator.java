/*
 * Parcelable creator for AudioCacheMap: rebuilds an instance from a parcel through its package
 * constructor and allocates typed arrays of the requested size.
 */
package com.mivorio.dev184849.app277480;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel source)
    {
        return new AudioCacheMap(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new AudioCacheMap[size];
    }
}
