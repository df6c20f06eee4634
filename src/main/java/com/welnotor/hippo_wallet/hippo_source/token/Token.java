/*
 * Base for a token that rides on a parent coin. Subclasses give the token's own name, code,
 * decimals, contract, network and native coin code, while the address, keys, coin type and
 * transaction fields come from the held coin. getInfo merges both into one CoinInfo, and signing
 * is handed back to the coin together with this token.
 */
package com.welnotor.hippo_wallet.hippo_source.token;

import com.welnotor.hippo_wallet.hippo_source.coin.Coin;
import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;

import wallet.core.jni.CoinType;

public abstract class Token<U extends UnsignedTx, C extends Coin<U>> {

    public abstract boolean isEnabled();

    public abstract String getName();

    public abstract String getIso();

    public abstract int getDecimals();

    public abstract String getNetworkName();

    public abstract String getSmartContract();

    public abstract String getNativeCoinIso();
    /**
     * Set once by the constructor and read by every derived value, so a null coin makes
     * getCoinType, getInfo and signTransaction throw.
     */
    final C coin;

    public CoinType getCoinType() {
        return coin.getInfo().coinType;
    }

    String getAddress() {
        return coin.getAddress();
    }

    public CoinInfo getInfo() {
        return new CoinInfo(
                getName(),
                getIso(),
                getAddress(),
                getDecimals(),
                coin.getPrivateKey(),
                coin.getPublicKey(),
                coin.getInfo().transactionFields,
                isEnabled(),
                getCoinType(),
                getNativeCoinIso(),
                getNetworkName(),
                true);
    }

    public UnconfirmedTransaction signTransaction(U unsignedTransaction) throws Exception {
        // Passes this token along with the transaction, so the coin signs on the token's behalf.
        return coin.signTokenTransaction(this, unsignedTransaction);
    }

    public Token(final C coin) {
        this.coin = coin;
    }
}
