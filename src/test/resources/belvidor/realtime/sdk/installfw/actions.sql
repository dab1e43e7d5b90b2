-- the table of LauncherTest.actionsOnPlainInput
CREATE TABLE installfw_actions (id INT,
name VARCHAR(10));
INSERT INTO installfw_actions
VALUES (1, 'one');
