// Replaces part of wallet-core (stubs/): a BIP39 phrase and the keys derived from it. bitcoinj
// does BIP39 and BIP32 for the secp256k1 coins; cardano-client-lib does the Icarus root and the
// BIP32-Ed25519 derivation for CARDANO.
package wallet.core.jni;

import com.bloxbean.cardano.client.crypto.bip32.HdKeyGenerator;
import com.bloxbean.cardano.client.crypto.bip32.HdKeyPair;

import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.crypto.MnemonicException;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;

public class HDWallet {

    private final List<String> words;
    private final String passphrase;

    /**
     * A new random phrase of strength bits of entropy (256 gives 24 words).
     */
    public HDWallet(int strength, String passphrase) {
        byte[] entropy = new byte[strength / 8];
        new SecureRandom().nextBytes(entropy);
        try {
            this.words = MnemonicCode.INSTANCE.toMnemonic(entropy);
        } catch (MnemonicException e) {
            throw new IllegalArgumentException(e);
        }
        this.passphrase = passphrase;
    }

    /**
     * Throws IllegalArgumentException when the phrase has a wrong length, an unknown word or a
     * wrong checksum.
     */
    public HDWallet(String mnemonic, String passphrase) {
        this.words = Arrays.asList(mnemonic.trim().split("\\s+"));
        try {
            MnemonicCode.INSTANCE.check(words);
        } catch (MnemonicException e) {
            throw new IllegalArgumentException("Invalid mnemonic", e);
        }
        this.passphrase = passphrase;
    }

    public String mnemonic() {
        return String.join(" ", words);
    }

    public PrivateKey getKey(CoinType coin, String path) {
        String[] parts = path.split("/");
        if (coin == CoinType.CARDANO) {
            HdKeyGenerator generator = new HdKeyGenerator();
            HdKeyPair pair;
            try {
                pair = generator.getRootKeyPairFromEntropy(MnemonicCode.INSTANCE.toEntropy(words));
            } catch (MnemonicException e) {
                throw new IllegalArgumentException(e);
            }
            for (int i = 1; i < parts.length; i++) {
                pair = generator.getChildKeyPair(pair, index(parts[i]), parts[i].endsWith("'"));
            }
            byte[] keyData = pair.getPrivateKey().getKeyData();
            return new PrivateKey(Arrays.copyOfRange(keyData, 0, 32), Arrays.copyOfRange(keyData, 32, 64),
                    pair.getPrivateKey().getChainCode());
        }
        DeterministicKey key = HDKeyDerivation.createMasterPrivateKey(MnemonicCode.toSeed(words, passphrase));
        for (int i = 1; i < parts.length; i++) {
            key = HDKeyDerivation.deriveChildKey(key, new ChildNumber(index(parts[i]), parts[i].endsWith("'")));
        }
        return new PrivateKey(key.getPrivKeyBytes());
    }

    private static int index(String part) {
        return Integer.parseInt(part.replace("'", ""));
    }
}
