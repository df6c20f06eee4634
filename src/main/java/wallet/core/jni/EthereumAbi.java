/*
 * Exposes static native ABI calls that encode a typed JSON message or a function, decode output
 * bytes for a function with a boolean result, and decode call bytes against a contract JSON
 * string.
 */
package wallet.core.jni;

public class EthereumAbi {

    private long nativeHandle = 0;

    static EthereumAbi createFromNative(long handle) {
        EthereumAbi instance = new EthereumAbi();
        instance.nativeHandle = handle;
        return instance;
    }

    private EthereumAbi() {
    }

    public static native byte[] encodeTyped(String messageJSON);

    public static native byte[] encode(EthereumAbiFunction fn);

    public static native boolean decodeOutput(EthereumAbiFunction fn, byte[] output);

    public static native String decodeCall(byte[] call, String contractJSON);
}
