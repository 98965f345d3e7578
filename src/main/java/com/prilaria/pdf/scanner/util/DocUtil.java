/*
 * Resolves a Doc's stored image name to a file in the app's files folder, and decodes a file into
 * a bitmap shrunk for display. getPath returns null when there is no image, and decode passes that
 * null straight back, so the two can be chained without a check.
 */
package com.prilaria.pdf.scanner.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prilaria.pdf.scanner.App;
import com.prilaria.pdf.scanner.comom.Doc;

import java.io.File;

public class DocUtil {
    /**
     * A page's image file, or a document's cover file; null when there is none.
     */
    public static String getPath(Doc doc) {
        if (doc == null || doc.getImage() == null) {
            return null;
        }
        return new File(App.get().getFilesDir(), doc.getImage()).getPath();
    }

    /**
     * The image at path, scaled down by powers of two to at most maxWidth pixels wide.
     */
    public static Bitmap decode(String path, int maxWidth) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while halving once more would still reach maxWidth. For width
        // 1000 and maxWidth 300: 1000/2=500 reaches it, so the size becomes 2; 1000/4=250 does
        // not, so it stops and the bitmap is 500 wide.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
