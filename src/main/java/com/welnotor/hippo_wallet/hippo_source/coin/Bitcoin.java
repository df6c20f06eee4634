/*
 * Derives a Bitcoin key pair from a mnemonic word list or a hex private key, exposes the address
 * and keys as strings, and turns a BitcoinUnsignedTx into a signed raw transaction through the
 * wallet-core signer. Both constructors set the two final key fields, and every other method reads
 * them, so the address, the exported keys and the signing key come from the same pair.
 * signTransaction builds a SigningInput from the unsigned transaction and this wallet's own
 * address, signs it, checks the error code, and packages the hex result with fee, amount and
 * received figures as an UnconfirmedTransaction. Hex conversion and byte reversal come from the
 * Coin base class.
 */
package com.welnotor.hippo_wallet.hippo_source.coin;

import com.welnotor.hippo_wallet.hippo_source.coin.models.MicroMacro;
import com.welnotor.hippo_wallet.hippo_source.coin.models.SigningException;
import com.welnotor.hippo_wallet.hippo_source.coin.models.TxField;
import com.welnotor.hippo_wallet.hippo_source.coin.models.bitcoin.BitcoinUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.token.Token;
import com.google.protobuf.ByteString;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import wallet.core.java.AnySigner;
import wallet.core.jni.AnyAddress;
import wallet.core.jni.BitcoinScript;
import wallet.core.jni.BitcoinSigHashType;
import wallet.core.jni.CoinType;
import wallet.core.jni.HDWallet;
import wallet.core.jni.PrivateKey;
import wallet.core.jni.PublicKey;
import wallet.core.jni.SegwitAddress;
import wallet.core.jni.proto.Common;

public class Bitcoin extends Coin<BitcoinUnsignedTx> {

    private final PrivateKey privateKey;
    private final PublicKey publicKey;

    /**
     * The phrase is joined and a fresh HDWallet is built twice, once in each static helper; both
     * use the same path, so the public key matches the private key.
     */
    public Bitcoin(List<String> phrase) {
        this.privateKey = generatePrivateKey(phrase);
        this.publicKey = generatePublicKey(phrase);
    }

    /**
     * Expects the raw key as an even-length hex string, or fromHexString throws
     * IllegalArgumentException. The public key is compressed, as in the phrase constructor.
     */
    public Bitcoin(String privateKey) {
        byte[] privateKeyBytes = fromHexString(privateKey);

        this.privateKey = new PrivateKey(privateKeyBytes);
        this.publicKey = this.privateKey.getPublicKeySecp256k1(true);
    }

    /**
     * Words are joined with single spaces, e.g. ["a","b","c"] gives "a b c", and the wallet is
     * opened with an empty passphrase, so the same list always yields the same key at Bitcoin's
     * default derivation path.
     */
    public static PrivateKey generatePrivateKey(List<String> phrase) {
        StringBuilder mnemonic = new StringBuilder();
        for (int i = 0; i < phrase.size(); i++) {
            mnemonic.append(phrase.get(i));
            if (i < phrase.size() - 1) {
                mnemonic.append(" ");
            }
        }

        HDWallet wallet = new HDWallet(mnemonic.toString(), "");
        byte[] key = wallet.getKey(CoinType.BITCOIN, CoinType.BITCOIN.derivationPath()).data();

        return new PrivateKey(key);
    }

    /**
     * Repeats the phrase-to-wallet steps of generatePrivateKey and returns the compressed
     * secp256k1 public key of the same derived key.
     */
    public static PublicKey generatePublicKey(List<String> phrase) {
        StringBuilder mnemonic = new StringBuilder();
        for (int i = 0; i < phrase.size(); i++) {
            mnemonic.append(phrase.get(i));
            if (i < phrase.size() - 1) {
                mnemonic.append(" ");
            }
        }

        HDWallet wallet = new HDWallet(mnemonic.toString(), "");
        PrivateKey privateKey = wallet.getKey(CoinType.BITCOIN, CoinType.BITCOIN.derivationPath());

        return privateKey.getPublicKeySecp256k1(true);
    }

    @Override
    public String getAddress() {
        // The address format is the one wallet-core gives for a Bitcoin public key;
        // signTransaction checks it with SegwitAddress instead of assuming a format.
        AnyAddress address = new AnyAddress(publicKey, CoinType.BITCOIN);
        return address.description();
    }

    @Override
    public String getPublicKey() {
        return publicKey.description();
    }

    @Override
    public String getPrivateKey() {
        return bytesToHex(privateKey.data());
    }


    @Override
    public UnconfirmedTransaction signTransaction(BitcoinUnsignedTx tx) throws Exception {
        ByteString lockScript;

        // If this wallet's own address is SegWit, the locking script is rebuilt from that address;
        // otherwise it must arrive hex-encoded in tx.script. Either way one script is attached to
        // every UTXO, so all inputs are expected to pay to this wallet's address.
        if (SegwitAddress.isValidString(getAddress())) {
            lockScript = ByteString.copyFrom(BitcoinScript.lockScriptForAddress(getAddress(), CoinType.BITCOIN).data());
        } else {
            lockScript = ByteString.copyFrom(fromHexString(tx.script));
        }

        // Change returns to this wallet's address, each input is signed with SIGHASH_ALL, the fee
        // is a per-byte rate, and isMaxAmount is handed to the signer unchanged.
        wallet.core.jni.proto.Bitcoin.SigningInput.Builder input = wallet.core.jni.proto.Bitcoin.SigningInput.newBuilder()
                .setAmount(tx.amount)
                .setChangeAddress(getAddress())
                .setToAddress(tx.destinationAddress)
                .setUseMaxAmount(tx.isMaxAmount)
                .setByteFee(tx.feePerByte)
                .setHashType(BitcoinSigHashType.ALL.value())
                .setCoinType(getCoinType().value());

        for (int i = 0; i < tx.utxoList.size(); i++) {
            // Transaction hashes are written in hex in reversed byte order, so the bytes are
            // reversed back before signing. Sequence -1 is the Java int with all 32 bits set,
            // 0xFFFFFFFF.
            wallet.core.jni.proto.Bitcoin.OutPoint.Builder outPoint = wallet.core.jni.proto.Bitcoin.OutPoint.newBuilder()
                    .setHash(ByteString.copyFrom(reverse(fromHexString(tx.utxoList.get(i).transactionHash))))
                    .setIndex(tx.utxoList.get(i).transactionIndex)
                    .setSequence(-1);


            wallet.core.jni.proto.Bitcoin.UnspentTransaction.Builder utxo = wallet.core.jni.proto.Bitcoin.UnspentTransaction.newBuilder()
                    .setAmount(tx.utxoList.get(i).value)
                    .setScript(lockScript)
                    .setOutPoint(outPoint);

            input.addUtxo(utxo);
            // The same key is appended once per UTXO, so the key list has as many entries as the
            // UTXO list.
            input.addPrivateKey(ByteString.copyFrom(privateKey.data()));
        }

        wallet.core.jni.proto.Bitcoin.SigningOutput output = AnySigner.sign(input.build(), getCoinType(), wallet.core.jni.proto.Bitcoin.SigningOutput.parser());

        // Any signer error code other than OK aborts with a SigningException carrying that code;
        // nothing is returned.
        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        }

        String txHex = bytesToHex(output.getEncoded().toByteArray());

        // The first value is the signer's integer fee and the second is its BTC figure. The
        // requested amount and the received value are split the same way.
        MicroMacro txFee = new MicroMacro(String.valueOf(output.getActualFee()), output.getActualFeeBtc());
        // The BTC figure is computed locally with movePointLeft(8) and stripTrailingZeros, so
        // 150000 becomes "0.0015" and 100000000 becomes "1".
        MicroMacro amount = new MicroMacro(String.valueOf(tx.amount), new BigDecimal(tx.amount).movePointLeft(getDecimals()).stripTrailingZeros().toPlainString());
        MicroMacro received = new MicroMacro(String.valueOf(output.getWillReceive()), output.getWillReceiveBtc());


        return new UnconfirmedTransaction(txHex, txFee, amount, received);
    }

    @Override
    public UnconfirmedTransaction signTokenTransaction(Token<BitcoinUnsignedTx, ? extends Coin<BitcoinUnsignedTx>> token, BitcoinUnsignedTx tx) throws Exception {
        //Bitcoin doesn't support tokens
        throw new RuntimeException("Not Implemented");
    }

    /**
     * Returns an empty fixed-size list, so Bitcoin reports no extra transaction fields in getInfo.
     */
    @Override
    List<TxField> getTransactionFields() {
        return Arrays.asList();
    }

    @Override
    CoinType getCoinType() {
        return CoinType.BITCOIN;
    }

    /**
     * Eight decimals match the local conversion in signTransaction, where tx.amount is moved eight
     * places to get the BTC figure.
     */
    @Override
    int getDecimals() {
        return 8;
    }

    @Override
    String getIso() {
        return "BTC";
    }

    @Override
    String getName() {
        return "Bitcoin";
    }

    @Override
    String getNetworkName() {
        return "BITCOIN";
    }

    @Override
    boolean isEnabled() {
        return true;
    }
}
