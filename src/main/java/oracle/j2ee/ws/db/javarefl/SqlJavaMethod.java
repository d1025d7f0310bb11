package oracle.j2ee.ws.db.javarefl;

import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * A method of a user subclass that calls a method published from SQL, as the j2j rewriters
 * reshape it. Besides the Java signature it keeps the SQL types and modes of the parameters
 * (MethodWriter.MODE_*), their base types (the type of an OUT value without its array), and the
 * SQL return type.
 * The inbound parameter names name the variables that the body reads a parameter from (or, for
 * an OUT parameter, fills); the writer declares them from the parameters where they differ. The
 * call passes getBodyCallParamNames(), fixed when the method is made.
 */
public class SqlJavaMethod extends JavaMethod
{
  protected String[] m_paramBaseTypes;
  protected Type[] m_paramTypes;
  protected int[] m_paramModes;
  protected Type m_returnType;

  /**
   * @param name the name of the called method, namePrefix and the user name after it
   * @param callResultName the variable that takes the result of the call, null for void
   * @param returnName the variable returned, null for void
   * @param callParamNames what the call passes, one for each parameter of the called method
   */
  public SqlJavaMethod(int modifiers, String name, String namePrefix, String returnTypeName,
                       Type returnType, String[] paramTypeNames, String[] paramBaseTypes,
                       Type[] paramTypes, int[] paramModes, String[] paramNames,
                       String[] inboundParamNames, String[] callParamNames,
                       String callResultName, String returnName, String bodyDeclReturn,
                       String[] exceptionTypes, String declaringClass)
  {
    super(modifiers, returnTypeName, name, paramTypeNames, paramNames, exceptionTypes,
          namePrefix, declaringClass);
    m_returnType = returnType;
    m_paramBaseTypes = paramBaseTypes;
    m_paramTypes = paramTypes;
    m_paramModes = paramModes;
    // These fields replace the values the JavaMethod constructor derived from paramNames.
    m_inboundParamNames = inboundParamNames;
    m_bodyCallParamNames = callParamNames;
    m_callResultName = callResultName;
    m_returnName = returnName;
    // Replaces the declaration the superclass built with the default name "__jRt_0", so it must
    // come after super(...).
    m_bodyDeclReturn = bodyDeclReturn;
  }

  /**
   * A copy, whose arrays are those of m.
   */
  public SqlJavaMethod(SqlJavaMethod m)
  {
    // The copy shares its arrays with m, so a change to an element shows in both. Use the setters
    // to give the copy arrays of its own.
    this(m.m_modifiers, m.m_name, m.m_namePrefix, m.m_returnTypeName, m.m_returnType,
         m.m_paramTypeNames, m.m_paramBaseTypes, m.m_paramTypes, m.m_paramModes, m.m_paramNames,
         m.m_inboundParamNames, m.m_bodyCallParamNames, m.m_callResultName, m.m_returnName,
         m.m_bodyDeclReturn, m.m_exceptionTypes, m.m_declaringClass);
    // The body texts are copied here because the constructor does not take them.
    m_bodyBeforeCall = m.m_bodyBeforeCall;
    m_bodyAfterCall = m.m_bodyAfterCall;
    m_bodyBeforeReturn = m.m_bodyBeforeReturn;
  }

  public String[] getParamBaseTypes() { return m_paramBaseTypes; }
  public Type[] getParamTypes() { return m_paramTypes; }
  public int[] getParamModes() { return m_paramModes; }
  public Type getReturnType() { return m_returnType; }

  public void setParamBaseTypes(String[] types) { m_paramBaseTypes = types; }
  /**
   * Leaves the inbound names as they were; set them separately with setInboundParamNames.
   */
  public void setParamNames(String[] names) { m_paramNames = names; }
  public void setInboundParamNames(String[] names) { m_inboundParamNames = names; }
  public void setReturnName(String name) { m_returnName = name; }
  public void setReturnType(Type type) { m_returnType = type; }
  public void setReturnTypeName(String name) { m_returnTypeName = name; }

  /**
   * Sets the Java types of the parameters.
   */
  public void setParamTypes(String[] typeNames) { m_paramTypeNames = typeNames; }
}
