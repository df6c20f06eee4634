/*
 * Wraps one Bitcoin coin object behind the generic Wallet interface. Each constructor stores
 * either the mnemonic list or the private-key string, sets phraseType, and then calls
 * generateCoins and generateTokens, so the coin exists before getAllCoinsInfo or signTransaction
 * is called. Signing is passed to that coin unchanged.
 */
package com.welnotor.hippo_wallet.hippo_source.wallet;

import com.welnotor.hippo_wallet.hippo_source.coin.Bitcoin;
import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.bitcoin.BitcoinUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Bitcoin wallet built either from a mnemonic list or from a raw private key. phraseType records
 * which, and generateCoins picks the matching Bitcoin constructor. Bitcoin has no tokens.
 */
public class BitcoinWallet extends Wallet<BitcoinUnsignedTx> {

    private final List<String> mnemonics;
    private final String privateKey;
    private Bitcoin coin;
    private final PhraseType phraseType;

    public BitcoinWallet(List<String> mnemonics) {
        this.mnemonics = mnemonics;
        privateKey = null;
        // phraseType has to be set before generateCoins runs, because that method reads it to
        // choose the Bitcoin constructor.
        phraseType = PhraseType.MNEMONICS;
        generateCoins();
        generateTokens();
    }

    public BitcoinWallet(String privateKey) {
        this.mnemonics = null;
        this.privateKey = privateKey;
        // Same order as the mnemonic constructor: phraseType first, then generation.
        phraseType = PhraseType.PRIVATE_KEY;
        generateCoins();
        generateTokens();
    }

    @Override
    protected void generateCoins() {
        if (phraseType == PhraseType.MNEMONICS) {
            coin = new Bitcoin(mnemonics);
        } else {
            coin = new Bitcoin(privateKey);
        }
    }

    @Override
    protected void generateTokens() {
    }

    @Override
    public List<CoinInfo> getAllCoinsInfo() {
        final List<CoinInfo> coinInfoList = new ArrayList<>();

        // The null check returns an empty list, rather than a list holding null, when no coin has
        // been generated.
        if (coin != null) {
            coinInfoList.add(coin.getInfo());
        }
        return coinInfoList;
    }

    @Override
    public UnconfirmedTransaction signTransaction(BitcoinUnsignedTx unsignedTransaction) throws Exception {
        // There is no catch here, so any exception from the coin's signer reaches the caller as it
        // is.
        return coin.signTransaction(unsignedTransaction);
    }
}
