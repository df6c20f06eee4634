/*
 * Collects per-coin transaction inputs through chained setters, and build() turns them into the
 * UnsignedTx subclass that matches the CoinType given at construction. Bitcoin, Ethereum, Cardano
 * and Tron each read their own subset of the shared fields, so one field can serve several coins:
 * amount and feePerByte feed both Bitcoin and Cardano, and amountToSend feeds Ethereum and Tron.
 * Setters can be called in any order or repeated, and the last value wins. The builder keeps its
 * state after build(), so a second call builds another object from the same values.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models.transaction;

import com.welnotor.hippo_wallet.hippo_source.coin.models.UtxoDTO;
import com.welnotor.hippo_wallet.hippo_source.coin.models.bitcoin.BitcoinUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.cardano.CardanoUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.ethereum.EthereumUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.tron.TronUnsignedTx;

import java.math.BigInteger;
import java.util.List;

import wallet.core.jni.CoinType;

public class UnsignedTransactionBuilder {
    /**
     * Read by the Bitcoin and Cardano branches and passed on by reference.
     */
    private List<UtxoDTO> utxos;
    private String destinationAddress, script,
            txTrieRoot, // tron
            parentHash, // tron
            witnessAddress; // tron
    private Integer version; // tron
    private Long feePerByte, amount, ttl, bParameter,
            bandwidth, // tron
            number, // tron
            timestamp, // tron
            energy, // tron
            stakingBandwidth, // tron
            energyPrice, // tron
            feeLimit; // tron
    /**
     * isMaxAmount starts false, and isToken is a primitive that defaults to false, so neither
     * blocks build() when left unset.
     */
    private boolean isMaxAmount = false, isToken;
    /**
     * gasLimit starts at 21000 and changes only through a non-null setGasLimit value. The other
     * BigIntegers start null and are checked in build() according to what each coin needs.
     */
    private BigInteger nonce, gasFee, amountToSend, gasLimit = new BigInteger("21000"), accountBalance, nativeCoinBalance;
    private final CoinType coinType;
    private String iso;

    /**
     * Defaults to false and is only forwarded to the Tron object.
     */
    private boolean needsToCreateAccount = false; // tron

    /**
     * The coin type is final, so one builder produces one kind of transaction. iso is never
     * checked and goes only to the Ethereum and Tron objects.
     */
    public UnsignedTransactionBuilder(CoinType coinType, String iso) {
        this.coinType = coinType;
        this.iso = iso;
    }

    public UnsignedTransactionBuilder setUtxos(List<UtxoDTO> value) {
        this.utxos = value;
        return this;
    }

    /**
     * Bitcoin reads this as the fee per byte, and Cardano passes the same value as its aParameter.
     */
    public UnsignedTransactionBuilder setFeePerByte(Long value) {
        this.feePerByte = value;
        return this;
    }

    /**
     * This Long amount is used by Bitcoin and Cardano. Ethereum and Tron read the BigInteger from
     * setBigIntegerAmount instead, so setting only this one leaves their amount null.
     */
    public UnsignedTransactionBuilder setLongAmount(Long value) {
        this.amount = value;

        return this;
    }

    public UnsignedTransactionBuilder setDestinationAddress(String value) {
        this.destinationAddress = value;

        return this;
    }

    public UnsignedTransactionBuilder setScript(String value) {
        this.script = value;

        return this;
    }

    public UnsignedTransactionBuilder setMaxAmount(boolean value) {
        this.isMaxAmount = value;

        return this;
    }

    public UnsignedTransactionBuilder setNonce(BigInteger value) {
        this.nonce = value;

        return this;
    }

    public UnsignedTransactionBuilder setGasFee(BigInteger value) {
        this.gasFee = value;

        return this;
    }

    public UnsignedTransactionBuilder setBigIntegerAmount(BigInteger value) {
        this.amountToSend = value;

        return this;
    }

    /**
     * A null argument keeps the previous limit, 21000 by default, instead of clearing it.
     */
    public UnsignedTransactionBuilder setGasLimit(BigInteger value) {
        if (value != null) {
            this.gasLimit = value;
        }

        return this;
    }

    public UnsignedTransactionBuilder setBigIntegerBalance(BigInteger value) {
        this.accountBalance = value;

        return this;
    }

    public UnsignedTransactionBuilder setTtl(Long value) {
        this.ttl = value;

        return this;
    }

    /**
     * Stored as bParameter, which only the Cardano branch of build() reads and requires.
     */
    public UnsignedTransactionBuilder setB(Long value) {
        this.bParameter = value;

        return this;
    }

    /**
     * A null Boolean is stored as false, which avoids an unboxing NullPointerException on the
     * primitive field.
     */
    public UnsignedTransactionBuilder setIsToken(Boolean value) {
        this.isToken = value == null ? false : value;

        return this;
    }

    public UnsignedTransactionBuilder setNativeCoinBigIntegerBalance(BigInteger value) {
        this.nativeCoinBalance = value;

        return this;
    }

    public UnsignedTransactionBuilder setBandwidth(Long value) {
        this.bandwidth = value;

        return this;
    }

    public UnsignedTransactionBuilder setTxTrieRoot(String value) {
        this.txTrieRoot = value;

        return this;
    }

    public UnsignedTransactionBuilder setParentHash(String value) {
        this.parentHash = value;

        return this;
    }

    public UnsignedTransactionBuilder setWitnessAddress(String value) {
        this.witnessAddress = value;

        return this;
    }

    public UnsignedTransactionBuilder setVersion(Integer value) {
        this.version = value;

        return this;
    }

    public UnsignedTransactionBuilder setNumber(Long value) {
        this.number = value;

        return this;
    }

    public UnsignedTransactionBuilder setTimestamp(Long value) {
        this.timestamp = value;

        return this;
    }

    public UnsignedTransactionBuilder setNeedsToCreateAccount(boolean value) {
        this.needsToCreateAccount = value;

        return this;
    }

    public UnsignedTransactionBuilder setEnergy(Long value) {
        this.energy = value;

        return this;
    }

    public UnsignedTransactionBuilder setStakingBandwidth(Long value) {
        this.stakingBandwidth = value;

        return this;
    }

    public UnsignedTransactionBuilder setEnergyPrice(Long value) {
        this.energyPrice = value;

        return this;
    }

    public UnsignedTransactionBuilder setFeeLimit(Long value) {
        this.feeLimit = value;

        return this;
    }

    /**
     * Dispatches on coinType. Each branch tests its required fields and either throws an
     * IllegalArgumentException with no message or returns that coin's object.
     */
    public UnsignedTx build() {
        if (coinType == CoinType.BITCOIN) {
            // For example, a Bitcoin builder with everything set except setScript throws here.
            if (utxos == null || script == null || destinationAddress == null || amount == null || feePerByte == null) {
                throw new IllegalArgumentException();
            } else {
                return new BitcoinUnsignedTx(
                        utxos,
                        script,
                        destinationAddress,
                        amount,
                        feePerByte,
                        isMaxAmount);
            }
        } else if (coinType == CoinType.ETHEREUM) {
            // nativeCoinBalance is needed only for tokens: with isToken false and no native
            // balance set, build() still succeeds and passes null.
            if (nonce == null || gasFee == null || gasLimit == null || destinationAddress == null || amountToSend == null || accountBalance == null || (isToken && nativeCoinBalance == null)) {
                throw new IllegalArgumentException();
            } else {
                return new EthereumUnsignedTx(
                        destinationAddress,
                        amountToSend,
                        nonce,
                        gasFee,
                        gasLimit,
                        accountBalance,
                        isMaxAmount,
                        nativeCoinBalance,
                        isToken,
                        iso);
            }
        } else if (coinType == CoinType.CARDANO) {
            if (feePerByte == null || bParameter == null || amount == null || destinationAddress == null || utxos == null || ttl == null) {
                throw new IllegalArgumentException();
            } else {
                // feePerByte fills the aParameter slot and isMaxAmount fills the isMax flag. The
                // Long values unbox into long parameters, which cannot throw here because the
                // check above rejected nulls.
                return new CardanoUnsignedTx(
                        destinationAddress,
                        utxos,
                        ttl,
                        feePerByte,
                        bParameter,
                        amount,
                        isMaxAmount);
            }
        } else if (coinType == CoinType.TRON) {
            // amountToSend, energy, stakingBandwidth, feeLimit, energyPrice, nativeCoinBalance and
            // iso are not tested, so they reach TronUnsignedTx exactly as set, including null.
            if (destinationAddress == null || accountBalance == null || bandwidth == null || txTrieRoot == null || parentHash == null || witnessAddress == null || version == null || number == null || timestamp == null) {
                throw new IllegalArgumentException();
            } else {
                return new TronUnsignedTx(
                        accountBalance,
                        amountToSend,
                        destinationAddress,
                        bandwidth,
                        txTrieRoot,
                        parentHash,
                        witnessAddress,
                        version,
                        number,
                        timestamp,
                        isToken,
                        iso,
                        nativeCoinBalance,
                        isMaxAmount,
                        needsToCreateAccount,
                        energy,
                        stakingBandwidth,
                        feeLimit,
                        energyPrice);
            }
        } else {
            // Any other coin type returns null rather than throwing, so the caller has to check
            // the result.
            return null;
        }
    }
}
