/*
 * Wallet holding a single Cardano coin built from a mnemonic list. The constructor stores the
 * words and then builds the coin list, so every later call sees a one-element list. No tokens are
 * generated. Info queries turn the list into CoinInfo entries, and signing goes to the first coin.
 */
package com.welnotor.hippo_wallet.hippo_source.wallet;

import com.welnotor.hippo_wallet.hippo_source.coin.Cardano;
import com.welnotor.hippo_wallet.hippo_source.coin.Coin;
import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.cardano.CardanoUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;

import java.util.ArrayList;
import java.util.List;

public class CardanoWallet extends Wallet<CardanoUnsignedTx> {

    private final List<String> mnemonics;
    private List<Coin<CardanoUnsignedTx>> coinList;
    /**
     * This wallet has no private-key constructor, so the phrase type is always MNEMONICS.
     */
    private final PhraseType phraseType = PhraseType.MNEMONICS;

    @Override
    protected void generateCoins() {
        coinList = new ArrayList<>();
        coinList.add(new Cardano(mnemonics));
    }

    @Override
    protected void generateTokens() {

    }



    @Override
    public List<CoinInfo> getAllCoinsInfo() {
        // coinList is null only before generateCoins runs. The constructor always runs it, so a
        // built wallet returns a one-entry list.
        if (coinList != null) {
            final List<CoinInfo> coinInfoList = new ArrayList<>();
            for (int i = 0; i < coinList.size(); i++) {
                coinInfoList.add(coinList.get(i).getInfo());
            }
            return coinInfoList;
        }
        return null;
    }

    @Override
    public UnconfirmedTransaction signTransaction(CardanoUnsignedTx unsignedTransaction) throws Exception {
        try {
            // Only one coin exists, so index 0 signs. Any exception is printed and passed on to
            // the caller.
            return coinList.get(0).signTransaction(unsignedTransaction);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The words must be stored before generateCoins, because the Cardano coin is built from them.
     */
    public CardanoWallet(final List<String> mnemonics) {
        this.mnemonics = mnemonics;
        generateCoins();
    }
}
