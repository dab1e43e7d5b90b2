package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * Selects file based on their modification time.
 */
public class DateSelector extends ASelectorContainer {
  /** The time in milliseconds that modification times are compared against. */
  private long millis = -1;
  /** The textual time value, parsed into {@link #millis} on validation. */
  private String date_time = null;
  /** True if directories are compared as well; otherwise they are always selected. */
  private boolean include_dirs = false;
  /** The granularity value. */
  private int granularity = 0;
  /** The comparison to perform. */
  private int compare = 1;
  /** The pattern used to parse {@link #date_time}. */
  private String pattern = null;
  
  /**
   * Create a new instance of this class, performing some additional initialization
   * if required.
   */
  public DateSelector() {
    //Prepare for Dos 2 second granularity
    if (PlatformHelper.getInstance().isFamily("dos")) {
      // Defaults to 2000 ms leeway on dos-family platforms; setGranularity can still override it.
      granularity = 2000;
    }
  }
  
  /** 
   * Set the time in milliseconds that modification times are compared against.
   * @param millis the time.
   */
  public void setMillis(long millis) {
    this.millis = millis;
  }
  
  /**
   * Set the time string that will be parsed using the pattern.
   * @param date_time the time string in the given format.
   */
  public void setDateTime(String date_time) {
    this.date_time = date_time;
  }
  
  /**
   * Set whether directories should be compared as well.
   * @param include_dirs true if directories should be compared, false if all
   * directories should be selected.
   */
  public void setIncludeDirs(boolean include_dirs) {
    this.include_dirs = include_dirs;
  }
  
  /**
   * Set the number of milliseconds leeway to give before and after the 
   * time stamp to allow for granularity of file times on different systems.  
   * @param granularity the leeway in milliseconds.
   */
  public void setGranularity(int granularity) {
    this.granularity = granularity;
  }
  
  /**
   * Set the comparison to perform.
   * @param comparison_attribute code for the comparison to be done.
   */
  public void setWhen(ComparisonAttribute comparison_attribute) {
    compare = comparison_attribute.getIndex();
  }
  
  /**
   * Set the timestamp format pattern. Exceptions thrown from the pattern
   * methods will be thrown when validate is called.
   * @param pattern the timestamp format pattern to set.
   */
  public void setPattern(String pattern) {
    this.pattern = pattern;
  }
 
  /**
   * Validates the selector, updating the millis time from the date time
   * string if no millis time has been set.
   */
  public void validate() throws InstallException {  
    // A negative millis counts as unset, so one of the two time attributes must be given.
    if (millis < 0 && date_time == null) {
      throw new InstallException(this, 
        "One of the \"datetime\" or \"millis\" attributes are required.", 
        1);
    }
      
    // Parsing happens only while millis is unset; once set, later date_time or pattern changes are
    // ignored.
    if (millis < 0 && date_time != null) {
      DateFormat date_format = null;
      //determine if the default pattern is used or not
      if (pattern == null)
        date_format = DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT);
      else {
        // SimpleDateFormat uses the default locale, so month names and AM/PM depend on it.
        date_format = new SimpleDateFormat(pattern);
      }
      try {
        setMillis(date_format.parse(date_time).getTime());
        // Dates before the epoch give a negative value, which would be mistaken for unset.
        if (millis < 0) {
          throw new InstallException(this, "Date of \"" + date_time + 
            "\" results in a negative " + 
            "millisecond value relative to epoch (January 1, 1970, " +
            "00:00:00 GMT).", 1);
        }
      }
      catch (ParseException e) {
        // The displayed default pattern is only a hint; the actual default is the locale SHORT
        // date-time format.
        throw new InstallException(this, "Date of \"" + date_time + 
          "\" is unable to be parsed " + "using pattern \"" +
          (pattern == null ? "MM/DD/YYYY HH:MM AM_PM" : pattern) + "\"", 
          1);
      }
    }
  }
  
  /**
   * Determines if the catalogue item is selected.
   * @param base_directory the base directory of the selector.
   * @param filename the filename of the item relative to the base directory.
   * @param test_file a File object representing either the catalogue item or actual file.
   * @return true if the item is selected, otherwise false.
   */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    // Each call validates, which also parses date_time the first time.
    validate();
    
    // With include_dirs false, every directory is selected regardless of its time.
    if (test_file.isDirectory() && !include_dirs) {
      return true;
    }
    
    if (compare == ComparisonAttribute.BEFORE) {
      // Granularity widens the window, e.g. millis 10000, granularity 2000: lastModified 11999 is
      // still before.
      return ((test_file.lastModified() - granularity) < millis);
    }
    else if (compare == ComparisonAttribute.AFTER) {
      // e.g. millis 10000, granularity 2000: lastModified 8001 still counts as after.
      return ((test_file.lastModified() + granularity) > millis);
    }
    else {
      // Any compare value other than BEFORE or AFTER is equality within granularity; with
      // granularity 0 the times must match exactly.
      return Math.abs(test_file.lastModified() - millis) <= granularity;
    }
  } 
  
  /** {@inheritDoc} */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("{dateselect date: ");
    buffer.append(date_time);
    buffer.append(" compare: ");
    // Any value other than BEFORE or EQUAL prints as "after".
    if (compare == ComparisonAttribute.BEFORE) {
      buffer.append("before");
    }
    else if (compare == ComparisonAttribute.EQUAL) {
      buffer.append("equal");
    }
    else {
      buffer.append("after");
    }
    buffer.append(" granularity: ");
    buffer.append(granularity);
    if (pattern != null) {
      buffer.append(" pattern: ");
      buffer.append(pattern);
    }
    buffer.append("}");
    
    return buffer.toString();
  }
  
  /**
   * Reads in the attribute supplied for the
   * {@link DateSelector#setWhen(DateSelector.ComparisonAttribute)} method
   * and translates it correctly to one of the internally supported values.
   */
  public static class ComparisonAttribute 
    extends AEnumeratedAttribute 
  {
    //integer values supported for this attribute 
    public static final int BEFORE = 0;
    /**
     * These values are the indices of getValues, so the two must stay in the same order.
     */
    public static final int EQUAL = 1;
    public static final int AFTER = 2;
    
    /** {@inheritDoc} */
    public String[] getValues() {
      return new String[] {
          "before", "equal", "after"
        };
    }
  }

  /**
   * This method doesn't actually return the inner list of selectors,
   * use the {@link #iterator()} method instead.
   */
  public IFileSelector[] getSelectors() {
    // Overrides the array accessor to return null rather than the children.
    return null;
  }
}
