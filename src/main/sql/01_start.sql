-- Stand-in database (MariaDB) for the SQL Server configuration database: the tables, procedures and
-- functions that an application's start calls (sdk.env: BelvidorApp, MediatingClassLoader,
-- SystemProperties, ParticipantProperties, AppProcessor, ScribeConfigManager, Command, CommandUtil,
-- customclasses.SqlCustomClassSource). Loaded by scripts/db-start.sh into the database of the
-- "realtime" data source; the columns are those the callers send and read, in their order.

-- Classes by the application that provides them (MediatingClassLoader).
CREATE TABLE cfg_class_registry (
    class_name      VARCHAR(255) NOT NULL PRIMARY KEY,
    application     VARCHAR(128) NOT NULL
);

-- System properties; a NULL application_name is a global default, overridden per application.
CREATE TABLE cfg_system_properties (
    application_name VARCHAR(128) NULL,
    property_name    VARCHAR(255) NOT NULL,
    property_value   VARCHAR(4000) NOT NULL,
    UNIQUE (application_name, property_name)
);

-- Participant properties; a NULL application_name is a global default.
CREATE TABLE cfg_participant_properties (
    application_name VARCHAR(128) NULL,
    participant_id   INT NOT NULL,
    property_name    VARCHAR(255) NOT NULL,
    property_value   VARCHAR(4000) NOT NULL,
    UNIQUE (application_name, participant_id, property_name)
);

-- Properties the applications keep for themselves (cfg_set_private_property).
CREATE TABLE cfg_private_properties (
    property_name    VARCHAR(255) NOT NULL PRIMARY KEY,
    property_value   VARCHAR(4000) NULL
);

-- Custom classes by category (SqlCustomClassSource), e.g. scribes.
CREATE TABLE cfg_custom_classes (
    unique_name      VARCHAR(128) NOT NULL PRIMARY KEY,
    category         VARCHAR(128) NOT NULL,
    display_name     VARCHAR(128) NOT NULL,
    class_name       VARCHAR(255) NOT NULL,
    parameters       VARCHAR(4000) NULL,
    description      VARCHAR(1000) NULL
);

-- Scribes configured per application (cfg_load_scribe_config); types without a row get the default
-- scribe.
CREATE TABLE cfg_scribes (
    application_name VARCHAR(128) NOT NULL,
    unique_name      VARCHAR(128) NOT NULL,
    scribe_type      VARCHAR(64) NOT NULL,
    enabled          TINYINT NOT NULL DEFAULT 1,
    parameters       VARCHAR(4000) NULL,
    PRIMARY KEY (application_name, unique_name)
);

-- Support event aggregation per application; the row with a NULL application_name is the default.
CREATE TABLE app_aggreg_cfg (
    application_name     VARCHAR(128) NULL UNIQUE,
    aggregation_criteria INT NOT NULL,
    aggreg_high_volume   INT NOT NULL,
    aggreg_period_lens   VARCHAR(255) NOT NULL,
    no_aggreg_evt_ids    VARCHAR(4000) NULL,
    enable_aggregation   TINYINT NOT NULL,
    aggreg_time_unit     INT NOT NULL
);

-- The applications (tasks): their type (BelvidorApp.AppTypes), command port, state and start.
CREATE TABLE tasks (
    task_name        VARCHAR(128) NOT NULL PRIMARY KEY,
    task_type        INT NOT NULL,
    command_host     VARCHAR(255) NULL,
    command_port     INT NULL,
    state            INT NULL,
    start_time       DATETIME(3) NULL,
    last_update      DATETIME(3) NULL
);

-- When each application (or one of its config managers, or one participant) last resynced.
CREATE TABLE resync_status (
    application_name VARCHAR(128) NOT NULL,
    participant_id   INT NULL,
    config_manager   VARCHAR(255) NULL,
    resync_time      DATETIME(3) NOT NULL
);

-- Realtime Audit Trail monitoring; the row with a NULL object_name is the general setting.
CREATE TABLE at_monitoring (
    object_name      VARCHAR(255) NULL UNIQUE,
    enabled          TINYINT NOT NULL
);

-- Commands sent through the database (CommandUtil, Command's PROCESS_<id>).
CREATE TABLE tm_command_requests (
    command_id       BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    application_name VARCHAR(128) NOT NULL,
    ip_address       VARCHAR(255) NULL,
    command_data     VARCHAR(4000) NOT NULL,
    user_name        VARCHAR(128) NOT NULL,
    user_type        INT NOT NULL DEFAULT 0,
    requested        DATETIME(3) NOT NULL
);

DELIMITER //

CREATE PROCEDURE cfg_system_properties_get(IN p_application_name VARCHAR(128))
BEGIN
    SELECT application_name, property_name, property_value
    FROM cfg_system_properties
    WHERE application_name IS NULL OR application_name = p_application_name;
END //

CREATE PROCEDURE cfg_participant_properties_get(IN p_application_name VARCHAR(128))
BEGIN
    SELECT application_name, participant_id, property_name, property_value
    FROM cfg_participant_properties
    WHERE application_name IS NULL OR application_name = p_application_name;
END //

CREATE PROCEDURE cfg_set_private_property(IN p_property_name VARCHAR(255), IN p_property_value VARCHAR(4000))
BEGIN
    INSERT INTO cfg_private_properties (property_name, property_value)
    VALUES (p_property_name, p_property_value)
    ON DUPLICATE KEY UPDATE property_value = p_property_value;
END //

CREATE PROCEDURE cfg_load_scribe_config(IN p_application_name VARCHAR(128))
BEGIN
    SELECT unique_name, scribe_type, enabled, parameters
    FROM cfg_scribes
    WHERE application_name = p_application_name;
END //

-- The default row first, so that the application's own row, read last, is the one used.
CREATE PROCEDURE app_aggreg_cfg_get(IN p_application_name VARCHAR(128))
BEGIN
    SELECT aggregation_criteria, aggreg_high_volume, aggreg_period_lens, no_aggreg_evt_ids,
           enable_aggregation, aggreg_time_unit
    FROM app_aggreg_cfg
    WHERE application_name IS NULL OR application_name = p_application_name
    ORDER BY application_name IS NOT NULL;
END //

CREATE PROCEDURE task_commandport_get(IN p_task_name VARCHAR(128))
BEGIN
    SELECT command_host, command_port
    FROM tasks
    WHERE task_name = p_task_name AND command_port IS NOT NULL;
END //

CREATE PROCEDURE task_get_type(IN p_task_name VARCHAR(128))
BEGIN
    SELECT task_type FROM tasks WHERE task_name = p_task_name;
END //

-- A NULL start date (status updates, close) keeps the recorded start.
CREATE PROCEDURE task_update(IN p_task_name VARCHAR(128), IN p_state INT, IN p_start_time DATETIME(3))
BEGIN
    UPDATE tasks
    SET state = p_state, start_time = COALESCE(p_start_time, start_time), last_update = NOW(3)
    WHERE task_name = p_task_name;
END //

CREATE PROCEDURE resync_status_update(IN p_application_name VARCHAR(128), IN p_participant_id INT, IN p_config_manager VARCHAR(255))
BEGIN
    DELETE FROM resync_status
    WHERE application_name = p_application_name
      AND participant_id <=> p_participant_id
      AND config_manager <=> p_config_manager;
    INSERT INTO resync_status (application_name, participant_id, config_manager, resync_time)
    VALUES (p_application_name, p_participant_id, p_config_manager, NOW(3));
END //

CREATE FUNCTION at_is_monitoring_enabled(p_object_name VARCHAR(255)) RETURNS INT
READS SQL DATA
BEGIN
    RETURN COALESCE((SELECT enabled FROM at_monitoring WHERE object_name <=> p_object_name), 0);
END //

-- 1 when the session's user holds the role of the applications' database user, realtime_app
-- (made by scripts/db-start.sh).
CREATE FUNCTION PDF_IS_APP_USER() RETURNS INT
READS SQL DATA SQL SECURITY INVOKER
BEGIN
    RETURN EXISTS (SELECT 1 FROM information_schema.APPLICABLE_ROLES WHERE ROLE_NAME = 'realtime_app');
END //

-- 1 when the session's user is a server administrator (holds SUPER).
CREATE FUNCTION PDF_IS_ADMIN() RETURNS INT
READS SQL DATA SQL SECURITY INVOKER
BEGIN
    RETURN EXISTS (SELECT 1 FROM information_schema.USER_PRIVILEGES
                   WHERE PRIVILEGE_TYPE = 'SUPER'
                     AND GRANTEE = CONCAT('''', SUBSTRING_INDEX(CURRENT_USER(), '@', 1), '''@''',
                                          SUBSTRING_INDEX(CURRENT_USER(), '@', -1), ''''));
END //

-- Answers the new command's id.
CREATE PROCEDURE tm_command_requests_add(IN p_application_name VARCHAR(128), IN p_ip_address VARCHAR(255), IN p_command_data VARCHAR(4000))
BEGIN
    INSERT INTO tm_command_requests (application_name, ip_address, command_data, user_name, requested)
    VALUES (p_application_name, p_ip_address, p_command_data, SUBSTRING_INDEX(USER(), '@', 1), NOW(3));
    SELECT LAST_INSERT_ID();
END //

CREATE PROCEDURE tm_command_requests_get(IN p_command_id BIGINT)
BEGIN
    SELECT command_data, user_name, user_type
    FROM tm_command_requests
    WHERE command_id = p_command_id;
END //

DELIMITER ;
