// Replaces part of wallet-core (stubs/): the Ethereum signer behind AnySigner. A legacy EIP-155
// transaction that web3j builds, encodes (RLP, ABI for ERC20) and signs.
package wallet.core.java;

import com.google.protobuf.ByteString;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.utils.Numeric;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;

import wallet.core.jni.proto.Common;
import wallet.core.jni.proto.Ethereum;

/**
 * Checks the addresses and that the balances cover the transfer plus the fee, gasPrice × gasLimit,
 * then signs with web3j and reports the fee and the amount received both in base units and at 18
 * decimals. A failed check returns only an error code. An ERC20 transfer sends zero value with
 * encoded call data, and its amount is checked against the token balance.
 */
class EthereumSigner {

    static Ethereum.SigningOutput sign(Ethereum.SigningInput input) {
        BigInteger gasPrice = AnySigner.unsigned(input.getGasPrice());
        BigInteger gasLimit = AnySigner.unsigned(input.getGasLimit());
        BigInteger balance = AnySigner.unsigned(input.getBalance());
        BigInteger fee = gasPrice.multiply(gasLimit);
        String to = input.getToAddress();

        BigInteger value;
        BigInteger willReceive;
        String data = "";
        if (input.getTransaction().hasErc20Transfer()) {
            // The transaction goes to the token contract; the recipient and amount are its call data.
            Ethereum.Transaction.ERC20Transfer transfer = input.getTransaction().getErc20Transfer();
            if (!isAddress(to) || !isAddress(transfer.getTo())) {
                return error(Common.SigningError.ERROR_INVALID_ADDRESS);
            }
            willReceive = AnySigner.unsigned(transfer.getAmount());
            if (willReceive.compareTo(AnySigner.unsigned(input.getTokenBalance())) > 0) {
                return error(Common.SigningError.ERROR_LOW_BALANCE);
            }
            value = BigInteger.ZERO;
            data = FunctionEncoder.encode(new Function("transfer",
                    Arrays.<Type>asList(new Address(transfer.getTo()), new Uint256(willReceive)), Collections.emptyList()));
        } else {
            if (!isAddress(to)) {
                return error(Common.SigningError.ERROR_INVALID_ADDRESS);
            }
            value = input.getUseMaxAmount() ? balance.subtract(fee) : AnySigner.unsigned(input.getTransaction().getTransfer().getAmount());
            willReceive = value;
        }
        // The coin balance pays the value and the fee (a max amount below zero fails here too).
        if (value.signum() < 0 || value.add(fee).compareTo(balance) > 0) {
            return error(Common.SigningError.ERROR_LOW_BALANCE);
        }

        RawTransaction tx = RawTransaction.createTransaction(AnySigner.unsigned(input.getNonce()), gasPrice, gasLimit, to, value, data);
        Credentials credentials = Credentials.create(ECKeyPair.create(input.getPrivateKey().toByteArray()));
        byte[] encoded = TransactionEncoder.signMessage(tx, AnySigner.unsigned(input.getChainId()).longValueExact(), credentials);

        return Ethereum.SigningOutput.newBuilder()
                .setEncoded(ByteString.copyFrom(encoded))
                .setActualFee(bytes(fee))
                .setActualFeeEth(AnySigner.wholeCoins(fee, 18))
                .setWillReceive(bytes(willReceive))
                .setWillReceiveEth(AnySigner.wholeCoins(willReceive, 18))
                .setError(Common.SigningError.OK)
                .build();
    }

    private static boolean isAddress(String address) {
        return address.matches("0x[0-9a-fA-F]{40}");
    }

    /** Unsigned big-endian, no sign byte (zero gives no bytes). */
    private static ByteString bytes(BigInteger value) {
        return ByteString.copyFrom(Numeric.toBytesPadded(value, (value.bitLength() + 7) / 8));
    }

    private static Ethereum.SigningOutput error(Common.SigningError error) {
        return Ethereum.SigningOutput.newBuilder().setError(error).build();
    }
}
