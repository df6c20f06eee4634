/*
 * Holds a transaction's hex string together with its fee, amount to push and amount the recipient
 * will receive, each as a MicroMacro value.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models.transaction;

import com.welnotor.hippo_wallet.hippo_source.coin.models.MicroMacro;

public class UnconfirmedTransaction {
    public final String hex;
    public final MicroMacro fee, amountToPush, willReceive;
    public UnconfirmedTransaction(String hex, MicroMacro fee, MicroMacro amountToPush, MicroMacro willReceive) {
        this.hex = hex;
        this.fee = fee;
        this.amountToPush = amountToPush;
        this.willReceive = willReceive;
    }
}
