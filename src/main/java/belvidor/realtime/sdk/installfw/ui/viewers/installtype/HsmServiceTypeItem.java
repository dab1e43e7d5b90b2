/*
 * Builds one selectable row for an HsmServiceType: a composite with a radio button beside a bold
 * name label and a wrapping description label. The constructor stores the type and then builds the
 * widgets, which read the type's name, description and enabled flag. Callers hook in through
 * addSelectionListener and setSelected, and both act on the radio button.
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

import belvidor.realtime.sdk.installfw.typedefs.HsmServiceType;

public class HsmServiceTypeItem extends Composite
{
    //--------------------------------------------------------------------------------
	//  Public Constructors.
    //--------------------------------------------------------------------------------
    public HsmServiceTypeItem(Composite parent,int style,HsmServiceType hsm_services_type)
    {
        super(parent,style);
        this.hsm_services_type = hsm_services_type;
        // createContents runs after the assignment because the create methods read
        // hsm_services_type.
        createContents();
    }
    //--------------------------------------------------------------------------------
	//  Public Methods.
    //--------------------------------------------------------------------------------
    public void addSelectionListener(Listener listener)
    {
        // Only the radio button raises the events; clicks on the labels are not forwarded.
        radio_button.addListener(SWT.Selection,listener);
    }
    public void setSelected(boolean selected)
    {
        // A programmatic setSelection fires no Selection event, so listeners are not notified of
        // this change.
        radio_button.setSelection(selected);
    }
    //--------------------------------------------------------------------------------
	//  Private Fields.
    //--------------------------------------------------------------------------------
	private HsmServiceType hsm_services_type = null;
    private Button radio_button = null;
    private Label title_label = null;
    private Label description_label = null;
    //--------------------------------------------------------------------------------
	//  Protected Methods.
    //--------------------------------------------------------------------------------
    protected void createContents()
    {
        // Two columns: the button in the first, the name and description stacked in the second.
        GridLayout grid_layout = new GridLayout(2,false);
        grid_layout.marginWidth = 7;
        grid_layout.marginHeight = 7;
        grid_layout.horizontalSpacing = 4;
        grid_layout.verticalSpacing = 4;
        setLayout(grid_layout);
        // Create contols.
        createRadioButton();
        // The button comes first so it holds the first column across two rows, leaving the title
        // and the description to stack in the second column.
        createTitleLabel();
        createDescriptionLabel();
        // Set default size.
        setSize(500,-1);
    }
    protected void createDescriptionLabel()
    {
        description_label = new Label(this,SWT.WRAP);
        description_label.setFont(getFont());
        description_label.setText(hsm_services_type.getDescription());
        // Grabs spare horizontal width so the wrapped text can spread across the row.
        description_label.setLayoutData(new GridData(128,SWT.LEFT,true,false));
    }
    protected void createRadioButton()
    {
        radio_button = new Button(this,SWT.RADIO);
        GridData grid_data = new GridData();
        grid_data.horizontalIndent = 10;
        grid_data.verticalAlignment = 128;
        grid_data.verticalIndent = 1;
        // Spanning two rows keeps the button beside both text lines.
        grid_data.verticalSpan = 2;
        grid_data.widthHint = 35;
        // Only the button follows the type's enabled flag; the labels stay in their normal enabled
        // state.
        radio_button.setEnabled(hsm_services_type.getEnabled());
        radio_button.setLayoutData(grid_data);
    }
    protected void createTitleLabel()
    {
        title_label = new Label(this,SWT.NONE);
        // The JFace registry owns the bold font, so the label must not dispose it.
        title_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title_label.setText(hsm_services_type.getName());
        title_label.setLayoutData(new GridData(128,SWT.LEFT,true,false));
    }
}
