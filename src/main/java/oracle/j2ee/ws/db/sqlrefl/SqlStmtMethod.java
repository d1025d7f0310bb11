package oracle.j2ee.ws.db.sqlrefl;

/**
 * A SQL statement published as a method.
 */
public class SqlStmtMethod extends Method
{
  public SqlStmtMethod(String name, int modifiers, Type returnType, String[] paramNames,
                       Type[] paramTypes, int[] paramModes)
  {
    super(name, modifiers, returnType, paramNames, paramTypes, paramModes);
  }
}
