/*
 * Makes sure a directory exists during an install. init rejects a missing dir attribute. execute
 * resolves the path, refuses when a regular file already sits there, and otherwise creates the
 * directory along with any missing parents. An existing directory is left as it is.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

public class CreateDirectory extends AAction {
    // Members
    private String directory = null;
    
    // Methods
    @Override 
    public void execute(IProgressMonitor monitor) {
        File file = new File(getDir());
        if (file.isFile()) {
            throw new InstallException(this, "Unable to create directory \"" + file.getPath() + " as a file with that name already exists." , 1);
        }
        
        // Only a missing path is created; mkdirs builds the parents too and returns false when it
        // can't finish.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw new InstallException(this, "Unable to create directory \"" + file.getPath() + "\" for an unknown reason.", 1);    
            }
        }
    }
  
    public String getDir() {
        String dir = replaceProperties(directory);
        return normalizeFile(dir).getPath();
    }
    
    // Documentation Inherited
    @Override
    public void init() {
        if (directory == null) {
            throw new AttributeNotSetException(this, "dir");
        }
    }


    /**
     * Sets the directory name.
     * 
     * @param the directory name.
     */
    public void setDir(String directory) {
        this.directory = directory;
    }
}
