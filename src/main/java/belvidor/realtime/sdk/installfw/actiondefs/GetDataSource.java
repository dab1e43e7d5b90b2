/*
 * Populates a nested datasource through the shared DataSourceHelper, optionally looking it up via
 * a naming context given by a factory class and a provider URL, plus an encryption provider. init
 * requires the datasource, resolves it if it is a reference, and requires the context factory and
 * URL to be both set or both unset. execute normalizes the URL through JNDIHelper, calls populate,
 * and wraps any failure in an InstallException naming the datasource.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DataSourceHelper;
import belvidor.realtime.sdk.installfw.helpers.JNDIHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class GetDataSource extends AAction
{
	private String context_factory    = null;
	private String context_url        = null;
	/**
	 * Optional, and passed to the helper after property expansion, or as null when not set.
	 */
	private String encryption_provider  = null;
	private DataSource datasource     = null;
	
	//=========================================================================
	public void addDataSource ( DataSource datasource )
	{
		this.datasource = datasource;
	}
	
	//=========================================================================
	public void setContextFactory ( String context_factory )
	{
		this.context_factory = context_factory;
	}
	
	//=========================================================================
	public String getContextFactory ()
	{
		return replaceProperties(this.context_factory);
	}
	
	//=========================================================================
	public void setContextUrl ( String context_url )
	{
		this.context_url = context_url;
	}
	
	//=========================================================================
	public String getContextUrl ()
	{
		return replaceProperties(this.context_url);
	}
	
	//=========================================================================
	public void setEncryptionProvider ( String encryption_provider )
	{
		this.encryption_provider = encryption_provider;
	}
	
	//=========================================================================
	public String getEncryptionProvider ()
	{
		return replaceProperties(this.encryption_provider);
	}
	
	//=========================================================================
	public void init ()
	{
		if (this.datasource == null)
		{
			throw new InstallException(
				this,
				"Required element \"datasource\" has not been specified.",
				1);
		}
		else if (this.datasource.isReference())
		{
			this.datasource = (DataSource) getProject().getReference(
				this.datasource.getRefId().getReferenceId());
		}
		
		// Rejects the case where exactly one of the two is set; leaving both unset is allowed and
		// passes nulls to execute.
		if ((this.context_factory != null && this.context_url == null)
			|| (this.context_factory == null && this.context_url != null))
		{
			throw new InstallException(
				this,
				"Both a context factory and URL must be specified.",
				1);
		}
	}
	
	//=========================================================================
	public void execute( IProgressMonitor monitor )
	{
		DataSourceHelper datasource_helper = DataSourceHelper.getInstance(getProject());
		
		try
		{
			// populate writes into this.datasource, which after init is the project's referenced
			// object when a reference was given.
			datasource_helper.populate(
				this.datasource,
				this.getContextFactory(),
				JNDIHelper.getInstance(getProject()).normalizeProviderURL(this.getContextUrl()),
				this.getEncryptionProvider());
		}
		catch (Exception e)
		{
			// Catches every exception so a lookup failure surfaces as an install error with the
			// original exception as cause.
			throw new InstallException(
				this,
				"Error occurred while retrieving datasource \"" + this.datasource.getName() + "\".",
				1, e);
		}
	}
}
