package wallet.core.jni;

/**
 * Reports build information from native code through four static string getters; the private
 * constructor and package-private createFromNative leave no public way to make an instance.
 */
public class Version {

    private long nativeHandle = 0;

    static Version createFromNative(long handle) {
        Version instance = new Version();
        instance.nativeHandle = handle;
        return instance;
    }

    private Version() {
    }

    public static native String buildHashGet();

    public static native String semanticGet();

    public static native String buildNumberGet();

    public static native String buildBranchGet();
}
