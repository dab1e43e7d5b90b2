/*
 * Shows uninstall types as a column of radio buttons, each beside a bold name and a wrapped
 * description, and keeps track of which type is chosen. add builds one row per type and selects
 * the first row added. clear disposes every row. refresh resizes the composite to its preferred
 * size. Buttons are kept by type name, so setUninstallType finds a button through that name. The
 * standard Viewer input and selection methods hold no state.
 */
package belvidor.realtime.sdk.installfw.ui.viewers.installtype;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import belvidor.realtime.sdk.installfw.typedefs.UninstallType;

public class UninstallTypeViewer extends Viewer
{
	/**
	 * Composite that owns every row; clear disposes its children but never the composite itself.
	 */
	private Composite			control				= null;
	/**
	 * Chosen type, set by the first add, by a radio selection event or by setUninstallType; null
	 * before any add and after clear.
	 */
	private UninstallType	uninstall_type	= null;
	/**
	 * Keyed by getName, so adding two types with the same name replaces the earlier entry while
	 * both buttons stay on screen.
	 */
	private Map<String, Button>		radio_buttons		= new HashMap<String, Button>();

	public UninstallTypeViewer(Composite parent, int style)
	{
		control = new Composite(parent, style);

		// Column 1 holds the radio button; column 2 stacks the name label above the description
		// label.
		GridLayout grid_layout = new GridLayout(2, false);
		grid_layout.marginWidth = 7;
		grid_layout.marginHeight = 7;
		grid_layout.horizontalSpacing = 4;
		grid_layout.verticalSpacing = 4;
		control.setLayout(grid_layout);
	}

	public void add(UninstallType uninstall_type)
	{
		// 
		// Create the radio button and make it active if it is the first one
		// in the list.
		// 
		final Button radio_button = new Button(control, SWT.RADIO);
		// The button carries its type, so the listener and setUninstallType read it back without a
		// lookup.
		radio_button.setData(uninstall_type);
		radio_button.addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				// SWT sends Selection to the radio being turned off as well as the one turned on;
				// this check stops the old one from overwriting the choice.
				if (((Button) event.widget).getSelection())
					UninstallTypeViewer.this.uninstall_type = (UninstallType) event.widget.getData();
			}
		});
		radio_button.setEnabled(uninstall_type.getEnabled());
		radio_buttons.put(uninstall_type.getName(), radio_button);
		// Size is 1 only after the first put following construction or clear, so the first type
		// becomes the default even when it is disabled.
		if (radio_buttons.size() == 1)
		{
			radio_button.setSelection(true);
			this.uninstall_type = uninstall_type;
		}
		// A vertical span of 2 keeps the button beside both the name row and the description row.
		GridData radio_data = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2);
		radio_data.horizontalIndent = 15;
		radio_data.verticalIndent = 1;
		radio_data.widthHint = 35;
		radio_button.setLayoutData(radio_data);

		//
		// Create and align the uninstall type name.
		//
		Label title_label = new Label(control, SWT.NONE);
		title_label.setText(uninstall_type.getName());
		title_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		title_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		title_label.setEnabled(uninstall_type.getEnabled());

		//
		// Create and align the uninstall type description.
		//
		Label description_label = new Label(control, SWT.WRAP);
		description_label.setFont(control.getFont());
		description_label.setText(uninstall_type.getDescription());
		description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		description_label.setEnabled(uninstall_type.getEnabled());

		//
		// Create a little spacer widget.
		//
		Composite spacer = new Composite(control, SWT.NONE);
		// Spanning both columns makes the next row's radio button start again in column 1.
		GridData spacer_data = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
		spacer_data.heightHint = 5;
		spacer.setLayoutData(spacer_data);
	}

	public void clear()
	{
		// Disposing the children removes buttons, labels and spacers; resetting the map and the
		// field lets the next add select its first type again.
		Control[] items = control.getChildren();
		for (int i = 0; i < items.length; i++)
			items[i].dispose();
		radio_buttons.clear();
		uninstall_type = null;
	}

	public Control getControl()
	{
		return control;
	}

	public Object getInput()
	{
		return null;
	}

	public ISelection getSelection()
	{
		return null;
	}

	public UninstallType getUninstallType()
	{
		return uninstall_type;
	}

	public void refresh()
	{
		// -1 is SWT.DEFAULT, so this is the preferred size; layout(true) drops cached sizes so
		// changed text is measured again.
		Point size = control.computeSize(-1, -1);
		control.setSize(size);
		control.layout(true);
	}

	public void setInput(Object input)
	{
	}

	public void setSelection(ISelection selection, boolean reveal)
	{
	}

	/**
	 * The button is found by name; an unknown name gives null, which matches no button, so all are
	 * deselected while the chosen type keeps its old value.
	 */
	public void setUninstallType(UninstallType uninstall_type)
	{
		//
		// Get the radio button associated with the specified uninstall type.
		//
		Button radio_button = radio_buttons.get(uninstall_type.getName());

		//
		// For each radio button in the list, if the radio button is really the
		// one that the uninstall type is linked to then select it, otherwise
		// deselect it.
		//
		Iterator<Button> button_iterator = radio_buttons.values().iterator();
		while (button_iterator.hasNext())
		{
			Button button = button_iterator.next();
			if (button.equals(radio_button))
			{
				button.setSelection(true);
				// The stored type comes from the button rather than the argument, so another
				// object with the same name resolves to the instance that was added.
				this.uninstall_type = (UninstallType) button.getData();
			}
			else
				button.setSelection(false);
		}
	}

	/**
	 * Adds an UninstallTypeItem cell whose listener calls setSelected(false) on every
	 * UninstallTypeItem child and then selects the event widget as a Button; neither
	 * uninstall_type nor radio_buttons changes.
	 */
	protected void createUninstallTypeItem(UninstallType uninstall_type)
	{
		final UninstallTypeItem item = new UninstallTypeItem(control, SWT.NONE, uninstall_type);
		item.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		item.addSelectionListener(new Listener()
		{
			public void handleEvent(Event event)
			{
				//
				// Deselect all the existing items.
				//
				Control[] items = control.getChildren();
				for (int i = 0; i < items.length; i++)
					if (items[i] instanceof UninstallTypeItem)
						((UninstallTypeItem) items[i]).setSelected(false);

				//
				// Select the specified item.
				//
				((Button) event.widget).setSelection(true);
			}
		});
	}
}
