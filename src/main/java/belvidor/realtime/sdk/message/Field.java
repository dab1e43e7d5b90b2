package belvidor.realtime.sdk.message;

/**
 * Class that implements a message field.
 * 
 * @see AFieldSensitizer
 *      <br>
 */
public final class Field {

  /** Raw data contained in this field. */
  public byte[] data = null;

  /**
   * Position in the original (terminal) message where this field started.
   */
  private int start_offset = 0;

  /**
   * Position in the original (terminal) message where this field ended.
   */
  private int end_offset = 0;

  /**
   * Indicates whether field is sensitive or not.
   */
  private boolean sensitive = false;

  /**
   * Strategy class used for encrypting this Field before storing it. Only
   * required for sensitive fields, otherwise use null.
   */
  private AFieldStorageSensitizer field_storage_sensitizer = null;

  /** Create a bare field. */
  public Field() {
  }

  /**
   * Create a field of the required size.
   * 
   * @param length
   *          Size of the field.
   */
  public Field(int length) {
    // The array is zero filled; the offsets and the sensitive flag keep their defaults.
    data = new byte[length];
  }

  /**
   * Create a new field and associate with a byte array (directly).
   * 
   * @param data
   *          Field-data to associate with the field.
   */
  public Field(byte[] data) {
    // The array is shared, not copied, so later changes by the caller show through this field.
    this.data = data;
  }

  /** Return sensitive status. */
  public boolean isSensitive() {
    // This flag is separate from isSensitiveForStorage; one can be true while the other is false.
    return sensitive;
  }

  /** Return the starting offset of this field in the original (terminal) message. */
  public int getStartOffset() {
    return start_offset;
  }

  /** Return the ending offset of this field in the original (terminal) message. */
  public int getEndOffset() {
    return end_offset;
  }

  /**
   * Set the offset where this field ended in the original (terminal) message.
   */
  public void setEndOffset(int end_offset) {
    this.end_offset = end_offset;
  }

  /** Set the sensitive property of this field */
  public void setSensitive(boolean sensitive) {
    this.sensitive = sensitive;
  }

  /** Set the offset where this field started in the original (terminal) message. */
  public void setStartOffset(int start_offset) {
    this.start_offset = start_offset;
  }

  /**
   * If this field is sensitive this AFieldStorageSensitizer will be used to
   * encrypt the field contents, such as before storing it.
   * 
   * @see AFieldStorageSensitizer
   */
  public void setFieldStorageSensitizer(AFieldStorageSensitizer field_storage_sensitizer) {
    this.field_storage_sensitizer = field_storage_sensitizer;
  }

  /**
   * Return the field storage sensitizer defined for this field.
   * 
   * @return The AFieldStorageSensitizer defined for this field or null if
   *         none is set.
   * @see AFieldStorageSensitizer
   * @see #setFieldStorageSensitizer
   */
  public AFieldStorageSensitizer getFieldStorageSensitizer() {
    return field_storage_sensitizer;
  }

  /**
   * Indicates whether a field needs to be sensitized or not before storing it.
   * 
   * @return True if the field needs to be sensitized, false otherwise or if no
   *         field storage sensitizer has been set.
   */
  public boolean isSensitiveForStorage() {
    // With no storage sensitizer set, the field is never treated as needing encryption, whatever
    // the sensitive flag says.
    if (field_storage_sensitizer != null) {
      return field_storage_sensitizer.isSensitive();
    }

    return false;
  }
}
