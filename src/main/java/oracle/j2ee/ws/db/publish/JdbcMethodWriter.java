package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.DefaultArgsHolderType;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.PlsqlMethod;
import oracle.j2ee.ws.db.sqlrefl.SqlStmtMethod;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Writes the bodies of the methods through JDBC: a PL/SQL procedure or function is called by a
 * CallableStatement, with the IN values bound, the OUT ones registered and, after the call,
 * copied into the one-element arrays and the result. A member method of an object type passes
 * the instance as SELF, and a member procedure takes SELF back.
 */
public class JdbcMethodWriter extends AbstractMethodWriter
{
  public JdbcMethodWriter(ConnectionWriter connWriter, Options options)
  {
    super(connWriter, options);
    String itf = InterfaceWriter.getOracleInterface(options);
    // Both "CustomDatum" and "both8i" select the CustomDatum calls in bind and get. Every other
    // interface gets the ORAData ones.
    m_customDatum = itf.equals("CustomDatum") || itf.equals("both8i");
  }

  /**
   * The bind positions run: SELF, the result, the parameters, SELF again for a member procedure.
   */
  protected String getMethodBody(Name className, Method method, Map typemap, boolean connScope)
  {
    if (method instanceof SqlStmtMethod)
      return getStatementBody((SqlStmtMethod) method, typemap, connScope);
    PlsqlMethod m = (PlsqlMethod) method;
    Type result = DefaultArgsHolderType.valueOf(m.getReturnType());
    Type self = m.getSelfType();
    // SELF is taken back only for an INOUT SELF whose Java typecode is 22, the code bound and read
    // as ORAData or CustomDatum. Otherwise the call leaves this unchanged.
    boolean selfOut = (self != null && m.getSelfMode() == MODE_INOUT &&
                       typemap.getJavaTypecode(self.getJdbcTypecode()) == 22);
    String[] names = m.getParamNames();
    Type[] types = m.getParamTypes();
    int[] modes = m.getParamModes();
    // Index of the first parameter. A member function has SELF at 1, the result at 2 and
    // parameters from 3. A standalone procedure has its parameters from 1.
    int first = 1 + (self == null ? 0 : 1) + (result == null ? 0 : 1);

    // One "?" per parameter, e.g. "?,?,?" for three. No parameters gives the empty list "()".
    String marks = "";
    for (int i = 0; i < types.length; i++)
      marks += (i > 0 ? "," : "") + "?";
    // Without SELF this is the JDBC call escape. With SELF, an anonymous block copies bind 1 into
    // __jPt and calls the member on it. For selfOut it then hands __jPt back through the last
    // bind.
    String sql = (self == null) ?
      "{" + (result == null ? "" : "? = ") + "call " + className + "." + m.getName() + "(" + marks + ")}" :
      "DECLARE __jPt " + self.getName() + " := ?; BEGIN " + (result == null ? "" : "? := ") +
      "__jPt." + m.getName() + "(" + marks + "); " + (selfOut ? "? := __jPt; " : "") + "END;";

    StringBuffer b = new StringBuffer();
    if (result != null)
      b.append("  " + getTypeName(result, typemap) + " " + DEFAULT_RETURN_NAME + ";\n");
    b.append("  java.sql.CallableStatement " + STMT + " = " +
             m_connectionWriter.connection(connScope) + ".prepareCall(\"" + sql + "\");\n");
    b.append("  try {\n");
    // SELF is bound without the setNull test, so this is never checked for null.
    if (self != null)
      b.append(bind(1, "this", self, typemap, false));
    if (result != null)
      b.append(register(first - 1, result));
    for (int i = 0; i < types.length; i++)
    {
      // Only a pure IN value is passed as it is; OUT and INOUT parameters are one-element arrays
      // used at [0]. The modes are bit flags, so an INOUT parameter is both bound and registered
      // at the same index.
      String name = typemap.getMemberName(names[i]) + (modes[i] == MODE_IN ? "" : "[0]");
      if ((modes[i] & MODE_IN) != 0)
        b.append(bind(first + i, name, DefaultArgsHolderType.valueOf(types[i]), typemap, true));
      if ((modes[i] & MODE_OUT) != 0)
        b.append(register(first + i, types[i]));
    }
    // SELF taken back follows the last parameter, matching the "? := __jPt" at the end of the
    // block.
    if (selfOut)
      b.append(register(first + types.length, self));
    b.append("   " + STMT + ".execute();\n");
    // OUT values are read only after execute: the result first, then the parameters, then SELF.
    if (result != null)
      b.append(get(DEFAULT_RETURN_NAME, first - 1, result, typemap));
    for (int i = 0; i < types.length; i++)
      if ((modes[i] & MODE_OUT) != 0)
        b.append(get(typemap.getMemberName(names[i]) + "[0]", first + i, types[i], typemap));
    if (selfOut)
      b.append("   " + getTypeName(self, typemap) + " __jPt;\n" +
               get("__jPt", first + types.length, self, typemap) + "   setValueFrom(__jPt);\n");
    // The statement is closed even when execute or a get throws. The result is read inside the try
    // and returned after it.
    b.append("  } finally { " + STMT + ".close(); }\n");
    if (result != null)
      b.append("  return " + DEFAULT_RETURN_NAME + ";\n");
    return b.toString();
  }

  /**
   * A SQL statement runs as a PreparedStatement with its host variables bound in order. A query
   * reads each row into a new object of its row class through the setters and returns them as an
   * array; another statement returns its update count.
   */
  private String getStatementBody(SqlStmtMethod m, Map typemap, boolean connScope)
  {
    String[] names = m.getParamNames();
    Type[] types = m.getParamTypes();
    // Backslashes are doubled first, so the ones added for quotes and line breaks aren't doubled
    // again. The SQL then fits in a Java string literal.
    String sql = m.getSql().replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r")
      .replace("\n", "\\n");
    StringBuffer b = new StringBuffer();
    b.append("  java.sql.PreparedStatement " + STMT + " = " +
             m_connectionWriter.connection(connScope) + ".prepareStatement(\"" + sql + "\");\n");
    b.append("  try {\n");
    // Host variables are bound at 1 to n in parameter order, each with the setNull test.
    for (int i = 0; i < types.length; i++)
      b.append(bind(i + 1, typemap.getMemberName(names[i]), types[i], typemap, true));
    if (m.getRowType() == null)
      b.append("   return " + STMT + ".executeUpdate();\n");
    else
    {
      String row = typemap.writeTypeName(m.getRowType());
      // Columns are read by position, column i+1 into field i, so the select list has to follow
      // the field order.
      Field[] columns = m.getRowType().getFields(true);
      b.append("   java.sql.ResultSet " + RESULTS + " = " + STMT + ".executeQuery();\n" +
               "   java.util.Vector __jRt_v = new java.util.Vector();\n" +
               "   while (" + RESULTS + ".next())\n   {\n" +
               "   " + row + " __jRt_r = new " + row + "();\n");
      for (int i = 0; i < columns.length; i++)
      {
        String value = "__jRt_" + (i + 1);
        b.append("   " + getTypeName(columns[i].getType(), typemap) + " " + value + ";\n" +
                 get(value, i + 1, columns[i].getType(), typemap, RESULTS, ORACLE_RESULTS) +
                 "   __jRt_r.set" + typemap.getMemberNameAsSuffix(columns[i].getName()) +
                 "(" + value + ");\n");
      }
      // Rows are collected in a Vector and copied into an array of exactly that size. A query with
      // no rows returns an empty array, not null.
      b.append("   __jRt_v.addElement(__jRt_r);\n   }\n" +
               "   " + row + "[] " + DEFAULT_RETURN_NAME + " = new " + row + "[__jRt_v.size()];\n" +
               "   __jRt_v.copyInto(" + DEFAULT_RETURN_NAME + ");\n" +
               "   return " + DEFAULT_RETURN_NAME + ";\n");
    }
    b.append("  } finally { " + STMT + ".close(); }\n");
    return b.toString();
  }

  /**
   * Binds an IN value by the Java typecode of its type: a generated class as ORAData (or
   * CustomDatum), a REF CURSOR and the oracle.sql types as objects, the others by their own
   * setter; a null that isn't a primitive is bound by setNull.
   */
  private String bind(int index, String value, Type type, Map typemap, boolean nullable)
  {
    int t = typemap.getJavaTypecode(type.getJdbcTypecode());
    // Typecode 34 uses setObject. Any other code indexes METHOD_NAMES, so it must be a valid index
    // there.
    String set = (t == 22) ? ORACLE_STMT + ".set" + (m_customDatum ? "CustomDatum" : "ORAData") :
      STMT + ".set" + (t == 34 ? "Object" : SqlObjectWriter.METHOD_NAMES[t]);
    set += "(" + index + ", " + value + ");\n";
    // Typecodes 2 to 6, and SELF, are bound without the null test.
    if (!nullable || (t >= 2 && t <= 6))
      return "   " + set;
    return "   if (" + value + " == null) " + STMT + ".setNull(" + index + ", " + sqlType(type) +
      "); else " + set;
  }

  private String register(int index, Type type)
  {
    // The type goes through DefaultArgsHolderType.valueOf, as the bound value does. An INOUT
    // parameter is therefore bound and registered as the same type.
    return "   " + STMT + ".registerOutParameter(" + index + ", " + sqlType(DefaultArgsHolderType.valueOf(type)) + ");\n";
  }

  /**
   * Assigns an OUT value, converted back to the Java type of its type; a number wrapper is null
   * when the value was NULL.
   */
  private String get(String target, int index, Type type, Map typemap)
  {
    return get(target, index, type, typemap, STMT, ORACLE_STMT);
  }

  /**
   * The same from the statement or result set stmt, oracleStmt being it cast to the vendor's.
   */
  private String get(String target, int index, Type type, Map typemap, String stmt,
                     String oracleStmt)
  {
    type = DefaultArgsHolderType.valueOf(type);
    int t = typemap.getJavaTypecode(type.getJdbcTypecode());
    String javaType = getTypeName(type, typemap);
    String value;
    // Because 22 is tested first, getOracleObject covers 7 to 23 except 22.
    if (t == 22)
      value = "(" + javaType + ") " + oracleStmt + ".get" + (m_customDatum ? "CustomDatum" : "ORAData") +
        "(" + index + ", " + javaType + "." + (m_customDatum ? "getFactory" : "getORADataFactory") + "())";
    else if (t >= 7 && t <= 23)
      value = "(" + javaType + ") " + oracleStmt + ".getOracleObject(" + index + ")";
    else if (t == 34 || t == 35)
      value = "(" + javaType + ") " + stmt + ".getObject(" + index + ")";
    else
      value = stmt + ".get" + SqlObjectWriter.METHOD_NAMES[t] + "(" + index + ")";
    // Typecodes 24 to 27 are wrapped by valueOf. wasNull refers to the last value read, so it must
    // follow the get directly to turn a SQL NULL into null.
    if (t >= 24 && t <= 27)
      return "   " + target + " = " + javaType + ".valueOf(" + value + ");\n" +
        "   if (" + stmt + ".wasNull()) " + target + " = null;\n";
    return "   " + target + " = " + value + ";\n";
  }

  /**
   * The JDBC typecode of a type, with the SQL name of a user-defined one (the target of a REF).
   */
  private static String sqlType(Type type)
  {
    // A predefined type gives its code alone. Any other type gives `code, "NAME"`, and for a REF
    // the name is that of the referenced type.
    if (type.isPrimitive())
      return "" + type.getJdbcTypecode();
    Type named = (type.getTypecode() == Type.REF) ? Publisher.getComponentTypeAndCatch(type) : type;
    return type.getJdbcTypecode() + ", \"" + named.getName() + "\"";
  }

  private static final String STMT = "__sJT_st";
  private static final String ORACLE_STMT = "((oracle.jdbc.OracleCallableStatement) " + STMT + ")";
  private static final String RESULTS = "__sJT_rs";
  private static final String ORACLE_RESULTS = "((oracle.jdbc.OracleResultSet) " + RESULTS + ")";

  private boolean m_customDatum;
}
