/*
 * Warning message screen that appears only when the configured data source lists SAPs whose
 * protocol codes fall in a fixed unsupported set. init requires a data source and sets the text
 * with an empty placeholder. shouldShow runs the query, and when any SAP matches it rebuilds the
 * text with their names. When none match, it hides the screen.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class LegacyCommProtocolScreen extends MessageScreen {
   /**
    * Holds only the most recent data source passed to addDataSource.
    */
   private DataSource datasource = null;

   public void addDataSource(DataSource datasource) {
      this.datasource = datasource;
   }

   @Override
   public void init() {
      if (datasource == null)
         throw new InstallException(this, "A nested \"datasource\" is required for the \"legacycommprotocol\" screen.", 1);

      setTitle(Messages.getString("LegacyCommProtocolScreen.Title"));
      setMessage(Messages.getString("LegacyCommProtocolScreen.Message"));
      // The SAP list is not known yet, so the text starts with an empty placeholder that
      // shouldShow fills in later.
      setText(Messages.getString("LegacyCommProtocolScreen.Text", ""));
      setSeverity("warning");
   }

   @Override
   public boolean shouldShow() {
      if (!super.shouldShow())
         return false;

      String sap_names = getLegacySaps();
      // An empty string means no SAP uses an unsupported protocol, and the screen is skipped.
      if (sap_names.length() > 0) {
         setText(Messages.getString("LegacyCommProtocolScreen.Text", sap_names));
         return true;
      } else
         return false;
   }

   protected String getLegacySaps() {
      Connection cn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList saps = new ArrayList();

      try {
         cn = datasource.getConnection();

         // Reads every row of node_saps and filters the rows in Java through
         // isUnsupportedProtocol.
         stmt = cn.prepareStatement("SELECT sap,protocol FROM node_saps");

         rs = stmt.executeQuery();
         while (rs.next()) {
            String sap = rs.getString(1);
            int protocol = rs.getInt(2);

            if (isUnsupportedProtocol(protocol))
               saps.add(sap);
         }

         rs.close();
         stmt.close();
         cn.close();
         // cn is set to null after closing, so the finally block does not close the connection a
         // second time.
         cn = null;
      } catch (SQLException e) {
         // A query failure propagates out of shouldShow as an InstallException instead of simply
         // hiding the screen.
         throw new InstallException("Unable to access the existing SAPs.", 1, e);
      } finally {
         try {
            if (stmt != null)
               stmt.close();
            if (cn != null)
               cn.close();
         } catch (SQLException e) {
         }
      }

      // Joins the names with "; " and ends with a period. For example, SAPs A and B give "A; B.",
      // one SAP A gives "A.", and none gives "".
      String sap_names = "";
      for (int i = 0; i < saps.size(); i++) {
         sap_names += saps.get(i).toString();
         if (i < saps.size() - 1)
            sap_names += "; ";
         else
            sap_names += ".";
      }

      return sap_names;
   }

   /**
    * Returns true only for the listed codes and false for every other value.
    */
   protected boolean isUnsupportedProtocol(int protocol) {
      switch (protocol) {
         case 1:
         case 2:
         case 5:
         case 7:
         case 8:
         case 9:
         case 14:
         case 21:
            return true;
         default:
            return false;
      }
   }
}
