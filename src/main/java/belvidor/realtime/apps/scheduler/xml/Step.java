/*
 * Binds one job step as XML: a required name, a failure policy string, and an optional OS command
 * or SQL statement to run. JAXB fills the fields directly. Both action fields may be null or both
 * set, since nothing here enforces exactly one.
 */
package belvidor.realtime.apps.scheduler.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "step",
         propOrder = { "name", "onFailure", "osCommand", "sqlStatement" })
public class Step {
	@XmlElement(required = true)
	protected String name;

	// defaultValue CONTINUE is declared on the element, but the field has no Java initialiser, so
	// a Step built with new reads null here until setOnFailure is called.
	@XmlElement(name = "on_failure", required = true, defaultValue = "CONTINUE")
	protected String onFailure;

	@XmlElement(name = "os_command")
	protected Step.OsCommand osCommand;

	@XmlElement(name = "sql_statement")
	protected Step.SqlStatement sqlStatement;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getOnFailure() {
		return onFailure;
	}

	public void setOnFailure(String value) {
		this.onFailure = value;
	}

	public Step.OsCommand getOsCommand() {
		return osCommand;
	}

	public void setOsCommand(Step.OsCommand value) {
		this.osCommand = value;
	}

	public Step.SqlStatement getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(Step.SqlStatement value) {
		this.sqlStatement = value;
	}

	// Wraps one required command_string element. It holds the command as a single string, with no
	// argument splitting done here.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "",
	         propOrder = { "commandString" })
	public static class OsCommand {
		@XmlElement(name = "command_string", required = true)
		protected String commandString;

		public String getCommandString() {
			return commandString;
		}

		public void setCommandString(String value) {
			this.commandString = value;
		}

	}

	// Only statement is marked required. datasource may be null when omitted, and autoCommit uses
	// Boolean so that an absent auto_commit element stays null instead of false.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "",
	         propOrder = { "statement", "datasource", "autoCommit" })
	public static class SqlStatement {
		@XmlElement(required = true)
		protected String statement;

		protected String datasource;

		@XmlElement(name = "auto_commit")
		protected Boolean autoCommit;

		public String getStatement() {
			return statement;
		}

		public void setStatement(String value) {
			this.statement = value;
		}

		public String getDatasource() {
			return datasource;
		}

		public void setDatasource(String value) {
			this.datasource = value;
		}

		// Returns the wrapper type, which may be null. Unboxing it straight into a boolean throws
		// NullPointerException when the element was omitted.
		public Boolean isAutoCommit() {
			return autoCommit;
		}

		public void setAutoCommit(Boolean value) {
			this.autoCommit = value;
		}

	}

}
