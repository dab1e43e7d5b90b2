/*
 * Lists HsmServiceType values as radio buttons that carry the type's name as their own bold text,
 * one button per row with a gap row after each, and tracks the chosen type in hsm_service_type.
 * add builds each button, stores the type on it and in radio_buttons by name, and uses the type's
 * isSelected flag for the initial choice. The button listener updates the field when a button
 * becomes marked. setHsmServiceType sets the field without touching any button.
 * createHsmServiceTypeItem adds an HsmServiceTypeItem row whose listener passes the clicked
 * widget's data to setHsmServiceType.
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
import org.eclipse.swt.widgets.Listener;

import belvidor.realtime.sdk.installfw.typedefs.HsmServiceType;

public class HsmServiceTypeViewer extends Viewer
{
    //--------------------------------------------------------------------------------
	//  Public Constructors.
    //--------------------------------------------------------------------------------
    public HsmServiceTypeViewer(Composite parent,int style)
    {
        // The viewer owns this composite and returns it from getControl; add places every button
        // and spacer directly inside it.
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
    public void add(HsmServiceType load_balancer_type)
    {
        Button radio_button = new Button(control,SWT.RADIO);
        // Here the name is the button's own text, so add creates no separate title or description
        // label.
        radio_button.setText(load_balancer_type.getName());
        radio_button.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        // Stores the type on the button so the listener can read it back from event.widget.
        radio_button.setData(load_balancer_type);
        radio_button.addListener(SWT.Selection,new Listener()
        {
            public void handleEvent(Event event)
            {
                // Deselection raises Selection as well, so only the newly selected button sets
                // the field.
                if (((Button)event.widget).getSelection())
                    HsmServiceTypeViewer.this.hsm_service_type = (HsmServiceType)event.widget.getData();
            }
        });
        // Keyed by name; a later type with the same name replaces the earlier entry.
        radio_buttons.put(load_balancer_type.getName(),radio_button);
        // One column and one row. The spacer that follows spans both columns, so it cannot fit
        // beside the button and moves to the next row.
        GridData radio_data = new GridData(SWT.LEFT,SWT.TOP,false,false,1,1);
        radio_data.horizontalIndent = 15;
        radio_data.verticalIndent = 1;
        radio_button.setLayoutData(radio_data);
        Composite spacer = new Composite(control,SWT.NONE);
        GridData spacer_data = new GridData(SWT.LEFT,SWT.TOP,true,false,2,1);
        spacer_data.heightHint = 5;
        spacer.setLayoutData(spacer_data);
        // The initial choice follows each type's isSelected flag, not its position. If several
        // types report it, each is marked and the field keeps the last one added.
        if (load_balancer_type.isSelected()) {
            radio_button.setSelection(true);
            this.hsm_service_type = load_balancer_type;
        }
        // The enabled state is applied after preselection, so a disabled type that reports
        // isSelected is still marked and stored in the field.
        radio_button.setEnabled(load_balancer_type.getEnabled());
    }
    public HsmServiceType getHsmServiceType()
    {
        // Null when no added type reported isSelected and no button has been clicked.
        return hsm_service_type;
    }
    public void setHsmServiceType(HsmServiceType hsm_service_type)
    {
        // Assigns the field only. No button's mark changes, so the shown choice and
        // getHsmServiceType can differ until the next click.
        this.hsm_service_type =hsm_service_type;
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
        // Returns null; types come in one at a time through add.
        return null;
    }
    public ISelection getSelection()
    {
        // No ISelection is built; the choice is read with getHsmServiceType.
        return null;
    }
    public void refresh()
    {
        // Resize, relayout and redraw viewer.
        Point size = control.computeSize(100,-1);
        // Sets the size computed for a width hint of 100. layout(true) then clears cached child
        // sizes so newly added buttons are measured.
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
    private HsmServiceType hsm_service_type = null;
    /**
     * Maps each type name to its button as add creates them.
     */
    private Map<String,Button> radio_buttons = new HashMap<String,Button>();
	//--------------------------------------------------------------------------------
	//  Protected Methods.
	//--------------------------------------------------------------------------------
    protected void createHsmServiceTypeItem(HsmServiceType hsm_service_type)
    {
        // Create viewer item.
        final HsmServiceTypeItem item = new HsmServiceTypeItem(control,SWT.NONE,hsm_service_type);
        // Each item grabs spare width in the viewer's grid.
        item.setLayoutData(new GridData(SWT.LEFT,SWT.TOP,true,false));
        item.addSelectionListener(new Listener()
        {
            public void handleEvent(Event event)
            {
                // Passes the data of whichever button raised the event to setHsmServiceType;
                // events from widgets that are not buttons are ignored.
                if(event.widget instanceof Button)
                	setHsmServiceType((HsmServiceType) event.widget.getData());
            }
        });
    }
}
