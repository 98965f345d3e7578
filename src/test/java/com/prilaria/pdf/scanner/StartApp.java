/*
 * Runs under Robolectric with native graphics on a fixed phone-sized screen. start fills the store
 * from the folder named by a system property, resolves and launches the activity the app declares
 * for the launcher, prints the title, the state of the empty background and each grid entry's
 * visible text, then renders the decor view to a PNG.
 */
package com.prilaria.pdf.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The README's start command: puts the documents of -Ddocs (one subfolder a document, its images a
 * page each, in name order) into the store, starts the launcher activity, prints the screen and
 * saves it as target/screen.png. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Without the property nothing is added to the store before launch.
        String folder = System.getProperty("docs", "");
        if (!folder.isEmpty()) {
            for (Path doc : list(Paths.get(folder))) {
                // Plain files at the top level are skipped; each subfolder's sorted file list
                // becomes that document's pages.
                if (Files.isDirectory(doc)) {
                    TestDocs.add(doc.getFileName().toString(), list(doc));
                }
            }
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(App.get().getPackageName());
        // Takes the first launcher match; get(0) throws if the manifest declares none.
        ResolveInfo info = App.get().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views have a size to draw at.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        View root = activity.getWindow().getDecorView();
        System.out.println("Title: " + activity.getTitle());
        View empty = root.findViewById(com.phototopdf.camerascanner.R.id.empty_bg_layout);
        System.out.println("Empty background: " + (empty.isShown() ? "shown" : "hidden"));
        RecyclerView grid = root.findViewById(com.phototopdf.camerascanner.R.id.documents_data);
        // Only children the RecyclerView has attached are printed, so entries below the screen do
        // not appear.
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("Grid entry " + i + ": " + texts(grid.getChildAt(i)));
        }
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory; the target folder must already exist, or
        // opening the stream fails.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static List<Path> list(Path folder) throws Exception {
        try (Stream<Path> paths = Files.list(folder)) {
            // Paths are sorted as strings, so page10.jpg comes before page2.jpg; name files with
            // the same number of digits to keep the intended order.
            return paths.sorted().collect(Collectors.toList());
        }
    }

    /**
     * Flattens a view to its text. A TextView gives its own text, a group joins its shown
     * children's non-empty texts with " | ", and any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                // Hidden children are skipped, so labels that are present but not visible never
                // print.
                if (!child.isEmpty() && group.getChildAt(i).isShown()) {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
