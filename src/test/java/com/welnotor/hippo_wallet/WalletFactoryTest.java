/*
 * Tests the wallet factory, the ListCoins example and the unsigned-transaction builder against two
 * fixed phrases. createWallet takes a coin name, an import kind, and either a word list or a
 * private key, and returns a wallet whose getAllCoinsInfo lists each native coin followed directly
 * by its tokens. Keys taken from mnemonic wallets are fed back in as private-key imports. The
 * example's printed output is captured from System.out. The builder tests leave out one
 * coin-specific field per coin and expect build to throw until it is set.
 */
package com.welnotor.hippo_wallet;

import static org.junit.Assert.*;

import com.welnotor.hippo_wallet.example.ListCoins;
import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.UtxoDTO;
import com.welnotor.hippo_wallet.hippo_source.coin.models.bitcoin.BitcoinUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.cardano.CardanoUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.ethereum.EthereumUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTransactionBuilder;
import com.welnotor.hippo_wallet.hippo_source.coin.models.tron.TronUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.wallet.*;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wallet.core.jni.CoinType;

public class WalletFactoryTest {

    static final List<String> WORDS_12 = Arrays.asList(HippoSourceTest.PHRASE.split(" "));
    /**
     * Collections.nCopies gives an immutable list, so it is copied into an ArrayList that the
     * static block can extend to 24 words: 23 copies of abandon, then art.
     */
    static final List<String> WORDS_24 = new ArrayList<>(Collections.nCopies(23, "abandon"));

    static {
        WORDS_24.add("art");
    }

    /**
     * JUnit 4 makes a new test instance per test method, so each test gets its own factory.
     */
    private final WalletFactory factory = new WalletFactory();

    @Test
    public void createWalletForEveryPairingItNames() {
        assertTrue(factory.createWallet("MULTI_COIN", "MNEMONICS", WORDS_12, null) instanceof MultiWallet);
        assertTrue(factory.createWallet("BITCOIN", "MNEMONICS", WORDS_12, null) instanceof BitcoinWallet);
        assertTrue(factory.createWallet("ETHEREUM", "MNEMONICS", WORDS_12, null) instanceof EthereumWallet);
        // Cardano gets the 24-word list because a 12-word multi-coin wallet lists no ADA, as the
        // second test checks.
        assertTrue(factory.createWallet("CARDANO", "MNEMONICS", WORDS_24, null) instanceof CardanoWallet);

        // The first coin's private key from the mnemonic wallet is re-imported, so the key import
        // must reproduce the address the example is expected to print for Bitcoin.
        String bitcoinKey = factory.createWallet("BITCOIN", "MNEMONICS", WORDS_12, null).getAllCoinsInfo().get(0).privateKey;
        CoinInfo bitcoin = factory.createWallet("BITCOIN", "PRIVATE_KEY", null, bitcoinKey).getAllCoinsInfo().get(0);
        assertEquals("bc1qcr8te4kr609gcawutmrza0j4xv80jy8z306fyu", bitcoin.address);
        String ethereumKey = factory.createWallet("ETHEREUM", "MNEMONICS", WORDS_12, null).getAllCoinsInfo().get(0).privateKey;
        List<CoinInfo> ethereum = factory.createWallet("ETHEREUM", "PRIVATE_KEY", null, ethereumKey).getAllCoinsInfo();
        assertEquals("0x9858EfFD232B4033E47d90003D41EC34EcaEda94", ethereum.get(0).address);
        // 42 entries means a key-imported Ethereum wallet still lists ETH plus the 41 tokens
        // counted in the next test.
        assertEquals(42, ethereum.size());

        // An unknown coin name, and a private-key import for Cardano or for the multi-coin wallet,
        // are all rejected.
        assertThrows(UnsupportedOperationException.class, () -> factory.createWallet("DOGE", "MNEMONICS", WORDS_12, null));
        assertThrows(UnsupportedOperationException.class, () -> factory.createWallet("CARDANO", "PRIVATE_KEY", null, bitcoinKey));
        assertThrows(UnsupportedOperationException.class, () -> factory.createWallet("MULTI_COIN", "PRIVATE_KEY", null, bitcoinKey));
    }

    @Test
    public void multiCoinWalletListsCoinsAndTokens() {
        List<CoinInfo> all = factory.createWallet("MULTI_COIN", "MNEMONICS", WORDS_24, null).getAllCoinsInfo();
        // 1 BTC, 42 for ETH with 41 tokens, 3 for TRX with 2 tokens, and 1 ADA, giving 47.
        assertEquals(1 + 42 + 3 + 1, all.size());
        for (String iso : new String[]{"BTC", "ETH", "TRX", "ADA"}) {
            CoinInfo coin = all.stream().filter(info -> !info.isToken && info.iso.equals(iso)).findFirst().get();
            List<CoinInfo> tokens = new ArrayList<>();
            // Tokens are gathered from just after their native coin up to the next non-token. This
            // relies on each coin's tokens being contiguous: BTC and ADA get 0, ETH 41, TRX 2.
            for (CoinInfo info : all.subList(all.indexOf(coin) + 1, all.size())) {
                if (!info.isToken) {
                    break;
                }
                tokens.add(info);
            }
            assertEquals(iso.equals("ETH") ? 41 : iso.equals("TRX") ? 2 : 0, tokens.size());
            // Each token reuses its native coin's address, keys and coin type, and names that coin
            // in nativeCoinIso.
            for (CoinInfo token : tokens) {
                assertEquals(coin.address, token.address);
                assertEquals(coin.privateKey, token.privateKey);
                assertEquals(coin.publicKey, token.publicKey);
                assertEquals(coin.coinType, token.coinType);
                assertEquals(iso, token.nativeCoinIso);
            }
        }
        assertTrue(all.stream().anyMatch(info -> info.iso.equals("TRX") && info.address.startsWith("T")));
        assertTrue(all.stream().anyMatch(info -> info.iso.equals("ADA") && info.address.startsWith("addr1q")));
        // This checks the first USDT entry in list order.
        assertEquals(6, all.stream().filter(info -> info.iso.equals("USDT")).findFirst().get().decimals);

        List<CoinInfo> twelve = factory.createWallet("MULTI_COIN", "MNEMONICS", WORDS_12, null).getAllCoinsInfo();
        // The same list as above, minus the ADA entry, gives 46.
        assertEquals(1 + 42 + 3, twelve.size());
        assertTrue(twelve.stream().noneMatch(info -> info.iso.equals("ADA")));
    }

    @Test
    public void exampleListsTheMultiCoinWallet() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The finally block restores the real System.out even if main throws, so later tests still
        // print normally.
        System.setOut(new PrintStream(printed));
        try {
            ListCoins.main(WORDS_12.toArray(new String[0]));
        } finally {
            System.setOut(out);
        }
        String text = printed.toString();
        // split drops trailing empty strings, so a final newline adds no element. The 46 lines
        // match the 46 entries of the 12-word multi-coin wallet.
        assertEquals(46, text.split("\n").length);
        assertTrue(text.contains("Bitcoin\tBTC\tbc1qcr8te4kr609gcawutmrza0j4xv80jy8z306fyu\n"));
        // A token line carries the Ethereum address checked in the first test.
        assertTrue(text.contains("Tether USD\tUSDT\t0x9858EfFD232B4033E47d90003D41EC34EcaEda94\n"));
    }

    @Test
    public void builderGivesEachCoinItsTypeAndRejectsAMissingField() {
        List<UtxoDTO> utxos = Collections.singletonList(new UtxoDTO("00", 0, 1L));
        UnsignedTransactionBuilder bitcoin = new UnsignedTransactionBuilder(CoinType.BITCOIN, "BTC")
                .setUtxos(utxos).setScript("").setDestinationAddress("to").setLongAmount(1L);
        // Everything but the fee per byte is set, so build throws. Setting it on the same builder
        // then succeeds.
        assertThrows(IllegalArgumentException.class, bitcoin::build);
        assertTrue(bitcoin.setFeePerByte(1L).build() instanceof BitcoinUnsignedTx);

        UnsignedTransactionBuilder ethereum = new UnsignedTransactionBuilder(CoinType.ETHEREUM, "USDT")
                .setNonce(BigInteger.ONE).setGasFee(BigInteger.ONE).setDestinationAddress("to")
                .setBigIntegerAmount(BigInteger.ONE).setBigIntegerBalance(BigInteger.ONE).setIsToken(true);
        // A token transfer also needs the native coin balance.
        assertThrows(IllegalArgumentException.class, ethereum::build);
        EthereumUnsignedTx token = (EthereumUnsignedTx) ethereum.setNativeCoinBigIntegerBalance(BigInteger.ONE).build();
        // No gas limit was set, yet the built token transaction carries 21000.
        assertEquals(BigInteger.valueOf(21000), token.gasLimit);

        UnsignedTransactionBuilder cardano = new UnsignedTransactionBuilder(CoinType.CARDANO, "ADA")
                .setUtxos(utxos).setDestinationAddress("to").setLongAmount(1L).setTtl(1L).setFeePerByte(44L);
        assertThrows(IllegalArgumentException.class, cardano::build);
        // The fee per byte set above comes out as aParameter, and setB as bParameter.
        CardanoUnsignedTx ada = (CardanoUnsignedTx) cardano.setB(155381L).build();
        assertEquals(44, ada.aParameter);
        assertEquals(155381, ada.bParameter);

        UnsignedTransactionBuilder tron = new UnsignedTransactionBuilder(CoinType.TRON, "TRX")
                .setDestinationAddress("to").setBigIntegerBalance(BigInteger.ONE).setBandwidth(0L).setTxTrieRoot("")
                .setParentHash("").setWitnessAddress("").setVersion(1).setNumber(1L).setEnergy(0L)
                .setStakingBandwidth(0L).setEnergyPrice(0L).setFeeLimit(0L);
        assertThrows(IllegalArgumentException.class, tron::build);
        // The Tron builder is missing only the timestamp until this line.
        assertEquals(CoinType.TRON, ((TronUnsignedTx) tron.setTimestamp(1L).build()).coinType);
    }
}
