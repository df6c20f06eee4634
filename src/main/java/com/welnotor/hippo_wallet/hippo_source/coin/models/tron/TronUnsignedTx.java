/*
 * Immutable bundle of the inputs for one Tron transaction: balances and amount, destination,
 * resource figures (bandwidth, energy, staking bandwidth, fee limit, energy price), the header
 * values of a block, and flags for tokens, max-amount sends and account creation. The constructor
 * only copies its arguments into public final fields and hands CoinType.TRON to the UnsignedTx
 * base. It does no checks, so nulls and negative numbers pass through unchanged to whatever reads
 * these fields.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models.tron;

import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;

import java.math.BigInteger;

import wallet.core.jni.CoinType;

public class TronUnsignedTx extends UnsignedTx {

    public final BigInteger balance;
    public final BigInteger amount;
    public final String txTrieRoot;
    public final String parentHash;
    public final String witnessAddress;
    /**
     * The boxed Integer and Long fields here can hold null, unlike the primitive long fields
     * declared below them.
     */
    public final Integer version;
    public final Long number;
    public final Long timestamp;
    public final Long bandwidth;
    public final boolean isToken;
    public final BigInteger coinBalance;
    public final String iso;
    public final String destinationAddress;
    public final boolean isMaxAmount;
    public final boolean needsToCreateAccount;
    public final long energy;
    public final long stakingBandwidth;
    public final long feeLimit;
    public final long energyPrice;

    /**
     * The argument order differs from the field order: destinationAddress comes third and
     * bandwidth fourth, and iso comes before coinBalance. Several neighbouring parameters share a
     * type (three Longs, four trailing longs, three booleans), so swapped arguments still compile.
     */
    public TronUnsignedTx(final BigInteger balance,
                          final BigInteger amount,
                          final String destinationAddress,
                          final Long bandwidth,
                          final String txTrieRoot,
                          final String parentHash,
                          final String witnessAddress,
                          final Integer version,
                          final Long number,
                          final Long timestamp,
                          final boolean isToken,
                          final String iso,
                          final BigInteger coinBalance,
                          final boolean isMaxAmount,
                          final boolean needsToCreateAccount,
                          final long energy,
                          final long stakingBandwidth,
                          final long feeLimit,
                          final long energyPrice) {
        super(CoinType.TRON);

        this.balance = balance;
        this.amount = amount;
        this.bandwidth = bandwidth;
        this.txTrieRoot = txTrieRoot;
        this.parentHash = parentHash;
        this.witnessAddress = witnessAddress;
        this.version = version;
        this.number = number;
        this.timestamp = timestamp;
        this.isToken = isToken;
        this.destinationAddress = destinationAddress;
        this.iso = iso;
        this.coinBalance = coinBalance;
        this.isMaxAmount = isMaxAmount;
        this.needsToCreateAccount = needsToCreateAccount;

        this.energy = energy;
        this.stakingBandwidth = stakingBandwidth;
        this.feeLimit = feeLimit;
        this.energyPrice = energyPrice;
    }
}
