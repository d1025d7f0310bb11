package oracle.j2ee.ws.db.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.StringTokenizer;

import oracle.j2ee.ws.db.javarefl.JavaMethod;

/**
 * Small helpers of the writers.
 */
public class Util
{
  /**
   * The strings joined together; a null entry adds nothing.
   */
  public static String concat(String[] strings)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < strings.length; i++)
      if (strings[i] != null)
        b.append(strings[i]);
    return b.toString();
  }

  /**
   * Sorts the methods in place by name, and methods of one name by their signature; returns
   * the array.
   */
  public static JavaMethod[] sort(JavaMethod[] methods)
  {
    // Methods with the same name are ordered by toString, which gives overloads a fixed order:
    // set(int[]) comes before set(java.lang.String).
    Arrays.sort(methods, Comparator.comparing(JavaMethod::getName)
                                   .thenComparing(JavaMethod::toString));
    return methods;
  }

  /**
   * The class names of a list separated by commas or blanks, such as
   * "java.io.Serializable, java.lang.Cloneable".
   */
  public static String[] getClasses(String s)
  {
    // Tabs and newlines separate names too; an empty or blank string gives an empty array.
    StringTokenizer t = new StringTokenizer(s, ", \t\n");
    String[] names = new String[t.countTokens()];
    for (int i = 0; i < names.length; i++)
      names[i] = t.nextToken();
    return names;
  }

  /**
   * The value a variable of the type holds before it is set: false, 0 or null.
   */
  public static String nullify(String typeName)
  {
    if (typeName.equals("boolean"))
      return "false";
    // The blanks around the name stop part of a name, such as "in", from matching inside "int".
    return " byte char short int long float double ".indexOf(" " + typeName + " ") >= 0 ? "0" : "null";
  }

  /**
   * A class name as Java source writes it: "java.util.Map$Entry" gives java.util.Map.Entry and
   * "[Ljava.lang.String;" gives java.lang.String[]; null gives void.
   */
  public static String printClass(String className)
  {
    if (className == null)
      return "void";
    String dims = "";
    while (className.startsWith("["))
    {
      className = className.substring(1);
      dims += "[]";
    }
    // Only array names carry the L...; form, so a plain class name that starts with L is left as
    // it is.
    if (dims.length() > 0 && className.startsWith("L") && className.endsWith(";"))
      className = className.substring(1, className.length() - 1);
    return className.replace('$', '.') + dims;
  }

  /**
   * The class name without its package: "a.b.C" gives C.
   */
  public static String getClassName(String className)
  {
    // With no dot, lastIndexOf gives -1 and the whole name comes back.
    return className.substring(className.lastIndexOf('.') + 1);
  }
}
