/*
 * Checks Ethereum signing by decoding each hex with web3j. Each result must be a legacy chain-1
 * transaction whose sender recovers to the wallet's own address, with nonce 7, a gas price of 20
 * gwei, and a fee of price times gas limit. tx builds ETH and token transfers with one builder
 * chain; tokens get an explicit 60,000 gas limit, while ETH leaves it null and the tests expect
 * 21,000. Tests cover mnemonic, private-key and MULTI_COIN wallets, an ERC-20 transfer chosen by
 * iso, HippoSource, max amounts, and the balance and address errors carried by SigningException.
 */
package com.welnotor.hippo_wallet;

import static com.welnotor.hippo_wallet.HippoSourceTest.PHRASE;
import static com.welnotor.hippo_wallet.WalletFactoryTest.WORDS_12;
import static org.junit.Assert.*;

import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.coin.models.SigningException;
import com.welnotor.hippo_wallet.hippo_source.coin.models.ethereum.EthereumUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTransactionBuilder;
import com.welnotor.hippo_wallet.hippo_source.wallet.Wallet;
import com.welnotor.hippo_wallet.hippo_source.wallet.WalletFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.web3j.crypto.SignedRawTransaction;
import org.web3j.crypto.TransactionDecoder;
import org.web3j.crypto.transaction.type.TransactionType;

import java.math.BigInteger;
import java.util.Arrays;

import wallet.core.jni.CoinType;
import wallet.core.jni.proto.Common.SigningError;

// Runs under Robolectric because one job goes through HippoSource (android.util.Log).
@RunWith(WalletTestRunner.class)
@SuppressWarnings({"rawtypes", "unchecked"})
public class EthereumSigningTest {

    static final String TO = "0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeAed";
    // The contract a signed transaction for iso USDT must be sent to. The token amount travels in
    // the data, so the transaction value is zero.
    static final String USDT = "0xdac17f958d2ee523a2206206994597c13d831ec7";
    static final BigInteger PRICE = BigInteger.valueOf(20_000_000_000L); // 20 gwei
    // 10 ETH and 2^63 wei: toByteArray gives both a leading zero byte, and 2^63 passes a long.
    static final BigInteger TEN_ETH = BigInteger.TEN.pow(19), BIG = BigInteger.ONE.shiftLeft(63);
    static final BigInteger NONCE = BigInteger.valueOf(7);

    final WalletFactory factory = new WalletFactory();

    Wallet wallet(String type, String phraseType, String key) {
        // Mnemonic wallets get the 12 words and no key; private-key wallets get only the key
        // string.
        return factory.createWallet(type, phraseType, key == null ? WORDS_12 : null, key);
    }

    // The address the wallet shows; every signature must recover to it.
    final String address = ((CoinInfo) wallet("ETHEREUM", "MNEMONICS", null).getAllCoinsInfo().get(0)).address;

    /** A transfer of ETH, or of the token named by iso (token balance, then coin balance). */
    static EthereumUnsignedTx tx(String iso, String to, BigInteger amount, BigInteger balance, BigInteger coinBalance, boolean max) {
        // Every iso other than ETH is built as a token, including unknown ones such as NONE, which
        // the wallet answers with null.
        boolean token = !iso.equals("ETH");
        return (EthereumUnsignedTx) new UnsignedTransactionBuilder(CoinType.ETHEREUM, iso)
                .setIsToken(token).setNonce(NONCE).setGasFee(PRICE)
                .setGasLimit(token ? BigInteger.valueOf(60000) : null)
                .setDestinationAddress(to).setBigIntegerAmount(amount).setBigIntegerBalance(balance)
                .setNativeCoinBigIntegerBalance(coinBalance).setMaxAmount(max).build();
    }

    /** Decodes the hex with web3j: a signed legacy EIP-155 transaction for chain 1 from the wallet. */
    void check(UnconfirmedTransaction u, String to, BigInteger value, String data, long gasLimit) throws Exception {
        // The cast holds only when the hex carries a signature, because only then does decode
        // return a SignedRawTransaction.
        SignedRawTransaction t = (SignedRawTransaction) TransactionDecoder.decode(u.hex);
        assertEquals(TransactionType.LEGACY, t.getType());
        // A chain id of 1 recovered from the signature shows EIP-155 signing for mainnet.
        assertEquals(Long.valueOf(1), t.getChainId());
        assertTrue(address.equalsIgnoreCase(t.getFrom()));
        assertEquals(NONCE, t.getNonce());
        assertEquals(PRICE, t.getGasPrice());
        assertEquals(BigInteger.valueOf(gasLimit), t.getGasLimit());
        assertTrue(to.equalsIgnoreCase(t.getTo()));
        assertEquals(value, t.getValue());
        assertEquals(data, t.getData());
        // fee.micro is in wei: 20 gwei × 21,000 = 420,000,000,000,000 wei, which macro shows as
        // 0.00042 ETH.
        assertEquals(PRICE.multiply(BigInteger.valueOf(gasLimit)).toString(), u.fee.micro);
    }

    @Test
    public void ethTransferFromPhrasePrivateKeyAndMultiWallet() throws Exception {
        Wallet phrase = wallet("ETHEREUM", "MNEMONICS", null);
        String key = ((CoinInfo) phrase.getAllCoinsInfo().get(0)).privateKey;
        // All three wallets must sign with the same key. The private-key wallet is given the hex
        // key reported by the phrase wallet.
        for (Wallet w : Arrays.asList(phrase, wallet("ETHEREUM", "PRIVATE_KEY", key), wallet("MULTI_COIN", "MNEMONICS", null))) {
            UnconfirmedTransaction u = w.signTransaction(tx("ETH", TO, BIG, TEN_ETH, null, false));
            check(u, TO, BIG, "", 21000);
            assertEquals("0.00042", u.fee.macro);
            assertEquals(BIG.toString(), u.willReceive.micro);
            // 2^63 wei is one more than Long.MAX_VALUE, so this macro string proves the amount
            // stays a BigInteger all the way through.
            assertEquals("9.223372036854775808", u.willReceive.macro);
        }
    }

    @Test
    public void erc20TransferByIso() throws Exception {
        Wallet w = wallet("ETHEREUM", "MNEMONICS", null);
        BigInteger amount = BigInteger.valueOf(1_500_000);
        // Token balance 2,000,000 and coin balance 10 ETH, so both the token amount and the gas
        // can be paid.
        UnconfirmedTransaction u = w.signTransaction(tx("USDT", TO, amount, BigInteger.valueOf(2_000_000), TEN_ETH, false));
        // transfer(address,uint256): selector a9059cbb, then both arguments as 32-byte words.
        String data = "a9059cbb" + "0".repeat(24) + TO.substring(2).toLowerCase() + String.format("%064x", amount);
        // A token transfer sends zero ETH to the token contract, with the recipient and amount
        // only in the data.
        check(u, USDT, BigInteger.ZERO, data, 60000);
        assertEquals("1500000", u.willReceive.micro);
        // 1,500,000 shown as 1.5 means six decimals are used for this token.
        assertEquals("1.5", u.willReceive.macro);
        // An iso the wallet does not know yields null rather than an exception.
        assertNull(w.signTransaction(tx("NONE", TO, amount, amount, TEN_ETH, false)));
    }

    @Test
    public void hippoSourceSignEthereumTransaction() throws Exception {
        // HippoSource takes the nonce, price, amount and balance directly and signs an ETH
        // transfer of 2^63 wei from a 10 ETH balance.
        UnconfirmedTransaction u = new HippoSource().signEthereumTransaction(PHRASE, TO, NONCE, PRICE, BIG, TEN_ETH);
        check(u, TO, BIG, "", 21000);
        assertEquals(BIG.toString(), u.willReceive.micro);
    }

    @Test
    public void maxAmountSendsBalanceLessFee() throws Exception {
        UnconfirmedTransaction u = wallet("ETHEREUM", "MNEMONICS", null).signTransaction(tx("ETH", TO, BIG, TEN_ETH, null, true));
        // Max sends the balance less the fee: 10 ETH − 0.00042 ETH = 9.99958 ETH.
        BigInteger value = TEN_ETH.subtract(PRICE.multiply(BigInteger.valueOf(21000)));
        check(u, TO, value, "", 21000);
        assertEquals(value.toString(), u.willReceive.micro);
        assertEquals("9.99958", u.willReceive.macro);
    }

    @Test
    public void errorsEndInSigningException() {
        Wallet w = wallet("ETHEREUM", "MNEMONICS", null);
        BigInteger fee = PRICE.multiply(BigInteger.valueOf(21000));
        // Value plus fee one wei over the balance; a max amount whose balance can't pay the fee.
        assertError(w, tx("ETH", TO, TEN_ETH.subtract(fee).add(BigInteger.ONE), TEN_ETH, null, false), SigningError.ERROR_LOW_BALANCE);
        assertError(w, tx("ETH", TO, BigInteger.ONE, fee.subtract(BigInteger.ONE), null, true), SigningError.ERROR_LOW_BALANCE);
        // A token amount over the token balance; a coin balance that can't pay the token's fee.
        assertError(w, tx("USDT", TO, BigInteger.valueOf(101), BigInteger.valueOf(100), TEN_ETH, false), SigningError.ERROR_LOW_BALANCE);
        // The coin balance equals the 21,000-gas ETH fee, but a token transfer uses 60,000 gas,
        // 0.0012 ETH, so it falls short.
        assertError(w, tx("USDT", TO, BigInteger.valueOf(100), BigInteger.valueOf(100), fee, false), SigningError.ERROR_LOW_BALANCE);
        // The destination is one byte shorter than TO, so its length no longer forms an address.
        assertError(w, tx("ETH", "0x5aAeb6053F3E94C9b9A09f33669435E7Ef1BeA", BigInteger.ONE, TEN_ETH, null, false), SigningError.ERROR_INVALID_ADDRESS);
        // Token transfers check the recipient as well, even though it is only encoded in the data.
        assertError(w, tx("USDT", "bad", BigInteger.ONE, TEN_ETH, TEN_ETH, false), SigningError.ERROR_INVALID_ADDRESS);
        // HippoSource reports the signer's error too, not an empty transaction.
        assertEquals(SigningError.ERROR_LOW_BALANCE, assertThrows(SigningException.class,
                () -> new HippoSource().signEthereumTransaction(PHRASE, TO, NONCE, PRICE, TEN_ETH, TEN_ETH)).error);
    }

    static void assertError(Wallet w, EthereumUnsignedTx t, SigningError error) {
        // Each case must throw SigningException, not return null or hex, and carry exactly the
        // expected code.
        assertEquals(error, assertThrows(SigningException.class, () -> w.signTransaction(t)).error);
    }
}
