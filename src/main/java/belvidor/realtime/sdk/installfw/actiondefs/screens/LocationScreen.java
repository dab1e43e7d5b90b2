package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.typedefs.ResourceBundleType;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;

/**
 * The location screen is used to enter/obtain an install location
 * and store it in a property.
 * <p>
 * <table border>
 * <tr><th>ATTRIBUTE</th>    <th>DESCRIPTION</th>    <th>REQUIRED</th></tr>
 * <tr><td>property</td>         <td>The name of the property in which to store the selected location.</td>    <td>Yes</td></tr>
 * <tr><td>initial-dir</td>         <td>The initial directory to set the text field with</td>    <td>No</td></tr>
 * <tr><td>required-disk-space</td>         <td>The required disk space.</td>    <td>No</td></tr>
 * <tr><td>read-only</td>         <td>Determines if the input fields are read-only.</td>    <td>No</td></tr>
 * <tr><td>fail-if-exist</td>         <td>The flag to indicate whether to prompt if the location exists.</td>    <td>No</td></tr>
 * <tr><td>screen-title</td>         <td>The screen title message-id.  If not set, this defaults to "LocationScreen.Title".</td>    <td>No</td></tr>
 * <tr><td>screen-message</td>         <td>The screen message message-id.  If not set, this defaults to "LocationScreen.Message".</td>    <td>No</td></tr>
 * <tr><td>exist-title</td>         <td>The message-id of the dialog title indicating that the location already exists.  If not set, this defaults to "LocationScreen.LocationExists.Title".</td>    <td>No</td></tr>
 * <tr><td>exist-message</td>         <td>The message-id of the message indicating that the location already exists.  If not set, this defaults to "LocationScreen.LocationExists.Message".</td>    <td>No</td></tr>
 * <tr><td>space-warning-message</td>         <td>The message-id of the message indicating that we have insufficient space if applicable.  If not set, this defaults to "LocationScreen.Space.Warning".</td>    <td>No</td></tr>
 * </table>
 * </p>
 * <p>
 * <h3><b>Examples:</b></h3>
 * This element displays a screen which allows the user to choose a location.  The user is given a text field and browse button.
 * <pre>
 * &lt;path id="opt-path"&gt;
 *   &lt;string value="/opt"/&gt;
 * &lt;/path&gt;
 *
 * &lt;location-screen property="release-url" initial-dir="${opt-path}" required-disk-space="1024"/&gt;
 * </pre>
 * This is disabled and the user cannot press browse.
 * Instead they just see the location, and how much space is available
 * and how much is required[in MB].
 * <pre>
 * &lt;path id="opt-path"&gt;
 *   &lt;string value="/opt"/&gt;
 * &lt;/path&gt;
 *
 * &lt;location-screen property="release-url" initial-dir="${opt-path}" required-disk-space="1024" read-only="true"/&gt;
 * </pre>
 * </p>
 */
public class LocationScreen extends AScreen
{
  /** The name of the property in which to store the chosen location */
  private String                    property                        = null;
  /** The initial value of the location field. */
  private String                    initial_dir                     = null;
  /** Indicates how much disk space is required */
  private String                    required_disk_space             = null;
  /** Indicates if the input fields are read-only */
  private boolean                   read_only                       = false;
  /** This is the file field. */
  private Text                      location_field                  = null;
  /** The browse button. */
  private Button                    browse_button                   = null;
  /** The field showing the free gigabytes on the volume */
  private Text                      free_space_gigabytes            = null;
  /** the title for the screen */
  private String                    scr_title                       = null;
  /** the message for the screen */
  private String                    scr_msg                         = null;
  /** the message id of the dialog title shown when the location already exists */
  private String                    scr_location_exist_title        = null;
  /** the message id of the dialog message shown when the location already exists */
  private String                    scr_location_exist_msg          = null;
  /** the space warning message */
  private String                    scr_space_warning_msg           = null;
  /** flag which determines if the user is prompted when the location already exists */
  private boolean                   fail_if_location_exist          = true;

  /** {@inheritDoc} */
  public boolean complete()
  {
    // Reads the trimmed field text, so an empty or whitespace-only field yields "" rather than
    // null; before the field exists this is "" as well.
    String location_dir = getLocationDir();

    // check if the location directory already exists
    if (fail_if_location_exist && FileHelper.getInstance().doesFileExist(location_dir))
    {
      // The Yes button is index 0 and No is index 1. Closing the dialog without choosing gives a
      // value other than 0, which is treated as No.
      int result = MessageDialog.openDialog(getWizardPage().getShell(), 
                                            getExistTitle(), 
                                            getExistMessage(location_dir), 
                                            MessageDialog.WARNING, // warning dialog
                                            new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL });
      // Any answer but Yes keeps the wizard on this screen and leaves the property unset.
      if (result != 0)
      { // answered no
        return false;
      }
    }
    // The field is read again rather than reusing location_dir, so the stored value is the same
    // trimmed text that was checked.
    getProject().setProperty(property, getLocationDir());
    return true;
  }

  /** {@inheritDoc} */
  public Control createContent(Composite parent)
  {
    // instantiate.
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());

    // initialize
    initializeDialogUnits(parent);
    
    GridLayout grid_layout = new GridLayout(3, false);
    
    grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    composite.setLayout(grid_layout);
    composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL |
                                         GridData.GRAB_VERTICAL |
                                         GridData.HORIZONTAL_ALIGN_FILL |
                                         GridData.VERTICAL_ALIGN_FILL));
    
    this.createLocationField(composite);
    // The volume details group is only built when required-disk-space is set. Without it
    // free_space_gigabytes stays null and refresh() does nothing.
    if (this.getRequiredDiskSpace() != null)
    {
      this.createDiskSpaceGroup(composite);
    }
    
    return composite;
  }
  
  /** {@inheritDoc} */
  public void init() throws InstallException
  {
    // property is the only required attribute, so a missing one fails here, before any screen text
    // is looked up.
    if (property == null)
      throw new AttributeNotSetException(this, "property");
    // check for a resource bundle.
    ResourceBundleType res_bundle = this.getResourceBundle();
    // Falls back to the bundled messages so the default message ids below always resolve when no
    // bundle was configured.
    if (res_bundle == null)
    { // use our default, since this wasnt set
      res_bundle = new ResourceBundleType();
      res_bundle.setResource("belvidor.realtime.sdk.installfw.actiondefs.screens.messages");
      this.addResourceBundle(res_bundle);
    }
    // Title and message are resolved only after a bundle is guaranteed, because the getters
    // dereference getResourceBundle() without a null check.
    this.setTitle(this.getScreenTitle());
    this.setMessage(this.getScreenMessage());
  }
  
  /**
   * Refreshes the volume details.
   */
  public void refresh()
  {
    // dont do anything unless we have the required information.
    if (this.free_space_gigabytes == null)
      return;
    // we cant get the space information reliably at the moment without windows specific code.
    free_space_gigabytes.setText("unknown");
    // Clears any earlier error first, so a previous low-space state does not linger after the
    // location changes.
    this.setErrorMessage(null);

    // nothing to do if its not windows.
    if (!PlatformHelper.getInstance().isFamily("windows"))
      return;
    // determine the free space.
    File f = new File(this.getLocationDir());
    // Returns null off a successful parse, and in that case the field keeps showing "unknown".
    String free_space = this.getFreeSpace(f);
    if (free_space != null)
    {
      try
      {
        // required-disk-space is given in MB and converted to bytes, e.g. 1024 MB becomes 1024 *
        // 1024 * 1024 = 1,073,741,824 bytes. A non-numeric value throws here and skips the display
        // update.
        double required_disk_space = 0;
        if (this.getRequiredDiskSpace() != null)
          required_disk_space = Double.parseDouble(this.getRequiredDiskSpace()) * 1024 * 1024;
        // calculate the gigabytes of space free.
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(free_space);
        
        // Joins every digit run and drops grouping separators, e.g. "127,771,334,656" becomes
        // "127771334656". A value with a decimal point would have its digits joined together in
        // the same way.
        StringBuilder sb = new StringBuilder();
        while (m.find()) 
        {
          sb.append(m.group());
        }
        // If no digits are found the string is empty and parseDouble throws NumberFormatException,
        // which is logged below.
        double bytes = Double.parseDouble(sb.toString());
        NumberFormat nf = NumberFormat.getNumberInstance();
        // The cast assumes the default locale's number instance is a DecimalFormat. It is reused
        // only to get locale-specific decimal symbols with at most two decimals.
        DecimalFormat df = (DecimalFormat)nf;
        df.applyPattern("#.##");
        // Bytes are shown in GiB, e.g. 127771334656 / 1073741824 shows as about 119 GB.
        String output = df.format(bytes / (1024.0*1024.0*1024.0));
        free_space_gigabytes.setText(output + " GB");
        // warn if insufficient space.
        if (bytes < required_disk_space)
        { // we dont have the required space
          this.setWarningMessage(this.getSpaceWarningMessage());
        }
      }
      catch (NumberFormatException nfe)
      {
        this.log("Could not determine numeric value for free space: " + free_space);
      }
    }
  }

  /**
   * Set the initial directory.
   * 
   * @param initial_dir - the initial value
   */
  public void setInitialDir(String initial_dir)
  {
    this.initial_dir = initial_dir;
  }
  
  /**
   * Set the name of the property in which to store the location
   * 
   * @param property - the property name
   */
  public void setProperty(String property)
  {
    this.property = property;
  }
  
  /**
   * Set the required disk space
   * 
   * @param required_disk_space - the required disk space
   */
  public void setRequiredDiskSpace(String required_disk_space)
  {
    this.required_disk_space = required_disk_space;
  }
  
  /**
   * Disables all input fields on the panel
   * 
   * @param read_only - true if read only
   */
  public void setReadOnly(boolean read_only)
  {
    this.read_only = read_only;
  }
  
  /**
   * Sets the flag that determines if the user is prompted when the location
   * already exists
   * 
   * @param fail_if_exist - true to prompt if exist
   */
  public void setFailIfExist(boolean fail_if_exist)
  {
    this.fail_if_location_exist = fail_if_exist;
  }
  
  /**
   * @param title The title to set.
   */
  public void setScreenTitle(String title)
  {
    this.scr_title = title;
  }

  /**
   * @param msg The message to set.
   */
  public void setScreenMessage(String msg)
  {
    this.scr_msg = msg;
  }

  /**
   * @param title The existance title to set.
   */
  public void setExistTitle(String title)
  {
    this.scr_location_exist_title = title;
  }

  /**
   * @param msg The existance message to set.
   */
  public void setExistMessage(String msg)
  {
    this.scr_location_exist_msg = msg;
  }

  /**
   * @param msg The space warning message to set.
   */
  public void setSpaceWarningMessage(String msg)
  {
    this.scr_space_warning_msg = msg;
  }

  /**
   * @return The screen title.
   */
  protected String getScreenTitle()
  {
    if (this.scr_title == null)
    { // use the default
      // Attribute values are message ids, not literal text. Both branches look the text up in the
      // resource bundle.
      return this.getResourceBundle().getString("LocationScreen.Title");
    }
    else
    { // use what was set by attribute
      return this.getResourceBundle().getString(this.scr_title);
    }
  }

  /**
   * @return The screen message.
   */
  protected String getScreenMessage()
  {
    if (this.scr_msg == null)
    { // use the default
      // The default message receives "<project name> <version>" as its single parameter. A custom
      // screen-message is looked up with no parameters.
      return this.getResourceBundle().getString("LocationScreen.Message",
        this.getProject().getName() + " " + this.getProject().getVersion());
    }
    else
    { // use what was set by attribute
      return this.getResourceBundle().getString(this.scr_msg);
    }
  }

  /**
   * @return The exist title.
   */
  protected String getExistTitle()
  {
    if (this.scr_location_exist_title == null)
    { // use the default
      return this.getResourceBundle().getString("LocationScreen.LocationExists.Title");
    }
    else
    { // use what was set by attribute
      return this.getResourceBundle().getString(this.scr_location_exist_title);
    }
  }

  /**
   * @param parameters The parameters to pass to the message.
   * @return The exist message.
   */
  protected String getExistMessage(Object... parameters)
  {
    if (this.scr_location_exist_msg == null)
    { // use the default
      // In complete() the location path is passed as the parameter for the message.
      return this.getResourceBundle().getString("LocationScreen.LocationExists.Message", parameters);
    }
    else
    { // use what was set by attribute
      return this.getResourceBundle().getString(this.scr_location_exist_msg, parameters);
    }
  }

  /**
   * @return The space warning message.
   */
  protected String getSpaceWarningMessage()
  {
    if (this.scr_space_warning_msg == null)
    { // use the default
      return this.getResourceBundle().getString("LocationScreen.Space.Warning");
    }
    else
    { // use what was set by attribute
      return this.getResourceBundle().getString(this.scr_space_warning_msg);
    }
  }

  /** {@inheritDoc} */
  public void show()
  {
    // Recomputes the free space each time the screen is shown, so the figures follow the current
    // location field.
    this.refresh();
  }

  /**
   * @param parent - the parent composite.
   */
  protected void createDiskSpaceGroup(Composite parent)
  {
    // create the area
    Group disk_space_group = new Group(parent, SWT.NONE);
    disk_space_group.setText("Volume Details");
    disk_space_group.setFont(parent.getFont());
    disk_space_group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 3, 1));
    
    GridLayout grid_layout = new GridLayout(2, false);
    
    grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    disk_space_group.setLayout(grid_layout);

    // create the warning label
    Label disk_space_label = new Label(disk_space_group, SWT.NONE);
    disk_space_label.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
    
    // create a small composite which will hold the volume details
    Composite composite = new Composite(disk_space_group, SWT.NONE);
    composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL |
                                         GridData.GRAB_VERTICAL |
                                         GridData.HORIZONTAL_ALIGN_FILL |
                                         GridData.VERTICAL_ALIGN_FILL));
  
    grid_layout = new GridLayout(3, false);
    grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    grid_layout.marginLeft = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    composite.setLayout(grid_layout);
    
    Color background_color = JFaceColors.getErrorBackground(Display.getDefault());
    
    Text volume_text = null;
    
    GridData grid_data = new GridData(GridData.FILL_HORIZONTAL);
    grid_data.horizontalSpan = 3;

    Label volume_label = new Label(composite, SWT.NONE);
    volume_label.setText("Required:");
    volume_label.setBackground(background_color);
    volume_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    volume_text = new Text(composite, SWT.NONE);
    // getRequiredDiskSpace() is non-null here, because this group is only created when it is set.
    volume_text.setText(this.getRequiredDiskSpace() + " MB");
    volume_text.setBackground(background_color);
    volume_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // This empty text only fills the third column of the "Required:" row in the 3-column grid.
    volume_text = new Text(composite, SWT.NONE);
    volume_text.setText("");
    volume_text.setBackground(background_color);
    volume_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    volume_label = new Label(composite, SWT.NONE);
    volume_label.setText("Available:");
    volume_label.setBackground(background_color);
    volume_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // This is the widget that refresh() later fills with the GB figure.
    volume_text = new Text(composite, SWT.NONE);
    volume_text.setText("");
    volume_text.setBackground(background_color);
    volume_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // This blank label pads the "Available:" row to three cells.
    volume_label = new Label(composite, SWT.NONE);
    volume_label.setText("");
    volume_label.setBackground(background_color);
    volume_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    this.free_space_gigabytes = volume_text;
  }

  /**
   * @param parent - the parent composite.
   */
  protected void createLocationField(Composite parent)
  {
    Label location_label = new Label(parent, SWT.NONE);
    location_label.setText("Location:");
    location_label.setFont(parent.getFont());
    
    // Both branches create the same bordered Text. Read-only mode only adds the error-background
    // colour; the field is never editable, so input comes only through Browse.
    if (this.read_only)
    { // colour it with the error background
      location_field = new Text(parent, SWT.BORDER);
      location_field.setBackground(JFaceColors.getErrorBackground(Display.getDefault()));
    }
    else
    {
      location_field = new Text(parent, SWT.BORDER);
    }
    // Because the field cannot be typed into, the location changes only through the initial value
    // or the directory dialog.
    location_field.setEditable(false);
    location_field.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    location_field.setFont(parent.getFont());

    if (this.initial_dir != null)
    { // set the text
      // Project properties are substituted first, then the path is normalized, so "${opt-path}"
      // becomes the resolved directory.
      location_field.setText(FileHelper.getInstance().normalize(this.getProject().replaceProperties(this.initial_dir)).getPath());
    }
    
    browse_button = new Button(parent, SWT.PUSH);
    browse_button.setEnabled(!this.read_only);
    browse_button.setText("B&rowse...");
    browse_button.setFont(parent.getFont());
    browse_button.setLayoutData(new GridData(90, SWT.DEFAULT));
    browse_button.addSelectionListener(new SelectionListener()
    {
      /** {@inheritDoc} */
      public void widgetDefaultSelected(SelectionEvent event)
      {
        handleBrowseButtonPressed();
      }

      /** {@inheritDoc} */
      public void widgetSelected(SelectionEvent event)
      {
        handleBrowseButtonPressed();
      }
    });
  }
  
  /**
   * @return the chosen location
   */
  protected String getLocationDir()
  {
    if (location_field == null)
      return "";
    return location_field.getText().trim();
  }
  
  /**
   * @return the required disk space
   */
  protected String getRequiredDiskSpace()
  {
    if (this.required_disk_space == null)
      return null;
    return this.getProject().replaceProperties(this.required_disk_space);
  }
  /**
   * Handle when the browse button has been pressed.
   */
  protected void handleBrowseButtonPressed()
  {
    // A browse button exists only after createLocationField, so location_field is non-null
    // whenever this runs.
    DirectoryDialog dialog = new DirectoryDialog(location_field.getShell());
    dialog.setMessage("Choose an install directory.");

    String location_dir = this.getLocationDir();
    // The dialog starts at the current location only if it exists; otherwise the platform default
    // start folder is used.
    if (location_dir.length() > 0 && FileHelper.getInstance().doesFileExist(new File(location_dir)))
      dialog.setFilterPath(new Path(location_dir).toOSString());

    String selected_dir = dialog.open();
    // A null result means the dialog was cancelled, and the field is left unchanged.
    if (selected_dir != null)
    {
      // Free space is recomputed for the new volume straight away, because show() will not run
      // again on this screen.
      location_field.setText(selected_dir);
      // update the refresh panel.
      this.refresh();
    }
  }

  /** a helper class to collect the contents of a stream into a buffer */
  protected class StreamGobbler extends Thread 
  {
    /** the stream to read from */
    private InputStream    is;
    /** the output buffer stream */
    private StringBuffer   buffer     = new StringBuffer();
    /** the line separator set on the system */
    public String          line_sep   = System.getProperty("line.separator");
    /** flag to indicate that we are complete */
    private boolean        is_complete = false;
    /** mutex around the completion flag */
    private Object         is_complete_mutex = new Object(); 

    /**
     * Creates a new StreamGobbler instance.
     *
     * @param is - the source stream
     */
    StreamGobbler(InputStream is)
    {
      this.is = is;
      // The identity hash makes each thread name distinct, which helps tell concurrent gobblers
      // apart.
      super.setName("StreamGobbler" + System.identityHashCode(this));
    }

    /** {@inheritDoc} */
    public void run()
    {
      try
      {
        // Output is read line by line and rejoined with the platform separator. getFreeSpace
        // splits on that same separator, so the two must match.
        try 
        {
          InputStreamReader isr = new InputStreamReader(is);
          BufferedReader br = new BufferedReader(isr);
          String line = null;
          while ((line = br.readLine()) != null) 
          {
            buffer.append(line + line_sep);
          }
        }
        catch (IOException e) 
        {
          // A read failure is recorded in the buffer as a stack trace instead of being thrown, so
          // the caller still sees the gobbler finish.
          ByteArrayOutputStream os = new ByteArrayOutputStream(512);
          e.printStackTrace(new PrintWriter(os, true));
          buffer.append(os.toString());
        }
      }
      catch (Throwable t)
      {
        // Completion is flagged even when an unexpected throwable escapes, so a caller polling
        // isComplete() is not left waiting forever.
        synchronized(is_complete_mutex)
        { // now we are complete
          is_complete = true;
        }
        throw t;
      }
      synchronized(is_complete_mutex)
      { // now we are complete
        is_complete = true;
      }
    }
    
    /**
     * Determines if the stream gobbler is complete
     *
     * @return true if the gobler is complete, otherwise false.
     */
    boolean isComplete()
    {
      synchronized(is_complete_mutex)
      {
        return is_complete;
      }
    }
    
    /**
     * @return the buffer contents
     */
    String getBuffer()
    {
      return buffer.toString();
    }
    
    /**
     * @return the system line separator string
     */
    String getSeparator()
    {
      return line_sep;
    }
  }

  /**
   * Determines how much free space is remaining on the drive of the file
   * 
   * @param file - the file
   * @return the number of free bytes, otherwise null
   */
  protected String getFreeSpace(File file)
  {
    // determine the drive letter.
    try
    {
      // The drive letter is the first character of the canonical path. This only makes sense for
      // Windows drive paths, which is why refresh() calls this only on Windows.
      String path = file.getCanonicalPath();
      char drive = path.charAt(0);
      String[] cmd = new String[4];
      cmd[0] = "cmd";
      cmd[1] = "/c";
      cmd[2] = "dir";
      cmd[3] = "" + drive + ":\\";
      // execute in own process so that we can catch output.
      Process process = null;
      try
      {
        // "cmd /c dir X:\" prints a summary line with the free space of the volume.
        process = Runtime.getRuntime().exec(cmd);
      }
      catch (IOException ioex)
      { // do nothing here.  this is best effort.
        return null;
      }
      
      // collect the standard out
      StreamGobbler output_gobbler = new StreamGobbler(process.getInputStream());
      // Stdout is drained on its own thread so the child process cannot block on a full pipe
      // before waitFor returns.
      output_gobbler.start();
      // wait for the application to finish.
      try
      {
        process.waitFor();
      }
      catch (InterruptedException ie)
      {
        return null;
      }
      // Busy-waits until the reader has seen end of stream, so the buffer is complete before it is
      // read.
      while (!output_gobbler.isComplete())
      { // wait for completion.
      }
      // now put together the messages.
      String std_out = output_gobbler.getBuffer();
      // split the output into separate lines.
      String[] lines = std_out.split(output_gobbler.getSeparator());
      int i;
      // Finds the first line that reports free space in either bytes or MB. If none is found, null
      // is returned.
      for (i = 0; i < lines.length; i++)
      { // 127,771,334,656 bytes free
        if (lines[i].indexOf("bytes free") != -1 || lines[i].indexOf("MB free") != -1)
        { // found it
          break;
        }
      }
      if (i < lines.length)
      { // found it
        // For a line such as "3 Dir(s)  127,771,334,656 bytes free", the words from index 2 up to
        // the last two are the number.
        String[] words = lines[i].trim().split("\\s+");
        StringBuilder value = new StringBuilder();
        for (int j = 2; j < words.length - 2; j++)
        {
          value.append(words[j]);
        }
        String size = value.toString();
        // see if we have MB
        if (lines[i].indexOf("MB free") != -1)
        {
          // An MB figure is scaled to bytes; a grouped value like "1,234" would make parseLong
          // throw, which returns null.
          size = String.valueOf(Long.parseLong(value.toString()) * 1024 * 1024);
        }
        this.log("Found [" + size + "] bytes free on drive ["+ drive + "]");
        return size;
      }
    }
    catch (Exception ex)
    { // dont do anything, this is best effort.
    }
    return null;
  }
}
