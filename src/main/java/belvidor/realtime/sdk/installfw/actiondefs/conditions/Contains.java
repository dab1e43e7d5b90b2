/*
 * Both attribute values have project properties substituted on each read. Matching is
 * case-sensitive unless case_sensitive is set to false.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * This element evaluates to true only if the specified string contains the
 * specified substring.
 *
 */
public class Contains extends AComponent implements ICondition {

    public void setString(String string) {
        this.string = string;
    }
    
    public String getString() {
        return replaceProperties(string);
    }    

    public void setSubstring(String substring) {
        this.substring = substring;
    }
    
    public String getSubstring() {
        return replaceProperties(substring);
    }

    public void setCaseSensitive(boolean case_sensitive) {
        this.case_sensitive = case_sensitive;
    }

    /**
     * Both attributes are required, and string is checked first.
     */
    public void init() throws InstallException {
        if (string == null)
            throw new AttributeNotSetException(null, "string");
        if (substring == null)
            throw new AttributeNotSetException(null, "substring");
    }

    public boolean evaluate() throws InstallException {
        int index = -1;
        if (case_sensitive) {
            index = getString().indexOf(getSubstring());
        } else {
            // In case-insensitive mode both sides are lowercased with the default locale before
            // searching.
            index = getString().toLowerCase().indexOf(getSubstring().toLowerCase());
        }
        // indexOf returns -1 when the substring is absent, so any index from 0 up passes. An empty
        // substring is found at index 0 and always counts as contained.
        return index > -1;
    }

    String string = null;
    String substring = null;
    private boolean case_sensitive = true;
}
