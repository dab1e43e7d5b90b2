/*
 * A composite showing a titled group that holds a message at top left, a percentage at top right
 * and a progress bar beneath them. The constructor builds these widgets before setProgress can
 * reach them, and setProgress posts each update to the display thread, so work threads can report
 * progress.
 */
package belvidor.realtime.sdk.installfw.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class ProgressItem extends Composite
{
	private Group		progress_group				= null;
	private Label		progress_label				= null;
	private Label		progress_percentage_label	= null;
	private ProgressBar	progress_bar				= null;

	public ProgressItem(Composite parent, int style)
	{
		super(parent, style);

		createContents();
	}

	/**
	 * Cancellation is not stored: isCanceled returns false whatever setCanceled received.
	 */
	public boolean isCanceled()
	{
		return false;
	}

	public void setCanceled(boolean value)
	{
	}

	/**
	 * total_worked drives both the text and the bar, whose default range is 0 to 100; 42 shows
	 * "42%" and fills the bar to 42 of 100, and no clamping happens here.
	 */
	public void setProgress(final String message, final int total_worked)
	{
		// asyncExec queues the update and returns at once, so the labels change later on the UI
		// thread and successive calls apply in order.
		getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				progress_label.setText(message);
				progress_percentage_label.setText(String.valueOf(total_worked) + "%");
				progress_bar.setSelection(total_worked);
			}
		});
	}

	public void setText(String text)
	{
		progress_group.setText(text);
	}

	protected void createContents()
	{
		setLayout(new GridLayout());

		//
		// Create the group.
		//
		progress_group = new Group(this, SWT.NONE);
		progress_group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		// A FormLayout lets the percentage label pin to the right edge while the message pins to
		// the left.
		FormLayout form_layout = new FormLayout();
		form_layout.marginWidth = 7;
		form_layout.marginHeight = 7;
		progress_group.setLayout(form_layout);

		//
		// Create the labels and the progress bar, then align the progress label.
		//
		progress_label = new Label(progress_group, SWT.NONE);
		progress_percentage_label = new Label(progress_group, SWT.NONE);
		progress_bar = new ProgressBar(progress_group, SWT.NONE);

		FormData form_data = new FormData();
		// FormAttachment(0) means 0% of the group's client area, the top-left corner.
		form_data.top = new FormAttachment(0);
		form_data.left = new FormAttachment(0);
		progress_label.setLayoutData(form_data);

		//
		// Align the progress percentage label.
		//
		form_data = new FormData();
		form_data.top = new FormAttachment(0);
		form_data.right = new FormAttachment(100);
		progress_percentage_label.setLayoutData(form_data);

		//
		// Align the progress bar.
		//
		form_data = new FormData();
		// The bar sits 4 pixels below the message label and is attached to both edges, so it
		// stretches to the group's width.
		form_data.top = new FormAttachment(progress_label, 4);
		form_data.left = new FormAttachment(0);
		form_data.right = new FormAttachment(100);
		progress_bar.setLayoutData(form_data);
	}
}
