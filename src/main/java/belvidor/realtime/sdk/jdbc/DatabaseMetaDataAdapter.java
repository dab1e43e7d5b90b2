/*
 * Wraps a driver's JDBC DatabaseMetaData object. Standard interface methods forward unchanged to
 * the wrapped object. Existence checks, the current schema, the catalog and the platform go to a
 * per-product strategy, picked once in the constructor from the lowercased product name and, for
 * SQL Server, the major version. The strategies are inner classes that run catalog queries on the
 * connection from this adapter's getConnection(), which wraps the driver connection in a
 * TransparentConnectionProxy. Their query helpers bind names as string parameters, commit after
 * reading, roll back and rethrow on SQLException, and close what they opened. When no strategy
 * matched, strategy-backed methods throw XSoftwareFailure, and isDatabaseProductSupported lets
 * callers test for that first.
 */
package belvidor.realtime.sdk.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;

import belvidor.realtime.sdk.util.XInvalidInput;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Neither field is reassigned after the constructor, so the strategy chosen at construction stays
 * in force for the object's whole life, while every inherited interface method keeps working even
 * when no strategy was found.
 */
public class DatabaseMetaDataAdapter implements DatabaseMetaData {

	/**
	 * Driver metadata object that every standard DatabaseMetaData method forwards to; the
	 * constructor guarantees it is never null.
	 */
	private DatabaseMetaData database_meta_data = null;
	/**
	 * Stays null when the product name matched none of the known products in
	 * initDatabaseMetaDataStrategy; getStrategy turns that null into an XSoftwareFailure.
	 */
	private ADatabaseMetaDataStrategy database_meta_data_strategy = null;

	/**
	 * Rejects null with XInvalidInput before touching the driver; any SQLException raised while
	 * reading the product name, major version or connection during strategy selection propagates
	 * out of the constructor.
	 */
	public DatabaseMetaDataAdapter(DatabaseMetaData database_meta_data) throws SQLException {
		if (database_meta_data == null) {
			throw new XInvalidInput("The DatabaseMetaData must not be null.");
		}
		// Must be assigned before initDatabaseMetaDataStrategy runs, because that method reads the
		// product name and version through this field.
		this.database_meta_data = database_meta_data;
		initDatabaseMetaDataStrategy();
	}

	/**
	 * Single gate for all strategy-backed methods: it returns the strategy chosen at construction,
	 * or throws XSoftwareFailure naming the product when none was chosen, so callers never receive
	 * null.
	 */
	protected ADatabaseMetaDataStrategy getStrategy() {
		if (database_meta_data_strategy == null) {
			// The try exists only because getDatabaseProductName declares SQLException; the
			// intended outcome of this branch is always an XSoftwareFailure.
			try {
				throw new XSoftwareFailure(String.format("The database '%s' is not supported.", database_meta_data.getDatabaseProductName()));
			} catch (SQLException e) {
				// If reading the product name itself fails, the message falls back to the fixed
				// word 'unknown' instead of the product name.
				throw new XSoftwareFailure("The database 'unknown' is not supported.");
			}
		}
		return database_meta_data_strategy;
	}
	
	/**
	 * Reads the field directly, so unlike getStrategy it never throws; callers can use it to avoid
	 * the XSoftwareFailure that strategy-backed methods raise for an unrecognised product.
	 */
	public boolean isDatabaseProductSupported(){
		return database_meta_data_strategy!=null;
	}
	
	@Override
	public boolean allProceduresAreCallable() throws SQLException {
		return database_meta_data.allProceduresAreCallable();
	}

	@Override
	public boolean allTablesAreSelectable() throws SQLException {
		return database_meta_data.allTablesAreSelectable();
	}

	@Override
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		return database_meta_data.dataDefinitionCausesTransactionCommit();
	}

	@Override
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		return database_meta_data.dataDefinitionIgnoredInTransactions();
	}

	/**
	 * The int type is a ResultSet type constant and is passed through unchecked, as in the other
	 * visibility and detection methods below.
	 */
	@Override
	public boolean deletesAreDetected(int type) throws SQLException {
		return database_meta_data.deletesAreDetected(type);
	}

	/**
	 * Arguments are table first, then column; each strategy orders its bind parameters to match
	 * its own SQL, so the order here does not have to follow the catalog query.
	 */
	public boolean doesColumnExist(String table_name, String column_name) throws SQLException {
		return getStrategy().doesColumnExist(table_name, column_name);
	}

	/**
	 * The SQL Server and both DB2 strategies report true for either a constraint or an index of
	 * that name, running the index query only after the constraint query finds nothing; the Oracle
	 * strategy checks constraints only.
	 */
	public boolean doesContraintExist(String constraint_name) throws SQLException {
		return getStrategy().doesContraintExist(constraint_name);
	}

	/**
	 * The DB2 LUW strategy counts a function of any language here, while the SQL and Java variants
	 * below add a language filter; the other strategies have no language distinction.
	 */
	public boolean doesFunctionExist(String function_name) throws SQLException {
		return getStrategy().doesFunctionExist(function_name);
	}

	/**
	 * The SQL Server, DB2/400 and Oracle strategies treat this as identical to doesFunctionExist;
	 * only DB2 LUW filters on LANGUAGE = 'SQL'.
	 */
	public boolean doesSQLFunctionExist(String function_name) throws SQLException {
		return getStrategy().doesSQLFunctionExist(function_name);
	}

	/**
	 * Delegates to the strategy's doesJavaFunctionExist; only the DB2 LUW strategy runs a query,
	 * and every other strategy returns false without touching the database.
	 */
	public boolean doesJavaFunctionsExist(String function_name) throws SQLException {
		return getStrategy().doesJavaFunctionExist(function_name);
	}

	@Override
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		return database_meta_data.doesMaxRowSizeIncludeBlobs();
	}

	/**
	 * Only the Oracle strategy queries for packages, restricted to the current schema; the SQL
	 * Server and DB2 strategies return false without a query.
	 */
	public boolean doesPackageExist(String package_name) throws SQLException {
		return getStrategy().doesPackageExist(package_name);
	}

	/**
	 * For DB2 LUW this is the OR of the SQL and Java procedure checks, so procedures in any other
	 * language are not counted; the other strategies run one catalog query.
	 */
	public boolean doesProcedureExist(String procedure_name) throws SQLException {
		return getStrategy().doesProcedureExist(procedure_name);
	}

	/**
	 * The SQL Server, DB2/400 and Oracle strategies alias this to doesProcedureExist; only DB2 LUW
	 * filters on LANGUAGE = 'SQL'.
	 */
	public boolean doesSQLProcedureExist(String procedure_name) throws SQLException {
		return getStrategy().doesSQLProcedureExist(procedure_name);
	}

	/**
	 * Only the DB2 LUW strategy queries for Java procedures; every other strategy returns false.
	 */
	public boolean doesJavaProcedureExist(String procedure_name) throws SQLException {
		return getStrategy().doesJavaProcedureExist(procedure_name);
	}

	/**
	 * Short-circuits: the procedure check runs only when the function check returned false. On DB2
	 * LUW a miss can therefore cost three catalog queries, one for functions and two for SQL and
	 * Java procedures, each committed separately.
	 */
	public boolean doesRoutineExist(String routine_name) throws SQLException {
		return doesFunctionExist(routine_name) || doesProcedureExist(routine_name);
	}

	/**
	 * Only the Oracle strategy queries sequences, filtered to the current schema; the others
	 * return false.
	 */
	public boolean doesSequenceExist(String sequence_name) throws SQLException {
		return getStrategy().doesSequenceExist(sequence_name);
	}

	/**
	 * Only the Oracle strategy queries, and it reads USER_SYNONYMS, so only synonyms owned by the
	 * connected user are found; the others return false.
	 */
	public boolean doesSynonymExist(String synonym_name) throws SQLException {
		return getStrategy().doesSynonymExist(synonym_name);
	}

	/**
	 * The SQL Server and DB2/400 strategies filter on an object or table type so views do not
	 * count as tables; DB2 LUW reads SYSCAT.TABLES without a type filter.
	 */
	public boolean doesTableExist(String table_name) throws SQLException {
		return getStrategy().doesTableExist(table_name);
	}

	/**
	 * Every strategy runs a catalog query; the DB2 and Oracle ones restrict it to the current
	 * schema and uppercase the name first.
	 */
	public boolean doesTriggerExist(String trigger_name) throws SQLException {
		return getStrategy().doesTriggerExist(trigger_name);
	}

	/**
	 * DB2/400 reads views from the same catalog table as tables, distinguished only by TABLE_TYPE;
	 * Oracle and SQL Server use their object catalogs.
	 */
	public boolean doesViewExist(String view_name) throws SQLException {
		return getStrategy().doesViewExist(view_name);
	}

	@Override
	public boolean generatedKeyAlwaysReturned() throws SQLException {
		return database_meta_data.generatedKeyAlwaysReturned();
	}

	@Override
	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
		return database_meta_data.getAttributes(catalog, schemaPattern, typeNamePattern, attributeNamePattern);
	}

	@Override
	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
		return database_meta_data.getBestRowIdentifier(catalog, schema, table, scope, nullable);
	}

	/**
	 * Not part of the interface: the base strategy returns the strategy connection's
	 * Connection.getCatalog, while DB2 LUW overrides it with a CURRENT SERVER query.
	 */
	public String getCatalog() throws SQLException {
		return getStrategy().getCatalog();
	}

	@Override
	public String getCatalogSeparator() throws SQLException {
		return database_meta_data.getCatalogSeparator();
	}

	@Override
	public String getCatalogTerm() throws SQLException {
		return database_meta_data.getCatalogTerm();
	}

	@Override
	public ResultSet getCatalogs() throws SQLException {
		return database_meta_data.getCatalogs();
	}

	@Override
	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
		return database_meta_data.getColumnPrivileges(catalog, schema, table, columnNamePattern);
	}

	@Override
	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
			throws SQLException {
		return database_meta_data.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
	}

	/**
	 * Wraps the driver connection unless it is already a TransparentConnectionProxy, so an
	 * already-wrapped connection is not wrapped twice; otherwise a fresh proxy is created on each
	 * call.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		Connection cn = database_meta_data.getConnection();
		if (cn instanceof TransparentConnectionProxy) {
			return cn;
		}
		return new TransparentConnectionProxy(cn);
	}

	@Override
	public ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable, String foreignCatalog,
			String foreignSchema, String foreignTable) throws SQLException {
		return database_meta_data.getCrossReference(primaryCatalog, primarySchema, primaryTable, foreignCatalog, foreignSchema, foreignTable);
	}

	/**
	 * Each strategy reads the schema with its own server query; the result is null when that query
	 * returns no row.
	 */
	public String getCurrentSchema() throws SQLException {
		return getStrategy().getCurrentSchema();
	}

	@Override
	public int getDatabaseMajorVersion() throws SQLException {
		return database_meta_data.getDatabaseMajorVersion();
	}

	@Override
	public int getDatabaseMinorVersion() throws SQLException {
		return database_meta_data.getDatabaseMinorVersion();
	}
	
	/**
	 * Each strategy returns a fixed constant, so for example both SQL Server strategies report
	 * SQL_SERVER regardless of the version that selected them.
	 */
	public JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException {
		return getStrategy().getDatabasePlatform();
	}

	@Override
	public String getDatabaseProductName() throws SQLException {
		return database_meta_data.getDatabaseProductName();
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		return database_meta_data.getDatabaseProductVersion();
	}

	@Override
	public int getDefaultTransactionIsolation() throws SQLException {
		return database_meta_data.getDefaultTransactionIsolation();
	}

	/**
	 * These two driver version methods declare no SQLException in the interface, so they forward
	 * without a throws clause.
	 */
	@Override
	public int getDriverMajorVersion() {
		return database_meta_data.getDriverMajorVersion();
	}

	@Override
	public int getDriverMinorVersion() {
		return database_meta_data.getDriverMinorVersion();
	}

	@Override
	public String getDriverName() throws SQLException {
		return database_meta_data.getDriverName();
	}

	@Override
	public String getDriverVersion() throws SQLException {
		return database_meta_data.getDriverVersion();
	}

	@Override
	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
		return database_meta_data.getExportedKeys(catalog, schema, table);
	}

	@Override
	public String getExtraNameCharacters() throws SQLException {
		return database_meta_data.getExtraNameCharacters();
	}

	@Override
	public String getIdentifierQuoteString() throws SQLException {
		return database_meta_data.getIdentifierQuoteString();
	}

	@Override
	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
		return database_meta_data.getImportedKeys(catalog, schema, table);
	}

	@Override
	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
		return database_meta_data.getIndexInfo(catalog, schema, table, unique, approximate);
	}

	@Override
	public int getJDBCMajorVersion() throws SQLException {
		return database_meta_data.getJDBCMajorVersion();
	}

	@Override
	public int getJDBCMinorVersion() throws SQLException {
		return database_meta_data.getJDBCMinorVersion();
	}

	@Override
	public int getMaxBinaryLiteralLength() throws SQLException {
		return database_meta_data.getMaxBinaryLiteralLength();
	}

	@Override
	public int getMaxCatalogNameLength() throws SQLException {
		return database_meta_data.getMaxCatalogNameLength();
	}

	@Override
	public int getMaxCharLiteralLength() throws SQLException {
		return database_meta_data.getMaxCharLiteralLength();
	}

	@Override
	public int getMaxColumnNameLength() throws SQLException {
		return database_meta_data.getMaxColumnNameLength();
	}

	@Override
	public int getMaxColumnsInGroupBy() throws SQLException {
		return database_meta_data.getMaxColumnsInGroupBy();
	}

	@Override
	public int getMaxColumnsInIndex() throws SQLException {
		return database_meta_data.getMaxColumnsInIndex();
	}

	@Override
	public int getMaxColumnsInOrderBy() throws SQLException {
		return database_meta_data.getMaxColumnsInOrderBy();
	}

	@Override
	public int getMaxColumnsInSelect() throws SQLException {
		return database_meta_data.getMaxColumnsInSelect();
	}

	@Override
	public int getMaxColumnsInTable() throws SQLException {
		return database_meta_data.getMaxColumnsInTable();
	}

	@Override
	public int getMaxConnections() throws SQLException {
		return database_meta_data.getMaxConnections();
	}

	@Override
	public int getMaxCursorNameLength() throws SQLException {
		return database_meta_data.getMaxCursorNameLength();
	}

	@Override
	public int getMaxIndexLength() throws SQLException {
		return database_meta_data.getMaxIndexLength();
	}

	@Override
	public int getMaxProcedureNameLength() throws SQLException {
		return database_meta_data.getMaxProcedureNameLength();
	}

	@Override
	public int getMaxRowSize() throws SQLException {
		return database_meta_data.getMaxRowSize();
	}

	@Override
	public int getMaxSchemaNameLength() throws SQLException {
		return database_meta_data.getMaxSchemaNameLength();
	}

	@Override
	public int getMaxStatementLength() throws SQLException {
		return database_meta_data.getMaxStatementLength();
	}

	@Override
	public int getMaxStatements() throws SQLException {
		return database_meta_data.getMaxStatements();
	}

	@Override
	public int getMaxTableNameLength() throws SQLException {
		return database_meta_data.getMaxTableNameLength();
	}

	@Override
	public int getMaxTablesInSelect() throws SQLException {
		return database_meta_data.getMaxTablesInSelect();
	}

	@Override
	public int getMaxUserNameLength() throws SQLException {
		return database_meta_data.getMaxUserNameLength();
	}

	@Override
	public String getNumericFunctions() throws SQLException {
		return database_meta_data.getNumericFunctions();
	}

	@Override
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		return database_meta_data.getPrimaryKeys(catalog, schema, table);
	}

	@Override
	public ResultSet getProcedureColumns(String catalog, String schema_pattern, String procedure_name_pattern, String column_name_pattern)
			throws SQLException {
		return database_meta_data.getProcedureColumns(catalog, schema_pattern, procedure_name_pattern, column_name_pattern);
	}

	@Override
	public String getProcedureTerm() throws SQLException {
		return database_meta_data.getProcedureTerm();
	}

	@Override
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
		return database_meta_data.getProcedures(catalog, schemaPattern, procedureNamePattern);
	}

	@Override
	public ResultSet getPseudoColumns(String catalog, String schema_pattern, String table_name_pattern, String column_name_pattern)
			throws SQLException {
		return database_meta_data.getPseudoColumns(catalog, schema_pattern, table_name_pattern, column_name_pattern);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		return database_meta_data.getResultSetHoldability();
	}

	@Override
	public String getSQLKeywords() throws SQLException {
		return database_meta_data.getSQLKeywords();
	}

	@Override
	public int getSQLStateType() throws SQLException {
		return database_meta_data.getSQLStateType();
	}

	@Override
	public String getSchemaTerm() throws SQLException {
		return database_meta_data.getSchemaTerm();
	}

	@Override
	public ResultSet getSchemas() throws SQLException {
		return database_meta_data.getSchemas();
	}

	@Override
	public String getSearchStringEscape() throws SQLException {
		return database_meta_data.getSearchStringEscape();
	}

	@Override
	public String getStringFunctions() throws SQLException {
		return database_meta_data.getStringFunctions();
	}

	@Override
	public ResultSet getSuperTables(String catalog, String schema_pattern, String table_name_pattern) throws SQLException {
		return database_meta_data.getSuperTables(catalog, schema_pattern, table_name_pattern);
	}

	@Override
	public ResultSet getSuperTypes(String catalog, String schema_pattern, String table_name_pattern) throws SQLException {
		return database_meta_data.getSuperTypes(catalog, schema_pattern, table_name_pattern);
	}

	@Override
	public String getSystemFunctions() throws SQLException {
		return database_meta_data.getSystemFunctions();
	}

	@Override
	public ResultSet getTablePrivileges(String catalog, String schema_pattern, String table_name_pattern) throws SQLException {
		return database_meta_data.getTablePrivileges(catalog, schema_pattern, table_name_pattern);
	}

	@Override
	public ResultSet getTableTypes() throws SQLException {
		return database_meta_data.getTableTypes();
	}

	@Override
	public ResultSet getTables(String catalog, String schema_pattern, String table_name_pattern, String[] types) throws SQLException {
		return database_meta_data.getTables(catalog, schema_pattern, table_name_pattern, types);
	}

	@Override
	public String getTimeDateFunctions() throws SQLException {
		return database_meta_data.getTimeDateFunctions();
	}

	@Override
	public ResultSet getTypeInfo() throws SQLException {
		return database_meta_data.getTypeInfo();
	}

	@Override
	public ResultSet getUDTs(String catalog, String schema_pattern, String type_name_pattern, int[] types) throws SQLException {
		return database_meta_data.getUDTs(catalog, schema_pattern, type_name_pattern, types);
	}

	@Override
	public String getURL() throws SQLException {
		return database_meta_data.getURL();
	}

	@Override
	public String getUserName() throws SQLException {
		return database_meta_data.getUserName();
	}

	@Override
	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
		return database_meta_data.getVersionColumns(catalog, schema, table);
	}

	@Override
	public boolean insertsAreDetected(int type) throws SQLException {
		return database_meta_data.insertsAreDetected(type);
	}

	@Override
	public boolean isCatalogAtStart() throws SQLException {
		return database_meta_data.isCatalogAtStart();
	}

	@Override
	public boolean isReadOnly() throws SQLException {
		return database_meta_data.isReadOnly();
	}

	@Override
	public boolean locatorsUpdateCopy() throws SQLException {
		return database_meta_data.locatorsUpdateCopy();
	}

	@Override
	public boolean nullPlusNonNullIsNull() throws SQLException {
		return database_meta_data.nullPlusNonNullIsNull();
	}

	@Override
	public boolean nullsAreSortedAtEnd() throws SQLException {
		return database_meta_data.nullsAreSortedAtEnd();
	}

	@Override
	public boolean nullsAreSortedAtStart() throws SQLException {
		return database_meta_data.nullsAreSortedAtStart();
	}

	@Override
	public boolean nullsAreSortedHigh() throws SQLException {
		return database_meta_data.nullsAreSortedHigh();
	}

	@Override
	public boolean nullsAreSortedLow() throws SQLException {
		return database_meta_data.nullsAreSortedLow();
	}

	@Override
	public boolean othersDeletesAreVisible(int type) throws SQLException {
		return database_meta_data.othersDeletesAreVisible(type);
	}

	@Override
	public boolean othersInsertsAreVisible(int type) throws SQLException {
		return database_meta_data.othersInsertsAreVisible(type);
	}

	@Override
	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		return database_meta_data.othersUpdatesAreVisible(type);
	}

	@Override
	public boolean ownDeletesAreVisible(int type) throws SQLException {
		return database_meta_data.ownDeletesAreVisible(type);
	}

	@Override
	public boolean ownInsertsAreVisible(int type) throws SQLException {
		return database_meta_data.ownInsertsAreVisible(type);
	}

	@Override
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		return database_meta_data.ownUpdatesAreVisible(type);
	}

	@Override
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		return database_meta_data.storesLowerCaseIdentifiers();
	}

	@Override
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		return database_meta_data.storesLowerCaseQuotedIdentifiers();
	}

	@Override
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		return database_meta_data.storesMixedCaseIdentifiers();
	}

	@Override
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		return database_meta_data.storesMixedCaseQuotedIdentifiers();
	}

	@Override
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		return database_meta_data.storesUpperCaseIdentifiers();
	}

	@Override
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		return database_meta_data.storesUpperCaseQuotedIdentifiers();
	}

	@Override
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		return database_meta_data.supportsANSI92EntryLevelSQL();
	}

	@Override
	public boolean supportsANSI92FullSQL() throws SQLException {
		return database_meta_data.supportsANSI92FullSQL();
	}

	@Override
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		return database_meta_data.supportsANSI92IntermediateSQL();
	}

	@Override
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		return database_meta_data.supportsAlterTableWithAddColumn();
	}

	@Override
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		return database_meta_data.supportsAlterTableWithDropColumn();
	}

	@Override
	public boolean supportsBatchUpdates() throws SQLException {
		return database_meta_data.supportsBatchUpdates();
	}

	@Override
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		return database_meta_data.supportsCatalogsInDataManipulation();
	}

	@Override
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		return database_meta_data.supportsCatalogsInIndexDefinitions();
	}

	@Override
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		return database_meta_data.supportsCatalogsInPrivilegeDefinitions();
	}

	@Override
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		return database_meta_data.supportsCatalogsInProcedureCalls();
	}

	@Override
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		return database_meta_data.supportsCatalogsInTableDefinitions();
	}

	@Override
	public boolean supportsColumnAliasing() throws SQLException {
		return database_meta_data.supportsColumnAliasing();
	}

	@Override
	public boolean supportsConvert() throws SQLException {
		return database_meta_data.supportsConvert();
	}

	@Override
	public boolean supportsConvert(int fromType, int toType) throws SQLException {
		return database_meta_data.supportsConvert(fromType, toType);
	}

	@Override
	public boolean supportsCoreSQLGrammar() throws SQLException {
		return database_meta_data.supportsCoreSQLGrammar();
	}

	@Override
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		return database_meta_data.supportsCorrelatedSubqueries();
	}

	@Override
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		return database_meta_data.supportsDataDefinitionAndDataManipulationTransactions();
	}

	@Override
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		return database_meta_data.supportsDataManipulationTransactionsOnly();
	}

	@Override
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		return database_meta_data.supportsDifferentTableCorrelationNames();
	}

	@Override
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		return database_meta_data.supportsExpressionsInOrderBy();
	}

	@Override
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		return database_meta_data.supportsExtendedSQLGrammar();
	}

	@Override
	public boolean supportsFullOuterJoins() throws SQLException {
		return database_meta_data.supportsFullOuterJoins();
	}

	@Override
	public boolean supportsGetGeneratedKeys() throws SQLException {
		return database_meta_data.supportsGetGeneratedKeys();
	}

	@Override
	public boolean supportsGroupBy() throws SQLException {
		return database_meta_data.supportsGroupBy();
	}

	@Override
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		return database_meta_data.supportsGroupByBeyondSelect();
	}

	@Override
	public boolean supportsGroupByUnrelated() throws SQLException {
		return database_meta_data.supportsGroupByUnrelated();
	}

	@Override
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		return database_meta_data.supportsIntegrityEnhancementFacility();
	}

	@Override
	public boolean supportsLikeEscapeClause() throws SQLException {
		return database_meta_data.supportsLikeEscapeClause();
	}

	@Override
	public boolean supportsLimitedOuterJoins() throws SQLException {
		return database_meta_data.supportsLimitedOuterJoins();
	}

	@Override
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		return database_meta_data.supportsMinimumSQLGrammar();
	}

	@Override
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		return database_meta_data.supportsMixedCaseIdentifiers();
	}

	@Override
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		return database_meta_data.supportsMixedCaseQuotedIdentifiers();
	}

	@Override
	public boolean supportsMultipleOpenResults() throws SQLException {
		return database_meta_data.supportsMultipleOpenResults();
	}

	@Override
	public boolean supportsMultipleResultSets() throws SQLException {
		return database_meta_data.supportsMultipleResultSets();
	}

	@Override
	public boolean supportsMultipleTransactions() throws SQLException {
		return database_meta_data.supportsMultipleTransactions();
	}

	@Override
	public boolean supportsNamedParameters() throws SQLException {
		return database_meta_data.supportsNamedParameters();
	}

	@Override
	public boolean supportsNonNullableColumns() throws SQLException {
		return database_meta_data.supportsNonNullableColumns();
	}

	@Override
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		return database_meta_data.supportsOpenCursorsAcrossCommit();
	}

	@Override
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		return database_meta_data.supportsOpenCursorsAcrossRollback();
	}

	@Override
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		return database_meta_data.supportsOpenStatementsAcrossCommit();
	}

	@Override
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		return database_meta_data.supportsOpenStatementsAcrossRollback();
	}

	@Override
	public boolean supportsOrderByUnrelated() throws SQLException {
		return database_meta_data.supportsOrderByUnrelated();
	}

	@Override
	public boolean supportsOuterJoins() throws SQLException {
		return database_meta_data.supportsOuterJoins();
	}

	@Override
	public boolean supportsPositionedDelete() throws SQLException {
		return database_meta_data.supportsPositionedDelete();
	}

	@Override
	public boolean supportsPositionedUpdate() throws SQLException {
		return database_meta_data.supportsPositionedUpdate();
	}

	@Override
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		return database_meta_data.supportsResultSetConcurrency(type, concurrency);
	}

	@Override
	public boolean supportsResultSetHoldability(int holdability) throws SQLException {
		return database_meta_data.supportsResultSetHoldability(holdability);
	}

	@Override
	public boolean supportsResultSetType(int type) throws SQLException {
		return database_meta_data.supportsResultSetType(type);
	}

	@Override
	public boolean supportsSavepoints() throws SQLException {
		return database_meta_data.supportsSavepoints();
	}

	@Override
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		return database_meta_data.supportsSchemasInDataManipulation();
	}

	@Override
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		return database_meta_data.supportsSchemasInIndexDefinitions();
	}

	@Override
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		return database_meta_data.supportsSchemasInPrivilegeDefinitions();
	}

	@Override
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		return database_meta_data.supportsSchemasInProcedureCalls();
	}

	@Override
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		return database_meta_data.supportsSchemasInTableDefinitions();
	}

	@Override
	public boolean supportsSelectForUpdate() throws SQLException {
		return database_meta_data.supportsSelectForUpdate();
	}

	@Override
	public boolean supportsStatementPooling() throws SQLException {
		return database_meta_data.supportsStatementPooling();
	}

	@Override
	public boolean supportsStoredProcedures() throws SQLException {
		return database_meta_data.supportsStoredProcedures();
	}

	@Override
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		return database_meta_data.supportsSubqueriesInComparisons();
	}

	@Override
	public boolean supportsSubqueriesInExists() throws SQLException {
		return database_meta_data.supportsSubqueriesInExists();
	}

	@Override
	public boolean supportsSubqueriesInIns() throws SQLException {
		return database_meta_data.supportsSubqueriesInIns();
	}

	@Override
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		return database_meta_data.supportsSubqueriesInQuantifieds();
	}

	@Override
	public boolean supportsTableCorrelationNames() throws SQLException {
		return database_meta_data.supportsTableCorrelationNames();
	}

	@Override
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		return database_meta_data.supportsTransactionIsolationLevel(level);
	}

	@Override
	public boolean supportsTransactions() throws SQLException {
		return database_meta_data.supportsTransactions();
	}

	@Override
	public boolean supportsUnion() throws SQLException {
		return database_meta_data.supportsUnion();
	}

	@Override
	public boolean supportsUnionAll() throws SQLException {
		return database_meta_data.supportsUnionAll();
	}

	@Override
	public boolean updatesAreDetected(int type) throws SQLException {
		return database_meta_data.updatesAreDetected(type);
	}

	@Override
	public boolean usesLocalFilePerTable() throws SQLException {
		return database_meta_data.usesLocalFilePerTable();
	}

	@Override
	public boolean usesLocalFiles() throws SQLException {
		return database_meta_data.usesLocalFiles();
	}

	/**
	 * Both wrapper methods answer for the driver's metadata object, not for this adapter, because
	 * they forward directly.
	 */
	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return database_meta_data.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return database_meta_data.isWrapperFor(iface);
	}

	@Override
	public RowIdLifetime getRowIdLifetime() throws SQLException {
		return database_meta_data.getRowIdLifetime();
	}

	@Override
	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
		return database_meta_data.getSchemas(catalog, schemaPattern);
	}

	@Override
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
		return database_meta_data.supportsStoredFunctionsUsingCallSyntax();
	}

	@Override
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
		return database_meta_data.autoCommitFailureClosesAllResultSets();
	}

	@Override
	public ResultSet getClientInfoProperties() throws SQLException {
		return database_meta_data.getClientInfoProperties();
	}

	@Override
	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
		return database_meta_data.getFunctions(catalog, schemaPattern, functionNamePattern);
	}

	@Override
	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
			throws SQLException {
		return database_meta_data.getFunctionColumns(catalog, schemaPattern, functionNamePattern, columnNamePattern);
	}
	
	/**
	 * Checks the lowercased product name in a fixed order: "sql server" first, then "db2", then
	 * "oracle"; the first substring found decides, and if none is found the strategy stays null.
	 */
	protected void initDatabaseMetaDataStrategy() throws SQLException{
		// Lowercasing makes the match case-insensitive; for example, a product name of "Microsoft
		// SQL Server" becomes "microsoft sql server", which contains "sql server".
		String database_product_name = getDatabaseProductName().toLowerCase();
		if (database_product_name.indexOf("sql server") != -1) {
			int database_product_version = getDatabaseMajorVersion();
			// Major version 9 or higher picks the SQLServer2005 strategy; for example, 8 falls to
			// the else branch and picks SQLServer2000, which differs only in how it reads the
			// current schema.
			if (database_product_version >= 9) {
				// getConnection() here is the adapter's own method, so every strategy receives the
				// proxied connection rather than the raw driver connection.
				database_meta_data_strategy = new SQLServer2005DatabaseMetaDataStrategy(getConnection());
			} else {
				database_meta_data_strategy = new SQLServer2000DatabaseMetaDataStrategy(getConnection());
			}
		} else if (database_product_name.indexOf("db2") != -1) {
			// Checked only inside the db2 branch, so a name must contain both "db2" and "as/400"
			// to pick the DB2/400 strategy; any other db2 name gets the LUW strategy.
			if (database_product_name.indexOf("as/400") != -1) {
				database_meta_data_strategy = new DB2400DatabaseMetaDataStrategy(getConnection());
			} else {
				database_meta_data_strategy = new DB2LUWDatabaseMetaDataStrategy(getConnection());
			}
		} else if (database_product_name.indexOf("oracle") != -1) {
			// No else follows, so any other product leaves the field null and strategy-backed
			// calls fail later in getStrategy, not here.
			database_meta_data_strategy = new OracleDatabaseMetaDataStrategy(getConnection());
		}
	}

  /**
   * Non-static inner class, so each strategy also holds a reference to its enclosing adapter.
   * Subclasses supply the per-product catalog queries, and all of them use the exists and close
   * helpers defined here.
   */
  protected abstract class ADatabaseMetaDataStrategy {
	/**
	 * Connection given at construction, in practice the proxy returned by the adapter's
	 * getConnection; every query in the strategy runs on it.
	 */
	private Connection cn = null;
	
	public ADatabaseMetaDataStrategy(Connection cn){
		this.cn = cn;
	}
	
	public abstract boolean doesColumnExist(String table_name, String column_name) throws SQLException;

	public abstract boolean doesContraintExist(String constraint_name) throws SQLException;

	public abstract boolean doesFunctionExist(String function_name) throws SQLException;

	public abstract boolean doesSQLFunctionExist(String function_name) throws SQLException;

	public abstract boolean doesJavaFunctionExist(String function_name) throws SQLException;

	public abstract boolean doesPackageExist(String package_name) throws SQLException;

	public abstract boolean doesProcedureExist(String procedure_name) throws SQLException;

	public abstract boolean doesSQLProcedureExist(String procedure_name) throws SQLException;

	public abstract boolean doesJavaProcedureExist(String procedure_name) throws SQLException;

	public abstract boolean doesSequenceExist(String sequence_name) throws SQLException;

	public abstract boolean doesSynonymExist(String synonym_name) throws SQLException;

	public abstract boolean doesTableExist(String table_name) throws SQLException;

	public abstract boolean doesTriggerExist(String trigger_name) throws SQLException;

	public abstract boolean doesViewExist(String view_name) throws SQLException;

	public abstract String getCurrentSchema() throws SQLException;
	
	/**
	 * Default catalog lookup that asks the stored connection; DB2 LUW replaces it with a server
	 * query.
	 */
	public String getCatalog() throws SQLException {
		return getConnection().getCatalog();
	}
	
	public abstract JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException;
	
	/**
	 * Inside strategy code, an unqualified getConnection() resolves to this method rather than the
	 * adapter's, so queries reuse the stored connection instead of creating a new proxy.
	 */
	protected Connection getConnection(){
		return cn;
	}

	@Deprecated
	protected final boolean exists(String sql) throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		boolean exists = false;
		try {
			cn = getConnection();
			stmt = cn.createStatement();
			rs = stmt.executeQuery(sql);
			// The catalog queries select the constant 1, so only whether at least one row exists
			// matters; zero rows yields false.
			exists = rs.next();
			// Ends the read with a commit on the shared connection, so a successful check also
			// commits whatever else is pending on that connection.
			cn.commit();
		} catch (SQLException e) {
			if (cn != null) {
				// Rolls back before rethrowing; if the rollback itself throws, that exception
				// replaces the original one.
				cn.rollback();
			}
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
		}

		return exists;
	}

	/**
	 * Closes the result set and then the statement, either of which may be null. The nested
	 * finally closes the statement even if closing the result set throws.
	 */
	protected final void close(ResultSet rs, Statement stmt) throws SQLException {
		try {
			if (rs != null) {
				rs.close();
			}
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	/**
	 * Shared by every concrete strategy's existence checks: it prepares the SQL, binds each string
	 * in order, reports whether any row came back, and commits or rolls back like the other
	 * helper.
	 */
	protected final boolean exists(String sql_str, String... params) throws SQLException {
		Connection cn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		boolean exists = false;
		try {
			cn = getConnection();
			stmt = cn.prepareStatement(sql_str);
			// JDBC parameter indexes start at 1, so params[0] binds the first placeholder; for
			// example, {"ORDERS", "ID"} binds "ORDERS" to 1 and "ID" to 2. The count must match
			// the placeholders or the driver rejects the query.
			int i = 1;
			for (String param : params) {
				stmt.setString(i++, param);
			}
			rs = stmt.executeQuery();
			exists = rs.next();
			// Commits only after rs.next() has been read, so the answer is fixed before the
			// transaction ends.
			cn.commit();
		} catch (SQLException e) {
			if (cn != null) {
				cn.rollback();
			}
			throw e;
		} finally {
			// The helper's nested finally closes the statement even if closing the result set
			// throws.
			close(rs, stmt);
		}

		return exists;
	}
  }
  
  /**
   * Queries the sysobjects-family catalog with names passed unchanged, not uppercased, and with no
   * owner or schema filter, so an object of that name under any owner counts. Both
   * version-specific strategies inherit all of these checks.
   */
  protected class SQLServerDatabaseMetaDataStrategy extends ADatabaseMetaDataStrategy{
	  
	  public SQLServerDatabaseMetaDataStrategy(Connection cn){
		  super(cn);
	  }
	  
	@Override
	public boolean doesColumnExist(String table_name, String column_name) throws SQLException {
		// Joins columns to their owning object by id and excludes objects of type 'P'; the bind
		// order is table then column, matching the two placeholders.
		String sql_str = "SELECT 1 FROM syscolumns, sysobjects WHERE sysobjects.id = syscolumns.id AND sysobjects.name = ? AND syscolumns.name = ? AND sysobjects.type <> 'P'";
		String[] params = { table_name, column_name };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesContraintExist(String constraint_name) throws SQLException {
		// SQL Server constraints
		String sql_str = "SELECT 1 FROM sysobjects WHERE name = ? AND (type = 'C' OR type = 'D' OR type = 'F' or type = 'K')";
		String[] params = { constraint_name };
		// Two-step check: the same single-name parameter array is reused, and sysindexes is
		// consulted only when the constraint query finds nothing.
		boolean constraint_exists = exists(sql_str, params);
		if (constraint_exists) {
			return true;
		}
		sql_str = "SELECT 1 FROM sysindexes WHERE name = ?";
		return exists(sql_str, params);
	}

	@Override
	public boolean doesFunctionExist(String function_name) throws SQLException {
		// Any of the three listed function type codes counts as a function.
		String sql_str = "SELECT 1 FROM sysobjects WHERE name = ? AND ((type = 'FN') OR (type = 'TF') OR (type = 'IF'))";
		String[] params = { function_name };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSQLFunctionExist(String function_name) throws SQLException {
		// Every function counts as a SQL function here, since this strategy has no language
		// filter.
		return doesFunctionExist(function_name);
	}

	@Override
	public boolean doesJavaFunctionExist(String function_name) throws SQLException {
		// Always false without a query, so doesJavaFunctionsExist on this strategy never reaches
		// the database.
		return false;
	}

	@Override
	public boolean doesPackageExist(String package_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesProcedureExist(String procedure_name) throws SQLException {
		// A single type code covers procedures, so doesSQLProcedureExist and doesRoutineExist rely
		// on this same query.
		String sql_str = "SELECT 1 FROM sysobjects WHERE name = ? AND type = 'P'";
		String[] params = { procedure_name };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSQLProcedureExist(String procedure_name) throws SQLException {
		return doesProcedureExist(procedure_name);
	}

	@Override
	public boolean doesJavaProcedureExist(String procedure_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesSequenceExist(String sequence_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesSynonymExist(String synonym_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesTableExist(String table_name) throws SQLException {
		// Filters on one object type code, so views and other objects with the same name do not
		// count as tables.
		String sql_str = "SELECT 1 FROM sysobjects WHERE name = ? AND type = 'U'";
		String[] params = { table_name };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesTriggerExist(String trigger_name) throws SQLException {
		String sql_str = "SELECT 1 FROM sysobjects WHERE name = ? AND type = 'TR'";
		String[] params = { trigger_name };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesViewExist(String view_name) throws SQLException {
		String sql_str = "SELECT 1 FROM sysobjects WHERE name = ? AND type = 'V'";
		String[] params = { view_name };
		return exists(sql_str, params);
	}

	/**
	 * Reads the default schema with SCHEMA_NAME(); returns null if the query yields no row, and
	 * commits or rolls back like the exists helper.
	 */
	@Override
	public String getCurrentSchema() throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String current_schema = null;
		try {
			cn = getConnection();
			stmt = cn.createStatement();
			rs = stmt.executeQuery("SELECT SCHEMA_NAME()");
			if (rs.next()) {
				current_schema = rs.getString(1);
			}
			cn.commit();
			return current_schema;
		} catch (SQLException e) {
			if (cn != null) {
				cn.rollback();
			}
			throw e;
		} finally {
			close(rs, stmt);
		}
	}
	
	@Override
	public JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException{
		return JdbcManager.DatabasePlatform.SQL_SERVER;
	}

  }
  
  /**
   * Differs from its parent only in getCurrentSchema, which reads USER_NAME() instead of
   * SCHEMA_NAME(); every existence check is inherited unchanged.
   */
  protected class SQLServer2000DatabaseMetaDataStrategy extends SQLServerDatabaseMetaDataStrategy{
	  public SQLServer2000DatabaseMetaDataStrategy(Connection cn){
		  super(cn);
	  }
	  
	  @Override
	public String getCurrentSchema()
			throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String current_schema = null;
		try {
			cn = getConnection();
			stmt = cn.createStatement();
			// The user name is returned as the current schema for this strategy.
			rs = stmt.executeQuery("SELECT USER_NAME()");
			if (rs.next()) {
				current_schema = rs.getString(1);
			}
			cn.commit();
			return current_schema;
		} catch (SQLException e) {
			if (cn != null) {
				cn.rollback();
			}
			throw e;
		} finally {
			close(rs, stmt);
		}
	  }
  }
  
  /**
   * Adds nothing to its parent; it exists as a distinct type so version 9 and later get the
   * parent's SCHEMA_NAME() behaviour.
   */
  protected class SQLServer2005DatabaseMetaDataStrategy extends SQLServerDatabaseMetaDataStrategy{
	  
	  public SQLServer2005DatabaseMetaDataStrategy(Connection cn){
		  super(cn);
	  }
	  
  }
  
  /**
   * Reads the SYSCAT catalog views, uppercases each name before binding and restricts most queries
   * to CURRENT SCHEMA; a null name throws NullPointerException from toUpperCase before any query
   * runs.
   */
  protected class DB2LUWDatabaseMetaDataStrategy extends ADatabaseMetaDataStrategy {
	  public DB2LUWDatabaseMetaDataStrategy(Connection cn){
		  super(cn);
	  }
	  
	@Override
	public boolean doesColumnExist(String table_name, String column_name) throws SQLException {
		String sql_str = "SELECT 1 FROM SYSCAT.COLUMNS WHERE COLNAME = ? AND TABNAME = ? AND TABSCHEMA = CURRENT SCHEMA";
		// Binds column before table because COLNAME precedes TABNAME in the SQL; for example,
		// ("orders", "id") binds "ID" then "ORDERS".
		String[] params = { column_name.toUpperCase(), table_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesContraintExist(String constraint_name) throws SQLException {
		// DB2 LUW constraints
		String sql_str = "SELECT 1 FROM SYSCAT.TABCONST WHERE CONSTNAME = ? AND TABSCHEMA = CURRENT SCHEMA";
		// The uppercased name is reused for the index query, which also filters on the table's
		// schema.
		String[] params = { constraint_name.toUpperCase() };
		boolean constraint_exists = exists(sql_str, params);
		if (constraint_exists) {
			return constraint_exists;
		}
		sql_str = "SELECT 1 FROM SYSCAT.INDEXES WHERE INDNAME = ? AND TABSCHEMA = CURRENT SCHEMA";
		return exists(sql_str, params);
	}

	@Override
	public boolean doesFunctionExist(String function_name) throws SQLException {
		// No LANGUAGE filter, so a function written in any language counts here, unlike the SQL
		// and Java variants below.
		String sql_str = "SELECT 1 FROM SYSCAT.ROUTINES WHERE ROUTINENAME = ? AND ROUTINETYPE = 'F' AND ROUTINESCHEMA = CURRENT SCHEMA";
		String[] params = { function_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSQLFunctionExist(String function_name) throws SQLException {
		String sql_str = "SELECT 1 FROM SYSCAT.ROUTINES WHERE ROUTINENAME = ? AND ROUTINETYPE = 'F' AND LANGUAGE = 'SQL' AND ROUTINESCHEMA = CURRENT SCHEMA";
		String[] params = { function_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesJavaFunctionExist(String function_name) throws SQLException {
		String sql_str = "SELECT 1 FROM SYSCAT.ROUTINES WHERE ROUTINENAME = ? AND ROUTINETYPE = 'F' AND LANGUAGE = 'JAVA' AND ROUTINESCHEMA = CURRENT SCHEMA";
		String[] params = { function_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesPackageExist(String package_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesProcedureExist(String procedure_name) throws SQLException {
		// Short-circuits after a SQL match; procedures in languages other than SQL and JAVA are
		// never found by this method.
		return doesSQLProcedureExist(procedure_name) || doesJavaProcedureExist(procedure_name);
	}

	@Override
	public boolean doesSQLProcedureExist(String procedure_name) throws SQLException {
		String sql_str = "SELECT 1 FROM SYSCAT.ROUTINES WHERE ROUTINENAME = ? AND ROUTINETYPE = 'P' AND LANGUAGE = 'SQL' AND ROUTINESCHEMA = CURRENT SCHEMA";
		String[] params = { procedure_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesJavaProcedureExist(String procedure_name) throws SQLException {
		String sql_str = "SELECT 1 FROM SYSCAT.ROUTINES WHERE ROUTINENAME = ? AND ROUTINETYPE = 'P' AND LANGUAGE = 'JAVA' AND ROUTINESCHEMA = CURRENT SCHEMA";
		String[] params = { procedure_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSequenceExist(String sequence_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesSynonymExist(String synonym_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesTableExist(String table_name) throws SQLException {
		// No TYPE filter, so any row in SYSCAT.TABLES under the current schema with that name
		// makes this true.
		String sql_str = "SELECT 1 FROM SYSCAT.TABLES WHERE TABNAME = ? AND TABSCHEMA = CURRENT SCHEMA";
		String[] params = { table_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesTriggerExist(String trigger_name) throws SQLException {
		String sql_str = "SELECT 1 FROM SYSCAT.TRIGGERS WHERE TRIGNAME = ? AND TRIGSCHEMA = CURRENT SCHEMA";
		String[] params = { trigger_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesViewExist(String view_name) throws SQLException {
		String sql_str = "SELECT 1 FROM SYSCAT.VIEWS WHERE VIEWNAME = ? AND VIEWSCHEMA = CURRENT SCHEMA";
		String[] params = { view_name.toUpperCase() };
		return exists(sql_str, params);
	}

	/**
	 * Replaces the base Connection.getCatalog with the CURRENT SERVER special register read from
	 * the one-row SYSIBM.SYSDUMMY1 table; null if no row comes back.
	 */
	@Override
	public String getCatalog() throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String catalog = null;
		try {
			cn = getConnection();
			stmt = cn.createStatement();
			rs = stmt.executeQuery("SELECT CURRENT SERVER FROM SYSIBM.SYSDUMMY1");
			if (rs.next()) {
				catalog = rs.getString(1);
			}
			cn.commit();
			return catalog;
		} catch (SQLException e) {
			if (cn != null) {
				cn.rollback();
			}
			throw e;
		} finally {
			close(rs, stmt);
		}
	}
	
	@Override
	public String getCurrentSchema() throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String current_schema = null;
		try {
			cn = getConnection();
			stmt = cn.createStatement();
			// Same CURRENT SCHEMA query as the DB2/400 strategy; the value is returned as the
			// server reports it.
			rs = stmt.executeQuery("SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1");
			if (rs.next()) {
				current_schema = rs.getString(1);
			}
			cn.commit();
			return current_schema;
		} catch (SQLException e) {
			if (cn != null) {
				cn.rollback();
			}
			throw e;
		} finally {
			close(rs, stmt);
		}
	}
	
	@Override
	public JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException{
		return JdbcManager.DatabasePlatform.DB2LUW;
	}
  
  }
  
  /**
   * Reads the QSYS2 catalog views, uppercases names and filters on CURRENT SCHEMA; it has no
   * language distinction, so the SQL variants alias the general checks and the Java variants
   * return false.
   */
  protected class DB2400DatabaseMetaDataStrategy extends ADatabaseMetaDataStrategy {
	  public DB2400DatabaseMetaDataStrategy(Connection cn){
		  super(cn);
	  }
	  
	@Override
	public boolean doesColumnExist(String table_name, String column_name) throws SQLException {
		String sql_str = "SELECT 1 FROM QSYS2.SYSCOLUMNS WHERE COLUMN_NAME = ? AND TABLE_NAME = ? AND TABLE_SCHEMA = CURRENT SCHEMA";
		// Column first, then table, in the same order as COLUMN_NAME and TABLE_NAME in the SQL.
		String[] params = { column_name.toUpperCase(), table_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesContraintExist(String constraint_name) throws SQLException {
		// DB2/400 constraints
		String sql_str = "SELECT 1 FROM QSYS2.SYSCST WHERE CONSTRAINT_NAME = ? AND TABLE_SCHEMA = CURRENT SCHEMA";
		// One uppercased parameter array serves both the constraint query and the fallback index
		// query.
		String[] params = { constraint_name.toUpperCase() };
		boolean constraint_exists = exists(sql_str, params);
		if (constraint_exists) {
			return constraint_exists;
		}
		sql_str = "SELECT 1 FROM QSYS2.SYSINDEXES WHERE INDEX_NAME = ? AND TABLE_SCHEMA = CURRENT SCHEMA";
		return exists(sql_str, params);
	}

	@Override
	public boolean doesFunctionExist(String function_name) throws SQLException {
		// ROUTINE_TYPE separates functions from procedures in the same SYSROUTINES view used by
		// doesProcedureExist.
		String sql_str = "SELECT 1 FROM QSYS2.SYSROUTINES WHERE ROUTINE_NAME = ? AND ROUTINE_TYPE = 'FUNCTION' AND ROUTINE_SCHEMA = CURRENT SCHEMA";
		String[] params = { function_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSQLFunctionExist(String function_name) throws SQLException {
		return doesFunctionExist(function_name);
	}

	@Override
	public boolean doesJavaFunctionExist(String function_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesPackageExist(String package_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesProcedureExist(String procedure_name) throws SQLException {
		String sql_str = "SELECT 1 FROM QSYS2.SYSROUTINES WHERE ROUTINE_NAME = ? AND ROUTINE_TYPE = 'PROCEDURE' AND ROUTINE_SCHEMA = CURRENT SCHEMA";
		String[] params = { procedure_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSQLProcedureExist(String procedure_name) throws SQLException {
		return doesProcedureExist(procedure_name);
	}

	@Override
	public boolean doesJavaProcedureExist(String procedure_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesSequenceExist(String sequence_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesSynonymExist(String synonym_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesTableExist(String table_name) throws SQLException {
		// Tables and views share SYSTABLES here; TABLE_TYPE 'T' keeps views from matching, and
		// doesViewExist uses 'V' on the same view.
		String sql_str = "SELECT 1 FROM QSYS2.SYSTABLES WHERE TABLE_NAME = ? AND TABLE_TYPE = 'T' AND TABLE_SCHEMA = CURRENT SCHEMA";
		String[] params = { table_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesTriggerExist(String trigger_name) throws SQLException {
		String sql_str = "SELECT 1 FROM QSYS2.SYSTRIGGERS WHERE TRIGGER_NAME = ? AND TRIGGER_SCHEMA = CURRENT SCHEMA";
		String[] params = { trigger_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesViewExist(String view_name) throws SQLException {
		String sql_str = "SELECT 1 FROM QSYS2.SYSTABLES WHERE TABLE_NAME = ? AND TABLE_TYPE='V' AND TABLE_SCHEMA = CURRENT SCHEMA";
		String[] params = { view_name.toUpperCase() };
		return exists(sql_str, params);
	}
	
	/**
	 * Reads CURRENT SCHEMA from the one-row SYSIBM.SYSDUMMY1 table; null if no row comes back.
	 */
	@Override
	public String getCurrentSchema() throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String current_schema = null;
		try {
			cn = getConnection();
			stmt = cn.createStatement();
			rs = stmt.executeQuery("SELECT CURRENT SCHEMA FROM SYSIBM.SYSDUMMY1");
			if (rs.next()) {
				current_schema = rs.getString(1);
			}
			cn.commit();
			return current_schema;
		} catch (SQLException e) {
			if (cn != null) {
				cn.rollback();
			}
			throw e;
		} finally {
			close(rs, stmt);
		}
	}
	
	@Override
	public JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException{
		return JdbcManager.DatabasePlatform.DB2400;
	}
  
  }
  
  /**
   * Queries the sys dictionary views with uppercased names; most checks require OWNER to equal the
   * session's CURRENT_SCHEMA, but the column, constraint and synonym checks do not filter by
   * owner.
   */
  protected class OracleDatabaseMetaDataStrategy extends ADatabaseMetaDataStrategy {
	  public OracleDatabaseMetaDataStrategy(Connection cn){
		  super(cn);
	  }
	  
	@Override
	public boolean doesColumnExist(String table_name, String column_name) throws SQLException {
		// Table before column, matching TABLE_NAME then COLUMN_NAME; with no owner filter, a
		// same-named table visible in any schema satisfies the check.
		String sql_str = "SELECT 1 FROM sys.all_tab_columns WHERE TABLE_NAME = ? AND COLUMN_NAME = ?";
		String[] params = { table_name.toUpperCase(), column_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesContraintExist(String constraint_name) throws SQLException {
		// Oracle constraints
		String sql_str = "SELECT 1 FROM sys.all_constraints WHERE CONSTRAINT_NAME = ?";
		// Only all_constraints is consulted, so unlike the SQL Server and DB2 strategies an index
		// name alone does not make this true.
		String[] params = { constraint_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesFunctionExist(String function_name) throws SQLException {
		// OBJECT_TYPE limits the match to functions; the current schema is read per query through
		// sys_context, so it follows any schema change made on the session.
		String sql_str = "SELECT 1 FROM sys.all_objects WHERE OBJECT_NAME = ? AND OBJECT_TYPE = 'FUNCTION' AND OWNER = sys_context('USERENV', 'CURRENT_SCHEMA')";
		String[] params = { function_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSQLFunctionExist(String function_name) throws SQLException {
		return doesFunctionExist(function_name);
	}

	@Override
	public boolean doesJavaFunctionExist(String function_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesPackageExist(String package_name) throws SQLException {
		// The only strategy that queries packages; the same all_objects pattern is used with
		// OBJECT_TYPE 'PACKAGE'.
		String sql_str = "SELECT 1 FROM sys.all_objects WHERE OBJECT_NAME = ? AND OBJECT_TYPE = 'PACKAGE' AND OWNER = sys_context('USERENV', 'CURRENT_SCHEMA')";
		String[] params = { package_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesProcedureExist(String procedure_name) throws SQLException {
		String sql_str = "SELECT 1 FROM sys.all_objects WHERE OBJECT_NAME = ? AND OBJECT_TYPE = 'PROCEDURE' AND OWNER = sys_context('USERENV', 'CURRENT_SCHEMA')";
		String[] params = { procedure_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSQLProcedureExist(String procedure_name) throws SQLException {
		return doesProcedureExist(procedure_name);
	}

	@Override
	public boolean doesJavaProcedureExist(String procedure_name) throws SQLException {
		return false;
	}

	@Override
	public boolean doesSequenceExist(String sequence_name) throws SQLException {
		// Filters on SEQUENCE_OWNER rather than OWNER, because that is the owner column of
		// all_sequences.
		String sql_str = "SELECT 1 FROM sys.all_sequences WHERE SEQUENCE_NAME = ? AND SEQUENCE_OWNER = sys_context('USERENV', 'CURRENT_SCHEMA')";
		String[] params = { sequence_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesSynonymExist(String synonym_name) throws SQLException {
		// USER_SYNONYMS lists only the connected user's synonyms, so no owner condition is added.
		String sql_str = "SELECT 1 FROM sys.USER_SYNONYMS WHERE SYNONYM_NAME = ?";
		String[] params = { synonym_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesTableExist(String table_name) throws SQLException {
		// all_tables lists only tables, so views do not match; doesViewExist uses all_objects with
		// OBJECT_TYPE 'VIEW'.
		String sql_str = "SELECT 1 FROM sys.all_tables WHERE TABLE_NAME = ? AND OWNER = sys_context('USERENV', 'CURRENT_SCHEMA')";
		String[] params = { table_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesTriggerExist(String trigger_name) throws SQLException {
		String sql_str = "SELECT 1 FROM sys.all_triggers WHERE TRIGGER_NAME = ? AND OWNER = sys_context('USERENV', 'CURRENT_SCHEMA')";
		String[] params = { trigger_name.toUpperCase() };
		return exists(sql_str, params);
	}

	@Override
	public boolean doesViewExist(String view_name) throws SQLException {
		String sql_str = "SELECT 1 FROM sys.all_objects WHERE OBJECT_NAME = ? AND OBJECT_TYPE = 'VIEW' AND OWNER = sys_context('USERENV', 'CURRENT_SCHEMA')";
		String[] params = { view_name.toUpperCase() };
		return exists(sql_str, params);
	}
	
	@Override
	public String getCurrentSchema() throws SQLException {
		Connection cn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String current_schema = null;
		try {
			cn = getConnection();
			stmt = cn.createStatement();
			// DUAL is the one-row table, so at most one schema name is read; null is returned if
			// no row comes back.
			rs = stmt.executeQuery("SELECT SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA') FROM DUAL");
			if (rs.next()) {
				current_schema = rs.getString(1);
			}
			cn.commit();
			return current_schema;
		} catch (SQLException e) {
			if (cn != null) {
				cn.rollback();
			}
			throw e;
		} finally {
			close(rs, stmt);
		}
	}
	
	@Override
	public JdbcManager.DatabasePlatform getDatabasePlatform() throws SQLException{
		return JdbcManager.DatabasePlatform.ORACLE;
	}
  
  }
  
}
