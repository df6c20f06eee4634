// Stand-in for a wallet-core class (stubs/): the GroestlcoinAddress binding registers its native
// handle here; nothing calls that binding, and no native GroestlcoinAddress exists to delete.
package wallet.core.jni;

class GroestlcoinAddressPhantomReference {

    static void register(GroestlcoinAddress address, long nativeHandle) {
    }
}
