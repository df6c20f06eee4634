// Replaces part of wallet-core (stubs/): the Tron signer behind AnySigner.
package wallet.core.java;

import wallet.core.jni.proto.Tron;
import wallet.core.jni.proto.Common;

class TronSigner {

    static Tron.SigningOutput sign(Tron.SigningInput input) {
        return Tron.SigningOutput.newBuilder().setError(Common.SigningError.ERROR_GENERAL).build();
    }
}
