package belvidor.realtime.sdk.ipc;

import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.security.ADigestProvider;
import belvidor.realtime.sdk.security.KeyStoreManager;
import belvidor.realtime.sdk.security.XDigestAlgorithmNotSupported;
import belvidor.realtime.sdk.security.XDigestException;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;
import belvidor.realtime.sdk.util.convert.Transform;

public class SecurityManager
{
    private SSLPKIProcessor negotiator = null;
    /**
     * Timeout in milliseconds for each wait on a reply from the CMS.
     */
    private static int TIMEOUT = 30000;

    private static final char _G_3DES_BASE32_WITH_LENGTH_INDICATOR = 'G';
    private static final char _H_3DES_BASE16_WITH_LENGTH_OF_LENGTH_INDICATOR = 'H';

    private Hashtable<String,Key> keys                      = new Hashtable<String,Key>();
    private Hashtable<String,X509Certificate> certificates  = new Hashtable<String,X509Certificate>();
    private Hashtable<String,KeyAndCert> key_and_certificates  = new Hashtable<String,KeyAndCert>();
    private Hashtable          check_digits                 = new Hashtable();
    private CryptoAlgorithm    crypto_algorithm             = null;

    /**
     * The number of the key currently being used to encrypt new data.
     */
    private int    current_key_nr;

    /*
     * A connection manager is used to control how connections to the
     * database are obtained.
     */
    private ConnectionManager conn_mgr;

    private Codec    codec = new Codec();

    /**
     * Constructs an instance of this class that will use the default
     * connection manager to connect to the database.
     */
    public SecurityManager() throws Exception
    {   
        this(new DefaultConnectionManager());
    }

    /**
     * Constructs an instance of this class that will use the given connection
     * manager to connect to the database.
     */
    public SecurityManager(ConnectionManager conn_mgr) throws Exception
    {
        this(conn_mgr, -1);
    }

    /**
     * 
     * @param conn_mgr the connection manager that should be used for all database interaction
     * @param connection_done_delay delay passed on to the SSL PKI processor.
     * @throws Exception 
     */
    public SecurityManager(ConnectionManager conn_mgr, long connection_done_delay) throws Exception
    {
        if (conn_mgr == null)
            conn_mgr = new DefaultConnectionManager();
        try
        {
            this.conn_mgr = conn_mgr;
            startProcessor(connection_done_delay);
            initSecurityProvider();
            initKeyNr();
            crypto_algorithm = CryptoAlgorithm.getInstance();
        }
        catch (Exception e)
        {
            // Whatever step failed, the negotiator may already be running, so it is disposed
            // before the exception is rethrown.
            dispose();
            throw e;
        }
    }

    /**
     * Starts (or gets a reference to the one already running) the SSL PKI Processor.
     */
    protected void startProcessor() throws Exception
    {
        startProcessor(-1);
    }
    protected void startProcessor(long connection_done_delay) throws Exception
    {
        Connection cn = null;
        Statement  stmt = null;
        ResultSet  rs = null;
        String      cms_host = null;
        int         cms_port = -1;

        try
        {
            cn = conn_mgr.getConnection();
            stmt = cn.createStatement();
            rs = stmt.executeQuery("select host,service_port from pki_certmgr_config");
            if (rs.next())
            {
                cms_host = rs.getString(1);
                cms_port = rs.getInt(2);
            }
            conn_mgr.commit(cn, stmt, rs);
        }
        finally
        {
            conn_mgr.cleanup(cn, stmt, rs);
        }
        
        // A missing config row leaves host null. Port -1 is used as the "not read" marker, so a
        // configured port of -1 is also rejected.
        if (cms_host == null || cms_port == -1)
            throw new XEncryptionKeyError("Unable to retrieve the CMS host and port from pki_certmgr_config");

        // The lock is the class, but negotiator is an instance field, so each SecurityManager
        // starts its own processor. The null check only guards against a repeat start on this
        // instance.
        synchronized(SecurityManager.class)
        {
            if (negotiator == null)
            {
                negotiator = new SSLPKIProcessor(cms_host, cms_port, conn_mgr, true, connection_done_delay);
                negotiator.start();
            }
        }
    }

    /**
     * Initialises the static security provider.
     */
    protected void initSecurityProvider() throws Exception
    {
        KeyStoreManager.initialiseDefaultProvider();
    }

    /**
     * Sets the current_key_nr property by getting it from the database.
     */
    protected void initKeyNr() throws Exception
    {
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try
        {
            cn = conn_mgr.getConnection();
            stmt = cn.prepareCall("{call pki_keys_get(?)}");
            // A NULL key number makes the procedure return the active key. Its first column is
            // taken as the current key number used for all new encryption.
            stmt.setNull(1, java.sql.Types.INTEGER);
            stmt.execute();
            rs = stmt.getResultSet();
            if (rs.next())
            {
                current_key_nr = rs.getInt(1);
            }
            else
            {
                // '...no keys are active in pki_keys table...'
                throw new XEncryptionKeyError("No keys are active in pki_keys.");
            }
            conn_mgr.commit(cn, stmt, rs);
        }
        finally
        {
            conn_mgr.cleanup(cn, stmt, rs);
        }
    }

    /**
     * Asks the negotiator for the certificate with the specified alias, if not already in cache.
     *
     * @param      alias    certificate alias
     * @return     X509Certificate for the specified alias.
     *
     * @exception  XCannotConnectToCMS
     */
    public X509Certificate getCertificate(String alias, boolean response_required) throws XCannotConnectToCMS
    {
        // This is a fast path outside the lock; Hashtable calls are individually synchronized. The
        // check is repeated under the lock so that only one thread asks the CMS for a given alias.
        if (certificates.containsKey(alias))
        {
           return certificates.get(alias);
        }
        synchronized(this)
        {
            if (certificates.containsKey(alias)) // check if it's there now
            {
               return certificates.get(alias);
            }
            CertificateContainer cert_container = null;
            try
            {
                cert_container = sendAndReceiveCertificate(alias, response_required); // wait on the CertificateContainer object
            }
            catch (InterruptedException e)
            {
                throw new XCannotConnectToCMS("Unexpected exception communicating with CMS", e);
            }
            if (cert_container.certificate == null)
            {
                // With response_required, a definite "unknown alias" answer gives null. A timeout
                // always throws, so null never means the CMS was unreachable.
                if (response_required && !cert_container.is_timed_out)
                    return null;
                throw new XCannotConnectToCMS("Could not retrieve cert \"" + alias + "\" from the Certificate Manager Service.");
            }
            certificates.put(alias, cert_container.certificate);
            return cert_container.certificate;
        }
    }
    
    /*
     * This is a wrapper for the method with the same signature which passes
     * false for the second parameter.  It is provided to preserve backwards
     * compatibility.
     */
    public X509Certificate getCertificate(String alias) throws XCannotConnectToCMS
    {
        return getCertificate(alias,false);
    }
    
    /**
     * Asks the negotiator for the keyandcert with the specified alias, if not already in cache.
     *
     * @param      alias    key and certificate alias
     * @param reponse_required
     * @return     KeyAndCert for the specified alias
     *
     * @exception  XCannotConnectToCMS
     */
    public KeyAndCert getCertificateAndKey(String alias, boolean response_required) throws XCannotConnectToCMS
    {
        if (key_and_certificates.containsKey(alias))
        {
           return key_and_certificates.get(alias);
        }
        synchronized(this)
        {
            if (key_and_certificates.containsKey(alias)) // check if it's there now
            {
               return key_and_certificates.get(alias);
            }
            CertificateContainer cert_container = null;
            try
            {
                cert_container = sendAndReceiveKeyAndCertificate(alias, response_required); // wait on the CertificateContainer object
            }
            catch (InterruptedException e)
            {
                throw new XCannotConnectToCMS("Unexpected exception communicating with CMS", e);
            }
            if (cert_container.key_and_cert == null)
            {
                if (response_required && !cert_container.is_timed_out)
                    return null;
                throw new XCannotConnectToCMS("Could not retrieve the Key and Certificate: \"" + alias + "\" from the Certificate Manager Service.");
            }
            key_and_certificates.put(alias, cert_container.key_and_cert);
            return cert_container.key_and_cert;
        }
    }
    
    /*
     * This is a wrapper for the method with the same signature which passes
     * false for the second parameter.  It is provided to preserve backwards
     * compatibility.
     */
    public KeyAndCert getCertificateAndKey(String alias) throws XCannotConnectToCMS
    {
        return getCertificateAndKey(alias,false);
    }
    
    /**
     * Asks the negotiator for the key with the specified number, if not already in cache.
     *
     * @param      key_nr    key number
     *
     * @return     Key for the specified alias
     *
     * @exception  XEncryptionKeyError
     */
    public Key getKey(int key_nr, boolean response_required) throws XEncryptionKeyError
    {
        String key_alias = "BelvidorKey"+key_nr;

        if (keys.containsKey(key_alias))
        {
           return keys.get(key_alias);
        }
        synchronized(this)
        {
            if (keys.containsKey(key_alias)) // check if it's there now
            {
               return keys.get(key_alias);
            }
            KeyContainer key_container = null;
            try
            {
                key_container = sendAndReceiveKeyRequest(key_nr, response_required); // wait on the KeyContainer object
            }
            catch (InterruptedException e)
            {
                throw new XCannotConnectToCMS("Unexpected exception communicating with CMS", e);
            }
            if (key_container.key == null)
            {
                if (response_required && !key_container.is_timed_out)
                {
                    return null;
                }
                throw new XCannotConnectToCMS("Could not retrieve key \"" + key_alias + "\" from the Certificate Manager Service.");
            }
            // calculate check digits and compare to the check digits stored in the database
            try
            {
                // Keys fetched by number are only cached once their check value matches the
                // database. Keys fetched by alias skip this check.
                validateCheckDigits(key_nr, key_container.key);
            }
            catch (XCheckDigitValidationFailed e)
            {
                // This is rethrown as is, so a mismatch is not wrapped in the generic "unexpected
                // exception" message below.
                throw e;
            }
            catch (Exception e)
            {
                throw new XCheckDigitValidationFailed("Unexpected exception calculating check digits for key " + key_nr, e);
            }
            keys.put(key_alias, key_container.key);
            return key_container.key;
        }
    }
    
    /*
     * This is a wrapper for the method with the same signature which passes
     * false for the second parameter.  It is provided to preserve backwards
     * compatibility.
     */
    public Key getKey(int key_nr) throws XEncryptionKeyError
    {
        return getKey(key_nr,false);
    }

    /**
     * Asks the negotiator for the key with the specified alias, if not already in cache.
     *
     * @param      key_alias    key identifier as in pki_keys table.
     *
     * @return     Key for the specified alias.
     *
     * @exception XCannotConnectToCMS 
     */
    public Key getKey(String key_alias, boolean response_required) throws XCannotConnectToCMS
    {
        if (keys.containsKey(key_alias))
        {
           return keys.get(key_alias);
        }
        synchronized(this)
        {
            if (keys.containsKey(key_alias)) // check if it's there now
            {
               return keys.get(key_alias);
            }
            KeyContainer key_container = null;
            try
            {
                key_container = sendAndReceiveKeyRequest(key_alias, response_required); // wait on the KeyContainer object
            }
            catch (InterruptedException e)
            {
                throw new XCannotConnectToCMS("Unexpected exception communicating with CMS", e);
            }
            if (key_container.key == null)
            {
                if (response_required && !key_container.is_timed_out)
                    return null;
                throw new XCannotConnectToCMS("Could not retrieve key \"" + key_alias + "\" from the Certificate Manager Service.");
            }
            keys.put(key_alias, key_container.key);
            return key_container.key;
        }
    }
    
    /*
     * This is a wrapper for the method with the same signature which passes
     * false for the second parameter.  It is provided to preserve backwards
     * compatibility.
     */
    public Key getKey(String key_alias) throws XCannotConnectToCMS
    {
        return getKey(key_alias,false);
    }

    /**
     * Request the SSLPKIProcessor to validate the certificate chain.
     *
     * @param   chain_string    chain of certificate aliases from end-entity certificate to root.
     *
     * @return  the result of the validation, including the certificate chain
     *
     * @throws XCannotConnectToCMS
     */
    public CertChainValidationResult validateCertificate(String chain_string) throws XCannotConnectToCMS
    {
        synchronized(this)
        {
            CertChainValidationResult validation_result = null;
            try
            {
                validation_result = sendAndReceiveValidatedCertificateChain(chain_string); // wait on the CertificateContainer object
            }
            catch (InterruptedException e)
            {
                throw new XCannotConnectToCMS("Unexpected exception communicating with CMS", e);
            }
            if (validation_result.timeout_occurred)
                throw new XCannotConnectToCMS("Could not validate certificate chain via the Certificate Manager Service.");
            return validation_result;
        }
    }

    /**
     * Build a certificate chain.  Effectively a wrapper around the
     * functionality of the same name in the SSLPKIProcessor class.
     *
     * @param alias The key alias in pki_keys which identifies the X.509
     *     certificate.
     *
     * @return A Result encapsulating the constructed chain of certificates.
     */
    public CertChainValidationResult buildCertificateChain(String alias)
        throws XCannotConnectToCMS
    {
        synchronized(this)
        {
            CertChainValidationResult validation_result = null;

            try
            {
                validation_result = sendAndReceiveBuiltCertificateChain(alias);
            }
            catch (InterruptedException ex)
            {
                throw new XCannotConnectToCMS("Unexpected exception communicating with CMS", ex);
            }
            if (validation_result.timeout_occurred)
                throw new XCannotConnectToCMS("Could not construct a certificate chain via the Certificate Manager Service.");
            return validation_result;
        }
    }        

    /**
     * Returns the CA root certs from the certificates and keys store table.
     */
    public String[] getCARootCerts() throws SQLException
    {
        Connection         cn = null;
        Statement          stmt = null;
        ResultSet          rs = null;
        ArrayList<String>  list = new ArrayList<String>();
        String[]           result;

        try
        {
            cn = conn_mgr.getConnection();
            stmt = cn.createStatement();
            rs = stmt.executeQuery("select ca_certificate from pki_ca_root_certs");
            while (rs.next())
            {
                list.add(rs.getString(1));
            }
            result = new String[list.size()];
            list.toArray(result);
            conn_mgr.commit(cn, stmt, rs);
        }
        finally
        {
            conn_mgr.cleanup(cn, stmt, rs);
        }
        return result;
    }
    
    /**
     * Compares the check value calculated for the key with the one stored in the database.
     *
     * @param  key_nr
     * @param  key
     *
     * @exception  Exception
     */
    private void validateCheckDigits(int key_nr, Key key) throws Exception
    {

        String  key_check_value = getCheckValue(key_nr);
        String  calc_check_value = crypto_algorithm.generateCheckValue(key);

        // The comparison ignores case because the database and calculated values may differ in hex
        // case. A null value from the database throws NullPointerException here.
        if (!key_check_value.equalsIgnoreCase(calc_check_value))
            throw new XCheckDigitValidationFailed("Calculated check digits for key " + key_nr + " (" + calc_check_value+ ") do not match database check digits (" + key_check_value + ")");

    }

    /**
     * Get a cached check digit value for the specified key.
     */
    public String getCheckValue(int key_nr) throws Exception
    {
        Integer ref = new Integer(key_nr);
        String  key_check_value = (String) check_digits.get(ref);
        if (key_check_value == null)
        {
            synchronized (this)
            {
                // Double-checked under the lock, so a key's check value is read from the database
                // only once. Cached values are never refreshed.
                key_check_value = (String) check_digits.get(ref);
                if (key_check_value == null)
                {
                    key_check_value = getCheckValueFromDb(key_nr);
                    check_digits.put(ref,key_check_value);
                }
            }
        }

        return key_check_value;
    }

    private String toStringHex(byte[] encrypted)
    {
        return Transform.represent(Transform.getString(encrypted, Transform.Encoding.ASCII_8_BIT), Transform.Representation.BINARY, Transform.Representation.HEX);
    }

    private static X509Certificate[] toIaikX509CertArray(java.security.cert.X509Certificate[] cert_chain)
        throws CertificateEncodingException, CertificateException
    {
        if (cert_chain == null)
            return null;
        
        X509Certificate[] output = new X509Certificate[cert_chain.length];
        
        for(int i = 0; i < cert_chain.length;i++)
            output[i] = new X509Certificate(cert_chain[i].getEncoded());
        
        return output;
    }

    private String getCheckValueFromDb(int key_nr)
        throws Exception
    {
        Connection         cn = null;
        CallableStatement  stmt = null;
        ResultSet          rs = null;
        String             result = null;

        try
        {
            cn = conn_mgr.getConnection();
            stmt = cn.prepareCall("{call pki_keys_get(?)}");
            stmt.setInt(1, key_nr);
            stmt.execute();
            rs = stmt.getResultSet();
            if (rs.next())
            {
                // The check value is read from column 4 of the same procedure's result for the
                // given key number.
                result = rs.getString(4);
            }
            else
            {
                // '...cannot retrieve check value...'
                throw new XEncryptionKeyError ("Could not retrieve check value for key " + key_nr);
            }
            conn_mgr.commit(cn, stmt, rs);
        }
        finally
        {
            conn_mgr.cleanup(cn, stmt, rs);
        }
        return result;
    }

    /**
     * Returns the key currently in use.
     * 
     * @return
     *      The key currently in use.
     * 
     * @throws XEncryptionKeyError
     */
    public Key getCurrentKey() throws XEncryptionKeyError
    {
        return getKey(getCurrentKeyNumber());
    }
    
    /**
     * Returns the index of the key currently in use.
     * 
     * @return
     *      The index of the key currently in use.
     */
    public int getCurrentKeyNumber()
    {
        return current_key_nr;
    }
    
    /**
     * Looks at the first two characters in the definitely encrypted data
     * (hex encryption key number) and parses them to obtain the key index.
     *
     * @return     key number
     *
     * @param      encrypted_data    String with certain encrypted data
     *
     * @exception  XEncryptionKeyError
     */
    public int getKeyNumber (String encrypted_data) throws XEncryptionKeyError
    {
        ParsedHeader  parsed_header = ParsedHeader.parseHeader(encrypted_data, false);
        return parsed_header.key_number.intValue(); // de-box
    }

    /**
     * Checks the header of the string passed in for a length field (format 2
     * or 3 header).  If there is one, it decrypts the encrypted part and
     * returns only the trailing bytes of the original length.  Otherwise,
     * decrypt and return the complete decrypted data.
     *
     * @param encrypted_data Data that is definitely encrypted.
     *
     * @return decrypted bytes of original data.
     */
    public byte[] decrypt(String encrypted_data) throws XEncryptionKeyError
    {
        DecryptionResult   decryption_result = codec.decrypt(encrypted_data);

        if (decryption_result.original_length != null)
        {
            // The header holds the original length - copy decrypted data to temp array
            // starting at decrypted_data_offset.
            int len = decryption_result.original_length.intValue();
            byte[] result = new byte[len];
            // Decrypted data is padded at the front, so the original bytes are its trailing
            // original_length bytes. For example, 16 decrypted bytes with length 10 give offset 6.
            int offset = decryption_result.decrypted_data.length - len;
            System.arraycopy(decryption_result.decrypted_data, offset, result, 0, len);
            return result;
        }

        return decryption_result.decrypted_data;
    }

    /**
     * Checks the header of the string passed in for a length field (format 2
     * or 3 header).  If there is one, it decrypts the encrypted part and
     * returns only the trailing characters of the original length.
     * Otherwise, decrypt and return the complete decrypted string.
     *
     * @param encrypted_data Data that is definitely encrypted.
     *
     * @return decrypted String of original data.
     */
    public String decryptToString(String encrypted_data) throws XEncryptionKeyError
    {
        DecryptionResult   decryption_result = codec.decrypt(encrypted_data);
        byte[]             decrypted_data;
        String             untrimmed_string;

        decrypted_data = decryption_result.decrypted_data;

        untrimmed_string = Transform.getString(decrypted_data);
        if (decryption_result.original_length != null)
        {
            // The header holds the original length so skip start of decrypted data!
            int len = decryption_result.original_length.intValue();
            // This does the same tail selection as decrypt(), but on characters. It assumes
            // Transform.getString maps one byte to one char so that the offsets match.
            int offset = decryption_result.decrypted_data.length - len;
            return untrimmed_string.substring(offset);
        }

        return untrimmed_string;
    }

    /**
     * Method decryptPan.
     * 
     * @param encrypted_pan
     * @return String
     */
    public String decryptPan(String encrypted_pan) throws XEncryptionKeyError
    {
        return decryptNumeric(encrypted_pan);
    }

    /**
     * Decrypts numeric data wrapped in a format 1 or format 2 header, as
     * produced by encryptNumeric().
     * 
     * @param  encrypted_numeric
     * @return  decrypted string
     */
    public String decryptNumeric (String encrypted_numeric) throws XEncryptionKeyError
    {
        // The data is decrypted before the format check, so a format 3 value is only rejected
        // after a full decryption.
        byte[] clear_data = codec.decrypt(encrypted_numeric).decrypted_data;
        ParsedHeader  parsed_header = ParsedHeader.parseHeader(encrypted_numeric, false);
        if (!ParsedHeader.FORMAT_1.equals(parsed_header.format) && !ParsedHeader.FORMAT_2.equals(parsed_header.format))
            throw new XCryptoOperationFailed("A PAN is in an unexpected format ");

        String bare_value = convertToDecimalString(clear_data);

        if (ParsedHeader.FORMAT_1.equals(parsed_header.format))
            return bare_value;
        else // assume format 2
        {
            // Format 2 restores leading zeros that the decimal-to-BigInteger round trip drops. For
            // example, "0012345" comes back as "12345" and is padded back to length 7.
            if (parsed_header.data_length.intValue() > bare_value.length())
                return Pack.resize(bare_value, parsed_header.data_length, '0', false);
            return bare_value;
        }
    }

    /**
     * Gets the original length from an encrypted string.
     * 
     * @param  encrypted_string
     * @return
     *      The original length
     * @throws XCryptoOperationFailed
     */
    Integer getOriginalLength(String encrypted_string) throws XCryptoOperationFailed
    {
        return ParsedHeader.parseHeader(encrypted_string, false).data_length;
    }

    /**
     * Interprets the bytes as an unsigned number and returns it in decimal.
     */
    private String convertToDecimalString(byte[] clear_data)
    {
        // A leading zero byte is prepended so BigInteger reads the data as positive. Otherwise a
        // first byte of 0x80 or above would produce a negative number.
        byte[] result = new byte[clear_data.length+1];
        System.arraycopy(clear_data, 0, result, 1, clear_data.length);
        return new BigInteger(result).toString(10);
    }

    /**
     * Disposes of certain internal resources (if developing a stand-alone application that no longer needs this object, this method
     * can be executed.  It will help avoid having to wait for the JVM to perform garbage collection).
     */
    public synchronized void dispose()
    {
        if (negotiator != null)
        {
            negotiator.dispose();
            negotiator = null;
        }
    }

    /**
     * Encrypts the given data wrapped in a format 3 header.  Decrypt using
     * decrypt() or decryptToString(). 
     * 
     * @param data data to encrypt
     * @param original_length original length of data.
     *
     * @return encrypted String containing encrypted data
     *
     * @throws XEncryptionKeyError
     */
    
    private String encrypt(byte[] data, int original_length) throws XEncryptionKeyError
    {
        return codec.encrypt_format3(data, original_length, getCurrentKeyNumber());
    }
    
    /**
     * Encrypts the given data wrapped in a format 1 header.  Decrypt using
     * decrypt() or decryptToString(). 
     * 
     * @param data data to encrypt
     * 
     * @return encrypted String containing encrypted data
     *
     * @throws XEncryptionKeyError
     */
    
    String encrypt_format1(byte[] data) throws XEncryptionKeyError
    {
        if (data == null || data.length == 0)
            return "";
        return codec.encrypt_format1(data, getCurrentKeyNumber());
    }
    
    /**
     * Encrypts the given byte array contents and returns the encrypted
     * string with a format 3 header.
     */
    public String encrypt(byte[] data) throws XEncryptionKeyError
    {
        // A null array throws NullPointerException here, unlike encrypt_format1, which maps null
        // to "".
        return encrypt(data, data.length);
    }
    
    /**
     * Encrypts the given string contents and returns the encrypted
     * string with a format 3 header.
     */
    public String encrypt(String data) throws XEncryptionKeyError
    {
        // The original length is the string's char count, not the byte count. decryptToString
        // relies on that, given one byte per char from Transform.getData.
        return encrypt(Transform.getData(data), data.length());
    }
    
    /**
     * Returns the expected encrypted data size (in characters) of encrypted
     * data that originally came from a String / byte[].
     * <p>
     * This calculation includes the format 3 encryption header size.
     * <p>
     * 
     * @param original_size the size of the unencrypted data
     * 
     * @return the expected encrypted data size (in characters)
     */
    public int getFormat3EncryptedDataSize(int original_size)
    {
        return codec.getFormat3EncryptedDataSize(original_size);
    }

    /**
     * Encrypts the given numeric string wrapped in a format 2 header.
     * Use decrypt() or decryptNumeric() to decrypt.
     */
    public String encryptPan(String clear_pan) throws XEncryptionKeyError
    {
        return encryptNumeric(clear_pan);
    }

    /**
     * Encrypts the given numeric string wrapped in a format 2 header.
     * Use decrypt() or decryptNumeric() to decrypt.
     */
    public String encryptNumeric(String clear_numeric) throws XEncryptionKeyError
    {
        byte[]   numeric_data;
        try
        {
            numeric_data = toHex(clear_numeric, false);
        }
        catch (Exception e)
        {
            throw new XEncryptionKeyError("Cannot encrypt the current numeric data due to a numerical conversion error.", e);
        }
        // The clear string's character count is stored as the original length, so decryptNumeric
        // can restore leading zeros. This limits numerics to 255 digits.
        return codec.encrypt_format2(numeric_data, clear_numeric.length(), getCurrentKeyNumber());
    }

    /**
     * Converts a decimal string to its binary form, optionally left-padding
     * the hex representation with zeros to 16 digits first.
     */
    byte[] toHex(String decimal, boolean zero_pad)
    {
        // A non-decimal or empty string throws NumberFormatException. A negative value gives a
        // leading '-' that the hex conversion cannot use.
        BigInteger bi = new BigInteger(decimal);
        String hex = bi.toString(16);
        
        // Padding applies only to the hex digits, up to 16. Longer values are left as they are,
        // since padding never truncates.
        if (zero_pad)
            hex = Pack.resize(hex, 16, '0', false);

        return Transform.fromHexStringToHexData(hex);
    }

    /**
     * Generates a SHA-256 HMac reference for a PAN.
     * <p>
     * If the PAN is non-null, this method will prepend an algorithm indicator
     * of 03 to the beginning of the reference. Otherwise, the reference
     * itself is set to 0.
     * <p>
     * Note: The PAN is zero-padded before it is hashed.
     * 
     * @param   pan 			The unencrypted clear PAN (no header) from which 
     * 							to generate the reference.
     * @return  The reference.
     * @throws  Exeption
     */
    public String getPanReference(String pan) throws Exception
    {
    	return this.getPanReference(pan, DigestAlgorithm.HMAC_SHA256, true);
    }

    /**
     * Method getPanReference.
     * @param pan
     * @param zero_pad
     * @return String
     * @throws Exception
     */
    public String getPanReference(String pan, boolean zero_pad) throws Exception
    {
    	return this.getPanReference(pan, DigestAlgorithm.HMAC_SHA256, zero_pad);
    }
    
    /**
     * Generates a reference for a PAN using the supplied algorithm.
     * <p>
     * If the PAN is non-null, this method will prepend an algorithm indicator
     * to the beginning of the reference. Otherwise, the reference itself
     * is set to 0.
     * <p>
     * Note: The PAN is zero-padded before it is hashed.
     * 
     * @param   pan 			The unencrypted clear PAN (no header) from which 
     * 							to generate the reference.
     * @param  algorithm		algorithm used to determine method of calculating the PAN reference.
     * 
     * @return  The reference.
     * @throws  Exeption
     */
    public String getPanReference(String pan, DigestAlgorithm algorithm) throws Exception
    {
    	return this.getPanReference(pan, algorithm, true);
    }
    
    /**
     * Method getPanReference.
     * @param pan
     * @param algorithm
     * @param zero_pad
     * @return String
     * @throws Exception
     */
    public String getPanReference(String pan, DigestAlgorithm algorithm, boolean zero_pad) throws Exception
    {
    	// A null PAN gives a fixed all-zero placeholder instead of a hash, and no algorithm
    	// indicator is prefixed. An unsupported algorithm still throws.
    	if (pan == null)
    	{
    		if (algorithm == DigestAlgorithm.SHA_1 || algorithm == DigestAlgorithm.HMAC_SHA1)
    		{
    			return "000000000000000000000000000000000000000000";
    		}
    		else if (algorithm == DigestAlgorithm.SHA_256 || algorithm == DigestAlgorithm.HMAC_SHA256)
    		{
    			return "000000000000000000000000000000000000000000000000000000000000000";
    		}
    		else 
    		{
    			throw new XDigestAlgorithmNotSupported(algorithm.toString());
    		}
    	}

    	String algorithm_indicator = null; 	

    	if (algorithm == DigestAlgorithm.SHA_1)
		{
    		algorithm_indicator = "00";
		}
		else if (algorithm == DigestAlgorithm.SHA_256)
		{
			algorithm_indicator = "01";
		}
		else if (algorithm == DigestAlgorithm.HMAC_SHA1)
		{
			algorithm_indicator = "02";
		}
		else if (algorithm == DigestAlgorithm.HMAC_SHA256)
		{
			algorithm_indicator = "03";
		}
		else {
			throw new XDigestAlgorithmNotSupported(algorithm.toString());			
		}


    	String result;
    	
        byte[] bytes = toHex(pan, zero_pad);
        byte[] value = hash(bytes, algorithm);

        // The result is the two-digit algorithm indicator followed by the hex digest. Other code
        // may compare or decode these exact indicator values, so they must stay stable.
        result = algorithm_indicator + Transform.represent(Transform.getString(value, Transform.Encoding.ASCII_8_BIT), Transform.Representation.BINARY, Transform.Representation.HEX);

    	return result;
    }
    
    /**
     * Returns a SHA, digest of the supplied parameter.
     * Note that this method is discouraged since it defaults to a 20 byte length
     * @param  bytes
     * @return The hashed bytes
     * @throws Exception
     * @deprecated
     */
    @Deprecated
	public byte[] hash (byte[] bytes) throws Exception
    {
    	return hash(bytes, DigestAlgorithm.SHA_1);
    }

    /**
     * Returns a hash of the supplied parameter.
     * @param  bytes
     * @return The hashed bytes
     * @throws Exception
     */
    public byte[] hash (byte[] bytes, DigestAlgorithm algorithm) throws Exception
    {
    	if (algorithm == DigestAlgorithm.SHA_1 || algorithm == DigestAlgorithm.SHA_256)
		{
			return hashPlain(bytes, algorithm);
		}
		else if (algorithm == DigestAlgorithm.HMAC_SHA1 || algorithm == DigestAlgorithm.HMAC_SHA256)
		{
			return hashHmac(bytes, algorithm);
		}
		else
		{
			throw new XDigestAlgorithmNotSupported(algorithm.toString());			
		}
    }

    /**
     * Method hash.
     * @param   key      the key to use for the HMAC hash.
     * @param   bytes    array to hash.
     * @param   algorithm digest algorithm to use to generate hash.
     * @return  byte array containing generated hash.
     * @throws  Exception
     */
    public byte[] hash(Key key, byte[] bytes, DigestAlgorithm algorithm)
        throws Exception
    {
    	if (algorithm == DigestAlgorithm.HMAC_SHA1 || algorithm == DigestAlgorithm.HMAC_SHA256)
		{
			return hashHmac(key, bytes, algorithm);
		}
		else
		{
			throw new XDigestAlgorithmNotSupported(algorithm.toString());			
		}
    }

	/**
	 * Method hashPlain.
	 * 
	 * @param   bytes      array to hash.
	 * @param   algorithm  digest algorithm used to generate hash (these are not HMAC-based hashes or digests).
	 * @return  byte array containing generated hash.
	 * @throws  Exception
	 */
    private byte[] hashPlain(byte[] bytes, DigestAlgorithm algorithm) throws Exception
    {
        MessageDigest message_digest = null;

        // Only SHA_1 and SHA_256 set a digest. Any other value leaves message_digest null and
        // fails at digest().
        if(algorithm == DigestAlgorithm.SHA_1)
        {
        	message_digest = MessageDigest.getInstance("SHA-1", "IAIK");
        }
        else if(algorithm == DigestAlgorithm.SHA_256)
        {
        	message_digest = MessageDigest.getInstance("SHA-256", "IAIK");
        }

        return message_digest.digest(bytes);
    }

	/**
	 * Method hashHmac.
	 * 
	 * @param   bytes		array to hash
	 * @param   algorithm   algorithm used to generate hashes (these are HMAC-based digests).
	 * @return  byte array containing Hmac hash
	 * @throws  Exception
	 */
    private byte[] hashHmac(byte[] bytes, DigestAlgorithm algorithm) throws Exception
    {
    	// Retrieve Key used to salt HMAC hash.
    	Key salt = getKey("BelvidorHashSalt");

        // getKey without response_required throws rather than returning null, so this check is a
        // second guard.
        if(salt == null)
        {
            throw new XSoftwareFailure("Could not retrieve the salt for an HMAC hashing operation");
        }

        return hashHmac(salt, bytes, algorithm);
    }
    
	/**
	 * Method hashHmac.
	 * 
	 * @param   key         the key used to create HMAC
	 * @param   bytes       array to hash
	 * @param   algorithm   algorithm used to generate hashes (these are HMAC-based digests).
	 * @return  byte array containing Hmac hash
	 * @throws  Exception
	 */
    private byte[] hashHmac(Key key, byte[] bytes, DigestAlgorithm algorithm) throws Exception
    {
        Mac hmac = null;

        // Any algorithm other than HMAC_SHA1 falls through to HMAC/SHA256. Callers must filter out
        // the plain digests beforehand, as hash() does.
        if(algorithm == DigestAlgorithm.HMAC_SHA1)
        {
            hmac = Mac.getInstance("HMAC/SHA", "IAIK");
        }
        else
        {
            hmac = Mac.getInstance("HMAC/SHA256", "IAIK");
        }

        hmac.init(key);
        return hmac.doFinal(bytes);
    }
    
    /**
     * Returns a SHA-1 digest of the supplied parameter.
     * Note that this method is discouraged since it defaults to a 20 byte length.
     * @param  value
     * @return value as a String
     * @throws Exception
     * @deprecated
     */
    @Deprecated
	public String hashToString (String value) throws Exception
    {
    	if (value == null)
    		return null;
    	
    	// This uses the platform default charset both ways, unlike the Transform-based overload,
    	// so the output can differ between platforms.
    	return Transform.fromBinToHex(new String(hash(value.getBytes(), DigestAlgorithm.SHA_1)));
    }

    /**
     * Returns a hashed value of the given data using the given algorithm.
     * @param  value
     * @param  algorithm
     * @return value as a String
     * @throws Exception
     */
    public String hashToString(String value, DigestAlgorithm algorithm) throws Exception
    {
    	return hashToString(value, algorithm, false);
    }
    
    /**
     * Returns a hashed value of the given data using the given algorithm.
     * 
     * @param  value
     * @param  algorithm
     * @param  include_algorithm_indicator
     * @return value as a String
     * @throws Exception
     */
    public String hashToString(String value, DigestAlgorithm algorithm, boolean include_algorithm_indicator) throws Exception
    {
    	if (value == null)
    		return null;
    	
    	if (!include_algorithm_indicator)
    		return Transform.fromBinToHex(Transform.getString(this.hash(Transform.getData(value), algorithm)));
    	
    	String algorithm_indicator = null; 	

    	if (algorithm == DigestAlgorithm.SHA_1)
		{
    		algorithm_indicator = "00";
		}
		else if (algorithm == DigestAlgorithm.SHA_256)
		{
			algorithm_indicator = "01";
		}
		else if (algorithm == DigestAlgorithm.HMAC_SHA1)
		{
			algorithm_indicator = "02";
		}
		else if (algorithm == DigestAlgorithm.HMAC_SHA256)
		{
			algorithm_indicator = "03";
		}
		else {
			throw new XDigestAlgorithmNotSupported(algorithm.toString());			
		}
		
		return algorithm_indicator + Transform.fromBinToHex(Transform.getString(this.hash(Transform.getData(value), algorithm)));
		
    }
    
    /**
     * The ordinal order is not used. Reference prefixes come from explicit indicators 00 to 03
     * instead.
     */
    public enum DigestAlgorithm {
    	SHA_1, SHA_256, HMAC_SHA1, HMAC_SHA256
    }

    /**
     *
     * @param  encrypted_data
     * @param  key
     *
     * @return  byte[]
     *
     * @exception  XEncryptionKeyError
     * @deprecated
     */

    @Deprecated
    byte[] decryptWith3DES(byte[] encrypted_data, java.security.Key key)
            throws XEncryptionKeyError
    {
        try
        {
            Key key_3des = new SecretKeySpec(key.getEncoded(), "DESede");
            return crypto_algorithm.decrypt(encrypted_data, key_3des);
        }
        catch (Exception e)
        {
            throw new XCryptoOperationFailed("Unexpected exception decrypting data", e);
        }
    }

    /**
     *
     * @param  clear_data
     * @param  key
     *
     * @return  byte[]
     *
     * @exception  XEncryptionKeyError
     * @deprecated
     */

    @Deprecated
    byte[] encryptWith3DES(byte[] clear_data, java.security.Key key)
            throws XEncryptionKeyError
    {
        try
        {
            Key key_3des = new SecretKeySpec(key.getEncoded(), "DESede");
            return crypto_algorithm.encrypt(clear_data, key_3des);
        }
        catch (Exception e)
        {
            throw new XCryptoOperationFailed("Unexpected exception encrypting data", e);
        }
    }

    /**
     * @param key_nr key number to retrieve.
     * @param response_required
     * @return key
     * @throws InterruptedException 
     */
    private KeyContainer sendAndReceiveKeyRequest(int key_nr, boolean response_required) throws InterruptedException
    {
        KeyContainer key_container = new KeyContainer();

        // The request is issued while holding the container's monitor. A reply arriving before
        // wait() begins therefore cannot notify early and be lost; the processor must notify under
        // the same lock.
        synchronized (key_container)
        {
            negotiator.fetchKey(key_nr, key_container, response_required);
            key_container.wait(TIMEOUT);
            // A null key with no unknown-alias flag means no answer within TIMEOUT ms. An unknown
            // alias is kept apart from this so callers can tell "absent" from "unreachable".
            if (key_container.key == null && !key_container.unknown_alias)
                key_container.is_timed_out = true;
        }

        return key_container;
    }
    
    /**
     * 
     * @param alias
     * @param reponse_required
     * @return certificate
     * @throws InterruptedException
     */
    private CertificateContainer sendAndReceiveCertificate(String alias, boolean response_required) throws InterruptedException
    {
        CertificateContainer container = new CertificateContainer();

        synchronized (container)
        {
            negotiator.fetchCert(alias, container, response_required);
            container.wait(TIMEOUT);
            if (container.certificate == null && !container.unknown_alias)
                container.is_timed_out = true;
        }

        return container;
    }
    
    /**
     * 
     * @param alias
     * @param reponse_required
     * @return certificate and key
     * @throws InterruptedException
     */
    private CertificateContainer sendAndReceiveKeyAndCertificate(String alias, boolean response_required) throws InterruptedException
    {
        CertificateContainer container = new CertificateContainer();

        synchronized (container)
        {
            negotiator.fetchKeyAndCert(alias, container, response_required);
            container.wait(TIMEOUT);
            if (container.key_and_cert == null && !container.unknown_alias)
                container.is_timed_out = true;
        }

        return container;
    }
    
    /**
     * 
     * @param chain_string
     * @return CertChainValidationResult
     * @throws InterruptedException
     */
    private CertChainValidationResult sendAndReceiveValidatedCertificateChain(String chain_string) throws InterruptedException
    {
        CertificateContainer container = new CertificateContainer();

        synchronized (container)
        {
            negotiator.fetchCertValidationResult(chain_string, container);
            container.wait(TIMEOUT);
            // Chain status stays UNKNOWN only if no reply set it within TIMEOUT, which marks the
            // request as timed out.
            if (container.chain_validity == CertificateContainer.ChainValidity.UNKNOWN)
                container.is_timed_out = true;
        }

        return new CertChainValidationResult(container.chain_validity == CertificateContainer.ChainValidity.VALID, container.certificate_chain, container.is_timed_out);
    }

    /**
     * Causes the SSLPKIProcessor to retrieve a certificate chain.
     * 
     * @param alias
     * @return CertChainValidationResult
     * @throws InterruptedException
     */
    private CertChainValidationResult sendAndReceiveBuiltCertificateChain(String alias)
        throws InterruptedException
    {
        CertificateContainer container = new CertificateContainer();

        synchronized (container)
        {
            negotiator.fetchCertChain(alias, container);
            container.wait(TIMEOUT);
            if (container.chain_validity == CertificateContainer.ChainValidity.UNKNOWN)
                container.is_timed_out = true;
        }

        return new CertChainValidationResult(container.chain_validity == CertificateContainer.ChainValidity.VALID, container.certificate_chain, container.is_timed_out);
    }

    /**
     * 
     * @param key_alias
     * @param response_required
     * @return key
     * @throws InterruptedException
     */
    private KeyContainer sendAndReceiveKeyRequest(String key_alias, boolean response_required) throws InterruptedException
    {
        KeyContainer key_container = new KeyContainer();

        synchronized (key_container)
        {
            negotiator.fetchKey(key_alias, key_container, response_required);
            key_container.wait(TIMEOUT);
            if (key_container.key == null && !key_container.unknown_alias)
                key_container.is_timed_out = true;
        }

        return key_container;
    }

    /**
     * Gets a digest provider for the given digest algorithm.
     * 
     * @param
     *      algorithm  Digest algorithm.
     * 
     * @return
     *      An appropriate instance of ADigestProvider.
     * 
     * @throws XDigestException
     */
    public ADigestProvider getDigestProvider(DigestAlgorithm algorithm) throws XDigestException
    {
        switch (algorithm)
        {
        case HMAC_SHA1:
            return new DigestProviderHMACSHA1();
        case HMAC_SHA256:
            return new DigestProviderHMACSHA256();
        case SHA_256:
            return new DigestProviderSHA256();
        // SHA_1 has no provider and falls to default.
        default:
            throw new XDigestException("Unsupported algorithm.");
        }
    }

    /**
     * Gets the default digest provider (currently HMAC_SHA256).
     *
     * @return  A digest provider.
     */
    public ADigestProvider getDigestProvider()
    {
        return new DigestProviderHMACSHA256();
    }

    /**
     * Builds a password-based key. The password must not be null.
     */
    public static Key generatePBEKey(String password) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        SecretKeyFactory secret_key_factory = SecretKeyFactory.getInstance("PBE");
        KeySpec key_specification = new PBEKeySpec(password.toCharArray());
        SecretKey secret_key = secret_key_factory.generateSecret(key_specification);

        return secret_key;
    }

    /**
     * The processor fills in these fields and notifies on the instance. It is read back by the
     * requesting thread after wait() returns.
     */
    static class KeyContainer // accessible by SSLPKIProcessor
    {
        Key key;
        private boolean is_timed_out = false;
        private boolean unknown_alias = false;
        
        public void setKey(Key key)
        {
            this.key = key;
        }
        
        public void setUnknownAlias(boolean unknown_alias)
        {
            this.unknown_alias = unknown_alias;
        }
        
        public boolean isTimedOut()
        {
            return is_timed_out;
        }
    }

    static class CertificateContainer // accessible by SSLPKIProcessor
    {
        public enum ChainValidity { UNKNOWN, INVALID, VALID};
        X509Certificate certificate;
        KeyAndCert key_and_cert;
        /**
         * Chain entries pair each converted certificate with the alias at the same index.
         */
        belvidor.realtime.sdk.ipc.CertificateContainer[] certificate_chain;
        ChainValidity chain_validity = ChainValidity.UNKNOWN;
        private boolean is_timed_out = false;
        private boolean unknown_alias = false;

        public boolean isTimedOut()
        {
            return is_timed_out;
        }
        
        public void setCertificateValidStatus(boolean valid)
        {
            if (valid)
                chain_validity = ChainValidity.VALID;
            else
                chain_validity = ChainValidity.INVALID;
        }
        
        public void setCertificate(X509Certificate certificate)
        {
            this.certificate = certificate;
        }
        
        public void setKeyAndCert(KeyAndCert key_and_cert)
        {
            this.key_and_cert = key_and_cert;
        }
        
        public void setCertificateChain(java.security.cert.X509Certificate[] chain, String[] certificate_aliases)
            throws CertificateEncodingException, CertificateException
        {
            if (chain != null)
            {
            	X509Certificate[] input_chain = toIaikX509CertArray(chain);

            	certificate_chain = 
            		new belvidor.realtime.sdk.ipc.CertificateContainer[chain.length];

            	// certificate_aliases must be at least as long as chain, or this throws
            	// ArrayIndexOutOfBoundsException.
            	for (int i = 0; i < chain.length;i++)
            		certificate_chain[i] = 
            			new belvidor.realtime.sdk.ipc.CertificateContainer(input_chain[i],
            					certificate_aliases[i]);
            }
            else
            	certificate_chain = null;
        }
        
        public void setUnknownAlias(boolean unknown_alias)
        {
            this.unknown_alias = unknown_alias;
        }
    }
    
    public static class CertChainValidationResult
    {
        private boolean result = false;
        belvidor.realtime.sdk.ipc.CertificateContainer[] certificate_chain;
        private boolean timeout_occurred = false;

        public CertChainValidationResult(boolean result,
                belvidor.realtime.sdk.ipc.CertificateContainer[] certificate_chain, boolean timeout_occurred)
        {
            this.result = result;
            this.certificate_chain = certificate_chain;
            this.timeout_occurred = timeout_occurred;
        }
        
        public boolean isSuccessful()
        {
            return result;
        }
        
        public belvidor.realtime.sdk.ipc.CertificateContainer[] getCertificateChain()
        {
            return certificate_chain;
        }
    }
    
    /**
     * A connection manager.  Concrete subclasses of this class are used
     * by the SecurityManager class primarily to obtain connections to the
     * database.  The default instance just passes all
     * calls through to the JdbcManager class.
     */
    public static abstract class ConnectionManager
    {
        public abstract Connection getConnection() throws SQLException;
        
        public abstract void commit(Connection cn, Statement stmt, ResultSet rs)
                throws SQLException;
                
        public abstract void cleanup(Connection cn, Statement stmt, ResultSet rs)
                throws SQLException;
    }
    
    /*
     * Our default connection manager.  It just hands through to JdbcManager.
     */
    private static class DefaultConnectionManager extends ConnectionManager
    {          
        public Connection getConnection() throws SQLException { 
            return JdbcManager.getDefaultConnection(); 
        }

        public void commit(Connection cn, Statement stmt, ResultSet rs)
            throws SQLException {
            JdbcManager.commit(cn,stmt,rs);
        }
        
        public void cleanup(Connection cn, Statement stmt, ResultSet rs)
                throws SQLException {
            JdbcManager.cleanup(cn,stmt,rs);
        }
    }
    
    private class Codec
    {
        public Codec()
        {
        }
        
        public String encrypt_format1(byte[] data, int key_number) throws XEncryptionKeyError
        {
            Key key = getKey(key_number);

            byte[] encrypted_data = crypto_algorithm.encrypt(data, key);
            String encrypted_str = toStringHex(encrypted_data);

            // Format 1 is the two-char upper-case hex key number followed by hex ciphertext. Key
            // numbers above 255 produce more than two chars, and parseHeader would misread them.
            String pre = Integer.toHexString(key_number).toUpperCase();
            pre = Pack.resize(pre, 2, '0', false);
            return pre + encrypted_str;
        }


        public String encrypt_format2(byte[] data, int original_length, int key_number) throws XEncryptionKeyError
        {
            StringBuffer  result = new StringBuffer();
            
            Key key = getKey(key_number);

            byte[] encrypted_data = crypto_algorithm.encrypt(data, key);

            // convert to base32 and add format 2 header
            String encrypted_str = Transform.fromHexDataToBase32String(encrypted_data);
            // The key number must fit in two hex digits, 0 to 255, because parseHeader always
            // reads exactly two.
            String pre = Integer.toHexString(key_number).toUpperCase();
            pre = Pack.resize(pre, 2, '0', false);
            // Format 2 stores the length in two hex digits, so 255 (0xFF) is the largest length it
            // can carry. For example, a 16-digit PAN gives the header "05G10".
            if (original_length <= 255)
            {
                String length = Integer.toHexString(original_length).toUpperCase();
                length = Pack.resize(length, 2, '0', false);
                result.append(pre);
                result.append(_G_3DES_BASE32_WITH_LENGTH_INDICATOR);
                result.append(length);
                result.append(encrypted_str);
                
                return result.toString();
            }
            else
            {
                throw new XCryptoOperationFailed("The length of encrypted data cannot be longer than 255 bytes");
            }
        }
        
        public String encrypt_format3(byte[] data, int original_length, int key_number) throws XEncryptionKeyError
        {
            String  original_length_str = Integer.toHexString(original_length);
            String  length_of_original_length_str = Integer.toHexString(original_length_str.length());
            
            // Format 3 allows only one hex digit for the width of the length field, so the length
            // needs at most 15 hex digits. An int never needs more than 8, so this check never
            // fires for int input.
            if (length_of_original_length_str.length() > 1)
            {
                throw new XCryptoOperationFailed("The length of encrypted data cannot be longer than 15 TB.");
            }

            String encrypted_str = encryptToHexString(data, key_number);
            // Header order is key number, 'H', length-of-length digit, hex length, ciphertext. The
            // length is written in lower case, and parseHexString accepts either case.
            String key_number_str = Pack.resize(Integer.toHexString(key_number).toUpperCase(), 2, '0', false);
            StringBuffer  result = new StringBuffer();
            
            result.append(key_number_str);
            result.append(_H_3DES_BASE16_WITH_LENGTH_OF_LENGTH_INDICATOR);
            result.append(length_of_original_length_str);
            result.append(original_length_str);
            result.append(encrypted_str);
            
            return result.toString();
        }
        
        private String encryptToHexString(byte[] data, int key_number) throws XEncryptionKeyError
        {
        	Key key = getKey(key_number);

            // The key is fetched before this empty check, so an empty input still fails if the
            // current key cannot be retrieved.
            if (data == null || data.length == 0)
                return "";
            
            return new String(
                    Transform.fromBinDataToHexData(
                            crypto_algorithm.encrypt(data, key)));
        }
        
        public int getFormat3EncryptedDataSize(int original_size)
        {
            /*
             * First, determine what the length of the original data is
             * expressed as an additional header character.  This is similar
             * to the format 2 header, except that in the format 3 header
             * up to 15 characters are allowed and the length field is
             * in hex.
             */
            int hex_str_length = Integer.toHexString(original_size).length();
                    
            int size = 0;
            
            /*
             * block_size = 8, string->byte array = 2 times smaller,
             * 2 for key number, 1 for length indicator,
             * 1 for length and m for the length/padded length
             */
            if ((original_size % 8) != 0)
                size = ((original_size + 8 - (original_size % 8))*2) + (4 + hex_str_length);
            else
                size = original_size*2 + (4 + hex_str_length);
            
            return size;
        }
        
        public DecryptionResult decrypt(String encrypted_data) throws XEncryptionKeyError
        {
            // Surrounding whitespace is removed first so that the fixed header offsets line up.
            // The key is looked up before the empty-data check, so even empty data needs a
            // retrievable key.
            encrypted_data = encrypted_data.trim();

            ParsedHeader  parsed_header = ParsedHeader.parseHeader(encrypted_data, true);

            Integer key_number = parsed_header.key_number;
            if (key_number == null)
            {
                throw new XCryptoOperationFailed("No key number in the encrypted data.");
            }
            Key key = getKey(key_number.intValue());
            if (key == null)
            {
                throw new XCryptoOperationFailed("Key " + key_number + " cannot be found.");
            }
            
            // Empty ciphertext returns zero bytes with original length 0. This way the callers'
            // tail-copy yields an empty result instead of decrypting nothing.
            if (parsed_header.encrypted_part == null || parsed_header.encrypted_part.length == 0)
                return new DecryptionResult(new byte[0], new Integer(0));
            byte[]  bytes = crypto_algorithm.decrypt(parsed_header.encrypted_part, key);
            return new DecryptionResult(bytes, parsed_header.data_length);
        }        
    }
    
    static class ParsedHeader
    {
        public static final Integer   FORMAT_1 = new Integer(1);
        public static final Integer   FORMAT_2 = new Integer(2);
        public static final Integer   FORMAT_3 = new Integer(3);
        
        public Integer  key_number;
        public Integer  data_length;
        public Integer  format;
        public byte[]  encrypted_part;

        /**
         * @param hex_string
         * @return int
         */
        private static Integer parseHexString(String hex_string)
        {
            return Integer.valueOf(hex_string, 16);
        }
        
        /**
         * @param encrypted_data
         * @param do_data_conversion Convert encrypted part to a byte array?
         * 
         * @return ParsedHeader
         *
         * @exception  XCryptoOperationFailed
         */
        public static ParsedHeader parseHeader (String encrypted_data, boolean do_data_conversion)
                throws XCryptoOperationFailed
        {
            ParsedHeader  result = new ParsedHeader();

            int full_length = encrypted_data.length();
            if (full_length < 2)
            {
                throw new XCryptoOperationFailed("Incorrect header.");
            }

            // The first two characters are always read as the hex key number, whatever the format.
            // A non-hex pair throws NumberFormatException here, outside the try below, so it is
            // not wrapped in XCryptoOperationFailed.
            result.key_number = parseHexString(encrypted_data.substring(0, 2));
            result.format = FORMAT_1;
            // A bare two-char key-number header is treated as format 1 with no encrypted part.
            // encrypted_part stays null, and Codec.decrypt turns that into an empty result.
            if (full_length == 2) // no encrypted part
                return result;

            Integer format = FORMAT_1;
            // Any third character other than 'G' or 'H' leaves the format as 1. In that case the
            // whole remainder from index 2 is parsed as hex ciphertext.
            if (full_length >= 3)
            {
                char format_indicator = encrypted_data.charAt(2);
                if (format_indicator ==  _G_3DES_BASE32_WITH_LENGTH_INDICATOR)
                    format = FORMAT_2;
                else if (format_indicator ==  _H_3DES_BASE16_WITH_LENGTH_OF_LENGTH_INDICATOR)
                    format = FORMAT_3;
            }
            result.format = format;
            
            try
            {
                if (format.equals(FORMAT_1))
                    parseFormat1(encrypted_data, do_data_conversion, result);
                else if (format.equals(FORMAT_2))
                    parseFormat2(encrypted_data, do_data_conversion, result);
                else if (format.equals(FORMAT_3))
                    parseFormat3(encrypted_data, do_data_conversion, result);
                
                return result;
            }
            catch (NumberFormatException e)
            {
                throw new XCryptoOperationFailed("Incorrect header.", e);
            }
            catch (StringIndexOutOfBoundsException e)
            {
                throw new XCryptoOperationFailed("Incorrect header.", e);
            }
        }
        
        private static void parseFormat1(String encrypted_data, boolean do_data_conversion, ParsedHeader header)
        {
            if (do_data_conversion)
                header.encrypted_part = Transform.fromHexStringToHexData(encrypted_data.substring(2));
        }

        private static void parseFormat2(String encrypted_data, boolean do_data_conversion, ParsedHeader header)
        {
            // Format 2 layout: two hex key-number chars, 'G', two hex digits of original length,
            // then base32 ciphertext from index 5. A string shorter than 5 chars throws
            // StringIndexOutOfBoundsException, which parseHeader maps to "Incorrect header."
            header.data_length = parseHexString(encrypted_data.substring(3, 5));
            if (do_data_conversion)
            {
                String  encrypted_part = encrypted_data.substring(5);
                if (encrypted_part.length() == 0)
                    header.encrypted_part = new byte[0];
                else
                    header.encrypted_part = Transform.fromBase32StringToHexData(encrypted_part);   
            }
        }

        private static void parseFormat3(String encrypted_data, boolean do_data_conversion, ParsedHeader header) throws XCryptoOperationFailed
        {
            int full_length = encrypted_data.length();

            int length_of_original_length = parseHexString(encrypted_data.substring(3, 4));
            // Format 3 header layout: two hex key-number chars, 'H', one hex digit L giving the
            // width of the length field, then L hex digits of original length. For example
            // "05H21Axx..." means key 5, L=2, original length 0x1A = 26, and the ciphertext hex
            // starts at index 4+2 = 6.
            int data_start_index = 4 + length_of_original_length;
            
            // A header whose declared length field runs past the end of the string is rejected
            // here. Without this check substring would throw, and that would surface as the
            // generic "Incorrect header." message.
            if (data_start_index > full_length)
            {
                throw new XCryptoOperationFailed("The length field is missing from the header.");
            }
            String  original_length_str = encrypted_data.substring(4, data_start_index);
            Integer original_length = parseHexString(original_length_str);
            header.data_length = original_length;
            if (do_data_conversion)
            {
                String  encrypted_part = encrypted_data.substring(data_start_index);
            
                header.encrypted_part = Transform.fromHexStringToHexData(encrypted_part);
            }
        }
    }
    
    private static class DecryptionResult
    {
        Integer original_length;
        byte[]  decrypted_data;
        
        public DecryptionResult(byte[] decrypted_data, Integer original_length)
        {
            this.decrypted_data = decrypted_data;
            this.original_length = original_length;
        }
    }
    
    /**
     *
     * Internal digest provider for SHA-256.
     *
     */
    private class DigestProviderSHA256 extends ADigestProvider
    {
        /**
         * Get the digest value for the given data.
         *
         * @param   data  Bytes to create digest for.
         *
         * @return
         *      bytes containing the digest data.
         *
         * @throws
         *      XDigestException
         */
        public byte[] getDigest(byte[] data) throws XDigestException
        {
            try
            {
                return hashPlain(data, DigestAlgorithm.SHA_256);
            }
            catch (Exception e)
            {
                throw new XDigestException(e);
            }
        }
    }
    
    /**
     *
     * Internal digest provider for HMAC/SHA-1.
     *
     * @exclude
     */
    private class DigestProviderHMACSHA1 extends ADigestProvider
    {
        /**
         * Get the digest value for the given data.
         *
         * @param   data  Bytes to create digest for.
         *
         * @return
         *      bytes containing the digest data.
         *
         * @throws
         *      XDigestException
         */
        public byte[] getDigest(byte[] data) throws XDigestException
        {
            try
            {
                return hashHmac(data, DigestAlgorithm.HMAC_SHA1);
            }
            catch (Exception e)
            {
                throw new XDigestException(e);
            }
        }
    }

    /**
     *
     * Internal digest provider for HMAC/SHA-256.
     *
     * @exclude
     */
    private class DigestProviderHMACSHA256 extends ADigestProvider
    {
        /**
         * Get the digest value for the given data.
         *
         * @param   data  Bytes to create digest for.
         *
         * @return
         *      bytes containing the digest data.
         *
         * @throws
         *      XDigestException
         */
        public byte[] getDigest(byte[] data) throws XDigestException
        {
            try
            {
                return hashHmac(data, DigestAlgorithm.HMAC_SHA256);
            }
            catch (Exception e)
            {
                throw new XDigestException(e);
            }
        }
    }    
}
