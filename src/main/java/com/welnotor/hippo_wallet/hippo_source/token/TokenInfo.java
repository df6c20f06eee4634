/*
 * Immutable record of one token's name, code, contract string, network label and decimal count. It
 * is used to build token entries from a static table.
 */
package com.welnotor.hippo_wallet.hippo_source.token;

public class TokenInfo {

    public final String name;
    public final String iso;
    public final String smartContract;
    public final String networkName;
    public final int decimalCount;


    public TokenInfo(String name, String iso, String smartContract, String networkName, int decimalCount) {
        this.name = name;
        this.iso = iso;
        this.smartContract = smartContract;
        this.networkName = networkName;
        this.decimalCount = decimalCount;
    }
}
