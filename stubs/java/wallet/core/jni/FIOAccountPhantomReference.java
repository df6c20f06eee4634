// Stand-in for a wallet-core class (stubs/): the FIOAccount binding registers its native handle
// here; nothing calls that binding, and no native FIOAccount exists to delete.
package wallet.core.jni;

class FIOAccountPhantomReference {

    static void register(FIOAccount account, long nativeHandle) {
    }
}
