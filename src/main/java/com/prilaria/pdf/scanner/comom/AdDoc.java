/*
 * Grid entry standing for an ad: it has id -1 and no name, image or parent, and only its class
 * survives a parcel.
 */
package com.prilaria.pdf.scanner.comom;

import android.os.Parcel;

import com.prilaria.pdf.scanner.ads.core.Ad;

/**
 * The ad entry of a grid. It travels in a parcel only as a marker: the ad itself stays behind.
 */
public class AdDoc extends Doc {
    public Ad ad;

    public AdDoc() {
        super(-1, null, null, null);
    }

    /**
     * Writes nothing, matching createFromParcel below, which reads nothing and returns a fresh
     * AdDoc whose ad is null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<AdDoc> CREATOR = new Creator<AdDoc>() {
        @Override
        public AdDoc createFromParcel(Parcel in) {
            return new AdDoc();
        }

        @Override
        public AdDoc[] newArray(int size) {
            return new AdDoc[size];
        }
    };
}
