package belvidor.realtime.sdk.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.ShardingKey;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import com.microsoft.sqlserver.jdbc.ISQLServerConnection;

/**
 * This is the base class for proxies that wrap connections. Every Connection call is delegated to the wrapped
 * connection; subclasses override only the calls they need to change. The proxy also carries the "broken" mark
 * that statement proxies set on connection exceptions, so that a pool can discard the connection.
 */
public class TransparentConnectionProxy implements Connection
{
	/**
	 * This is the target of every delegated call. It may itself be another proxy, forming a chain
	 * down to the driver's own connection.
	 */
	private Connection cn = null;
	/**
	 * Only setConnectionBroken changes this flag. Neither close nor any other delegated call
	 * resets it, so a pool can still read it after closing.
	 */
	private boolean connection_broken = false;

	/**
	 * Constructs a TransparentConnectionProxy instance that delegates calls to the specified connection.
	 * @param cn - The connection object on which calls will be delegated.
	 */
	public TransparentConnectionProxy (Connection cn)
	{
		// There is no null check here. A null connection fails only on the first delegated call,
		// with a NullPointerException.
		this.cn	= cn;
	}

	/**
	 * See {@link Connection#createStatement()}.
	 */
	public Statement createStatement() throws SQLException
	{
		// The statement comes back exactly as the wrapped connection returns it. This class does
		// not wrap it, so errors on it reach processSQLException only if the wrapped connection
		// returned a statement proxy.
		return cn.createStatement();
	}

	/**
	 * See {@link Connection#prepareStatement(String)}.
	 */
	public PreparedStatement prepareStatement (String sql) throws SQLException
	{
		return cn.prepareStatement (sql);
	}

	/**
	 * See {@link Connection#prepareCall(String)}.
	 */
	public CallableStatement prepareCall (String sql) throws SQLException
	{
		return cn.prepareCall (sql);
	}

	/**
	 * See {@link Connection#nativeSQL(String)}.
	 */
	public String nativeSQL (String sql) throws SQLException
	{
		return cn.nativeSQL (sql);
	}

	/**
	 * See {@link Connection#setAutoCommit(boolean)}.
	 */
	public void setAutoCommit (boolean auto_commit) throws SQLException
	{
		cn.setAutoCommit (auto_commit);
	}

	/**
	 * See {@link Connection#getAutoCommit()}.
	 */
	public boolean getAutoCommit() throws SQLException
	{
		return cn.getAutoCommit();
	}

	/**
	 * See {@link Connection#commit()}.
	 */
	public void commit() throws SQLException
	{
		cn.commit();
	}

	/**
	 * See {@link Connection#rollback()}.
	 */
	public void rollback() throws SQLException
	{
		cn.rollback();
	}

	/**
	 * See {@link Connection#close()}.
	 */
	public void close() throws SQLException
	{
		// Closing goes straight to the wrapped connection and leaves the broken mark as it is, so
		// a caller can check it after closing.
		cn.close();
	}

	/**
	 * See {@link Connection#isClosed()}.
	 */
	public boolean isClosed() throws SQLException
	{
		return cn.isClosed();
	}

	/**
	 * See {@link Connection#getMetaData()}.
	 */
	public DatabaseMetaData getMetaData() throws SQLException
	{
		return cn.getMetaData();
	}

	/**
	 * See {@link Connection#setReadOnly(boolean)}.
	 */
	public void setReadOnly (boolean read_only) throws SQLException
	{
		cn.setReadOnly (read_only);
	}

	/**
	 * See {@link Connection#isReadOnly()}.
	 */
	public boolean isReadOnly() throws SQLException
	{
		return cn.isReadOnly();
	}

	/**
	 * See {@link Connection#setCatalog(String)}.
	 */
	public void setCatalog (String catalog) throws SQLException
	{
		cn.setCatalog (catalog);
	}

	/**
	 * See {@link Connection#getCatalog()}.
	 */
	public String getCatalog() throws SQLException
	{
		return cn.getCatalog();
	}

	/**
	 * See {@link Connection#setTransactionIsolation(int)}.
	 */
	public void setTransactionIsolation (int level) throws SQLException
	{
		cn.setTransactionIsolation (level);
	}

	/**
	 * See {@link Connection#getTransactionIsolation()}.
	 */
	public int getTransactionIsolation() throws SQLException
	{
		return cn.getTransactionIsolation();
	}

	/**
	 * See {@link Connection#getWarnings()}.
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		return cn.getWarnings();
	}

	/**
	 * See {@link Connection#clearWarnings()}.
	 */
	public void clearWarnings() throws SQLException
	{
		cn.clearWarnings();
	}

	/**
	 * See {@link Connection#createStatement(int, int)}.
	 */
	public Statement createStatement (int result_set_type, int result_set_concurrency) throws SQLException
	{
		return cn.createStatement (result_set_type, result_set_concurrency);
	}

	/**
	 * See {@link Connection#prepareStatement(String, int, int)}.
	 */
	public PreparedStatement prepareStatement (String sql, int result_set_type, int result_set_concurrency) throws SQLException
	{
		return cn.prepareStatement (sql, result_set_type, result_set_concurrency);
	}

	/**
	 * See {@link Connection#prepareCall(String, int, int)}.
	 */
	public CallableStatement prepareCall (String sql, int result_set_type, int result_set_concurrency) throws SQLException
	{
		return cn.prepareCall (sql, result_set_type, result_set_concurrency);
	}

	/**
	 * See {@link Connection#getTypeMap()}.
	 */
	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		return cn.getTypeMap();
	}

	/**
	 * See {@link Connection#setTypeMap(Map)}.
	 */
	public void setTypeMap (Map<String, Class<?>> map) throws SQLException
	{
		cn.setTypeMap (map);
	}

	/**
	 * See {@link Connection#setHoldability(int)}.
	 */
	public void setHoldability (int holdability) throws SQLException
	{
		cn.setHoldability (holdability);
	}

	/**
	 * See {@link Connection#getHoldability()}.
	 */
	public int getHoldability() throws SQLException
	{
		return cn.getHoldability();
	}

	/**
	 * See {@link Connection#setSavepoint()}.
	 */
	public Savepoint setSavepoint() throws SQLException
	{
		return cn.setSavepoint();
	}

	/**
	 * See {@link Connection#setSavepoint(String)}.
	 */
	public Savepoint setSavepoint (String name) throws SQLException
	{
		return cn.setSavepoint (name);
	}

	/**
	 * See {@link Connection#rollback(Savepoint)}.
	 */
	public void rollback (Savepoint savepoint) throws SQLException
	{
		cn.rollback (savepoint);
	}

	/**
	 * See {@link Connection#releaseSavepoint(Savepoint)}.
	 */
	public void releaseSavepoint (Savepoint savepoint) throws SQLException
	{
		cn.releaseSavepoint (savepoint);
	}

	/**
	 * See {@link Connection#createStatement(int, int, int)}.
	 */
	public Statement createStatement (int result_set_type, int result_set_concurrency, int result_set_holdability) throws SQLException
	{
		return cn.createStatement (result_set_type, result_set_concurrency, result_set_holdability);
	}

	/**
	 * See {@link Connection#prepareStatement(String, int, int, int)}.
	 */
	public PreparedStatement prepareStatement (String sql, int result_set_type, int result_set_concurrency, int result_set_holdability) throws SQLException
	{
		return cn.prepareStatement (sql, result_set_type, result_set_concurrency, result_set_holdability);
	}

	/**
	 * See {@link Connection#prepareCall(String, int, int, int)}.
	 */
	public CallableStatement prepareCall (String sql, int result_set_type, int result_set_concurrency, int result_set_holdability) throws SQLException
	{
		return cn.prepareCall (sql, result_set_type, result_set_concurrency, result_set_holdability);
	}

	/**
	 * See {@link Connection#prepareStatement(String, int)}.
	 */
	public PreparedStatement prepareStatement (String sql, int auto_generated_keys) throws SQLException
	{
		return cn.prepareStatement (sql, auto_generated_keys);
	}

	/**
	 * See {@link Connection#prepareStatement(String, int[])}.
	 */
	public PreparedStatement prepareStatement (String sql, int[] column_indexes) throws SQLException
	{
		return cn.prepareStatement (sql, column_indexes);
	}

	/**
	 * See {@link Connection#prepareStatement(String, String[])}.
	 */
	public PreparedStatement prepareStatement (String sql, String[] column_names) throws SQLException
	{
		return cn.prepareStatement (sql, column_names);
	}

	/**
	 * See {@link Connection#createClob()}.
	 */
	public Clob createClob() throws SQLException
	{
		return cn.createClob();
	}

	/**
	 * See {@link Connection#createBlob()}.
	 */
	public Blob createBlob() throws SQLException
	{
		return cn.createBlob();
	}

	/**
	 * See {@link Connection#createNClob()}.
	 */
	public NClob createNClob() throws SQLException
	{
		return cn.createNClob();
	}

	/**
	 * See {@link Connection#createSQLXML()}.
	 */
	public SQLXML createSQLXML() throws SQLException
	{
		return cn.createSQLXML();
	}

	/**
	 * See {@link Connection#isValid(int)}.
	 */
	public boolean isValid (int timeout) throws SQLException
	{
		// Only the driver is asked here, so a connection marked broken can still report itself
		// valid. Pools should check isConnectionBroken separately.
		return cn.isValid (timeout);
	}

	/**
	 * See {@link Connection#setClientInfo(String, String)}.
	 */
	public void setClientInfo (String name, String value) throws SQLClientInfoException
	{
		cn.setClientInfo (name, value);
	}

	/**
	 * See {@link Connection#setClientInfo(Properties)}.
	 */
	public void setClientInfo (Properties properties) throws SQLClientInfoException
	{
		cn.setClientInfo (properties);
	}

	/**
	 * See {@link Connection#getClientInfo(String)}.
	 */
	public String getClientInfo (String name) throws SQLException
	{
		return cn.getClientInfo (name);
	}

	/**
	 * See {@link Connection#getClientInfo()}.
	 */
	public Properties getClientInfo() throws SQLException
	{
		return cn.getClientInfo();
	}

	/**
	 * See {@link Connection#createArrayOf(String, Object[])}.
	 */
	public Array createArrayOf (String type_name, Object[] elements) throws SQLException
	{
		return cn.createArrayOf (type_name, elements);
	}

	/**
	 * See {@link Connection#createStruct(String, Object[])}.
	 */
	public Struct createStruct (String type_name, Object[] attributes) throws SQLException
	{
		return cn.createStruct (type_name, attributes);
	}

	/**
	 * See {@link Connection#setSchema(String)}.
	 */
	public void setSchema (String schema) throws SQLException
	{
		cn.setSchema (schema);
	}

	/**
	 * See {@link Connection#getSchema()}.
	 */
	public String getSchema() throws SQLException
	{
		return cn.getSchema();
	}

	/**
	 * See {@link Connection#abort(Executor)}.
	 */
	public void abort (Executor executor) throws SQLException
	{
		cn.abort (executor);
	}

	/**
	 * See {@link Connection#setNetworkTimeout(Executor, int)}.
	 */
	public void setNetworkTimeout (Executor executor, int milliseconds) throws SQLException
	{
		cn.setNetworkTimeout (executor, milliseconds);
	}

	/**
	 * See {@link Connection#getNetworkTimeout()}.
	 */
	public int getNetworkTimeout() throws SQLException
	{
		return cn.getNetworkTimeout();
	}

	/**
	 * See {@link Connection#beginRequest()}.
	 */
	public void beginRequest() throws SQLException
	{
		cn.beginRequest();
	}

	/**
	 * See {@link Connection#endRequest()}.
	 */
	public void endRequest() throws SQLException
	{
		cn.endRequest();
	}

	/**
	 * See {@link Connection#setShardingKeyIfValid(ShardingKey, ShardingKey, int)}.
	 */
	public boolean setShardingKeyIfValid (ShardingKey sharding_key, ShardingKey super_sharding_key, int timeout) throws SQLException
	{
		return cn.setShardingKeyIfValid (sharding_key, super_sharding_key, timeout);
	}

	/**
	 * See {@link Connection#setShardingKeyIfValid(ShardingKey, int)}.
	 */
	public boolean setShardingKeyIfValid (ShardingKey sharding_key, int timeout) throws SQLException
	{
		return cn.setShardingKeyIfValid (sharding_key, timeout);
	}

	/**
	 * See {@link Connection#setShardingKey(ShardingKey, ShardingKey)}.
	 */
	public void setShardingKey (ShardingKey sharding_key, ShardingKey super_sharding_key) throws SQLException
	{
		cn.setShardingKey (sharding_key, super_sharding_key);
	}

	/**
	 * See {@link Connection#setShardingKey(ShardingKey)}.
	 */
	public void setShardingKey (ShardingKey sharding_key) throws SQLException
	{
		cn.setShardingKey (sharding_key);
	}

	/**
	 * See {@link java.sql.Wrapper#unwrap(Class)}.
	 */
	public <T> T unwrap (Class<T> iface) throws SQLException
	{
		// The call is delegated as is, so this proxy never returns itself. Asking for
		// TransparentConnectionProxy gets whatever the wrapped connection answers.
		return cn.unwrap (iface);
	}

	/**
	 * See {@link java.sql.Wrapper#isWrapperFor(Class)}.
	 */
	public boolean isWrapperFor (Class<?> iface) throws SQLException
	{
		// The answer about this proxy's own type comes from the wrapped connection, not from this
		// class.
		return cn.isWrapperFor (iface);
	}

	/**
	 * Determines whether the connection has been marked as broken, either on this proxy or on a proxy that it wraps
	 * (statements mark the connection they were created on, see {@link TransparentStatementProxy#processSQLException(SQLException)}).
	 * @return Returns true if the connection should not be reused.
	 */
	public boolean isConnectionBroken()
	{
		// This flag is checked before the chain is walked, so a mark set directly on an inner
		// proxy is still seen from the outermost one.
		if (connection_broken)
			return true;
		else if (cn instanceof TransparentConnectionProxy)
			return ((TransparentConnectionProxy)cn).isConnectionBroken();
		else
			return false;
	}

	/**
	 * Marks the connection as broken (or not). The mark is passed on to a wrapped proxy, since all proxies in the chain
	 * share the one physical connection.
	 * @param connection_broken - true if the connection should not be reused.
	 */
	public void setConnectionBroken (boolean connection_broken)
	{
		// Passing false also clears the marks further down the chain, so clearing at the outer
		// proxy undoes a mark set lower down.
		this.connection_broken	= connection_broken;
		if (cn instanceof TransparentConnectionProxy)
			((TransparentConnectionProxy)cn).setConnectionBroken (connection_broken);
	}

	/**
	 * Determines whether the specified connection is a connection of the Microsoft JDBC driver. Proxies are looked
	 * through down to the driver's own connection.
	 * @param cn - The connection to check, may be null.
	 * @return Returns true if the driver's connection is a Microsoft SQL Server JDBC connection.
	 */
	public static boolean isConnectionUsingMSJDBCDriver (Connection cn)
	{
		// Reading the private cn of another instance is legal because it is the same class. A null
		// argument or a null wrapped connection ends the loop and gives false, since instanceof is
		// false for null.
		while (cn instanceof TransparentConnectionProxy)
			cn = ((TransparentConnectionProxy)cn).cn;
		// The test is against the driver's interface, not a concrete class, so any
		// ISQLServerConnection implementation counts.
		return (cn instanceof ISQLServerConnection);
	}
}
