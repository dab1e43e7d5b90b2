package belvidor.realtime.sdk.installfw.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Extension to JFace's MessageDialog with a wider initial size and
 * convenience methods for opening dialogs.
 * 
 */
public class MessageDialog extends org.eclipse.jface.dialogs.MessageDialog {

	/**
	 * Constructor.
	 * 
	 * @param parent parent shell
	 * @param title title of the dialog.
	 * @param image image to show in the dialog.
	 * @param message message to be displayed in dialog .
	 * @param dialogImageType style.
	 * @param dialogButtonLabels button labels.
	 * @param defaultIndex default button.
	 */
	public MessageDialog(Shell parent, String title, Image image, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
		super(parent, title, image, message, dialogImageType, dialogButtonLabels, defaultIndex);
	}

	// use a width of 300 px to be more readable
	protected Point getInitialSize() {
		// Width is fixed at 300 px and height follows the wrapped message.
		return this.getShell().computeSize(300, SWT.DEFAULT, true);
	}

	/**
	 * Convenience method to open a simple confirm (OK/Cancel) dialog.
	 * 
	 * @param parent the parent shell of the dialog.
	 * @param title the dialog's title.
	 * @param message the message.
	 * @return <code>true</code> if the user presses the OK button,
	 * <code>false</code> otherwise.
	 */
	public static boolean openConfirm(Shell parent, String title, String message) {

		MessageDialog dialog = new MessageDialog(parent, title, null, // image
				message, MessageDialog.QUESTION, new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
		// OK is index 0; Cancel, or closing the window, returns a different value, so this gives
		// false.
		return dialog.open() == 0;
	}

	/**
	 * Opens an information/question/warning/error style dialog.
	 * 
	 * @param parent the parent shell of the dialog, or null if none.
	 * @param title the dialog's title.
	 * @param message the message.
	 * @param kind the dialog image type.
	 * @param buttonLabels an array of labels for the buttons in the button bar.
	 * @return the index of the button that was pressed.
	 */
	public static int openDialog(Shell parent, String title, String message, int kind, String[] buttonLabels) {

		// The default button is always index 0, the first label. The return value is the pressed
		// button's index, or a different value if the window is closed without pressing a button.
		// ErrorDialog relies on index 1 meaning "No".
		MessageDialog dialog = new MessageDialog(parent, title, null, // image
				message, kind, buttonLabels, 0);
		return dialog.open();
	}

	/**
	 * Convenience method to open a standard error dialog.
	 * 
	 * @param parent the parent shell of the dialog, or null if none.
	 * @param title the dialog's title.
	 * @param message the message.
	 */
	public static void openError(Shell parent, String title, String message) {
		// The result is discarded; the dialog still blocks until it is dismissed.
		openDialog(parent, title, message, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL });
	}

	/**
	 * Convenience method to open a standard information dialog.
	 * 
	 * @param parent the parent shell of the dialog, or null if none.
	 * @param title the dialog's title.
	 * @param message the message.
	 */
	public static void openInformation(Shell parent, String title, String message) {
		openDialog(parent, title, message, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL });
	}

	/**
	 * Convenience method to open a simple Yes/No question dialog.
	 * 
	 * @param parent the parent shell of the dialog, or null if none.
	 * @param title the dialog's title.
	 * @param message the message.
	 * @return <code>true</code> if the user presses the Yes button,
	 * <code>false</code> otherwise.
	 */
	public static boolean openQuestion(Shell parent, String title, String message) {
		int result = openDialog(parent, title, message, MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL,
				IDialogConstants.NO_LABEL });
		// Only Yes (index 0) gives true; No or closing the window gives false.
		return result == 0;
	}

	/**
	 * Convenience method to open a standard warning dialog.
	 * 
	 * @param parent the parent shell of the dialog, or null if none.
	 * @param title the dialog's title.
	 * @param message the message.
	 */
	public static void openWarning(Shell parent, String title, String message) {
		openDialog(parent, title, message, MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL });
	}
}
