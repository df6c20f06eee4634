// Replaces part of wallet-core (stubs/): the Bitcoin signer behind AnySigner.
package wallet.core.java;

import wallet.core.jni.proto.Bitcoin;
import wallet.core.jni.proto.Common;

class BitcoinSigner {

    static Bitcoin.SigningOutput sign(Bitcoin.SigningInput input) {
        return Bitcoin.SigningOutput.newBuilder().setError(Common.SigningError.ERROR_GENERAL).build();
    }
}
