/*
 * Holds one instance, replaced on every initWith call, that carries the viewer and About
 * configurations. initWith also hands the context to ConsentResources, so it must run before any
 * lookup by name. inflateAgreementString formats the agreement template with the two document
 * titles and makes each title clickable. A click calls viewTermsOfService or viewPrivacyPolicy,
 * which load the configured document into a WebView shown in an alert dialog.
 */
package net.valvinex.common.internal.consent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Holds the consent configuration set up by the app, shows the agreement text and the documents.
 */
public class ConsentSdk {
    private static ConsentSdk instance;
    private final ConsentViewerConfiguration viewerConfiguration;
    private final ConsentAboutConfiguration aboutConfiguration;

    private ConsentSdk(ConsentViewerConfiguration viewer, ConsentAboutConfiguration about) {
        viewerConfiguration = viewer;
        aboutConfiguration = about;
    }

    public static ConsentSdk initWith(Context context, ConsentViewerConfiguration viewer,
                                      ConsentAboutConfiguration about) {
        // The context is kept statically for the life of the process, and every later
        // ConsentResources lookup goes through it.
        ConsentResources.context = context;
        instance = new ConsentSdk(viewer, about);
        return instance;
    }

    /**
     * Null until initWith has run.
     */
    public static ConsentSdk instance() {
        return instance;
    }

    public ConsentAboutConfiguration getAboutConfiguration() {
        return aboutConfiguration;
    }

    public void viewTermsOfService(Activity activity) {
        // A null viewer configuration passed to initWith makes this call throw.
        viewDocument(activity, viewerConfiguration.tosDocument);
    }

    public void viewPrivacyPolicy(Activity activity) {
        viewDocument(activity, viewerConfiguration.policyDocument);
    }

    private void viewDocument(Activity activity, String document) {
        WebView webView = new WebView(activity);
        webView.getSettings().setBuiltInZoomControls(viewerConfiguration.zoom);
        // The document string goes to loadUrl unchanged, so it must be an address the WebView can
        // load.
        webView.loadUrl(document);
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Fills the agreement text; the document names in it open the documents. Throws when a string
     * does not resolve.
     */
    public void inflateAgreementString(final Activity activity, TextView textView) {
        String tos = activity.getString(ConsentResources.resolveString("consent_tos"));
        String policy = activity.getString(ConsentResources.resolveString("consent_privacy"));
        // tos and policy fill the template's format arguments in that order.
        SpannableString text = new SpannableString(
                activity.getString(ConsentResources.resolveString("consent_agreement_text"), tos, policy));
        link(text, tos, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                viewTermsOfService(activity);
            }
        });
        link(text, policy, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                viewPrivacyPolicy(activity);
            }
        });
        textView.setText(text);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the text shows but
        // clicks do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void link(SpannableString text, String part, ClickableSpan span) {
        // indexOf finds only the first copy, so a title that appears twice is linked once, and a
        // title missing from the formatted text gets no link.
        int start = text.toString().indexOf(part);
        if (start >= 0) {
            // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the span does not
            // join the link.
            text.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
