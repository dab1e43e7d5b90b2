package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * An ICondition that can be used to compare values.
 */
public class Equals
  extends
    AComponent
  implements
    ICondition
{
  //=========================================================================================================
  // Members
  //=========================================================================================================
  /** The first value to compare */
  private String value1           = null;
  /** The second value to compare */
  private String value2           = null;
  /** The type of values being compared */
  private String type             = TypeAttribute.ALPHA;
  /** Trim the values? */
  private boolean trim            = false;
  /** Case sensitive? */
  private boolean case_sensitive  = true;

  //=========================================================================================================
  // Element Methods
  //=========================================================================================================

  /**
   * Set the first value.
   * 
   * @param value1 string
   */
  public void setValue1(String value1)
  {
    this.value1 = value1;
  }

  /**
   * Set the second value.
   * 
   * @param value2 string
   */
  public void setValue2(String value2)
  {
    this.value2 = value2;
  }

  /**
   * Set the type of values being compared. The default is alpha.
   * 
   * @param type string
   */
  public void setType(TypeAttribute type)
  {
    this.type = type.getValue();
  }

  /**
   * Should the values be trimmed before checking? The default is false.
   * 
   * @param trim boolean
   */
  public void setTrim(boolean trim)
  {
    this.trim = trim;
  }

  /**
   * Should the values be compared in a case-sensitive manner. Default is true. Ignored if type is not 'alpha'.
   * 
   * @param case_sensitive boolean
   */
  public void setCaseSensitive(boolean case_sensitive)
  {
    this.case_sensitive = case_sensitive;
  }

  /**
   * @return the first value
   */
  public String getValue1()
  {
    return trim ? replaceProperties(value1).trim() : replaceProperties(value1);
  }

  /**
   * @return the second value
   */
  public String getValue2()
  {
    return trim ? replaceProperties(value2).trim() : replaceProperties(value2);
  }

  @Override
  public void init()
    throws InstallException
  {
    // Validate attributes
    if (value1 == null)
    {
      throw new AttributeNotSetException(this, "value1");
    }
    if (value2 == null)
    {
      throw new AttributeNotSetException(this, "value2");
    }
  }

  @Override
  public boolean evaluate()
    throws InstallException
  {
    // Trim the values
    if (trim)
    {
      // Trimming writes back to the fields, so the raw attribute values are changed for the rest
      // of this object's life; property references are resolved after trimming and the results trimmed again.
      value1 = value1.trim();
      value2 = value2.trim();
    }

    // Now check values
    if (type.equalsIgnoreCase(TypeAttribute.NUMERIC))
    {
      // These initial values are never compared; each parse either succeeds or throws.
      double numeric_value1 = -1;
      double numeric_value2 = -1;

      // Get numeric value for first
      try
      {
        // Any text Double.parseDouble accepts is allowed, so "1" and "1.0" compare as equal.
        numeric_value1 = Double.parseDouble(getValue1());
      }
      catch (NumberFormatException e)
      {
        throw new InstallException(this, "Unable to convert \"" + getValue1() + "\" to a numeric " + "value.", 1, e);
      }

      // Get numeric value for second
      try
      {
        numeric_value2 = Double.parseDouble(getValue2());
      }
      catch (NumberFormatException e)
      {
        throw new InstallException(this, "Unable to convert \"" + getValue2() + "\" to a numeric " + "value.", 1, e);
      }

      // Compare the values
      return numeric_value1 == numeric_value2;
    }
    else if (type.equalsIgnoreCase(TypeAttribute.VERSION))
    {
      // Version comparison treats the values as equal only when compareVersions returns 0.
      return ApplicationHelper.getInstance().compareVersions(getValue1(), getValue2()) == 0 ;
    }
    else if (type.equalsIgnoreCase(TypeAttribute.VERSION_MAJOR))
    {
      ApplicationHelper app_helper = ApplicationHelper.getInstance();
      // Only the major part of each version is compared; other parts may differ.
      return app_helper.getMajorVersion(getValue1()).equals(app_helper.getMajorVersion(getValue2()));
    }
    else if (type.equalsIgnoreCase(TypeAttribute.VERSION_MINOR))
    {
      ApplicationHelper app_helper = ApplicationHelper.getInstance();
      return app_helper.getMinorVersion(getValue1()).equals(app_helper.getMinorVersion(getValue2()));
    }
    else if (type.equalsIgnoreCase(TypeAttribute.VERSION_REALTIME))
    {
      // Both the realtime major and the realtime minor parts must match.
      ApplicationHelper app_helper = ApplicationHelper.getInstance();
      
      return app_helper.getRealtimeMajorVersion(getValue1()).equals(app_helper.getRealtimeMajorVersion(getValue2())) &&
             app_helper.getRealtimeMinorVersion(getValue1()).equals(app_helper.getRealtimeMinorVersion(getValue2()));
    }
    else
    {
      // Compare the values
      if (case_sensitive)
      {
        // Alpha is the default and also the fallback for any type string not matched above;
        // case_sensitive only applies here.
        return getValue1().equals(getValue2());
      }
      else
      {
        return getValue1().equalsIgnoreCase(getValue2());
      }
    }
  }
  
  /**
   * The valid values for the 'type' attribute of the 'compare' condition.
   */
  public static class TypeAttribute
    extends
  	AEnumeratedAttribute
  {
    /** the value for alpha-numeric comparisons */
    public static final String ALPHA = "alpha"; 
    /** the value for numeric comparisons */
    public static final String NUMERIC = "numeric";
    /** the value for version comparisons (all version elements) */
    public static final String VERSION = "version";
    /** the value for major version comparisons */
    public static final String VERSION_MAJOR = "version_major";
    /** the value for minor version comparisons */
    public static final String VERSION_MINOR = "version_minor";
    /** the value for realtime version comparisons */
    public static final String VERSION_REALTIME = "version_realtime";

    /**
     * These are the only strings accepted for the type attribute.
     */
    @Override
    public String[] getValues()
    {
      return new String[]
      { ALPHA, NUMERIC, VERSION, VERSION_MAJOR, VERSION_MINOR, VERSION_REALTIME };
    }
  }
}
