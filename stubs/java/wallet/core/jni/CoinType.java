// Replaces part of wallet-core (stubs/): the coins that this module uses, with their SLIP-44
// numbers and default derivation paths.
package wallet.core.jni;

public enum CoinType {
    BITCOIN(0, "m/84'/0'/0'/0/0"),
    ETHEREUM(60, "m/44'/60'/0'/0/0"),
    CARDANO(1815, "m/1852'/1815'/0'/0/0"),
    TRON(195, "m/44'/195'/0'/0/0");

    private final int value;
    private final String derivationPath;

    CoinType(int value, String derivationPath) {
        this.value = value;
        this.derivationPath = derivationPath;
    }

    public int value() {
        return value;
    }

    public String derivationPath() {
        return derivationPath;
    }
}
