package oracle.j2ee.ws.db.sqlrefl;

/**
 * A PL/SQL procedure or function of a package, or a method of an object type.
 */
public class PlsqlMethod extends Method
{
  public PlsqlMethod(String name, int modifiers, Type returnType, String[] paramNames,
                     Type[] paramTypes, int[] paramModes)
  {
    super(name, modifiers, returnType, paramNames, paramTypes, paramModes);
  }
}
