package oracle.j2ee.ws.db.sqlrefl;

import oracle.j2ee.ws.db.publish.Publisher;

/**
 * Maps SQL types to the Java types of the generated code, by the mapping bits of the options
 * (-numbertypes, -lobtypes, -builtintypes, -usertypes), and SQL member names to Java names.
 * The Java typecodes index SqlObjectWriter.METHOD_NAMES and ArrayAccessor's element switch.
 */
public class Map
{
  public Map(SqlReflector reflector)
  {
    m_reflector = reflector;
    // The mapping and package are read once, so options changed after the Map is made don't reach
    // it.
    m_mapping = reflector.getOptions().getMapping();
    m_package = reflector.getOptions().getPackage();
  }

  public int getMapping()
  {
    return m_mapping;
  }

  public String getMemberName(String name)
  {
    return SqlName.javaName(name, false);
  }

  public String getMemberName(String name, Name className)
  {
    return getMemberName(name);
  }

  public String getMemberNameAsSuffix(String name)
  {
    return SqlName.javaName(name, true);
  }

  /**
   * The Java type that the generated code declares for a SQL type: the class of a user-defined
   * type, qualified when it lies outside the -package, and a JAVA_TYPES name for the others.
   */
  public String writeTypeName(Type type)
  {
    // A null type is the result of a procedure.
    if (type == null)
      return "void";
    boolean jdbcUserTypes = (m_mapping & Publisher.USERTYPES_MASK) == Publisher.JDBC_USERTYPES;
    if (type.getTypecode() == Type.REF && type instanceof SqlType)
    {
      Type target = ((SqlType) type).m_componentType;
      // The mapping decides which Java type is used: 33 (java.sql.Ref) under -usertypes=jdbc, else
      // 22 (oracle.sql.ORAData). A REF to class AddressT in another package a.b gives
      // a.b.AddressTRef.
      if (jdbcUserTypes || target == null)
        return JAVA_TYPES[getJavaTypecode(Type.REF)];
      return target.getNameObject().getUseClass(m_package) + "Ref";
    }
    // The REF test comes first, because a REF type's name is built as a predefined name.
    if (type instanceof SqlType && ((SqlType) type).getSqlName().isPredefined())
      return JAVA_TYPES[getJavaTypecode(type.getJdbcTypecode())];
    // Under -usertypes=jdbc a collection is declared as java.sql.Array and gets no class of its
    // own.
    if (type instanceof SqlCollectionType && jdbcUserTypes)
      return JAVA_TYPES[getJavaTypecode(Type.ARRAY)];
    return type.getNameObject().getUseClass(m_package);
  }

  /**
   * The Java typecode for a JDBC typecode under the mapping in force; 0 for none.
   */
  public int getJavaTypecode(int jdbcTypecode)
  {
    int numbers = m_mapping & Publisher.NUMBERTYPES_MASK;
    boolean jdbcLobs = (m_mapping & Publisher.LOBTYPES_MASK) == Publisher.JDBC_LOBTYPES;
    boolean jdbcBuiltins = (m_mapping & Publisher.BUILTINTYPES_MASK) == Publisher.JDBC_BUILTINTYPES;
    boolean jdbcUserTypes = (m_mapping & Publisher.USERTYPES_MASK) == Publisher.JDBC_USERTYPES;
    switch (jdbcTypecode)
    {
    case Type.INTEGER:
    case Type.SMALLINT:
    case Type.FLOAT:
    case Type.REAL:
    case Type.DOUBLE:
    case Type.BINARY_FLOAT:
    case Type.BINARY_DOUBLE:
    case Type.NUMERIC:
    case Type.DECIMAL:
      // 7 is oracle.sql.NUMBER, used for every number type.
      if (numbers == Publisher.ORACLE_NUMBERTYPES)
        return 7;
      // 29 is java.math.BigDecimal. NUMERIC and DECIMAL get it under every mapping but the Oracle
      // one.
      if (numbers == Publisher.BIGDECIMAL_NUMBERTYPES || jdbcTypecode == Type.NUMERIC ||
          jdbcTypecode == Type.DECIMAL)
        return 29;
      // the primitive, or its wrapper 22 codes on: double 2 and Double 24, and so on
      int primitive = (jdbcTypecode == Type.INTEGER) ? 4 : (jdbcTypecode == Type.SMALLINT) ? 5 :
        (jdbcTypecode == Type.REAL || jdbcTypecode == Type.BINARY_FLOAT) ? 3 : 2;
      // BINARY_FLOAT gives 3 (float) under the JDBC number mapping, else 25 (Float).
      return (numbers == Publisher.JDBC_NUMBERTYPES) ? primitive : primitive + 22;
    case Type.CHAR:
    case Type.VARCHAR:
    case Type.LONGVARCHAR:
    case Type.NCHAR:
    case Type.NVARCHAR:
      // 28 is String and 9 is oracle.sql.CHAR.
      return jdbcBuiltins ? 28 : 9;
    case Type.DATE:
      // Under -builtintypes=jdbc, DATE and TIMESTAMP both become 37, java.sql.Timestamp.
      return jdbcBuiltins ? 37 : 8;
    case Type.TIMESTAMP:
      return jdbcBuiltins ? 37 : 15;
    case Type.TIMESTAMPTZ:
      return 16;
    case Type.TIMESTAMPLTZ:
      return 17;
    case Type.BINARY:
    case Type.VARBINARY:
    case Type.LONGVARBINARY:
      return jdbcBuiltins ? 1 : 10;
    case Type.ROWID:
      return 11;
    case Type.BLOB:
      return jdbcLobs ? 31 : 12;
    case Type.CLOB:
    case Type.NCLOB:
      return jdbcLobs ? 32 : 13;
    case Type.BFILE:
      return 14;
    case Type.STRUCT:
      // User types give 22 under the Oracle mapping. Under -usertypes=jdbc they give
      // java.sql.SQLData (35), java.sql.Ref (33) or java.sql.Array (30).
      return jdbcUserTypes ? 35 : 22;
    case Type.REF:
      return jdbcUserTypes ? 33 : 22;
    case Type.ARRAY:
      return jdbcUserTypes ? 30 : 22;
    case Type.OPAQUE:
      return 22;
    case Type.CURSOR:
      return 34;
    case Type.BOOLEAN:
      return 6;
    default:
      // 0 indexes "<unsupported type>" in JAVA_TYPES.
      return 0;
    }
  }

  /**
   * Java types by Java typecode; 22 and 35 are the generated classes of user-defined types.
   */
  static final String[] JAVA_TYPES = { "<unsupported type>", "byte[]", "double", "float", "int",
    "short", "boolean", "oracle.sql.NUMBER", "oracle.sql.DATE", "oracle.sql.CHAR", "oracle.sql.RAW",
    "oracle.sql.ROWID", "oracle.sql.BLOB", "oracle.sql.CLOB", "oracle.sql.BFILE",
    "oracle.sql.TIMESTAMP", "oracle.sql.TIMESTAMPTZ", "oracle.sql.TIMESTAMPLTZ", "Object",
    "oracle.sql.STRUCT", "oracle.sql.REF", "oracle.sql.ARRAY", "oracle.sql.ORAData",
    "oracle.sql.OPAQUE", "Double", "Float", "Integer", "Short", "String", "java.math.BigDecimal",
    "java.sql.Array", "java.sql.Blob", "java.sql.Clob", "java.sql.Ref", "java.sql.ResultSet",
    "java.sql.SQLData", "java.sql.Date", "java.sql.Timestamp" };

  protected SqlReflector m_reflector;
  protected int m_mapping;
  protected String m_package;
}
