/*
 * Checked exception carrying the signer's error code; no message is set, so getMessage returns
 * null.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models;

import wallet.core.jni.proto.Common;

public class SigningException extends Exception {

    public final Common.SigningError error;

    public SigningException(Common.SigningError error) {
        this.error = error;
    }
}
