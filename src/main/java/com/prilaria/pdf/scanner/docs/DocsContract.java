/*
 * Pairs the grid view with its presenter: the presenter loads, deletes and reorders docs and
 * answers through showDocs and onDocsDeleted.
 */
package com.prilaria.pdf.scanner.docs;

import com.prilaria.pdf.scanner.comom.Doc;

import java.util.List;

public interface DocsContract {
    interface DocsView {
        void setPresenter(DocsPresenter presenter);

        void showDocs(List<Doc> docs);

        void onDocsDeleted(List<Doc> docs);
    }

    interface DocsPresenter {
        void loadDocs();

        void loadChildDocs(Doc doc);

        void deleteDocs(boolean childMode, List<Doc> docs);

        void saveOrder(List<Doc> docs);
    }
}
