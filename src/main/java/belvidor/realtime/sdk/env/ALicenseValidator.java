package belvidor.realtime.sdk.env;

/**
 * Package-private base for license checks. Only the grace period query has a default, and it
 * reports false.
 */
abstract class ALicenseValidator
{
    /** default constructor */
    public ALicenseValidator ()
    {
        super();
    }

    /**
     * Validate the sdk license.
     * 
     * @param verify_file_existence  whether or not the file existence must be verified. 
     * @return returns 'true' if the license is valid.
     * @throws XLicenseFailure    if there was a sdk licensing failure.
     */
    public abstract boolean isLicenseValid(boolean verify_file_existence) throws XLicenseFailure;

    /**
     * Check if the sdk license is running in "relaxed" mode.
     * 
     * @return true if the implemented SDK is running in a less restrictive mode.
     * @throws XLicenseFailure if it was not possible to read the sdk license file.
     */
    public abstract boolean isLicenseRelaxed() throws XLicenseFailure;        

    /**
     * This is used to identify if the license file has expired and it is being stretched 
     * by the Grace Period logic. 
     * 
     * @return true if the license file is within the Grace Period.
     */
    public boolean isStillWithinGracePeriod()
    {
        // Default for validators without grace period support.
        return false;
    }

    /**
     * Get the information in a license file.
     *
     * @return  the details of the license.
     * @throws XLicenseFailure  if an encoding exception occurred or the license file could not be read
     */
    public abstract LicenseInspector.LicenseDetails getLicenseDetails() throws XLicenseFailure;
}
