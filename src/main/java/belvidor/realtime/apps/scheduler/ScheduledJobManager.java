package belvidor.realtime.apps.scheduler;

import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;

/**
 * Builds the runner that executes a job: the built-in runner by default, or a custom class
 * registered under the JOB RUNNER category.
 */
class ScheduledJobManager
{
    // statics
    private static final String BELVIDOR_SCHEDULER_CATEGORY = "JOB RUNNER";


    /**
     * Creates the <code>AScheduledJobRunner</code> instance associated with the name provided.
     * If the name is null, the <code>ScheduledJobRunner</code> will be used.
     *
     * @param unique_name the unique name of the runner
     * @return instantiated job runner
     * @exception Exception if an error occurs
     */
    static AScheduledJobRunner createScheduledJobRunner( String unique_name ) throws Exception
    {
        if ( unique_name == null )
        {
            return new ScheduledJobRunner();
        }
        else
        {
            ACustomClassSource class_source = CustomClassSourceFactory.getCustomClassSource( BELVIDOR_SCHEDULER_CATEGORY );

            // If the unique name is not registered, the result here decides whether the error
            // shows up as a null dereference on the next line.
            CustomClass cc = class_source.getCustomClassByUniqueName( unique_name );

            Class scheduled_job_runner_class = cc.getClassDefinition();

            // The class needs an accessible no-argument constructor, and it must extend
            // AScheduledJobRunner or the cast throws ClassCastException.
            return(AScheduledJobRunner) scheduled_job_runner_class.newInstance();
        }
    }
}
