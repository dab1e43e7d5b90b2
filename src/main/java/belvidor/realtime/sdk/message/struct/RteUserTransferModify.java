/*
 * Describes a message type over the same string fields and frequency codes as
 * RteUserTransferInquire, minus RecordIdOfInstruction, with a text label per field, a readable
 * dump of a Hashtable row and a row validator. Every field is optional: validation applies its
 * rules only to keys that are present, so an empty row passes, while a present value must meet the
 * same width and digit rules. The first broken rule throws XStructFormatError and stops the check.
 * toStringRow and validateRow read only the keys named by the *_Field constants and ignore any
 * other entry.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
* Class <code>RteUserTransferModify</code> is an
* XMessage interface to a "Belvidor:RteUserTransferModify" user-defined
* message type.
*/
@Deprecated
public class RteUserTransferModify extends StructMessage {
  // ---CONSTRUCTORS & INITIALIZERS------------------------------------------
  /**
  * Default constructor creates an empty
  * <code>RteUserTransferModify</code>
  * object, to which fields can be added.
  * <p>
  * The object will be initially empty so the fields must be set manually
  * before the message can be used.
  *
  * @exception XStructFormatError
  *     Thrown on failure to create message.
  *     <blockquote><pre>
  *                    || AmountNext                    || O, F,12, N || 12 Digits                ||
  *                    || AmountRecurring               || O, F,12, N || 12 Digits                ||
  *                    || AmountFinal                   || O, F,12, N || 12 Digits                ||
  *                    || CurrencyCode                  || O, F, 3, N ||  3 Digits                ||
  *                    || ProcessingCode                || O, F, 6, N ||  6 Digits                ||
  *                    || DateAction                    || O, F, 8, N ||  8 Digits                ||
  *                    || AccountIdFrom                 || O, V,28, A || 28 Alphanumeric          ||
  *                    || AccountIdTo                   || O, V,28, A || 28 Alphanumeric          ||
  *                    || NumberOfInstructions          || O, F, 4, N ||  4 NUMBER                ||
  *                    || FrequencyOfInstructions       || O, F, 2, N ||  2 NUMBER (see below)    ||
  *     </pre></blockquote>
  */
  public RteUserTransferModify () throws XStructFormatError {
   // TYPE_NAME is a compile-time String constant, so its value is already available at this super
   // call even though it is declared further down the class.
   super (TYPE_NAME);
  }

  // ---PUBLIC INTERFACE-----------------------------------------------------
  /**
  * Field identified (label) - AmountNext
  */
  public static final String AmountNext_Field            = "AmountNext";
  /**
  * Field identified (label) - AmountRecurring
  */
  public static final String AmountRecurring_Field       = "AmountRecurring";
  /**
  * Field identified (label) - AmountFinal
  */
  public static final String AmountFinal_Field           = "AmountFinal";
  /**
  * Field identified (label) - CurrencyCode
  */
  public static final String CurrencyCode_Field          = "CurrencyCode";
  /**
  * Field identified (label) - ProcessingCode
  */
  public static final String ProcessingCode_Field        = "ProcessingCode";
  /**
  * Field identified (label) - DateAction
  */
  public static final String DateAction_Field            = "DateAction";
  /**
  * Field identified (label) - AccountIdFrom
  */
  public static final String AccountIdFrom_Field         = "AccountIdFrom";
  /**
  * Field identified (label) - AccountIdTo
  */
  public static final String AccountIdTo_Field           = "AccountIdTo";
  /**
  * Field identified (label) - NumberOfInstructions
  */
  public static final String NumberOfInstructions_Field  = "NumberOfInstructions";
  /**
  * Field identified (label) - FrequencyOfInstructions
  */
  public static final String FrequencyOfInstructions_Field = "FrequencyOfInstructions";


  /**
  * structured message type name for this object.
  */
  public static final String     TYPE_NAME          = "Belvidor:RteUserTransferModify";
  /**
  * Static constants for the constrained field FrequencyOfInstructions.
  */
  public static class FrequencyOfInstructions_Const {
   /**
    * Each frequency code has two aliases with the same two-digit value, so MONTHLY and _03_MONTHLY
    * are both "03". These are the String values to store under FrequencyOfInstructions_Field.
    */
   public static final String WEEKLY = "00";
   public static final String _00_WEEKLY = "00";
   public static final String BI_WEEKLY = "01";
   public static final String _01_BI_WEEKLY = "01";
   public static final String TWICE_MONTHLY = "02";
   public static final String _02_TWICE_MONTHLY = "02";
   public static final String MONTHLY = "03";
   public static final String _03_MONTHLY = "03";
   public static final String FOUR_WEEKS = "04";
   public static final String _04_FOUR_WEEKS = "04";
   public static final String BI_MONTHLY = "05";
   public static final String _05_BI_MONTHLY = "05";
   public static final String QUARTERLY = "06";
   public static final String _06_QUARTERLY = "06";
   public static final String SEMI_ANNUALLY = "07";
   public static final String _07_SEMI_ANNUALLY = "07";
   public static final String ANNUALLY = "08";
   public static final String _08_ANNUALLY = "08";
  }

  /**
  * toString() method for the row
  */
  @Override
  public String toStringRow (Hashtable hash, String indent) {
    // Builds the dump by concatenation in the same field order as validateRowStruct, reading
    // values without validating them; each value is cast to String, so a row holding some other
    // type under one of these keys throws ClassCastException.
    String sVal   = null;
    String ret = "";

    sVal = (String) hash.get(AmountNext_Field); 
    // Every tag here starts with O because validateRowStruct skips any absent key; the F or V part
    // matches whether a present value needs exactly or at most the given length.
    ret = ret + indent + "AmountNext                    {O,F,12,N}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(AmountRecurring_Field); 
    ret = ret + indent + "AmountRecurring               {O,F,12,N}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(AmountFinal_Field); 
    ret = ret + indent + "AmountFinal                   {O,F,12,N}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(CurrencyCode_Field); 
    ret = ret + indent + "CurrencyCode                  {O,F,3,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(ProcessingCode_Field); 
    ret = ret + indent + "ProcessingCode                {O,F,6,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(DateAction_Field); 
    ret = ret + indent + "DateAction                    {O,F,8,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(AccountIdFrom_Field); 
    ret = ret + indent + "AccountIdFrom                 {O,V,28,A}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(AccountIdTo_Field); 
    ret = ret + indent + "AccountIdTo                   {O,V,28,A}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(NumberOfInstructions_Field); 
    ret = ret + indent + "NumberOfInstructions          {O,F,4,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(FrequencyOfInstructions_Field); 
    ret = ret + indent + "FrequencyOfInstructions       {O,F,2,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    // With an empty row the result is ten lines, each ending in <not set> and a newline.
    return ret;
  }

  /**
  * Perform validation on a row.
  *
  * @exception XStructFormatError
  *      Thrown on format validation error.
  */
  @Override
  public void validateRow (Hashtable hash) throws XStructFormatError {
   // Delegates to the static check, so the same rules can be run on a bare Hashtable without
   // building a message object; no instance state takes part.
   RteUserTransferModify.validateRowStruct (hash);
  }

  /**
  * Perform validation of a row.
  *
  * @param  hash
  *     Hashtable representing a row of the structured message.
  *
  * @exception XStructFormatError
  *     Thrown on format validation error.
  */
  public static void validateRowStruct (Hashtable hash) throws XStructFormatError {
    // Each field is guarded by a null check in place of a mandatory test, so a row may carry any
    // subset of the fields. A null hash still throws NullPointerException on the first get.
    String  sVal = null;

    sVal = (String) hash.get(AmountNext_Field);
    if (sVal != null) {
      if (sVal.length() != 12) {
        // Optional means only that the key may be missing: an absent AmountNext is skipped and
        // "000000005000" passes, but "5000" still fails here with Invalid length (4), since
        // nothing pads a short value.
        throw new XStructFormatError (
          "Invalid length (" + sVal.length() + ") for field \"AmountNext\" in \"RteUserTransferModify\".");
      }
      else if (!Validator.isValidN (sVal)) {
        // Reached only for a 12-character value; what counts as valid is decided by
        // Validator.isValidN, and the message calls the field numeric.
        throw new XStructFormatError (
          "Field \"AmountNext\" in \"RteUserTransferModify\" should be numeric.");
      }
    }
    sVal = (String) hash.get(AmountRecurring_Field);
    if (sVal != null) {
      if (sVal.length() != 12) {
        throw new XStructFormatError (
          "Invalid length (" + sVal.length() + ") for field \"AmountRecurring\" in \"RteUserTransferModify\".");
      }
      else if (!Validator.isValidN (sVal)) {
        throw new XStructFormatError (
          "Field \"AmountRecurring\" in \"RteUserTransferModify\" should be numeric.");
      }
    }
    sVal = (String) hash.get(AmountFinal_Field);
    if (sVal != null) {
      if (sVal.length() != 12) {
        throw new XStructFormatError (
          "Invalid length (" + sVal.length() + ") for field \"AmountFinal\" in \"RteUserTransferModify\".");
      }
      else if (!Validator.isValidN (sVal)) {
        throw new XStructFormatError (
          "Field \"AmountFinal\" in \"RteUserTransferModify\" should be numeric.");
      }
    }
    sVal = (String) hash.get(CurrencyCode_Field);
    if (sVal != null) {
      if (sVal.length() != 3) {
        throw new XStructFormatError (
          "Invalid length (" + sVal.length() + ") for field \"CurrencyCode\" in \"RteUserTransferModify\".");
      }
      else if (!Validator.isValidN (sVal)) {
        throw new XStructFormatError (
          "Field \"CurrencyCode\" in \"RteUserTransferModify\" should be numeric.");
      }
    }
    sVal = (String) hash.get(ProcessingCode_Field);
    if (sVal != null) {
      if (sVal.length() != 6) {
        throw new XStructFormatError (
          "Invalid length (" + sVal.length() + ") for field \"ProcessingCode\" in \"RteUserTransferModify\".");
      }
      else if (!Validator.isValidN (sVal)) {
        throw new XStructFormatError (
          "Field \"ProcessingCode\" in \"RteUserTransferModify\" should be numeric.");
      }
    }
    sVal = (String) hash.get(DateAction_Field);
    if (sVal != null) {
      // A present DateAction must be exactly eight characters, so a six-character value fails on
      // length before any digit check.
      if (sVal.length() != 8) {
        throw new XStructFormatError (
          "Invalid length (" + sVal.length() + ") for field \"DateAction\" in \"RteUserTransferModify\".");
      }
      else if (!Validator.isValidN (sVal)) {
        throw new XStructFormatError (
          "Field \"DateAction\" in \"RteUserTransferModify\" should be numeric.");
      }
    }
    sVal = (String) hash.get(AccountIdFrom_Field);
    if (sVal != null) {
      // The account identifiers are only bounded at 28 characters, with no character check and no
      // lower bound, so a 29-character value is the shortest that fails.
      if (sVal.length() > 28) throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"AccountIdFrom\" in \"RteUserTransferModify\".");
    }
    sVal = (String) hash.get(AccountIdTo_Field);
    if (sVal != null) {
      if (sVal.length() > 28) throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"AccountIdTo\" in \"RteUserTransferModify\".");
    }
    sVal = (String) hash.get(NumberOfInstructions_Field);
    if (sVal != null) {
      // A present count must be exactly four characters, so "0003" passes the length step and "3"
      // fails with Invalid length (1).
      if (sVal.length() != 4) {
        throw new XStructFormatError (
          "Invalid length (" + sVal.length() + ") for field \"NumberOfInstructions\" in \"RteUserTransferModify\".");
      }
      else if (!Validator.isValidN (sVal)) {
        throw new XStructFormatError (
          "Field \"NumberOfInstructions\" in \"RteUserTransferModify\" should be numeric.");
      }
    }
    sVal = (String) hash.get(FrequencyOfInstructions_Field);
    if (sVal != null) {
      // A present frequency must be two characters and pass Validator.isValidN; it is not compared
      // with the FrequencyOfInstructions_Const codes, and this is the last check, so a row that
      // gets past it is accepted.
      if (sVal.length() != 2) {
        throw new XStructFormatError (
          "Invalid length (" + sVal.length() + ") for field \"FrequencyOfInstructions\" in \"RteUserTransferModify\".");
      }
      else if (!Validator.isValidN (sVal)) {
        throw new XStructFormatError (
          "Field \"FrequencyOfInstructions\" in \"RteUserTransferModify\" should be numeric.");
      }
    }
  }
}
