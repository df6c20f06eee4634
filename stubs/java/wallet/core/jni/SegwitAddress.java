// Replaces part of wallet-core (stubs/): tells a mainnet native segwit address (bitcoinj).
package wallet.core.jni;

import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.params.MainNetParams;

public class SegwitAddress {

    public static boolean isValidString(String address) {
        try {
            org.bitcoinj.core.SegwitAddress.fromBech32(MainNetParams.get(), address);
            return true;
        } catch (AddressFormatException e) {
            return false;
        }
    }
}
