/*
 * Parcelable creator for AudioItem: rebuilds one from a parcel via its package constructor and
 * allocates typed arrays.
 */
package com.mivorio.dev184849.app277480;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel source)
    {
        return new AudioItem(source, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new AudioItem[size];
    }
}
