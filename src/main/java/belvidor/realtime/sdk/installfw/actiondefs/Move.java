/*
 * Moves files and directories by renaming where it can and by copying and then deleting where it
 * cannot. In init, a single source directory is recorded in complete_dir_map as a whole-directory
 * move; every other case falls back to Copy's setup. performFileOperations first tries to rename
 * each whole directory, and when that fails it scans the directory's contents. Each mapped source
 * file is then copied to all its destinations except the last, which receives the moved file. When
 * empty directories are included, missing destination directories are created and source trees
 * that hold no files are removed.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DirectoryScanner;
import belvidor.realtime.sdk.installfw.typedefs.FileSet;
import belvidor.realtime.sdk.installfw.typedefs.FilterSet;
import belvidor.realtime.sdk.installfw.typedefs.FilterSetCollection;

public class Move extends Copy
{
  /**
   * Creates a move action that overwrites existing files by default
   */
  public Move()
  {
    // This is set in the constructor, so the overwrite attribute from a script can still turn it
    // off later.
    setOverwrite(true);
  }

  public void init() throws InstallException
  {
    // A directory given as the source is handled as one unit, which needs exactly one of to_file
    // or to_dir.
    if (filename != null && getFile().isDirectory())
    {
      // This rejects both destinations set and neither set.
      if ((to_filename != null && to_dirname != null) || (to_filename == null && to_dirname == null))
      {
        throw new InstallException(this, "Only one of the \"to_file\" or \"to_dir\" may be set.",
            1);
      }

      if (to_filename == null)
      {
        // With to_dir the directory keeps its name: moving /a/lib with to_dir /b gives /b/lib.
        to_file = new File(to_dirname, getFile().getName());

        complete_dir_map.put(getFile(), to_file);
      }

      if (to_dirname == null)
      {
        // With to_file the directory is renamed to that exact path, and to_dir becomes its parent.
        to_file = getToFile();
        to_dir = to_file.getParentFile();

        complete_dir_map.put(getFile(), to_file);
      }

      // The source field is cleared once the directory move is recorded in complete_dir_map.
      file = null;
    }
    else
    {
      super.init();
    }
  }

  protected void copyFile(IProgressMonitor monitor, File source_file, File destination_file, boolean filtering,
      boolean overwrite)
  {
    try
    {
      log("Copying: \"" + source_file.getPath() + "\" -> \"" + destination_file.getPath() + "\"", 4);

      // Every configured filter set is applied to the copy. The overwrite field is passed in, not
      // the parameter, and the filtering parameter is not read.
      FilterSetCollection filter_collection = new FilterSetCollection(getProject());
      Iterator<FilterSet> filterset_iter = filtersets.iterator();
      while (filterset_iter.hasNext())
      {
        filter_collection.addFilterSet(filterset_iter.next());
      }

      FileHelper.getInstance().copyFile(monitor, source_file, destination_file, filter_collection, this.overwrite,
          preserve_last_modified);
    }
    catch (IOException e)
    {
      throw new InstallException(this, "Error occurred while copying file \"" + source_file.getPath() + "\" to \""
          + to_dir.getPath() + "\".", 1, e);
    }
  }

  /**
   * Moves the specified file
   *
   * @param monitor The monitor
   * @param source_file The source file
   * @param destination_file The destination file
   * @param filtering
   * @param overwrite
   */
  protected void moveFile(IProgressMonitor monitor, File source_file, File destination_file, boolean filtering,
      boolean overwrite)
  {
    boolean moved = false;

    // Each move counts as a single unit on its sub-monitor, whether it is renamed or copied.
    monitor.startTask("Moving \"" + source_file.getPath() + "\"", 1);

    try
    {
      log("Renaming: \"" + source_file.getPath() + "\" -> \"" + destination_file.getPath() + "\"", 4);

      moved = renameFile(source_file, destination_file, filtering, overwrite);
    }
    catch (IOException e)
    {
      throw new InstallException(this, "Error occurred while renaming file from \"" + source_file.getPath()
          + "\" to \"" + to_dir.getPath() + "\".", 1, e);
    }

    // The rename did not happen, for example because filters are set, so the file is copied and
    // the source is deleted only after the copy returns.
    if (!moved)
    {
      copyFile(monitor, source_file, destination_file, filtering, overwrite);

      // If the delete fails the copy stays at the destination, and the source is left in place as
      // well.
      if (!source_file.delete())
      {
        throw new InstallException(this, "Unable to delete file \"" + source_file.getPath() + "\"",
            1);
      }
    }

    monitor.done();
  }

  protected void performFileOperations(IProgressMonitor monitor)
  {
    String progress = getProgress();
    if (progress == null)
    {
      progress = "Moving file(s) ...";
    }

    monitor.setTaskName(progress);
    // The total is one unit per mapped source file plus one per whole-directory move, counted
    // before any fallback scan.
    monitor.startTask("", file_map.size() + complete_dir_map.size());

    if (complete_dir_map.size() > 0)
    {
      Iterator<File> dir_iter = complete_dir_map.keySet().iterator();

      while (dir_iter.hasNext())
      {
        File source_dir = dir_iter.next();
        File destination_dir = complete_dir_map.get(source_dir);

        boolean renamed = false;

        try
        {
          /* Try to rename the whole directory first */
          log("Renaming directory: \"" + source_dir.getPath() + "\" -> \"" + destination_dir.getPath() + "\".",
              4);

          // Renaming the whole directory avoids walking its contents when the platform allows it.
          renamed = renameFile(source_dir, destination_dir, filtering, overwrite);
        }
        catch (IOException e)
        {
          throw new InstallException(this, "Error occurred while renaming directory \"" + source_dir.getPath()
              + "\" to \"" + destination_dir.getPath() + "\".", 1, e);
        }

        if (!renamed)
        {
          // A fallback file set rooted at the source directory is registered, and its included
          // directories and files are passed to scan against the destination directory.
          FileSet fileset = new FileSet();
          fileset.setProject(getProject());
          fileset.setDir(source_dir.getPath());

          addFileSet(fileset);

          DirectoryScanner scanner = fileset.getDirectoryScanner();

          String[] source_dirs = scanner.getIncludedDirs();
          String[] source_files = scanner.getIncludedFiles();

          scan(source_dir, destination_dir, source_dirs, source_files);
        }
      }
    }

    int count = file_map.size();
    if (count > 0)
    {
      /* Copy to every destination but the last, which receives the moved file */
      log("Moving " + count + " file(s) to \"" + to_dir.getPath() + "\".");

      Iterator<String> source_file_iter = file_map.keySet().iterator();
      while (source_file_iter.hasNext())
      {
        String source_filename = source_file_iter.next();
        File source_file = new File(source_filename);
        boolean self_move = false;
        // Sources that no longer exist are skipped without an error.
        if (source_file.exists())
        {
          String[] destination_files = file_map.get(source_filename);
          for (int i = 0; i < destination_files.length; i++)
          {
            String destination_filename = destination_files[i];

            // A destination equal to the source is not copied, and self_move is set so the source
            // is never moved away.
            if (source_filename.equals(destination_filename))
            {
              log("Skipping self-move of \"" + source_filename + "\".", 4);
              self_move = true;
            }
            else
            {
              File destination_file = new File(destination_filename);

              SubProgressMonitor sub_monitor = new SubProgressMonitor(monitor, 1);

              // Only the last destination takes the move, so the earlier ones can still copy from
              // the source. Destinations [x, y, z] copy to x and y, then move to z. If an earlier
              // destination was the source itself, z is copied instead.
              if (i + 1 == destination_files.length && !self_move)
              {
                moveFile(sub_monitor, source_file, destination_file, filtering, overwrite);
              }
              else
              {
                copyFile(sub_monitor, source_file, destination_file, filtering, overwrite);
              }

              sub_monitor.done();
            }
          }
        }
      }
    }

    if (include_empty_dirs)
    {
      Iterator<String> dir_iter = dir_map.keySet().iterator();
      while (dir_iter.hasNext())
      {
        String source_dirname = dir_iter.next();
        String[] destination_dirs = dir_map.get(source_dirname);
        boolean self_move = false;
        for (int i = 0; i < destination_dirs.length; i++)
        {
          String destination_dirname = destination_dirs[i];

          if (source_dirname.equals(destination_dirname))
          {
            log("Skipping self-move of \"" + source_dirname + "\".", 4);
            self_move = true;
          }
          else
          {
            File destination_dir = new File(destination_dirname);
            if (!destination_dir.exists())
            {
              // A failure to create a directory is logged at level 1 and does not stop the move.
              if (!destination_dir.mkdirs())
              {
                log("Unable to create directory \"" + destination_dir.getAbsolutePath() + "\".", 1);
              }
            }
          }
        }

        File source_dir = new File(source_dirname);
        // The source tree is removed only if it holds nothing but directories and was not one of
        // its own destinations.
        if (!self_move && canDelete(source_dir))
        {
          deleteDir(source_dir);
        }
      }
    }
  }

  /**
   * Determines whether or not the directory can be deleted
   *
   * @param directory The directory to delete
   * @return true if the directory can be deleted, false otherwise
   */
  protected boolean canDelete(File directory)
  {
    // A null listing, such as for a path that is not a directory, returns false. An empty
    // directory returns true, and a tree returns true only when every entry is a directory that
    // can itself be deleted.
    String[] list = directory.list();
    if (list == null)
    {
      return false;
    }

    for (int i = 0; i < list.length; i++)
    {
      String filename = list[i];
      File file = new File(directory, filename);

      if (!file.isDirectory())
      {
        return false;
      }

      if (!canDelete(file))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Deletes the directory
   *
   * @param directory The directory to delete
   */
  protected void deleteDir(File directory)
  {
    // In this form any file found inside the tree throws instead of being deleted.
    deleteDir(directory, false);
  }

  /**
   * Deletes the directory
   *
   * @param directory The directory to delete
   * @param delete_files Whether or not to delete files
   */
  protected void deleteDir(File directory, boolean delete_files)
  {
    String[] list = directory.list();
    if (list == null)
    {
      return;
    }

    for (int i = 0; i < list.length; i++)
    {
      String filename = list[i];
      File file = new File(directory, filename);

      if (file.isDirectory())
      {
        // Subdirectories go through the one-argument form, so files nested in them throw even when
        // delete_files is true.
        deleteDir(file);
      }
      else
      {
        if (delete_files)
        {
          if (!file.delete())
          {
            throw new InstallException(this, "Unable to delete file \"" + file.getPath() + "\"", 2);
          }

          continue;
        }

        throw new InstallException(this, "Unable to delete directory \"" + directory.getPath()
            + "\" as it contains file \"" + file.getPath() + "\".", 1);
      }
    }

    log("Deleting directory \"" + directory.getPath() + "\"", 4);

    // The directory is deleted last, once everything inside it is gone, because a directory with
    // entries cannot be deleted.
    if (!directory.delete())
    {
      throw new InstallException(this, "Unable to delete directory \"" + directory.getPath() + "\".",
          1);
    }
  }

  /**
   * Renames the file
   *
   * @param source_file The source file
   * @param destination_file The destination file
   * @param filtering Whether or not to filter
   * @param overwrite Whether or not to overwrite
   * @return true if the file operation is successful, false otherwise
   * @throws IOException Thrown if there is an I/O error during the operation
   */
  protected boolean renameFile(File source_file, File destination_file, boolean filtering, boolean overwrite)
      throws IOException
  {
    boolean renamed = false;

    // A rename is tried only when no filter sets are configured and either the filtering field is
    // off or the destination is a directory; otherwise false is returned and the caller copies.
    // The filtering and overwrite parameters are not read.
    if (getFilterSets().size() == 0 && (!this.filtering || destination_file.isDirectory()))
    {
      File parent = destination_file.getParentFile();
      if (parent != null && !parent.exists())
      {
        // The result of mkdirs is not checked; if it fails, the rename below returns false and the
        // caller copies instead.
        parent.mkdirs();
      }

      // An existing regular file at the destination is deleted first, since File.renameTo may fail
      // when the target exists on some platforms.
      if (destination_file.isFile() && !destination_file.delete())
      {
        throw new InstallException("Unable to remove existing file \"" + destination_file.getPath() + "\".",
            1);
      }

      // renameTo returns false rather than throwing, for example across file systems, and that
      // false is what triggers the copy fallback.
      renamed = source_file.renameTo(destination_file);
    }

    return renamed;
  }
}
