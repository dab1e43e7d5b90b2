package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.JNDIHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ADataType;
import belvidor.realtime.sdk.jndi.ReferenceContextFactory;

/**
 * Loads a data type by reference id and registers it on the project under the same id.
 */
public class Load extends AAction
{
  /** Name of the ref id */
  private String ref_id = null;
  
  /** Filename specified for import */
  private String filename = null;

  /**
   * Sets the refId attribute
   * 
   * @param ref_id The new refId value
   */
  public void setRefId(String ref_id)
  {
    this.ref_id = ref_id;
  }
  
  /**
   * Sets the file attribute
   * 
   * @param filename The new file value
   */
  public void setFile(String filename)
  {
    if (filename != null)
    {
      if (!filename.startsWith("file:"))
      {
        filename = "file:///" + filename;
      }

      this.filename = filename;
    }
  }

  /**
   * Gets the file attribute
   * 
   * @return The file value
   */
  public String getFile()
  {
    return replaceProperties(this.filename);
  }
  
  public void init() throws InstallException
  {
    if (ref_id == null)
    {
      throw new AttributeNotSetException(this, "refid");
    }
  }
  
  public void execute(IProgressMonitor monitor) throws InstallException
  {
    getProject().log(this, "Loading data type using the reference \"" + ref_id + "\".", 3);

    // The file may be null when it was never set. In that case it is passed as it is, together
    // with the reference context factory class name.
    ADataType data_type = JNDIHelper.getInstance(getProject()).loadDataType(ref_id, 
        ReferenceContextFactory.class.getName(), getFile());

    getProject().addReference(ref_id, data_type);
  }
}
