-- The database objects of "InstallTest" (install.xml), in the database registry's marker blocks;
-- the rows are one batch of two statements, as SQL Server takes it.

--[BEGIN OBJECT: NAME(installfw_test) GROUP(installtest) TYPE(TABLE) ID(1)]--
CREATE TABLE installfw_test (
    id           INT NOT NULL,
    files_copied VARCHAR(8) NOT NULL
)
--[END OBJECT: ID(1)]--

--[BEGIN OBJECT: NAME(installfw_test_rows) GROUP(installtest) TYPE(DATA) ID(2)]--
INSERT INTO installfw_test (id, files_copied) VALUES (1, '${files.copied}')
INSERT INTO installfw_test (id, files_copied) VALUES (2, '${files.copied}')
--[END OBJECT: ID(2)]--
