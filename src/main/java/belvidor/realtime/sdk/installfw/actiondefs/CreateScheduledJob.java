/*
 * Creates a scheduled job unless one with the same name is already recorded. init requires the
 * nested ScheduledJob. execute first queries the realtime database metadata helper for a matching
 * job_name and returns early with a log message when a row is found. Otherwise it passes the job
 * to the project's SchedulerHelper.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.sql.SQLException;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.SchedulerHelper;
import belvidor.realtime.sdk.installfw.helpers.databaseregistry.ADatabaseMetaDataHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.ScheduledJob;

public class CreateScheduledJob extends AAction {
    // Members
    private ScheduledJob scheduled_job = null;
    
    // Methods
    public void addScheduledJob(ScheduledJob scheduled_job) {
        this.scheduled_job = scheduled_job;
    }

    
    // Documentation Inherited
    @Override
    public void init() throws InstallException {
        if (scheduled_job == null) {
            throw new AttributeNotSetException(this, "scheduledjob");
        }
    }

    
    // Documentation Inherited
    @Override
    public void execute(IProgressMonitor monitor) throws InstallException {
        boolean job_exists = false;
        log("Creating job \"" + scheduled_job.getDisplayName() + "\"", monitor);
        try {
            ADatabaseMetaDataHelper meta_data_helper = ADatabaseMetaDataHelper.getInstance("realtime");
            // The lookup uses the job's name, while log messages use its display name; a match
            // only needs one row to exist.
            job_exists = meta_data_helper.exists("SELECT 1 FROM scheduled_jobs WHERE job_name=?", scheduled_job.getName());
            if (job_exists) {
                log("Skipping creation of scheduled job \"" + scheduled_job.getDisplayName() + "\" as it already exists.", 3);
                return; // Skip as the schedule job already exists
            }
            
            SchedulerHelper.getInstance(getProject()).createScheduledJob(scheduled_job);
        }
        catch (SQLException e) {
            throw new InstallException(this, "Error occurred while determing if the scheduled job '" + scheduled_job.getDisplayName() + "' exists.", 1, e);
        }
        catch (Exception e) {
            throw new InstallException(this, "Unable to create scheduled job \"" + scheduled_job.getName() + "\".", 1, e);
        }
    }
}
