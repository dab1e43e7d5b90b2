package belvidor.realtime.sdk.node;

import java.util.Vector;

import belvidor.realtime.sdk.eventrecorder.events.SsiDriverBadEchoDataReturned;
import belvidor.realtime.sdk.eventrecorder.events.SsiDriverBadSwitchkeyReturned;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmount;
import belvidor.realtime.sdk.message.bitmap.AdditionalAmounts;
import belvidor.realtime.sdk.message.bitmap.Iso8583;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.message.bitmap.StructuredData;
import belvidor.realtime.sdk.message.bitmap.XFieldUnableToConstruct;
import belvidor.realtime.sdk.util.Convert;
import belvidor.realtime.sdk.util.TimedHashtable;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Driver implementation to build split sink nodes. Financial requests and
 * reversals received on the Transaction Manager sink node are first sent
 * back to the Transaction Manager as a finance leg; the replies received on
 * the source node decide whether the merchandise leg is sent to the remote
 * entity.
 */
public class SplitSinkInterchangeDriver {
    /**
     * Separates the four-character message type prefix from the switch key, as in "0200:<key>";
     * the decoder relies on it sitting at index 4.
     */
    private static final char SWITCHKEY_DELIMITER = ':';

    private static final char ECHODATA_DELIMITER = '|';


    /**
     * Initialisation.
     *
     * @param source_node_name
     *            source node name.
     * @param sink_node_name
     *            sink node name.
     * @deprecated Use
     *             {@link #init(AInterchangeDriverEnvironment, String, String)}.
     */
    @Deprecated
    public void init(String source_node_name, String sink_node_name) {
        // Only the sink node name is kept; it is written into private field 26 of every finance
        // leg.
        this.sink_node_name = sink_node_name;
    }

    /**
     * Initialisation.
     * <p>
     * The default implementation delegates to the deprecated
     * {@link #init(String, String)}.
     *
     * @param interchange
     *            interchange driver environment.
     * @param source_node_name
     *            source node name.
     * @param sink_node_name
     *            sink node name.
     */
    public void init(AInterchangeDriverEnvironment interchange, String source_node_name, String sink_node_name)
            throws Exception {
        // The environment argument is not used by default, so subclasses that override only the
        // deprecated init keep working.
        init(source_node_name, sink_node_name);
    }

    /**
     * Method to process messages coming from the Sink node of the
     * Transaction Manager.
     *
     * @param callback
     *            ASplitSinkDriverCallback instance.
     * @param msg
     *            Iso8583Post, as received from the Transaction Manager.
     * @return Action to take.
     */
    public Action processMsgFromTranmgrSinkNode(ASplitSinkDriverCallback callback, Iso8583Post msg)
            throws XBelvidor {
        Action action = new Action();
        int msg_type = msg.getMsgType();
        switch (msg_type) {
            // 0200, 0201, 0220, 0221
            case 0x0200:
            case 0x0201:
            case 0x0220:
            case 0x0221:
                // Remember the request so that its fields can be restored and
                // a decline can be reversed later, then send the finance leg
                // to the Transaction Manager.
                String orig_key = msg.getPrivField(2);
                // Both maps are keyed on the unprefixed switch key and must be filled before
                // constructFinanceMessage, which changes private field 2 in place on this same
                // object.
                orig_req_map.put(orig_key, msg);
                // The second map holds the request so that a later remote decline can be turned
                // into a finance reversal.
                orig_auth_req_map.put(orig_key, msg);
                constructFinanceMessage("Transaction Manager", msg, EchoData.State.STATE_Z_DONT_CARE);
                action.putMsgToTranmgr(msg);
                break;

            // 0420, 0421
            case 0x0420:
            case 0x0421:
                String original_msg_type = msg.getOriginalDataElements().getMsgType();
                // Only reversals whose original message type starts with "02" get a finance leg;
                // any other reversal goes straight to the remote side.
                if (original_msg_type.substring(0, 2).equals("02")) {
                    // Reversal of a financial transaction: remember it and
                    // send the finance reversal to the Transaction Manager.
                    orig_req_map.put(msg.getPrivField(2), msg);
                    constructFinanceMessage("Transaction Manager", msg, EchoData.State.STATE_B_TRANMGR_REVERSED);
                    action.putMsgToTranmgr(msg);
                } else {
                    action.putMsgToRemote(msg);
                }
                break;

            default:
                action.putMsgToRemote(msg);
                break;
        }
        return action;
    }

    /**
     * Method to process messages coming from the source node of the Transaction
     * Manager.
     *
     * @param callback
     *            ASplitSinkDriverCallback instance.
     * @param msg
     *            Iso8583Post, as received from the Transaction Manager relating
     *            to the finance leg.
     * @return Action to take.
     */
    public Action processMsgFromTranmgrSourceNode(ASplitSinkDriverCallback callback, Iso8583Post msg)
            throws XBelvidor {
        Action action = new Action();

        // Restore the switch keys and decode the split sink echo data (DE 59).
        int msg_type = msg.getMsgType();
        // Decoding runs before the switch so private field 2 is back to its unprefixed form for
        // the map lookups below; a malformed key or echo data throws here.
        EchoData.State state = reconstructMerchandiseMessage(msg);

        switch (msg_type) {
            // 0210
            case 0x0210:
                if (Iso8583Post.RspCode.isApprove(msg.getField(39))) {
                    // Finance leg approved: send the original request to the
                    // remote entity.
                    msg.putMsgType(0x0200);
                    restoreOriginalMsgFields(msg);
                    removeSplitSinkInd(msg);
                    action.putMsgToRemote(msg);
                } else {
                    action.putMsgToTranmgr(msg);
                }
                break;

            // 0230
            case 0x0230:
                action.putMsgToTranmgr(msg);
                break;

            // 0430
            case 0x0430:
                // State A marks a reversal this driver raised after a remote decline, so its
                // response is absorbed rather than forwarded to either side.
                if (EchoData.State.STATE_A_MERCHANT_DECLINED == state) {
                    // Reversal generated by this driver after a remote
                    // decline; nothing more to send.
                } else if (shouldReverseToMerchandiseHost(msg, state)) {
                    msg.putMsgType(0x0420);
                    restoreOriginalMsgFields(msg);
                    removeSplitSinkInd(msg);
                    action.putMsgToRemote(msg);
                } else {
                    action.putMsgToTranmgr(msg);
                }
                break;

            default:
                throw new XSplitSinkUnhandledMessage(msg_type);
        }
        return action;
    }

    /**
     * Method to process messages coming from the remote entity.
     *
     * @param callback
     *            ASplitSinkDriverCallback instance.
     * @param msg
     *            Iso8583Post, as received from the remote entity.
     * @return Action to take.
     */
    public Action processMsgFromRemote(ASplitSinkDriverCallback callback, Iso8583Post msg)
            throws XBelvidor {
        Action action = new Action();
        int msg_type = msg.getMsgType();
        switch (msg_type) {
            // 0210
            case 0x0210:
                if (!Iso8583.RspCode.isApprove(msg.getField(39))) {
                    // Remote declined: reverse the finance leg by sending a
                    // reversal built from the stored original request.
                    Iso8583Post orig_auth_req = (Iso8583Post)orig_auth_req_map.remove(msg.getPrivField(2));
                    if (orig_auth_req != null) {
                        orig_auth_req.putMsgType(0x0420);
                        // The stored request had private field 2 rewritten when it was first sent,
                        // so the plain key from the response is restored before it is prefixed
                        // again.
                        orig_auth_req.putPrivField(2, msg.getPrivField(2));
                        constructFinanceMessage(callback.getName(), orig_auth_req,
                                EchoData.State.STATE_A_MERCHANT_DECLINED);
                        action.putMsgToTranmgr(orig_auth_req);
                    }
                }
                // The decline itself is always forwarded to the Transaction Manager, after any
                // reversal.
                action.putMsgToTranmgr(msg);
                break;

            // 0430
            case 0x0430:
                action.putMsgToTranmgr(msg);
                break;

            default:
                action.putMsgToTranmgr(msg);
                break;
        }
        return action;
    }

    /**
     * Process a getCommand.
     * <p>
     * This is a hook method that can be overriden by a subclass in order to add
     * new get commands.
     *
     * @param callback
     *            ASplitSinkDriverCallback instance.
     * @param param
     *            parameter to display.
     * @return value of specified parameter, or null if it is not handled.
     */
    public String processGetCommand(ASplitSinkDriverCallback callback, String param) throws Exception {
        // Null tells the interchange to fall back to the standard driver.
        return null;
    }

    /**
     * Process a setCommand.
     * <p>
     * This is a hook method that can be overriden by a subclass in order to add
     * new set commands. The default implementation throws
     * {@link XNodeParameterUnknown}.
     *
     * @param callback
     *            ASplitSinkDriverCallback instance.
     * @param param
     *            set parameter.
     * @param value
     *            as string value to assign to set parameter.
     * @return Action to take.
     */
    public Action processSetCommand(ASplitSinkDriverCallback callback, String param, String value)
            throws XNodeParameterUnknown, XNodeParameterValueInvalid, Exception {
        // Thrown by default so the interchange passes the command to the standard driver.
        throw new XNodeParameterUnknown(param);
    }

    /**
     * Process a resyncCommand.
     * <p>
     * This is a hook method that can be overriden by a subclass in order to do
     * something on resyncCommands.
     *
     * @param callback
     *            ASplitSinkDriverCallback instance.
     * @return action instance.
     */
    public Action processResyncCommand(ASplitSinkDriverCallback callback) throws Exception {
        return new Action();
    }

    /**
     * Method to process a timeout.
     *
     * @param callback
     *            ASplitSinkDriverCallback instance.
     * @param timer_name
     *            name of the timer that timed out.
     * @param echo_data
     *            echo data set with timer activation (or null if none was set).
     * @return Action to take.
     */
    public Action processTimeout(ASplitSinkDriverCallback callback, String timer_name, Object echo_data)
            throws Exception {
        return new Action();
    }

    /**
     * "Constructs" the finance message: sets private field 26 to the sink node
     * name, prefixes the switch keys with the message type, adds the split
     * sink indicator and encodes the echo data (DE 59).
     *
     * @param entity
     *            the entity for which to encode the data.
     * @param msg
     *            Iso8583Post message to turn into the finance message.
     * @param state Echo data state
     */
    private void constructFinanceMessage(String entity, Iso8583Post msg, EchoData.State state)
            throws XBelvidor {
        msg.putPrivField(26, sink_node_name);
        // New switch key (private field 2) is "<msg type>:<old switch key>".
        String old_switch_key = msg.getPrivField(2);
        // Capacity is the old key plus four type characters and the delimiter.
        StringBuffer new_switch_key = new StringBuffer(old_switch_key.length() + 5);
        // Repeats are keyed on their base message type.
        int msg_type_int = msg.getMsgType();
        if (Iso8583Post.MsgType.isRepeat(msg_type_int)) {
            // Repeat types are one above their base, for example 0201 becomes 0200 and 0421
            // becomes 0420, so a repeat gets the same key as its original.
            msg_type_int--;
        }
        String msg_type_string = Iso8583.MsgType.toString(msg_type_int);
        new_switch_key.append(msg_type_string);
        new_switch_key.append(SWITCHKEY_DELIMITER).append(old_switch_key);
        msg.putPrivField(2, new_switch_key.toString());
        // 0420
        if (0x0420 == msg_type_int) {
            // Prefix the original switch key (private field 11) the same way.
            String orig_switch_key = msg.getPrivField(11);
            if (null != orig_switch_key) {
                String original_msg_type = msg.getOriginalDataElements().getMsgType();
                // The original message type is parsed as hexadecimal so that it is in the same
                // form as the MsgType constants, for example "0201" becomes 0x0201.
                int orig_msg_type_int = Integer.parseInt(original_msg_type, 16);
                if (Iso8583Post.MsgType.isRepeat(orig_msg_type_int)) {
                    original_msg_type = Iso8583.MsgType.toString(orig_msg_type_int - 1);
                }
                orig_switch_key = original_msg_type + SWITCHKEY_DELIMITER + orig_switch_key;
            } else {
                // With no original key, the reversal is assumed to refer to a 0200 carrying the
                // same switch key.
                orig_switch_key = "0200" + SWITCHKEY_DELIMITER + old_switch_key;
            }
            msg.putPrivField(11, orig_switch_key);
        }
        addSplitSinkInd(msg);
        EchoData.encode(entity, state, msg);
    }

    /**
     * Strips the message type prefix from the switch keys, clears private
     * field 26 and the split sink indicator, and decodes the echo data.
     *
     * @param msg
     *            Iso8583Post finance message received from the Transaction
     *            Manager.
     * @return state.
     */
    private EchoData.State reconstructMerchandiseMessage(Iso8583Post msg) throws XBelvidor {
        String fin_switch = msg.getPrivField(2);
        // Expecting private field 2 to contain "<msg type>:<switch key>"
        if (SWITCHKEY_DELIMITER != fin_switch.charAt(4)) {
            throw new XSplitSinkInvalidMessageFormat(SsiDriverBadSwitchkeyReturned.class,
                    msg.getMsgType(),
                    new String[] { fin_switch },
                    msg.toMsg());
        }
        msg.putPrivField(2, fin_switch.substring(5));
        msg.clearPrivField(26);
        String original_switch = msg.getPrivField(11);
        if (null != original_switch) {
            // Expecting private field 11 to contain "<msg type>:<switch key>"
            if (SWITCHKEY_DELIMITER != original_switch.charAt(4)) {
                throw new XSplitSinkInvalidMessageFormat(SsiDriverBadSwitchkeyReturned.class,
                        msg.getMsgType(),
                        new String[] { original_switch },
                        msg.toMsg());
            }
            msg.putPrivField(11, original_switch.substring(5));
        }
        removeSplitSinkInd(msg);
        return EchoData.decodeAndClear(msg);
    }

    /**
     * Add the split sink indicator to the structured data. Errors are ignored.
     *
     * @param msg
     *            Iso8583Post instance for which structured data must be
     *            created.
     */
    private void addSplitSinkInd(Iso8583Post msg) {
        // Failures are swallowed, so a message may go out without the indicator.
        try {
            StructuredData structured_data = msg.getNonNullStructuredData();
            structured_data.putSplitSinkIndicator("F");
            msg.putStructuredData(structured_data);
        } catch (XBelvidor e) {
            // The message is left unchanged.
        }
    }

    /**
     * Remove the split sink indicator from the structured data, if present.
     * Errors are ignored.
     *
     * @param msg
     *            Iso8583Post instance for which structured data must be
     *            modified.
     */
    private void removeSplitSinkInd(Iso8583Post msg) {
        try {
            StructuredData structured_data = msg.getStructuredData();
            if (structured_data != null) {
                structured_data.putBelvidorTMData("SplitSinkInd", null);
                if (structured_data.isEmpty()) {
                    // Setting null clears private field 22 so an empty structured data block is
                    // not sent.
                    structured_data = null; // Nothing left; clear the field.
                }
                msg.putStructuredData(structured_data);
            }
        } catch (XBelvidor e) {
            // The message is left unchanged.
        }
    }

    /**
     * Restore private field 22 (structured data) from the stored original
     * request, if one is found.
     *
     * @param msg
     *            Iso8583Post instance upon which to operate.
     */
    private void restoreOriginalMsgFields(Iso8583Post msg) throws XBelvidor {
        // Original request, indexed on its switch key.
        Iso8583Post orig_req = (Iso8583Post)orig_req_map.remove(msg.getPrivField(2));
        if (orig_req != null) {
            String orig_struct_data = orig_req.getPrivField(22);
            // The structured data from the original request replaces what came back on the finance
            // leg before the merchandise leg is sent.
            msg.putPrivField(22, orig_struct_data);
        }
    }

    /**
     * Method to test if a reversal should be sent to the merchandise host.
     * Only reversals in state B are sent, unless the approved amount (type 53)
     * is present and zero.
     *
     * @param msg the reversal response
     * @param state the echo data state
     * @return true if to be reversed, false otherwise
     * @throws XBelvidor on error
     */
    private boolean shouldReverseToMerchandiseHost(Iso8583Post msg, EchoData.State state)
            throws XFieldUnableToConstruct, XBelvidor {
        if (state != EchoData.State.STATE_B_TRANMGR_REVERSED) {
            return false;
        }
        AdditionalAmounts amts = msg.getAdditionalAmounts();
        // An absent amount list or type 53 entry means reverse; only an amount that is present,
        // parses, and equals zero stops it.
        if (null == amts) {
            return true;
        }
        AdditionalAmount approved_amt = amts.searchAdditionalAmount(null, "53", null);
        if (null == approved_amt) {
            return true;
        }
        try {
            int approved = Integer.parseInt(approved_amt.getAmount());
            return (0 != approved);
        } catch (NumberFormatException nfe) {
            // An amount that cannot be parsed as an int, such as one that is too long, also causes
            // a reversal.
            return true;
        }
    }

    /**
     * The echo data (DE 59) carries the split sink state and the fields that
     * are removed from the finance message:
     * "&lt;state&gt;|&lt;rx inst id&gt;|" and, for reversals,
     * "&lt;response code&gt;|&lt;reason code&gt;|&lt;original switch key&gt;|".
     */
    private static class EchoData {
        protected static void encode(final String entity, final State state, final Iso8583Post msg) throws XBelvidor {
            // Extract the receiving institution ID.
            String rx_inst_id = msg.getField(100);
            if (rx_inst_id == null) {
                rx_inst_id = "";
            }
            // Field 100 is cleared and carried inside the echo data, so the finance leg does not
            // keep the remote receiving institution.
            msg.clearField(100);
            StringBuffer echo_data;
            if (msg.getMsgClass() == 4) { // Reversal messages
                String response_code = msg.getField(39);
                if (null == response_code) {
                    response_code = "";
                } else {
                    msg.clearField(39);
                }
                String message_reason_code = msg.getField(56);
                if (null == message_reason_code) {
                    message_reason_code = "";
                } else {
                    msg.clearField(56);
                }
                String original_switch_key = msg.getPrivField(11);
                if (null == original_switch_key) {
                    original_switch_key = "";
                }
                // The capacity is only a hint: 2 for the state and delimiter, then the institution
                // id plus delimiter, 2 and 4 for the two codes, and the key plus delimiter.
                echo_data = new StringBuffer(2
                        + rx_inst_id.length() + 1
                        + 2
                        + 1
                        + 4
                        + 1
                        + original_switch_key.length() + 1);
                echo_data.append(state.toString() + ECHODATA_DELIMITER);
                echo_data.append(rx_inst_id + ECHODATA_DELIMITER);
                echo_data.append(response_code + ECHODATA_DELIMITER);
                echo_data.append(message_reason_code + ECHODATA_DELIMITER);
                echo_data.append(original_switch_key + ECHODATA_DELIMITER);
            } else {
                echo_data = new StringBuffer(2 + rx_inst_id.length() + 1);
                echo_data.append(state.toString() + ECHODATA_DELIMITER);
                echo_data.append(rx_inst_id + ECHODATA_DELIMITER);
            }
            String existing_echo_data = msg.getField(59);
            if (existing_echo_data != null) {
                echo_data.append(existing_echo_data);
            }
            msg.putField(59, echo_data.toString());
        }

        protected static EchoData.State decodeAndClear(final Iso8583Post msg) throws XBelvidor {
            String echo_data = msg.getField(59);
            // The split sink fields come first in field 59; anything after them is data that was
            // already in the field and is kept.
            Vector fields = Convert.split(echo_data, ECHODATA_DELIMITER);
            // At least 2 fields, and at least 5 for reversal messages.
            if (fields.size() < 2 || (msg.getMsgClass() == 4 && fields.size() < 5)) {
                throw new XSplitSinkInvalidMessageFormat(SsiDriverBadEchoDataReturned.class,
                        msg.getMsgType(),
                        new String[] { echo_data },
                        msg.toMsg());
            }
            // An unknown state letter decodes as Z.
            State state = State.getState(((String)fields.firstElement()).charAt(0));
            // Restore Receiving Institution Id.
            String rx_inst_id = (String)fields.elementAt(1);
            msg.putField(100, rx_inst_id);
            // Length of the split sink part of the echo data.
            int splitsink_echo_data_length = 2 + rx_inst_id.length() + 1;
            if (msg.getMsgClass() == 4) {
                String response_code = (String)fields.elementAt(2);
                splitsink_echo_data_length += (response_code.length() + 1);
                msg.putField(39,
                        0 == response_code.length() ? null : response_code);
                String message_reason_code = (String)fields.elementAt(3);
                splitsink_echo_data_length += (message_reason_code.length() + 1);
                msg.putField(56,
                        0 == message_reason_code.length() ? null : message_reason_code);
                String original_switch_key = (String)fields.elementAt(4);
                splitsink_echo_data_length += (original_switch_key.length() + 1);
                msg.putPrivField(11,
                        original_switch_key.substring(5));
            }
            // Keep whatever follows the split sink part.
            String new_echo_data =  echo_data.substring(splitsink_echo_data_length);
            // An empty remainder clears field 59 instead of leaving it blank.
            msg.putField(59, 0 == new_echo_data.length() ? null : new_echo_data);
            return state;
        }

        /**
         * States are compared by reference, so only the three shared instances returned by
         * getState can be used.
         */
        private static class State {
            private final char flag;

            private State(final char c) {
                flag = c;
            }

            @Override
            public String toString() {
                return String.valueOf(flag);
            }

            public static State STATE_A_MERCHANT_DECLINED = new State('A');
            public static State STATE_B_TRANMGR_REVERSED = new State('B');
            public static State STATE_Z_DONT_CARE = new State('Z');

            public static State getState(final char c) {
                switch (c) {
                    case 'A':
                        return STATE_A_MERCHANT_DECLINED;

                    case 'B':
                        return STATE_B_TRANMGR_REVERSED;

                    default:
                        return STATE_Z_DONT_CARE;
                }
            }
        }
    }

    private String sink_node_name;

    /**
     * Static, so these maps are shared by every driver instance in the process; entries are
     * dropped by the timed table after its interval, assumed to be milliseconds (90000, 90
     * seconds).
     */
    private static TimedHashtable orig_req_map = new TimedHashtable(90000);

    private static TimedHashtable orig_auth_req_map = new TimedHashtable(90000);
}
