package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * [Abstract]
 *
 * Encrypts the active/active messages kept in the store-and-forward and state queues (the 
 * short_data and long_data columns of aa_msg_q), and decrypts them when they are read back.
 */
public abstract class AMessageEncryptor
{
    /**
     * Creates the encryptor used by the queues of the active links. Its keys come from the
     * Certificate Manager.
     *
     * @return a new message encryptor, to be closed when no longer used
     * @throws Exception (typically XEncryptionKeyError) if the keys could not be obtained
     */
    public static AMessageEncryptor newMessageEncryptor() throws Exception
    {
        // Always a DefaultMessageEncryptor with a SecurityManager of its own, so its close()
        // disposes of that SecurityManager.
        return new DefaultMessageEncryptor();
    }

    /**
     * Encrypts the clear message data.
     */
    public abstract byte[] encrypt(byte[] clear_data) throws Exception;

    /**
     * Decrypts message data produced by {@link #encrypt(byte[])}.
     */
    public abstract byte[] decrypt(byte[] encrypted_data) throws Exception;

    /**
     * Releases the resources held by this encryptor.
     */
    public abstract void close();

    /**
     * The encryptor that uses the current data encryption key of the SecurityManager. The
     * encrypted form is the SecurityManager's encrypted string (with its format 3 header naming
     * the key), stored one byte per character, so data encrypted under an older key can still be
     * decrypted after a key change.
     */
    public static class DefaultMessageEncryptor extends AMessageEncryptor
    {
        /**
         * Null once closed; encrypt and decrypt then throw a NullPointerException.
         */
        private SecurityManager security_manager;

        /** True if the SecurityManager was created here, and so is disposed of by close(). */
        private final boolean owns_security_manager;

        /**
         * Creates an encryptor with a SecurityManager of its own.
         *
         * @throws Exception if the SecurityManager could not connect to the Certificate Manager
         */
        public DefaultMessageEncryptor() throws Exception
        {
            this.security_manager = new SecurityManager();
            this.owns_security_manager = true;
        }

        /**
         * Creates an encryptor on the given SecurityManager, which stays owned by the caller.
         */
        public DefaultMessageEncryptor(SecurityManager security_manager)
        {
            this.security_manager = security_manager;
            this.owns_security_manager = false;
        }

        public byte[] encrypt(byte[] clear_data) throws Exception
        {
            // The encrypted string is stored as bytes; decrypt turns them back into that string
            // with Transform.getString.
            return Transform.getData(security_manager.encrypt(clear_data));
        }

        public byte[] decrypt(byte[] encrypted_data) throws Exception
        {
            return security_manager.decrypt(Transform.getString(encrypted_data));
        }

        /**
         * Synchronized so that two closes cannot dispose of the SecurityManager twice; a second
         * close does nothing.
         */
        public synchronized void close()
        {
            if (owns_security_manager && security_manager != null)
            {
                security_manager.dispose();
            }
            // Cleared even when the caller owns it, so this encryptor can no longer use it after
            // close.
            security_manager = null;
        }
    }
}
