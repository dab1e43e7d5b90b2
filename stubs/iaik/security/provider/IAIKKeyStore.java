// Stand-in for part of the IAIK provider class iaik.security.provider.IAIK: the "IAIKKeyStore"
// keystore, handed on to a JDK "JCEKS" keystore (which holds private keys with their chains, secret
// keys and trusted certificates). Certificates are returned as iaik.x509.X509Certificate, chains as
// iaik.x509.X509Certificate[]. Files are written in the JCEKS format, not in IAIK's own. JCEKS
// lower-cases its aliases, so each alias is kept there with '^' before each letter that was upper
// case (and '^^' for '^'), and is given back as it was stored.
package iaik.security.provider;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

final class IAIKKeyStore extends KeyStoreSpi
{
    private final KeyStore keystore;

    IAIKKeyStore() throws GeneralSecurityException
    {
        keystore = KeyStore.getInstance("JCEKS", "SunJCE");
    }

    /** The alias as JCEKS keeps it: "BelvidorKey1" as "^belvidor^key1". */
    static String toJceks(String alias)
    {
        StringBuilder result = new StringBuilder();
        for (char c : alias.toCharArray())
        {
            if (c == '^' || Character.isUpperCase(c))
                result.append('^');
            result.append(Character.toLowerCase(c));
        }
        return result.toString();
    }

    /** The alias as it was stored, from the one JCEKS keeps. */
    static String fromJceks(String alias)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < alias.length(); i++)
        {
            char c = alias.charAt(i);
            if (c == '^' && i + 1 < alias.length())
            {
                c = alias.charAt(++i);
                result.append(c == '^' ? c : Character.toUpperCase(c));
            }
            else
                result.append(c);
        }
        return result.toString();
    }

    /** Returns the certificate as an iaik.x509.X509Certificate. */
    static X509Certificate toIaik(Certificate cert)
    {
        if (cert == null || cert instanceof X509Certificate)
            return (X509Certificate) cert;
        try
        {
            return new X509Certificate(cert.getEncoded());
        }
        catch (CertificateException e)
        {
            // the certificate was parsed from this encoding when the keystore was loaded
            throw new IllegalStateException(e);
        }
    }

    public void engineLoad(InputStream in, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
    {
        keystore.load(in, password);
    }

    public void engineStore(OutputStream out, char[] password) throws IOException, NoSuchAlgorithmException, CertificateException
    {
        try
        {
            keystore.store(out, password);
        }
        catch (KeyStoreException e)
        {
            throw new IOException(e);
        }
    }

    public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException
    {
        try
        {
            return keystore.getKey(toJceks(alias), password);
        }
        catch (KeyStoreException e)
        {
            throw new IllegalStateException(e); // the keystore is loaded when this is called
        }
    }

    public Certificate[] engineGetCertificateChain(String alias)
    {
        Certificate[] chain = call(() -> keystore.getCertificateChain(toJceks(alias)));
        if (chain == null)
            return null;
        X509Certificate[] result = new X509Certificate[chain.length];
        for (int i = 0; i < chain.length; i++)
            result[i] = toIaik(chain[i]);
        return result;
    }

    public Certificate engineGetCertificate(String alias)
    {
        return toIaik(call(() -> keystore.getCertificate(toJceks(alias))));
    }

    public Date engineGetCreationDate(String alias)
    {
        return call(() -> keystore.getCreationDate(toJceks(alias)));
    }

    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException
    {
        keystore.setKeyEntry(toJceks(alias), key, password, chain);
    }

    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException
    {
        keystore.setKeyEntry(toJceks(alias), key, chain);
    }

    public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException
    {
        keystore.setCertificateEntry(toJceks(alias), cert);
    }

    public void engineDeleteEntry(String alias) throws KeyStoreException
    {
        keystore.deleteEntry(toJceks(alias));
    }

    public Enumeration<String> engineAliases()
    {
        Vector<String> aliases = new Vector<String>();
        for (String alias : Collections.list(call(() -> keystore.aliases())))
            aliases.add(fromJceks(alias));
        return aliases.elements();
    }

    public boolean engineContainsAlias(String alias)
    {
        return call(() -> keystore.containsAlias(toJceks(alias)));
    }

    public int engineSize()
    {
        return call(() -> keystore.size());
    }

    public boolean engineIsKeyEntry(String alias)
    {
        return call(() -> keystore.isKeyEntry(toJceks(alias)));
    }

    public boolean engineIsCertificateEntry(String alias)
    {
        return call(() -> keystore.isCertificateEntry(toJceks(alias)));
    }

    public String engineGetCertificateAlias(Certificate cert)
    {
        String alias = call(() -> keystore.getCertificateAlias(cert));
        return alias == null ? null : fromJceks(alias);
    }

    private interface Query<T>
    {
        T run() throws KeyStoreException;
    }

    // KeyStore throws KeyStoreException only when it is not loaded, and KeyStore checks that
    // before calling this class, so the exception cannot arise here.
    private static <T> T call(Query<T> query)
    {
        try
        {
            return query.run();
        }
        catch (KeyStoreException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
