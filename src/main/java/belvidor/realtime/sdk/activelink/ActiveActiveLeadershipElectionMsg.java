package belvidor.realtime.sdk.activelink;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;

/**
 * An <code>
 * <a href="../../../../javadocs/belvidor/realtime/sdk/message/bitmap/ActiveActiveMessage.html">
 * ActiveActiveMessage</a></code> subclass which specifies the bitmap structure
 * for leadership election messages.
 *
 * @see belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage
 */
public class ActiveActiveLeadershipElectionMsg
       extends ActiveActiveMessage
{
    /** Constructor */
    public ActiveActiveLeadershipElectionMsg()
    {
        // All instances share the one static formatter table; indexes with no formatter set stay
        // null.
        super(formatters, true);
    }

    /**
     * Returns <code style="color:#3e56b7;">TRUE</code> if the
     * <code style="color:#3e56b7;">message_type</code> is one of the
     * message types defined in
     * <code style="color:#3e56b7;">ActiveActiveLeadershipElectionMsg.MsgType</code>.
     *
     * @return boolean
     */
    public static boolean isLeadershipElectionMsg(int message_type)
    {
        // Only types 4, 5 and 6 count as election messages; type 3 and all other types return
        // false.
        switch(message_type)
        {
            case MsgType._0004_VOTE_MSG :
            case MsgType._0005_LEADERSHIP_NOTIFICATION :
            case MsgType._0006_LEADERSHIP_RELINQUISHMENT :
                return true;
            default:
                return false;
        }
    }

    /**
     * Defines the message types used for leadership election; the following
     * symbols are defined:
     * <pre>
     * _0004_VOTE_MSG
     * _0005_LEADERSHIP_NOTIFICATION
     * _0006_LEADERSHIP_RELINQUISHMENT
     * </pre>
     *
     */
    public static class MsgType
           extends ActiveActiveMessage.MsgType
    {
        /** 0004 Vote message */
        public static final int _0004_VOTE_MSG = 4;

        /** 0005 Leadership notification */
        public static final int _0005_LEADERSHIP_NOTIFICATION= 5;

        /** 0006 Leadership relinquishment */
        public static final int _0006_LEADERSHIP_RELINQUISHMENT = 6;
    }

    /** The bits used by leadership election messages. */
    public class Bit
           extends ActiveActiveMessage.Bit
    {
        /**
         * The initial seed used in calculating the vote outcome.
         * <p/>
         * Variable length N..99.
         */
        public static final int _058_INITIAL_SEED = 58;

        /**
         * An arbitrary string value that is included in all leadership
         * election messages. 
         * <p/>
         * Variable length ANS..99.
         */
        public static final int _059_ELECTION_CONTEXT = 59;

        /**
         * The final outcome of the vote.
         * <p/>
         * Fixed N2 (see VoteOutcome).
         */
        public static final int _060_VOTE_OUTCOME = 60;

        /**
         * The last defined bit.
         */
        public static final int LAST_DEFINED_BIT = _060_VOTE_OUTCOME;
    }

    /**
     * Defines the constants required to determine the vote outcomes.
     * The following symbols are defined:
     * <pre>
     * _00_AFFIRMATIVE_VOTE
     * _99_NEGATIVE_VOTE
     * </pre>
     *
     */
    public static class VoteOutcome
    {
        /** Affirmative vote */
        public static final String _00_AFFIRMATIVE_VOTE = "00";
        /** Negative vote */
        public static final String _99_NEGATIVE_VOTE = "99";
    }

    /** initialize the bitmap formatters */
    protected static final Formatter formatters[] = new Formatter[Bit.LAST_DEFINED_BIT + 1];

    /**
     * Bits 58 and 59 use a two digit length prefix of at most 99 characters; bit 60 is always
     * exactly 2 digits, such as "00" or "99".
     */
    static
    {
        // The table is sized LAST_DEFINED_BIT + 1, so a new bit above 60 needs LAST_DEFINED_BIT
        // raised as well, or the assignment here fails.
        formatters[Bit._058_INITIAL_SEED] = new Formatter(LengthFormatter.getVar(2, 99)  ,
                                                          FieldFormatter.getNone()       ,
                                                          Validator.getN()                   );

        formatters[Bit._059_ELECTION_CONTEXT] =  new Formatter(LengthFormatter.getVar(2, 99)  ,
                                                               FieldFormatter.getNone()       ,
                                                               Validator.getAns()                 );

        formatters[Bit._060_VOTE_OUTCOME] =  new Formatter(LengthFormatter.getFixed(2) ,
                                                           FieldFormatter.getNone()      ,
                                                           Validator.getN()                  );
    }

}
