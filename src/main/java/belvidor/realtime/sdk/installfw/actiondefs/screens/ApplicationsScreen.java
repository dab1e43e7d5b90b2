/*
 * Presents a single-selection list of applications read from an application registry file, and
 * writes the chosen application's name, full name and display name into project properties. init()
 * checks the required attributes and fills in default texts. createContent() builds a description
 * label and a list that starts out hidden. show() rereads the registry on every display, filters
 * it through the configured Include and Exclude names, fills the list and restores the row chosen
 * last time. complete() copies the selection into the properties and remembers its index, while
 * executeUnattended() skips the list and resolves the name held in the "application.name" project
 * property against the same registry.
 */
package belvidor.realtime.sdk.installfw.actiondefs.screens;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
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
import belvidor.realtime.sdk.env.ApplicationRegistry.ApplicationDefn;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.ApplicationType;
import belvidor.realtime.sdk.installfw.ui.dialogs.MessageDialog;

public class ApplicationsScreen extends AScreen {
  //------------------------------------------------------------ inner classes
  static public class Exclude extends AComponent {
    //---------------------------------------------------------------- members
    private String name;

    //------------------------------------------------------------- properties
    public String getName() {
      // The stored name goes through replaceProperties on every call rather than once when it is
      // set, so readRegistry compares the value that is current when the list is built.
      return replaceProperties(name);
    }

    //---------------------------------------------------------------- setters
    public void setName(String s) {
      name = s;
    }
  }

  /**
   * Include inherits the name handling unchanged; because it is an Exclude, the includes set uses
   * the Exclude element type and readRegistry reads names from both sets the same way.
   */
  static public class Include extends Exclude {
    // Empty
  }

  //--------------------------------------------------- ApplicationsScreen inner-clasess
  public class ApplicationsLabelProvider extends LabelProvider {
    /**
     * Each row shows the ApplicationType description, which readRegistry fills with the string
     * from constructFullApplicationName, so the list shows version and install type as well as the
     * name. The cast relies on show() supplying a list of ApplicationType only.
     */
    public String getText(Object object) {
      ApplicationType application_type = (ApplicationType) object;
      return application_type.getDescription();
    }
  }

  //----------------------------------------------------------------- members
  private String property = null;
  /**
   * Names of the project properties that complete() and executeUnattended() write; init() rejects
   * the screen when any of them, or the registry path, is unset.
   */
  private String property_display_name = null;
  private String property_full_name = null;
  private String registry = null;
  /**
   * Entries stay as components and are reduced to plain names only when readRegistry runs.
   */
  private HashSet<Exclude> excludes = new HashSet<Exclude>();
  private HashSet<Exclude> includes = new HashSet<Exclude>();

  /**
   * Rebuilt on each show(): cleared, refilled by readRegistry, then handed to the viewer as its
   * input.
   */
  private List<ApplicationType> application_types = new ArrayList<ApplicationType>();
  private ListViewer list_viewer = null;
  /**
   * Row index recorded by the last successful complete(); it is -1 until then, which makes show()
   * select the first row instead.
   */
  private int selection = -1;
  private String description = null;
  private Label description_label = null;

  //---------------------------------------------------------- public methods
  /**
   * <code>addExclude</code> adds an instance of <code>Exclude</code> to the Hash
   * of applications to exclude.
   *
   * @param EXCLUDE  the input
   */
  public void addExclude(Exclude EXCLUDE) {
    excludes.add(EXCLUDE);
  }

  /**
   * <code>addInclude</code> adds an instance of <code>Include</code> to the Hash
   * of applications to be included.
   *
   * @param INCLUDE  the input
   */
  public void addInclude(Include INCLUDE) {
    includes.add(INCLUDE);
  }

  /**
   * <code>complete</code>
   *
   * @see      belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#complete()
   */
  public boolean complete() {
    // Takes the first element of the viewer's single selection; it is null when no row is
    // selected, for example when filtering left the list empty.
    ApplicationType application_type = (ApplicationType) ((StructuredSelection) list_viewer.getSelection()).getFirstElement();
    if(application_type == null) {
      MessageDialog.openError(getShell(),
                              getTitle(),
                              "Please select an application.");

      return false;
    }
    // The bare application name goes to the main property. The full name (the description
    // readRegistry built) and the display name (the raw registry description) follow, each only
    // when its property name is configured.
    getProject().setProperty(getProperty(), application_type.getName());

    if(getPropertyFullName() != null) {
      getProject().setProperty(getPropertyFullName(), application_type.getDescription());
    }
    if(getPropertyDisplayName() != null) {
      getProject().setProperty(getPropertyDisplayName(), application_type.getDisplayName());
    }

    // Remembering the index lets a later show() reselect the same row after it rebuilds the list,
    // provided the registry yields its entries in the same order.
    selection = list_viewer.getList().getSelectionIndex();

    // Completed successfully.
    return true;
  }

  /**
   * <code>createContent</code>
   *
   * @see      belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#createContent(Composite)
   */
  public Control createContent(Composite parent) {
    // Main Composite
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setFont(parent.getFont());

    // Apply the proper defaults for a dialog.
    initializeDialogUnits(parent);

    // Set the layout.
    GridLayout grid_layout = new GridLayout();
    grid_layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
    grid_layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
    grid_layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
    grid_layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
    composite.setLayout(grid_layout);
    composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, true));

    // Create the description label.
    description_label = new Label(composite, SWT.WRAP);
    description_label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
    // Pushes the description stored earlier, typically by init() before this label existed, into
    // the new label.
    setDescription(description);

    // Create the list.
    createList(composite);

    // Set defaults.
    initDefaults();

    // The list is still empty and hidden at this point; show() fills it and makes it visible.
    return composite;
  }

  /**
   * <code>executeUnattended</code>
   *
   * @see      belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#executeUnattended()
   */
  public boolean executeUnattended() {
    // Unattended runs take the application name from the fixed "application.name" property rather
    // than from the list; a missing value fails with code 0.
    String application_name = getProject().getProperty("application.name");
    if(application_name == null) {
      throw new InstallException("Application name expected but not set.",
                                 0);
    }

    // Load the application registry.
    ApplicationRegistry application_registry = new ApplicationRegistry();
    try {
      // This is the same load that readRegistry performs; any failure, including a missing file,
      // is reported as InstallException code 1.
      application_registry.load(new FileInputStream(normalizeFile(getRegistry())));
    } catch(Exception e) {
      throw new InstallException("Unable to load the application registry.",
                                 1);
    }

    // Get the application from the registry.
    ApplicationDefn application_defn = application_registry.getApplicationDefn(application_name);
    // A name absent from the registry fails with code 0. Include and Exclude filters are not
    // consulted on this path, so any registered name is accepted.
    if(application_defn == null) {
      throw new InstallException("Application '" + application_name + "' not found in the " +
                                 "application registry.",
                                 0);
    }

    // Unattended mode copies the name from "application.name" into the configured property, then
    // sets the full and display name properties.
    getProject().setProperty(getProperty(), application_name);
    // The full-name property gets the same constructed string the list shows, and the display-name
    // property gets the registry description, matching what complete() writes from an
    // ApplicationType.
    if(getPropertyFullName() != null) {
      getProject().setProperty(getPropertyFullName(), constructFullApplicationName(application_defn));
    }
    if(getPropertyDisplayName() != null) {
      getProject().setProperty(getPropertyDisplayName(), application_defn.getDescription());
    }

    // Completed successfully.
    return true;
  }

  public String getDescription() {
    return description;
  }

  /**
   * <code>getProperty</code> is the property where the selection is to
   * be stored.
   */
  public String getProperty() {
    return property;
  }

  /**
   * <code>getPropertyDisplayName</code> is the property where the selection's
   * display name is to be stored.
   */
  public String getPropertyDisplayName() {
    return property_display_name;
  }

  /**
   * <code>getPropertyFullName</code> is the property where the selection's
   * verbose description is to be stored.
   */
  public String getPropertyFullName() {
    return property_full_name;
  }

  /**
   * <code>getRegistry</code> is the application registry from which the
   * applications are loaded.
   */
  public String getRegistry() {
    // The path is resolved through replaceProperties on every call; readRegistry and
    // executeUnattended pass the result through normalizeFile before opening it.
    return replaceProperties(registry);
  }

  /**
   * <code>handleUnattended</code>
   *
   * @see      belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#handleUnattended()
   */
  public boolean handleUnattended() {
    return true;
  }

  /**
   * <code>init</code>
   *
   * @see     belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#init()
   * @throws  belvidor.realtime.sdk.installfw.core.InstallException
   */
  public void init() throws InstallException {
    // property
    if(property == null) {
      // The three property names and the registry path are mandatory, and each missing one raises
      // AttributeNotSetException naming that attribute.
      throw new AttributeNotSetException(this, "property");
    }

    // property display name
    if(property_display_name == null) {
      throw new AttributeNotSetException(this, "propertydisplayname");
    }

    // property full name
    if(property_full_name == null) {
      throw new AttributeNotSetException(this, "propertyfullname");
    }

    // registry
    if(registry == null) {
      throw new AttributeNotSetException(this, "registry");
    }

    // title
    if(getTitle() == null) {
      // Title, message and description fall back to the Messages bundle only when not already set,
      // so values configured on the screen take precedence.
      setTitle(Messages.getString("ApplicationsScreen.Title"));
    }

    // message
    if(getMessage() == null) {
      setMessage(Messages.getString("ApplicationsScreen.Message"));
    }

    // description
    if(getDescription() == null) {
      setDescription(Messages.getString("ApplicationsScreen.Description"));
    }
  }

  public void setDescription(String d) {
    description = d;
    // The label exists only after createContent. Before that, the text is kept in the field, and
    // createContent applies it when it builds the label.
    if(description_label != null) {
      description_label.setText(d);
    }
  }

  /**
   * <code>setProperty</code>
   *
   * @param PROPERTY
   */
  public void setProperty(String PROPERTY) {
    property = PROPERTY;
  }

  /**
   * <code>setPropertyDisplayName</code>
   *
   * @param PROPERTY_DISPLAY_NAME
   */
  public void setPropertyDisplayName(String PROPERTY_DISPLAY_NAME) {
    property_display_name = PROPERTY_DISPLAY_NAME;
  }

  /**
   * <code>setPropertyFullName</code>
   *
   * @param PROPERTY_FULL_NAME
   */
  public void setPropertyFullName(String PROPERTY_FULL_NAME) {
    property_full_name = PROPERTY_FULL_NAME;
  }

  /**
   * <code>setRegistry</code>
   *
   * @param REGISTRY
   */
  public void setRegistry(String REGISTRY) {
    registry = REGISTRY;
  }

  /**
   * <code>show</code>
   *
   * @throws  InstallException
   * @see     belvidor.realtime.sdk.installfw.actiondefs.screens.AScreen#show()
   */
  public void show() throws InstallException {
    // Make the list empty.
    application_types.clear();

    // Read the registry
    readRegistry();

    // Set the input.
    list_viewer.setInput(application_types);
    // createList made the list hidden; it becomes visible only once it has input.
    list_viewer.getList().setVisible(true);

    // Make a default selection.
    if(selection < 0) {
      // The first display selects row 0, and after a completed visit the remembered index is
      // reselected. On an empty list this selects nothing, which complete() then reports as an
      // error.
      list_viewer.getList().select(0);
    }
    else {
      list_viewer.getList().select(selection);
    }
  }

  //-------------------------------------------------------- protected methods
  protected String constructFullApplicationName(ApplicationDefn application_defn) {
    // description
    String display_name = application_defn.getDescription();

    // version
    String version = application_defn.getVersion();

    // install_type
    String install_type = application_defn.getInstallType();

    // Description D, version V and install type T give "D V (T)". A null description falls back to
    // the registry name, and a null version or install type drops that part, so name N with only
    // type T gives "N (T)".
    String full_application_name = (display_name != null ? display_name : application_defn.getName()) +
                                   (version != null ? " " + version : "") +
                                   (install_type != null ? " (" + install_type + ")" : "");

    return full_application_name;
  }

  /**
   * Single-selection style means at most one application can be chosen, which is what complete()
   * reads through getFirstElement.
   */
  protected void createList(Composite parent) {
    // List.
    list_viewer = new ListViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    org.eclipse.swt.widgets.List list = list_viewer.getList();
    list.setFont(parent.getFont());
    list_viewer.getList().setLayoutData(new GridData(GridData.FILL_BOTH));
    list_viewer.getList().setVisible(false);
  }

  protected void initDefaults() {
    // ArrayContentProvider lets the ApplicationType list be set directly as input, and the label
    // provider renders each element as its full name.
    list_viewer.setContentProvider(new ArrayContentProvider());
    list_viewer.setLabelProvider(new ApplicationsLabelProvider());
  }

  protected void readRegistry() {
    ApplicationRegistry application_registry = new ApplicationRegistry();
    try {
      // The registry file is opened anew on each show(), so changes between displays are picked
      // up; any failure becomes InstallException code 1.
      application_registry.load(new FileInputStream(normalizeFile(getRegistry())));
    } catch(Exception e) {
      throw new InstallException("Unable to load the application registry.",
                                 1);
    }

    Map<String,ApplicationDefn> all_apps = application_registry.getApplications();

    // Collect all the excludes in a Collection.
    HashSet<String> excluded_names = new HashSet<String>();
    // Names are resolved into plain string sets here, at list-building time, so that each registry
    // entry is then checked by a set lookup on its name.
    Iterator<Exclude> excl_iter = excludes.iterator();
    while(excl_iter.hasNext()) {
      Exclude exclude = excl_iter.next();
      excluded_names.add(exclude.getName());
    }

    // Collect all the includes in a Collection.
    HashSet<String> included_names = new HashSet<String>();
    Iterator<belvidor.realtime.sdk.installfw.actiondefs.screens.ApplicationsScreen.Exclude> incl_iter = includes.iterator();
    while(incl_iter.hasNext()) {
      Exclude include = incl_iter.next();
      included_names.add(include.getName());
    }

    // Rows appear in the iteration order of the map returned by getApplications.
    Iterator<belvidor.realtime.sdk.env.ApplicationRegistry.ApplicationDefn> all_apps_iter = all_apps.values().iterator();
    while(all_apps_iter.hasNext()) {
      ApplicationDefn application_defn = all_apps_iter.next();
      String name = application_defn.getName();
      // Excludes win over includes, so a name in both sets is dropped, and an empty include set
      // admits every name that is not excluded. For example, with registry a, b, c: excluding b
      // with no includes lists a and c, while including a and c and excluding c lists only a.
      if(!excluded_names.contains(name) &&                                  // apply excludes
         (included_names.size() <= 0 || included_names.contains(name))) {   // apply includes, if any
        // application type
        ApplicationType application_type = new ApplicationType();

        // The name is what complete() stores, the display name is the raw registry description,
        // and the description is the constructed full name that the label provider shows.
        application_type.setName(name);
        application_type.setDisplayName(application_defn.getDescription());
        application_type.setDescription(constructFullApplicationName(application_defn));

        // Add the ApplicationType.
        application_types.add(application_type);
      }
    }
  }
}
