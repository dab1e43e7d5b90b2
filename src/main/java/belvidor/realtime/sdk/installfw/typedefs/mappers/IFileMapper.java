package belvidor.realtime.sdk.installfw.typedefs.mappers;

/**
 * interface that is implemented by classes that map a specified file name 
 * to a string value corresponding to the transformation value.
 */
public interface IFileMapper {
  /**
   * Maps a file to a value for its transformation.
   * @param source_filename a file name.
   * @return the names of the mapped file.
   */
  public String[] map(String source_filename);

  /**
   * Set the 'from' mapper value. 
   * @param from the expression to be mapped to 'to'.
   */
  public void setFrom(String from);
  
  /**
   * Set the 'to' mapper value. 
   * @param to the mapped value of 'from'.
   */
  public void setTo(String to);
}
