-- Stand-in (MariaDB) for the database registry of the Install Framework (sdk.installfw:
-- DatabaseRegistryHelper and its create/drop/rename handlers, the <registry> actions begininstall,
-- script, endinstall, beginrollback, rollback, endrollback and uninstall; sdk.maintenance.APatch).
-- Each object an install script creates is recorded against the revision of the application that
-- installed it, with the SQL that rolls it back (a failed upgrade) and the SQL that uninstalls it,
-- kept as steps of numbered statements made of fragments. The columns are those the callers send
-- and read, in their order. Reloading is harmless.

-- The revisions of each application instance: state INSTALLING between begin and end of an
-- install, then ACTIVE; ROLLEDBACK or UNINSTALLED once undone. The version is normalised
-- (<major>.<minor>.<sp>.<patch>), the install type MAJOR, MINOR, SP or PATCH.
CREATE TABLE IF NOT EXISTS dbr_application_versions (
    application      VARCHAR(128) NOT NULL,
    instance_name    VARCHAR(128) NOT NULL,
    revision         INT NOT NULL,
    version          VARCHAR(64) NOT NULL,
    install_type     VARCHAR(16) NULL,
    state            VARCHAR(16) NOT NULL,
    installed        DATETIME(3) NOT NULL,
    PRIMARY KEY (application, instance_name, revision)
);

-- The objects each revision installed, in the order they were installed (object_id), with the
-- steps that roll back and uninstall them (-1 when there is none).
CREATE TABLE IF NOT EXISTS dbr_application_objects (
    object_id        INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    application      VARCHAR(128) NOT NULL,
    instance_name    VARCHAR(128) NOT NULL,
    revision         INT NOT NULL,
    object_type      VARCHAR(64) NOT NULL,
    object_name      VARCHAR(1000) NOT NULL,
    rollback_step    INT NOT NULL,
    uninstall_step   INT NOT NULL,
    INDEX (application, instance_name, revision)
);

-- The step numbers handed out so far.
CREATE TABLE IF NOT EXISTS dbr_steps (
    step_number      INT NOT NULL AUTO_INCREMENT PRIMARY KEY
);

-- The statements of each step, and the fragments (in order) that make up each statement.
CREATE TABLE IF NOT EXISTS dbr_sql_statements (
    step_number      INT NOT NULL,
    statement_number INT NOT NULL,
    PRIMARY KEY (step_number, statement_number)
);

CREATE TABLE IF NOT EXISTS dbr_sql_fragments (
    fragment_id      INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    step_number      INT NOT NULL,
    statement_number INT NOT NULL,
    sql_text         LONGTEXT NOT NULL,
    INDEX (step_number, statement_number)
);

-- Rollback statements of a dependant application that failed in its own rollback and are run by
-- the rollback of the (parent) application it depends on.
CREATE TABLE IF NOT EXISTS dbr_dep_rollback_objects (
    application      VARCHAR(128) NOT NULL,
    instance_name    VARCHAR(128) NOT NULL,
    dep_application  VARCHAR(128) NOT NULL,
    dep_instance_name VARCHAR(128) NOT NULL,
    statement_number INT NOT NULL,
    step_number      INT NOT NULL
);

-- The operation in progress (one row at most): the calls between a begin and its end name no
-- application, so they act on the revision recorded here.
CREATE TABLE IF NOT EXISTS dbr_current_operation (
    operation        VARCHAR(16) NOT NULL,
    application      VARCHAR(128) NOT NULL,
    instance_name    VARCHAR(128) NOT NULL,
    revision         INT NULL,
    version          VARCHAR(64) NULL
);

DELIMITER //

-- Opens a new revision of the application instance.
CREATE OR REPLACE PROCEDURE dbr_begin_install(IN p_application VARCHAR(128), IN p_instance_name VARCHAR(128),
                                              IN p_install_type VARCHAR(16), IN p_version VARCHAR(64))
BEGIN
    DECLARE v_revision INT;
    SELECT COALESCE(MAX(revision), 0) + 1 INTO v_revision
    FROM dbr_application_versions
    WHERE application = p_application AND instance_name = p_instance_name;
    INSERT INTO dbr_application_versions (application, instance_name, revision, version, install_type, state, installed)
    VALUES (p_application, p_instance_name, v_revision, p_version, p_install_type, 'INSTALLING', NOW(3));
    DELETE FROM dbr_current_operation;
    INSERT INTO dbr_current_operation (operation, application, instance_name, revision, version)
    VALUES ('INSTALL', p_application, p_instance_name, v_revision, p_version);
END //

CREATE OR REPLACE PROCEDURE dbr_end_install()
BEGIN
    UPDATE dbr_application_versions v JOIN dbr_current_operation c
        ON v.application = c.application AND v.instance_name = c.instance_name AND v.revision = c.revision
    SET v.state = 'ACTIVE'
    WHERE c.operation = 'INSTALL';
    DELETE FROM dbr_current_operation;
END //

CREATE OR REPLACE PROCEDURE dbr_get_next_step_number(OUT p_step_number INT)
BEGIN
    INSERT INTO dbr_steps () VALUES ();
    SET p_step_number = LAST_INSERT_ID();
END //

CREATE OR REPLACE PROCEDURE dbr_get_next_stmt_number(OUT p_statement_number INT, IN p_step_number INT)
BEGIN
    SELECT COALESCE(MAX(statement_number), 0) + 1 INTO p_statement_number
    FROM dbr_sql_statements
    WHERE step_number = p_step_number;
    INSERT INTO dbr_sql_statements (step_number, statement_number) VALUES (p_step_number, p_statement_number);
END //

CREATE OR REPLACE PROCEDURE dbr_add_sql_fragment(IN p_step_number INT, IN p_statement_number INT, IN p_sql LONGTEXT)
BEGIN
    INSERT INTO dbr_sql_fragments (step_number, statement_number, sql_text)
    VALUES (p_step_number, p_statement_number, p_sql);
END //

-- Records an object against the revision being installed.
CREATE OR REPLACE PROCEDURE dbr_add_object(IN p_object_type VARCHAR(64), IN p_object_name VARCHAR(1000),
                                           IN p_rollback_step INT, IN p_uninstall_step INT)
BEGIN
    INSERT INTO dbr_application_objects (application, instance_name, revision, object_type, object_name, rollback_step, uninstall_step)
    SELECT application, instance_name, revision, p_object_type, p_object_name, p_rollback_step, p_uninstall_step
    FROM dbr_current_operation
    WHERE operation = 'INSTALL';
END //

CREATE OR REPLACE PROCEDURE dbr_get_sql_statements(IN p_step_number INT)
BEGIN
    SELECT statement_number FROM dbr_sql_statements
    WHERE step_number = p_step_number
    ORDER BY statement_number;
END //

CREATE OR REPLACE PROCEDURE dbr_get_sql_fragments(IN p_step_number INT, IN p_statement_number INT)
BEGIN
    SELECT sql_text FROM dbr_sql_fragments
    WHERE step_number = p_step_number AND statement_number = p_statement_number
    ORDER BY fragment_id;
END //

-- The objects of the revisions of the version being rolled back, in install order.
CREATE OR REPLACE PROCEDURE dbr_begin_rollback(IN p_application VARCHAR(128), IN p_instance_name VARCHAR(128),
                                               IN p_version VARCHAR(64))
BEGIN
    DELETE FROM dbr_current_operation;
    INSERT INTO dbr_current_operation (operation, application, instance_name, revision, version)
    VALUES ('ROLLBACK', p_application, p_instance_name, NULL, p_version);
    SELECT o.object_name, o.object_type, o.revision, o.rollback_step, o.uninstall_step
    FROM dbr_application_objects o
    JOIN dbr_application_versions v
        ON v.application = o.application AND v.instance_name = o.instance_name AND v.revision = o.revision
    WHERE v.application = p_application AND v.instance_name = p_instance_name
      AND v.version = p_version AND v.state IN ('INSTALLING', 'ACTIVE')
    ORDER BY o.object_id;
END //

CREATE OR REPLACE PROCEDURE dbr_end_rollback()
BEGIN
    UPDATE dbr_application_versions v JOIN dbr_current_operation c
        ON v.application = c.application AND v.instance_name = c.instance_name AND v.version = c.version
    SET v.state = 'ROLLEDBACK'
    WHERE c.operation = 'ROLLBACK' AND v.state IN ('INSTALLING', 'ACTIVE');
    DELETE FROM dbr_current_operation;
END //

-- The active revisions of the application instance, oldest first.
CREATE OR REPLACE PROCEDURE dbr_begin_uninstall(IN p_application VARCHAR(128), IN p_instance_name VARCHAR(128))
BEGIN
    DELETE FROM dbr_current_operation;
    INSERT INTO dbr_current_operation (operation, application, instance_name, revision, version)
    VALUES ('UNINSTALL', p_application, p_instance_name, NULL, NULL);
    SELECT revision FROM dbr_application_versions
    WHERE application = p_application AND instance_name = p_instance_name AND state = 'ACTIVE'
    ORDER BY revision;
END //

CREATE OR REPLACE PROCEDURE dbr_begin_revision_uninstall(IN p_application VARCHAR(128), IN p_instance_name VARCHAR(128),
                                                         IN p_revision INT)
BEGIN
    SELECT object_name, object_type, rollback_step, uninstall_step
    FROM dbr_application_objects
    WHERE application = p_application AND instance_name = p_instance_name AND revision = p_revision
    ORDER BY object_id;
END //

CREATE OR REPLACE PROCEDURE dbr_end_revision_uninstall(IN p_application VARCHAR(128), IN p_instance_name VARCHAR(128),
                                                       IN p_revision INT)
BEGIN
    UPDATE dbr_application_versions SET state = 'UNINSTALLED'
    WHERE application = p_application AND instance_name = p_instance_name AND revision = p_revision;
END //

CREATE OR REPLACE PROCEDURE dbr_end_uninstall()
BEGIN
    DELETE FROM dbr_current_operation;
END //

CREATE OR REPLACE PROCEDURE dbr_add_dep_rollback_object(IN p_application VARCHAR(128), IN p_instance_name VARCHAR(128),
                                                        IN p_dep_application VARCHAR(128), IN p_dep_instance_name VARCHAR(128),
                                                        IN p_statement_number INT, IN p_step_number INT)
BEGIN
    INSERT INTO dbr_dep_rollback_objects (application, instance_name, dep_application, dep_instance_name, statement_number, step_number)
    VALUES (p_application, p_instance_name, p_dep_application, p_dep_instance_name, p_statement_number, p_step_number);
END //

-- NULL names remove the statement's registrations under every application.
CREATE OR REPLACE PROCEDURE dbr_rem_dep_rollback_objects(IN p_application VARCHAR(128), IN p_instance_name VARCHAR(128),
                                                         IN p_statement_number INT, IN p_step_number INT)
BEGIN
    DELETE FROM dbr_dep_rollback_objects
    WHERE statement_number = p_statement_number AND step_number = p_step_number
      AND (p_application IS NULL OR application = p_application)
      AND (p_instance_name IS NULL OR instance_name = p_instance_name);
END //

CREATE OR REPLACE PROCEDURE dbr_get_dep_rollback_objects(IN p_application VARCHAR(128), IN p_instance_name VARCHAR(128))
BEGIN
    SELECT dep_application, dep_instance_name, statement_number, step_number
    FROM dbr_dep_rollback_objects
    WHERE application = p_application AND instance_name = p_instance_name;
END //

DELIMITER ;
