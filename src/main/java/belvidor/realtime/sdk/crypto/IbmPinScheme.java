/*
 * Supplies inputs for IBM-style PIN checks: a fixed decimalization table, and validation data
 * built from the PAN with a layout that depends on the HSM type. The Track2 overloads pass
 * track2.getPan() to the same methods.
 */
package belvidor.realtime.sdk.crypto;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.message.bitmap.Track2;
import belvidor.realtime.sdk.util.convert.Pack;

public class IbmPinScheme {
    
    private static final String DECIMALIZATION_TABLE = "0123456789012345";

    public String getDecimalizationTable(HsmType hsm_type, String pan) {
        return DECIMALIZATION_TABLE;
    }
    
    public String getValidationData(HsmType hsm_type, String pan) {
        int nb = 0;
        String vd = "0000000000000000";
        
        // A null PAN returns the zero-filled default whatever the HSM type.
        if (pan == null) {
            return vd;
        }

        if (hsm_type == HsmType.RACAL) { 
            nb = pan.length();
            
            // For RACAL, a PAN of 16 or more digits becomes its first 10 digits, then 'N', then
            // its last digit; for example, 4000123456789010 gives 4000123456N0. If the system
            // property is set, PANs longer than 16 digits become 'P' plus their first 16 digits
            // instead.
            if (pan.length() >= 16) {
                if (pan.length() > 16 && SystemProperties.shouldUseFirst16PanDigitsForPinValidationData()) {
                    vd = "P" + pan.substring(0, 16);                        
                } else {
                    vd = pan.substring(0, 10) + "N" + pan.substring(nb - 1, nb);
                }
            } else {
                // A PAN shorter than 16 digits drops its last six digits before 'N' and the last
                // digit are added, so 4000123456789 gives 4000123N9, which is then resized to 12
                // with '0'.
                vd = pan.substring(0, nb - 6) + "N" + pan.substring(nb - 1, nb);
                vd = Pack.resize(vd, 12, '0', true);
            }
        } else {
            // Other HSMs take up to 16 PAN digits and pad on the right with zeros, so 400012345678
            // becomes 4000123456780000.
            nb = (pan.length() >= 16) ? 16 : pan.length();
            
            vd = pan.substring(0, nb) + vd.substring(0, 16 - nb);
        }
        
        return vd;
    }
    
    public String getDecimalizationTable(HsmType hsm_type, Track2 track2) {
        return getDecimalizationTable(hsm_type, track2.getPan());
    }
    
    public String getValidationData(HsmType hsm_type, Track2 track2) {
        return getValidationData(hsm_type, track2.getPan());
    }

    public String getAccountNumber(HsmType hsm_type, Track2 track2) {
        return track2.getPan();
    }

}
