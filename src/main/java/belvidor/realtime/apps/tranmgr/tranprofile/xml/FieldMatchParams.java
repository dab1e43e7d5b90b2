package belvidor.realtime.apps.tranmgr.tranprofile.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains circumstances that have to be met (fieldID, fieldLength, fieldOffset, dataType, matchMode, targetValue/targetRange) to select a tran profile.
 *<br>
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fieldID",
    "fieldLength",
    "fieldOffset",
    "toTrimField",
    "matchMode",
    "dataType",
    "targetValue",
    "targetRange"
})
@XmlRootElement(name = "FieldMatchParams")
public class FieldMatchParams {

    // Required by the schema, yet a plain String, so an unmarshalled object can still hold null if
    // the element was absent.
    @XmlElement(name = "FieldID", required = true)
    protected String fieldID;
    @XmlElement(name = "FieldLength")
    protected Integer fieldLength;
    // The default of 0 applies only when the element is present but empty; an absent element
    // leaves this field null, so callers must treat null as 0 themselves.
    @XmlElement(name = "FieldOffset", defaultValue = "0")
    protected Integer fieldOffset;
    // As with the offset, the default fills an empty element only; a missing element leaves null,
    // and unboxing it directly would throw.
    @XmlElement(name = "ToTrimField", defaultValue = "false")
    protected Boolean toTrimField;
    // The default of 2 is applied by the unmarshaller only for an empty element; an absent element
    // yields null, not 2.
    @XmlElement(name = "MatchMode", defaultValue = "2")
    protected Integer matchMode;
    // An empty element gives 0; an absent one gives null, so reads must guard against null before
    // unboxing.
    @XmlElement(name = "DataType", defaultValue = "0")
    protected Integer dataType;
    // Repeatable element; each occurrence becomes one entry, in document order, and duplicates are
    // kept as given.
    @XmlElement(name = "TargetValue")
    protected List<String> targetValue;
    @XmlElement(name = "TargetRange")
    protected List<FieldMatchParams.TargetRange> targetRange;

    public String getFieldID() {
        return fieldID;
    }

    public void setFieldID(String value) {
        this.fieldID = value;
    }

    public Integer getFieldLength() {
        return fieldLength;
    }

    public void setFieldLength(Integer value) {
        this.fieldLength = value;
    }

    public Integer getFieldOffset() {
        return fieldOffset;
    }

    public void setFieldOffset(Integer value) {
        this.fieldOffset = value;
    }

    public Boolean isToTrimField() {
        return toTrimField;
    }

    public void setToTrimField(Boolean value) {
        this.toTrimField = value;
    }

    public Integer getMatchMode() {
        return matchMode;
    }

    public void setMatchMode(Integer value) {
        this.matchMode = value;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer value) {
        this.dataType = value;
    }

    /**
     * Returns the live list of target values to match.
     *<br>
     * Objects of the following type(s) is allowed in the list
     *<br>
     *{@link String}
     *
     */
    public List<String> getTargetValue() {
        // Created on first access so callers never see null, even when the document had no
        // TargetValue elements.
        if (targetValue == null) {
            targetValue = new ArrayList<String>();
        }
        return this.targetValue;
    }

    /**
     * Returns the live list of target ranges to match.
     *<br>
     * Objects of the following type(s) is allowed in the list
     *<br>
     *{@link belvidor.realtime.apps.tranmgr.tranprofile.xml.FieldMatchParams.TargetRange}
     *
     */
    public List<FieldMatchParams.TargetRange> getTargetRange() {
        // Same lazy creation as the value list; an empty list means no range elements were read.
        if (targetRange == null) {
            targetRange = new ArrayList<FieldMatchParams.TargetRange>();
        }
        return this.targetRange;
    }

    // Both bounds are kept as text, so any ordering or numeric comparison is left to the code that
    // evaluates the range.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class TargetRange {

        /**
         * This is the start of the range.
         */
        @XmlAttribute(name = "start", required = true)
        protected String start;
        /**
         * This is the end of the range.
         */
        @XmlAttribute(name = "end", required = true)
        protected String end;

        public String getStart() {
            return start;
        }

        public void setStart(String value) {
            this.start = value;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String value) {
            this.end = value;
        }

    }

}
