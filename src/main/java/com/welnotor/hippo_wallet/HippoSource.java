/*
 * Wraps the wallet.core native library to derive keys and addresses from a BIP39 mnemonic and to
 * sign Bitcoin, Ethereum and Cardano transfers. Each mnemonic-based method opens a fresh HDWallet
 * with an empty passphrase and derives keys on the coin's default derivation path, plus STAKE_DP
 * for Cardano stake keys, so no wallet state is kept between calls. initWallet has to run first so
 * the JNI classes can reach the native code. Keys and raw transactions cross the API as hex
 * through bytesToHex and fromHexString. The three signing methods turn a non-OK signer result into
 * a SigningException.
 */
package com.welnotor.hippo_wallet;

import android.util.Log;

import com.welnotor.hippo_wallet.hippo_source.coin.models.MicroMacro;
import com.welnotor.hippo_wallet.hippo_source.coin.models.SigningException;
import com.welnotor.hippo_wallet.hippo_source.coin.models.UtxoDTO;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.google.protobuf.ByteString;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wallet.core.java.AnySigner;
import wallet.core.jni.AnyAddress;
import wallet.core.jni.BitcoinScript;
import wallet.core.jni.BitcoinSigHashType;
import wallet.core.jni.CardanoPrvKey;
import wallet.core.jni.CoinType;
import wallet.core.jni.HDWallet;
import wallet.core.jni.PrivateKey;
import wallet.core.jni.PublicKey;
import wallet.core.jni.SegwitAddress;
import wallet.core.jni.proto.Bitcoin;
import wallet.core.jni.proto.Cardano;
import wallet.core.jni.proto.Common;
import wallet.core.jni.proto.Ethereum;

public class HippoSource {

    private static final String TAG = "HippoSource";
    /**
     * Cardano stake key path; getCoinAddress and signCardanoTransaction both use it, so the
     * address shown to the user matches the change address used when signing.
     */
    private static final String STAKE_DP = "m/1852'/1815'/0'/2/0";

    /**
     * Loads the native library behind the wallet.core JNI classes; call it before any other method
     * here, since they all reach native code.
     */
    public void initWallet() {
        try {
            System.loadLibrary("TrustWalletCore");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Formats each byte as two lowercase hex digits; a negative byte prints as its unsigned value,
     * so {0x0a, -1} gives "0aff". An empty array gives an empty string.
     */
    public String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            hexString.append(String.format("%02x", b));
        }
        return hexString.toString();
    }

    /**
     * Inverse of bytesToHex and accepts either letter case; "0aff" parses 0a to 10 and ff to 255,
     * which the byte cast stores as -1. An empty string gives an empty array, and a non-hex
     * character makes parseInt throw NumberFormatException.
     */
    public byte[] fromHexString(final String hex) {
        int len = hex.length();
        if ((len % 2) != 0) {
            throw new IllegalArgumentException("Input string must contain an even number of characters");
        }
        byte[] result = new byte[len / 2];
        char[] enc = hex.toCharArray();
        for (int i = 0; i < enc.length; i += 2) {
            StringBuilder curr = new StringBuilder(2);
            curr.append(enc[i]).append(enc[i + 1]);
            result[i / 2] = (byte) Integer.parseInt(curr.toString(), 16);
        }
        return result;
    }

    /**
     * Reverses in place and returns the same array, so the caller's array is changed too; {1,2,3}
     * becomes {3,2,1}, with the middle element left where it is.
     */
    public byte[] reverse(byte[] array)
    {
        if (array == null)
        {
            return null;
        }
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        while (j > i)
        {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
        return array;
    }

    /**
     * Returns "privateKeyHex,publicKeyDescription" for the key on the coin's default path. Bitcoin
     * uses the compressed secp256k1 key, Ethereum the uncompressed one and Cardano the extended
     * Ed25519 key. Any other coin type leaves publicKey null, so description() throws and the
     * catch makes the method return null.
     */
    public String getCoinPrivateAndPublicKey(String mnemonic, CoinType coinType) {
        try {
            HDWallet wallet = new HDWallet(mnemonic, "");
            String prvKey = bytesToHex(wallet.getKey(coinType, coinType.derivationPath()).data());

            PublicKey publicKey = coinType == CoinType.BITCOIN ? wallet.getKey(coinType, coinType.derivationPath()).getPublicKeySecp256k1(true) :
                    coinType == CoinType.ETHEREUM ? wallet.getKey(coinType, coinType.derivationPath()).getPublicKeySecp256k1(false) :
                            coinType == CoinType.CARDANO ? wallet.getKey(coinType, coinType.derivationPath()).getPublicKeyEd25519Extended() : null;
            String pubKey = publicKey.description();
            Log.i(TAG, pubKey);
            return prvKey + "," + pubKey;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Unlike the other mnemonic helpers, this logs and then rethrows, so the signing methods that
     * call it fail with the library's exception and do not get null.
     */
    public byte[] getCoinPrivateKey(String mnemonic, CoinType coinType) {
        try {
            HDWallet wallet = new HDWallet(mnemonic, "");
            return wallet.getKey(coinType, coinType.derivationPath()).data();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            throw e;
        }
    }

    /**
     * Returns "COINNAME,address", where the name matches the keys of
     * getSupportedCoinsForSingleCoinWallet. Cardano builds a base address from the spend key and
     * the stake key at STAKE_DP. Any other coin type leaves coinAddress null, which ends in the
     * catch block and returns null.
     */
    public String getCoinAddress(String mnemonic, CoinType coinType) {
        try {
            AnyAddress coinAddress = null;
            HDWallet wallet = new HDWallet(mnemonic, "");
            if (coinType == CoinType.ETHEREUM) {
                PublicKey pubKey = wallet.getKey(coinType, coinType.derivationPath()).getPublicKeySecp256k1(false);
                coinAddress = new AnyAddress(pubKey, coinType);
            } else if (coinType == CoinType.BITCOIN) {
                PublicKey pubKey = wallet.getKey(coinType, coinType.derivationPath()).getPublicKeySecp256k1(true);
                coinAddress = new AnyAddress(pubKey, coinType);
            } else if (coinType == CoinType.CARDANO) {
                PublicKey spendKey = wallet.getKey(coinType, coinType.derivationPath()).getPublicKeyEd25519Extended();
                PublicKey stakeKey = wallet.getKey(coinType, STAKE_DP).getPublicKeyEd25519Extended();
                coinAddress = new AnyAddress(spendKey, stakeKey, coinType);
            }

            String coinAddressDescription = coinAddress.description();
            Log.i(TAG, coinType.name() + "," + coinAddressDescription);
            System.out.println(TAG + ' ' + coinType.name() + "," + coinAddressDescription);

            return coinType.name() + "," + coinAddressDescription;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * A strength of 256 bits gives a 24-word BIP39 mnemonic; on any error the method returns null.
     */
    public String generateRandomMnemonic() {
        try {
            HDWallet wallet = new HDWallet(256, "");
            return wallet.mnemonic();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Restores from a hex private key rather than a mnemonic and returns a readable "coin,
     * address, publickey" line. Nothing is caught here, so bad hex or an unsupported coin type
     * reaches the caller as an exception.
     */
    public String restoreSingleCoinWallet(String privateKey, CoinType coinType) {
        PrivateKey coinPrivateKey = new PrivateKey(fromHexString(privateKey));
        PublicKey pubKey = null;

        if (coinType == CoinType.ETHEREUM) {
            pubKey = coinPrivateKey.getPublicKeySecp256k1(false);
        } else if (coinType == CoinType.BITCOIN) {
            pubKey = coinPrivateKey.getPublicKeySecp256k1(true);
        } else if (coinType == CoinType.CARDANO) {
            pubKey = coinPrivateKey.getPublicKeyEd25519Extended();
        }

        String coinAddress = new AnyAddress(pubKey, coinType).description();
        String walletDescription = "coin: " + coinType.name() + ", address: " + coinAddress
                + ", publickey: " + pubKey.description();
        Log.i(TAG, walletDescription);
        return walletDescription;
    }

    // Sign a Bitcoin transaction spending all given UTXOs
    public UnconfirmedTransaction signBitcoinTransaction(String mnemonic, CoinType coinType, String sourceAddress, String destinationAddress,
                                                         List<UtxoDTO> utxos, String scriptPubkey, long gasFee, long satoshiToPush) throws Exception {
        byte[] coinPrivateKey = getCoinPrivateKey(mnemonic, coinType);

        ByteString lockScript;
        // Segwit source addresses get their lock script from the address itself; other address
        // kinds rely on the caller's scriptPubkey hex. Every UTXO below gets this same script, so
        // the code expects all of them to belong to sourceAddress.
        if (SegwitAddress.isValidString(sourceAddress)) {
            lockScript = ByteString.copyFrom(BitcoinScript.lockScriptForAddress(sourceAddress, CoinType.BITCOIN).data());
        } else {
            lockScript = ByteString.copyFrom(fromHexString(scriptPubkey));
        }

        // gasFee is passed as the fee per byte; the signer picks the real fee, which comes back in
        // getActualFee.
        Bitcoin.SigningInput.Builder input = Bitcoin.SigningInput.newBuilder()
                .setAmount(satoshiToPush)
                .setChangeAddress(sourceAddress)  //change goes back to the source address
                .setToAddress(destinationAddress) //destination address
                .setByteFee(gasFee)
                .setHashType(BitcoinSigHashType.ALL.value())
                .setCoinType(coinType.value());

        for (int i = 0; i < utxos.size(); i++) {
            // Bitcoin transaction hashes are shown byte-reversed, so the hex is turned back into
            // internal order. A sequence of -1 is 0xFFFFFFFF as an unsigned 32-bit value.
            Bitcoin.OutPoint.Builder outpoint = Bitcoin.OutPoint.newBuilder()
                    .setHash(ByteString.copyFrom(reverse(fromHexString(utxos.get(i).transactionHash))))
                    .setIndex(utxos.get(i).transactionIndex)
                    .setSequence(-1);

            Bitcoin.UnspentTransaction.Builder utxo = Bitcoin.UnspentTransaction.newBuilder()
                    .setAmount(utxos.get(i).value)
                    .setScript(lockScript)
                    .setOutPoint(outpoint);
            input.addUtxo(utxo);
            // The same key is added once per UTXO, so the key list always has as many entries as
            // the UTXO list.
            input.addPrivateKey(ByteString.copyFrom(coinPrivateKey));
        }

        Bitcoin.SigningOutput output = AnySigner.sign(input.build(), coinType, Bitcoin.SigningOutput.parser());

        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        } else {
            String rawTx = bytesToHex(output.getEncoded().toByteArray());
            // The result holds the raw transaction hex, then the fee, the amount sent and the
            // amount received, each in satoshi with a BTC string; the sent amount has "0.0" as its
            // BTC string.
            return new UnconfirmedTransaction(rawTx,
                    new MicroMacro(String.valueOf(output.getActualFee()), output.getActualFeeBtc()),
                    new MicroMacro(String.valueOf(satoshiToPush), "0.0"),
                    new MicroMacro(String.valueOf(output.getWillReceive()), output.getWillReceiveBtc()));
        }
    }

    public UnconfirmedTransaction signEthereumTransaction(String mnemonic, String destinationAddress, BigInteger nonce, BigInteger gasFee,
                                                          BigInteger amountToPass, BigInteger balance)
            throws Exception {
        // 21000 is the gas cost of a plain ether transfer with no contract data.
        int gasLimit = 21000;

        byte[] coinPrivateKey = getCoinPrivateKey(mnemonic, CoinType.ETHEREUM);

        Ethereum.Transaction.Transfer.Builder transfer = Ethereum.Transaction.Transfer.newBuilder();
        transfer.setAmount(ByteString.copyFrom(amountToPass.toByteArray()));
        Ethereum.Transaction.Builder transaction = Ethereum.Transaction.newBuilder();
        transaction.setTransfer(transfer);

        // Chain id 1 selects Ethereum mainnet. Every numeric field goes through
        // BigInteger.toByteArray, which is two's complement and may add a leading zero byte; for
        // example, 128 becomes {0x00, 0x80}.
        Ethereum.SigningInput.Builder input = Ethereum.SigningInput.newBuilder()
                .setChainId(ByteString.copyFrom(BigInteger.ONE.toByteArray()))
                .setNonce(ByteString.copyFrom(nonce.toByteArray()))
                .setGasPrice(ByteString.copyFrom(gasFee.toByteArray()))
                .setGasLimit(ByteString.copyFrom(BigInteger.valueOf(gasLimit).toByteArray()))
                .setToAddress(destinationAddress) //destination address
                .setPrivateKey(ByteString.copyFrom(coinPrivateKey))
                .setBalance(ByteString.copyFrom(balance.toByteArray()))
                .setTransaction(transaction);

        Ethereum.SigningOutput output = AnySigner.sign(input.build(), CoinType.ETHEREUM, Ethereum.SigningOutput.parser());
        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        }

        String rawTx = bytesToHex(output.getEncoded().toByteArray());
        // BigInteger(1, ...) reads the bytes as unsigned big-endian and keeps the whole value, so
        // amounts above 2^63-1 wei (about 9.22 ether) do not wrap.
        BigInteger actualFee = new BigInteger(1, output.getActualFee().toByteArray());
        BigInteger willReceive = new BigInteger(1, output.getWillReceive().toByteArray());
        // The sent amount is echoed from the input in wei with "0.0" as its ether string; the fee
        // and received amounts come from the signer.
        return new UnconfirmedTransaction(rawTx, new MicroMacro(actualFee.toString(), output.getActualFeeEth()),
                new MicroMacro(amountToPass.toString(), "0.0"), new MicroMacro(willReceive.toString(), output.getWillReceiveEth()));
    }

    /**
     * Recomputes the same base address as getCoinAddress and uses it as the change address. Unlike
     * the other signers, it returns only the signed transaction hex and not an
     * UnconfirmedTransaction.
     */
    public String signCardanoTransaction(String mnemonic, CoinType coinType, String destinationAddress, List<UtxoDTO> utxos,
                                         long ttl, long fee, long amountToPass) throws Exception {
        HDWallet wallet = new HDWallet(mnemonic, "");

        PrivateKey spendKey = wallet.getKey(coinType, coinType.derivationPath());
        PublicKey spendPubKey = spendKey.getPublicKeyEd25519Extended();

        PrivateKey stakeKey = wallet.getKey(coinType, STAKE_DP);
        PublicKey stakePubKey = stakeKey.getPublicKeyEd25519Extended();

        String sourceAddress = new AnyAddress(spendPubKey, stakePubKey, coinType).description();
        System.out.println(sourceAddress);

        // The signer gets this 96-byte extended form of the spend key and not the plain key bytes;
        // the stake key is only used to build the address.
        byte[] extendedKey = CardanoPrvKey.concate96Cardano(spendKey);

        Cardano.SigningInput.Builder input = Cardano.SigningInput.newBuilder()
                .setAmount(amountToPass)
                .setAParameter(44) // fee per transaction byte
                .setBParameter(155381) // constant fee per transaction
                .setToAddress(destinationAddress)
                .setChangeAddress(sourceAddress)
                .setTtl(ttl);

        for (int i = 0; i < utxos.size(); i++) {
            // Cardano transaction ids are used in the order they are shown; unlike Bitcoin
            // outpoints they are not reversed.
            Cardano.OutPoint.Builder outpoint = Cardano.OutPoint.newBuilder()
                    .setTxid(ByteString.copyFrom(fromHexString((utxos.get(i).transactionHash))))
                    .setIndex(utxos.get(i).transactionIndex);

            Cardano.UnspentTransaction.Builder utxo = Cardano.UnspentTransaction.newBuilder()
                    .setAmount(utxos.get(i).value)
                    .setOutPoint(outpoint);

            input.addUtxo(utxo);
            // As in the Bitcoin signer, one copy of the key is added per UTXO, so both lists grow
            // together.
            input.addPrivateKey(ByteString.copyFrom(extendedKey));
        }

        Cardano.SigningOutput output = AnySigner.sign(input.build(), coinType, Cardano.SigningOutput.parser());
        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        }
        System.out.println(bytesToHex(output.getEncoded().toByteArray()));

        // The encoded bytes are converted to hex a second time here; the printed copy above is
        // only console output.
        return bytesToHex(output.getEncoded().toByteArray());
    }

    /**
     * Maps CoinType names to tickers; the keys equal the coinType.name() prefix that
     * getCoinAddress returns. A new HashMap is built on each call, so callers can change it.
     */
    public Map<String, String> getSupportedCoinsForSingleCoinWallet() {
        Map<String, String> coinMap = new HashMap<>();
        coinMap.put("BITCOIN", "BTC");
        coinMap.put("ETHEREUM", "ETH");
        coinMap.put("CARDANO", "ADA");

        return coinMap;
    }
}
