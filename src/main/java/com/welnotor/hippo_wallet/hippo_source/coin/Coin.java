/*
 * Abstract base for one coin's keys, address and signing, generic over the unsigned transaction
 * type its signing methods accept. Subclasses supply the address, keys, metadata and both signing
 * methods; getInfo gathers all of these into one CoinInfo. The protected helpers convert between
 * bytes and lowercase hex and reverse byte order for the subclasses' signing code.
 */
package com.welnotor.hippo_wallet.hippo_source.coin;

import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.TxField;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.token.Token;

import java.util.List;

import wallet.core.jni.CoinType;

public abstract class Coin<T extends UnsignedTx> {

    public abstract String getAddress();

    abstract CoinType getCoinType();

    abstract int getDecimals();

    /**
     * Calls every metadata and key getter on each call, so the subclass must be fully constructed;
     * getIso fills two argument positions and the last argument is always false.
     */
    public CoinInfo getInfo() {
        return new CoinInfo(
                getName(),
                getIso(),
                getAddress(),
                getDecimals(),
                getPrivateKey(),
                getPublicKey(),
                getTransactionFields(),
                isEnabled(),
                getCoinType(),
                getIso(),
                getNetworkName(),
                false
        );
    }

    abstract String getIso();

    abstract String getName();

    abstract String getNetworkName();

    public abstract String getPrivateKey();

    public abstract String getPublicKey();

    abstract List<TxField> getTransactionFields();

    abstract boolean isEnabled();

    public abstract UnconfirmedTransaction signTransaction(T tx) throws Exception;

    public abstract UnconfirmedTransaction signTokenTransaction(Token<T, ? extends Coin<T>> token, T tx) throws Exception;

    /**
     * Two lowercase hex digits per byte; %02x prints a negative byte as its unsigned value, so
     * {0x0a, (byte)0xff} gives "0aff".
     */
    protected String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            stringBuilder.append(String.format("%02x", b));
        }

        return stringBuilder.toString();
    }

    /**
     * Parses two characters at a time in base 16, upper or lower case, e.g. "0aff" gives {0x0a,
     * (byte)0xff}, as 255 casts to -1. An empty string gives an empty array; an odd length throws
     * IllegalArgumentException; a non-hex pair throws NumberFormatException from parseInt.
     */
    protected byte[] fromHexString(final String encoded) {
        if ((encoded.length() % 2) != 0) {
            throw new IllegalArgumentException("Input string must contain an even number of characters");
        }

        final byte result[] = new byte[encoded.length()/2];
        final char enc[] = encoded.toCharArray();
        for (int i = 0; i < enc.length; i += 2) {
            StringBuilder curr = new StringBuilder(2).append(enc[i]).append(enc[i + 1]);
            result[i/2] = (byte) Integer.parseInt(curr.toString(), 16);
        }
        return result;
    }

    /**
     * Reverses in place and returns the same array, so the caller's array changes, e.g. {1,2,3}
     * becomes {3,2,1}; null returns null. Bitcoin passes a freshly parsed array, so no other
     * holder sees the change.
     */
    protected byte[] reverse(byte[] target) {
        if (target == null) {
            return null;
        }

        for (int i = 0, j = target.length - 1; j > i; j--, i++) {
            byte temp = target[j];
            target[j] = target[i];
            target[i] = temp;
        }
        return target;
    }
}
