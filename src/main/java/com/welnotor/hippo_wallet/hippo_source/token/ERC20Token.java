/*
 * Binds a token to the Ethereum coin and its EthereumUnsignedTx type, and fixes the network label
 * to "ERC20" and the native coin code to "ETH". Subclasses supply the name, code, decimals,
 * contract and enabled state.
 */
package com.welnotor.hippo_wallet.hippo_source.token;

import com.welnotor.hippo_wallet.hippo_source.coin.Ethereum;
import com.welnotor.hippo_wallet.hippo_source.coin.models.ethereum.EthereumUnsignedTx;

public abstract class ERC20Token extends Token<EthereumUnsignedTx, Ethereum> {

    @Override
    public abstract boolean isEnabled();

    @Override
    public abstract String getName();

    @Override
    public abstract String getIso();

    @Override
    public abstract int getDecimals();

    @Override
    public abstract String getSmartContract();

    @Override
    public String getNativeCoinIso() {
        return "ETH";
    }

    @Override
    public String getNetworkName() {
        return "ERC20";
    }

    /**
     * The given Ethereum instance later provides the token's address, keys and signing.
     */
    public ERC20Token(Ethereum coin) {
        super(coin);
    }
}
