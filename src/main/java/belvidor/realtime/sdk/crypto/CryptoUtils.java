/*
 * Runs an interactive console utility that creates, loads and uses DES keys through
 * CryptoCfgManager, and also holds a few helpers that convert between hex text and
 * one-nibble-per-byte arrays. main stores the static configuration in crypto_cfg_manager and the
 * default HSM type in current_hsm, then loops over a numbered menu. The handlers read input with
 * getInputInt and getInputString and then call key objects returned by getDesKey or by typed
 * getters. Key creation chains prompts whose choices depend on current_hsm and on earlier answers.
 * Changing the storage key is a sequence of menu options 23, 24 and 25, with 26 purging, and each
 * runs the DES, generic and PKI translators in turn.
 */
package belvidor.realtime.sdk.crypto;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import belvidor.realtime.sdk.crypto.impl.mcm.DesIpek;
import belvidor.realtime.sdk.crypto.impl.mcm.McmDesKeyImpl;
import belvidor.realtime.sdk.crypto.impl.mcm.McmMsgFactory;
import belvidor.realtime.sdk.crypto.impl.mcm.McmRequest;
import belvidor.realtime.sdk.crypto.impl.mcm.McmResponse;
import belvidor.realtime.sdk.crypto.impl.rg7000.DesKeyMigrator;
import belvidor.realtime.sdk.crypto.impl.rg7000.DesRG7000Bdk;
import belvidor.realtime.sdk.crypto.impl.rg7000.DesRtks;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000DesKeyImpl;
import belvidor.realtime.sdk.crypto.impl.rg7000.RG7000Msg;
import belvidor.realtime.sdk.crypto.impl.rg7000.ThalesKeyBlockHeader;
import belvidor.realtime.sdk.crypto.impl.rg7000.ThalesKeyBlockHeaderModifier;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.scribes.EventLogScribe;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.jdbc.JdbcQueryRetryManager;
import belvidor.realtime.sdk.message.bitmap.ServiceRestrictionCode;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.util.convert.Transform;

final class CryptoUtils
{
    /**
     * Sets every element of array to zero in place. An empty array is left as it is, and a null
     * array throws NullPointerException at array.length.
     */
    protected static void clearArray (byte[] array)
    {
        int nb = array.length;
        for (int i = 0; i < nb; i++)
        {
            array[i] = (byte)0;
        }
    }

    /**
     * Writes x as two big-endian bytes at buf[offset] and buf[offset + 1]; for example 0x1234
     * gives 0x12 then 0x34. The byte casts keep only the low eight bits of each expression, so the
     * caller must leave room for two bytes from offset.
     */
    protected static void getBigEndianFromShort (short x, byte[] buf, int offset)
    {
        buf[offset] = (byte)(x >> 8);
        buf[offset + 1] = (byte)(x & 0xffff);
    }

    /**
     * Reverses getBigEndianFromShort: the first byte is shifted into the high half and the second
     * is masked with 0xff so it adds as unsigned. Example: {0x01, (byte)0xFF} gives 0x0100 + 0xFF
     * = 0x01FF, which is 511; without the mask the second byte would add -1.
     */
    protected static short getShortFromBigEndian (byte[] buf, int offset)
    {
        return (short)((short)(buf[offset] <<8) + (buf[offset + 1] & 0xff));
    }

    /**
     * Turns each character of ascii_string into one byte holding 0 to 15, one nibble per byte,
     * starting at ubcd[offset]. Characters up to '9' subtract '0', and every other character is
     * treated as an uppercase letter from 'A', so "3F" becomes {3, 15}. ubcd needs room for
     * ascii_string.length() bytes after offset.
     */
    protected static void getUbcdFromHexInAscii (String ascii_string, byte[] ubcd, int offset)
    {
        int nb = ascii_string.length();
        char ascii[] = new char[nb];
        ascii_string.getChars (0, nb, ascii, 0);

        for (int i = 0; i < nb; i++)
        {
            if (ascii[i] <= '9')
                ubcd[offset + i] = (byte)((byte)ascii[i] - (byte)'0');
            else// A - F
                ubcd[offset + i] = (byte)((byte)ascii[i] - (byte)'A' + 10);
        }
    }

    /**
     * Does the same conversion as the String overload, but reads the first nb characters of a char
     * array without copying them through getChars. For example, "A1" with nb 2 gives {10, 1}.
     */
    protected static void getUbcdFromHexInAscii (char[] ascii, int nb, byte[] ubcd, int offset)
    {
        for (int i = 0; i < nb; i++)
        {
            if (ascii[i] <= '9')
                ubcd[offset + i] = (byte)((byte)ascii[i] - (byte)'0');
            else// A - F
                ubcd[offset + i] = (byte)((byte)ascii[i] - (byte)'A' + 10);
        }
    }

    /**
     * Reverses getUbcdFromHexInAscii: each byte from ubcd[offset] to ubcd[offset + nb - 1] holds 0
     * to 15 and becomes one uppercase hex character, so {3, 15} gives "3F". Advancing offset here
     * does not touch the caller's variable, because Java passes ints by value.
     */
    protected static String getHexInAsciiFromUbcd (byte[] ubcd, int offset, int nb)
    {
        // Sized to nb because each input byte yields exactly one character.
        StringBuffer buf = new StringBuffer (nb);
        int upper_limit = offset + nb;

        while (offset < upper_limit)
        {
            if (ubcd[offset] <= 9)
                buf.append ((char)(ubcd[offset] + '0'));
            else // a - f
                buf.append ((char)(ubcd[offset] - 10 + 'A'));
            offset++;
        }
        return buf.toString();
    }

    /**
     * Writes nb hex characters into buf. The writing starts at buf index 0, while the reading of
     * ubcd starts at offset, so buf must hold at least nb characters.
     */
    protected static void getHexInAsciiFromUbcd (byte[] ubcd, int offset, int nb, char[] buf)
    {
        for (int i = 0; i < nb; i++)
        {
            if (ubcd[offset + i] <= 9)
                buf[i] = (char)(ubcd[offset + i] + '0');
            else // a - f
                buf[i] = (char)(ubcd[offset + i] - 10 + 'A');
        }
    }

    /**
     * Returns a new array of nb zero bytes. An nb of 0 gives an empty array, and a negative nb
     * throws NegativeArraySizeException.
     */
    protected static byte[] zeroBytes (int nb)
    {
        byte[] value = new byte[nb];
        for (int i = 0; i < nb; i++)
        {
            value[i] = 0;
        }
        return value;
    }

    /**
     * Returns a String of nb NUL characters (char value 0), not the digit '0'. For example,
     * zeroString(3) has length 3 and holds three char 0 values.
     */
    protected static String zeroString (int nb)
    {
        char[] value = new char[nb];
        for (int i = 0; i < nb; i++)
        {
            value[i] = 0;
        }
        return new String (value, 0, nb);
    }

    /**
     * Reads one line from System.in as a decimal number. Each character other than CR or LF adds c
     * - '0' to choice * 10, so "12" then Enter gives 1 and then 12. CR is skipped, so CR LF and LF
     * endings parse the same, and only LF ends the loop. An empty line returns 0, which is why
     * several menus map 0 to their default and why Enter alone at the main menu exits.
     */
    private static int getInputInt (String prompt)
    {
        int choice = 0;
        int c = 1;

        System.out.print (prompt + ": ");

        do
        {
            try
            {
                c = System.in.read();
            }
            catch (IOException e)
            {
            }

            // If not [enter]...
            if ((c != '\r') && (c != '\n'))
                choice = choice*10 + (c - '0');

        } while (c != '\n');

        return (choice);
    }

    /**
     * Prints "Please enter the " plus prompt, then collects the raw characters of one line up to
     * LF, dropping CR. An empty line returns null rather than an empty string, and callers use
     * that null to mean none, skip or use the default.
     */
    private static String getInputString (String prompt)
    {
        StringBuffer sb = new StringBuffer();
        int c = 1;

        System.out.print ("Please enter the " + prompt + ": ");

        do
        {
            try
            {
                c = System.in.read();
            }
            catch (IOException e)
            {
            }

            // If not [enter]...
            if ((c != '\r') && (c != '\n'))
                sb.append ((char)c);

        } while (c != '\n');

        if (sb.length() == 0)
            return null;
        return (sb.toString());
    }

    /**
     * Upper-cases the line from getInputString, so hex values such as check digits and PIN blocks
     * reach the key objects in A-F form. A null from an empty line is passed through unchanged.
     */
    private static String getInputInCaps (String prompt)
    {
        String s = getInputString (prompt);

        if (s == null)
            return (s);
        return (s.toUpperCase());
    }

    /**
     * Redisplays the list until a number from 0 to 9 is entered. An empty line gives 0 and so
     * selects KEK. The printed numbering must stay in step with the case labels below.
     */
    private static DesKeyType getDesKeyType()
    {
        int key_type = -1;

        while (true)
        {
            System.out.println ("DesKey Key Types: ");
            System.out.println(" 0. KEK");
            System.out.println(" 1. KWA");
            System.out.println(" 2. KWP");
            System.out.println(" 3. KVP");
            System.out.println(" 4. KVC");
            System.out.println(" 5. BDK");
            System.out.println(" 6. CAK");
            System.out.println(" 7. CUSTOM");
            System.out.println(" 8. EMK");
            System.out.println(" 9. ECK");

            key_type = getInputInt ("Please select the key type by entering a number");

            switch (key_type)
            {
                case 0:
                    return DesKeyType.KEK;
                case 1:
                    return DesKeyType.KWA;
                case 2:
                    return DesKeyType.KWP;
                case 3:
                    return DesKeyType.KVP;
                case 4:
                    return DesKeyType.KVC;
                case 5:
                    return DesKeyType.BDK;
                case 6:
                    return DesKeyType.CAK;
                case 7:
                    return DesKeyType.CUSTOM;
                case 8:
                    return DesKeyType.EMK;
                case 9:
                    return DesKeyType.ECK;
            }
        }
    }

    /**
     * Loops until 0, 1 or 2 selects ODD, EVEN or NONE. An empty line reads as 0 and therefore
     * selects ODD.
     */
    private static Parity getDesKeyParity()
    {
        int parity = -1;

        while (true)
        {
            System.out.println ("DesKey Parity: ");
            System.out.println(" 0. ODD");
            System.out.println(" 1. EVEN");
            System.out.println(" 2. NONE");

            parity = getInputInt ("Please select the key's parity by entering a number");

            switch (parity)
            {
                case 0:
                    return Parity.ODD;
                case 1:
                    return Parity.EVEN;
                case 2:
                    return Parity.NONE;
            }
        }
    }

    /**
     * Offers the 14 PIN block formats, numbered 0 to 13, and repeats on any other number. An empty
     * line gives 0 and selects NONE. DesKeyCreate asks for this only for KWP and CUSTOM keys.
     */
    private static PinBlockFormat getDesKeyPinBlockFormat()
    {
        int format = -1;

        while (true)
        {

            System.out.println ("DesKey PinBlock Format: ");
            System.out.println(" 0. NONE");
            System.out.println(" 1. ANSI_X98");
            System.out.println(" 2. ISO_1");
            System.out.println(" 3. VISA_2");
            System.out.println(" 4. VISA_3");
            System.out.println(" 5. VISA_4");
            System.out.println(" 6. IBM_4704");
            System.out.println(" 7. IBM_3621");
            System.out.println(" 8. OEM_1");
            System.out.println(" 9. ECI_2");
            System.out.println("10. ECI_3");
            System.out.println("11. DOCUTEL_1");
            System.out.println("12. DOCUTEL_3");
            System.out.println("13. AS2805.3 Format 8");

            format = getInputInt ("Please select the key's pinblock format by entering a number");

            switch (format)
            {
                case 0:
                    return PinBlockFormat.NONE;
                case 1:
                    return PinBlockFormat.ANSI_X98;
                case 2:
                    return PinBlockFormat.ISO_1;
                case 3:
                    return PinBlockFormat.VISA_2;
                case 4:
                    return PinBlockFormat.VISA_3;
                case 5:
                    return PinBlockFormat.VISA_4;
                case 6:
                    return PinBlockFormat.IBM_4704;
                case 7:
                    return PinBlockFormat.IBM_3621;
                case 8:
                    return PinBlockFormat.OEM_1;
                case 9:
                    return PinBlockFormat.ECI_2;
                case 10:
                    return PinBlockFormat.ECI_3;
                case 11:
                    return PinBlockFormat.DOCUTEL_1;
                case 12:
                    return PinBlockFormat.DOCUTEL_3;
                case 13:
                    return PinBlockFormat.AS2805_3_FORMAT_8;
            }
        }
    }

    /**
     * Builds the HSM-specific extras stored with a new key. For HsmType.ATALLA with storage scheme
     * 1, it picks a default key block header by key type and lets the operator replace it. For
     * HsmType.RACAL with RG7000DesKeyImpl.USE_TKB_FORMAT, it records a mode of use and an
     * exportability. Every other combination returns the new DesKeyExtendedData with nothing put
     * into it.
     */
    private static DesKeyExtendedData getDesKeyExtendedData (DesKeyType key_type
                                                            ,int storage_scheme
                                                            ,DesKeyLength length
                                                            ,DesKeyDomain domain
                                                            ,DesKeyTransportFormat transport_format
                                                            ,int key_type_specific_info
                                                            ,String unique_name
                                                            )
                                                                throws XCrypto
    {
        DesKeyExtendedData extended_data = new DesKeyExtendedData ();

        if (current_hsm == HsmType.ATALLA)
        {
            // 1 = Atalla Key Block storage
            if (storage_scheme == 1)
            {
                // Key types without a listed default header, namely CAK, CUSTOM, EMK and ECK,
                // return before any prompt, so those keys get no header.
                String default_header = null;
                if (DesKeyType.KEK.equals (key_type))
                    default_header = "1KDNE000";
                else if (DesKeyType.KWP.equals (key_type))
                    default_header = "1PUNE000";
                else if (DesKeyType.KVC.equals (key_type))
                    default_header = "1CDNE000";
                else if (DesKeyType.KWA.equals (key_type))
                    default_header = "1MDNE000";
                else if (DesKeyType.KVP.equals (key_type))
                    default_header = "1VUNE000";
                else if (DesKeyType.BDK.equals (key_type))
                    default_header = "1dDNE000";
                else
                    return extended_data;

                // An empty reply becomes null and keeps the default header shown in the prompt.
                String key_block_header = getInputString ("Atalla Key Block header (just Enter to use default \"" + default_header + "\")");
                if (key_block_header == null)
                    key_block_header = default_header;
                extended_data.putKeyBlockHeader (key_block_header);
            }
        }
        else if (current_hsm == HsmType.RACAL)
        {
            // The mode of use depends on the key type, length, domain, type-specific info and
            // unique name gathered earlier in DesKeyCreate. The exportability depends on the
            // transport format, which is why DesKeyCreate calls getTransportFormat before this
            // method.
            if (storage_scheme == RG7000DesKeyImpl.USE_TKB_FORMAT)
            {
                extended_data.putThalesModeOfUse (getThalesModeOfUse (key_type, length, domain, key_type_specific_info, unique_name));
                extended_data.putThalesExportability (getThalesExportability (transport_format));
            }
        }

        return extended_data;
    }

    /**
     * Returns the one-letter exportability code. Both branches accept 0 from an empty line as the
     * default "S", the same as choice 1, and redisplay on any other unlisted number.
     */
    private static String getThalesExportability (DesKeyTransportFormat transport_format)
    {
        int user_response;
        // Only transport formats for which DesKeyTransportFormat.isTR31 is true get the middle
        // option "E" (export in key block format only). The other branch has just two entries.
        if (DesKeyTransportFormat.isTR31 (transport_format))
        {
            while (true)
            {
                System.out.println ("Exportability options applicable to the selected key:");
                System.out.println(" 1. All export formats permitted.");
                System.out.println(" 2. Export in key block format only.");
                System.out.println(" 3. No export permitted.");
                System.out.println(" Note that 1 is the default exportability option.");
                user_response = getInputInt ("Please enter the exportability from the list above, or enter to proceed with the default");
                switch (user_response)
                {
                    case 0:
                    case 1:
                        return "S";
                    case 2:
                        return "E";
                    case 3:
                        return "N";
                }
            }
        }
        else
        {
            // In this branch choice 2 means no export and maps to "N", not to "E" as choice 2 does
            // in the branch above.
            while (true)
            {
                System.out.println ("Exportability options applicable to the selected key:");
                System.out.println(" 1. All export formats permitted.");
                System.out.println(" 2. No export permitted.");
                System.out.println(" Note that 1 is the default exportability option.");
                user_response = getInputInt ("Please enter the exportability from the list above, or enter to proceed with the default");
                switch (user_response)
                {
                    case 0:
                    case 1:
                        return "S";
                    case 2:
                        return "N";
                }
            }
        }
    }

    /**
     * Maps the key's attributes to a two-character key usage code and returns the letter that
     * modeOfUsePrompt then asks for. For example, a KWP in DesKeyDomain.ZONE gives "72". A KVP
     * with type-specific info 1 gives "V1". A KWA that is single length, or has info 2, gives
     * "M1", and otherwise "M3". Custom keys are told apart by their unique class name, and the two
     * listed names are the only custom keys matched.
     */
    private static String getThalesModeOfUse (DesKeyType key_type
                                             ,DesKeyLength key_length
                                             ,DesKeyDomain domain
                                             ,int key_type_specific_info
                                             ,String unique_name)
                                                throws XCrypto
    {
        if (DesKeyType.KWP.equals (key_type))
            if (DesKeyDomain.ZONE.equals (domain))
                return modeOfUsePrompt ("72");
            else
                return modeOfUsePrompt ("71");
        else if (DesKeyType.CUSTOM.equals (key_type) && "CUSTOM DES KEY:RTKS".equals (unique_name))
            if (DesKeyDomain.ZONE.equals (domain))
                return modeOfUsePrompt ("72");
            else
                return modeOfUsePrompt ("73");
        else if (DesKeyType.CUSTOM.equals (key_type) && "CUSTOM DES KEY:RG7000BDK".equals (unique_name))
            return modeOfUsePrompt ("B0");
        else if (DesKeyType.KVP.equals (key_type))
            if (1 == key_type_specific_info)
                return modeOfUsePrompt ("V1");
            else
                return modeOfUsePrompt ("V2");
        else if (DesKeyType.EMK.equals (key_type))
            return modeOfUsePrompt ("E2");
        else if (DesKeyType.ECK.equals (key_type))
            return modeOfUsePrompt ("E1");
        else if (DesKeyType.CAK.equals (key_type))
            return modeOfUsePrompt ("E0");
        else if (DesKeyType.KEK.equals (key_type))
            if (DesKeyDomain.ZONE.equals (domain))
                return modeOfUsePrompt ("52");
            else
                return modeOfUsePrompt ("51");
        else if (DesKeyType.BDK.equals (key_type))
            return modeOfUsePrompt ("B0");
        else if (DesKeyType.KVC.equals (key_type))
            return modeOfUsePrompt ("C0");
        else if (DesKeyType.KWA.equals (key_type))
            if (DesKeyLength.SINGLE.equals (key_length)
                || 2 == key_type_specific_info)
                return modeOfUsePrompt ("M1");
            else
                return modeOfUsePrompt ("M3");

        // Reached by combinations not listed above, such as a CUSTOM key with any other unique
        // name. The null then goes into the extended data as the mode of use.
        return null;
 
    }
    
    /**
     * Loops until 1, 2 or 3 is entered. An empty line reads as 0 and is not accepted, so on RACAL
     * one of the three translation options must always be chosen.
     */
    private static int getThalesTranslationOption()
    {
        int translation_option = 0;
        while (true)
        {
            System.out.println ("Translate Keys: ");
            System.out.println(" 1. From storage under a variant KSK to storage under a new variant KSK");
            System.out.println(" 2. From storage under a variant KSK to storage under a key block KSK");
            System.out.println(" 3. From storage under a key block KSK to storage under a new key block KSK");

            translation_option = getInputInt ("Please select the translation option by entering a number");

            switch (translation_option)
            {
                case TranslationOption._1_VARIANT_TO_VARIANT:
                    return TranslationOption._1_VARIANT_TO_VARIANT;
                case TranslationOption._2_VARIANT_TO_KEYBLOCK:
                    return TranslationOption._2_VARIANT_TO_KEYBLOCK;
                case TranslationOption._3_KEYBLOCK_TO_KEYBLOCK:
                    return TranslationOption._3_KEYBLOCK_TO_KEYBLOCK;
            }
        }
    }
    
    /**
     * Shows the mode-of-use menu that fits the key usage group and returns one letter. Usages
     * "51", "52", "71" and "72" offer B, D, E or N. Usages "V1", "V2", "C0", "M1" and "M3" offer
     * C, G, V or N. "B0" offers N or X. Any other usage, such as "73", "E0", "E1" or "E2", returns
     * "N" with no prompt. In each menu an empty line reads as 0 and selects the same default as
     * choice 1. DesKeyModifyThalesModeOfUse uses the same groups.
     */
    private static String modeOfUsePrompt (String key_usage)
    {
        int user_response;
        
        if ("51".equals (key_usage) || "52".equals (key_usage) || "71".equals (key_usage) || "72".equals (key_usage))
        {
            while (true)
            {
                System.out.println ("Modes of use applicable to the selected key:");
                System.out.println(" 1. Both encrypt and decrypt.");
                System.out.println(" 2. Decrypt only.");
                System.out.println(" 3. Encrypt only.");
                System.out.println(" 4. No special restrictions.");
                System.out.println(" Note that 1 is the default mode of use for the key.");
                user_response = getInputInt ("Please select the mode of use from the list above, or enter to proceed with the default");
                switch (user_response)
                {
                    case 0:
                    case 1:
                        return "B";
                    case 2:
                        return "D";
                    case 3:
                        return "E";
                    case 4:
                        return "N";
                }
            }
        }
        else if ("V1".equals (key_usage) || "V2".equals (key_usage) || "C0".equals (key_usage) || "M1".equals (key_usage) || "M3".equals (key_usage))
        {
            while (true)
            {
                System.out.println ("Modes of use applicable to the selected key:");
                System.out.println(" 1. Both generate and verify.");
                System.out.println(" 2. Generate only.");
                System.out.println(" 3. Verify only.");
                System.out.println(" 4. No special restrictions.");
                System.out.println(" Note that 1 is the default mode of use for the key.");
                user_response = getInputInt ("Please select the mode of use from the list above, or enter to proceed with the default");
                switch (user_response)
                {
                    case 0:
                    case 1:
                        return "C";
                    case 2:
                        return "G";
                    case 3:
                        return "V";
                    case 4:
                        return "N";
                }
            }
        }
        else if ("B0".equals (key_usage))
        {
            while (true)
            {
                System.out.println ("Modes of use applicable to the selected key:");
                System.out.println(" 1. No special restrictions.");
                System.out.println(" 2. Derivation only.");
                System.out.println(" Note that 1 is the default mode of use for the key.");
    
                user_response = getInputInt ("Please select the mode of use from the list above, or enter to proceed with the default");
    
                switch (user_response)
                {
                    case 0:
                    case 1:
                        return "N";
                    case 2:
                        return "X";
                }
            }
        }
        else
            return "N";
    }
    
    /**
     * Loops until 1, 2 or 3. Unlike most menus here, an empty line (0) is not accepted, so a
     * length must be picked.
     */
    private static DesKeyLength getKeyLength()
    {
        int key_length = -1;
        while (true)
        {

            System.out.println ("DesKey Length: ");
            System.out.println(" 1. Single");
            System.out.println(" 2. Double");
            System.out.println(" 3. Triple");

            key_length = getInputInt ("Please select the key length by entering a number");

            if (key_length == 1)
                return DesKeyLength.SINGLE;
            else if (key_length == 2)
                return DesKeyLength.DOUBLE;
            else if (key_length == 3)
                return DesKeyLength.TRIPLE;
        }
    }

    /**
     * Prompts only for KVP keys, double-length KWA keys and BDK keys, and returns the menu number
     * minus one (1 gives 0, 2 gives 1, 3 gives 2). Every other type, including single- and
     * triple-length KWA, returns 0 with no prompt. Later, a KVP value of 1 selects the Ibm creator
     * and getter, and a KWA value of 2 selects "M1" in getThalesModeOfUse.
     */
    private static int getKeySpecificTypeInfo (DesKeyType type, DesKeyLength key_length)
    {
        int info = -1;

        if (type == DesKeyType.KVP
            || (type == DesKeyType.KWA && key_length == DesKeyLength.DOUBLE)
            || type == DesKeyType.BDK)
        {
            while (true)
            {
                System.out.println ("KeyTypeSpecificInfo: ");

                // Only one of the three lists prints, because type matches only one of these
                // tests. The KWA list appears only for double length, because of the outer
                // condition.
                if (type == DesKeyType.KVP)
                {
                    System.out.println(" 1. Default");
                    System.out.println(" 2. IBM");
                    System.out.println(" 3. VISA");
                }
                if (type == DesKeyType.KWA)
                {
                    System.out.println(" 1. Default");
                    System.out.println(" 2. Pseudo 3DES CBC");
                    System.out.println(" 3. True 3DES CBC");
                }
                if (type == DesKeyType.BDK)
                {
                    System.out.println(" 1. Default");
                    System.out.println(" 2. Single length IPEK");
                    System.out.println(" 3. Double length IPEK");
                }

                info = getInputInt ("Please select the key type specific info by entering a number");

                switch (info)
                {
                    case 1:
                        return (0);
                    case 2:
                        return (1);
                    case 3:
                        return (2);
                }
            }
        }
        return (0);
    }

    /**
     * DesKeyCreate asks for this only when getTransportFormat returned null, that is when
     * current_hsm is neither RACAL nor ATALLA. The entry labelled RG7000 maps to
     * DesKeyVariant.RACAL.
     */
    private static DesKeyVariant getVariant()
    {
        int type = 0;

        while (true)
        {

            System.out.println ("DesKey Variant: ");
            System.out.println(" 0. NONE");
            System.out.println(" 1. ATALLA");
            System.out.println(" 2. RG7000");

            type = getInputInt ("Please select the variant type by entering a number");

            switch (type)
            {
                case 0:
                    return DesKeyVariant.NONE;
                case 1:
                    return DesKeyVariant.ATALLA;
                case 2:
                    return DesKeyVariant.RACAL;
            }
        }
    }

    /**
     * Only KEK, KWP, KWA and CUSTOM keys are asked for a domain, and every other type gets
     * DesKeyDomain.NONE. The NETWORK entry maps to DesKeyDomain.ZONE, which is the value that
     * getStorageScheme and getThalesModeOfUse test.
     */
    private static DesKeyDomain getDomain (DesKeyType type)
    {
        int domain = 0;

        if (type == DesKeyType.KEK
                || type == DesKeyType.KWP
                || type == DesKeyType.KWA
                || type == DesKeyType.CUSTOM)
        {

            while (true)
            {

                System.out.println ("DesKey Domains: ");
                System.out.println(" 0. NONE");
                System.out.println(" 1. TERMINAL");
                System.out.println(" 2. NETWORK");

                domain = getInputInt ("Please select the key domain by entering a number");

                switch (domain)
                {
                    case 0:
                        return DesKeyDomain.NONE;
                    case 1:
                        return DesKeyDomain.TERMINAL;
                    case 2:
                        return DesKeyDomain.ZONE;
                }
            }
        }
        else
            return DesKeyDomain.NONE;
    }

    /**
     * Picks the integer storage scheme for a new key from current_hsm, the key type, length and
     * domain. On RACAL, key block storage is offered only when
     * RG7000Msg.isThalesKeyBlockLmkIdConfigured() is true. On ATALLA the operator chooses 0 or 1,
     * and 1 is the key block scheme tested in getTransportFormat and getDesKeyExtendedData. Any
     * other HSM gets 0. The result drives the transport format menu, parent validation and
     * extended data.
     */
    private static int getStorageScheme (DesKeyType type
                                        ,DesKeyLength key_length
                                        ,DesKeyDomain domain
                                        ,String unique_name)
                                            throws XCrypto
    {
        int user_response;
        
        if (current_hsm == HsmType.RACAL)
        {
            boolean is_keyblock_lmk_id_configured = RG7000Msg.isThalesKeyBlockLmkIdConfigured();
            
            // Only KEK storage is chosen interactively. All other key types are settled below
            // without a prompt, apart from the custom-key probe.
            if (type == DesKeyType.KEK)
            {
                // For a single-length KEK, "No" gives scheme 0 and "Yes" gives 2. Without a key
                // block id the result is always 0.
                if (key_length == DesKeyLength.SINGLE)
                {
                    if (is_keyblock_lmk_id_configured)
                    {
                        while (true)
                        {
                            System.out.println ("Use Thales Key Block format?");
                            System.out.println(" 0. No");
                            System.out.println(" 1. Yes");
                            user_response = getInputInt ("Please select whether or not to use the Thales Key Block format by entering a number");
                            switch (user_response)
                            {
                                case 0:
                                    return 0;
                                case 1:
                                    return 2;
                            }
                        }
                    }
                    else
                        return 0;
                }
    
                // Double-length KEKs in the zone domain, which is every zone KEK that is not
                // single or triple length, get the full menu. Choices 0 and 1 are the two variant
                // schemes and 2 is key block, or only 0 and 1 are offered when no key block id is
                // configured.
                if (domain == DesKeyDomain.ZONE && key_length != DesKeyLength.TRIPLE)
                {
                    if (is_keyblock_lmk_id_configured)
                    {
                        while (true)
                        {
                            System.out.println ("Storage Scheme: ");
                            System.out.println(" 0. Variant, no key scheme");
                            System.out.println(" 1. Variant, with key scheme");
                            System.out.println(" 2. Thales Key Block");
                            user_response = getInputInt ("Please select the storage scheme by entering a number");
                            switch (user_response)
                            {
                                case 0:
                                    return 0;
                                case 1:
                                    return 1;
                                case 2:
                                    return 2;
                            }
                        }
                    }
                    else
                    {
                        while (true)
                        {
                            System.out.println ("Storage Scheme: ");
                            System.out.println(" 0. NONE");
                            System.out.println(" 1. ENABLED");
                            user_response = getInputInt ("Please select the storage scheme by entering a number");
                            switch (user_response)
                            {
                                case 0:
                                    return 0;
                                case 1:
                                    return 1;
                            }
                        }
                    }
                }
                else
                {
                    // Covers the remaining KEKs, meaning terminal or NONE domain or any
                    // triple-length KEK. Here "No" means scheme 1 rather than 0, and with no key
                    // block id the result is 1 without a prompt.
                    if (is_keyblock_lmk_id_configured)
                    {
                        while (true)
                        {
                            System.out.println ("Use Thales Key Block format?");
                            System.out.println(" 0. No");
                            System.out.println(" 1. Yes");
                            user_response = getInputInt ("Please select whether or not to use the Thales Key Block format by entering a number");
                            switch (user_response)
                            {
                                case 0:
                                    return 1;
                                case 1:
                                    return 2;
                            }
                        }
                    }
                    else
                        return 1;
                }
            }
            else
            {
                // For non-KEK keys, a configured key block id means key block storage is used
                // automatically. The exception is a custom key whose class does not support key
                // blocks, which falls through to the length rule below.
                if (is_keyblock_lmk_id_configured)
                {
                    if (type == DesKeyType.CUSTOM)
                    {
                        // An instance built from only the unique class name, with a null key name,
                        // is used just to ask supportsThalesKeyBlocks().
                        ADesKeyImplFactory key_factory = crypto_cfg_manager.getCryptoFactory (current_hsm).getDesKeyImplFactory();
                        DesKey key = key_factory.getCustomKey (null, unique_name);
                        if (key.supportsThalesKeyBlocks())
                            return RG7000DesKeyImpl.USE_TKB_FORMAT;
                    }
                    else
                        return RG7000DesKeyImpl.USE_TKB_FORMAT;
                }
                
                // Double- and triple-length keys use USE_KEY_SCHEME, and single-length keys use
                // NO_KEY_SCHEME.
                if (key_length != DesKeyLength.SINGLE)
                    return RG7000DesKeyImpl.USE_KEY_SCHEME;
                else
                    return RG7000DesKeyImpl.NO_KEY_SCHEME;
            }
        }
        else if (current_hsm == HsmType.ATALLA)
        {
            while (true)
            {
                System.out.println ("Use Atalla Key Block format?");
                System.out.println(" 0. No");
                System.out.println(" 1. Yes");
                user_response = getInputInt ("Please select whether or not to use the Atalla Key Block format by entering a number");
                switch (user_response)
                {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                }
            }
        }
        else
            return 0;
    }

    /**
     * Loops until 0 or 1. An empty line gives 0 and so selects CLASSIC_CSC.
     */
    private static CscAlgorithm getCscAlgorithm()
    {
        int csc_algorithm = -1;

        while (true)
        {

            System.out.println ("CSC Algorithm: ");
            System.out.println(" 0. CLASSIC");
            System.out.println(" 1. ENHANCED");

            csc_algorithm = getInputInt ("Please select the csc algorithm by entering a number");

            switch (csc_algorithm)
            {
                case 0:
                    return CscAlgorithm.CLASSIC_CSC;
                case 1:
                    return CscAlgorithm.ENHANCED_CSC;
            }
        }
    }

    /**
     * Gathers every attribute of a new key, then calls the creator that matches its type. The
     * prompt order matters. The storage scheme needs type, length, domain and unique name. The
     * transport format menu depends on the storage scheme. Parent validation needs both of those,
     * and the extended data needs all of them. KWP and CUSTOM keys are asked for a PIN block
     * format last, and exceptions from the creators propagate to main.
     */
    private static void DesKeyCreate()
        throws XCrypto
    {
        String name = getInputString ("DesKey's name");
        DesKeyType          type = getDesKeyType();
        String           unique_name = null;
        DesKeyTransportFormat transport_format = null;
        DesKeyVariant       variant = null;
        DesKeyLength        key_length = getKeyLength();
        Parity              parity = getDesKeyParity();
        int                 key_type_specific_info = getKeySpecificTypeInfo (type, key_length);
        DesKeyDomain        domain = getDomain (type);
        // Only custom keys have a unique class id. It chooses the implementation in
        // getStorageScheme, getThalesModeOfUse and newCustomDesKey.
        if (DesKeyType.CUSTOM.equals (type))
            unique_name = getInputString ("Custom key unique class id");
        int                 storage_scheme = getStorageScheme (type, key_length, domain, unique_name);
        transport_format    = getTransportFormat (storage_scheme);
        // getTransportFormat returns null only for HSMs other than RACAL and ATALLA, so a variant
        // is asked for only then; otherwise variant stays null.
        if (transport_format == null)
            variant = getVariant();
        String              parent_name = getParentName (storage_scheme, transport_format);
        DesKeyExtendedData  extended_data = getDesKeyExtendedData (type
                                                                  ,storage_scheme
                                                                  ,key_length
                                                                  ,domain
                                                                  ,transport_format
                                                                  ,key_type_specific_info
                                                                  ,unique_name);

        // Each creator gets the same core values. KWA and BDK also receive key_type_specific_info,
        // and CUSTOM also receives the type and unique_name.
        if (type == DesKeyType.KEK)
            crypto_cfg_manager.newKek (name, parent_name, key_length, parity, domain, false, current_hsm, variant, storage_scheme, extended_data, transport_format);
        else if (type == DesKeyType.KWP)
        {
            PinBlockFormat pin_block_format = getDesKeyPinBlockFormat();
            crypto_cfg_manager.newKwp (name, parent_name, key_length, parity, domain, pin_block_format, false, current_hsm, variant, storage_scheme, extended_data, transport_format);
        }
        else if (type == DesKeyType.KWA)
            crypto_cfg_manager.newKwa ( name, parent_name, key_length, parity, domain, false, current_hsm, variant, storage_scheme, key_type_specific_info, extended_data, transport_format);
        else if (type == DesKeyType.KVP)
        {
            // A value of 1 comes from the second type-specific menu entry and creates through
            // newKvpIbm. Any other value goes to newKvpVisa, and getDesKey repeats the same test
            // when loading.
            if ( key_type_specific_info == 1)
                crypto_cfg_manager.newKvpIbm (name, parent_name, key_length, parity, false, current_hsm, variant, storage_scheme, extended_data, transport_format);
            else
                crypto_cfg_manager.newKvpVisa (name, parent_name, key_length, parity, false, current_hsm, variant, storage_scheme, extended_data, transport_format);
        }
        else if (type == DesKeyType.KVC)
            crypto_cfg_manager.newKvc (name, parent_name, key_length, parity, false, current_hsm, variant, storage_scheme, extended_data, transport_format);
        else if (type == DesKeyType.BDK)
            crypto_cfg_manager.newBdk ( name, parent_name, key_length, parity, false, current_hsm, variant, storage_scheme, key_type_specific_info, extended_data, transport_format);
        else if (type == DesKeyType.CAK)
            crypto_cfg_manager.newCak (name, parent_name, key_length, parity, false, current_hsm, variant, storage_scheme, extended_data, transport_format);
        else if (type == DesKeyType.CUSTOM)
        {
            PinBlockFormat pin_block_format = getDesKeyPinBlockFormat();
            crypto_cfg_manager.newCustomDesKey (name, parent_name, key_length, type, parity, domain, pin_block_format, false, current_hsm, variant, storage_scheme, unique_name, null, extended_data, transport_format);
        }
        else if (type == DesKeyType.EMK)
            crypto_cfg_manager.newEmk (name, parent_name, key_length, parity, false, current_hsm, variant, storage_scheme, extended_data, transport_format);
        else if (type == DesKeyType.ECK)
            crypto_cfg_manager.newEck (name, parent_name, key_length, parity, false, current_hsm, variant, storage_scheme, extended_data, transport_format);

        // Printed only when the creator call returned without throwing.
        System.out.println("OK");
    }

    /**
     * Lists the transport formats that fit the HSM and storage scheme. On RACAL the three TR-31
     * entries appear only with USE_TKB_FORMAT, and on ATALLA only with scheme 1. The numbering
     * differs: TR-31 entries start at 4 on RACAL and at 3 on ATALLA. Any other HSM gets null with
     * no prompt, which makes DesKeyCreate ask for a variant.
     */
    private static DesKeyTransportFormat getTransportFormat (int storage_scheme)
    {
        int transport_format_num;
        if (current_hsm == HsmType.RACAL)
        {
            if (storage_scheme != RG7000DesKeyImpl.USE_TKB_FORMAT)
            {
                while (true)
                {
                    System.out.println ("Transport Formats: ");
                    System.out.println(" 1. X9.17");
                    System.out.println(" 2. Atalla Variant");
                    System.out.println(" 3. RG7000 Variant");
    
                    transport_format_num = getInputInt ("Please select the transport format by entering a number");
    
                    switch (transport_format_num)
                    {
                        case 1:
                            return DesKeyTransportFormat.X9_17;
                        case 2:
                            return DesKeyTransportFormat.ATALLA_VARIANT;
                        case 3:
                            return DesKeyTransportFormat.RACAL_VARIANT;
                    }
                }
            }
            else
            {
                while (true)
                {
                    System.out.println ("Transport Formats: ");
                    System.out.println(" 1. X9.17");
                    System.out.println(" 2. Atalla Variant");
                    System.out.println(" 3. RG7000 Variant");
                    System.out.println(" 4. TR-31 2005 - CBC");
                    System.out.println(" 5. TR-31 2010 - CMAC");
                    System.out.println(" 6. TR-31 2010 - CBC");
    
                    transport_format_num = getInputInt ("Please select the transport format by entering a number");
    
                    switch (transport_format_num)
                    {
                        case 1:
                            return DesKeyTransportFormat.X9_17;
                        case 2:
                            return DesKeyTransportFormat.ATALLA_VARIANT;
                        case 3:
                            return DesKeyTransportFormat.RACAL_VARIANT;
                        case 4:
                            return DesKeyTransportFormat.TR_31_2005_CBC;
                        case 5:
                            return DesKeyTransportFormat.TR_31_2010_CMAC;
                        case 6:
                            return DesKeyTransportFormat.TR_31_2010_CBC;
                    }
                }
            }
        }
        else if (current_hsm == HsmType.ATALLA)
        {
            // 1 = Atalla Key Block storage
            if (storage_scheme != 1)
            {
                while (true)
                {
                    System.out.println ("Transport Formats: ");
                    System.out.println(" 1. X9.17");
                    System.out.println(" 2. Atalla Variant");
    
                    transport_format_num = getInputInt ("Please select the transport format by entering a number");
    
                    switch (transport_format_num)
                    {
                        case 1:
                            return DesKeyTransportFormat.X9_17;
                        case 2:
                            return DesKeyTransportFormat.ATALLA_VARIANT;
                    }
                }
            }
            else
            {
                while (true)
                {
                    System.out.println ("Transport Formats: ");
                    System.out.println(" 1. X9.17");
                    System.out.println(" 2. Atalla Variant");
                    System.out.println(" 3. TR-31 2005 - CBC");
                    System.out.println(" 4. TR-31 2010 - CMAC");
                    System.out.println(" 5. TR-31 2010 - CBC");
    
                    transport_format_num = getInputInt ("Please select the transport format by entering a number");
    
                    switch (transport_format_num)
                    {
                        case 1:
                            return DesKeyTransportFormat.X9_17;
                        case 2:
                            return DesKeyTransportFormat.ATALLA_VARIANT;
                        case 3:
                            return DesKeyTransportFormat.TR_31_2005_CBC;
                        case 4:
                            return DesKeyTransportFormat.TR_31_2010_CMAC;
                        case 5:
                            return DesKeyTransportFormat.TR_31_2010_CBC;
                    }
                }
            }
        }
        else
            return null;
    }

    /**
     * Asks for an optional parent and repeats until the reply is empty, giving null for no parent,
     * or names an existing KEK that passes the HSM-specific check. An unknown name, a key that is
     * not a KEK, or an incompatible KEK prints a reason and asks again.
     */
    private static String getParentName (int storage_scheme, DesKeyTransportFormat transport_format)
                                            throws XCrypto
    {
        DesKey parent_key = null;
        
        String parent_name = getInputString ("DesKey's parent name (just Enter if no parent)");

        // The loop ends either on an empty reply, which makes parent_name null, or through the
        // break below, which keeps the accepted name.
        while (parent_name != null)
        {
            try
            {
                parent_key = getDesKey (parent_name);
                // Only a KEK can be a parent. Names missing from the database surface as
                // XKeyUnknown and are caught below.
                if (DesKeyType.KEK.equals (parent_key.getType()))
                {
                    boolean is_parent_valid;
                    // Both validators print their own reason when they return false. Other HSM
                    // types accept any KEK.
                    if (current_hsm == HsmType.RACAL)
                        is_parent_valid = validateParentForThalesKey (storage_scheme, parent_key.getContents().getStorageScheme());
                    else if (current_hsm == HsmType.ATALLA)
                        is_parent_valid = validateParentForAtallaKey (storage_scheme, transport_format, parent_key.getContents().getExtendedData());
                    else
                        is_parent_valid = true;
                    if (is_parent_valid)
                        break;
                }
                else
                {
                    System.out.println ("Parent key must be a KEK.");
                }
            }
            catch (XKeyUnknown xk)
            {
                System.out.println ("The DES key " + parent_name + " is not configured in the database.");
            }
            parent_name = getInputString ("DesKey's parent name (just Enter if no parent)");
        }

        return parent_name;
    }
    
    /**
     * On RACAL, a parent and child must agree on key block storage. A key block child needs a
     * parent with the same scheme, and a child that does not use key blocks must not have a key
     * block parent. Two non-key-block schemes, such as 0 and 1, are compatible.
     */
    private static boolean validateParentForThalesKey (int child_storage_scheme, int parent_storage_scheme)
                                throws XCrypto
    {
        if (child_storage_scheme == RG7000DesKeyImpl.USE_TKB_FORMAT)
        {
            if (parent_storage_scheme != child_storage_scheme)
            {
                System.out.println ("Storage scheme incompatibility. Parent key must use a storage scheme corresponding to the Thales Key Block format.");
                return false;
            }
        }
        else if (parent_storage_scheme == RG7000DesKeyImpl.USE_TKB_FORMAT)
        {
            System.out.println ("Storage scheme incompatibility. Parent key must not use a storage scheme corresponding to the Thales Key Block format.");
            return false;
        }
        return true;
    }
    
    /**
     * Applies only when the child uses storage scheme 1. The parent's usage is the second
     * character of its header, substring(1, 2). A child with a TR-31 format needs exactly "k", and
     * any other format forbids "k". The test is case-sensitive, so a header starting "1K" yields
     * "K" and is not "k". A parent without a header is rejected for TR-31 children and accepted
     * otherwise.
     */
    private static boolean validateParentForAtallaKey (int storage_scheme, DesKeyTransportFormat transport_format, DesKeyExtendedData parent_extended_data)
    {
        // 1 = Atalla Key Block storage
        if (storage_scheme == 1)
        {
            String parent_header = null;
            String parent_key_usage = null;
            if (parent_extended_data != null)
            {
                parent_header = parent_extended_data.getKeyBlockHeader();
                if (parent_header != null)
                    parent_key_usage = parent_header.substring (1, 2);
            }
            
            if (DesKeyTransportFormat.isTR31 (transport_format))
            {
                if (!"k".equals (parent_key_usage))
                {
                    System.out.println ("Key usage incompatibility. Parent key must have key usage 'k' in its AKB header.");
                    return false;
                }
            }
            else
            {
                if ("k".equals (parent_key_usage))
                {
                    System.out.println ("Key usage incompatibility. Parent key must not have key usage 'k' in its AKB header.");
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Resolves a key by name in two steps. DesKeyContents loaded from the name gives the stored
     * type, and the matching typed getter on crypto_cfg_manager returns the key. A KVP uses
     * getKeyTypeSpecificInfo, where 1 means getKvpIbm as at creation, and a custom key passes its
     * stored class name. Any other type throws XInvalidConfigData.
     */
    private static DesKey getDesKey (String name)
        throws XCrypto
    {
        DesKey key = null;
        DesKeyContents key_contents = new DesKeyContents (name);
        // The type is read from storage, so callers only need the name.
        DesKeyType type = key_contents.getType();

        if (type == DesKeyType.KEK)
               key = crypto_cfg_manager.getKek (name);
        else if (type == DesKeyType.KWP)
               key = crypto_cfg_manager.getKwp (name);
        else if (type == DesKeyType.KWA)
               key = crypto_cfg_manager.getKwa (name);
        else if (type == DesKeyType.KVP)
        {
            if (key_contents.getKeyTypeSpecificInfo() == 1)
                key = crypto_cfg_manager.getKvpIbm (name);
            else
                key = crypto_cfg_manager.getKvpVisa (name);
        }
        else if (type == DesKeyType.KVC)
               key = crypto_cfg_manager.getKvc (name);
        else if (type == DesKeyType.BDK)
               key = crypto_cfg_manager.getBdk (name);
        else if (type == DesKeyType.CAK)
               key = crypto_cfg_manager.getCak (name);
        else if (type == DesKeyType.CUSTOM)
               key = crypto_cfg_manager.getCustomDesKey (name, key_contents.getCustomClassUniqueName());
        else if (type == DesKeyType.EMK)
               key = crypto_cfg_manager.getEmk (name);
        else if (type == DesKeyType.ECK)
               key = crypto_cfg_manager.getEck (name);
        else
               throw (new XInvalidConfigData (name, "Key type", type.toString()));

        return (key);
    }

    /**
     * This and the next few handlers share one shape: read a name, resolve it with getDesKey, call
     * one key method, print "OK", and print any exception instead of propagating it, so a failure
     * returns to the menu.
     */
    private static void DesKeyClear()
        throws XCrypto
    {
        String name = getInputString ("Key name");
        DesKey key;

        try
        {
            key = getDesKey (name);
            key.clear (true);
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    private static void DesKeyDelete()
        throws XCrypto
    {
        String name = getInputString ("Key name");
        DesKey key;

        try
        {
            key = getDesKey (name);
            key.delete();
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Same shape as DesKeyClear, but a failure also prints the stack trace.
     */
    private static void DesKeyGenerate()
        throws XCrypto
    {
        String name = getInputString ("Key name");
        DesKey key;

        try
        {
            key = getDesKey (name);
            key.generate (true);
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println (e.toString());
        }
    }

    /**
     * Both the clear key and the optional check digits are upper-cased. An empty check-digits
     * entry is passed on as null.
     */
    private static void DesKeyLoadClear()
        throws XCrypto
    {
        String  name = getInputString ("Key name");
        String  key_in_clear = getInputInCaps ("Key in clear");
        String  check_digits = getInputInCaps ("Check digits (just Enter if none)");
        DesKey key;

        try
        {
            key = getDesKey (name);
            key.loadClear (key_in_clear, check_digits, true);
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }
    
    /**
     * Loads a key entered on the HSM key pad and stores the returned values. It runs only when
     * isIncognito accepts the default HSM type. The request carries the key's space, size, type
     * and parity. The response supplies the key under KSK and a check value, from which new check
     * digits are derived and compared with the operator's digits before the contents are updated.
     */
    private static void DesKeyLoadFromKeyPad()
        throws Exception
    {
        if (!isIncognito (crypto_cfg_manager.getDefaultHsmType()))
            return;

        String req_key_code = "105";
        String req_show_digits = "1";

        String rsp_new_key_under_ksk;
        String rsp_new_key_check_value;

        String name = getInputString ("Key name");
        String nr_components = getInputString ("number of components (2 or 3)");
        String expected_check_digits = getInputInCaps ("Check digits (just Enter if none)");

        try
        {
            McmRequest req = McmMsgFactory.newRequest();
            DesKey key = getDesKey (name);
            DesKeyContents key_contents = key.getContents();
            // The key space id is looked up from the key's variant value. When nothing is mapped,
            // "0" is sent.
            String key_space = crypto_cfg_manager.getKeySpaceId (key_contents.getVariantType().getValue());
            if (key_space == null)
                key_space = "0";
            req.putField ("Message Code", req_key_code);
            req.putField ("Key space", key_space);
            req.putField ("Key size", McmDesKeyImpl.getMcmKeyLength (key_contents.getLength()));
            req.putField ("Key type", McmDesKeyImpl.getMcmKeyType (key_contents));
            req.putField ("Key parity", McmDesKeyImpl.getMcmKeyParity (key_contents.getParity()));
            req.putField ("Nr components", nr_components);
            req.putField ("Show digits", req_show_digits);
            ICryptoConnection hsm_conn = crypto_cfg_manager.getConnectionToHsmService();
            McmResponse rsp = McmDesKeyImpl.sendAndReceive (key, req, hsm_conn);
            rsp_new_key_under_ksk = rsp.getField ("Key under KSK");
            rsp_new_key_check_value = rsp.getField ("Check value");
            // New check digits are worked out from the key under KSK and the check value that the
            // HSM returned.
            String new_check_digits = McmDesKeyImpl.generateNewCheckDigits (key_contents, key, hsm_conn, rsp_new_key_under_ksk, rsp_new_key_check_value);
            // The digits match when the shorter string is a prefix of the longer one, in either
            // direction. For example, expected "12AB" and derived "12AB34" match, and expected
            // "12AB34" against derived "12AB" also matches. Expected "12AC" against "12AB34"
            // throws XCheckDigitsFailure. An empty entry skips the comparison.
            if (expected_check_digits != null)
            {
                if (expected_check_digits.length() <= new_check_digits.length())
                {
                    if (! new_check_digits.startsWith (expected_check_digits))
                        throw new XCheckDigitsFailure (name, expected_check_digits, new_check_digits);
                }
                else
                {
                    if (! expected_check_digits.startsWith (new_check_digits))
                        throw new XCheckDigitsFailure (name, expected_check_digits, new_check_digits);
                }
            }
            // These setters run only after the comparison, so a mismatch throws before the
            // contents are changed or update(true) is called.
            key_contents.setValueUnderKsk (rsp_new_key_under_ksk);
            key_contents.setCheckValue (rsp_new_key_check_value);
            key_contents.setCheckDigits (new_check_digits);
            key_contents.update (true);
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    private static void LoadSMKSeedsFromKeyPad()
        throws Exception
    {
        if (!isIncognito (crypto_cfg_manager.getDefaultHsmType()))
            return;

        String req_key_code = "103";
        String req_show_digits = "1";

        try
        {
            McmRequest req = McmMsgFactory.newRequest();
            req.putField ("Message Code", req_key_code);
            req.putField ("Show digits", req_show_digits);
            crypto_cfg_manager.getConnectionToHsmService();
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Values for keys that use key blocks for export and import are passed to loadEncrypted
     * exactly as typed, while other encrypted values are upper-cased. Check digits are always
     * upper-cased. A failure prints only a stack trace.
     */
    private static void DesKeyLoadEncrypted()
        throws XCrypto
    {
        String name = getInputString ("Key name");
        String key_under_parent = getInputString ("Key under parent");
        String check_digits = getInputInCaps ("Check digits (just Enter if none)");
        DesKey key;

        try
        {
            key = getDesKey (name);
            if (!key.getContents().shouldExportAndImportKeysUsingKeyblocks())
                key_under_parent = key_under_parent.toUpperCase();
            key.loadEncrypted (key_under_parent, check_digits, true);
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    

    /**
     * Creates a key named new_name from the existing key with copy(new_name).
     */
    private static void DesKeyCopyToNew()
        throws XCrypto
    {
        String name = getInputString ("name of the key to copy");
        String new_name = getInputString ("name of the new key");
        DesKey key;

        try
        {
            key = getDesKey (name);
            key.copy (new_name);
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Unlike DesKeyCopyToNew, the destination must already exist, because both names go through
     * getDesKey before copy(new_key, true) is called.
     */
    private static void DesKeyCopyToOld()
        throws XCrypto
    {
        String name = getInputString ("name of the key to copy");
        String new_name = getInputString ("name of the destination key");
        DesKey key, new_key;

        try
        {
            key = getDesKey (name);
            new_key = getDesKey (new_name);
            key.copy (new_key, true);
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Prints the key's value under its parent, or a notice when getValueUnderParent returns null.
     */
    public static void DesKeyExport()
        throws XCrypto
    {
        String name = getInputString ("Key name");
        String val_under_parent;
        DesKey key;

        try
        {
            key = getDesKey (name);
            val_under_parent = key.getValueUnderParent(true);
            if (val_under_parent != null)
                System.out.println ("Value under parent: " + val_under_parent);
            else
                System.out.println ("Value under parent not available.");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Fetches the KWA directly with getKwa rather than through getDesKey. It MACs the typed text
     * as converted by Transform.getData and prints the result.
     */
    private static void DesKeyAuthMsg()
        throws XCrypto
    {
        String name = getInputString ("KWA Key name");
        String msg = getInputString ("Message (max 512 chars)");
        DesKwa key;

        try
        {
            key = crypto_cfg_manager.getKwa (name);
            byte[] bytes = new byte [msg.length()];
            bytes = Transform.getData (msg);
            String mac = key.authenticate (bytes);
            System.out.println ("MAC: " + mac);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Translates a PIN block from the source KWP to the destination KWP. The PIN block is
     * upper-cased and the PAN is passed as typed.
     */
    private static void DesKeyTranslatePin()
        throws XCrypto
    {
        String name = getInputString ("Source KWP name");
        String dst_name = getInputString ("Dest KWP name");
        String pin_blk = getInputInCaps ("Pin block encrypted under KWP (16 digit Hex ASCII chars)");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");

        try
        {
            DesKwp src_kwp = crypto_cfg_manager.getKwp (name);
            DesKwp dst_kwp = crypto_cfg_manager.getKwp (dst_name);
            String pin_res = src_kwp.translatePin (pin_blk, dst_kwp, pan);
            System.out.println ("New PIN block: " + pin_res);
        }
        catch (Exception e)
        {
            System.out.println (e);
            e.printStackTrace();
        }
    }

    /**
     * Gives the same output as option 11, but the source is a BDK. The key serial number, the
     * DUKPT PIN block, the destination KWP and the PAN all go to translateDukptPinWithDerivedIpek.
     */
    private static void DesKeyTranslateDukptPinWithDerivedIpek()
        throws XCrypto
    {
        String name = getInputString ("BDK Key name");
        String key_serial_nr = getInputInCaps ("Key Serial number as 16 hex (ASCII) chars");
        String pin = getInputInCaps ("DUKPT encrypted PIN block (16 digit Hex ASCII chars)");
        String dst_name = getInputString ("Dest KWP Key's name");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");

        try
        {
            DesBdk bdk = crypto_cfg_manager.getBdk (name);
            DesKwp dst_kwp = crypto_cfg_manager.getKwp (dst_name);
            String pin_res = bdk.translateDukptPinWithDerivedIpek (key_serial_nr, pin, dst_kwp, pan);
            System.out.println ("New PIN block: " + pin_res);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Redisplays the menu until 1, 2 or 3 is chosen, and 3 cancels. After 1 or 2, the chosen
     * operation runs once and the trailing break leaves the loop, so each call does at most one
     * operation. The MAC data is typed as hex and turned into bytes with Transform.fromHexToBin,
     * then Transform.getData.
     */
    private static void DesKeyAuthMsgUsingDukptDerivedIpek()
        throws XCrypto
    {
        int                 option = -1;

        try
        {
            while (option != 3)
            {
                String              name, key_serial_nr, data_for_mac_calculation;
                byte[]              data_for_mac_calculation_bytes;
                DesBdk              bdk;

                System.out.println ("Select an operation to perform with a Dukpt derived key:");
                System.out.println ("   1. : Calculate a MAC only");
                System.out.println ("   2. : Authenticate and decrypt a secure message (CBC encryption mode)");
                System.out.println ("   3. : Cancel");
                option = getInputInt ("Please select an item by entering a number");
                if ((option >= 1) && (option <= 3))
                {
                    if (option == 3)
                        break;

                    name = getInputString ("BDK Key name");
                    bdk = crypto_cfg_manager.getBdk (name);
                    key_serial_nr = getInputInCaps ("Key Serial number as 16 hex (ASCII) chars");
                    data_for_mac_calculation = getInputInCaps ("Data for MAC calculation (Hex ASCII chars)");
                    data_for_mac_calculation_bytes = Transform.getData (Transform.fromHexToBin (data_for_mac_calculation));
    
                    switch (option)
                    {
                        case 1:
                        {
                            String mac = bdk.authenticate (key_serial_nr, data_for_mac_calculation_bytes);
                            System.out.println ("MAC: " + mac);
                            break;
                        }
                        // Also reads the encrypted message, the expected MAC and the
                        // initialization vector as hex in the same way. It then authenticates and
                        // decrypts in CBC mode and prints the clear data converted back to hex.
                        case 2:
                        {
                            byte[]      decrypted_msg;
                            String      encrypted, expected_mac, init_vector;
                            byte[]      encrypted_bytes, expected_mac_bytes, init_vector_bytes;

                            encrypted = getInputInCaps ("Encrypted message (Hex ASCII chars)");
                            encrypted_bytes = Transform.getData (Transform.fromHexToBin (encrypted));
                            expected_mac = getInputInCaps ("Expected MAC (Hex ASCII chars)");
                            expected_mac_bytes = Transform.getData (Transform.fromHexToBin (expected_mac));
                            init_vector = getInputInCaps ("Initialization vector (Hex ASCII chars)");
                            init_vector_bytes = Transform.getData (Transform.fromHexToBin (init_vector));
                            decrypted_msg = bdk.authenticateAndDecrypt (key_serial_nr, encrypted_bytes, init_vector_bytes, expected_mac_bytes, data_for_mac_calculation_bytes, EEncryptionMode.CBC);
                            System.out.println ();
                            System.out.println ("Clear data: " + Transform.fromBinToHex (Transform.getString (decrypted_msg)));
                            break;
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Fetches the key as the custom class "CUSTOM DES KEY:RG7000BDK" and casts it to DesRG7000Bdk.
     * The message prompt asks for hex, but its characters go to Transform.getData directly,
     * without the fromHexToBin step used by option 27.
     */
    private static void DesRG7000KeyAuthMsgUsingDukptDerivedIpek()
        throws XCrypto
    {
        DesRG7000Bdk bdk;
        String bdk_name = getInputString ("RG7000 BDK Key name");
        String key_serial_nr = getInputInCaps ("Key Serial number as 16 hex (ASCII) chars");
        String msg = getInputInCaps ("Message (hex ASCII chars)");
        byte[] msg_bytes = Transform.getData (msg);

        try
        {
            bdk = (DesRG7000Bdk) crypto_cfg_manager.getCustomDesKey (bdk_name, "CUSTOM DES KEY:RG7000BDK");
            String mac = bdk.authenticate (key_serial_nr, msg_bytes);
            System.out.println ("MAC: " + mac);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Works like the previous handler, but also reads a three-character KSN descriptor and calls
     * the three-argument authenticate.
     */
    private static void DesRG7000KeyAuthMsgUsingDukptDerivedIpekKsnDesc()
        throws XCrypto
    {
        DesRG7000Bdk bdk;
        String bdk_name = getInputString ("RG7000 BDK Key name");
        String ksn_descriptor = getInputInCaps ("Key Serial Number (KSN) descriptor as 3 hex (ASCII) chars");
        String key_serial_nr = getInputInCaps ("Key Serial Number (KSN) as hex (ASCII) chars");
        String msg = getInputInCaps ("Message (hex ASCII chars)");
        byte[] msg_bytes = Transform.getData (msg);

        try
        {
            bdk = (DesRG7000Bdk) crypto_cfg_manager.getCustomDesKey (bdk_name, "CUSTOM DES KEY:RG7000BDK");
            String mac = bdk.authenticate (ksn_descriptor, key_serial_nr, msg_bytes);
            System.out.println ("MAC: " + mac);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Translates a DUKPT PIN with a stored IPEK fetched as the custom class "CUSTOM DES KEY:IPEK",
     * rather than with one derived from a BDK as in option 12.
     */
    private static void DesKeyTranslateDukptPin()
        throws XCrypto
    {
        String name = getInputString ("IPEK Key name");
        String key_serial_nr = getInputInCaps ("Key Serial number as 16 hex (ASCII) chars");
        String pin = getInputInCaps ("DUKPT encrypted PIN block (16 digit Hex ASCII chars)");
        String dst_name = getInputString ("Dest KWP Key's name");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        DesIpek ipek;

        try
        {
            ipek = (DesIpek) crypto_cfg_manager.getCustomDesKey (name, "CUSTOM DES KEY:IPEK");
            DesKwp dst_kwp = crypto_cfg_manager.getKwp (dst_name);
            String pin_res = ipek.translateDukptPin (key_serial_nr, pin, dst_kwp, pan);
            System.out.println ("New PIN block: " + pin_res);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
            e.printStackTrace();
        }
    }

    /**
     * generatePin fills the two StringBuffers as output parameters, and their capacity nr_digits
     * is only a size hint. An empty pin offset is passed as null. This handler catches every
     * exception itself and declares none.
     */
    private static void DesKeyGenerateIBMPin()
    {
        String name = getInputString ("IBM KVP name");
        int nr_digits = getInputInt ("number of digits (4 - 12)");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String pin_offset = getInputInCaps ("Pin offset (none or 4 to 12 digit Hex ASCII chars)");
        StringBuffer new_pin_offset = new StringBuffer (nr_digits);
        StringBuffer pin_in_clear = new StringBuffer (nr_digits);
        DesKvpIbm key;

        try
        {
            key = crypto_cfg_manager.getKvpIbm (name);
            key.generatePin (nr_digits, pan, pin_offset, new_pin_offset, pin_in_clear);
            System.out.println ("New PIN: " + pin_in_clear);
            System.out.println ("New PIN offset: " + new_pin_offset);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * kvp_name may name one key or a group, since it is resolved with getKvpVisaGroup. The PVV and
     * the clear PIN come back through the StringBuffer arguments. An empty index line reads as 0.
     */
    private static void DesKeyGenerateVisaPin()
        throws XCrypto
    {
        String kvp_name = getInputString ("Visa KVP key or group name");
        int kvp_index = getInputInt ("KVP Index (0 to 6)");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        StringBuffer pvv = new StringBuffer(4);
        StringBuffer pin_in_clear = new StringBuffer(4);
        DesKvpVisaGroup key;

        try
        {
            key = crypto_cfg_manager.getKvpVisaGroup (kvp_name);
            key.generatePin (kvp_index, pan, pvv, pin_in_clear);
            System.out.println ("New PIN: " + pin_in_clear);
            System.out.println ("New PVV: " + pvv);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * The PIN block must be encrypted under the named KWP. generatePinOffset receives the KWP
     * together with the KVP, the digit count and the PAN.
     */
    private static void DesKeyGenerateIBMPinOffset()
        throws XCrypto
    {
        String kwp_name = getInputString ("KWP key name");
        String kvp_name = getInputString ("IBM KVP key name");
        String pin = getInputInCaps ("Pin block encrypted under the KWP (16 digit Hex ASCII chars)");
        int nr_digits = getInputInt ("number of PIN digits (4 - 12)");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String pin_offset;
        DesKwp kwp;
        DesKvpIbm kvp;

        try
        {
            kvp = crypto_cfg_manager.getKvpIbm (kvp_name);
            kwp = crypto_cfg_manager.getKwp (kwp_name);
            pin_offset = kvp.generatePinOffset (pin, nr_digits, kwp, pan);
            System.out.println ("PIN offset: " + pin_offset);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * generatePvv takes its arguments in a different order from the prompts: index, PAN, PIN
     * block, then KWP.
     */
    private static void DesKeyGenerateVisaPvv()
        throws XCrypto
    {
        String kwp_name = getInputString ("KWP key name");
        String kvp_name = getInputString ("Visa KVP key or group name");
        int kvp_index = getInputInt ("KVP Index (0 to 6)");
        String pin= getInputInCaps ("Encrypted Pin block (16 digit Hex ASCII chars)");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String pvv;
        DesKwp kwp;
        DesKvpVisaGroup kvp;

        try
        {
            kwp = crypto_cfg_manager.getKwp (kwp_name);
            kvp = crypto_cfg_manager.getKvpVisaGroup (kvp_name);
            pvv = kvp.generatePvv (kvp_index, pan, pin, kwp);
            System.out.println ("PVV: " + pvv);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Prints pass or fail from the boolean that verifyPin returns. Exceptions, such as an unknown
     * key name, are printed separately, so they are not reported as a failed verification.
     */
    private static void DesKeyVerifyIBMPin()
        throws XCrypto
    {
        String kwp_name = getInputString ("KWP key name");
        String kvp_name = getInputString ("IBM KVP key name");
        String pin= getInputInCaps ("Encrypted PIN block (16 Hex ASCII chars)");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String pin_offset = getInputInCaps ("Pin offset (4 to 12 digit Hex ASCII chars)");
        DesKwp kwp;
        DesKvpIbm kvp;

        try
        {
            kwp = crypto_cfg_manager.getKwp (kwp_name);
            kvp = crypto_cfg_manager.getKvpIbm (kvp_name);
            if (kvp.verifyPin (pin, kwp, pan, pin_offset))
                System.out.println ("PIN verified successfully");
            else
                System.out.println ("PIN verify failed");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Uses the group-capable getter as PIN generation does, and passes index, PAN, PVV, PIN block
     * and KWP to verifyPin.
     */
    private static void DesKeyVerifyVisaPin()
        throws XCrypto
    {
        String kwp_name = getInputString ("KWP key name");
        String kvp_name = getInputString ("Visa KVP key or group name");
        int kvp_index = getInputInt ("KVP Index (0 to 6)");
        String pin= getInputInCaps ("Encrypted PIN block (16 Hex ASCII chars)");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String pvv = getInputInCaps ("Pin Verification Value (4 Hex ASCII chars)");
        DesKwp kwp;
        DesKvpVisaGroup kvp;

        try
        {
            kwp = crypto_cfg_manager.getKwp (kwp_name);
            kvp = crypto_cfg_manager.getKvpVisaGroup (kvp_name);
            if (kvp.verifyPin (kvp_index, pan, pvv, pin, kwp))
                System.out.println ("PIN verified successfully");
            else
                System.out.println ("PIN verify failed");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * The service code is wrapped in a ServiceRestrictionCode inside the try, so a code it rejects
     * is printed like any other error.
     */
    private static void DesKeyGenerateCvv()
        throws XCrypto
    {
        String name = getInputString ("KVC key name");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String expiry_date = getInputString ("Expiry date (YYMM)");
        String service_code = getInputString ("Service code (3 digits)");
        String cvv;
        DesKvc kvc;
        
        try
        {
            kvc = crypto_cfg_manager.getKvc (name);
            cvv = kvc.generateCvv (pan, expiry_date, new ServiceRestrictionCode (service_code));
            System.out.println ("CVV: " + cvv);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * The service code is asked for only for ENHANCED_CSC; CLASSIC_CSC passes a null
     * ServiceRestrictionCode. generateCsc returns the 5-, 4- and 3-digit values at indexes 0, 1
     * and 2.
     */
    private static void DesKeyGenerateCsc()
        throws XCrypto
    {
        String name = getInputString ("KVC key name");
        CscAlgorithm algorithm = getCscAlgorithm();
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String expiry_date = getInputString ("Expiry date (YYMM)");
        String service_code = null;
        ServiceRestrictionCode service_restriction_code = null;
        if (CscAlgorithm.ENHANCED_CSC.equals (algorithm))
            service_code = getInputString ("Service code (3 digits)");
        DesKvc kvc;
        
        try
        {
            if (service_code != null)
                service_restriction_code = new ServiceRestrictionCode (service_code);
            kvc = crypto_cfg_manager.getKvc (name);
            String[] csc_values = kvc.generateCsc (algorithm, pan, expiry_date, service_restriction_code);
            System.out.println ("5-digit CSC: " + csc_values[0]);
            System.out.println ("4-digit CSC: " + csc_values[1]);
            System.out.println ("3-digit CSC: " + csc_values[2]);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    private static void DesKeyVerifyCvv()
        throws XCrypto
    {
        String name = getInputString ("KVC key name");
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String expiry_date = getInputString ("Expiry date (YYMM)");
        String service_code = getInputString ("Service code (3 digits)");
        String cvv = getInputString ("CVV (3 digits)");
        DesKvc kvc;

        try
        {
            kvc = crypto_cfg_manager.getKvc (name);
            if (kvc.verifyCvv (pan, expiry_date, new ServiceRestrictionCode (service_code), cvv))
                System.out.println ("CVV verified successfully");
            else
                System.out.println ("CVV failed verification");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Any CSC length can be skipped with an empty entry, which passes null. results[0], results[1]
     * and results[2] match csc_5, csc_4 and csc_3, and only the lengths entered are reported.
     */
    private static void DesKeyVerifyCsc()
        throws XCrypto
    {
        String name = getInputString ("KVC key name");
        CscAlgorithm algorithm = getCscAlgorithm();
        String pan = getInputString ("Pan (up to 19 numeric ASCII chars)");
        String expiry_date = getInputString ("Expiry date (YYMM)");
        String service_code = null;
        ServiceRestrictionCode service_restriction_code = null;
        if (CscAlgorithm.ENHANCED_CSC.equals (algorithm))
            service_code = getInputString ("Service code (3 digits)");
        String csc_5 = getInputString ("5 digit CSC (5 digits or Enter to skip)");
        String csc_4 = getInputString ("4 digit CSC (4 digits or Enter to skip)");
        String csc_3 = getInputString ("3 digit CSC (3 digits or Enter to skip)");
        DesKvc kvc;

        try
        {
            if (service_code != null)
                service_restriction_code = new ServiceRestrictionCode (service_code);
            kvc = crypto_cfg_manager.getKvc (name);
            boolean[] results = kvc.verifyCsc (algorithm, pan, expiry_date, service_restriction_code, csc_5, csc_4, csc_3);
            System.out.println ("CSC verification results:");
            if (csc_5 != null)
                System.out.println ("5 digit CSC: " + (results[0] ? "Valid" : "Invalid"));
            if (csc_4 != null)
                System.out.println ("4 digit CSC: " + (results[1] ? "Valid" : "Invalid"));
            if (csc_3 != null)
                System.out.println ("3 digit CSC: " + (results[2] ? "Valid" : "Invalid"));
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Each of the three inputs is asked again until it is not empty, because getInputString
     * returns null for an empty line. The message is converted with Transform.getData before
     * verifyMAC.
     */
    private static void DesKeyVerifyMAC()
        throws XCrypto
    {
        String name;
        String msg;
        String mac;
        DesKwa kwa;
        
        name = msg = mac = null;
        
        while (name == null)
            name = getInputString ("KWA Key name");
        while (msg == null)
            msg = getInputString ("Message");
        while (mac == null)
            mac = getInputString ("MAC");

        try
        {
            kwa = crypto_cfg_manager.getKwa (name);
            byte[] bytes = new byte [msg.length()];
            bytes = Transform.getData (msg);            
            if (kwa.verifyMAC (bytes, mac))
                System.out.println ("MAC verified successfully");
            else
                System.out.println ("MAC failed verification");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Refuses to run without a configured key block KSK id. It then loops over a small menu until
     * 3, dispatching to the mode-of-use and exportability editors, whose exceptions propagate to
     * main.
     */
    private static void DesKeyModifyTkbHeader()
        throws Exception
    {
        if (!RG7000Msg.isThalesKeyBlockLmkIdConfigured())
        {
            System.out.println ("The operation was NOT carried out.");
            System.out.println ("A key block KSK must be loaded on the HSM and its identifier configured in the property 'thales_keyblock_lmk_id'.");
            return;
        }
        
        int option = 0;
        while (option != 3)
        {
            System.out.println();
            System.out.println (" 1. Modify a key's Mode of Use");
            System.out.println (" 2. Modify a key's Exportability");
            System.out.println (" 3. Return to the main menu");

            option = getInputInt ("Please select an item by entering a number");

            switch (option)
            {
                case 1:
                    DesKeyModifyThalesModeOfUse();
                    break;
                case 2:
                    DesKeyModifyThalesExportability();
                    break;
            }
        }
    }
    
    /**
     * Keeps asking until it gets a key that uses key blocks and is not empty, so it never returns
     * null. An empty name just asks again. Any XCrypto from getDesKey is reported as "not
     * configured", whatever its cause.
     */
    private static DesKey getKeyForTkbHeaderModification()
    {
        DesKey key = null;
        while (key == null)
        {
            System.out.println();
            String key_name = getInputString ("key name");
            if (key_name != null)
            {
                try
                {
                    key = getDesKey (key_name);
                    if (!key.getContents().usesKeyBlocks())
                    {
                        System.out.println ("The key " + key_name + " does not use the Thales Key Block format.");
                        key = null;
                    }
                    else
                    {
                        if (key.isEmpty())
                        {
                            System.out.println ("The key " + key_name + " is empty.");
                            key = null;
                        }
                    }
                }
                catch (XCrypto xc)
                {
                    System.out.println ("The key " + key_name + " is not configured in the database.");
                }
            }
        }
        return key;
    }
    
    /**
     * Exportability can only be tightened. From "E" or "S" the single change offered is "N", and
     * the current value comes from parsing the key's value under KSK with ThalesKeyBlockHeader.
     * Choice 2 leaves new_exportability null and nothing changes, and any other number redisplays
     * the menu.
     */
    private static void DesKeyModifyThalesExportability()
        throws Exception
    {
        DesKey key = getKeyForTkbHeaderModification();
        ThalesKeyBlockHeader header = new ThalesKeyBlockHeader();
        header.fromMsg (key.getContents().getValueUnderKsk());
        String exportability = header.getField ("Exportability");

        if ("E".equals (exportability) || "S".equals (exportability))
        {
            int option;
            String new_exportability = null;
            do
            {
                System.out.println();
                System.out.println ("New exportability options applicable to the selected key:");
                System.out.println (" 1. No export permitted.");
                System.out.println (" 2. Return to the previous menu.");
    
                option = getInputInt ("Please select the exportability from the list above");
    
                if (option == 1)
                {
                    new_exportability = "N";
                    break;
                }
            } while (option != 2);
    
            if (new_exportability != null)
            {
                System.out.println ("***********");
                System.out.println ("* WARNING *");
                System.out.println ("***********");
                System.out.println ("This operation is irreversible.");
                System.out.println ("The operation will:");
                System.out.println ("  1. Render the key unable to be exported.");
                System.out.println ("  2. Update the stored value of the key in the database.");
                System.out.println ("  3. Clear the key's value under its parent.");
                System.out.println ();
    
                String prompt = getInputString ("word 'proceed' to modify the exportability");
                // This confirmation ignores case, so "Proceed" works. The storage key operations,
                // by contrast, require exactly "proceed".
                if ("proceed".equalsIgnoreCase (prompt))
                {
                    ThalesKeyBlockHeaderModifier modifier = new ThalesKeyBlockHeaderModifier();
                    modifier.modifyExportability (key, new_exportability);
                    System.out.println ("The exportability was successfully modified.");
                }
                else
                {
                    System.out.println ("You entered: " + prompt);
                    System.out.println ("The operation was NOT carried out.");
                }
            }
        }
        else
        {
            System.out.println ("The key's exportability is already as restrictive as possible.");
        }
    }

    /**
     * Offers stricter modes of use based on the key usage and current mode read from the header,
     * then applies the choice after confirmation. The usage groups match modeOfUsePrompt.
     * Encrypt-style usages may move from N or B to D or E, and generate/verify-style usages from N
     * or C to G or V. The usages listed third are fixed, and any unlisted usage is handled as a
     * custom key.
     */
    private static void DesKeyModifyThalesModeOfUse()
        throws Exception
    {
        DesKey key = getKeyForTkbHeaderModification();
        ThalesKeyBlockHeader header = new ThalesKeyBlockHeader();
        header.fromMsg (key.getContents().getValueUnderKsk());
        String key_usage = header.getField ("Key Usage");
        String mode_of_use = header.getField ("Mode Of Use");
        String new_mode_of_use = null;
        
        // The loop shows the menu again after an unlisted number (continue) and after
        // modifyModeOfUse rejects the value. key_usage and mode_of_use are read once before the
        // loop, so each pass offers the same menu.
        while (true)
        {
            if ("51".equals (key_usage) || "52".equals (key_usage) || "71".equals (key_usage) || "72".equals (key_usage))
            {
                if ("N".equals (mode_of_use) || "B".equals (mode_of_use))
                {
                    int option;
                    System.out.println();
                    System.out.println ("New Modes of Use applicable to the selected key:");
                    System.out.println (" 1. Decrypt only.");
                    System.out.println (" 2. Encrypt only.");
                    System.out.println (" 3. Return to the previous menu.");
        
                    option = getInputInt ("Please select the Mode of Use from the list above");
        
                    switch (option)
                    {
                        case 1:
                            new_mode_of_use = "D";
                            break;
                        case 2:
                            new_mode_of_use = "E";
                            break;
                        case 3:
                            return;
                        default:
                            continue;
                    }
                }
                else
                {
                    System.out.println ("The key's Mode of Use is already as restrictive as possible.");
                    return;
                }
            }
            else if ("V1".equals (key_usage) || "V2".equals (key_usage) || "C0".equals (key_usage) || "M1".equals (key_usage) || "M3".equals (key_usage))
            {
                if ("N".equals (mode_of_use) || "C".equals (mode_of_use))
                {
                    int option;
                    System.out.println();
                    System.out.println ("New Modes of Use applicable to the selected key:");
                    System.out.println (" 1. Generate only.");
                    System.out.println (" 2. Verify only.");
                    System.out.println (" 3. Return to the previous menu.");
        
                    option = getInputInt ("Please select the Mode of Use from the list above");
        
                    switch (option)
                    {
                        case 1:
                            new_mode_of_use = "G";
                            break;
                        case 2:
                            new_mode_of_use = "V";
                            break;
                        case 3:
                            return;
                        default:
                            continue;
                    }
                }
                else
                {
                    System.out.println ("The key's Mode of Use is already as restrictive as possible.");
                    return;
                }
            }
            else if ("73".equals (key_usage) || "B0".equals (key_usage) || "E0".equals (key_usage) || "E1".equals (key_usage) || "E2".equals (key_usage))
            {
                // This group covers "73", "B0", "E0", "E1" and "E2", and none of them is offered a
                // change here.
                System.out.println ("The key's Mode of Use is already as restrictive as possible.");
                return;
            }
            else // custom key
            {
                // For custom keys, C narrows to G or V and B narrows to D or E. From N all four
                // are offered, because the valid set cannot be worked out from the usage.
                if ("C".equals (mode_of_use))
                {
                    int option;
                    System.out.println();
                    System.out.println ("New Modes of Use applicable to the selected key:");
                    System.out.println (" 1. Generate only.");
                    System.out.println (" 2. Verify only.");
                    System.out.println (" 3. Return to the previous menu.");
        
                    option = getInputInt ("Please select the Mode of Use from the list above");
        
                    switch (option)
                    {
                        case 1:
                            new_mode_of_use = "G";
                            break;
                        case 2:
                            new_mode_of_use = "V";
                            break;
                        case 3:
                            return;
                        default:
                            continue;
                    }
                }
                else if ("B".equals (mode_of_use))
                {
                    int option;
                    System.out.println();
                    System.out.println ("New Modes of Use applicable to the selected key:");
                    System.out.println (" 1. Decrypt only.");
                    System.out.println (" 2. Encrypt only.");
                    System.out.println (" 3. Return to the previous menu.");
        
                    option = getInputInt ("Please select the Mode of Use from the list above");
        
                    switch (option)
                    {
                        case 1:
                            new_mode_of_use = "D";
                            break;
                        case 2:
                            new_mode_of_use = "E";
                            break;
                        case 3:
                            return;
                        default:
                            continue;
                    }
                }
                else if ("N".equals (mode_of_use))
                {
                    int option;
                    System.out.println();
                    System.out.println ("This is a custom key. Applicable new Modes of Use cannot be determined.");
                    System.out.println ("Possible new Modes of Use applicable to the key:");
                    System.out.println (" 1. Decrypt only.");
                    System.out.println (" 2. Encrypt only.");
                    System.out.println (" 3. Generate only.");
                    System.out.println (" 4. Verify only.");
                    System.out.println (" 5. Return to the previous menu.");
        
                    option = getInputInt ("Please select the Mode of Use from the list above");
        
                    switch (option)
                    {
                        case 1:
                            new_mode_of_use = "D";
                            break;
                        case 2:
                            new_mode_of_use = "E";
                            break;
                        case 3:
                            new_mode_of_use = "G";
                            break;
                        case 4:
                            new_mode_of_use = "V";
                            break;
                        case 5:
                            return;
                        default:
                            continue;
                    }
                }
                else
                {
                    System.out.println ("The key's Mode of Use is already as restrictive as possible.");
                    return;
                }
            }
        
            // Reached only with new_mode_of_use set, because every path that does not set it
            // either returns or continues.
            System.out.println ("***********");
            System.out.println ("* WARNING *");
            System.out.println ("***********");
            System.out.println ("This operation is irreversible.");
            System.out.println ("The operation could render the key unable to perform its functions.");
            System.out.println ("The operation will:");
            System.out.println ("  1. Update the stored value of the key in the database.");
            System.out.println ("  2. Clear the key's value under its parent.");
            System.out.println ();
    
            String prompt = getInputString ("word 'proceed' to modify the Mode of Use");
            if ("proceed".equalsIgnoreCase (prompt))
            {
                ThalesKeyBlockHeaderModifier modifier = new ThalesKeyBlockHeaderModifier();
                // false means the modifier rejected this mode for the key, and the loop then
                // offers the menu again instead of leaving.
                if (modifier.modifyModeOfUse (key, new_mode_of_use))
                {
                    System.out.println ("The Mode of Use was successfully modified.");
                    break;
                }
                System.out.println ();
                System.out.println ("The new Mode of Use was not valid. Please select a different one.");
            }
            else
            {
                System.out.println ("You entered: " + prompt);
                System.out.println ("The operation was NOT carried out.");
                break;
            }
        }
    }
    
    /**
     * The RTKS handlers fetch keys as the custom class "CUSTOM DES KEY:RTKS" and collect outputs,
     * such as the MAC residue, in StringBuffer arguments. A false result prints a failure line,
     * while exceptions print their own text.
     */
    private static void DesKeyRtksValidateTranReqWithoutPin()
        throws XCrypto
    {
        String name = getInputString ("RTKS key name");
        String pan = getInputString ("PAN");
        System.out.println ("The message to validate should contain:");
        System.out.println ("  the PAN (terminated by a non-numeric character) and");
        System.out.println ("  the MAC as the last 8 characters of the message.");
        String msg_s = getInputString ("Message to validate");
        DesRtks rtks;

        try
        {
            rtks = (DesRtks)crypto_cfg_manager.getCustomDesKey (name, "CUSTOM DES KEY:RTKS");
            StringBuffer out_mac_residue = new StringBuffer();
            if (rtks.validateTransactionRequest (pan, Transform.getData (msg_s), out_mac_residue))
                System.out.println ("MAC residue: " + out_mac_residue);
            else
                System.out.println ("Validate request without PIN failed validation");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Both the RTKS key and the PIN key to update are loaded as RTKS custom keys. The PIN block
     * offset is a 0-based index into the message text. After a successful validation, tpk's value
     * under KSK is read and printed.
     */
    private static void DesKeyRtksvalidateTransactionRequestAq()
        throws XCrypto
    {
        String name = getInputString ("RTKS key name");
        String track2 = getInputString ("Track 2");
        String tpk_name = getInputString ("Name of PIN key to update");
        System.out.println ("The message to validate should contain:");
        System.out.println ("  the PAN (terminated by a non-numeric character),");
        System.out.println ("  the PIN block as a 16 digit hexadecimal ASCII value, and");
        System.out.println ("  the MAC as the last 8 characters of the message.");
        String msg_s = getInputString ("Message to validate");
        int pin_block_pointer = getInputInt ("Offset of PIN block in message, starting at 0");
        DesRtks rtks,tpk;

        try
        {
            rtks = (DesRtks)crypto_cfg_manager.getCustomDesKey (name, "CUSTOM DES KEY:RTKS");
            tpk = (DesRtks)crypto_cfg_manager.getCustomDesKey (tpk_name, "CUSTOM DES KEY:RTKS");
            StringBuffer out_mac_residue  = new StringBuffer();
            if (rtks.validateTransactionRequestAq (new Track2 (track2), pin_block_pointer, tpk, Transform.getData (msg_s), out_mac_residue))
            {
                System.out.println ("MAC residue: " + out_mac_residue);
                System.out.println ("TPK under LMK: " + tpk.getValueUnderKsk());
            }
            else
                System.out.println ("Validate request with PIN (acquirer) failed validation");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    private static void DesKeyRtksValidateTranReqWithPinCi()
        throws XCrypto
    {
        String name = getInputString ("RTKS key name");
        String pan = getInputString ("PAN");
        System.out.println ("The message to validate should contain:");
        System.out.println ("  the PAN (terminated by a non-numeric character) and");
        System.out.println ("  the MAC as the last 8 characters of the message.");
        String msg_s = getInputString ("Message to validate");
        DesRtks rtks;

        try
        {
            rtks = (DesRtks)crypto_cfg_manager.getCustomDesKey (name, "CUSTOM DES KEY:RTKS");
            StringBuffer out_mac_residue = new StringBuffer();
            if (rtks.validateTransactionRequestCi (pan, Transform.getData (msg_s), out_mac_residue))
                System.out.println ("MAC residue: " + out_mac_residue);
            else
                System.out.println ("Validate request with PIN (issuer) failed validation");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    private static void DesKeyRtksValidateAdminReq()
        throws XCrypto
    {
        String name = getInputString ("RTKS key name");
        String merch_nr = getInputString ("Merchant number");
        System.out.println ("The message to validate should contain:");
        System.out.println ("  the MAC as the last 8 characters of the message.");
        String msg_s = getInputString ("Message to validate");
        DesRtks rtks;

        try
        {
            rtks = (DesRtks)crypto_cfg_manager.getCustomDesKey (name, "CUSTOM DES KEY:RTKS");
            StringBuffer out_mac_residue  = new StringBuffer();
            if (rtks.validateAdministrationRequest (merch_nr, Transform.getData (msg_s), out_mac_residue))
                System.out.println ("MAC residue: " + out_mac_residue);
            else
                System.out.println ("Validate admin request failed validation");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * The previous key and the network PIN key are optional. An empty or blank name leaves them
     * null, and zpk != null is passed as a flag next to the key. The response MAC and its residue
     * come back in the two StringBuffers.
     */
    private static void DesKeyRtksTranslateRspWithAuthFromCi()
        throws XCrypto
    {
        String name = getInputString ("RTKS key name");
        String old_name = getInputString ("Name of previous key (just enter if not required)");
        String pan = getInputString ("Pan");
        String auth_parameter = getInputString ("Authorization parameter");
        String zpk_name = getInputString ("Name of network pin key (just enter if no key");
        String req_mac_residue = getInputString ("Request msg MAC residue");
        String msg = getInputString ("Response message");
        DesRtks rtks, rtks_prev;
        DesKwp zpk;

        try
        {
            rtks = (DesRtks) crypto_cfg_manager.getCustomDesKey (name, "CUSTOM DES KEY:RTKS");
            rtks_prev = null;
            zpk = null;
            if (old_name != null && old_name.trim().length() != 0)
                rtks_prev = (DesRtks) crypto_cfg_manager.getCustomDesKey (old_name, "CUSTOM DES KEY:RTKS");
            if (zpk_name != null && zpk_name.trim().length() != 0)
                zpk = crypto_cfg_manager.getKwp (zpk_name);
            StringBuffer out_mac_residue = new StringBuffer();
            StringBuffer out_mac = new StringBuffer();
            rtks.translateTransactionResponseFromCi (pan, auth_parameter, (zpk != null), zpk, req_mac_residue, Transform.getData (msg), rtks_prev, out_mac_residue, out_mac);
            System.out.println ("Rsp msg MAC: " + out_mac);
            System.out.println ("Rsp msg MAC residue: " + out_mac_residue);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Handles the optional previous key the same way as the issuer translation, but has no network
     * PIN key. The MAC and residue come back through the StringBuffers.
     */
    private static void DesKeyRtksGenerateResponse()
        throws XCrypto
    {
        String name = getInputString ("RTKS key name");
        String old_name = getInputString ("Name of previous key (just enter if not required)");
        String pan = getInputString ("Pan");
        String auth_parameter = getInputString ("Authorization parameter");
        String req_mac_residue = getInputString ("Request msg MAC residue");
        String msg = getInputString ("Response message");
        DesRtks rtks, rtks_prev;

        try
        {
            rtks = (DesRtks) crypto_cfg_manager.getCustomDesKey (name, "CUSTOM DES KEY:RTKS");
            rtks_prev = null;
            DesKwp zpk = null;
            if (old_name != null && old_name.trim().length() != 0)
                rtks_prev = (DesRtks)crypto_cfg_manager.getCustomDesKey (old_name, "CUSTOM DES KEY:RTKS");
            StringBuffer out_mac_residue = new StringBuffer();
            StringBuffer out_mac = new StringBuffer();
            rtks.generateTransactionResponse (pan, auth_parameter, req_mac_residue, Transform.getData (msg), rtks_prev, out_mac_residue, out_mac, true);
            System.out.println ("Rsp msg MAC: " + out_mac);
            System.out.println ("Rsp msg MAC residue: " + out_mac_residue);
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Checks a confirmation message against the previous message's MAC residue and the PAN, and
     * prints "OK" or a failure line.
     */
    private static void DesKeyRtksVerifyConfirmation()
        throws XCrypto
    {
        String name = getInputString ("RTKS key name");
        String prev_mac_residue = getInputString ("Previous msg MAC residue");
        String pan = getInputString ("Pan");
        String msg = getInputString ("Response message");
        DesRtks rtks;

        try
        {
            rtks = (DesRtks) crypto_cfg_manager.getCustomDesKey (name, "CUSTOM DES KEY:RTKS");
            if (rtks.validateConfirmation (pan, prev_mac_residue, Transform.getData (msg)))
                System.out.println ("OK");
            else
                System.out.println ("Validate confirmation failed validation");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }
    
    /**
     * First step of the storage key change (option 23). On RACAL the operator picks a translation
     * option, and other HSMs keep 0, TranslationOption._0_DEFAULT. Options 2 and 3 need a
     * configured key block KSK id. After "proceed", the DES, generic and PKI steps run in that
     * order, and each step runs even if an earlier one failed. Any failure purges all translation
     * stores without a further prompt.
     */
    private static void translateKeysFromOldtoNewKsk()
        throws Exception
    {
        int translation_option = 0;
        if (current_hsm == HsmType.RACAL)
            translation_option = getThalesTranslationOption();
        if ((translation_option == TranslationOption._2_VARIANT_TO_KEYBLOCK
                || translation_option == TranslationOption._3_KEYBLOCK_TO_KEYBLOCK)
            && !RG7000Msg.isThalesKeyBlockLmkIdConfigured())
        {
            System.out.println ("The operation was NOT carried out.");
            System.out.println ("A key block KSK must be loaded on the HSM and its identifier configured in the property 'thales_keyblock_lmk_id'.");
            return;
        }
        
        System.out.println ("***********");
        System.out.println ("* WARNING *");
        System.out.println ("***********");
        System.out.println ("Changing your Storage Master Key is a potentially ");
        System.out.println ("dangerous operation that should not be carried out without ");
        System.out.println ("the support of Examplesoft engineers. Contact your primary ");
        System.out.println ("Examplesoft support provider for assistance. ");
        System.out.println ();
        System.out.println ("This operation will: ");
        System.out.println ("  1. Read in your existing keys.");
        System.out.println ("  2. Translate them from the old KSK to the new KSK.");
        System.out.println ("  3. Verify the new DES keys are correct using their check digits.");
        System.out.println ("  4. Place the new keys in a 'translation store'. ");
        System.out.println ("  5. Save the values of your live keys for possible restoration.");
        System.out.println ("You must use Operation 24 to switch over to the new keys. ");
        System.out.println ();
        // Only option 2 prints this list of keys that will be skipped.
        if (translation_option == TranslationOption._2_VARIANT_TO_KEYBLOCK)
        {
            System.out.println ("The following keys will not be translated: ");
            System.out.println ("  1. Generic keys.");
            System.out.println ("  2. Custom DES keys that do not support storage under a key block KSK.");
            System.out.println ("  3. KEKs with descendant keys in the above categories 1-2.");
            System.out.println ();
        }
        System.out.println ("Be aware that Operation 23 will result in clearing any previously ");
        System.out.println ("translated keys from the translation store. After performing ");
        System.out.println ("this operation, it will not be possible to restore keys that were ");
        System.out.println ("previously switched over. ");
        System.out.println ();
        String prompt = getInputString ("word 'proceed' to translate the keys");
        
        // The match is case-sensitive, so "PROCEED" or an empty reply (null) cancels.
        if ("proceed".equals (prompt))
        {
            boolean success = true;
            if (!DesKeyTranslateFromOldtoNewKsk (translation_option))
                success = false;
            // Generic keys are translated only for options 0 and 1.
            if (translation_option != TranslationOption._2_VARIANT_TO_KEYBLOCK
                && translation_option != TranslationOption._3_KEYBLOCK_TO_KEYBLOCK)
            {
                if (!GenericKeyTranslateFromOldtoNewKsk())
                    success = false;
            }
            if (!PkiKeyTranslateFromOldtoNewKsk (translation_option))
                success = false;
            if (!success)
                purgeTranslationStores (true);
        }
        else
        {
            System.out.println ("You entered: " + prompt);
            System.out.println ("The operation was NOT carried out.");
        }
    }
    
    /**
     * Runs the DES translator with a console progress observer and prints the final report. It
     * writes a log named translation_report_des_ plus a yyyyMMdd_HHmmss timestamp in the current
     * directory. It returns false when hierarchy conflicts were found or any key failed
     * translation or check-digit verification. Conflicts take precedence in the log body.
     */
    private static boolean DesKeyTranslateFromOldtoNewKsk (int translation_option)
        throws Exception
    {
        boolean                    success              = true;
        DesKeyTranslator           deskey_translator    = new DesKeyTranslator();
        DesKeyTranslator.TranslationReport  final_translation_report;

        System.out.println ();
        System.out.println ("Translating DES keys...\n");
        System.out.println ("\nET = Translation errors\nEC = Check digit errors\n");
        System.out.println("              Progress                     ET/EC/Current");
        // The observer casts each update to a TranslationReport and redraws one line, starting
        // with a carriage return. For example, 7 of 20 candidates read gives 35 percent, and 35 *
        // 0.35 = 12.25 truncates to 12 '#' and 23 '.' in the 35-wide bar. The bar is followed by
        // the translation-failure and check-failure counts and the last key name.
        deskey_translator.addObserver (new Observer()
        {
            private int PROG_WIDTH = 35;
            public void update( Observable observable, Object o)
            {
                DesKeyTranslator.TranslationReport translation_report  = (DesKeyTranslator.TranslationReport)o;
                
                int total_keys                  = translation_report.getTotalTranslationCandidates();
                int keys_read                   = translation_report.getCounterKeysRead();  
                // The float cast keeps the fraction; integer division would give 0 until every key
                // had been read.
                int percentage = (int)((float)(keys_read)/total_keys*100);
                int chars = (int) ( percentage *  ( PROG_WIDTH / (float)100 ) );
                System.out.print ("\r[");
                for (int i = 0; i < chars; i ++)
                    System.out.print ("#");
                for(int i = 0; i < PROG_WIDTH - chars; i ++)
                    System.out.print ('.');
                System.out.print (']');
                System.out.print (" "+percentage+"% ");
                
                System.out.print (  translation_report.getCounterKeysFailedTrans() + "/" + translation_report.getCounterKeysFailedCheck() +"/"+translation_report.getLastKeyNameProcessed());
            }
        });

        String time_stamp = new SimpleDateFormat ("yyyyMMdd_HHmmss").format (new Date());
        String log_file_name = "translation_report_des_" + time_stamp + ".log";       
        final_translation_report = deskey_translator.translateKeys (translation_option);
        System.out.println ("\n\n");
        System.out.println (final_translation_report);
        // The log is opened only after translation finishes, so it holds the final summary, and
        // FileWriter creates or truncates the file.
        PrintWriter out = new PrintWriter (new FileWriter (log_file_name));
        Vector                           failed = final_translation_report.getFailures();
        Vector<String>                   conflicts = final_translation_report.getConflicts();
        Vector<DesKeyTranslator.DisqualificationRecord>   disqualified_keys = final_translation_report.getDisqualifiedKeys();
        DesKeyTranslator.KeyFailureRecord  key_failure_record;
        DesKeyTranslator.DisqualificationRecord disqualification_record;
        String                           conflicted_kek_name;

        if (disqualified_keys.size() > 0)
            out.println ("Total Keys Not Qualifying For Translation: " + disqualified_keys.size());
        
        // With conflicts, the summary gives only the conflict count and the keys processed,
        // without the failure totals.
        if (conflicts.size() > 0)
        {
            out.println ("Total Key Hierarchy Conflicts Found: " + conflicts.size());
            out.println ("Total Keys Processed: " + final_translation_report.getCounterKeysRead());
        }
        else
        {
            out.println ("Total Keys Processed: " + final_translation_report.getCounterKeysRead());
            out.println ("Total Failures: " + failed.size());
            out.println ("Total Keys Failing Translation: " + final_translation_report.getCounterKeysFailedTrans());
            out.println ("Total Keys Failing Check Digit Verification: " + final_translation_report.getCounterKeysFailedCheck());
        }
                
        if (disqualified_keys.size() > 0)
        {
            out.println ("--------------------------------------------------------------------------------------");
            out.println("The following keys did not qualify for translation: ");
            for (DesKeyTranslator.DisqualificationRecord dr : disqualified_keys)
            {
                disqualification_record = dr;
                out.println ("--------------------------------------------------------------------------------------");
                out.println ("Key Name: " + disqualification_record.getKeyName());
                out.println ("Reason  : " + disqualification_record.getReason());
                out.println ("--------------------------------------------------------------------------------------");

            }
        }
        
        if (conflicts.size() > 0)
        {
            out.println ("--------------------------------------------------------------------------------------");
            out.println ("Conflicts were found during pre-processing.");
            out.println ("Some descendants of the following KEKs qualify for translation, while others do not. ");
            out.println ("These key hierarchy conflicts must be resolved before the KEKs can be translated.");
            out.println ("--------------------------------------------------------------------------------------");
            for (String name: conflicts)
            {
                conflicted_kek_name = name;
                out.println ("KEK Name: " + conflicted_kek_name);
            }
            out.println ("--------------------------------------------------------------------------------------");
            // With conflicts the console says DES translation was not done, and the false result
            // makes the caller purge the stores.
            System.out.println ("(!) Conflicts were found during pre-processing. DES key translation was not performed.");
            success = false;
        }
        else if (failed.size() > 0)
        {
            out.println ("--------------------------------------------------------------------------------------");
            out.println ("The following keys failed translation or check digit verification: ");

            for(int i = 0; i < failed.size(); i++)
            {
                key_failure_record = (DesKeyTranslator.KeyFailureRecord)(failed.elementAt(i));
                out.println ("--------------------------------------------------------------------------------------");
                out.println ("Key Name: " + key_failure_record.getKeyName());
                out.println ("Reason  : " + key_failure_record.getCause().getMessage());
                out.println ("--------------------------------------------------------------------------------------");
            }

            System.out.println ("(!) Some DES key translation failures occurred.");
            success = false;
        }
        
        out.close();
        System.out.println ("(!) A DES key translation report may be found in '" + log_file_name + "'\n    in the current directory.");
        return success;
    }

    /**
     * Generic-key counterpart of the DES step. Its progress line has no check-digit count, and the
     * percentage is based on getTotalKeysNonEmpty. It writes a translation_report_gen_ log and
     * takes no translation option.
     */
    private static boolean GenericKeyTranslateFromOldtoNewKsk()
        throws Exception
    {
        boolean                           success              = true;
        GenericKeyTranslator              genkey_translator    = new GenericKeyTranslator();
        GenericKeyTranslator.TranslationReport  final_translation_report;

        System.out.println ();
        System.out.println ("Translating generic keys...\n");
        System.out.println ("\nET = Translation errors\n");
        System.out.println ("              Progress                     ET/Current");
        genkey_translator.addObserver( new Observer()
        {
            private int PROG_WIDTH = 35;
            public void update( Observable observable, Object o)
            {
                GenericKeyTranslator.TranslationReport translation_report  = (GenericKeyTranslator.TranslationReport)o;
                
                int total_keys = translation_report.getTotalKeysNonEmpty();
                int keys_read = translation_report.getCounterKeysRead();  
                int percentage = (int)((float)(keys_read)/total_keys*100);
                int chars = (int)( percentage*(PROG_WIDTH/ (float)100));
                System.out.print ("\r[");
                for(int i = 0; i < chars; i ++)
                    System.out.print ("#");
                for(int i = 0; i < PROG_WIDTH - chars; i ++)
                    System.out.print ('.');
                System.out.print (']');
                System.out.print(" "+percentage+"% ");
                System.out.print(  translation_report.getCounterKeysFailedTrans() +"/"+translation_report.getLastKeyNameProcessed());
            }
        });

        String time_stamp = new SimpleDateFormat ("yyyyMMdd_HHmmss").format (new Date());
        String log_file_name = "translation_report_gen_" + time_stamp + ".log";       
        final_translation_report = genkey_translator.translateKeys();
        System.out.println ("\n\n");
        System.out.println (final_translation_report);
        Vector                            failed = final_translation_report.getFailures(); 
        GenericKeyTranslator.KeyFailureRecord key_failure_record;
        PrintWriter out = new PrintWriter (new FileWriter (log_file_name));
        
        out.println ("Total Keys Processed: " + final_translation_report.getCounterKeysRead());
        out.println ("Total Failures: " + failed.size());

        if (failed.size() > 0)
        {
            out.println ("------------------------------------------------------------------------------");
            out.println ( "The following keys failed translation: ");

            for(int i = 0; i < failed.size(); i++)
            {
                key_failure_record = (GenericKeyTranslator.KeyFailureRecord)(failed.elementAt(i));
                out.println ("------------------------------------------------------------------------------");
                out.println ("Key Name: " + key_failure_record.getKeyName());
                out.println ("Reason  : " + key_failure_record.getCause().getMessage());
                out.println ("------------------------------------------------------------------------------");
            }

            System.out.println ( "(!) Some generic key translation failures occurred.");
            success = false;
        }
        
        out.close();
        System.out.println ("(!) A generic key translation report may be found in '" + log_file_name + "'\n    in the current directory.");
        return success;
    }

    /**
     * PKI counterpart of the DES step. It receives the translation option like the DES step,
     * writes a translation_report_pki_ log, and returns false only when failures were recorded.
     */
    private static boolean PkiKeyTranslateFromOldtoNewKsk (int translation_option)
        throws Exception
    {
        boolean                           success              = true;
        PkiKeyTranslator                  pkikey_translator    = new PkiKeyTranslator();
        PkiKeyTranslator.TranslationReport  final_translation_report;

        System.out.println ();
        System.out.println ("Translating PKI keys...\n");
        System.out.println ("\nET = Translation errors\n");
        System.out.println ("              Progress                     ET/Current");
        pkikey_translator.addObserver( new Observer()
        {
            private int PROG_WIDTH = 35;
            public void update( Observable observable, Object o)
            {
                PkiKeyTranslator.TranslationReport translation_report  = (PkiKeyTranslator.TranslationReport)o;
                
                int total_keys = translation_report.getTotalKeysNonEmpty();
                int keys_read = translation_report.getCounterKeysRead();  
                int percentage = (int)((float)(keys_read)/total_keys*100);
                int chars = (int)( percentage*(PROG_WIDTH/ (float)100));
                System.out.print ("\r[");
                for(int i = 0; i < chars; i ++)
                    System.out.print ("#");
                for(int i = 0; i < PROG_WIDTH - chars; i ++)
                    System.out.print ('.');
                System.out.print (']');
                System.out.print(" "+percentage+"% ");
                System.out.print(  translation_report.getCounterKeysFailedTrans() +"/"+translation_report.getLastKeyNameProcessed());
            }
        });

        String time_stamp = new SimpleDateFormat ("yyyyMMdd_HHmmss").format (new Date());
        String log_file_name = "translation_report_pki_" + time_stamp + ".log";       
        final_translation_report = pkikey_translator.translateKeys (translation_option);
        System.out.println ("\n\n");
        System.out.println (final_translation_report);
        Vector                            failed = final_translation_report.getFailures(); 
        PkiKeyTranslator.KeyFailureRecord key_failure_record;
        PrintWriter out = new PrintWriter (new FileWriter (log_file_name));
        
        out.println ("Total Keys Processed: " + final_translation_report.getCounterKeysRead());
        out.println ("Total Failures: " + failed.size());

        if (failed.size() > 0)
        {
            out.println ("------------------------------------------------------------------------------");
            out.println ( "The following keys failed translation: ");

            for(int i = 0; i < failed.size(); i++)
            {
                key_failure_record = (PkiKeyTranslator.KeyFailureRecord)(failed.elementAt(i));
                out.println ("------------------------------------------------------------------------------");
                out.println ("Key Name: " + key_failure_record.getKeyName());
                out.println ("Reason  : " + key_failure_record.getCause().getMessage());
                out.println ("------------------------------------------------------------------------------");
            }

            System.out.println ( "(!) Some PKI key translation failures occurred.");
            success = false;
        }
        
        out.close();
        System.out.println ("(!) A PKI key translation report may be found in '" + log_file_name + "'\n    in the current directory.");
        return success;
    }

    /**
     * Second step (option 24). After an exact "proceed", it switches over DES, generic and PKI
     * keys in that order. An exception from one translator stops the later ones and propagates to
     * main.
     */
    private static void translateKeysSwitchOverKeys()
        throws Exception
    {
        System.out.println ("***********");
        System.out.println ("* WARNING *");
        System.out.println ("***********");
        System.out.println ("Changing your Storage Master Key is a potentially ");
        System.out.println ("dangerous operation that should not be carried out without ");
        System.out.println ("the support of Examplesoft engineers. Contact your primary ");
        System.out.println ("Examplesoft support provider for assistance. ");
        System.out.println ();
        System.out.println ("This operation will: ");
        System.out.println ("  1. Replace your live keys with the newly translated keys.");
        System.out.println ("You may use Operation 25 to restore the original keys. ");
        System.out.println ();
        System.out.println ("Be aware that Operation 24 must not be performed if any keys ");
        System.out.println ("were modified since the last key translation operation. ");
        System.out.println ("Instead, repeat Operation 23 before proceeding with this operation. ");
        System.out.println ();
        String prompt = getInputString ("word 'proceed' to switch over the keys");

        if ("proceed".equals (prompt))
        {
            DesKeyTranslator deskey_translator = new DesKeyTranslator();
            System.out.print ("Switching over DES keys...");
            deskey_translator.switchOver();
            System.out.println (" done.");

            GenericKeyTranslator genkey_translator = new GenericKeyTranslator();
            System.out.print ("Switching over generic keys...");
            genkey_translator.switchOver();
            System.out.println (" done.");

            PkiKeyTranslator pkikey_translator = new PkiKeyTranslator();
            System.out.print ("Switching over PKI keys...");
            pkikey_translator.switchOver();
            System.out.println (" done.");
        }
        else
        {
            System.out.println ("You entered: " + prompt);
            System.out.println ("The operation was NOT carried out.");
        }
    }
    
    /**
     * Third step (option 25). It restores DES, generic and PKI keys in the same order as the
     * switch-over, after the same exact confirmation.
     */
    private static void translateKeysRestorePreviousKeys()
        throws Exception
    {
        System.out.println ("***********");
        System.out.println ("* WARNING *");
        System.out.println ("***********");
        System.out.println ("Changing your Storage Master Key is a potentially ");
        System.out.println ("dangerous operation that should not be carried out without ");
        System.out.println ("the support of Examplesoft engineers. Contact your primary ");
        System.out.println ("Examplesoft support provider for assistance. ");
        System.out.println ();
        System.out.println ("This operation will: ");
        System.out.println ("  1. Restore your live keys to the state they were in before the last switch over.");
        System.out.println ("You may use Operation 24 to switch back to the new keys again. ");
        System.out.println ();
        System.out.println ("Be aware that any keys added since the switch over operation ");
        System.out.println ("was performed must be deleted manually. Keys deleted since ");
        System.out.println ("the switch over operation was performed cannot be recovered; ");
        System.out.println ("they will remain deleted. Some changes made to keys since the ");
        System.out.println ("switch over operation was performed might be lost. ");
        System.out.println ();
        String prompt = getInputString ("word 'proceed' to restore the keys");

        if ("proceed".equals (prompt))
        {
            DesKeyTranslator deskey_translator = new DesKeyTranslator();
            System.out.print ("Restoring original DES keys...");
            deskey_translator.restore();
            System.out.println (" done.");

            GenericKeyTranslator genkey_translator = new GenericKeyTranslator();
            System.out.print ("Restoring original generic keys...");
            genkey_translator.restore();
            System.out.println (" done.");

            PkiKeyTranslator pkikey_translator = new PkiKeyTranslator();
            System.out.print ("Restoring original PKI keys...");
            pkikey_translator.restore();
            System.out.println (" done.");
        }
        else
        {
            System.out.println ("You entered: " + prompt);
            System.out.println ("The operation was NOT carried out.");
        }
    }

    /**
     * Clears all three translation stores. Option 26 calls it with the warning and prompt, and
     * translateKeysFromOldtoNewKsk calls it with bypass_prompt true after any failed step.
     */
    private static void purgeTranslationStores (boolean bypass_prompt)
        throws Exception
    {
        String prompt = "";
        if (!bypass_prompt)
        {
            System.out.println ("***********");
            System.out.println ("* WARNING *");
            System.out.println ("***********");
            System.out.println ("This operation is not reversible using this utility.");
            System.out.println ();
            System.out.println ("This operation will: ");
            System.out.println ("  1. Purge the contents of the translation store tables.");
            System.out.println ();
            System.out.println ("This operation will not affect live keys.");
            System.out.println ("Restoration of keys will not be possible after performing this operation.");
            System.out.println ("It will also not be possible to switch over to translated keys. ");
            System.out.println ();
            prompt = getInputString ("word 'proceed' to purge the translation stores");
        }

        // With bypass_prompt true, prompt keeps its initial value and the first test passes. An
        // interactive empty reply comes back from getInputString as null, which cancels rather
        // than purges.
        if ("".equals (prompt) || "proceed".equals(prompt))
        {
            System.out.println ("------------------------------------------------------------------------------");
            System.out.println ("Purging translation stores...");
            DesKeyTranslator    deskey_tran = new DesKeyTranslator();
            GenericKeyTranslator genkey_tran = new GenericKeyTranslator();
            PkiKeyTranslator    pkikey_tran = new PkiKeyTranslator();
            deskey_tran.clear();
            genkey_tran.clear();
            pkikey_tran.clear();
            System.out.println ("Done.");
            System.out.println ("------------------------------------------------------------------------------");
        }
        else
        {
            System.out.println ("You entered: " + prompt);
            System.out.println ("The operation was NOT carried out.");
        }
    }

    /**
     * Loops until 1 or 2, then writes the property as "true" or "false". An SQLException from the
     * update propagates to main.
     */
    private static void toggleActiveActiveValueUnderParentUsage()
        throws Exception
    {
        int option = 0;
        System.out.println();
        System.out.println ("Toggle the usage of a key's value under its parent for synchronization:");

        while (option != 1 && option != 2)
        {
            System.out.println ();
            System.out.println (" 1. On");
            System.out.println (" 2. Off");

            option = getInputInt ("Please select an item by entering a number");

            switch (option)
            {
                case 1:
                    updateActiveActiveKeySyncMsgPrivateProperty (true);
                    break;
                case 2:
                    updateActiveActiveKeySyncMsgPrivateProperty (false);
                    break;
            }
        }
        
        System.out.println ();
        System.out.println ("OK");
    }

    /**
     * Migrates terminal KEK, KWP and RTKS keys away from key type 002 after an exact "proceed".
     * Progress is drawn like the translation observers, using getTotalMigratableKeys.
     * key_type_migration_failed_keys.log in the current directory is written only when failures
     * exist, and it is replaced on each such run.
     */
    private static void DesKeyMigrateFromKeyType002()
        throws Exception
    {
        System.out.println("***********");
        System.out.println("* WARNING *");
        System.out.println("***********");
        System.out.println("This operation is not reversible using this utility.");
        System.out.println();
        System.out.println("The operation will: ");
        System.out.println("  1. Read your live terminal KEK, KWP and RTKS keys from the database.");
        System.out.println("  2. Migrate them from key type 002 to the new key types.");
        System.out.println("  3. Verify that the new keys are correct using their check digits.");
        System.out.println("  4. Replace your live keys with the newly migrated keys.");
        System.out.println();
        String prompt = getInputString ("word 'proceed' to migrate the keys");

        if ("proceed".equals(prompt))
        {
            DesKeyMigrator des_key_migrator = new DesKeyMigrator();
            DesKeyMigrator.MigrationReport final_migration_report;

            System.out.println();
            System.out.println("Migrating non-empty terminal KEK, KWP and RTKS keys...\n");
            System.out.println("\nEM = Migration errors\nEC = Check digit errors\n");
            System.out.println("              Progress                     EM/EC/Current");
            des_key_migrator.addObserver (new Observer()
            {
                private int PROG_WIDTH = 35;
            
                public void update (Observable observable, Object object)
                {
                    DesKeyMigrator.MigrationReport migration_report  = (DesKeyMigrator.MigrationReport)object;
                   
                    int total_keys = migration_report.getTotalMigratableKeys();
                    int keys_read = migration_report.getCounterKeysRead();  
                    int percentage = (int)((float)(keys_read)/total_keys*100);
                    int chars = (int) (percentage * (PROG_WIDTH / (float)100) );
    
                    System.out.print ("\r[");
    
                    for(int i = 0; i < chars; i ++)
                        System.out.print ("#");
    
                    for(int i = 0; i < PROG_WIDTH - chars; i ++)
                        System.out.print ('.');
    
                    System.out.print (']');
                    System.out.print(" "+percentage+"% ");
                    System.out.print(  migration_report.getCounterKeysFailedMigration() + "/" + migration_report.getCounterKeysFailedCheck() +"/"+migration_report.getLastProcessedKeyName());
                }
            });

            final_migration_report = des_key_migrator.migrateKeys();

            System.out.println("\n\n");
            System.out.println(final_migration_report);

            // An empty failure list means no log file is written.
            List<DesKeyMigrator.MigrationFailure> failures = final_migration_report.getFailures();
            if (failures.size() > 0)
            {
                PrintWriter out = new PrintWriter (new FileWriter ("key_type_migration_failed_keys.log"));
                DesKeyMigrator.MigrationFailure migration_failure;

                for (int cnt = 0; cnt < failures.size(); cnt++)
                {
                    migration_failure = failures.get(cnt);
                    out.println ("------------------------------------------------------------------------------");
                    out.println ("Key Name: " + migration_failure.getKeyName());
                    out.println ("Reason  : " + migration_failure.getCause().getMessage());
                    out.println ("------------------------------------------------------------------------------");
                }

                out.close();
                System.out.println ("(!) A log of key migration failures may be found in 'key_type_migration_failed_keys.log'\n    in the current directory.");
            }
        }
        else
        {
            System.out.println ("You entered: " + prompt);
            System.out.println ("The operation was NOT carried out.");
        }
    }

    /**
     * Converts one KEYVAL string using a connection from CryptoManager.getStaticConfiguration(),
     * the same source that main stores in crypto_cfg_manager. A null result is reported as not
     * available.
     */
    private static void DesKeyvalMigrateFromKeyType002()
        throws XCrypto
    {
        String keyval = getInputString ("KEYVAL to migrate");

        try
        {
            ICryptoConnection crypto_connection = CryptoManager.getStaticConfiguration().getConnectionToHsmService();
            String migrated = DesKeyMigrator.migrateKEYVALFromKeyType002 (keyval, crypto_connection);
            if (migrated != null)
                System.out.println ("The migrated KEYVAL: " + migrated);
            else
                System.out.println ("The migrated KEYVAL is not available.");
        }
        catch (Exception ex)
        {
            System.out.println (ex.toString());
        }
    }
    
    /**
     * Reads every line of the file as one weak PIN, blank lines included, and keeps file order.
     * Open and read errors are rethrown as XCryptoConfigError with the path, and the reader is
     * closed in finally whether or not reading succeeded.
     */
    private static String[] loadWeakPinsFromFile (String file_path)
                                throws XCrypto
    {
        BufferedReader file_reader = null;
        try
        {
            file_reader = new BufferedReader (new FileReader (file_path));
        }
        catch (FileNotFoundException fnfe)
        {
            throw new XCryptoConfigError ("Error opening the weak PIN file '" + file_path + "': " + fnfe.getMessage());
        }

        String weak_pin;
        Vector weak_pins_vector = new Vector();
        try
        {
            weak_pin = file_reader.readLine();
            while (weak_pin != null)
            {
                weak_pins_vector.add (weak_pin);
                weak_pin = file_reader.readLine();
            }
        }
        catch (IOException e)
        {
            throw new XCryptoConfigError ("Error reading from the weak PIN file '" + file_path + "': " + e.getMessage());
        }
        finally
        {
            try {file_reader.close();} catch (IOException ioe) {}
        }

        String[] weak_pins_array = (String[])weak_pins_vector.toArray (new String[weak_pins_vector.size()]);
        return weak_pins_array;
    }

    /**
     * Collects PINs until the first empty line. The counter is post-incremented, so the prompts
     * read "weak PIN (1)", "(2)" and so on. An immediate empty line returns a zero-length array.
     */
    private static String[] loadWeakPinsFromStandardInput()
    {
        String weak_pin;
        Vector weak_pins_vector = new Vector();
        int i = 1;
        while ((weak_pin = getInputString ("weak PIN (" + i++ + ")")) != null)
            weak_pins_vector.add (weak_pin);

        String[] weak_pins_array = (String[])weak_pins_vector.toArray (new String[weak_pins_vector.size()]);
        return weak_pins_array;
    }
    
    /**
     * The method choice accepts only 1 or 2, so an empty line (0) asks again. With the file
     * method, the path is asked for until it is not empty. The resulting array goes to
     * getHsmFunctions().loadWeakPins, and any exception is printed.
     */
    private static void HsmFunctionsLoadWeakPins()
        throws XCrypto
    {
        try
        {
            int choice = 0;
            System.out.println ("Please select the weak PIN entry method:");
            System.out.println ("   1. Manual");
            System.out.println ("   2. From file");
            System.out.println ();
            String[] weak_pins_array = null;
            while (choice != 1 && choice != 2)
                choice = getInputInt ("Please select an item by entering a number");
            System.out.println ();

            if (choice == 1)
            {
                System.out.println ("Manually enter the weak PINs (press Enter after each PIN then again when finished):");
                weak_pins_array = loadWeakPinsFromStandardInput();
            }
            else
            {
                System.out.println ("The weak PINs must be in a text file, with a single PIN on a single line.");
                String file_path = null;
                while (file_path == null)
                    file_path = getInputString ("path to the weak PIN file");
                weak_pins_array = loadWeakPinsFromFile (file_path);
            }

            HsmFunctions hsm_functions = crypto_cfg_manager.getHsmFunctions();
            hsm_functions.loadWeakPins (weak_pins_array);
            System.out.println ("OK");
        }
        catch (Exception e)
        {
            System.out.println (e.toString());
        }
    }

    /**
     * Reloads key space definitions for the HSM types that isIncognito accepts, and can also be
     * reached through the -ReloadKeySpaces argument. For each row from getMcmKeySpaces, it sends
     * message code "135" and ignores any failure, then sends "001" with the ten variant values and
     * parses the reply. The second message is built by setting fields on the same request object.
     * An exception on that second send stops the remaining key spaces and propagates.
     */
    private static void reloadKeySpaces()
        throws Exception
    {
        if (!isIncognito (crypto_cfg_manager.getDefaultHsmType()))
            return;
        // Passed as the timeout argument to every sendAndReceive call below.
        int MCM_TIMEOUT = 8000;
        McmRequest req;
        McmResponse rsp;

        Vector        key_space = getMcmKeySpaces();     // [0] = ks id
                                                        // [1] = kek
                                                        // [2] = kwa
                                                        // [3] = kwp
                                                        // [4] = kvp
                                                        // [5] - [10] = type 4 to type 9 variants

        byte[] message;
        ICryptoConnection hsm_conn = crypto_cfg_manager.getConnectionToHsmService();

        for ( int i = 0; i < key_space.size(); i++)
        {
            // Each element is the String[11] built by getMcmKeySpaces, laid out by index as listed
            // above.
            String[] ks = (String[])(key_space.elementAt(i));

            req  = McmMsgFactory.newRequest();
            rsp  = McmMsgFactory.newResponse();
            req.putField ("Message Code", "135");
            req.putField ("CRC 16", "0000");
            req.putField ("Key space", ks[0]);
            try
            {
                message = req.toMsg();
                hsm_conn.sendAndReceive (message, MCM_TIMEOUT);
            }
            catch (Exception m)
            {
            }
            // These puts reuse req from the first send, replacing its message code and adding the
            // variant fields.
            req.putField ("Message Code", "001");
            req.putField ("CRC 16", "0000");
            req.putField ("Key space", ks[0]);
            req.putField ("KEK variant", ks[1]);
            req.putField ("KWA variant", ks[2]);
            req.putField ("KWP variant", ks[3]);
            req.putField ("KVP variant", ks[4]);
            req.putField ("Type 4 variant", ks[5]);
            req.putField ("Type 5 variant", ks[6]);
            req.putField ("Type 6 variant", ks[7]);
            req.putField ("Type 7 variant", ks[8]);
            req.putField ("Type 8 variant", ks[9]);
            req.putField ("Type 9 variant", ks[10]);
            message = req.toMsg();

            // The reply is parsed into rsp but none of its fields are read here.
            rsp.fromMsg (hsm_conn.sendAndReceive (message, MCM_TIMEOUT));
        }
        return;
    }

    /**
     * Reads key spaces through the crypto_keyspace_scan stored procedure, with retries run by a
     * JdbcQueryRetryManager. Each row becomes a String[11]: the int in column 2 is the id and
     * columns 3 to 12 follow as strings, while column 1 is not used. If execute() reports no
     * result set, a plain Exception is thrown. That exception is not retried, because only
     * SQLException is handled.
     */
    private static Vector getMcmKeySpaces()
        throws Exception
    {
        String[] ks;
        Vector key_spaces = new Vector ();
        Connection cn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        JdbcQueryRetryManager r_mgr = new JdbcQueryRetryManager (SystemProperties.getOLTPQueryRetryCount());
        
        while ( r_mgr.shouldAttemptProcessing() )
        {
            try
            {
                cn = JdbcManager.getDefaultConnection();
                stmt = cn.prepareCall ("{call crypto_keyspace_scan}");
    
                if (!stmt.execute())
                {
                    throw (new Exception ("Key spaces could not be retrieved from the database"));
                }
    
                rs = stmt.getResultSet();
                while (rs.next())
                {
                    ks = new String [11];
                    ks[0] =  "" + rs.getInt (2);
                    ks[1] =       rs.getString (3);
                    ks[2] =       rs.getString (4);
                    ks[3] =       rs.getString (5);
                    ks[4] =       rs.getString (6);
                    ks[5] =       rs.getString (7);
                    ks[6] =       rs.getString (8);
                    ks[7] =       rs.getString (9);
                    ks[8] =       rs.getString (10);
                    ks[9] =       rs.getString (11);
                    ks[10] =       rs.getString (12);
                    key_spaces.addElement (ks);
                }
                // The commit runs after every row is read, and cleanup in finally runs on each
                // attempt, failed or not.
                JdbcManager.commit (cn, stmt, rs);
            }
            catch (SQLException qe)
            {
                // handleException lets the retry manager decide whether another attempt follows.
                // Clearing the partial list keeps a retry from adding the same rows twice.
                r_mgr.handleException (qe);
                
                // If a retry will be attempted, remove the keyspaces that were read up to the exception was encountered
                key_spaces.removeAllElements();
            }
            finally
            {
                JdbcManager.cleanup (cn, stmt, rs);
            }
        }

        return key_spaces;
    }

    /**
     * Returns true for MCM, TSM410 and TSM310, the types for which the key pad, SMK seed and key
     * space options are listed.
     */
    private static boolean isIncognito (HsmType type)
    {
        return (type == HsmType.MCM
                || type == HsmType.TSM410
                || type == HsmType.TSM310);
    }

    
    /**
     * Translation option numbers passed to the translators. _0_DEFAULT is used when the HSM is not
     * RACAL, so getThalesTranslationOption is never asked. The other three match that menu's
     * numbers.
     */
    public static class TranslationOption
    {
        public static final int _0_DEFAULT = 0;
        public static final int _1_VARIANT_TO_VARIANT = 1;
        public static final int _2_VARIANT_TO_KEYBLOCK = 2;
        public static final int _3_KEYBLOCK_TO_KEYBLOCK = 3;
    }
    
    /**
     * Sets the private property belvidor.realtime.sdk.crypto.aa_key_sync_msg_transmits_vup to
     * "true" or "false" through cfg_set_private_property on the realtime connection. Cleanup runs
     * even if execute or commit throws.
     */
    private static void updateActiveActiveKeySyncMsgPrivateProperty (boolean aa_key_sync_msg_transmits_vup)
        throws SQLException
    {
        Connection cn = null;
        CallableStatement stmt = null;
        try
        {
            cn = JdbcManager.getRealtimeConnection();
            stmt = cn.prepareCall ("{call cfg_set_private_property(?,?)}");
            stmt.setString (1, "belvidor.realtime.sdk.crypto.aa_key_sync_msg_transmits_vup");
            stmt.setString (2, Boolean.toString (aa_key_sync_msg_transmits_vup));
            stmt.execute();
            JdbcManager.commit (cn, stmt);
        }
        finally
        {
            JdbcManager.cleanup (cn, stmt);
        }
    }
    
    /**
     * Assigned once at the start of main and shared by every handler, so it must be set before any
     * prompt that resolves keys.
     */
    private static CryptoCfgManager crypto_cfg_manager;
    /**
     * Read after the -ReloadKeySpaces check, so it stays null on that path. getStorageScheme,
     * getTransportFormat, getDesKeyExtendedData and the menu itself branch on it.
     */
    private static HsmType current_hsm = null;

    /**
     * Registers the event log scribe and loads the static configuration. It then either reloads
     * key spaces once, when the first argument is -ReloadKeySpaces in any case, or runs the menu
     * until 0. The try wraps the whole loop, so an exception that escapes a handler prints
     * "Exception:" and ends the utility instead of returning to the menu.
     */
    public static void main (String[] args)
    {
        EventRecorder.register (new EventLogScribe ("Belvidor Application Launcher"));
        crypto_cfg_manager = CryptoManager.getStaticConfiguration();

        try
        {
            if (args != null && args.length > 0 && "-ReloadKeySpaces".equalsIgnoreCase (args[0]))
            {
                reloadKeySpaces();
                return;
            }
             
            current_hsm = crypto_cfg_manager.getDefaultHsmType();
            int choice = 1;
            
            while (choice != 0)
            {
                System.out.println ("");
                System.out.println ("=======================================");
                System.out.println ("Crypto Command Line Utility");
                System.out.println ("=======================================");
                System.out.println ("   1. Create a new key");
                System.out.println ("   2. Create new key as copy of another");
                System.out.println ("   3. Clear a key");
                System.out.println ("   4. Delete a key");
                System.out.println ("   5. Generate a key");
                System.out.println ("   6. Load a key in the clear");
                System.out.println ("   7. Load an encrypted key (import)");
                System.out.println ("   8. Load by copying a key");
                System.out.println ("   9. Get key value under parent (export)");
                System.out.println ("  10. Authenticate a message (calculate MAC)");
                System.out.println ("  11. Translate a PIN");
                System.out.println ("  12. Derive IPEK and Translate Dukpt PIN");
                System.out.println ("  13. Generate an IBM PIN");
                System.out.println ("  14. Generate a VISA PIN");
                System.out.println ("  15. Generate an IBM Pin Offset");
                System.out.println ("  16. Generate a VISA Pvv");
                System.out.println ("  17. Verify an IBM PIN");
                System.out.println ("  18. Verify a VISA PIN");
                System.out.println ("  19. Generate a CVV");
                System.out.println ("  20. Generate CSC values");
                System.out.println ("  21. Verify a CVV");
                System.out.println ("  22. Verify CSC values");
                System.out.println ("  23. Key Storage: Translate Keys from old KSK to new KSK");
                System.out.println ("  24. Key Storage: Switch over to newly translated keys");
                System.out.println ("  25. Key Storage: Rollback last key switch over");
                System.out.println ("  26. Key Storage: Purge translation stores");
                System.out.println ("  27. Derive IPEK and Authenticate a message");
                System.out.println ("  28. Load weak PINs");
                System.out.println ("  29. Active/active key synchronization: Use value under parent");
                // Which extra options are printed depends on current_hsm, but the switch below
                // dispatches any number. The handlers for 50, 52 and 53 check isIncognito
                // themselves.
                if (current_hsm == HsmType.RACAL)
                {
                    System.out.println ("  30. RTKS: Validate request without PIN");
                    System.out.println ("  31. RTKS: Validate request with PIN (acquirer)");
                    System.out.println ("  32. RTKS: Validate request with PIN (issuer)");
                    System.out.println ("  33. RTKS: Validate admin request");
                    System.out.println ("  34. RTKS: Translate response from issuer");
                    System.out.println ("  35. RTKS: Generate response");
                    System.out.println ("  36. RTKS: Verify confirmation");               
                    System.out.println ("  37. Derive IPEK and Authenticate message (8 byte MAC)");
                    System.out.println ("  38. Derive IPEK and Authenticate message (8 byte MAC, KSN descriptor)");
                    System.out.println ("  39. Migrate all terminal KEK, KWP and RTKS keys away from key type 002");
                    System.out.println ("  40. Migrate a KEYVAL away from key type 002");
                    System.out.println ("  41. Modify a Thales Key Block header");
                    System.out.println ("  42. Verify a MAC");
                }
                else if (isIncognito (current_hsm))
                {
                    System.out.println ("  50. Reload key spaces");
                    System.out.println ("  51. Translate DUKPT PIN, given an IPEK");
                    System.out.println ("  52. Load key using key pad");
                    System.out.println ("  53. Load SMK seeds with Key Entry Device"); 
                }
                System.out.println ("   0. Exit");
                System.out.println ("=======================================");

                // An empty line reads as 0 and ends the loop, and a number with no case just shows
                // the menu again.
                choice = getInputInt ("Please select an item by entering a number");
    
                switch (choice)
                {
                    case 1:
                        System.out.println ("--Create a new key--");
                        DesKeyCreate();
                        break;
                    case 2:
                        System.out.println ("--Create new key by copying--");
                        DesKeyCopyToNew();
                        break;
                    case 3:
                        System.out.println ("--Clear a key--");
                        DesKeyClear();
                        break;
                    case 4:
                        System.out.println ("--Delete a key--");
                        DesKeyDelete();
                        break;
                    case 5:
                        System.out.println ("--Generate a key--");
                        DesKeyGenerate();
                        break;
                    case 6:
                        System.out.println ("--Load key in the clear--");
                        DesKeyLoadClear();
                        break;
                    case 7:
                        System.out.println ("--Load an encrypted key (import)--");
                        DesKeyLoadEncrypted();
                        break;
                    case 8:
                        System.out.println ("--Load by copying a key--");
                        DesKeyCopyToOld();
                        break;
                    case 9:
                        System.out.println ("--Get key value under parent (export)--");
                        DesKeyExport();
                        break;
                    case 10:
                        System.out.println ("--Calculate MAC--");
                        DesKeyAuthMsg();
                        break;
                    case 11:
                        System.out.println ("--Translate a PIN--");
                        DesKeyTranslatePin();
                        break;
                    case 12:
                        System.out.println ("--Derive IPEK and Translate Dukpt PIN--");
                        DesKeyTranslateDukptPinWithDerivedIpek();
                        break;
                    case 13:
                        System.out.println ("--Generate IBM PIN--");
                        DesKeyGenerateIBMPin();
                        break;
                    case 14:
                        System.out.println ("--Generate VISA PIN--");
                        DesKeyGenerateVisaPin();
                        break;
                    case 15:
                        System.out.println ("--Generate IBM Pin Offset--");
                        DesKeyGenerateIBMPinOffset();
                        break;
                    case 16:
                        System.out.println ("--Generate VISA Pvv--");
                        DesKeyGenerateVisaPvv();
                        break;
                    case 17:
                        System.out.println ("--Verify IBM PIN--");
                        DesKeyVerifyIBMPin();
                        break;
                    case 18:
                        System.out.println ("--Verify VISA PIN--");
                        DesKeyVerifyVisaPin();
                        break;
                    case 19:
                        System.out.println ("--Generate CVV--");
                        DesKeyGenerateCvv();
                        break;
                    case 20:
                        System.out.println ("--Generate CSC--");
                        DesKeyGenerateCsc();
                        break;
                    case 21:
                        System.out.println ("--Verify CVV--");
                        DesKeyVerifyCvv();
                        break;
                    case 22:
                        System.out.println ("--Verify CSC--");
                        DesKeyVerifyCsc();
                        break;
                    case 23:
                        System.out.println ("--Translate Keys from old KSK to new KSK--");
                        translateKeysFromOldtoNewKsk();
                        break;
                    case 24:
                        System.out.println ("-- Switch over to newly translated keys --");
                        translateKeysSwitchOverKeys();
                        break;
                    case 25:
                        System.out.println ("-- Rollback last key switch over --");
                        translateKeysRestorePreviousKeys();
                        break;
                    case 26:
                        System.out.println ("-- Purging translation stores --");
                        purgeTranslationStores (false);
                        break;
                    case 27:
                        System.out.println ("--Derive IPEK and Calculate Dukpt MAC--");
                        DesKeyAuthMsgUsingDukptDerivedIpek();
                        break;
                    case 28:
                        System.out.println ("--Load weak PINs--");
                        HsmFunctionsLoadWeakPins();
                        break;
                    case 29:
                        System.out.println ("--Active/active key synchronization: Use value under parent--");
                        toggleActiveActiveValueUnderParentUsage(); 
                        break;
                    case 30:
                        System.out.println ("--RTKS: Validate request without PIN--");
                        DesKeyRtksValidateTranReqWithoutPin();                    
                        break;
                    case 31:
                        System.out.println ("--RTKS: Validate request with PIN (acquirer)--");
                        DesKeyRtksvalidateTransactionRequestAq();                        
                        break;
                    case 32:
                        System.out.println ("--RTKS: Validate request with PIN (issuer)--");
                        DesKeyRtksValidateTranReqWithPinCi();                        
                        break;
                    case 33:
                        System.out.println ("--RTKS: Validate admin request--");
                        DesKeyRtksValidateAdminReq();                        
                        break;
                    case 34:
                        System.out.println ("--RTKS: Translate response from issuer--");
                        DesKeyRtksTranslateRspWithAuthFromCi();                        
                        break;
                    case 35:
                        System.out.println ("--RTKS: Generate response--");
                        DesKeyRtksGenerateResponse();                        
                        break;
                    case 36:
                        System.out.println ("--RTKS: Verify confirmation--");
                        DesKeyRtksVerifyConfirmation();                        
                        break;
                    case 37:
                        System.out.println ("--RG7000: Derive IPEK and Calculate 8 byte DUKPT MAC--");
                        DesRG7000KeyAuthMsgUsingDukptDerivedIpek();                        
                        break;
                    case 38:
                        System.out.println ("--RG7000: Derive IPEK and Calculate 8 byte DUKPT MAC (KSN descriptor)--");
                        DesRG7000KeyAuthMsgUsingDukptDerivedIpekKsnDesc();                        
                        break;
                    case 39:
                        System.out.println ("--RG7000: Migrate all terminal KEK, KWP and RTKS keys away from key type 002--");
                        DesKeyMigrateFromKeyType002();
                        break;
                    case 40:
                        System.out.println ("--RG7000: Migrate a KEYVAL away from key type 002--");
                        DesKeyvalMigrateFromKeyType002();
                        break;
                    case 41:
                        System.out.println ("--Modify a Thales Key Block header--");
                        DesKeyModifyTkbHeader();
                        break;
                    case 42:
                        System.out.println ("--Verify a MAC--");
                        DesKeyVerifyMAC();
                        break;
                    case 50:
                        System.out.println ("--Reload key spaces--");
                        reloadKeySpaces();
                        break;
                    case 51:
                        System.out.println ("--Translate Dukpt PIN, given IPEK--");
                        DesKeyTranslateDukptPin();
                        break;
                    case 52:
                        System.out.println ("--Load key using key pad--");
                        DesKeyLoadFromKeyPad();
                        break;
                    case 53:
                        System.out.println ("--Load SMK seeds with Key Entry Device--");
                        LoadSMKSeedsFromKeyPad();
                        break;
                }
            }
        }
        catch (Exception e)
        {
            System.out.println ("Exception: " + e.toString());
        }
    }
}
