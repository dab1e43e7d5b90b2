/*
 * Links account profiles to the transaction types they permit. refresh reads profile and type name
 * pairs from the cp_get_allowed_trans procedure and looks up each profile in the table built by
 * AccountProfile.refresh, so it must run after that. It stores each link in the returned table
 * under a "profile:type" key and also registers it on the profile through addAllowedTransaction,
 * which is the table AccountProfile.isTransactionAllowed consults.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 * Allowed transaction class.
 */
class AllowedTransaction {
   private AccountProfile  acct_profile;
   private String tran_type;

   private AllowedTransaction(final AccountProfile acct_profile, final String tran_type) {
      this.acct_profile = acct_profile;
      this.tran_type    = tran_type;
   }

   /**
    * Return a key made up of the account profile name and transaction type, separated by a colon.
    * @param acct_profile_name
    * @param transaction_type
    * @return a key for the transactions table.
    */
   static String getKey(final String acct_profile_name, final String transaction_type) {
      // For example profile "P1" and type "01" give the key "P1:01".
      return acct_profile_name + ":" + transaction_type;
   }

   /**
    * @return The transaction type.
    */
   String getTransactionType() {
      return this.tran_type;
   }

   static CaselessHashtable refresh(final Connection cn, final CaselessHashtable acct_profiles) throws SQLException {
      CallableStatement stmt = null;
      ResultSet rs = null;
      final CaselessHashtable transactions_table = new CaselessHashtable();
      AccountProfile acct_profile = null;
      AllowedTransaction allowed_tran = null;
      String acct_profile_name = null;
      String transaction_type = null;

      try {
         stmt = cn.prepareCall("{call cp_get_allowed_trans}");

         if (stmt.execute()) {
            rs = stmt.getResultSet();

            while ( rs.next() ) {
               acct_profile_name = rs.getString(1);
               transaction_type  = rs.getString(2);
               // acct_profiles must contain every profile name the procedure returns, since the
               // result is used right away below.
               acct_profile      = (AccountProfile)acct_profiles.get(acct_profile_name);
               allowed_tran      = new AllowedTransaction(acct_profile, transaction_type);

               transactions_table.put(getKey(acct_profile_name, transaction_type), allowed_tran);
               // The profile's own table is keyed by transaction type alone, so a repeated row for
               // the same pair simply replaces the earlier entry there and in the returned table.
               acct_profile.addAllowedTransaction(transaction_type, allowed_tran);
            }
         }

         return transactions_table;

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
