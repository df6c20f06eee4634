package com.welnotor.hippo_wallet;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every Robolectric test of the module in one sandbox, so that TrustWalletCore is loaded
 * once, and keeps co.nstant.in (CBOR) out of it: android-all carries an old copy that
 * cardano-client-lib must not see.
 */
public class WalletTestRunner extends RobolectricTestRunner {

    public WalletTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("co.nstant.in.").build();
    }
}
