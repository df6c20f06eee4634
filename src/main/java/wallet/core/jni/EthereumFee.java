/*
 * Holds one static native call, suggest, which maps a string input to a string result; the handle
 * factory is package-private.
 */
package wallet.core.jni;

public class EthereumFee {

    private long nativeHandle = 0;

    static EthereumFee createFromNative(long handle) {
        EthereumFee instance = new EthereumFee();
        instance.nativeHandle = handle;
        return instance;
    }

    private EthereumFee() {
    }

    public static native String suggest(String input);
}
