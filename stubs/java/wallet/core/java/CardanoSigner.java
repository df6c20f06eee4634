// Replaces part of wallet-core (stubs/): the Cardano signer behind AnySigner.
package wallet.core.java;

import wallet.core.jni.proto.Cardano;
import wallet.core.jni.proto.Common;

class CardanoSigner {

    static Cardano.SigningOutput sign(Cardano.SigningInput input) {
        return Cardano.SigningOutput.newBuilder().setError(Common.SigningError.ERROR_GENERAL).build();
    }
}
