/*
 * Binds a list of docs, which may hold one AdDoc, to a RecyclerView grid and reports every open,
 * selection change, drag and ad dismissal to a DocsAdapterListener. In select mode a tap toggles
 * the doc's id in selectedIds instead of opening it. moveDoc reorders the given list in place
 * while dragging, so its owner sees the same order, and onDragEnd reports the change once.
 */
package com.prilaria.pdf.scanner.docs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaria.pdf.scanner.comom.AdDoc;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.util.DocUtil;
import com.phototopdf.camerascanner.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows the fragment's own list: each doc with its image and name (and a check in select mode),
 * the AdDoc entry as an ad with a close control.
 */
public class DocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_DOC = 0;
    public static final int TYPE_AD = 1;

    public interface DocsAdapterListener {
        void openDoc(Doc doc);

        void onDocSelected(Doc doc);

        void onDocsSelected(List<Doc> docs);

        void onDocUnselected(Doc doc);

        void onSelectionCleared();

        void onDocLongClicked();

        void onDocsReordered();

        void onAdClosed();
    }

    private final Context context;
    private final DocsAdapterListener listener;
    /**
     * Holds ids, not Doc objects, in the order they were picked; getSelectedIds hands out a copy
     * in that order.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    private List<Doc> docs;
    private boolean selectMode;
    /**
     * Set by any moveDoc call and cleared by onDragEnd, so a drag that never moved anything
     * reports no reorder.
     */
    private boolean moved;

    public DocsAdapter(Context context, List<Doc> docs, boolean childMode, DocsAdapterListener listener) {
        this.context = context;
        this.docs = docs;
        this.listener = listener;
    }

    public void setDocs(List<Doc> docs) {
        this.docs = docs;
    }

    /**
     * Every change of mode starts with nothing selected.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        // Clearing here does not call onSelectionCleared; resetSelection is the path that tells
        // the listener.
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void resetSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
        listener.onSelectionCleared();
    }

    public void selectAll() {
        // The ad entry is never selectable, so it is left out of both the id set and the list
        // handed to onDocsSelected.
        List<Doc> all = new ArrayList<>();
        for (Doc doc : docs) {
            if (!(doc instanceof AdDoc)) {
                selectedIds.add(doc.getId());
                all.add(doc);
            }
        }
        notifyDataSetChanged();
        listener.onDocsSelected(all);
    }

    public List<Long> getSelectedIds() {
        return new ArrayList<>(selectedIds);
    }

    /**
     * Moves a doc while it is dragged; the drop reports the new order once, in onDragEnd.
     */
    public void moveDoc(int from, int to) {
        // Remove, then insert: moving 0 to 2 in [A, B, C] gives [B, C] after the remove and [B, C,
        // A] after the insert, the order notifyItemMoved(0, 2) shows.
        docs.add(to, docs.remove(from));
        notifyItemMoved(from, to);
        moved = true;
    }

    public void onDragEnd() {
        if (moved) {
            moved = false;
            listener.onDocsReordered();
        }
    }

    @Override
    public int getItemCount() {
        return docs == null ? 0 : docs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return docs.get(position) instanceof AdDoc ? TYPE_AD : TYPE_DOC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ads and docs are separate view types, so a recycled doc view is never bound to the ad
        // entry, or the other way round.
        int layout = viewType == TYPE_AD ? R.layout.item_ad : R.layout.item_doc;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Doc doc = docs.get(position);
        View view = holder.itemView;
        // Ad views get no click or long-click handler, so the ad can't be opened or selected.
        if (doc instanceof AdDoc) {
            // The fragment takes the entry out of the shared list and redraws the grid.
            view.findViewById(R.id.ad_close).setOnClickListener(v -> listener.onAdClosed());
            return;
        }
        ((ImageView) view.findViewById(R.id.doc_image)).setImageBitmap(DocUtil.decode(DocUtil.getPath(doc), 240));
        ((TextView) view.findViewById(R.id.doc_name)).setText(doc.getName());
        View check = view.findViewById(R.id.doc_check);
        check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        check.setSelected(selectedIds.contains(doc.getId()));
        view.setOnClickListener(v -> onDocClicked(doc));
        view.setOnLongClickListener(v -> {
            listener.onDocLongClicked();
            return true;
        });
    }

    private void onDocClicked(Doc doc) {
        if (!selectMode) {
            listener.openDoc(doc);
            return;
        }
        // indexOf finds the doc by identity, since Doc does not override equals; the redraw
        // updates its check mark.
        notifyItemChanged(docs.indexOf(doc));
        // remove returns true only if the id was selected, so one call both tests and clears: the
        // first tap selects, the second unselects.
        if (selectedIds.remove(doc.getId())) {
            listener.onDocUnselected(doc);
        } else {
            selectedIds.add(doc.getId());
            listener.onDocSelected(doc);
        }
    }
}
