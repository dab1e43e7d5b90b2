/*
 * Base class for installation components. The framework sets the owning project, the element name
 * and the source location on each component. Log messages go to the project, with actions tagged
 * as their source, or to stderr when no project is attached. Property placeholders are resolved
 * through the project, and file names are resolved against the directory of the file the component
 * was defined in.
 */
package belvidor.realtime.sdk.installfw.core;

import java.io.File;

import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class AComponent {
    private Project project = null;
    private String name = null;
    private Location location = null;

    @Internal
    public String getElementName() {
        return name;
    }

    @Internal
    public Location getLocation() {
        return location;
    }

    @Internal
    public Project getProject() {
        return project;
    }

    public void log(String message) {
        log(message, IStatus.INFO);
    }
    public void log(String message, int priority) {
        log(message, priority, null);
    }
    public void log(String message, IProgressMonitor monitor) {
        log(message, IStatus.INFO, monitor);
    }

    /**
     * With a project set, actions log with themselves as source and other components log without
     * one. A non-null monitor also starts a one-unit task named after the message. Without a
     * project, only priorities up to INFO reach stderr: ERROR (1), WARNING (2) and INFO (3) are
     * printed, while VERBOSE (4) and DEBUG (5) are dropped.
     */
    public void log(String message, int priority, IProgressMonitor monitor) {
        if (project != null) {
            if (this instanceof AAction) {
                project.log(this, message, priority);
            } else {
                project.log(message, priority);
            }

            if (monitor != null) {
                monitor.startTask(message, 1);
            }
        } else if (priority <= IStatus.INFO) {
            System.err.println(message);
        }
    }

    @Internal
    public void setElementName(String name) {
        this.name = name;
    }

    @Internal
    public void setLocation(Location location) {
        this.location = location;
    }

    @Internal
    public void setProject(Project project) {
        this.project = project;
    }

    protected String replaceProperties(String text) {
        // With no project there are no properties to apply, so the text comes back unchanged.
        if (project == null) {
            return text;
        }

        return project.replaceProperties(text);
    }

    protected File normalizeFile(String filename) {
        return FileHelper.getInstance().normalize(filename);
    }

    protected File resolveFile(File file) {
        return resolveFile(file.getPath());
    }

    /**
     * The base directory given to the helper is the parent of the file the location names, e.g. /x
     * for /x/setup.xml, so setLocation must have been called first.
     */
    protected File resolveFile(String filename) {
        return FileHelper.getInstance().resolveFile(
            new File(getLocation().getFilename()).getParentFile(), filename);
    }
}
