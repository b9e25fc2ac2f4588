/*
 * Rebuilds a Playlist from a parcel through its two-argument constructor, and makes typed Playlist
 * arrays of the requested size.
 */
package com.mivorio.dev184849.app277480;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        return new Playlist(in, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Playlist[size];
    }
}
