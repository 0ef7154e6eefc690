-- Stand-in for the counter-fraud database (CFDB, DB2) of the FCI platform: a small CFFACT schema and the DB2 catalog
-- pieces the toolkit's SQL uses, for PostgreSQL. Names stay upper-case and unquoted, so DB2-style SQL folds the same way.
-- Loaded by start.sh as role cfdb into database cfdb. Reloading resets it: CFFACT, the catalog pieces and CFLO are
-- dropped and created again (CFLO empty: the toolkit's SQL re-creates its views); other schemas are left alone.
SET client_min_messages = WARNING;
DROP SCHEMA IF EXISTS CFLO, CFFACT, SYSCAT, SYSIBM, DBMS_UTILITY CASCADE;
CREATE SCHEMA CFFACT;
CREATE SCHEMA CFLO;

-- DB2 catalog pieces, reflecting PostgreSQL's catalog with DB2's upper-case names.
CREATE SCHEMA SYSCAT;
CREATE VIEW SYSCAT.SCHEMATA AS SELECT UPPER(NSPNAME) AS SCHEMANAME FROM PG_CATALOG.PG_NAMESPACE;
CREATE SCHEMA SYSIBM;
CREATE VIEW SYSIBM.SYSVIEWS AS SELECT UPPER(VIEWNAME) AS NAME, UPPER(SCHEMANAME) AS CREATOR FROM PG_CATALOG.PG_VIEWS;
CREATE VIEW SYSIBM.SYSDUMMY1 AS SELECT CAST('Y' AS CHAR(1)) AS IBMREQD;
CREATE SCHEMA DBMS_UTILITY;
CREATE PROCEDURE DBMS_UTILITY.EXEC_DDL_STATEMENT(DDL TEXT) LANGUAGE PLPGSQL AS $$ BEGIN EXECUTE DDL; END $$;

-- Code tables (StereotypeLookupType).
CREATE TABLE CFFACT.OBJECT_TYPE (OBJECT_TYPE_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.OBJECT_TYPE VALUES
  (1, 'Account', 'An account held by a party', 'account'),
  (2, 'Event', 'Something that happened', 'event'),
  (3, 'Party', 'A person or an organization', 'party'),
  (4, 'Physical object', 'A thing: a vehicle, a device, a building', 'physical_object'),
  (5, 'Product', 'A product offered to parties', 'product'),
  (6, 'Transaction', 'A movement of money', 'transaction');
CREATE TABLE CFFACT.ACCOUNT_TYPE (ACCOUNT_TYPE_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.ACCOUNT_TYPE VALUES
  (1, 'Checking', 'Checking account', 'checking'),
  (2, 'Savings', 'Savings account', 'savings'),
  (3, 'Credit card', 'Credit card account', 'credit_card');
CREATE TABLE CFFACT.EVENT_TYPE (EVENT_TYPE_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.EVENT_TYPE VALUES
  (1, 'Login', 'Online banking login', 'login'),
  (2, 'Claim filed', 'An insurance claim was filed', 'claim_filed'),
  (3, 'Address change', 'A party changed address', 'address_change');
CREATE TABLE CFFACT.PARTY_TYPE (PARTY_TYPE_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.PARTY_TYPE VALUES
  (1, 'Individual', 'A natural person', 'individual'),
  (2, 'Organization', 'A company or other body', 'organization');
CREATE TABLE CFFACT.PHYSICAL_OBJECT_TYPE (PHYSICAL_OBJECT_TYPE_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.PHYSICAL_OBJECT_TYPE VALUES
  (1, 'Vehicle', 'A car, van or motorcycle', 'vehicle'),
  (2, 'Device', 'A phone or computer', 'device'),
  (3, 'Property', 'A building or land', 'property');
CREATE TABLE CFFACT.PRODUCT_TYPE (PRODUCT_TYPE_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.PRODUCT_TYPE VALUES
  (1, 'Loan', 'A loan', 'loan'),
  (2, 'Insurance policy', 'An insurance policy', 'insurance_policy'),
  (3, 'Card', 'A payment card', 'card');
CREATE TABLE CFFACT.TRANSACTION_TYPE (TRANSACTION_TYPE_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.TRANSACTION_TYPE VALUES
  (1, 'Deposit', 'Money paid in', 'deposit'),
  (2, 'Withdrawal', 'Money taken out', 'withdrawal'),
  (3, 'Transfer', 'Money moved between accounts', 'transfer');
CREATE TABLE CFFACT.ASSESSMENT_CONTEXT (ASSESSMENT_CONTEXT_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.ASSESSMENT_CONTEXT VALUES
  (1, 'Insurance claims', 'Fraud in insurance claims', 'insurance_claims'),
  (2, 'Banking', 'Fraud in banking', 'banking'),
  (3, 'Anti-money laundering', 'Money laundering', 'aml');
CREATE TABLE CFFACT.METADATA_ELEMENT_DATATYPE (METADATA_ELEMENT_DATATYPE_ID BIGINT PRIMARY KEY, NAME VARCHAR(64), DESCRIPTION VARCHAR(255), STEREOTYPE VARCHAR(64));
INSERT INTO CFFACT.METADATA_ELEMENT_DATATYPE VALUES
  (1, 'BIGINT', '64-bit integer', 'bigint'),
  (2, 'INTEGER', '32-bit integer', 'integer'),
  (3, 'SMALLINT', '16-bit integer', 'smallint'),
  (4, 'DECIMAL', 'Fixed-point number', 'decimal'),
  (5, 'DOUBLE', 'Floating-point number', 'double'),
  (6, 'VARCHAR', 'Text of varying length', 'varchar'),
  (7, 'CHAR', 'Text of fixed length', 'char'),
  (8, 'DATE', 'Date', 'date'),
  (9, 'TIME', 'Time of day', 'time'),
  (10, 'TIMESTAMP', 'Date and time', 'timestamp'),
  (11, 'BOOLEAN', 'True or false', 'boolean'),
  (12, 'CLOB', 'Long text', 'clob');

-- Core tables (CoreObjects): a primary key, a type column, a few plain columns, one NOT NULL column without a default.
CREATE TABLE CFFACT.ACCOUNT (ACCOUNT_ID BIGINT PRIMARY KEY, ACCOUNT_TYPE_ID BIGINT REFERENCES CFFACT.ACCOUNT_TYPE,
  ACCOUNT_NUMBER VARCHAR(34) NOT NULL, OPEN_DATE DATE, BALANCE DECIMAL(15,2), STATUS CHAR(1));
INSERT INTO CFFACT.ACCOUNT VALUES
  (1, 1, 'DE89370400440532013000', '2015-03-01', 1520.40, 'A'),
  (2, 2, 'DE89370400440532013001', '2016-07-12', 20400.00, 'A'),
  (3, 3, 'DE89370400440532013002', '2019-01-30', -310.75, 'A'),
  (4, 1, 'GB29NWBK60161331926819', '2012-11-05', 88.10, 'C');
CREATE TABLE CFFACT.EVENT (EVENT_ID BIGINT PRIMARY KEY, EVENT_TYPE_ID BIGINT REFERENCES CFFACT.EVENT_TYPE,
  EVENT_TIMESTAMP TIMESTAMP NOT NULL, EVENT_TIME TIME, CHANNEL VARCHAR(20), DETAILS TEXT);
INSERT INTO CFFACT.EVENT VALUES
  (1, 1, '2024-05-02 08:15:00', '08:15:00', 'web', 'Login from a new device'),
  (2, 2, '2024-05-03 14:40:00', '14:40:00', 'branch', 'Claim for water damage'),
  (3, 3, '2024-05-04 19:05:00', '19:05:00', 'phone', 'Moved to a new address');
CREATE TABLE CFFACT.PARTY (PARTY_ID BIGINT PRIMARY KEY, PARTY_TYPE_ID BIGINT REFERENCES CFFACT.PARTY_TYPE,
  NAME VARCHAR(100) NOT NULL, BIRTH_DATE DATE, EMAIL VARCHAR(100), RISK_SCORE SMALLINT, VIP BOOLEAN);
INSERT INTO CFFACT.PARTY VALUES
  (1, 1, 'Alice Adams', '1980-02-14', 'alice@example.com', 10, FALSE),
  (2, 1, 'Bob Brown', '1975-06-30', 'bob@example.com', 55, FALSE),
  (3, 1, 'Carol Clark', '1990-09-09', 'carol@example.com', 20, TRUE),
  (4, 1, 'Dan Davis', '1968-12-01', NULL, 80, FALSE),
  (5, 1, 'Eve Evans', '1985-04-22', 'eve@example.com', 95, FALSE),
  (6, 1, 'Frank Fisher', '1972-08-18', 'frank@example.com', 5, FALSE),
  (7, 1, 'Grace Green', '1999-01-03', 'grace@example.com', 30, TRUE),
  (8, 1, 'Henry Hill', '1960-10-10', NULL, 45, FALSE),
  (9, 1, 'Irene Irving', '1988-03-27', 'irene@example.com', 15, FALSE),
  (10, 2, 'Jupiter Trading Ltd', NULL, 'info@jupiter.example.com', 60, FALSE),
  (11, 2, 'Kestrel Insurance plc', NULL, 'claims@kestrel.example.com', 25, TRUE),
  (12, 2, 'Lynx Logistics GmbH', NULL, NULL, 70, FALSE);
CREATE TABLE CFFACT.PHYSICAL_OBJECT (PHYSICAL_OBJECT_ID BIGINT PRIMARY KEY, PHYSICAL_OBJECT_TYPE_ID BIGINT REFERENCES CFFACT.PHYSICAL_OBJECT_TYPE,
  SERIAL_NUMBER VARCHAR(64) NOT NULL, DESCRIPTION VARCHAR(255), ESTIMATED_VALUE DOUBLE PRECISION);
INSERT INTO CFFACT.PHYSICAL_OBJECT VALUES
  (1, 1, 'WVWZZZ1JZXW000001', 'Blue hatchback', 4500.0),
  (2, 2, '356938035643809', 'Smartphone', 350.0),
  (3, 3, 'LR-2231-77', 'Two-bedroom flat', 240000.0);
CREATE TABLE CFFACT.PRODUCT (PRODUCT_ID BIGINT PRIMARY KEY, PRODUCT_TYPE_ID BIGINT REFERENCES CFFACT.PRODUCT_TYPE,
  PRODUCT_CODE VARCHAR(20) NOT NULL, NAME VARCHAR(100), TERM_MONTHS INTEGER);
INSERT INTO CFFACT.PRODUCT VALUES
  (1, 1, 'LN-HOME-25', 'Home loan 25 years', 300),
  (2, 2, 'INS-HOME', 'Home insurance', 12),
  (3, 3, 'CC-GOLD', 'Gold credit card', NULL);
CREATE TABLE CFFACT.TRANSACTION (TRANSACTION_ID BIGINT PRIMARY KEY, TRANSACTION_TYPE_ID BIGINT REFERENCES CFFACT.TRANSACTION_TYPE,
  AMOUNT DECIMAL(15,2) NOT NULL, CURRENCY CHAR(3), TRANSACTION_TIMESTAMP TIMESTAMP, REFERENCE VARCHAR(64));
INSERT INTO CFFACT.TRANSACTION VALUES
  (1, 1, 500.00, 'EUR', '2024-05-01 09:00:00', 'Salary'),
  (2, 2, 200.00, 'EUR', '2024-05-02 12:30:00', 'ATM'),
  (3, 3, 9900.00, 'EUR', '2024-05-03 23:59:00', 'Invoice 4711'),
  (4, 3, 9900.00, 'GBP', '2024-05-04 00:01:00', 'Invoice 4712');

-- A child table of PARTY and an intersection table of PARTY and ACCOUNT.
CREATE TABLE CFFACT.ADDRESS (ADDRESS_ID BIGINT PRIMARY KEY, PARTY_ID BIGINT NOT NULL REFERENCES CFFACT.PARTY,
  ADDRESS_LINE VARCHAR(100), CITY VARCHAR(50), POSTAL_CODE VARCHAR(10), COUNTRY_CODE CHAR(2));
INSERT INTO CFFACT.ADDRESS VALUES
  (1, 1, '1 Main Street', 'Springfield', '12345', 'US'),
  (2, 2, '22 Baker Street', 'London', 'NW1 6XE', 'GB'),
  (3, 2, '5 Harbour Road', 'Dover', 'CT17 9BU', 'GB'),
  (4, 10, '100 Market Square', 'Hamburg', '20095', 'DE');
CREATE TABLE CFFACT.PARTY_ACCOUNT (PARTY_ACCOUNT_ID BIGINT PRIMARY KEY, PARTY_ID BIGINT REFERENCES CFFACT.PARTY,
  ACCOUNT_ID BIGINT REFERENCES CFFACT.ACCOUNT, ROLE VARCHAR(20), START_DATE DATE);
INSERT INTO CFFACT.PARTY_ACCOUNT VALUES
  (1, 1, 1, 'owner', '2015-03-01'),
  (2, 1, 2, 'owner', '2016-07-12'),
  (3, 2, 2, 'signatory', '2018-02-01'),
  (4, 3, 3, 'owner', '2019-01-30'),
  (5, 10, 4, 'owner', '2012-11-05');
