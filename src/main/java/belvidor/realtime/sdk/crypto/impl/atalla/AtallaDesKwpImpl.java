package belvidor.realtime.sdk.crypto.impl.atalla;

import belvidor.realtime.sdk.crypto.DesKey;
import belvidor.realtime.sdk.crypto.DesKeyContents;
import belvidor.realtime.sdk.crypto.DesKeyLength;
import belvidor.realtime.sdk.crypto.ICryptoConnection;
import belvidor.realtime.sdk.crypto.IDesKwpImpl;
import belvidor.realtime.sdk.crypto.XCrypto;
import belvidor.realtime.sdk.crypto.XInvalidData;
import belvidor.realtime.sdk.crypto.XInvalidPinBlock;
import belvidor.realtime.sdk.crypto.XKeyEmpty;
import belvidor.realtime.sdk.crypto.XKeyLengthError;
import belvidor.realtime.sdk.crypto.XPinLengthError;
import belvidor.realtime.sdk.crypto.XPossibleKeySyncError;
import belvidor.realtime.sdk.util.XInvalidParameter;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 *  Atalla implementation of the PIN translation operations of a KWP.
 */
public class AtallaDesKwpImpl extends AtallaDesKeyImpl implements IDesKwpImpl
{
    // pad character sent to the Atalla for PIN block formats that need one
    static final String DONT_CARE_PAD_CHAR = "X";


    // implementation of the belvidor.realtime.sdk.crypto.IDesKwpImpl interface
    //---------------------------------------------------------------------------
    /**
     *  Implemented as belvidor.realtime.sdk.crypto.IDesKwpImpl.translatePin() 
     *  See IDesKwpImpl for full documentation.
     */
    @Override
    public String translatePin (
        String           enc_pin_block, 
        DesKey           dst_key, 
        String           pan, 
        DesKey           src_key, 
        ICryptoConnection crypto_connection ) 
                throws XCrypto, 
                       XPossibleKeySyncError    // we may know if key sync is an issue
    {
        // Both keys' contents are read up front; each is then checked in turn, source first, so a
        // fault in the source key is reported before any destination key fault.
        DesKeyContents dst_contents = dst_key.getContents();      
        DesKeyContents src_contents = src_key.getContents();      
        String         operation    = "PIN Translation";

        //
        //  Verify source key contents
        //
        String method_name = "translatePin";
        verifyDesKeyContents (src_contents, method_name, "src_contents", operation);

        String src_under_ksk = src_contents.getValueUnderKsk();
        if (src_under_ksk == null)
        {
            // A key with no value under the storage key cannot be sent, so it is reported as empty
            // rather than as a length error.
            throw new XKeyEmpty (src_contents.getName());
        }
        
        DesKeyLength src_length = src_contents.getLength ();
        
        // triple length keys are not supported
        if (src_length == DesKeyLength.TRIPLE)
        {
            throw new XKeyLengthError (src_contents.getName(), src_length, null, operation);
        }
        
        // unless the storage scheme is 1, the cryptogram length must match the key length
        if (src_contents.getStorageScheme() != 1 && 
            DesKeyLength.getFromCryptogram (src_under_ksk) != src_length)
        {
            throw new XInvalidData 
            (
                src_contents.getName(),
                "key under storage key", 
                "invalid cryptogram length",
                operation
            );
        }
        
        //
        //  Verify destination key contents
        //
        verifyDesKeyContents (dst_contents, method_name, "dst_contents", operation); 
        
        String dst_under_ksk = dst_contents.getValueUnderKsk();
        if (dst_under_ksk == null)
        {
            throw new XKeyEmpty (dst_contents.getName());
        }

        DesKeyLength dst_length = dst_contents.getLength ();
        
        // triple length keys are not supported
        if (dst_length == DesKeyLength.TRIPLE)
        {
            throw new XKeyLengthError (dst_contents.getName(), dst_length, null, operation);
        }
        
        // unless the storage scheme is 1, the cryptogram length must match the key length
        if (dst_contents.getStorageScheme() != 1 && 
            DesKeyLength.getFromCryptogram (dst_under_ksk) != dst_length)
        {
            throw new XInvalidData 
            (
               dst_contents.getName(),
               "key under storage key", 
               "invalid cryptogram length",
               operation
            );
        }
        
        //
        //  Build message
        //
        AtallaRequest req = new AtallaRequest();

        // map PIN block formats to Atalla PIN block formats
        String src_pin_format_atalla = getAtallaPinBlockFormat (src_contents.getPinBlockFormat());
        String dst_pin_format_atalla = getAtallaPinBlockFormat (dst_contents.getPinBlockFormat());

        // The command is chosen from both PIN block formats and both key lengths; null means no
        // command covers the combination.
        String msg_code = getPinXlateCmd 
            (
                src_pin_format_atalla, 
                src_length, 
                dst_pin_format_atalla, 
                dst_length
            );
            
            

        if (msg_code == null)
        {
            throw new XInvalidPinBlock 
            (
                src_contents.getName() + " and " + dst_contents.getName(),
                "the Atalla does not support the PIN block and key length translation combination", 
                operation
            );
        }
           
        // PIN block format codes as used in Atalla messages
        String src_pin_format_msg    = getPinBlockFormatForMsg (src_pin_format_atalla);    
        String dst_pin_format_msg    = getPinBlockFormatForMsg (dst_pin_format_atalla);

        // These four fields are set for every command; the fields added below depend on which
        // command was chosen.
        req.putField ("Command",        msg_code);
        req.putField ("Src key",        src_under_ksk);
        req.putField ("Dst key",        dst_under_ksk);
        req.putField ("PIN block",      enc_pin_block);
            
        // Command 31 needs only the source format and source additional data, as the table picks
        // it where no format change is needed.
        if ("31".equals (msg_code))
        {
            req.putField ("PIN block format", src_pin_format_msg);

            addPinBlockAdditionalData
            (
                req, 
                src_pin_format_atalla, 
                pan
            ); 
        }
        else if ("33".equals (msg_code))
        {
            // Command 33 takes the two format codes joined, e.g. source "1" and destination "3"
            // give "13".
            req.putField ("Translate method", src_pin_format_msg + dst_pin_format_msg);

            addPinBlockAdditionalData
            (
                req, 
                src_pin_format_atalla, 
                dst_pin_format_atalla, 
                pan // pan will be used if source or destination PIN block need the PAN digits
            ); 
        }
        else if ("335".equals (msg_code))
        {
            // For a storage scheme 1 source key the variant fields are sent empty instead of being
            // derived from the key types.
            if (src_contents.getStorageScheme() == 1)
            {
                req.putField ("Reserved",       "");
                req.putField ("Src PIN format", src_pin_format_msg);
                req.putField ("Reserved 2",     "");
                req.putField ("Dst PIN format", dst_pin_format_msg);
            }   
            else
            {
                req.putField ("Src variant",    getAtallaVariant (src_contents.getType()));
                req.putField ("Src PIN format", src_pin_format_msg);
                req.putField ("Dst variant",    getAtallaVariant (dst_contents.getType()));
                req.putField ("Dst PIN format", dst_pin_format_msg);
                // a single length destination key is sent mirrored as a double length key
                if (dst_length == DesKeyLength.SINGLE)
                {
                    // This replaces the "Dst key" field set above, so a 16 character single key is
                    // sent as 32 characters, the key followed by itself.
                    req.putField ("Dst key",    dst_under_ksk + dst_under_ksk);
                }
            }
        
            // Source and destination data are added separately here because command 335 has
            // distinct source and destination fields for each.
            addPinBlockAdditionalData
            ( 
                req, 
                src_pin_format_atalla, 
                pan,
                true  // source
            ); 

            addPinBlockAdditionalData
            (
                req, 
                dst_pin_format_atalla, 
                pan,
                false // dest
            ); 
        } 

        AtallaResponse rsp;
        try
        {
            rsp = sendAndReceive 
            (
               src_key,
               req,
               crypto_connection,
               operation
            );
        }
        // handling of specific error responses
        catch (XAtallaCommandFailure xacf)
        {
            // command 335 rejects a mirrored single length destination key when the option is disabled
            if ("335".equals (req.getCommand()) && 
                    "10".equals (xacf.getFailureCode()) && 
                    "06".equals (xacf.getFieldNr()))
            {
                throw new XAtallaOptionDisabled (
                                            operation, 
                                            "6A", 
                                            "Allow double length key to be a mirrored single length key",
                                            xacf.getFieldNr(),
                                            xacf.getDetailErrorCode());
            }
            // command 335 rejects a single length source KWP when the option is disabled
            else if ("335".equals (req.getCommand()) && 
                    "01".equals (xacf.getFailureCode()) && 
                    "05".equals (xacf.getFieldNr()))
            {
                throw new XAtallaOptionDisabled (
                                            operation, 
                                            "6C", 
                                            "Allow single length source KWP with command 335",
                                            xacf.getFieldNr(),
                                            xacf.getDetailErrorCode());
            }
            // Failures that match neither option check are passed on as they are.
            throw xacf;
        }
       
        //
        // process the sanity check flag
        //
        String sanity_code = rsp.getField ("Sanity check");

        // Only a "Y" sanity flag yields the translated PIN block; any other flag, including a
        // missing one, ends in an exception.
        if ("Y".equals (sanity_code))
        {
            return rsp.getField ("PIN block");
        }
        else if ("L".equals (sanity_code))
        {
            // PIN length error
            throw new XPossibleKeySyncError 
            (
                 msg_code, 
                 sanity_code, 
                 new XPinLengthError 
                 (
                     operation, 
                     src_contents.getName()
                 )
            );        
        }

        // either PIN block formats are incompatible 
        // or source key does not match source PIN block
        throw new XPossibleKeySyncError 
        (
             msg_code, 
             sanity_code, 
             new XInvalidPinBlock 
             (
                 src_contents.getName(), 
                 src_contents.getPinBlockFormat(),
                 operation
            )
        );        
    }    

    // Adds the PAN digits (and pad character for format 3) needed by a single PIN block format.
    // A null PAN is replaced by zeros.
    static void addPinBlockAdditionalData
    (
        AtallaRequest req,
        String        pin_format_atalla, 
        String        pan
    ) 
    throws XCrypto
    {   
        // With no PAN, zeros are used, giving twelve zero digits for every format that needs PAN
        // digits.
        if (pan == null) pan = "0000000000000000";

        if ("1".equals (pin_format_atalla) || 
            "4".equals (pin_format_atalla))
        {
            // Formats 1 and 4 both take the twelve rightmost PAN digits excluding the last one.
            req.putField ("PAN digits",   twelveRightmostDigitsBarOne (pan));
        } 
        else if ("3".equals (pin_format_atalla))
        {
            req.putField ("Pad character",  DONT_CARE_PAD_CHAR);
            req.putField ("PAN digits",     twelveRightmostDigitsBarOne (pan));
        }
        else if ("P".equals (pin_format_atalla))
        {
            // Format P takes the twelve leftmost PAN digits instead.
            req.putField ("PAN digits",   twelveLeftmostDigits (pan));
        }
        else
        {
            // Any other format, such as 4 in the 31 path, has no additional data rule here and is
            // rejected.
            String method_name = "AtallaDesKwpImpl.addPinBlockAdditionalData";
            throw new XInvalidParameter 
            (
                method_name,
                "PIN block format", 
                pin_format_atalla
            );
        }
    }


    // Adds the additional data needed for a translation between the source and destination
    // PIN block formats.
    static void addPinBlockAdditionalData
    (
        AtallaRequest req,
        String        src_pin_format_atalla, 
        String        dst_pin_format_atalla, 
        String        pan
    ) 
    throws XCrypto
    {   
        // xlate_method is really what goes into the command/message
        String xlate_method = src_pin_format_atalla + dst_pin_format_atalla;

        // Only the pairs 13, 33, 1P, P1 and PP are handled; the table maps all others to 31 or 335
        // or rejects them.
        if (xlate_method.equals ("13"))
        {
            req.putField ("Pad character",  DONT_CARE_PAD_CHAR);
            // PAN digits are needed for the format 1 source; the format 3 destination only needs
            // the pad character.
            req.putField ("PAN digits",     twelveRightmostDigitsBarOne (pan));
        }
        else if (xlate_method.equals ("33"))
        {
            req.putField ("Src pad char",   DONT_CARE_PAD_CHAR);
            req.putField ("Dst pad char",   DONT_CARE_PAD_CHAR);
        }
        else if (xlate_method.equals ("1P")
                 || xlate_method.equals ("P1")
                 || xlate_method.equals ("PP"))
        {
            // Each side gets digits for its own format: format 1 the rightmost-bar-one digits,
            // format P the leftmost ones.
            req.putField
            (
                "Src PAN digits", 
                ("1".equals (src_pin_format_atalla)) 
                   ? twelveRightmostDigitsBarOne (pan) 
                   : twelveLeftmostDigits (pan)
            );
             
            req.putField
            (
                "Dst PAN digits", 
                ("1".equals (dst_pin_format_atalla)) 
                   ? twelveRightmostDigitsBarOne (pan) 
                   : twelveLeftmostDigits (pan)
            );
        }
        else
        {
            String method_name = "AtallaDesKeyImpl.addPinBlockAdditionalData";
            throw new XInvalidParameter 
            (
                method_name,
                "source and destination PIN block format",
                src_pin_format_atalla + "," + dst_pin_format_atalla
            );
        }
    }

    // Adds the additional data for either the source or the destination PIN block
    // of a command 335 translation.
    static void addPinBlockAdditionalData
    (
        AtallaRequest req,
        String        pin_format_atalla, 
        String        pan, 
        boolean       is_source // selects the source or destination fields
    ) 
    throws XCrypto
    {   
        // Only formats 1 and 3 are accepted, so a 335 translation involving format P or 4 fails
        // here with an invalid parameter.
        if ("1".equals (pin_format_atalla))
        {
            // Unlike the two-argument overload, a null PAN is not replaced here and would fail in
            // the digit extraction.
            String pan_digits = twelveRightmostDigitsBarOne (pan);

            if (is_source)
            {
                req.putField ("Src PAN digits", pan_digits);
            }
            else
            {
                req.putField ("Dst PAN digits", pan_digits);
            }
        } 
        else if ("3".equals (pin_format_atalla))
        {
            if (is_source)
            {
                req.putField ("Src pad char",   DONT_CARE_PAD_CHAR);
            }
            else
            {
                req.putField ("Dst pad char",   DONT_CARE_PAD_CHAR);
            }
        }
        else
        {
            String method_name = "AtallaDesKeyImpl.addPinBlockAdditionalData";
            throw new XInvalidParameter 
            (
                method_name,
                "PIN block format", 
                pin_format_atalla
            );
        }
    }
    
    /**
     * Example: PAN "4000001234567899" (16 digits) gives "001234567899", the twelve digits before
     * the final 9. A PAN "12345" gives "000000001234". An empty PAN gives a negative end index and
     * throws.
     */
    static String twelveRightmostDigitsBarOne (String pan)
    {
        // the rightmost 12 digits of the PAN excluding the last digit,
        // left padded with zeros to 12 digits

        int nb_pan_min_1 = pan.length() - 1; // 1 is deducted as definition is digits from right of PAN less one
        int nb = nb_pan_min_1 >= 12 ? 12 : nb_pan_min_1;
        String pan_digits = pan.substring (nb_pan_min_1 - nb, nb_pan_min_1);

        // always pad out to 12 digits
        if (nb < 12)
        {
            pan_digits = "000000000000".substring (0, 12 - nb) + pan_digits;
        }
        return pan_digits; 
    }
    
    
    /**
     * Example: "4000001234567899" gives "400000123456"; a shorter PAN is padded with '0' to twelve
     * characters.
     */
    static String twelveLeftmostDigits (String pan)
    {
        int nb = pan.length() >= 12 ? 12 : pan.length();
        return Pack.resize (pan.substring (0, nb), 12, '0', true);
    }

    // command code for each source / destination combination, or null if not supported;
    // rows are source and columns destination indexes as returned by mapToIndex
    private static String pin_xlate_cmd[][] = {
         { "31",        "31",      "33",      "335",     "33",      null },    
         { "31",        "31",      "335",     "335",     null,      null },  
         { "31",        "335",     "33",      "335",     null,      null },  
         { "335",       "335",     "335",     "335",     null,      null },
         { "33",        null,      null,      null,      "31",      "31" },   
         { null,        null,      null,      null,      "31",      "31" },     
         { "31",        null,      null,      null,      null,      null },   
         { null,        null,      null,      null,      null,      null }
    };

    /**
     * The index rule is 2 * format + (1 if double length). For example, format 1 single (row 0) to
     * format 3 double (column 3) gives "335".
     */
    private static String getPinXlateCmd
    (
        String         src_pin_blk_fmt, 
        DesKeyLength   src_key_length, 
        String         dst_pin_blk_fmt,
        DesKeyLength   dst_key_length
    )         
    {
		// Format 4 is never accepted as a destination, even though the table has a column for it.
		if ("4".equals (dst_pin_blk_fmt))
		{
			return null;
		}

        int src_idx = mapToIndex (src_pin_blk_fmt, src_key_length);
        if (src_idx < 0) return null;
        
        int dst_idx = mapToIndex (dst_pin_blk_fmt, dst_key_length);
        if (dst_idx < 0) return null;
        
        return pin_xlate_cmd[src_idx][dst_idx];
    }
    
    // pin_xlate_cmd mapping for each combination pin blk fmt and key length
    private static int mapToIndex (String pin_blk_fmt, DesKeyLength key_length)
    {
        // -1 tells the caller there is no supported combination, so it returns null.
        int idx = -1;  // no mapping for triple length
        
        if (key_length == DesKeyLength.TRIPLE)
        {
            return idx;
        }
        if ("1".equals (pin_blk_fmt))
        {
            idx = 0;
        }
        else if ("3".equals (pin_blk_fmt))
        {
            idx = 1;
        }
        else if ("P".equals (pin_blk_fmt))
        {
            idx = 2;
        }
        else if ("4".equals (pin_blk_fmt))
        {
            idx = 3;
        }
        else
        {
            return idx;
        }
        
        // This gives rows 0 to 7. Every length other than DOUBLE, not just SINGLE, falls on the
        // even index.
        idx = idx * 2; // 2 entries per pin block format for 2 supported lengths
               
        if (key_length == DesKeyLength.DOUBLE)
        {
            idx ++;
        }
        
        return idx;
    }
}
