/*
 * Links DocsMainFragment's annotated fields to views in the given layout, and connects the bottom
 * bar's back and delete views to clickBottomBack and clickBottomDelete through debouncing click
 * listeners. Each lookup is a required one, so a missing view id fails at bind time. unbind
 * reverses all of this and may run only once.
 */
package com.prilaria.pdf.scanner.docs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.phototopdf.camerascanner.R;

public class DocsMainFragment_ViewBinding implements Unbinder {
    private DocsMainFragment         target;
    /**
     * The two click views are kept so unbind can detach their listeners.
     */
    private View                        bottomBackView;
    private View                        bottomDeleteView;

    public DocsMainFragment_ViewBinding( final DocsMainFragment target, View source ) {
        this.target = target;
        View view;
        target.mDataView = Utils.findRequiredViewAsType( source,  R.id.documents_data,  "field 'mDataView'" , RecyclerView.class);
        target.mBottomBarView = Utils.findRequiredView( source,  R.id.docs_bottombar,  "field 'mBottomBarView'" );
        target.mCountView = Utils.findRequiredViewAsType( source,  R.id.docs_bottombar_count,  "field 'mCountView'",  TextView.class);
        target.mEmptyBgView = Utils.findRequiredView( source,  R.id.empty_bg_layout,  "field 'mEmptyBgView'" );
        target.mBottomParentView = Utils.findRequiredView( source,  R.id.doc_parent_bottom,  "field 'mBottomParentView'" );
        target.mBottomChildView = Utils.findRequiredView( source,  R.id.doc_child_bottom,  "field 'mBottomChildView'" );
        target.mParentCountView = Utils.findRequiredViewAsType( source,  R.id.docs_parent_count,  "field 'mParentCountView'",  TextView.class);
        target.mParentCheckAll = Utils.findRequiredViewAsType( source,  R.id.check_all,  "field 'mParentCheckAll'",  ImageView.class);
        view = Utils.findRequiredView( source,  R.id.docs_bottombar_back,  "method 'clickBottomBack'" );
        bottomBackView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so one tap leads to one handler
        // call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickBottomBack();
            }
        });
        view = Utils.findRequiredView( source,  R.id.docs_bottombar_delete,  "method 'clickBottomDelete'" );
        bottomDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick( View v ) {
                target.clickBottomDelete();
            }
        });
    }

    @Override
    public void unbind() {
        DocsMainFragment target = this.target;
        // A second unbind throws instead of clearing bindings that are already gone.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDataView = null;
        target.mBottomBarView = null;
        target.mCountView = null;
        target.mEmptyBgView = null;
        target.mBottomParentView = null;
        target.mBottomChildView = null;
        target.mParentCountView = null;
        target.mParentCheckAll = null;

        // Clearing the listeners stops the views from holding the fragment through the click
        // handlers.
        bottomBackView.setOnClickListener(null);
        bottomBackView = null;
        bottomDeleteView.setOnClickListener(null);
        bottomDeleteView = null;
    }
}
