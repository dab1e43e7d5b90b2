/*
 * Reads a text file of classpath entries, one per line, and turns it into an ordered array of
 * canonical files. A line starting with #include pulls in another such file at that point,
 * recursively, and relative paths are taken from the including file's directory. The file_includes
 * map records which files each parsed file included, and references walks that map to reject
 * include cycles. The main method prints the result joined with the platform path separator.
 */
package belvidor.realtime.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ClassPathFile {

    private File             classpath_file;
    private File[]           classpath_entries;
    /**
     * Maps each canonical file parsed so far to the set of canonical files it included; the map
     * belongs to one instance, so cycle checks cover only the current parse.
     */
    private HashMap          file_includes = new HashMap();

    public ClassPathFile(File file) throws IOException {

	    this.classpath_file = file;
	    // Parsing starts from the canonical path, so the keys in file_includes match the canonical
	    // files later compared against them.
	    classpath_entries = (File[]) parseClasspathFile(file.getCanonicalFile()).toArray(new File[0]);
	}
    
    public File getFile() {
        return classpath_file;
    }
    
    public File[] getClassPathEntries() {
        return classpath_entries;
    }

    private List parseClasspathFile(File cpf) throws IOException {
        File cpf_dir = cpf.getParentFile();
        
        // read each line
        // if include then read to another classpath object
        // else validate and store
        
        List result = new ArrayList();
        
        // The set is registered before any line is read, so nested parses already see this file as
        // a source.
        HashSet local_includes = (HashSet) file_includes.get(cpf);
        if (local_includes == null) {
            local_includes = new HashSet();
            file_includes.put(cpf, local_includes);
        }
		
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(cpf)));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.startsWith("#include")) {
                // The include path is everything after the first space, trimmed.
                String pathname = line.substring(line.indexOf(' ')).trim();
                File other_cpf = new File(pathname);
                if (other_cpf.isAbsolute()) {
                    other_cpf = other_cpf.getCanonicalFile();
                } else {
                    other_cpf = new File(cpf_dir, pathname).getCanonicalFile();
                }
                // Example: A includes B and B includes A. While B is parsed, references(A, B)
                // finds B in A's set and throws. A diamond, where two files each include the same
                // third file, is not a cycle; that file's entries are simply added twice.
                if (references(other_cpf, cpf)) {
                    throw new RuntimeException("Cycle detected between [" + other_cpf + "] and [" + cpf + "]");
                } else {
                    local_includes.add(other_cpf);
                }
                List other = parseClasspathFile(other_cpf);
                result.addAll(other);
            } else {
                // Each backslash is doubled before the entry is built.
                line = line.replaceAll("\\\\", "\\\\\\\\");
                File entry = new File(line);
                // Relative entries resolve against the classpath file's directory, not the working
                // directory, so an empty line yields that directory itself.
                if (!entry.isAbsolute()) {
                    entry = new File(cpf_dir, line);
                }
                result.add(entry.getCanonicalFile());
            }
        }
    
        in.close();
        return result;
    }

    /**
     * Depth-first search that returns true if target is included by source directly or through any
     * chain of recorded includes.
     */
    private boolean references(File source, File target) {
        HashSet includes = (HashSet) file_includes.get(source);
        if (includes == null) {
            return false;
        }
        else {
            if (includes.contains(target)) {
                return true;
            }
            else {
                Iterator entries = includes.iterator();
                while (entries.hasNext()) {
                    File include = (File) entries.next();
                    if (references(include, target)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }
    
    public static void main(String[] args) {
        if (args == null || args.length == 0) {
            System.out.println("Usage: ClassPathFile <classpathfilename>");
            System.out.println("  Prints out the classpath for this platform constructed using the");
            System.out.println("  specified classpath file.");
            System.exit(0);
        }

        try {
            File[] list = new ClassPathFile(new File(args[0])).getClassPathEntries();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < list.length; i++) {
                sb.append(list[i].getPath());
                // No separator follows the last entry.
                if (i < list.length-1) sb.append(File.pathSeparatorChar);
            }
            System.out.println(sb);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

}
