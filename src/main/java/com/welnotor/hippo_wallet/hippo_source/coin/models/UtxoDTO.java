/*
 * Identifies a transaction output by its transaction hash and output index, with its value as a
 * long.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models;

public class UtxoDTO {

    public final String transactionHash;
    public final int transactionIndex;
    public final long value;

    public UtxoDTO(String transactionHash, int transactionIndex, long value) {
        this.transactionHash = transactionHash;
        this.transactionIndex = transactionIndex;
        this.value = value;
    }
}
