// Stand-in for the IAIK iaik.security.ssl.CipherSuiteList class: an ordered list of cipher suites.
package iaik.security.ssl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CipherSuiteList
{
    final List<CipherSuite> suites = new ArrayList<CipherSuite>();

    /** Creates a predefined list: type 0 gives an empty list, any other type every suite defined in CipherSuite. */
    public CipherSuiteList(int type)
    {
        if (type != 0)
            suites.addAll(CipherSuite.all);
    }

    public CipherSuiteList(CipherSuite suite)
    {
        suites.add(suite);
    }

    CipherSuiteList(List<CipherSuite> suites)
    {
        this.suites.addAll(suites);
    }

    public CipherSuite[] toArray()
    {
        return suites.toArray(new CipherSuite[suites.size()]);
    }

    public String toString()
    {
        return Arrays.toString(toArray());
    }
}
