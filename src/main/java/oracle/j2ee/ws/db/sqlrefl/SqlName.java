package oracle.j2ee.ws.db.sqlrefl;

/**
 * The name of a SQL type, package or queue: its schema and name in the database, and the Java
 * names it is published under.
 */
public class SqlName extends Name
{
  private boolean m_quoted;
  private boolean m_fromDB;
  private boolean m_predefined;

  /**
   * A user-defined name. Its Java class is made from the SQL name until setJavaNames is called.
   */
  public SqlName(String schema, String typeName, boolean quoted, boolean fromDB, String javaPackage)
  {
    super(schema, typeName);
    m_quoted = quoted;
    m_fromDB = fromDB;
    // The Java class follows the -case in force when the name is made. Under "mixed", ADDRESS_T
    // gives AddressT in javaPackage.
    setJavaNames(javaName(typeName, true), null, javaPackage);
  }

  /**
   * The name of a predefined SQL type, published as the Java type that the map gives it.
   */
  public SqlName(String typeName, String javaType)
  {
    super(null, typeName);
    m_predefined = true;
    // No package is set, and javaType may be null, as in SqlReflector.predefined.
    m_declClass = javaType;
  }

  public String getSchemaName()
  {
    return m_context;
  }

  public String getTypeName()
  {
    return m_simpleName;
  }

  public boolean isQuoted()
  {
    return m_quoted;
  }

  public boolean getFromDB()
  {
    return m_fromDB;
  }

  public boolean isPredefined()
  {
    return m_predefined;
  }

  /**
   * The name as a Java string literal, such as "SCOTT.ADDRESS_T".
   */
  public String toQuotedString(boolean omitSchemaName)
  {
    // The schema is left out too when it is null or empty. ADDRESS_T with no schema gives
    // "ADDRESS_T".
    return "\"" + (omitSchemaName ? getTypeName() : toString()) + "\"";
  }

  public String toString()
  {
    return (m_context == null || m_context.equals("")) ? m_simpleName : m_context + "." + m_simpleName;
  }

  public boolean equals(Object o)
  {
    // Equality compares only the dotted text. Quoting and Java names are ignored, and name "A.B"
    // with no schema equals schema A with name B.
    return (o instanceof SqlName) && toString().equals(o.toString());
  }

  public int hashCode()
  {
    // This hashes the same text that equals compares, so the two stay consistent.
    return toString().hashCode();
  }

  //=== the settings that every name made afterwards follows
  private static String s_case = "mixed";
  private static int s_targetLang;
  private static String s_defaultSchema;

  public static void setCase(String nameCase)
  {
    s_case = nameCase;
  }

  public static void setTargetLang(int targetLang)
  {
    s_targetLang = targetLang;
  }

  public static void setDefaultSchema(String schema)
  {
    s_defaultSchema = schema;
  }

  public static String getDefaultSchema()
  {
    return s_defaultSchema;
  }

  /**
   * Turns a SQL name into a Java identifier by the -case in force: with "mixed", ADDRESS_T gives
   * AddressT (upperFirst) or addressT, and a name that already holds lower case letters keeps
   * them; "same", "lower" and "upper" keep, lower or raise the letters. upperFirst raises the
   * first letter in every case, as an accessor suffix needs.
   */
  public static String javaName(String sqlName, boolean upperFirst)
  {
    StringBuffer b = new StringBuffer();
    boolean mixed = s_case.equals("mixed");
    // A name holding any lower-case letter keeps its letters and underscores under "mixed".
    boolean keep = !sqlName.equals(sqlName.toUpperCase());
    boolean up = upperFirst;
    for (int i = 0; i < sqlName.length(); i++)
    {
      char c = sqlName.charAt(i);
      // Characters that can't be part of an identifier, and '$', become '_'.
      if (!Character.isJavaIdentifierPart(c) || c == '$')
        c = '_';
      // Under "mixed" an all-upper name drops its underscores and raises the letter that follows
      // each one.
      if (mixed && !keep && c == '_')
      {
        up = true;
        continue;
      }
      if (s_case.equals("lower") || (mixed && !keep))
        c = Character.toLowerCase(c);
      else if (s_case.equals("upper"))
        c = Character.toUpperCase(c);
      // Under "mixed", upperFirst alone decides the first letter. Under the other cases, up raises
      // only the first letter.
      if (b.length() == 0 && mixed)
        c = upperFirst ? Character.toUpperCase(c) : Character.toLowerCase(c);
      else if (up && (mixed || b.length() == 0))
        c = Character.toUpperCase(c);
      b.append(c);
      up = false;
    }
    // "1X" under "mixed" gives "1x", and this makes it "_1x". An empty name gives "_".
    if (b.length() == 0 || !Character.isJavaIdentifierStart(b.charAt(0)))
      b.insert(0, '_');
    return b.toString();
  }
}
