package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.IntrospectionHelper;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * Evaluates the value of a certain attribute of reference to a specified value
 * and returns true or false depending on whether if matches or not. Example,
 * using this feature to check the value yield the same result as using the
 * "equals" task, but the advantage here, is that this element can dynamically
 * retreive the specified attribute. For example, checking components generated
 * by methods such as "getBuilder()" on folder "datasource" and then validating
 * whether the provider tag of the datasource matches "sqlserver" or not.
 */
public class Attribute extends AComponent implements ICondition {

    /**
     * Setter for the "attribute" attribute
     *
     * @param attribute the "attribute" attribute
     */
    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    /**
     * Setter for the "refid" attribute
     *
     * @param ref_id the "refid" attribute
     */
    public void setRefId(String ref_id) {
        this.ref_id = ref_id;
    }    
    
    /**
     * Setter for the "equals" attribute
     *
     * @param value the "equals" attribute
     */
     public void setEquals(String value) {
        this.value = value;
    }

    /**
     * Setter for the "match_case" attribute
     *
     * @param match_case the "match_case" attribute
     */
    public void setMatchCase(String match_case) {
        // Any text other than "true" (ignoring case) disables case matching.
        this.match_case = Boolean.valueOf(match_case);
    }

    /**
     * Inherited from ICondition
     *
     * @see ICondition#init()
     */
    public void init() throws InstallException {
        // All three attributes are required before evaluate can run.
        if (attribute == null)
            throw new AttributeNotSetException(this, "attribute");
        if (ref_id == null)
            throw new AttributeNotSetException(this, "refid");     
        if (value == null)
            throw new AttributeNotSetException(this, "value");
    }

    /**
     * Inherited from ICondition
     *
     * @see ICondition#evaluate()
     */
    public boolean evaluate() throws InstallException {
        Project project = getProject();
        // The reference is looked up at evaluate time, not at init, so it may be defined after
        // this condition.
        Object component = project.getReference(ref_id);
        if (component != null) {        
            IntrospectionHelper introspection_helper = IntrospectionHelper.getInstance(component.getClass());
            try {
                Object return_value = introspection_helper.getAttribute(project, component, attribute);
                // An attribute that returns null counts as no match rather than as an error.
                if (return_value == null)
                    return false;
  
                String return_string = return_value.toString();
                if (match_case) {
                    // By default the comparison ignores case. The value is compared against the
                    // attribute's toString form.
                    return value.equals(return_string);    
                }
                    
                return value.equalsIgnoreCase(return_string);
            } catch (Exception e) {
                // Any failure in introspection or comparison is wrapped, so callers only ever see
                // InstallException.
                throw new InstallException(this, "Unable to retrieve attribute \"" + attribute
                        + "\" from reference ${" + ref_id + "}.", 1, e);
            }
        } 
        // A missing reference throws rather than returning false.
        throw new InstallException(this, "Unable to evaluate because no existing reference ${"
                + ref_id + "} was found.", 1);
    }

    /* FIELDS */
    /** Internal representation for the "refid" attribute. */
    private String ref_id = null;
    /** Internal representation for the "attribute" attribute. */
    private String attribute = null;
    /** Internal representation for the "match_case" attribute */
    private boolean match_case = false;
    /** Internal representation for the value . */
    private String value = null;

    /**
     * Internal class representation of the possible values of the value
     * required by the "type" attribute.
     */
    public static class TypeAttribute extends AEnumeratedAttribute {

        /**
         * These type values are not read anywhere in this class.
         */
        public static final String ALPHA = "alpha";

        public static final String NUMERIC = "numeric";

        public static final String VERSION = "version";

        public String[] getValues() {
            return new String[] { ALPHA, NUMERIC, VERSION };
        }
    }
}
