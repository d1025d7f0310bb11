package oracle.j2ee.ws.db.publish;

import java.util.Hashtable;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.DefaultArgsHolderType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The base of the method writers. For each Method it writes the Java wrapper of the generated
 * class: the signature in the Map's Java types, with OUT and IN OUT arguments as one-element
 * arrays, and a body that a subclass writes (getMethodBody); and, through
 * userMethodDeclaration, the method of the user subclass. The Java names follow -case, and
 * -methods=overload or unique.
 */
public abstract class AbstractMethodWriter implements MethodWriter
{
  protected AbstractMethodWriter(ConnectionWriter connWriter, Options options)
  {
    m_connectionWriter = connWriter;
    m_options = options;
  }

  /**
   * Registers the accessors of a class whose methods are written next.
   */
  public static void addAccessorMethods(Name className, Accessor[] accessors)
  {
  }

  /**
   * The methods of the generated class, their signatures appended to signatures[0]. objectType
   * is true from SqlObjectWriter only (the parameter MethodWriter names signatureOnly): an
   * object's methods are written in full too, on the connection of the instance, never with a
   * per-method connection.
   */
  public String methodDeclarations(Name className, Method[] methods, boolean objectType,
                                   Map typemap, String[] signatures)
  {
    String[] javaNames = getJavaNames(methods, typemap);
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < javaNames.length; i++)
    {
      boolean connScope = isConnScopeMethod(className, methods[i], objectType);
      String head = m_options.getJavaAccess() + getTypeName(methods[i].getReturnType(), typemap) +
        " " + className.renameJavaMethodPrefix() + javaNames[i] + "(" +
        getParams(methods[i], typemap, connScope, true) + ") throws SQLException";
      signatures[0] += " " + head + ";\n";
      b.append("\n " + head + "\n {\n" + getMethodBody(className, methods[i], typemap, connScope) +
               " }\n");
    }
    return b.toString();
  }

  /**
   * The methods of the user subclass, one userMethodDeclaration each.
   */
  public String userMethodDeclarations(Name className, Method[] methods, boolean objectType,
                                       Map typemap, String[] signatures)
  {
    String[] javaNames = getJavaNames(methods, typemap);
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < javaNames.length; i++)
      b.append(userMethodDeclaration(className, methods[i], javaNames[i],
                                     isConnScopeMethod(className, methods[i], objectType),
                                     typemap, signatures));
    return b.toString();
  }

  /**
   * One method of the user subclass. Its signature goes to signatures[0], as the user interface
   * lists every method; a body is written only where the subclass does more than inherit: it
   * opens the per-method connection from the data source, or calls a superclass method renamed
   * by Name.renameJavaMethodPrefix().
   */
  protected String userMethodDeclaration(Name className, Method method, String javaName,
                                         boolean connScope, Map typemap, String[] signatures)
  {
    String returnType = getTypeName(method.getReturnType(), typemap);
    String head = m_options.getJavaUserAccess() + returnType + " " + javaName + "(" +
      getParams(method, typemap, false, true) + ") throws SQLException";
    signatures[0] += " " + head + ";\n";
    String superName = className.renameJavaMethodPrefix() + javaName;
    if (!connScope && superName.equals(javaName))
      return "";
    String conn = m_connectionWriter.connection(true);
    String args = (connScope ? conn : "");
    String[] names = method.getParamNames();
    for (int i = 0; i < names.length; i++)
      args += (args.length() > 0 ? ", " : "") + typemap.getMemberName(names[i]);
    String call = (returnType.equals("void") ? "" : "return ") + "super." + superName + "(" +
      args + ");";
    if (!connScope)
      return "\n " + head + "\n { " + call + " }\n";
    return "\n " + head + "\n {\n" +
      "  Connection " + conn + " = " + m_connectionWriter.dataSource() + ".getConnection();\n" +
      "  try { " + call + " }\n" +
      "  finally { " + conn + ".close(); }\n" +
      " }\n";
  }

  /**
   * The statements of a method of the generated class, which runs on the connection
   * m_connectionWriter.connection(connScope).
   */
  protected abstract String getMethodBody(Name className, Method method, Map typemap,
                                          boolean connScope);

  /**
   * True when the method takes the per-method connection as its first parameter: see
   * ConnectionWriter.isConnScopeMethod.
   */
  protected boolean isConnScopeMethod(Name className, Method method, boolean objectType)
  {
    return !objectType && className instanceof SqlName &&
      ConnectionWriter.isConnScopeMethod((SqlName) className, method, m_options.isConnScopeMethod());
  }

  /**
   * The Java names of the methods by -case; a name that is taken gets a number, 2 and up.
   * Taken means by a method of the same name with -methods=unique, and by one of the same name
   * and Java parameter types otherwise, so that the rest stay Java overloads.
   */
  protected String[] getJavaNames(Method[] methods, Map typemap)
  {
    boolean unique = (Publisher.getMethods() & Publisher.METHODS_UNIQUE) != 0;
    Hashtable taken = new Hashtable();
    String[] names = new String[methods == null ? 0 : methods.length];
    for (int i = 0; i < names.length; i++)
    {
      String name = typemap.getMemberName(methods[i].getName());
      String params = unique ? "" : "(" + getParams(methods[i], typemap, false, false) + ")";
      names[i] = name;
      for (int n = 2; taken.containsKey(names[i] + params); n++)
        names[i] = name + n;
      taken.put(names[i] + params, names[i]);
    }
    return names;
  }

  /**
   * The parameter list, the per-method connection first; withNames false gives the types only.
   */
  protected String getParams(Method method, Map typemap, boolean connScope, boolean withNames)
  {
    String params = connScope ? "Connection " + m_connectionWriter.connection(true) : "";
    String[] names = method.getParamNames();
    Type[] types = method.getParamTypes();
    int[] modes = method.getParamModes();
    for (int i = 0; i < types.length; i++)
      params += (params.length() > 0 ? ", " : "") + getTypeName(types[i], typemap) +
        (modes[i] == MODE_IN ? "" : "[]") + (withNames ? " " + typemap.getMemberName(names[i]) : "");
    return params;
  }

  /**
   * The Java type of a parameter or result, "void" for none.
   */
  protected static String getTypeName(Type type, Map typemap)
  {
    return typemap.writeTypeName(getValueType(type));
  }

  /**
   * The type of the value of a defaulted argument.
   */
  protected static Type getValueType(Type type)
  {
    return (type instanceof DefaultArgsHolderType) ? ((DefaultArgsHolderType) type).getValueType() : type;
  }

  protected ConnectionWriter m_connectionWriter;
  protected Options m_options;
}
