/*
 * Builds one selectable row for an application type: a composite with a radio button next to a
 * bold name label and a wrapping description label. The constructor stores the type first and then
 * builds the widgets, because each create method reads the type's name or description. Callers
 * attach behaviour with addSelectionListener and change the mark with setSelected. Both act on the
 * radio button, so both need the constructor to have finished.
 */
package belvidor.realtime.sdk.installfw.ui.viewers.installtype;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import belvidor.realtime.sdk.installfw.typedefs.ApplicationType;

public class ApplicationTypeItem extends Composite
{
    //--------------------------------------------------------------------------------
	//  Public Constructors.
    //--------------------------------------------------------------------------------
    public ApplicationTypeItem(
    		Composite parent,
    		int style,
    		ApplicationType application_type)
    {
        super(parent,style);
        this.application_type = application_type;
        // createContents runs last because the create methods read application_type; calling it
        // before the assignment would dereference a null type.
        createContents();
    }
    //--------------------------------------------------------------------------------
	//  Public Methods.
    //--------------------------------------------------------------------------------
    public void addSelectionListener(Listener listener)
    {
        // Listeners are registered on the radio button only, so clicks on the title or description
        // labels do not reach them.
        radio_button.addListener(SWT.Selection,listener);
    }
    public void setSelected(boolean selected)
    {
        // Changes only the button's mark; SWT sends no Selection event for a programmatic
        // setSelection, so listeners added through addSelectionListener are not told.
        radio_button.setSelection(selected);
    }
    //--------------------------------------------------------------------------------
	//  Private Fields.
    //--------------------------------------------------------------------------------
	private ApplicationType application_type = null;
    private Button radio_button = null;
    private Label title_label = null;
    private Label description_label = null;
    //--------------------------------------------------------------------------------
	//  Protected Methods.
    //--------------------------------------------------------------------------------
    protected void createContents()
    {
        // Two columns: the radio button takes the first, and the name and description stack in the
        // second.
        GridLayout grid_layout = new GridLayout(2,false);
        grid_layout.marginWidth = 7;
        grid_layout.marginHeight = 7;
        grid_layout.horizontalSpacing = 4;
        grid_layout.verticalSpacing = 4;
        setLayout(grid_layout);
        // Create contols.
        createRadioButton();
        // The order matters: the radio button is created first, so it claims the first column
        // across two rows. The title then fills the second column of the first row, and the
        // description moves to the second column of the next row.
        createTitleLabel();
        createDescriptionLabel();
        // Set default size.
        setSize(500,-1);
    }
    protected void createDescriptionLabel()
    {
        description_label = new Label(this,SWT.WRAP);
        description_label.setFont(getFont());
        description_label.setText(application_type.getDescription());
        // Grabs spare horizontal space so the wrapping text can use the full width the row
        // receives.
        description_label.setLayoutData(new GridData(128,SWT.LEFT,true,false));
    }
    protected void createRadioButton()
    {
        radio_button = new Button(this,SWT.RADIO);
        GridData grid_data = new GridData();
        grid_data.horizontalIndent = 10;
        grid_data.verticalAlignment = 128;
        grid_data.verticalIndent = 1;
        // Spanning two rows keeps the button beside both the title and the description.
        grid_data.verticalSpan = 2;
        // Reserves 35 pixels for the button so the text column starts at the same offset in every
        // item.
        grid_data.widthHint = 35;
        radio_button.setLayoutData(grid_data);
    }
    protected void createTitleLabel()
    {
        title_label = new Label(this,SWT.NONE);
        // The bold font is owned by the JFace font registry, so this label must not dispose it.
        title_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title_label.setText(application_type.getName());
        title_label.setLayoutData(new GridData(128,SWT.LEFT,true,false));
    }
}
