/*
 * Shows one inbox entry, with the subject in a TextView and the HTML content in a WebView.
 * newInstance stores both strings in the arguments bundle, and onCreate reads them back into
 * fields. onCreateView then turns escaped quotes into plain ones, base64-encodes the UTF-8 bytes
 * and loads them into the WebView.
 */
package de.solnorix.ldpush_android_lib.fragments;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.solnorix.ldpush_android_lib.R;

import java.nio.charset.StandardCharsets;

/**
 * use the factory method
 * {@link InboxEntryDetailFragment#newInstance} to create an instance of this fragment.
 *
 */
public class InboxEntryDetailFragment extends Fragment {

    /**
     * Passed to WebView.loadData together with ENCODING: the HTML goes in as base64 of its UTF-8
     * bytes, so characters such as '#' and '%' are not read as URL syntax.
     */
    private static final String TEXT_TYPE = "text/html; charset=utf-8";
    private static final String ENCODING = "base64";
    private static final String SUBJECT = "subject";
    private static final String CONTENT = "content";

    private String mSubject;
    private String mContent;


    public static InboxEntryDetailFragment newInstance(String subject, String content) {
        InboxEntryDetailFragment frag = new InboxEntryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SUBJECT, subject);
        bundle.putString(CONTENT, content);
        // The strings go in the arguments rather than in fields, because Android keeps the
        // arguments when it recreates the fragment.
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            mSubject = getArguments().getString(SUBJECT);
            mContent = getArguments().getString(CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_inbox_entry_detail, container, false);


        TextView subjectView = view.findViewById(R.id.subject);
        WebView contentView = view.findViewById(R.id.content);

        subjectView.setText(mSubject);
        // The base64 text is produced without '=' padding; TEXT_TYPE and ENCODING tell the WebView
        // how to read it.
        contentView.loadData(Base64.encodeToString(prepareStringForHTMLLoading(mContent).getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), TEXT_TYPE,  ENCODING);

        return view;
    }

    private String prepareStringForHTMLLoading(String content) {

        // Each backslash-quote pair becomes a plain quote, so <a href=\"x\"> becomes <a href="x">;
        // other backslashes are left alone.
        return content.replace("\\\"", "\"");
    }

}
