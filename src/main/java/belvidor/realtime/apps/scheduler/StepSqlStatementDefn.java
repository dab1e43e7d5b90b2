package belvidor.realtime.apps.scheduler;

/**
 * Defines an SQL statement step.
 */
public class StepSqlStatementDefn extends AStepDefn {

  protected String sql_statement;
  protected String datasource;
  protected boolean autocommit = false;

  /**
   * Constructor.
   * 
   * Uses no datasource.
   * 
   * @param statement
   *            The statement
   */
  public StepSqlStatementDefn(String statement) {
    // A null datasource is stored as given; toString then prints "null" before the statement.
    this(statement, null);
  }

  /**
   * Constructor.
   * 
   * Auto-commit is off.
   * 
   * @param statement
   *            The statement
   * @param datasource
   *            The datasource
   */
  public StepSqlStatementDefn(String statement, String datasource) {
    // Auto-commit defaults to off in both shorter constructors.
    this(statement, datasource, false);
  }

  /**
   * Creates a new instance of StepSQLStatementDefn.
   * 
   * @param statement
   *            The statement
   * @param datasource
   *            The datasource
   * @param autocommit
   *            the autocommit indicator.
   */
  public StepSqlStatementDefn(String statement, String datasource, boolean autocommit) {
    setSQLStatement(statement);
    setDatasource(datasource);
    setAutoCommit(autocommit);
  }

  /**
   * Return the type
   * 
   * @return int
   */
  public int getStepType() {
    // Step type 2 identifies SQL statement steps; OS command steps use 1.
    return 2;
  }

  /**
   * Return the action
   * 
   * @return AAction
   */
  public AAction getAction() {
    // The action is created lazily once and then reused.
    if (action == null) {
      setAction(new ActionSqlStatement(this));
    }
    return action;
  }

  /**
   * Set the SQL statement.
   * 
   * @param sql_statement
   *            The SQL statement.
   */
  public void setSQLStatement(String sql_statement) {
    this.sql_statement = sql_statement;
  }

  /**
   * Returns the SQL statement.
   * 
   * @return The SQL statement.
   */
  public String getSQLStatement() {
    return sql_statement;
  }

  /**
   * Set the datasource
   * 
   * @param datasource
   *            The datasource
   */
  public void setDatasource(String datasource) {
    this.datasource = datasource;
  }

  /**
   * Return the datasource
   * 
   * @return String
   */
  public String getDatasource() {
    return datasource;
  }

  /**
   * Set the autocommit flag
   * 
   * @param autocommit
   *            The flag
   */
  public void setAutoCommit(boolean autocommit) {
    this.autocommit = autocommit;
  }

  /**
   * Return the autocommit flag.
   * 
   * @return The boolean flag.
   */
  public boolean isAutoCommit() {
    return autocommit;
  }

  /**
   * Overridden toString method.
   * 
   * @return String
   */
  public String toString() {
    // Example: datasource "db" and "SELECT 1" with auto-commit off give "db:SELECT 1: Auto-commit
    // - false".
    return datasource + ":" + sql_statement + ": Auto-commit - " + isAutoCommit();
  }
}
