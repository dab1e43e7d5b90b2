package belvidor.realtime.sdk.card;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.currency.Currency;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.CardsAccountProfileNotFound;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Account Parameters class.
 * <p>
 * Transaction amounts are converted into system currency units before they
 * are checked against the limits of the account.
 */
public class AccountParameters {

   private AccountProfile                  account_profile;
   private CardScheme                      card_scheme;
   private TotalsGroup                     totals_group;
   private Connection                      cn;

   /**
    * A null account or card scheme is reported as XCardAccountNotFound. The totals group is taken
    * from the account as it is.
    */
   AccountParameters ( final AttachedAccount acc_rec, final CardScheme card_scheme ) throws XCardAccountNotFound {

      if ( acc_rec == null || card_scheme == null ) {
         throw new XCardAccountNotFound();
      }

      this.account_profile = acc_rec.getAccountProfile();
      if (this.account_profile == null) {
         EventRecorder.recordEvent(new CardsAccountProfileNotFound());
         throw new XCardAccountNotFound();
      }
      this.card_scheme     = card_scheme;
      this.totals_group    = acc_rec.getTotalsGroup();
   }

   /**
    * Attempts to stand in for a broadbase debit request using local limits.
    * @param dblAmntG Amount involved in the goods portion of the transaction
    * <br>This amount is in the transaction currency
    * @param dblAmntC Amount involved in the cash portion of the transaction
    * <br>This amount is in the transaction currency
    * @param strCurrencyCode 3-digit code of the transaction currency
    * @param limits_class For cards with more than one set of limits, selects which one to use.
    * @param svc_res_code Contains values as given in ISO field #40.
    * @param pan Account number
    * @return LocalAuthResult instance containing response code, authorisation identification response as well as an indication of which limits were used for the transaction, or null if no result was returned.
    * @throws Exception if the authorisation could not be performed
    */
   public LocalAuthResult authorizeDebitLocal (final double dblAmntG,
                                               final double dblAmntC,
                                               final String strCurrencyCode,
                                               final String limits_class,
                                               final ServiceRestrictionCode svc_res_code,
					                           final String pan) throws Exception{

      final LocalAuthResult      result = new LocalAuthResult();
      Vipcard                    vipcard;
      Limits                     limits;
      final double               rate_from_tran;

      if (this.card_scheme.shouldCheckServiceRestrictionCode() && svc_res_code != null) {
         if (!svc_res_code.isStandInAllowed()) {
            return null;
         }
      }

      // Convert amounts into system units.
      rate_from_tran = new Currency(strCurrencyCode).getRate(Limits.getCurrencyCode());
      if ( rate_from_tran == 0 ) {
         throw new XSoftwareFailure("The currency conversion rate from the transaction currency (" + strCurrencyCode + ") to the system currency (" + Limits.getCurrencyCode() + ") is zero, which is not supported.");
      }

      final double amnt_g = Currency.convert ( dblAmntG , rate_from_tran );
      final double amnt_c = Currency.convert ( dblAmntC , rate_from_tran );

      // Try debit at iss local level
      limits = getIssuerLocalLimits(limits_class);
      // If the account has no limits profile for limits_class, the limits are null and
      // attemptLocalStandin throws XCardLimitNotFound. The whole call aborts instead of moving on
      // to the next level.
      attemptLocalStandin(amnt_g, amnt_c, limits, result);

      if( result.result_returned ) {
         // auth_type records which level decided: "2" for issuer, "3" for card acceptor, "0" for
         // vipcard.
         result.auth_type = "2";
         result.auth_id_rsp = this.card_scheme.getIssuerAuthIdRsp();

         // A decision that is not an approval falls through to the next level rather than being
         // returned here.
         if (Iso8583Post.RspCode.isApprove(result.rsp_code)) {
            return result;
         }
      }

      // Try debit at card acceptor local level, if possible.
      if (this.account_profile.isCardAcceptorAuthorizationRequired()) {
         limits = getAcceptorLocalLimits(limits_class);
         attemptLocalStandin(amnt_g, amnt_c, limits, result);

         if( result.result_returned ) {
            result.auth_type = "3";
            result.auth_id_rsp = this.card_scheme.getAcceptorAuthIdRsp();

            if (Iso8583Post.RspCode.isApprove(result.rsp_code)) {
               return result;
            }
         }
      }

      // Try debit against vipcard limits.
      vipcard = Vipcard.get(pan);
      if (vipcard != null) {
         limits = vipcard.getAcceptorLocalLimits();
         attemptLocalStandin(amnt_g, amnt_c, limits, result);

         if( result.result_returned ) {
            result.auth_type = "0";
            result.auth_id_rsp = vipcard.getAuthIdRsp();

            if (Iso8583Post.RspCode.isApprove(result.rsp_code)) {
               return result;
            }
         }
      }

      // A decline from the last level that decided is returned. Null means no level reached a
      // decision.
      if( result.result_returned ) {
         return result;
      }

      return null;
   }

   /**
    * Attempts to stand in for a broadbase debit request using offline limits.
    * This method can decide partial authorisations, which is indicated by setting the offline response code to 10.
    * @param dblAmntG Amount involved in the goods portion of the transaction.
    * <br>This amount is in the transaction currency.
    * @param dblAmntC Amount involved in the cash portion of the transaction.
    * <br>This amount is in the transaction currency.
    * @param strCurrencyCode 3-digit code of the transaction currency.
    * @param limits_class For cards with more than one set of limits, selects which one to use.
    * @param svc_res_code A valid {@link ServiceRestrictionCode ServiceRestrictionCode} object if field 40 was included in the request, otherwise null.
    * @param pan Account number
    * @return Returns an OfflineAuthResult instance containing response code, authorisation identification response as well as the portions of the goods and cash amounts that were approved.
    * @throws Exception if the authorisation could not be performed
    */
   public OfflineAuthResult authorizeDebitOffline (final double dblAmntG,
                                                   final double dblAmntC,
                                                   final String strCurrencyCode,
                                                   final String limits_class,
                                                   final ServiceRestrictionCode svc_res_code,
					                               final String pan) throws Exception
   {
      Vipcard                    vipcard                  = null;
      final OfflineAuthResult    result                   = new OfflineAuthResult();
      Limits                     limits;
      final double               rate_from_tran, amnt_g, amnt_c;

      result.rsp_code = "91";

      if (this.card_scheme.shouldCheckServiceRestrictionCode()) {
         if ( (svc_res_code != null && !svc_res_code.isStandInAllowed()) ) {
            result.rsp_code = "91";
            return result;
         }
      }

      // Convert amounts into system units.
      rate_from_tran = new Currency(strCurrencyCode).getRate(Limits.getCurrencyCode());
      // A zero rate is refused here because the approved amounts are later converted back with 1.0
      // / rate_from_tran, which would be infinite.
      if ( rate_from_tran == 0 ) {
         throw new XSoftwareFailure("The currency conversion rate from the transaction currency (" + strCurrencyCode + ") to the system currency (" + Limits.getCurrencyCode() + ") is zero, which is not supported.");
      }

      amnt_g = Currency.convert ( dblAmntG , rate_from_tran );
      amnt_c = Currency.convert ( dblAmntC , rate_from_tran );

      // A total below one whole system unit is declined with "13" before any limits are read. For
      // example, goods 0.4 plus cash 0.5 gives 0.9, which floors to 0.
      if ( Math.floor( amnt_g + amnt_c ) == 0.0 ) {
         result.rsp_code = "13";
         return result;
      }

      // Try debit at issuer offline level.
      limits = getIssuerOfflineLimits(limits_class);
      // attemptOfflineStandin always sets a response code. So auth_type and auth_id_rsp are set
      // whatever the outcome, and they describe the last level tried.
      attemptOfflineStandin(amnt_g, amnt_c, rate_from_tran, limits, result);
      result.auth_type = "2";
      result.auth_id_rsp = this.card_scheme.getIssuerAuthIdRsp();

      if ( Iso8583Post.RspCode.isApprove(result.rsp_code)) {
         return result;
      }

      // Try debit at card acceptor offline level, if possible and above would fail.
      if (this.account_profile.isCardAcceptorAuthorizationRequired()) {
         limits = getAcceptorOfflineLimits(limits_class);
         attemptOfflineStandin(amnt_g, amnt_c, rate_from_tran, limits, result);
         result.auth_type = "3";
         result.auth_id_rsp = this.card_scheme.getAcceptorAuthIdRsp();

         if (Iso8583Post.RspCode.isApprove(result.rsp_code)) {
            return result;
         }
      }

      // Try debit against vipcard limits.
      vipcard = Vipcard.get(pan);
      if (vipcard != null) {
         limits = vipcard.getAcceptorOfflineLimits();
         attemptOfflineStandin(amnt_g, amnt_c, rate_from_tran, limits, result);
         result.auth_type = "0";
         result.auth_id_rsp = vipcard.getAuthIdRsp();

         if ( Iso8583Post.RspCode.isApprove(result.rsp_code) ) {
            return result;
         }
      }

      // Every approving level returns immediately, so an approval reaching this point means the
      // flow above has been broken, and it is raised as a failure.
      if ( Iso8583Post.RspCode.isApprove(result.rsp_code) ) {
         throw new XSoftwareFailure("AccountParameters.authorizaDebitOffline() approved a transaction without returning immediately.");
      } else {
         return result;
      }
   }

   /**
    * @return Account profile name.
    */
   public String getAccountId() {
       return this.account_profile.getAccountProfileName();
   }

   /**
    * @return The account type name.
    */
   public String getAccountType() {
       return this.account_profile.getAccountType().getAccountTypeName();
   }

   /**
    * @return The account type code.
    */
   public String getAccountTypeCode() {
       return this.account_profile.getAccountType().getAccountTypeCode();
   }

   /**
    * @return The minimum budget amount.
    */
   public long getMinBudgetAmount() {
       return this.account_profile.getMinimumBudget();
   }


   /**
    * @return Totals group name.
    */
   public String getTotalsGroup() {
       return this.totals_group.getTotalsGroupName();
   }

   /**
    * @return draft capture flag.
    */
   public byte getDraftCapture() {
       return this.account_profile.getDraftCapture();
   }

   /**
    * @return True if budget is allowed.
    */
   public boolean isBudgetAllowed() {
       return this.account_profile.isBudgetAllowed();
   }

   /**
    * @return True if manual pan entry allowed.
    */
   public boolean isManualPanEntryAllowed() {
       return this.account_profile.isManualPanEntryAllowed();
   }

   /**
    * @return True if manual pan standin allowed.
    */
   public boolean isManualPanStandinAllowed() {
       return this.account_profile.isManualPanStandinAllowed();
   }

   /**
    * @return True if Card Acceptor Authorization Required.
    */
   public boolean isCardAcceptorAuthorizationRequired() {
       return this.account_profile.isCardAcceptorAuthorizationRequired();
   }

   /**
    * @return PIN entry requirement indicator.
    */
   public int getPinEntryRequirementIndicator() {
       return this.account_profile.getPinEntryRequirementIndicator();
   }

   /**
    * @return A List of allowed transactions.
    */
   public List<String> getAllowedTransactions() {
       // Only the transaction type strings are copied out, in whatever order the profile returns
       // its entries.
       final List<String> list = new ArrayList<String>();
       final List<AllowedTransaction> allowed_tran_list = this.account_profile.getAllowedTransactions();
       for ( final AllowedTransaction tran : allowed_tran_list ) {
           list.add(tran.getTransactionType());
       }
       return list;
   }

   /**
    * @param tran_type The transaction type to test.
    * @return True if allowed.
    */
   public boolean isTranAllowed(final String tran_type) {
      return this.account_profile.isTransactionAllowed(tran_type);
   }

   /**
    * @return True if Signature is required.
    */
   public boolean isSignatureRequired() {
      return this.account_profile.isSignatureRequired();
   }

   /**
    * @return The intervention processing code.
    */
   public byte getInterventionProcessingCode() {
      return this.account_profile.getInterventionProcessingCode();
   }

   /**
    * Return the card acceptor local limit record for a given account attached to a card.
    * @return The card acceptor local limit record.
    */
   public Limits getAcceptorLocalLimits(final String limits_class) {
      LimitsProfile  limits_profile = null;
      Limits         limit          = null;

      limits_profile = this.account_profile.getLimitsProfile(limits_class);

      if ( limits_profile != null ) {
         limit = limits_profile.getCardAcceptorLocalAuthLimit();
      }

      return limit;
   }

   /**
    * Return the card acceptor offline limit record for a given account attached to a card.
    * @return The  card acceptor offline limit record.
    */
   public Limits getAcceptorOfflineLimits(final String limits_class) {
      LimitsProfile  limits_profile = null;
      Limits         limit          = null;

      limits_profile = this.account_profile.getLimitsProfile(limits_class);

      if ( limits_profile != null ) {
         limit = limits_profile.getCardAcceptorOfflineLimit();
      }
      return limit;
   }

   /**
    * Return the card issuer local limit record for a given account attached to a card.
    * @return The card issuer local limit record.
    */
   public Limits getIssuerLocalLimits(final String limits_class) {
      LimitsProfile  limits_profile = null;
      Limits         limit          = null;

      limits_profile = this.account_profile.getLimitsProfile(limits_class);

      if ( limits_profile != null ) {
         limit = limits_profile.getCardIssuerLocalAuthLimit();
      }
      return limit;
   }

   /**
    * Return the card issuer offline limit record for a given account attached to a card.
    * @return The card issuer offline limit record.
    */
   public Limits getIssuerOfflineLimits(final String limits_class) {
      LimitsProfile  limits_profile = null;
      Limits         limit          = null;

      limits_profile = this.account_profile.getLimitsProfile(limits_class);

      if ( limits_profile != null ) {
         limit = limits_profile.getCardIssuerOfflineLimit();
      }
      return limit;
   }

   /**
    * The LocalAuthResult class holds the details needed when standing in at local authorisation.
    */

   public class LocalAuthResult {
      /**
       * The response code.
       */
      String rsp_code       ;

      /**
       * The authorisation id response code.
       */
      String auth_id_rsp    ;

      /**
       * The authorisation type.
       */
      String auth_type      ;

      /**
       * A flag set to indicate whether a result was returned for this authorisation.
       */
      boolean result_returned;

       /**
        * "01" together with result_returned false means "no decision" until an attempt sets them.
        */
       LocalAuthResult ( ) {
         this.rsp_code          = "01";
         this.auth_id_rsp       = null;
         this.auth_type         = "0";
         this.result_returned   = false;
      }

      /**
       * Gets rsp_code.
       * @return rsp_code the response code.
       */
      public final String getRspCode ( ) {
         return this.rsp_code;
      }

      /**
       * Get auth_id_rsp
       * @return auth_id_rsp the authorisation id response code.
       */
      public final String getAuthIdRsp ( ) {
         return this.auth_id_rsp;
      }

      /**
       * Get auth_type
       * @return auth_type the authorisation type.
       */
      public final String getAuthType ( ) {
         return this.auth_type;
      }
   }

   /**
    * The OfflineAuthResult class holds the details needed when standing in at offline authorisation.
    */

   public class OfflineAuthResult {
      /**
       * The response code.
       */
      String rsp_code;

      /**
       * The authorisation id response code.
       */
      String auth_id_rsp;

      /**
       * The authorisation type.
       */
      String auth_type;

      /**
       * The partial goods amount.
       */
      double amount_goods;

      /**
       * The partial cash amount.
       */
      double amount_cash;

      /**
       * Amounts start at 0.0 and are only filled in when a level approves fully or partially.
       */
      OfflineAuthResult ( ) {
         this.rsp_code      = "01";
         this.auth_id_rsp   = null;
         this.auth_type     = "0";
         this.amount_goods  = 0.0;
         this.amount_cash   = 0.0;
      }

      /**
       * Gets rsp_code.
       * @return rsp_code the response code.
       */
      public final String getRspCode ( ) {
         return this.rsp_code;
      }

      /**
       * Get auth_id_rsp
       * @return auth_id_rsp the authorisation id response code.
       */
      public final String getAuthIdRsp ( ) {
         return this.auth_id_rsp;
      }

      /**
       * Get auth_type
       * @return auth_type the authorisation type.
       */
      public final String getAuthType ( ) {
         return this.auth_type;
      }

      /**
       * Get amount_goods
       * @return amount_goods the partial goods amount.
       */
      public final double getGoodsAmount ( ) {
         return this.amount_goods;
      }

      /**
       * Get amount_cash
       * @return amount_cash the partial cash amount.
       */
      public final double getCashAmount ( ) {
         return this.amount_cash;
      }
   }

   /**
    * Attempts to stand in for a broadbase debit request using local limits.
    * @param goods_amount          goods amount, in system units, decimal
    * @param cash_amount           cash amount, in system units, decimal
    * @param limits                local limits for a subscriber account
    * @param result                the result of standing in
    */
   private void attemptLocalStandin ( final double goods_amount
                                    , final double cash_amount
                                    , final Limits limits
                                    , final LocalAuthResult result )
                                    throws XCardLimitNotFound {
      // Reset first, so a decision from a previous level never carries into this one.
      result.result_returned = false;
      result.rsp_code = "01";
      final double tran_amount;

      if ( limits == null ) {
         throw new XCardLimitNotFound();
      }

      // Check total tran
      tran_amount = (goods_amount + cash_amount );
      // A total above the intervene limit is declined with "13" outright.
      if ( tran_amount > limits.getIntervene() ) {
         result.result_returned = true;
         result.rsp_code = "13";
         return;
      }
      // Approves only when the total is within the tran limit and the cash is within the cash
      // limit. Otherwise the method returns with no decision. Example: with intervene 1000, tran
      // 500 and cash limit 200, goods 300 plus cash 100 is approved. Goods 300 plus cash 300 makes
      // 600, which is under 1000 but over 500, so there is no decision.
      if ( tran_amount <= limits.getTran() && cash_amount <= limits.getCash() ) {
         result.result_returned = true;
         result.rsp_code = "00";
         return;
      }
   }

   /**
    * Attempts to stand in for a broadbase debit request using offline limits.
    * @param goods_amount          goods amount, in system units, decimal
    * @param cash_amount           cash amount, in system units, decimal
    * @param rate_from_tran        the rate used to convert the transaction amounts to system units
    * @param limits                offline limits for a subscriber account
    * @param result                the result of standing in
    */
   private void attemptOfflineStandin ( final double goods_amount
                                      , final double cash_amount
                                      , final double rate_from_tran
                                      , final Limits limits
                                      , final OfflineAuthResult result )
                                      throws XCardLimitNotFound {
      // Only the response code is reset. Goods and cash amounts from an earlier level stay until
      // an approval here overwrites them.
      result.rsp_code = "01";
      final double cash_req = cash_amount;

      if ( limits == null ) {
         throw new XCardLimitNotFound();
      }

      // Only the goods amount can cause a decline against intervene or tran. Cash is trimmed below
      // instead of declined.
      if ( goods_amount > limits.getIntervene() ) {
         result.rsp_code = "91";
         return;
      }

      // Exceeds the maximum tran limit for offline standin
      if ( goods_amount > limits.getTran() ) {
         result.rsp_code = "01";
         return;
      }

      // Check cash limit is not exceeded and correct
      // cash amount if required
      double corr_cash_amount = cash_amount;
      // Cash is first capped at the cash limit, then cut so that goods plus cash fit the tran
      // limit. Example: with tran 500 and cash limit 200, goods 350 and cash 300 become cash 200,
      // then 150, which gives response "10".
      if ( cash_amount > limits.getCash() ) {
         corr_cash_amount = limits.getCash();
      }

      if( (goods_amount + corr_cash_amount) > limits.getTran() ) {
          corr_cash_amount = (limits.getTran() - goods_amount);
      }

      // Trimming can leave less than one whole unit, for example goods 0 and cash cut to 0.7. Such
      // a case is declined with "91" rather than approved for nothing.
      if ( Math.floor( goods_amount + corr_cash_amount ) == 0 ) {
         // Approvable amount too small, forcing a decline
         result.rsp_code = "91";
         return;
      }

      // Full approval only when the cash was not trimmed at all. Any trimming gives a partial
      // approval, "10".
      if( cash_req == corr_cash_amount ) {
         // Entire debit approved
         result.rsp_code = "00";
         // Convert the approved amounts back to the transaction units.
         result.amount_goods = Currency.convert ( goods_amount , 1.0 / rate_from_tran);
         result.amount_cash = Currency.convert ( corr_cash_amount , 1.0 / rate_from_tran);
      } else {
         // Partial debit approved for cash entry
         result.rsp_code = "10";
         // Convert the approved amounts back to the transaction units.
         result.amount_goods = Currency.convert ( goods_amount , 1.0 / rate_from_tran);
         result.amount_cash = Currency.convert ( corr_cash_amount , 1.0 / rate_from_tran);
      }

      return;
   }
}
