/*
 * Stores documents and pages in one SQLite table and answers the view: the loads call showDocs and
 * deleteDocs calls onDocsDeleted, while saveOrder and rename write with no reply. Every call runs
 * its queries on the calling thread, and the view gets its answer before the call returns.
 */
package com.prilaria.pdf.scanner.docs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilaria.pdf.scanner.comom.AdDoc;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.util.DocUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The documents store: one table of documents (parent_id 0) and their pages (parent_id the
 * document's id, image relative to the files folder, sort the page's place).
 */
public class DocsPresenterImpl extends SQLiteOpenHelper implements DocsContract.DocsPresenter {
    private final DocsContract.DocsView view;

    public DocsPresenterImpl(Context context, DocsContract.DocsView view) {
        super(context, "docs.db", null, 1);
        this.view = view;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps a deleted id from being handed out again; parent_id and sort default
        // to 0, so a row is a top-level document and first in order unless they are set.
        db.execSQL("CREATE TABLE docs (id INTEGER PRIMARY KEY AUTOINCREMENT, parent_id INTEGER NOT NULL DEFAULT 0,"
                + " name TEXT, image TEXT, sort INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Top-level documents in id order, each with its first page's image as cover.
     */
    @Override
    public void loadDocs() {
        List<Doc> docs = new ArrayList<>();
        // The subquery takes each document's first page by sort, ties broken by the lower id; a
        // document with no pages gets a null cover.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT d.id, d.name, (SELECT p.image FROM docs p"
                + " WHERE p.parent_id = d.id ORDER BY p.sort, p.id LIMIT 1) FROM docs d WHERE d.parent_id = 0"
                + " ORDER BY d.id", null)) {
            while (c.moveToNext()) {
                docs.add(new Doc(c.getLong(0), c.getString(1), c.getString(2), null));
            }
        }
        view.showDocs(docs);
    }

    /**
     * The pages of doc in their saved order, each named after the document as it is now.
     */
    @Override
    public void loadChildDocs(Doc doc) {
        List<Doc> pages = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String id = String.valueOf(doc.getId());
        // The name is read again from the row, so a rename made since doc was parceled shows here;
        // if the row is gone, the name passed in is kept.
        try (Cursor parent = db.rawQuery("SELECT name FROM docs WHERE id = ?", new String[]{id});
             Cursor c = db.rawQuery("SELECT id, image FROM docs WHERE parent_id = ? ORDER BY sort, id",
                     new String[]{id})) {
            Doc current = new Doc(doc.getId(), parent.moveToFirst() ? parent.getString(0) : doc.getName(),
                    doc.getImage(), null);
            while (c.moveToNext()) {
                // Every page shares the one current Doc as parent, so each carries its document's
                // id and name when parceled.
                pages.add(new Doc(c.getLong(0), current.getName(), c.getString(1), current));
            }
        }
        view.showDocs(pages);
    }

    /**
     * Deletes each doc's row, its pages' rows and their image files, whether docs are pages or
     * documents.
     */
    @Override
    public void deleteDocs(boolean childMode, List<Doc> docs) {
        SQLiteDatabase db = getWritableDatabase();
        for (Doc doc : docs) {
            String[] args = {String.valueOf(doc.getId()), String.valueOf(doc.getId())};
            // For a document this matches its own row and all its pages; for a page it matches
            // just that row, since no row has a page as parent.
            try (Cursor c = db.rawQuery("SELECT id, image FROM docs WHERE id = ? OR parent_id = ?", args)) {
                while (c.moveToNext()) {
                    // Rows with a null image have no file to remove.
                    if (!c.isNull(1)) {
                        new File(DocUtil.getPath(new Doc(c.getLong(0), null, c.getString(1), null))).delete();
                    }
                }
            }
            // Rows go only after their files, matched by the same two ids as the query.
            db.delete("docs", "id = ? OR parent_id = ?", args);
        }
        view.onDocsDeleted(docs);
    }

    /**
     * Stores each page's place in docs, the ad entry left out.
     */
    @Override
    public void saveOrder(List<Doc> docs) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction: either every row gets its new place or, if an update throws, none does.
        db.beginTransaction();
        try {
            // Numbers run 0, 1, 2 over real entries only: [P5, ad, P2] stores sort 0 for P5 and
            // sort 1 for P2.
            int sort = 0;
            for (Doc doc : docs) {
                if (doc instanceof AdDoc) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("sort", sort++);
                db.update("docs", values, "id = ?", new String[]{String.valueOf(doc.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void rename(Doc doc, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        getWritableDatabase().update("docs", values, "id = ?", new String[]{String.valueOf(doc.getId())});
    }
}
