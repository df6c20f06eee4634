/*
 * Base for the per-coin unsigned transaction classes. It records only the CoinType each subclass
 * passes to its constructor.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models.transaction;

import wallet.core.jni.CoinType;

public class UnsignedTx {
    public final CoinType coinType;
    public UnsignedTx(CoinType coinType) {
        this.coinType = coinType;
    }
}
