-- Stand-in database (MariaDB) for the Scheduler (apps.scheduler):
--  - the job store of its Quartz 1.8.6 engine (QuartzEngineStrategy: JobStoreTX, table prefix
--    "qrtz_", over the default data source). The connection reports SQL Server, so the engine takes
--    Quartz's MSSQLDelegate, which is the StdJDBCDelegate reading BLOBs as binary streams and runs
--    on these tables as it stands. Quartz names the tables <prefix><NAME> (qrtz_JOB_DETAILS...), and
--    MariaDB table names are case sensitive here, so they are written so;
--  - the scheduled jobs (ScheduledJobCache: the job definition as XML plus the fields it is queried
--    by) and their monitoring columns (ScheduledJobMonitor: running flag, last run start, end and
--    result, next run date).
-- Reloading is harmless.

CREATE TABLE IF NOT EXISTS qrtz_JOB_DETAILS (
    JOB_NAME          VARCHAR(200) NOT NULL,
    JOB_GROUP         VARCHAR(200) NOT NULL,
    DESCRIPTION       VARCHAR(250) NULL,
    JOB_CLASS_NAME    VARCHAR(250) NOT NULL,
    IS_DURABLE        VARCHAR(1) NOT NULL,
    IS_VOLATILE       VARCHAR(1) NOT NULL,
    IS_STATEFUL       VARCHAR(1) NOT NULL,
    REQUESTS_RECOVERY VARCHAR(1) NOT NULL,
    JOB_DATA          BLOB NULL,
    PRIMARY KEY (JOB_NAME, JOB_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_JOB_LISTENERS (
    JOB_NAME          VARCHAR(200) NOT NULL,
    JOB_GROUP         VARCHAR(200) NOT NULL,
    JOB_LISTENER      VARCHAR(200) NOT NULL,
    PRIMARY KEY (JOB_NAME, JOB_GROUP, JOB_LISTENER),
    FOREIGN KEY (JOB_NAME, JOB_GROUP) REFERENCES qrtz_JOB_DETAILS (JOB_NAME, JOB_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_TRIGGERS (
    TRIGGER_NAME      VARCHAR(200) NOT NULL,
    TRIGGER_GROUP     VARCHAR(200) NOT NULL,
    JOB_NAME          VARCHAR(200) NOT NULL,
    JOB_GROUP         VARCHAR(200) NOT NULL,
    IS_VOLATILE       VARCHAR(1) NOT NULL,
    DESCRIPTION       VARCHAR(250) NULL,
    NEXT_FIRE_TIME    BIGINT NULL,
    PREV_FIRE_TIME    BIGINT NULL,
    PRIORITY          INTEGER NULL,
    TRIGGER_STATE     VARCHAR(16) NOT NULL,
    TRIGGER_TYPE      VARCHAR(8) NOT NULL,
    START_TIME        BIGINT NOT NULL,
    END_TIME          BIGINT NULL,
    CALENDAR_NAME     VARCHAR(200) NULL,
    MISFIRE_INSTR     SMALLINT NULL,
    JOB_DATA          BLOB NULL,
    PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),
    FOREIGN KEY (JOB_NAME, JOB_GROUP) REFERENCES qrtz_JOB_DETAILS (JOB_NAME, JOB_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_SIMPLE_TRIGGERS (
    TRIGGER_NAME      VARCHAR(200) NOT NULL,
    TRIGGER_GROUP     VARCHAR(200) NOT NULL,
    REPEAT_COUNT      BIGINT NOT NULL,
    REPEAT_INTERVAL   BIGINT NOT NULL,
    TIMES_TRIGGERED   BIGINT NOT NULL,
    PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),
    FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES qrtz_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_CRON_TRIGGERS (
    TRIGGER_NAME      VARCHAR(200) NOT NULL,
    TRIGGER_GROUP     VARCHAR(200) NOT NULL,
    CRON_EXPRESSION   VARCHAR(200) NOT NULL,
    TIME_ZONE_ID      VARCHAR(80) NULL,
    PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),
    FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES qrtz_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_BLOB_TRIGGERS (
    TRIGGER_NAME      VARCHAR(200) NOT NULL,
    TRIGGER_GROUP     VARCHAR(200) NOT NULL,
    BLOB_DATA         BLOB NULL,
    PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP),
    FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES qrtz_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_TRIGGER_LISTENERS (
    TRIGGER_NAME      VARCHAR(200) NOT NULL,
    TRIGGER_GROUP     VARCHAR(200) NOT NULL,
    TRIGGER_LISTENER  VARCHAR(200) NOT NULL,
    PRIMARY KEY (TRIGGER_NAME, TRIGGER_GROUP, TRIGGER_LISTENER),
    FOREIGN KEY (TRIGGER_NAME, TRIGGER_GROUP) REFERENCES qrtz_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_CALENDARS (
    CALENDAR_NAME     VARCHAR(200) NOT NULL PRIMARY KEY,
    CALENDAR          BLOB NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_PAUSED_TRIGGER_GRPS (
    TRIGGER_GROUP     VARCHAR(200) NOT NULL PRIMARY KEY
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_FIRED_TRIGGERS (
    ENTRY_ID          VARCHAR(95) NOT NULL PRIMARY KEY,
    TRIGGER_NAME      VARCHAR(200) NOT NULL,
    TRIGGER_GROUP     VARCHAR(200) NOT NULL,
    IS_VOLATILE       VARCHAR(1) NOT NULL,
    INSTANCE_NAME     VARCHAR(200) NOT NULL,
    FIRED_TIME        BIGINT NOT NULL,
    PRIORITY          INTEGER NOT NULL,
    STATE             VARCHAR(16) NOT NULL,
    JOB_NAME          VARCHAR(200) NULL,
    JOB_GROUP         VARCHAR(200) NULL,
    IS_STATEFUL       VARCHAR(1) NULL,
    REQUESTS_RECOVERY VARCHAR(1) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_SCHEDULER_STATE (
    INSTANCE_NAME     VARCHAR(200) NOT NULL PRIMARY KEY,
    LAST_CHECKIN_TIME BIGINT NOT NULL,
    CHECKIN_INTERVAL  BIGINT NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS qrtz_LOCKS (
    LOCK_NAME         VARCHAR(40) NOT NULL PRIMARY KEY
) ENGINE=InnoDB;

INSERT IGNORE INTO qrtz_LOCKS (LOCK_NAME)
VALUES ('TRIGGER_ACCESS'), ('JOB_ACCESS'), ('CALENDAR_ACCESS'), ('STATE_ACCESS'), ('MISFIRE_ACCESS');

-- The scheduled jobs: the definition (job_data, the job's XML) and the fields it is listed by, who
-- changed it last, and what the monitor records of its runs.
CREATE TABLE IF NOT EXISTS scheduled_jobs (
    job_name          VARCHAR(255) NOT NULL PRIMARY KEY,
    display_name      VARCHAR(255) NULL,
    enabled           TINYINT NOT NULL,
    monitored         TINYINT NOT NULL,
    custom_job_runner VARCHAR(255) NULL,
    ui_plugin         VARCHAR(255) NULL,
    job_data          LONGTEXT NOT NULL,
    last_updated_by   VARCHAR(128) NULL,
    last_updated_user_type INT NULL,
    last_updated      DATETIME(3) NOT NULL,
    currently_running TINYINT NOT NULL DEFAULT 0,
    last_run_start    DATETIME(3) NULL,
    last_run_end      DATETIME(3) NULL,
    last_run_result   INT NULL,
    next_run_date     DATETIME(3) NULL
);

DELIMITER //

-- Adds the job or replaces its definition, keeping what the monitor recorded of it, with who
-- changed it. ScheduledJobCache passes the user's name and type only to procedures whose metadata
-- shows the SQL Server parameter "@username", so the parameter carries that name here too.
CREATE OR REPLACE PROCEDURE scheduled_jobs_upd(
    IN p_job_name VARCHAR(255), IN p_display_name VARCHAR(255), IN p_enabled TINYINT,
    IN p_monitored TINYINT, IN p_custom_job_runner VARCHAR(255), IN p_ui_plugin VARCHAR(255),
    IN p_job_data LONGTEXT, IN `@username` VARCHAR(128), IN p_user_type INT)
BEGIN
    INSERT INTO scheduled_jobs (job_name, display_name, enabled, monitored, custom_job_runner,
                                ui_plugin, job_data, last_updated_by, last_updated_user_type, last_updated)
    VALUES (p_job_name, p_display_name, p_enabled, p_monitored, p_custom_job_runner, p_ui_plugin,
            p_job_data, `@username`, p_user_type, NOW(3))
    ON DUPLICATE KEY UPDATE display_name = p_display_name, enabled = p_enabled,
        monitored = p_monitored, custom_job_runner = p_custom_job_runner, ui_plugin = p_ui_plugin,
        job_data = p_job_data, last_updated_by = `@username`, last_updated_user_type = p_user_type,
        last_updated = NOW(3);
END //

CREATE OR REPLACE PROCEDURE scheduled_jobs_remove(IN p_job_name VARCHAR(255), IN `@username` VARCHAR(128), IN p_user_type INT)
BEGIN
    DELETE FROM scheduled_jobs WHERE job_name = p_job_name;
END //

CREATE OR REPLACE PROCEDURE scheduled_jobs_get_job_data(IN p_job_name VARCHAR(255))
BEGIN
    SELECT job_data FROM scheduled_jobs WHERE job_name = p_job_name;
END //

CREATE OR REPLACE PROCEDURE scheduled_jobs_get_jobs_data()
BEGIN
    SELECT job_data FROM scheduled_jobs ORDER BY job_name;
END //

CREATE OR REPLACE PROCEDURE scheduled_jobs_mon_nextrun_upd(IN p_job_name VARCHAR(255), IN p_next_run_date DATETIME(3))
BEGIN
    UPDATE scheduled_jobs SET next_run_date = p_next_run_date WHERE job_name = p_job_name;
END //

-- At the engine's start no job is running.
CREATE OR REPLACE PROCEDURE scheduled_jobs_mon_reset()
BEGIN
    UPDATE scheduled_jobs SET currently_running = 0;
END //

CREATE OR REPLACE PROCEDURE scheduled_jobs_mon_start_upd(IN p_job_name VARCHAR(255), IN p_currently_running TINYINT, IN p_next_run_date DATETIME(3))
BEGIN
    UPDATE scheduled_jobs
    SET currently_running = p_currently_running, last_run_start = NOW(3), last_run_end = NULL,
        next_run_date = p_next_run_date
    WHERE job_name = p_job_name;
END //

-- p_last_run_result: 0 the run succeeded, 1 it failed.
CREATE OR REPLACE PROCEDURE scheduled_jobs_mon_finish_upd(IN p_job_name VARCHAR(255), IN p_currently_running TINYINT, IN p_last_run_result INT)
BEGIN
    UPDATE scheduled_jobs
    SET currently_running = p_currently_running, last_run_end = NOW(3), last_run_result = p_last_run_result
    WHERE job_name = p_job_name;
END //

DELIMITER ;

-- The Scheduler's command port.
INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('Scheduler', 4, '127.0.0.1', 47301);
