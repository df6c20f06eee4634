// Replaces part of wallet-core (stubs/): the Bitcoin signer behind AnySigner. bitcoinj builds,
// signs (segwit P2WPKH and legacy P2PKH inputs) and sizes the transaction.
package wallet.core.java;

import com.google.protobuf.ByteString;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.ECKey;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.Sha256Hash;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionInput;
import org.bitcoinj.core.TransactionOutPoint;
import org.bitcoinj.core.TransactionOutput;
import org.bitcoinj.core.TransactionWitness;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.Script;
import org.bitcoinj.script.ScriptBuilder;
import org.bitcoinj.script.ScriptPattern;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wallet.core.jni.proto.Bitcoin;
import wallet.core.jni.proto.Common;

class BitcoinSigner {

    private static final NetworkParameters PARAMS = MainNetParams.get();
    /** Change below this joins the fee instead of making an output nobody could spend at a profit. */
    private static final long DUST = 546;

    static Bitcoin.SigningOutput sign(Bitcoin.SigningInput input) {
        Address to;
        Address change;
        try {
            to = Address.fromString(PARAMS, input.getToAddress());
            change = Address.fromString(PARAMS, input.getChangeAddress());
        } catch (AddressFormatException e) {
            return error(Common.SigningError.ERROR_INVALID_ADDRESS);
        }
        List<ECKey> keys = new ArrayList<>();
        for (ByteString key : input.getPrivateKeyList()) {
            keys.add(ECKey.fromPrivate(key.toByteArray(), true));
        }

        // UTXOs are taken in the order given until they cover the amount and the fee (all of
        // them with use_max_amount).
        List<Bitcoin.UnspentTransaction> utxos = input.getUtxoList();
        List<ECKey> signers = new ArrayList<>();
        long total = 0;
        for (Bitcoin.UnspentTransaction utxo : utxos) {
            ECKey signer = keyFor(new Script(utxo.getScript().toByteArray()), keys);
            if (signer == null) {
                return error(Common.SigningError.ERROR_MISSING_PRIVATE_KEY);
            }
            signers.add(signer);
            total += utxo.getAmount();
            if (input.getUseMaxAmount() && signers.size() < utxos.size()) {
                continue;
            }
            Transaction tx = spend(utxos, signers.size());
            if (input.getUseMaxAmount()) {
                long fee = settle(tx, signers, utxos, input.getByteFee(), tx.addOutput(Coin.ZERO, to), total);
                if (total - fee <= 0) {
                    break;
                }
                return output(tx, fee, total - fee);
            }
            long amount = input.getAmount();
            tx.addOutput(Coin.valueOf(amount), to);
            long fee = settle(tx, signers, utxos, input.getByteFee(), tx.addOutput(Coin.ZERO, change), total - amount);
            if (total - amount - fee >= DUST) {
                return output(tx, fee, amount);
            }
            // Without a change output the transaction is smaller; what is left over is the fee.
            tx = spend(utxos, signers.size());
            tx.addOutput(Coin.valueOf(amount), to);
            fee = settle(tx, signers, utxos, input.getByteFee(), null, 0);
            if (total - amount >= fee) {
                return output(tx, total - amount, amount);
            }
        }
        return error(Common.SigningError.ERROR_NOT_ENOUGH_UTXOS);
    }

    /** The key whose compressed public key hash the P2WPKH or P2PKH script names, or null. */
    private static ECKey keyFor(Script script, List<ECKey> keys) {
        byte[] hash = ScriptPattern.isP2WPKH(script) ? ScriptPattern.extractHashFromP2WH(script)
                : ScriptPattern.isP2PKH(script) ? ScriptPattern.extractHashFromP2PKH(script) : null;
        for (ECKey key : keys) {
            if (Arrays.equals(key.getPubKeyHash(), hash)) {
                return key;
            }
        }
        return null;
    }

    /** An unsigned transaction spending the first n UTXOs; the proto hashes are in internal order. */
    private static Transaction spend(List<Bitcoin.UnspentTransaction> utxos, int n) {
        Transaction tx = new Transaction(PARAMS);
        for (int i = 0; i < n; i++) {
            Bitcoin.OutPoint point = utxos.get(i).getOutPoint();
            TransactionOutPoint outPoint = new TransactionOutPoint(PARAMS, point.getIndex() & 0xffffffffL,
                    Sha256Hash.wrapReversed(point.getHash().toByteArray()));
            TransactionInput in = new TransactionInput(PARAMS, tx, new byte[0], outPoint, Coin.valueOf(utxos.get(i).getAmount()));
            in.setSequenceNumber(point.getSequence() & 0xffffffffL);
            tx.addInput(in);
        }
        return tx;
    }

    /**
     * Signs until the fee, byte_fee x virtual size, is stable: a signature can be a byte longer
     * or shorter once the fee changes the value of out (rest less the fee), if there is one. Fees
     * that would go round in a cycle settle on the larger, which pays for the smaller size too.
     */
    private static long settle(Transaction tx, List<ECKey> signers, List<Bitcoin.UnspentTransaction> utxos,
                               long byteFee, TransactionOutput out, long rest) {
        long fee = 0;
        Set<Long> tried = new HashSet<>();
        while (true) {
            if (out != null) {
                out.setValue(Coin.valueOf(Math.max(0, rest - fee)));
            }
            signInputs(tx, signers, utxos);
            long next = byteFee * tx.getVsize();
            if (next == fee || (next < fee && tried.contains(next))) {
                return fee;
            }
            tried.add(fee);
            fee = next;
        }
    }

    private static void signInputs(Transaction tx, List<ECKey> signers, List<Bitcoin.UnspentTransaction> utxos) {
        for (int i = 0; i < tx.getInputs().size(); i++) {
            ECKey key = signers.get(i);
            Script script = new Script(utxos.get(i).getScript().toByteArray());
            TransactionInput in = tx.getInput(i);
            if (ScriptPattern.isP2WPKH(script)) {
                // BIP143: the script code of a P2WPKH input is the P2PKH script of its key.
                in.setWitness(TransactionWitness.redeemP2WPKH(tx.calculateWitnessSignature(i, key,
                        ScriptBuilder.createP2PKHOutputScript(key), Coin.valueOf(utxos.get(i).getAmount()),
                        Transaction.SigHash.ALL, false), key));
            } else {
                in.setScriptSig(ScriptBuilder.createInputScript(
                        tx.calculateSignature(i, key, script, Transaction.SigHash.ALL, false), key));
            }
        }
    }

    private static Bitcoin.SigningOutput output(Transaction tx, long fee, long willReceive) {
        return Bitcoin.SigningOutput.newBuilder()
                .setEncoded(ByteString.copyFrom(tx.bitcoinSerialize()))
                .setError(Common.SigningError.OK)
                .setActualFee(fee)
                .setActualFeeBtc(AnySigner.wholeCoins(BigInteger.valueOf(fee), 8))
                .setWillReceive(willReceive)
                .setWillReceiveBtc(AnySigner.wholeCoins(BigInteger.valueOf(willReceive), 8))
                .build();
    }

    private static Bitcoin.SigningOutput error(Common.SigningError error) {
        return Bitcoin.SigningOutput.newBuilder().setError(error).build();
    }
}
