/*
 * Reports whether the Configuration Migrator subscriber scheduled job is enabled in a data
 * source's database. evaluate returns false when the data source, its database or the
 * scheduled_jobs table is missing. Otherwise it returns the metadata helper's exists result for a
 * subscriber-job row with enabled = 1. init must run first: it requires the datasource element and
 * resolves it from the project when it is a reference.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.ElementNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.DataSourceHelper;
import belvidor.realtime.sdk.installfw.helpers.DatabaseHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.typedefs.DataSource;

public class ConfigMigratorSubscriberEnabled extends AComponent implements ICondition {

    public void addDataSource(DataSource datasource_object) {
        this.datasource_object = datasource_object;
    }

    public boolean evaluate() throws InstallException {        
        try {
            DatabaseHelper database_helper = DatabaseHelper.getInstance(getProject());
            DataSourceHelper datasource_helper = DataSourceHelper.getInstance(getProject());
            // Both existence checks come first, so an absent data source or database gives false
            // before any query is attempted.
            if (!datasource_helper.doesDataSourceExist(datasource_object.getName(), null, null)
                    || !database_helper.doesDatabaseExist(datasource_object,
                            datasource_object.getDatabase())) {
                return false;
            }
            String stmt = "SELECT 1 FROM scheduled_jobs "
                        + "WHERE job_name = '/belvidor/realtime/configmigrator/subscriber'"
                        + " AND enabled = 1";
            ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper.getInstance(datasource_object);
            // Checking for the table before running the query means a database without
            // scheduled_jobs is reported as disabled rather than as a failed query.
            if (!meta_data_helper.doesTableExist("scheduled_jobs")) {
                return false;
            }
            return meta_data_helper.exists(stmt);
        } catch (Exception e) {
            // Any exception from these steps is rethrown as InstallException naming the data
            // source.
            throw new InstallException(this, "Error occurred while determining whether or not the "
                    + "Belvidor Configuration Migrator Subscriber scheduled job is enabled for the" + " \""
                    + datasource_object.getName() + "\" data source.", 1, e);
        }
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
