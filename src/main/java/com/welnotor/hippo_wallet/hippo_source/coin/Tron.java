/*
 * Derives a TRON secp256k1 key pair from a mnemonic or a hex private key, reports the address and
 * coin metadata, and signs TRX and TRC20 transfers with the wallet.core AnySigner. Both signing
 * methods build the same block header from the unsigned transaction and wrap it with a transfer
 * contract. They then add balance and bandwidth figures so the signer can work out fees, and turn
 * its output into a hex transaction plus fee, received-amount and amount pairs. A non-OK signer
 * result becomes a SigningException. The key pair is fixed at construction and shared by every
 * method.
 */
package com.welnotor.hippo_wallet.hippo_source.coin;

import com.welnotor.hippo_wallet.hippo_source.coin.models.MicroMacro;
import com.welnotor.hippo_wallet.hippo_source.coin.models.SigningException;
import com.welnotor.hippo_wallet.hippo_source.coin.models.TxField;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.coin.models.tron.TronUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.token.Token;
import com.google.protobuf.ByteString;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;

import wallet.core.java.AnySigner;
import wallet.core.jni.AnyAddress;
import wallet.core.jni.CoinType;
import wallet.core.jni.HDWallet;
import wallet.core.jni.PrivateKey;
import wallet.core.jni.PublicKey;
import wallet.core.jni.proto.Common;
import wallet.core.jni.proto.Tron.BlockHeader;
import wallet.core.jni.proto.Tron.SigningInput;
import wallet.core.jni.proto.Tron.SigningOutput;
import wallet.core.jni.proto.Tron.Transaction;
import wallet.core.jni.proto.Tron.TransferContract;
import wallet.core.jni.proto.Tron.TransferTRC20Contract;

public class Tron extends Coin<TronUnsignedTx> {

    /**
     * Raw signing key; its bytes go into every signing input and are returned as hex by
     * getPrivateKey.
     */
    private final PrivateKey privateKey;
    private final PublicKey publicKey;

    public Tron(List<String> mnemonics) {
        this.privateKey = generatePrivateKey(mnemonics);
        // false asks for the uncompressed secp256k1 public key, which AnyAddress then turns into
        // the TRON address.
        this.publicKey = this.privateKey.getPublicKeySecp256k1(false);
    }

    public Tron(String privateKey) {
        // Decodes the hex string into raw key bytes; the public key is then derived exactly as in
        // the mnemonic constructor.
        byte[] privateKeyBytes = fromHexString(privateKey);
        this.privateKey = new PrivateKey(privateKeyBytes);
        this.publicKey = this.privateKey.getPublicKeySecp256k1(false);
    }

    /**
     * Joins the words with single spaces, e.g. [a, b, c] gives "a b c" with no trailing space. It
     * then derives the key at TRON's standard derivation path with an empty passphrase, so the
     * same words always yield the same key.
     */
    public static PrivateKey generatePrivateKey(List<String> mnemonics) {

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < mnemonics.size(); ++i) {
            builder.append(mnemonics.get(i));
            if (i < mnemonics.size() - 1) builder.append(" ");
        }

        final String seedPhrase = builder.toString();
        final String passphrase = "";

        HDWallet wallet = new HDWallet(seedPhrase, passphrase);
        byte[] privateKeyData = wallet.getKey(CoinType.TRON, CoinType.TRON.derivationPath()).data();

        return new PrivateKey(privateKeyData);
    }

    @Override
    public String getAddress() {
        return new AnyAddress(this.publicKey, CoinType.TRON).description();
    }

    @Override
    public String getPublicKey() {
        return this.publicKey.description();
    }

    @Override
    public String getPrivateKey() {
        return bytesToHex(privateKey.data());
    }

    @Override
    int getDecimals() {
        // Six decimal places: one TRX is 1,000,000 of its smallest unit.
        return 6;
    }

    @Override
    String getIso() {
        return "TRX";
    }

    @Override
    String getName() {
        return "TRON";
    }

    @Override
    String getNetworkName() {
        return "TRON";
    }

    @Override
    boolean isEnabled() {
        return true;
    }

    @Override
    List<TxField> getTransactionFields() {
        // TRON transactions expose no extra user-editable fields.
        return Collections.emptyList();
    }

    @Override
    CoinType getCoinType() {
        return CoinType.TRON;
    }

    @Override
    public UnconfirmedTransaction signTokenTransaction(Token token, TronUnsignedTx transaction) throws Exception {
        // The TRC20 amount goes in as the BigInteger's two's-complement bytes, and the owner is
        // always this wallet's own address.
        TransferTRC20Contract.Builder contractBuilder = TransferTRC20Contract.newBuilder()
                .setAmount(ByteString.copyFrom(transaction.amount.toByteArray()))
                .setOwnerAddress(this.getAddress())
                .setContractAddress(token.getSmartContract())
                .setToAddress(transaction.destinationAddress);

        // Header fields come from the unsigned transaction; the root, parent hash and witness
        // address arrive as hex and are decoded to bytes.
        BlockHeader.Builder blockHeaderBuilder = BlockHeader.newBuilder()
                .setTimestamp(transaction.timestamp)
                .setTxTrieRoot(ByteString.copyFrom(fromHexString(transaction.txTrieRoot)))
                .setParentHash(ByteString.copyFrom(fromHexString(transaction.parentHash)))
                .setNumber(transaction.number)
                .setWitnessAddress(ByteString.copyFrom(fromHexString(transaction.witnessAddress)))
                .setVersion(transaction.version);

        // Expiration is 36,000,000 added to the block timestamp, ten hours when the timestamp is
        // in milliseconds as TRON uses.
        Transaction.Builder builder = Transaction.newBuilder()
                .setTransferTrc20Contract(contractBuilder)
                .setBlockHeader(blockHeaderBuilder)
                .setFeeLimit(transaction.feeLimit)
                .setExpiration(transaction.timestamp + 36000000L);

        // Besides the key, the signer gets the energy price, the fee limit as estimated fee, token
        // and TRX balances, bandwidth and energy, whether to send the maximum, and whether the
        // recipient account must be created, so it can report the actual fee and received amount.
        SigningOutput output = AnySigner.sign(SigningInput.newBuilder()
                .setTransaction(builder)
                .setEnergyPrice(transaction.energyPrice)
                .setEstimatedFee(transaction.feeLimit)
                .setTokenBalance(ByteString.copyFrom(transaction.balance.toByteArray()))
                .setBalance(ByteString.copyFrom(transaction.coinBalance.toByteArray()))
                .setBandwidth(transaction.bandwidth)
                .setStakingBandwidth(transaction.stakingBandwidth)
                .setUseMaxAmount(transaction.isMaxAmount)
                .setEnergy(transaction.energy)
                .setCreateAccount(transaction.needsToCreateAccount)
                .setPrivateKey(ByteString.copyFrom(privateKey.data()))
                .build(), CoinType.TRON, SigningOutput.parser());

        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        }

        String signedTransaction = bytesToHex(output.getEncoded().toByteArray());

        MicroMacro fee = new MicroMacro(String.valueOf(output.getActualFee()), output.getActualFeeTrx());
        // willReceive is read as an unsigned magnitude and scaled by 10^token decimals, e.g.
        // 2500000 with 6 decimals gives micro "2500000" and macro "2.5".
        MicroMacro receiving = new MicroMacro(new BigInteger(1, output.getWillReceive().toByteArray()).toString(), new BigDecimal(new BigInteger(1, output.getWillReceive().toByteArray())).divide(new BigDecimal(String.valueOf(Math.pow(10.0, token.getDecimals())))).toString());
        // The amount pair carries the requested amount in smallest units with a fixed macro of
        // "0.0".
        MicroMacro balance = new MicroMacro(transaction.amount.toString(), "0.0");

        return new UnconfirmedTransaction(signedTransaction, fee, balance, receiving);
    }

    @Override
    public UnconfirmedTransaction signTransaction(TronUnsignedTx transaction) throws Exception {
        TransferContract.Builder contractBuilder = TransferContract.newBuilder()
                .setAmount(transaction.amount.longValue())
                .setOwnerAddress(this.getAddress())
                .setToAddress(transaction.destinationAddress);

        BlockHeader.Builder blockHeaderBuilder = BlockHeader.newBuilder()
                .setTimestamp(transaction.timestamp)
                .setTxTrieRoot(ByteString.copyFrom(fromHexString(transaction.txTrieRoot)))
                .setParentHash(ByteString.copyFrom(fromHexString(transaction.parentHash)))
                .setNumber(transaction.number)
                .setWitnessAddress(ByteString.copyFrom(fromHexString(transaction.witnessAddress)))
                .setVersion(transaction.version);

        // Unlike the token path, no fee limit is set here, and no energy figures are passed to the
        // signer.
        Transaction.Builder builder = Transaction.newBuilder()
                .setTransfer(contractBuilder)
                .setBlockHeader(blockHeaderBuilder)
                .setExpiration(transaction.timestamp + 36000000L);

        SigningOutput output = AnySigner.sign(SigningInput.newBuilder()
                .setTransaction(builder)
                .setBalance(ByteString.copyFrom(transaction.balance.toByteArray()))
                .setBandwidth(transaction.bandwidth)
                .setStakingBandwidth(transaction.stakingBandwidth)
                .setUseMaxAmount(transaction.isMaxAmount)
                .setCreateAccount(transaction.needsToCreateAccount)
                .setPrivateKey(ByteString.copyFrom(privateKey.data()))
                .build(), CoinType.TRON, SigningOutput.parser());

        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        }

        String signedTransaction = bytesToHex(output.getEncoded().toByteArray());

        MicroMacro fee = new MicroMacro(String.valueOf(output.getActualFee()), output.getActualFeeTrx());
        // Here the signer itself supplies the TRX-formatted received amount.
        MicroMacro receiving = new MicroMacro(new BigInteger(1, output.getWillReceive().toByteArray()).toString(), output.getWillReceiveTrx());
        MicroMacro balance = new MicroMacro(transaction.amount.toString(), "0.0");

        return new UnconfirmedTransaction(signedTransaction, fee, balance, receiving);
    }
}
