/*
 * Lists install types as radio buttons, each with a bold name and a wrapping description placed
 * directly in one two-column composite, and tracks the chosen type in install_type. add builds the
 * widgets for one type, greys them when the type is disabled, records the button by name and marks
 * the first enabled type added. The button listener and setInstallType keep the field in step with
 * the marked button, and getInstallType reads it. The Viewer input and selection methods return
 * null or do nothing. createInstallTypeItem builds the same choice from InstallTypeItem rows.
 */
package belvidor.realtime.sdk.installfw.ui.viewers.installtype;

import java.util.HashMap;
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

import belvidor.realtime.sdk.installfw.typedefs.InstallType;

public class InstallTypeViewer extends Viewer
{
	//--------------------------------------------------------------------------------
	//	Public Constructors.
	//--------------------------------------------------------------------------------
    public InstallTypeViewer(Composite parent,int style)
    {
        // The viewer owns this composite, returns it from getControl, and every widget from add is
        // its direct child.
        control = new Composite(parent,style);
        GridLayout grid_layout = new GridLayout(2,false);
        grid_layout.marginWidth = 7;
        grid_layout.marginHeight = 7;
        grid_layout.horizontalSpacing = 4;
        grid_layout.verticalSpacing = 4;
        control.setLayout(grid_layout);
    }
	//--------------------------------------------------------------------------------
	//  Public Methods.
	//--------------------------------------------------------------------------------
    public void add(InstallType install_type)
    {
        Button radio_button = new Button(control,SWT.RADIO);
        // The type is stored on the button so the listener and setInstallType can read it back
        // from the widget.
        radio_button.setData(install_type);
        radio_button.addListener(SWT.Selection,new Listener()
        {
            public void handleEvent(Event event)
            {
                // Deselection raises Selection as well, so only the button that became selected
                // updates the field.
                if (((Button)event.widget).getSelection()) {
                    InstallTypeViewer.this.install_type = (InstallType)event.widget.getData();
                }
            }
        });
        // Must come before the default-selection check below, which tests isEnabled on this
        // button.
        radio_button.setEnabled(install_type.getEnabled());
        // Keyed by name for setInstallType; a duplicate name replaces the earlier entry while both
        // buttons remain.
        radio_buttons.put(install_type.getName(),radio_button);
        // One column and two rows, so the title and description stack to the button's right.
        GridData radio_data = new GridData(SWT.LEFT,SWT.TOP,false,false,1,2);
        radio_data.horizontalIndent = 15;
        radio_data.verticalIndent = 1;
        radio_data.widthHint = 35;
        radio_button.setLayoutData(radio_data);
        Label title_label = new Label(control,SWT.NONE);
        title_label.setText(install_type.getName());
        title_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title_label.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,true,false));
        title_label.setEnabled(install_type.getEnabled());
        Label description_label = new Label(control,SWT.WRAP);
        description_label.setFont(control.getFont());
        description_label.setText(install_type.getDescription());
        description_label.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,true,false));
        description_label.setEnabled(install_type.getEnabled());
        // The spacer spans both columns, adding a 5-pixel gap and making the next type's button
        // start in the first column.
        Composite spacer = new Composite(control,SWT.NONE);
        GridData spacer_data = new GridData(SWT.LEFT,SWT.TOP,true,false,2,1);
        spacer_data.heightHint = 5;
        spacer.setLayoutData(spacer_data);
        // The default choice is the first enabled type added. For types A (disabled), B and C, A
        // fails isEnabled and B is marked and stored. C is skipped because the field is no longer
        // null.
        if (this.install_type == null && radio_button.isEnabled()) {
            radio_button.setSelection(true);
            this.install_type = install_type;
        }
    }
    public InstallType getInstallType()
    {
        // Null until an enabled type has been added or a choice has been made.
        return install_type;
    }
    public void setInstallType(String install_type)
    {
        // An unknown name is ignored; otherwise the other buttons are cleared and the field is set.
        Button radio_button = radio_buttons.get(install_type);
        if (radio_button != null) {
            // Clears every Button directly in the composite, which in this viewer are the radio
            // buttons from add. A programmatic setSelection does not unmark sibling radio buttons
            // on its own.
            Control children[] = control.getChildren();
            for (int i = 0; i < children.length; i ++) {
                if (children[i] instanceof Button) {
                    ((Button)children[i]).setSelection(false);
                }
            }
            radio_button.setSelection(true);
            // setSelection raises no Selection event, so the listener from add does not run and
            // the field is set here.
            this.install_type = (InstallType)radio_button.getData();
        }
    }
	//--------------------------------------------------------------------------------
	//  Implementing abstract Method(s) of Viewer.
	//--------------------------------------------------------------------------------
    public Control getControl()
    {
        return control;
    }
    public Object getInput()
    {
        // Returns null; types are added one by one through add.
        return null;
    }
    public ISelection getSelection()
    {
        // No ISelection is built; callers use getInstallType.
        return null;
    }
    public void refresh()
    {
        // Resize, relayout and redraw viewer.
        Point size = control.computeSize(100,-1);
        // Uses the size computed for a width hint of 100, which the wrapping descriptions fit
        // their text into. layout(true) flushes cached child sizes so new rows are measured.
        control.setSize(size);
        control.layout(true);
    }
    public void setInput(Object input)
    {

    }
    public void setSelection(ISelection selection,boolean reveal)
    {

    }
	//--------------------------------------------------------------------------------
	//  Private Fields.
	//--------------------------------------------------------------------------------
    private Composite control = null;
    private InstallType install_type = null;
    /**
     * Maps each type name to its button; add fills it and setInstallType reads it.
     */
    private Map<String,Button> radio_buttons = new HashMap<String,Button>();
	//--------------------------------------------------------------------------------
	//  Protected Methods.
	//--------------------------------------------------------------------------------
    protected void createInstallTypeItem(InstallType install_type)
    {
        // Create viewer item.
        final InstallTypeItem item = new InstallTypeItem(control,SWT.NONE,install_type);
        // Each item grabs spare width in the viewer's grid.
        item.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,true,false));
        item.addSelectionListener(new Listener()
        {
            public void handleEvent(Event event)
            {
                // Unselect all other items.
                Control items[] = control.getChildren();
                for (int i = 0; i < items.length; i ++) {
                    // Every InstallTypeItem is unmarked, including the clicked one, which is then
                    // marked again. This keeps one mark across buttons that live in separate item
                    // composites and are not grouped automatically.
                    if (items[i] instanceof InstallTypeItem) {
                        ((InstallTypeItem)items[i]).setSelected(false);
                    }
                }
                ((Button)event.widget).setSelection(true);
            }
        });
    }
}
