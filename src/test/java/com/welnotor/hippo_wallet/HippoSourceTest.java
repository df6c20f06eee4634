/*
 * Exercises HippoSource's phrase helpers on a fixed twelve-word phrase. It covers native calls
 * after initWallet, random 24-word mnemonics, per-coin addresses and keys returned as "COIN,value"
 * or "private,public" strings, restoring a single-coin wallet from a private key, the hex helpers,
 * and the supported-coin map. Cardano results are compared against cardano-client's mainnet
 * Account for the same phrase.
 */
package com.welnotor.hippo_wallet;

import static org.junit.Assert.*;

import com.bloxbean.cardano.client.account.Account;
import com.bloxbean.cardano.client.common.model.Networks;

import org.bitcoinj.crypto.MnemonicCode;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import wallet.core.jni.CardanoPrvKey;
import wallet.core.jni.CoinType;
import wallet.core.jni.HDWallet;

@RunWith(WalletTestRunner.class)
public class HippoSourceTest {

    static final String PHRASE = "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about";
    private final HippoSource source = new HippoSource();

    @Test
    public void initWalletLoadsTheNativeLibraryAndMnemonicsAreNewValid24WordPhrases() throws Exception {
        source.initWallet();
        // Calls a native wallet-core function right after initWallet and checks that the
        // concatenated Cardano key it returns is 96 bytes long.
        assertEquals(96, CardanoPrvKey.concate96Cardano(new HDWallet(PHRASE, "").getKey(CoinType.CARDANO, CoinType.CARDANO.derivationPath())).length);

        String first = source.generateRandomMnemonic();
        List<String> words = Arrays.asList(first.split(" "));
        assertEquals(24, words.size());
        MnemonicCode.INSTANCE.check(words);
        // Two calls must give different phrases, so the generator is not fixed.
        assertNotEquals(first, source.generateRandomMnemonic());
    }

    @Test
    public void addressesAndKeysFromAPhrase() {
        assertEquals("BITCOIN,bc1qcr8te4kr609gcawutmrza0j4xv80jy8z306fyu", source.getCoinAddress(PHRASE, CoinType.BITCOIN));
        assertEquals("ETHEREUM,0x9858EfFD232B4033E47d90003D41EC34EcaEda94", source.getCoinAddress(PHRASE, CoinType.ETHEREUM));
        String cardano = source.getCoinAddress(PHRASE, CoinType.CARDANO);
        assertEquals("CARDANO," + new Account(Networks.mainnet(), PHRASE).baseAddress(), cardano);
        // From a phrase, Cardano gives the base address. Restoring from a key, further down, gives
        // the enterprise address instead.
        assertTrue(cardano.startsWith("CARDANO,addr1q"));

        for (CoinType coin : new CoinType[]{CoinType.BITCOIN, CoinType.ETHEREUM, CoinType.CARDANO}) {
            String[] pair = source.getCoinPrivateAndPublicKey(PHRASE, coin).split(",");
            // The private half of the pair must match getCoinPrivateKey rendered by bytesToHex.
            assertEquals(source.bytesToHex(source.getCoinPrivateKey(PHRASE, coin)), pair[0]);
            // compressed secp256k1, uncompressed secp256k1, and the Ed25519 point with its chain code
            assertEquals(coin == CoinType.BITCOIN ? 66 : coin == CoinType.ETHEREUM ? 130 : 128, pair[1].length());
        }

        // Replacing the last word breaks the BIP-39 checksum. Two methods then return null, while
        // getCoinPrivateKey throws.
        String badChecksum = PHRASE.replace("about", "abandon");
        assertNull(source.getCoinAddress(badChecksum, CoinType.BITCOIN));
        assertNull(source.getCoinPrivateAndPublicKey(badChecksum, CoinType.ETHEREUM));
        assertThrows(IllegalArgumentException.class, () -> source.getCoinPrivateKey(badChecksum, CoinType.CARDANO));
    }

    @Test
    public void restoringFromThePrivateKeyGivesTheSameKeys() {
        for (CoinType coin : new CoinType[]{CoinType.BITCOIN, CoinType.ETHEREUM}) {
            String restored = source.restoreSingleCoinWallet(source.bytesToHex(source.getCoinPrivateKey(PHRASE, coin)), coin);
            String publicKey = source.getCoinPrivateAndPublicKey(PHRASE, coin).split(",")[1];
            String address = source.getCoinAddress(PHRASE, coin).split(",")[1];
            assertEquals("coin: " + coin.name() + ", address: " + address + ", publickey: " + publicKey, restored);
        }

        String cardanoKey = source.bytesToHex(source.getCoinPrivateKey(PHRASE, CoinType.CARDANO));
        String restored = source.restoreSingleCoinWallet(cardanoKey, CoinType.CARDANO);
        String point = source.getCoinPrivateAndPublicKey(PHRASE, CoinType.CARDANO).split(",")[1].substring(0, 64);
        // A bare key carries no stake key or chain code, so the address is the enterprise one and
        // the public key's second half is 64 zeros.
        assertEquals("coin: CARDANO, address: " + new Account(Networks.mainnet(), PHRASE).enterpriseAddress()
                + ", publickey: " + point + "0".repeat(64), restored);
    }

    @Test
    public void hexHelpersAndSupportedCoins() {
        assertEquals("0aff", source.bytesToHex(new byte[]{0x0a, -1}));
        assertArrayEquals(new byte[]{0x0a, -1}, source.fromHexString("0aFF"));
        // A hex string of odd length is rejected.
        assertThrows(IllegalArgumentException.class, () -> source.fromHexString("abc"));
        assertArrayEquals(new byte[]{3, 2, 1}, source.reverse(new byte[]{1, 2, 3}));
        // The TreeMap sorts the entries, so the string comparison does not depend on the map's
        // iteration order.
        assertEquals("{BITCOIN=BTC, CARDANO=ADA, ETHEREUM=ETH}", new java.util.TreeMap<>(source.getSupportedCoinsForSingleCoinWallet()).toString());
    }
}
