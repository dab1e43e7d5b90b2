/*
 * Holds the settings of one account profile as read from the database, plus two per-profile
 * tables: allowed transactions keyed by transaction type and limits profiles keyed by limits
 * class. refresh builds every profile from the cp_get_account_profiles result set and returns a
 * new table keyed by profile name. It resolves each row's account type name through a table that
 * must already be loaded. The per-profile tables start empty and are filled afterwards through
 * addAllowedTransaction and addLimitsProfile, so the lookups that read them depend on those
 * loaders having run after refresh.
 */
package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import belvidor.realtime.sdk.util.CaselessHashtable;

/**
 * Account Profile class.
 */
class AccountProfile {
   private String                      acct_profile_name;
   private AccountType                 account_type;
   private byte                        intervention_processing;
   private byte                        draft_capture;
   private int                         pin_entry_requirement;
   private boolean                     card_acceptor_authorisation;
   private boolean                     signature_required;
   private boolean                     manual_pan_entry_allowed;
   private boolean                     manual_pan_standin_allowed;
   private boolean                     budget_allowed;
   private int                         min_budget;

   /**
    * Keyed by transaction type and filled only through addAllowedTransaction, so
    * isTransactionAllowed returns false for every type until allowed transactions have been
    * attached to this profile.
    */
   private CaselessHashtable           allowed_transactions_table = new CaselessHashtable();
   /**
    * Keyed by limits class and filled through addLimitsProfile; the limit getters in
    * AccountParameters treat a null from getLimitsProfile as meaning no limits record.
    */
   private CaselessHashtable           limits_profiles_table = new CaselessHashtable();

   /**
    * Private, so instances come only from refresh; manual_pan_config is a single code that sets
    * two flags in the switch below.
    */
   private AccountProfile ( final String  acct_profile
                          , final AccountType  account_type
                          , final byte intervention_processing
                          , final byte draft_capture
                          , final int pin_entry_requirement
                          , final boolean card_acceptor_authorisation
                          , final boolean signature_required
                          , final int manual_pan_config
                          , final boolean budget_allowed
                          , final int min_budget
                          ) {
      this.acct_profile_name        = acct_profile;
      this.account_type             = account_type;
      this.intervention_processing  = intervention_processing;
      this.pin_entry_requirement    = pin_entry_requirement;
      this.card_acceptor_authorisation = card_acceptor_authorisation;
      this.draft_capture            = draft_capture;
      this.signature_required       = signature_required;

      switch( manual_pan_config ) {
         case 0:
            this.manual_pan_entry_allowed = false;
            this.manual_pan_standin_allowed = false;
            break;
         case 1:
            this.manual_pan_entry_allowed = true;
            this.manual_pan_standin_allowed = false;
            break;
         case 2:
            this.manual_pan_entry_allowed = true;
            this.manual_pan_standin_allowed = true;
            break;
         default:
            this.manual_pan_entry_allowed = false;
            this.manual_pan_standin_allowed = false;
            break;
      }

      this.budget_allowed           = budget_allowed;
      this.min_budget               = min_budget;
   }

   /**
    * Return the account profile name.
    * @return The Profile name.
    */
   String getAccountProfileName() {
      return this.acct_profile_name;
   }

   /**
    * Return a reference to the AccountType instance of the Account object.
    * @return {@link AccountType AccountType} instance.
    */
   AccountType getAccountType() {
      return this.account_type;
   }

   /**
    * @return The intervention processing code.
    */
   byte getInterventionProcessingCode() {
      return this.intervention_processing;
   }

   /**
    * Return the draft capture flag.
    */
   byte getDraftCapture() {
      return this.draft_capture;
   }

   /**
    * @return The pin entry requirement indicator.
    */
   int getPinEntryRequirementIndicator() {
      return this.pin_entry_requirement;
   }

   /**
    * @return True if Card acceptor is needed for authorisation.
    */
   boolean isCardAcceptorAuthorizationRequired() {
      return this.card_acceptor_authorisation;
   }

   /**
    * @return True if a signature is required.
    */
   boolean isSignatureRequired() {
      return this.signature_required;
   }

   /**
    * @return True if manual pan entry is allowed.
    */
   boolean isManualPanEntryAllowed() {
      return this.manual_pan_entry_allowed;
   }

   /**
    * @return True if manual pan standin is allowed.
    */
   boolean isManualPanStandinAllowed() {
      return this.manual_pan_standin_allowed;
   }

   /**
    * @return True if budget is allowed.
    */
   boolean isBudgetAllowed() {
      return this.budget_allowed;
   }

   /**
    * @return The minimum budget.
    */
   int getMinimumBudget() {
      return this.min_budget;
   }

   /**
    * @param tran The transaction to test.
    * @return True if allowed.
    */
   boolean isTransactionAllowed(final String tran) {
      return this.allowed_transactions_table.containsKey(tran);
   }

   LimitsProfile getLimitsProfile(final String limits_class) {
      return (LimitsProfile)this.limits_profiles_table.get ( limits_class );
   }

   void addAllowedTransaction(final String transaction_type, final AllowedTransaction allowed_tran) {
      this.allowed_transactions_table.put(transaction_type, allowed_tran);
   }

   /**
    * Builds a new list by walking the table's keys and fetching each value, so the list holds the
    * same AllowedTransaction objects; its order is whatever the key enumeration yields.
    */
   List<AllowedTransaction> getAllowedTransactions() {
      final List<AllowedTransaction> list = new ArrayList<AllowedTransaction>();

      for ( final Enumeration<String> keys = this.allowed_transactions_table.keys(); keys.hasMoreElements(); ) {
         final String key = keys.nextElement();
         list.add((AllowedTransaction)this.allowed_transactions_table.get(key));
      }

      return list;
   }

   void addLimitsProfile ( final String limits_class, final LimitsProfile limits_profile ) {
      this.limits_profiles_table.put ( limits_class , limits_profile );
   }

   /**
    * account_types must already be loaded, since each row's second column is looked up in it by
    * name. The returned table replaces nothing by itself; the caller decides what to do with it.
    */
   static CaselessHashtable refresh ( final Connection cn, final CaselessHashtable account_types ) throws SQLException {
      CallableStatement stmt = null;
      ResultSet rs = null;
      final CaselessHashtable account_profile_table = new CaselessHashtable();
      AccountType account_type = null;
      String account_type_name = null;
      AccountProfile account_profile = null;
      String account_profile_name = null;

      try {
         stmt = cn.prepareCall("{call cp_get_account_profiles}");

         // Under JDBC, execute returns false when the first result is not a result set; in that
         // case the loop is skipped and an empty table is returned.
         if (stmt.execute()) {
            rs = stmt.getResultSet();

            while (rs.next()) {
               account_profile_name = rs.getString(1);
               account_type_name = rs.getString(2);
               account_type = (AccountType)account_types.get(account_type_name);

               // Columns 3 to 10 are read in order. The intervention code and draft capture are
               // narrowed to byte, so a value outside -128..127 wraps, for example 200 becomes
               // -56. The three flags are true only for exactly 1, and min budget is read as a
               // double and truncated toward zero, for example 150.9 becomes 150.
               account_profile = new AccountProfile ( account_profile_name
                  , account_type
                  , (byte)rs.getInt(3)
                  , (byte)rs.getInt(4)
                  , rs.getInt(5)
                  , (rs.getInt(6) == 1)
                  , (rs.getInt(7) == 1)
                  , rs.getInt(8)
                  , (rs.getInt(9)  == 1)
                  , (int)rs.getDouble(10)
               );

               // A repeated profile name replaces the profile built from the earlier row.
               account_profile_table.put(account_profile_name, account_profile);
            }
         }

         return account_profile_table;

      } finally {
         // Runs on success and on exception alike, closing the result set before its statement; if
         // a row fails, the partly filled table is dropped with the exception.
         if (rs != null) {
            rs.close();
         }

         if (stmt != null) {
            stmt.close();
         }
      }
   }
}
