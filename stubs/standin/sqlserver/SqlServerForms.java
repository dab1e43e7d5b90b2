// Stand-in for the SQL Server side of a jTDS connection, over a MariaDB Connector/J connection: the
// connection, its statements and its metadata are handed on to MariaDB, with the few translations
// that let the SQL Server forms the program sends reach it:
//  - the metadata reports SQL Server as the product, so the program takes SQL Server as its platform;
//  - "EXEC p a, b" (what SafeStatement makes of "{call p(a, b)}" on a plain statement) becomes
//    "CALL p(a, b)";
//  - the "dbo." owner prefix ("SELECT dbo.PDF_IS_APP_USER()") is dropped, as MariaDB would take it
//    for a database name;
//  - prepareCall of SQL that is not a call ("SELECT dbo.PDF_IS_ADMIN()"), which jTDS prepares as it
//    stands, is prepared as a plain statement.
// Everything else the program calls goes to MariaDB unchanged; the tables, procedures and functions
// it names are in src/main/sql.
package standin.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLFeatureNotSupportedException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlServerForms implements InvocationHandler
{
    private static final String PRODUCT_NAME = "Microsoft SQL Server";

    private static final Pattern EXEC = Pattern.compile("^\\s*EXEC(?:UTE)?\\s+([\\w.]+)\\s*(.*?)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DBO = Pattern.compile("\\bdbo\\.", Pattern.CASE_INSENSITIVE);
    private static final Pattern CALL = Pattern.compile("^\\s*\\{?\\s*(\\?\\s*=\\s*)?call\\b", Pattern.CASE_INSENSITIVE);

    private final Object target;
    private Connection connection;

    private SqlServerForms(Object target, Connection connection)
    {
        this.target = target;
        this.connection = connection;
    }

    /** The MariaDB connection as the program sees it. */
    static Connection connection(Connection cn)
    {
        SqlServerForms handler = new SqlServerForms(cn, null);
        handler.connection = (Connection) proxy(Connection.class, handler);
        return handler.connection;
    }

    private static String translate(String sql)
    {
        sql = DBO.matcher(sql).replaceAll("");
        Matcher exec = EXEC.matcher(sql);
        if (exec.matches())
        {
            sql = "CALL " + exec.group(1) + "(" + exec.group(2) + ")";
        }
        return sql;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        String name = method.getName();
        if (name.equals("equals"))
        {
            return proxy == args[0];
        }
        if (name.equals("hashCode"))
        {
            return System.identityHashCode(proxy);
        }
        if (name.equals("getConnection") && !(target instanceof Connection))
        {
            return connection;
        }
        if (target instanceof Connection)
        {
            if (name.equals("prepareStatement") || name.equals("prepareCall"))
            {
                args[0] = translate((String) args[0]);
                if (name.equals("prepareCall") && !CALL.matcher((String) args[0]).find())
                {
                    Method prepare = Connection.class.getMethod("prepareStatement", method.getParameterTypes());
                    return proxy(CallableStatement.class, new SqlServerForms(call(prepare, args), connection));
                }
            }
            if (name.equals("createStatement") || name.equals("prepareStatement") || name.equals("prepareCall") || name.equals("getMetaData"))
            {
                return proxy(method.getReturnType(), new SqlServerForms(call(method, args), connection));
            }
        }
        else if (target instanceof DatabaseMetaData)
        {
            if (name.equals("getDatabaseProductName"))
            {
                return PRODUCT_NAME;
            }
        }
        else if (args != null && args.length > 0 && args[0] instanceof String && (name.startsWith("execute") || name.equals("addBatch")))
        {
            args[0] = translate((String) args[0]);
        }
        if (!method.getDeclaringClass().isInstance(target))
        {
            // a call's out parameters, asked of a statement that is no call
            throw new SQLFeatureNotSupportedException(name + " on a plain statement: " + target);
        }
        return call(method, args);
    }

    private Object call(Method method, Object[] args) throws Throwable
    {
        try
        {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    private static Object proxy(Class<?> type, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(SqlServerForms.class.getClassLoader(), new Class<?>[] { type }, handler);
    }
}
