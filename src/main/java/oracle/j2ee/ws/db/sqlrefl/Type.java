package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;

/**
 * A type that can be published or used by what is published: a SQL type, package or statement
 * set, or a Java type. The typecode is the JDBC / OracleTypes code of the type.
 */
public abstract class Type
{
  // JDBC typecodes, with the vendor's own codes (OracleTypes in the generated code) beside them
  public static final int CHAR = 1, NUMERIC = 2, DECIMAL = 3, INTEGER = 4, SMALLINT = 5, FLOAT = 6,
    REAL = 7, DOUBLE = 8, VARCHAR = 12, BOOLEAN = 16, DATE = 91, TIMESTAMP = 93, LONGVARCHAR = -1,
    BINARY = -2, VARBINARY = -3, LONGVARBINARY = -4, ROWID = -8, NVARCHAR = -9, NCHAR = -15,
    STRUCT = 2002, ARRAY = 2003, BLOB = 2004, CLOB = 2005, REF = 2006, NCLOB = 2011,
    BFILE = -13, CURSOR = -10, PLSQL_INDEX_TABLE = -14, OPAQUE = 2007, JAVA_STRUCT = 2008,
    BINARY_FLOAT = 100, BINARY_DOUBLE = 101, TIMESTAMPTZ = -101, TIMESTAMPLTZ = -102;

  /**
   * The typecode of a PL/SQL package, which no JDBC or OracleTypes code names: a code of this
   * program's own, like AQType's 5001 for queues, outside the ranges of those codes.
   */
  public static final int PACKAGE = 5000;

  /**
   * The typecode of the class that holds the SQL statements of a run, one more of this program's
   * own codes.
   */
  public static final int SQL_STATEMENTS = 5002;

  protected Name m_name;
  protected int m_typecode;

  protected Type(Name name, int typecode)
  {
    m_name = name;
    m_typecode = typecode;
  }

  public String getName()
  {
    // Throws NullPointerException if the type was built with a null name.
    return m_name.toString();
  }

  public Name getNameObject()
  {
    return m_name;
  }

  public int getTypecode()
  {
    return m_typecode;
  }

  /**
   * Here this is the same code as getTypecode.
   */
  public int getJdbcTypecode()
  {
    return m_typecode;
  }

  /**
   * True for types that need no factory of their own: the predefined SQL types.
   */
  public boolean isPrimitive()
  {
    return false;
  }

  /**
   * All attributes, the inherited ones first; publishedOnly leaves out those of types that can't
   * be published.
   */
  public Field[] getFields(boolean publishedOnly) throws SQLException, JPubException
  {
    // An empty array, never null, so callers can loop over it without a check.
    return new Field[0];
  }

  public Field[] getDeclaredFields(boolean publishedOnly) throws SQLException, JPubException
  {
    // Unless overridden, the declared fields are the same set as all fields, inherited ones
    // included.
    return getFields(publishedOnly);
  }

  public Method[] getDeclaredMethods() throws SQLException, JPubException
  {
    return new Method[0];
  }

  /**
   * The element type of a collection, or the type that a REF points to.
   */
  public Type getComponentType() throws SQLException, JPubException
  {
    // Null for a type that has neither elements nor a referenced type.
    return null;
  }

  public String toString()
  {
    return getName();
  }
}
