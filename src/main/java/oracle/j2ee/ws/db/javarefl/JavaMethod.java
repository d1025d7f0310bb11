package oracle.j2ee.ws.db.javarefl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import oracle.j2ee.ws.db.util.Util;

/**
 * Reflection class for a java method or constructor, built from a loaded method, from a class
 * file's method entry, or from names alone by the writers that generate the method.
 * Besides its signature it carries the parts of the body that JavaMethodWriter writes around
 * the call: the return declaration, the code before and after the call, the code before the
 * return, and the names of the call result and of the returned variable.
 */
public class JavaMethod
{
  protected int m_modifiers;
  protected String m_name;
  protected String m_returnTypeName;
  protected String[] m_paramTypeNames;
  protected String[] m_paramNames;
  /**
   * A separate array from m_paramNames, so setting an element of one does not show in the other.
   */
  protected String[] m_inboundParamNames;
  protected String[] m_exceptionTypes;
  protected String m_namePrefix;
  protected String m_declaringClass;
  protected boolean m_isConstructor;
  protected boolean m_isUserMethod;

  // the body parts; the writer adds a pad before m_bodyDeclReturn
  protected String m_bodyDeclReturn;
  protected String m_bodyBeforeCall = "";
  protected String m_bodyAfterCall = "";
  protected String m_bodyBeforeReturn = "";
  protected String[] m_bodyCallParamNames = null; // null: the call passes m_paramNames
  /**
   * Both default to the same name, so the call result is returned as it is.
   */
  protected String m_callResultName = "__jRt_0";
  protected String m_returnName = "__jRt_0";

  /**
   * A public method of a loaded class.
   */
  public JavaMethod(Method m)
  {
    // getTypeName() writes arrays as "int[]", not "[I". A null paramNames gives arg0, arg1 and so
    // on.
    this(m.getModifiers(), m.getReturnType().getTypeName(), m.getName(),
         typeNames(m.getParameterTypes()), null, typeNames(m.getExceptionTypes()),
         null, m.getDeclaringClass().getName());
    m_isUserMethod = true;
  }

  /**
   * A public constructor of a loaded class; its name is the class name.
   */
  public JavaMethod(Constructor c)
  {
    this(c.getModifiers(), "void", c.getName(), typeNames(c.getParameterTypes()), null,
         typeNames(c.getExceptionTypes()), null, c.getDeclaringClass().getName());
    m_isConstructor = true;
    m_isUserMethod = true;
  }

  /**
   * A method entry of a class file. The parameter and return types are decoded from the
   * descriptor, for example "(Ljava/lang/String;[I)V" gives (java.lang.String, int[]) and void.
   * @param access the access flags; only the method modifiers among them are kept
   * @param name the method name, "&lt;init&gt;" for a constructor
   */
  public JavaMethod(int access, String name, String descriptor, String[] exceptions,
                    String declaringClass)
  {
    // Masking drops flags outside the method modifiers, such as the bridge and varargs bits. The
    // types are still null here and are filled below.
    this(access & Modifier.methodModifiers(), null, name, null, null, exceptions, null,
         declaringClass);
    Vector types = new Vector();
    // For "(Ljava/lang/String;[I)V" the loop takes "Ljava/lang/String;" at 1..18, then "[I" at
    // 19..20, and stops at the ')' at 21.
    int i = 1; // after '('
    while (descriptor.charAt(i) != ')')
    {
      int end = i;
      // Skips the array brackets, then takes exactly one element type.
      while (descriptor.charAt(end) == '[')
        end++;
      // An object type runs to its ';' inclusive; a primitive is one character.
      end = descriptor.charAt(end) == 'L' ? descriptor.indexOf(';', end) + 1 : end + 1;
      types.addElement(decode(descriptor.substring(i, end)));
      i = end;
    }
    m_paramTypeNames = new String[types.size()];
    types.copyInto(m_paramTypeNames);
    m_paramNames = argNames(m_paramTypeNames.length);
    m_inboundParamNames = m_paramNames.clone();
    // The return descriptor follows ')'; "V" gives "void".
    m_returnTypeName = decode(descriptor.substring(i + 1));
    // Must run after m_returnTypeName is set: the this(...) call built it while the type was still
    // null, which gave "".
    m_bodyDeclReturn = declReturn();
    // The name stays "<init>"; only the flag marks the constructor.
    m_isConstructor = name.equals("<init>");
    m_isUserMethod = true;
  }

  /**
   * A method that a writer generates, as the queue writers build them.
   * @param namePrefix the prefix of the generated name (Name.renameJavaMethodPrefix()); the user
   *        subclass declares the method under the name without it
   * @param paramNames the parameter names, or null for arg0, arg1...
   */
  public JavaMethod(int modifiers, String returnTypeName, String name, String[] paramTypeNames,
                    String[] paramNames, String[] exceptionTypes, String namePrefix,
                    String declaringClass)
  {
    m_modifiers = modifiers;
    m_returnTypeName = returnTypeName;
    m_name = name;
    m_paramTypeNames = paramTypeNames;
    // Names are generated only when types are given; when both are null, m_paramNames stays null.
    m_paramNames = (paramNames == null && paramTypeNames != null)
                   ? argNames(paramTypeNames.length) : paramNames;
    m_inboundParamNames = m_paramNames == null ? null : m_paramNames.clone();
    // Never null, so toString() can loop over it.
    m_exceptionTypes = exceptionTypes == null ? new String[0] : exceptionTypes;
    m_namePrefix = namePrefix;
    m_declaringClass = declaringClass;
    // Uses m_returnName, which already holds its default "__jRt_0" because field initializers run
    // before this body.
    m_bodyDeclReturn = declReturn();
  }

  public int getModifiers() { return m_modifiers; }
  public String getName() { return m_name; }
  public String getReturnTypeName() { return m_returnTypeName; }
  public String[] getParamTypeNames() { return m_paramTypeNames; }
  public String[] getParamNames() { return m_paramNames; }
  public String[] getExceptionTypes() { return m_exceptionTypes; }
  public String getDeclaringClass() { return m_declaringClass; }
  public boolean isConstructor() { return m_isConstructor; }

  /**
   * @return true for a method of a user's Java class (loaded or read from a class file), false
   *         for one that a writer generates
   */
  public boolean isUserMethod() { return m_isUserMethod; }

  /**
   * The names the parameters had before a rewriter renamed them; equal to getParamNames()
   * until then.
   */
  public String[] getInboundParamNames() { return m_inboundParamNames; }

  /**
   * The name under which the user subclass declares the method: the name without its prefix.
   */
  public String getUserName()
  {
    // The prefix is removed only when the name starts with it: "gen_put" with prefix "gen_" gives
    // "put", and "put" with that prefix stays "put".
    if (m_namePrefix != null && m_name.startsWith(m_namePrefix))
      return m_name.substring(m_namePrefix.length());
    return m_name;
  }

  public String getBodyDeclReturn() { return m_bodyDeclReturn; }
  public String getBodyBeforeCall() { return m_bodyBeforeCall; }
  public String getBodyAfterCall() { return m_bodyAfterCall; }
  public String getBodyBeforeReturn() { return m_bodyBeforeReturn; }
  public String[] getBodyCallParamNames() { return m_bodyCallParamNames; }
  public String getCallResultName() { return m_callResultName; }
  public String getReturnName() { return m_returnName; }

  /**
   * Each call puts its text ahead of the earlier text, while the append methods add after it.
   * Swapping the order of the callers changes the generated body.
   */
  public void prependBodyBeforeCall(String text) { m_bodyBeforeCall = text + m_bodyBeforeCall; }
  public void appendBodyAfterCall(String text) { m_bodyAfterCall += text; }
  public void appendBodyBeforeReturn(String text) { m_bodyBeforeReturn += text; }
  public void appendBodyDeclReturn(String text) { m_bodyDeclReturn += text; }

  /**
   * The method as a class body lists it, for example
   * "public static int size(java.lang.String, int[]) throws java.io.IOException".
   */
  public String toString()
  {
    String mods = Modifier.toString(m_modifiers);
    // Modifier.toString gives "" for no modifiers; the check avoids a leading space.
    String text = (mods.equals("") ? "" : mods + " ") + m_returnTypeName + " " + m_name + "(";
    for (int i = 0; i < m_paramTypeNames.length; i++)
      text += (i > 0 ? ", " : "") + m_paramTypeNames[i];
    text += ")";
    for (int i = 0; i < m_exceptionTypes.length; i++)
      text += (i > 0 ? ", " : " throws ") + m_exceptionTypes[i];
    return text;
  }

  /**
   * Declares the result variable, initialized so that it is assigned on every path; "" for void.
   */
  protected String declReturn()
  {
    // A null type, as in a class file entry before its descriptor is decoded, gives no
    // declaration, the same as void.
    if (m_returnTypeName == null || m_returnTypeName.equals("void"))
      return "";
    // The initial value is whatever Util.nullify gives for the type.
    return m_returnTypeName + " " + m_returnName + " = " + Util.nullify(m_returnTypeName) + ";\n";
  }

  /**
   * A field descriptor as a Java type name: "[[Ljava/lang/String;" gives "java.lang.String[][]".
   */
  static String decode(String d)
  {
    switch (d.charAt(0))
    {
      // One "[]" for each bracket, by recursion.
      case '[': return decode(d.substring(1)) + "[]";
      // Drops the 'L' and ';' and turns slashes into dots; a '$' stays as it is.
      case 'L': return d.substring(1, d.length() - 1).replace('/', '.');
      case 'B': return "byte";
      case 'C': return "char";
      case 'D': return "double";
      case 'F': return "float";
      case 'I': return "int";
      case 'J': return "long";
      case 'S': return "short";
      case 'Z': return "boolean";
      // 'V' and any other letter read as "void".
      default:  return "void";
    }
  }

  private static String[] typeNames(Class[] classes)
  {
    String[] names = new String[classes.length];
    for (int i = 0; i < classes.length; i++)
      names[i] = classes[i].getTypeName();
    return names;
  }

  private static String[] argNames(int n)
  {
    String[] names = new String[n];
    for (int i = 0; i < n; i++)
      names[i] = "arg" + i;
    return names;
  }
}
