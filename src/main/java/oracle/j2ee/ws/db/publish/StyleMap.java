package oracle.j2ee.ws.db.publish;

import java.util.Vector;

import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The conversions of a style: entries that map Java types of the generated class to the types of
 * the user subclass, with the texts that convert between them, and the texts the style adds to
 * every class. Without a style it is empty, and the writers take their plain paths.
 */
public class StyleMap
{
  /**
   * The first entry for the type that holds the property key.
   */
  public StyleMapEntry getEntry(Type type, String key)
  {
    for (int i = 0; i < m_entries.size(); i++)
    {
      StyleMapEntry e = (StyleMapEntry) m_entries.elementAt(i);
      if (e.getCondition() && e.isSourceType(type) && e.getProp(key, type) != null)
        return e;
    }
    return null;
  }

  public StyleMapEntry getEntry(String javaType, String key)
  {
    for (int i = 0; i < m_entries.size(); i++)
    {
      StyleMapEntry e = (StyleMapEntry) m_entries.elementAt(i);
      if (e.getCondition() && e.isSourceType(javaType) && e.getProp(key, javaType) != null)
        return e;
    }
    return null;
  }

  /**
   * The text of property key for the type, its macros filled in; null when no entry holds it.
   */
  public String findProp(Type type, String key, String id, String typeSetter, String typeGetter,
                         String connText, String jdbcType, boolean inBuiltin)
  {
    StyleMapEntry e = getEntry(type, key);
    return (e == null) ? null :
      e.getProp(type, key, id, typeSetter, typeGetter, connText, jdbcType, inBuiltin);
  }

  public String findProp(String javaType, String key, String id, String typeSetter,
                         String typeGetter, String connText, String jdbcType, boolean inBuiltin)
  {
    StyleMapEntry e = getEntry(javaType, key);
    return (e == null) ? null :
      e.getProp(javaType, key, id, typeSetter, typeGetter, connText, jdbcType, inBuiltin);
  }

  /**
   * Fills %1 and %2 of a conversion text with the two variables it converts between.
   */
  public String propSubstitute(String text, String id, String typeSetter, String typeGetter,
                               String connText, String jdbcType, boolean inBuiltin)
  {
    if (text == null)
      return null;
    return substitute(substitute(text, "%1", id), "%2", typeSetter);
  }

  public static String substitute(String src, String patt, String replacement)
  {
    if (src == null || replacement == null)
      return src;
    return src.replace(patt, replacement);
  }

  public static String replaceTypeNameMacros(String text, String typeName)
  {
    return text;
  }

  public void addUsedEntry(StyleMapEntry entry)
  {
    if (m_usedEntries == null)
      m_usedEntries = new Vector();
    if (!m_usedEntries.contains(entry))
      m_usedEntries.addElement(entry);
  }

  /**
   * The entries used so far, null when none is.
   */
  public Vector usedEntries()
  {
    return m_usedEntries;
  }

  public String getImportText()
  {
    return m_importText;
  }

  public String getTransStaticText()
  {
    return m_transStaticText;
  }

  /**
   * The interface that the user subclass of the writer's type implements, null for none.
   */
  public String getSubclassInterface(Writer writer)
  {
    return m_subclassInterface;
  }

  public String getSubclassException()
  {
    return m_subclassException;
  }

  private Vector m_entries = new Vector();
  private Vector m_usedEntries;
  private String m_importText;
  private String m_transStaticText;
  private String m_subclassInterface;
  private String m_subclassException;
}
