package belvidor.realtime.apps.tranmgr.tranprofile;

import belvidor.realtime.apps.tranmgr.tranprofile.xml.FieldMatchParams;

/**
 * General field matching utility.
 */
public class FieldMatchingUtil
{
    /**
     * Returns the {@link FieldMatchParams }'s match mode constant, defaulting
     * if necessary.
     * 
     * @param params The field match parameters. Not null.
     * @return The {@link EFieldMatchMode }. Not null.
     * 
     * @throws XFieldMatchParamsInvalid If the 'MatchMode' parameter is invalid.
     */
    public static EFieldMatchMode determineMatchMode(FieldMatchParams params)
        throws XFieldMatchParamsInvalid
    {
        // An omitted 'MatchMode' defaults to value matching, which then requires targets.
        EFieldMatchMode matchMode = EFieldMatchMode.FIELD_VALUE_MATCH;
        
        //
        // Maps the match mode attribute to the constant field.
        //
        Integer matchModeNo = params.getMatchMode();
        if (matchModeNo != null)
        {
            try
            {
                matchMode = EFieldMatchMode.mapToConstant(matchModeNo);
            }
            catch (IllegalArgumentException e)
            {
                // Converts the enum's IllegalArgumentException into the checked configuration
                // error that callers declare.
                throw new XFieldMatchParamsInvalid(
                        "'MatchMode' (" + matchModeNo + ") is invalid.", e);
            }
        }
        return matchMode;
    }
    
    /**
     * Returns the {@link FieldMatchParams }'s data type constant, defaulting
     * if necessary.
     * 
     * @param params The field match parameters. Not null.
     * @return The {@link EFieldMatchDataType }. Not null.
     * 
     * @throws XFieldMatchParamsInvalid If the 'DataType' parameter is invalid.
     */
    public static EFieldMatchDataType determineMatchDataType(FieldMatchParams params)
        throws XFieldMatchParamsInvalid
    {
        // An omitted 'DataType' defaults to case-insensitive string comparison.
        EFieldMatchDataType dataType = EFieldMatchDataType.STRING_CASE_INSENSITIVE;
        
        //
        // Maps the data type attribute to the constant field.
        //
        Integer dataTypeNo = params.getDataType();
        if (dataTypeNo != null)
        {
            try
            {
                dataType = EFieldMatchDataType.mapToConstant(dataTypeNo);
            }
            catch (IllegalArgumentException e)
            {
                throw new XFieldMatchParamsInvalid(
                        "'DataType' (" + dataTypeNo + ") is invalid.", e);
            }
        }
        return dataType;
    }
    
    /**
     * Retrieves the subfield of the specified <tt>fieldValue</tt> given by the
     * configured offset and length. The 'FieldOffset' parameter specifies the
     * index of the character from which retrieval of the source field value
     * starts. The 'FieldLength' parameter specifies the number of characters
     * to be retrieved from that point.
     *  
     * @param fieldValue The source field value.
     * @param params The field match parameters. Not null. 
     * @return The subfield value, of which the offset and length are the values
     * specified by the params. Null if <tt>fieldValue</tt> is null.
     * @throws XFieldMatchParamsInvalid If the subfield parameters are invalid.
     */
    public static FieldValue retrieveSubfieldValue(
            FieldValue fieldValue, 
            FieldMatchParams params) 
        throws XFieldMatchParamsInvalid
    {
        if (fieldValue == null)
        {
            return null;
        }
        
        String fieldValueClear = fieldValue.getClear();
        
        Integer fieldLength = params.getFieldLength();
        Integer fieldOffset = params.getFieldOffset();
        Boolean trimField = params.isToTrimField();
        
        //
        // Validates the field parameters.
        //
        if (fieldLength == null)
        {
            // The only caller checks for this, but the method is public and guards against being
            // used directly.
            throw new XFieldMatchParamsInvalid("'FieldLength' is null.");
        }
        
        int iFieldLength = fieldLength;
        if (iFieldLength == 0)
        {
            throw new XFieldMatchParamsInvalid("'FieldLength' is zero.");
        }
        else if (iFieldLength < 0)
        {
            throw new XFieldMatchParamsInvalid("'FieldLength' (" + iFieldLength + ") is a negative number.");
        }
        else if (iFieldLength > fieldValueClear.length())
        {
            throw new XFieldMatchParamsInvalid(
                    "'FieldLength' (" + iFieldLength + ") is greater than " +
                    "the total length of the field value (" 
                    + fieldValueClear.length() + ").");
        }
        
        int iFieldOffset = 0;
        if (fieldOffset != null)
        {
            iFieldOffset = fieldOffset;
            if (iFieldOffset < 0)
            {
                throw new XFieldMatchParamsInvalid("'FieldOffset' (" + iFieldOffset + ") is a negative number.");
            }
            else if (iFieldOffset >= fieldValueClear.length())
            {
                throw new XFieldMatchParamsInvalid(
                        "'FieldOffset' (" + iFieldOffset + ") is greater than " +
                        "or equal to the total length of the field value (" 
                        + fieldValueClear.length() + ").");
            }
        }
        
        // For example, a 10-character value with offset 7 and length 4 fails here, since 7 + 4 =
        // 11.
        if (iFieldLength + iFieldOffset > fieldValueClear.length())
        {
            throw new XFieldMatchParamsInvalid("'FieldLength' (" + iFieldLength 
                    + ") plus 'FieldOffset' (" + iFieldOffset + ") is greater than " +
                    "the total length of the field value (" 
                    + fieldValueClear.length() + ").");
        }
        
        //
        // Retrieves the subfield value.
        //
        String newFieldValueClear = fieldValueClear.substring(iFieldOffset, iFieldOffset + iFieldLength);
        // The same offsets are applied to the desensitized value; this relies on FieldValue
        // keeping both strings the same length.
        String newFieldValueDes = 
            fieldValue.getDesensitized().substring(iFieldOffset, iFieldOffset + iFieldLength);
        
        //
        // Trims the field value of leading and trailing spaces.
        //
        if (trimField != null && trimField)
        {
            // Both strings are trimmed so that the new FieldValue still passes its
            // equal-trimmed-length check.
            newFieldValueClear = newFieldValueClear.trim();
            newFieldValueDes = newFieldValueDes.trim();
        }
        
        // The constructor re-checks lengths, so a mismatch between the trimmed clear and
        // desensitized values throws IllegalArgumentException here.
        return new FieldValue(newFieldValueClear, newFieldValueDes);
    }
}
