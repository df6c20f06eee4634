package com.welnotor.hippo_wallet.hippo_source.wallet;

import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;

import java.util.List;

/**
 * This abstract class is a representation of a Wallet
 * It is denoted as a wallet because it contains multiple coins and tokens.
 * This is also responsible for signing transactions from the raw transaction.
 *
 * @param <T>   An implementation of an unsigned transaction as defined in Coin or
 *              Token
 */
public abstract class Wallet<T extends UnsignedTx> {

    /**
     * This method is responsible for initializing coins based on the
     * selected PhraseType. When the PhraseType is MNEMONICS, a wallet
     * instance is initialized with Mnemonic phrases. Otherwise, this
     * initializes instances from a private key.
     */
    protected abstract void generateCoins();

    /**
     * This method is responsible for initializing tokens based on the
     * base Coin configs.
     */
    protected abstract void generateTokens();

    /**
     * This method is responsible for returning all Coins and Tokens,
     * wrapped under the instance.
     */
    public abstract List<CoinInfo> getAllCoinsInfo();

    /**
     * This method signs the raw transaction data.
     *
     * @param unsignedTx A raw representation of a coin or token transaction
     * @return A signed transaction object
     */
    public abstract UnconfirmedTransaction signTransaction(T unsignedTx) throws Exception;

}
