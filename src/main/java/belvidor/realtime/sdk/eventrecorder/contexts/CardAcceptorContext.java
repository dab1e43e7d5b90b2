package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.ANamedContext;

/**
 * Context to construct part of the parameter string we use for event records
 * that make reference to a particular card acceptor.
 * <p>
 */
public class CardAcceptorContext extends ANamedContext {
    /**
     * Constructs the context.
     * <p>
     * 
     * @param ca_name the name of the associated card acceptor entity
     */
    public CardAcceptorContext(String ca_name) {
        super(ca_name);
    }

    public CardAcceptorContext(String ca_name, String participant_name) {
        this(ca_name);
        // The participant suffix is added only in a multi-tenant environment; otherwise the name
        // is just ca_name.
        if (SystemProperties.isMultiTenantEnvironment()) {
            // A null participant shows as "Unknown"; otherwise the name is trimmed, e.g. "Bank A
            // (Participant: P1)".
            String participant = "Unknown";
            String context_name;
            if (participant_name != null) {
                participant = participant_name.trim();
            }
            context_name = ca_name + " (Participant: " + participant + ")";
            this.setName(context_name);
        }
    }

    public CardAcceptorContext(String ca_id, String participant_name, String additional_id) {
        this(ca_id);
        if (SystemProperties.isMultiTenantEnvironment()) {
            String participant = "Unknown";
            String context_name;
            if (participant_name != null) {
                participant = participant_name.trim();
            }
            // additional_id is concatenated as is, so a null one prints as "null".
            context_name = ca_id + " with additional id " + additional_id;
            context_name = context_name + " (Participant: " + participant + ")";
            this.setName(context_name);
        }
    }

    public static void initEventRecordContext(AEventRecord event, String ca_name, String participant_name) {
        // With no card acceptor name, no context is added to the event.
        if (ca_name == null)
            return;
        CardAcceptorContext ca_context = new CardAcceptorContext(ca_name, participant_name);
        event.addContext(ca_context);
    }
}
