/*
 * Holds the inputs for an Ethereum transaction, either a native send or a token send as marked by
 * isToken, with all amounts as BigInteger. The constructor fixes the coin type to ETHEREUM, and
 * the builder checks the required values before calling it.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models.ethereum;

import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;

import java.math.BigInteger;

import wallet.core.jni.CoinType;

public class EthereumUnsignedTx extends UnsignedTx {
    public final String destinationAddress;
    /**
     * The builder fills balance from its accountBalance. It fills coinBalance from
     * nativeCoinBalance, which the builder requires only when isToken is true, so coinBalance may
     * be null for a native send.
     */
    public final BigInteger amount, nonce, gasFee, balance, gasLimit, coinBalance;
    public final boolean isMaxAmount, isToken;
    public final String iso;
    public EthereumUnsignedTx(
            String destinationAddress,
            BigInteger amount,
            BigInteger nonce,
            BigInteger gasFee,
            BigInteger gasLimit,
            BigInteger balance,
            boolean isMaxAmount,
            BigInteger coinBalance,
            boolean isToken,
            String iso) {
        super(CoinType.ETHEREUM);
        this.destinationAddress = destinationAddress;
        this.amount = amount;
        this.nonce = nonce;
        this.gasFee = gasFee;
        this.balance = balance;
        this.isMaxAmount = isMaxAmount;
        this.gasLimit = gasLimit;
        this.coinBalance = coinBalance;
        this.isToken = isToken;
        this.iso = iso;
    }
}
