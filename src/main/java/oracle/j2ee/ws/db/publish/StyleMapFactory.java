package oracle.j2ee.ws.db.publish;

/**
 * Holds the style map in force, which converts the types of the user subclasses.
 */
public class StyleMapFactory
{
  public static StyleMap getSubclassStyleMap()
  {
    return m_subclassStyleMap;
  }

  /**
   * Starts a run with the empty style map.
   */
  static void reset()
  {
    m_subclassStyleMap = new StyleMap();
  }

  private static StyleMap m_subclassStyleMap = new StyleMap();
}
