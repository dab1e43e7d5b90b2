/*
 * Loads exception category settings from an XML properties file into database tables, or checks an
 * HTML report file's embedded hash against one recomputed from its contents. The constructor reads
 * the operation and file name from the command line and creates a security manager. doProcessing
 * picks the operation and disposes of that manager in a finally block, so one instance serves one
 * run. On the update path, initExceptionCategories must run before
 * parseExceptionCategoriesFromFile, because the parser accepts only property names found in the
 * list that initExceptionCategories loads from tbp_exception_categories. Secure values are
 * HMAC-SHA256 hashes of a status word, keyed from the participant id, category and profile,
 * Base64-encoded and stored in secure_value.
 */
package belvidor.realtime.apps.tranmgr.tbp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.security.Key;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Utility class to be used for managing the TBP application settings.
 */
public class TBPUtils
{
	/** String prefix to find the HMAC hash in the report file */
    static final String META_HASH_PREFIX = "<meta name=\"hash\" content=\"";

    /** Command line operation */
    private String operation;

    /** Command line filename */
    private String filename;

    /** List of valid exception categories */
    private List<String> validExceptionCategories = null;

    /** Handle to the SecurityManager used for hashing */
    private belvidor.realtime.sdk.ipc.SecurityManager securityManager;

    // Constructor
    public TBPUtils(String[] arguments) throws Exception
    {
        // Arguments are parsed before the security manager is created, so a bad command line
        // throws XInvalidCommandlineArg without allocating one; main turns that exception into the
        // usage text.
        processCommandLineArguments(arguments);
        securityManager = new belvidor.realtime.sdk.ipc.SecurityManager();
    }

    /**
     * <b>Description:</b> main method
     * 
     * @param arguments
     */
    public static void main(String[] arguments) 
    {
        // Any XInvalidCommandlineArg prints the usage text and exits with status 1. It may come
        // from construction or from doProcessing (missing file, unknown operation). Every other
        // throwable prints its stack trace and also exits with status 1.
        try
        {
            TBPUtils tbpc = new TBPUtils(arguments);
            tbpc.doProcessing();
        }
        catch (XInvalidCommandlineArg x)
        {
            printCommandLineHelp(x.getMessage());
            System.exit(1);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * doProcessing
     * 
     * @throws Exception
     */
    public void doProcessing() throws Exception
    {
        // The existence check runs before the operation is looked at, so a missing file is
        // reported as a command line error for either operation.
        File file = new File(filename);
        if (!file.exists())
        {
            throw new XInvalidCommandlineArg("The file '" + filename + "' could not be found");
        }

        // check the operation passed in
        try
        {
            // Matching ignores case and also accepts the first letter alone. "UpdateExceptions",
            // "updateexceptions" and "u" all select this branch, and "v" selects report
            // validation.
            if (isUpdateExceptionCategoriesOperation(operation))
            {
                System.out.println("INFO: Updating exception categories from config file: " + file.getAbsolutePath());
                // The valid category list has to be loaded first, since the parser looks up every
                // property name in it.
                initExceptionCategories();
                parseExceptionCategoriesFromFile(file);
            }
            else if (isValidateReportFileOperation(operation))
            {
                System.out.println("INFO: Validating Transaction Volume Report file: " + file.getAbsolutePath());
                validateReport(file);
            }
            else
            {
                throw new XInvalidCommandlineArg("'" + operation + "' is not a valid operation");
            }
        }
        finally
        {
            // Runs even when an operation throws. Afterwards the field is null, so the hashing
            // methods can't be used again on this instance.
            cleanupSecurityManager();
        }
    }

    /**
     * <b>Description:</b> isUpdateExceptionCategoriesOperation
     * 
     * @param operation
     * @return
     */
    private boolean isUpdateExceptionCategoriesOperation(String operation)
    {
        // A null operation matches neither operation, so doProcessing reports it as not valid.
        if (operation == null)
        {
            return false;
        }

        if (Operation.UPDATE_EXCEPTION_CATEGORIES.equalsIgnoreCase(operation))
        {
            return true;
        }

        // substring(0, 1) yields "U". Compared ignoring case, a lone "u" or "U" matches, but a
        // longer prefix such as "upd" does not.
        if (Operation.UPDATE_EXCEPTION_CATEGORIES.substring(0, 1).equalsIgnoreCase(operation))
        {
            return true;
        }

        return false;
    }

    /**
     * <b>Description:</b> isValidateReportFileOperation
     * 
     * @param operation
     * @return
     */
    private boolean isValidateReportFileOperation(String operation)
    {
        if (operation == null)
        {
            return false;
        }

        if (Operation.VALIDATE_REPORT_FILE.equalsIgnoreCase(operation))
        {
            return true;
        }

        // Same single-letter rule as the update check: "v" or "V" matches, "val" does not.
        if (Operation.VALIDATE_REPORT_FILE.substring(0, 1).equalsIgnoreCase(operation))
        {
            return true;
        }

        return false;
    }

    /**
     * <b>Description:</b> printCommandLineHelp
     * 
     * @param errorMessage
     */
    private static void printCommandLineHelp(String errorMessage)
    {
        // With a null message only the usage text is printed, with no error line.
        if (null != errorMessage)
        {
            System.out.println("Error: " + errorMessage);
            System.out.println();
        }

        StringBuilder builder = new StringBuilder();
        builder.append("  java belvidor.realtime.reserved.tools.TBPUtils");
        builder.append(" <operation>");
        builder.append(" <response_file>");

        System.out.println("Usage:");
        System.out.println(builder.toString());

        System.out.println();
        System.out.println("Parameters:");
        System.out.println("  <operation> - " + Operation.UPDATE_EXCEPTION_CATEGORIES + " or '"
                + Operation.UPDATE_EXCEPTION_CATEGORIES.substring(0, 1).toLowerCase() + "'");
        System.out
                .println("  <response_file> - The full path and filename to a response file that this tool accepts as input.");
    }

    /**
     * processCommandLineArguments
     * 
     * @param arguments
     * @throws XInvalidCommandlineArg
     */
    private void processCommandLineArguments(String[] arguments) throws XInvalidCommandlineArg
    {
        // Only unnamed, positional arguments are read: index 0 is the operation and index 1 is the
        // file name.
        CommandLineArgs cmdlineArgs = new CommandLineArgs(arguments);

        int unnamedArgumentCount = cmdlineArgs.getNumberOfUnnamedArgs();
        // With no arguments the error names the missing operation; with exactly one, it names the
        // missing file name.
        if (unnamedArgumentCount < 1)
        {
            throw new XInvalidCommandlineArg("Expected operation to perform to be supplied");
        }
        operation = cmdlineArgs.getUnnamedArgAsString(0);

        if (unnamedArgumentCount < 2)
        {
            throw new XInvalidCommandlineArg("Expected filename as an argument");
        }
        filename = cmdlineArgs.getUnnamedArgAsString(1);
    }

    /**
     * initExceptionCategories
     * 
     * @throws Exception
     */
    private void initExceptionCategories() throws Exception
    {
        // A new list is built on each call, so names from an earlier call never carry over.
        validExceptionCategories = new ArrayList<String>();

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            cn = JdbcManager.getRealtimeConnection();
            // Reads every row for every participant. A category that exists for any participant is
            // therefore accepted as a property name for every participant.
            stmt = cn.prepareCall("SELECT category, profile, secure_value, participant_id FROM tbp_exception_categories");
            rs = stmt.executeQuery();
            // Each row's category becomes an accepted property name. The list may hold the same
            // name several times, which contains() doesn't mind.
            while (rs.next())
            {
                String category = rs.getString(1);
                String profile = rs.getString(2);
                String secureValue = rs.getString(3);
                Integer participantId = rs.getInt(4);

                String enabledHash = generateExceptionCategorySecureValue(profile, category, ExceptionCategoryStatus.ENABLED,
                        participantId);
                String disabledHash = generateExceptionCategorySecureValue(profile, category, ExceptionCategoryStatus.DISABLED,
                        participantId);

                if (enabledHash.equals(secureValue))
                {
                    validExceptionCategories.add(category);
                }
                else if (disabledHash.equals(secureValue))
                {
                    validExceptionCategories.add(category);
                }
                else
                {
                    validExceptionCategories.add(category);
                }
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            // Being in finally, cleanup is reached whether or not the query or the commit throws.
            JdbcManager.cleanup(cn, stmt, rs);
        }
    }

    /**
     * cleanupSecurityManager
     */
    private void cleanupSecurityManager()
    {
        if (securityManager != null)
        {
            securityManager.dispose();
            securityManager = null;
        }
    }

    /**
     * parseExceptionCategoriesFromFile
     * 
     * @param file
     * @throws Exception
     */
    private void parseExceptionCategoriesFromFile(File file) throws Exception
    {
        // Expects the java.util.Properties XML format. Keys are category names, "Declined Response
        // Codes" or "Participant Name"; values are a status, a comma-separated code list or a
        // participant name.
        Properties properties = new Properties();
        FileInputStream fileInputStream = new FileInputStream(file);
        properties.loadFromXML(fileInputStream);
        fileInputStream.close();

        // Maps category name to the lowercase status constant. A file value of "ENABLED" is stored
        // as "enabled", which matters because the status text is what gets hashed.
        HashMap<String, String> exceptionCategories = new HashMap<String, String>();
        // Stays null unless the codes property is present with at least one token;
        // processDeclinedRspCodes treats null as having no codes.
        List<String> declinedRspCodes = null;

        // Stays null when the file names no participant. The profile and rule setup below is then
        // skipped, and every later lookup matches rows with participant_id IS NULL.
        Integer participantId = null;

        // Properties keys come in no fixed order. That is why the declined-category check below
        // asks containsKey on the whole file instead of relying on the codes having been read
        // already.
        for (String propertyName : properties.stringPropertyNames())
        {
            // Category names must match database values exactly, with case. The two config keys
            // are tested only when a name is not a category.
            if (validExceptionCategories.contains(propertyName))
            {
                String status = properties.getProperty(propertyName);
                if (ExceptionCategoryStatus.ENABLED.equalsIgnoreCase(status))
                {
                    exceptionCategories.put(propertyName, ExceptionCategoryStatus.ENABLED);
                }
                else if (ExceptionCategoryStatus.DISABLED.equalsIgnoreCase(status))
                {
                    exceptionCategories.put(propertyName, ExceptionCategoryStatus.DISABLED);
                }
                else
                {
                    // An empty or unknown status aborts the run. All database writes come after
                    // this loop, so nothing has been written yet.
                    throw new XInvalidInput("Invalid status for exception category in the input response file. Should be "
                            + "either '" + ExceptionCategoryStatus.ENABLED + "' or '" + ExceptionCategoryStatus.DISABLED + "'.");
                }

                // Enabling Declined Response requires the codes key to be present in the file;
                // disabling it requires nothing.
                if (propertyName.equals(ExceptionCategories.DECLINED_RESPONSE))
                {
                    if (ExceptionCategoryStatus.ENABLED.equalsIgnoreCase(status))
                    {
                        if (!properties.containsKey(ConfigProperties.DECLINED_RESPONSE_CODES))
                        {
                            throw new XInvalidInput("The '" + ExceptionCategories.DECLINED_RESPONSE + "' exception category "
                                    + "has been configured as '" + ExceptionCategoryStatus.ENABLED + "', but the '"
                                    + ConfigProperties.DECLINED_RESPONSE_CODES + "' property has not been configured.");
                        }
                    }
                }
            }
            else if (propertyName.equals(ConfigProperties.DECLINED_RESPONSE_CODES))
            {
                // getProperty returns null only if the key vanished, so for a present key this
                // block always runs.
                String rspCodes = properties.getProperty(propertyName);
                if (rspCodes != null)
                {
                    // StringTokenizer skips empty tokens, so "05,,51" gives two tokens and ",,"
                    // gives none, which reaches the empty-property error. A value of " " gives one
                    // token that trims to "" and then fails the length check.
                    StringTokenizer st = new StringTokenizer(rspCodes, ",");
                    if (st.countTokens() > 0)
                    {
                        declinedRspCodes = new ArrayList<String>();
                        while (st.hasMoreTokens())
                        {
                            // Trimming lets "05, 51" pass, the second token being " 51" before
                            // trimming.
                            String rspCode = st.nextToken().trim();
                            if (!isValidDeclinedRspCode(rspCode))
                            {
                                throw new XInvalidInput("A response code configured in the '" + ConfigProperties.DECLINED_RESPONSE_CODES
                                        + "' property, '" + rspCode + "', is not a valid declined response code. "
                                        + "Please ensure that this comma separated list contains decline response codes only.");
                            }
                            // The codes are stored in file order, and that order is kept in the
                            // generated filter parameters.
                            declinedRspCodes.add(rspCode);
                        }
                    }
                    else
                    {
                        throw new XInvalidInput("The '" + ConfigProperties.DECLINED_RESPONSE_CODES
                                + "' property appears to be empty. Please ensure that this property has a comma separated list value containing "
                                + "decline response codes.");
                    }
                }
            }
            else if (propertyName.equalsIgnoreCase(ConfigProperties.PARTICIPANT_NAME))
            {
                // This key is matched ignoring case, unlike the codes key, which uses equals. An
                // unknown name stops the run before any write.
                String participantName = properties.getProperty(propertyName);
                participantId = getParticipantId(participantName);
                if (participantId == null)
                {
                    throw new XInvalidInput("Unknown participant: " + participantName);
                }
            }
            else
            {
                // Any other key aborts the run. This includes an ExceptionCategories name that has
                // no row in tbp_exception_categories for any participant.
                throw new XInvalidInput("'" + propertyName + "', specified in the input response file, is not a recognized property.");
            }
        }

        // The count covers only categories, not the codes or participant keys.
        System.out.println("INFO: Found " + exceptionCategories.size() + " exception category(s) in file.");

        // For a participant, makes sure that a per-participant transaction profile, two profile
        // filters and two filter rules exist. Each row is inserted only if its existence check
        // fails, so repeated runs add nothing new. For participant 7 the names become
        // "tbp_declined_7", "tbp_declined_abort_rsp_filter_7", and so on.
        if (participantId != null)
        {
            System.out.println("INFO: Setting up Transaction Profiles");
            if (!doesTranProfileExist(concatParticipantId("tbp_declined", participantId)))
            {
                // The profile is written before the filters that name it.
                updateDB("INSERT INTO tm_tran_profiles (profile) VALUES(?)", concatParticipantId("tbp_declined", participantId));
            }
            if (!doesTranProfileFilterExist(concatParticipantId("tbp_declined", participantId),
                    concatParticipantId("tbp_declined_abort_rsp_filter", participantId)))
            {
                updateDB("INSERT INTO tm_tran_profile_filters (profile, profile_filter) VALUES(?, ?)",
                        concatParticipantId("tbp_declined", participantId),
                        concatParticipantId("tbp_declined_abort_rsp_filter", participantId));
            }
            if (!doesTranProfileFilterExist(concatParticipantId("tbp_declined", participantId),
                    concatParticipantId("tbp_declined_rsp_filter", participantId)))
            {
                updateDB("INSERT INTO tm_tran_profile_filters (profile, profile_filter) VALUES(?, ?)",
                        concatParticipantId("tbp_declined", participantId),
                        concatParticipantId("tbp_declined_rsp_filter", participantId));
            }
            if (!doesTranProfileFilterRuleExist(concatParticipantId("tbp_declined_abort_rsp_rule", participantId)))
            {
                // Rules start with null plugin_params and exclude "0"; processDeclinedRspCodes
                // fills the parameters later in the same run when the category is enabled.
                updateDB("INSERT INTO tm_tran_prfl_filter_rules (rule_name, profile_filter, plugin, plugin_params, exclude) VALUES(?, ?, ?, ?, ?)",
                        concatParticipantId("tbp_declined_abort_rsp_rule", participantId),
                        concatParticipantId("tbp_declined_abort_rsp_filter", participantId), "TRAN PROFILE:Transaction Record", null, "0");
            }
            if (!doesTranProfileFilterRuleExist(concatParticipantId("tbp_declined_req_rsp_rule", participantId)))
            {
                updateDB("INSERT INTO tm_tran_prfl_filter_rules (rule_name, profile_filter, plugin, plugin_params, exclude) VALUES(?, ?, ?, ?, ?)",
                        concatParticipantId("tbp_declined_req_rsp_rule", participantId),
                        concatParticipantId("tbp_declined_rsp_filter", participantId), "TRAN PROFILE:Transaction Record", null, "0");
            }

            System.out.println("INFO: Setting up Exception Categories");
            // Only categories missing for this participant are inserted here; existing rows are
            // left for processExceptionCategories to update.
            for (String exceptionCat : exceptionCategories.keySet())
            {
                if (!doesExceptionCategoryExist(exceptionCat, participantId))
                {
                    insertExceptionCategory(exceptionCat, participantId, exceptionCategories.get(exceptionCat));
                }
            }
        }

        System.out.println("INFO: Processing Exception Categories");
        // Runs with or without a participant. Every category in the file gets its secure value
        // rewritten from its current profile and the new status.
        processExceptionCategories(exceptionCategories, participantId);

        System.out.println("INFO: Processing Declined Response Codes");
        // Runs after the category update, so isDeclinedResponseCategoryEnabled reads the secure
        // value that was just written, not the one from before this run.
        processDeclinedRspCodes(declinedRspCodes, participantId);
    }

    /**
     * Appends "_" and the id when one is given: ("tbp_declined", 7) gives "tbp_declined_7", and
     * ("tbp_declined", null) gives "tbp_declined" unchanged.
     */
    private String concatParticipantId(String value, Integer participantId)
    {
        if (participantId != null)
        {
            return value + "_" + participantId.toString();
        }
        return value;
    }

    /**
     * processExceptionCategories
     * 
     * @param exceptionCategories
     * @throws SQLException
     * @throws Exception
     */
    private void processExceptionCategories(HashMap<String, String> exceptionCategories, Integer participantId)
            throws SQLException, Exception
    {
        // update the secure value of each exception category in the table
        for (String categoryName : exceptionCategories.keySet())
        {
            // Throws when no row exists, which stops the loop. Each earlier update was a separate
            // updateDB call with its own commit call, so categories handled before the failure
            // keep their new values.
            String profileName = retrieveProfileName(categoryName, participantId);
            String status = exceptionCategories.get(categoryName);
            // The profile stored in the row feeds the key, so the value written here matches the
            // one that initExceptionCategories and isDeclinedResponseCategoryEnabled recompute.
            String secureValue = generateExceptionCategorySecureValue(profileName, categoryName, status, participantId);

            System.out.println("INFO: Updating exception category '" + categoryName + "' state to " + status + ".");
            updateExceptionCategory(profileName, categoryName, secureValue, participantId);
        }
    }

    /**
     * retrieveProfileName
     * 
     * @param categoryName
     * @return
     * @throws SQLException
     */
    private String retrieveProfileName(String categoryName, Integer participantId) throws SQLException
    {
        String result = null;
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            cn = JdbcManager.getDefaultConnection();
            // SQL "= ?" bound to null matches nothing, so the no-participant case needs its own IS
            // NULL query.
            if (participantId != null)
            {
                stmt = cn.prepareStatement("SELECT profile FROM tbp_exception_categories "
                        + "WHERE category = ? and participant_id = ?");
                stmt.setString(1, categoryName);
                stmt.setInt(2, participantId);
            }
            else
            {
                stmt = cn.prepareStatement("SELECT profile FROM tbp_exception_categories "
                        + "WHERE category = ? and participant_id IS NULL");
                stmt.setString(1, categoryName);
            }
            rs = stmt.executeQuery();
            // Only the first row is read; if several rows match, which one is returned depends on
            // the database.
            if (rs.next())
            {
                result = rs.getString(1);
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Null here means either no matching row or a row whose profile column is null; both stop
        // the run.
        if (result == null)
        {
            throw new XInvalidInput("Could not find a valid profile name for the given exception category (" + categoryName + "). "
                    + "Please ensure the correct exception categories are specified in the input response file.");
        }
        return result;
    }

    /**
     * generateExceptionCategorySecureValue
     * 
     * @param profile
     * @param category
     * @param status
     * @return
     * @throws Exception
     */
    private String generateExceptionCategorySecureValue(String profile, String category, String status, Integer participantId)
            throws Exception
    {
        // compute the HMAC hash value & base64 encode
        String password = (participantId != null ? participantId : "") + category + profile;
        // The key text is the three values joined without separators. Participant 7, category
        // "DCC" and profile "tbp_dcc" give "7DCCtbp_dcc"; with no participant it is "DCCtbp_dcc".
        Key key = belvidor.realtime.sdk.ipc.SecurityManager.generatePBEKey(password);
        // Only the status text is hashed. Each (participant, category, profile) key therefore
        // yields exactly two possible values, one for "enabled" and one for "disabled", and
        // readers compare the stored value against both.
        return Base64.byteArrayToBase64(securityManager.hash(key, Transform.getData(status),
                belvidor.realtime.sdk.ipc.SecurityManager.DigestAlgorithm.HMAC_SHA256));
    }

    /**
     * updateExceptionCategory
     * 
     * @param profileName
     * @param categoryName
     * @param secureValue
     * @throws SQLException
     */
    private void updateExceptionCategory(String profileName, String categoryName, String secureValue, Integer participantId)
            throws SQLException
    {
        // As with the reads, a missing participant needs IS NULL, because "= ?" bound to null
        // would update no rows.
        if (participantId != null)
        {
            updateDB("UPDATE tbp_exception_categories SET secure_value = ? "
                    + "WHERE profile = ? AND category = ? AND participant_id = ?", secureValue, 
                    profileName, categoryName, participantId.toString());
        }
        else
        {
            updateDB("UPDATE tbp_exception_categories SET secure_value = ? " + "WHERE profile = ? AND category = ? AND participant_id IS NULL",
                    secureValue, profileName, categoryName);
        }
    }

    /**
     * isValidDeclinedRspCode
     * 
     * @param rspCode
     * @return
     */
    private boolean isValidDeclinedRspCode(String rspCode)
    {
        // A code passes only if Validator.isValidAn accepts it, it has exactly two characters and
        // Iso8583.RspCode.isApprove returns false. "5" and "051" fail on length alone.
        boolean isValidDeclinedRspCode = Validator.isValidAn(rspCode) && (rspCode.length() == 2) && !Iso8583.RspCode.isApprove(rspCode);
        return isValidDeclinedRspCode;
    }

    /**
     * processDeclinedRspCodes
     * 
     * @param declinedRspCodes
     * @throws Exception
     */
    private void processDeclinedRspCodes(List<String> declinedRspCodes, Integer participantId) throws Exception
    {
        // The state is read back from the database, not from the file. A file that leaves out the
        // Declined Response category still has its codes applied if the stored value says enabled.
        if (isDeclinedResponseCategoryEnabled(participantId))
        {
            // Enabled with no codes in this file leaves the existing rule parameters as they are.
            if ((declinedRspCodes != null) && (declinedRspCodes.size() > 0))
            {
                updateDeclinedRspCodes(declinedRspCodes, participantId);
            }
        }
        else
        {
            if ((declinedRspCodes != null) && (declinedRspCodes.size() > 0))
            {
                System.out.println("INFO: Ignoring configured declined response codes since the '"
                        + ExceptionCategories.DECLINED_RESPONSE + "' exception category is currently disabled.");
            }

            // Whenever the category is not enabled, the parameters are cleared, even if this file
            // configured no codes.
            removeDeclinedRspCodes(participantId);
        }
    }

    /**
     * isDeclinedResponseCategoryEnabled
     * 
     * @return
     * @throws Exception
     */
    private boolean isDeclinedResponseCategoryEnabled(Integer participantId) throws Exception
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String secureValue = null;
        String profile = null;

        try
        {
            cn = JdbcManager.getRealtimeConnection();
            // A separate IS NULL query is needed for the same reason as in retrieveProfileName.
            if (participantId != null)
            {
                stmt = cn.prepareStatement("SELECT profile, secure_value FROM tbp_exception_categories "
                        + "WHERE category = ? AND participant_id = ? ");
                stmt.setString(1, ExceptionCategories.DECLINED_RESPONSE);
                stmt.setInt(2, participantId);
            }
            else
            {
                stmt = cn.prepareStatement("SELECT profile, secure_value FROM tbp_exception_categories "
                        + "WHERE category = ? AND participant_id IS NULL");
                stmt.setString(1, ExceptionCategories.DECLINED_RESPONSE);
            }
            rs = stmt.executeQuery();
            // With no matching row, profile and secureValue stay null. Both hashes then differ
            // from a null secureValue, because equals(null) is false, and the method returns
            // false.
            if (rs.next())
            {
                profile = rs.getString(1);
                secureValue = rs.getString(2);
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        // Both candidate hashes use the row's own profile, so a stored value made with another
        // profile or participant matches neither.
        String enabledHash = generateExceptionCategorySecureValue(profile, ExceptionCategories.DECLINED_RESPONSE,
                ExceptionCategoryStatus.ENABLED, participantId);
        String disabledHash = generateExceptionCategorySecureValue(profile, ExceptionCategories.DECLINED_RESPONSE,
                ExceptionCategoryStatus.DISABLED, participantId);

        // Only an exact match with the enabled hash counts as enabled.
        if (enabledHash.equals(secureValue))
        {
            return true;
        }
        else if (disabledHash.equals(secureValue))
        {
            return false;
        }
        else
        {
            return false;
        }
    }

    /**
     * updateDeclinedRspCodes
     * 
     * @param declinedRspCodes
     * @throws SQLException
     */
    private void updateDeclinedRspCodes(List<String> declinedRspCodes, Integer participantId) throws SQLException
    {
        // Both rules get the same target list under different field ids. For codes 05 and 51 the
        // abort rule receives
        // "<FieldMatchParams><FieldID>AbortRspCode</FieldID><TargetValue>05</TargetValue><TargetValue>51</TargetValue></FieldMatchParams>".
        StringBuilder rspCodeReqRspParams = new StringBuilder("<FieldMatchParams><FieldID>RspCodeReqRsp</FieldID>");
        StringBuilder abortRspCodeParams = new StringBuilder("<FieldMatchParams><FieldID>AbortRspCode</FieldID>");
        for (String rspCode : declinedRspCodes)
        {
            String target = "<TargetValue>" + rspCode + "</TargetValue>";
            rspCodeReqRspParams.append(target);
            abortRspCodeParams.append(target);
        }
        // The closing tag is appended once, after every code, so an empty list would give a
        // FieldMatchParams element holding only the FieldID.
        rspCodeReqRspParams.append("</FieldMatchParams>");
        abortRspCodeParams.append("</FieldMatchParams>");

        // declined abort response rule
        updateDB("UPDATE tm_tran_prfl_filter_rules SET plugin_params = ? WHERE rule_name = ?", abortRspCodeParams.toString(),
                concatParticipantId("tbp_declined_abort_rsp_rule", participantId));

        // declined request/response rule
        updateDB("UPDATE tm_tran_prfl_filter_rules SET plugin_params = ? WHERE rule_name = ?", rspCodeReqRspParams.toString(),
                concatParticipantId("tbp_declined_req_rsp_rule", participantId));
    }

    /**
     * removeDeclinedRspCodes
     * 
     * @throws SQLException
     */
    private void removeDeclinedRspCodes(Integer participantId) throws SQLException
    {
        updateDB("UPDATE tm_tran_prfl_filter_rules SET plugin_params = NULL " + "WHERE rule_name = '" 
                + concatParticipantId("tbp_declined_abort_rsp_rule", participantId)
                + "' " + "OR rule_name = '" +  concatParticipantId("tbp_declined_req_rsp_rule", participantId) + "' ");
    }

    /**
     * validateReport
     * 
     * @param file
     * @throws Exception
     */
    private void validateReport(File file) throws Exception
    {
        // compute the hash value of the HTML file
        String calculatedFileHash = computeReportFileHash(file);

        // get existing hash value from file
        String extractedFileHash = getExistingFileHash(file);

        // When the file has no hash line, extractedFileHash is null, equals is false and the
        // tampering message is printed. Either outcome is only printed and does not change the
        // exit status.
        if (!calculatedFileHash.equals(extractedFileHash))
        {
            System.out.println("ERROR: The Transaction Volume Report appears to have been tampered with.");
        }
        else
        {
            System.out.println("SUCCESS: Transaction Volume Report was successfully validated.");
        }
    }

    /**
     * computeReportFileHash
     * 
     * @param file
     * @return
     * @throws Exception
     */
    private String computeReportFileHash(File file) throws Exception
    {
        BufferedReader fileReader = null;

        try
        {
            // read every line of the HTML file except the hash line into a string
            StringBuffer contents = new StringBuffer();
            fileReader = new BufferedReader(new FileReader(file));
            // readLine drops line terminators and lines are appended with nothing between them.
            // The hash therefore ignores line-ending style and where lines break: "ab" on one line
            // hashes the same as "a" and "b" on two.
            for (String line = fileReader.readLine(); line != null; line = fileReader.readLine())
            {
                // contents of the file without inclusion of the meta name tag
                if (!line.startsWith(META_HASH_PREFIX))
                {
                    contents.append(line);
                }
            }
            fileReader.close();

            // The key comes from the file name alone, without its directory. Renaming the report
            // changes the key and makes validation fail, while moving it to another directory does
            // not.
            String password = file.getName();
            Key key = belvidor.realtime.sdk.ipc.SecurityManager.generatePBEKey(password);
            return Base64.byteArrayToBase64(securityManager.hash(key, Transform.getData(contents.toString()),
                    belvidor.realtime.sdk.ipc.SecurityManager.DigestAlgorithm.HMAC_SHA256));

        }
        finally
        {
            if (fileReader != null)
            {
                fileReader.close();
            }
        }
    }

    /**
     * getExistingFileHash
     * 
     * @param file
     * @return
     * @throws Exception
     */
    private String getExistingFileHash(File file) throws Exception
    {
        String fileHash = null;
        BufferedReader fileReader = null;

        try
        {
            // loop over the lines in the HTML file until you find the hash value
            fileReader = new BufferedReader(new FileReader(file));
            for (String line = fileReader.readLine(); line != null; line = fileReader.readLine())
            {
                // When several lines match, the last one wins.
                if (line.startsWith(META_HASH_PREFIX))
                {
                    // META_HASH_PREFIX & the last two characters stripped
                    fileHash = line.substring(line.indexOf(META_HASH_PREFIX) + META_HASH_PREFIX.length(), line.length() - 2);
                }
            }
            fileReader.close();
        }
        finally
        {
            if (fileReader != null)
            {
                fileReader.close();
            }
        }

        return fileHash;
    }

    /**
     * updateDB
     * 
     * @param query
     * @param params
     * @throws SQLException
     */
    private void updateDB(String query, String... params) throws SQLException
    {
        // Each call opens its own connection and calls commit on its own, so a run's writes are
        // not grouped into one transaction.
        Connection cn = null;
        PreparedStatement stmt = null;

        try
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement(query);

            // add parameters if available
            if (params != null)
            {
                int index = 1;
                for (String param : params)
                {
                    // Every parameter is bound with setString, in argument order, starting at
                    // index 1.
                    stmt.setString(index++, param);
                }
            }
            stmt.executeUpdate();
            JdbcManager.commit(cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt);
        }
    }

    /**
     * queryExistance
     * 
     * @param query
     * @param params
     * @return
     * @throws SQLException
     */
    private boolean queryExistance(String query, String... params) throws SQLException
    {
        // True if the query returns at least one row; the column values themselves are never read.
        boolean exists = false;

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareStatement(query);

            if (params != null)
            {
                int index = 1;
                for (String param : params)
                {
                    stmt.setString(index++, param);
                }
            }

            rs = stmt.executeQuery();
            if (rs.next())
            {
                exists = true;
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return exists;
    }

    /**
     * getParticipantId
     * 
     * @param participantName
     * @return
     * @throws SQLException
     */
    private Integer getParticipantId(String participantName) throws SQLException
    {
        // Returns the id of the first matching row, or null when no participant has that exact
        // name.
        Integer returnValue = null;

        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            cn = JdbcManager.getDefaultConnection();
            stmt = cn.prepareStatement("SELECT participant_id, participant_name FROM participant WHERE participant_name = ?");
            stmt.setString(1, participantName);

            rs = stmt.executeQuery();
            if (rs.next())
            {
                // participant_id is read with getInt, so a matching row always yields a number and
                // never null.
                returnValue = rs.getInt(1);
            }
            JdbcManager.commit(cn, stmt, rs);
        }
        finally
        {
            JdbcManager.cleanup(cn, stmt, rs);
        }

        return returnValue;
    }

    /**
     * doesTranProfileFilterRuleExist
     * 
     * @param ruleName
     * @return
     * @throws SQLException
     */
    private boolean doesTranProfileFilterRuleExist(String ruleName) throws SQLException
    {
        // Matches on rule name alone, so a rule of that name under any filter counts as existing.
        return queryExistance("SELECT rule_name FROM tm_tran_prfl_filter_rules WHERE rule_name = ?", ruleName);
    }

    /**
     * doesTranProfileExist
     * 
     * @param profileName
     * @return
     * @throws SQLException
     */
    private boolean doesTranProfileExist(String profileName) throws SQLException
    {
        return queryExistance("SELECT profile FROM tm_tran_profiles WHERE profile = ?", profileName);
    }

    /**
     * doesTranProfileFilterExist
     * 
     * @param profileName
     * @param profileFilter
     * @return
     * @throws SQLException
     */
    private boolean doesTranProfileFilterExist(String profileName, String profileFilter) throws SQLException
    {
        // Both columns must match; the same filter linked to another profile does not count.
        return queryExistance("SELECT profile, profile_filter FROM tm_tran_profile_filters "
                + "WHERE profile = ? AND profile_filter = ?", profileName, profileFilter);
    }

    /**
     * doesExceptionCategoryExist
     * 
     * @param exceptionCategory
     * @param participantId
     * @return
     * @throws SQLException
     */
    private boolean doesExceptionCategoryExist(String exceptionCategory, Integer participantId) throws SQLException
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Chooses the IS NULL query when there is no participant, matching how the update methods
        // pick their rows.
        if (participantId != null)
        {
            return queryExistance("SELECT category, profile, participant_id FROM tbp_exception_categories "
                    + "WHERE category = ? AND participant_id = ?", exceptionCategory, participantId.toString());
        }
        else
        {
            return queryExistance("SELECT category, profile, participant_id FROM tbp_exception_categories "
                    + "WHERE category = ? AND participant_id IS NULL", exceptionCategory);
        }
    }

    /**
     * insertExceptionCategory
     * 
     * @param exceptionCategory
     * @param status
     * @throws Exception
     */
    private void insertExceptionCategory(String exceptionCategory, Integer participantId, String status) throws Exception
    {
        Connection cn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // determine the priority, profile & description to use
        Integer priority = null;
        String category = null;
        String profile = null;
        String description = null;

        // A switch on a String compares with equals, so the label must match the category name
        // exactly, case included.
        switch (exceptionCategory)
        {
            case ExceptionCategories.ADMINISTRATIVE:
                profile = "tbp_administrative";
                description = "Administrative transactions.";
                priority = new Integer(1400);
                break;
            case ExceptionCategories.DCC:
                profile = "tbp_dcc";
                description = "Dynamic Currency Conversion (DCC) transactions.";
                priority = new Integer(500);
                break;
            case ExceptionCategories.DECLINED_RESPONSE:
                // Only Declined Response gets a per-participant profile, which matches the profile
                // created in parseExceptionCategoriesFromFile. Every other category uses one
                // profile name shared by all participants.
                if (participantId != null){
                    profile = concatParticipantId("tbp_declined", participantId);
                } else {
                    profile =  "tbp_declined";
                }
                description = "Transactions that have been declined with the configured decline response code(s).";
                priority = new Integer(400);
                break;
            case ExceptionCategories.ESE_PROVISIONING:
                profile = "tbp_ese_provisioning";
                description = "eSE Provisioning transactions e.g. Apple Pay.";
                priority = new Integer(800);
                break;
            case ExceptionCategories.FILE_UPDATE:
                profile = "tbp_file_update";
                description = "File Update transactions.";
                priority = new Integer(1100);
                break;
            case ExceptionCategories.NETWORK_MGMT:
                profile = "tbp_network_mgmt";
                description = "Network Management transactions.";
                priority = new Integer(1500);
                break;
            case ExceptionCategories.PERSON_TO_PERSON:
                profile = "tbp_person_to_person";
                description = "Person-to-Person (P2P) transactions.";
                priority = new Integer(900);
                break;
            case ExceptionCategories.POSTCARD_AA:
                profile = "tbp_postcard_aa";
                description = "Belvidor PostCard Active/Active notification advice messages.";
                priority = new Integer(200);
                break;
            case ExceptionCategories.REAL_TIME_RISK_ANALYSIS:
                profile = "tbp_risk_analysis";
                description = "Real-time Risk Analysis transactions.";
                priority = new Integer(600);
                break;
            case ExceptionCategories.RECONCILIATION:
                profile = "tbp_reconciliation";
                description = "Reconciliation transactions.";
                priority = new Integer(1200);
                break;
            case ExceptionCategories.RESUBMIT:
                profile = "tbp_resubmit";
                description = "Resubmitted transactions.";
                priority = new Integer(300);
                break;
            case ExceptionCategories.REVERSAL:
                profile = "tbp_reversal";
                description = "Reversal transactions.";
                priority = new Integer(1300);
                break;
            case ExceptionCategories.SAME_DAY_COMPLETION:
                profile = "tbp_same_day_completion";
                description = "Financial completions processed on the same settlement day as the authorization.";
                priority = new Integer(700);
                break;
            case ExceptionCategories.SPLIT_SINK:
                profile = "tbp_split_sink";
                description = "Transactions injected by split-sink node interfaces.";
                priority = new Integer(1000);
                break;
            case ExceptionCategories.SYS_MALFUNCTION:
                profile = "tbp_system_malfunction";
                description = "Transactions that experienced a system malfunction.";
                priority = new Integer(100);
                break;
            case ExceptionCategories.LINKED_ACC_INQUIRY:
                profile = "tbp_linked_account_inquiry";
                description = "Linked Account Inquiry.";
                priority = new Integer(1600);
                break;
            case ExceptionCategories.SAME_DAY_TRAN_ADV_FOR_TRAN_REQ:
                profile = "tbp_same_day_tran_adv_for_tran_req";
                description = "Financial Transaction completions processed on the same settlement day as the Transaction Request.";
                priority = new Integer(1700);
                break;
            default:
                break;
        }

        updateDB("INSERT INTO tbp_exception_categories "
                + "(priority, category, profile, description, secure_value, participant_id) VALUES(?, ?, ?, ?, ?, ?)", priority.toString(),
                exceptionCategory, profile, description, generateExceptionCategorySecureValue(profile, category, status, participantId),
                participantId.toString());
    }

    /**
     * Defines the operations that this tool can perform
     */
    public static class Operation
    {
        /** Defines the updateExceptionCategories operation */
        public static final String UPDATE_EXCEPTION_CATEGORIES = "UpdateExceptions";

        /** Defines the validateReport operation */
        public static final String VALIDATE_REPORT_FILE = "ValidateReport";
    }

    /**
     * Defines the various exception categories that we support
     */
    public static class ExceptionCategories
    {
        /**
         * These values are matched against both the file's property names and the database
         * category column, and they serve as switch labels. Changing one changes which file key
         * and which stored row it refers to.
         */
        public static final String SYS_MALFUNCTION = "System Malfunction";
        public static final String DECLINED_RESPONSE = "Declined Response";
        public static final String POSTCARD_AA = "PostCard Active/Active";
        public static final String RESUBMIT = "Resubmit";
        public static final String DCC = "DCC";
        public static final String REAL_TIME_RISK_ANALYSIS = "Real-time Risk Analysis";
        public static final String SAME_DAY_COMPLETION = "Same Day Completion";
        public static final String ESE_PROVISIONING = "eSE Provisioning";
        public static final String PERSON_TO_PERSON = "Person-to-Person";
        public static final String SPLIT_SINK = "Split-sink";
        public static final String FILE_UPDATE = "File Update";
        public static final String RECONCILIATION = "Reconciliation";
        public static final String REVERSAL = "Reversal";
        public static final String ADMINISTRATIVE = "Administrative";
        public static final String NETWORK_MGMT = "Network Management";
        public static final String LINKED_ACC_INQUIRY = "Linked Account Inquiry";
        public static final String SAME_DAY_TRAN_ADV_FOR_TRAN_REQ = "Same Day Transaction Advice For Transaction Request";
    }

    /**
     * ConfigProperties
     */
    public static class ConfigProperties
    {
        /**
         * These are the exact key texts in the input file. The codes key is compared with case,
         * the participant key without case.
         */
        public static final String DECLINED_RESPONSE_CODES = "Declined Response Codes";
        public static final String PARTICIPANT_NAME = "Participant Name";
    }

    /**
     * These lowercase words are the data that gets hashed into secure_value. Changing either one
     * would make every stored value match neither status.
     */
    public static class ExceptionCategoryStatus
    {
        public static final String ENABLED = "enabled";
        public static final String DISABLED = "disabled";
    }
}
