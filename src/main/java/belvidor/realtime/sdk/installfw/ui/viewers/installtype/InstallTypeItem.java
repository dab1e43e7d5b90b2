/*
 * Builds one selectable row for an install type: a composite with a radio button beside a bold
 * name label and a wrapping description label. All three widgets follow the type's enabled flag,
 * so a disabled type appears greyed and cannot be chosen. The constructor stores the type and then
 * builds the widgets, because they read its name, description and enabled flag. Selection is
 * driven through addSelectionListener and setSelected, which both act on the radio button.
 */
package belvidor.realtime.sdk.installfw.ui.viewers.installtype;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

import belvidor.realtime.sdk.installfw.typedefs.InstallType;

public class InstallTypeItem extends Composite
{
    //--------------------------------------------------------------------------------
	//  Public Constructors.
    //--------------------------------------------------------------------------------
    public InstallTypeItem(Composite parent,int style,InstallType install_type)
    {
        super(parent,style);
        this.install_type = install_type;
        // Runs after the assignment because every create method reads install_type.
        createContents();
    }
    //--------------------------------------------------------------------------------
	//  Public Methods.
    //--------------------------------------------------------------------------------
    public void addSelectionListener(Listener listener)
    {
        // Registers on the radio button alone; the labels do not forward clicks.
        radio_button.addListener(SWT.Selection,listener);
    }
    /**
     * Overrides the inherited Control method with an empty body, so a mouse listener passed to the
     * item is not registered on any widget.
     */
    public void addMouseListener(MouseListener listener)
    {

    }
    public void setSelected(boolean selected)
    {
        // SWT fires no Selection event for a programmatic setSelection, so listeners are not
        // called.
        radio_button.setSelection(selected);
    }
    //--------------------------------------------------------------------------------
	//  Private Fields.
    //--------------------------------------------------------------------------------
	private InstallType install_type = null;
    private Button radio_button = null;
    private Label title_label = null;
    private Label description_label = null;
    //--------------------------------------------------------------------------------
	//  Protected Methods.
    //--------------------------------------------------------------------------------
    protected void createContents()
    {
        // Two columns: the button first, then the name and description stacked beside it.
        GridLayout grid_layout = new GridLayout(2,false);
        grid_layout.marginWidth = 7;
        grid_layout.marginHeight = 7;
        grid_layout.horizontalSpacing = 4;
        grid_layout.verticalSpacing = 4;
        setLayout(grid_layout);
        // Create contols.
        createRadioButton();
        // The button is created first so its two-row span fills the first column, and the title
        // and description fall into the second column of consecutive rows.
        createTitleLabel();
        createDescriptionLabel();
        // Set default size.
        setSize(500,-1);
    }
    protected void createDescriptionLabel()
    {
        description_label = new Label(this,SWT.WRAP);
        description_label.setFont(getFont());
        description_label.setText(install_type.getDescription());
        description_label.setLayoutData(new GridData(128,SWT.LEFT,true,false));
        // Greys the description when the type is disabled, matching the button and title.
        description_label.setEnabled(install_type.getEnabled());
    }
    protected void createRadioButton()
    {
        radio_button = new Button(this,SWT.RADIO);
        GridData grid_data = new GridData();
        grid_data.horizontalIndent = 10;
        grid_data.verticalAlignment = 128;
        grid_data.verticalIndent = 1;
        grid_data.verticalSpan = 2;
        // Fixes 35 pixels for the button so the text lines up across items.
        grid_data.widthHint = 35;
        radio_button.setLayoutData(grid_data);
        // A disabled type's button cannot be clicked.
        radio_button.setEnabled(install_type.getEnabled());
    }
    protected void createTitleLabel()
    {
        title_label = new Label(this,SWT.NONE);
        title_label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        title_label.setText(install_type.getName());
        title_label.setLayoutData(new GridData(128,SWT.LEFT,true,false));
        // Greys the title as well, so the whole row shows as unavailable.
        title_label.setEnabled(install_type.getEnabled());
    }
}
