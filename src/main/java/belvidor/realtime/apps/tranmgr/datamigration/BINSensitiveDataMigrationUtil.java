package belvidor.realtime.apps.tranmgr.datamigration;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import belvidor.realtime.sdk.datamigration.CmdLineSensitiveDataMigrationUtil;
import belvidor.realtime.sdk.datamigration.XDataMigrationException;
import belvidor.realtime.sdk.datamigration.XInvalidCommandLine;
import belvidor.realtime.sdk.datamigration.transformer.ATransformer;
import belvidor.realtime.sdk.datamigration.transformer.BinClearToEncryptedTransformer;
import belvidor.realtime.sdk.datamigration.transformer.BinEncryptedToClearTransformer;
import belvidor.realtime.sdk.datamigration.transformer.BinEncryptedTransformer;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.CommandLineArgs;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

/**
 * Utility class to migrate BINs to comply with PCI-DSS standards. This class migrates BINs longer than 6 digits to
 * their encrypted form, reverts encrypted BINs to their original values, and rotates the key for encrypted BINs.
 */
public class BINSensitiveDataMigrationUtil extends CmdLineSensitiveDataMigrationUtil {

    /**
     * Identity column added to the table for the run and dropped when the run completes; its name
     * is also passed as the key column in the static doMigration.
     */
    private static final String MIGRATION_PROGRESS_COLUMN_NAME = "rtfw_pth_dm_progress";
    /**
     * Only selects the warning text in getWarningMessage; the transformer passed to the
     * constructor does the actual work.
     */
    private PCIMigrationOption migrate_option;

    /**
     * Create a new BIN migration utility.
     *
     * @param migrate_option The migration option. See {@link PCIMigrationOption}.
     * @param table_name The name of the table that this utility will migrate.
     * @param key_column_name The name of the table's primary key column.
     * @param column_names The names of the columns whose data is to be encrypted/decrypted/re-encrypted.
     * @param transformers An array of transformers used to affect the desired change on the given column names.
     */
    public BINSensitiveDataMigrationUtil(PCIMigrationOption migrate_option, String table_name, String key_column_name, String[] column_names, ATransformer[] transformers) {

        super(table_name, key_column_name, column_names, transformers);
        this.migrate_option = migrate_option;
    }

    /**
     * The overridden <code>doMigration</code> adds an identity column used to track migration progress before
     * migrating, and drops it again once the migration has completed.
     *
     * @throws XDataMigrationException If an exception occurred during this migration.
     */
    @Override public void doMigration() throws XDataMigrationException {

        try {
            // The progress column must exist before the base migration starts; if adding it fails,
            // no rows have been written yet.
            addMigrationIdentityColumn(getTableName());
            System.out.println();
            // If this throws, the drop below is skipped and the progress column stays on the
            // table.
            super.doMigration();
            System.out.println();
            // Runs only after a successful migration.
            dropMigrationIdentityColumn(getTableName());
        } catch (SQLException e) {
            throw new XDataMigrationException(e);
        } catch (XDataMigrationException e) {
            // Rethrown unchanged so it is not wrapped again as a generic migration failure.
            throw e;
        }
    }

    /**
     * Create an identity column on the given table to store migration progress.
     *
     * @param table_name The name of the table to add the identity column to.
     *
     * @throws SQLException If an error occurs while adding this column.
     */
    private void addMigrationIdentityColumn(String table_name) throws SQLException {

        try {
            getDatabaseStrategy(getDataSourceName()).addIdentityColumn(table_name, MIGRATION_PROGRESS_COLUMN_NAME);
        } catch (SQLException ex) {
            // We don't have to worry about cleaning up on SQLException here; if we exit, it will be before we've
            // started writing to the database, so there will be no need to clean up.
            if (checkForExistingMigration(ex)) {
                // An existing migration was detected, so the process ends with status 1 and the
                // column that run owns is left in place.
                System.exit(1);
            } else {
                // Any other failure to add the column goes to doMigration, which wraps it in
                // XDataMigrationException.
                throw ex;
            }
        }
    }

    /**
     * Drop the identity column on the given table used to store information about migration progress.
     *
     * @param table_name The name of the table to drop the identity column on.
     *
     * @throws SQLException If an error occurs while dropping this column.
     */
    private void dropMigrationIdentityColumn(String table_name) throws SQLException {

        getDatabaseStrategy(getDataSourceName()).dropIdentityColumn(table_name, MIGRATION_PROGRESS_COLUMN_NAME);
    }

    /**
     * The overridden <code>getSupportedCommandLineArgs()</code> is called so that we can add the new PCI-DSS arguments.
     *
     * @return A {@link Set} containing the string representations of all the command-line arguments supported by
     *         this utility.
     */
    @Override protected Set<String> getSupportedCommandLineArgs() {

        // A new set is built so the base class's set is never modified.
        Set<String> supported_args = new HashSet<String>();
        supported_args.addAll(super.getSupportedCommandLineArgs());
        supported_args.add(PCIMigrationOption.MIGRATE.getCmdLineArg());
        supported_args.add(PCIMigrationOption.REVERT.getCmdLineArg());
        supported_args.add(PCIMigrationOption.ROTATE_KEY.getCmdLineArg());
        return supported_args;
    }

    /**
     * Run the BIN migration.
     *
     * @param migrate_option Specifies the way in which the BINs are to be dealt with. {@link PCIMigrationOption#MIGRATE}
     *        encrypts the BINs, {@link PCIMigrationOption#REVERT} decrypts the BINs and {@link PCIMigrationOption#ROTATE_KEY}
     *        re-encrypts encrypted BINs.
     * @param transformer The transformer that will affect the desired change on all the column values.
     * @param command_line_args The array of command-line arguments passed to this main method.
     *
     * @throws Exception If an exception occurs during this migration.
     */
    private static void doMigration(PCIMigrationOption migrate_option, ATransformer transformer, String[] command_line_args) throws Exception {

        // The progress column serves as the key column here, so rows are tracked by the identity
        // values added in doMigration.
        BINSensitiveDataMigrationUtil bin_migration_util =
                new BINSensitiveDataMigrationUtil(migrate_option, "cp_bins", "rtfw_pth_dm_progress", new String[] { "bin" }, new ATransformer[] { transformer });

        // Parsing must come before validation and migration, because both depend on the parsed
        // arguments.
        bin_migration_util.parseCommandLineArgs(command_line_args);
        bin_migration_util.performPreMigrationValidation();
        bin_migration_util.doMigration();
    }

    /**
     * The overridden <code>getWarningMessage()</code> method is called so that we can warn the user of the effect
     * of the command-line options to be specified.
     *
     * @return A warning string detailing what the migration option will do.
     */
    @Override protected String getWarningMessage() {

        switch (migrate_option) {
            case MIGRATE: {
                return "By selecting the 'migrate' option, all BINs longer than 6 digits will be encrypted.\n";
            }
            case REVERT: {
                return "By selecting the 'revert' option, all encrypted BINs will be decrypted.\n";
            }
            case ROTATE_KEY: {
                return "By selecting the 'rotatekey' option, all currently encrypted BINs will be re-encrypted under the current key.\n";
            }
        }
        // Reached only if migrate_option is null-free but matches no case; the warning is then
        // empty.
        return "";
    }

    /**
     * The main method that causes the migration to take place.
     * <br/>Note that this method will call <code>System.exit(int)</code>.
     *
     * @param args The array of command-line arguments passed to this program.
     */
    public static void main(String[] args) {

        try {
            CommandLineArgs command_line_args = new CommandLineArgs(args);
            // The options are checked in the order migrate, revert, rotatekey; if several are
            // given, the first match wins and the others are ignored.
            boolean is_migration =  command_line_args.containsNamedArg(PCIMigrationOption.MIGRATE.getCmdLineArg());
            boolean is_reverting =  command_line_args.containsNamedArg(PCIMigrationOption.REVERT.getCmdLineArg());
            boolean is_rotation = command_line_args.containsNamedArg(PCIMigrationOption.ROTATE_KEY.getCmdLineArg());

            // System properties must be loaded before shouldProtectBins is read.
            SystemProperties.loadFromDatabase("Transaction Manager", true);
            boolean should_protect_bins = SystemProperties.shouldProtectBins();

            // Each option runs only when the protect_bins setting matches it: encrypt and rotate
            // need protection on, revert needs it off. Otherwise a message is printed and the
            // process exits normally.
            if (is_migration) {
                if(should_protect_bins) {
                    doMigration(PCIMigrationOption.MIGRATE, new BinClearToEncryptedTransformer(getSecurityManager()), args);
                } else {
                    System.out.println("In order to migrate BINs to a PCI DSS compliant state, the\nbelvidor.tranmgr." +
                            "protect_bins system property must be set to true or\na PCI DSS enforcing license must be present.");
                }
            } else if (is_reverting) {
                if(!should_protect_bins) {
                    doMigration(PCIMigrationOption.REVERT, new BinEncryptedToClearTransformer(getSecurityManager()), args);
                } else {
                    System.out.println("In order to revert BINs to a their clear equivalents, the\nbelvidor.tranmgr." +
                            "protect_bins system property must be set to false and\na non-PCI DSS enforcing license must be present.");
                }
            } else if (is_rotation) {
                if(should_protect_bins) {
                    doMigration(PCIMigrationOption.ROTATE_KEY, new BinEncryptedTransformer(getSecurityManager()), args);
                } else {
                    System.out.println("In order to rotate the encryption key for the current BINs,\nthe belvidor.tranmgr.protect_bins " +
                        "system property must be set to true\nor a PCI DSS enforcing license must be present.");
                }
            } else {
                System.out.println("Please specify either '" + PCIMigrationOption.ROTATE_KEY.getCmdLineArg() + "', '" +
                    PCIMigrationOption.MIGRATE.getCmdLineArg() + "' or '" + PCIMigrationOption.REVERT.getCmdLineArg() + "'.");
            }
        } catch (XInvalidCommandlineArg xicla) {
            System.out.println(xicla);
            System.exit(1);
        } catch (XInvalidCommandLine xicl) {
            System.out.println(xicl);
            System.exit(1);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        } finally {
            // Runs on every path, including after a failure, before the JVM exits.
            closeSecurityManager();
        }
    }

    /**
     * Enumeration modelling the different PCI-DSS migration options that can be applied to a table. These are
     * encryption, decryption and key rotation.
     */
    private enum PCIMigrationOption {
        MIGRATE("migrate"),
        REVERT("revert"),
        ROTATE_KEY("rotatekey");

        private String cmdline_arg;

        private PCIMigrationOption(String cmdline_arg) {
            this.cmdline_arg = cmdline_arg;
        }

        public String getCmdLineArg() {
            return cmdline_arg;
        }
    }
}
