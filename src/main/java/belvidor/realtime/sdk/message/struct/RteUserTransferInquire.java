/*
 * Describes one message type as a fixed set of named string fields held in a Hashtable row, with a
 * text label for each field, frequency codes, a readable dump of a row and a row validator. The
 * constructor passes TYPE_NAME to StructMessage, and the overridden toStringRow and validateRow
 * read only the keys named by the *_Field constants, ignoring any other entry. Validation walks
 * the fields in a fixed order and throws XStructFormatError at the first rule broken, so one call
 * reports at most one problem. Nine of the eleven fields are mandatory; only the two account
 * identifiers may be absent.
 */
package belvidor.realtime.sdk.message.struct;

import java.util.Hashtable;

import belvidor.realtime.sdk.message.Validator;

/**
* Class <code>RteUserTransferInquire</code> is an
* XMessage interface to a "Belvidor:RteUserTransferInquire" user-defined
* message type.
*/
@Deprecated
public class RteUserTransferInquire extends StructMessage {
  // ---CONSTRUCTORS & INITIALIZERS------------------------------------------
  /**
  * Default constructor creates an empty
  * <code>RteUserTransferInquire</code>
  * object, to which fields can be added.
  * <p>
  * The object will be initially empty so the fields must be set manually
  * before the message can be used.
  *
  * @exception XStructFormatError
  *     Thrown on failure to create message.
  *     <blockquote><pre>
  *                    || AmountNext                    || M, F,12, N || 12 Digits                ||
  *                    || AmountRecurring               || M, F,12, N || 12 Digits                ||
  *                    || AmountFinal                   || M, F,12, N || 12 Digits                ||
  *                    || CurrencyCode                  || M, F, 3, N ||  3 Digits                ||
  *                    || ProcessingCode                || M, F, 6, N ||  6 Digits                ||
  *                    || DateAction                    || M, F, 8, N ||  8 Digits                ||
  *                    || AccountIdFrom                 || O, V,28, A || 28 Alphanumeric          ||
  *                    || AccountIdTo                   || O, V,28, A || 28 Alphanumeric          ||
  *                    || NumberOfInstructions          || M, F, 4, N ||  4 NUMBER                ||
  *                    || FrequencyOfInstructions       || M, F, 2, N ||  2 NUMBER (see below)    ||
  *                    || RecordIdOfInstruction         || M, V,12, N || 12 Max.                  ||
  *     </pre></blockquote>
  */
  public RteUserTransferInquire () throws XStructFormatError {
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
  * Field identified (label) - RecordIdOfInstruction
  */
  public static final String RecordIdOfInstruction_Field = "RecordIdOfInstruction";


  /**
  * structured message type name for this object.
  */
  public static final String     TYPE_NAME          = "Belvidor:RteUserTransferInquire";
  /**
  * Static constants for the constrained field FrequencyOfInstructions.
  */
  public static class FrequencyOfInstructions_Const {
   /**
    * Each frequency code has two aliases with the same two-digit value, a plain name and one
    * prefixed with the code, so WEEKLY and _00_WEEKLY are both "00". These are the String values
    * to store under FrequencyOfInstructions_Field.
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
    // Builds the dump by plain string concatenation, one line per field in the same order that
    // validateRowStruct uses, reading each value straight from the row without validating it.
    // Every value is cast to String, so a row holding some other type under one of these keys
    // makes the cast throw ClassCastException.
    String sVal   = null;
    String ret = "";

    sVal = (String) hash.get(AmountNext_Field); 
    // Labels are padded so the format tags line up; M or O matches whether validation requires the
    // field, and F or V matches whether it needs exactly or at most the given length.
    ret = ret + indent + "AmountNext                    {M,F,12,N}  = ";
    // A missing key prints <not set> and a present value is wrapped in single quotes, so with
    // indent "  " and AmountNext "000000001000" the line ends in = '000000001000' followed by a
    // newline.
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(AmountRecurring_Field); 
    ret = ret + indent + "AmountRecurring               {M,F,12,N}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(AmountFinal_Field); 
    ret = ret + indent + "AmountFinal                   {M,F,12,N}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(CurrencyCode_Field); 
    ret = ret + indent + "CurrencyCode                  {M,F,3,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(ProcessingCode_Field); 
    ret = ret + indent + "ProcessingCode                {M,F,6,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(DateAction_Field); 
    ret = ret + indent + "DateAction                    {M,F,8,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(AccountIdFrom_Field); 
    ret = ret + indent + "AccountIdFrom                 {O,V,28,A}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(AccountIdTo_Field); 
    ret = ret + indent + "AccountIdTo                   {O,V,28,A}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(NumberOfInstructions_Field); 
    ret = ret + indent + "NumberOfInstructions          {M,F,4,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    sVal = (String) hash.get(FrequencyOfInstructions_Field); 
    ret = ret + indent + "FrequencyOfInstructions       {M,F,2,N}   = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

    // This is the only mandatory field tagged V, matching the at-most-12 length test in
    // validateRowStruct rather than an exact width.
    sVal = (String) hash.get(RecordIdOfInstruction_Field); 
    ret = ret + indent + "RecordIdOfInstruction         {M,V,12,N}  = ";
    ret = ret + (sVal == null ? "<not set>\n" : "'" + sVal + "'\n");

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
   RteUserTransferInquire.validateRowStruct (hash);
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
    // Each mandatory field is tested for presence, then length, then digits, in that order,
    // because calling length() on a missing value would throw NullPointerException; the first
    // failure throws and later fields are never looked at. A null hash throws NullPointerException
    // on the first get.
    String  sVal = null;

    sVal = (String) hash.get(AmountNext_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "AmountNext" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() != 12) {
      // Fixed-width fields must match exactly: a 12-character AmountNext such as "000000012345"
      // passes this step, while "12345" fails here with Invalid length (5), and a 13-character
      // value fails the same way.
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"AmountNext\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      // Reached only for a value of the right width; what counts as valid is decided by
      // Validator.isValidN, and the message calls the field numeric.
      throw new XStructFormatError (
        "Field \"AmountNext\" in \"RteUserTransferInquire\" should be numeric.");
    }
    sVal = (String) hash.get(AmountRecurring_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "AmountRecurring" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() != 12) {
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"AmountRecurring\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      throw new XStructFormatError (
        "Field \"AmountRecurring\" in \"RteUserTransferInquire\" should be numeric.");
    }
    sVal = (String) hash.get(AmountFinal_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "AmountFinal" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() != 12) {
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"AmountFinal\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      throw new XStructFormatError (
        "Field \"AmountFinal\" in \"RteUserTransferInquire\" should be numeric.");
    }
    sVal = (String) hash.get(CurrencyCode_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "CurrencyCode" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() != 3) {
      // Same pattern as the amounts with a width of 3, so "123" passes the length step and "12"
      // fails with Invalid length (2).
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"CurrencyCode\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      throw new XStructFormatError (
        "Field \"CurrencyCode\" in \"RteUserTransferInquire\" should be numeric.");
    }
    sVal = (String) hash.get(ProcessingCode_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "ProcessingCode" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() != 6) {
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"ProcessingCode\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      throw new XStructFormatError (
        "Field \"ProcessingCode\" in \"RteUserTransferInquire\" should be numeric.");
    }
    sVal = (String) hash.get(DateAction_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "DateAction" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() != 8) {
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"DateAction\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      throw new XStructFormatError (
        "Field \"DateAction\" in \"RteUserTransferInquire\" should be numeric.");
    }
    sVal = (String) hash.get(AccountIdFrom_Field);
    // The two account identifiers are optional: an absent key is accepted, and a present value is
    // only bounded at 28 characters, with no check on its characters and no lower bound, so a
    // 29-character value fails while any shorter one passes.
    if (sVal != null) {
      if (sVal.length() > 28) throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"AccountIdFrom\" in \"RteUserTransferInquire\".");
    }
    sVal = (String) hash.get(AccountIdTo_Field);
    if (sVal != null) {
      if (sVal.length() > 28) throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"AccountIdTo\" in \"RteUserTransferInquire\".");
    }
    sVal = (String) hash.get(NumberOfInstructions_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "NumberOfInstructions" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() != 4) {
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"NumberOfInstructions\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      throw new XStructFormatError (
        "Field \"NumberOfInstructions\" in \"RteUserTransferInquire\" should be numeric.");
    }
    sVal = (String) hash.get(FrequencyOfInstructions_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "FrequencyOfInstructions" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() != 2) {
      // FrequencyOfInstructions must be exactly two characters and pass Validator.isValidN; the
      // value is not compared with the FrequencyOfInstructions_Const codes.
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"FrequencyOfInstructions\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      throw new XStructFormatError (
        "Field \"FrequencyOfInstructions\" in \"RteUserTransferInquire\" should be numeric.");
    }
    sVal = (String) hash.get(RecordIdOfInstruction_Field);
    if (sVal == null) {
      throw new XStructFormatError (
      "Mandatory field \"" + "RecordIdOfInstruction" + "\" not present in \"RteUserTransferInquire\".");
    }
    else if (sVal.length() > 12) {
      throw new XStructFormatError (
        "Invalid length (" + sVal.length() + ") for field \"RecordIdOfInstruction\" in \"RteUserTransferInquire\".");
    }
    else if (!Validator.isValidN (sVal)) {
      throw new XStructFormatError (
        "Field \"RecordIdOfInstruction\" in \"RteUserTransferInquire\" should be numeric.");
    }
  }
}
