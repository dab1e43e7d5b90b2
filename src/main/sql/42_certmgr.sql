-- Stand-in database (MariaDB) for the Certificate Manager (apps.certmgr: CertificateManager,
-- CertificateTools, ExchangeLog, purge.PurgePkiExchangeLog and PurgePkiRequests) and its clients
-- (sdk.ipc.SecurityManager reads pki_certmgr_config):
--  - its address (host, service port for the key exchanges and insecure requests, command port for
--    the certificate commands) and the addresses it connects back to;
--  - the certificates it keeps in its key store, by kind: local (with their private key), external
--    (hardware_based NULL for a legacy external certificate) and CA root;
--  - the log of its key exchanges, the insecure requests (ENCRYPT, DECRYPT, HASH_PAN, HMAC...) that
--    callers leave for it to process, and their audit trail.
-- The data encryption keys (pki_keys) are in 60_tools.sql, the key store audit (keystore_at_log) in
-- 70_maintenance.sql. Tables that another file also makes are made here only if missing, in the
-- shape the Certificate Manager reads. Reloading is harmless.

CREATE TABLE IF NOT EXISTS pki_certmgr_config (
    host             VARCHAR(255) NOT NULL,
    service_port     INT NOT NULL,
    command_port     INT NULL
);

-- port_range: NULL for every port, else "port;start-end;..."
CREATE TABLE IF NOT EXISTS pki_trusted_addresses (
    address          VARCHAR(255) NOT NULL,
    port_range       VARCHAR(255) NULL
);

CREATE TABLE IF NOT EXISTS pki_ssl_saps (
    sap_name             VARCHAR(255) NOT NULL PRIMARY KEY,
    entity_alias         VARCHAR(255) NULL,
    request_client_cert  TINYINT NOT NULL DEFAULT 0,
    allow_null_cert      TINYINT NOT NULL DEFAULT 0,
    trust_all_certs      TINYINT NOT NULL DEFAULT 0,
    client_server        INT NOT NULL DEFAULT 0,
    sap_type             INT NULL
);

-- The cipher suites the SSL sessions may use (SSLManager). The Certificate Manager's exchanges with
-- its clients are anonymous SSL sessions, which take the enabled anonymous (DH_anon) suites.
CREATE TABLE IF NOT EXISTS pki_ssl_ciphers (
    cipher_suite_name    VARCHAR(255) NOT NULL PRIMARY KEY,
    enabled              TINYINT NOT NULL DEFAULT 1
);

-- certificate_type: 1 signing, 2 encryption, 3 both.
CREATE TABLE IF NOT EXISTS pki_local_certs (
    local_certificate    VARCHAR(255) NOT NULL PRIMARY KEY,
    ca_signed            TINYINT NOT NULL DEFAULT 0,
    certificate_type     INT NOT NULL,
    hardware_based       TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS pki_external_certs (
    external_certificate VARCHAR(255) NOT NULL PRIMARY KEY,
    serial_number        VARCHAR(255) NULL,
    signature            BLOB NULL,
    hardware_based       TINYINT NULL
);
ALTER TABLE pki_external_certs ADD COLUMN IF NOT EXISTS hardware_based TINYINT NULL;

CREATE TABLE IF NOT EXISTS pki_ca_root_certs (
    ca_certificate       VARCHAR(255) NOT NULL PRIMARY KEY,
    hardware_based       TINYINT NOT NULL DEFAULT 0
);
ALTER TABLE pki_ca_root_certs ADD COLUMN IF NOT EXISTS hardware_based TINYINT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS pki_exchange_log (
    exchange_nr      BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    logging_entity   VARCHAR(128) NOT NULL,
    shared_secret    VARCHAR(1024) NULL,
    offered_address  VARCHAR(255) NULL,
    resolved_address VARCHAR(255) NULL,
    first_contact    DATETIME(3) NOT NULL,
    start_exchange   DATETIME(3) NULL,
    end_exchange     DATETIME(3) NULL,
    INDEX (end_exchange)
);

-- An insecure request: "<command> <random>" (the data follows over TCP) or "<command> <random>
-- <data>", left by the caller at address (host[,port]) for the Certificate Manager to process once.
CREATE TABLE IF NOT EXISTS pki_requests (
    request_id       INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    address          VARCHAR(255) NOT NULL,
    user_name        VARCHAR(128) NOT NULL,
    date_received    DATETIME(3) NOT NULL,
    request          VARCHAR(4000) NOT NULL,
    INDEX (date_received)
);

-- The processed insecure requests, as logged (data desensitized where the system says so).
CREATE TABLE IF NOT EXISTS pki_requests_audit_trail (
    request_id       INT NOT NULL,
    address          VARCHAR(255) NOT NULL,
    user_name        VARCHAR(128) NOT NULL,
    request          VARCHAR(4000) NOT NULL,
    processed        DATETIME(3) NOT NULL
);

DELIMITER //

CREATE OR REPLACE PROCEDURE pki_ssl_saps_get()
BEGIN
    SELECT sap_name, entity_alias, request_client_cert, allow_null_cert, trust_all_certs,
           client_server, sap_type
    FROM pki_ssl_saps;
END //

-- Removes the certificate's row of its kind (p_cert_type: 0 local, 1 external or legacy external,
-- 2 CA root); p_found answers 1 if there was one.
CREATE OR REPLACE PROCEDURE pki_cert_delete(IN p_alias VARCHAR(255), IN p_cert_type INT, IN p_hardware_based INT, OUT p_found INT)
BEGIN
    IF p_cert_type = 0 THEN
        DELETE FROM pki_local_certs WHERE local_certificate = p_alias;
    ELSEIF p_cert_type = 1 THEN
        DELETE FROM pki_external_certs WHERE external_certificate = p_alias;
    ELSEIF p_cert_type = 2 THEN
        DELETE FROM pki_ca_root_certs WHERE ca_certificate = p_alias;
    END IF;
    SET p_found = IF(ROW_COUNT() > 0, 1, 0);
END //

-- The row of a certificate that KeyStoreUtils imports (Import Certificates, Import KeyStore), of
-- its kind; an imported certificate that replaces one of the same alias replaces its row.
CREATE OR REPLACE PROCEDURE pki_ca_root_certs_add(IN p_alias VARCHAR(255), IN p_hardware_based INT)
BEGIN
    INSERT INTO pki_ca_root_certs (ca_certificate, hardware_based) VALUES (p_alias, p_hardware_based)
    ON DUPLICATE KEY UPDATE hardware_based = p_hardware_based;
END //

CREATE OR REPLACE PROCEDURE pki_local_certs_add(IN p_alias VARCHAR(255), IN p_ca_signed INT, IN p_certificate_type INT, IN p_hardware_based INT)
BEGIN
    INSERT INTO pki_local_certs (local_certificate, ca_signed, certificate_type, hardware_based)
    VALUES (p_alias, p_ca_signed, p_certificate_type, p_hardware_based)
    ON DUPLICATE KEY UPDATE ca_signed = p_ca_signed, certificate_type = p_certificate_type, hardware_based = p_hardware_based;
END //

-- p_hardware_based NULL: a legacy external certificate.
CREATE OR REPLACE PROCEDURE pki_ext_certs_add(IN p_alias VARCHAR(255), IN p_serial_number VARCHAR(255), IN p_signature BLOB, IN p_hardware_based INT)
BEGIN
    INSERT INTO pki_external_certs (external_certificate, serial_number, signature, hardware_based)
    VALUES (p_alias, p_serial_number, p_signature, p_hardware_based)
    ON DUPLICATE KEY UPDATE serial_number = p_serial_number, signature = p_signature, hardware_based = p_hardware_based;
END //

CREATE OR REPLACE PROCEDURE pki_requests_get(IN p_request_id INT)
BEGIN
    SELECT request_id, address, user_name, date_received, request
    FROM pki_requests
    WHERE request_id = p_request_id;
END //

CREATE OR REPLACE PROCEDURE pki_requests_delete(IN p_request_id INT)
BEGIN
    DELETE FROM pki_requests WHERE request_id = p_request_id;
END //

CREATE OR REPLACE PROCEDURE pki_update_audit_trail(IN p_request_id INT, IN p_address VARCHAR(255), IN p_user_name VARCHAR(128), IN p_request VARCHAR(4000))
BEGIN
    INSERT INTO pki_requests_audit_trail (request_id, address, user_name, request, processed)
    VALUES (p_request_id, p_address, p_user_name, p_request, NOW(3));
END //

DELIMITER ;

INSERT IGNORE INTO pki_ssl_ciphers (cipher_suite_name, enabled)
VALUES ('TLS_DH_anon_WITH_AES_128_GCM_SHA256', 1), ('TLS_DH_anon_WITH_AES_256_GCM_SHA384', 1);

-- The Certificate Manager on this machine: service port 47310, certificate command port 47311, and
-- the application's own command port 47312.
INSERT INTO pki_certmgr_config (host, service_port, command_port)
SELECT '127.0.0.1', 47310, 47311 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM pki_certmgr_config);

INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('Certificate Manager', 4, '127.0.0.1', 47312);

-- The ports this machine's programs connect to the Certificate Manager from (and take its
-- connection back on).
INSERT INTO pki_trusted_addresses (address, port_range)
SELECT '127.0.0.1', '47320-47339' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM pki_trusted_addresses WHERE address = '127.0.0.1');
