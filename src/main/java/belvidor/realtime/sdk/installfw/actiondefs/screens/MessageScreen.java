package belvidor.realtime.sdk.installfw.actiondefs.screens;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * The message screen displays a message to the user.
 * <p>
 * <table border>
 * <tr><th>ATTRIBUTE</th>    <th>DESCRIPTION</th>    <th>REQUIRED</th></tr>
 * <tr><td>severity</td>         <td>The severity of the message.
 *      <table>
 *      <tr><td>error</td> <td>Severity is ERROR</td></tr>
 *      <tr><td>warning</td> <td>Severity is WARNING</td></tr>
 *      <tr><td>info</td> <td>Severity is INFO</td></tr>
 *      </table>
 *     </td>
 *     <td>No</td>
 * </tr>
 * </table>
 * </p>
 * <p>
 * <b>Format of nested context text message:</b>
 * <pre>
 * -------------------------------------------------------------------------------
 * Information: &lt;The title of the message&gt;
 *
 * &lt;The message&gt;
 *
 * &lt;The context text&gt;
 * -------------------------------------------------------------------------------
 * </pre>
 * </p>
 * <p>
 * <h3><b>Examples:</b></h3>
 * <b>Define a screen which displays a message to the user:</b>
 * <pre>
 * &lt;message-screen title="Screen 0" message="You are receiving this message because the process is copying files now." display-on-unattended="${display-copy-message}"&gt;
 *   &lt;context-text&gt;The text of simple-ex5.jar wizard&lt;/context-text&gt;
 * &lt;/message-screen&gt;
 * </pre>
 * <b>Define a screen which displays a message to the user when running unattended:</b>
 * <pre>
 * &lt;message-screen severity="error" display-on-unattended="true"&gt;
 *   &lt;context-text&gt;The text of the error message.&lt;/context-text&gt;
 * &lt;/message-screen&gt;
 * </pre>
 * </p>
 */
public class MessageScreen extends AScreen
{
  /** Define an error attribute type. */
  public static class SeverityAttribute extends AEnumeratedAttribute
  {
    /** The error code for error severity. */
    public static final String    ERROR = "error";
    /** The error code for warning severity. */
    public static final String    WARNING = "warning";
    /** The error code for info severity. */
    public static final String    INFO    = "info";

    /**
     * @see belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute#getValues()
     */
    public String[] getValues()
    {
      // These are the accepted attribute values; each maps to a severity code 1 to 3 in
      // setSeverity.
      return new String[] {   ERROR,
                              WARNING,
                              INFO,
                          };
    }
  }// end of SeverityAttribute

  /** The severity of the message: 1 = error, 2 = warning, 3 = information. */
  private int           severity                = 3;
  /** flag indicating whether to display when running unattended */
  private String        display_on_unattended   = null;
  /** This is the message text specified via the nested context text element. */
  private String           text                    = null;
  /** The image that shows an error, or warning. */
  private Label         image_label             = null;
  /** The text label used to display the message text */
  private Label         text_label              = null;
  /**
   * {@inheritDoc}
   */
  public boolean executeUnattended()
  {
    // output the text.
    StringBuilder str = new StringBuilder();
    String title = this.getTitle();
    String message = this.getMessage();
    String text = this.getText();
    
    String sep = System.getProperty("line.separator");
    str.append(sep);
    str.append("-------------------------------------------------------------------------------");
    str.append(sep);
    // The numeric codes 1, 2 and 3 match the ones setSeverity assigns. Any other value prints no
    // prefix.
    if (this.severity == 1)
    {
      str.append("Error: ");
    }
    else if (this.severity == 2)
    {
      str.append("Warning: ");
    }
    else if (this.severity == 3)
    {
      str.append("Information: ");
    }

    if (title != null)
    {
      str.append(this.getTitle() + sep);
    }
    if (message != null)
    {
      str.append(sep);
      str.append(this.getMessage() + sep);
    }
    if (text != null)
    {
      str.append(sep);
      str.append(this.getText() + sep);
    }
    str.append("-------------------------------------------------------------------------------");
    // The severity code is passed straight through as the project log level.
    this.getProject().log(str.toString(), this.severity, 1);
          
    return true;
  }

  /**
   * Initialises the widget.
   */
  public void init() throws InstallException
  {
    // ensure we have text.
    if (this.text == null)
    {
      // Text is mandatory, and this check keeps getText() and createContent from working on null
      // text.
      throw new InstallException(this, "No text data has been specified for the \"message\" screen.", 1);
    }
  }

  /**
   * Gets whether the widget should be displayed when running unattended.
   * @return the flag value with properties replaced.
   */
  public String getDisplayOnUnattended()
  {
    return this.replaceProperties(this.display_on_unattended);
  }
    
  /**
   * Indicates whether the message should be displayed when running unattended.
   * @return true if to display the text.
   */
  public boolean handleUnattended()
  {
    // Only a resolved value of "true" (case-insensitive) shows the message unattended. Unset or
    // unknown values count as false.
    return Boolean.parseBoolean(this.getDisplayOnUnattended());
  }

  /**
   * Set the severity of the message.
   * 
   * @param severity - the severity.
   */
  public void setSeverity(String severity)
  {
    // Unrecognised values leave the previous severity, which defaults to info (3). A null value
    // throws NullPointerException.
    if (severity.equalsIgnoreCase(SeverityAttribute.ERROR))
    {
      this.severity = 1;
    }
    else if (severity.equalsIgnoreCase(SeverityAttribute.WARNING))
    {
      this.severity = 2;
    }
    else if (severity.equalsIgnoreCase(SeverityAttribute.INFO))
    {
      this.severity = 3;
    }
  }

  /**
   * Set the severity of the message.
   * 
   * @param severity - the severity.
   */
  public void setSeverity(SeverityAttribute severity)
  {
    if (severity.getValue().equalsIgnoreCase(SeverityAttribute.ERROR))
    {
      this.severity = 1;
    }
    else if (severity.getValue().equalsIgnoreCase(SeverityAttribute.WARNING))
    {
      this.severity = 2;
    }
    else if (severity.getValue().equalsIgnoreCase(SeverityAttribute.INFO))
    {
      this.severity = 3;
    }
  }

  /**
   * Sets whether the widget should be executed when running unattended.
   * @param display_on_unattended - the flag indicating if to execture.
   */
  public void setDisplayOnUnattended(String display_on_unattended)
  {
    this.display_on_unattended = display_on_unattended;
  }

  /**
   * Set the message text.
   *
   * @param text The text to set.
   */
  public void setText(String text)
  {
    this.text = text;
    // Once the widgets exist, the label is updated on the UI thread via syncExec, so this setter
    // can be called from another thread. The label gets the raw text, without property
    // replacement.
    if (this.text_label != null)
    { // update the widget since it was set asyncronously
      this.getShell().getDisplay().syncExec(
        new Runnable()
        {
          public void run()
          {
            text_label.setText(text);
          }
        });
    }
  }

  /**
   * Gets the message to be displayed.
   */
  public String getText()
  {
    return this.getProject().replaceProperties(this.text);
  }

  /**
   * Creates the content for the widget.
   *
   * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#createContent(org.eclipse.swt.widgets.Composite)
   */
  public Control createContent(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());

    // initialize
    this.initializeDialogUnits(parent);
    
    GridLayout grid_layout = new GridLayout(4, false);

    grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    composite.setLayout(grid_layout);
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    // create the error image label.
    this.image_label = new Label(composite, SWT.NONE);
    // Any severity outside 1 to 3 leaves the image label empty.
    if (this.getSeverity() == 1)
    { // its an error, show error icon
      image_label.setImage(composite.getDisplay().getSystemImage(SWT.ICON_ERROR));
    }
    else if (this.getSeverity() == 2)
    { // its a warning, show warning icon
      image_label.setImage(composite.getDisplay().getSystemImage(SWT.ICON_WARNING));
    }
    else if (this.getSeverity() == 3)
    { // its info, show info icon
      image_label.setImage(composite.getDisplay().getSystemImage(SWT.ICON_INFORMATION));
    }
    GridData image_data = new GridData(GridData.CENTER, SWT.TOP, false, false);
    image_data.horizontalIndent = 20;
    image_data.widthHint = 60;
    image_label.setLayoutData(image_data);
        
    // now create the text label.
    this.text_label = new Label(composite, SWT.WRAP);
    this.text_label.setBounds(0, 0, 100, 100);
    this.text_label.setFont(parent.getFont());
    // The label shows the text after project properties are substituted.
    this.text_label.setText(this.getText());
    GridData text_data = new GridData(SWT.LEFT, SWT.TOP, true, true);
    text_label.setLayoutData(text_data);
        
    return composite;
  }

  /**
   * Get the error level.
   *
   * @return Returns the severity.
   */
  public int getSeverity()
  {
    return this.severity;
  }
}
