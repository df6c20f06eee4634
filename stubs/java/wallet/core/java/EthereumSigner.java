// Replaces part of wallet-core (stubs/): the Ethereum signer behind AnySigner.
package wallet.core.java;

import wallet.core.jni.proto.Ethereum;
import wallet.core.jni.proto.Common;

class EthereumSigner {

    static Ethereum.SigningOutput sign(Ethereum.SigningInput input) {
        return Ethereum.SigningOutput.newBuilder().setError(Common.SigningError.ERROR_GENERAL).build();
    }
}
