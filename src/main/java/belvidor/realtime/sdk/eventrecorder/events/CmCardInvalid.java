/*
 * Builds one fixed kind of AEventRecord tagged Warning and LegacyEventLogEvent. Its parameter
 * source table lists four context types followed by the integers 0 and 1. The shorter constructors
 * fill any absent context, detail or data with null and delegate to the three-argument
 * constructor, which alone calls super with the shared static tables.
 */
package belvidor.realtime.sdk.eventrecorder.events;

import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.categories.LegacyEventLogEvent;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.eventrecorder.contexts.AcquirerContext;
import belvidor.realtime.sdk.eventrecorder.contexts.CardAcceptorContext;
import belvidor.realtime.sdk.eventrecorder.contexts.NodeContext;
import belvidor.realtime.sdk.eventrecorder.contexts.TerminalContext;

public class CmCardInvalid extends AEventRecord {
    /**
     * Entries reach the superclass in this order: the NodeContext, AcquirerContext,
     * CardAcceptorContext and TerminalContext classes, then 0 and 1 autoboxed to Integer.
     */
    private static final Object[] PARAM_SOURCES = {
            NodeContext.class ,
            AcquirerContext.class ,
            CardAcceptorContext.class ,
            TerminalContext.class ,
            0,
            1
    };
    public static final int EVENT_ID = -2147478098;
    /**
     * This derives the support id from EVENT_ID itself rather than from a copied literal. The
     * super call still passes the literal, so both must change together.
     */
    public static final int SUPPORT_ID = getLowWord ( EVENT_ID );
    private static final int[] CLOSES = null;
    private static final int[] CLOSES_SUPPORT_IDS = null;
    private static final String SUPPORT_INTERFACE = "RealtimeSDK";

    public CmCardInvalid() {
        this ( ( AContext [] ) null , ( Object [] ) null , ( byte [] ) null );
    }

    public CmCardInvalid ( AContext [] context , Object [] detail , byte [] data ) {
        super ( -2147478098 , "RealtimeSDK" , SUPPORT_ID , new ACategory [] { Warning.getInstance (), LegacyEventLogEvent.getInstance () } , context , detail , PARAM_SOURCES , CLOSES , CLOSES_SUPPORT_IDS , data );
    }

    public CmCardInvalid ( AContext [] context , Object [] detail ) {
        this ( context , detail , ( byte [] ) null );
    }

    public CmCardInvalid ( Object [] detail ) {
        this ( ( AContext [] ) null , detail , ( byte [] ) null );
    }

    public CmCardInvalid ( Object [] detail , byte [] data ) {
        this ( ( AContext [] ) null , detail , data );
    }

    public CmCardInvalid ( AContext [] context ) {
        // Example: new CmCardInvalid(ctx) becomes this(ctx, null, null), leaving detail and data
        // null.
        this ( context , ( Object [] ) null , ( byte [] ) null );
    }

    public CmCardInvalid ( AContext [] context , byte [] data ) {
        this ( context , ( Object [] ) null , data );
    }

    public CmCardInvalid ( byte [] data ) {
        this ( ( AContext [] ) null , ( Object [] ) null , data );
    }
}
