-- Stand-in database (MariaDB) for System Info (apps.systeminfo): the plug-ins it runs, named as
-- custom classes (SystemInfoCollector, ReportGenerator, ReportDistributor read them by category;
-- parameters as <parameters><name>value</name>...</parameters>), and what its General section reads
-- of the scheduled jobs (scheduled_jobs, 40_scheduler.sql) and of their runs in the process log
-- (pl_run: a run ended with result_value 10 succeeded). Reloading is harmless.

CREATE TABLE IF NOT EXISTS pl_run (
    process_run_id   BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    process          VARCHAR(255) NOT NULL,
    process_entity   VARCHAR(255) NOT NULL,
    params           VARCHAR(4000) NULL,
    datetime_begin   DATETIME(3) NOT NULL,
    datetime_end     DATETIME(3) NULL,
    result_value     INT NULL
);

DELIMITER //

-- The scheduled jobs with what the monitor recorded of them: columns 8 to 11 are the last run's
-- start and end, the next run and the last run's result.
CREATE OR REPLACE PROCEDURE scheduled_jobs_get_all()
BEGIN
    SELECT job_name, display_name, enabled, monitored, custom_job_runner, ui_plugin,
           currently_running, last_run_start, last_run_end, next_run_date, last_run_result
    FROM scheduled_jobs
    ORDER BY job_name;
END //

DELIMITER ;

-- The plug-ins of a run on this machine: the General section (scheduled jobs; the OS, Realtime and
-- database sections need the AIX or Windows and SQL Server collection strategies), the text report,
-- and the report compressed and encrypted for sending (ReportEmailer, ".ZA").
INSERT IGNORE INTO cfg_custom_classes (unique_name, category, display_name, class_name, parameters, description)
VALUES ('SYSINFO_GENERAL', 'SYSINFO SECTION COLLECTORS', 'General Information',
        'belvidor.realtime.apps.systeminfo.infocollection.collectors.GeneralSectionCollector',
        '<parameters><position>1</position><collection_order>first</collection_order><enabled>True</enabled></parameters>',
        'System Info: general information and the scheduled jobs'),
       ('SYSINFO_TEXT_REPORT', 'SYSINFO REPORT GENERATORS', 'Text Report',
        'belvidor.realtime.apps.systeminfo.reportgeneration.generators.TextReportGenerator',
        '<parameters><enabled>True</enabled></parameters>',
        'System Info: the report as text'),
       ('SYSINFO_REPORT_EMAILER', 'SYSINFO REPORT DISTRIBUTORS', 'Encrypted Report',
        'belvidor.realtime.apps.systeminfo.reportdistribution.distributors.ReportEmailer',
        '<parameters><enabled>True</enabled></parameters>',
        'System Info: the report compressed and encrypted for sending');
