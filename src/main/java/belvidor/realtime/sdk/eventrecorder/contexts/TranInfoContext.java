/*
 * Bundles the contexts describing one transaction into a single event context: transaction number,
 * card, message type, source and sink nodes, acquirer, card acceptor and terminal. It is built
 * either from ready-made contexts or from a transaction proxy. It renders them as one labelled,
 * comma-separated line whose parts can each be sanitized. Equality and hashing combine all eight
 * parts null-safely.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.extract.ATranProxy;

/**
 * This generic AContext includes the various information pertaining to a
 * transaction, and is intended to be used to allow anything to be logged
 * against this information. In toParameterString we substitute "[unknown]"
 * for all null properties.
 */
public class TranInfoContext extends AContext {
	/**
	 * Placeholder returned by the private helper for any part that is null.
	 */
	private static final String UNKNOWN = "[unknown]";

	/**
	 * Any part may be null; the proxy constructor always fills tran_context and msg_context, and
	 * fills the others only when the proxy supplies a value.
	 */
	private TransactionContext tran_context;
	private CardContext card_context;
	private MessageContext msg_context;
	private SourceNodeContext src_node_context;
	private SinkNodeContext snk_node_context;
	private AcquirerContext acquirer_context;
	private CardAcceptorContext card_acceptor_context;
	private TerminalContext terminal_context;
	
	/**
	 * Stores the given contexts as they are, with no null checks; missing parts render as the
	 * placeholder.
	 */
	public TranInfoContext(
			TransactionContext tran_context, 
			CardContext card_context, 
			MessageContext msg_context, 
			SourceNodeContext src_node_context, 
			SinkNodeContext snk_node_context,
			AcquirerContext acquirer_context,
			CardAcceptorContext card_acceptor_context,
			TerminalContext terminal_context) {   
		this.tran_context = tran_context;
		this.card_context = card_context;
		this.msg_context = msg_context;
		this.src_node_context = src_node_context;
		this.snk_node_context = snk_node_context;
		this.acquirer_context = acquirer_context;
		this.card_acceptor_context = card_acceptor_context;
		this.terminal_context = terminal_context;
	}

	/**
	 * Derives each part from the proxy, throwing NullPointerException for a null proxy before any
	 * getter is called.
	 */
	public TranInfoContext(ATranProxy tran) {
		if (tran == null)
			throw new NullPointerException();
		this.tran_context = new TransactionContext(tran);
		card_context = null;
		// Track 2 takes priority over the PAN, so the card part holds the PAN only when the proxy
		// has no track 2; with neither, it stays null.
		if (tran.getTrack2() != null)
			card_context = new Track2Context(tran.getTrack2());
		else if (tran.getPan() != null)
			card_context = new PanContext(tran.getPan());
		// The message context is created unconditionally, whatever getMsgType returns.
		this.msg_context = new MessageContext(tran.getMsgType());
		src_node_context = null;
		// The remaining parts follow one pattern: a context is made only for a non-null proxy
		// value, otherwise the field stays null.
		if (tran.getSourceNodeName() != null)
			src_node_context = new SourceNodeContext(tran.getSourceNodeName());
		snk_node_context = null;
		if (tran.getSinkNodeName() != null)
			snk_node_context = new SinkNodeContext(tran.getSinkNodeName());
		acquirer_context = null;
		if (tran.getSourceNodeAcquiringInst() != null)
			acquirer_context = new AcquirerContext(tran.getSourceNodeAcquiringInst());
		card_acceptor_context = null;
		if (tran.getCardAcceptorIdCode() != null)
			card_acceptor_context = new CardAcceptorContext(tran.getCardAcceptorIdCode());
		terminal_context = null;
		// Uses the single-argument TerminalContext constructor, so no participant is added to the
		// terminal name.
		if (tran.getCardAcceptorTermId() != null)
			terminal_context = new TerminalContext(tran.getCardAcceptorTermId());
	}
	
	/**
	 * The plain form is the unsanitized one.
	 */
	public String toParameterString() {
		return toParameterString(false);
	}

	/**
	 * Emits all eight labels in fixed order, separated by ", ", so the shape of the output does
	 * not depend on which parts are present; a context holding only a transaction part shows
	 * [unknown] after each of the seven later labels.
	 */
	public String toParameterString(boolean sanitized) {
		StringBuilder str_buf = new StringBuilder();
		
		str_buf.append("Transaction number: ");
		str_buf.append(toParameterString(tran_context, sanitized));

		str_buf.append(", ");
		str_buf.append("PAN or track 2: ");
		str_buf.append(toParameterString(card_context, sanitized));

		str_buf.append(", ");
		str_buf.append("Message type: ");
		str_buf.append(toParameterString(msg_context, sanitized));

		str_buf.append(", ");
		str_buf.append("Source node: ");
		str_buf.append(toParameterString(src_node_context, sanitized));

		str_buf.append(", ");
		str_buf.append("Sink node: ");
		str_buf.append(toParameterString(snk_node_context, sanitized));

		str_buf.append(", ");
		str_buf.append("Acquirer ID: ");
		str_buf.append(toParameterString(acquirer_context, sanitized));

		str_buf.append(", ");
		str_buf.append("Card acceptor ID: ");
		str_buf.append(toParameterString(card_acceptor_context, sanitized));

		str_buf.append(", ");
		str_buf.append("Terminal ID or name: ");
		str_buf.append(toParameterString(terminal_context, sanitized));
		
		return str_buf.toString();
	}

	/**
	 * Uses getClass rather than instanceof, so a subclass instance does not equal a plain
	 * TranInfoContext. It then compares the eight parts pairwise, where null matches only null,
	 * and returns false at the first difference.
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		TranInfoContext other = (TranInfoContext) obj;

		if (acquirer_context == null) {
			if (other.acquirer_context != null) {
				return false;
			}
		} else if (!acquirer_context.equals(other.acquirer_context)) {
			return false;
		}

		if (card_acceptor_context == null) {
			if (other.card_acceptor_context != null) {
				return false;
			}
		} else if (!card_acceptor_context.equals(other.card_acceptor_context)) {
			return false;
		}

		if (card_context == null) {
			if (other.card_context != null) {
				return false;
			}
		} else if (!card_context.equals(other.card_context)) {
			return false;
		}

		if (msg_context == null) {
			if (other.msg_context != null) {
				return false;
			}
		} else if (!msg_context.equals(other.msg_context)) {
			return false;
		}

		if (snk_node_context == null) {
			if (other.snk_node_context != null) {
				return false;
			}
		} else if (!snk_node_context.equals(other.snk_node_context)) {
			return false;
		}
		
		if (src_node_context == null) {
			if (other.src_node_context != null) {
				return false;
			}
		} else if (!src_node_context.equals(other.src_node_context)) {
			return false;
		}

		if (terminal_context == null) {
			if (other.terminal_context != null) {
				return false;
			}
		} else if (!terminal_context.equals(other.terminal_context)) {
			return false;
		}

		if (tran_context == null) {
			if (other.tran_context != null) {
				return false;
			}
		} else if (!tran_context.equals(other.tran_context)) {
			return false;
		}

		return true;
	}

	/**
	 * Combines the same eight parts as equals in a 31-based polynomial, with null counted as 0, so
	 * equal contexts hash equally; with every part null the result is 31 to the eighth power
	 * wrapped to int.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		result = prime * result
				+ (acquirer_context == null ? 0 : acquirer_context.hashCode());

		result = prime
				* result
				+ (card_acceptor_context == null ? 0 : card_acceptor_context
						.hashCode());

		result = prime * result
				+ (card_context == null ? 0 : card_context.hashCode());
		
		result = prime * result
				+ (msg_context == null ? 0 : msg_context.hashCode());

		result = prime * result
				+ (snk_node_context == null ? 0 : snk_node_context.hashCode());

		result = prime * result
				+ (src_node_context == null ? 0 : src_node_context.hashCode());

		result = prime * result
				+ (terminal_context == null ? 0 : terminal_context.hashCode());

		result = prime * result
				+ (tran_context == null ? 0 : tran_context.hashCode());

		return result;
	}
	
	/**
	 * Renders each part for the sanitized renderer: null yields the placeholder, and any other
	 * part its own sanitized or raw string.
	 */
	private static String toParameterString(AContext context, boolean sanitized) {
		if (context == null)
			return UNKNOWN;
		return context.toParameterString(sanitized);
	}
}
