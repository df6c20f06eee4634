/*
 * Holds the inputs for a Cardano transaction: the destination, the UTXOs, ttl, two numeric
 * parameters, the amount and a max flag. The constructor fixes the coin type to CARDANO.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models.cardano;

import com.welnotor.hippo_wallet.hippo_source.coin.models.UtxoDTO;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;

import java.util.List;

import wallet.core.jni.CoinType;

public class CardanoUnsignedTx extends UnsignedTx {
    public final String destinationAddress;
    public final List<UtxoDTO> utxos;
    public final long ttl;
    /**
     * UnsignedTransactionBuilder fills this from its feePerByte value and fills bParameter from
     * setB. Both are unboxed from Long, so build() has rejected nulls before they get here.
     */
    public final long aParameter;
    public final long bParameter;
    public final long amount;
    public final boolean isMax;
    public CardanoUnsignedTx(String destinationAddress, List<UtxoDTO> utxos, long ttl, long aParameter, long bParameter, long amount, boolean isMax) {
        super(CoinType.CARDANO);
        this.destinationAddress = destinationAddress;
        this.utxos = utxos;
        this.ttl = ttl;
        this.aParameter = aParameter;
        this.bParameter = bParameter;
        this.amount = amount;
        this.isMax = isMax;
    }
}
