package oracle.j2ee.ws.db.sqlrefl;

/**
 * A method of a published type: its name, the names, types and modes (MethodWriter.MODE_*) of its
 * parameters, and its return type, null for a procedure.
 */
public class Method
{
  /**
   * The arrays are kept as given, not copied, and the getters return them as they are. The three
   * parameter arrays go by the same index.
   */
  public Method(String name, int modifiers, Type returnType, String[] paramNames,
                Type[] paramTypes, int[] paramModes)
  {
    m_name = name;
    m_modifiers = modifiers;
    m_returnType = returnType;
    m_paramNames = paramNames;
    m_paramTypes = paramTypes;
    m_paramModes = paramModes;
  }

  public String getName()
  {
    return m_name;
  }

  public int getModifiers()
  {
    // Bits of java.lang.reflect.Modifier; the reflector sets STATIC for a type method without
    // SELF.
    return m_modifiers;
  }

  public Type getReturnType()
  {
    return m_returnType;
  }

  public String[] getParamNames()
  {
    return m_paramNames;
  }

  public Type[] getParamTypes()
  {
    return m_paramTypes;
  }

  public int[] getParamModes()
  {
    return m_paramModes;
  }

  protected String m_name;
  protected int m_modifiers;
  protected Type m_returnType;
  protected String[] m_paramNames;
  protected Type[] m_paramTypes;
  protected int[] m_paramModes;
}
