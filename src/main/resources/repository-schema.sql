-- Schemas behind LR_Driver's logical URLs, and the user that LR_Driver.JdbcDriver logs in with.
CREATE DATABASE IF NOT EXISTS logradardb;
CREATE DATABASE IF NOT EXISTS logradarmibdb;
GRANT ALL ON logradardb.* TO 'logradaruser'@'localhost' IDENTIFIED BY '<db-password>';
GRANT ALL ON logradarmibdb.* TO 'logradaruser'@'localhost' IDENTIFIED BY '<db-password>';
