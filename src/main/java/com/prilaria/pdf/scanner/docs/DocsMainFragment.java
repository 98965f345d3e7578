/*
 * Shows documents in a three-column grid, either the top-level list or the children of parentDoc,
 * as chosen by the "children" argument. It supports a selection edit mode, confirmed deletion,
 * drag reordering and a native ad entry kept at index 0. A presenter must be set through
 * setPresenter. onResume then calls loadDocs, and the presenter replies through showDocs, which
 * merges any cached ad, creates or refreshes the adapter, notifies DocsListeners and attaches the
 * drag helper the first time. Adapter callbacks keep the selected count and the check-all state in
 * step. Deletes go to the presenter and come back through onDocsDeleted.
 */
package com.prilaria.pdf.scanner.docs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaria.pdf.scanner.ads.core.Ad;
import com.prilaria.pdf.scanner.ads.core.InterstitialAds;
import com.prilaria.pdf.scanner.ads.core.NativeAds;
import com.prilaria.pdf.scanner.analytics.Analytics;
import com.prilaria.pdf.scanner.analytics.PageRecord;
import com.prilaria.pdf.scanner.base.BaseFragment;
import com.prilaria.pdf.scanner.comom.AdDoc;
import com.prilaria.pdf.scanner.comom.Doc;
import com.prilaria.pdf.scanner.util.LogUtil;
import com.prilaria.pdf.scanner.util.VibrateUtil;
import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.preview.PreviewOptions;
import com.prilaria.pdf.scanner.system.LeIntent;
import com.prilaria.pdf.scanner.ui.PreviewActivity;
import com.prilaria.pdf.scanner.view.DragTouchCallback;
import com.prilaria.pdf.scanner.view.LeDialog;
import com.prilaria.pdf.scanner.view.LoadingDialog;
import com.phototopdf.camerascanner.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DocsMainFragment extends BaseFragment implements DocsContract.DocsView, DocsAdapter.DocsAdapterListener{

    @BindView( R.id.documents_data )
    RecyclerView mDataView;
    @BindView( R.id.docs_bottombar )
    View mBottomBarView;
    @BindView( R.id.docs_bottombar_count )
    TextView               mCountView;
    @BindView( R.id.empty_bg_layout )
    View                   mEmptyBgView;

    @BindView( R.id.doc_parent_bottom )
    View mBottomParentView;
    @BindView( R.id.doc_child_bottom )
    View mBottomChildView;
    @BindView( R.id.docs_parent_count )
    TextView mParentCountView;
    @BindView( R.id.check_all )
    ImageView mParentCheckAll;

    private DocsAdapter             adapter;
    private DocsContract.DocsPresenter presenter;
    private PdfShareHelper                 shareHelper;
    private DragTouchCallback               dragCallback;
    /**
     * The list handed to the adapter. It is changed in place by showDocs, loadAd and onAdClosed,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<Doc> docs;
    private Doc      parentDoc;
    /**
     * The delayed ad reload started by onAdClosed, disposed in onDestroy.
     */
    private Disposable adReload;
    /**
     * Guards the one-time creation of the drag callback and ItemTouchHelper in showDocs.
     */
    private boolean initialized = false;
    private boolean editMode;
    private boolean childMode;
    /**
     * These interstitials are deferred; the next onResume shows them and clears the flags.
     */
    private boolean sharePending  = false;
    private boolean previewPending  = false;


    public interface DocsListener {
        void onEditModeChanged(boolean editMode);
        void onDocsChanged(List<Doc> docs);
    }
    private LoadingDialog    progressOverlay;

    /**
     * Created on the first addListener call; null entries are skipped when notifying.
     */
    private List<DocsListener> listeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments must be read before setupBottomBar, because childMode decides which bottom bar
        // is shown.
        readArguments();
        View view = inflater.inflate( R.layout.fragment_docs_main, container, false );
        ButterKnife.bind( this, view );

        GridLayoutManager layoutManager = new GridLayoutManager( getActivity(), 3 );
        mDataView.setLayoutManager( layoutManager );
        mDataView.addItemDecoration( new DocsGridDividerDecoration() );
        progressOverlay = new LoadingDialog( getContext(), true );
        // Share results come back through onPanelToggled.
        shareHelper = new PdfShareHelper( getContext() , this :: onPanelToggled );
        setupBottomBar();

        return view;
    }

    /**
     * On success the interstitial waits for the next onResume. On failure it shows at once and
     * nothing is left pending.
     */
    private void onPanelToggled( boolean success ) {
        sharePending = true;
        if ( !success ) {
            sharePending = false;
            InterstitialAds.show( getContext(), "16763_12527" );
        }
    }

    private void setupBottomBar() {
        // Child mode shows the child bar. Parent mode shows the parent bar, whose count text
        // doubles as the delete button and whose icon selects all.
        if(childMode) {
            mBottomBarView.setBackgroundColor(getResources().getColor(R.color.color_doc_bottom_child_bar));
            mBottomParentView.setVisibility(View.GONE);
            mBottomChildView.setVisibility(View.VISIBLE);
        } else {
            mBottomBarView.setBackgroundColor(getResources().getColor(R.color.color_doc_bottom_bar));
            mBottomParentView.setVisibility(View.VISIBLE);
            mBottomChildView.setVisibility(View.GONE);
            mParentCountView.setOnClickListener(this :: onDeleteButtonClicked);
            mParentCheckAll.setOnClickListener(this :: onCheckAllClicked);
        }
    }

    private void onDeleteButtonClicked(View view) {
        clickBottomDelete();
    }

    private void onCheckAllClicked(View view) {
        selectAll();
    }

    private void readArguments() {
        Bundle args = getArguments();
        if ( args != null ) {
            // Without arguments, childMode stays false and parentDoc stays null, so the top-level
            // list is loaded.
            childMode = args.getBoolean( "children", false );
            parentDoc = args.getParcelable( "doc" );
        }
    }


    @Override
    public void onResume() {
        // Pending interstitials are shown before the super call and before the reload.
        if(previewPending) {
            previewPending = false;
            InterstitialAds.show(getContext() , "16763_98033");
        }
        if ( sharePending ) {
            sharePending = false;
            InterstitialAds.show(getContext() , "16763_12527");
        }
        super.onResume();
        // The list is reloaded on every resume, so changes made in other screens show up on
        // return.
        loadDocs();
    }

    private void loadDocs() {
        // Before setPresenter is called nothing loads; the next onResume tries again.
        if ( presenter == null ) {
            return;
        }
        if ( childMode ) {
            presenter.loadChildDocs(parentDoc);
        } else {
            presenter.loadDocs();
        }
    }

    @Override
    public void setPresenter( DocsContract.DocsPresenter presenter ) {
        this.presenter = presenter;
    }

    public void loadAd() {
        NativeAds.load( getActivity() , "14593_99200" , new NativeAds.Listener() {
            @Override
            public void onAdLoaded( Ad ad ) {
                String placementId = ad.getPlacementId();
                LogUtil.d(tag , "onAdLoaded:" + placementId);
                // Only the grid placement's ad is inserted. If an AdDoc is already in the list the
                // new ad is dropped, which keeps at most one ad entry from this path.
                if ( placementId.equals( "14593_99200" ) ) {
                    if(docs == null) {
                        docs = new ArrayList<>();
                    }
                    for ( Doc doc : docs ) {
                        if ( doc instanceof AdDoc ) {
                            LogUtil.d(tag , "onAdLoaded: return ");
                            return;
                        }
                    }
                    if ( getHostActivity() == null ) {
                        return;
                    }
                    AdDoc adDoc = new AdDoc();
                    adDoc.ad = ad;
                    // The ad goes to index 0, the only place showDocs looks when keeping it across
                    // reloads.
                    docs.add( 0 , adDoc );
                    if ( adapter != null ) {
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyView();
                }
            }
        } );
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode( boolean editMode ) {
        // Repeated calls with the same value do nothing, so listeners hear only real changes.
        if ( editMode == this.editMode ) {
            return;
        }
        this.editMode = editMode;
        if ( adapter != null ) {
            adapter.setSelectMode( editMode );
        }
        if(childMode) {
            // Entering or leaving edit mode resets the visible count to 0 for whichever bar is
            // active.
            mCountView.setText( String.valueOf( 0 ) );
            mCountView.setTextColor(getResources().getColor(R.color.textBlack));
        } else {
            mParentCountView.setText( String.valueOf( 0 ) );
        }
        // The bottom bar is visible only while editing.
        mBottomBarView.setVisibility( this.editMode ? View.VISIBLE : View.GONE );
        if ( listeners != null ) {
            for ( DocsListener listener : listeners ) {
                if ( listener != null ) {
                    listener.onEditModeChanged( this.editMode );
                }
            }
        }
        updateDragState();
    }


    public void selectAll() {
        if ( adapter != null ) {
            adapter.selectAll();
        }
    }

    @OnClick
    public void clickBottomBack() {
        setEditMode( false );
        if(childMode) {
            Analytics.getInstance().logEvent("doc_edit_back");
        } else {
            Analytics.getInstance().logEvent("main_docedit_back");
        }
    }

    @OnClick
    void clickBottomDelete() {
        if ( adapter == null ) {
            return;
        }
        // Maps selected ids back to Doc objects, skipping ad entries. Ids with no matching doc are
        // dropped; for example, selected ids [5, 9] where only doc 5 exists give one doc.
        List<Long> selection = adapter.getSelectedIds();
        if ( selection == null ) {
            return;
        }
        List<Doc> selected = new ArrayList<>( selection.size() );
        for ( long id : selection ) {
            for ( Doc doc : docs ) {
                if ( doc instanceof AdDoc ) {
                    continue;
                }
                if ( doc.getId() == id ) {
                    selected.add( doc );
                    break;
                }
            }
        }
        // With nothing to delete, or no context, no dialog is shown.
        if ( selected.isEmpty() ) {
            return;
        }
        if ( getContext() == null ) {
            return;
        }
        if(childMode) {
            Analytics.getInstance().logEvent("doc_edit_delete");
        } else {
            Analytics.getInstance().logEvent("main_docedit_delete");
        }
        LeDialog dialog = new LeDialog( getContext() );
        dialog.setMessage( R.string.doc_delete_prompt_text );
        dialog.setConfirmText( R.string.delete );
        // Deletion runs only after confirmation. The presenter reports back through
        // onDocsDeleted.
        dialog.setListener( new LeDialog.Listener() {
            @Override
            public void onConfirm( String inputValue ) {
                if ( presenter == null ) {
                    return;
                }
                presenter.deleteDocs( childMode , selected );
            }

            @Override
            public void onCancel() {
            }
        } );
        dialog.show();
    }

    @Override
    public void showDocs( List<Doc> docs ) {
        // In child mode the screen title is taken from the first document's name.
        if(childMode && docs != null && !docs.isEmpty()) {

            Doc doc0 = docs.get(0);
            if(doc0 != null) {
                updateTitle(doc0.getName());
            }
        }

        if ( this.docs == null ) {
            this.docs = new ArrayList<>();
        }
        // The ad survives a reload only if it sits at index 0 and NativeAds still holds an ad for
        // the placement.
        AdDoc adDoc = null;
        if ( this.docs.size() > 0 ) {
            Doc doc = this.docs.get( 0 );
            if ( doc instanceof AdDoc ) {
                adDoc = (AdDoc) doc;
            }
        }
        // The list is cleared and refilled in place rather than replaced, so the adapter keeps
        // holding the same list object.
        this.docs.clear();
        if ( adDoc != null && NativeAds.getCached("14593_99200") != null ) {
            this.docs.add( adDoc );
        }
        this.docs.addAll( docs );
        if ( adapter == null ) {
            adapter = new DocsAdapter( getActivity(), this.docs, childMode , this );
            mDataView.setAdapter( adapter );
        } else {
            adapter.setDocs( this.docs );
            adapter.notifyDataSetChanged();
        }

        if ( listeners != null ) {
            for ( DocsListener listener : listeners ) {
                if ( listener != null ) {
                    // Listeners get the presenter's list, which never contains the kept ad entry.
                    listener.onDocsChanged( docs );
                }
            }
        }

        updateEmptyView();
        // The drag callback needs the adapter, so it is built on the first showDocs; later calls
        // only refresh data.
        if ( !initialized ) {
            dragCallback = new DragTouchCallback( adapter );
            updateDragState();
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper( dragCallback );

            itemTouchHelper.attachToRecyclerView( mDataView );
            initialized = true;
        }
    }

    private void updateEmptyView() {
        // An ad entry alone counts as content and hides the empty background.
        if ( this.docs == null || this.docs.isEmpty() ) {
            if ( mEmptyBgView != null ) {
                mEmptyBgView.setVisibility( View.VISIBLE );
            }
        } else {
            if ( mEmptyBgView != null ) {
                mEmptyBgView.setVisibility( View.GONE );
            }
        }
    }

    private void updateDragState() {
        if ( dragCallback != null ) {
            dragCallback.setChildMode( childMode );
        }
    }

    @Override
    public void onDocsDeleted( List<Doc> docs ) {
        if(childMode) {
            Analytics.getInstance().logEvent("doc_edit_deletesure");
        } else {
            Analytics.getInstance().logEvent("main_docedit_deletesure");
        }
        // Edit mode ends before the reload so the new list is not shown in selection mode.
        setEditMode( false );
        loadDocs();
    }

    @Override
    public void openDoc( Doc doc ) {
        if ( childMode ) {
            Analytics.getInstance().logEvent("editor_page_show", new PageRecord("editor_page_show", 2));
            Analytics.getInstance().logEvent("doc_photo_click");
            Intent intent = new LeIntent( getActivity(), PreviewActivity.class );
            // The position is the index in docs, which includes the ad entry at 0 when one is
            // present.
            intent.putExtra( "TO_PREVIEW_OPTIONS",
                             new PreviewOptions.Builder().setType(1)
                                                         .setDocs( docs )
                                                         .setPosition( docs.indexOf( doc ) )
                                                         .build() );
            // Request code 20 is the only one onActivityResult handles.
            startActivityForResult( intent , 20 );
        } else {
            Intent intent = new LeIntent( getActivity(), DocChildrenActivity.class );
            Analytics.getInstance().logEvent("main_doc_click");
            intent.putExtra( "doc", doc );
            startActivity( intent );
        }
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if ( resultCode != Activity.RESULT_OK ) {
            return;
        }
        if ( data != null && requestCode == 20 ) {
            // The preview screen reports a deletion with pre_delete_doc, which triggers a reload.
            // A new_name is passed on only when the host is a DocChildrenActivity.
            boolean preDeleteDoc = data.getBooleanExtra( "pre_delete_doc" , false );
            if ( preDeleteDoc ) {
                loadDocs();
            }
            String newName = data.getStringExtra( "new_name" );
            if ( !TextUtils.isEmpty( newName ) ) {
                Activity activity = getHostActivity();
                if(activity instanceof DocChildrenActivity) {
                    ((DocChildrenActivity)activity).updateName(newName);
                }
            }
        }
    }

    @Override
    public void onDocSelected(Doc doc) {
        updateCountView();
        if(docs != null && docs.size() > 0) {
            // Ad entries are left out of the count. For example, 1 ad plus 4 docs gives realSize
            // 4, so selecting 4 turns check-all on.
            int realSize = docs.size();
            for ( Doc d : docs ) {
                if ( d instanceof AdDoc ) {
                    realSize --;
                }
            }
            if(realSize == adapter.getSelectedIds().size()) {
                setCheckAllSelected(true);
            }
        }
    }

    @Override
    public void onDocsSelected(List<Doc> docs) {
        updateCountView();
        // A bulk selection always marks check-all as selected.
        setCheckAllSelected(true);
    }

    @Override
    public void onDocUnselected(Doc doc) {
        updateCountView();
        // Unselecting any one doc clears check-all if it was set.
        if(mParentCheckAll.isSelected()) {
            setCheckAllSelected(false);
        }
    }

    @Override
    public void onSelectionCleared() {
        updateCountView();
        setCheckAllSelected(false);
    }

    @Override
    public void onDocLongClicked() {
        // This is ignored while already editing, so VibrateUtil.vibrate runs once per edit
        // session.
        if(editMode) {
            return;
        }
        VibrateUtil.vibrate();
        setEditMode(true);
    }

    private void updateCountView() {
        if(adapter == null) {
            return;
        }
        // Counts above 99 show as "99+" with a superscript plus. In child mode the text also
        // shrinks from 15 to 9 and changes colour once anything is selected.
        int selectedSize = adapter.getSelectedIds() == null ? 0 : adapter.getSelectedIds().size();
        if(childMode) {
            mCountView.setTextColor(getResources().getColor(selectedSize == 0 ? R.color.textBlack : R.color.color_edit_select_count));
            if ( selectedSize > 99 ) {
                mCountView.setTextSize(9);
            } else {
                mCountView.setTextSize(15);
            }
            mCountView.setText(
                    selectedSize > 99 ? Html.fromHtml( "99<sup>+</sup>" ) : String.valueOf( selectedSize ) );
        } else {
            mParentCountView.setText(selectedSize > 99 ? Html.fromHtml( "99<sup>+</sup>" ) : String.valueOf( selectedSize ));
        }

    }

    private void setCheckAllSelected(boolean checked) {
        mParentCheckAll.setSelected(checked);
    }

    @Override
    public void onDocsReordered() {
        if(presenter == null) {
            return;
        }
        // The saved order is the current docs list, including any ad entry at index 0.
        presenter.saveOrder(docs);
    }

    @Override
    public void onAdClosed() {
        if(docs == null) {
            docs = new ArrayList<>();
        }
        // Only the first AdDoc is removed before the list is refreshed.
        Iterator<Doc> iterator = docs.iterator();
        while (iterator.hasNext()) {
            Doc next = iterator.next();
            if(next instanceof AdDoc) {
                iterator.remove();
                break;
            }
        }
        if ( adapter != null ) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
        // reload the ad on the main thread after one second
        adReload = Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDelayElapsed);
    }

    private void onDelayElapsed(Long aLong) throws Exception {
        loadAd();
    }


    /**
     * Duplicates are allowed: a listener added twice is called twice, and removeListener drops one
     * occurrence.
     */
    public void addListener( DocsListener listener) {
        if ( listeners == null ) {
            listeners = new ArrayList<>();
        }
        listeners.add( listener );
    }
    public void removeListener( DocsListener listener) {
        if ( listeners == null ) {
            return;
        }
        listeners.remove( listener );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs after super.onDestroy: the overlay is dismissed, PdfManager work is
        // cancelled, the pending ad reload is disposed, and both interstitial placements are
        // released.
        if ( progressOverlay != null ) {
            progressOverlay.dismiss();
        }
        PdfManager.cancel();
        if ( adReload != null ) {
            adReload.dispose();
        }
        InterstitialAds.release( "16763_12527" );
        InterstitialAds.release( "16763_98033" );
    }
}
