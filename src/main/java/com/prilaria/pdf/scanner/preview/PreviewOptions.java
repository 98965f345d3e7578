/*
 * Carries the preview's docs, a type and the tapped position between activities; the Builder fills
 * one instance and build returns it, and the parcel holds type, docs and position in that order.
 */
package com.prilaria.pdf.scanner.preview;

import android.os.Parcel;
import android.os.Parcelable;

import com.prilaria.pdf.scanner.comom.Doc;

import java.util.ArrayList;
import java.util.List;

/**
 * What the preview shows: the grid's docs (an ad entry included) and the position tapped.
 */
public class PreviewOptions implements Parcelable {
    private int type;
    private List<Doc> docs = new ArrayList<>();
    private int position;

    private PreviewOptions() {
    }

    public List<Doc> getDocs() {
        return docs;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        // writeList records each Doc's class, so an AdDoc comes back as an AdDoc and a page keeps
        // its nested parent.
        dest.writeList(docs);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PreviewOptions> CREATOR = new Creator<PreviewOptions>() {
        @Override
        public PreviewOptions createFromParcel(Parcel in) {
            PreviewOptions options = new PreviewOptions();
            options.type = in.readInt();
            // Read in the order written; readList appends into the list created with the instance.
            in.readList(options.docs, Doc.class.getClassLoader());
            options.position = in.readInt();
            return options;
        }

        @Override
        public PreviewOptions[] newArray(int size) {
            return new PreviewOptions[size];
        }
    };

    public static class Builder {
        private final PreviewOptions options = new PreviewOptions();

        public Builder setType(int type) {
            options.type = type;
            return this;
        }

        public Builder setDocs(List<Doc> docs) {
            // Copied, so later changes to the caller's list don't reach the options.
            options.docs = new ArrayList<>(docs);
            return this;
        }

        public Builder setPosition(int position) {
            options.position = position;
            return this;
        }

        public PreviewOptions build() {
            // Returns the same instance every time, so a setter called after build changes options
            // already built.
            return options;
        }
    }
}
