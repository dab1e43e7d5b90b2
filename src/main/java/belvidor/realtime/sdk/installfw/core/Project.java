package belvidor.realtime.sdk.installfw.core;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.helpers.PropertyHelper;
import belvidor.realtime.sdk.installfw.helpers.WizardHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.NullProgressMonitor;
import belvidor.realtime.sdk.installfw.ui.dialogs.ErrorDialog;

///////////////////////////////////////////////////////////////////////////////
// CLASS HEADER
///////////////////////////////////////////////////////////////////////////////
/**
 * A container class that maintains the install project's common properties,
 * references and a list of installation actions.</p>
 *
 * <p>This class also performs the important task of being the interface
 * between the core install engine in the install.force SDK and any 3rd
 * party or custom applications that embed the install.force engine.</p>
 */
public class Project {
    ///////////////////////////////////////////////////////////////////////////
    // PRIVATE INSTANCE VARIABLES
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The project's name, which is generated from the "name" attribute of the
     * "project" XML element in the script file.
     */
    private String name = null;

    /**
     * The project's group, which is generated from the "group" attribute of
     * the "project" XML element in the script file.
     */
    private String group = null;

    /**
     * The project's version, which is generated from the "version" attribute
     * of the "project" XML element in the script file.
     */
    private String version = null;

    /**
     * The project's edition which is generated from the "edition" attribute of
     * the "project" XML element in the script file.
     */
    private String edition = null;

    /**
     * The project's base working directory, which is set via the "basedir"
     * attribute of the "project" XML element in the script file and is also
     * used to resolve relative directory paths specified in the script file.
     */
    private File base_dir = null;

    /**
     * The file that is being used to install the product.
     */
    private File install_file = null;

    /**
     * An internal map containing the references set within the script file.
     * The ReferenceTable provides a simple lazy loading mechanism for
     * UnknownComponent objects, as follows:
     * <ul>
     * <li>If an Object is found in the reference table that is an instance of
     *     UnknownComponent, it is configured when retrieved from the reference
     *     table and the internal Object referenced by the UnknownComponent is
     *     returned instead of the UnknownComponent object itself.</li>
     * </ul></p>
     */
    private ReferenceTable references = new ReferenceTable();

    /**
     * A list of the objects that will be notified as the installation
     * progresses.
     */
    private List listeners = new ArrayList();

    /**
     * A mutex object to use to control access to the listeners list.
     */
    private Object listener_mutex = new Object();

    /**
     * A list of actions to be executed to install the product. The list is
     * populated during the parsing stage.
     */
    private List actions = new ArrayList();

    /**
     * A map of the status events reported during installation to the user
     * response that was given to each of them.
     */
    private LinkedHashMap<IStatus, Integer> status_events
            = new LinkedHashMap<IStatus, Integer>();

    /**
     * A reference to the container that hosts this project. The variable is
     * initialized in a constructor.
     */
    private Project parent_project = null;

    /**
     * A reference to the object that is capturing our progress information.
     * The variable is initialized in a constructor.
     */
    private IProgressMonitor progress_monitor
            = new NullProgressMonitor();

    /**
     * An internal data structure that contains the installation mode to be
     * used. The variable is updated when the setMode(int) method is called.
     */
    private int project_mode;

    /**
     * The oldest version of an currently installed project that can be
     * upgraded by the installer that is being executed.
     */
    private String minimum_previous_version = null;

    /**
     * The custom class loader that is used to access and load resources and
     * classes that are specific to the product being installed.
     */
    private ProjectClassLoader class_loader = new ProjectClassLoader();

    /**
     * Stores whether or not the user has opted to stop receiving error
     * popups.
     */
    private boolean ignore_all_errors = false;

    /**
     * Stores the current execution phase.
     */
    private EExecutionPhase execution_phase = null;

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC ENUMS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * This enum represents the phases of action execution
     *
     */
    public enum EExecutionPhase {
        /**
         * Phases run in declared order: execute() sets each one before looping over every action,
         * so all actions are configured before any is initialized, and all are initialized before
         * any is executed.
         */
        ACTION_CONFIGURATION,
        ACTION_INITIALIZATION,
        ACTION_EXECUTION
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC STATIC CLASSES
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Enumeration of the various installation modes that may be passed to the
     * Project object.
     *
     */
    public static class InstallMode {
        /** Represents a value for the enumeration. */
        public static final int GRAPHICAL = 1;
        /** Represents a value for the enumeration. */
        public static final int CONSOLE = 2;
        /** Represents a value for the enumeration. */
        public static final int SILENT = 3;

        /**
         * Returns a textual description of the specified InstallMode.
         *
         * @param install_mode mode for which the description is to be returned.
         * @return a textual description of the specified InstallMode value.
         */
        public static String getModeDescription(int install_mode) {
            // Any value other than 1, 2 or 3 yields "unknown" rather than failing, so setMode
            // stores an out-of-range mode and publishes "unknown" as the "project.mode" user
            // property.
            switch (install_mode) {
                case GRAPHICAL:
                    return "graphical";
                case CONSOLE:
                    return "console";
                case SILENT:
                    return "silent";
                default:
                    return "unknown";
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC NESTED CLASSES
    ///////////////////////////////////////////////////////////////////////////

    /**
     * A nested class containing the various acceptable severity types that
     * might be associated with a status objects passed around the install
     * system.</p>
     */
    public class Severity {
        /**
         * A diagnostic informational message.
         */
        public static final int DEBUG = 5;

        /**
         * A verbose informational message.
         */
        public static final int VERBOSE = 4;

        /**
         * A normal informational message.
         */
        public static final int INFO = 3;

        /**
         * A warning message.
         */
        public static final int WARNING = 2;

        /**
         * An error or exception message.
         */
        public static final int ERROR = 1;

        /**
         * A critical or deadly error message.
         */
        public static final int CRITICAL = 0;
    }

    /**
     * A nested class containing the various acceptable categories that might
     * be associated with a status objects passed around the install
     * system.</p>
     */
    public class Category {
        /**
         * An informational or debug log message.
         */
        public static final int LOG = 0;

        /**
         * A message which was reported to the user interface to solicit input
         * from the user.
         */
        public static final int USER_FEEDBACK = 1;
    }

    /**
     * A public ProjectClassLoader class which provides a custom class loader
     * that will be used to load resources such as .class files.
     */
    public class ProjectClassLoader
            extends URLClassLoader {
        ///////////////////////////////////////////////////////////////////////
        // CONSTRUCTORS
        ///////////////////////////////////////////////////////////////////////

        /**
         * Creates a ProjectClassLoader instance and initializses the class
         * path to an empty array.
         */
        public ProjectClassLoader() {
            // The class path starts empty; entries are only added through addFile or addURL, and
            // each added URL is searched after the parent class loader in the usual URLClassLoader
            // order.
            super(new URL[0]);
        }

        ///////////////////////////////////////////////////////////////////////
        // PUBLIC METHODS
        ///////////////////////////////////////////////////////////////////////

        /**
         * Adds the resource located at filename to the class path of this class
         * loader.
         *
         * @param filename the resource to add to the class path.
         */
        public void addFile(String filename) {
            // Relative names are made absolute against the process working directory, not the
            // project base directory, before normalization.
            addFile(FileHelper.getInstance().normalize(
                    new File(filename).getAbsolutePath()));
        }

        /**
         * Adds the resource located at filename to the class path of this class
         * loader.
         *
         * @param file the resource to add to the class path.
         */
        public void addFile(File file) {
            // File.toURL does not escape characters such as spaces, so a path containing them
            // produces a URL that is not strictly valid even though it may still load.
            try {
                addURL(file.toURL());
            } catch (MalformedURLException e) {
                // The malformed-URL case is turned into an InstallException so callers see the
                // same exception type as other install failures.
                throw new InstallException("An error occurred while "
                        + "attempting to add \"" + file.getAbsolutePath()
                        + "\" to the class path of the project.",
                        1);
            }
        }

        /**
         * Adds the URL to the class path of this class loader.
         *
         * @see URLClassLoader.addURL().
         */
        public void addURL(URL url) {
            // Widens the protected URLClassLoader.addURL to public so code outside the loader can
            // extend the class path.
            super.addURL(url);
        }
    }

    /**
     * A private ReferenceTable class that extends the standard Java HashMap
     * class to perform a specialized search mechanism.
     */
    private class ReferenceTable
            extends HashMap {
        /**
         * Returns the value to which the specified key is mapped or null if
         * this map contains no mapping for the key.</p>
         *
         * <p>If the mapped value is an UnknownComponent, it is configured and
         * the component it wraps is returned instead.</p>
         *
         * @param object key whose associated value is to be returned.
         * @return the value to which the specified key is mapped or null if
         * this map contains no mapping for the key.
         */
        public Object get(Object object) {
            // The raw stored value is read first, so a stored UnknownComponent is never returned
            // to the caller; only the component it wraps is.
            Object obect_ref = getReferencedObject(object);
            if (obect_ref instanceof UnknownComponent) {
                // UnknownComponent implementation:
                UnknownComponent unknown_element
                        = (UnknownComponent) obect_ref;
                // Configuration is retried on every lookup, because an earlier failure, such as a
                // reference that was not yet defined, is logged and swallowed here rather than
                // cached.
                try {
                    // Try to configure ourselves, i.e. map to the real
                    // component and take its identity.
                    unknown_element.configure();
                } catch (InstallException e) {
                    // do not throw the exception since we are trying to lazily
                    // configure things here and this cannot always be done
                    // yet, e.g. when not all references have been defined
                    // yet; just log an error and carry on:
                    log(new Status(Project.this, null,
                            "Failed to configure UnknownComponent", Severity.ERROR, e));
                }

                // Take the real component from the wrapping UnknownComponent
                // object:
                obect_ref = unknown_element.getComponent();

            }

            // When configuration fails, this is whatever getComponent returns for the unconfigured
            // wrapper, which may be null.
            return obect_ref;
        }

        /**
         * Returns the value to which the specified key is mapped or null if
         * this map contains no mapping for the key, without actually attempting
         * the resolving mechanisms provided to this class.
         *
         * @param key key whose associated value is to be returned.
         * @return the value to which the specified key is mapped or null if
         * this map contains no mapping for the key, without actually attempting
         * the resolving mechanisms.
         *
         * @see get(Object).
         */
        public Object getReferencedObject(Object key) {
            // Bypasses the lazy configuration in get so callers can inspect or replace an
            // UnknownComponent without triggering configure().
            return super.get(key);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates and configures a new Project instance.
     */
    public Project() {
        // NOOP
    }

    /**
     * Creates and configures a new Project instance that has about it some
     * reference to the Project that created it, e.g. such as a parent or
     * container Project.
     *
     * @param parent_project the parent or container Project instance that
     * created this sub-project.
     */
    public Project(Project parent_project) {
        // A child created this way reports progress to a NullProgressMonitor, not to its parent's
        // monitor.
        this(parent_project, new NullProgressMonitor());
    }

    /**
     * Creates and configures a new Project instance that has about it some
     * reference to the Project that created it, e.g. such as a parent or
     * container Project, and an IProgressMonitor object, which is used to
     * capture status information from all and any actions that are executed
     * using this Project instance.
     *
     * @param parent_project the parent or container Project instance that
     * created this sub-project.
     * @param parent_progress_monitor a progress monitor object which will
     * capture status information from all and any actions that are executed
     * using this Project instance.
     */
    public Project(Project parent_project, IProgressMonitor parent_progress_monitor) {
        // The no-argument constructor leaves parent_project null, making that instance the root
        // that owns listeners, mode and logging.
        super();
        // Once a parent is set, most getters, and log, reportException and the listener
        // notifications, delegate to it, so the root project's state is what counts.
        this.parent_project = parent_project;
        this.progress_monitor = parent_progress_monitor;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Adds a new action to the list of actions to use to complete the
     * installation.</p>
     *
     * <p>The action will be added to the end of the internal list that will
     * be used to iterate over and configure, initialize and execute each
     * action.</p>
     *
     * <p><b>IMPORTANT</b>: The method does not lock the list and this may
     * cause an exception to be thrown if the list is iterated over and
     * modified at the same time by different threads.</p>
     *
     * @param action task to be added.
     */
    public void addAction(AAction action) {
        // Add the task to the actions list:
        actions.add(action);
    }

    /**
     * Adds a new listener to the list of listeners that will be notified as it
     * receives update information in log(Status) events and when it is
     * starting and finishing executing the installation sequence.</p>
     *
     * <p>The listener will be added to the end of the internal list that will
     * be used to iterate over when the listener list needs to get notified.</p>
     *
     * @param listener listener to be added.
     */
    public synchronized void addInstallListener(IListener listener) {
        // Add the listener to the listeners list:
        getInstallListeners().add(listener);
    }

    /**
     * Set the specified reference name to the specified object.
     */
    public void addReference(String name, Object object) {
        // The table is locked for the whole check-then-put, so two threads cannot both see "no
        // previous reference" for the same name.
        synchronized (references) {
            Object current_object = references.getReferencedObject(name);
            // Identity comparison: re-adding the same instance is a silent no-op, while an equal
            // but distinct object replaces the old one and is logged.
            if (current_object == object) {
                /* same reference? */
                return;
            } else if (current_object == null
                    || current_object instanceof UnknownComponent) {
                /* means no previous reference exists or previous reference was
                 * not set to an actual Object instance yet.
                */
            } else {
                // An UnknownComponent placeholder is replaced without this notice because it only
                // stands in for a component that had not been set yet.
                log("Overriding previous definition of reference to "
                        + "\"" + name + "\"", Severity.INFO);
            }
            // Passing null stores a null value; a later getReference for that name then returns
            // null, just as for an absent name.
            log("Adding reference: \"" + name + "\"", Severity.VERBOSE);
            references.put(name, object);
        }
    }

    /**
     * Prompts the user for whether they want to confirm if they really wish to
     * abort the installation.
     */
    public void confirmAbort() {
        // Blocks until the user answers; answering no returns normally and the installation
        // continues.
        boolean response = WizardHelper.getInstance(this).
                showQuestionDialog("Cancel Setup",
                "Are you sure you want to cancel Setup?");

        // the user confirmed, so abort:
        if (response) {
            // Listeners are told the install finished before System.exit, because exit ends the
            // JVM and nothing after it in this method runs.
            log("Setup has been cancelled by the user.");

            // notify listeners that the install was finished (aborted):
            notifyInstallFinished();

            // now really abort:
            System.exit(0);
        }
    }

    /**
     * Returns the current phase of execution
     */
    public EExecutionPhase getExecutionPhase() {
        // Stays null until execute() is called, and after execute() returns it remains
        // ACTION_EXECUTION.
        return execution_phase;
    }

    /**
     * Executes the tasks in the list of actions that were added to this
     * Project.</p>
     *
     * <p>The method includes the following flow of operations:
     * <ul>
     * <li>It first iterates over the internal list of actions and calls the
     *     configure() method on them.</li>
     * <li>It then iterates over the internal list of actions and calls the
     *     init() method on them.</li>
     * <li>Then the method iterates over the internal list of actions and
     *     executes each of them; an action may be executed multiple times if
     *     the user chooses to retry after an error.</li>
     * </ul></p>
     */
    public void execute() {

        // Configure each action:
        execution_phase = EExecutionPhase.ACTION_CONFIGURATION;
        // Iterates over the live list; an addAction call during any of these loops throws
        // ConcurrentModificationException.
        for (Iterator action_iter = actions.iterator();
                action_iter.hasNext();) {
            AAction action = (AAction) action_iter.next();
            // An exception thrown from configure or init is not caught here and stops execute()
            // before any action runs; only the execution phase reports errors per action.
            action.configure();
        }

        // Initialize each action:
        execution_phase = EExecutionPhase.ACTION_INITIALIZATION;
        for (Iterator action_iter = actions.iterator();
                action_iter.hasNext();) {
            AAction action = (AAction) action_iter.next();
            // init runs only after every action has been configured, so an action can rely on
            // references and properties set during another action's configure().
            action.init();
        }

        // Execute each action:
        execution_phase = EExecutionPhase.ACTION_EXECUTION;
        // Actions run in the order they were added.
        for (Iterator action_iter = actions.iterator();
                action_iter.hasNext();) {
            AAction action = (AAction) action_iter.next();

            // The computed progress text is built but never used in this loop.
            String progress = action.getProgress();
            if (progress == null) {
                progress = "Executing \""
                        + action.getElementName() + "\" action ...";
            }

            // A non-retry response, including an ignored error, moves on to the next action; only
            // a critical error or an ABORT_ID response in reportException ends the process.
            executeAction(action);
        }
    }

    /**
     * Executes a single action using the current ProgressMonitor.</p>
     *
     * @param action
     */
    public void executeAction(AAction action) {
        // Uses the monitor passed at construction, which is a NullProgressMonitor for root
        // projects and for children built with the single-argument constructor.
        executeAction(action, getProgressMonitor());
    }

    /**
     * Executes a single action using the specified ProgressMonitor.</p>
     *
     * @param action
     * @param progress_monitor
     */
    public void executeAction(AAction action,
            IProgressMonitor progress_monitor) {
        // The response is reset at the top of each pass so that a skipped or successful run cannot
        // repeat because of a previous pass's retry answer.
        int user_response = -1;
        do {
            // default user response so it is defined if not overridden below:
            user_response = -1;

            // run the action:
            if (action.shouldExecute()) {
                // Both InstallException and any other Throwable, including Errors, are reported;
                // the latter is wrapped with code 0 so the user sees a dialog instead of a crash.
                try {
                    // Log info:
                    log("Executing component \"" + action.getElementName()
                            + "\" at" + " line "
                            + action.getLocation().getLineNumber()
                            + ".",
                            Project.Severity.INFO);

                    // Execute the child elements:
                    action.execute(progress_monitor);
                } catch (InstallException e) {
                    // we got a real error; report it:
                    user_response = reportException(e);
                } catch (Throwable e) {
                    // we got an unknown error (non-InstallException) error;
                    // wrap it in an InstallException and report it:
                    user_response = reportException(
                            new InstallException(
                            "An error or runtime exception occurred.",
                            0, e));
                }
            } else {
                // Log info:
                log("Skipping action \"" + action.getElementName() + "\" at "
                        + action.getLocation() + " as it should not execute.");
            }

            // if the user said retry, then run again:
        } while (user_response == IDialogConstants.RETRY_ID);
    }

    /**
     * Returns the base working directory to be used by this Project.
     *
     * @return the File representing this Project's current base directory.
     */
    public File getBaseDir() {
        // have we setup a base_dir yet?
        if (base_dir == null) {
            // no base_dir was set so default to the current dir:
            setBaseDir(".");
        }
        // The first call with no base directory set makes the process working directory the base;
        // setBaseDir throws RuntimeException if that path is not an existing directory.
        return base_dir;
    }

    /**
     * Returns the edition associated with this Project, if any.</p>
     *
     * @return the edition associated with this Project or null if no edition
     * could be found.
     */
    public String getEdition() {
        // Edition, group, name, version, mode, minimum version, listeners and class loader all
        // resolve to the topmost project in the parent chain; values set on a child are stored but
        // not returned.
        Project parent_project = getParentProject();
        if (hasParentProject()) {
            return parent_project.getEdition();
        } else {
            return edition;
        }
    }

    /**
     * The IProgressMonitor object which will capture the runtime progress of
     * the installation, if any such object in fact exists.
     *
     * @return the progress monitor being used by this Project to capture
     * runtime progress of the installation which has been / is being done. By
     * default this is a NULL progress monitor, otherwise it is the one passed
     * into the constructor.
     */
    public IProgressMonitor getProgressMonitor() {
        // May be null if a null monitor was passed to the two-argument constructor; executeAction
        // then hands null to the action.
        return progress_monitor;
    }

    /**
     * Returns the display name for the Project being installed, including
     * the version and edition where possible.</p>
     *
     * <p>For example, the following XML:
     * <Code>
     *   <project name="Product" version="2.20.0"
     *            edition="Professional"
     *            group="Enterprise"
     * </Code>
     *
     * ... would result in a displayName of: "Product 2.20.0 Professional
     * Edition".</p>
     *
     * <p>Note: Returns null if no project name has been defined. Consider
     * getName() or getVersion() to retrieve specific values individually
     * instead.
     *
     * @return the display name for the Project being installed.
     */
    public String getProjectDisplayName() {
        // Example: name "Product", version "2.20.0" and edition "Professional" produce "Product
        // 2.20.0 Professional Edition".
        return getProjectDisplayName(true, true);
    }

    /**
     * Returns the display name for the Project being installed, including the
     * optional version and edition where possible.</p>
     *
     * <p>Note: Returns null if no project name has been defined. Consider
     * getName() or getVersion() to retrieve specific values individually
     * instead.
     *
     * @param include_version whether to include the current version in the
     * display name.
     * @param include_edition whether to include the current product edition in
     * the display name.
     * @return the display name for the Project being installed, including the
     * optional version and edition where possible.
     */
    public String getProjectDisplayName(boolean include_version,
            boolean include_edition) {
        // variables:
        String name = getProperty("project.name") == null
                ? getName() : getProperty("project.name");
        // Each part prefers the "project.*" property, so a property overrides the field; a child's
        // property lookup falls back to its parents.
        String version = null;
        String edition = null;

        // version:
        if (include_version == true) {
            // Example: with include_version false, version stays null and the result is "Product
            // Professional Edition".
            version = getProperty("project.version") == null
                    ? getVersion() : getProperty("project.version");
        }

        // edition:
        if (include_edition == true) {
            edition = getProperty("project.edition") == null
                    ? getEdition() : getProperty("project.edition");
        }

        // build up the display name, afterwards including the version and edition
        // where possible:
        if (version != null && version.trim().length() == 0) {
            // Blank values count as absent, so a blank version or edition never leaves a stray
            // space or a bare " Edition".
            version = null;
        }
        if (edition != null && edition.trim().length() == 0) {
            edition = null;
        }

        // A blank or null name returns null even when a version and edition exist.
        if (name != null && name.trim().length() > 0) {
            name = version == null ? name : name + " " + version;
            // The edition always gets the " Edition" suffix, so a value of "Professional Edition"
            // would show the word twice.
            name = edition == null ? name : name + " " + edition + " Edition";

            return name;
        } else {
            return null;
        }
    }

    /**
     * Returns the group associated with this Project, if any.</p>
     *
     * @return the group associated with this Project or null if no group
     * could be found.
     */
    public String getGroup() {
        // Delegates to the root project; see getEdition.
        Project parent_project = getParentProject();
        if (hasParentProject()) {
            return parent_project.getGroup();
        } else {
            return group;
        }
    }

    /**
     * Returns the file that is being used to install product.
     */
    public File getInstallFile() {
        // This is the project's own field and is not delegated, so a child reports only the file
        // set on itself.
        return install_file;
    }

    /**
     * Returns a reference to the currently registered install listeners.</p>
     *
     * <p><b>IMPORTANT</b>: To guarentee thread safety, only access the
     * returned list when you have locked the listener_mutex lock object.</p>
     *
     * @see listener_mutex.
     */
    public List getInstallListeners() {
        // All projects in a chain share the root's list, so a listener added to a child through
        // addInstallListener goes into the root's list.
        Project parent_project = getParentProject();
        if (hasParentProject()) {
            return parent_project.getInstallListeners();
        } else {
            return listeners;
        }
    }

    /**
     * @see InstallMode.
     *
     * @return the specified installation mode.
     */
    public int getMode() {
        // A child ignores its own project_mode, so setMode on a child changes only its user
        // property.
        Project parent_project = getParentProject();
        if (hasParentProject()) {
            return parent_project.getMode();
        } else {
            return project_mode;
        }
    }

    /**
     * Returns the minimum version of a currently installed product that can
     * be upgraded by the installer that is being executed.
     */
    public String getMinimumPreviousVersion() {
        // Delegates to the root project; see getEdition.
        Project parent_project = getParentProject();
        if (hasParentProject()) {
            return parent_project.getMinimumPreviousVersion();
        } else {
            return minimum_previous_version;
        }
    }

    /**
     * Returns the name associated with this Project.</p>
     *
     * @return the name associated with this Project or null if none is set.
     */
    public String getName() {
        // Delegates to the root project; see getEdition.
        Project parent_project = getParentProject();
        if (hasParentProject()) {
            return parent_project.getName();
        } else {
            return name;
        }
    }

    /**
     * Returns the parent project that has been set on the specified project or
     * null if this Project doesn't have a parent Project.</p>
     *
     * @return the parent project that has been set on the specified project or
     * null if this Project doesn't have a parent Project.
     */
    public Project getParentProject() {
        // Returns the direct parent only; delegating getters walk further up recursively.
        return parent_project;
    }

    /**
     * Returns the custom class loader of the top-level Project.</p>
     *
     * @return the custom class loader of the top-level Project.
     */
    public ProjectClassLoader getProjectClassLoader() {
        // One loader is shared across the whole chain, so files added through a child's loader
        // become visible to every project in the chain.
        Project parent_project = getParentProject();
        if (hasParentProject()) {
            return parent_project.getProjectClassLoader();
        } else {
            return class_loader;
        }
    }

    /**
     * Returns a map (Properties) of all defined properties from this Project
     * and the parent Projects.
     *
     * @return a map (Properties) of all defined properties from this Project
     * and the parent Projects.
     *
     * @see getUserProperties().
     */
    public Map getProperties() {
        // the map which we'll return after it has got all the various
        // property from ourselves and our parent projects:
        Map properties = null;

        // are we a child? if so first ask our parent and populate the
        // properties with them:
        if (hasParentProject()) {
            // start recursion up the project stack to get properties from all
            // our parents:
            properties = getParentProject().getProperties();
        } else {
            // we don't have a parent:
            properties = new HashMap();
        }

        // get property map from the property helper:
        PropertyHelper property_manager = PropertyHelper.getInstance(this);
        // Parent maps are filled first and this project's entries are put afterwards, so a child's
        // value overrides an ancestor's for the same key. The map is freshly built on each call,
        // so changing it does not change any project.
        properties.putAll(property_manager.getProperties());

        return properties;
    }

    /**
     * Returns the value of the specified property name or null if no such
     * property could be found.</p>
     *
     * @param name name of the property to find.
     * @return the value of the specified property name or null if no such
     * property could be found.
     *
     * @see getUserProperty(String name).
     */
    public String getProperty(String name) {
        // This project's value wins; the parent is consulted only when it has none.
        PropertyHelper property_manager = PropertyHelper.getInstance(this);
        String property = (String) property_manager.getProperty(name);

        // if we didn't get it, then check with our parent:
        if (property == null && hasParentProject()) {
            Project parent_project = getParentProject();
            // The cast assumes PropertyHelper stores String values; any other type fails here with
            // ClassCastException.
            property = parent_project.getProperty(name);
        }

        // Null means no project in the chain defines the name.
        return property;
    }

    /**
     * Returns the value of the specified reference name or null if no such
     * reference exists.
     *
     * @return the value of the specified reference name or null if no such
     * reference exists.
     */
    public Object getReference(String name) {
        // A stored UnknownComponent is configured on lookup and its wrapped component is returned;
        // see ReferenceTable.get.
        return references.get(name);
    }

    /**
     * Returns a reference to the internal table containing all of the
     * status events raised by the installation so far. Note that this
     * reference does not involve also getting the status events of any parent
     * Projects, if any.</p>
     *
     * @return a reference to the internal table containing all of the
     * status events raised by the installation so far.
     */
    public LinkedHashMap<IStatus, Integer> getStatusEvents() {
        // Returns the live map and not a copy, so callers see later events and can modify it. Only
        // the root records events, because reportException delegates upward.
        return status_events;
    }

    /**
     * Returns a map of all defined user properties from this Project and the
     * parent Projects.</p>
     *
     * @return a map of all defined user properties from this Project and the
     * parent Projects.
     *
     * @see getProperties().
     */
    public Map getUserProperties() {
        // the map which we'll return after it has got all the various
        // property from ourselves and our parent projects:
        Map properties = null;

        // are we a child? if so first ask our parent and populate the
        // properties with them:
        if (hasParentProject()) {
            // start recursion up the project stack to get properties from all
            // our parents:
            properties = getParentProject().getUserProperties();
        } else {
            // we don't have a parent:
            properties = new HashMap();
        }

        // get property map from the property helper:
        PropertyHelper property_manager = PropertyHelper.getInstance(this);
        // Same order as getProperties: each child's user properties override its ancestors'.
        properties.putAll(property_manager.getUserProperties());

        return properties;
    }

    /**
     * Returns the value of the specified user property name or null if no
     * such property could be found.</p>
     *
     * @param name name of the property to find.
     * @return the value of the specified property name or null if no such
     * property could be found.
     *
     * @see getProperty(String name).
     */
    public String getUserProperty(String name) {
        PropertyHelper property_manager = PropertyHelper.getInstance(this);
        // Same lookup order as getProperty: local first, then each parent in turn.
        String property = (String) property_manager.getUserProperty(name);

        // if we didn't get it, then check with our parent:
        if (property == null && hasParentProject()) {
            Project parent_project = getParentProject();
            property = parent_project.getUserProperty(name);
        }

        // Null means no project in the chain defines the user property.
        return property;
    }

    /**
     * Returns the version associated with this Project, if any.</p>
     *
     * @return the version associated with this Project or null if no version
     * could be found.
     */
    public String getVersion() {
        // Delegates to the root project; see getEdition.
        Project parent_project = getParentProject();
        if (hasParentProject()) {
            return parent_project.getVersion();
        } else {
            return version;
        }
    }

    /**
     * Returns true if this Project is either not the only Project in the
     * Project stack, or in other words;
     * <ul>
     * <li>this Project has an immediate parent or container Project.</li>
     * </ul></p>
     *
     * @return true if this Project is either not the only Project in the
     * Project stack, or in other words, if this Project is the child of
     * another parent Project.
     */
    public boolean hasParentProject() {
        // Nothing stops a project from being made its own ancestor; such a cycle would recurse
        // without end in every delegating method.
        if (parent_project != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if this Project has and maintains at least one status event
     * status item.
     *
     * @return true if this Project has and maintains at least one status event
     * status item.
     */
    public boolean hasStatusEvents() {
        // Counts every recorded event, including those the user chose to retry.
        if (status_events.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if this Project has and maintains at least one status event
     * status item whose user response is not skipped.
     *
     * @return true if this Project has and maintains at least one error status
     * event status item.
     */
    public boolean hasErrorStatusEvents() {
        // RETRY_ID is the response executeAction treats as retry. Because an event is kept under
        // its status, a retried error is excluded here and is not counted as an outstanding error.
        for (IStatus status : status_events.keySet()) {
            // Auto-unboxing would throw NullPointerException for a null value, but reportException
            // always stores a primitive response.
            int user_response = status_events.get(status);
            switch (user_response) {
                case IDialogConstants.RETRY_ID:
                    // skip;
                    break;
                default:
                    // Any other response, including 9 for an ignored error and 0 for a non-dialog
                    // report, counts as an error.
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the number of status events associated with this Project.</p>
     *
     * <p>A status event would generally be caused by an exception or error and
     * when these are intercepted and handled, a status object is added to the
     * internal list of status events maintained by this Project. This method
     * returns the size of that list.
     *
     * @return the number of status events associated with this Project.
     */
    public int getStatusEventCount() {
        // This is the total including retried events; see getErrorStatusEventCount for the count
        // without them.
        return getStatusEvents().size();
    }

    /**
     * Returns the number of error status events associated with this Project
     * that must be reported.</p>
     *
     * @return the number of error status events associated with this Project
     * that must be reported.
     */
    public int getErrorStatusEventCount() {
        // Uses the same rule as hasErrorStatusEvents; RETRY_ID is left out of the count.
        int count = 0;

        for (IStatus status : status_events.keySet()) {
            int user_response = status_events.get(status);
            switch (user_response) {
                case IDialogConstants.RETRY_ID:
                    // skip;
                    break;
                default:
                    count++;
                    break;
            }
        }

        return count;
    }

    /**
     * Initializes the objects being used by this Project in preperation for
     * running a task.</p>
     */
    public void init()
            throws InstallException {
        // Have we configured, probably another project has done this already?:
        if (hasParentProject()) {
            // Only the root initializes the environment properties; children read them through
            // property fallback.
            return;
        }

        // let user properties which are sourced from the system reflect
        // themselves in userland:
        setUserProperty("project.java.home",
                System.getProperty("java.home"));
        // These are user properties, so they override any script-defined property with the same
        // name.
        setUserProperty("project.java.version",
                System.getProperty("java.version"));

        // OS values come from PlatformHelper constants rather than System properties.
        setUserProperty("project.platform.name",
                PlatformHelper.OS_NAME);
        setUserProperty("project.platform.arch",
                PlatformHelper.OS_ARCH);
        setUserProperty("project.platform.version",
                PlatformHelper.OS_VERSION);

        // The raw separator string is stored, which is "\r\n" on Windows.
        setUserProperty("project.line.separator",
                System.getProperty("line.separator"));

        // "project.working.dir" is the process directory, which may differ from the project base
        // directory.
        setUserProperty("project.working.dir",
                System.getProperty("user.dir"));
        // "project.home.dir" is taken from the "user.home" system property.
        setUserProperty("project.home.dir",
                System.getProperty("user.home"));

        // Add properties for the current date:
        Date date = new Date();
        // The formats use the default locale and time zone, so the date matches the local clock at
        // init time.
        SimpleDateFormat year_format = new SimpleDateFormat("yyyy");
        SimpleDateFormat month_format = new SimpleDateFormat("MM");
        // Example: on the fifth of March of a given year, month becomes "03" and day becomes "05";
        // both are zero-padded to two digits.
        SimpleDateFormat day_format = new SimpleDateFormat("dd");

        // All three values come from the same Date, so they cannot straddle midnight.
        String current_year = year_format.format(date);
        String current_month = month_format.format(date);
        // The day is read from the same Date as the year and month.
        String current_day = day_format.format(date);

        // Unlike the environment values these are ordinary properties, so a user property of the
        // same name takes precedence.
        this.setProperty("current.year", current_year);
        // Ordinary property; see above.
        this.setProperty("current.month", current_month);
        // Ordinary property; see above.
        this.setProperty("current.day", current_day);
    }

    /**
     * Logs the specified information to the registered listeners.</p>
     *
     * @param component the component that is logging the message.
     * @param message message to log.
     * @param severity one of the Project.Severity values, which will be used
     * to identify the type of event.
     */
    public void log(AComponent component, String message, int severity) {
        // Have we configured, probably another project has done this already?:
        if (hasParentProject()) {
            // The source stays the original component, while dispatch happens at the root, whose
            // listener list is the one registered there.
            getParentProject().log(component, message, severity);
            return;
        }

        // notify any listeners; the component that is logging the message is
        // the source of the status object:
        notifyMessageLogged(new Status(component, null, message, severity));
    }

    /**
     * Logs the specified information to the registered listeners at a default
     * severity of Severity.INFO.</p>
     *
     * @param message message to log.
     */
    public void log(String message) {
        // call the full overloaded method:
        log(message, Severity.INFO);
    }

    /**
     * Logs the specified information to the registered listeners.</p>
     *
     * @param message message to log.
     * @param severity one of the Project.Severity values, which will be used
     * to identify the type of event.
     */
    public void log(String message, int severity) {
        // call the full overloaded method:
        log(message, severity, Category.LOG);
    }

    /**
     * Logs the specified information to the registered listeners.</p>
     *
     * @param message message to log.
     * @param severity one of the Project.Severity values, which will be used
     * to identify the type of event.
     * @param category one of the Project.Category values, which will be used
     * to identify the category of the event.
     */
    public void log(String message, int severity, int category) {
        // Have we configured, probably another project has done this already?:
        if (hasParentProject()) {
            // Child log calls end up at the root, whose list also holds listeners added through
            // children.
            getParentProject().log(message, severity, category);
            return;
        }

        // notify any listeners; note that the 'this' reference is being passed
        // in to be used as the source component of the status object:
        notifyMessageLogged(new Status(this, null, message, severity, category));
    }

    /**
     * Logs the specified status to the registered listeners.</p>
     */
    public void log(IStatus status) {
        // Have we configured, probably another project has done this already?:
        if (hasParentProject()) {
            // The status object is passed up unchanged.
            getParentProject().log(status);
            return;
        }

        // Logging does not add to status_events; only reportException records events.
        notifyMessageLogged(status);
    }

    /**
     * Notifies all listeners that asked to be added by the
     * addInstallListener(IListener) method that the installation sequence has
     * finished.</p>
     */
    public void notifyInstallFinished() {
        // do nothing if we have a parent:
        if (hasParentProject()) {
            // Start and finish are signalled only by the root project.
            return;
        }

        // default finished message:
        IStatus status = new Status(this, null, null, Severity.INFO);

        // notify listeners (lock as we access the list, to be safe):
        synchronized (listener_mutex) {
            // Listeners run while listener_mutex is held; a listener that blocks on another thread
            // needing this lock can deadlock.
            for (Iterator listener_iter
                    = getInstallListeners().iterator();
                    listener_iter.hasNext();) {
                IListener listener =
                        (IListener) listener_iter.next();

                // An exception from one listener stops the remaining ones from being notified.
                listener.projectFinished(status);
            }
        }
    }

    /**
     * Notifies all listeners that asked to be added by the
     * addInstallListener(IListener) method that the installation sequence has
     * started.</p>
     */
    public void notifyInstallStarted() {
        // do nothing if we have a parent:
        if (hasParentProject()) {
            // Start and finish are signalled only by the root project.
            return;
        }

        // default started message:
        IStatus status = new Status(this, null, null, Severity.INFO);

        // notify listeners (lock as we access the list, to be safe):
        synchronized (listener_mutex) {
            // Iteration holds listener_mutex, but add and remove lock the Project instance, not
            // this mutex, so they can change the list during iteration and cause
            // ConcurrentModificationException.
            for (Iterator listener_iter
                    = getInstallListeners().iterator();
                    listener_iter.hasNext();) {
                IListener listener =
                        (IListener) listener_iter.next();

                // An exception from one listener stops the remaining ones from being notified.
                listener.projectStarted(status);
            }
        }
    }

    /**
     * Removes the specified listener from the execution list of listeners
     * that will be notified as the installation progresses and when it is
     * finished.</p>
     *
     * @param listener listener to be removed.
     */
    public synchronized void removeInstallListener(IListener listener) {
        // Removes from the root's list, the same list addInstallListener adds to.
        getInstallListeners().remove(listener);
    }

    /**
     * Replaces the properties in the specified text with the properties
     * defined in the attached target project.</p>
     *
     * @param text text to replace properties in.
     * @return text with the properties replaced.
     */
    public String replaceProperties(String text)
            throws InstallException {
        // ask our PropertyHelper instance to adjust our paths directly:
        PropertyHelper helper = PropertyHelper.getInstance(this);
        // Local properties are substituted first, so a name defined both here and in a parent
        // takes the child's value.
        text = helper.replaceProperties(text);

        // ask our parent to adjust any paths that we could not, in case our
        // parent can do so:
        if (hasParentProject()) {
            // Each level substitutes what it knows, and names that remain unresolved are passed up
            // the chain.
            text = getParentProject().replaceProperties(text);
        }

        return text;
    }

    /**
     * Replaces the properties in the specified text with the properties
     * defined in the attached target project.</p>
     *
     * @param text text to replace properties in.
     * @return text with the properties replaced.
     */
    public String[] replaceProperties(String[] text)
            throws InstallException {
        // ask our PropertyHelper instance to adjust our paths directly:
        PropertyHelper helper = PropertyHelper.getInstance(this);
        // Local substitution first, then parents; same order as the single-string form.
        text = helper.replaceProperties(text);

        // ask our parent to adjust any paths that we could not, in case our
        // parent can do so:
        if (hasParentProject()) {
            // Parents resolve whatever this project left unresolved.
            text = getParentProject().replaceProperties(text);
        }

        return text;

    }

    /**
     * Issues an alert to the user (via a console message or graphical dialog,
     * as the case may be) and logs the error to our status events.
     *
     * @param e exception instance to be notified.
     * @return the user's response to the error.
     */
    public int reportException(InstallException e) {
        // Defaults to a non-informational report that shows a dialog.
        return reportException(e, false, true);
    }

    /**
     * Issues an alert to the user (via a console message or graphical dialog,
     * as the case may be) and logs the error to our status events.
     *
     * @param e exception instance to be notified.
     * @param informational if true, marks the error reported by this method as
     * being informational in nature.
     * @return the user's response to the error.
     */
    public int reportException(InstallException e, boolean informational) {
        // Shows a dialog when applicable.
        return reportException(e, informational, true);
    }

    /**
     * Issues an alert to the user (via a console message or graphical dialog,
     * as the case may be) and logs the error to our status events. The
     * installation is aborted if the error is critical or the user cancels.
     *
     * @param e exception instance to be notified.
     * @param informational if true, marks the error reported by this method as
     * being informational in nature.
     * @param show_error_dialog if true, errors reported by this method will
     * show an alert or error dialog when applicable. Some errors such as
     * ones that occur outside the normal task execution course should set
     * this to false so that the user is not inundated with error messages.
     * @return the user's response to the error.
     */
    public int reportException(
            InstallException e,
            boolean informational,
            boolean show_error_dialog) {
        // Have we configured, probably another project has done this already?:
        if (hasParentProject()) {
            // Only the root shows dialogs and stores events, so the "Ignore all" choice covers the
            // whole chain.
            return getParentProject().reportException(
                    e, informational, show_error_dialog);
        }

        // reset so that we have a value in case we are in non-interactive mode:
        int response = 0;

        // notify the user of the error either as console messsage or dialog
        // box, as per the install mode and only if we should:
        if (getMode() == InstallMode.SILENT) {
            // in silent mode we do not report the error:
            response = IDialogConstants.IGNORE_ID;
            // Silent mode answers 9 without asking, so the error is recorded but execution
            // continues; a CRITICAL severity still exits.
            log("Ignoring \"" + e.getStatus().getTitle() + "\" message: "
                    + "\"" + e.getMessage() + "\" due to silent "
                    + "install.");
        } else if (show_error_dialog) {
            // if set, always ignored subsequent errors:
            if (ignore_all_errors) {
                // the user previously chose to ignore all errors:
                response = IDialogConstants.IGNORE_ID;
                // IGNORE_ID marks an ignored error; it is not RETRY_ID, so executeAction does not retry.
                log("Ignoring \"" + e.getStatus().getTitle() + "\" message: "
                        + "\"" + e.getMessage() + "\" due to previous "
                        + "\"Ignore all\" user response.");

            } else {
                // in interactive mode we display an error dialog-box to the
                // user and wait for it to be dismissed:
                response = IDialogConstants.ABORT_ID;
                // The preset of ABORT_ID is replaced by the dialog result; if the dialog itself throws,
                // the exception propagates and nothing is recorded.
                response = WizardHelper.getInstance(this).
                        showErrorDialog(e.getStatus(), informational);
                // IGNORE_ALL_ID is the "Ignore all" answer; any other answer clears the flag, so a later
                // single-error response turns the suppression off again.
                ignore_all_errors = (response == ErrorDialog.IErrorDialogConstants.IGNORE_ALL_ID);
                // The button label for the chosen response is looked up in ErrorDialog for the log
                // message.
                log("User responded \"" + ErrorDialog.getButtonLabel(response)
                        + "\" to the \"" + e.getStatus().getTitle()
                        + "\" message: \"" + e.getMessage() + "\".");
            }
        }

        // log to console:
        log(e.getStatus());

        // Keep track of the message:
        status_events.put(e.getStatus(), response);

        // stop and abort if the error is critical, regardless of user
        // wants to continue:
        if (e.getStatus().getSeverity() == Severity.CRITICAL
                || response == IDialogConstants.ABORT_ID) {

            // ABORT_ID, the cancel answer of the dialog, also aborts.
            log("Setup has aborted the installation due to a critical error.");

            // notify listeners that the install project was finished (aborted):
            notifyInstallFinished();

            // Exit code 1 marks an aborted install; confirmAbort exits with 0.
            System.exit(1);
        }

        // With show_error_dialog false and a non-silent mode, the response is 0: the event is
        // recorded and counted as an error, but there is no retry or abort.
        return response;
    }

    /**
     * Returns the File that is the result of joining the specified relative
     * filename to the prefix path defined by the base_dir project property.
     * Note that the base_dir defaults to the directory where the project is
     * being run if not set.
     *
     * @param filename name of the file to append to the prefix.
     * @return the File that is the result of joining the specified relative
     * filename to the prefix path defined by the base_dir project property.
     */
    public File resolveFile(String filename) {
        // The base directory is resolved first, which may set it to "." and throw if that is not a
        // directory.
        return FileHelper.getInstance().resolveFile(getBaseDir(), filename);
    }

    /**
     * Sets the base directory for this project. If the specifed directory does
     * not exist on the physical file system, an exception will be thrown.</p>
     *
     * @param base_dir the base working directory.
     */
    public void setBaseDir(File base_dir) {
        // Path normalization:
        base_dir = FileHelper.getInstance().normalize(base_dir.getAbsolutePath());

        // Check if the base_dir is valid and generate a RuntimeException if it
        // isn't, as this is a programming error to specify it something
        // invalid:
        if (!base_dir.exists()) {
            // Throwing an unchecked exception leaves base_dir unchanged, so a failed call does not
            // clear a previously valid directory.
            throw new RuntimeException("The specified base directory "
                    + "\"" + base_dir.getAbsolutePath()
                    + "\" does not exist.");
        }
        // An existing regular file is rejected, in addition to a missing path.
        if (!base_dir.isDirectory()) {
            throw new RuntimeException("The specified base directory "
                    + "\"" + base_dir.getAbsolutePath()
                    + "\" is not a directory.");
        }

        // The stored path is absolute and normalized, so a later change of working directory does
        // not move it.
        this.base_dir = base_dir;
    }

    /**
     * Sets the base directory for this project. If the specifed directory does
     * not exist on the physical file system, an exception will be thrown.</p>
     *
     * @param filename the base directory name.
     */
    public void setBaseDir(String filename) {
        // A relative name resolves against the process working directory, not the current base
        // directory.
        setBaseDir(new File(filename));
    }

    /**
     * Sets the specified edition on this project and as a user property.
     *
     * @param edition the edition to set.
     */
    public void setEdition(String edition) {
        // note that we always override as the new edition being set based
        // on a later include of this file is the correct way to override
        setUserProperty("project.edition", edition);
        // Although stored, the field is read only when this project has no parent.
        this.edition = edition;
    }

    /**
     * Sets the specified option group (i.e. Enterprise) on this project and as
     * a user property.
     *
     * @param group the group to set.
     */
    public void setGroup(String group) {
        // note that we always override as the new group being set based
        // on a later include of this file is the correct way to override
        setUserProperty("project.group", group);
        // Although stored, the field is read only when this project has no parent.
        this.group = group;
    }

    /**
     * Sets the file that is being used to install the product.
     */
    public void setInstallFile(File install_file) {
        // Only the root publishes "install.file", so a child's own file never overwrites the
        // root's property.
        if (!hasParentProject()) {
            // The normalized absolute path is what becomes the "install.file" property.
            setUserProperty("install.file", FileHelper.getInstance()
                    .normalize(install_file.getAbsolutePath()).getAbsolutePath());
        }
        // The field always stores the normalized absolute form; a null argument throws
        // NullPointerException.
        this.install_file = FileHelper.getInstance().normalize(
                install_file.getAbsolutePath());
    }

    /**
     * Set the mode to the specified mode.</p>
     *
     * @param mode the specified installation mode.
     *
     * @see InstallMode.
     */
    public void setMode(int mode) {
        // note that we always override as the new mode being set based on a
        // mode specified on the command line is always correct and should
        // also override the one from the script:
        setUserProperty("project.mode",
                InstallMode.getModeDescription(mode));

        // set mode:
        project_mode = mode;
    }

    /**
     * Sets the minimum version of a currently installed product that can be
     * upgraded by the installer that is being executed.
     *
     * @param version The version from which we can update.
     */
    public void setMinimumPreviousVersion(String version) {
        // note that we always override as the new version being set based
        // on a later include of this file is the correct way to override
        setUserProperty("project.minimum.previous.version", version);
        // Stored and also published as a user property.
        this.minimum_previous_version = version;
    }

    /**
     * Sets the specified project name on this project and as a user property,
     * together with a digest of the name.
     *
     * @param name the project name to set.
     */
    public void setName(String name) {
        // note that we always override as the new name being set based
        // on a later include of this file is the correct way to override
        setUserProperty("project.name", name);
        // The hash is recomputed on every setName, so it always matches the current
        // "project.name".
        setUserProperty("project.name.hash",
                new NameDigest(name).digest());
        // Although stored, the field is read only when this project has no parent.
        this.name = name;
    }

    /**
     * Sets the specified new property name and value if a property does not
     * already exist, otherwise the call has no effect.</p>
     *
     * @param name the property name or id.
     * @param value the property value.
     */
    public void setNewProperty(String name, String value) {
        // delegate to our parent, if we have one; we do this because only the
        // container project, i.e. the script project owns these properties:
        if (hasParentProject()) {
            // Properties that should be set only once live at the root, so "already exists" is
            // checked against the root's properties.
            getParentProject().setNewProperty(name, value);
            // Nothing is set on the child itself.
            return;
        }

        // ask property helper to perform the action:
        PropertyHelper.getInstance(this).setNewProperty(name, value);
    }

    /**
     * Sets the specified new property name and value if a property does not
     * already exist, otherwise the call has no effect.</p>
     *
     * @param name name of the property to set.
     * @param value value of the property to set.
     * @param sensitive whether or not the property is sensitive.
     */
    public void setNewProperty(String name, String value, boolean sensitive) {
        // delegate to our parent, if we have one; we do this because only the
        // container project, i.e. the script project owns these properties:
        if (hasParentProject()) {
            // Same delegation as the two-argument form, keeping the sensitive flag.
            getParentProject().setNewProperty(name, value, sensitive);
            // Nothing is set on the child itself.
            return;
        }

        // ask property helper to perform the action:
        PropertyHelper.getInstance(this).setNewProperty(name, value, sensitive);
    }

    /**
     * Set the parent project property to the specified project.</p>
     *
     * @param parent_project parent project to be set.
     */
    public void setParentProject(Project parent_project) {
        // Setting a parent switches this project's getters and logging to delegate to it; passing
        // null makes it a root again.
        this.parent_project = parent_project;
    }

    /**
     * Sets this project as the project of the specified object. AComponent
     * instances get it via setProject(); for other objects a public
     * "setProject(Project)" method is looked up and called, if present.
     *
     * @param object object to set the project on.
     */
    public void setProjectReference(Object object) {
        // does the object know or implement its own project reference
        // support using AComponent?:
        if (object instanceof AComponent) {
            ((AComponent) object).setProject(this);

        } else // does the object implement its own "setProject(Project)"?:
        {
            // Reflection covers objects that are not AComponents; getMethod finds only public
            // methods whose parameter type is exactly Project.
            try {
                // A non-null object is required; null throws NullPointerException here, which the
                // catch below swallows.
                Method method = object.getClass().getMethod(
                        "setProject",
                        new Class[]{Project.class});

                // if we got a method, then we can now use it on our object:
                if (method != null) {
                    // call the setProject(Project project) method using
                    // reflection:
                    method.invoke(object, new Object[]{this});
                }
            } catch (Exception e) {
                // no setProject method on this element, that's ok we just
                // don't have or need support for this then ...
            }
        }
    }

    /**
     * Sets the specified property name and value.</p>
     *
     * @param name name of the property to set.
     * @param value value of the property to set.
     */
    public void setProperty(String name, String value) {
        // ask property helper to perform the action:
        PropertyHelper.getInstance(this).setProperty(name, value);
    }

    /**
     * Sets the specified property name and value.</p>
     *
     * @param name name of the property to set.
     * @param value value of the property to set.
     * @param sensitive whether or not the property is sensitive.
     */
    public void setProperty(String name, String value, boolean sensitive) {
        // ask property helper to perform the action:
        PropertyHelper.getInstance(this).setProperty(name, value, sensitive);
    }

    /**
     * Sets the specified property name and value as a user property. If the
     * property already exists, it is overriden by the supplied value.</p>
     *
     * <p>User properties always override any built-in properties.</p>
     *
     * @param name name of the property to set.
     * @param value value of the property to set.
     */
    public void setUserProperty(String name, String value) {
        // ask property helper to perform the action:
        PropertyHelper.getInstance(this).setUserProperty(name, value);
    }

    /**
     * Sets the specified property name and value as a user property. If the
     * property already exists, it is overriden by the supplied value.</p>
     *
     * <p>User properties always override any built-in properties.</p>
     *
     * @param name name of the property to set.
     * @param value value of the property to set.
     * @param sensitive whether or not the property is sensitive.
     */
    public void setUserProperty(String name, String value, boolean sensitive) {
        // ask property helper to perform the action:
        PropertyHelper.getInstance(this).setUserProperty(name, value, sensitive);
    }

    /**
     * Sets the specified version associated with this Project and also sets it
     * as a user property of this Project.</p>
     *
     * @param version the version associated with this Project.
     */
    public void setVersion(String version) {
        // note that we always override as the new version being set based
        // on a later include of this file is the correct way to override
        setUserProperty("project.version", version);
        // Although stored, the field is read only when this project has no parent.
        this.version = version;
    }

    ///////////////////////////////////////////////////////////////////////////
    // PROTECTED METHODS
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Notifies all listeners that asked to be added by the
     * addInstallListener(IListener) method that a message should be logged to
     * the relevant target.
     *
     */
    protected void notifyMessageLogged(IStatus status) {
        // notify listeners (lock as we access the list, to be safe):
        synchronized (listener_mutex) {
            // Called on a child project this iterates the root's list, but log() only reaches here
            // on the root.
            for (Iterator listener_iter
                    = getInstallListeners().iterator();
                    listener_iter.hasNext();) {
                IListener listener =
                        (IListener) listener_iter.next();

                // An exception from one listener stops the remaining ones from being notified.
                listener.messageLogged(status);
            }
        }
    }
}
