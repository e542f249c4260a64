/*
 * Shows a PDF attached to an inbox entry, using a loading spinner until the document is rendered.
 * onAttach creates an InboxProvider with this fragment as listener. The provider reports the PDF
 * download status through hasDownloadPdfWithResult. On success, loadPdf reads the cached bytes for
 * the provider's current entry and hands them to the PDFView. The viewer then calls loadComplete
 * to swap the spinner for the document, and onPageChanged to record the page in view. mContext is
 * needed both for the callback's main-thread handler and for the scroll handle; it is set by
 * setContext or onCreateView.
 */
package de.solnorix.ldpush_android_lib.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import de.solnorix.ldpush_android_lib.R;
import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.domain.InboxEntry;
import de.solnorix.ldpush_android_lib.helper.InboxProviderDownloadResult;
import de.solnorix.ldpush_android_lib.provider.InboxMessageListener;
import de.solnorix.ldpush_android_lib.provider.InboxProvider;

public class InboxPdfViewFragment extends Fragment implements OnPageChangeListener, OnLoadCompleteListener, InboxMessageListener {

    /**
     * The last page the viewer reported, used as the opening page whenever the PDF is loaded
     * again.
     */
    private int mDefaultPageNumber = 0;
    private byte[] mPdfData;
    private PDFView pdfView;
    private ProgressBar mSpinner;
    private InboxProvider mDataprovider;
    private Context mContext;

    public InboxPdfViewFragment() {
    }

    /**
     * The provider that reports PDF downloads and serves the cached PDF bytes that loadPdf reads.
     */
    private InboxProvider mInboxProvider;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here, as the fragment has no context before it is attached.
        mInboxProvider = new InboxProvider(this, context);
    }

    /**
     * Lets the host supply a context before the view exists, since hasDownloadPdfWithResult needs
     * one to reach the main looper.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void hasDownloadedDataWithResult(InboxEntry[] inboxEntries, int result) {

    }

    @Override
    public void hasDownloadPdfWithResult(int result) {

        // The handler posts to the main looper, so loadPdf touches the views on the UI thread.
        Handler mainHandler = new Handler(mContext.getMainLooper());

        // valueOf maps the int code to the enum; the start of a download is only logged.
        if (InboxProviderDownloadResult.valueOf(result) == InboxProviderDownloadResult.DID_START_DOWNLOADING_DATA) {
            LDPushConstants.LOG.info("did start downloading data");
        }

        if (InboxProviderDownloadResult.valueOf(result) == InboxProviderDownloadResult.DID_DOWNLOADED_DATA_WITH_SUCCESS) {

            // A delay of 0 only queues loadPdf on the main thread.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPdf();
                }
            }, 0);

        } else if    (InboxProviderDownloadResult.valueOf(result) == InboxProviderDownloadResult.DID_DOWNLOAD_DATA_WITH_ERROR_OFFLINE_CONNECTION ||
                InboxProviderDownloadResult.valueOf(result) == InboxProviderDownloadResult.DID_DOWNLOAD_DATA_WITH_ERROR) {

            LDPushConstants.LOG.info("did downloaded data with error");

        }
    }

    /**
     * Called by the viewer once the document has loaded; it shows the PDF and hides the spinner.
     */
    public void loadComplete(int nbPages) {
        pdfView.setVisibility(View.VISIBLE);
        mSpinner.setVisibility(View.GONE);
        pdfView.getDocumentMeta();
    }

    public void onPageChanged(int page, int pageCount) {
        mDefaultPageNumber = page;
    }

    /**
     * Dialog action that starts the PDF fetch again through mDataprovider when one is set.
     */
    DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (mDataprovider != null) {
                mDataprovider.doFetchPDF();
            }

        }
    };

    /**
     * The negative dialog action does nothing.
     */
    DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pdf_viewer, container, false);
        pdfView = view.findViewById(R.id.pdfView);
        mSpinner = view.findViewById(R.id.loadingProgress);
        // The spinner stays visible and the PDF hidden until loadComplete swaps them.
        mSpinner.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.GONE);

        // The view's context replaces any context given earlier through setContext.
        mContext = view.getContext();

        return view;
    }

    /**
     * Nothing is rendered when the view is not yet created, the cached bytes are null or empty, or
     * there is no context; in each of those cases the spinner stays.
     */
    private void loadPdf() {

        setPdfData(mInboxProvider.getPdfFileFromCacheForCurrentEntry());

        if (pdfView != null) {

            if (mPdfData != null && mPdfData.length > 0 ) {
                if (mContext != null) {
                    // Opens at mDefaultPageNumber, renders annotations, and routes page-change and
                    // load-complete events back to this fragment.
                    pdfView.fromBytes(mPdfData)
                            .defaultPage(mDefaultPageNumber)
                            .onPageChange(this)
                            .enableAnnotationRendering(true)
                            .onLoad(this)
                            .scrollHandle(new DefaultScrollHandle(mContext))
                            .load();
                }
            }

        }

    }

    public void setPdfData(byte[] pdfData) {
        mPdfData = pdfData;
    }

}
