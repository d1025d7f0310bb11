package oracle.j2ee.ws.db.util;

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
}
