-- Stand-in (MariaDB) for the cryptographic configuration of the database: the HSM types and HSM
-- services (crypto_hsms), their properties, the DES keys and key groups, the generic keys, the PKI
-- key pairs, the MCM key spaces, the custom PKI algorithms and the staging tables of the key
-- translators, with the procedures that sdk.crypto (and sdk.node, sdk.util.KeyStoreUtils and the
-- certificate manager) call. The columns are those the callers send and read, in their order.
-- Reloading is harmless.

-- The HSM types (HsmType): the predefined ones and any custom type.
CREATE TABLE IF NOT EXISTS crypto_hsm_types (
    hsm_type         VARCHAR(64) NOT NULL PRIMARY KEY
);

-- The HSM services the applications use, one of them the default (HsmServiceConfig). A row with an
-- hsm_group is an HSM Load Balancer (apps.hsm, crypto_services_get): the application of that name
-- listens on hsm_ip_addr/hsm_ip_port (and hsm_secure_ip_port over SSL) and spreads the requests
-- over the HSMs of its group (crypto_services_hsms).
CREATE TABLE IF NOT EXISTS crypto_hsms (
    hsm_type                VARCHAR(64) NOT NULL,
    hsm_description         VARCHAR(128) NOT NULL PRIMARY KEY,
    hsm_ip_addr             VARCHAR(255) NULL,
    hsm_ip_port             INT NOT NULL,
    hsm_parameters          VARCHAR(1000) NULL,
    hsm_default             TINYINT NOT NULL DEFAULT 0,
    device_timeout_short    INT NOT NULL DEFAULT 0,
    device_timeout_long     INT NOT NULL DEFAULT 0,
    device_timeout_manual   INT NOT NULL DEFAULT 0,
    hsm_secure_ip_port      INT NULL,
    hsm_group               VARCHAR(128) NULL,
    service_timeout         INT NOT NULL DEFAULT 0,
    max_suspend_queue_size  INT NOT NULL DEFAULT 0,
    poll_period             INT NOT NULL DEFAULT 0,
    crypto_factory          VARCHAR(128) NULL,
    is_active               TINYINT NOT NULL DEFAULT 1
);

-- Properties of an HSM service (msg_header_length, max_msg_length, ...); only enabled rows count.
CREATE TABLE IF NOT EXISTS crypto_hsm_properties (
    hsm_type         VARCHAR(64) NOT NULL,
    hsm_description  VARCHAR(128) NOT NULL,
    property         VARCHAR(128) NOT NULL,
    value            VARCHAR(1000) NULL,
    enabled          TINYINT NOT NULL DEFAULT 1,
    PRIMARY KEY (hsm_type, hsm_description, property)
);

-- DES keys (DesKeyContents); the key space column carries the variant for MCM keys.
CREATE TABLE IF NOT EXISTS crypto_dea1_keys (
    name                    VARCHAR(128) NOT NULL PRIMARY KEY,
    parent                  VARCHAR(128) NULL,
    key_type                INT NOT NULL,
    parity                  INT NOT NULL,
    check_value             VARCHAR(64) NULL,
    key_length              INT NOT NULL,
    empty                   INT NOT NULL,
    pin_block_format        INT NOT NULL,
    val_under_ksk           VARCHAR(512) NULL,
    val_under_parent        VARCHAR(512) NULL,
    check_digits            VARCHAR(64) NULL,
    key_space               VARCHAR(64) NULL,
    key_space_index         INT NOT NULL DEFAULT 0,
    key_sub_type            INT NOT NULL,
    variant_type            VARCHAR(64) NULL,
    hsm_type                VARCHAR(64) NULL,
    ibm_pin_scheme          VARCHAR(128) NULL,
    storage_scheme          INT NOT NULL DEFAULT 0,
    custom_class            VARCHAR(128) NULL,
    additional_data         VARCHAR(4000) NULL,
    key_type_specific_info  INT NULL,
    extended_data           TEXT NULL,
    transport_format        VARCHAR(64) NULL,
    last_updated            DATETIME(3) NOT NULL
);

-- DES key groups and the keys in them, by index.
CREATE TABLE IF NOT EXISTS crypto_dea1_groups (
    group_name       VARCHAR(128) NOT NULL PRIMARY KEY,
    key_type         INT NOT NULL,
    key_sub_type     INT NOT NULL
);

CREATE TABLE IF NOT EXISTS crypto_dea1_group_keys (
    group_name       VARCHAR(128) NOT NULL,
    key_index        VARCHAR(32) NOT NULL,
    key_name         VARCHAR(128) NOT NULL,
    PRIMARY KEY (group_name, key_index)
);

-- Generic keys: their configuration (crypto_keys) and contents (crypto_key_contents).
CREATE TABLE IF NOT EXISTS crypto_keys (
    name             VARCHAR(128) NOT NULL PRIMARY KEY,
    parent           VARCHAR(128) NULL,
    key_type         VARCHAR(64) NOT NULL,
    hsm_type         VARCHAR(64) NULL,
    extended_data    TEXT NULL
);

CREATE TABLE IF NOT EXISTS crypto_key_contents (
    name             VARCHAR(128) NOT NULL PRIMARY KEY,
    val_under_ksk    VARCHAR(4000) NULL,
    extended_val     TEXT NULL,
    extended_data    TEXT NULL
);

-- PKI key pairs kept by an HSM (hardware based).
CREATE TABLE IF NOT EXISTS crypto_pki_key_pairs (
    certificate_alias VARCHAR(255) NOT NULL PRIMARY KEY,
    cert_type         INT NOT NULL DEFAULT 0,
    algorithm         INT NOT NULL,
    key_pair          BLOB NULL,
    key_length        INT NOT NULL,
    custom_algo_name  VARCHAR(128) NULL,
    extended_data     TEXT NULL,
    hsm_type          VARCHAR(64) NULL
);

-- MCM key spaces: id, KEK, KWA, KWP, KVP and the type 4 to 9 variants.
CREATE TABLE IF NOT EXISTS crypto_keyspaces (
    keyspace_name    VARCHAR(128) NOT NULL PRIMARY KEY,
    keyspace_id      INT NOT NULL,
    kek              VARCHAR(128) NULL,
    kwa              VARCHAR(128) NULL,
    kwp              VARCHAR(128) NULL,
    kvp              VARCHAR(128) NULL,
    variant_4        VARCHAR(128) NULL,
    variant_5        VARCHAR(128) NULL,
    variant_6        VARCHAR(128) NULL,
    variant_7        VARCHAR(128) NULL,
    variant_8        VARCHAR(128) NULL,
    variant_9        VARCHAR(128) NULL
);

-- Custom PKI algorithms per HSM type and the classes of their keys.
CREATE TABLE IF NOT EXISTS crypto_pki_custom_algos (
    hsm_type          VARCHAR(64) NOT NULL,
    custom_algo_name  VARCHAR(128) NOT NULL,
    public_key_class  VARCHAR(255) NOT NULL,
    private_key_class VARCHAR(255) NOT NULL,
    PRIMARY KEY (hsm_type, custom_algo_name)
);

-- Staging tables of the key translators (DesKeyTranslator, GenericKeyTranslator, PkiKeyTranslator).
CREATE TABLE IF NOT EXISTS crypto_dea1_key_transl_str (
    name                VARCHAR(128) NOT NULL PRIMARY KEY,
    orig_check_digits   VARCHAR(64) NULL,
    orig_val_under_ksk  VARCHAR(512) NULL,
    new_check_digits    VARCHAR(64) NULL,
    new_val_under_ksk   VARCHAR(512) NULL,
    orig_storage_scheme INT NULL,
    new_storage_scheme  INT NULL
);

CREATE TABLE IF NOT EXISTS crypto_key_transl_str (
    name               VARCHAR(128) NOT NULL PRIMARY KEY,
    orig_val_under_ksk VARCHAR(4000) NULL,
    new_val_under_ksk  VARCHAR(4000) NULL
);

CREATE TABLE IF NOT EXISTS crypto_pki_key_pr_trsl_str (
    certificate_alias  VARCHAR(255) NOT NULL PRIMARY KEY,
    orig_key_pair      BLOB NULL,
    new_key_pair       BLOB NULL,
    orig_extended_data TEXT NULL,
    new_extended_data  TEXT NULL
);

INSERT IGNORE INTO crypto_hsm_types (hsm_type)
VALUES ('Atalla NSP'), ('Incognito TSM'), ('Thales RG7000'), ('Incognito TSM310'), ('Incognito TSM410');

DELIMITER //

CREATE OR REPLACE PROCEDURE crypto_hsm_types_get_all()
BEGIN
    SELECT hsm_type FROM crypto_hsm_types;
END //

CREATE OR REPLACE PROCEDURE crypto_hsms_get_default()
BEGIN
    SELECT hsm_type, hsm_description, hsm_ip_addr, hsm_ip_port, hsm_parameters, hsm_default,
           device_timeout_short, device_timeout_long, device_timeout_manual, hsm_secure_ip_port
    FROM crypto_hsms
    WHERE hsm_default <> 0;
END //

CREATE OR REPLACE PROCEDURE crypto_hsm_property_get(IN p_hsm_type VARCHAR(64), IN p_hsm_description VARCHAR(128), IN p_property VARCHAR(128))
BEGIN
    SELECT value FROM crypto_hsm_properties
    WHERE hsm_type = p_hsm_type AND hsm_description = p_hsm_description AND property = p_property
      AND enabled = 1;
END //

CREATE OR REPLACE PROCEDURE crypto_dea1_keys_get(IN p_name VARCHAR(128))
BEGIN
    SELECT name, parent, key_type, parity, check_value, key_length, empty, pin_block_format,
           val_under_ksk, val_under_parent, check_digits, key_space, key_space_index, key_sub_type,
           variant_type, hsm_type, ibm_pin_scheme, storage_scheme, custom_class, additional_data,
           key_type_specific_info, extended_data, transport_format
    FROM crypto_dea1_keys
    WHERE name = p_name;
END //

CREATE OR REPLACE PROCEDURE crypto_dea1_keys_insert(
    IN p_name VARCHAR(128), IN p_parent VARCHAR(128), IN p_key_type INT, IN p_parity INT,
    IN p_check_value VARCHAR(64), IN p_key_length INT, IN p_empty INT, IN p_pin_block_format INT,
    IN p_val_under_ksk VARCHAR(512), IN p_val_under_parent VARCHAR(512), IN p_check_digits VARCHAR(64),
    IN p_key_space VARCHAR(64), IN p_key_sub_type INT, IN p_variant_type VARCHAR(64),
    IN p_hsm_type VARCHAR(64), IN p_storage_scheme INT, IN p_custom_class VARCHAR(128),
    IN p_additional_data VARCHAR(4000), IN p_key_type_specific_info INT, IN p_extended_data TEXT,
    IN p_transport_format VARCHAR(64))
BEGIN
    INSERT INTO crypto_dea1_keys (name, parent, key_type, parity, check_value, key_length, empty,
        pin_block_format, val_under_ksk, val_under_parent, check_digits, key_space, key_sub_type,
        variant_type, hsm_type, storage_scheme, custom_class, additional_data,
        key_type_specific_info, extended_data, transport_format, last_updated)
    VALUES (p_name, p_parent, p_key_type, p_parity, p_check_value, p_key_length, p_empty,
        p_pin_block_format, p_val_under_ksk, p_val_under_parent, p_check_digits, p_key_space,
        p_key_sub_type, p_variant_type, p_hsm_type, p_storage_scheme, p_custom_class,
        p_additional_data, p_key_type_specific_info, p_extended_data, p_transport_format, NOW(3));
END //

CREATE OR REPLACE PROCEDURE crypto_dea1_keys_update(
    IN p_name VARCHAR(128), IN p_parent VARCHAR(128), IN p_key_type INT, IN p_parity INT,
    IN p_check_value VARCHAR(64), IN p_key_length INT, IN p_empty INT, IN p_pin_block_format INT,
    IN p_val_under_ksk VARCHAR(512), IN p_val_under_parent VARCHAR(512), IN p_check_digits VARCHAR(64),
    IN p_key_space VARCHAR(64), IN p_key_sub_type INT, IN p_variant_type VARCHAR(64),
    IN p_hsm_type VARCHAR(64), IN p_storage_scheme INT, IN p_custom_class VARCHAR(128),
    IN p_additional_data VARCHAR(4000), IN p_key_type_specific_info INT, IN p_extended_data TEXT,
    IN p_transport_format VARCHAR(64))
BEGIN
    UPDATE crypto_dea1_keys
    SET parent = p_parent, key_type = p_key_type, parity = p_parity, check_value = p_check_value,
        key_length = p_key_length, empty = p_empty, pin_block_format = p_pin_block_format,
        val_under_ksk = p_val_under_ksk, val_under_parent = p_val_under_parent,
        check_digits = p_check_digits, key_space = p_key_space, key_sub_type = p_key_sub_type,
        variant_type = p_variant_type, hsm_type = p_hsm_type, storage_scheme = p_storage_scheme,
        custom_class = p_custom_class, additional_data = p_additional_data,
        key_type_specific_info = p_key_type_specific_info, extended_data = p_extended_data,
        transport_format = p_transport_format, last_updated = NOW(3)
    WHERE name = p_name;
END //

CREATE OR REPLACE PROCEDURE crypto_dea1_keys_delete(IN p_name VARCHAR(128))
BEGIN
    DELETE FROM crypto_dea1_keys WHERE name = p_name;
END //

-- When the key was last written, and its extended data (active/active key synchronisation).
CREATE OR REPLACE PROCEDURE crypto_dea1_keys_get_updated(IN p_name VARCHAR(128))
BEGIN
    SELECT last_updated, extended_data FROM crypto_dea1_keys WHERE name = p_name;
END //

CREATE OR REPLACE PROCEDURE crypto_dea1_group_get(IN p_group_name VARCHAR(128))
BEGIN
    SELECT group_name, key_type, key_sub_type FROM crypto_dea1_groups WHERE group_name = p_group_name;
END //

CREATE OR REPLACE PROCEDURE crypto_dea1_key_group_get(IN p_group_name VARCHAR(128))
BEGIN
    SELECT key_name, key_index FROM crypto_dea1_group_keys WHERE group_name = p_group_name;
END //

CREATE OR REPLACE PROCEDURE crypto_generic_key_get(IN p_name VARCHAR(128))
BEGIN
    SELECT k.name, k.parent, k.key_type, k.hsm_type, k.extended_data, c.val_under_ksk,
           c.extended_val, c.extended_data
    FROM crypto_keys k LEFT JOIN crypto_key_contents c ON c.name = k.name
    WHERE k.name = p_name;
END //

-- Inserts the key or replaces its configuration and contents.
CREATE OR REPLACE PROCEDURE crypto_generic_key_save(
    IN p_name VARCHAR(128), IN p_parent VARCHAR(128), IN p_key_type VARCHAR(64),
    IN p_hsm_type VARCHAR(64), IN p_config_extended_data TEXT, IN p_val_under_ksk VARCHAR(4000),
    IN p_extended_val TEXT, IN p_extended_data TEXT)
BEGIN
    REPLACE INTO crypto_keys (name, parent, key_type, hsm_type, extended_data)
    VALUES (p_name, p_parent, p_key_type, p_hsm_type, p_config_extended_data);
    REPLACE INTO crypto_key_contents (name, val_under_ksk, extended_val, extended_data)
    VALUES (p_name, p_val_under_ksk, p_extended_val, p_extended_data);
END //

CREATE OR REPLACE PROCEDURE crypto_generic_key_delete(IN p_name VARCHAR(128))
BEGIN
    DELETE FROM crypto_key_contents WHERE name = p_name;
    DELETE FROM crypto_keys WHERE name = p_name;
END //

-- One row: -1 when no HSM keeps a key pair under the alias, else 1 (hardware based) and the pair.
CREATE OR REPLACE PROCEDURE crypto_pki_key_pairs_get(IN p_certificate_alias VARCHAR(255))
BEGIN
    IF EXISTS (SELECT 1 FROM crypto_pki_key_pairs WHERE certificate_alias = p_certificate_alias) THEN
        SELECT 1, cert_type, algorithm, key_pair, key_length, custom_algo_name, extended_data, hsm_type
        FROM crypto_pki_key_pairs
        WHERE certificate_alias = p_certificate_alias;
    ELSE
        SELECT -1;
    END IF;
END //

CREATE OR REPLACE PROCEDURE crypto_pki_key_pairs_persist(
    IN p_certificate_alias VARCHAR(255), IN p_algorithm INT, IN p_key_pair BLOB, IN p_key_length INT,
    IN p_custom_algo_name VARCHAR(128), IN p_extended_data TEXT, IN p_hsm_type VARCHAR(64))
BEGIN
    INSERT INTO crypto_pki_key_pairs (certificate_alias, algorithm, key_pair, key_length,
        custom_algo_name, extended_data, hsm_type)
    VALUES (p_certificate_alias, p_algorithm, p_key_pair, p_key_length, p_custom_algo_name,
        p_extended_data, p_hsm_type)
    ON DUPLICATE KEY UPDATE algorithm = p_algorithm, key_pair = p_key_pair,
        key_length = p_key_length, custom_algo_name = p_custom_algo_name,
        extended_data = p_extended_data, hsm_type = p_hsm_type;
END //

CREATE OR REPLACE PROCEDURE crypto_pki_key_pairs_delete(IN p_certificate_alias VARCHAR(255))
BEGIN
    DELETE FROM crypto_pki_key_pairs WHERE certificate_alias = p_certificate_alias;
END //

-- 1 when a key pair is kept under the alias.
CREATE OR REPLACE PROCEDURE crypto_get_cert_alias_exist(IN p_certificate_alias VARCHAR(255))
BEGIN
    SELECT EXISTS (SELECT 1 FROM crypto_pki_key_pairs WHERE certificate_alias = p_certificate_alias);
END //

CREATE OR REPLACE PROCEDURE crypto_keyspace_scan()
BEGIN
    SELECT keyspace_name, keyspace_id, kek, kwa, kwp, kvp, variant_4, variant_5, variant_6,
           variant_7, variant_8, variant_9
    FROM crypto_keyspaces
    ORDER BY keyspace_id;
END //

CREATE OR REPLACE PROCEDURE crypto_pki_cust_algos_get_all()
BEGIN
    SELECT hsm_type, custom_algo_name, public_key_class, private_key_class FROM crypto_pki_custom_algos;
END //

DELIMITER ;
