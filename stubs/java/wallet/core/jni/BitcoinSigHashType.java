// Replaces part of wallet-core (stubs/): the signature hash type that the project uses.
package wallet.core.jni;

public enum BitcoinSigHashType {
    ALL(1);

    private final int value;

    BitcoinSigHashType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
