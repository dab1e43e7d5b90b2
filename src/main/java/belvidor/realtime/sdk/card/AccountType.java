/*
 * Maps account type codes to their names, loading every code and name pair from the
 * cp_get_account_types procedure into a fresh table keyed by code.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 * Account Type class.
 */
class AccountType {
   String                        account_type_name = "";
   String 				         account_type 		= "";

   private AccountType(final String account_type, final String account_type_name) {
      this.account_type       = account_type;
      this.account_type_name  = account_type_name;
   }

   /**
    * @return The account type name.
    */
   String getAccountTypeName() {
      return this.account_type_name;
   }

   /**
    * @return The account type code.
    */
   String getAccountTypeCode() {
      return this.account_type;
   }

   /**
    * Column 1 is the name and column 2 the code, while the constructor takes the code first. A
    * repeated code keeps only the last row's name, and an empty table is returned if execute
    * reports no result set.
    */
   static CaselessHashtable refresh(final Connection cn) throws SQLException {
      CallableStatement stmt = null;
      ResultSet rs = null;
      final CaselessHashtable account_type_table = new CaselessHashtable();
      String 		account_type_name = null;
      String 		account_type = null;

      try {
         stmt = cn.prepareCall("{call cp_get_account_types}");

         if (stmt.execute()) {
            rs = stmt.getResultSet();

            while (rs.next()) {
               account_type_name = rs.getString(1);
               account_type = rs.getString(2);

               // Keyed by code, and AccountProfile.refresh looks up each profile's type column in
               // this table.
               account_type_table.put(account_type, new AccountType(account_type, account_type_name));
            }
         }

         return account_type_table;

      } finally {
         if (rs != null) {
            rs.close();
         }

         if (stmt != null) {
            stmt.close();
         }
      }
   }
}
