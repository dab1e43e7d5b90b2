package belvidor.realtime.sdk.installfw.typedefs.selectors;

import java.io.File;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * Selects files by their size in bytes. Directories are always selected.
 */
public class SizeSelector
  extends AExtendedSelector
{
  /** The size given by the "value" attribute, in the given units. */
  private long size = -1;
  /** The number of bytes in one unit. */
  private long multiplier = 1;
  /** The comparison to perform. */
  private int compare = SizeComparisonAttribute.EQUAL;
  
  /**
   * Set the size to compare against, in the units set by {@link #setUnits(ByteUnits)}.
   * @param size the size.
   */
  public void setValue(long size) {
    this.size = size;
  }
  
  /**
   * Set the units of the value: "k", "m" and "g" count in powers of 1000; 
   * "ki", "mi" and "gi" in powers of 1024. Without units the value is in bytes.
   * @param units the units.
   */
  public void setUnits(ByteUnits units) {
    // The index of the unit's name in getValues picks the multiplier. For example, "mi" is index
    // 3, so 1024 * 1024 = 1048576 bytes per unit.
    multiplier = ByteUnits.MULTIPLIERS[units.getIndex()];
  }
  
  /**
   * Set the comparison to perform.
   * @param comparison_attribute code for the comparison to be done.
   */
  public void setWhen(SizeComparisonAttribute comparison_attribute) {
    compare = comparison_attribute.getIndex();
  }
  
  /** {@inheritDoc} */
  public void validate()
    throws InstallException
  {  
    // Zero is allowed. The -1 set at construction marks a value that was never given.
    if (size < 0) {
      throw new InstallException(this, 
          "The \"value\" attribute is required and may not be negative.", 1);
    }
  }
  
  /** {@inheritDoc} */
  public boolean isSelected(File base_directory, String filename, File test_file) {
    validate();
    
    // Directories are always selected so a scan can descend into them.
    if (test_file.isDirectory()) {
      return true;
    }
    
    // For example, value 2 with units "ki" gives a limit of 2 * 1024 = 2048 bytes.
    long limit = size * multiplier;
    // File.length gives 0 for a file that does not exist, so such a file is compared as empty.
    long length = test_file.length();
    
    // LESS and MORE are strict comparisons, so a file exactly at the limit is selected only by
    // "equal".
    if (compare == SizeComparisonAttribute.LESS) {
      return length < limit;
    }
    else if (compare == SizeComparisonAttribute.MORE) {
      return length > limit;
    }
    else {
      return length == limit;
    }
  }
  
  /** {@inheritDoc} */
  public String toString() {
    StringBuffer buffer = new StringBuffer("{sizeselector value: ");
    // Shows the limit in bytes, not the value and units as given.
    buffer.append(size * multiplier);
    buffer.append(" compare: ");
    if (compare == SizeComparisonAttribute.LESS) {
      buffer.append("less");
    }
    else if (compare == SizeComparisonAttribute.MORE) {
      buffer.append("more");
    }
    else {
      buffer.append("equal");
    }
    buffer.append("}");
    return buffer.toString();
  }
  
  /**
   * Reads in the attribute supplied for the {@link SizeSelector#setUnits(ByteUnits)}
   * method.
   */
  public static class ByteUnits 
    extends AEnumeratedAttribute 
  {
    /** The number of bytes in each unit, at the index of its name in getValues. */
    static final long[] MULTIPLIERS = {
        1000L, 1024L, 1000L * 1000L, 1024L * 1024L, 1000L * 1000L * 1000L, 1024L * 1024L * 1024L
      };
    
    /** {@inheritDoc} */
    public String[] getValues() {
      // The order must match MULTIPLIERS: each 1000-based unit comes just before its 1024-based
      // counterpart.
      return new String[] {
          "k", "ki", "m", "mi", "g", "gi"
        };
    }
  }
  
  /**
   * Reads in the attribute supplied for the
   * {@link SizeSelector#setWhen(SizeSelector.SizeComparisonAttribute)} method
   * and translates it to one of the internally supported values.
   */
  public static class SizeComparisonAttribute 
    extends AEnumeratedAttribute 
  {
    /**
     * These values are the indices of getValues, so the two must stay in the same order.
     */
    public static final int LESS = 0;
    public static final int MORE = 1;
    public static final int EQUAL = 2;
    
    /** {@inheritDoc} */
    public String[] getValues() {
      // The order must match LESS, MORE and EQUAL, which are used as indices into this array.
      return new String[] {
          "less", "more", "equal"
        };
    }
  }
}
