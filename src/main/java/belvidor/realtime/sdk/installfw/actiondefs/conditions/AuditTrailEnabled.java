/*
 * Asks the database behind a DataSource whether audit trail monitoring is on, by calling the
 * at_is_monitoring_enabled function. init must run before evaluate: it requires the datasource
 * element and replaces a reference with the DataSource registered in the project under that id.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class AuditTrailEnabled extends AComponent implements ICondition {

    public void addDataSource(DataSource datasource_object) {
        this.datasource_object = datasource_object;
    }

    public boolean evaluate() throws InstallException {
        CallableStatement stmt = null;
        Connection cn = null;
        boolean audit_trail_enabled = false;
        try {
            try {
                cn = datasource_object.getConnection();
                // JDBC call escape: parameter 1 receives the function's integer result, and
                // parameter 2 is passed as SQL NULL.
                stmt = cn.prepareCall("{?= call at_is_monitoring_enabled(?)}");
                stmt.registerOutParameter(1, Types.INTEGER);
                stmt.setNull(2, Types.VARCHAR);
                stmt.execute();
                // Only a result of exactly 1 counts as enabled. Under JDBC rules a SQL NULL result
                // reads as 0, which gives false.
                audit_trail_enabled = (stmt.getByte(1) == 1);
                cn.commit();
            } finally {
                // Closing in finally releases the connection whether the call succeeds or throws.
                // A SQLException from either path is wrapped below.
                if (cn != null)
                    cn.close();
            }
        } catch (SQLException e) {
            throw new InstallException(this,
                    "Error occurred while determining whether the audit trail is active or not.",
                    1, e);
        }
        return audit_trail_enabled;
    }

    public void init() throws InstallException {
        if (datasource_object == null)
            throw new ElementNotSetException(this, "datasource");
        else if (datasource_object.isReference()) {
            String ref_id = datasource_object.getRefId().getReferenceId();
            datasource_object = (DataSource) getProject().getReference(ref_id);
            if (datasource_object == null)
                throw new InstallException(this, "The referenced \"datasource\" does not exist.",
                        1);
        }
    }

    private DataSource datasource_object = null;
}
