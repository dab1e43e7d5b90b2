/*
 * Extends the active/active partner message with seven extra fields, bits 50 to 56, and a message
 * type constant. A static formatter table indexed by bit number gives each of these fields a
 * length rule, a field formatter and a validator. Each instance is built over that one shared
 * table.
 */
package belvidor.realtime.sdk.node;

import belvidor.realtime.sdk.message.FieldFormatter;
import belvidor.realtime.sdk.message.FieldSensitizer;
import belvidor.realtime.sdk.message.LengthFormatter;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.ActiveActiveMessage;
import belvidor.realtime.sdk.message.bitmap.Formatter;

public class ActiveActiveKeySyncMsg extends ActiveActiveMessage
{
        /* bitmap constants */

        public static class MsgType extends ActiveActiveMessage.MsgType
        {
                public static final int _0020_ONLINE_KEY_SYNC                            =   32;
        }

        public class Bit extends         ActiveActiveMessage.Bit
        {
                public static final int _050_KEY_NAME                             =   50;
                public static final int _051_KEY_TYPE                             =   51;
                public static final int _052_VALUE_UNDER_KSK                        =   52;
                public static final int _053_VALUE_UNDER_PARENT                     =   53;
                public static final int _054_CHECK_VALUE                      =   54;
                public static final int _055_CHECK_DIGITS                     =   55;
                public static final int _056_LAST_UPDATED_UTC                 =   56;

                /**
                 * This value sizes the formatters array, so it must be raised before any higher
                 * bit is given a formatter; otherwise the static block would throw
                 * ArrayIndexOutOfBoundsException when the class loads.
                 */
                public static final int LAST_DEFINED_BIT                          =   56;
        }

        /**
         * The length of LAST_DEFINED_BIT + 1, here 57, makes index 56 valid. Slots that get no
         * formatter below, including 0 to 49, stay null.
         */
        protected static final Formatter[] formatters = new Formatter[Bit.LAST_DEFINED_BIT + 1];
        static
        {
                // Variable-length field with arguments 2 and 20, checked by the Ans validator.
                formatters[Bit._050_KEY_NAME          ] = new Formatter(                                                              LengthFormatter.getVar      (           2                  ,                     20 ),FieldFormatter.getNone(),Validator.getAns());
                formatters[Bit._051_KEY_TYPE          ] = new Formatter(                                                              LengthFormatter.getFixed    (           3                  ),                         FieldFormatter.getNone(),Validator.getAn());
                // Uses getVarExt rather than getVar, with arguments 2 and 74.
                formatters[Bit._052_VALUE_UNDER_KSK     ] = new Formatter(                                                              LengthFormatter.getVarExt   (           2                  ,                     74 ),FieldFormatter.getNone(),Validator.getAns());
                // Has the same length and validator as bit 52, plus FieldSensitizer.getAll(),
                // which bit 52 does not have.
                formatters[Bit._053_VALUE_UNDER_PARENT  ] = new Formatter(                                                              LengthFormatter.getVarExt   (           2                  ,                     74 ),FieldFormatter.getNone(),Validator.getAns(),FieldSensitizer.getAll());
                formatters[Bit._054_CHECK_VALUE   ] = new Formatter(                                                              LengthFormatter.getVar      (           1                  ,                      8 ),FieldFormatter.getNone(),Validator.getAn());
                formatters[Bit._055_CHECK_DIGITS  ] = new Formatter(                                                              LengthFormatter.getVar      (           2                  ,                     16 ),FieldFormatter.getNone(),Validator.getAn());
                // Fixed length of 17, checked by the numeric validator.
                formatters[Bit._056_LAST_UPDATED_UTC] = new Formatter(                                                            LengthFormatter.getFixed    (          17                                               ) ,FieldFormatter.getNone(),Validator.getN());
        }

        public ActiveActiveKeySyncMsg()
        {
                // Every instance passes the same static formatters array to the superclass, so a
                // change to an entry affects all instances.
                super(formatters, true);
        }
}
