package oracle.j2ee.ws.db.sqlrefl;

/**
 * A SQL statement published as a method. Its parameters are the host variables of the statement,
 * in order; the SQL that it runs has a ? in place of each. A query returns its rows as an array
 * of its row class, any other statement its update count.
 */
public class SqlStmtMethod extends Method
{
  public SqlStmtMethod(String name, int modifiers, Type returnType, String[] paramNames,
                       Type[] paramTypes, int[] paramModes)
  {
    super(name, modifiers, returnType, paramNames, paramTypes, paramModes);
  }

  /**
   * Package-private, and modifiers are always 0 here. The public constructor leaves both the SQL
   * and the row type null.
   */
  SqlStmtMethod(String name, Type returnType, String[] paramNames, Type[] paramTypes,
                int[] paramModes, String sql, JavaType rowType)
  {
    this(name, 0, returnType, paramNames, paramTypes, paramModes);
    m_sql = sql;
    m_rowType = rowType;
  }

  /**
   * The statement as it is run, with a ? for each host variable.
   */
  public String getSql()
  {
    return m_sql;
  }

  /**
   * The row class of a query, one field per column; null for any other statement.
   */
  public JavaType getRowType()
  {
    return m_rowType;
  }

  private String m_sql;
  private JavaType m_rowType;
}
