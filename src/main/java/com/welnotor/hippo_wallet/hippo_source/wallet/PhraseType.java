/*
 * Records whether a wallet was built from mnemonic words or a private key.
 */
package com.welnotor.hippo_wallet.hippo_source.wallet;

public enum PhraseType {
    MNEMONICS, PRIVATE_KEY
}
