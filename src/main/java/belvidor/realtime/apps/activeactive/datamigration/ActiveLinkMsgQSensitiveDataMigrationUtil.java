package belvidor.realtime.apps.activeactive.datamigration;

import belvidor.realtime.sdk.datamigration.CmdLineSensitiveDataMigrationUtil;
import belvidor.realtime.sdk.datamigration.XInvalidCommandLine;
import belvidor.realtime.sdk.datamigration.transformer.ATransformer;
import belvidor.realtime.sdk.util.XInvalidCommandlineArg;

/**
 * Command line tool that migrates the encrypted short_data and long_data columns of aa_msg_q,
 * using message_nr as the row key.
 */
public class ActiveLinkMsgQSensitiveDataMigrationUtil extends CmdLineSensitiveDataMigrationUtil
{
  protected ActiveLinkMsgQSensitiveDataMigrationUtil(String[] args) throws Exception
  {
    // Supplies one transformer per column, in the same order as the column names.
    super("aa_msg_q","message_nr",new String[]{"short_data","long_data"},new ATransformer[]{new ActiveLinkMessageQueueDataTransformer(getSecurityManager()),new ActiveLinkMessageQueueDataTransformer(getSecurityManager())});
  }

  public static void main (String[] args)
  {
    try
    {
      ActiveLinkMsgQSensitiveDataMigrationUtil migrator = new ActiveLinkMsgQSensitiveDataMigrationUtil(args);
      migrator.parseCommandLineArgs(args);
      
      // Validation runs before doMigration so that bad settings stop the tool before any row is
      // rewritten.
      migrator.performPreMigrationValidation();
      
      migrator.doMigration();
    }
    catch (XInvalidCommandlineArg xicla)
    {
      System.out.println(xicla);
      System.exit(1);
    }
    catch (XInvalidCommandLine xicl)
    {
      System.out.println(xicl);
      System.exit(1);
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      System.exit(1);
    }
    finally
    {
      // The security manager is closed on every path, including after the exits that follow a
      // failure.
      closeSecurityManager();
    }
  }
}
