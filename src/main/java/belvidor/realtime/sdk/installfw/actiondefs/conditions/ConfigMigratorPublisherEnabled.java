/*
 * Reports whether Configuration Migrator publisher triggers exist in a data source's database.
 * evaluate returns false when the data source or its database does not exist. Otherwise it picks a
 * trigger query by data source type and returns the metadata helper's exists result for it. init
 * resolves a referenced DataSource from the project and must run first.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DataSourceHelper;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class ConfigMigratorPublisherEnabled extends AComponent implements ICondition {

    public void addDataSource(DataSource datasource_object) {
        this.datasource_object = datasource_object;
    }

    public boolean evaluate() throws InstallException {        
        String stmt = null;
        try {
            DatabaseHelper database_helper = DatabaseHelper.getInstance(getProject());
            DataSourceHelper datasource_helper = DataSourceHelper.getInstance(getProject());
            if (!datasource_helper.doesDataSourceExist(datasource_object.getName(), null, null)
                    || !database_helper.doesDatabaseExist(datasource_object,
                            datasource_object.getDatabase())) {
                return false;
            }
            // The type comparison ignores case. On SQL Server the query searches sysobjects for
            // objects of type TR whose names match cm_%.
            if (datasource_object.getType().equalsIgnoreCase("sqlserver")) {
                stmt = "SELECT 1 FROM sysobjects "
                        + "WHERE name LIKE 'cm_%' "
                        + "AND type = 'TR'";
            } else if (datasource_object.getType().equalsIgnoreCase("db2luw")) {
                // On DB2 LUW only triggers in the current schema count, with names starting
                // CM_INS, CM_DEL or CM_UPD.
                stmt = "SELECT 1 FROM SYSCAT.TRIGGERS "
                + "WHERE TRIGSCHEMA = CURRENT_SCHEMA " 
                + "AND (TRIGNAME LIKE 'CM_INS%' OR " 
                + "TRIGNAME LIKE 'CM_DEL%' OR "
                + "TRIGNAME LIKE 'CM_UPD%')";  
            }
            ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper.getInstance(datasource_object);
            // Any other data source type leaves stmt null, so the condition is false rather than
            // an error.
            if (stmt == null) {
                return false; // Return false if statement is not set.
            }
            return meta_data_helper.exists(stmt);
        } catch (Exception e) {
            // Any exception from the existence checks, the type lookup or the query is rethrown as
            // InstallException naming the data source.
            throw new InstallException(this, "Error occurred while determining whether or not the "
                    + "Belvidor Configuration Migrator Publisher is active for the" + " \""
                    + datasource_object.getName() + "\" data source.", 1, e);
        }
    }

    public void init() throws InstallException {
        if (datasource_object == null)
            throw new ElementNotSetException(this, "datasource");
        else if (datasource_object.isReference()) {
            // A reference is replaced by the project's object under its ref id. A missing object
            // throws InstallException, and an object that is not a DataSource fails the cast.
            String ref_id = datasource_object.getRefId().getReferenceId();
            datasource_object = (DataSource) getProject().getReference(ref_id);
            if (datasource_object == null)
                throw new InstallException(this, "The referenced \"datasource\" does not exist.",
                        1);
        }
    }

    private DataSource datasource_object = null;
}
