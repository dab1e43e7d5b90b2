package belvidor.realtime.sdk.installfw.typedefs.mappers;

/**
 * Maps a file name to itself, essentially implementing the identity map function.
 */
public class IdentityFileMapper 
  implements IFileMapper 
{
  /** {@inheritDoc} 
   * @param source_filename file being mapped.
   * @return the unchanged file name.
   */
  public String[] map(String source_filename) {
    // The result always holds exactly one element, the input string unchanged, including null.
    return new String[] { source_filename };
  }

  /** {@inheritDoc} */
  public void setFrom(String from) {
  
  }

  /** {@inheritDoc} */
  public void setTo(String to) {
  
  }
}
