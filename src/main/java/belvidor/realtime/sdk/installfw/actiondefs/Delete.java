/*
 * Deletes a single file, a directory tree and any number of file sets, in that order, reporting
 * progress on one monitor. It extends Copy and reuses its filename, file, filesets and
 * include_empty_dirs state. In the tree and fileset paths, every failed removal throws when
 * fail_on_error is set. Otherwise it is logged at level 4 when quiet and at level 2 when not. In
 * those paths delete(File) chooses between immediate removal and deleteOnExit.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DirectoryScanner;
import belvidor.realtime.sdk.installfw.typedefs.FileSet;

/**
 * Deletes a directory or file.
 */
public class Delete extends Copy {
   // Members
   protected String  dirname = null;
   protected File    dir = null;
   /**
    * Log level for per-item messages; setVerbose switches it between 4 and 5.
    */
   protected int     verbosity_level = 4;
   protected boolean quiet = false;
   /**
    * Defaults to true, so setting quiet alone fails init; quiet needs failonerror set to false.
    */
   protected boolean fail_on_error = true;
   protected boolean delete_on_exit = false;
		
   // Methods
   /**
    * Adds a file set to delete from.
    */
    @Override
   public void addFileSet(FileSet fileset) {
      filesets.add(fileset);
   }


    // Documentation Inherited    
    @Override
   public void execute(IProgressMonitor monitor) throws InstallException {
      // The directory branch below reads dir, which the file branch may overwrite, so both are
      // resolved before any deletion.
      dir = getDir();
      file = getFile();

      // One unit per file set plus one each for the file and the directory; e.g. two file sets
      // with both attributes set give 4.
      int work = filesets.size();
      if (file != null) {
         work++;
      }
      if (dir != null) {
         work++;
      }

      String progress = getProgress();
      if (progress == null) {
         progress = "Deleting file(s) ...";
      }

      monitor.setTaskName(progress);
      monitor.startTask("", work);

      if (file != null) {
         monitor.startTask("Deleting \"" + file.getPath() + "\"", 1);
         if (file.exists()) {
            // A "file" that is really a directory is handed over to the directory branch below,
            // replacing any dir attribute. The plain delete call is skipped for it, so the tree
            // delete removes its contents before the directory itself.
            if (file.isDirectory()) {
               dir = file;
            }
            else {
               log("Deleting: \"" + file.getPath() + "\".");
            }
            // The file is removed with File.delete at once, so delete_on_exit only applies through
            // delete(File) in the directory and fileset paths.
            if (!file.isDirectory() && !file.delete()) {
               String message = "Unable to delete file \"" + file.getPath() + "\".";
               // With fail_on_error off, the message goes to level 3 when quiet and level 2
               // otherwise.
               if (fail_on_error) {
                  throw new InstallException(this, message, 1);
               }
               else {
                  if (quiet) {
                     log(message, 3);
                  }
                  else {
                     log(message, 2);
                  }
               }
            }
         }
         else {
            log("Unable to delete file \"" + file.getPath() + "\" as the file does not exist.", 4);
         }
         monitor.worked(1d);
      }

      if (dir != null) {
         monitor.startTask("Deleting \"" + dir.getPath() + "\"", 1);
         // A dir that is missing or is a regular file is skipped without a message, yet its unit
         // of work is still reported.
         if (dir.exists() && dir.isDirectory()) {
            log("Deleting: \"" + dir.getPath() + "\".", verbosity_level);
            deleteDir(new SubProgressMonitor(monitor, 1), dir);
         }
         monitor.worked(1d);
      }

      Iterator<FileSet> fileset_iter = filesets.iterator();
      while (fileset_iter.hasNext()) {
         FileSet fileset = fileset_iter.next();

         try {
            DirectoryScanner scanner = fileset.getDirectoryScanner();
            String[]         files = scanner.getIncludedFiles();
            String[]         dirs = scanner.getIncludedDirs();

            // Each file set gets one unit of the parent monitor, split by deleteFiles across its
            // files and directories.
            deleteFiles(new SubProgressMonitor(monitor, 1), scanner.getBaseDir(), files, dirs);
         }
         catch (InstallException e) {
            if (fail_on_error) {
               throw e;
            }
            else {
               log("Error deleting files using a file set.", 4);
            }
         }
      }
   }
   

    public File getDir() {
        if (dirname == null) {
            return (null);
        }
        // Properties are expanded before normalizing, and the result is also cached in dir.
        return dir = FileHelper.getInstance().normalize(replaceProperties(dirname));
    }
    
    
	/**
	 * Normalizes 'filename' portion of the path.
	 * 
	 * @return the normalized file.
	 */
	@Override
    public File getFile() {
		if (filename == null) {
			return null;
		}
	    
		return file = FileHelper.getInstance().normalize(replaceProperties(filename));
	}

	
	// Documentation Inherited
	@Override
	public void init() throws InstallException {
		// At least one target is required: a file, a dir or a file set.
		if (filename == null && dirname == null && filesets.size() == 0) {
			throw new InstallException(this, "No \"file\" or \"dir\" attribute, or \"fileset\" element specified.", 1);
		}
		// quiet suppresses errors while failonerror turns them into exceptions, so the two can't
		// both be on.
		if (quiet && fail_on_error) {
			throw new InstallException(this, "Attributes \"quiet\" and \"failonerror\" cannot both be set to\"true\".", 1);
		}
	}
    

    /**
     * Delete the file on exit instead of now.
     * 
     * @param delete_on_exit
     *        true to delete on exit; false otherwise. 
     */
    public void setDeleteOnExit(boolean delete_on_exit) {
        this.delete_on_exit = delete_on_exit;
    }

    
	/**
	 * Sets the directory name.
	 * 
	 * @param dirname the directory name.
	 */
	public void setDir(String dirname) {
		this.dirname = dirname;
	}
    

    /**
     * Sets whether to fail the install instead of issuing a warning.
     * 
     * @param fail_on_error
     *        a warning is logged when set to false.
     */
    public void setFailOnError(boolean fail_on_error) {
        this.fail_on_error = fail_on_error;
    }
    

    /**
     * Sets the filename.
     * 
     * @param filename the filename.
     */
    @Override
    public void setFile(String filename) {
        this.filename = filename;
    }
    

    /**
     * Includes empty directories.
     * 
     * @param include_empty_dirs
     *        true to add empty directories; false otherwise.
     */
    @Override
    public void setIncludeEmptyDirs(boolean include_empty_dirs) {
        this.include_empty_dirs = include_empty_dirs;
    }


    /**
     * Sets whether to supress errors.
     * 
     * @param quiet
     *        true to supress warnings/errors; false otherwise. By default this
     *        value is set to false for Delete.
     */
    public void setQuiet(boolean quiet) {
    	this.quiet = quiet;
    }
    
    
	/**
	 * Enables verbose output.
	 * 
	 * @param verbose true to enable verbose output; false otherwise.
	 */
	public void setVerbose(boolean verbose) {
		if (verbose) {
			// Per-item messages in delete, deleteDir and deleteFiles use this level, and so does
			// the directory branch of execute.
			verbosity_level = 5;
		}
		else {
			verbosity_level = 4;
		}
	}

	
	/**
	 * Deletes a file.
	 * 
	 * @param file the file to delete.
	 */
	protected boolean delete(File file) {
        // Marked files count as deleted, so callers never take their failure branch for them.
        if (delete_on_exit) {
            log("File \"" + file.getPath() + "\" has been " +
                    "marked for delete on exit.", verbosity_level);
            file.deleteOnExit();
            return true;
        }
		else {
		    if (!file.delete()) {
		        return false;
		    }
		}
		
		return true;
	}
	
	
   /**
     * Deletes a directory.
     * 
     * @param dir the directory to delete.
     */
    protected void deleteDir(IProgressMonitor monitor, File dir) {
        // list returns null for a non-directory or an I/O error; both are treated as an empty
        // directory, leaving only the final delete.
        String[] list = dir.list();
        if (list == null) {
            list = new String[0];
        }

        // One unit per entry plus one for the directory itself; e.g. two files and one
        // subdirectory give 4.
        monitor.startTask("Deleting directory: \"" + dir.getPath() + "\"", list.length + 1);
        
        for (int i = 0; i < list.length; i++) {
            String filename = list[i];
            File file = new File(dir, filename);
            if (file.isDirectory()) {
                // Recursion removes a subdirectory's contents before the subdirectory itself,
                // since File.delete fails on a non-empty directory.
                deleteDir(new SubProgressMonitor(monitor, 1), file);
                monitor.worked(1);
            }
            else {
                log("Deleting: \"" + file.getPath() + "\".", verbosity_level);
                monitor.subTask("Deleting file: \"" + file.getPath() + "\"");

                // A file that can't be removed either throws or is logged by the rules above, and
                // when logged the loop goes on with the next entry.
                if (!delete(file)) {
                    String message = "Unable to delete directory \"" + file.getPath() + "\".";
                    if (fail_on_error) {
                        throw new InstallException(this, message, 1);
                    }
                    else if(quiet) {
                        log(message, 4);
                    }
                    else {
                        log(message, 2);
                    }
                }
                monitor.worked(1);
            }
        }

        log("Deleting: \"" + dir.getPath() + "\".", verbosity_level);
        
        // The directory comes last. Under delete_on_exit the same order holds at exit, because the
        // JVM deletes registered files in reverse order of registration, so children go before
        // their parent.
        if (!delete(dir)) {
            String message = "Unable to delete directory \"" + dir.getPath() + "\".";
            if (fail_on_error) {
                throw new InstallException(this, message, 1);
            }
            else if(quiet) {
                log(message, 4);
            }
            else {
                log(message, 2);
            }
        }
        monitor.worked(1);
        
        monitor.done();
    }

    
    
    protected void deleteFiles(IProgressMonitor monitor, File dir, String[] files, String[] dirs) {
        if (files.length > 0) {
            log("Deleting " + files.length + " file(s) from \"" + dir.getPath() + "\".");
        }
        
        // Total work counts directories too, though their units are reported only in the
        // include_empty_dirs branch.
        monitor.startTask("", files.length + dirs.length);
        
        for (int i = 0; i < files.length; i++) {
            File current_file = new File(dir, files[i]);

            log("Deleting: \"" + current_file.getPath() + "\".", verbosity_level);
            monitor.subTask("Deleting \"" + current_file.getPath() + "\"");
            
            if (!delete(current_file)) {
                String message = "Unable to delete file \"" + current_file.getPath() + "\".";
                if (fail_on_error) {
                    throw new InstallException(this, message, 1);
                }
                else if(quiet) {
                    log(message, 4);
                }
                else {
                    log(message, 2);
                }
            }
            monitor.worked(1);
        }

        // Directories are touched only when include_empty_dirs is set, and only those that are
        // empty or can't be listed at that moment.
        if (dirs.length > 0 && include_empty_dirs) {
            // Work from the end of the string backwards
            for (int i = dirs.length - 1; i >= 0; i--) {
                // If the scanner lists a parent before its children, going backwards reaches the
                // children first, so a parent emptied by their removal is still deleted.
                File current_dir = new File(dir, dirs[i]);

                String[] current_dir_files = current_dir.list();
                if (current_dir_files == null || current_dir_files.length == 0) {
                    log("Deleting: \"" + current_dir.getPath() + "\".", verbosity_level);
                    monitor.subTask("Deleting \"" + current_dir.getPath() + "\"");

                    if (!delete(current_dir)) {
                        String message = "Unable to delete directory \"" + current_dir.getPath() + "\".";
                        if (fail_on_error) {
                            throw new InstallException(this, message, 1);
                        }
                        else if(quiet) {
                            log(message, 4);
                        }
                        else {
                            log(message, 2);
                        }
                    }
                }
                monitor.worked(1);
            }
       }

        monitor.done();
    }
}
