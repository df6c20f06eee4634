// Replaces part of wallet-core (stubs/): a 32-byte private key. A Cardano key from HDWallet also
// carries its 32-byte extension and chain code; a key made from its 32 bytes alone has zeros
// there. The native CardanoPrvKey.concate96Cardano reads the three fields by name.
package wallet.core.jni;

import com.bloxbean.cardano.client.crypto.bip32.HdKeyGenerator;

import org.bitcoinj.core.ECKey;

public class PrivateKey {

    private final byte[] bytes;
    private final byte[] extension;
    private final byte[] chainCode;

    public PrivateKey(byte[] data) {
        this(data, new byte[32], new byte[32]);
    }

    PrivateKey(byte[] data, byte[] extension, byte[] chainCode) {
        this.bytes = data.clone();
        this.extension = extension;
        this.chainCode = chainCode;
    }

    public byte[] data() {
        return bytes.clone();
    }

    public PublicKey getPublicKeySecp256k1(boolean compressed) {
        return new PublicKey(ECKey.fromPrivate(bytes, compressed).getPubKey());
    }

    /**
     * The 32-byte point kL·B (the key is used as the scalar itself, not hashed), then the chain
     * code.
     */
    public PublicKey getPublicKeyEd25519Extended() {
        byte[] point = HdKeyGenerator.getPublicKey(bytes);
        byte[] key = new byte[64];
        System.arraycopy(point, 0, key, 0, 32);
        System.arraycopy(chainCode, 0, key, 32, 32);
        return new PublicKey(key);
    }
}
