/*
 * Loads one reconciliation batch row from the database through stored procedures and holds it as
 * plain fields: local counts and amounts, a parallel set of remote counts and amounts, and the
 * batch's keys, times and codes. Each constructor finds a row in a different way (current batch,
 * batch number, date, or a caller's ResultSet) and passes the result set to get, which copies the
 * first row's 46 columns into the fields by position. Getters and put methods read and overwrite
 * these fields in memory only. completeUpload is the one write back, storing remote totals and the
 * settlement code under the entity and batch number that get loaded. isInBalance compares the
 * local totals with caller-supplied remote values and treats Double.MIN_VALUE as a field to skip,
 * and getTransactions opens an enumeration of the batch's transactions keyed by the same entity
 * and number.
 */
package belvidor.realtime.sdk.extract;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;

import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;

//-----------------------------------------------------------------------------
class BatchProxyImpl extends ABatchProxy
{
   /**
    * Local batch totals, filled from columns 19 to 27 by get; isInBalance compares them with the
    * remote values a caller passes in.
    */
   private double          amount_cr            = 0.0;
   private double          amount_cr_proc_fee   = 0.0;
   private double          amount_cr_rev        = 0.0;
   private double          amount_cr_tran_fee   = 0.0;
   private double          amount_dt            = 0.0;
   private double          amount_dt_proc_fee   = 0.0;
   private double          amount_dt_rev        = 0.0;
   private double          amount_dt_tran_fee   = 0.0;
   private double          amount_net_settlement= 0.0;
   /**
    * Read from columns 4 and 5 as timestamps; a database NULL leaves them null.
    */
   private Date            begin_time           = null;
   private Date            end_time             = null;
   /**
    * Batch number from column 2; together with reconciliation_entity it is the key passed to
    * tm_batch_complete_upload and to TranProxyEnumeration.
    */
   private int             nr                   = 0;
   /**
    * Counts are kept as double like the amounts, so the same Double.MIN_VALUE skip marker and -1
    * null marker apply to them in isInBalance and completeUpload.
    */
   private double          nr_auth              = 0.0;
   private double          nr_cr                = 0.0;
   private double          nr_cr_rev            = 0.0;
   private double          nr_dt                = 0.0;
   private double          nr_dt_rev            = 0.0;
   private double          nr_inq               = 0.0;
   private double          nr_payment           = 0.0;
   private double          nr_payment_rev       = 0.0;
   private double          nr_xfer              = 0.0;
   private double          nr_xfer_rev          = 0.0;
   /**
    * Remote totals, columns 28 to 46 in get; completeUpload overwrites all of them from its
    * arguments before writing them back.
    */
   private double          r_amount_cr            = 0.0;
   private double          r_amount_cr_proc_fee   = 0.0;
   private double          r_amount_cr_tran_fee   = 0.0;
   private double          r_amount_cr_rev        = 0.0;
   private double          r_amount_dt            = 0.0;
   private double          r_amount_dt_proc_fee   = 0.0;
   private double          r_amount_dt_tran_fee   = 0.0;
   private double          r_amount_dt_rev        = 0.0;
   private double          r_amount_net_settlement= 0.0;
   private double          r_nr_auth              = 0.0;
   private double          r_nr_cr                = 0.0;
   private double          r_nr_cr_rev            = 0.0;
   private double          r_nr_dt                = 0.0;
   private double          r_nr_dt_rev            = 0.0;
   private double          r_nr_inq               = 0.0;
   private double          r_nr_payment           = 0.0;
   private double          r_nr_payment_rev       = 0.0;
   private double          r_nr_xfer              = 0.0;
   private double          r_nr_xfer_rev          = 0.0;
   /**
    * Read from column 3 via getTimestamp, so it holds a java.sql.Timestamp that carries the time
    * of day as well as the date.
    */
   private Date            reconciliation_date  = null;
   /**
    * Entity key from column 1; no put method sets it, so only get changes it.
    */
   private int             reconciliation_entity= 0;
   /**
    * Codes from columns 7 and 8; settlement_code is also replaced by completeUpload and
    * putSettlementCode.
    */
   private String          rsp_code             = null;
   private String          settlement_code      = null;
   /**
    * Read from column 6 by get.
    */
   private String          source_node_key      = null;
//-----------------------------------------------------------------------------
//                           CONSTRUCTORS
//-----------------------------------------------------------------------------
   BatchProxyImpl (int reconciliation_entity_p) 
   throws XExtractBatchNotFound, SQLException
   {
      // Looks up the current batch for the entity via tm_batch_get_current; throws
      // XExtractBatchNotFound both when the call yields no result set and when the result set has
      // no row.
      CallableStatement   stmt  = null;
      Connection          cn    = null;
      try
      {
         // cn and stmt start as null so they are definitely assigned in the finally block even
         // when getDefaultConnection throws.
         cn     = JdbcManager.getDefaultConnection ();
         stmt   = cn.prepareCall ("{call tm_batch_get_current(?)}");
         stmt.setInt (1, reconciliation_entity_p);
         ResultSet rs;
         // execute returns false when the first result is an update count or there is no result,
         // so there is no ResultSet to read.
         if (!stmt.execute ())
            throw new XExtractBatchNotFound ();
         rs = stmt.getResultSet ();
         // get reads only the first row; any further rows are ignored.
         if (!get (rs)) // didn't find any
            throw new XExtractBatchNotFound ();
         // Commit runs only after a row was read; on either not-found throw it is skipped, but the
         // finally block still hands cn and stmt to cleanup.
         JdbcManager.commit (cn, stmt);
      }
      finally
      {
         // Runs on success and on every exception, including XExtractBatchNotFound.
         JdbcManager.cleanup (cn, stmt);
      }
   }
//-----------------------------------------------------------------------------
   BatchProxyImpl (int reconciliation_entity_p, int batch_nr_p) 
   throws XExtractBatchNotFound, SQLException
   {
      // Same flow as the current-batch constructor, but selects one batch number through
      // tm_batch_get, with the entity as parameter 1 and the batch number as parameter 2.
      CallableStatement stmt = null;
      Connection        cn  = null;
      try
      {
         cn   = JdbcManager.getDefaultConnection ();
         stmt = cn.prepareCall ("{call tm_batch_get(?,?)}");
         stmt.setInt (1, reconciliation_entity_p);
         stmt.setInt (2, batch_nr_p);
         ResultSet rs;
         if (!stmt.execute ())
            throw new XExtractBatchNotFound ();
         rs = stmt.getResultSet ();
         // When get finds no row the fields keep their defaults, but the constructor throws, so no
         // half-filled object reaches the caller.
         if (!get (rs)) // didn't find any
            throw new XExtractBatchNotFound ();
         JdbcManager.commit (cn, stmt);
      }
      finally
      {
         JdbcManager.cleanup (cn, stmt);
      }
   }
//-----------------------------------------------------------------------------
   BatchProxyImpl (int reconciliation_entity_p, java.sql.Date recon_date_p) 
   throws XExtractBatchNotFound, SQLException
   {
      // Finds the batch for an entity on a reconciliation date via tm_batch_get_by_date; it uses
      // executeQuery, so a call that returns no result set raises SQLException rather than
      // XExtractBatchNotFound.
      CallableStatement stmt = null;
      Connection        cn  = null;
      try
      {
         cn   = JdbcManager.getDefaultConnection ();
         stmt = cn.prepareCall ("{call tm_batch_get_by_date(?,?)}");
         stmt.setInt (1, reconciliation_entity_p);
         // The date is passed as a Timestamp built from its millisecond value, so any time-of-day
         // part in recon_date_p is kept; a null recon_date_p throws NullPointerException here,
         // before the call runs.
         stmt.setTimestamp (2, new java.sql.Timestamp (recon_date_p.getTime ()));
         ResultSet rs = stmt.executeQuery ();
         if (!get (rs)) // didn't find any
            throw new XExtractBatchNotFound ();
         // As in the other lookups, the commit happens only when a row was found, and cleanup runs
         // either way.
         JdbcManager.commit (cn, stmt);
      }
      finally
      {
         JdbcManager.cleanup (cn, stmt);
      }
   }
//-----------------------------------------------------------------------------
   BatchProxyImpl (ResultSet rs) 
   throws XExtractBatchNotFound, SQLException
   {
      // Reads the next row of a result set the caller already executed and still owns; nothing is
      // committed or closed here. Each construction advances the cursor by one row, so repeated
      // construction walks successive rows until XExtractBatchNotFound marks the end.
      if (!get (rs)) // didn't find any
         throw new XExtractBatchNotFound ();
   }
//-----------------------------------------------------------------------------
//                     BELVIDOR REALTIME BUSINESS CONNECT API
//-----------------------------------------------------------------------------
   public void completeUpload
   (
      String   settlement_code_p,
      Double   r_nr_cr_p,
      Double   r_nr_cr_rev_p,
      Double   r_nr_dt_p,
      Double   r_nr_dt_rev_p,
      Double   r_nr_xfer_p,
      Double   r_nr_xfer_rev_p,
      Double   r_nr_payment_p,
      Double   r_nr_payment_rev_p,
      Double   r_nr_inq_p,
      Double   r_nr_auth_p,
      Double   r_amount_cr_proc_fee_p,
      Double   r_amount_cr_tran_fee_p,
      Double   r_amount_dt_proc_fee_p,
      Double   r_amount_dt_tran_fee_p,
      Double   r_amount_cr_p,
      Double   r_amount_cr_rev_p,
      Double   r_amount_dt_p,
      Double   r_amount_dt_rev_p,
      Double   r_amount_net_settlement_p
   )
   throws SQLException
   {
      // Records the remote totals and settlement code for this batch and writes them through
      // tm_batch_complete_upload. The fields are updated before the database call, so they keep
      // the new values even if the call throws.
      CallableStatement stmt = null;
      Connection        cn  = null;
      settlement_code      = settlement_code_p;
      // getValue maps a null argument to -1: a null r_nr_cr_p stores -1.0 in r_nr_cr, while 12.0
      // stores 12.0.
      r_nr_cr              = getValue (r_nr_cr_p);
      r_nr_cr_rev          = getValue (r_nr_cr_rev_p);
      r_nr_dt              = getValue (r_nr_dt_p);
      r_nr_dt_rev          = getValue (r_nr_dt_rev_p);
      r_nr_xfer            = getValue (r_nr_xfer_p);
      r_nr_xfer_rev        = getValue (r_nr_xfer_rev_p);
      r_nr_payment         = getValue (r_nr_payment_p);
      r_nr_payment_rev     = getValue (r_nr_payment_rev_p);
      r_nr_inq             = getValue (r_nr_inq_p);
      r_nr_auth            = getValue (r_nr_auth_p);
      r_amount_cr_proc_fee = getValue (r_amount_cr_proc_fee_p);
      r_amount_cr_tran_fee = getValue (r_amount_cr_tran_fee_p);
      r_amount_dt_proc_fee = getValue (r_amount_dt_proc_fee_p);
      r_amount_dt_tran_fee = getValue (r_amount_dt_tran_fee_p);
      r_amount_cr          = getValue (r_amount_cr_p);
      r_amount_cr_rev      = getValue (r_amount_cr_rev_p);
      r_amount_dt          = getValue (r_amount_dt_p);
      r_amount_dt_rev      = getValue (r_amount_dt_rev_p);
      r_amount_net_settlement= getValue (r_amount_net_settlement_p);
      try
      {
         // The connection is opened only after every field has been assigned.
         cn    = JdbcManager.getDefaultConnection ();
         // Twenty-two placeholders: entity, batch number, settlement code, then the 19 remote
         // values in the order bound below; binding is positional, so this order has to match the
         // procedure's parameter list.
         stmt  = cn.prepareCall ("{call tm_batch_complete_upload(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
         // The key values come from the last successful get, not from the arguments.
         stmt.setInt    ( 1, reconciliation_entity);
         stmt.setInt    ( 2, nr);
         stmt.setString ( 3, settlement_code);
         // nullValue changes only an exact Double.MIN_VALUE (the smallest positive double) into
         // -1; every other value passes unchanged, including the -1 from getValue.
         stmt.setDouble ( 4, nullValue (r_nr_cr)              );
         stmt.setDouble ( 5, nullValue (r_nr_cr_rev)          );
         stmt.setDouble ( 6, nullValue (r_nr_dt)              );
         stmt.setDouble ( 7, nullValue (r_nr_dt_rev)          );
         stmt.setDouble ( 8, nullValue (r_nr_xfer)            );
         stmt.setDouble ( 9, nullValue (r_nr_xfer_rev)        );
         stmt.setDouble (10, nullValue (r_nr_payment)         );
         stmt.setDouble (11, nullValue (r_nr_payment_rev)     );
         stmt.setDouble (12, nullValue (r_nr_inq)             );
         stmt.setDouble (13, nullValue (r_nr_auth)            );
         stmt.setDouble (14, nullValue (r_amount_cr_proc_fee) );
         stmt.setDouble (15, nullValue (r_amount_cr_tran_fee));
         stmt.setDouble (16, nullValue (r_amount_dt_proc_fee) );
         stmt.setDouble (17, nullValue (r_amount_dt_tran_fee));
         stmt.setDouble (18, nullValue (r_amount_cr)          );
         stmt.setDouble (19, nullValue (r_amount_cr_rev)      );
         stmt.setDouble (20, nullValue (r_amount_dt)          );
         stmt.setDouble (21, nullValue (r_amount_dt_rev)      );
         stmt.setDouble (22, nullValue (r_amount_net_settlement));
         // Any result the procedure returns is ignored; success is judged only by the absence of
         // an SQLException.
         stmt.execute ();
         // Reached only if execute did not throw.
         JdbcManager.commit (cn, stmt);      
      }
      finally
      {
         JdbcManager.cleanup (cn, stmt);
      }
   }
//-----------------------------------------------------------------------------
   public double getAmountOfCredits ()
   {
      // Each getter returns the value held in its field, as loaded by get or later overwritten by
      // a put method; none of them queries the database.
      return (amount_cr);
   }
//-----------------------------------------------------------------------------
   public double getAmountOfCreditProcessingFees ()
   {
      return (amount_cr_proc_fee);
   }
//-----------------------------------------------------------------------------
   public double getAmountOfCreditTransactionFees ()
   {
      return (amount_cr_tran_fee);
   }
//-----------------------------------------------------------------------------
   public double getAmountOfCreditsDueToReversals ()
   {
      return (amount_cr_rev);
   }
//-----------------------------------------------------------------------------
   public double getAmountOfDebits ()
   {
      return (amount_dt);
   }
//-----------------------------------------------------------------------------
   public double getAmountOfDebitProcessingFees ()
   {
      return (amount_dt_proc_fee);
   }
//-----------------------------------------------------------------------------
   public double getAmountOfDebitTransactionFees ()
   {
      return (amount_dt_tran_fee);
   }
//-----------------------------------------------------------------------------
   public double getAmountOfDebitsDueToReversals()
   {
      return (amount_dt_rev);
   }
//-----------------------------------------------------------------------------
   public Date getBeginTime ()
   {
      // Null if the begin_time column was NULL.
      return (begin_time);
   }
//-----------------------------------------------------------------------------
   public Date getEndTime ()
   {
      return (end_time);
   }
//-----------------------------------------------------------------------------
   public double getNetReconciliationAmount ()
   {
      return (amount_net_settlement);
   }
//-----------------------------------------------------------------------------
   public int getNr ()
   {
      // The same batch number is used as the key for completeUpload and getTransactions.
      return (nr);
   }
//-----------------------------------------------------------------------------
   public double getNrAuthorizations ()
   {
      // Counts come back as double; a NULL column yields 0.0 because get reads it with getDouble.
      return (nr_auth);
   }
//-----------------------------------------------------------------------------
   public double getNrCredits ()
   {
      return (nr_cr);
   }
//-----------------------------------------------------------------------------
   public double getNrCreditsDueToReversals ()
   {
      return (nr_cr_rev);
   }
//-----------------------------------------------------------------------------
   public double getNrDebits ()
   {
      return (nr_dt);
   }
//-----------------------------------------------------------------------------
   public double getNrDebitsDueToReversals()
   {
      return (nr_dt_rev);
   }
//-----------------------------------------------------------------------------
   public double getNrInquiries ()
   {
      return (nr_inq);
   }
//-----------------------------------------------------------------------------
   public double getNrPayments ()
   {
      return (nr_payment);
   }
//-----------------------------------------------------------------------------
   public double getNrPaymentsDueToReversals ()
   {
      return (nr_payment_rev);
   }
//-----------------------------------------------------------------------------
   public double getNrRemotePaymentsDueToReversals ()
   {
      // Grouped with the local getters, but returns the remote payment-reversal count
      // r_nr_payment_rev.
      return (r_nr_payment_rev);
   }
//-----------------------------------------------------------------------------
   public double getNrTransfers ()
   {
      return (nr_xfer);
   }
//-----------------------------------------------------------------------------
   public double getNrTransfersReversals ()
   {
      return (nr_xfer_rev);
   }
//-----------------------------------------------------------------------------
   public Date getReconciliationDate ()
   {
      return (reconciliation_date);
   }
//-----------------------------------------------------------------------------
   public double getRemoteAmountOfCredits ()
   {
      // Remote getters return what get read from columns 28 to 46, or what completeUpload or a put
      // method stored since, including the -1 that completeUpload writes for a null argument.
      return (r_amount_cr);
   }
//-----------------------------------------------------------------------------
   public double getRemoteAmountOfCreditProcessingFees ()
   {
      return (r_amount_cr_proc_fee);
   }
//-----------------------------------------------------------------------------
   public double getRemoteAmountOfCreditTransactionFees ()
   {
      return (r_amount_cr_tran_fee);
   }
//-----------------------------------------------------------------------------
   public double getRemoteAmountOfCreditsDueToReversals ()
   {
      return (r_amount_cr_rev);
   }
//-----------------------------------------------------------------------------
   public double getRemoteAmountOfDebits ()
   {
      return (r_amount_dt);
   }
//-----------------------------------------------------------------------------
   public double getRemoteAmountOfDebitProcessingFees ()
   {
      return (r_amount_dt_proc_fee);
   }
//-----------------------------------------------------------------------------
   public double getRemoteAmountOfDebitTransactionFees ()
   {
      return (r_amount_dt_tran_fee);
   }
//-----------------------------------------------------------------------------
   public double getRemoteAmountOfDebitsDueToReversals()
   {
      return (r_amount_dt_rev);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNetReconciliationAmount ()
   {
      return (r_amount_net_settlement);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrAuthorizations ()
   {
      return (r_nr_auth);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrCredits ()
   {
      return (r_nr_cr);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrCreditsDueToReversals ()
   {
      return (r_nr_cr_rev);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrDebits ()
   {
      return (r_nr_dt);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrDebitsDueToReversals()
   {
      return (r_nr_dt_rev);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrInquiries ()
   {
      return (r_nr_inq);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrPayments ()
   {
      return (r_nr_payment);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrTransfers ()
   {
      return (r_nr_xfer);
   }
//-----------------------------------------------------------------------------
   public double getRemoteNrTransfersReversals ()
   {
      return (r_nr_xfer_rev);
   }
//-----------------------------------------------------------------------------
   public String getResponseCode ()
   {
      // rsp_code from column 7, or as set by putResponseCode; null if the column was NULL.
      return (rsp_code);
   }
//-----------------------------------------------------------------------------
   public String getSettlementCode ()
   {
      return (settlement_code);
   }
//-----------------------------------------------------------------------------
   public Enumeration getTransactions (boolean all_p)
      throws SQLException
   {
      try
      {
         // The enumeration is built from the current reconciliation_entity and nr, with all_p
         // passed through unchanged.
         return (new TranProxyEnumeration (reconciliation_entity, nr, all_p));
      }
      catch (SQLException se)
      {
         // SQL errors are rethrown as they are, while any other exception raised while building
         // the enumeration is wrapped in XSoftwareFailure.
         throw (se);
      }
      catch (Exception e)
      {
         throw (new XSoftwareFailure (e));
      }
   }
//-----------------------------------------------------------------------------
   public boolean isInBalance
   (
      double   r_nr_cr_p,
      double   r_nr_cr_rev_p,
      double   r_nr_dt_p,
      double   r_nr_dt_rev_p,
      double   r_nr_xfer_p,
      double   r_nr_xfer_rev_p,
      double   r_nr_payment_p,
      double   r_nr_payment_rev_p,
      double   r_nr_inq_p,
      double   r_nr_auth_p,
      double   r_amount_cr_proc_fee_p,
      double   r_amount_cr_tran_fee_p,
      double   r_amount_dt_proc_fee_p,
      double   r_amount_dt_tran_fee_p,
      double   r_amount_cr_p,
      double   r_amount_cr_rev_p,
      double   r_amount_dt_p,
      double   r_amount_dt_rev_p,
      double   r_amount_net_settlement_p
   )
   {
      // Compares the local totals with the given remote values and leaves the stored r_ fields
      // untouched. The net amount is checked first, with exact equality and no skip marker. Each
      // count and amount then passes when the remote value is Double.MIN_VALUE or exactly equal.
      // For example, a local nr_cr of 10.0 passes against r_nr_cr_p 10.0 or Double.MIN_VALUE, but
      // against 9.0 the method returns false without evaluating the later fields.
      if (amount_net_settlement != r_amount_net_settlement_p)
         return (false);
      // we only want to keep going if all fields are in balance, so use && to
      // make the return-value true only if all the conditions are true.
      return (
         isCountInBalance (nr_cr, r_nr_cr_p)
         && isCountInBalance (nr_cr_rev, r_nr_cr_rev_p)
         && isCountInBalance (nr_dt, r_nr_dt_p)
         && isCountInBalance (nr_dt_rev, r_nr_dt_rev_p)
         && isCountInBalance (nr_xfer, r_nr_xfer_p)
         && isCountInBalance (nr_xfer_rev, r_nr_xfer_rev_p)
         && isCountInBalance (nr_payment, r_nr_payment_p)
         && isCountInBalance (nr_payment_rev, r_nr_payment_rev_p)
         && isCountInBalance (nr_inq, r_nr_inq_p)
         && isCountInBalance (nr_auth, r_nr_auth_p)
         && isAmountInBalance (amount_cr_proc_fee, r_amount_cr_proc_fee_p)
         && isAmountInBalance (amount_cr_tran_fee, r_amount_cr_tran_fee_p)
         && isAmountInBalance (amount_dt_proc_fee, r_amount_dt_proc_fee_p)
         && isAmountInBalance (amount_dt_tran_fee, r_amount_dt_tran_fee_p)
         && isAmountInBalance (amount_cr, r_amount_cr_p)
         && isAmountInBalance (amount_cr_rev, r_amount_cr_rev_p)
         && isAmountInBalance (amount_dt, r_amount_dt_p)
         && isAmountInBalance (amount_dt_rev, r_amount_dt_rev_p)
      );
   }
//-----------------------------------------------------------------------------
   public void putAmountOfCredits (double amount_cr_p)
   {
      // Put methods only overwrite the in-memory field; nothing is persisted until completeUpload,
      // which writes only the remote fields and the settlement code.
      amount_cr   = amount_cr_p;
   }
//-----------------------------------------------------------------------------
   public void putAmountOfCreditProcessingFees (double amount_cr_proc_fee_p)
   {
      amount_cr_proc_fee   = amount_cr_proc_fee_p;
   }
//-----------------------------------------------------------------------------
   public void putAmountOfCreditTransactionFees (double amount_cr_tran_fee_p)
   {
      amount_cr_tran_fee   = amount_cr_tran_fee_p;
   }
//-----------------------------------------------------------------------------
   public void putAmountOfCreditsDueToReversals (double amount_cr_rev_p)
   {
      amount_cr_rev     = amount_cr_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putAmountOfDebits (double amount_dt_p)
   {
      amount_dt   = amount_dt_p;
   }
//-----------------------------------------------------------------------------
   public void putAmountOfDebitProcessingFees (double amount_dt_proc_fee_p)
   {
      amount_dt_proc_fee   = amount_dt_proc_fee_p;
   }
//-----------------------------------------------------------------------------
   public void putAmountOfDebitTransactionFees (double amount_dt_tran_fee_p)
   {
      amount_dt_tran_fee   = amount_dt_tran_fee_p;
   }
//-----------------------------------------------------------------------------
   public void putAmountOfDebitsDueToReversals (double amount_dt_rev_p)
   {
      amount_dt_rev  = amount_dt_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putBeginTime (Date begin_time_p)
   {
      begin_time  = begin_time_p;
   }
//-----------------------------------------------------------------------------
   public void putEndTime (Date end_time_p)
   {
      end_time  = end_time_p;
   }
//-----------------------------------------------------------------------------
   public void putNetReconciliationAmount (double amount_net_settlement_p)
   {
      // Changes the local net amount that isInBalance checks first.
      amount_net_settlement  = amount_net_settlement_p;
   }
//-----------------------------------------------------------------------------
   public void putNr (int nr_p)
   {
      // Changing nr points completeUpload and getTransactions at a different batch number for the
      // same entity.
      nr = nr_p;
   }
//-----------------------------------------------------------------------------
   public void putNrAuthorizations (double nr_auth_p)
   {
      nr_auth  = nr_auth_p;
   }
//-----------------------------------------------------------------------------
   public void putNrCredits (double nr_cr_p)
   {
      nr_cr = nr_cr_p;
   }
//-----------------------------------------------------------------------------
   public void putNrCreditsDueToReversals (double nr_cr_rev_p)
   {
      nr_cr_rev   = nr_cr_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putNrDebits (double nr_dt_p)
   {
      nr_dt   = nr_dt_p;
   }
//-----------------------------------------------------------------------------
   public void putNrDebitsDueToReversals(double nr_dt_rev_p)
   {
      nr_dt_rev   = nr_dt_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putNrInquiries (double nr_inq_p)
   {
      nr_inq   = nr_inq_p;
   }
//-----------------------------------------------------------------------------
   public void putNrTransfers (double nr_xfer_p)
   {
      nr_xfer  = nr_xfer_p;
   }
//-----------------------------------------------------------------------------
   public void putNrTransfersReversals (double nr_xfer_rev_p)
   {
      nr_xfer_rev = nr_xfer_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putNrPayments (double nr_payment_p)
   {
      nr_payment  = nr_payment_p;
   }
//-----------------------------------------------------------------------------
   public void putNrPaymentsDueToReversals (double nr_payment_rev_p)
   {
      nr_payment_rev = nr_payment_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putNrRemotePaymentsDueToReversals (double r_nr_payment_rev_p)
   {
      // Sets the remote payment-reversal count, grouped with the local setters; completeUpload
      // later overwrites it from its own argument.
      r_nr_payment_rev = r_nr_payment_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putReconciliationDate (Date reconciliation_date_p)
   {
      reconciliation_date = reconciliation_date_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteAmountOfCredits (double r_amount_cr_p)
   {
      r_amount_cr = r_amount_cr_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteAmountOfCreditProcessingFees (double r_amount_cr_proc_fee_p)
   {
      r_amount_cr_proc_fee = r_amount_cr_proc_fee_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteAmountOfCreditTransactionFees (double r_amount_cr_tran_fee_p)
   {
      r_amount_cr_tran_fee = r_amount_cr_tran_fee_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteAmountOfCreditsDueToReversals (double r_amount_cr_rev_p)
   {
      r_amount_cr_rev = r_amount_cr_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteAmountOfDebits (double r_amount_dt_p)
   {
      r_amount_dt = r_amount_dt_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteAmountOfDebitProcessingFees (double r_amount_dt_proc_fee_p)
   {
      r_amount_dt_proc_fee = r_amount_dt_proc_fee_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteAmountOfDebitTransactionFees (double r_amount_dt_tran_fee_p)
   {
      r_amount_dt_tran_fee = r_amount_dt_tran_fee_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteAmountOfDebitsDueToReversals (double r_amount_dt_rev_p)
   {
      r_amount_dt_rev   = r_amount_dt_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNetReconciliationAmount (double r_amount_net_settlement_p)
   {
      r_amount_net_settlement = r_amount_net_settlement_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrAuthorizations (double r_nr_auth_p)
   {
      r_nr_auth   = r_nr_auth_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrCredits (double r_nr_cr_p)
   {
      r_nr_cr  = r_nr_cr_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrCreditsDueToReversals (double r_nr_cr_rev_p)
   {
      r_nr_cr_rev = r_nr_cr_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrDebits (double r_nr_dt_p)
   {
      r_nr_dt  = r_nr_dt_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrDebitsDueToReversals(double r_nr_dt_rev_p)
   {
      r_nr_dt_rev = r_nr_dt_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrInquiries (double r_nr_inq_p)
   {
      r_nr_inq = r_nr_inq_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrPayments (double r_nr_payment_p)
   {
      r_nr_payment   = r_nr_payment_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrTransfers (double r_nr_xfer_p)
   {
      r_nr_xfer   = r_nr_xfer_p;
   }
//-----------------------------------------------------------------------------
   public void putRemoteNrTransfersReversals (double r_nr_xfer_rev_p)
   {
      r_nr_xfer_rev  = r_nr_xfer_rev_p;
   }
//-----------------------------------------------------------------------------
   public void putResponseCode (String rsp_code_p)
   {
      rsp_code = rsp_code_p;
   }
//-----------------------------------------------------------------------------
   public void putSettlementCode (String settle_code_p)
   {
      // completeUpload overwrites this again with its settlement_code_p argument.
      settlement_code   = settle_code_p;
   }
//-----------------------------------------------------------------------------
//                         API IMPLEMENTATION METHODS
//-----------------------------------------------------------------------------
   private double nullValue (double x)
   {
      // Only Double.MIN_VALUE maps to -1; zero and negative values go through unchanged, so 0.0 is
      // sent as 0.0 and -1.0 as -1.0.
      if (x == Double.MIN_VALUE)
         return (-1);
      return (x);
   }
//-----------------------------------------------------------------------------
   private boolean get (ResultSet rs)
      throws SQLException
   {
      // Advances the cursor by one row; returns false, with every field untouched, when there is
      // no further row.
      if (rs.next ())
      {
         // Columns are read by position, so the procedures have to return them in exactly this
         // order: keys and times 1 to 5, node key and codes 6 to 8, local counts 9 to 18, local
         // amounts and net 19 to 27, remote counts 28 to 37, remote amounts and net 38 to 46.
         reconciliation_entity      = rs.getInt       (1);
         nr                         = rs.getInt       (2);
         // getTimestamp returns null for SQL NULL, so the date and both times can be null.
         reconciliation_date        = rs.getTimestamp (3);
         begin_time                 = rs.getTimestamp (4);
         end_time                   = rs.getTimestamp (5);
         source_node_key            = rs.getString    (6);
         rsp_code                   = rs.getString    (7);
         settlement_code            = rs.getString    (8);
         // getDouble returns 0.0 for SQL NULL, so a missing count or amount looks the same as zero
         // from here on.
         nr_cr                      = rs.getDouble    (9);
         nr_cr_rev                  = rs.getDouble    (10);
         nr_dt                      = rs.getDouble    (11);
         nr_dt_rev                  = rs.getDouble    (12);
         nr_xfer                    = rs.getDouble    (13);
         nr_xfer_rev                = rs.getDouble    (14);
         nr_payment                 = rs.getDouble    (15);
         nr_payment_rev             = rs.getDouble    (16);
         nr_inq                     = rs.getDouble    (17);
         nr_auth                    = rs.getDouble    (18);
         amount_cr_proc_fee         = rs.getDouble    (19);
         amount_cr_tran_fee         = rs.getDouble    (20);
         amount_dt_proc_fee         = rs.getDouble    (21);
         amount_dt_tran_fee         = rs.getDouble    (22);
         amount_cr                  = rs.getDouble    (23);
         amount_cr_rev              = rs.getDouble    (24);
         amount_dt                  = rs.getDouble    (25);
         amount_dt_rev              = rs.getDouble    (26);
         amount_net_settlement      = rs.getDouble    (27);
         r_nr_cr                    = rs.getDouble    (28);
         r_nr_cr_rev                = rs.getDouble    (29);
         r_nr_dt                    = rs.getDouble    (30);
         r_nr_dt_rev                = rs.getDouble    (31);
         r_nr_xfer                  = rs.getDouble    (32);
         r_nr_xfer_rev              = rs.getDouble    (33);
         r_nr_payment               = rs.getDouble    (34);
         r_nr_payment_rev           = rs.getDouble    (35);
         r_nr_inq                   = rs.getDouble    (36);
         r_nr_auth                  = rs.getDouble    (37);
         r_amount_cr_proc_fee       = rs.getDouble    (38);
         r_amount_cr_tran_fee       = rs.getDouble    (39);
         r_amount_dt_proc_fee       = rs.getDouble    (40);
         r_amount_dt_tran_fee       = rs.getDouble    (41);
         r_amount_cr                = rs.getDouble    (42);
         r_amount_cr_rev            = rs.getDouble    (43);
         r_amount_dt                = rs.getDouble    (44);
         r_amount_dt_rev            = rs.getDouble    (45);
         r_amount_net_settlement    = rs.getDouble    (46);
         // Only one row is consumed; a second call reads the next row.
         return (true);
      }
      return (false);
   }
//-----------------------------------------------------------------------------
   private final double getValue (Double d_p)
   {
      // A null Double becomes -1, which completeUpload then stores and sends; a present value is
      // unboxed as is, so Double.valueOf(3.5) gives 3.5.
      if (d_p == null)
         return -1;
      return (d_p.doubleValue ());
   }
//-----------------------------------------------------------------------------
   private final boolean isAmountInBalance (double local_amount_p, double remote_amount_p)
   {
      // A remote value of exactly Double.MIN_VALUE counts as in balance, whatever the local amount
      // is.
      if (Double.MIN_VALUE == remote_amount_p)
         return (true);
      // Exact double equality with no tolerance: a local value computed as 0.1 + 0.2 against a
      // remote 0.3 returns false, because the two doubles differ in the last bit.
      return (local_amount_p == remote_amount_p);
   }
//-----------------------------------------------------------------------------
   private final boolean isCountInBalance (double local_count_p, double remote_count_p)
   {
      // Same rule as isAmountInBalance, applied to the double-typed counts: local 5.0 against a
      // remote Double.MIN_VALUE passes, and local 5.0 against remote 4.0 fails.
      if (Double.MIN_VALUE == remote_count_p)
         return (true);
      return (local_count_p == remote_count_p);
   }
//-----------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
