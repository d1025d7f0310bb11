package oracle.j2ee.ws.db.publish;

import java.util.Hashtable;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.j2j.JavaMethodWriter;
import oracle.j2ee.ws.db.j2j.OutHolderSqlMethodRewriter;
import oracle.j2ee.ws.db.j2j.OutReturnSqlMethodRewriter;
import oracle.j2ee.ws.db.j2j.SqlMethodRewriter;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.DefaultArgsHolderType;
import oracle.j2ee.ws.db.sqlrefl.JavaBaseType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.util.Util;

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
   * is true from SqlObjectWriter only: an object's methods are written in full too, on the connection of the instance, never with a
   * per-method connection.
   */
  public String methodDeclarations(Name className, Method[] methods, boolean objectType,
                                   Map typemap, String[] signatures)
  {
    // Both this and userMethodDeclarations name the methods through getJavaNames with the same
    // methods and map, so a generated method and its user method get the same name, numbers
    // included, at the same index.
    String[] javaNames = getJavaNames(methods, typemap);
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < javaNames.length; i++)
    {
      boolean connScope = isConnScopeMethod(className, methods[i], objectType);
      String head = m_options.getJavaAccess() + getTypeName(methods[i].getReturnType(), typemap) +
        " " + className.renameJavaMethodPrefix() + javaNames[i] + "(" +
        getParams(methods[i], typemap, connScope, true) + ") throws SQLException";
      // signatures is a one-element array that carries the interface text back to the caller.
      // signatures[0] must start as a string, since a null there would be appended as the text
      // "null".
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
    // A styled method has already put its own signature in signatures, so nothing more is added
    // here.
    String styled = styledUserMethod(className, method, javaName, connScope, typemap, signatures);
    if (styled != null)
      return styled;
    String returnType = getTypeName(method.getReturnType(), typemap);
    String head = m_options.getJavaUserAccess() + returnType + " " + javaName + "(" +
      getParams(method, typemap, false, true) + ") throws SQLException";
    signatures[0] += " " + head + ";\n";
    // With no rename prefix and no connection parameter, the user subclass inherits the method as
    // it is, so only its signature is written.
    String superName = className.renameJavaMethodPrefix() + javaName;
    if (!connScope && superName.equals(javaName))
      return "";
    String conn = m_connectionWriter.connection(true);
    // The call passes the per-method connection first, then the parameters by member name:
    // connection conn and parameters a and b give "conn, a, b".
    String args = (connScope ? conn : "");
    String[] names = method.getParamNames();
    for (int i = 0; i < names.length; i++)
      args += (args.length() > 0 ? ", " : "") + typemap.getMemberName(names[i]);
    String call = (returnType.equals("void") ? "" : "return ") + "super." + superName + "(" +
      args + ");";
    if (!connScope)
      return "\n " + head + "\n { " + call + " }\n";
    // The connection comes from the data source for this one call and is closed in finally, also
    // when the call throws.
    return "\n " + head + "\n {\n" +
      "  Connection " + conn + " = " + m_connectionWriter.dataSource() + ".getConnection();\n" +
      "  try { " + call + " }\n" +
      "  finally { " + conn + ".close(); }\n" +
      " }\n";
  }

  /**
   * The method of the user subclass when the style converts the type of a parameter or of the
   * result (the generated method is then renamed by Name.renameJavaMethodPrefix()), or when
   * -outarguments=holder or return reshapes its OUT arguments; null when neither changes its
   * signature. The conversions make a SqlJavaMethod: an IN value is converted into a local
   * __jPt_i before the call, an OUT value out of the one-element array __jPt_i after it, the
   * result from __jRt_0 into __jRt_1. The rewriter of -outarguments reshapes it, and
   * j2j.JavaMethodWriter writes it.
   */
  protected String styledUserMethod(Name className, Method method, String javaName,
                                    boolean connScope, Map typemap, String[] signatures)
  {
    String prefix = className.renameJavaMethodPrefix();
    SqlMethodRewriter rewriter = getOutRewriter(className);
    StyleMap sm = StyleMapFactory.getSubclassStyleMap();
    Type[] types = method.getParamTypes();
    int[] modes = method.getParamModes();
    // c shifts every parameter one place right when the connection is the first parameter: two
    // parameters with connScope give n = 3, with parameter i at index i + 1.
    int c = connScope ? 1 : 0, n = types.length + c;
    String[] typeNames = new String[n], baseTypes = new String[n], names = new String[n],
      inbound = new String[n], call = new String[n];
    Type[] paramTypes = new Type[n];
    int[] paramModes = new int[n];
    if (connScope)
    {
      typeNames[0] = baseTypes[0] = "java.sql.Connection";
      names[0] = inbound[0] = call[0] = m_connectionWriter.connection(true);
      paramModes[0] = MODE_IN;
    }
    // plain collects the unstyled parameter types, OUT and IN OUT as arrays, for comparison with
    // the finished method: an IN int and an OUT String give "int,String[],".
    String plain = "", before = "", after = "";
    for (int i = 0; i < types.length; i++)
    {
      int j = i + c;
      Type type = DefaultArgsHolderType.valueOf(types[i]);
      String base = getTypeName(type, typemap), name = typemap.getMemberName(method.getParamNames()[i]);
      boolean in = modes[i] == MODE_IN;
      plain += base + (in ? "" : "[]") + ",";
      paramTypes[j] = types[i];
      paramModes[j] = modes[i];
      names[j] = name;
      // With a rewriter, an OUT or IN OUT parameter is read under the name __jPo_i rather than its
      // own name; the bindings after the rewrite declare it.
      inbound[j] = call[j] = (in || rewriter == null) ? name : "__jPo_" + i;
      baseTypes[j] = base;
      // Style conversions are looked up only when the generated methods carry a rename prefix; the
      // same holds for the result.
      StyleMapEntry e = prefix.equals("") ? null : sm.getEntry(type, in ? "IN" : "OUT");
      if (e != null)
      {
        baseTypes[j] = e.getTargetType(type);
        call[j] = "__jPt_" + i;
        // v is the user's value and t the converted one; for OUT and IN OUT both are element [0]
        // of their one-element arrays.
        String v = in ? name : inbound[j] + "[0]", t = in ? call[j] : call[j] + "[0]";
        if (in)
          before += " " + base + " " + call[j] + ";\n";
        else
        {
          // The [1] goes before the type's own brackets: base int gives "int[] __jPt_0 = new
          // int[1];", base byte[] gives "byte[][] __jPt_0 = new byte[1][];".
          int dim = base.indexOf('[');
          before += " " + base + "[] " + call[j] + " = new " +
            (dim < 0 ? base + "[1]" : base.substring(0, dim) + "[1]" + base.substring(dim)) + ";\n";
        }
        // Each pair is the key tried first and its fallback, before and after the call. IN OUT
        // falls back on the IN conversion before the call and on the OUT conversion after it.
        String[] keys = in ? new String[] { "IN", "IN", "IN_AFTER_CALL", "IN_AFTER_CALL" } :
          (modes[i] == MODE_OUT) ? new String[] { "OUT_BEFORE_CALL", "OUT_BEFORE_CALL", "OUT", "OUT" } :
          new String[] { "INOUT_BEFORE_CALL", "IN", "INOUT_AFTER_CALL", "OUT" };
        before += convert(sm, type, keys[0], keys[1], t, v, base, baseTypes[j], connScope);
        after += convert(sm, type, keys[2], keys[3], t, v, base, baseTypes[j], connScope);
      }
      typeNames[j] = baseTypes[j] + (in ? "" : "[]");
    }

    Type result = DefaultArgsHolderType.valueOf(method.getReturnType());
    String resultName = getTypeName(result, typemap), returnTypeName = resultName;
    Type returnType = result;
    String declReturn = (result == null) ? "" :
      resultName + " " + DEFAULT_RETURN_NAME + " = " + Util.nullify(resultName) + ";\n";
    String beforeReturn = "", returnName = (result == null) ? null : DEFAULT_RETURN_NAME;
    StyleMapEntry e = (result == null || prefix.equals("")) ? null : sm.getEntry(result, "OUT");
    if (e != null)
    {
      returnTypeName = e.getTargetType(result);
      returnType = new JavaBaseType(returnTypeName, null, null, result);
      returnName = "__jRt_1";
      declReturn += " " + returnTypeName + " " + returnName + " = " + Util.nullify(returnTypeName) + ";\n";
      beforeReturn = convert(sm, result, "RETURN", "OUT", DEFAULT_RETURN_NAME, returnName,
                             resultName, returnTypeName, connScope);
    }

    SqlJavaMethod m = new SqlJavaMethod(java.lang.reflect.Modifier.PUBLIC, prefix + javaName, prefix,
      returnTypeName, returnType, typeNames, baseTypes, paramTypes, paramModes, names, inbound, call,
      (result == null) ? null : DEFAULT_RETURN_NAME, returnName, declReturn, new String[] { DEFAULT_EXCEPTION },
      className.getDeclClass());
    m.prependBodyBeforeCall(before);
    m.appendBodyAfterCall(after);
    m.appendBodyBeforeReturn(beforeReturn);
    // A rewriter that returns null leaves the unstyled user method to the caller.
    if (rewriter != null)
      m = rewriter.rewrite(m, connScope);
    // Both sides end in the return type after a comma, since plain already ends with one: int and
    // String[] returning String compare as "int,String[],String". Equal means the plain user
    // method serves.
    if (m == null || (String.join(",", m.getParamTypeNames()) + "," + m.getReturnTypeName()).equals(
          (connScope ? "java.sql.Connection," : "") + plain + resultName))
      return null;
    // the body reads a parameter from its inbound name
    String[] in = m.getInboundParamNames();
    // Each such binding must come before the conversion text, which reads inbound names such as
    // __jPo_0[0].
    for (int i = 0; i < in.length; i++)
      if (in[i] != null && !in[i].equals(m.getParamNames()[i]))
        m.prependBodyBeforeCall(" " + m.getParamTypeNames()[i] + " " + in[i] + " = " +
                                m.getParamNames()[i] + ";\n");
    StringBuffer cb = new StringBuffer(), ib = new StringBuffer();
    new JavaMethodWriter(m_connectionWriter, m_options, Messages.getMessages()).userMethodDeclaration(
      m, cb, ib, "super", true, connScope);
    signatures[0] += ib.toString();
    return "\n" + cb.toString();
  }

  /**
   * The conversion text key of the style for the type, or else key2; "" for none.
   */
  private static String convert(StyleMap sm, Type type, String key, String key2, String var1,
                                String var2, String type1, String type2, boolean connScope)
  {
    String text = sm.findProp(type, key, var1, var2, null, type1, type2, connScope);
    if (text == null)
      text = sm.findProp(type, key2, var1, var2, null, type1, type2, connScope);
    return (text == null) ? "" : text;
  }

  /**
   * The rewriter of -outarguments=holder or return for the methods of a class, null for array.
   * One serves all the methods of the class, so that overloads get beans of their own.
   */
  private SqlMethodRewriter getOutRewriter(Name className)
  {
    // Compared by reference: calls for the same Name object share one rewriter, and any other
    // Name, even an equal one, makes a new one.
    if (className != m_rewriterClass)
    {
      m_rewriterClass = className;
      Messages mesg = Messages.getMessages();
      SqlReflector reflector = Publisher.getPublisher().getReflector();
      String out = m_options.getOutArguments();
      // -outarguments=return applies only to a SqlName; other names, and any other value, get no
      // rewriter.
      m_rewriter = out.equals("holder") ?
        new OutHolderSqlMethodRewriter(null, m_options, reflector, mesg) :
        (out.equals("return") && className instanceof SqlName) ?
        new OutReturnSqlMethodRewriter((SqlName) className, reflector, null, m_options, mesg) : null;
    }
    return m_rewriter;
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
    // An object type's methods never take a per-method connection, and only a SqlName can.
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
    // A null methods array gives no names.
    String[] names = new String[methods == null ? 0 : methods.length];
    for (int i = 0; i < names.length; i++)
    {
      String name = typemap.getMemberName(methods[i].getName());
      // The key holds the types only, without the connection, such as "(int, String[])". With
      // -methods=unique it is empty, so any repeated name is numbered.
      String params = unique ? "" : "(" + getParams(methods[i], typemap, false, false) + ")";
      names[i] = name;
      // Without unique, foo(int), foo(int) and foo(String) give foo, foo2 and foo; with unique
      // they give foo, foo2 and foo3.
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
    return typemap.writeTypeName(DefaultArgsHolderType.valueOf(type));
  }

  protected ConnectionWriter m_connectionWriter;
  protected Options m_options;
  private Name m_rewriterClass;
  private SqlMethodRewriter m_rewriter;
}
