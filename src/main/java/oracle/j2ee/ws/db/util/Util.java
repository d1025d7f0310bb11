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
    StringTokenizer t = new StringTokenizer(s, ", \t\n");
    String[] names = new String[t.countTokens()];
    for (int i = 0; i < names.length; i++)
      names[i] = t.nextToken();
    return names;
  }
}
