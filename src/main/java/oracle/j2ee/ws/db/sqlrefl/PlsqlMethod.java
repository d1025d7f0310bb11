package oracle.j2ee.ws.db.sqlrefl;

/**
 * A PL/SQL procedure or function of a package, or a method of an object type. The name is the SQL
 * name; a member method of an object type also has its SELF argument, which isn't a parameter.
 */
public class PlsqlMethod extends Method
{
  public PlsqlMethod(String name, int modifiers, Type returnType, String[] paramNames,
                     Type[] paramTypes, int[] paramModes)
  {
    // SELF is not set here; the reflector calls setSelf afterwards for a member method.
    super(name, modifiers, returnType, paramNames, paramTypes, paramModes);
  }

  /**
   * The object type of a member method's SELF, null for a package or static method.
   */
  public Type getSelfType()
  {
    // null until setSelf is called.
    return m_selfType;
  }

  /**
   * MethodWriter.MODE_IN for the SELF of a member function, MODE_INOUT for that of a member
   * procedure.
   */
  public int getSelfMode()
  {
    // 0 when the method has no SELF.
    return m_selfMode;
  }

  void setSelf(Type selfType, int selfMode)
  {
    // Package-private, so only classes of this package can make a method a member method.
    m_selfType = selfType;
    m_selfMode = selfMode;
  }

  private Type m_selfType;
  private int m_selfMode;
}
