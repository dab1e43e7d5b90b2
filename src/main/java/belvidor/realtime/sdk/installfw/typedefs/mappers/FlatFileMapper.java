package belvidor.realtime.sdk.installfw.typedefs.mappers;

import java.io.File;

/**
 * Maps filenames to their file name without any directory information.
 */
public class FlatFileMapper 
  implements IFileMapper 
{
  /** {@inheritDoc} 
   * @param source_filename file being mapped.
   * @return file name without preceding directory information.
   */
  public String[] map(String source_filename) {
    // Only the last path element is kept, e.g. "conf/app/x.xml" maps to "x.xml"; the result always
    // has exactly one entry.
    return new String[] { new File(source_filename).getName() };
  }

  /** {@inheritDoc} */
  public void setFrom(String from) {
  
  }

  /** {@inheritDoc} */
  public void setTo(String to) {
  
  }
}
