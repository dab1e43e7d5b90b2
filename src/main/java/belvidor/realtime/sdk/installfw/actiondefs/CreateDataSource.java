/*
 * Creates and binds a datasource from a nested datasource definition, optionally through a given
 * naming context factory and provider URL. The init method requires the datasource and accepts the
 * context factory and URL only together or not at all. The execute method passes every datasource
 * property, the parsed port and the normalized URL to the datasource helper, and reports a name
 * that is already bound separately from other failures.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import javax.naming.NameAlreadyBoundException;

import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DataSourceHelper;
import belvidor.realtime.sdk.installfw.helpers.JNDIHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

/**
 * Creates a datasource binding.
 * 
 * @ant.task name="createdatasource"
 */
public class CreateDataSource extends AAction
{
	//
	// Private instance-member-variables.
	//
    private DataSource datasource      = null;
    /**
     * Optional and paired with context_url; init rejects a configuration that sets only one of the
     * two.
     */
    private String context_factory        = null;
    private String context_url         = null;

    @Override
    public void init() {
        if (this.datasource == null) {
            throw new ElementNotSetException(this, "datasource");
        } else if ((this.context_factory != null) && (this.context_url == null) ||
            (this.context_factory == null) && (this.context_url != null)) {
            throw new InstallException(this, "Both a context factory and URL must be specified.",
                1);
        }
    }

    public void addDataSource(DataSource datasource)
    {
        this.datasource = datasource;
    }

    public DataSource getDataSource()
    {
        return this.datasource;
    }

    public void setContextFactory(
        String context_factory
    )
    {
        this.context_factory = context_factory;
    }

    /**
     * Returns null when unset, so no property substitution is attempted on a missing value.
     */
    public String getContextFactory()
    {
        if (this.context_factory != null)
        {
            return this.getProject().replaceProperties(this.context_factory);
        }
        else
        {
            return null;
        }
    }

    public void setContextUrl(
        String context_url
    )
    {
        this.context_url = context_url;
    }

    public String getContextUrl()
    {
        if (this.context_url != null)
        {
            // A URL without a scheme has "file:" added after properties are substituted; a URL
            // that already has one is left as is.
            String url = this.getProject().replaceProperties(this.context_url);
            if (!url.matches("(?s)[A-Za-z][A-Za-z0-9+.-]+:.*"))
            {
                return "file:" + url;
            }
            else
            {
                return url;
            }
        }
        else
        {
            return null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
	// Overriden methods.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void execute(
        IProgressMonitor monitor
    ) throws InstallException
    {
        this.log("Creating datasource \"" + this.getDataSource().getName() + "\"",
                 monitor);

        try
        {
            DataSource datasource = this.getDataSource();

            // The port string is parsed here, so a non-numeric port throws NumberFormatException,
            // which the general catch wraps.
            DataSourceHelper.getInstance(this.getProject()).createDataSource(
                datasource.getName(),
                datasource.getType(),
                datasource.getDescription(),
                datasource.getServer(),
                Integer.parseInt(datasource.getPort()),
                datasource.getDatabase(),
                datasource.getSchema(),
                datasource.getUsername(),
                datasource.getPassword(),
                this.getContextFactory(),
                JNDIHelper.getInstance(this.getProject()).normalizeProviderURL(this.getContextUrl()),
                datasource.getSecurityMechanism(),
                datasource.getEncryptionAlgorithm(),
                datasource.getEncryptConnections());
        }
        catch (NameAlreadyBoundException e)
        {
            throw new InstallException(
                this,
                "A datasource with the name \"" + this.getDataSource().getName() + "\" already exists.",
                1,
                e);
        }
        catch (Exception e)
        {
            throw new InstallException(
                this,
                "Error occurred while creating datasource \"" + this.getDataSource() + "\".",
                1,
                e);
        }
    }
    /**
     * Lists the accepted type values: "custom", "db2luw" and "sqlserver".
     */
    public static class DataSourceType extends AEnumeratedAttribute
    {
        @Override
        public String[] getValues()
        {
            return new String[] { "custom", "db2luw", "sqlserver" };
        }
    }
}
