/*
 * Builds a Tron wallet from either a mnemonic word list or a private key. It derives one Tron coin
 * from that secret and wraps the coin in one token object per entry of a fixed two-entry TRC20
 * table. Construction must create the coin before the tokens, because each token is built around
 * the coin. Signing sends native transfers to the coin and token transfers to the token whose ISO
 * code matches.
 */
package com.welnotor.hippo_wallet.hippo_source.wallet;

import com.welnotor.hippo_wallet.hippo_source.coin.Tron;
import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.coin.models.tron.TronUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.token.TokenInfo;
import com.welnotor.hippo_wallet.hippo_source.token.Trc20Token;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This Tron wallet is designed for both Tron and TRC20 tokens related transaction.
 */
public class TronWallet extends Wallet<TronUnsignedTx> {

    // TRC20-compatible tokens list
    static final List<TokenInfo> tronTokens = Collections.unmodifiableList(Arrays.asList(
            new TokenInfo("Tether USD",      "USDT", "TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t","TRC20", 6),
            new TokenInfo("BitTorrent",      "BTT",  "TAFjULxiVgT4qWk6UZwjqwZXTSaGaqnVp4","TRC20", 18)));

    /**
     * Set once by generateCoins and shared by every token built afterwards, so it must be non-null
     * before generateTokens runs.
     */
    private Tron coin;
    private List<Trc20Token> tokenList;
    private final List<String> mnemonics;
    private final String privateKey;
    /**
     * Decides which of mnemonics or privateKey generateCoins reads; the constructor leaves the
     * other one null.
     */
    private final PhraseType phraseType;

    /**
     * @param mnemonics Words of the Mnemonic phrase
     */
    public TronWallet(final List<String> mnemonics) {
        this.mnemonics = mnemonics;
        this.privateKey = null;
        this.phraseType = PhraseType.MNEMONICS;
        // phraseType is assigned above first because generateCoins branches on it, and tokens come
        // second because they take the coin.
        generateCoins();
        generateTokens();
    }

    /**
     * @param privateKey String representation of the Private key
     */
    public TronWallet(final String privateKey) {
        this.mnemonics = null;
        this.privateKey = privateKey;
        this.phraseType = PhraseType.PRIVATE_KEY;
        generateCoins();
        generateTokens();
    }

    @Override
    protected void generateCoins() {
        if(this.phraseType == PhraseType.MNEMONICS) {
            this.coin = new Tron(this.mnemonics);
        } else {
            this.coin = new Tron(this.privateKey);
        }
    }

    @Override
    protected void generateTokens() {
        this.tokenList = new ArrayList<>();

        // Each anonymous Trc20Token captures its own loop entry, so its getters return that
        // entry's fields, and isEnabled is true for every one.
        for (final TokenInfo tokenInfo : tronTokens) {
            tokenList.add(new Trc20Token(coin) {
                @Override
                public String getSmartContract() {
                    return tokenInfo.smartContract;
                }

                @Override
                public String getName() {
                    return tokenInfo.name;
                }

                @Override
                public String getIso() {
                    return tokenInfo.iso;
                }

                @Override
                public int getDecimals() {
                    return tokenInfo.decimalCount;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
        }
    }

    @Override
    public List<CoinInfo> getAllCoinsInfo() {
        final List<CoinInfo> result = new ArrayList<>();

        // Result order is the coin first, then tokens in table order, for example Tron, USDT, BTT;
        // null fields are skipped.
        if (coin != null) {
            result.add(coin.getInfo());
        }

        if (tokenList != null) {
            for (final Trc20Token token : tokenList) {
                result.add(token.getInfo());
            }
        }

        return result;
    }

    @Override
    public UnconfirmedTransaction signTransaction(final TronUnsignedTx unsignedTx) throws Exception {
        // Non-token transactions go straight to the coin whatever their iso value is.
        if (!unsignedTx.isToken) {
            return coin.signTransaction(unsignedTx);
        }

        // The first token whose ISO equals the transaction's iso signs it; a null or unknown iso
        // matches none, and the method returns null.
        for (final Trc20Token token : tokenList) {
            if (token.getIso().equals(unsignedTx.iso)) {
                return token.signTransaction(unsignedTx);
            }
        }

        return null;
    }
}
