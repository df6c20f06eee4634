package com.welnotor.hippo_wallet.hippo_source.wallet;

import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.UnsignedTx;

import java.util.List;

/**
 * This Class Objective is to generate instances of Wallet channeled to a specific process
 *
 * Sample Usage:
 *
 *********************************************************

 WalletFactory walletFactory = new WalletFactory();

 //To create a multi_coins Instance
 Wallet<? extends UnsignedTx> tempWallet = walletFactory.createWallet("MULTI_COIN","MNEMONICS",mnemonics,null);
 MultiWallet wallet = (MultiWallet)tempWallet;

 //To create a Bitcoin wallet with mnemonic
 Wallet<? extends UnsignedTx> tempWallet = walletFactory.createWallet("BITCOIN","MNEMONICS",mnemonics,null);
 BitcoinWallet wallet = (BitcoinWallet)tempWallet;

 //To create a Bitcoin wallet with privateKey
 Wallet<? extends UnsignedTx> tempWallet = walletFactory.createWallet("BITCOIN","PRIVATE_KEY",null,privateKey);
 BitcoinWallet wallet = (BitcoinWallet)tempWallet;

 //To create a Ethereum wallet with mnemonic
 Wallet<? extends UnsignedTx> tempWallet = walletFactory.createWallet("ETHEREUM","MNEMONICS",mnemonics,null);
 EthereumWallet wallet = (EthereumWallet)tempWallet;

 //To create a Ethereum wallet with privateKey
 Wallet<? extends UnsignedTx> tempWallet = walletFactory.createWallet("ETHEREUM","PRIVATE_KEY",null,privateKey);
 EthereumWallet wallet = (EthereumWallet)tempWallet;

 *********************************************************
 */
public class WalletFactory {

    /***
     * Method used to generate instances of wallet
     * @param walletType    Kind of wallet to create
     * @param phraseType    Specifies the Source Text used for generation
     *                      the newly created instance.
     * @param mnemonic      Mnemonic phrase, this value must be available if
     *                      the phraseType is set to be: MNEMONICS
     *                      otherwise pass null as mnemonic
     * @param privKey       Private key, this value must be available if the
     *                      phraseType is not MNEMONICS, otherwise
     *                      pass null as privateKey
     * @return  An Instance of a wallet according to the arguments supplied
     * @throws  UnsupportedOperationException The operation is unsupported
     **/
    public Wallet<? extends UnsignedTx> createWallet(
            String walletType, String phraseType,
            List<String> mnemonic, String privKey) {

        // The phrase type must match exactly. Any value other than "MNEMONICS" takes the
        // private-key branch, and a null phraseType or walletType throws NullPointerException.
        if(phraseType.equals("MNEMONICS")){

            // MULTI_COIN and CARDANO can only be built from mnemonics. With a private key they
            // fall through to the exception.
            if(walletType.equals("MULTI_COIN"))
                return new MultiWallet(mnemonic);

            if(walletType.equals("BITCOIN"))
                return new BitcoinWallet(mnemonic);

            if(walletType.equals("ETHEREUM"))
                return new EthereumWallet(mnemonic);

            if(walletType.equals("CARDANO")) {
                return new CardanoWallet(mnemonic);
            }
        }else{
            // Only BITCOIN and ETHEREUM accept a private key. privKey is passed on unchecked.
            if(walletType.equals("BITCOIN"))
                return new BitcoinWallet(privKey);

            if(walletType.equals("ETHEREUM"))
                return new EthereumWallet(privKey);
        }

        // Any unknown wallet type, or an unsupported pairing of wallet type and phrase type, ends
        // here.
        throw new UnsupportedOperationException();
    }
}
