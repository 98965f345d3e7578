/*
 * Drives drag-to-reorder for the DocsAdapter grid through ItemTouchHelper. setChildMode turns
 * dragging on, each hop during a drag is passed to adapter.moveDoc, and adapter.onDragEnd runs
 * once the dragged view is released. Swipe is given no direction, so onSwiped is never reached.
 */
package com.prilaria.pdf.scanner.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.prilaria.pdf.scanner.docs.DocsAdapter;

/**
 * Long press and drag reorders a document's pages; the top-level list and the ad entry never move.
 */
public class DragTouchCallback extends ItemTouchHelper.Callback {
    private final DocsAdapter adapter;
    /**
     * False by default, so nothing can be dragged until setChildMode(true) is called.
     */
    private boolean childMode;

    public DragTouchCallback(DocsAdapter adapter) {
        this.adapter = adapter;
    }

    public void setChildMode(boolean childMode) {
        this.childMode = childMode;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // Zero flags means ItemTouchHelper never starts a drag for this holder: not in the
        // top-level list, and never for the ad entry.
        if (!childMode || holder.getItemViewType() == DocsAdapter.TYPE_AD) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Refusing a move onto the ad entry keeps it in its place while pages swap around it.
        if (to.getItemViewType() == DocsAdapter.TYPE_AD) {
            return false;
        }
        adapter.moveDoc(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        // Runs after the dragged view is released, so the adapter can handle the finished order
        // once rather than on every hop.
        adapter.onDragEnd();
    }
}
