package belvidor.realtime.sdk.env;

/*-------------------------------------------------------------------- 
 * XLicenseFailure. 
 * Causes: 
 * - agent host not in licensed domain list 
 * - license not signed by belvidor private key 
 */
public abstract class XLicenseFailure extends Exception
{
}
