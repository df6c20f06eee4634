package com.welnotor.hippo_wallet.hippo_source.coin.models;

import java.util.List;

import wallet.core.jni.CoinType;

/**
 * Describes one coin or token of a wallet: its names, address, keys, decimals and transaction
 * fields. A token carries the address and keys of its native coin, and isToken set.
 */
public class CoinInfo {

    public final String name;
    public final String iso;
    public final String address;
    public final int decimals;
    public final String privateKey;
    public final String publicKey;
    public final List<TxField> transactionFields;
    public final boolean isEnabled;
    public final CoinType coinType;
    public final String nativeCoinIso;
    public final String networkName;
    public final boolean isToken;

    public CoinInfo(String name, String iso, String address, int decimals, String privateKey, String publicKey,
                    List<TxField> transactionFields, boolean isEnabled, CoinType coinType, String nativeCoinIso,
                    String networkName, boolean isToken) {
        this.name = name;
        this.iso = iso;
        this.address = address;
        this.decimals = decimals;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.transactionFields = transactionFields;
        this.isEnabled = isEnabled;
        this.coinType = coinType;
        this.nativeCoinIso = nativeCoinIso;
        this.networkName = networkName;
        this.isToken = isToken;
    }
}
