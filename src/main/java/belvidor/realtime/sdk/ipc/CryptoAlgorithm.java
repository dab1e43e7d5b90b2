package belvidor.realtime.sdk.ipc;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Singleton workhorse class that performs various cryptographic operations.
 * <p>
 * <b>Note:</b> This class uses IAIK's JCE implementation and the
 * initialisation of its provider is done through
 * <code>KeyStoreManager</code> instead of directly interfacing with the
 * provider's classes.
 * </p>
 */
public class CryptoAlgorithm {

    /**
     * The singleton instance to be returned by <code>getInstance</code>.
     */
    private static CryptoAlgorithm crypto_algorithm = null;

    /**
     * The names of the supported algorithms, in the order of their indices.
     */
    private static final String[] recognized_algorithms = {"DESede", "AES256"};

    /**
     * Contains an encryption <code>Cipher</code> with each of the algorithm
     * supplied in the recognized algorithm list.
     */
    private CipherWrapper[] encrypt_ciphers;

    /**
     * Contains a decryption <code>Cipher</code> with each of the algorithm
     * supplied in the recognized algorithm list.
     */
    private CipherWrapper[] decrypt_ciphers;

    /**
     * Contains a key generation <code>KeyGenerator</code> with each of the
     * algorithm supplied in the recognized algorithm list.
     */
    private KeyGenerator[] key_generators;

    /**
     * Provides a virtual RNG we need for some operations.
     */
    private SecureRandom secure_random;

    /**
     * Returns a single instance of this class, and is the only means to acquire
     * an instance of this singleton class.
     * @return a single instance of this class, and is the only means to acquire
     * an instance of this singleton class.
     * @throws Exception if the factory failed to construct an instance of the
     * Cipher using the specified transformation on this platform.
     */
    public static CryptoAlgorithm getInstance() throws Exception {
        // The first check returns an instance that already exists without locking. The second
        // check, inside the lock, keeps two racing threads from both constructing one.
        if (crypto_algorithm != null) {
            return crypto_algorithm;
        }

        synchronized (CryptoAlgorithm.class) {
            if (crypto_algorithm != null) {
                return crypto_algorithm;
            }
            crypto_algorithm = new CryptoAlgorithm();
            return crypto_algorithm;
        }
    }

    /**
     * Encrypts the supplied data using supplied key. The data is aligned
     * automatically on block boundaries.
     * @param data the data to be encrypted.
     * @param key the key to use to encrypt the data.
     * @throws XCryptoOperationFailed if we are unable to process the supplied
     * data/key.
     */
    public byte[] encrypt(byte[] data, Key key) throws XCryptoOperationFailed {
        int algorithm = algorithmStringToIndex(key.getAlgorithm());
        CipherWrapper cipher = encrypt_ciphers[algorithm];

        try {
            // A CipherWrapper is shared by every caller of this algorithm. init and update must
            // run under the same lock, or another thread could switch the key between them.
            synchronized (cipher) {
                cipher.init(key, secure_random);
                // The ciphers use ECB with NoPadding, so the input is zero-padded to the block
                // size here. Decryption also returns the full padded length, so trailing zeros are
                // not removed.
                return cipher.update(alignData(data, cipher.getBlockSize()));
            }
        } catch (Exception e) {
            throw new XCryptoOperationFailed(
                    "Unexpected exception encrypting data.", e);
        }
    }

    /**
     * Decrypts the supplied data using supplied key.
     * @param data the data to be decrypted. The data is aligned automatically
     * on block boundaries.
     * @param key the key to use to decrypt the data.
     * @throws XCryptoOperationFailed if we are unable to process the supplied
     * data/key.
     */
    public byte[] decrypt(byte[] data, Key key) throws XCryptoOperationFailed {
        int algorithm = algorithmStringToIndex(key.getAlgorithm());
        CipherWrapper cipher = decrypt_ciphers[algorithm];

        try {
            synchronized (cipher) {
                cipher.init(key, secure_random);
                return cipher.update(alignData(data, cipher.getBlockSize()));
            }
        } catch (Exception e) {
            throw new XCryptoOperationFailed(
                    "Unexpected exception decrypting data.", e);
        }
    }

    /**
     * Returns a newly generated key for the supplied algorithm. Useful in key
     * exchange protocols to generate a new exchange key.
     * @param algorithm the algorithm being used (via its equivalent String
     * constant), for which we need to obtain a key generator from the cache.
     * @throws XCryptoOperationFailed if the supplied algorithm is not
     * recognized.
     */
    public SecretKey generateKey(String algorithm) throws XCryptoOperationFailed {
        return key_generators[algorithmStringToIndex(algorithm)].generateKey();
    }

    /**
     * Generate the <code>cv</code> <i>(check value)</i> value of the supplied
     * key entry.
     * @param key algorithm-specific cryptographic key, as of any of the
     * algorithms defined in the list of recognized algorithms above.
     * @return the 3-byte <i>check value</i> for the supplied key as a 6
     * character long String, with each 2 characters making up a hex byte.
     * @throws XCryptoOperationFailed if we are unable to process the supplied
     * data/key.
     * <b>Note:</b>The keys we support all do this in the same manner: produce a
     * ciphertext value of a single `\0' byte, and convert the last 3 bytes to
     * hex. This method works for any algorithm defined in "recognized
     * algorithms"
     * @see #recognized_algorithms
     */
    public String generateCheckValue(Key key) throws XCryptoOperationFailed {
        // Array of one `\0':
        byte[] length_one = new byte[] { 0 };
        // The single zero byte is padded to one whole block, for example 8 bytes for DESede,
        // before encryption.
        byte[] encrypted = encrypt(length_one, key);
        String hex = Transform.represent(Transform.getString(encrypted,
                Transform.Encoding.ASCII_8_BIT), Transform.Representation.BINARY,
                Transform.Representation.HEX);

        // The last 6 hex characters are the last 3 bytes of the ciphertext block.
        return hex.substring(hex.length() - 6);
    }

    /**
     * Returns a secret key from specified data.
     * @param data the data from which to construct the key.
     * @return a secret key for this data.
     */
    public static SecretKeySpec keyFromData(byte[] data) {
        // The algorithm is chosen from the key length only: 24 bytes gives DESede and 32 gives
        // AES256. Any other length gives RAW, which encrypt, decrypt and generateKey reject.
        switch (data.length) {
        case 24:
            return new SecretKeySpec(data, "DESede");
        case 32:
            return new SecretKeySpec(data, "AES256");
        default:
            return new SecretKeySpec(data, "RAW");
        }
    }

    /**
     * Align the supplied data array to the supplied block size by padding the
     * data array with 0s appropriately (pad right).
     * @param data the data you want to align.
     * @param block_size the block size.
     * @return the aligned data.
     */
    public static byte[] alignData(byte[] data, int block_size) {
        // For example, 13 bytes with an 8-byte block becomes 13 + 8 - 5 = 16. Data that is already
        // aligned, including empty data, keeps its length.
        int desired_size = data.length;
        if (data.length % block_size != 0) {
            desired_size = data.length + block_size - data.length % block_size;
        }
        return Pack.resizeData(data, desired_size, (byte) 0, false);
    }

    /**
     * Returns the block size for the supplied algorithm as defined by the fixed
     * number of bits cipher processes at a time when using this algorithm.
     * @param algorithm the algorithm being used (via its equivalent String
     * constant), for which we need to obtain the block sizr.
     * @return the block size for the supplied algorithm.
     * @throws XCryptoOperationFailed if the supplied algorithm is not
     * recognized.
     */
    public int blockSize(String algorithm) throws XCryptoOperationFailed {
        return encrypt_ciphers[algorithmStringToIndex(algorithm)].getBlockSize();
    }

    /**
     * Default constructor. Initialises the provider and creates the ciphers and
     * key generators for each recognized algorithm.
     * @throws Exception if the factory failed to construct an instance of the
     * Cipher using the specified transformation on this platform.
     */
    private CryptoAlgorithm() throws Exception {
        secure_random = new SecureRandom();

        // The provider must be registered before the lookups below request "IAIK" by name.
        KeyStoreManager.initialiseDefaultProvider();

        encrypt_ciphers = new CipherWrapper[recognized_algorithms.length];
        decrypt_ciphers = new CipherWrapper[recognized_algorithms.length];
        key_generators = new KeyGenerator[recognized_algorithms.length];

        for (String algorithm : recognized_algorithms) {
            int index = algorithmStringToIndex(algorithm);
            // The transformation string holds mode and padding. With NoPadding, callers must pass
            // whole blocks, which alignData provides.
            String padding = algorithm + "/ECB/NoPadding";
            encrypt_ciphers[index] = new CipherWrapper(Cipher.ENCRYPT_MODE,
                    Cipher.getInstance(padding, "IAIK"));
            decrypt_ciphers[index] =  new CipherWrapper(Cipher.DECRYPT_MODE,
                    Cipher.getInstance(padding, "IAIK"));
            key_generators[index] = KeyGenerator.getInstance(algorithm, "IAIK");
        }
    }

    /**
     * Returns the index in the various arrays of cryptographic utilities that
     * this algorithm corresponds to.
     * @param algorithm the algorithm being used (via its equivalent String
     * constant).
     * @return the mapping index.
     * @throws XCryptoOperationFailed if the supplied algorithm is not
     * recognized.
     */
    private int algorithmStringToIndex(String algorithm) throws XCryptoOperationFailed {
        // These indices must match the order of recognized_algorithms, because the constructor
        // fills the arrays by them.
        if (algorithm.equals("DESede")) {
            return 0;
        } else if (algorithm.equals("AES256")) {
            return 1;
        } else if (algorithm.equals("RAW")) {
            throw new XCryptoOperationFailed(
                    "Cannot process RAW algorithm type.");
        } else {
            throw new XCryptoOperationFailed("Unrecognized algorithm type: "
                    + algorithm);
        }
    }

    /**
     * Pairs a Cipher with its fixed mode and the key it was last initialised with, so repeated use
     * of one key skips re-initialisation.
     */
    private static class CipherWrapper {

        private int opmode;
        private Cipher cipher = null;
        private Key last_key;

        public CipherWrapper(int opmode, Cipher cipher) {
            this.opmode = opmode;
            this.cipher = cipher;
            last_key = null;
        }

        // skips re-initialisation when the same key object is used again
        public void init(Key key,
                         SecureRandom random) throws InvalidAlgorithmParameterException, InvalidKeyException {
            // Keys are compared by reference, so an equal key held in a different object still
            // re-initialises.
            if (last_key == key) {
                return;
            }
            // The cached key is cleared first, so a failed init does not leave the old key marked
            // as current.
            last_key = null;
            cipher.init(opmode, key, random);
            last_key = key;
        }

        // on failure the cached key is cleared so the next call re-initialises
        public byte[] update(byte[] input) throws IllegalStateException, BadPaddingException, IllegalBlockSizeException {
            boolean exception_thrown = true;

            try {
                byte[] ret_val = cipher.update(input);
                // With block-aligned input and no padding, doFinal has nothing left to output. It
                // resets the cipher so the next update starts from a fresh state under the same
                // key.
                cipher.doFinal();
                exception_thrown = false;

                return ret_val;
            } finally {
                if (exception_thrown) {
                    // Clearing the key forces a full init on the next call, because after a
                    // failure the cipher state is unknown.
                    last_key = null;
                }
            }
        }

        public int getBlockSize() {
            return cipher.getBlockSize();
        }
    }
}
