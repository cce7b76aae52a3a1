/*
 * Adds one flag to the generic tender attributes: whether a signature is asked for. Like any
 * boolean field it starts false until it is set.
 */
package com.garbevia.bestring.models;

/**
 * A tender type that may ask for a signature (credit manual and swipe, open loop, patron funds).
 */
public class SignedTenderAttributes extends GenericTenderAttributes {

    private boolean signatureEnabled;

    public boolean isSignatureEnabled() {
        return signatureEnabled;
    }

    public void setSignatureEnabled(boolean signatureEnabled) {
        this.signatureEnabled = signatureEnabled;
    }
}
