/*
 * Holds one amount as two strings: micro in smallest units, macro in whole-coin units.
 */
package com.welnotor.hippo_wallet.hippo_source.coin.models;

public class MicroMacro {

    public final String micro;
    public final String macro;

    public MicroMacro(String micro, String macro) {
        this.micro = micro;
        this.macro = macro;
    }
}
