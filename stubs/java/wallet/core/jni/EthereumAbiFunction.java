// Stand-in for a wallet-core class (stubs/): named by the EthereumAbi binding, which nothing calls.
package wallet.core.jni;

public class EthereumAbiFunction {
}
