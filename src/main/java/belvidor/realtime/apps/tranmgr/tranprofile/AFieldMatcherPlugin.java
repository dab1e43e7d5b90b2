package belvidor.realtime.apps.tranmgr.tranprofile;

import java.math.BigDecimal;
import java.util.List;

import belvidor.realtime.apps.tranmgr.tranprofile.xml.FieldMatchParams;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Base class for a transaction profile field matcher plugin.
 */
public abstract class AFieldMatcherPlugin
{
    /**
     * Retrieves the transaction's actual value for the specified field. This
     * method is called from {@linkplain #fieldIsMatch} in order to retrieve
     * the actual field value, so that it can be compared to the configured
     * target value(s) or ranges.
     * 
     * @param matchContext The transaction profile matching context. Not null.
     * @param params The field match parameters. Not null.
     * @return The field value. May be null, if the field is not present.
     * @throws XFieldMatchingFailure If field value retrieval fails.
     */
    protected abstract FieldValue retrieveFieldValue(
            TranMatchContext matchContext, 
            FieldMatchParams params)
        throws XFieldMatchingFailure;
    
    /**
     * Returns whether the specified transaction's field, as per the specified
     * parameters, is a match in terms of presence, absence, or equality of the
     * field value to the configured alpha-numeric or numeric target value(s)
     * or range(s).
     * <p>
     * String values:
     * <ul>
     * <li> 
     * The comparison is case-insensitive.
     * </li>
     * <li> 
     * A trimming plugin setting, if specified, is applied to the field value
     * before comparing it to the configured string or string range target
     * value(s).
     * </li>
     * </ul>
     * Numeric values:
     * <ul>
     * <li>
     * java.math.BigDecimal is used for number handling, because it can 
     * handle decimals, allows any precision, and allows direct use of the 
     * decimal representation.
     * </li>
     * <li>
     * Any mathematically zero value of any format - e.g. -0.00, 0.0, .000, 
     * +0.0e1 - would be the same as 0 or 0.0, and thus matches any other 
     * mathematically zero value.
     * </li>
     * <li>
     * Any target range for which the start value is greater than the end
     * value never matches.
     * </li>
     * <li>
     * A trimming plugin setting, if specified, is applied to the field value
     * before comparing it to the configured numeric target value(s) or range
     * bound(s).
     * </li>
     * <li>
     * Values that cannot be parsed as numbers do not match.
     * </li>
     * </ul>
     * <p>
     * This method may be overridden to customise the match logic.
     * 
     * @param matchContext The match context. Not null.
     * @param params  The field match parameters. Not null.
     * @return Whether the field is a match; <tt>true</tt> or <tt>false</tt>.
     * @throws XFieldMatchingFailure If field retrieval fails.
     */
    public boolean fieldIsMatch(
            TranMatchContext matchContext,
            FieldMatchParams params) 
        throws XFieldMatchingFailure
    {
        // Both the value and the match mode are resolved before any branching, so an invalid
        // 'MatchMode' raises XFieldMatchParamsInvalid even when the field is absent.
        FieldValue fieldValue = retrieveFieldValue(matchContext, params);
        EFieldMatchMode matchMode = FieldMatchingUtil.determineMatchMode(params);
        
        if (fieldValue != null)
        {
            //
            // If the 'FieldLength' parameter is specified, then retrieves the 
            // subfield value.
            //
            Integer fieldLength = params.getFieldLength();
            // Subfield extraction runs only when 'FieldLength' is set; an offset without a length
            // is ignored here.
            if (fieldLength != null)
            {
                // This throws rather than returning null when the offset or length does not fit
                // the actual value, so a short field fails the match call instead of simply not
                // matching.
                fieldValue = FieldMatchingUtil.retrieveSubfieldValue(fieldValue, params);
            }
            
            // Checked again because the subfield step could in principle yield null; a null here
            // falls through to the absent-field rules below.
            if (fieldValue != null)
            {
                return notNullFieldIsMatch(matchContext, params, fieldValue, matchMode);
            }
        }
        // Reached when the field was absent; fieldValue is null here, which nullFieldIsMatch
        // requires.
        return  nullFieldIsMatch(matchContext, params, fieldValue, matchMode);
    }
    
    /**
     * Returns whether not null field <tt>fieldValue</tt> is a match. If the 
     * <tt>MatchMode</tt> is
     * {@linkplain EFieldMatchMode#FIELD_PRESENT}, then the field
     * is simply assumed to be a match without comparison. If it is
     * {@linkplain EFieldMatchMode#FIELD_NOT_PRESENT}, then the field
     * is assumed <b>not</b> to be a match. If it is
     * {@linkplain EFieldMatchMode#FIELD_VALUE_MATCH}, then the
     * value is compared to the target value or range. For more details with
     * respect to how comparisons are performed, see
     * {@linkplain #stringValueIsMatch} or {@linkplain #numericValueIsMatch}.
     * 
     * @param matchContext The match context. Not null.
     * @param params The field match parameters. Not null.
     * @param fieldValue The non-<tt>null</tt> field's value. Not null.
     * @param matchMode The match mode. Not null.
     * @return Whether the field is a match; <tt>true</tt> or <tt>false</tt>.
     * @throws XFieldMatchParamsInvalid - If the parameters are invalid.
     */
    boolean notNullFieldIsMatch(
            TranMatchContext matchContext,
            FieldMatchParams params,
            FieldValue fieldValue,
            EFieldMatchMode matchMode) 
        throws XFieldMatchParamsInvalid
    {
        // Callers must route null values to nullFieldIsMatch; the two methods split on nullness
        // and each rejects the other's case.
        if (fieldValue == null)
        {
            throw new XSoftwareFailure("Argument 'fieldValue' may not be null.");
        }
        
        // In FIELD_PRESENT mode the value is never inspected, so target values and ranges are
        // irrelevant.
        if (matchMode.equals(EFieldMatchMode.FIELD_PRESENT))
        {
            TranProfileMatchingEventLog.logEventIfRequired(
                    matchContext,
                    EventTitle.FIELD_IS_MATCH, 
                    EventMessageDetail.REQUIRED_FIELD_PRESENT,
                    EventMessageMatchMode.FIELD_PRESENCE_CONSTITUTES_MATCH,
                    params.getFieldID());
            
            return true;
        }
        else if (matchMode.equals(EFieldMatchMode.FIELD_NOT_PRESENT))
        {
            // A present field in FIELD_NOT_PRESENT mode never matches, whatever its value.
            TranProfileMatchingEventLog.logEventIfRequired(
                    matchContext,
                    EventTitle.FIELD_IS_NOT_MATCH, 
                    EventMessageDetail.FORBIDDEN_FIELD_PRESENT,
                    EventMessageMatchMode.FIELD_ABSENCE_CONSTITUTES_MATCH,
                    params.getFieldID());
            
            return false;
        }
        else if (matchMode.equals(EFieldMatchMode.FIELD_VALUE_MATCH))
        {
            // The data type is resolved only in value-match mode, so an invalid 'DataType' goes
            // unnoticed for the presence modes.
            EFieldMatchDataType dataType = 
                FieldMatchingUtil.determineMatchDataType(params);
            if (dataType.equals(EFieldMatchDataType.STRING_CASE_INSENSITIVE))
            {
                return stringValueIsMatch(fieldValue, params, matchContext);
            }
            else if (dataType.equals(EFieldMatchDataType.NUMERIC))
            {
                return numericValueIsMatch(fieldValue, params, matchContext);
            }
            else
            {
                // Reached only if a new EFieldMatchDataType constant is added without a branch
                // here.
                throw new XSoftwareFailure(
                        "'DataType' " + dataType.getValue() + " is not provided for.");
            }
        }
        else
        {
            // This shouldn't happen.
            throw new XSoftwareFailure(
                    "'MatchMode' " + matchMode.getValue() + " is not provided for.");            
        }
    }
    
    /**
     * Returns whether the <tt>null</tt> field <tt>fieldValue</tt> is a match.
     * If the <tt>MatchMode</tt> is
     * {@linkplain EFieldMatchMode#FIELD_PRESENT}, then the field
     * is simply assumed not to be a match. If it is
     * {@linkplain EFieldMatchMode#FIELD_NOT_PRESENT}, then the field
     * is assumed to be a match. If it is
     * {@linkplain EFieldMatchMode#FIELD_VALUE_MATCH}, then the
     * field is deemed not to be a match (because the value cannot be compared
     * to the target values(s) or range(s)).
     * 
     * @param matchContext The match context. Not null.
     * @param params The field match parameters. Not null.
     * @param fieldValue The field's value. Must be null.
     * @param matchMode The match mode. Not null.
     * @return Whether the field is a match; <tt>true</tt> or <tt>false</tt>.
     */
    boolean nullFieldIsMatch(
            TranMatchContext matchContext,
            FieldMatchParams params,
            FieldValue fieldValue,
            EFieldMatchMode matchMode)
    {
        // Guards the split with notNullFieldIsMatch; passing a value here is a programming error,
        // not a configuration error.
        if (fieldValue != null)
        {
            throw new XSoftwareFailure("Argument 'fieldValue' must be null.");
        }
        
        if (matchMode.equals(EFieldMatchMode.FIELD_NOT_PRESENT))
        {
            TranProfileMatchingEventLog.logEventIfRequired(
                    matchContext,
                    EventTitle.FIELD_IS_MATCH, 
                    EventMessageDetail.FORBIDDEN_FIELD_ABSENT,
                    EventMessageMatchMode.FIELD_ABSENCE_CONSTITUTES_MATCH,
                    params.getFieldID());
            
            return true;
        }
        else if (matchMode.equals(EFieldMatchMode.FIELD_PRESENT))
        {
            TranProfileMatchingEventLog.logEventIfRequired(
                    matchContext,
                    EventTitle.FIELD_IS_NOT_MATCH, 
                    EventMessageDetail.REQUIRED_FIELD_ABSENT,
                    EventMessageMatchMode.FIELD_PRESENCE_CONSTITUTES_MATCH,
                    params.getFieldID());
            
            return false;
        }
        else if (matchMode.equals(EFieldMatchMode.FIELD_VALUE_MATCH))
        {
            // An absent field can never satisfy a value comparison, so value-match mode treats
            // absence as no match.
            TranProfileMatchingEventLog.logEventIfRequired(
                    matchContext,
                    EventTitle.FIELD_IS_NOT_MATCH, 
                    EventMessageDetail.REQUIRED_FIELD_VALUE_ABSENT,
                    EventMessageMatchMode.FIELD_VALUE_DETERMINES_MATCH,
                    params.getFieldID());
            
            return false;
        }
        else
        {
            // This shouldn't happen.
            throw new XSoftwareFailure(
                    "'MatchMode' " + matchMode.getValue() + " is not provided for.");
        }
    }
    
    /**
     * Implements validation of plugin-specific field matcher parameters. Any
     * invalidity causes an exception to be thrown. 
     * <p>
     * Some of the common validations can be done by the following methods:
     * <ul>
     * <li>{@linkplain #validateFieldIdParameter}</li>
     * <li>{@linkplain #validateSubfieldParameters}</li>
     * <li>{@linkplain #validateTargetParameters}</li>
     * </ul>
     * 
     * @param params The parameters that will be validated. Not null.
     * @throws XFieldMatchParamsInvalid If the parameters are invalid.
     */
    public abstract void validateParams(FieldMatchParams params) 
        throws XFieldMatchParamsInvalid;
    
    /**
     * Initialises the plugin. Does nothing by default.
     * 
     * @throws XFieldMatchingFailure If initialisation fails.
     */
    public void init() 
        throws XFieldMatchingFailure
    {
        
    }
    
    /**
     * Validates the <tt>FieldID</tt> parameter.
     * 
     * @param params The field match parameters. Not null.
     * @param paramNameMsgPrefix The prefix to be given to the exception 
     * message.
     * @throws XFieldMatchParamsInvalid If the parameters are invalid.
     */
    protected void validateFieldIdParameter(
            FieldMatchParams params,
            String paramNameMsgPrefix)
        throws XFieldMatchParamsInvalid
    {
        // Only null is rejected; an empty 'FieldID' passes this check.
        String fieldId = params.getFieldID();
        if (fieldId == null)
        {
            throw new XFieldMatchParamsInvalid(
                    paramNameMsgPrefix + "'FieldID' is not configured.");
        }
    }
    
    /**
     * Validates the <tt>FieldOffset</tt> and <tt>FieldLength</tt> parameters.
     * 
     * @param params The field match parameters. Not null.
     * @param paramNameMsgPrefix The prefix to be given to the exception 
     * message.
     * @throws XFieldMatchParamsInvalid If the parameters are invalid.
     */
    protected void validateSubfieldParameters(
            FieldMatchParams params,
            String paramNameMsgPrefix)
        throws XFieldMatchParamsInvalid
    {
        Integer fieldLength = params.getFieldLength();
        if (fieldLength != null)
        {
            // Auto-unboxing is safe here because null was excluded above.
            int iFieldLength = fieldLength;
            if (iFieldLength == 0)
            {
                throw new XFieldMatchParamsInvalid(
                        paramNameMsgPrefix + "'FieldLength' is zero.");
            }
            else if (iFieldLength < 0)
            {
                throw new XFieldMatchParamsInvalid(
                        paramNameMsgPrefix + "'FieldLength' (" + iFieldLength 
                        + ") is less than zero.");
            }
        }
        
        // A zero offset is valid and is also the default when the offset is omitted.
        Integer fieldOffset = params.getFieldOffset();
        if (fieldOffset != null && fieldOffset < 0)
        {
            throw new XFieldMatchParamsInvalid(
                    paramNameMsgPrefix + "'FieldOffset' (" + fieldOffset 
                    + ") is less than zero.");
        }
    }
    
    /**
     * Validates the <tt>MatchMode</tt>, <tt>TargetValue</tt>, and
     * <tt>TargetRange</tt> parameters.
     * 
     * @param params The field match parameters. Not null.
     * @param paramNameMsgPrefix The prefix to be given to the exception 
     * message.
     * @throws XFieldMatchParamsInvalid If the parameters are invalid.
     */
    protected void validateTargetParameters(
            FieldMatchParams params,
            String paramNameMsgPrefix)
        throws XFieldMatchParamsInvalid
    {
        // Target values are checked only in value-match mode; presence modes may leave both lists
        // empty.
        EFieldMatchMode matchMode = FieldMatchingUtil.determineMatchMode(params);
        if (matchMode.equals(EFieldMatchMode.FIELD_VALUE_MATCH))
        {
            List<String> targetValues = params.getTargetValue();
            List<FieldMatchParams.TargetRange> targetRanges = params.getTargetRange();
            
            //
            // There must be at least one value, in order to compare the field
            // value to it.
            //
            if ((targetValues == null || targetValues.isEmpty())
                    && (targetRanges == null || targetRanges.isEmpty()))
            {
                throw new XFieldMatchParamsInvalid(
                        paramNameMsgPrefix 
                        + "One or more 'TargetValue' or 'TargetRange' parameters must be "
                        + "configured, as the 'MatchMode' parameter is " 
                        + matchMode.getValue() + ".");
            }
            
            //
            // If the data type is numeric, then the values must be parseable 
            // as numbers.
            //
            EFieldMatchDataType dataType = 
                FieldMatchingUtil.determineMatchDataType(params);
            // String targets need no parsing check, so only numeric data types validate their
            // values here.
            if (dataType.equals(EFieldMatchDataType.NUMERIC))
            {
                if (targetValues != null)
                {
                    for (String value : targetValues)
                    {
                        try
                        {
                            // The parsed result is discarded; the construction is done only to
                            // reject strings BigDecimal cannot parse, e.g. "12a" or "".
                            new BigDecimal(value);
                        }
                        catch (NumberFormatException e)
                        {
                            throw new XFieldMatchParamsInvalid(
                                    paramNameMsgPrefix + "'TargetValue' ("
                                    + value + ") is not numeric.", e);
                        }
                    }
                }
                if (targetRanges != null)
                {
                    for (FieldMatchParams.TargetRange range : targetRanges)
                    {
                        try
                        {
                            // Start and end are validated separately so the message names the
                            // bound at fault; start greater than end is not rejected and simply
                            // never matches.
                            new BigDecimal(range.getStart());
                        }
                        catch (NumberFormatException e)
                        {
                            throw new XFieldMatchParamsInvalid(
                                    paramNameMsgPrefix + "'TargetRange' - 'Start' ("
                                    + range.getStart() + ") is not numeric.", e);
                        }
                        
                        try
                        {
                            new BigDecimal(range.getEnd());
                        }
                        catch (NumberFormatException e)
                        {
                            throw new XFieldMatchParamsInvalid(
                                    paramNameMsgPrefix + "'TargetRange' - 'End' ("
                                    + range.getEnd() + ") is not numeric.", e);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Returns whether the specified field, which is <i>not</i> <tt>null</tt>,
     * matches the alpha-numeric target value(s) or range(s) of the given 
     * parameters. For details and rules of comparison please see
     * {@linkplain #fieldIsMatch}.
     * <p>
     * The comparison is case-insensitive.
     * 
     * @param fieldValue The validated, non-null field value. Not null.
     * @param params The field match parameters. Not null.
     * @param matchContext The match context. Not null.
     * @return Whether the field value is a match; <tt>true</tt> or 
     * <tt>false</tt>.
     */
    boolean stringValueIsMatch(
            FieldValue fieldValue, 
            FieldMatchParams params,
            TranMatchContext matchContext)
    {
        // Either list may be null; the code below treats null as having no targets of that kind.
        List<String> targetValues = params.getTargetValue();
        List<FieldMatchParams.TargetRange> targetRanges = params.getTargetRange();
        
        boolean fieldIsMatch = false;
        // Matching uses the clear value, while events log only the desensitized one.
        String fieldValueClear = fieldValue.getClear();
        
        Boolean trimField = params.isToTrimField();

        //
        // Trims the field value of leading and trailing spaces.
        //
        if (trimField != null && trimField)
        {
            // When a subfield was extracted with trimming on, the value is already trimmed;
            // trimming again changes nothing.
            fieldValueClear = fieldValueClear.trim();
        }
        
        //
        // Compares the field value to the target values.
        //
        if (targetValues != null)
        {
            // Target values are tried before ranges, and the first match wins, so only that target
            // is logged.
            for (String targetValue : targetValues)
            {
                //
                // Compares the field value to the current target string 
                // value, and stops if an equal (ignoring case) value is found.
                //
                if (fieldValueClear.equalsIgnoreCase(targetValue))
                {
                    fieldIsMatch = true;
                    TranProfileMatchingEventLog.logEventIfRequired(
                            matchContext,
                            EventTitle.FIELD_IS_MATCH, 
                            EventMessageDetail.TARGET_VALUE_STRING_MATCH, 
                            EventMessageMatchMode.FIELD_VALUE_DETERMINES_MATCH,
                            params.getFieldID(),
                            fieldValue.getDesensitized(),
                            targetValue);     
                    
                    break;
                }
            }
        }
        
        //
        // Compares the field value to the target ranges.
        //
        if (!fieldIsMatch && targetRanges != null)
        {
            // Ranges are consulted only if no exact value matched.
            for (FieldMatchParams.TargetRange range : targetRanges)
            {
                String start = range.getStart();
                String end = range.getEnd();
                
                //
                // Compares the field value to the current target string range,
                // case-insensitively, and stops if the field value falls within
                // the range.
                //
                if (fieldValueClear.compareToIgnoreCase(start) >= 0 &&
                    fieldValueClear.compareToIgnoreCase(end) <= 0)
                {
                    fieldIsMatch = true;
                    TranProfileMatchingEventLog.logEventIfRequired(
                            matchContext,
                            EventTitle.FIELD_IS_MATCH, 
                            EventMessageDetail.TARGET_RANGE_STRING_MATCH, 
                            EventMessageMatchMode.FIELD_VALUE_DETERMINES_MATCH,
                            params.getFieldID(),
                            fieldValue.getDesensitized(),
                            start,
                            end);    
                    
                    break;
                }
            }
        }
        
        // Exactly one outcome event is logged per call: the first match, or this single no-match.
        if (!fieldIsMatch)
        {
            TranProfileMatchingEventLog.logEventIfRequired(
                    matchContext,
                    EventTitle.FIELD_IS_NOT_MATCH, 
                    EventMessageDetail.NO_STRING_MATCH, 
                    EventMessageMatchMode.FIELD_VALUE_DETERMINES_MATCH,
                    params.getFieldID(),
                    fieldValue.getDesensitized());
        }
        
        return fieldIsMatch;
    }
    
    /**
     * Returns whether the specified field, which is <i>not</i> <tt>null</tt>,
     * matches the numeric target value(s) or range(s) of the given parameters.
     * For details and rules of comparison please see 
     * {@linkplain #fieldIsMatch}.
     * 
     * @param fieldValue The validated, non-null field value. Not null.
     * @param params The field match parameters. Not null.
     * @param matchContext The match context. Not null.
     * 
     * @return Whether the field value is a match; <tt>true</tt> or
     * <tt>false</tt>.
     */
    boolean numericValueIsMatch(
            FieldValue fieldValue, 
            FieldMatchParams params,
            TranMatchContext matchContext)
    {
        List<String> targetValues = params.getTargetValue();
        List<FieldMatchParams.TargetRange> targetRanges = params.getTargetRange();
        
        boolean fieldIsMatch = false;
        // Holds the last parse failure so the no-match event can carry it; failures do not stop
        // the search.
        NumberFormatException nfe = null;
        
        String fieldValueClear = fieldValue.getClear();
        Boolean trimField = params.isToTrimField();

        //
        // Trims the field value of leading and trailing spaces.
        //
        if (trimField != null && trimField)
        {
            // A numeric value with surrounding spaces fails BigDecimal parsing unless it is
            // trimmed here.
            fieldValueClear = fieldValueClear.trim();
        }
        
        //
        // Compares the field value to the target values.
        //
        if (targetValues != null)
        {
            for (String targetValueStr : targetValues)
            {
                try
                {
                    //
                    // Parses the current target number string to a 
                    // BigDecimal and compares it to the field value, stopping
                    // if an equal (i.e. same numeric value) value is found.
                    //
                    BigDecimal targetValue = new BigDecimal(targetValueStr);
                    // The field value is reparsed on every iteration; if it is not numeric, every
                    // target fails and the field simply does not match.
                    BigDecimal fieldValueNumber = new BigDecimal(fieldValueClear);
                    // compareTo ignores scale, so "1.0" equals "1" and "-0.00" equals "0"; equals
                    // would treat them as different.
                    if (fieldValueNumber.compareTo(targetValue) == 0)
                    {
                        fieldIsMatch = true;
                        TranProfileMatchingEventLog.logEventIfRequired(
                                matchContext,
                                EventTitle.FIELD_IS_MATCH, 
                                EventMessageDetail.TARGET_VALUE_NUMERIC_MATCH, 
                                EventMessageMatchMode.FIELD_VALUE_DETERMINES_MATCH,
                                params.getFieldID(),
                                fieldValue.getDesensitized(),
                                targetValueStr);    
                        
                        break;
                    }
                }
                catch (NumberFormatException e)
                {
                    // A bad target or field value skips only this target; later targets are still
                    // tried.
                    nfe = e;
                }
            }
        }
        
        //
        // Compares the field value to the target ranges.
        //
        if (!fieldIsMatch && targetRanges != null)
        {
            // Skipped once a target value matched, so a range is never logged alongside a value
            // match.
            for (FieldMatchParams.TargetRange range : targetRanges)
            {
                String startStr = range.getStart();
                String endStr = range.getEnd();
                
                try
                {
                    //
                    // Parses the string bounds of the current target range 
                    // to BigDecimal and compares them to the field value,
                    // stopping if the field value falls within the bounds.
                    //
                    BigDecimal start = new BigDecimal(startStr);
                    BigDecimal end = new BigDecimal(endStr);
                    BigDecimal fieldValueNumber = new BigDecimal(fieldValueClear);
                    // Inclusive on both ends, e.g. 100.00 lies within [100, 200]; when start
                    // exceeds end, no value can satisfy both tests.
                    if (fieldValueNumber.compareTo(start) >= 0 &&
                        fieldValueNumber.compareTo(end) <= 0)
                    {
                        fieldIsMatch = true;
                        TranProfileMatchingEventLog.logEventIfRequired(
                                matchContext,
                                EventTitle.FIELD_IS_MATCH, 
                                EventMessageDetail.TARGET_RANGE_NUMERIC_MATCH, 
                                EventMessageMatchMode.FIELD_VALUE_DETERMINES_MATCH,
                                params.getFieldID(),
                                fieldValue.getDesensitized(),
                                startStr,
                                endStr);   
                        
                        break;
                    }
                }
                catch (NumberFormatException e)
                {
                    // Overwrites any earlier failure, so only the most recent
                    // NumberFormatException is reported.
                    nfe = e;
                }
            }
        }
        
        if (!fieldIsMatch)
        {
            // A parse failure is reported only when nothing matched; a later match discards it
            // silently.
            if (nfe != null)
            {
                //
                // Passes on the last NumberFormatException to the event log.
                //
                TranProfileMatchingEventLog.logEventIfRequired(
                        matchContext,
                        nfe,
                        EventTitle.FIELD_IS_NOT_MATCH, 
                        EventMessageDetail.NO_NUMERIC_MATCH, 
                        EventMessageMatchMode.FIELD_VALUE_DETERMINES_MATCH,
                        params.getFieldID(),
                        fieldValue.getDesensitized());
            }
            else
            {
                TranProfileMatchingEventLog.logEventIfRequired(
                        matchContext,
                        EventTitle.FIELD_IS_NOT_MATCH, 
                        EventMessageDetail.NO_NUMERIC_MATCH, 
                        EventMessageMatchMode.FIELD_VALUE_DETERMINES_MATCH,
                        params.getFieldID(),
                        fieldValue.getDesensitized());
            }
        }
        
        return fieldIsMatch;
    }
    
    //##########################################################################
    //
    // STATIC NESTED CLASS(ES)
    //
    //##########################################################################
    
    /**
     * Common event titles.
     */
    protected static class EventTitle
    {
        /**
         * These titles and messages are shared by subclasses through the protected nested classes.
         */
        public static final String FIELD_IS_MATCH = 
                "Field matches filter rule"; 
        
        public static final String FIELD_IS_NOT_MATCH = 
                "Field does not match filter rule";          
    }
    
    /**
     * Common event messages.
     */
    protected static class EventMessageMatchMode
    {
        public static final String FIELD_PRESENCE_CONSTITUTES_MATCH = 
                "Presence of field constitutes match"; 
        
        public static final String FIELD_ABSENCE_CONSTITUTES_MATCH = 
                "Absence of field constitutes match"; 
        
        public static final String FIELD_VALUE_DETERMINES_MATCH = 
                "Field value is compared to determine match";          
    }
    
    /**
     * Common event messages.
     */
    protected static class EventMessageDetail
    {
        /**
         * Placeholder 1 is filled by the event log; from 2 on they follow the arguments passed to
         * logEventIfRequired, i.e. field ID, desensitized value, then target(s).
         */
        public static final String REQUIRED_FIELD_PRESENT = 
            "%1$s: Field %2$s is present; this is sufficient for a match.";
        
        public static final String REQUIRED_FIELD_ABSENT = 
            "%1$s: Field %2$s is absent, but its presence was required for a match.";
        
        public static final String FORBIDDEN_FIELD_ABSENT = 
            "%1$s: Field %2$s is absent; this is sufficient for a match.";
        
        public static final String FORBIDDEN_FIELD_PRESENT = 
            "%1$s: Field %2$s is present, but its absence was required for a match.";
        
        public static final String REQUIRED_FIELD_VALUE_ABSENT = 
            "%1$s: Field %2$s is absent, but its value was required to determine a match.";
        
        public static final String TARGET_VALUE_STRING_MATCH =
            "%1$s: Field %2$s is present, and its value [%3$s] matches the configured alpha-numeric value [%4$s].";
        
        public static final String TARGET_RANGE_STRING_MATCH =
            "%1$s: Field %2$s is present, and its value [%3$s] matches the configured alpha-numeric range [%4$s, %5$s].";
        
        public static final String NO_STRING_MATCH = 
            "%1$s: Field %2$s is present, and its value [%3$s] does not match the configured alpha-numeric target value(s) or range(s).";
        
        public static final String TARGET_VALUE_NUMERIC_MATCH = 
            "%1$s: Field %2$s is present, and its value [%3$s] matches the configured numeric value [%4$s].";
        
        public static final String TARGET_RANGE_NUMERIC_MATCH = 
            "%1$s: Field %2$s is present, and its value [%3$s] matches the configured numeric range [%4$s, %5$s].";
        
        public static final String NO_NUMERIC_MATCH = 
            "%1$s: Field %2$s is present, and its value [%3$s] does not match the configured numeric target value(s) or range(s).";
    }
}
