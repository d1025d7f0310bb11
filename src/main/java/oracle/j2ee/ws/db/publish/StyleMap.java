package oracle.j2ee.ws.db.publish;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The conversions of a style: entries that map Java types of the generated class to the types of
 * the user subclass, with the texts that convert between them, holders that carry OUT values in
 * the user subclass, and the texts the style adds to every class. Without a style it is empty,
 * and the writers take their plain paths.
 * <p>
 * A style file is read a line at a time; blank lines and lines starting with # are skipped.
 * Outside a block a line is IMPORT text, STATIC text, SUBCLASS_INTERFACE name or
 * SUBCLASS_EXCEPTION name. A block "MAP type[,type...]" or "HOLDER type[,type...]" ... "END"
 * makes an entry or a holder for the types listed; in it a line is TARGET type, SUFFIX text,
 * CONDITION classes, HOLDER_TYPE class, HOLDER_FILE name, USE text, INTERFACE, UNWRAP,
 * NEED_CONNECTION, or one line of a text: IN, OUT, RETURN, STATIC, IN_AFTER_CALL,
 * OUT_BEFORE_CALL, INOUT_BEFORE_CALL, INOUT_AFTER_CALL, IN_ERROR, OUT_ERROR, RETURN_ERROR,
 * INTO_JDBC_TYPE, OUTOF_JDBC_TYPE, HOLDER_TEXT. Each text line ends in a line break.
 * In the texts %1 and %2 are the two variables converted (the one of the generated class first),
 * %3 and %4 their types, %c the connection, %t the source type and %T its simple name.
 */
public class StyleMap
{
  /**
   * The first entry for the type that holds the property key.
   */
  public StyleMapEntry getEntry(Type type, String key)
  {
    // The first matching entry in file order wins, so an earlier MAP block shadows a later one for
    // the same type and key. Entries whose condition fails are skipped.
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
   * True when the style converts any type.
   */
  public boolean hasEntries()
  {
    return m_entries.size() > 0;
  }

  /**
   * The text of property key for the type, its macros filled in; null when no entry holds it.
   */
  public String findProp(Type type, String key, String var1, String var2, String conn,
                         String type1, String type2, boolean connScope)
  {
    StyleMapEntry e = getEntry(type, key);
    return (e == null) ? null :
      e.getProp(type, key, var1, var2, conn, type1, type2, connScope);
  }

  public String findProp(String javaType, String key, String var1, String var2,
                         String conn, String type1, String type2, boolean connScope)
  {
    StyleMapEntry e = getEntry(javaType, key);
    return (e == null) ? null :
      e.getProp(javaType, key, var1, var2, conn, type1, type2, connScope);
  }

  /**
   * Fills the macros of a conversion text.
   * @param var1 %1, the variable of the generated class's type (of the holder's, for a holder)
   * @param var2 %2, the variable of the user subclass's type (the plain one, for a holder)
   * @param conn %c, the connection; null for the one the generated code holds
   * @param type1 %3, the type of var1
   * @param type2 %4, the type of var2
   * @param connScope true in a method that opens its own connection
   */
  public String propSubstitute(String text, String var1, String var2, String conn,
                               String type1, String type2, boolean connScope)
  {
    if (text == null)
      return null;
    // A given conn is kept. With neither a conn nor a connection writer, %c is left in the text
    // unchanged.
    if (conn == null && m_connectionWriter != null)
      conn = m_connectionWriter.connection(connScope);
    // The macros are filled one after another. A value that itself contains a later macro, e.g. %c
    // inside var1, gets that macro filled too.
    text = substitute(substitute(text, "%1", var1), "%2", var2);
    text = substitute(substitute(text, "%3", type1), "%4", type2);
    return substitute(text, "%c", conn);
  }

  public static String substitute(String src, String patt, String replacement)
  {
    // A null replacement leaves the macro in place rather than removing it.
    if (src == null || replacement == null)
      return src;
    return src.replace(patt, replacement);
  }

  /**
   * Fills %t with the type name and %T with its simple name, the part after the last dot.
   */
  public static String replaceTypeNameMacros(String text, String typeName)
  {
    if (text == null || typeName == null)
      return text;
    // E.g. "a.b.C" gives %T "C". A name with no dot gives itself, since lastIndexOf returns -1.
    return substitute(substitute(text, "%t", typeName), "%T",
                      typeName.substring(typeName.lastIndexOf('.') + 1));
  }

  public void addUsedEntry(StyleMapEntry entry)
  {
    // The vector is created on first use, so usedEntries stays null until an entry is used. An
    // entry already recorded isn't added twice.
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

  /**
   * The holder class of OUT values of the Java type, null for none.
   */
  public String getHolderType(String javaType)
  {
    StyleMapEntry e = getHolder(javaType);
    return (e == null) ? null : e.getHolderType();
  }

  public void addUsedHolder(String javaType)
  {
    StyleMapEntry e = getHolder(javaType);
    if (e != null && !m_usedHolders.contains(e))
      m_usedHolders.addElement(e);
  }

  /**
   * The text of property key of the holder of the Java type, its macros filled in as
   * propSubstitute does; "" when the holder has none.
   */
  public String getHolderProp(String javaType, String key, String holder, String value,
                              String conn, String holderType, String valueType, boolean connScope)
  {
    StyleMapEntry e = getHolder(javaType);
    String text = (e == null) ? null :
      e.getProp(javaType, key, holder, value, conn, holderType, valueType, connScope);
    // Returns "" rather than null, so callers can append the result directly.
    return (text == null) ? "" : text;
  }

  private StyleMapEntry getHolder(String javaType)
  {
    for (int i = 0; i < m_holders.size(); i++)
    {
      StyleMapEntry e = (StyleMapEntry) m_holders.elementAt(i);
      // A holder block without HOLDER_TYPE never matches.
      if (e.getCondition() && e.isSourceType(javaType) && e.getHolderType() != null)
        return e;
    }
    return null;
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

  /**
   * Reads a style file (see the class comment); each line it can't read is reported with its
   * number, and the others are kept.
   * @param map the map that gives the Java types of the generated classes
   * @param connectionWriter names the connection of %c
   */
  void read(BufferedReader in, String fileName, Map map, ConnectionWriter connectionWriter)
    throws IOException
  {
    m_connectionWriter = connectionWriter;
    StyleMapEntry entry = null;
    Hashtable texts = null;
    Vector list = null;
    int start = 0;
    String line;
    int lineNo = 0;
    while ((line = in.readLine()) != null)
    {
      lineNo++;
      line = line.trim();
      // Lines are trimmed first, so an indented # line is a comment too.
      if (line.length() == 0 || line.startsWith("#"))
        continue;
      // Only a space separates the key from its value. Keys are case-insensitive, and the value is
      // the rest of the line, trimmed.
      int space = line.indexOf(' ');
      String key = ((space < 0) ? line : line.substring(0, space)).toUpperCase();
      String value = (space < 0) ? "" : line.substring(space + 1).trim();
      boolean ok = true;
      if (entry == null)
      {
        // MAP or HOLDER without a type list is a bad line. The block's start line is kept for the
        // "no END" report.
        if ((key.equals("MAP") || key.equals("HOLDER")) && value.length() > 0)
        {
          entry = new StyleMapEntry(this, map);
          entry.setSourceType(value, false);
          texts = new Hashtable();
          list = key.equals("MAP") ? m_entries : m_holders;
          start = lineNo;
        }
        else if (key.equals("IMPORT"))
          m_importText = (m_importText == null ? "" : m_importText) + value + "\n";
        else if (key.equals("STATIC"))
          m_transStaticText = (m_transStaticText == null ? "" : m_transStaticText) + value + "\n";
        else if (key.equals("SUBCLASS_INTERFACE") && value.length() > 0)
          m_subclassInterface = value;
        else if (key.equals("SUBCLASS_EXCEPTION") && value.length() > 0)
          m_subclassException = value;
        else
          ok = false;
      }
      else if (key.equals("END"))
      {
        // The texts are handed over only at END. HOLDER_TEXT goes to the holder text and every
        // other key to a property.
        for (java.util.Enumeration e = texts.keys(); e.hasMoreElements(); )
        {
          String k = (String) e.nextElement();
          if (k.equals("HOLDER_TEXT"))
            entry.setHolderText((String) texts.get(k));
          else
            entry.setProp(k, (String) texts.get(k));
        }
        // An entry is added only at its END, so an unterminated block is dropped.
        list.addElement(entry);
        entry = null;
      }
      else if (TEXT_KEYS.contains(key))
        texts.put(key, (texts.containsKey(key) ? (String) texts.get(key) : "") + value + "\n");
      else if (value.length() == 0)
      {
        if (key.equals("INTERFACE"))
          entry.setSourceType(String.join(",", entry.getSourceTypes()), true);
        else if (key.equals("UNWRAP"))
          entry.setUnwrapSqlCollection(true);
        else if (key.equals("NEED_CONNECTION"))
          entry.setNeedConnection();
        else
          ok = false;
      }
      else if (key.equals("TARGET"))
        entry.setTargetType(value);
      else if (key.equals("SUFFIX"))
        entry.setTargetSuffix(value);
      else if (key.equals("CONDITION"))
        entry.setCondition(value);
      else if (key.equals("HOLDER_TYPE"))
        entry.setHolderType(value);
      else if (key.equals("HOLDER_FILE"))
        entry.setHolderFileName(value);
      else if (key.equals("USE"))
        entry.addUse(value);
      else
        ok = false;
      // A bad line is reported and skipped, and reading goes on. A MAP inside a block is a bad
      // line, so blocks don't nest.
      if (!ok)
        Messages.getMessages().printError(JPubMessages.badStyleLine(fileName, lineNo, line));
    }
    // When input ends inside a block, the block's start line is reported.
    if (entry != null)
      Messages.getMessages().printError(JPubMessages.badStyleLine(fileName, start, "no END"));
  }

  private static final java.util.List TEXT_KEYS = java.util.Arrays.asList(new String[] {
    "IN", "OUT", "RETURN", "STATIC", "IN_AFTER_CALL", "OUT_BEFORE_CALL", "INOUT_BEFORE_CALL",
    "INOUT_AFTER_CALL", "IN_ERROR", "OUT_ERROR", "RETURN_ERROR", "INTO_JDBC_TYPE",
    "OUTOF_JDBC_TYPE", "HOLDER_TEXT" });

  private Vector m_entries = new Vector();
  private Vector m_holders = new Vector();
  private Vector m_usedEntries;
  private Vector m_usedHolders = new Vector();
  private String m_importText;
  private String m_transStaticText;
  private String m_subclassInterface;
  private String m_subclassException;
  private ConnectionWriter m_connectionWriter;
}
