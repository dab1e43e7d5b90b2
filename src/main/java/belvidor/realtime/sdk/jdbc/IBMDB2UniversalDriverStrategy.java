package belvidor.realtime.sdk.jdbc;

import com.ibm.db2.jcc.DB2SimpleDataSource;

import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Obtains database properties pertaining to the IBM DB2 Universal Driver. 
 */
public class IBMDB2UniversalDriverStrategy extends ADriverStrategy {

    /**
     * Creates an IBM DB2 Universal driver strategy.
     * 
     * @param datasource datasource to create driver strategy from.
     * @throws SQLException
     */
    public IBMDB2UniversalDriverStrategy(DataSource datasource)
        throws SQLException {
        
        super(datasource);
    }


    /** {@inheritDoc} 
     * @throws NamingException 
     */
    public void setApplicationName(String name) throws NamingException {
        // The cast assumes the wrapped datasource is a DB2SimpleDataSource; any other type throws
        // ClassCastException. A null name leaves the client program name unchanged.
        DB2SimpleDataSource datasource = (DB2SimpleDataSource)this.datasource;            
        if (name != null) {
            datasource.setClientProgramName(name);
        }

    }
    

    /** {@inheritDoc} */
    @Override
    protected void populate() throws NamingException {
        // The keys are the DB2 driver's own property names; they differ from the JSQLConnect and
        // JTDS spellings.
        description = getContent("description");
        database = getContent("databaseName");
        server = getContent("serverName");
        port = getContent("portNumber");
        schema = getContent("currentSchema");
        username = getContent("user");
        password = getContent("password");
        
        // Short.valueOf throws NumberFormatException if either property is missing or not numeric,
        // so both must be present for populate to succeed.
        security_mechanism = Short.valueOf(getContent("securityMechanism"));
        encryption_algorithm = Short.valueOf(getContent("encryptionAlgorithm"));
        
        platform = JdbcManager.DatabasePlatform.DB2LUW;
    }

    
    /**
     * Scheme of security used by the driver.
     */
    public enum ESecurityMechanism {
        /** Clear Credentials. */
        CLEAR_CREDENTIALS ((short)3, "Clear Credentials"),
        
        /** Encrypted Credentials. */
        ENCRYPTED_CREDENTIALS ((short)9, "Encrypted Credentials");
        
        
        private Short security_mechanism;
        private String description;
        
        
        ESecurityMechanism(Short num_mechanism, String description) {
            this.security_mechanism = num_mechanism;
            this.description = description; 
        }
        
        
        /**
         * Gets the description of the security mechanism.
         * 
         * @return Security mechanism description.
         */
        public String getDescription() {
            return description;
        }
        
        
        /**
         * Gets the description of a security mechanism.
         * 
         * @param num_mechanism A number representing the security mechanism.
         * 
         * @return Security mechanism description.
         */
        public static String getDescriptionOf(Short num_mechanism) {
            // Unboxing a null argument in the switch throws NullPointerException. The case numbers
            // must stay in step with the constants declared above.
            switch (num_mechanism) {
                case 3:
                    return CLEAR_CREDENTIALS.getDescription();
                case 9:
                    return ENCRYPTED_CREDENTIALS.getDescription();
                default:
                    return "Unknown";
            }
        }
        
        
        /** 
         * Gets the short value of the security mechanism.
         * 
         * @return Security mechanism as a short value.
         */
        public Short getShortValue() {
            return security_mechanism;
        }
        
        
        /**
         * Gets the string value of the security mechanism.
         * 
         * @return Security mechanism as a string value.
         */
        public String getStringValue () {
            return String.valueOf(security_mechanism);
        }
    }
    

    
    /**
     * Encryption algorithm used for connection.
     */
    public enum EEncryptionAlgorithm {
        /** Data Encryption Standard 56-bit. */
        DES_56 ((short)1, "DES 56-bit"),

        /** Advanced Encryption Standard 256-bit. */
        AES_256 ((short)2, "AES 256-bit");

        
        private Short encryption_algorithm;
        private String description;

        
        EEncryptionAlgorithm(Short num_algorithm, String description) {
            this.encryption_algorithm = num_algorithm;
            this.description = description; 
        }
    
        
        /**
         * Gets the description of the encryption algorithm.
         * 
         * @return Encryption algorithm description.
         */
        public String getDescription() {
            return description;
        }

        
        /**
         * Gets the description of an encryption algorithm.
         * 
         * @param num_algorithm A number representing the encryption algorithm.
         * 
         * @return Encryption algorithm description.
         */
        public static String getDescriptionOf(Short num_algorithm) {
            // Unboxing a null argument in the switch throws NullPointerException. The case numbers
            // must stay in step with the constants declared above.
            switch (num_algorithm) {
                case 1:
                    return DES_56.getDescription();
                case 2:
                    return AES_256.getDescription();
                default:
                    return "Unknown";
            }
        }
        
        
        /** 
         * Gets the short value of the encryption algorithm.
         * 
         * @return Encryption algorithm as a short value.
         */
        public Short getShortValue() {
            return encryption_algorithm;
        }
        
        
        /**
         * Gets the string value of the encryption algorithm.
         * 
         * @return Encryption algorithm as a string value.
         */
        public String getStringValue() {
            return String.valueOf(encryption_algorithm);
        }
    }
    
}
