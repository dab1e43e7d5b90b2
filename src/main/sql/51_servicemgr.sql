-- Stand-in (MariaDB) for what the Service Manager (apps.servicemgr: one MBean per task) and the
-- service starters (reserved.services) read and call: the task columns the MBeans show, the
-- PDF_DATEDIFF function of the starters' wait for a task's Application Started event (608) in
-- support_event_log (70_maintenance.sql), and task_set_down, which the Service Manager calls every
-- 30 seconds. Reloading is harmless.

-- The task columns the MBeans read: the host (the command host), the last heartbeat (the last
-- status update) and start (the recorded start), and the availability figures.
ALTER TABLE tasks
    ADD COLUMN IF NOT EXISTS host                VARCHAR(255) AS (command_host) VIRTUAL,
    ADD COLUMN IF NOT EXISTS heartbeat           DATETIME(3) AS (last_update) VIRTUAL,
    ADD COLUMN IF NOT EXISTS additional_info     VARCHAR(1000) NULL,
    ADD COLUMN IF NOT EXISTS downtime_in_secs    INT NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS percentage_uptime   DECIMAL(5,2) NOT NULL DEFAULT 100,
    ADD COLUMN IF NOT EXISTS last_checked        DATETIME(3) NULL,
    ADD COLUMN IF NOT EXISTS uptime_start_of_day DATETIME(3) NULL,
    ADD COLUMN IF NOT EXISTS last_start_date     DATETIME(3) AS (start_time) VIRTUAL;

-- A task that has not reported its state is down (App.State.DOWN).
ALTER TABLE tasks ALTER COLUMN state SET DEFAULT 1;
UPDATE tasks SET state = 1 WHERE state IS NULL;

DELIMITER //

-- The number of whole date parts ('millisecond', 'second', 'minute', 'hour', 'day', 'week',
-- 'month', 'year') from p_start to p_end, as SQL Server's DATEDIFF.
CREATE OR REPLACE FUNCTION PDF_DATEDIFF(p_part VARCHAR(16), p_start DATETIME(3), p_end DATETIME(3)) RETURNS BIGINT
DETERMINISTIC
BEGIN
    RETURN CASE LOWER(p_part)
        WHEN 'millisecond' THEN TIMESTAMPDIFF(MICROSECOND, p_start, p_end) DIV 1000
        WHEN 'second' THEN TIMESTAMPDIFF(SECOND, p_start, p_end)
        WHEN 'minute' THEN TIMESTAMPDIFF(MINUTE, p_start, p_end)
        WHEN 'hour' THEN TIMESTAMPDIFF(HOUR, p_start, p_end)
        WHEN 'day' THEN TIMESTAMPDIFF(DAY, p_start, p_end)
        WHEN 'week' THEN TIMESTAMPDIFF(WEEK, p_start, p_end)
        WHEN 'month' THEN TIMESTAMPDIFF(MONTH, p_start, p_end)
        WHEN 'year' THEN TIMESTAMPDIFF(YEAR, p_start, p_end)
    END;
END //

-- Marks down the tasks that have not reported their state (every 30 seconds while they run) for
-- a minute, counting the time since their last report as down time. The Service Manager calls it
-- with executeQuery and does not commit, so it commits its own updates and ends in a result set:
-- the tasks marked down.
CREATE OR REPLACE PROCEDURE task_set_down()
BEGIN
    DECLARE v_now DATETIME(3) DEFAULT NOW(3);
    UPDATE tasks
    SET state = 1,
        downtime_in_secs = TIMESTAMPDIFF(SECOND, COALESCE(last_update, last_checked, v_now), v_now),
        last_checked = v_now
    WHERE last_update IS NULL OR last_update < v_now - INTERVAL 60 SECOND;
    UPDATE tasks SET last_checked = v_now WHERE last_update >= v_now - INTERVAL 60 SECOND;
    COMMIT;
    SELECT task_name FROM tasks WHERE state = 1 AND last_checked = v_now;
END //

DELIMITER ;

-- Run configuration on this machine: the Service Manager's command port, and a service to start
-- and stop, "ServiceDemo" (its script is <Belvidor directory>/services/servicedemo).
INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port, state)
VALUES ('Service Manager', 4, '127.0.0.1', 47410, 1),
       ('ServiceDemo', 4, '127.0.0.1', 47420, 1);
