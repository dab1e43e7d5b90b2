/*
 * Bridges java.util.logging into the install project's log: each published record has its message
 * formatted, its level mapped to an install severity, and is handed to the project as a Status
 * along with any thrown exception. close and flush do nothing.
 */
package belvidor.realtime.sdk.installfw.loggers;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.core.Status;

public class InstallHandler extends Handler
{
    private Project project = null;

    public InstallHandler ( Project project )
    {
    	super ();
    	this.project = project;
    }

    @Override
    public void close() throws SecurityException
    {}

    @Override
    public void flush()
    {}

    @Override
    public void publish ( LogRecord record )
    {
	  	Level level = record.getLevel ();
	  	Throwable exception = record.getThrown ();
	  	// formatMessage fills in the record's parameters but adds no level or timestamp.
	  	String message = new SimpleFormatter ().formatMessage ( record );

	  	// Map java.util.logging levels onto install severities (1 error, 2 warning, 3 info).
	  	int severity = 3;

	  	// Levels are compared by intValue, so any level other than INFO, WARNING or SEVERE (such
	  	// as FINE or CONFIG) keeps the default of 3.
	  	if ( level.intValue () == Level.INFO.intValue () )
	  		severity = 3;
	  	else if ( level.intValue () == Level.WARNING.intValue () )
	  		severity = 2;
	  	else if ( level.intValue () == Level.SEVERE.intValue () )
	  		severity = 1;

	    project.log ( new Status ( null, message, severity, exception ) );
    }

}
