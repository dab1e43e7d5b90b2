package belvidor.realtime.sdk.card;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.message.bitmap.ATrack1;
import belvidor.realtime.sdk.util.CaselessHashtable;
import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Card profile contains interpretations of the ISO standard information 
 * embedded in the PAN and Track 2. All information in the card profile is 
 * issuer-specific. The card profile therefore defines how to validate that 
 * generic information.
 */
class CardProfile
{
    /**
     * Every field is set once in the constructor and never changed afterwards; refresh builds new
     * instances instead of updating existing ones.
     */
    private String card_profile_name;
    private byte default_language;
    private byte language_code_offset;
    private byte nb_language_code;
    private boolean active;
    private String card_issuer_auth_id_rsp; 
    private String card_acceptor_auth_id_rsp; 
    private byte ISO7813_std_card;               
    private boolean check_service_code;                  // bool type semantics with int
    private byte service_code_offset;
    private byte check_valid_period;
    private byte nr_mnths_valid;
    private boolean check_expiry_date_online;            // bool type semantics with int
    private boolean check_expiry_date_offline_standin;   // bool type semantics with int
    private byte expiry_date_offset; 
    private byte pin_length_min; 
    private byte pin_length_max; 
    private boolean pan_verification_reqd; 
    private byte seq_nr_offset;
    private byte seq_nr_length;
    private String intervention_action; 
    private String null_expiry_date;
    private byte pin_code_offset; 
    private byte pin_code_len; 
    private byte cvv_offset;
    private boolean seq_no_reqd;
    
    private boolean is_random_card_acceptor_id = false;
    private boolean is_random_card_issuer_id = false;
    
    private byte track1_seq_nr_offset; 
    private byte track1_pin_code_offset; 
    private byte track1_cvv_offset;
    private String track1_format;
    
    /**
     * Shared by all profiles and kept across refreshes. Each format name is resolved to its class
     * once and reused, so a refresh never reloads the class for a name already present.
     */
    private static Hashtable<String, Class> track1_formats = new Hashtable<String, Class>();
    
    private static final String CUSTOM_CLASS_CATEGORY = "TRACK1 FORMAT";
     
    /**
     * Constructor private, refresh is used to re-load the cards.
     */
    private CardProfile(
        String card_profile,
        byte default_language,
        byte language_code_offset,
        byte nb_language_code,
        boolean active,
        String card_issuer_auth_id_rsp,
        String card_acceptor_auth_id_rsp,
        byte ISO7813_std_card,
        boolean check_service_code,
        byte service_code_offset,
        byte check_valid_period,
        byte nr_mnths_valid,
        boolean check_expiry_date_online,
        boolean check_expiry_date_offline_standin,
        byte expiry_date_offset,
        byte pin_length_min,
        byte pin_length_max,
        boolean pan_verification_reqd,
        byte seq_nr_offset,
        byte seq_nr_length,
        String intervention_action,
        String null_expiry_date,
        byte pin_code_offset,
        byte pin_code_len,
        byte cvv_offset,
        boolean seq_no_reqd,
        byte track1_seq_nr_offset,
        byte track1_pin_code_offset,
        byte track1_cvv_offset,
        String track1_format )
    {
        this.card_profile_name = card_profile;
        this.default_language = default_language;
        this.language_code_offset = language_code_offset;
        this.nb_language_code = nb_language_code;
        this.active = active;
        this.card_issuer_auth_id_rsp = card_issuer_auth_id_rsp;
        this.card_acceptor_auth_id_rsp = card_acceptor_auth_id_rsp;
        this.ISO7813_std_card = ISO7813_std_card;
        this.check_service_code = check_service_code;
        this.service_code_offset = service_code_offset;
        this.check_valid_period = check_valid_period;
        this.nr_mnths_valid = nr_mnths_valid;
        this.check_expiry_date_online = check_expiry_date_online;
        this.check_expiry_date_offline_standin = check_expiry_date_offline_standin;
        this.expiry_date_offset = expiry_date_offset;
        this.pin_length_min = pin_length_min;
        this.pin_length_max = pin_length_max;
        this.pan_verification_reqd = pan_verification_reqd;
        this.seq_nr_offset = seq_nr_offset;
        this.seq_nr_length = seq_nr_length;
        this.intervention_action = intervention_action;
        this.null_expiry_date = null_expiry_date;
        this.pin_code_offset = pin_code_offset;
        this.pin_code_len = pin_code_len;
        this.cvv_offset = cvv_offset;
        this.seq_no_reqd = seq_no_reqd;
        this.track1_seq_nr_offset = track1_seq_nr_offset;
        this.track1_pin_code_offset = track1_pin_code_offset;
        this.track1_cvv_offset = track1_cvv_offset;
        this.track1_format = track1_format;

        // SQL NULL in column 21 becomes "0000", so getNullExpiryDate never returns null.
        if (this.null_expiry_date == null)
            this.null_expiry_date="0000";
        
        // Only the exact upper-case text RANDOM turns on the clock-derived response. Any other
        // value, including null, is returned exactly as stored.
        if ("RANDOM".equals(this.card_acceptor_auth_id_rsp))
            this.is_random_card_acceptor_id = true;
        
        if ("RANDOM".equals(this.card_issuer_auth_id_rsp))
            this.is_random_card_issuer_id = true;
    }

    /**
     * This method is called to reload the CardProfile collection from the 
     * cards configuration.
     */
    static CaselessHashtable refresh (Connection cn) throws SQLException, XBelvidor
    {
        // Builds a new table of profiles keyed by profile name from cp_get_card_profiles; a
        // repeated name keeps the later row.
        CallableStatement stmt = null;
        ResultSet         rs   = null;
        CaselessHashtable card_profile_table = new CaselessHashtable();
        
        try
        {
            stmt = cn.prepareCall ("{call cp_get_card_profiles}");
            String track1_format = null;
        
            if (stmt.execute())
            {
                rs = stmt.getResultSet();

                while (rs.next())
                {
                    String card_profile = rs.getString(1);
                    Integer check_exp_date = rs.getInt(13);
                    track1_format = rs.getString(29);

                    // Numeric columns are narrowed to byte, so stored values must lie within
                    // -128..127; 200 would arrive as -56. Flag columns count as true only when
                    // equal to 1.
                    card_profile_table.put(
                        card_profile,
                        new CardProfile(
                            card_profile,
                            (byte) rs.getInt(2),
                            (byte) rs.getInt(3),
                            (byte) rs.getInt(4),
                            rs.getInt(5) == 1,
                            rs.getString(6),
                            rs.getString(7),
                            (byte) rs.getInt(8),
                            rs.getInt(9) == 1,
                            (byte) rs.getInt(10),
                            (byte) rs.getInt(11),
                            (byte) rs.getInt(12),
                            check_exp_date == 1,
                            check_exp_date == 2,
                            (byte) rs.getInt(14),
                            (byte) rs.getInt(15),
                            (byte) rs.getInt(16),
                            rs.getInt(17) == 1,
                            (byte) rs.getInt(18),
                            (byte) rs.getInt(19),
                            rs.getString(20),
                            rs.getString(21),
                            (byte) rs.getInt(22),
                            (byte) rs.getInt(23),
                            (byte) rs.getInt(24),
                            rs.getInt(25) == 1,
                            (byte) rs.getInt(26),
                            (byte) rs.getInt(27),
                            (byte) rs.getInt(28),
                            rs.getString(29)
                        )
                    );
                    
                    // Runs after the profile is stored. If the class for its format cannot be
                    // resolved, the exception ends the whole refresh and no table is returned.
                    loadTrack1Format(track1_format);
                }
            }
        
            return card_profile_table;
        }
        finally
        {
            if (rs != null)
                rs.close();
            
            if (stmt != null)
                stmt.close();
        }
    }

    /**
     * Retrieves the card acceptor auth id response. If the profile holds
     * "RANDOM", a 6 digit number derived from the current time is returned
     * instead.
     * 
     * @return the card acceptor auth id response 
     */
    String getCardAcceptorAuthIdRsp()
    {
        // Returns the last six digits of the millisecond clock, so a reading ending in ...890123
        // gives "890123". Values repeat for calls in the same millisecond and recur every
        // 1,000,000 ms, about 16.7 minutes.
        if ( is_random_card_acceptor_id )
        {
            String random = String.valueOf( System.currentTimeMillis() );
            return random.substring( random.length() - 6 );
        }
        return card_acceptor_auth_id_rsp;
    }
    
    /**
     * Retrieves the track 1 format class instance using the 
     * <code>track1_format</code> name. Returns the instance created from
     * looking up the track 1 format custom class.
     * 
     * @return  ATrack1 instance 
     */
    ATrack1 getTrack1FormatClassInstance() 
    {
        Class cc = null;
        
        try
        {
            // Hashtable.get throws NullPointerException when the profile has no format name. A
            // name missing from the cache leaves cc null, so newInstance throws it instead. The
            // first catch reports both cases.
            cc = this.track1_formats.get(this.getTrack1Format());
            
            // A new instance is made on every call; the class needs an accessible no-argument
            // constructor.
            ATrack1 track1_format_cls = (ATrack1)cc.newInstance();
            
            return track1_format_cls;
        }
        catch (NullPointerException e)
        {
            throw (XInvalidInput)new XInvalidInput("The track 1 custom class has " +
                    "not been set on the card profile.").initCause(e);
        }
        catch (InstantiationException e)
        {
            // cc is never null in this catch or the ones below, since newInstance has already been
            // called on it.
            throw (XInvalidInput)new XInvalidInput("Could not instantiate track 1 " +
                    "custom class '" + cc.getName() + "'.").initCause(e);
        }
        catch (IllegalAccessException e)
        {
            throw (XInvalidInput)new XInvalidInput("Could not instantiate track 1 " +
            		"custom class '" + cc.getName() + "'.").initCause(e);            
        }
        catch (ClassCastException e)
        {
            // Reached when the configured class can be created but does not extend ATrack1.
            throw (XInvalidInput)new XInvalidInput("Class '" + cc.getName() +
                    "' is not a subclass of " +
                    "belvidor.realtime.sdk.message.bitmap.ATrack1.")
                    .initCause(e);
        }
    }

    /**
     * Retrieves the card issuer auth id response. If the profile holds
     * "RANDOM", a 6 digit number derived from the current time is returned
     * instead.
     * 
     * @return the card issuer auth id response 
     */
    String getCardIssuerAuthIdRsp()
    {
        // Same clock rule as getCardAcceptorAuthIdRsp. When both responses are RANDOM, calls in
        // the same millisecond return equal values.
        if ( is_random_card_issuer_id )
        {
            String random = String.valueOf( System.currentTimeMillis() );
            return random.substring( random.length() - 6 );
        }
        return card_issuer_auth_id_rsp;
    }

    /**
     * Retrieves the card profile name
     * 
     * @return the card profile name 
     */
    String  getCardProfileName ()
    {
        return card_profile_name;
    }
    
    /**
     * Retrieves the default language 
     * 
     * @return the default language 
     */
    byte getDefaultLanguage ()
    {
        return default_language;
    }
    
    /**
     * Retrieves the intervention action 
     * 
     * @return the intervention action 
     */
    String getInterventionAction ()
    {
        return intervention_action;
    }
    
    /**
     * Retrieves the null expiry date 
     * 
     * @return the null expiry date 
     */
    String getNullExpiryDate ()
    {
        return null_expiry_date;
    }
    
    /**
     * Retrieves the language code offset 
     * 
     * @return the language code offset 
     */
    byte getLanguageCodeOffset ()
    {
        return language_code_offset;
    }
    
    /**
     * Retrieves the number of language codes 
     * 
     * @return the number of language codes
     */
    byte getNbLanguageCode ()
    {
        return nb_language_code;
    }
    
    /**
     * Retrieves the ISO 7813 standard card 
     * 
     * @return the ISO 7813 standard card 
     */
    byte getIso7813StandardCard ()
    {
        return ISO7813_std_card;
    }
    
    /**
     * Retrieves the service code offset 
     * 
     * @return the service code offset 
     */
    byte getServiceCodeOffset ()
    {
        return service_code_offset;
    }
    
    /**
     * Retrieves the setting for checking the card validity period 
     * 
     * @return the check valid period setting 
     */
    byte getCheckValidPeriod ()
    {
        return check_valid_period;
    }
    
    /**
     * Retrieves the number of months valid if the card validity period should
     * be checked
     * 
     * @return the number of months valid 
     */
    byte getNumberMonthsValid ()
    {
        return nr_mnths_valid;
    }

    /**
     * Retrieves the expiry date offset 
     * 
     * @return the expiry date offset 
     */
    byte getExpiryDateOffset ()
    {
        return expiry_date_offset;
    }
    
    /**
     * Retrieves the minimum pin length 
     * 
     * @return the minimum pin length 
     */
    byte getMinimumPinLength ()
    {
        return pin_length_min;
    }

    /**
     * Retrieves the maximum pin length 
     * 
     * @return the maximum pin length 
     */
    byte getMaximumPinLength ()
    {
        return pin_length_max;
    }
    
    /**
     * Retrieves the sequence number offset 
     * 
     * @return the sequence number offset 
     */
    byte getSequenceNumberOffset()
    {
        return seq_nr_offset;
    }
    
    /**
     * Retrieves the sequence number length 
     * 
     * @return the sequence number length 
     */
    byte getSequenceNumberLength()
    {
        return seq_nr_length;
    }
    
    /**
     * Retrieves the pin code offset 
     * 
     * @return the pin code offset 
     */
    byte getPinCodeOffset()
    {
        return pin_code_offset;
    }

    /**
     * Retrieves the pin code length 
     * 
     * @return the pin code length 
     */
    byte getPinCodeLength()
    {
        return pin_code_len;
    }

    /**
     * Retrieves the CVV offset 
     * 
     * @return the CVV offset 
     */
    byte getCvvOffset()
    {
        return cvv_offset;
    }
    
    /**
     * Indicates whether card profile is active 
     * 
     * @return true if the card profile is active 
     */
    boolean isActive()
    {
        return active;
    }

    /**
     * Indicates whether service code should be checked or not 
     * 
     * @return true if the service code should be checked 
     */
    boolean shouldCheckServiceRestrictionCode()
    {
        return check_service_code;
    }

    /**
     * Indicates whether pan verification is required or not
     * 
     * @return true if pan verification is required 
     */
    boolean isPanVerificationRequired()
    {
        return pan_verification_reqd;
    }

    /**
     * Indicates whether expiry date checking should be performed offline
     * 
     * @return true if expiry date checking is performed offline 
     */
    boolean shouldCheckExpiryDateOfflineStandin()
    {
        return check_expiry_date_offline_standin; 
    }
    
    /**
     * Indicates whether expiry date checking should be performed online 
     * 
     * @return true if expiry date checking is performed online 
     */
    boolean shouldCheckExpiryDateOnline()
    {
        return check_expiry_date_online; 
    }

    /**
     * Indicates whether card sequence number is required or not
     * 
     * @return true if card sequence number is required 
     */
    boolean isCardSequenceNumberRequired()
    {
        return seq_no_reqd; 
    }

    /**
     * Retrieves the track1 sequence number offset 
     * 
     * @return the track1 sequence number offset 
     */
    byte getTrack1SequenceNumberOffset ()
    {
        return track1_seq_nr_offset;
    }
    
    /**
     * Retrieves the track1 pin code offset
     * 
     * @return the track1 pin code offset
     */
    byte getTrack1PinCodeOffset ()
    {
        return track1_pin_code_offset;
    }
    
    /**
     * Retrieves the track1 cvv offset 
     * 
     * @return the track1 cvv offset 
     */
    byte getTrack1CvvOffset ()
    {
        return track1_cvv_offset;
    }

    /**
     * Retrieves the track1 format name 
     * 
     * @return the track1 format name 
     */
    String getTrack1Format ()
    {
        return track1_format;
    }
    
    /**
     * Load track1 format class definitions in the static collection
     * 
     * @param track1_format The track1 format to load
     */
    private static void loadTrack1Format(String track1_format) throws XBelvidor
    {
        
        // Null names are skipped, and only names not yet cached are looked up. Each format
        // therefore reaches the custom class source once for the life of the process.
        if (track1_format != null && !track1_formats.containsKey(track1_format))
        {
            ACustomClassSource class_source = CustomClassSourceFactory.getCustomClassSource(CUSTOM_CLASS_CATEGORY);
            CustomClass cc = class_source.getCustomClassByUniqueName(track1_format);
            
            track1_formats.put(track1_format, cc.getClassDefinition());
        }
    }
}
