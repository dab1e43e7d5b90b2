/*
 * Checks whether a license certificate file is present, correctly signed, still in date and issued
 * for the local host, and exposes what its subject carries. The license is an X.509 certificate
 * read from a file through the IAIK provider and cached in certificate_wrapper. isLicenseValid
 * always reloads it, then checks the signature against a key from a separate key store, the
 * validity period, the host list and finally how close expiry is. isLicenseRelaxed and
 * getLicenseDetails reuse the cached certificate, loading it only when none is held. Subject
 * fields are pulled out of the certificate's distinguished name string by findSubjectAttribute.
 */
package belvidor.realtime.sdk.env;

import iaik.asn1.ObjectID;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.security.KeyStoreManager;

/** Validates if a license exists and is valid.
 */
public class LicenseValidator extends ALicenseValidator {
   /**
    * Path of the license certificate; read on every loadCertificate call.
    */
   private String license_file_name;
   /**
    * Path of the key store holding the certificate whose public key must have signed the license.
    */
   private String public_ks;
   /**
    * Password handed to KeyStore.load when opening the public key store.
    */
   private static final char[] NULL_PWD = "CHANGE_ME_KEYSTORE_PASSWORD".toCharArray();
   private static final String STRICT_LICENSE    = "0";
   /**
    * Value of the subject's content hint attribute that marks a license as relaxed.
    */
   private static final String RELAXED_LICENSE   = "1";

   /**
    * Values of the PCI DSS compliance subject attribute.
    */
   private static final String RELAX_PCI_DSS_COMPLIANCE    = "0";
   /**
    * Any subject content identifier value other than this one, compared ignoring case, leaves PCI
    * DSS enforcement off.
    */
   private static final String ENFORCE_PCI_DSS_COMPLIANCE  = "1";

   static {
      try {
         // Runs once when the class is initialised, before any "IAIK" provider lookup below; a
         // failure makes class initialisation itself fail.
         KeyStoreManager.initialiseDefaultProvider();
      } catch (Exception e) {
         // Fail loudly if the default provider cannot be initialised.
         throw new RuntimeException(e);
      }
   }

   /**
    * Uses the fixed license and key store file names under the realtime/license folder of the
    * Belvidor directory.
    */
   public LicenseValidator() {
      this(Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "license", "belvidor.lic"),
           Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "license", "belvidor_license_public.ks")
      );
   }

   public LicenseValidator(String license_filename, String public_key_store) {
      this.license_file_name = license_filename;
      this.public_ks = public_key_store;
   }

   /**
    * Returns true only when every check passes; each failed check throws its own XLicenseFailure
    * subtype instead of returning false.
    */
   public boolean isLicenseValid(boolean is_startup_check) throws XLicenseFailure {
      CertificateWrapper cw = null;
      try {
         // Forces a fresh read of the file, so a replaced license is picked up and cached details
         // are dropped.
         loadCertificate();
         cw = getCertificate();
      } catch (Exception e) {
         throw new XUnableToValidateLicense(e);
      }
      if(cw == null) {
         return false;
      }
      X509Certificate license = cw.certificate;
      Principal p  = license.getSubjectDN();
      String dname = p.getName();
      // The domain component attribute holds a semicolon separated host list; null or blank means
      // no host restriction.
      String registered_hosts = findSubjectAttribute(dname, ObjectID.domainComponent.getShortName());


      // Check the certificate is properly signed.
      try {
         // Signature is checked before dates, so a tampered license reports a signing failure
         // rather than expiry.
         PublicKey pk = getPublicKey();
         license.verify(pk);
      } catch (Exception e) {
         throw new XLicenseNotProperlySigned(e, getLicenseFileName());
      }

      // Check the certificate is valid (not before and not after).
      try {
         // A certificate that is not yet valid does not fail this step; only an expired one
         // throws.
         license.checkValidity();
      } catch (CertificateNotYetValidException e) {
         //TODO: also log that this license will not yet be valid!
      } catch (CertificateExpiredException e) {
         throw new XLicenseExpired(e, DF_DATE.format(license.getNotAfter()), DF_TIME.format(license.getNotAfter()));
      }

      //check the host on which the license is being run.
      if (registered_hosts != null && registered_hosts.trim().length() != 0) {
         // there must be a list of hosts 
         boolean valid_host = false;
         // Null when the local host cannot be resolved, in which case no entry can match and the
         // host check throws.
         String canonical_name = getCanonicalLocalHostName();

         if(canonical_name != null) {
            String host_name = null;
            // Short name is the part before the first dot; it stays null for a name with no dot,
            // and equalsIgnoreCase(null) is false.
            if(canonical_name.indexOf('.') > -1) {
               host_name = canonical_name.substring(0, canonical_name.indexOf('.'));
            }

            // An entry starting with * matches any canonical name ending with the rest, ignoring
            // case, so "*.b.c" accepts "a.b.c" and a lone "*" accepts every host. Other entries
            // must equal the full canonical name or its short name.
            StringTokenizer st = new StringTokenizer(registered_hosts, ";");
            while(st.hasMoreTokens()) {
               String registered_host = st.nextToken().trim();
               //if we are using wildcards, only check what is after the wildcard (*)
               if (registered_host.startsWith("*")) {
                  registered_host = registered_host.substring(1);
                  if (canonical_name.toLowerCase().endsWith(registered_host.toLowerCase())) {
                     valid_host = true;
                     break;
                  }
               } else {
                  // this is a host name as it is... compare the whole string
                  if ((registered_host.equalsIgnoreCase(canonical_name)) || (registered_host.equalsIgnoreCase(host_name))) {
                     valid_host = true;
                     break;
                  }
               }
            }
         }
         if(!valid_host) {
            throw new XLicensedApplicationOnInvalidHost(canonical_name);
         }
      }

      // Runs only after all other checks pass; within 30 days of expiry it throws, so
      // isLicenseValid does not return true then.
      checkLicenseExpiryPending(license, registered_hosts);
      return true;
   }

   private boolean checkLicenseExpiryPending(X509Certificate license, String registered_hosts) throws XLicenseExpiryPending{
      Calendar not_after = new GregorianCalendar();
      not_after.setTime(license.getNotAfter());
      Calendar now = new GregorianCalendar();

      // Both dates are whole days via getDaysBetween, so the time of day on either side is
      // ignored.
      int days = getDaysBetween(now, not_after);
      if (days <= 30) {
         throw new XLicenseExpiryPending((registered_hosts != null && registered_hosts.trim().length() != 0 ? registered_hosts : "any host"),
                 DF_DATE.format(license.getNotAfter()));
      }
      return true;
   }

   /**
    * False when the content hint attribute is absent or holds any value other than
    * RELAXED_LICENSE.
    */
   public boolean isLicenseRelaxed() throws XLicenseFailure {
      CertificateWrapper cw = null;
      try {
         cw = getCertificate();
      } catch (Exception e) {
         throw new XUnableToValidateLicense(e);
      }
      if(cw == null) {
         return false;
      }
      X509Certificate license = cw.certificate;
      Principal p  = license.getSubjectDN();
      String dname = p.getName();
      String content_hint = findSubjectAttribute(dname, ObjectID.contentHint.getShortName());

      return RELAXED_LICENSE.equalsIgnoreCase(content_hint);
   }

   /**
    ** Returns null if there is no license. 
    */
   public LicenseInspector.LicenseDetails getLicenseDetails() throws XLicenseFailure {
      // Details are built once and cached; loadCertificate resets the cache so it follows the
      // current license.
      if(license_details == null) {
         CertificateWrapper cw = null;
         try {
            cw = getCertificate();
            if(cw == null) {
               return null;
            }
         } catch (Exception e) {
            throw new XUnableToValidateLicense(e);
         }

         X509Certificate license = cw.certificate;
         Principal p  = license.getSubjectDN();
         String dname = p.getName();

         String client_name = findSubjectAttribute(dname, ObjectID.commonName.getShortName());
         String registered_hosts = findSubjectAttribute(dname, ObjectID.domainComponent.getShortName());
         String license_version  = findSubjectAttribute(dname, ObjectID.contentReference.getShortName());

         //@PCI-DSS
         String enforce_pci_dss_compliance_str = findSubjectAttribute(dname, ObjectID.contentIdentifier.getShortName());

         // A missing or blank host list is reported as "Any", matching the unrestricted case in
         // isLicenseValid.
         if (registered_hosts == null || registered_hosts.trim().equals("")) {
            registered_hosts = "Any"; //TODO: need this as a resource?
         }

         boolean enforce_pci_dss_compliance = false;
         if (enforce_pci_dss_compliance_str != null && !enforce_pci_dss_compliance_str.trim().equals("")) {
            enforce_pci_dss_compliance = ENFORCE_PCI_DSS_COMPLIANCE.equalsIgnoreCase(enforce_pci_dss_compliance_str);
         }

         // isLicenseRelaxed reads the same cached certificate, so both values describe one
         // license.
         license_details = new LicenseInspector.LicenseDetails(client_name, license.getNotAfter(), isLicenseRelaxed(),
                                                               license_version, registered_hosts, enforce_pci_dss_compliance);
      }
      return license_details;
   }

   /**
    * Order of the arguments does not matter; the result is never negative.
    */
   protected int getDaysBetween(Calendar d1, Calendar d2){
      if (d1.after(d2)) { // swap dates so that d1 is start and d2 is end
         java.util.Calendar swap = d1;
         d1 = d2;
         d2 = swap;
      }
      // Starts with the difference in day of year, then adds the length of each year crossed.
      // Example: from day 354 of a 365-day year to day 10 of the next gives 10 - 354 = -344, plus
      // 365 = 21.
      int days = d2.get(java.util.Calendar.DAY_OF_YEAR) - 
                       d1.get(java.util.Calendar.DAY_OF_YEAR);
      int y2 = d2.get(java.util.Calendar.YEAR);
      // Clones d1 so that stepping the year forward does not change the caller's calendar.
      if (d1.get(java.util.Calendar.YEAR) != y2) {
         d1 = (java.util.Calendar) d1.clone();
         do {
            days += d1.getActualMaximum(java.util.Calendar.DAY_OF_YEAR);
            d1.add(java.util.Calendar.YEAR, 1);
         } while (d1.get(java.util.Calendar.YEAR) != y2);
      }
      return days;
   } 

   // Returns the canonical name of the local host, or its plain host name if the canonical
   // name is an IP address or cannot be determined; null if the local host is unknown.
   private String getCanonicalLocalHostName() {
      InetAddress local_host = null;
      try {
         local_host = InetAddress.getLocalHost();
      } catch (UnknownHostException e) {           
         return null;
      }
      //Try to read the FQ hostname, but can only be sure if this is not an IP address, which it
      //can return if there is no reverse lookup.
      try {
         // Without reverse lookup the canonical name may come back as a dotted address, which
         // could never match a registered host, so the plain host name is used instead.
         String canonical_name = local_host.getCanonicalHostName();
         if(!isValidIp(canonical_name)) {
            return canonical_name;
         } else {
            return local_host.getHostName();
         }
      } catch (Exception x) {
      }
      return local_host.getHostName();
   }

   /**
    * Checks to see if the specified string is a dotted IPv4 address.
    *
    * @param ip The IP address to be checked. null will return false
    * @return boolean representing whether or not this is a valid IP Address
    */
   public static boolean isValidIp(String ip){
      // Requires exactly four dot separated parts, each parsing as a number from 0 to 255;
      // anything that fails to parse returns false.
      if(ip == null) {
         return false;
      }
      StringTokenizer st = new StringTokenizer(ip, ".");
      if(st.countTokens() != 4) {
         return false;
      }
      while(st.hasMoreTokens()) {
         String s = st.nextToken();
         short value;
         try {
            value = Short.valueOf(s);
            if(value < 0 || value > 255) {
               return false;
            }
         } catch (NumberFormatException x) {
            return false;
         }
      }
      return true;
   }

   //--------------------------------------------------------------------------------------------------
   // Helper methods
   //--------------------------------------------------------------------------------------------------

   private CertificateWrapper getCertificate() throws Exception{
      // Loads only when nothing is cached, so this does not notice a changed file; isLicenseValid
      // reloads explicitly.
      if(certificate_wrapper == null) {
         loadCertificate();
      }
      return certificate_wrapper;
   }

   private void loadCertificate() throws Exception{
      FileInputStream cert_stream = null;
      File license_file = new File(getLicenseFileName());
      try {
         cert_stream = new FileInputStream(license_file);
         // Relies on the IAIK provider set up in the static initialiser.
         CertificateFactory cf = CertificateFactory.getInstance("X.509","IAIK");
         X509Certificate cert = (X509Certificate) cf.generateCertificate(cert_stream);
         certificate_wrapper = new CertificateWrapper(cert);
         // Clears the cached details so the next getLicenseDetails call rebuilds them from this
         // certificate.
         license_details = null;
      } finally {
         if(cert_stream != null) {
            cert_stream.close();
         }
      }
   }


   private final String getLicenseFileName() {
      return license_file_name;
   }

   private PublicKey getPublicKey() throws Exception {
      KeyStore ks = getKeyStore(public_ks);
      // The public key is looked up under this fixed alias in the key store.
      return ks.getCertificate("Belvidor License Public Key").getPublicKey();
   }

   private KeyStore getKeyStore(String filename) throws Exception {
      KeyStore ks = null;
      ks = KeyStore.getInstance("IAIKKeyStore","IAIK");
      FileInputStream fis = new FileInputStream(filename);
      ks.load(fis, NULL_PWD);
      fis.close();
      return ks;
   }

   /**
    * Returns the unescaped value of the first subject component whose name matches attrib ignoring
    * case, or null when none does; the value keeps its case.
    */
   private String findSubjectAttribute(String dname, String attrib) {
      attrib = (attrib + "=").toLowerCase(); // e.g. "cn="
      
      // Commas come back as tokens of their own so that escaped commas can be stitched back into
      // the value.
      StringTokenizer st = new StringTokenizer(dname, ",", true);
      String title = null;
      while (st.hasMoreTokens()) {
         String next_token = st.nextToken();

         String token = "";
         // A token ending in a backslash joins the following comma and the next token. Example:
         // "CN=A\, B, DC=h" gives "CN=A\" then "," then " B", joined as "CN=A\, B", so the value
         // is "A, B" after unescaping.
         while (next_token.endsWith("\\") && st.hasMoreTokens()) {
            token += next_token + st.nextToken();
            if (st.hasMoreTokens()) {
               next_token = st.nextToken();
            } else {
               next_token = "";
            }
         }
         // Plain separator commas are dropped instead of being treated as a component.
         if (!next_token.equals(",")) {
            token += next_token;
         }
         token = token.trim();
         // Stops at the first match, so a repeated attribute yields only its first value.
         if (token.toLowerCase().startsWith(attrib)) {
            title = token.substring(attrib.length(), token.length());
            break;
         }
      }

      title = unescapeSubjectString(title);
      return title;
   }

   /**
    * Removes the backslash from each escaped special character; null passes through unchanged.
    */
   private String unescapeSubjectString(String string) {
      if (string != null) {
         string = string.replaceAll("\\\\,", ",");
         string = string.replaceAll("\\\\\\+", "+");
         string = string.replaceAll("\\\\\\\"", "\"");
         string = string.replaceAll("\\\\<", "<");
         string = string.replaceAll("\\\\>", ">");
         string = string.replaceAll("\\\\;", ";");
         // Escaped backslashes are handled last so a backslash they produce cannot escape a
         // following character again.
         string = string.replaceAll("\\\\\\\\", "\\\\");
      }
      return string;
   }

   //--------------------------------------------------------------------------------------------------
   // Member data
   //--------------------------------------------------------------------------------------------------

   /**
    * Holds the loaded license certificate.
    */
   private static class CertificateWrapper {
      /**
       * Only field read by the rest of the class; set once at construction.
       */
      X509Certificate certificate;
      public CertificateWrapper(X509Certificate certificate) {
         this.certificate = certificate;
      }
   }

   private CertificateWrapper certificate_wrapper;
   /**
    * Cached result of getLicenseDetails; null means it must be rebuilt.
    */
   private LicenseInspector.LicenseDetails   license_details;

   /**
    * Formats the expiry date and time placed into the expiry exceptions.
    */
   private static final SimpleDateFormat DF_DATE = new SimpleDateFormat("dd MMM yyyy");
   private static final SimpleDateFormat DF_TIME = new SimpleDateFormat("HH:mm:ss");
}
