/*
 * Checks Cardano signing by parsing the signed hex with cardano-client. It checks the TTL, a fee
 * of 44 per byte plus 155381, the inputs, and an Ed25519 witness by the wallet's payment key over
 * the Blake2b-256 body hash. Every case spends the same two UTXOs of 3 and 2 ADA to one fixed
 * destination. initWallet is called before every test, ahead of any wallet use. Tests cover
 * CardanoWallet, a 24-word MULTI_COIN wallet, HippoSource, max-amount sends, and the SigningError
 * codes.
 */
package com.welnotor.hippo_wallet;

import static com.welnotor.hippo_wallet.HippoSourceTest.PHRASE;
import static com.welnotor.hippo_wallet.WalletFactoryTest.WORDS_12;
import static com.welnotor.hippo_wallet.WalletFactoryTest.WORDS_24;
import static com.welnotor.hippo_wallet.BitcoinSigningTest.assertError;
import static org.junit.Assert.*;

import com.bloxbean.cardano.client.crypto.Blake2bUtil;
import com.bloxbean.cardano.client.crypto.config.CryptoConfiguration;
import com.bloxbean.cardano.client.transaction.spec.*;
import com.bloxbean.cardano.client.transaction.util.TransactionUtil;
import com.bloxbean.cardano.client.util.HexUtil;
import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.UtxoDTO;
import com.welnotor.hippo_wallet.hippo_source.coin.models.cardano.CardanoUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.*;
import com.welnotor.hippo_wallet.hippo_source.wallet.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import wallet.core.jni.CoinType;
import wallet.core.jni.proto.Common.SigningError;

@RunWith(WalletTestRunner.class)
public class CardanoSigningTest {

    static final String DEST = "addr1v8h9yfq920mjse0sudspmyqxcqg28fskegmcqm2h9chx6ssar7q5m";
    /**
     * Each id is 64 hex characters, 32 bytes, the length of a transaction hash, and the two ids
     * differ.
     */
    static final String ID1 = "0123456789abcdef".repeat(4), ID2 = "ab".repeat(31) + "01";
    static final List<UtxoDTO> UTXOS = Arrays.asList(new UtxoDTO(ID1, 0, 3000000), new UtxoDTO(ID2, 3, 2000000));

    @Before
    public void init() {
        new HippoSource().initWallet();
    }

    static CardanoUnsignedTx tx(long amount, boolean max) {
        // Every transaction built here has a = 44, b = 155381 and ttl 9000000, which check asserts
        // for each signed result.
        return (CardanoUnsignedTx) new UnsignedTransactionBuilder(CoinType.CARDANO, "ADA").setFeePerByte(44L).setB(155381L)
                .setTtl(9000000L).setLongAmount(amount).setMaxAmount(max).setDestinationAddress(DEST).setUtxos(UTXOS).build();
    }

    static CoinInfo ada(Wallet<?> wallet) {
        for (CoinInfo info : wallet.getAllCoinsInfo()) if (info.coinType == CoinType.CARDANO) return info;
        return null;
    }

    /** Parses the hex back: ttl, fee = a x size + b, inputs as shown, the payment key's witness. */
    static TransactionBody check(String hex, String publicKey, int inputs, int witnesses) throws Exception {
        byte[] bytes = HexUtil.decodeHexString(hex);
        Transaction t = Transaction.deserialize(bytes);
        TransactionBody body = t.getBody();
        assertEquals(9000000L, body.getTtl());
        // The fee must equal 44 times the length of the whole signed transaction, witnesses
        // included, plus b. For example, 300 bytes need 13,200 + 155,381 = 168,581 lovelace.
        assertEquals(44L * bytes.length + 155381, body.getFee().longValue());
        assertEquals(inputs, body.getInputs().size());
        for (int i = 0; i < inputs; i++) {
            assertEquals(UTXOS.get(i).transactionHash, body.getInputs().get(i).getTransactionId());
            assertEquals(UTXOS.get(i).transactionIndex, body.getInputs().get(i).getIndex());
        }
        // The signature is verified over the Blake2b-256 hash of the body bytes exactly as they
        // sit in the signed transaction.
        byte[] hash = Blake2bUtil.blake2bHash256(TransactionUtil.extractTransactionBodyFromTx(bytes));
        // The first 64 hex characters of the public key are the 32-byte Ed25519 point; the rest is
        // the chain code, which a witness does not carry.
        byte[] vkey = HexUtil.decodeHexString(publicKey.substring(0, 64));
        List<VkeyWitness> ws = t.getWitnessSet().getVkeyWitnesses();
        assertEquals(witnesses, ws.size());
        // Only the first witness is compared with the payment key, so the payment key's witness
        // must come first.
        VkeyWitness w = ws.get(0);
        assertArrayEquals(vkey, w.getVkey());
        assertTrue(CryptoConfiguration.INSTANCE.getSigningProvider().verify(w.getSignature(), hash, vkey));
        return body;
    }

    static void output(TransactionOutput out, String address, long lovelace) {
        assertEquals(address, out.getAddress());
        assertEquals(lovelace, out.getValue().getCoin().longValue());
    }

    @Test
    public void cardanoWalletSigns() throws Exception {
        CardanoWallet wallet = (CardanoWallet) new WalletFactory().createWallet("CARDANO", "MNEMONICS", WORDS_12, null);
        UnconfirmedTransaction signed = wallet.signTransaction(tx(4000000, false));
        // Payment and stake key sign; 4 ADA plus the fee takes both UTXOs.
        TransactionBody body = check(signed.hex, ada(wallet).publicKey, 2, 2);
        long fee = body.getFee().longValue();
        output(body.getOutputs().get(0), DEST, 4000000);
        // Change is 5,000,000 − 4,000,000 − fee, that is 1,000,000 − fee lovelace, sent back to
        // the wallet's own ADA address.
        output(body.getOutputs().get(1), ada(wallet).address, 1000000 - fee);
        assertEquals(String.valueOf(fee), signed.fee.micro);
        // macro is the fee in ADA, six decimal places to the left, so a fee of 168,581 gives
        // "0.168581".
        assertEquals(new BigDecimal(fee).movePointLeft(6).toPlainString(), signed.fee.macro);
        assertEquals("4000000", signed.willReceive.micro);
        assertEquals("4", signed.willReceive.macro);
        // The same through a 24-word MULTI_COIN wallet, which routes it to its Cardano wallet.
        MultiWallet multi = (MultiWallet) new WalletFactory().createWallet("MULTI_COIN", "MNEMONICS", WORDS_24, null);
        // The 24-word wallet has a different key from the 12-word one, so check compares against
        // the multi wallet's own Cardano key and address.
        body = check(multi.signTransaction(tx(4000000, false)).hex, ada(multi).publicKey, 2, 2);
        output(body.getOutputs().get(1), ada(multi).address, 1000000 - body.getFee().longValue());
    }

    @Test
    public void hippoSourceSigns() throws Exception {
        HippoSource source = new HippoSource();
        String hex = source.signCardanoTransaction(PHRASE, CoinType.CARDANO, DEST, UTXOS, 9000000L, 0, 1000000);
        // The key comes once per UTXO but signs once; the first UTXO alone covers 1 ADA plus the fee.
        TransactionBody body = check(hex, source.getCoinPrivateAndPublicKey(PHRASE, CoinType.CARDANO).split(",")[1], 1, 1);
        output(body.getOutputs().get(0), DEST, 1000000);
        // Change goes to the address at index 1 of getCoinAddress: 3,000,000 − 1,000,000 − fee,
        // that is 2,000,000 − fee.
        output(body.getOutputs().get(1), source.getCoinAddress(PHRASE, CoinType.CARDANO).split(",")[1],
                2000000 - body.getFee().longValue());
    }

    @Test
    public void maxAmountSendsAllLessFee() throws Exception {
        CardanoWallet wallet = new CardanoWallet(WORDS_12);
        // With max set, the amount 1 is ignored: both UTXOs, 5,000,000 lovelace, go to DEST less
        // the fee, in a single output with no change.
        UnconfirmedTransaction signed = wallet.signTransaction(tx(1, true));
        TransactionBody body = check(signed.hex, ada(wallet).publicKey, 2, 2);
        long fee = body.getFee().longValue();
        assertEquals(1, body.getOutputs().size());
        output(body.getOutputs().get(0), DEST, 5000000 - fee);
        assertEquals(String.valueOf(5000000 - fee), signed.willReceive.micro);
    }

    @Test
    public void errors() throws Exception {
        CardanoWallet wallet = new CardanoWallet(WORDS_12);
        // 5 ADA of UTXOs pay 5 ADA but not its fee: the signer's error reaches the caller.
        assertError(SigningError.ERROR_NOT_ENOUGH_UTXOS, () -> wallet.signTransaction(tx(5000000, false)));
        // An address with the right prefix but a body that cannot be parsed gives
        // ERROR_INVALID_ADDRESS.
        assertError(SigningError.ERROR_INVALID_ADDRESS, () -> wallet.signTransaction((CardanoUnsignedTx) new UnsignedTransactionBuilder(CoinType.CARDANO, "ADA")
                .setFeePerByte(44L).setB(155381L).setTtl(9000000L).setLongAmount(1000000L)
                .setDestinationAddress("addr1notanaddress").setUtxos(UTXOS).build()));
        // HippoSource raises the same shortfall for 5 ADA as a SigningException instead of
        // returning hex.
        assertError(SigningError.ERROR_NOT_ENOUGH_UTXOS,
                () -> new HippoSource().signCardanoTransaction(PHRASE, CoinType.CARDANO, DEST, UTXOS, 9000000L, 0, 5000000));
    }
}
