// Replaces part of wallet-core (stubs/): the output script that locks coins to an address
// (bitcoinj).
package wallet.core.jni;

import org.bitcoinj.core.Address;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.script.ScriptBuilder;

public class BitcoinScript {

    private final byte[] data;

    private BitcoinScript(byte[] data) {
        this.data = data;
    }

    public static BitcoinScript lockScriptForAddress(String address, CoinType coin) {
        return new BitcoinScript(ScriptBuilder.createOutputScript(Address.fromString(MainNetParams.get(), address)).getProgram());
    }

    public byte[] data() {
        return data.clone();
    }
}
