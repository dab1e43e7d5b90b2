package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.util.XMethodInapplicable;

/**
  CheckData, in one of several formats selected by its first two characters
  */
public final class CheckData
{       
	/**
	 * Private no-argument constructor, so every public instance is built through a constructor
	 * that validates its buffer.
	 */
	private CheckData()
	{
	}
	
	/**
	 * Takes ownership of the caller's buffer without copying, so later changes to the array show
	 * through this object.
	 */
	CheckData(byte[] buf)
		throws XFieldUnableToConstruct
	{
		if (!ValidatorCheckData.isValid(buf))
			throw new XFieldUnableToConstruct("CheckData(byte[])",buf);
		data = buf;
	}
	
	public CheckData(String checkData)
		throws XFieldUnableToConstruct
	{
		int len = checkData.length();
		data = new byte[len];
		// The deprecated String.getBytes(int,int,byte[],int) keeps only the low eight bits of each
		// char, one byte per character.
		checkData.getBytes(0,len,data,0);
		if (!ValidatorCheckData.isValid(data))
			throw new XFieldUnableToConstruct("CheckData(String)",data);
	}
	
	public CheckData(String check_nr,String state_code,String date_of_birth,String drivers_licence)
		throws XFieldUnableToConstruct
	{
		// Format 00 layout: format(2) check number(6) state(2) birth date(6) licence(24), 40 bytes
		// in all.
		data = new byte[Length.DRIVERS_LICENSE_DATA];
		Format.DRIVERS_LICENSE.getBytes(0,Length.CHECK_FORMAT,data,0);
		try
		{
			// getBytes throws StringIndexOutOfBoundsException, not XFieldUnableToPutSubfield, when
			// a value is shorter than its field, so short input escapes the catch below.
			check_nr.getBytes(0,Length.CHECK_NO,data,Value.CHECK_NR);
			putStateCode(state_code);
			date_of_birth.getBytes(0,Length.DATE_OF_BIRTH,data,Value.DATE_OF_BIRTH);
			drivers_licence.getBytes(0,Length.DRIVERS_LICENCE,data,Value.DRIVERS_LICENCE);
		}
		catch (XFieldUnableToPutSubfield e)
		{
			// Only putStateCode can throw XFieldUnableToPutSubfield here, when the state code is
			// not numeric.
			throw new XFieldUnableToConstruct("CheckData(String,String,String,String)",data);
		}
		if (!ValidatorCheckData.isValid(data))
			throw new XFieldUnableToConstruct("CheckData(String,String,String,String)",data);
	}
	
	/**
	 * An institution code longer than eight characters is split, so its ninth character becomes
	 * the check digit; a code shorter than eight makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public CheckData(
		String check_nr,
		String state_code,
		String check_inst,
		String check_acct,
		String zip_code
	)
		throws XFieldUnableToConstruct
	{
		// A ninth character of the institution code is taken as its check digit
		this(
			check_nr,
			state_code,
			check_inst.length() == 8 ? check_inst : check_inst.substring(0,8),
			check_acct,
			zip_code,
			check_inst.length() == 8 ? null : check_inst.substring(8,9)
		);
	}
	
	/**
	 * Format 01 layout: format(2) check number(6) state(2) institution(8) account(16) ZIP(9), 43
	 * bytes, plus one check digit byte at offset 43 when a digit is given.
	 */
	public CheckData(
		String check_nr,
		String state_code,
		String check_inst,
		String check_acct,
		String zip_code,
		String institution_code_check_digit
	)
		throws XFieldUnableToConstruct
	{
		// The buffer length alone records whether a check digit is present;
		// getInstitutionCodeCheckDigit relies on 43 meaning none.
		if (institution_code_check_digit == null)
			data = new byte[Length.FORMATTED_MICR_DATA];
		else
			data = new byte[Length.FORMATTED_MICR_DATA_WITH_CHECK_DIGIT];
		Format.MICR_DATA.getBytes(0,Length.CHECK_FORMAT,data,0);
		try
		{
			check_nr.getBytes(0,Length.CHECK_NO,data,Value.CHECK_NR);
			putStateCode(state_code);
			check_inst.getBytes(0,Length.INSTITUTION_CODE,data,Value.INSTITUTION_CODE);
			check_acct.getBytes(0,Length.ACCOUNT_NR,data,Value.ACCOUNT_NR);
			zip_code.getBytes(0,Length.ZIP_CODE,data,Value.ZIP_CODE);
			if (institution_code_check_digit != null)
				institution_code_check_digit.getBytes(0,Length.CHECK_DIGIT,data,Value.CHECK_DIGIT);
		}
		catch (XFieldUnableToPutSubfield e)
		{
			throw new XFieldUnableToConstruct("CheckData(String,String,String,String)",data);
		}
		if (!ValidatorCheckData.isValid(data))
			throw new XFieldUnableToConstruct("CheckData(String,String,String,String,String)",data);
	}
	
	/**
	 * Format 02 holds only format(2) check number(6) and state(2), 10 bytes.
	 */
	public CheckData(String check_nr,String state_code)
		throws XFieldUnableToConstruct
	{
		data = new byte[Length.CARD_DATA];
		Format.CARD_DATA.getBytes(0,Length.CHECK_FORMAT,data,0);
		try
		{
			check_nr.getBytes(0,Length.CHECK_NO,data,Value.CHECK_NR);
			putStateCode(state_code);
		}
		catch (XFieldUnableToPutSubfield e)
		{
			throw new XFieldUnableToConstruct("CheckData(String,String)",data);
		}
		if (!ValidatorCheckData.isValid(data))
			throw new XFieldUnableToConstruct("CheckData(String,String)",data);
	}
	
	@Override
	public final String toString()
	{
		// Deprecated String(byte[],hibyte,offset,count) with hibyte 0 maps each byte to the char
		// of the same low eight bits.
		return new String(data,0,Value.CHECK_FORMAT,data.length);
	}

	/**
	  return the account number
	  
	  IF  'method is not applicable for check card check data'
	  */
	public final String getAccountNr()
		throws XMethodInapplicable
	{
		// The format is told apart only by its second character, since every format code starts
		// with '0'.
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","getAccountNr");
		return new String(data,0,Value.ACCOUNT_NR,Length.ACCOUNT_NR);
	}

	/**
	  put the account nummber
	  
	  IF  'method is not applicable for check card check data'
	  IF UNABLE TO PUT THE account number
	  */
	public final void putAccountNr(String value)
		throws XMethodInapplicable,XFieldUnableToPutSubfield
	{
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","putAccountNr");
		value.getBytes(0,Length.ACCOUNT_NR,data,Value.ACCOUNT_NR);
		if (!Validator.isValidAns(data,Value.ACCOUNT_NR,Length.ACCOUNT_NR))
			throw new XFieldUnableToPutSubfield(this,"AccountNr",value);
	}

	/**
	  return the check format
	  */
	public final String getCheckFormat()
	{
		return new String(data,0,Value.CHECK_FORMAT,Length.CHECK_FORMAT);
	}

	/**
	  return the Check number
	  */
	public final String getCheckNr()
	{
		return new String(data,0,Value.CHECK_NR,Length.CHECK_NO);
	}

	/**
	  put the Check number
	  
	  IF UNABLE TO PUTCHECK NUMBER
	  */
	public final void putCheckNr(String value)
		throws XFieldUnableToPutSubfield
	{
		// Applies to every format, since the check number sits at offset 2 in all layouts.
		value.getBytes(0,Length.CHECK_NO,data,Value.CHECK_NR);
		if (!Validator.isValidAns(data,Value.CHECK_NR,Length.CHECK_NO))
			throw new XFieldUnableToPutSubfield(this,"CheckNr",value);
	}

	/**
	  return the date of birth
	  
	  IF  'method is not applicable for check card check data'
	  */
	public final String getDateOfBirth()
		throws XMethodInapplicable
	{
		if (data[Value.CHECK_FORMAT+1] != Format._00_DRIVERS_LICENSE.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","getDataOfBirth");
		return new String(data,0,Value.DATE_OF_BIRTH,Length.DATE_OF_BIRTH);
	}

	/**
	  put the date of birth
	  
	  IF  'method is not applicable for check card check data'
	  IF  'unable to put data of date'
	  */
	public final void putDateOfBirth(String value)
		throws XMethodInapplicable,XFieldUnableToPutSubfield
	{
		if (data[Value.CHECK_FORMAT+1] != Format._00_DRIVERS_LICENSE.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","putDataOfBirth");
		value.getBytes(0,Length.DATE_OF_BIRTH,data,Value.DATE_OF_BIRTH);
		if (!Validator.isValidN(data,Value.DATE_OF_BIRTH,Length.DATE_OF_BIRTH))
			throw new XFieldUnableToPutSubfield(this,"DateOfBirth",value);
	}

	/**
	  return the drivers licence
	  
	  IF  'method is not applicable for check card check data'
	  */
	public final String getDriversLicence()
		throws XMethodInapplicable
	{
		if (data[Value.CHECK_FORMAT+1] != Format._00_DRIVERS_LICENSE.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","getDriversLicence");
		return new String(data,0,Value.DRIVERS_LICENCE,Length.DRIVERS_LICENCE);
	}

	/**
	  put the drivers license
	  
	  IF  'method is not applicable for check card check data'
	  IF  'unable to put drivers licence'
	  */
	public final void putDriversLicence(String value)
		throws XMethodInapplicable,XFieldUnableToPutSubfield
	{
		if (data[Value.CHECK_FORMAT+1] != Format._00_DRIVERS_LICENSE.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","putDriversLicence");
		value.getBytes(0,Length.DRIVERS_LICENCE,data,Value.DRIVERS_LICENCE);
		if (!Validator.isValidAns(data,Value.DRIVERS_LICENCE,Length.DRIVERS_LICENCE))
			throw new XFieldUnableToPutSubfield(this,"DriversLicence",value);
	}

	/**
	  return the Institution code
	  
	  IF  'method is not applicable for check card check data'
	  */
	public final String getInstitutionCode()
		throws XMethodInapplicable
	{
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","getInstitutionCode");
		return new String(data,0,Value.INSTITUTION_CODE,Length.INSTITUTION_CODE);
	}

	/**
	  put the Institution code
	  
	  IF  'method is not applicable for check card check data'
	  IF  'unable to put InstitutionCode'
	  */
	public final void putInstitutionCode(String value)
		throws XMethodInapplicable, XFieldUnableToPutSubfield
	{
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","putInstitutionCode");
		value.getBytes(0,Length.INSTITUTION_CODE,data,Value.INSTITUTION_CODE);
		if (!Validator.isValidAns(data,Value.INSTITUTION_CODE,Length.INSTITUTION_CODE))
			throw new XFieldUnableToPutSubfield(this,"InstitutionCode",value);
	}

	/**
	  return the Institution code followed by its check digit,
	  calculated when none is present
	  
	  IF  'method is not applicable for check card check data'
	  */
	public final String getInstitutionCodeComplete()
		throws XMethodInapplicable
	{
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","getInstitutionCode");
		String check_digit = getInstitutionCodeCheckDigit();
		if(check_digit == null)
			check_digit = calculateInstitutionCodeCheckDigit();
		return getInstitutionCode() + check_digit;
	}

	/**
	  put the Institution code followed by its check digit
	  
	  IF  'method is not applicable for check card check data'
	  IF  'unable to put InstitutionCode'
	  */
	public final void putInstitutionCodeComplete(String value)
		throws XMethodInapplicable, XFieldUnableToPutSubfield
	{
		try {
            // The format check sits inside the try only for layout; the catch turns a value
            // shorter than nine characters into XFieldUnableToPutSubfield.
            if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1)) {
                throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData", "putInstitutionCode");
            }
			// The first eight characters are written and validated before the buffer grows, so a
			// failure leaves the length unchanged but the institution bytes already overwritten.
			value.getBytes(0,Length.INSTITUTION_CODE,data,Value.INSTITUTION_CODE);
            if(!Validator.isValidAns(data,Value.INSTITUTION_CODE,Length.INSTITUTION_CODE)) {
                throw new XFieldUnableToPutSubfield(this, "InstitutionCodeComplete", value);
            }
            if(value.length() < 9) {
                throw new XFieldUnableToPutSubfield(this, "InstitutionCodeComplete", value);
            }
            if(data.length == Length.FORMATTED_MICR_DATA) {
                byte[] tmp = new byte[Length.FORMATTED_MICR_DATA_WITH_CHECK_DIGIT];
                for (int i = 0; i < data.length;) {
                    tmp[i] = data[i++];
                }
                data = tmp;
            }
            // Copies only the ninth character; unlike putInstitutionCodeCheckDigit, it does not
            // check that this character is numeric.
            value.getBytes(8,9,data,Value.CHECK_DIGIT);
        } catch (StringIndexOutOfBoundsException e) {
            throw new XFieldUnableToPutSubfield(this, "InstitutionCodeComplete", value);
        }
	}

	/**
	  return the Institution code check digit
	  
	  IF  'method is not applicable for check card check data'
	  */
	public final String getInstitutionCodeCheckDigit()
		throws XMethodInapplicable
	{
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","getInstitutionCodeCheckDigit");
		// A 43-byte buffer means no check digit has been stored.
		if(data.length == Length.FORMATTED_MICR_DATA)
                return null;
		return new String(data,0,Value.CHECK_DIGIT,Length.CHECK_DIGIT);
	}

	/**
	  put the Institution code check digit
	  
	  IF  'method is not applicable for check card check data'
	  IF  'unable to put InstitutionCode check digit'
	  */
	public final void putInstitutionCodeCheckDigit(String value)
		throws XMethodInapplicable, XFieldUnableToPutSubfield
	{
		if(value == null)
			throw new XFieldUnableToPutSubfield(this, "InstitutionCodeCheckDigit", "null");
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","InstitutionCodeCheckDigit");
		// If a check digit was put before then the data buffer is already big enough	
		if(data.length == Length.FORMATTED_MICR_DATA) {
			// Increase data buffer
			byte[] tmp = new byte[Length.FORMATTED_MICR_DATA_WITH_CHECK_DIGIT];
			for (int i = 0; i < data.length;) {
				tmp[i] = data[i++];
			}
			data = tmp;
		}
		value.getBytes(0,Length.CHECK_DIGIT,data,Value.CHECK_DIGIT);
		// The digit is written before validation, so a rejected value stays in the buffer, and the
		// buffer has already grown.
		if (!Validator.isValidN(data,Value.CHECK_DIGIT,Length.CHECK_DIGIT)) throw new XFieldUnableToPutSubfield(this,"InstitutionCodeCheckDigit",value);
	}

    /*
     The eight digits of the institution code are weighted using 
     a 3-7-1 weighting scheme.
     Calculate the check digit as follows:
     1. Multiply each of the first eight digits by its corresponding weight.
     2. Sum the products of all eight digits.
     3. Divide the result by 10.
     4. Subtract the remainder from 10.
     5. If the result of the subtraction is 10, the check digit is 0.
     */
    public String calculateInstitutionCodeCheckDigit()
throws XMethodInapplicable
	{
		// Throws XMethodInapplicable unless the format is 01; non-digit characters are not
		// rejected and give meaningless weights.
		String institution_code = getInstitutionCode();
		char[] digits = institution_code.toCharArray();
		for(int i=0; i<8; i++)
			digits[i] -= '0';
		int check_digit =   3*digits[0] +
					7*digits[1] +
					1*digits[2] +
					3*digits[3] +
					7*digits[4] +
					1*digits[5] +
					3*digits[6] +
					7*digits[7];
		// The outer % 10 turns a result of 10 into 0, so the digit is always in 0..9.
		check_digit = (10 - (check_digit % 10)) % 10;
		return new Integer(check_digit).toString();
	}

	/**
	  return the Micr data
	  
	  IF  'method is not applicable for check card check data'
	  */
	public final String getMicrData()
		throws XMethodInapplicable
	{
		// Format 03 holds the 65-byte MICR string right after the two format characters.
		if (data[Value.CHECK_FORMAT+1] != Format._03_UNFORMATTED_MICA_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","getMicrData");
		return new String(data,0,Value.MICR_DATA,Length.MICR_DATA);
	}

	/**
	  put the Micr data
	  
	  IF  'method is not applicable for check card check data'
	  IF  'unable to put Micr data'
	  */
	public final void putMicrData(String value)
		throws XMethodInapplicable, XFieldUnableToPutSubfield
	{
		if (data[Value.CHECK_FORMAT+1] != Format._03_UNFORMATTED_MICA_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","putMicrData");
		value.getBytes(0,Length.MICR_DATA,data,Value.MICR_DATA);
		if (!Validator.isValidAns(data,Value.MICR_DATA,Length.MICR_DATA)) throw new XFieldUnableToPutSubfield(this,"putMicrData",value);
        }

    /**
     *return the State code
     *@return the state code
     */
	public final String getStateCode()
	{
		// A blank first state byte means no state code; putStateCode(null) and clearStateCode
		// write two spaces.
		if (data[Value.STATE_CODE] == ' ')
			return null;
		return new String(data,0,Value.STATE_CODE,Length.STATE_CODE);
	}

	/**
	  put the State code
	  
	  IF  'unable to put State code'
	  @param value State code
	  */
	public final void putStateCode(String value)
		throws XFieldUnableToPutSubfield
	{
		// A null value clears the field rather than failing, which is what the constructors rely
		// on for an absent state code.
		if (value == null)
		{
			for (int i=Value.STATE_CODE;i<Value.STATE_CODE+Length.STATE_CODE;)
				data[i++] = ' ';
		}
		else
		{
			value.getBytes(0,Length.STATE_CODE,data,Value.STATE_CODE);
			if (!Validator.isValidN(data,Value.STATE_CODE,Length.STATE_CODE)) throw new XFieldUnableToPutSubfield(this,"StateCode",value);
		}
	}

	/**
	  clear the State code
	  */
	public final void clearStateCode()
	{
		for (int i=Value.STATE_CODE;i<Value.STATE_CODE+Length.STATE_CODE;)
			data[i++] = ' ';
	}

	/**
	  return the ZIP code
	  
	  IF  'method is not applicable for check card check data'
	  */
	public final String getZIPCode()
		throws XMethodInapplicable
	{
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","getZIPCode");
		return new String(data,0,Value.ZIP_CODE,Length.ZIP_CODE);
	}

	/**
	  put the ZIP code
	  
	  IF  'method is not applicable for check card check data'
	  IF  'unable to put ZIP code'
	  */
	public final void putZIPCode(String value)
		throws XMethodInapplicable, XFieldUnableToPutSubfield
	{
		if (data[Value.CHECK_FORMAT+1] != Format._01_FORMATTED_MICR_DATA.charAt(1))
			throw new XMethodInapplicable("belvidor.realtime.sdk.message.CheckData","putZIPCode");
		value.getBytes(0,Length.ZIP_CODE,data,Value.ZIP_CODE);
		if (!Validator.isValidAns(data,Value.ZIP_CODE,Length.ZIP_CODE))
			throw new XFieldUnableToPutSubfield(this,"ZIPCode",value);
	}
	
	/**
	 * Returns the live buffer, not a copy; callers that write to it change this object.
	 */
	final byte[] getData()
	{
		return data;
	}

	/**
	 * Field widths in bytes, and total buffer sizes for each format.
	 */
	private static class Length
	{
		private static final int DRIVERS_LICENSE_DATA = 40;
		private static final int FORMATTED_MICR_DATA = 43;
		private static final int FORMATTED_MICR_DATA_WITH_CHECK_DIGIT = 44;
		private static final int CARD_DATA = 10;
		
		private static final int CHECK_FORMAT = 2;
		private static final int CHECK_NO = 6;
		private static final int STATE_CODE = 2;
		private static final int DATE_OF_BIRTH = 6;
		private static final int DRIVERS_LICENCE = 24;
		private static final int INSTITUTION_CODE = 8;
		private static final int ACCOUNT_NR = 16;
		private static final int ZIP_CODE = 9;
		private static final int CHECK_DIGIT = 1;
		private static final int MICR_DATA = 65;
	}
	
	/**
	 * Byte offsets of each field; fields of different formats share offsets, e.g. date of birth
	 * and institution code both begin at 10.
	 */
	private static class Value
	{
		private static final int CHECK_FORMAT = 0;
		private static final int CHECK_NR = CHECK_FORMAT+Length.CHECK_FORMAT;
		private static final int STATE_CODE = CHECK_FORMAT+Length.CHECK_FORMAT+Length.CHECK_NO;
		private static final int DATE_OF_BIRTH = CHECK_FORMAT+Length.CHECK_FORMAT+Length.CHECK_NO+Length.STATE_CODE;
		private static final int DRIVERS_LICENCE = CHECK_FORMAT+Length.CHECK_FORMAT+Length.CHECK_NO+Length.STATE_CODE+Length.DATE_OF_BIRTH;
		private static final int INSTITUTION_CODE = CHECK_FORMAT+Length.CHECK_FORMAT+Length.CHECK_NO+Length.STATE_CODE;
		private static final int ACCOUNT_NR = CHECK_FORMAT+Length.CHECK_FORMAT+Length.CHECK_NO+Length.STATE_CODE+Length.INSTITUTION_CODE;
		private static final int ZIP_CODE = CHECK_FORMAT+Length.CHECK_FORMAT+Length.CHECK_NO+Length.STATE_CODE+Length.INSTITUTION_CODE+Length.ACCOUNT_NR;
		private static final int CHECK_DIGIT = CHECK_FORMAT+Length.CHECK_FORMAT+Length.CHECK_NO+Length.STATE_CODE+Length.INSTITUTION_CODE+Length.ACCOUNT_NR+Length.ZIP_CODE;
		private static final int MICR_DATA = Length.CHECK_FORMAT;
	}
	
	public static class Format
	{
		public static final String DRIVERS_LICENSE = "00";
		public static final String _00_DRIVERS_LICENSE = "00";
		public static final String MICR_DATA = "01";
		public static final String _01_MICR_DATA = "01";
		public static final String FORMATTED_MICR_DATA = "01";
		public static final String _01_FORMATTED_MICR_DATA = "01";
		public static final String CARD_DATA = "02";
		public static final String _02_CARD_DATA = "02";
		public static final String UNFORMATTED_MICA_DATA = "03";
		public static final String _03_UNFORMATTED_MICA_DATA = "03";

        private Format()
		{
		}
	}
	
	byte[] data = null;
}
