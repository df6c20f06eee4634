/*
 * Wraps a native handle that only createFromNative sets, and offers concate96Cardano as a static
 * native call taking a PrivateKey.
 */
package wallet.core.jni;

public class CardanoPrvKey {

    private long nativeHandle = 0;

    static CardanoPrvKey createFromNative(long handle) {
        CardanoPrvKey instance = new CardanoPrvKey();
        instance.nativeHandle = handle;
        return instance;
    }

    private CardanoPrvKey() {
    }

    public static native byte[] concate96Cardano(PrivateKey privateKey);
}
