/*
 * Sets up migration of tm_ui_functions_to_tm rows keyed by function_nr. The pan column goes
 * through a PAN transformer given the prefix "E". function_data goes through
 * UIFunctionDataTransformer, which encrypts only the text between the first comma and a trailing
 * ",1". main parses the arguments, validates, then migrates; any failure is printed and ends the
 * process with status 1.
 */
package belvidor.realtime.apps.tranmgr.datamigration;

import belvidor.realtime.sdk.datamigration.CmdLineSensitiveDataMigrationUtil;
import belvidor.realtime.sdk.datamigration.XInvalidCommandLine;
import belvidor.realtime.sdk.datamigration.transformer.ATransformer;
import belvidor.realtime.sdk.datamigration.transformer.PrefixedEncryptedPanTransformer;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

public class UIFunctionSensitiveDataMigrationUtil extends CmdLineSensitiveDataMigrationUtil {

    protected UIFunctionSensitiveDataMigrationUtil(String[] args) throws Exception {
        // Column names and transformers pair by index, so reordering one array without the other
        // applies the wrong transformer.
        super("tm_ui_functions_to_tm",
              "function_nr",
              new String[] { "pan", "function_data" },
              new ATransformer[] { new PrefixedEncryptedPanTransformer(getSecurityManager(), "E"),
                                   new UIFunctionDataTransformer(getSecurityManager()) });
    }

    public static void main(String[] args) {

        try {
            UIFunctionSensitiveDataMigrationUtil migrator = new UIFunctionSensitiveDataMigrationUtil(args);
            migrator.parseCommandLineArgs(args);
            migrator.performPreMigrationValidation();
            migrator.doMigration();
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
            closeSecurityManager();
        }
    }
}
