// Replaces part of wallet-core (stubs/): a public key's bytes.
package wallet.core.jni;

import org.bitcoinj.core.Utils;

public class PublicKey {

    final byte[] bytes;

    PublicKey(byte[] bytes) {
        this.bytes = bytes;
    }

    public String description() {
        return Utils.HEX.encode(bytes);
    }
}
