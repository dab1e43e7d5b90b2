/*
 * Lists application types as radio buttons, each with a bold name and a wrapping description, all
 * placed directly in one two-column composite, and tracks the chosen type. add builds the widgets
 * for one type, records the button by type name and selects the first enabled type added. The
 * button listener and setApplicationType keep the application_type field in step with the marked
 * button, and getApplicationType reads it. The Viewer input and selection methods return null or
 * do nothing. createApplicationTypeItem builds the same choice from ApplicationTypeItem rows, and
 * its listener clears every item before marking the clicked one.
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

import belvidor.realtime.sdk.installfw.typedefs.ApplicationType;

public class ApplicationTypeViewer extends Viewer
{
    //--------------------------------------------------------------------------------
	//  Public Constructors.
    //--------------------------------------------------------------------------------
    public ApplicationTypeViewer(Composite parent,int style)
    {
        // The viewer owns this composite; getControl hands it out for layout, and every widget
        // made by add is its direct child.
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
    public void add(ApplicationType application_type)
    {
        Button radio_button = new Button(control,SWT.RADIO);
        // The type rides on the button so the listener and setApplicationType can recover it from
        // the widget alone.
        radio_button.setData(application_type);
        radio_button.addListener(SWT.Selection,new Listener()
        {
            public void handleEvent(Event event)
            {
                // SWT raises Selection on deselect too, so only the button that became selected
                // sets the field.
                if (((Button)event.widget).getSelection())
                    ApplicationTypeViewer.this.application_type = (ApplicationType)event.widget.getData();
            }
        });
        // A disabled type still gets a button, but the user cannot click it.
        radio_button.setEnabled(application_type.getEnabled());
        // Keyed by name for setApplicationType. If a second type has the same name, it replaces
        // the map entry while both buttons stay on screen.
        radio_buttons.put(application_type.getName(),radio_button);
        // The default choice is the first enabled type added. For types A (disabled), B and C
        // added in that order, A is skipped because it is disabled and B is marked and stored. C
        // is then skipped because the field is no longer null.
        if (this.application_type == null && application_type.getEnabled()) {
            radio_button.setSelection(true);
            this.application_type = application_type;
        }
        // One column wide and two rows tall, so the title sits to the right on the first row and
        // the description on the second.
        GridData radio_data = new GridData(SWT.LEFT,SWT.TOP,false,false,1,2);
        radio_data.horizontalIndent = 15;
        radio_data.verticalIndent = 1;
        radio_data.widthHint = 35;
        radio_button.setLayoutData(radio_data);
        // Placed after the button, so it fills the second column of the button's first row.
        Label title_label = new Label(control,SWT.NONE);
        title_label.setText(application_type.getName());
        title_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title_label.setEnabled(application_type.getEnabled());
        title_label.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,true,false));
        Label description_label = new Label(control,SWT.WRAP);
        description_label.setFont(control.getFont());
        description_label.setText(application_type.getDescription());
        description_label.setEnabled(application_type.getEnabled());
        description_label.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,true,false));
        // An empty composite spanning both columns adds a 5-pixel gap and closes the group, so the
        // next type's button starts again in the first column.
        Composite spacer = new Composite(control,SWT.NONE);
        GridData spacer_data = new GridData(SWT.LEFT,SWT.TOP,true,false,2,1);
        spacer_data.heightHint = 5;
        spacer.setLayoutData(spacer_data);
    }
    public ApplicationType getApplicationType()
    {
        // Null until an enabled type has been added, a button has been clicked, or
        // setApplicationType has found a name.
        return application_type;
    }
    /**
     * Looks up by name, the key used in add; an unknown name changes nothing. Duplicate names keep
     * only the last button. The other buttons are cleared and the tracked type follows the button.
     */
    public void setApplicationType(String application_type)
    {
        Button radio_button = radio_buttons.get(application_type);
        if (radio_button != null) {
            // Clearing is needed because a programmatic setSelection on one radio button does not
            // unmark its siblings.
            for (Button other_button : radio_buttons.values()) {
                other_button.setSelection(false);
            }
            radio_button.setSelection(true);
            // setSelection raises no Selection event, so the listener from add does not run and
            // the field is assigned here.
            this.application_type = (ApplicationType)radio_button.getData();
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
        // Returns null; types arrive one at a time through add rather than as an input object.
        return null;
    }
    public ISelection getSelection()
    {
        // No ISelection is built; the chosen type is read with getApplicationType.
        return null;
    }
    public void refresh()
    {
        // Resize, relayout and redraw viewer.
        Point size = control.computeSize(100,-1);
        // The size is computed for a width hint of 100, which the wrapping description labels fit
        // their text into. layout(true) then drops cached child sizes so newly added rows are
        // measured.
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
    private ApplicationType application_type = null;
    /**
     * Maps each type name to its radio button; add fills it and setApplicationType reads it.
     */
    private Map<String,Button> radio_buttons = new HashMap<String,Button>();
	//--------------------------------------------------------------------------------
	//  Protected Methods.
	//--------------------------------------------------------------------------------
    protected void createApplicationTypeItem(ApplicationType application_type)
    {
        // Create viewer item.
        final ApplicationTypeItem item = new ApplicationTypeItem(control,SWT.NONE,application_type);
        // Each item grabs spare width within the viewer's two-column grid.
        item.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,true,false));
        item.addSelectionListener(new Listener()
        {
            public void handleEvent(Event event)
            {
                // Unselect all other items.
                Control items[] = control.getChildren();
                // Every ApplicationTypeItem child is unmarked, including the clicked one, which is
                // then marked again. This keeps a single mark even though each item's button sits
                // in its own composite, outside the automatic radio grouping of the others.
                for (int i = 0; i < items.length; i ++) {
                    if (items[i] instanceof ApplicationTypeItem) {
                        ((ApplicationTypeItem)items[i]).setSelected(false);
                    }
                }
                ((Button)event.widget).setSelection(true);
            }
        });
    }
}
