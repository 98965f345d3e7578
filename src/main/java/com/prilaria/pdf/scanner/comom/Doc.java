/*
 * Immutable record of a document or of a page, a page holding its document as parentDoc; it goes
 * into a Parcel field by field, with the document nested inside each page.
 */
package com.prilaria.pdf.scanner.comom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A document (no parent) or one of its pages. image is relative to the app's files folder: a
 * page's own image, or a document's cover (its first page's image).
 */
public class Doc implements Parcelable {
    private long id;
    private String name;
    private String image;
    private Doc parentDoc;

    public Doc(long id, String name, String image, Doc parentDoc) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.parentDoc = parentDoc;
    }

    protected Doc(Parcel in) {
        // Java evaluates the arguments left to right, so the fields are read in the order
        // writeToParcel writes them: id, name, image, then parentDoc.
        this(in.readLong(), in.readString(), in.readString(), in.readParcelable(Doc.class.getClassLoader()));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public Doc getParentDoc() {
        return parentDoc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        // Nests the parent with the same flags; a document's parentDoc is null, so for a page the
        // nesting stops one level down.
        dest.writeParcelable(parentDoc, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Doc> CREATOR = new Creator<Doc>() {
        @Override
        public Doc createFromParcel(Parcel in) {
            return new Doc(in);
        }

        @Override
        public Doc[] newArray(int size) {
            return new Doc[size];
        }
    };
}
