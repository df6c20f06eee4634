/*
 * Checks Tron signing by parsing the signed hex as a protobuf Chain.Transaction and rebuilding the
 * reference block header. It then recovers the secp256k1 signer to compare it with the wallet's
 * own address. tx returns an unbuilt builder, so tests can change bandwidth, energy, max amount or
 * destination before sign builds it and signs with one shared TronWallet. Tests cover TRX and
 * TRC-20 transfers, identical output from key and MULTI_COIN wallets, fees for bandwidth, account
 * creation and energy, max amounts, and error codes.
 */
package com.welnotor.hippo_wallet;

import static com.welnotor.hippo_wallet.WalletFactoryTest.WORDS_12;
import static org.junit.Assert.*;

import com.google.protobuf.ByteString;
import com.welnotor.hippo_wallet.hippo_source.coin.models.SigningException;
import com.welnotor.hippo_wallet.hippo_source.coin.models.transaction.*;
import com.welnotor.hippo_wallet.hippo_source.coin.models.tron.TronUnsignedTx;
import com.welnotor.hippo_wallet.hippo_source.wallet.*;

import org.junit.Test;
import org.tron.trident.proto.*;
import org.tron.trident.utils.Base58Check;
import org.web3j.abi.*;
import org.web3j.abi.datatypes.*;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.*;

import java.math.BigInteger;
import java.util.*;

import wallet.core.jni.CoinType;
import wallet.core.jni.proto.Common.SigningError;

import static org.web3j.utils.Numeric.*;
import static wallet.core.jni.proto.Common.SigningError.*;

public class TronSigningTest {

    static final TronWallet WALLET = new TronWallet(WORDS_12);
    /**
     * TO is the address of a second TronWallet built from a fixed private key, which gives a valid
     * destination.
     */
    static final String ME = WALLET.getAllCoinsInfo().get(0).address,
            TO = new TronWallet("7".repeat(64)).getAllCoinsInfo().get(0).address;
    /**
     * The header fields: a 32-byte root, a 32-byte parent hash and a 21-byte witness address.
     */
    static final String ROOT = "11".repeat(32), PARENT = "22".repeat(32), WITNESS = "41" + "33".repeat(20);
    static final long NUMBER = 51_234_567L, TIME = 1_700_000_000_000L;

    /** 50 TRX pay fees; 5000 bandwidth covers the size. */
    static UnsignedTransactionBuilder tx(String iso, long amount, long balance) {
        return new UnsignedTransactionBuilder(CoinType.TRON, iso).setIsToken(!iso.equals("TRX"))
                .setDestinationAddress(TO).setBigIntegerAmount(BigInteger.valueOf(amount))
                .setBigIntegerBalance(BigInteger.valueOf(balance))
                .setNativeCoinBigIntegerBalance(BigInteger.valueOf(50_000_000))
                .setBandwidth(5000L).setStakingBandwidth(0L).setEnergy(0L).setEnergyPrice(420L)
                .setFeeLimit(30_000_000L).setTxTrieRoot(ROOT).setParentHash(PARENT).setWitnessAddress(WITNESS)
                .setVersion(30).setNumber(NUMBER).setTimestamp(TIME);
    }

    static UnconfirmedTransaction sign(UnsignedTransactionBuilder b) throws Exception {
        return WALLET.signTransaction((TronUnsignedTx) b.build());
    }

    /** Checks the reference block, expiration and signature. */
    static Chain.Transaction.raw check(UnconfirmedTransaction u) throws Exception {
        Chain.Transaction t = Chain.Transaction.parseFrom(hexStringToByteArray(u.hex));
        Chain.Transaction.raw raw = t.getRawData();
        byte[] header = Chain.BlockHeader.raw.newBuilder().setTimestamp(TIME).setNumber(NUMBER).setVersion(30)
                .setTxTrieRoot(hex(ROOT)).setParentHash(hex(PARENT)).setWitnessAddress(hex(WITNESS)).build().toByteArray();
        // The ref block bytes must be the low 16 bits of the block number: 51,234,567 & 0xffff =
        // 50,951.
        assertEquals(NUMBER & 0xffff, new BigInteger(1, raw.getRefBlockBytes().toByteArray()).longValue());
        // The ref block hash is bytes 8 to 15 of the SHA-256 of the serialised header.
        assertEquals(ByteString.copyFrom(Hash.sha256(header), 8, 8), raw.getRefBlockHash());
        // Expiration is the block timestamp plus 36,000,000 ms, which is ten hours.
        assertEquals(TIME + 36_000_000L, raw.getExpiration());
        byte[] sig = t.getSignature(0).toByteArray();
        // The 65-byte signature is r, s and a recovery id. Adding 27 gives the v web3j expects,
        // and the key is recovered from the SHA-256 of the raw data.
        BigInteger key = Sign.signedMessageHashToKey(Hash.sha256(raw.toByteArray()), new Sign.SignatureData(
                (byte) (sig[64] + 27), Arrays.copyOfRange(sig, 0, 32), Arrays.copyOfRange(sig, 32, 64)));
        // The recovered key's 20-byte address, prefixed with 41 and Base58Check-encoded, must
        // equal ME.
        assertEquals(ME, Base58Check.bytesToBase58(hexStringToByteArray("41" + Keys.getAddress(key))));
        return raw;
    }

    static ByteString hex(String hex) {
        return ByteString.copyFrom(hexStringToByteArray(hex));
    }

    static ByteString address(String base58) {
        return ByteString.copyFrom(Base58Check.base58ToBytes(base58));
    }

    static long fee(UnconfirmedTransaction u) {
        return Long.parseLong(u.fee.micro);
    }

    @Test
    public void trxTransfer() throws Exception {
        UnsignedTransactionBuilder b = tx("TRX", 1_500_000, 10_000_000);
        UnconfirmedTransaction u = sign(b);
        // A TRX send is a TransferContract from ME to TO carrying the amount in sun; "1.5" shows
        // six decimals.
        Contract.TransferContract c = check(u).getContract(0).getParameter().unpack(Contract.TransferContract.class);
        assertEquals(address(ME), c.getOwnerAddress());
        assertEquals(address(TO), c.getToAddress());
        assertEquals(1_500_000, c.getAmount());
        assertEquals("1.5", u.willReceive.macro);

        TronWallet fromKey = new TronWallet(WALLET.getAllCoinsInfo().get(0).privateKey);
        // Building the same builder again and signing with a key-only wallet and a MULTI_COIN
        // wallet must give identical hex, so all three derive the same key.
        assertEquals(u.hex, fromKey.signTransaction((TronUnsignedTx) b.build()).hex);
        MultiWallet multi = (MultiWallet) new WalletFactory().createWallet("MULTI_COIN", "MNEMONICS", WORDS_12, null);
        assertEquals(u.hex, multi.signTransaction(b.build()).hex);
    }

    @Test
    public void trc20Transfer() throws Exception {
        UnconfirmedTransaction u = sign(tx("USDT", 1_500_000, 2_000_000));
        Chain.Transaction.raw raw = check(u);
        assertEquals(30_000_000L, raw.getFeeLimit());
        Contract.TriggerSmartContract c = raw.getContract(0).getParameter().unpack(Contract.TriggerSmartContract.class);
        assertEquals(address("TR7NHqjeKQxGTCi8q8ZY4pL8otSzgjLj6t"), c.getContractAddress());
        String data = toHexStringNoPrefix(c.getData().toByteArray());
        assertEquals("a9059cbb", data.substring(0, 8));
        List refs = Arrays.asList(new TypeReference<Address>() {}, new TypeReference<Uint256>() {});
        List<Type> args = FunctionReturnDecoder.decode(data.substring(8), refs);
        // The ABI address argument holds 20 bytes, the decoded Base58 TO without its first byte.
        assertEquals(address(TO).substring(1), hex(args.get(0).toString().substring(2)));
        assertEquals(BigInteger.valueOf(1_500_000), args.get(1).getValue());
        assertEquals("1.5", u.willReceive.macro);

        // An unknown iso yields null rather than an exception.
        assertNull(sign(tx("XYZ", 1, 2)));
    }

    @Test
    public void feeAndMaxAmount() throws Exception {
        UnsignedTransactionBuilder b = tx("TRX", 1_500_000, 10_000_000);
        // The builder is changed in place, so later lines keep these settings. 5000 staked
        // bandwidth covers the size, so the fee is 0 even though only 100 is free.
        assertEquals(0, fee(sign(b.setBandwidth(100L).setStakingBandwidth(5000L))));
        UnconfirmedTransaction paid = sign(b.setStakingBandwidth(50L));
        // With only 50 staked and 100 free, bandwidth is paid at 1000 sun per byte of the signed
        // transaction, and hex length / 2 is that byte count.
        assertEquals(1000L * paid.hex.length() / 2, fee(paid));
        // Creating the destination account adds exactly 1,000,000 sun on top of the bandwidth fee.
        assertEquals(fee(paid) + 1_000_000, fee(sign(b.setNeedsToCreateAccount(true))));
        // 30 TRX fee limit less 20,000 energy at 420 sun
        assertEquals(30_000_000 - 8_400_000, fee(sign(tx("USDT", 1, 1).setEnergy(20_000L))));
        // 100,000 energy covers the call, so nothing from the fee limit is burned.
        assertEquals(0, fee(sign(tx("USDT", 1, 1).setEnergy(100_000L))));

        // With max set and no free bandwidth, the amount 1 is ignored, and the amount sent plus
        // the byte fee must use the whole 10 TRX balance.
        UnconfirmedTransaction max = sign(tx("TRX", 1, 10_000_000).setBandwidth(0L).setMaxAmount(true));
        long sent = check(max).getContract(0).getParameter().unpack(Contract.TransferContract.class).getAmount();
        assertEquals(String.valueOf(sent), max.willReceive.micro);
        assertEquals(1000L * max.hex.length() / 2, fee(max));
        assertEquals(10_000_000, sent + fee(max));
    }

    @Test
    public void errors() throws Exception {
        // With no free bandwidth, the byte fee is more than the 0.1 TRX left after sending 9.9
        // TRX.
        assertError(ERROR_LOW_BALANCE, tx("TRX", 9_900_000, 10_000_000).setBandwidth(0L));
        // A token amount of 3 is over the token balance of 2.
        assertError(ERROR_LOW_BALANCE, tx("USDT", 3, 2));
        // A coin balance of 1 sun cannot pay the token transfer's fee.
        assertError(ERROR_LOW_BALANCE, tx("USDT", 1, 2).setNativeCoinBigIntegerBalance(BigInteger.ONE));
        // Dropping TO's second character breaks its Base58Check encoding.
        assertError(ERROR_INVALID_ADDRESS, tx("TRX", 1, 10_000_000).setDestinationAddress("T" + TO.substring(2)));
    }

    static void assertError(SigningError error, UnsignedTransactionBuilder b) throws Exception {
        try {
            // fail throws an AssertionError, which the catch below does not catch, so a signing
            // call that succeeds fails the test.
            sign(b);
            fail();
        } catch (SigningException e) {
            assertEquals(error, e.error);
        }
    }
}
