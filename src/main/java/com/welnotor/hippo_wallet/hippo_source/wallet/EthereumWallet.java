/*
 * Wallet for Ethereum and a fixed set of ERC20 tokens, built from either a mnemonic list or a
 * private key. Each constructor records which input it got in phraseType, creates the single
 * Ethereum coin from that input, and then wraps every entry of the static token table in an
 * ERC20Token over that same coin. getAllCoinsInfo lists the coin and then every token.
 * signTransaction sends plain transfers to the coin and token transfers to the token whose code
 * matches the transaction's iso.
 */
package com.welnotor.hippo_wallet.hippo_source.wallet;

import com.welnotor.hippo_wallet.hippo_source.coin.Ethereum;
import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.ethereum.EthereumUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.token.ERC20Token;
import com.welnotor.hippo_wallet.hippo_source.token.TokenInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EthereumWallet extends Wallet<EthereumUnsignedTx> {

    /**
     * Exactly one of mnemonics and privateKey is non-null, depending on the constructor used, and
     * phraseType says which one generateCoins should read.
     */
    private final List<String> mnemonics;
    private final String privateKey;
    private Ethereum coin;
    private List<ERC20Token> tokenList;
    private final PhraseType phraseType;

    /**
     * generateCoins must run before generateTokens, because each token captures the current coin.
     * In the reverse order every token would hold a null coin and fail on info or signing.
     */
    public EthereumWallet(List<String> mnemonics) {
        this.mnemonics = mnemonics;
        privateKey = null;
        phraseType = PhraseType.MNEMONICS;
        generateCoins();
        generateTokens();
    }

    /**
     * Same sequence as the mnemonic constructor, but the coin is derived from the key string.
     */
    public EthereumWallet(String privateKey) {
        this.mnemonics = null;
        this.privateKey = privateKey;
        phraseType = PhraseType.PRIVATE_KEY;
        generateCoins();
        generateTokens();
    }

    @Override
    protected void generateCoins() {
        // For example, new EthereumWallet(keyString) sets PRIVATE_KEY, so the else branch builds
        // the coin from privateKey.
        if (phraseType == PhraseType.MNEMONICS) {
            coin = new Ethereum(mnemonics);
        } else {
            coin = new Ethereum(privateKey);
        }
    }

    @Override
    protected void generateTokens() {
        // A fresh list replaces any earlier one, so a repeated call rebuilds the tokens against
        // the current coin instead of appending duplicates.
        tokenList = new ArrayList<>();

        for (TokenInfo tokenInfo : ethereumTokens) {
            // Each anonymous subclass reads its values from the captured loop entry.
            // getNetworkName and getNativeCoinIso are inherited from ERC20Token, so the entry's
            // networkName field is not read here.
            tokenList.add(new ERC20Token(coin) {
                @Override
                public String getSmartContract() {
                    return tokenInfo.smartContract;
                }

                @Override
                public boolean isEnabled() {
                    // Every generated token reports itself as enabled.
                    return true;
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

            });
        }

    }

    @Override
    public List<CoinInfo> getAllCoinsInfo() {
        // The result holds the coin first, then the tokens in table order: with 41 table entries,
        // a built wallet returns 42 CoinInfo objects.
        final List<CoinInfo> coinInfoList = new ArrayList<>();

        // Both constructors set coin and tokenList, so after construction these checks always
        // pass.
        if (coin != null) {
            coinInfoList.add(coin.getInfo());
        }
        if (tokenList != null) {
            for (ERC20Token eRC20Token : tokenList) {
                coinInfoList.add(eRC20Token.getInfo());
            }
        }
        return coinInfoList;
    }

    @Override
    public UnconfirmedTransaction signTransaction(EthereumUnsignedTx unsignedTransaction) throws Exception {
        // A token transaction is matched by case-sensitive equality between its iso and each
        // token's code, and the first match in table order signs it.
        if (!unsignedTransaction.isToken) {
            return coin.signTransaction(unsignedTransaction);
        } else {
            for (ERC20Token eRC20Token : tokenList) {
                // A transaction whose iso is null or absent from the table matches nothing and
                // falls through to the end.
                if (eRC20Token.getIso().equals(unsignedTransaction.iso)) {
                    return eRC20Token.signTransaction(unsignedTransaction);
                }
            }
        }
        // Reached only when a token transaction's code has no matching token, so callers must
        // handle a null result.
        return null;
    }

    /**
     * A static table shared by all instances, with 41 entries. Each entry's network is "ERC20" and
     * its decimal count is 6, 8 or 18. The list is unmodifiable, so changes must be made here.
     * Codes should stay unique, because signing picks the first match.
     */
    static final List<TokenInfo> ethereumTokens = Collections.unmodifiableList(
            Arrays.asList(
                    new TokenInfo("Tether USD", "USDT", "0xdac17f958d2ee523a2206206994597c13d831ec7", "ERC20", 6),
                    new TokenInfo("SHIBA INU", "SHIB", "0x95ad61b0a150d79219dcf64e1e6cc01f0b64c4ce", "ERC20", 18),
                    new TokenInfo("ChainLink Token", "LINK", "0x514910771af9ca656af840dff83e8264ecf986ca", "ERC20", 18),
                    new TokenInfo("Wrapped BTC", "WBTC", "0x2260fac5e5542a773aa44fbcfedf7c193bc2c599", "ERC20", 8),
                    new TokenInfo("OmiseGO", "OMG", "0xd26114cd6ee289accf82350c8d8487fedb8a0c07", "ERC20", 18),
                    new TokenInfo("Fantom Token", "FTM", "0x4E15361FD6b4BB609Fa63C81A2be19d873717870", "ERC20", 18),
                    new TokenInfo("Basic Attention Token", "BAT", "0x0d8775f648430679a709e98d2b0cb6250d2887ef", "ERC20", 18),
                    new TokenInfo("Polygon", "MATIC", "0x7D1AfA7B718fb893dB30A3aBc0Cfc608AaCfeBB0", "ERC20", 18),
                    new TokenInfo("Binance USD", "BUSD", "0x4Fabb145d64652a948d72533023f6E7A623C7C53", "ERC20", 18),
                    new TokenInfo("Dai", "DAI", "0x6B175474E89094C44Da98b954EedeAC495271d0F", "ERC20", 18),
                    new TokenInfo("The Sandbox", "SAND", "0x3845badAde8e6dFF049820680d1F14bD3903a5d0", "ERC20", 18),
                    new TokenInfo("The Graph", "GRT", "0xc944E90C64B2c07662A292be6244BDf05Cda44a7", "ERC20", 18),
                    new TokenInfo("Uniswap", "UNI", "0x1f9840a85d5aF5bf1D1762F925BDADdC4201F984", "ERC20", 18),
                    new TokenInfo("Enjin Coin", "ENJ", "0xF629cBd94d3791C9250152BD8dfBDF380E2a3B9c", "ERC20", 18),
                    new TokenInfo("Gala", "GALA", "0x15D4c048F83bd7e37d49eA4C83a07267Ec4203dA", "ERC20", 8),
                    new TokenInfo("TrueUSD", "TUSD", "0x0000000000085d4780B73119b644AE5ecd22b376", "ERC20", 18),
                    new TokenInfo("Synthetix", "SNX", "0xC011a73ee8576Fb46F5E1c5751cA3B9Fe0af2a6F", "ERC20", 18),
                    new TokenInfo("Chiliz", "CHZ", "0x3506424F91fD33084466F402d5D97f05F8e3b4AF", "ERC20", 18),
                    new TokenInfo("USD Coin", "USDC", "0xA0b86991c6218b36c1d19D4a2e9Eb0cE3606eB48", "ERC20", 6),
                    new TokenInfo("Quant", "QNT", "0x4a220E6096B25EADb88358cb44068A3248254675", "ERC20", 18),
                    new TokenInfo("Celer Token", "CELR", "0x4f9254c83eb525f9fcf346490bbb3ed28a81c667", "ERC20", 18),
                    new TokenInfo("Maker", "MKR", "0x9f8f72aa9304c8b593d555f12ef6589cc3a579a2", "ERC20", 18),
                    new TokenInfo("Augur", "REP", "0x1985365e9f78359a9B6AD760e32412f4a445E862", "ERC20", 18),
                    new TokenInfo("Aave Token", "AAVE", "0x7fc66500c84a76ad7e9c93437bfc5ac33e2ddae9", "ERC20", 18),
                    new TokenInfo("FTX Token", "FTT", "0x50d1c9771902476076ecfc8b2a83ad6b9355a4c9", "ERC20", 18),
                    new TokenInfo("Sushi", "SUSHI", "0x6b3595068778dd592e39a122f4f5a5cf09c90fe2", "ERC20", 18),
                    new TokenInfo("Reef", "REEF", "0xfe3e6a25e6b192a42a44ecddcd13796471735acf", "ERC20", 18),
                    new TokenInfo("Compound", "COMP", "0xc00e94cb662c3520282e6f5717214004a7f26888", "ERC20", 18),
                    new TokenInfo("Holo", "HOT", "0x6c6ee5e31d828de241282b9606c8e98ea48526e2", "ERC20", 18),
                    new TokenInfo("Ankr", "ANKR", "0x8290333cef9e6d528dd5618fb97a76f268f3edd4", "ERC20", 18),
                    new TokenInfo("Tomo Chain", "TOMO", "0x05d3606d5c81eb9b7b18530995ec9b29da05faba", "ERC20", 18),
                    new TokenInfo("DODO bird", "DODO", "0x43Dfc4159D86F3A37A5A4B3D4580b888ad7d4DDd", "ERC20", 18),
                    new TokenInfo("1INCH Token", "1INCH", "0x111111111117dC0aa78b770fA6A738034120C302", "ERC20", 18),
                    new TokenInfo("Yearn finance", "YFI", "0x0bc529c00C6401aEF6D220BE8C6Ea1667F6Ad93e", "ERC20", 18),
                    new TokenInfo("Decentraland MANA", "MANA", "0x0F5D2fB29fb7d3CFeE444a200298f468908cC942", "ERC20", 18),
                    new TokenInfo("Audius", "AUDIO", "0x18aAA7115705e8be94bfFEBDE57Af9BFc265B998", "ERC20", 18),
                    new TokenInfo("Swipe", "SXP", "0x8ce9137d39326ad0cd6491fb5cc0cba0e089b6a9", "ERC20", 18),
                    new TokenInfo("Orion Protocol", "ORN", "0x0258F474786DdFd37ABCE6df6BBb1Dd5dfC4434a", "ERC20", 8),
                    new TokenInfo("My Neighbor Alice", "ALICE", "0xAC51066d7bEC65Dc4589368da368b212745d63E8", "ERC20", 6),
                    new TokenInfo("Axie Infinity", "AXS", "0xbb0e17ef65f82ab018d8edd776e8dd940327b28b", "ERC20", 18),
                    new TokenInfo("Curve DAO", "CRV", "0xD533a949740bb3306d119CC777fa900bA034cd52", "ERC20", 18)
            )
    );

}
