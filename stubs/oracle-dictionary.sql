-- Stand-in for the Oracle data dictionary, for runs on H2 in Oracle mode: the dictionary views
-- that the reflector reads, as plain tables under the views' names, with the columns it reads.
-- A schema script fills them with the rows that the database would show for its types.

CREATE TABLE ALL_TYPES (
  OWNER VARCHAR(128),
  TYPE_NAME VARCHAR(128),
  TYPECODE VARCHAR(30),
  SUPERTYPE_OWNER VARCHAR(128),
  SUPERTYPE_NAME VARCHAR(128),
  INCOMPLETE VARCHAR(3) DEFAULT 'NO',
  "FINAL" VARCHAR(3) DEFAULT 'YES',
  INSTANTIABLE VARCHAR(3) DEFAULT 'YES');

CREATE TABLE ALL_TYPE_ATTRS (
  OWNER VARCHAR(128),
  TYPE_NAME VARCHAR(128),
  ATTR_NAME VARCHAR(128),
  ATTR_TYPE_MOD VARCHAR(7),
  ATTR_TYPE_OWNER VARCHAR(128),
  ATTR_TYPE_NAME VARCHAR(128),
  "LENGTH" INTEGER,
  "PRECISION" INTEGER,
  SCALE INTEGER,
  CHARACTER_SET_NAME VARCHAR(44),
  ATTR_NO INTEGER,
  INHERITED VARCHAR(3) DEFAULT 'NO');
