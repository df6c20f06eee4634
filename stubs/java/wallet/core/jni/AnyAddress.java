// Replaces part of wallet-core (stubs/): mainnet addresses of a public key. BITCOIN: native
// segwit P2WPKH (bitcoinj); ETHEREUM: EIP-55 checksum (web3j); TRON: base58check of 0x41 and the
// Keccak address (trident); CARDANO: enterprise address of one key, base address of a spend and a
// stake key (cardano-client-lib).
package wallet.core.jni;

import com.bloxbean.cardano.client.address.AddressProvider;
import com.bloxbean.cardano.client.address.Credential;
import com.bloxbean.cardano.client.common.model.Networks;
import com.bloxbean.cardano.client.crypto.Blake2bUtil;

import org.bitcoinj.core.ECKey;
import org.bitcoinj.params.MainNetParams;
import org.tron.trident.utils.Base58Check;
import org.web3j.crypto.Keys;
import org.web3j.utils.Numeric;

import java.util.Arrays;

public class AnyAddress {

    private final String description;

    public AnyAddress(PublicKey publicKey, CoinType coin) {
        byte[] key = publicKey.bytes;
        switch (coin) {
            case BITCOIN:
                description = org.bitcoinj.core.SegwitAddress.fromKey(MainNetParams.get(), ECKey.fromPublicOnly(key)).toBech32();
                break;
            case ETHEREUM:
                description = Keys.toChecksumAddress(Numeric.toHexString(keccakAddress(key)));
                break;
            case TRON:
                byte[] tron = new byte[21];
                tron[0] = 0x41;
                System.arraycopy(keccakAddress(key), 0, tron, 1, 20);
                description = Base58Check.bytesToBase58(tron);
                break;
            case CARDANO:
                description = AddressProvider.getEntAddress(credential(key), Networks.mainnet()).toBech32();
                break;
            default:
                throw new IllegalArgumentException(coin.name());
        }
    }

    public AnyAddress(PublicKey spendKey, PublicKey stakeKey, CoinType coin) {
        if (coin != CoinType.CARDANO) {
            throw new IllegalArgumentException(coin.name());
        }
        description = AddressProvider.getBaseAddress(credential(spendKey.bytes), credential(stakeKey.bytes),
                Networks.mainnet()).toBech32();
    }

    /** The last 20 bytes of Keccak-256 of an uncompressed secp256k1 key, without its 04 prefix. */
    private static byte[] keccakAddress(byte[] uncompressed) {
        return Keys.getAddress(Arrays.copyOfRange(uncompressed, 1, 65));
    }

    /** Blake2b-224 of the 32-byte Ed25519 point that an extended key starts with. */
    private static Credential credential(byte[] extendedKey) {
        return Credential.fromKey(Blake2bUtil.blake2bHash224(Arrays.copyOfRange(extendedKey, 0, 32)));
    }

    public String description() {
        return description;
    }
}
