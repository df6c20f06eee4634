/*
 * Binds a token to the Tron coin and its TronUnsignedTx type, and fixes the network label to
 * "TRC20" and the native coin code to "TRX". Subclasses supply the name, code, decimals, contract
 * and enabled state.
 */
package com.welnotor.hippo_wallet.hippo_source.token;

import com.welnotor.hippo_wallet.hippo_source.coin.Tron;
import com.welnotor.hippo_wallet.hippo_source.coin.models.tron.TronUnsignedTx;

public abstract class Trc20Token extends Token<TronUnsignedTx, Tron> {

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
        return "TRX";
    }

    @Override
    public String getNetworkName() {
        return "TRC20";
    }

    public Trc20Token(Tron coin) {
        super(coin);
    }

}
