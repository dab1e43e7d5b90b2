package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import belvidor.realtime.sdk.installfw.core.IStatus;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.helpers.ImageHelper;
import belvidor.realtime.sdk.installfw.helpers.WizardHelper;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;
import belvidor.realtime.sdk.installfw.ui.dialogs.ErrorDialog;

/**
 * The Finish screen definition.
 * <p>
 * The Finish screen is responsible for displaying the status of the installation/uninstallation process.
 * <p>
 * The wording is specified by attributes as defined under <i>Attributes</i>. If the attributes are undefined,
 * the wording defaults to localized messages that depend on the process and on the status events recorded.
 *  
 * <h3>Attributes</h3>
 * <table border="1" cellpadding="5" cellspacing="0" summary="Info">
 *  <tr class="tableSubHeadingColor">
 *    <td><b>Attribute</b></td>
 *    <td><b>Description</b></td>
 *    <td><b>Required</b></td>
 *  </tr>
 *  <tr>
 *    <td valign="top">description</td>
 *    <td>A detailed description of the successful {<i>install | uninstall</i>}.</td>
 *    <td valign="top">No</td>
 *  </tr>
 *  <tr>
 *    <td valign="top">failure</td>
 *    <td>A detailed explanation of any failures experienced during the {<i>install | uninstall</i>}.</td>
 *    <td valign="top">No</td>
 *  </tr>
 *  <tr>
 *    <td valign="top">process</td>
 *    <td>Define the process performed by the user executing setup/uninstall.
 *    <td valign="top">No</td>
 *  </tr>
 * 	<tr>
 *    <td valign="top">projectname</td>
 *    <td>The name of the project undergoing {<i>install | uninstall</i>}. Default is the project name.</td>
 *    <td valign="top">No</td>
 *  </tr>
 * 	<tr>
 *    <td valign="top">success</td>
 *    <td>A message explaining that {<i>install | uninstall</i>} was successful.</td>
 *    <td valign="top">No</td>
 *  </tr>
 *  <tr>
 *	  <td valign="top">title</td>
 *	  <td>The screen's title.</td>
 *	  <td valign="top">No</td>
 *	</tr>
 * </table>
 */
public class FinishScreen extends AScreen {
	/**
	 * Platform line separator, used by the clipboard text so it pastes natively.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private String project_name = null;
	private String process = null;
	private String success_message = null;
	private String failure_message = null;
	private String description = null;
	private TableViewer table_viewer = null;
	/**
	 * Stays null until show finds status events; getStatusBuffer assumes it has been set.
	 */
	private List<StatusEventItem> status_events = null;
	private Label success_label = null;
	private Clipboard clipboard = null;
	
// screen operation(s)
	
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#complete()
	 */
	public boolean complete() {
		return true;
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.ActionElement#createContent(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContent(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		initializeDialogUnits(parent);
		
		// create the gridLayout
		GridLayout grid_layout = new GridLayout(1, false);
		grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants
				.HORIZONTAL_SPACING);
		grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants
				.VERTICAL_SPACING);
		grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants
				.HORIZONTAL_MARGIN);
		grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants
				.VERTICAL_MARGIN);
		composite.setLayout(grid_layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The label is created before the table so the description sits above it in the one-column
		// grid.
		createLabel(composite);
		createList(composite);
		
		// Must run after createList, since it sets providers and listeners on table_viewer.
		initDefaults();
		
		return composite;
	}
	/**
	 * @return the {@link #description}.
	 */
	public String getDescription() {
		String description = replaceProperties(this.description);
		if (description == null) {
			String description_key = null;
			
			if (getProject().hasStatusEvents()) {
				int error_count = getProject().getErrorStatusEventCount();
				// Events recorded minus those with errors. For example, 5 events with 2 errors
				// gives 3.
				int successfully_retried_count = getProject().getStatusEventCount() - error_count;
				
				if (getProject().hasErrorStatusEvents()) {
					// errors occurred
					description_key = "FinishScreen.Description.Failure";             //$NON-NLS-1$
					
					// getProcess maps any process text beginning with Upgrade to exactly UPGRADE,
					// so equals is enough here.
					if (getProcess().equals(ProcessType.UPGRADE)) {
						description_key = "FinishScreen.Description.Failure.Upgrade"; //$NON-NLS-1$
					}
					return Messages.getString(description_key, getProcess(), getProjectName(), 
							error_count, successfully_retried_count);
				}
				
				// only suspect problems occurred
				description_key = "FinishScreen.Description.Suspect";             //$NON-NLS-1$
				
				if (getProcess().equals(ProcessType.UPGRADE)) {
					description_key = "FinishScreen.Description.Suspect.Upgrade"; //$NON-NLS-1$
				}
				return Messages.getString(description_key, getProcess(), getProjectName(), 
						successfully_retried_count);
			}
			
			description_key = "FinishScreen.Description";             //$NON-NLS-1$
			
			if (getProcess().equals(ProcessType.UPGRADE)) {
				description_key = "FinishScreen.Description.Upgrade"; //$NON-NLS-1$
			}
			
			// no problem occurred
			return Messages.getString(description_key, getProcess().toLowerCase(), getProjectName());
		}
		return description;
	}
	/**
	 * @return the {@link #failure_message}.
	 */
	public String getFailureMessage() {
		String failure_message = replaceProperties(this.failure_message);
		if (failure_message == null) {
			return Messages.getString("FinishScreen.Message.Failure", getProcess()); //$NON-NLS-1$
		}
		return failure_message;
	}
	/**
	 * @return the {@link #process}.
	 */
	public String getProcess() {
		String op = replaceProperties(process);
		// Matched by case-insensitive prefix, so Upgrade, upgrading or UPGRADE all give UPGRADE. A
		// null process throws here, so init must run first.
		if (op.toLowerCase().startsWith(ProcessType.UPGRADE.toLowerCase())) {
			return ProcessType.UPGRADE;
		}
		else if (op.toLowerCase().startsWith(ProcessType.UNINSTALL.toLowerCase())) {
			// Uninstall maps to the noun Uninstallation; anything not matched becomes
			// Installation, including Install.
			return ProcessType.UNINSTALLATION;
		}
		else if (op.toLowerCase().startsWith(ProcessType.ROLLBACK.toLowerCase())) {
			return ProcessType.ROLLBACK;
		}
		return ProcessType.INSTALLATION;
	}
	/**
	 * @return the {@link #project_name}.
	 */
	public String getProjectName() {
		if (project_name == null) {
			// Caches the display name in the field, so later changes to the project's display name
			// are not picked up.
			project_name = getProject().getProjectDisplayName();
		}
		return replaceProperties(project_name);
	}
	/**
	 * @return the {@link #success_message}.
	 */
	public String getSuccessMessage() {
		String success_message = replaceProperties(this.success_message);
		if (success_message == null) {
			String message_key = "FinishScreen.Message.Success"; //$NON-NLS-1$
			if (getProcess().equals(ProcessType.UPGRADE)) {
				message_key = "FinishScreen.Message.Success.Upgrade"; //$NON-NLS-1$
			}
			return Messages.getString(message_key, getProcess(), getProjectName());
		}
		return success_message;
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.Element#init()
	 */
	public void init() throws InstallException {
		if (process == null) {
			// Defaults to Install, which getProcess reports as Installation.
			process = ProcessType.INSTALL;
			getProject().log(getClass().getSimpleName() + " attribute \"process\" has " + //$NON-NLS-1$
					"not been set. Screen messages will default to: \"" + process + "\".", 3); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (project_name == null) {
			project_name = getProject().getProjectDisplayName();
			getProject().log(getClass().getSimpleName() + " attribute \"projectname\" has " + //$NON-NLS-1$
					"not been set. Screen messages will default to: \"" + project_name + "\".", 3); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	/**
	 * Trigged by the double-clicking of an item containing an error/warning message.
	 */
	public void itemSelected(DoubleClickEvent event) {
		// Only the first item of a multiple selection is shown.
		StatusEventItem status_item = (StatusEventItem)((StructuredSelection)event.getSelection()).getFirstElement();
		WizardHelper.getInstance(getProject()).showErrorDialog(status_item.getStatus(), true);
	}
	/**
	 * @param description the {@link #description} to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param failure_message the {@link #failure_message} to set.
	 */
	public void setFailure(String failure_message) {
		this.failure_message = failure_message;
	}
	/**
	 * @param process the {@link #process} to set.
	 */
	public void setProcess(String process) {
		this.process = process;
	}
	/**
	 * @param project_name the {@link #project_name} to set.
	 */
	public void setProjectName(String project_name) {
		this.project_name = project_name;
	}
	/**
	 * @param success_message the {@link #success_message} to set.
	 */
	public void setSuccess(String success_message) {
		this.success_message = success_message;
	}
	/**
	 * Executed when this screen is shown to the user.
	 * 
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#show()
	 */
	public void show() {
		// set the title and message
		String title = replaceProperties(getTitle());
		if (title == null) {
			title = Messages.getString("FinishScreen.Title", getProcess());  //$NON-NLS-1$
		}
		
		setTitle(title);
		
		if (getProject().hasStatusEvents()) {
			// A new list is built on each show, so a repeated show does not duplicate rows.
			status_events = new ArrayList<>();
			
			Map<IStatus, Integer> project_status_events = getProject().getStatusEvents();
			for (IStatus status_event : project_status_events.keySet()) {
				// Each row pairs a status with the dialog button id recorded for it;
				// StatusEventItem turns that id into the second-column text.
				status_events.add(new StatusEventItem(status_event, project_status_events.get(status_event)));
			}
			
			table_viewer.setInput(status_events);
			
			// set width of columns dynamically
			int num_columns = table_viewer.getTable().getColumnCount();
			// Width is split evenly across columns; the table's bounds must already be laid out,
			// or the columns get zero width.
			int width = table_viewer.getTable().getBounds().width;
			for (int i = 0; i < num_columns; i++) {
				table_viewer.getTable().getColumn(i).setWidth(width / num_columns);
			}

			table_viewer.getTable().setVisible(true);
			if (getProject().hasErrorStatusEvents()) {
				setMessage(getFailureMessage());
			}
			else {
				setMessage(getSuccessMessage());
			}
		}
		else {
			table_viewer.getTable().setVisible(false);
			setMessage(getSuccessMessage());
		}
		
		success_label.setText(getDescription());
		
		// Only Finish stays enabled, so the user cannot go on or cancel from this screen.
		getButton(IDialogConstants.NEXT_ID).setEnabled(false);
		getButton(IDialogConstants.CANCEL_ID).setEnabled(false);
		getButton(IDialogConstants.FINISH_ID).setEnabled(true);
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#handleUnattended()
	 */
	public boolean handleUnattended() {
		return true;
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#executeUnattended()
	 */
	public boolean executeUnattended() {
		// Get the description.
		StringBuffer buffer = new StringBuffer();
		buffer.append(getDescription());
		
		// Log the message.
		getProject().log(buffer.toString(), 
				3, 1);
		
		return true;
	}
	/**
	 * Copy the error messages to the system clipboard.
	 */
	protected void copyToClipboard() {
		// The previous clipboard is disposed before a new one is made so the native resource is
		// released.
		if (clipboard != null) {
			clipboard.dispose();
		}
		
		StringBuffer buffer = getStatusBuffer();
		
		clipboard = new Clipboard(getShell().getDisplay());
		clipboard.setContents(
				new Object [] {buffer.toString()}, 
				new Transfer [] {TextTransfer.getInstance()});
	}
	/**
	 * Return the error and warnings messages that have been recorded.
	 * 
	 * @return the status buffer containing message descriptions, etc.
	 */
	private StringBuffer getStatusBuffer() {
		StringBuffer buffer = new StringBuffer();
		// Throws if status_events is null; the table menu can only run it after show has filled
		// the list.
		for (int i = 0; i < this.status_events.size(); i++) {
			// The cast assumes every recorded status is a Status, because hasException and
			// getException are needed.
			Status status_event = (Status)this.status_events.get(i).getStatus();
			buffer.append("[" + status_event.getTitle() + "] " + status_event.getMessage() + LINE_SEPARATOR); //$NON-NLS-1$
			if (status_event.hasException()) {
				buffer.append(LINE_SEPARATOR + "Stack Trace: " + LINE_SEPARATOR); //$NON-NLS-1$
				buffer.append(getStackTrace(status_event.getException()));
				buffer.append(LINE_SEPARATOR);
			}
		}
		return buffer;
	}
	/**
	 * Create the label that holds the description text.
	 * 
	 * @param parent the parent composite.
	 */
	protected void createLabel(Composite parent) {
		success_label = new Label(parent, SWT.WRAP);
		success_label.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
	/**
	 * Create the list that will hold the error/warning messages. 
	 * 
	 * @param parent the parent composite.
	 */
	protected void createList(Composite parent) {
		Table list = new Table(parent, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		
		// Message goes in at index 0 and User response at index 1.
		TableColumn column = new TableColumn(list, SWT.LEFT, 0);
		column.setText("Message");
		
		column = new TableColumn(list, SWT.LEFT, 1);
		column.setText("User response");
		
		list.setFont(parent.getFont());
		list.setLinesVisible(true);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		table_viewer = new TableViewer(list);
		table_viewer.getTable().setVisible(false);
		
		// create copy-to-clipboard support
		Menu copy_menu = new Menu(list);
		MenuItem copy_menu_item = new MenuItem(copy_menu, SWT.NULL);
		copy_menu_item.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent event) {
				copyToClipboard();
			}

			public void widgetSelected(SelectionEvent event) {
				copyToClipboard();
			}
			
		});
		copy_menu_item.setText(JFaceResources.getString("copy"));
		copy_menu_item.setImage(JFaceResources.getImage("copy"));
		list.setMenu(copy_menu);
	}
	/**
	 * Initialize default settings and listeners.
	 */
	protected void initDefaults() {
		table_viewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				itemSelected(event);
			}
			
		});
		
		table_viewer.setContentProvider(new ArrayContentProvider());
		table_viewer.setLabelProvider(new StatusEventTableLabelProvider());
	}
	/**
	 * Validate the state of the screen.
	 */
	protected void validate() {
		setComplete(true);
	}
	/**
	 * Return, as a string, the stack trace for a given Throwable object.
	 * 
	 * @param e the Throwable object.
	 * @return the stack trace.
	 */
	private String getStackTrace(Throwable e) {
		if (e == null) {
			return null;
		}
		
		// 512 is only the starting buffer size; the stream grows as needed.
		ByteArrayOutputStream output_stream = new ByteArrayOutputStream(512);
		// Auto-flushing writer, so the whole trace is in the stream before toString.
		e.printStackTrace(new PrintWriter(output_stream, true));
		return output_stream.toString();
	}
	/**
	 * A status event instance.
	 */
	protected class StatusEventItem {
		private IStatus status = null;
		private String description = null;
		private boolean informational = false;
		
		public StatusEventItem(IStatus status, int response) {
			this.status = status;
			switch (response) {
				// A retried event counts as informational and shows the info icon whatever its
				// severity.
				case IDialogConstants.RETRY_ID:
					description = "Successfully retried";
					informational = true;
					break;
				case IDialogConstants.IGNORE_ID:
				// IGNORE_ALL_ID is treated like IGNORE_ID. Any other id leaves the description null and an
				// empty second column.
				case ErrorDialog.IErrorDialogConstants.IGNORE_ALL_ID:
					description = "Ignored";
					break;
				default:
					break;
			}
		}
		/**
		 * @return the status.
		 */
		public IStatus getStatus() {
			return status;
		}
		/**
		 * @return the description.
		 */
		public String getDescription() {
			return description;
		}
		/**
		 * @return <code>true</code> if an informational type of message.
		 */
		public boolean isInformational() {
			return informational;
		}
	};
	/**
	 * The label provider for this screen.
	 */
	protected class StatusEventTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		public String getColumnText(Object element, int columnIndex) {
			String result = null;
			StatusEventItem status_item = (StatusEventItem)element;
			switch (columnIndex) {
			// Column 0 holds the message and column 1 the response text, matching the header
			// order.
			case 0:
				result = getText(status_item);
				break;
			case 1:
				result = status_item.getDescription();
				break;
			default:
				// do nothing
				break;
			}
			return result;
		}
		/**
		 * @see org.eclipse.jface.viewers.LabelProvider#getImage(java.lang.Object)
		 */
		public Image getImage(Object element) {
			StatusEventItem status_item = (StatusEventItem)element;
			if (status_item.isInformational()) {
				return ImageHelper.getInstance().getImage("IMG_VIEW_INFO");
			}
			else {
				// Severity 1 shows an error icon, 2 a warning icon, and any other value an info
				// icon.
				switch (status_item.getStatus().getSeverity()) {
					case 1:
						return ImageHelper.getInstance().getImage("IMG_VIEW_ERROR");
					case 2:
						return ImageHelper.getInstance().getImage("IMG_VIEW_WARNING");
					default:
						return ImageHelper.getInstance().getImage("IMG_VIEW_INFO");
				}
			}
		}
		/**
		 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			StatusEventItem status_item = (StatusEventItem)element;
			String message = status_item.getStatus().getMessage();
			if (message != null) {
				// Runs of newlines collapse to one space so each message fits on a single table
				// row.
				message = message.replaceAll("\\n+", " ");
			}
			return message;
		}
		/**
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			Image result = null;
			switch (columnIndex) {
			case 0:
				result = getImage(element);
				break;
			default:
				// do nothing
				break;
			}
			return result;
		}
		
	};
	
/**
 * The process type.
 */
public static class ProcessType extends AEnumeratedAttribute {
	public static final String INSTALL = "Install"; 
	public static final String UNINSTALL = "Uninstall"; 
	public static final String INSTALLATION = "Installation"; 
	public static final String UNINSTALLATION = "Uninstallation"; 
	public static final String UPGRADE = "Upgrade"; 
	public static final String ROLLBACK = "Rollback"; 
	
	/**
	 * @see belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute#getIndex(java.lang.String)
	 */
	public int getIndex(String value) {
		String [] values = getValues();
		// Case-insensitive lookup; null or no match gives -1.
		if (values == null || value == null) {
			return -1;
		}
		
		for (int i = 0; i < values.length; i++) {
			if (value.equalsIgnoreCase(values[i])) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute#getValue()
	 */
	public String getValue() {
		int index = getIndex(super.getValue());
		// Throws ArrayIndexOutOfBoundsException when the value matches none of the values, since
		// getIndex then returns -1.
		return getValues()[index];
	}
	/**
	 * @see belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute#getValues()
	 */
	public String[] getValues() {
		// Only these three are valid values; Install, Uninstall and Upgrade are not in the list.
		return new String [] {INSTALLATION, UNINSTALLATION, ROLLBACK};
	}
	
};

}
