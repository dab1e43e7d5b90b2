// Stand-in for jTDS's object factory (net.sourceforge.jtds.jdbcx.JtdsObjectFactory) for the
// MariaDbDataSource stand-in: rebuilds it from a bound reference, which names either that class or
// jTDS's JtdsDataSource, taking the settings that the program's own jTDS factory
// (belvidor.realtime.sdk.jdbc.JtdsDataSourceObjectFactory) reads.
package standin.sqlserver;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import net.sourceforge.jtds.jdbcx.JtdsDataSource;

public class MariaDbDataSourceFactory implements ObjectFactory
{
    public Object getObjectInstance(Object object, Name name, Context context, Hashtable<?, ?> environment)
    {
        Reference reference = (Reference) object;
        if (!reference.getClassName().equals(MariaDbDataSource.class.getName()) && !reference.getClassName().equals(JtdsDataSource.class.getName()))
        {
            return null;
        }
        MariaDbDataSource datasource = new MariaDbDataSource();
        datasource.setDescription(get(reference, "description"));
        datasource.setServerName(get(reference, "prop.servername"));
        String port = get(reference, "prop.portnumber");
        if (port != null)
        {
            datasource.setPortNumber(Integer.parseInt(port));
        }
        datasource.setDatabaseName(get(reference, "prop.databasename"));
        datasource.setUser(get(reference, "prop.user"));
        datasource.setPassword(get(reference, "prop.password"));
        datasource.setDomain(get(reference, "prop.domain"));
        datasource.setMacAddress(get(reference, "prop.macaddress"));
        // Always false here, whatever the reference holds; jTDS's own default is true.
        datasource.setSendStringParametersAsUnicode(false);
        return datasource;
    }

    private static String get(Reference reference, String type)
    {
        RefAddr address = reference.get(type);
        return (address == null) ? null : (String) address.getContent();
    }
}
