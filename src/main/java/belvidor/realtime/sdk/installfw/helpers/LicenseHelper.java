/*
 * Answers license questions by building a new LicenseValidator from the license file name and
 * public key on every call, so no validator state is kept between checks. Any XLicenseFailure
 * raised by the validator reaches the caller unchanged.
 */
package belvidor.realtime.sdk.installfw.helpers;

import belvidor.realtime.sdk.env.LicenseValidator;
import belvidor.realtime.sdk.env.XLicenseFailure;

// TODO: [ ] Add JavaDoc
public class LicenseHelper
{
    
    // /////////////////////// //
    // Member Fields           //
    // /////////////////////// //
    
    private static LicenseHelper license_helper = null;
    
    
    // ////////////////// //
    // Constructors/Inits //
    // ////////////////// //
    
    LicenseHelper()
    {
        // TODO: [ ] Complete Method Perform Any Necessary Inits
    }

    
    // ////////////// //
    // Class Methods  //
    // ///////////////// //
    
    public static LicenseHelper getInstance ()
    {
        if (license_helper == null) {
            // Created on the first request. The helper holds no state of its own beyond this
            // instance.
            license_helper = new LicenseHelper();
        }
        return license_helper;
    }
    
    
    // ///////////////// //
    // License Management//
    // ///////////////// //
    
    public boolean isLicenseValid (String license_filename, String public_key)
        throws XLicenseFailure
    {
        LicenseValidator license_validator = new LicenseValidator(license_filename, public_key);
        return license_validator.isLicenseValid(true);
    }
    
    public boolean doesLicenseEnforcePCICompliance (String license_filename, String public_key)
        throws XLicenseFailure
    {
        LicenseValidator license_validator = new LicenseValidator(license_filename, public_key);
        // Returns only the PCI DSS enforcement flag from the license details; validity is checked
        // separately by isLicenseValid.
        return license_validator.getLicenseDetails().isPCIDSSComplianceEnforced();
    }
    
}
