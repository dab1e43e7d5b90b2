/*
 * Holds a short indicator string whose first character is the present flag and whose second is the
 * modified flag, with a space marking a flag as not set. The getters read one position and return
 * null for a space or a missing position. The setters rebuild the string and pad with spaces so
 * the other flag keeps its position. A setter rejects any non-empty value that is not exactly one
 * character.
 */
package belvidor.realtime.sdk.message.bitmap;

import belvidor.realtime.sdk.util.XInvalidParameter;

/**
 * Value content of the track 2 indicator: a present indicator followed by a
 * modified indicator.
 */
public class Track2Indicator {
    
    /**
     * May be null or of any length, since the constructor stores the given string as is; the
     * setters leave characters after the second unchanged.
     */
    private String data = null;
    
    public static class Present {
    	public static final String _0_ABSENT = "0";
    	public static final String _1_PRESENT = "1";
    	public static final String _NOT_SET = " ";    	
    }
    
    public static class Modified {
    	public static final String _0_UNMODIFIED = "0";
    	public static final String _1_MODIFIED = "1";
    	public static final String _NOT_SET = " ";
    }
    
    public Track2Indicator(String track2Ind) {
        data = track2Ind;
    }
    
    public String getPresentIndicator() {
        // A null or empty string has no present flag, so null is returned, just as for a space.
        if (data != null && data.length() > 0) {
            String present = data.substring(0, 1);
            if (" ".equals(present)) {
                return null;
            } 
            return present;
        }
        return null;
    }
    
    public void setPresentIndicator(String presentInd) {
        if (data == null || data.length() == 0) {
            if (presentInd != null && presentInd.length() != 0) {
                if (presentInd.length() != 1) {
                    throw new XInvalidParameter("setPresentIndicator", "presentInd", presentInd);
                } 
                data = presentInd;
            } else {
                // With no existing data, a null or empty value stores a single space so the flag
                // reads as not set.
                data = " ";
            }
        } else {
            if (presentInd != null && presentInd.length() != 0) {
                if (presentInd.length() != 1) {
                    throw new XInvalidParameter("setPresentIndicator", "presentInd", presentInd);
                } 
                // Only the first character is replaced, e.g. data "01" with "1" gives "11".
                data = presentInd + data.substring(1);
            } else {
                data = " " + data.substring(1);
            }
        }        
    }
    
    public String getModifiedIndicator() {
        // At least two characters are needed, so data "1" yields null here.
        if (data != null && data.length() > 1) {
            String modified = data.substring(1, 2);
            if (" ".equals(modified)) {
                return null;
            } 
            return modified;
        }
        return null;
    }
    
    public void setModifiedIndicator(String modifiedInd) {
        if (data == null || data.length() == 0) {            
            if (modifiedInd != null && modifiedInd.length() != 0) {
                if (modifiedInd.length() != 1) {
                    throw new XInvalidParameter("setModifiedIndicator", "modifiedInd", modifiedInd);
                } 
                // The leading space keeps the modified flag in the second position, e.g. "1" gives
                // " 1", whose present flag then reads as null.
                data = " " + modifiedInd;
            } else {
                data = "  ";
            }
        } else if (data.length() < 3) {            
            if (modifiedInd != null && modifiedInd.length() != 0) {
                if (modifiedInd.length() != 1) {
                    throw new XInvalidParameter("setModifiedIndicator", "modifiedInd", modifiedInd);
                } 
                // For data of one or two characters the result is two characters, e.g. "1" with
                // "0" gives "10".
                data = data.substring(0, 1) + modifiedInd;
            } else {
                data = data.substring(0, 1) + " ";
            }
        } else {
            
            if (modifiedInd != null && modifiedInd.length() != 0) {
                if (modifiedInd.length() != 1) {
                    throw new XInvalidParameter("setModifiedIndicator", "modifiedInd", modifiedInd);
                } 
                // Data longer than two characters keeps everything after the second character.
                data = data.substring(0, 1) + modifiedInd + data.substring(2);
            } else {
                data = data.substring(0, 1) + " " + data.substring(2);
            }
        }
    }
    
    public String toString() {
        return data;
    }
    
    public boolean isEmpty() {
        // Data of only spaces, such as "  " after both flags are cleared, counts as empty.
        return data == null || data.trim().length()==0;
    }
}
