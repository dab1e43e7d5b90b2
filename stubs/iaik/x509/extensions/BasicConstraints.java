// Stand-in for the IAIK iaik.x509.extensions.BasicConstraints class: the X.509 BasicConstraints
// extension (whether the subject is a CA, and the CA path length limit).
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.x509.V3Extension;

public class BasicConstraints extends V3Extension
{
    public static final ObjectID oid = new ObjectID("2.5.29.19", "BasicConstraints", "BasicConstraints");

    private final boolean ca;
    private final int path_len_constraint;

    /**
     * @param ca whether the subject is a CA.
     * @param path_len_constraint the maximum number of CA certificates that may follow in a chain, Integer.MAX_VALUE
     *        for no limit, -1 if the subject is not a CA.
     */
    public BasicConstraints(boolean ca, int path_len_constraint)
    {
        this.ca = ca;
        this.path_len_constraint = path_len_constraint;
    }

    public boolean ca()
    {
        return ca;
    }

    public String toString()
    {
        String path_len = !ca ? "" : path_len_constraint == Integer.MAX_VALUE ? "\r\npathLenConstraint: unlimited" : "\r\npathLenConstraint: " + path_len_constraint;
        return "BasicConstraints\r\ncA: " + ca + path_len + "\r\n";
    }
}
