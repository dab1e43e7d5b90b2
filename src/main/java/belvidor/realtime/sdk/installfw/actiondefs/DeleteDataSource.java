/*
 * Removes a named datasource through the project's DataSourceHelper, optionally using a JNDI
 * context factory and URL. The name comes from the datasource attribute or from a nested
 * DataSource element; init copies the element's name in, and it takes precedence. execute resolves
 * the factory and URL with property expansion and normalizes the URL through JNDIHelper. Any
 * failure is wrapped in an InstallException naming the datasource.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DataSourceHelper;
import belvidor.realtime.sdk.installfw.helpers.JNDIHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class DeleteDataSource extends AAction {
    // Members
    private DataSource  datasource = null;
    private String      datasource_name = null;
    private String      context_factory = null;
    private String      context_url = null;
    

    // Methods
    public void addDataSource(DataSource datasource) {
        this.datasource = datasource;
    }

    
    /**
     * Sets the datasource name.
     * 
     * @param datasource the datasource name.
     */
    public void setDataSource(String datasource) {
        this.datasource_name = datasource;
    }
    
    
    public String getDataSource() {
        // Unlike the factory and URL, the name is returned without property expansion.
        return datasource_name;
    }
    
    
    /**
     * Sets the context factory for JNDI.
     * 
     * @param context_factory
     *        the context factory.
     */
    public void setContextFactory(String context_factory) {
        this.context_factory = context_factory;
    }

    
    public String getContextFactory() {
        if (context_factory != null) {
            return getProject().replaceProperties(context_factory);
        }
        else {
            return null;
        }
    }

    
    /**
     * Sets the context URL for JNDI.
     * 
     * @param context_url
     *        the context URL.
     */
    public void setContextUrl(String context_url) {
        this.context_url = context_url;
    }

    
    public String getContextUrl() {
        if (context_url != null) {
            String url = getProject().replaceProperties(context_url);
            // The scheme test needs a letter, at least one more letter, digit, +, . or -, and then
            // a colon, with (?s) letting the rest span lines. So a drive path like C:/jndi, with
            // its one-letter prefix, also gets file: added.
            if (!url.matches("(?s)[A-Za-z][A-Za-z0-9+.-]+:.*")) { 
                // A URL without a scheme gets "file:" added, for example "conf/jndi" becomes
                // "file:conf/jndi"; the check runs after properties are replaced.
                return "file:" + url;
            }
            else {
                return url;
            }
        }
        else {
            return null;
        }
    }

    
    // Documentation Inherited
    @Override
    public void init() throws InstallException {
        if (datasource != null) {
            // The nested element's name overrides any datasource attribute.
            datasource_name = datasource.getName();
        }
        
        if (datasource_name == null) {
            throw new AttributeNotSetException(this, "datasource");
        }

        // && binds tighter than ||, so this is an exclusive-or: exactly one of factory and URL set
        // fails, while both or neither pass.
        if ((context_factory != null) && (context_url == null) ||
                (context_factory == null) && (context_url != null)) {
            throw new InstallException(this, "Both a context factory " +
            "and URL must be specified.", 1);
        }
    }
    
    
    // Documentation Inherited
    @Override
    public void execute(IProgressMonitor monitor) throws InstallException {
        log("Deleting datasource \"" + getDataSource() + "\"", monitor);
    
        try { 
            DataSourceHelper data_source_helper = DataSourceHelper.getInstance(getProject());
            // The URL may be null here when neither JNDI setting was given; it is still passed
            // through normalizeProviderURL.
            data_source_helper.deleteDataSource(getDataSource(), 
                    getContextFactory(), 
                    JNDIHelper.getInstance(getProject())
                    .normalizeProviderURL(getContextUrl()));
        }
        catch (Exception e) {
           throw new InstallException(this, "Error occurred while deleting datasource \"" + getDataSource() + "\".", 1, e);
        }
    }
    
    
    /**
     * Lists the fixed values custom, db2luw and sqlserver for an enumerated attribute.
     */
    public static class DataSourceType extends AEnumeratedAttribute {
        // Documentation Inherited
        @Override
        public String[] getValues() {
            return new String[] {
                    "custom",
                    "db2luw",
                    "sqlserver"
                };
        }
    }
}
