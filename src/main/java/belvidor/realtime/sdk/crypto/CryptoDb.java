package belvidor.realtime.sdk.crypto;

/**
 * Crypto terminal and network key types and formats.
 */
public class CryptoDb
{
    /** PIN block format. */
    public static class PinBlockFormat
    {
        /** No PIN block format applies. */
        static public final byte NOT_APPLICABLE = 0 ;
        /** ANSI_X98 PIN block format. */
        static public final byte ANSI_X98 = 1 ;
        /** ISO 1 PIN block format. */
        static public final byte ISO_1 = 2 ;     
        /** Visa 2 PIN block format. */
        static public final byte VISA_2 = 3 ;     
        /** Visa 3 PIN block format. */
        static public final byte VISA_3 = 4 ;
        /** Visa 4 PIN block format. */
        static public final byte VISA_4 = 5 ;
        /** IBM 4704 PIN block format. */
        static public final byte IBM_4704 = 6 ;
        /** IBM 3621 PIN block format. */
        static public final byte IBM_3621 = 7 ;
        /**OEM 1 PIN block format. */
        static public final byte OEM_1 = 8 ;
        /** ECI 2 PIN block format. */
        static public final byte ECI_2 = 9 ;
        /** ECI 3 PIN block format. */
        static public final byte ECI_3 = 10 ;
        /** Docutel 1 PIN block format. */
        static public final byte DOCUTEL_1 = 11 ;
        /** Docutel 3 PIN block format. */
        static public final byte DOCUTEL_3 = 12 ;
        /**  AS 2805.3 format 8 PIN block format */
        static public final byte AS2805_3_FORMAT_8 = 13;
    }
    
    /** Key types. */
    static public class KeyType
    {
        /** KEK (Key Encryption Key) key type i.e. a general purpose encryption key. */
        static public final byte KEK = 0 ;
        /** KWA (Key Encryption Key) key type used for key encryption in ATMs. */
        static public final byte KWA = 1 ;
        /** KWP (Key Encryption Key) key type used for key encryption in POS terminals. */
        static public final byte KWP = 2 ;
        /** KVP (Key Encryption Key) key type used for verifying an encrypted PIN, 
         * using the method specified by Visa. */
        static public final byte KVP = 3 ;
        /** KST (Key Encryption Key) key type used to encrypt keys conforming 
         * to the STAR protocol specification.  */
        static public final byte KST = 4 ;
        /** KVC (Key Encryption Key) key type used to verify the working keys currently 
         * loaded into a physical terminal. */
        static public final byte KVC = 5 ;
        /** BDK (Base Derivation Key) used in the AS/2805/3 key derivation method. */
        static public final byte BDK = 6;
        /** CAK (Card Authentication Key) used in the AS/2805/3 key derivation method. */
        static public final byte CAK = 7 ;
        /** EMK (Encryption Master Key) used in the AS/2805/3 key derivation method. */
        static public final byte EMK = 8;
        /** ECK (Encryption Card Key) used in the AS/2805/3 key derivation method. */
        static public final byte ECK = 9 ;
        /** IPEK (Initial PIN Encryption Key) used in the ANS X9.24 - 3DES DUKPT. */
        static public final byte IPEK = 10 ;
        /** A non-standard/custom type key used for the storage of additional custom keys (i.e. non in the above list). */
        static public final byte CUSTOM = 100 ;
    }
    
    /** The domains that keys can belong to. */
    static public class KeyDomain
    {
        /** The key does not belong to any of the domains. */
        static public final byte NONE = 0 ;
        /** The key can only be exchanged with network hosts. */
        static public final byte NETWORK_KEY = 0 ;
        /** The key can only be exchanged with terminals. */
        static public final byte TERMINAL_KEY = 1 ;
    }

    /** The parities of the encryption keys. */
    static public class KeyParity
    {
        /** Odd parity. */
        static public final byte ODD = 0 ;
        /** Even parity. */
        static public final byte EVEN = 1 ;
        /** No parity adjustment. */
        static public final byte NONE = 2 ;
    }

    /** The lengths of encryption keys as well as the number of 
     * sub keys to be used as part of each key. Single length keys
     * are typically used to encrypt small amounts of data like a PIN.
     * Double and Triple keys are typically used when managing other keys. */
    static public class KeyLength
    {
        /** A 64 bit key. */
        static public final int SINGLE = 1 ;
        /** A 128 bit key. */
        static public final int DOUBLE = 0 ;
        /** A 192 bit key. */
        static public final int TRIPLE = 2 ;
    } 
}
