/*
 * Holds the inputs needed to build a Bitcoin transaction: the UTXO list, a script string, the
 * destination, the amount and fee per byte as Long values, and a max-amount flag. The constructor
 * fixes the coin type to BITCOIN. UnsignedTransactionBuilder.build() creates this object only
 * after checking that the list, the strings and the Longs are non-null.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models.bitcoin;

import com.welnotor.hippo_wallet.hippo_source.coin.models.UtxoDTO;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;

import java.util.List;

import wallet.core.jni.CoinType;

public class BitcoinUnsignedTx extends UnsignedTx {
    public final List<UtxoDTO> utxoList;
    public final String script, destinationAddress;
    public final Long amount, feePerByte;
    public final boolean isMaxAmount;
    /**
     * The list is stored by reference, so later changes the caller makes to it show up here.
     */
    public BitcoinUnsignedTx(List<UtxoDTO> utxoList, String script, String destinationAddress, Long amount, Long feePerByte, boolean isMaxAmount) {
        super(CoinType.BITCOIN);
        this.utxoList = utxoList;
        this.script = script;
        this.destinationAddress = destinationAddress;
        this.amount = amount;
        this.feePerByte = feePerByte;
        this.isMaxAmount = isMaxAmount;
    }
}
