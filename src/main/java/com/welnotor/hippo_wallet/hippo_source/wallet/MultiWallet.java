/*
 * Combines per-chain wallets built from one mnemonic list, keyed by CoinType. Construction creates
 * Bitcoin, Ethereum and Tron wallets, plus a Cardano wallet when there are enough words. Info
 * queries concatenate every wallet's entries in the map's iteration order, and signing is routed
 * by the transaction's coinType to the matching wallet.
 */
package com.welnotor.hippo_wallet.hippo_source.wallet;

import androidx.collection.ArrayMap;

import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wallet.core.jni.CoinType;

public class MultiWallet extends Wallet<UnsignedTx> {

    private Map<CoinType, Wallet> wallets;
    private final List<String> mnemonics;

    public MultiWallet(final List<String> mnemonics) {
        this.mnemonics = mnemonics;
        generateCoins();
    }

    @Override
    protected void generateCoins() {
        wallets = new ArrayMap<>();
        wallets.put(CoinType.BITCOIN, new BitcoinWallet(mnemonics));
        wallets.put(CoinType.ETHEREUM, new EthereumWallet(mnemonics));
        wallets.put(CoinType.TRON, new TronWallet(mnemonics));
        // Cardano is only added for phrases of at least 24 words
        if (mnemonics.size() >= 24) {
            // For example, a 12-word list yields three wallets, and a 24-word list yields four.
            wallets.put(CoinType.CARDANO, new CardanoWallet(mnemonics));
        }
    }

    /**
     * Left empty because each sub-wallet builds its own tokens.
     */
    @Override
    protected void generateTokens() {
    }

    @Override
    public List<CoinInfo> getAllCoinsInfo() {
        final List<CoinInfo> coinInfoList = new ArrayList<>();
        if (wallets != null) {
            for (Wallet wallet : wallets.values()) {
                if (wallet != null) {
                    coinInfoList.addAll(wallet.getAllCoinsInfo());
                }
            }
        }
        return coinInfoList;
    }

    @Override
    public UnconfirmedTransaction signTransaction(UnsignedTx unsignedTx) throws Exception {
        // For a coin type with no wallet, such as Cardano with a 12-word list, null is returned.
        if (wallets.get(unsignedTx.coinType) != null) {
            return wallets.get(unsignedTx.coinType).signTransaction(unsignedTx);
        }
        return null;
    }
}
