package belvidor.realtime.sdk.installfw.actiondefs;

import java.util.ArrayList;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.EnvironmentHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Deletes a path component from an environment variable.
 */
public class DeleteEnvironmentPath extends SetEnvironmentVariable {
    // Methods
    // Documentation Inherited
    @Override
    public void execute(IProgressMonitor monitor) throws InstallException {
        log("Deleting environment variable \"" + getValue() + "\" from " + "\"" + getName() + "\"", monitor);
        try {
            deleteVariable(getName(), getValue());
        }
        catch (Exception e) {
            throw new InstallException(this, "Unable to remove the environment variable " + "\"" + getValue() + "\" from " + "\"" + getName() + "\".", 1, e);
        }
    }


    /**
     * Removes the given value from the path held in the environment variable.
     * 
     * @param name the name of the environment variable.
     * @param value the value to delete.
     * @throws Exception if an error occurs while deleting the variable.
     */
    protected void deleteVariable(String name, String value) throws Exception {
        // Removes every element of the path variable that equals the value, ignoring case; the
        // name and value come from SetEnvironmentVariable.
        String path_separator = EnvironmentHelper.getInstance().getPathSeparator();

        // Split the path into elements
        String path = EnvironmentHelper.getInstance().getVariable(name);
        // Empty elements disappear, because StringTokenizer merges repeated separators; ";a;;b"
        // becomes "a;b".
        StringTokenizer path_elements = new StringTokenizer(path, path_separator, false);

        // Only store path elements that should not be deleted
        ArrayList<String> new_path_elements = new ArrayList<String>();
        String path_element = null;
        while (path_elements.hasMoreElements()) {
            path_element = path_elements.nextToken();
            if (!path_element.equalsIgnoreCase(value)) {
                new_path_elements.add(path_element);
                // A separator is added only when more tokens follow, so removing the last element
                // leaves a trailing one: "a;b" without "b" gives "a;".
                if (path_elements.hasMoreElements()) {
                    new_path_elements.add(path_separator);
                }
            }
        }

        // Aggregate all new path elements to form the new path
        String new_path = "";
        for (int i = 0; i < new_path_elements.size(); i++) {
            new_path += new_path_elements.get(i);
        }

        // The whole variable is rewritten even when nothing matched.
        EnvironmentHelper.getInstance().setVariable(name, new_path);
    }
}
