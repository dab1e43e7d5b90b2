/*
 * Checked XBelvidor for debug output file failures; both constructors build the event record
 * inside the super call, with an ApplicationContext for the application name and the path and
 * details as parameters, substituting <unknown> for nulls. The second constructor uses a different
 * event type and also records the cause.
 */
package belvidor.realtime.sdk.util;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.DebugOutputFileError;
import belvidor.realtime.sdk.eventrecorder.events.DebugOutputFileErrorNoCause;

/**
 * Indicates an error with a debug output file.
 */
public class XDebugOutputFileError extends XBelvidor
{
    private static final String UNKNOWN = "<unknown>";

    /**
     * Debug output file error without a cause. Null arguments are replaced by "<unknown>".
     */
    public XDebugOutputFileError (String app_name,
                                  String debug_output_file_path,
                                  String error_details)
    {
        super 
        (        
            new DebugOutputFileErrorNoCause
            (
                new AContext [] 
                {
                    new ApplicationContext ( ( app_name != null ) ? app_name : UNKNOWN )
                },
                new Object []
                {
                    ( ( debug_output_file_path != null ) ? debug_output_file_path : UNKNOWN ),
                    ( ( error_details != null ) ? error_details : UNKNOWN )
                }
            )   
        );
    }
    /**
     * Debug output file error with a cause. Null arguments other than the cause are replaced
     * by "<unknown>"; the cause may not be null.
     */
    public XDebugOutputFileError (String app_name,
                                  String debug_output_file_path,
                                  String error_details,
                                  Throwable cause)
    {
        super 
        (        
            new DebugOutputFileError
            (
                new AContext [] 
                {
                    new ApplicationContext ( ( app_name != null ) ? app_name : UNKNOWN )
                },
                new Object []
                {
                    ( ( debug_output_file_path != null ) ? debug_output_file_path : UNKNOWN ),
                    ( ( error_details != null ) ? error_details : UNKNOWN )
                }
            )    
        );
        
        // The check runs after the super call, so the event record is already built when the
        // NullPointerException is thrown.
        if ( cause == null )
        {
            throw new NullPointerException ( "Parameter 'cause' may not be null." );
        }
        
        initCause ( cause );
        
        // The record already holds an ExceptionContext for this exception from setEventRecord;
        // this adds a second one carrying the cause.
        getEventRecord().addContext ( new ExceptionContext( cause ) );
    }
}
