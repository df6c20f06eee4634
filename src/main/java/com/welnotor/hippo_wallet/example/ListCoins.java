package com.welnotor.hippo_wallet.example;

import com.welnotor.hippo_wallet.hippo_source.coin.models.CoinInfo;
import com.welnotor.hippo_wallet.hippo_source.wallet.WalletFactory;

import java.util.Arrays;

/**
 * Example: builds a MULTI_COIN wallet from the mnemonic phrase given on the command line and
 * prints each coin's and token's name, iso and address.
 */
public class ListCoins {

    public static void main(String[] args) {
        for (CoinInfo info : new WalletFactory().createWallet("MULTI_COIN", "MNEMONICS", Arrays.asList(args), null).getAllCoinsInfo()) {
            System.out.println(info.name + "\t" + info.iso + "\t" + info.address);
        }
    }
}
