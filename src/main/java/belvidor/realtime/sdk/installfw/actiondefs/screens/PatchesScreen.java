/*
 * Lets the user pick one installed patch of an application from a list read out of the application
 * registry, and writes the choice into project properties. init checks the required attributes,
 * createContent builds a hidden list, and show reloads the registry through readRegistry into
 * application_types and displays it. complete copies the selected entry's bare patch number, full
 * name and display name into the three configured properties. Without a user, executeUnattended
 * takes the application name and patch number from the properties application.name and
 * patch.number and builds the same names from the registry. The row index chosen in complete is
 * kept in selection so that a later show reselects it.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.typedefs.ApplicationType;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;

public class PatchesScreen extends AScreen
{
    /* name of the application that this screen pertains to */
    private String                            application                  = null;

    /* the version of the application */
    private String                            application_version          = null;

    /* name of the property to set */
    private String                            property                     = null;

    /* name of the property to set the display name to */
    private String                            property_display_name        = null;

    /* name of the property to set the full name to */
    private String                            property_full_name           = null;

    /* filepath of the application registry */
    private String                            registry                     = null;

    /* contains all the installed application patches */
    private List<ApplicationType>             application_types            = new ArrayList<ApplicationType>();

    /**
     * Built in createList, given its providers in initDefaults and its input in show; complete
     * reads the chosen element from it.
     */
    private ListViewer                        list_viewer                  = null;

    /* tracks what is currently selected by the user */
    private int                               selection                    = -1;

    /**
     * Held here so that text set before the widgets exist, as in init, can be put on the label
     * once createContent has built it.
     */
    private String                            description                  = null;

    private Label                             description_label            = null;

    /**
     * Validates the selected patch and stores it in the project properties
     * 
     */
    public boolean complete()
    {
        // A single-selection list yields at most one element; getFirstElement is null when nothing
        // is selected, which also covers an empty patch list.
        ApplicationType application_type = (ApplicationType) ((StructuredSelection) list_viewer.getSelection()).getFirstElement();

        if (application_type == null)
        {
            // Returning false keeps the user on this screen until a patch is chosen.
            MessageDialog.openError(this.getShell(), this.getTitle(), "Please select a patch.");

            return false;
        }
        else
        {
            // set the property to the name for use in other ways
            getProject().setProperty(getProperty(), application_type.getName());

            // set the full name of the application for use elsewhere
            if (getPropertyFullName() != null)
                getProject().setProperty(getPropertyFullName(), application_type.getDescription());

            // set the display name of the application for use
            // elsewhere
            if (getPropertyDisplayName() != null)
                getProject().setProperty(getPropertyDisplayName(), application_type.getDisplayName());

            // Stored so that show, which refills the list from the registry, can reselect the same
            // row on a later visit; the index refers to the sorted order built in readRegistry.
            selection = list_viewer.getList().getSelectionIndex();

            return true;
        }
    }

    public Control createContent(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setFont(parent.getFont());
        // Dialog units must be initialized from the parent's font before the convert calls below
        // turn them into pixels.
        initializeDialogUnits(parent);

        GridLayout grid_layout = new GridLayout();
        grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
        composite.setLayout(grid_layout);

        GridData grid_data = new GridData(SWT.LEFT, SWT.TOP, true, true);
        composite.setLayoutData(grid_data);

        // The label must exist before the setDescription call below, which only updates the widget
        // when it is non-null; this is how text stored by init gets displayed.
        description_label = new Label(composite, SWT.WRAP);
        description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));

        setDescription(description);
        // createList must run before initDefaults, which sets providers on the viewer that
        // createList creates.
        createList(composite);

        initDefaults();

        return composite;
    }

    /**
     * Called during an unattended installation
     * 
     */
    public boolean executeUnattended()
    {
        // Unattended mode reads the application name from this property, not from the application
        // attribute that show uses.
        String application_name = getProject().getProperty("application.name");
        if (application_name == null)
            throw new InstallException("Application name expected but not set.", 0);

        String patch_number = getProject().getProperty("patch.number");
        if (patch_number == null)
            throw new InstallException("Patch number expected but not set.", 0);

        /* load the application registry */
        ApplicationRegistry application_registry = new ApplicationRegistry();
        try
        {
            // The registry path is property-expanded by getRegistry and then passed through
            // normalizeFile; any failure to open or parse it becomes an InstallException without
            // the original cause.
            application_registry.load(new FileInputStream(normalizeFile(getRegistry())));
        }
        catch (Exception e)
        {
            throw new InstallException("Unable to load the application registry.", 1);
        }

        // A missing definition ends the unattended run, since the full patch names need the
        // application's name and version.
        ApplicationRegistry.ApplicationDefn application_defn = application_registry.getApplicationDefn(application_name);
        if (application_defn == null)
        {
            throw new InstallException("Application '" + application_name
                            + "' not found in the " + "application registry.", 0);
        }

        // Both properties get the same built name, like "App v1.2.3 Patch 7"; the main property
        // gets the bare patch number, as on the interactive path.
        getProject().setProperty(getProperty(), patch_number);

        // Like the main property, these names use patch.number as given, without checking that the
        // registry lists such a patch.
        if (getPropertyFullName() != null)
            getProject().setProperty(getPropertyFullName(), constructFullPatchName(application_defn, patch_number));

        if (getPropertyDisplayName() != null)
            getProject().setProperty(getPropertyDisplayName(), constructFullPatchName(application_defn, patch_number));

        return true;
    }

    public String getApplication()
    {
        // Passes the raw attribute through the inherited replaceProperties on each call, so the
        // registry lookup and the screen texts use the expanded name.
        return replaceProperties(application);
    }

    public String getApplicationVersion()
    {
        // Null until readRegistry has run; show fills it before building its texts.
        return application_version;
    }

    public String getDescription()
    {
        return description;
    }

    public String getProperty()
    {
        return property;
    }

    public String getPropertyDisplayName()
    {
        return property_display_name;
    }

    public String getPropertyFullName()
    {
        return property_full_name;
    }

    /**
     * Get registry
     * 
     * @return Registry
     */
    public String getRegistry()
    {
        // Expanded the same way as getApplication before readRegistry or executeUnattended opens
        // the file.
        return replaceProperties(registry);
    }

    public boolean handleUnattended()
    {
        return true;
    }

    /**
     * The initialization method
     * 
     * @ensure none
     */
    public void init() throws InstallException
    {
        // All five attributes are required here, so complete and executeUnattended always have
        // property names to write to.
        if (property == null)
            throw new AttributeNotSetException(this, "property");

        if (property_display_name == null)
            throw new AttributeNotSetException(this, "propertydisplayname");

        if (property_full_name == null)
            throw new AttributeNotSetException(this, "propertyfullname");

        if (registry == null)
            throw new AttributeNotSetException(this, "registry");

        if (application == null)
            throw new AttributeNotSetException(this, "application");

        // Defaults are only applied when nothing was configured; show later replaces all three
        // with texts built after readRegistry has set the version.
        if (this.getTitle() == null)
            this.setTitle(Messages.getString("PatchesScreen.Title"));

        if (this.getMessage() == null)
            this.setMessage(Messages.getString("PatchesScreen.Message", getApplication()+" v"+getApplicationVersion()));

        if (this.getDescription() == null)
            this.setDescription(Messages.getString("PatchesScreen.Description", getApplication()+" v"+getApplicationVersion()));
    }

    public void setApplication(String application)
    {
        this.application = application;
    }

    public void setDescription(String description)
    {
        this.description = description;
        if (description_label != null)
            description_label.setText(description);
    }

    public void setProperty(String property)
    {
        this.property = property;
    }

    public void setPropertyDisplayName(String name)
    {
        this.property_display_name = name;
    }

    public void setPropertyFullName(String name)
    {
        this.property_full_name = name;
    }
    
    /**
     * Set registry
     * 
     * @param app_registry Registry
     */
    public void setRegistry(String app_registry)
    {
        this.registry = app_registry;
    }

    /**
     * The shown method
     * 
     * @require none
     * @ensure none
     */
    public void show() throws InstallException
    {
        // Cleared first because readRegistry appends; without this, each visit to the screen would
        // list every patch again.
        application_types.clear();

        /* read in patches from registry */
        readRegistry();

        // Set after readRegistry so that getApplicationVersion returns the version it just
        // computed; these calls replace any title, message or description given earlier.
        setTitle(Messages.getString("PatchesScreen.Title", getApplication()+" v"+getApplicationVersion()));
        setMessage(Messages.getString("PatchesScreen.Message", getApplication()+" v"+getApplicationVersion()));
        setDescription(Messages.getString("PatchesScreen.Description", getApplication()+" v"+getApplicationVersion()));

        // ArrayContentProvider turns the list into one row per ApplicationType, each labelled by
        // PatchesLabelProvider.
        list_viewer.setInput(application_types);
        list_viewer.getList().setVisible(true);

        // The first visit selects the first row; an empty list has no row 0 and SWT ignores an
        // out-of-range index, so complete then finds no selection and shows its error.
        if (selection < 0)
            list_viewer.getList().select(0);
        else
            list_viewer.getList().select(selection);
    }
    
    protected String constructApplicationVersion(ApplicationRegistry.ApplicationDefn application_defn)
    {
        // Joins the three parts returned by ApplicationHelper with dots; for example, parts 4, 0
        // and 2 give "4.0.2".
        return ApplicationHelper.getInstance().getMajorVersion(application_defn.getVersion())+"."+
               ApplicationHelper.getInstance().getMinorVersion(application_defn.getVersion())+"."+
               ApplicationHelper.getInstance().getServicePackVersion(application_defn.getVersion());
    }
    
    protected String constructFullPatchName(ApplicationRegistry.ApplicationDefn application_defn, String patch_number)
    {
        // With name "Core", version parts 4, 0 and 2, and patch "12", this yields "Core v4.0.2
        // Patch 12".
        return application_defn.getName()+" v"+constructApplicationVersion(application_defn)+" Patch "+patch_number;
    }

    protected void createList(Composite parent)
    {
        // SWT.SINGLE limits the user to one patch, matching complete, which reads only the first
        // selected element.
        list_viewer = new ListViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        org.eclipse.swt.widgets.List list = list_viewer.getList();
        list.setFont(parent.getFont());
        list.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Hidden until show has given the viewer its input.
        list_viewer.getList().setVisible(false);
    }

    protected void initDefaults()
    {
        // A content provider must be set before show calls setInput on the viewer.
        list_viewer.setContentProvider(new ArrayContentProvider());
        list_viewer.setLabelProvider(new PatchesLabelProvider());
    }

    /**
     * Read in the application registry
     * 
     * @require none
     * @ensure none
     */
    protected void readRegistry()
    {
        /* load the application registry */
        ApplicationRegistry application_registry = new ApplicationRegistry();
        try
        {
            application_registry.load(new FileInputStream(normalizeFile(getRegistry())));
        }
        catch (Exception e)
        {
            throw new InstallException("Unable to load the application registry.", 1);
        }

        /* get the application defn for the desired application */
        ApplicationRegistry.ApplicationDefn application_defn = application_registry.getApplicationDefn(getApplication());
        // Computed here so that show can put the version into its title, message and description.
        application_version = constructApplicationVersion(application_defn);

        /* get the patches installed */
        Map patches = application_defn.getPatches();
        // The map keys are the patch numbers; they are copied into a list so they can be sorted in
        // String order, in which "10" comes before "2" and "9".
        ArrayList patch_numbers = new ArrayList(patches.keySet());

        // sort the patch numbers
        Collections.sort(patch_numbers);

        /* iterate through the patches */
        for (Iterator patch_number_iter = patch_numbers.iterator(); patch_number_iter.hasNext();)
        {
            String patch_number = (String) patch_number_iter.next();
            
            // The name holds the bare patch number, which complete writes to the main property;
            // the display name and the description both get the full built name.
            ApplicationType application_type = new ApplicationType();
            application_type.setName(patch_number);
            application_type.setDisplayName(constructFullPatchName(application_defn, patch_number));
            application_type.setDescription(constructFullPatchName(application_defn, patch_number));
            application_types.add(application_type);
        }
    }

    /**
     * Shows each row by its display name rather than by the bare number kept in getName.
     */
    public class PatchesLabelProvider extends LabelProvider
    {
        public String getText(Object element)
        {
            ApplicationType application_type = (ApplicationType) element;
            return application_type.getDisplayName();
        }
    }
}
