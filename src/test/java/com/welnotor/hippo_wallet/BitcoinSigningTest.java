/*
 * Checks Bitcoin signing end to end by decoding the signed hex with bitcoinj and verifying every
 * input against the output script it spends. Helpers build UTXOs with fixed ids, an unsigned
 * transaction at 10 per virtual byte, and the output script of an address. decode and checkPays
 * then assert the inputs, outputs, change, and the reported fee and received amounts. Tests cover
 * a mnemonic BitcoinWallet, a MULTI_COIN wallet, HippoSource signing from segwit and legacy
 * sources, max-amount and dust-change selection, and the error codes carried by SigningException.
 */
package com.welnotor.hippo_wallet;

import static com.welnotor.hippo_wallet.HippoSourceTest.PHRASE;
import static com.welnotor.hippo_wallet.WalletFactoryTest.WORDS_12;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static wallet.core.jni.proto.Common.SigningError.*;

import com.welnotor.hippo_wallet.hippo_source.coin.models.*;
import com.welnotor.hippo_wallet.hippo_source.coin.models.bitcoin.BitcoinUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.*;
import com.welnotor.hippo_wallet.hippo_source.wallet.*;

import org.bitcoinj.core.*;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;

import java.math.*;
import java.util.*;

import wallet.core.jni.CoinType;
import wallet.core.jni.proto.Common.SigningError;

@RunWith(WalletTestRunner.class)
public class BitcoinSigningTest {

    static final NetworkParameters P = MainNetParams.get();
    /**
     * DEST comes from a fixed private key of 10, so the destination is the same on every run and
     * is distinct from the phrase-derived source that receives change.
     */
    static final String DEST = SegwitAddress.fromKey(P, ECKey.fromPrivate(BigInteger.TEN)).toString();
    static final long FEE = 10;

    static BitcoinWallet wallet() {
        return (BitcoinWallet) new WalletFactory().createWallet("BITCOIN", "MNEMONICS", WORDS_12, null);
    }

    static List<UtxoDTO> utxos(long... values) {
        List<UtxoDTO> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Each UTXO's transaction id is the SHA-256 of its index byte and its output index is
            // i + 1, so decode can match input i to UTXO i. For example, utxos(60_000, 50_000)
            // gives the hashes of {0} and {1} with indices 1 and 2.
            list.add(new UtxoDTO(Sha256Hash.of(new byte[]{(byte) i}).toString(), i + 1, values[i]));
        }
        return list;
    }

    static BitcoinUnsignedTx tx(List<UtxoDTO> utxos, String to, long amount, boolean max) {
        // The script is left empty for wallet signing, while the HippoSource test passes the
        // source's output script as hex.
        return (BitcoinUnsignedTx) new UnsignedTransactionBuilder(CoinType.BITCOIN, "BTC").setUtxos(utxos).setScript("")
                .setDestinationAddress(to).setLongAmount(amount).setFeePerByte(FEE).setMaxAmount(max).build();
    }

    static Script script(String address) {
        return ScriptBuilder.createOutputScript(Address.fromString(P, address));
    }

    static long btc(String macro) {
        // Shifts a decimal BTC string eight places to get satoshi, so "0.0008" gives 80,000.
        // longValueExact throws if more than eight decimals remain, so a rounding mismatch fails
        // the test.
        return new BigDecimal(macro).movePointRight(8).longValueExact();
    }

    /** Decodes the hex; its inputs spend the first UTXOs (ids as shown) with valid signatures. */
    static Transaction decode(String hex, List<UtxoDTO> utxos, Script script) {
        Transaction t = new Transaction(P, Utils.HEX.decode(hex));
        for (int i = 0; i < t.getInputs().size(); i++) {
            TransactionInput in = t.getInput(i);
            assertEquals(utxos.get(i).transactionHash, in.getOutpoint().getHash().toString());
            assertEquals(utxos.get(i).transactionIndex, in.getOutpoint().getIndex());
            // correctlySpends throws a ScriptException if the signature or witness does not
            // satisfy the given script for the UTXO's value, and that exception fails the test.
            in.getScriptSig().correctlySpends(t, i, in.getWitness(), Coin.valueOf(utxos.get(i).value), script, Script.ALL_VERIFY_FLAGS);
        }
        return t;
    }

    /** Two inputs; amount to DEST, change to the source, fee = byte fee x vsize. */
    static void checkPays(Transaction t, UnconfirmedTransaction signed, long in, long amount, String source) {
        // The expected fee is recomputed from the decoded transaction's virtual size, so the test
        // does not depend on signature lengths. Change must then be exactly in − amount − fee.
        long fee = FEE * t.getVsize();
        assertEquals(2, t.getInputs().size());
        assertEquals(2, t.getOutputs().size());
        assertEquals(DEST, t.getOutput(0).getScriptPubKey().getToAddress(P).toString());
        assertEquals(amount, t.getOutput(0).getValue().value);
        assertEquals(source, t.getOutput(1).getScriptPubKey().getToAddress(P).toString());
        assertEquals(in - amount - fee, t.getOutput(1).getValue().value);
        assertEquals(String.valueOf(fee), signed.fee.micro);
        assertEquals(fee, btc(signed.fee.macro));
        assertEquals(String.valueOf(amount), signed.willReceive.micro);
        assertEquals(amount, btc(signed.willReceive.macro));
    }

    @Test
    public void walletSignsTwoUtxosAndMultiWalletGivesSameHex() throws Exception {
        BitcoinWallet wallet = wallet();
        String own = wallet.getAllCoinsInfo().get(0).address;
        // The inputs total 110,000 satoshi. Neither UTXO alone covers 80,000 plus the fee, so both
        // are spent, and 110,000 − 80,000 − fee goes back to the wallet's first address.
        List<UtxoDTO> utxos = utxos(60_000, 50_000);
        BitcoinUnsignedTx tx = tx(utxos, DEST, 80_000, false);
        UnconfirmedTransaction signed = wallet.signTransaction(tx);
        checkPays(decode(signed.hex, utxos, script(own)), signed, 110_000, 80_000, own);

        MultiWallet multi = (MultiWallet) new WalletFactory().createWallet("MULTI_COIN", "MNEMONICS", WORDS_12, null);
        // The MULTI_COIN wallet must produce byte-identical hex for the same BitcoinUnsignedTx.
        // This shows it derives the same key from the 12 words and routes the transaction to its
        // Bitcoin coin.
        assertEquals(signed.hex, multi.signTransaction(tx).hex);
    }

    @Test
    public void hippoSourceSignsFromSegwitAndLegacySource() throws Exception {
        HippoSource h = new HippoSource();
        ECKey key = ECKey.fromPrivate(h.getCoinPrivateKey(PHRASE, CoinType.BITCOIN), true);
        // getCoinAddress returns "COIN,address", so index 1 is the bare segwit address.
        String segwit = h.getCoinAddress(PHRASE, CoinType.BITCOIN).split(",")[1];
        List<UtxoDTO> utxos = utxos(30_000, 90_000);
        // The same key spends the same 120,000 satoshi of UTXOs as both a segwit and a legacy
        // output, each with its own script hex, so both signing paths are checked.
        for (String source : new String[]{segwit, LegacyAddress.fromKey(P, key).toString()}) {
            Script script = script(source);
            UnconfirmedTransaction signed = h.signBitcoinTransaction(PHRASE, CoinType.BITCOIN, source, DEST, utxos,
                    Utils.HEX.encode(script.getProgram()), FEE, 100_000);
            checkPays(decode(signed.hex, utxos, script), signed, 120_000, 100_000, source);
        }
    }

    @Test
    public void maxAmountAndDustChange() throws Exception {
        BitcoinWallet wallet = wallet();
        Script own = script(wallet.getAllCoinsInfo().get(0).address);
        List<UtxoDTO> utxos = utxos(20_000, 30_000, 40_000);
        UnconfirmedTransaction signed = wallet.signTransaction(tx(utxos, DEST, 0, true));
        Transaction t = decode(signed.hex, utxos, own);
        // With max set, the amount 0 is ignored: all three UTXOs, 90,000 in total, go to one
        // output less the fee.
        long fee = FEE * t.getVsize();
        assertEquals(3, t.getInputs().size());
        assertEquals(1, t.getOutputs().size());
        assertEquals(90_000 - fee, t.getOutput(0).getValue().value);
        assertEquals(String.valueOf(fee), signed.fee.micro);
        assertEquals(String.valueOf(90_000 - fee), signed.willReceive.micro);

        // 1,400 left: change would be under 546 satoshi, so all of it is the fee.
        signed = wallet.signTransaction(tx(utxos, DEST, 18_600, false));
        t = decode(signed.hex, utxos, own);
        // Only the 20,000 UTXO is spent, because it alone covers 18,600 plus the fee.
        assertEquals(1, t.getInputs().size());
        assertEquals(1, t.getOutputs().size());
        assertEquals(18_600, t.getOutput(0).getValue().value);
        assertEquals("1400", signed.fee.micro);
    }

    static void assertError(SigningError error, ThrowingRunnable call) {
        assertEquals(error, assertThrows(SigningException.class, call).error);
    }

    @Test
    public void errorsComeAsSigningException() {
        BitcoinWallet wallet = wallet();
        // The UTXOs add up to exactly the 15,000 amount, which leaves nothing for the fee.
        assertError(ERROR_NOT_ENOUGH_UTXOS, () -> wallet.signTransaction(tx(utxos(10_000, 5_000), DEST, 15_000, false)));
        // A single 500 satoshi UTXO sent with max set cannot pay its own fee at 10 per virtual
        // byte.
        assertError(ERROR_NOT_ENOUGH_UTXOS, () -> wallet.signTransaction(tx(utxos(500), DEST, 0, true)));
        assertError(ERROR_INVALID_ADDRESS, () -> wallet.signTransaction(tx(utxos(10_000), "not-an-address", 1_000, false)));
        // UTXOs locked to another key.
        String other = LegacyAddress.fromKey(P, ECKey.fromPrivate(BigInteger.TEN)).toString();
        assertError(ERROR_MISSING_PRIVATE_KEY, () -> new HippoSource().signBitcoinTransaction(PHRASE, CoinType.BITCOIN,
                other, DEST, utxos(10_000), Utils.HEX.encode(script(other).getProgram()), FEE, 1_000));
    }
}
