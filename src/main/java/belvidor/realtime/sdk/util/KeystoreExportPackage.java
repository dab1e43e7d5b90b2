/*
 * Loads a keystore export package: read unzips an archive into a working directory, turns each row
 * of metadata.csv into a MetadataEntry of alias, type and subtype, and loads every .csv file there
 * into a CsvFile keyed by its lowercased name. Callers then query or extend the loaded data
 * through getRecord, getHeadings, addRecord and addMetadata, which share the files map and
 * metadata list. write regenerates metadata.csv, rewrites each other CsvFile and zips them with
 * the keystore file into a .kep archive. CsvFile keeps one heading row plus a map from each row's
 * first field to the row, storing null fields as the text "null".
 */
package belvidor.realtime.sdk.util;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeystoreExportPackage {
    public static final String METADATA_FILE = "metadata.csv";
    public static final String KEYSTORE_FILE_NAME = "extracted_keystore.ks";

    public List<MetadataEntry> metadata = new ArrayList<MetadataEntry>();
    public Map<String, CsvFile> files = new HashMap<String, CsvFile>();
    public String working_directory = null;
    
    public KeystoreExportPackage(String working_directory) {
        this.working_directory = working_directory;
    }
    
    public static KeystoreExportPackage read(String path, String working_directory) throws Exception {
        KeystoreExportPackage package_file = new KeystoreExportPackage(working_directory);
        Zip.unZip(path, working_directory);
        CSVReader reader = new CSVReader(new FileReader(working_directory + File.separator + METADATA_FILE));
        List<String[]> metadata_contents = reader.readAll();
        reader.close();
        for(String[] metadata_line : metadata_contents) {
            // Every metadata line becomes an entry, so the file has no heading row; a line with
            // fewer than three fields, or non-integer second or third fields, makes read throw.
            package_file.metadata.add(new MetadataEntry(metadata_line[0], Integer.parseInt(metadata_line[1]), Integer.parseInt(metadata_line[2])));
        }
        
        File working_directory_file = new File(working_directory);
        if(working_directory_file.exists()) {
            File[] files = working_directory_file.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".csv");
                }
            });
            
            // metadata.csv also passes the .csv filter, so it is loaded here as a CsvFile under
            // the key "metadata.csv"; write later skips it by comparing paths.
            for(int l=0; l<files.length; l++) {
                // Files are keyed by their lowercased name and reopened by their original name.
                String filename = files[l].getName().toLowerCase();
                CsvFile file = new CsvFile(working_directory + File.separator + files[l].getName());
                package_file.files.put(filename, file);
                file.read();
            }
        }
        else {
            throw new Exception("Working directory not found");
        }
        
        return package_file;
    }
    
    public void write(String filename, String directory) throws Exception {
        List<String> archive = new ArrayList<String>();
        
        // The metadata file is always rewritten from the in-memory list, overwriting what was
        // unzipped, with no heading row, matching how read parses it.
        String metadata_path = working_directory + File.separator + METADATA_FILE;
        CSVWriter writer = new CSVWriter(new FileWriter(metadata_path));
        for(MetadataEntry entry : metadata) {
            writer.writeNext(new String[] { entry.alias, Integer.toString(entry.type) , Integer.toString(entry.subtype) });
        }
        writer.close();
        archive.add(metadata_path);
        
        // Each CSV other than the metadata is written out before it is archived, so in-memory edits
        // are what end up in the zip. The keystore file itself is expected to already exist in
        // working_directory.
        for(CsvFile file : files.values()) {
            // This works because read builds each path as working_directory, separator and file
            // name, the same way metadata_path is built here.
            if(file.path.equals(metadata_path)) {
                continue;
            }
            file.write();
            archive.add(file.path);
        }
        
        archive.add(working_directory + File.separator + KEYSTORE_FILE_NAME);
        // For example write("pkg", "/out") produces /out/pkg.kep holding the metadata, every other
        // CSV and the keystore file.
        Zip.zip(directory + File.separator + filename + ".kep", archive, working_directory);
    }

    /**
     * Unlike addRecord, no duplicate check is made, so the same alias can be added more than once.
     */
    public void addMetadata(String alias, int type, int subtype) throws Exception {
        metadata.add(new MetadataEntry(alias, type, subtype));
    }
    
    /**
     * Get the record with the id specified from the given file.
     *
     * @param filename, the name of the file holding the record.
     * @param id, the id of the record.
     * @return the record, or null if it was not found.
     */
    public String[] getRecord(String filename, String id) {
        filename = filename.toLowerCase();
        // The file name is matched case-insensitively, but the id must match the record's first
        // field exactly.
        if(files.containsKey(filename) && files.get(filename).contents.containsKey(id)) {
            return files.get(filename).contents.get(id);
        }
        else{
            return null;
        }
    }

    public String[] getHeadings(String filename) {
        filename = filename.toLowerCase();
        if(files.containsKey(filename)) {
            // Returns a new array of the heading row, or null when no file of that name is loaded.
            return files.get(filename).headings.toArray(new String[0]);
        }
        else {
            return null;
        }
    }

    public void addRecord(String filename, String id, String[] record, String[] headings) throws Exception {
        CsvFile csv_file = null;
        
        // A new CsvFile keeps the caller's casing in its path, while the map key is lowercased.
        if(files.containsKey(filename.toLowerCase())) {
            csv_file = files.get(filename.toLowerCase());
        }
        else {
            csv_file = new CsvFile(working_directory + File.separator + filename);
            files.put(filename.toLowerCase(), csv_file);
        }
        
        // An existing record is never replaced; a duplicate id throws and leaves the file
        // unchanged.
        if(csv_file.contents.containsKey(id)) {
            throw new Exception("Alias already in used by another key or certificate.");
        }
        
        csv_file.contents.put(id, record);
        if(headings != null) {
            // Headings are replaced only when supplied; the list is backed by the caller's array,
            // so later changes to that array appear in the written heading row.
            csv_file.headings = Arrays.asList(headings);
        }
    }

    static public class MetadataEntry {
        public String alias = null;
        public int type = 0;
        public int subtype = 0;
        
        public MetadataEntry(String alias, int type, int subtype) {
            this.alias = alias;
            this.type = type;
            this.subtype = subtype;
        }
        
        /**
         * True when type equals any of the given values, for example type 2 with isType(1, 2);
         * always false when called with no arguments.
         */
        public boolean isType(int... types) {
            for(int l=0; l<types.length; l++) {
                if(type == types[l]) {
                    return true;
                }
            }
            
            return false;
        }

        public boolean isSubtype(int... subtypes) {
            for(int l=0; l<subtypes.length; l++) {
                if(subtype == subtypes[l]) {
                    return true;
                }
            }
            
            return false;
        }
    }
    
    /**
     * Holds the in-memory form of one CSV file; path is where read loads it from and write saves
     * it to.
     */
    static public class CsvFile {
        public Map<String, String[]> contents = null;
        public List<String> headings = null;
        public String path = null;
        
        public CsvFile(String path) {
            contents = new HashMap<String, String[]>();
            headings = new ArrayList<String>();
            this.path = path;
        }
        
        public void read() throws IOException {
            CSVReader reader = null;
            try {
                reader = new CSVReader(new FileReader(path));

                List<String[]> records = reader.readAll();            
                headings.clear();
                contents.clear();
                for(int l=0; l<records.size(); l++) {
                    // Row 0 is taken as headings and never stored as a record.
                    if(l == 0) {
                        headings = Arrays.asList(records.get(0));
                    }
                    else {
                        String[] record = records.get(l);
                        for(int c=0; c<record.length; c++) {
                            // Turns back the "null" markers that write produces, so a field whose
                            // real text was "null" also comes back as null.
                            if("null".equals(record[c])) {
                                record[c] = null;
                            }
                        }
                        
                        // Rows without any fields are skipped.
                        if(record.length > 0) {
                            // Rows are keyed by their first field, so a later row with the same
                            // first field replaces an earlier one.
                            contents.put(record[0], record);
                        }
                        
                    }
                }
            }
            finally {
                if(reader != null) {
                    reader.close();
                }
            }
        }
        
        public void write() throws IOException {
            CSVWriter writer = null;
            try {
                // FileWriter truncates the file, so the output holds only the current headings and
                // contents.
                writer = new CSVWriter(new FileWriter(path));
                
                writer.writeNext(headings.toArray(new String[0]));
                // Rows come out in HashMap iteration order, not the order they were read or added.
                for(String[] next_record : contents.values()) {
                    // A copy is written so the stored records keep their null entries after write.
                    String[] record = new String[next_record.length];
                    for(int l=0; l<record.length; l++) {
                        if(next_record[l] != null) {
                            record[l] = next_record[l];
                        }
                        else {
                            record[l] = "null";
                        }
                    }
                    writer.writeNext(record);
                }
            }
            finally {
                if(writer != null) {
                    writer.close();
                }
            }
        }
    }
}
