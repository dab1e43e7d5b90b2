package belvidor.realtime.sdk.message;

/**
 * Abstract class for implementing message field storage encryption.<br>
 * <br>
 * Implement this abstract class to provide customized encryption of sensitive
 * field values that are to be stored.
 * 
 */

public abstract class AFieldStorageSensitizer {

  /**
   * Subclasses supply the storage encryption; a Field holds one through setFieldStorageSensitizer
   * and asks it through isSensitiveForStorage.
   */
  public AFieldStorageSensitizer() {
  }

  /**
   * Indicates whether a Field needs to be sensitized before it can be stored.
   * 
   * @return True if the field is sensitive, false otherwise.
   */
  public abstract boolean isSensitive();

  /**
   * Sensitize the contents of a Field by rendering its contents unreadable.
   * 
   * @param field
   *          The field that will be modified for sensitization.
   * @return The sensitized Field.
   * @exception Exception
   *              On any error.
   */
  public abstract Field sensitize(Field field)
      throws Exception;

  /**
   * Sensitize the contents of a Field. By default the transient data flag is
   * ignored and {@link #sensitize(Field)} is used.
   * 
   * @param field
   *          The field that will be modified for sensitization.
   * @param include_transient_data
   *          True if transient data are to be sensitized, false otherwise.
   * @return The sensitized Field.
   * @exception Exception
   *              On any error.
   */
  public Field sensitize(Field field, boolean include_transient_data)
      throws Exception {
    // Subclasses that treat transient data differently must override this; by default both
    // overloads give the same result.
    return sensitize(field);
  }
}
