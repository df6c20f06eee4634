/*
 * Derives an Ethereum key pair from a mnemonic word list or a hex private key, and signs plain
 * ether transfers and ERC-20 token transfers through the wallet-core signer. Both signing methods
 * build a SigningInput with chain id 1, the nonce, gas price, gas limit and this wallet's private
 * key, then check the signer's error code and wrap the hex-encoded result with fee, amount and
 * received figures in an UnconfirmedTransaction. Numbers go in as BigInteger.toByteArray output
 * and come back as unsigned byte arrays. getTransactionFields describes gas price, gas limit and
 * nonce fields for getInfo.
 */
package com.welnotor.hippo_wallet.hippo_source.coin;

import com.welnotor.hippo_wallet.hippo_source.coin.models.MicroMacro;
import com.welnotor.hippo_wallet.hippo_source.coin.models.SigningException;
import com.welnotor.hippo_wallet.hippo_source.coin.models.TxField;
import com.welnotor.hippo_wallet.hippo_source.coin.models.ethereum.EthereumUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.token.Token;
import com.google.protobuf.ByteString;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import wallet.core.java.AnySigner;
import wallet.core.jni.AnyAddress;
import wallet.core.jni.CoinType;
import wallet.core.jni.HDWallet;
import wallet.core.jni.PrivateKey;
import wallet.core.jni.PublicKey;
import wallet.core.jni.proto.Common;

public class Ethereum extends Coin<EthereumUnsignedTx> {

    private final PrivateKey privateKey;
    private final PublicKey publicKey;

    /**
     * Takes the public key from the key just derived, so only one HDWallet is built here. The key
     * is uncompressed (false), unlike Bitcoin's compressed key.
     */
    public Ethereum(List<String> phrase) {
        this.privateKey = generatePrivateKey(phrase);
        this.publicKey = this.privateKey.getPublicKeySecp256k1(false);
    }

    /**
     * The hex string must have even length, or fromHexString throws IllegalArgumentException.
     */
    public Ethereum(String privateKey) {
        byte[] privateKeyBytes = fromHexString(privateKey);

        this.privateKey = new PrivateKey(privateKeyBytes);
        this.publicKey = this.privateKey.getPublicKeySecp256k1(false);
    }

    /**
     * Words join with single spaces and the wallet has an empty passphrase; the key sits at
     * Ethereum's default path from CoinType, so the same list always gives the same key.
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
        return wallet.getKey(CoinType.ETHEREUM, CoinType.ETHEREUM.derivationPath());
    }

    /**
     * Repeats the derivation of generatePrivateKey and returns the uncompressed secp256k1 public
     * key; the phrase constructor does not call it.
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
        PrivateKey privateKey = wallet.getKey(CoinType.ETHEREUM, CoinType.ETHEREUM.derivationPath());

        return privateKey.getPublicKeySecp256k1(false);
    }

    @Override
    public String getAddress() {
        AnyAddress address = new AnyAddress(publicKey, CoinType.ETHEREUM);
        return address.description();
    }

    @Override
    public String getPublicKey() {
        return publicKey.description();
    }

    @Override
    public String getPrivateKey() {
        // Hex of the raw key bytes, the same form the String constructor takes back.
        return bytesToHex(privateKey.data());
    }


    @Override
    public UnconfirmedTransaction signTransaction(EthereumUnsignedTx tx) throws Exception {
        // BigInteger.toByteArray is big-endian two's complement and may add a leading zero byte,
        // e.g. 255 gives {0x00, 0xff} and 0 gives {0x00}; every numeric field in both signing
        // methods uses this encoding.
        wallet.core.jni.proto.Ethereum.Transaction.Transfer.Builder transfer = wallet.core.jni.proto.Ethereum.Transaction.Transfer.newBuilder()
                .setAmount(ByteString.copyFrom(tx.amount.toByteArray()));

        wallet.core.jni.proto.Ethereum.Transaction.Builder transaction = wallet.core.jni.proto.Ethereum.Transaction.newBuilder().setTransfer(transfer);

        // The chain id is fixed at 1 for every transaction; balance and isMaxAmount go to the
        // signer along with the transfer amount.
        wallet.core.jni.proto.Ethereum.SigningInput.Builder input = wallet.core.jni.proto.Ethereum.SigningInput.newBuilder()
                .setChainId(ByteString.copyFrom(BigInteger.ONE.toByteArray()))
                .setNonce(ByteString.copyFrom(tx.nonce.toByteArray()))
                .setGasPrice(ByteString.copyFrom(tx.gasFee.toByteArray()))
                .setGasLimit(ByteString.copyFrom(tx.gasLimit.toByteArray()))
                .setToAddress(tx.destinationAddress)
                .setPrivateKey(ByteString.copyFrom(privateKey.data()))
                .setBalance(ByteString.copyFrom(tx.balance.toByteArray()))
                .setUseMaxAmount(tx.isMaxAmount)
                .setTransaction(transaction);

        wallet.core.jni.proto.Ethereum.SigningOutput output = AnySigner.sign(input.build(), getCoinType(), wallet.core.jni.proto.Ethereum.SigningOutput.parser());

        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        }

        String txHex = bytesToHex(output.getEncoded().toByteArray());
        // Signer byte fields are read as unsigned big-endian numbers, so {0x52, 0x08} gives
        // "21000" and an empty field gives "0".
        MicroMacro txFee = new MicroMacro(new BigInteger(1, output.getActualFee().toByteArray()).toString(), output.getActualFeeEth());
        MicroMacro received = new MicroMacro(new BigInteger(1, output.getWillReceive().toByteArray()).toString(), output.getWillReceiveEth());
        MicroMacro amount = new MicroMacro(tx.amount.toString(), "0.0");

        return new UnconfirmedTransaction(txHex, txFee, amount, received);
    }

    @Override
    public UnconfirmedTransaction signTokenTransaction(Token<EthereumUnsignedTx, ? extends Coin<EthereumUnsignedTx>> token, EthereumUnsignedTx tx) throws Exception {
        // The token amount and recipient go inside the ERC-20 transfer, while the outer toAddress
        // below is the token's smart contract.
        wallet.core.jni.proto.Ethereum.Transaction.ERC20Transfer.Builder tokenTransfer = wallet.core.jni.proto.Ethereum.Transaction.ERC20Transfer.newBuilder()
                .setAmount(ByteString.copyFrom(tx.amount.toByteArray()))
                .setTo(tx.destinationAddress);

        wallet.core.jni.proto.Ethereum.Transaction.Builder transaction = wallet.core.jni.proto.Ethereum.Transaction.newBuilder().setErc20Transfer(tokenTransfer);

        // The balance field takes tx.coinBalance and tokenBalance takes tx.balance; no max-amount
        // flag is set on this path, unlike signTransaction.
        wallet.core.jni.proto.Ethereum.SigningInput.Builder input = wallet.core.jni.proto.Ethereum.SigningInput.newBuilder()
                .setChainId(ByteString.copyFrom(BigInteger.ONE.toByteArray()))
                .setNonce(ByteString.copyFrom(tx.nonce.toByteArray()))
                .setGasPrice(ByteString.copyFrom(tx.gasFee.toByteArray()))
                .setGasLimit(ByteString.copyFrom(tx.gasLimit.toByteArray()))
                .setToAddress(token.getSmartContract())
                .setPrivateKey(ByteString.copyFrom(privateKey.data()))
                .setBalance(ByteString.copyFrom(tx.coinBalance.toByteArray()))
                .setTokenBalance(ByteString.copyFrom(tx.balance.toByteArray()))
                .setTransaction(transaction);

        wallet.core.jni.proto.Ethereum.SigningOutput output = AnySigner.sign(input.build(), getCoinType(), wallet.core.jni.proto.Ethereum.SigningOutput.parser());

        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        }

        String txHex = bytesToHex(output.getEncoded().toByteArray());
        MicroMacro txFee = new MicroMacro(new BigInteger(1, output.getActualFee().toByteArray()).toString(), output.getActualFeeEth());
        // Received is scaled by the token's own decimals, not 18: Math.pow(10, 6) prints as
        // "1000000.0", and 2500000 divided by it gives "2.5". Dividing by a power of ten always
        // terminates, so divide without a MathContext does not throw here.
        MicroMacro received = new MicroMacro(
                new BigInteger(1, output.getWillReceive().toByteArray()).toString(),
                new BigDecimal(new BigInteger(1, output.getWillReceive().toByteArray()))
                        .divide(new BigDecimal(String.valueOf(Math.pow(10, token.getDecimals())))).toString()
        );
        MicroMacro amount = new MicroMacro(tx.amount.toString(), "0.0");

        return new UnconfirmedTransaction(txHex, txFee, amount, received);
    }

    /**
     * Three field descriptors, with indices 0, 1 and 3, in that order, reported through getInfo.
     */
    @Override
    List<TxField> getTransactionFields() {
        return Arrays.asList(
                new TxField(0, "gas_price", "Gas Price (Gwei)", TxField.Type.DECIMAL, false, true),
                new TxField(1, "gas_limit", "Gas Limit", 21000, 21000, null, false, true),
                new TxField(3, "nonce", "Nonce", TxField.Type.INTEGER, false, true)
        );
    }

    @Override
    CoinType getCoinType() {
        return CoinType.ETHEREUM;
    }

    /**
     * getInfo reports 18 as this coin's decimals; token transfers scale by token.getDecimals()
     * instead.
     */
    @Override
    int getDecimals() {
        return 18;
    }

    @Override
    String getIso() {
        return "ETH";
    }

    @Override
    String getName() {
        return "Ethereum";
    }

    @Override
    String getNetworkName() {
        return "ETHEREUM";
    }

    @Override
    boolean isEnabled() {
        return true;
    }
}
