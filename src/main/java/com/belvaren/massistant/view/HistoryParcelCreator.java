/*
 * Parcelable creator that rebuilds ViewUtil.History objects from a Parcel through History's Parcel
 * constructor, and allocates typed History arrays.
 */
package com.belvaren.massistant.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Restore ViewUtil.History from Parcel.
 */
final class HistoryParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel source) {
        return new ViewUtil.History(source);
    }

    @Override
    public final Object[] newArray(final int size) {
        return new ViewUtil.History[size];
    }
}
