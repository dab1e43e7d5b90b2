package belvidor.realtime.sdk.crypto;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.EnumType;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Values for different types of Hardware Security Modules (HSMs).
 * <p>
 * The following HSM types are supported:
 * <table border="1">
 * <tr>
 * <th><center>HSM Type</center></th><th>Constant</th>
 * </tr>
 * <tr>
 * <td>Atalla NSP</td><td>{@link #ATALLA ATALLA}</td>
 * </tr>
 * 
 * <tr>
 * <td>Incognito TSM</td><td>{@link #MCM MCM}</td>
 * </tr>
 * 
 * <tr>
 * <td>Thales RG7000</td><td>{@link #RACAL RACAL}</td>
 * </tr>
 * 
 * <tr>
 * <td>Incognito TSM310</td><td>{@link #TSM310 TSM310}</td>
 * </tr>
 * 
 * <tr>
 * <td>Incognito TSM410</td><td>{@link #TSM410 TSM410}</td>
 * </tr>
 * 
 * </table>
 * 
 */
public final class HsmType extends EnumType {
    //instances
    /**
     * Invalid HSM type.
     */
    public static HsmType INVALID = new HsmType("INVALID");
    /**
     * Atalla HSM type.
     */
    public static HsmType ATALLA = new HsmType("Atalla NSP");
    /**
     * MCM HSM type.
     */
    public static HsmType MCM = new HsmType("Incognito TSM");
    /**
     * Racal HSM type.
     */
    public static HsmType RACAL = new HsmType("Thales RG7000");
    /**
     * TSM310 HSM type.
     * Incognito's Hardware Security Module (HSM).
     */
    public static HsmType TSM310 = new HsmType("Incognito TSM310");
    /**
     * TSM410 HSM type.
     * Incognito's Hardware Security Module (HSM).
     */
    public static HsmType TSM410 = new HsmType("Incognito TSM410");

    static {
        // Runs once when the class is loaded, after the predefined instances above exist, so they
        // can be compared by value and are never registered twice.
        addCustomHsmTypes();
    }
    
    /**
     * Creating an instance registers its value in the EnumType super class, so a later
     * getFromValue lookup by that value finds it.
     */
    protected HsmType(String value) {
        super(value);
    }
    
    /**
     * Obtain HsmType given the value of the HsmType. 
     * If and only if the value is null or consists only of spaces, 
     * then it returns the default HsmType value 
     * for the cryptographic service.
     * 
     * @param value the represented value of an HsmType.
     * @return a HsmType instance.
     */
    public static HsmType getFromValue(String value) {
        // A null or all-spaces value falls back to the configured default; if that configuration
        // cannot be read, INVALID is returned instead of throwing.
        if (value == null || stringIsEmpty(value)) {
            try {
                return CryptoManager.getStaticConfiguration().getDefaultHsmType();
            } catch (XCrypto x) {
                return INVALID;
            }
        }
        
        // Unknown values map to INVALID rather than null, so callers always get an instance.
        HsmType element = (HsmType)getFromValue(HsmType.class, value);
        if (element == null) {
            return INVALID;
        }
        return element;
    }
    
    
    /*
     * In addition to the above HSM types, custom HSM types might be
     * configured. These types are determined by a stored procedure
     * which returns the names of the HSM types. The predefined HSM types
     * are excluded and the rest of the returned names are interpreted
     * as new HSM types.
     */
    private static void addCustomHsmTypes() {
        // Loads HSM type names from the database and registers any that are not predefined.
        // Failures while reading are recorded as events, but if the procedure returned no result
        // set, class loading fails with XSoftwareFailure.
        Connection cn               = null;
        CallableStatement stmt      = null;
        ResultSet rs                = null;
        String db_hsm_type          = null;
        boolean hsm_types_retrieved = false;
        
        try {
            cn      = belvidor.realtime.sdk.jdbc.JdbcManager.getDefaultConnection();
            stmt    = cn.prepareCall("{call crypto_hsm_types_get_all}");

            // execute() returns true only when the first result is a result set; an update count
            // or no result leaves the flag false and triggers the failure below.
            hsm_types_retrieved = stmt.execute();

            if (hsm_types_retrieved) {
                rs = stmt.getResultSet();
                while (rs.next()) {
                    db_hsm_type = rs.getString(1);

                    /* we don't need to add the pre-defined hsm types because
                     * they already exist in the API. We need to create an
                     * instance of each hsm type, which is done automatically
                     * when defining the static type fields in this type.
                     * Also note that the call to create a new hsm type sets the
                     * static value of that type in the super class and a 'get'
                     * operation for unknown hsm types will now work.
                     */
                    if (!ATALLA.value.equals(db_hsm_type) && 
                            !MCM.value.equals(db_hsm_type) && 
                            !RACAL.value.equals(db_hsm_type) &&
                                !TSM310.value.equals(db_hsm_type) &&
                                    !TSM410.value.equals(db_hsm_type) &&
                                        !INVALID.value.equals(db_hsm_type))
                        //the created instance is not needed anywhere, just a 'get' later on.
                        new HsmType(db_hsm_type);
                }
            }

            JdbcManager.commit(cn, stmt, rs);
        } catch (Exception e) {
            // This exception is built and given its cause but never thrown; only the underlying
            // exception is recorded.
            XCryptoConfigError x = new XCryptoConfigError("The custom HSM types could not be retrieved from the database.");
            x.initCause(e);
            EventRecorder.recordEvent(e);
        } finally {
            try {
                // Runs whether or not the query succeeded, so the connection, statement and result
                // set are released on every path.
                JdbcManager.cleanup(cn, stmt, rs);
            } catch (SQLException e) {
                EventRecorder.recordEvent(e);
            }
        }

        // Also reached after an exception thrown before or during execute(), because the flag
        // keeps its initial false value.
        if (hsm_types_retrieved == false) {
            throw new XSoftwareFailure("No HSM types configured.");
        }
    }

    /**
     * Treats null, the empty string and strings of only ' ' characters as empty; tabs and other
     * whitespace count as content.
     */
    private static boolean stringIsEmpty(String some_string) {
        if (some_string == null) {
            return true;
        }
        for (int i = 0; i < some_string.length(); i++) {
            if (some_string.charAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }

}
