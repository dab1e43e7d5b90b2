package belvidor.realtime.sdk.scope;

import java.util.Enumeration;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.ANamedContext;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.AggregateContext;
import belvidor.realtime.sdk.eventrecorder.categories.Declined;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLog;
import belvidor.realtime.sdk.eventrecorder.categories.Operational;
import belvidor.realtime.sdk.eventrecorder.categories.Systemic;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EntityContext;
import belvidor.realtime.sdk.eventrecorder.contexts.InterchangeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.PosEntityIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.SapContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalGroupContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalIdContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalNameContext;
import belvidor.realtime.sdk.scope.events.ScribeDataEvent;

/**
 * Scribes all events published via the EventRecorder that are appropriately
 * categorized.  The location of each event is taken from its first
 * {@link ANamedContext}, and the event is forwarded to the PostView Scope
 * application while the RealtimeViewManager is publishing.
 *
 */
public class PostViewScribe
    extends AScribe
{
    //------------------------------------------------------------------------

    /**
     * Record an event by publishing it to PostView Scope.
     */
    public void recordEvent( AEventRecord event ) throws Exception
    {
        // The title and message are formatted before the location search, so they are captured
        // regardless of which context supplies the location.
        String event_title = event.getFormattedTitle();
        String event_description = event.getFormattedMessage();

        //
        // Get the name of the object contexts where the event occurred.
        //
        String location = "[unknown]";
        // Order matters: the first class in this list that yields a named context becomes the
        // location. More specific contexts come first, and the application context comes last.
        Class[] named_contexts_classes_to_try = new Class[]
        {
            InterchangeContext.class,
            PosEntityIdContext.class,
            SapContext.class,
            TerminalContext.class,
            TerminalGroupContext.class,
            TerminalIdContext.class,
            TerminalNameContext.class,
            EntityContext.class,
            ApplicationContext.class,
        };
        search:
        for ( int i = 0; i < named_contexts_classes_to_try.length; i++ )
        {
            Class clazz = named_contexts_classes_to_try[i];
            AContext context = event.getContext( clazz );
            if ( context != null )
            {
                if ( context instanceof ANamedContext )
                {
                    location = ( ( ANamedContext ) context ).getName();
                    break;
                }
                // The first named context in the aggregate ends the whole search, so a later
                // named context in the list cannot overwrite this location.
                if ( context instanceof AggregateContext )
                {
                    Enumeration e = ( ( AggregateContext ) context ).enumerateContexts();
                    while ( e.hasMoreElements() )
                    {
                        AContext aggregated_context = ( AContext ) e.nextElement();
                        if ( aggregated_context instanceof ANamedContext )
                        {
                            location = ( ( ANamedContext ) aggregated_context ).getName();
                            break search;
                        }
                    }
                }
            }
        }

        //
        // Guard against publishing the publisher's own events
        //
        if ( !location.equalsIgnoreCase( Publisher.PUBLISHER_SAP_NAME ) )
        {
            if ( RealtimeViewManager.getInstance().isPublishing() )
            {

                // force registration with and activation of the location by default
                RealtimeViewManager.getInstance().register( location );
                RealtimeViewManager.getInstance().activate( location );
                //
                // Mask off Belvidor id:
                //

                int event_id = event.getEventId() & 0x0fffffff;
                RealtimeViewManager.getInstance().publish( new ScribeDataEvent( event_id, location, event_title, event_description, event.getClass().getName() ) );
            }
        }
    }

    //------------------------------------------------------------------------

    /**
     * @see AScribe#getDefaultCategories
     */
    protected Class[] getDefaultCategories()
    {
        return DEFAULT_CATEGORIES;
    }

    //------------------------------------------------------------------------

    private static final Class[] DEFAULT_CATEGORIES =
    {
        Systemic.class,
        Operational.class,
        Declined.class,
        Warning.class,
        belvidor.realtime.sdk.eventrecorder.categories.Error.class,
        LegacyEventLog.class
    };

}
