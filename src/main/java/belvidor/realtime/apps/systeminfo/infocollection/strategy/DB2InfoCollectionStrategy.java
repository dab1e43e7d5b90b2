/*
 * Builds the DB2 section of the system information report. On an auxiliary server install it
 * returns a placeholder section. Otherwise it runs a Python script and passes it four lines on
 * standard input: an output file path, the database name, and the credentials found for this data
 * source. If the script exits with code zero, the XML file it wrote is unmarshalled into a Section
 * with JAXB. Any exception on that path leaves the method as an XInfoCollection.
 */
package belvidor.realtime.apps.systeminfo.infocollection.strategy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.enums.ERealtimeAppInstallType;
import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.OsPipe;

/**
 * Class responsible for collecting DB2 information.
 * Information is collected by running a python script that writes its results to an XML file.
 */
public class DB2InfoCollectionStrategy extends ADatabaseInfoCollectionStrategy
{
    /**
     * Constructor. Takes the systeminfo config as input.
     * 
     * @param systeminfo_config The systeminfo configuration.
     * @param data_source_name The data source name
     * @throws XInfoCollection Passes on exceptions.
     */
    public DB2InfoCollectionStrategy(SystemInfoConfig systeminfo_config, String data_source_name) throws XInfoCollection
    {
        super(systeminfo_config, data_source_name);
    }
     
    /**
     * {@inheritDoc}
     */    
    public String getServerVersion()
    {
        // Returns a fixed platform name from the JdbcManager enum, without contacting the server.
        return JdbcManager.DatabasePlatform.DB2LUW.toString();
    }

    /**
     * {@inheritDoc}
     */
    public Section getDatabaseInformation() throws XInfoCollection 
    {
        Section root_section = null;
        ERealtimeAppInstallType install_type = InfoCollectionHelper.getInstance().getRealtimeInstallationType();
        boolean is_aux_server = install_type == ERealtimeAppInstallType.AUXILIARY_SERVER;
        
        // Only the auxiliary server install type skips collection; every other install type runs
        // the script.
        if(is_aux_server) {
            
            //Aux server installations do not collect database information, so return a basic section.
            
            root_section = new Section("DB2 Database Information");
            root_section.addProperty(new Property("This section is not collected on auxiliary " +
                                                  "server installations of Realtime Framework.", null));
        } else
        {
            OsPipe ospipe = null;
            boolean closed_ospipe = false;
            
            String script_dir = Shell.getBelvidorDirectory() + "/realtime/python/lib/systeminfo.py";
            String database_name = getDatabaseName();
            String username = null;
            String password = null;
        
            try 
            {
                // Credentials are looked up in order: default data source, then realtime data
                // source, then a lookup by this data source's own name.
                if(getDataSourceName().equals(JdbcManager.getDefaultDataSourceName())) {
                    username = JdbcManager.getDefaultUsername();
                    password = JdbcManager.getDefaultPassword();
                } 
                else if(getDataSourceName().equals(JdbcManager.getRealtimeDataSourceName())) {
                    username = JdbcManager.getRealtimeUsername(); 
                    password = JdbcManager.getRealtimePassword();
                } 
                else {
                    username = JdbcManager.getUsername(getDataSourceName());
                    password = JdbcManager.getPassword(getDataSourceName());
               }
                
                JAXBContext jb_context = JAXBContext.newInstance(Section.class);
                Unmarshaller um = jb_context.createUnmarshaller();
                
                // The output path is fixed under the log directory, so each run reuses the same
                // file name.
                File output_file = new File(Shell.getBelvidorDirectory() + "/log/system_info_db2"); 
                
                ospipe = new OsPipe("python",  script_dir, "-d");
                
                OsPipe.StreamGobbler outputGobbler = new OsPipe.StreamGobbler(ospipe.getInputStream());
                OsPipe.StreamGobbler errorGobbler = new OsPipe.StreamGobbler(ospipe.getErrorStream());
                
                // Both gobblers read the script's output and error streams on their own threads
                // while input is being written, so a full pipe cannot stall the script.
                errorGobbler.start();
                outputGobbler.start();
                
                //Pass the output path, database name and credentials to the script via standard input.
                BufferedWriter output_buffered_writer = new BufferedWriter(new OutputStreamWriter(ospipe.getOutputStream()));
                
                // The script reads these four lines in a fixed order: output path, database name,
                // username, password. Reordering them would hand the script the wrong values.
                output_buffered_writer.write(output_file.getCanonicalPath());
                output_buffered_writer.newLine();
                output_buffered_writer.flush();
                
                output_buffered_writer.write(database_name);
                output_buffered_writer.newLine();
                output_buffered_writer.flush();

                output_buffered_writer.write(username);
                output_buffered_writer.newLine();
                output_buffered_writer.flush();

                output_buffered_writer.write(password);
                output_buffered_writer.newLine();
                output_buffered_writer.flush();
                
                // Closing the input stream marks the end of input for the script after the fourth
                // line.
                output_buffered_writer.close();
                ospipe.getOutputStream().close();
               
                ospipe.close();
                // The flag stops the catch block from closing the pipe a second time.
                closed_ospipe = true;
                
                if(ospipe.exitValue() != 0)
                {
                    // Joining the error gobbler first ensures its buffer holds all of standard
                    // error before it goes into the message.
                    errorGobbler.join();
                    String std_err = errorGobbler.getBuffer();
                    throw new XInfoCollection("Python script failed with exit code: " + ospipe.exitValue() + 
                            "\nStandard error stream: " + std_err ); 
                }

                if(!output_file.exists()) 
                {
                    throw new XInfoCollection("Output file with DB2 information does not exist.");
                }

                // The file is deleted only after it unmarshals and validates successfully, so a
                // failed run leaves it on disk.
                root_section = (Section) um.unmarshal(output_file);
                root_section.validateChildren();
                output_file.delete();
            } 
            catch (Exception e) 
            {
                // The exit code is added to the message only when the pipe was created. A failure
                // before that point, such as a credential lookup or JAXB setup error, gets the
                // plain message.
                if(ospipe != null) 
                {
                    if(!closed_ospipe) {
                        try {
                            ospipe.close();
                        } catch (Exception e1) { }
                    }
                    throw new XInfoCollection("Error reading DB2 system information, python script exitcode: " + ospipe.exitValue(), e);
                }
                else {
                    throw new XInfoCollection("Error reading DB2 system info", e);
                }
            }
        }
        return root_section;
    }
}
