/*
 * Derives a Cardano payment key and a separate stake key from one mnemonic, builds the address
 * from both public keys, and signs CardanoUnsignedTx transfers through the wallet-core signer.
 * Both keys are fixed in the constructor, and signTransaction adds them to the signer in
 * payment-then-stake order along with the UTXOs. The signer's output is checked for errors and
 * wrapped, with fee, amount and received figures, in an UnconfirmedTransaction. The coin reports
 * itself as disabled, and token transfers always throw.
 */
package com.welnotor.hippo_wallet.hippo_source.coin;

import com.welnotor.hippo_wallet.hippo_source.coin.models.MicroMacro;
import com.welnotor.hippo_wallet.hippo_source.coin.models.SigningException;
import com.welnotor.hippo_wallet.hippo_source.coin.models.TxField;
import com.welnotor.hippo_wallet.hippo_source.coin.models.cardano.CardanoUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnconfirmedTransaction;
import com.welnotor.hippo_wallet.hippo_source.token.Token;
import com.google.protobuf.ByteString;

import java.util.List;

import wallet.core.java.AnySigner;
import wallet.core.jni.AnyAddress;
import wallet.core.jni.CardanoPrvKey;
import wallet.core.jni.CoinType;
import wallet.core.jni.HDWallet;
import wallet.core.jni.PrivateKey;
import wallet.core.jni.PublicKey;
import wallet.core.jni.proto.Common;

public class Cardano extends Coin<CardanoUnsignedTx> {

    /**
     * Derivation path for the stake key; the payment key uses Cardano's default path from
     * CoinType, and both come from the same HDWallet.
     */
    private static final String STAKE_DP = "m/1852'/1815'/0'/2/0";
    private final PrivateKey paymentPrivateKey;
    private final PrivateKey stakePrivateKey;
    private final PublicKey publicKey;
    private final PublicKey stakePublicKey;


    /**
     * Words are joined with single spaces and the wallet uses an empty passphrase, so one phrase
     * always gives the same two keys. There is no hex private-key constructor here, unlike Bitcoin
     * and Ethereum.
     */
    public Cardano(List<String> phrase) {
        StringBuilder mnemonic = new StringBuilder();
        for (int i = 0; i < phrase.size(); i++) {
            mnemonic.append(phrase.get(i));
            if (i < phrase.size() - 1) {
                mnemonic.append(" ");
            }
        }

        HDWallet wallet = new HDWallet(mnemonic.toString(), "");

        this.paymentPrivateKey = wallet.getKey(CoinType.CARDANO, CoinType.CARDANO.derivationPath());
        this.stakePrivateKey = wallet.getKey(CoinType.CARDANO, STAKE_DP);

        // Both public keys are taken in extended Ed25519 form from their own private keys.
        this.publicKey = this.paymentPrivateKey.getPublicKeyEd25519Extended();
        this.stakePublicKey = this.stakePrivateKey.getPublicKeyEd25519Extended();
    }

    @Override
    public String getAddress() {
        // The address is built from the payment and stake public keys together, so it depends on
        // both.
        AnyAddress address = new AnyAddress(publicKey, stakePublicKey, CoinType.CARDANO);
        return address.description();
    }

    @Override
    public String getPublicKey() {
        // Only the payment public key is reported; the stake public key is not exposed.
        return publicKey.description();
    }

    @Override
    public String getPrivateKey() {
        // Only the payment private key is exported, as hex; the stake key is not part of this
        // string.
        return bytesToHex(paymentPrivateKey.data());
    }

    @Override
    public UnconfirmedTransaction signTransaction(CardanoUnsignedTx tx) throws Exception {
        // Each private key is turned into bytes by CardanoPrvKey.concate96Cardano before it goes
        // to the signer.
        ByteString payment = ByteString.copyFrom(CardanoPrvKey.concate96Cardano(paymentPrivateKey));
        ByteString stake = ByteString.copyFrom(CardanoPrvKey.concate96Cardano(stakePrivateKey));

        // aParameter, bParameter and ttl pass through unchanged, and both keys are added once per
        // transaction, payment first, rather than once per UTXO as in Bitcoin.
        wallet.core.jni.proto.Cardano.SigningInput.Builder builder = wallet.core.jni.proto.Cardano.SigningInput.newBuilder()
                .setAmount(tx.amount)
                .setAParameter(tx.aParameter)
                .setBParameter(tx.bParameter)
                .setToAddress(tx.destinationAddress)
                .setChangeAddress(getAddress()) // Change goes back to this wallet's address
                .setUseMaxAmount(tx.isMax)
                .setTtl(tx.ttl)
                .addPrivateKey(payment)
                .addPrivateKey(stake);


        // Unlike Bitcoin, the hex transaction hash is used in its given byte order, and no locking
        // script is attached to the UTXO.
        for (int i = 0; i < tx.utxos.size(); i++) {
            wallet.core.jni.proto.Cardano.OutPoint.Builder outPoint = wallet.core.jni.proto.Cardano.OutPoint.newBuilder()
                    .setTxid(ByteString.copyFrom(fromHexString(tx.utxos.get(i).transactionHash)))
                    .setIndex(tx.utxos.get(i).transactionIndex);


            wallet.core.jni.proto.Cardano.UnspentTransaction.Builder utxo = wallet.core.jni.proto.Cardano.UnspentTransaction.newBuilder()
                    .setAmount(tx.utxos.get(i).value)
                    .setOutPoint(outPoint);

            builder.addUtxo(utxo);
        }

        wallet.core.jni.proto.Cardano.SigningOutput output = AnySigner.sign(builder.build(), getCoinType(), wallet.core.jni.proto.Cardano.SigningOutput.parser());

        // Any signer error code other than OK aborts with a SigningException carrying that code.
        if (output.getError() != Common.SigningError.OK) {
            throw new SigningException(output.getError());
        }

        String txHex = bytesToHex(output.getEncoded().toByteArray());
        MicroMacro txFee = new MicroMacro(String.valueOf(output.getActualFee()), output.getActualFeeAda());
        MicroMacro received = new MicroMacro(String.valueOf(output.getWillReceive()), output.getWillReceiveAda());
        // The ADA figure is a double division by 10^6, so 1500000 gives "1.5" and 1000000 gives
        // "1.0".
        MicroMacro amount = new MicroMacro(String.valueOf(tx.amount), String.valueOf(tx.amount / Math.pow(10, getDecimals())));
        return new UnconfirmedTransaction(txHex, txFee, amount, received);
    }

    @Override
    public UnconfirmedTransaction signTokenTransaction(Token<CardanoUnsignedTx, ? extends Coin<CardanoUnsignedTx>> token, CardanoUnsignedTx tx) throws Exception {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * Returns null rather than an empty list, and getInfo passes that null on into CoinInfo.
     */
    @Override
    List<TxField> getTransactionFields() {
        return null;
    }

    @Override
    CoinType getCoinType() {
        return CoinType.CARDANO;
    }

    @Override
    int getDecimals() {
        return 6;
    }

    @Override
    String getIso() {
        return "ADA";
    }

    @Override
    String getName() {
        return "Cardano";
    }

    @Override
    String getNetworkName() {
        return "CARDANO";
    }

    /**
     * Reported through getInfo as the enabled flag of CoinInfo.
     */
    @Override
    boolean isEnabled() {
        return false;
    }
}
