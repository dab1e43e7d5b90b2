package belvidor.realtime.reserved.installfw.actiondefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.installfw.actiondefs.AAction;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * This action is used to update a classpath file, which lists one path per line. This action takes
 * a <code>file</code> attribute which specifies a classpath text file to be backed up and updated.
 * Either a <code>backupfile</code> or <code>restorefile</code> attribute
 * must be specified. When <code>backupfile</code> attribute is specified, unless a <code>path</code> with matching path is found, new paths will be added
 * to the updated classpath file and removed from the backup file. Existing paths will be added to the
 * backup file and removed from the updated classpath file. When <code>restorefile</code> is specified,
 * paths found in backup file will be reinstated to the updated file unless paths with matching name found,
 * precedence is given to new paths. Also paths that are marked to be removed will not be added to updated file.
 */
public class UpdateClasspathFile extends AAction
{
    /**
     * Suffix used for temporary files.
     */
    public static final String TEMP_EXTENSION = ".updated";
    
    /**
     * Path to classpath file.
     */
    protected String classpathfile = null;
    
    /**
     * Backup file name of an existing updated classpath file. 
     */
    protected String classpathfile_backup = null;
    
    /**
     * Backup file name of an existing updated classpath file to be restored.
     */
    protected String classpathfile_restore = null;
    
    /**
     * List of paths to update (backup) in classpath file.
     */
    private ArrayList<Classpath> updated_paths = new ArrayList<Classpath>();
    
    /**
     * Prefix for add backup action.
     */
    private static final String RESTORE_ACTION_PREFIX_ADD = "ADD:";

    /**
     * Prefix for remove backup action.
     */
    private static final String RESTORE_ACTION_PREFIX_REMOVE = "REMOVE:";

    /*
    * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#init()
    */
    public void init() throws InstallException
    {
        if ( classpathfile == null )
            throw new AttributeNotSetException( this,"file" );
        
        // Uses the non-short-circuit &, which gives the same result here because both operands are
        // plain null checks. Exactly one of backupfile and restorefile must be set.
        if ( classpathfile_backup == null & classpathfile_restore == null)
            throw new InstallException( this,"Either \"backupfile\" or \"restorefile\" attribute must be specified.",1 );
        
        if ( classpathfile_backup != null & classpathfile_restore != null)
            throw new InstallException( this,"Either \"backupfile\" or \"restorefile\" attribute must be specified, not both.",1 );

        // Only backup requires paths. Restore takes everything it needs from the backup file.
        if ( classpathfile_backup != null  && updated_paths.size() == 0)
            throw new InstallException( this,"At least one \"path\" must be specified for an update operation.",1 );
    }

    /*
     * @see belvidor.realtime.sdk.installfw.actiondefs.IAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
     */
    public void execute( IProgressMonitor monitor ) throws InstallException
    {
        if ( getBackupFile() != null )
        {
            // Back up and update of classpath is required.
            backupClasspathFile();
        }
        else if ( getRestoreFile() != null  )
        {
            // Restore is required.
            restoreClasspathFile();
        }
    }

    /**
     * Adds a path to update.
     * 
     * @param path <code>Classpath</code> class path.
     */
    public void addClasspath( UpdateClasspathFile.Classpath path )
    {
        updated_paths.add( path );
    }

    /**
     * Returns the fully qualified name of the file.
     * 
     * @return String file name with path information.
     */
    public String getFile()
    {
        if ( classpathfile == null )
            return null;

        return replaceProperties( classpathfile );
    }

    /**
     * Sets the file to modify.
     * 
     * @param classpathfile <code>String</code> the name of the file
     */
    public void setFile( String classpathfile )
    {
        this.classpathfile = classpathfile;
    }
    
    /**
     * Returns the fully qualified name of the backup file.
     * 
     * @return String file name with path information.
     */
    public String getBackupFile()
    {
        if ( classpathfile_backup == null )
            return null;

        return replaceProperties( classpathfile_backup );
    }
    
    /**
     * Sets backup filename.
     * 
     * @param backup_classpathfile backup filename.
     */
    public void setBackupFile( String backup_classpathfile )
    {
        this.classpathfile_backup = backup_classpathfile;
    }
    
    /**
     * Returns the fully qualified name of the file to restore.
     * 
     * @return String file name with path information.
     */
    public String getRestoreFile()
    {
        if ( classpathfile_restore == null )
            return null;

        return replaceProperties( classpathfile_restore );
    }
    
    /**
     * Sets restore filename.
     * 
     * @param classpathfile_restore restore filename.
     */
    public void setRestoreFile( String classpathfile_restore )
    {
        this.classpathfile_restore = classpathfile_restore;
    }
  
    /**
     * Action implementation updates the classpath file and outputs a backup file with the
     * changes that were made.
     * 
     * @throws InstallException default install action exception
     */
    private void backupClasspathFile() throws InstallException
    {
        // Returns null only when the file attribute is null, which init already rejects. A missing
        // classpath file gives an empty iterator rather than null.
        APathsIterator classpath_iter = getIteratorImpl( getFile() );
        File classpath_file = FileHelper.getInstance().normalize( getFile() + TEMP_EXTENSION );
        File classpath_file_backup = FileHelper.getInstance().normalize( getBackupFile() );

        try
        {
            boolean created_dirs = createDirs( classpath_file );
            boolean created_backup_dirs = createDirs( classpath_file_backup );
            
            // The output is opened in overwrite mode. A .updated file left over from an earlier
            // failed run has its old content discarded.
            PrintStream ps_file = new PrintStream( new FileOutputStream( classpath_file,false ) );
            // The backup file is also opened for append, so running backup more than once adds
            // more ADD:/REMOVE: lines to the same file.
            PrintStream ps_backup = new PrintStream( new FileOutputStream( classpath_file_backup,true ) );

            updateClasspathFile( classpath_iter,ps_file,ps_backup );
            
            ps_file.close();
            ps_backup.close();
            
            // An output file with nothing written to it is deleted. This means an original
            // classpath file that was empty, or missing with no paths added, is not replaced
            // below.
            cleanUp( classpath_file,created_dirs );
            cleanUp( classpath_file_backup,created_backup_dirs );
        }
        catch (Exception e)
        {
            throw new InstallException( this,"Unable to update classpath file.",1,e );
        }

        // Delete the old classpath file and replace it with the
        // newly created classpath file.
        if ( classpath_file.exists() )
        {
            File original_file = FileHelper.getInstance().normalize( getFile() );
            
            // The return values of delete and renameTo are not checked. If the rename fails, the
            // original file is already gone.
            original_file.delete();
            classpath_file.renameTo( original_file );
        }
    }
    
    /**
     * This method will delete the file if nothing is
     * written to it. Also it will delete the parent directory
     * of the file if it was created.
     */
    
    private void cleanUp( File output_file, boolean created )
    {
        File output_file_parent = output_file.getParentFile();
        
        if ( output_file.length() == 0)
        {
            output_file.delete();
            if ( created )
                output_file_parent.delete();
        }
    }
    
    private boolean createDirs( File output_file )
    {
        if (output_file == null)
            return false;
        
        File output_file_parent = output_file.getParentFile();

        if ( output_file_parent != null && output_file_parent.exists() == false )
        {
            output_file_parent.mkdirs();
            return true;
        }
        
        return false;
    }


    
    /**
     * Returns an iterator over the paths of a classpath file.
     * 
     * @return instance of <i>ClasspathFileIterator</i>
     * @throws InstallException default install action exception
     */
    private APathsIterator getIteratorImpl( String filename ) throws InstallException
    {
        try
        {
            if ( filename == null )
                return null;
            
            return new ClasspathFileIterator( filename );
        }
        catch ( Exception ex )
        {
            throw new InstallException( this,"Unable to update classpath file \"" + filename + "\"",1,ex );
        }
    }
    
    /**
     * Returns an iterator over the paths of a backup classpath file.
     * 
     * @return instance of <i>BackupClasspathFileIterator</i>
     * @throws InstallException default install action exception
     */
    private APathsIterator getBackupIteratorImpl( String filename ) throws InstallException
    {
        try
        {
            if ( filename == null )
                return null;
            
            return new BackupClasspathFileIterator( filename );
        }
        catch ( Exception ex )
        {
            throw new InstallException( this,"Unable to update classpath file \"" + filename + "\"",1,ex );
        }
    }
    
    /**
     * Attempts to restore classpath file to its state before installation updated.
     * Called when restore option is specified.
     * @throws InstallException
     */
    private void restoreClasspathFile() throws InstallException
    {
        APathsIterator prop_iter = getIteratorImpl( getFile() );
        APathsIterator backup_iter = getBackupIteratorImpl( getRestoreFile() );
        // When nothing remains, the temp file is deleted by cleanUp.
        File classpath_file = FileHelper.getInstance().normalize( getFile() + TEMP_EXTENSION );

        try
        {
            PrintStream ps_file = new PrintStream( new FileOutputStream( classpath_file,false ) );
            restoreClasspathFile( prop_iter,backup_iter,ps_file);
            ps_file.close();
            // false is passed because restore never creates directories, so cleanUp must not
            // remove the parent folder.
            cleanUp( classpath_file, false );
        }
        catch (Exception e)
        {
            throw new InstallException( this,"Unable to update classpath file.",1,e );
        }

        // Delete the old classpath file and replace it with the
        // newly created classpath file, if any.
        
        File original_file = FileHelper.getInstance().normalize( getFile() );

        // Unlike backup, the original is deleted even when the temp file was emptied. When every
        // path is removed, the classpath file ends up gone rather than empty.
        original_file.delete();
        
        if ( classpath_file.exists() )
        {
            classpath_file.renameTo( original_file );
        }
    }
    
    /**
     * Actual implementation of restoring paths from a backup classpath file.
     * 
     * @param path_iter  Paths iterator of the classpath file to update.
     * @param backup_iter Paths iterator of the backup classpath file.
     * @param ps PrintStream to modified classpath file.
     */
    private void restoreClasspathFile( APathsIterator path_iter,APathsIterator backup_iter,PrintStream ps)
    {
        Classpath current_path;
        getProject().log(this, "Restoring classpath file \"" + path_iter.getFileName()  + "\" .", 3);
        // A LinkedHashMap keeps the backup order for the entries appended at the end. A repeated
        // path keeps its first position but takes the last line's remove flag.
        Map<String, Classpath> backup_classpath_map = new LinkedHashMap<String, Classpath>();
        
        while( backup_iter.hasNext() )
        {
            Classpath backup_path = backup_iter.next();
            
            backup_classpath_map.put( backup_path.getPath(), backup_path );
        }

        while( path_iter.hasNext() )
        {
            current_path = path_iter.next();
            Classpath backup_path = backup_classpath_map.get( current_path.getPath() );
            
            // A current path that also appears in the backup is dropped if the backup marks it
            // REMOVE:, and is otherwise kept in its current position, so the backup never adds a
            // duplicate line.
            if ( backup_path != null )
            {
                if ( backup_path.shouldRemove() == false )
                    ps.println( current_path.toString());
                    
                backup_classpath_map.remove( current_path.getPath() );
            }
            else
                ps.println( current_path.toString());
        }
        
        // Backup entries that did not match any current path are appended. These are the ADD:
        // lines for paths the update removed.
        Collection<Classpath> backup_paths = backup_classpath_map.values();
        
        Iterator<Classpath> backup_paths_iter = backup_paths.iterator();

        while( backup_paths_iter.hasNext() )
        {
            Classpath backup_classpath = backup_paths_iter.next();
            
            if ( backup_classpath.shouldRemove() == false )
                ps.println( backup_classpath.toString());
        }

        getProject().log(this, "Successfully restored classpath file \"" + path_iter.getFileName()  + "\".", 3);
    }

   
    /**
     * Actual implementation of modifying paths in a classpath file.
     * 
     * @param path_iter Paths iterator of the classpath file to update
     * @param ps PrintStream to new classpath file
     * @param ps_backup PrintStream to backup file
     */
    private void updateClasspathFile( APathsIterator path_iter, PrintStream ps, PrintStream ps_backup )
    {
        getProject().log(this, "Updating classpath file \"" + path_iter.getFileName()  + "\".", 3);
        // Keyed by the resolved path, so the match with file lines is exact string equality after
        // normalisation. A later <path> with the same value replaces an earlier one.
        Map<String, Classpath> updated_classpath_map = new LinkedHashMap<String, Classpath>();
        Iterator<Classpath> updated_path_iter = updated_paths.iterator();
        
        while ( updated_path_iter.hasNext() )
        {
            Classpath updated_path = updated_path_iter.next();
            
            updated_classpath_map.put( updated_path.getPath(), updated_path );
        }

        while( path_iter.hasNext() )
        {
            Classpath original_path = path_iter.next();
            Classpath updated_path = updated_classpath_map.get( original_path.getPath() );
            
            if ( updated_path != null )
            {
                // Removing an existing path writes ADD: to the backup so a restore puts it back.
                // Keeping an existing path rewrites it in place and records nothing.
                if ( updated_path.shouldRemove() )
                    ps_backup.println( RESTORE_ACTION_PREFIX_ADD + original_path.toString());
                else
                    ps.println( updated_path.toString());

                // Matched entries are taken out of the map so that only paths new to the file are
                // left for the append loop below.
                updated_classpath_map.remove( original_path.getPath() );
            }
            else
            {
               ps.println( original_path.toString());
            }
        }
        
        Collection<Classpath> updated_paths = updated_classpath_map.values();
        
        updated_path_iter = updated_paths.iterator();
        
        while( updated_path_iter.hasNext() )
        {
            Classpath updated_path = updated_path_iter.next();

            // New paths are appended and recorded as REMOVE: so a restore takes them out again. A
            // removal of a path that is not in the file does nothing.
            if ( updated_path.shouldRemove() == false )
            {
                ps.println( updated_path.toString());
                    
                ps_backup.println( RESTORE_ACTION_PREFIX_REMOVE + updated_path.toString());
            }
        }

        getProject().log(this, "Successfully updated classpath file \"" + path_iter.getFileName()  + "\".", 3);
    }
    
    /**
     * Represents a class path.
     */
    public static class Classpath extends AComponent
    {
        /**
         * Path of a classpath.
         */
        private String path;
        
        /**
         * Should this path be removed from the classpath file.
         */
        private String remove;
        
        /**
         * Is this path loaded from an existing classpath file?
         */
        private boolean loaded_from_file = false;

       public Classpath()
        {
            this( false );
        }

        public Classpath(boolean loaded_from_file)
        {
            this.loaded_from_file = loaded_from_file;
        }
        
        /**
         * Gets the path attribute.
         * 
         * @return <code>String</code> containing the path.
         */
        public String getPath()
        {
            // Paths read from a file are used as written. Only paths from configuration have
            // properties replaced.
            if ( path != null )
            {
                if ( loaded_from_file == false )
                    return replaceProperties( path );
                else
                    return this.path;
            }
            return null;
        }
        
        /**
         * Returns whether classpath should be added or removed for the update/restore.
         * @return <code>true</code> if should be removed from the classpath file.
         * <code>false</code> otherwise.
         */
        public boolean shouldRemove()
        {
            if ( remove != null )
            {
                // Any value other than a case-insensitive "true" after property replacement,
                // including null, means keep the path.
                return Boolean.parseBoolean(replaceProperties( remove ));
            }
            return false;
        }


        /**
         * Sets the path for this classpath.
         * 
         * @param classpath path.
         */
        public void setPath( String classpath )
        {
            if ( classpath != null )
            {
                this.path = Shell.normalizePath( classpath );
            }
        }
        
         /**
         * Sets the action for this classpath update/restore.
         * 
         * @param remove should this classpath be removed.
         */
        public void setRemove( String remove )
        {
            this.remove = remove;
        }
        
         /**
         * {@inheritDoc}
         */
        public boolean equals( Object other )
        {
            if ( ( other != null ) && ( other instanceof Classpath ) )
            {
                Classpath other_property = ( Classpath ) other;
                boolean name_match = false;
                
                if ( this.path != null )
                {
                    // Compares resolved paths, so two entries with different raw text that resolve
                    // to the same path are equal. hashCode is not overridden to match.
                    name_match = getPath().equals( other_property.getPath() );
                }
                else
                {
                    name_match = other_property.getPath() == null;
                }
                
                return name_match;
            }
            return false;
        }
        @Override
        public String toString()
        {
            return getPath();
        }
    }
    
      /**
     * Iterator over a backup classpath file, used for the "<i>restore</i>" action.
     */
    static class BackupClasspathFileIterator extends ClasspathFileIterator
    {
        private BackupClasspathFileIterator()
        {
        }

        public BackupClasspathFileIterator( String file_name ) throws FileNotFoundException,IOException
        {
            super( file_name );
        }
        
        /**
         * Creates a <i>Classpath</i> object from the String line.
         * 
         * @param line String containing path information with an optional restore action prefix
         * @return <i>Classpath</i> created from the String line.
         */
        protected Classpath parseLine( String line)
        {
            Classpath class_path = new Classpath( true );
            String remove = "false";
            
            // A line with no prefix is treated like ADD:, so it is restored.
            if ( line.startsWith( RESTORE_ACTION_PREFIX_ADD ))
            {
                // The line has a restore operation to perform.
                remove = "false";
                line = line.substring( RESTORE_ACTION_PREFIX_ADD.length());
            }
            else if ( line.startsWith( RESTORE_ACTION_PREFIX_REMOVE ))
            {
                // The line has a restore operation to perform.
                remove = "true";
                line = line.substring( RESTORE_ACTION_PREFIX_REMOVE.length());
            }
            
            class_path.setRemove( remove );
            // The path after the prefix is normalised by Shell.normalizePath, which lets it match
            // the entries from the classpath file.
            class_path.setPath( line );
            
            return class_path;
        }
    }
    
    /**
     * Base <code>Iterator</code> over the paths of a file. Iterates over nothing
     * when no paths were loaded.
     */
    protected static abstract class APathsIterator implements Iterator<Classpath>
    {
        /**
         * Path iterator.
         */
        protected Iterator<Classpath> iter;
        
        /**
         * Name of file for which the iterator is created.
         */
        protected String file_name;
        
        public boolean hasNext()
        {
            // iter is null when the file could not be opened, and the iterator then behaves as
            // empty.
            if ( iter == null )
                return false;
            
            return iter.hasNext();
        }

        public Classpath next() 
        {
            if ( iter == null )
                throw new NoSuchElementException();
            
            return iter.next();
        }

        public void remove()
        {
            throw new UnsupportedOperationException();
        }
        
        /**
         * Returns name of file which this iterator represents.
         * @return <code>String</code> file name.
         */
        public String getFileName()
        {
            return file_name;
        }
    }
    
    /**
     * Iterator over the paths of a classpath file, one path per line. Reading stops
     * at the first empty line.
     */
    static class ClasspathFileIterator  extends APathsIterator
    {
        private ClasspathFileIterator()
        {
        }
    
        public ClasspathFileIterator( String file_name ) throws FileNotFoundException,IOException
        {
            File file = FileHelper.getInstance().normalize( file_name );
            this.file_name = file.getAbsolutePath();
            BufferedReader reader = null;
            
            try
            {
                reader = new BufferedReader( new FileReader( file ));
            }
            catch (FileNotFoundException fnf )
            {
                // No classpath file exists. So must be first install and "backup" of this classpath file.
                return;
            }
        
            String line = reader.readLine();
            ArrayList<Classpath> list = new ArrayList<Classpath>();
            
            // Lines after the first blank or whitespace-only line are ignored and are not copied
            // to the rewritten file.
            while ( line != null && line.trim().length() > 0 )
            {
                list.add( parseLine( line ));
                line = reader.readLine();
            }
        
            // close is skipped when readLine throws, and the exception reaches the caller.
            reader.close();
        
            iter = list.iterator();
        }
        
        protected Classpath parseLine( String line)
        {
            Classpath class_path = new Classpath( true );

            class_path.setPath( line );
            
            return class_path;
        }
    }
}
