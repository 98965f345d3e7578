/*
 * Shows a three-column grid of documents, or the pages of one parent document when the arguments
 * ask for child mode, and handles selecting, deleting, reordering, sharing and exporting them as a
 * PDF. Each resume asks the presenter for data, and the presenter answers through showDocs.
 * showDocs refills one list that the adapter also holds, keeps a native ad item at index 0 while
 * that ad is still cached, and notifies registered listeners. setPresenter must be called before
 * onResume, or nothing loads. Flags set when leaving for the share panel or the PDF viewer make
 * onResume show an interstitial on return.
 */
package com.prilaria.pdf.scanner.docs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import com.prilaria.pdf.scanner.pdf.PdfCreator;
import com.prilaria.pdf.scanner.pdf.PdfManager;
import com.prilaria.pdf.scanner.pdf.PdfTask;
import com.prilaria.pdf.scanner.prefs.Prefs;
import com.prilaria.pdf.scanner.preview.PreviewOptions;
import com.prilaria.pdf.scanner.system.LeIntent;
import com.prilaria.pdf.scanner.ui.PreviewActivity;
import com.prilaria.pdf.scanner.util.DocUtil;
import com.prilaria.pdf.scanner.util.LogUtil;
import com.prilaria.pdf.scanner.util.ToastUtil;
import com.prilaria.pdf.scanner.util.VibrateUtil;
import com.prilaria.pdf.scanner.view.DragTouchCallback;
import com.prilaria.pdf.scanner.view.LeDialog;
import com.prilaria.pdf.scanner.view.LoadingDialog;
import com.phototopdf.camerascanner.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DocsFragment extends BaseFragment implements DocsAdapter.DocsAdapterListener, DocsContract.DocsView {

    @BindView(R.id.documents_data)
    RecyclerView mDataView;

    @BindView(R.id.docs_bottombar)
    View mBottomBarView;

    @BindView(R.id.docs_bottombar_count)
    TextView mCountView;

    @BindView(R.id.empty_bg_layout)
    View mEmptyBgView;

    @BindView(R.id.docs_bottombar_back)
    ImageView mBackView;

    private DocsContract.DocsPresenter presenter;
    private DocsAdapter adapter;
    /**
     * Read from the "children" argument; it chooses which presenter load runs, which analytics
     * names are logged and what openDoc launches.
     */
    private boolean childMode;
    private boolean selectMode;
    /**
     * Parent document in child mode; its name becomes the PDF file name and the share title.
     */
    private Doc doc;
    /**
     * Shared with the adapter and refilled in place by showDocs; index 0 may hold an AdDoc.
     */
    private List<Doc> docs;
    private LoadingDialog progressDialog;
    private Disposable adReload;
    private PdfShareHelper shareHelper;
    private DragTouchCallback touchCallback;
    /**
     * Guards showDocs so the ItemTouchHelper is attached to the grid only once.
     */
    private boolean touchAttached = false;
    /**
     * Set when the user leaves for the share panel or the PDF viewer, so onResume shows the
     * matching interstitial on return.
     */
    private boolean sharePending = false;
    private boolean previewPending = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before anything loads, so childMode and doc are set by the time onResume calls
        // loadDocs.
        readArguments();
        View view = inflater.inflate(R.layout.fragment_docs, container, false);
        ButterKnife.bind(this, view);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mDataView.setLayoutManager(layoutManager);
        mDataView.addItemDecoration(new DocsGridDividerDecoration());
        progressDialog = new LoadingDialog(getContext(), true);
        shareHelper = new PdfShareHelper(getContext(), selected -> onPanelToggled(selected));

        // Tint the back icon white
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.abc_ic_back);
        // A copy of the same size and config is drawn with SRC_IN, which keeps each pixel's alpha
        // but paints it white; the source is recycled because only the copy is shown.
        Bitmap newIcon = Bitmap.createBitmap(icon.getWidth(),icon.getHeight(),icon.getConfig());
        Canvas c = new Canvas(newIcon);
        Paint p = new Paint();
        p.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        c.drawBitmap(icon,0,0,p);
        icon.recycle();
        mBackView.setImageBitmap(newIcon);
        return view;
    }

    /**
     * When the panel opens, the flag lets onResume show the ad; when it closes, the flag is
     * cleared and the ad is shown now, so one toggle does not show it twice.
     */
    private void onPanelToggled(boolean selected) {
        sharePending = true;
        if (!selected) {
            sharePending = false;
            InterstitialAds.show(getContext(), "16763_12527");
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments childMode stays false and doc stays null, giving the top-level list.
        if (args == null) {
            return;
        }
        childMode = args.getBoolean("children", false);
        doc = args.getParcelable("doc");
    }

    @Override
    public void onResume() {
        // Each flag is cleared before its ad is shown, so one return shows each interstitial at
        // most once.
        if (previewPending) {
            previewPending = false;
            InterstitialAds.show(getContext(), "16763_98033");
        }
        if (sharePending) {
            sharePending = false;
            InterstitialAds.show(getContext(), "16763_12527");
        }
        super.onResume();
        // Reloads on every resume so changes made in other screens, such as a rename or deletion
        // in the preview, appear here.
        loadDocs();
    }

    private void loadDocs() {
        if (presenter == null) {
            return;
        }
        if (childMode) {
            presenter.loadChildDocs(doc);
        } else {
            presenter.loadDocs();
        }
    }

    @Override
    public void setPresenter(DocsContract.DocsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Inserts a loaded native ad as an AdDoc at index 0, creating the list if no docs have arrived
     * yet; showDocs later keeps it only while the ad stays cached.
     */
    public void loadAd() {
        NativeAds.load(getActivity(), "14593_99200", new NativeAds.Listener() {
            @Override
            public void onAdLoaded(Ad ad) {
                String key = ad.getPlacementId();
                LogUtil.d(tag, "onAdLoaded:" + key);
                if (key.equals("14593_99200")) {
                    if (DocsFragment.this.docs == null) {
                        DocsFragment.this.docs = new ArrayList<>();
                    }
                    // If an ad item is already present, the new ad is dropped, so this method
                    // never adds a second one.
                    for (Doc doc : docs) {
                        if (doc instanceof AdDoc) {
                            LogUtil.d(tag, "onAdLoaded: return ");
                            return;
                        }
                    }
                    Activity activity = getHostActivity();
                    if (activity == null) {
                        return;
                    }
                    AdDoc newDoc = new AdDoc();
                    newDoc.ad = ad;
                    DocsFragment.this.docs.add(0, newDoc);
                    if (adapter != null) {
                        // A full refresh is used because inserting at 0 shifts every position.
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyView();
                }
            }
        });
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        // Returns early on an unchanged value so listeners are not told twice.
        if (selectMode == this.selectMode) {
            return;
        }
        this.selectMode = selectMode;
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
        }
        // The counter starts again at 0 on every mode change.
        mCountView.setText(String.valueOf(0));
        mBottomBarView.setVisibility(this.selectMode ? View.VISIBLE : View.GONE);

        if (listeners != null) {
            for (DocsListener listener : listeners) {
                if (listener != null) {
                    listener.onSelectModeChanged(this.selectMode);
                }
            }
        }
        updateTouchCallback();
    }

    public void resetSelection() {
        if (adapter != null) {
            adapter.resetSelection();
        }
    }

    /**
     * Collects the file path of each non-ad item in grid order, builds one PDF from them under a
     * cancellable progress dialog, and opens the result. A parent name of 40 characters is cut to
     * its first 30, then ".pdf" is added.
     */
    public void shareAsPdf() {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        List<String> paths = new ArrayList<>(docs.size());
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) {
                continue;
            }
            String path = DocUtil.getPath(doc);
            paths.add(path);
        }
        progressDialog.show(0, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog also cancels the running PDF task.
                PdfManager.cancel();
            }
        });
        String name = doc.getName();
        if (name.length() > 30) {
            name = name.substring(0, 30);
        }
        PdfManager.execute(new PdfTask(paths, name + ".pdf", new PdfCreator.Callback() {
            @Override
            public void onComplete(boolean success, String path) {
                progressDialog.dismiss();
                if (success) {
                    InterstitialAds.preload(getContext(), "16763_98033");
                    Prefs.getInstance().putBoolean("is_previewd", true);
                    PdfManager.open(getContext(), path);
                    // Lets onResume show the preloaded interstitial when the user returns from the
                    // viewer.
                    previewPending = true;
                } else {
                    ToastUtil.show(getActivity(), R.string.pdf_create_error);
                }
            }
        }));
    }

    public void shareDocs() {
        // The preload runs before the empty check, so it happens even when there is nothing to
        // share.
        InterstitialAds.preload(getContext(), "16763_12527");
        if (docs == null || docs.isEmpty()) {
            return;
        }
        List<String> paths = new ArrayList<>(docs.size());
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) {
                continue;
            }
            String path = DocUtil.getPath(doc);
            paths.add(path);
        }
        shareHelper.share(paths, doc.getName());
        Analytics.getInstance().logEvent("doc_pdf_share");
    }

    @OnClick
    void clickBottomBack() {
        setSelectMode(false);
        if (childMode) {
            Analytics.getInstance().logEvent("doc_edit_back");
        } else {
            Analytics.getInstance().logEvent("main_docedit_back");
        }
    }

    /**
     * Maps each selected id to its document by linear search, skipping ad items and ids that match
     * nothing, then asks for confirmation. On confirm the presenter deletes, and onDocsDeleted
     * follows.
     */
    @OnClick
    void clickBottomDelete() {
        if (adapter == null) {
            return;
        }
        List<Long> ids = adapter.getSelectedIds();
        if (ids == null) {
            return;
        }
        List<Doc> selected = new ArrayList<>(ids.size());
        for (long id : ids) {
            for (Doc doc : docs) {
                if (doc instanceof  AdDoc) {
                    continue;
                }
                if (doc.getId() == id) {
                    selected.add(doc);
                    // Stops at the first match, so each id adds at most one document.
                    break;
                }
            }
        }
        if (selected.isEmpty()) {
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (childMode) {
            Analytics.getInstance().logEvent("doc_edit_delete");
        } else {
            Analytics.getInstance().logEvent("main_docedit_delete");
        }
        LeDialog dialog = new LeDialog(getContext());
        dialog.setMessage(R.string.doc_delete_prompt_text);
        dialog.setConfirmText(R.string.delete);
        dialog.setListener(new LeDialog.Listener() {
            @Override
            public void onConfirm(String inputText) {
                if (presenter == null) {
                    return;
                }
                presenter.deleteDocs(childMode, selected);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    @Override
    public void showDocs(List<Doc> docs) {
        // In child mode the title comes from the first page's name.
        if (childMode) {
            if (docs != null && !docs.isEmpty()) {
                Doc doc = docs.get(0);
                if (doc != null) {
                    updateTitle(doc.getName());
                }
            }
        }
        // The list is cleared and refilled rather than replaced, so the adapter, which holds the
        // same list, sees the new data.
        if (this.docs == null) {
            this.docs = new ArrayList<>();
        }

        // Keep an already loaded ad at the top while it is still cached
        AdDoc pre = null;
        if (this.docs.size() > 0) {
            Doc firstDoc = this.docs.get(0);
            if (firstDoc instanceof  AdDoc) {
                pre = (AdDoc) firstDoc;
            }
        }
        this.docs.clear();
        // An ad item survives a reload only if it was first and NativeAds still caches that
        // placement; otherwise it is dropped.
        if (pre != null && NativeAds.getCached("14593_99200") != null) {
            this.docs.add(pre);
        }

        this.docs.addAll(docs);

        if (adapter == null) {
            adapter = new DocsAdapter(getActivity(), this.docs, childMode, this);
            mDataView.setAdapter(adapter);
        } else {
            adapter.setDocs(this.docs);
            adapter.notifyDataSetChanged();
        }

        if (listeners != null) {
            for (DocsListener listener : listeners) {
                if (listener != null) {
                    // Listeners get the presenter's list, which never includes the ad item.
                    listener.onDocsUpdated(docs);
                }
            }
        }
        updateEmptyView();
        // Attached on the first call because DragTouchCallback needs the adapter, which exists
        // only from here on.
        if (!touchAttached) {
            touchCallback = new DragTouchCallback(adapter);
            updateTouchCallback();
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchCallback);
            itemTouchHelper.attachToRecyclerView(mDataView);
            touchAttached = true;
        }
    }

    /**
     * A list holding only an ad item counts as not empty, so the empty background stays hidden.
     */
    private void updateEmptyView() {
        if (docs == null || docs.isEmpty()) {
            if (mEmptyBgView != null) {
                mEmptyBgView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEmptyBgView != null) {
                mEmptyBgView.setVisibility(View.GONE);
            }
        }
    }

    private void updateTouchCallback() {
        if (touchCallback != null) {
            touchCallback.setChildMode(childMode);
        }
    }
    @Override
    public void onDocsDeleted(List<Doc> docs) {
        if (childMode) {
            Analytics.getInstance().logEvent("doc_edit_deletesure");
        } else {
            Analytics.getInstance().logEvent("main_docedit_deletesure");
        }
        // Leaves select mode before reloading, which also resets the count and hides the bottom
        // bar.
        setSelectMode(false);
        loadDocs();
    }

    @Override
    public void openDoc(Doc doc) {
        // In child mode the preview opens with request code 20 and gets the whole list, which may
        // start with an ad item, plus the clicked item's index in that list. At top level the
        // parent opens in DocChildrenActivity and no result is expected.
        if (childMode) {
            Analytics.getInstance().logEvent("editor_page_show", new PageRecord("editor_page_show", 2));

            Analytics.getInstance().logEvent("doc_photo_click");
            Intent intent = new LeIntent(getActivity(), PreviewActivity.class);
            PreviewOptions options = new PreviewOptions.Builder()
                    .setType(1)
                    .setDocs(docs)
                    .setPosition(docs.indexOf(doc))
                    .build();
            intent.putExtra("TO_PREVIEW_OPTIONS", options);
            startActivityForResult(intent, 20);
        } else {
            Intent intent = new LeIntent(getActivity(), DocChildrenActivity.class);
            Analytics.getInstance().logEvent("main_doc_click");
            intent.putExtra("doc", doc);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        // A result with code 20 comes from the preview; it can ask to close the host and can carry
        // a new name for the parent document.
        switch (requestCode) {
            case 20: {
                boolean deleteDoc = data.getBooleanExtra("pre_delete_doc", false);
                if (deleteDoc) {
                    finishHost();
                }
                // Runs even after finishHost, so a rename is still passed on.
                String newName = data.getStringExtra("new_name");
                if (!TextUtils.isEmpty(newName)) {
                    Activity activity = getHostActivity();
                    if (activity instanceof DocChildrenActivity) {
                        DocChildrenActivity childrenActivity = (DocChildrenActivity) activity;
                        childrenActivity.updateName(newName);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDocSelected(Doc doc) {
        updateCount();
    }

    @Override
    public void onDocsSelected(List<Doc> docs) {
        updateCount();
    }

    @Override
    public void onDocUnselected(Doc doc) {
        updateCount();
    }

    @Override
    public void onSelectionCleared() {
        updateCount();
    }

    @Override
    public void onDocLongClicked() {
        if (selectMode) {
            return;
        }
        VibrateUtil.vibrate();
        setSelectMode(true);
    }

    /**
     * Counts above 99 show "99" with a superscript plus at text size 9; for example, 150 shows
     * 99+, and 42 shows "42" at size 15.
     */
    private void updateCount() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getSelectedIds() == null ? 0 : adapter.getSelectedIds().size();
        if (count > 99) {
            mCountView.setTextSize(9);
        } else {
            mCountView.setTextSize(15);
        }
        mCountView.setText(count > 99 ? Html.fromHtml("99<sup>+</sup>") : String.valueOf(count));
    }

    @Override
    public void onDocsReordered() {
        if (this.presenter == null) {
            return;
        }
        // Passes the list that the adapter shares, in its current order.
        this.presenter.saveOrder(docs);

    }

    /**
     * Removes the first ad item and refreshes the grid, then stores the delayed reload's
     * subscription so onDestroy can dispose of it.
     */
    @Override
    public void onAdClosed() {
        if (this.docs == null) {
            this.docs = new ArrayList<>();
        }
        for (final Iterator<Doc> it = docs.iterator(); it.hasNext();) {
            Doc doc = it.next();
            if (doc instanceof AdDoc) {
                it.remove();
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
        // Reload the ad after a one second delay
        adReload = Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                onDelayElapsed(aLong);
            }
        });
    }

    private void onDelayElapsed(Long aLong) throws Exception {
        loadAd();
    }

    public List<Doc> getChildDocs() {
        // Returns the live list, not a copy, and null at top level.
        return childMode ? docs : null;
    }

    /**
     * Created on first add; duplicates are allowed, and null entries are skipped when notifying.
     */
    private List<DocsListener> listeners;

    public void addListener(DocsListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(DocsListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cancels any PDF task still running and any pending ad reload, and releases both
        // interstitial placements used here.
        PdfManager.cancel();
        if (adReload != null) {
            adReload.dispose();
        }
        InterstitialAds.release("16763_12527");
        InterstitialAds.release("16763_98033");
    }
    /**
     * onDocsUpdated fires on every showDocs; onSelectModeChanged fires only when the mode actually
     * changes.
     */
    public interface DocsListener {
        void onDocsUpdated(List<Doc> docs);
        void onSelectModeChanged(boolean selectMode);
    }

}
