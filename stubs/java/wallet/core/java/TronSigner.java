// Replaces part of wallet-core (stubs/): the Tron signer behind AnySigner. The transaction is
// trident's protocol Transaction; hashing and secp256k1 signing are web3j's.
package wallet.core.java;

import com.google.protobuf.Any;
import com.google.protobuf.ByteString;

import org.tron.trident.proto.Chain;
import org.tron.trident.proto.Contract;
import org.tron.trident.utils.Base58Check;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import wallet.core.jni.proto.Common;
import wallet.core.jni.proto.Tron;

/**
 * Builds and signs a Tron transaction from the signing input, either as a TRC-20 transfer(to,
 * amount) call packed in a TriggerSmartContract or as a plain TransferContract. Both paths start
 * from rawBase, which takes the reference block bytes from the block number and a slice of the
 * sha256 of the rebuilt block header. Each path signs sha256 of the raw data with secp256k1. It
 * then prices the signed size: free when bandwidth covers it, otherwise 1000 sun a byte, plus
 * 1,000,000 for account creation and, for TRC-20, any energy shortfall. Addresses that are not 21
 * bytes starting with 0x41 give ERROR_INVALID_ADDRESS, and a balance that cannot cover the amount
 * and fee gives ERROR_LOW_BALANCE. With useMaxAmount, a trial signing of the whole balance on a
 * cloned builder sets the fee that is subtracted from it.
 */
class TronSigner {

    private static final long SUN_PER_BYTE = 1000;
    private static final long CREATE_ACCOUNT_FEE = 1_000_000;

    static Tron.SigningOutput sign(Tron.SigningInput input) {
        Tron.Transaction tx = input.getTransaction();
        BigInteger balance = AnySigner.unsigned(input.getBalance());
        ECKeyPair key = ECKeyPair.create(input.getPrivateKey().toByteArray());
        Chain.Transaction.raw.Builder raw = rawBase(tx);

        if (tx.hasTransferTrc20Contract()) {
            Tron.TransferTRC20Contract c = tx.getTransferTrc20Contract();
            byte[] owner = address(c.getOwnerAddress());
            byte[] contract = address(c.getContractAddress());
            byte[] to = address(c.getToAddress());
            if (owner == null || contract == null || to == null) {
                return error(Common.SigningError.ERROR_INVALID_ADDRESS);
            }
            BigInteger amount = AnySigner.unsigned(c.getAmount());
            // transfer(to, amount): an ABI address is the 20 bytes without the 0x41 prefix.
            Function transfer = new Function("transfer", List.of(
                    new Address(new BigInteger(1, Arrays.copyOfRange(to, 1, 21))), new Uint256(amount)),
                    Collections.emptyList());
            Contract.TriggerSmartContract trigger = Contract.TriggerSmartContract.newBuilder()
                    .setOwnerAddress(ByteString.copyFrom(owner))
                    .setContractAddress(ByteString.copyFrom(contract))
                    .setData(ByteString.copyFrom(Numeric.hexStringToByteArray(FunctionEncoder.encode(transfer))))
                    .build();
            raw.setFeeLimit(tx.getFeeLimit()).addContract(Chain.Transaction.Contract.newBuilder()
                    .setType(Chain.Transaction.Contract.ContractType.TriggerSmartContract)
                    .setParameter(Any.pack(trigger)));
            byte[] signed = signed(raw, key);
            long energyFee = Math.max(0, input.getEstimatedFee() - input.getEnergy() * input.getEnergyPrice());
            long fee = bandwidthFee(input, signed) + energyFee;
            BigInteger tokenBalance = AnySigner.unsigned(input.getTokenBalance());
            if (amount.compareTo(tokenBalance) > 0 || balance.compareTo(BigInteger.valueOf(fee)) < 0) {
                return error(Common.SigningError.ERROR_LOW_BALANCE);
            }
            return output(signed, fee, amount);
        }

        Tron.TransferContract c = tx.getTransfer();
        byte[] owner = address(c.getOwnerAddress());
        byte[] to = address(c.getToAddress());
        if (owner == null || to == null) {
            return error(Common.SigningError.ERROR_INVALID_ADDRESS);
        }
        Contract.TransferContract.Builder transfer = Contract.TransferContract.newBuilder()
                .setOwnerAddress(ByteString.copyFrom(owner))
                .setToAddress(ByteString.copyFrom(to));
        long amount = c.getAmount();
        if (input.getUseMaxAmount()) {
            // The fee of a transfer of the whole balance bounds the fee of any smaller amount,
            // whose varint is no longer.
            amount = balance.longValue() - bandwidthFee(input, transferSigned(raw.clone(), transfer, balance.longValue(), key));
        }
        byte[] signed = transferSigned(raw, transfer, amount, key);
        long fee = bandwidthFee(input, signed);
        if (amount <= 0 || balance.compareTo(BigInteger.valueOf(amount).add(BigInteger.valueOf(fee))) < 0) {
            return error(Common.SigningError.ERROR_LOW_BALANCE);
        }
        return output(signed, fee, BigInteger.valueOf(amount));
    }

    /** Raw data with the reference block taken from the header, the expiration and timestamp. */
    private static Chain.Transaction.raw.Builder rawBase(Tron.Transaction tx) {
        Tron.BlockHeader h = tx.getBlockHeader();
        byte[] headerRaw = Chain.BlockHeader.raw.newBuilder()
                .setTimestamp(h.getTimestamp())
                .setTxTrieRoot(h.getTxTrieRoot())
                .setParentHash(h.getParentHash())
                .setNumber(h.getNumber())
                .setWitnessAddress(h.getWitnessAddress())
                .setVersion(h.getVersion())
                .build().toByteArray();
        byte[] number = ByteBuffer.allocate(8).putLong(h.getNumber()).array();
        return Chain.Transaction.raw.newBuilder()
                .setRefBlockBytes(ByteString.copyFrom(number, 6, 2))
                .setRefBlockHash(ByteString.copyFrom(Hash.sha256(headerRaw), 8, 8))
                .setExpiration(tx.getExpiration())
                .setTimestamp(h.getTimestamp());
    }

    private static byte[] transferSigned(Chain.Transaction.raw.Builder raw, Contract.TransferContract.Builder transfer,
                                         long amount, ECKeyPair key) {
        raw.addContract(Chain.Transaction.Contract.newBuilder()
                .setType(Chain.Transaction.Contract.ContractType.TransferContract)
                .setParameter(Any.pack(transfer.setAmount(amount).build())));
        return signed(raw, key);
    }

    /** The signed Transaction: a 65-byte r||s||v signature of sha256 of the raw data, v the recovery id. */
    private static byte[] signed(Chain.Transaction.raw.Builder raw, ECKeyPair key) {
        Chain.Transaction.raw data = raw.build();
        Sign.SignatureData sig = Sign.signMessage(Hash.sha256(data.toByteArray()), key, false);
        byte[] signature = new byte[65];
        System.arraycopy(sig.getR(), 0, signature, 0, 32);
        System.arraycopy(sig.getS(), 0, signature, 32, 32);
        signature[64] = (byte) (sig.getV()[0] - 27);
        return Chain.Transaction.newBuilder().setRawData(data).addSignature(ByteString.copyFrom(signature))
                .build().toByteArray();
    }

    /** Free when the free and staked bandwidth cover the size, else 1000 sun a byte; plus account creation. */
    private static long bandwidthFee(Tron.SigningInput input, byte[] signed) {
        long fee = input.getBandwidth() + input.getStakingBandwidth() >= signed.length ? 0 : SUN_PER_BYTE * signed.length;
        return input.getCreateAccount() ? fee + CREATE_ACCOUNT_FEE : fee;
    }

    /** The 21 bytes (0x41 and 20) of a base58check address, or null when it is not one. */
    private static byte[] address(String base58) {
        try {
            byte[] bytes = Base58Check.base58ToBytes(base58);
            return bytes.length == 21 && bytes[0] == 0x41 ? bytes : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Tron.SigningOutput output(byte[] signed, long fee, BigInteger willReceive) {
        return Tron.SigningOutput.newBuilder()
                .setEncoded(ByteString.copyFrom(signed))
                .setActualFee(fee)
                .setActualFeeTrx(AnySigner.wholeCoins(BigInteger.valueOf(fee), 6))
                .setWillReceive(ByteString.copyFrom(willReceive.toByteArray()))
                .setWillReceiveTrx(AnySigner.wholeCoins(willReceive, 6))
                .setError(Common.SigningError.OK)
                .build();
    }

    private static Tron.SigningOutput error(Common.SigningError error) {
        return Tron.SigningOutput.newBuilder().setError(error).build();
    }
}
