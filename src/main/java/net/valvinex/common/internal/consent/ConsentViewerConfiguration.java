/*
 * Chained setters fill package-private fields, which ConsentSdk reads directly when it builds the
 * document dialog. Unset documents stay null and zoom stays false.
 */
package net.valvinex.common.internal.consent;

/**
 * The terms of service and privacy policy documents and how the viewer shows them.
 */
public class ConsentViewerConfiguration {
    boolean zoom;
    String tosDocument;
    String policyDocument;

    public ConsentViewerConfiguration useZoom(boolean zoom) {
        this.zoom = zoom;
        return this;
    }

    public ConsentViewerConfiguration withTosDocument(String document) {
        tosDocument = document;
        return this;
    }

    public ConsentViewerConfiguration withPolicyDocument(String document) {
        policyDocument = document;
        return this;
    }
}
