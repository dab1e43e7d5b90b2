-- Stand-in (MariaDB) for the HSM Load Balancer's configuration (apps.hsm.LoadManager): the
-- application's own row is in crypto_hsms (05_crypto.sql, a row with an hsm_group), the HSMs of
-- each group are in crypto_services_hsms. Reloading is harmless.

-- The HSMs of a group: where they are (remote_address "host,port" for a TCP HSM), how the load
-- balancer's client SAP is made (protocol, local address "host,port", setup data, for protocol 100
-- "<SAP factory class>,<its setup data>"), how many connections and requests in flight each may
-- take, its priority and the set-up command sent on connecting (hex, none when NULL).
CREATE TABLE IF NOT EXISTS crypto_services_hsms (
    hsm_type           VARCHAR(64) NOT NULL,
    hsm_group          VARCHAR(128) NOT NULL,
    hsm_name           VARCHAR(128) NOT NULL,
    priority           INT NOT NULL DEFAULT 0,
    protocol           INT NOT NULL DEFAULT 0,
    local_address      VARCHAR(255) NULL,
    local_setup_data   VARCHAR(1000) NULL,
    remote_address     VARCHAR(255) NOT NULL,
    remote_setup_data  VARCHAR(1000) NULL,
    max_nr_conn        INT NOT NULL DEFAULT 1,
    max_in_flight      INT NOT NULL DEFAULT 1,
    setup_cmd          VARCHAR(1000) NULL,
    PRIMARY KEY (hsm_type, hsm_group, hsm_name)
);

DELIMITER //

-- The HSM Load Balancer configured under the application's name; its port as text.
CREATE OR REPLACE PROCEDURE crypto_services_get(IN p_application_name VARCHAR(128))
BEGIN
    SELECT hsm_type, hsm_ip_addr, CAST(hsm_ip_port AS CHAR), hsm_parameters, hsm_group,
           service_timeout, max_suspend_queue_size, device_timeout_short, device_timeout_long,
           device_timeout_manual, poll_period, crypto_factory, is_active, hsm_secure_ip_port
    FROM crypto_hsms
    WHERE hsm_description = p_application_name AND hsm_group IS NOT NULL;
END //

CREATE OR REPLACE PROCEDURE crypto_services_hsms_get(IN p_hsm_type VARCHAR(64), IN p_hsm_group VARCHAR(128))
BEGIN
    SELECT hsm_name, priority, protocol, local_address, local_setup_data, remote_address,
           remote_setup_data, max_nr_conn, max_in_flight, setup_cmd
    FROM crypto_services_hsms
    WHERE hsm_type = p_hsm_type AND hsm_group = p_hsm_group
    ORDER BY hsm_name;
END //

DELIMITER ;

-- Run configuration on this machine: the Thales RG7000 crypto factory as the custom class the load
-- balancer loads ("HSM FACTORY"), the "HSM Load Balancer" on 127.0.0.1:47400 (UDP and TCP), the
-- default HSM service of the applications, spreading requests over HSM1 (127.0.0.1:47401) and
-- HSM2 (127.0.0.1:47402), polled every 2 seconds; the HSMs are the stand-in of
-- stubs/standin/hsm (StandInHsm), reached over TCP (protocol 0: messages behind a 2-byte length).
INSERT IGNORE INTO cfg_custom_classes (unique_name, category, display_name, class_name, parameters, description)
VALUES ('Thales RG7000 Factory', 'HSM FACTORY', 'Thales RG7000',
        'belvidor.realtime.sdk.crypto.impl.rg7000.RG7000CryptoFactory', NULL,
        'Crypto factory for the Thales RG7000 HSM');

INSERT IGNORE INTO crypto_hsms (hsm_type, hsm_description, hsm_ip_addr, hsm_ip_port, hsm_parameters,
    hsm_default, device_timeout_short, device_timeout_long, device_timeout_manual, hsm_secure_ip_port,
    hsm_group, service_timeout, max_suspend_queue_size, poll_period, crypto_factory, is_active)
VALUES ('Thales RG7000', 'HSM Load Balancer', '127.0.0.1', 47400, NULL, 1, 2000, 5000, 120000, NULL,
        'GROUP1', 2000, 100, 2, 'Thales RG7000 Factory', 1);

INSERT IGNORE INTO crypto_services_hsms (hsm_type, hsm_group, hsm_name, priority, protocol, local_address,
    local_setup_data, remote_address, remote_setup_data, max_nr_conn, max_in_flight, setup_cmd)
VALUES ('Thales RG7000', 'GROUP1', 'HSM1', 1, 0, NULL, NULL,
        '127.0.0.1,47401', NULL, 1, 5, NULL),
       ('Thales RG7000', 'GROUP1', 'HSM2', 1, 0, NULL, NULL,
        '127.0.0.1,47402', NULL, 1, 5, NULL);

-- The SSL configuration that LoadManager loads through SSLManager.loadSSLConfiguration (none is
-- configured here, so the load balancer's SAPs and its HSM connections are plain): the SAPs'
-- trusted external certificates and the enabled cipher suites, over 42_certmgr.sql's pki_ssl_saps,
-- pki_external_certs and pki_ssl_ciphers. Made only where no other file made them first.
CREATE TABLE IF NOT EXISTS pki_sap_external_certs (
    sap                  VARCHAR(255) NOT NULL,
    external_certificate VARCHAR(255) NOT NULL,
    PRIMARY KEY (sap, external_certificate)
);

DELIMITER //

CREATE PROCEDURE IF NOT EXISTS pki_ssl_ciphers_get_enabled()
BEGIN
    SELECT cipher_suite_name FROM pki_ssl_ciphers WHERE enabled = 1;
END //

DELIMITER ;

-- The applications' command ports (BelvidorApp opens them at its start): the HSM Load Balancer and
-- the Nanoteq MCM server (apps.nanoteq, run as "Nanoteq MCM Server").
INSERT IGNORE INTO tasks (task_name, task_type, command_host, command_port)
VALUES ('HSM Load Balancer', 4, '127.0.0.1', 47403),
       ('Nanoteq MCM Server', 4, '127.0.0.1', 47431);
