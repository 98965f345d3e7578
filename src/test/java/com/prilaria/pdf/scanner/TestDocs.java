/*
 * Test helper for Robolectric. add writes document and page rows straight into the app's database
 * through DocsPresenterImpl and creates or copies the page images into the files folder. item and
 * waitFor drive the main looper, so posted loads and callbacks from other threads settle before a
 * test asserts.
 */
package com.prilaria.pdf.scanner;

import android.content.ContentValues;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prilaria.pdf.scanner.docs.DocsPresenterImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts documents into the app's store the way the app's absent scanner would: rows and image
 * files under the files folder.
 */
public class TestDocs {
    /**
     * A document with one JPEG page per {width, height}; returns its id.
     */
    public static long add(String name, int[]... sizes) throws IOException {
        // Parent id 0 makes this a top-level document; the row id it returns becomes the parent_id
        // of every page.
        long id = insert(0, name, null);
        for (int[] size : sizes) {
            // A blank image; the tests rely only on its width and height.
            BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
            // createTempFile gives each page a unique name in the files folder. The row stores
            // only that name, which DocUtil.getPath resolves against the same folder.
            File file = File.createTempFile("page", ".jpg", App.get().getFilesDir());
            ImageIO.write(image, "jpg", file);
            insert(id, null, file.getName());
        }
        return id;
    }

    /**
     * A document of the given image files, copied into the files folder in list order.
     */
    public static long add(String name, List<Path> images) throws IOException {
        long id = insert(0, name, null);
        for (Path image : images) {
            // The original file name becomes the suffix, so the copy keeps its extension.
            File copy = File.createTempFile("page", image.getFileName().toString(), App.get().getFilesDir());
            Files.copy(image, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            insert(id, null, copy.getName());
        }
        return id;
    }

    private static long insert(long parentId, String name, String image) {
        // A new helper for each row is closed by try-with-resources, and no fragment is passed
        // because nothing is shown.
        try (DocsPresenterImpl store = new DocsPresenterImpl(App.get(), null)) {
            ContentValues values = new ContentValues();
            values.put("parent_id", parentId);
            values.put("name", name);
            values.put("image", image);
            // insert returns the new row id, or -1 when the row cannot be written.
            return store.getWritableDatabase().insert("docs", null, values);
        }
    }

    /**
     * The view of the grid's entry at position, after the main looper has run and the grid is laid out.
     */
    public static View item(RecyclerView grid, int position) {
        // Idling first lets any load posted to the main thread fill the adapter before layout.
        shadowOf(Looper.getMainLooper()).idle();
        // The forced 1080 by 1920 layout binds the holders. findViewHolderForAdapterPosition
        // returns null for a position that was not laid out, and itemView then throws.
        grid.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the main looper until done holds, for work that reports back from another thread.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms, roughly five seconds, and the final assert
        // then fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
