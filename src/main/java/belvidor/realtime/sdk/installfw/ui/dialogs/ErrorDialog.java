package belvidor.realtime.sdk.installfw.ui.dialogs;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import belvidor.realtime.sdk.installfw.core.IStatus;

/**
 * Error dialog based on JFace's IconAndMessageDialog. Provides following enhancements/additions:
 * <ul>
 * <li>Adding IgnoreAll button.
 * <li>Using InvocationTargetException's underlying cause in error details.
 * <li>Display/Hide error details
 * <li>Copy to Clipboard support
 * </ul>
 * 
 */
public class ErrorDialog extends IconAndMessageDialog {

	/**
	 * Number of list rows the details list is sized to show; the list scrolls when the stack trace
	 * is longer.
	 */
	private static final int ERROR_LIST_HEIGHT = 5;

	/**
	 * Tabs in stack trace lines are replaced with these five spaces, because the SWT List does not
	 * expand tabs consistently.
	 */
	private static final String DEFAULT_INDENTATION = "     ";

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private String title = null;

	private IStatus status = null;

	private Button details_button = null;

	private List error_details_list = null;

	private boolean error_details_created = false;

	private Clipboard clipboard = null;

	private boolean informational = false;

	/**
	 * Own constants. Interface extends JFace's IDialogConstants
	 */
	public interface IErrorDialogConstants extends IDialogConstants {
		public static final int IGNORE_ALL_ID = 2000;
		public static final String IGNORE_ALL_LABEL = "I&gnore all";
	}

	/**
	 * Constructor.
	 * 
	 * @param parent parent shell
	 * @param title title of the error dialog (default is title from
	 * IStatus)
	 * @param message error message to be displayed in dialog (default is
	 * message from IStatus)
	 * @param status error to be displayed.
	 * @param informational is this informational only message.
	 * @param mask mask filter.
	 */
	public ErrorDialog(Shell parent, String title, String message, IStatus status, boolean informational, int mask) {
		super(parent);
		this.informational = informational;
		// Either argument may be null and falls back to the status, so status itself must never be
		// null here or the constructor throws.
		this.title = title == null ? status.getTitle() : title;
		this.message = message == null ? status.getMessage() : message;
		this.status = status;

		// For severity that is critical (0), display the fact so that the user
		// does not mistake this to be recoverable.
		if (this.status.getSeverity() == 0)
			this.message = "Setup has detected a critical failure and is unable to continue.\n\n" + this.message;

		// initialize dialog's display attributes
		setShellStyle(getShellStyle());
	}

	/**
	 * Static error handling method. Passed an error and status object, opens an
	 * error dialog with appropriate Ok, Ignore, Ignore all, Retry and Abort
	 * buttons.
	 * 
	 * @param parent parent shell.
	 * @param title title of the dialog.
	 * @param message extra message for the dialog.
	 * @param status status that is to be communicated to the user.
	 * @return the return code of the dialog.
	 */
	public static int openError(Shell parent, String title, String message, IStatus status) {
		return openError(parent, title, message, status, false);
	}

	/**
	 * Static error handling method. Passed an error and status object, opens an
	 * error dialog with appropriate Ok, Ignore, Ignore all, Retry and Abort
	 * buttons.
	 * 
	 * @param parent parent shell.
	 * @param title title of the dialog.
	 * @param message extra message for the dialog.
	 * @param status status that is to be communicated to the user.
	 * @param informational is this info only.
	 * @return the return code of the dialog.
	 */
	public static int openError(Shell parent, String title, String message, IStatus status, boolean informational) {
		// The mask argument is stored nowhere by the constructor, so 65535 has no effect on what
		// the dialog shows.
		ErrorDialog dialog = new ErrorDialog(parent, title, message, status, informational, 65535);
		return dialog.open();
	}

	/**
	 * Maps a return code from open() to its button label without mnemonics, for example
	 * IGNORE_ALL_ID gives "Ignore all"; unknown codes give "[unknown]".
	 */
	public static String getButtonLabel(int return_code) {

		String response = null;

		switch (return_code) {
			case IDialogConstants.OK_ID:
				response = IErrorDialogConstants.OK_LABEL;
				break;
			case IDialogConstants.CANCEL_ID:
				response = IErrorDialogConstants.CANCEL_LABEL;
				break;
			case IDialogConstants.ABORT_ID:
				response = IErrorDialogConstants.ABORT_LABEL;
				break;
			case IDialogConstants.RETRY_ID:
				response = IErrorDialogConstants.RETRY_LABEL;
				break;
			case IDialogConstants.IGNORE_ID:
				response = IErrorDialogConstants.IGNORE_LABEL;
				break;
			case IErrorDialogConstants.IGNORE_ALL_ID:
				response = IErrorDialogConstants.IGNORE_ALL_LABEL;
				break;
			default:
				response = "[unknown]";
				break;
		}

		// remove navigational enhancements like '&'
		response = response.replace("&", "");
		return response;
	}

	// overridden
	protected void buttonPressed(int button_id) {

		// Details only toggles the list and returns early, so the dialog stays open and the return
		// code is left unchanged.
		if (button_id == IDialogConstants.DETAILS_ID) {
			toggleDetailsArea();
			return;
		} else if (button_id == IDialogConstants.ABORT_ID) {

			// Confirm ABORT from the user.
			int result = MessageDialog.openDialog(getShell(), "Abort Installation",
					"Are you sure you want to cancel Setup?", MessageDialog.QUESTION, new String[] { IErrorDialogConstants.YES_LABEL,
					IErrorDialogConstants.NO_LABEL });

			// index 1 is the "No" button
			if (result == 1)
				return;
		} else {
			// Every other button reaches this branch, and the return code is still set to the raw
			// button id below, whatever the superclass did.
			super.buttonPressed(button_id);
		}
		// Abort falls through to here only after the user confirms, so callers see ABORT_ID only
		// when it was confirmed.
		setReturnCode(button_id);
		close();
	}

	// overridden
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	// Copies the message and the error details to the clipboard.
	protected void copyToClipboard() {

		// Only one clipboard is held at a time; the previous one is disposed before its
		// replacement is created, so repeated copies do not leak.
		if (clipboard != null)
			clipboard.dispose();

		StringBuffer buffer = new StringBuffer();

		if (message != null) {
			buffer.append(message + ErrorDialog.LINE_SEPARATOR);
		}

		// Only reachable from the list's context menu, so error_details_list is always non-null
		// and undisposed when this runs.
		for (int i = 0; i < error_details_list.getItemCount(); i++) {
			buffer.append(error_details_list.getItem(i) + ErrorDialog.LINE_SEPARATOR);
		}

		clipboard = new Clipboard(error_details_list.getDisplay());
		clipboard.setContents(new Object[] { buffer.toString() }, new Transfer[] { TextTransfer.getInstance() });
	}

	// overridden
	protected void createButtonsForButtonBar(Composite parent) {

		// Severity 0 (critical) and informational dialogs offer only OK, so neither can be ignored
		// or retried. All four recovery buttons are passed true as default, and the last one
		// created becomes the default button.
		if (status.getSeverity() == 0 || informational) {
			// Critical errors do not allow the user to ignore or ignore all
			// errors.
			this.createButton(parent, IDialogConstants.OK_ID, IErrorDialogConstants.OK_LABEL, true);
		} else {
			this.createButton(parent, IDialogConstants.IGNORE_ID, IErrorDialogConstants.IGNORE_LABEL, true);
			this.createButton(parent, IErrorDialogConstants.IGNORE_ALL_ID, IErrorDialogConstants.IGNORE_ALL_LABEL, true);
			this.createButton(parent, IDialogConstants.RETRY_ID, IErrorDialogConstants.RETRY_LABEL, true);
			this.createButton(parent, IDialogConstants.ABORT_ID, IErrorDialogConstants.ABORT_LABEL, true);
		}

		// Created last, so Details always sits after the action buttons.
		this.createDetailsButton(parent);
	}

	// Creates the details button if there are details to show.
	protected void createDetailsButton(Composite parent) {

		if (shouldShowDetailsButton()) {
			details_button = this.createButton(parent, IDialogConstants.DETAILS_ID, IErrorDialogConstants.SHOW_DETAILS_LABEL,
					false);
		}
	}

	// overridden
	protected Control createDialogArea(Composite parent) {

		// create the top level composite for the dialog area
		this.createMessageArea(parent);

		// The message area is created first, so the icon and text come above this two-column
		// composite. Style 0 gives a plain composite.
		Composite composite = new Composite(parent, 0);

		GridLayout grid_layout = new GridLayout();
		grid_layout.marginHeight = this.convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		grid_layout.marginWidth = this.convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		grid_layout.verticalSpacing = this.convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		grid_layout.horizontalSpacing = this.convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		grid_layout.numColumns = 2;

		composite.setLayout(grid_layout);

		GridData grid_data = new GridData(GridData.FILL_BOTH);
		grid_data.horizontalSpan = 2;
		composite.setLayoutData(grid_data);
		composite.setFont(parent.getFont());

		return composite;
	}

	// Creates the list showing the error details, with a copy context menu.
	protected List createErrorDetailsList(Composite parent) {

		error_details_list = new List(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);

		// populate the list
		this.populateErrorDetailsList();

		GridData grid_data = new GridData(GridData.FILL_BOTH);
		// The height hint fits ERROR_LIST_HEIGHT rows, for example 5 rows of 15 px each gives a 75
		// px list, whatever the number of trace lines.
		grid_data.heightHint = error_details_list.getItemHeight() * ErrorDialog.ERROR_LIST_HEIGHT;
		grid_data.horizontalSpan = 2;
		error_details_list.setLayoutData(grid_data);
		error_details_list.setFont(parent.getFont());

		// Construct the menu for copying the details to the clipboard.
		Menu copy_menu = new Menu(error_details_list);
		MenuItem copy_menu_item = new MenuItem(copy_menu, 0);
		copy_menu_item.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent event) {
				// Both plain and default selection copy, so either way of activating the menu item
				// works.
				ErrorDialog.this.copyToClipboard();
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				ErrorDialog.this.copyToClipboard();
			}
		});
		copy_menu_item.setText(JFaceResources.getString("copy"));
		copy_menu_item.setImage(JFaceResources.getImage("copy"));
		error_details_list.setMenu(copy_menu);

		return error_details_list;
	}

	// overridden
	protected void createDialogAndButtonArea(Composite parent) {
		super.createDialogAndButtonArea(parent);

		// create an empty label within the dialog area in order to display
		// the dialog layout correctly. If we don't do this, the first button
		// will have a focus rectangle around it.

		if (this.getDialogArea() instanceof Composite) {
			Composite dialog_area = (Composite) this.getDialogArea();

			// Adds a label only when the area is empty, which keeps focus off the first button. A
			// populated area is left alone.
			if (dialog_area.getChildren().length == 0) {
				new Label(dialog_area, 0);
			}
		}
	}

	// overridden
	protected Image getImage() {

		if (status != null) {
			// severities: 0 critical, 1 error, 2 warning, 3 info
			if (status.getSeverity() == 0 || status.getSeverity() == 1) {
				return this.getErrorImage();
			} else if (status.getSeverity() == 2) {
				return this.getWarningImage();
			} else if (status.getSeverity() == 3) {
				return this.getInfoImage();
			}
		}

		// default to error
		return this.getErrorImage();
	}

	// overridden
	protected Point getInitialSize() {
		// Fixes the width at 506 px and lets the height follow the content (-1 is SWT.DEFAULT).
		return this.getShell().computeSize(506, -1, true);
	}

	// Fills the details list with the stack trace of the status' exception.
	protected void populateErrorDetailsList() {

		Throwable exception = status.getException();

		// No exception means the list stays empty; copyToClipboard then copies only the message.
		if (exception == null) {
			return;
		}

		// If we are dealing with an InvocationTargetException,
		// pick the target exception, instead of the
		// InvocationTargetException wrapper.
		//
		if (exception instanceof InvocationTargetException) {
			// Unwraps one level only. If the cause is null, getStackTrace returns null and the
			// list stays empty.
			exception = exception.getCause();
		}

		String stack_trace = getStackTrace(exception);

		// if there are no details there is nothing to do
		if (stack_trace == null) {
			return;
		}

		// StringTokenizer treats each separator character as a delimiter, so "\r\n" splits cleanly
		// and blank lines are dropped.
		StringTokenizer tokenizer = new StringTokenizer(stack_trace, System.getProperty("line.separator"));

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			token = token.replaceAll("\t", ErrorDialog.DEFAULT_INDENTATION);
			error_details_list.add(token);
		}
	}

	// Details are only available when the status carries an exception.
	protected boolean shouldShowDetailsButton() {
		return status.hasException();
	}

	// Shows or hides the error details list and resizes the shell accordingly.
	protected void toggleDetailsArea() {

		// Keeps the user's current width and changes only the height, by the difference in
		// preferred height caused by adding or removing the list. For example, a 500x300 window
		// whose preferred height grows from 200 to 290 becomes 500x390.
		Point window_size = getShell().getSize();
		Point original_size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);

		if (error_details_created) {
			// The list is disposed and rebuilt on each show, so populateErrorDetailsList runs
			// again each time instead of adding to a stale list.
			error_details_list.dispose();
			error_details_created = false;
			details_button.setText(IErrorDialogConstants.SHOW_DETAILS_LABEL);
		} else {
			// The list is parented to the dialog's top-level contents, so it appears below the
			// button bar.
			error_details_list = createErrorDetailsList((Composite) getContents());
			error_details_created = true;
			details_button.setText(IErrorDialogConstants.HIDE_DETAILS_LABEL);
		}

		Point new_size = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		getShell().setSize(new Point(window_size.x, window_size.y + (new_size.y - original_size.y)));
	}

	/**
	 * Return a stack trace from the specified exception.
	 * 
	 * @param e the source exception.
	 * @return the stack trace of the specified exception.
	 */
	private String getStackTrace(Throwable e) {

		if (e == null)
			return null;

		ByteArrayOutputStream output_stream = new ByteArrayOutputStream(512);
		// Autoflush is on, and printStackTrace flushes when it finishes, so the buffer is complete
		// before toString. toString decodes with the platform default charset.
		e.printStackTrace(new PrintWriter(output_stream, true));

		return output_stream.toString();
	}
}
