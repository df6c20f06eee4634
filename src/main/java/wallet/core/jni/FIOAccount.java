/*
 * Wraps a native account object created from an address string, and registers every instance with
 * its handle in FIOAccountPhantomReference.
 */
package wallet.core.jni;

import java.security.InvalidParameterException;

public class FIOAccount {

    private long nativeHandle = 0;

    static FIOAccount createFromNative(long handle) {
        FIOAccount instance = new FIOAccount();
        instance.nativeHandle = handle;
        FIOAccountPhantomReference.register(instance, handle);
        return instance;
    }

    private FIOAccount() {
    }
    public FIOAccount(String address) {
        nativeHandle = nativeCreateWithString(address);
        // A zero handle means native creation rejected the address, so the constructor throws
        // before anything is registered.
        if (nativeHandle == 0) {
            throw new InvalidParameterException();
        }
        FIOAccountPhantomReference.register(this, nativeHandle);
    }
    static native long nativeCreateWithString(String address);
    static native void nativeDelete(long nativeHandle);

    public native String description();
}
