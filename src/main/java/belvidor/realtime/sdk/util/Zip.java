package belvidor.realtime.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip archive and unpacks one into a directory.
 */
public final class Zip
{
    private Zip()
    {
    }

    /**
     * Packs the given files into a new zip archive. Each file is stored under its path relative to
     * the base directory, e.g. "&lt;base_dir&gt;/metadata.csv" as "metadata.csv"; a file outside the
     * base directory is stored under its own name.
     *
     * @param zip_path the archive to create; an existing one is replaced.
     * @param files    the paths of the files to pack.
     * @param base_dir the directory that the entry names are relative to.
     */
    public static void zip(String zip_path, List<String> files, String base_dir) throws IOException
    {
        // The separator is appended so that a sibling such as "/data2" is not taken to be inside
        // "/data". Canonical paths resolve ".." and links before the comparison. With base
        // "/data", "/data/sub/a.csv" is stored as "sub/a.csv" and "/datax/a.csv" as "a.csv".
        String base_path = new File(base_dir).getCanonicalPath() + File.separator;
        ZipOutputStream zip_stream = new ZipOutputStream(new FileOutputStream(zip_path));
        try
        {
            for (String file_path : files)
            {
                File file = new File(file_path);
                String entry_name = file.getCanonicalPath();
                if (entry_name.startsWith(base_path))
                {
                    entry_name = entry_name.substring(base_path.length());
                }
                else
                {
                    // Two such files with the same name clash, and ZipOutputStream rejects a
                    // duplicate entry name.
                    entry_name = file.getName();
                }
                // Zip entry names use '/' whatever the platform separator is.
                zip_stream.putNextEntry(new ZipEntry(entry_name.replace(File.separatorChar, '/')));
                InputStream in = new FileInputStream(file);
                try
                {
                    copy(in, zip_stream);
                }
                finally
                {
                    in.close();
                }
                zip_stream.closeEntry();
            }
        }
        finally
        {
            // Closing writes the zip central directory; without it the archive cannot be read.
            zip_stream.close();
        }
    }

    /**
     * Unpacks a zip archive into the given directory, which is created if need be. Files that
     * already exist there are overwritten.
     *
     * @param zip_path   the archive to unpack.
     * @param target_dir the directory to unpack into.
     */
    public static void unZip(String zip_path, String target_dir) throws IOException
    {
        String target_path = new File(target_dir).getCanonicalPath();
        // A root directory such as "/" already ends with the separator, so none is added.
        if (!target_path.endsWith(File.separator))
        {
            target_path += File.separator;
        }
        ZipInputStream zip_stream = new ZipInputStream(new FileInputStream(zip_path));
        try
        {
            ZipEntry entry;
            while ((entry = zip_stream.getNextEntry()) != null)
            {
                File file = new File(target_dir, entry.getName());
                String file_path = file.getCanonicalPath();
                // Rejects entries such as "../x" that resolve outside the target directory. The
                // second test admits an entry that resolves to the target directory itself.
                if (!file_path.startsWith(target_path) && !(file_path + File.separator).equals(target_path))
                {
                    throw new IOException("Zip entry is outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                // An entry may come before the entries of its directories, so the parent is
                // created here.
                if (file.getParentFile() != null)
                {
                    file.getParentFile().mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try
                {
                    // ZipInputStream returns -1 at the end of the current entry, so only this
                    // entry is copied.
                    copy(zip_stream, out);
                }
                finally
                {
                    out.close();
                }
            }
        }
        finally
        {
            zip_stream.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, count);
        }
    }
}
