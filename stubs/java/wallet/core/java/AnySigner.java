// Replaces part of wallet-core (stubs/): hands a signing input's bytes to its coin's signer and
// parses the output bytes with the caller's parser.
package wallet.core.java;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import java.math.BigDecimal;
import java.math.BigInteger;

import wallet.core.jni.CoinType;
import wallet.core.jni.proto.Bitcoin;
import wallet.core.jni.proto.Cardano;
import wallet.core.jni.proto.Ethereum;
import wallet.core.jni.proto.Tron;

public class AnySigner {

    public static <T> T sign(Message input, CoinType coin, Parser<T> parser) throws InvalidProtocolBufferException {
        byte[] data = input.toByteArray();
        Message output;
        switch (coin) {
            case BITCOIN:
                output = BitcoinSigner.sign(Bitcoin.SigningInput.parseFrom(data));
                break;
            case ETHEREUM:
                output = EthereumSigner.sign(Ethereum.SigningInput.parseFrom(data));
                break;
            case TRON:
                output = TronSigner.sign(Tron.SigningInput.parseFrom(data));
                break;
            case CARDANO:
                output = CardanoSigner.sign(Cardano.SigningInput.parseFrom(data));
                break;
            default:
                throw new IllegalArgumentException(coin.name());
        }
        return parser.parseFrom(output.toByteArray());
    }

    /** Callers pass BigInteger.toByteArray(), which may carry a leading zero byte: read unsigned. */
    static BigInteger unsigned(ByteString bytes) {
        return new BigInteger(1, bytes.toByteArray());
    }

    /** An integer figure in whole coins of the given decimals, in plain decimal notation: 150000000, 8 gives "1.5". */
    static String wholeCoins(BigInteger units, int decimals) {
        return new BigDecimal(units, decimals).stripTrailingZeros().toPlainString();
    }
}
