/*
 * Wraps a native address object built either from a string or from a public key with a one-byte
 * prefix. Both public constructors and createFromNative register the instance and its handle with
 * GroestlcoinAddressPhantomReference. Static natives validate a string or compare two addresses,
 * and description returns the native text form.
 */
package wallet.core.jni;

import java.security.InvalidParameterException;

public class GroestlcoinAddress {

    private long nativeHandle = 0;

    static GroestlcoinAddress createFromNative(long handle) {
        GroestlcoinAddress instance = new GroestlcoinAddress();
        instance.nativeHandle = handle;
        GroestlcoinAddressPhantomReference.register(instance, handle);
        return instance;
    }

    private GroestlcoinAddress() {
    }
    public GroestlcoinAddress(String address) {
        nativeHandle = nativeCreateWithString(address);
        if (nativeHandle == 0) {
            throw new InvalidParameterException();
        }
        GroestlcoinAddressPhantomReference.register(this, nativeHandle);
    }
    /**
     * Uses the same zero-handle check as the string constructor, so an unusable key or prefix
     * throws InvalidParameterException and nothing is registered.
     */
    public GroestlcoinAddress(PublicKey publicKey, byte prefix) {
        nativeHandle = nativeCreateWithPublicKey(publicKey, prefix);
        if (nativeHandle == 0) {
            throw new InvalidParameterException();
        }
        GroestlcoinAddressPhantomReference.register(this, nativeHandle);
    }
    static native long nativeCreateWithString(String address);
    static native long nativeCreateWithPublicKey(PublicKey publicKey, byte prefix);
    static native void nativeDelete(long nativeHandle);

    public static native boolean isValidString(String address);
    /**
     * Compares two wrappers through native code; it overloads rather than overrides Object.equals,
     * so collections do not use it.
     */
    public static native boolean equals(GroestlcoinAddress lhs, GroestlcoinAddress rhs);

    public native String description();
}
