package oracle.j2ee.ws.db.publish;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Map;

/**
 * Holds the style map in force, which converts the types of the user subclasses.
 */
public class StyleMapFactory
{
  /**
   * The map returned is the object in force at the call. A later reset puts a new map in its
   * place, so a map fetched before then keeps the old entries.
   */
  public static StyleMap getSubclassStyleMap()
  {
    return m_subclassStyleMap;
  }

  /**
   * Starts a run with the empty style map.
   */
  static void reset()
  {
    // The map is static, so without this call its entries would carry over from one run into the
    // next.
    m_subclassStyleMap = new StyleMap();
  }

  /**
   * Reads the style file of -style into the style map.
   */
  static void read(String fileName, Map map, ConnectionWriter connectionWriter)
  {
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(fileName));
      try
      {
        m_subclassStyleMap.read(in, fileName, map, connectionWriter);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      // Any IOException is reported as the input file not being found, whether it came from
      // opening, reading or closing. Nothing is thrown to the caller.
      Messages.getMessages().printError(Messages.getMessages().inputfileNotFound(fileName));
    }
  }

  private static StyleMap m_subclassStyleMap = new StyleMap();
}
