// Replaces part of wallet-core (stubs/): the Cardano signer behind AnySigner. cardano-client-lib
// holds the transaction model and its CBOR, and signs blake2b-256 of the body with each
// Ed25519-extended key.
package wallet.core.java;

import com.bloxbean.cardano.client.address.util.AddressUtil;
import com.bloxbean.cardano.client.crypto.SecretKey;
import com.bloxbean.cardano.client.transaction.TransactionSigner;
import com.bloxbean.cardano.client.transaction.spec.Transaction;
import com.bloxbean.cardano.client.transaction.spec.TransactionBody;
import com.bloxbean.cardano.client.transaction.spec.TransactionInput;
import com.bloxbean.cardano.client.transaction.spec.TransactionOutput;
import com.bloxbean.cardano.client.transaction.spec.TransactionWitnessSet;
import com.bloxbean.cardano.client.transaction.spec.Value;
import com.bloxbean.cardano.client.util.HexUtil;
import com.google.protobuf.ByteString;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import wallet.core.jni.proto.Cardano;
import wallet.core.jni.proto.Common;

class CardanoSigner {

    static Cardano.SigningOutput sign(Cardano.SigningInput input) {
        if (input.getPrivateKeyCount() == 0) {
            return error(Common.SigningError.ERROR_MISSING_PRIVATE_KEY);
        }
        if (!valid(input.getToAddress()) || !valid(input.getChangeAddress())) {
            return error(Common.SigningError.ERROR_INVALID_ADDRESS);
        }
        // One witness per distinct key, however often the caller passes it.
        Set<ByteString> keys = new LinkedHashSet<>(input.getPrivateKeyList());
        try {
            // The size depends on the fee (and the fee on the inputs), so rebuild until it is stable;
            // fees that would go round in a cycle settle on the larger, which pays for the smaller size.
            long fee = 0;
            Set<Long> tried = new HashSet<>();
            while (true) {
                // UTXOs in the order given until amount plus fee is covered; all of them for max.
                List<TransactionInput> inputs = new ArrayList<>();
                long total = 0;
                for (Cardano.UnspentTransaction utxo : input.getUtxoList()) {
                    if (!input.getUseMaxAmount() && total >= input.getAmount() + fee) {
                        break;
                    }
                    inputs.add(new TransactionInput(HexUtil.encodeHexString(utxo.getOutPoint().getTxid().toByteArray()),
                            utxo.getOutPoint().getIndex()));
                    total += utxo.getAmount();
                }
                long send = input.getUseMaxAmount() ? total - fee : input.getAmount();
                long change = total - send - fee;
                if (send <= 0 || change < 0) {
                    return error(Common.SigningError.ERROR_NOT_ENOUGH_UTXOS);
                }
                List<TransactionOutput> outputs = new ArrayList<>();
                outputs.add(new TransactionOutput(input.getToAddress(), Value.fromCoin(BigInteger.valueOf(send))));
                if (change > 0) {
                    outputs.add(new TransactionOutput(input.getChangeAddress(), Value.fromCoin(BigInteger.valueOf(change))));
                }
                TransactionBody body = TransactionBody.builder().inputs(inputs).outputs(outputs)
                        .fee(BigInteger.valueOf(fee)).ttl(input.getTtl()).build();
                byte[] tx = Transaction.builder().body(body).witnessSet(new TransactionWitnessSet()).build().serialize();
                for (ByteString key : keys) {
                    // kL || kR, the first 64 of the 96 bytes, make the library sign Ed25519-extended.
                    tx = TransactionSigner.INSTANCE.sign(tx, SecretKey.create(Arrays.copyOf(key.toByteArray(), 64)));
                }
                long newFee = input.getAParameter() * tx.length + input.getBParameter();
                if (newFee == fee || (newFee < fee && tried.contains(newFee))) {
                    return Cardano.SigningOutput.newBuilder()
                            .setEncoded(ByteString.copyFrom(tx))
                            .setError(Common.SigningError.OK)
                            .setActualFee(fee)
                            .setActualFeeAda(AnySigner.wholeCoins(BigInteger.valueOf(fee), 6))
                            .setWillReceive(send)
                            .setWillReceiveAda(AnySigner.wholeCoins(BigInteger.valueOf(send), 6))
                            .build();
                }
                tried.add(fee);
                fee = newFee;
            }
        } catch (Exception e) {
            return error(Common.SigningError.ERROR_GENERAL);
        }
    }

    private static boolean valid(String address) {
        try {
            return AddressUtil.isValidAddress(address);
        } catch (RuntimeException e) {
            // The library throws on a bad bech32 checksum instead of answering false.
            return false;
        }
    }

    private static Cardano.SigningOutput error(Common.SigningError error) {
        return Cardano.SigningOutput.newBuilder().setError(error).build();
    }
}
