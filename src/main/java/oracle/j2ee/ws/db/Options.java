/*
 * Parses the command-line arguments into the settings that the publisher reads through the
 * getters. The constructor splits each argument into a name and a value, normalizes the case of
 * the name and passes the pair to setOption. setOption stores a free string, appends to a list,
 * checks the value against one of the tables of allowed values, or, for the type mappings, folds a
 * bit code into the single mapping word. A later argument overwrites an earlier one, except -sql
 * and -sqlstatement.NAME, which accumulate. The output directory is static, so all instances share
 * it and the most recent construction decides it.
 */
package oracle.j2ee.ws.db;

import java.util.Enumeration;
import java.util.Vector;

import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.JavaPublisher;
import oracle.j2ee.ws.db.publish.Publisher;

/**
 * The command line options. Each option is written -name=value; a flag
 * option may leave out its value, which then reads as true.
 */
public class Options
{
  public Options(String[] args)
  {
    // m_dir is static, so it is reset here; without this a -dir from an earlier Options would
    // carry over into this one.
    m_dir = ".";
    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      // A leading dash is dropped, and a bare word without a dash is read the same way.
      String name = arg.startsWith("-") ? arg.substring(1) : arg;
      // A flag given without "=value", such as -tostring, reads as "true".
      String value = "true";
      // Only the first '=' splits the argument, so a value may contain '=': in
      // -sqlstatement.q=select x from t where a=1 the value is everything after "q=".
      int eq = name.indexOf('=');
      if (eq >= 0)
      {
        value = name.substring(eq + 1);
        name = name.substring(0, eq);
      }
      // the METHOD of -sqlstatement.METHOD keeps its case
      int keep = name.toLowerCase().startsWith("sqlstatement.") ? "sqlstatement.".length() : name.length();
      // For -SqlStatement.getEmp the prefix is matched on the lowered name, so keep is 13 and the
      // name becomes "sqlstatement.getEmp"; any other name is lowered in full.
      name = name.substring(0, keep).toLowerCase() + name.substring(keep);
      // An option that isn't known, or has a value it can't take, is reported and ignored.
      if (!setOption(name, value))
        Messages.getMessages().printError(Messages.getMessages().badOption(arg));
    }
  }

  /**
   * Returns false when the name is not known or when an enumerated value is not in its table;
   * every option that takes a free string is accepted as it is.
   */
  private boolean setOption(String name, String value)
  {
    if (name.equals("user"))
    {
      // Only the first slash splits, so "u/p" gives user u and password p; without a slash the
      // password is null.
      int slash = value.indexOf('/');
      m_user = (slash < 0) ? value : value.substring(0, slash);
      m_password = (slash < 0) ? null : value.substring(slash + 1);
    }
    else if (name.equals("url"))
      m_url = value;
    else if (name.equals("dir"))
      m_dir = value;
    else if (name.equals("package"))
      m_package = value;
    else if (name.equals("encoding"))
      m_encoding = value;
    else if (name.equals("sql"))
      m_sql.addElement(value);
    else if (name.equalsIgnoreCase("sqlstatement.class"))
      m_sqlStatementClass = value;
    else if (name.startsWith("sqlstatement."))
    {
      // Reached only by names other than sqlstatement.class in any case, which the branch above
      // takes as the class name. The two vectors stay parallel: entry i of the names goes with
      // entry i of the statements.
      m_sqlStatementNames.addElement(name.substring("sqlstatement.".length()));
      m_sqlStatements.addElement(unquote(value));
    }
    else if (name.equals("input"))
      m_input = value;
    else if (name.equals("methods"))
      return (m_methods = codeOf(value, METHODS_VALUES, METHODS_BITS, -1)) >= 0;
    else if (name.equals("case"))
      return (m_case = choice(value, CASE_VALUES)) != null;
    else if (name.equals("numbertypes"))
      return setMapping(Publisher.NUMBERTYPES_MASK, value, NUMBERTYPES_VALUES, NUMBERTYPES_BITS);
    else if (name.equals("lobtypes"))
      return setMapping(Publisher.LOBTYPES_MASK, value, LOBTYPES_VALUES, LOBTYPES_BITS);
    else if (name.equals("builtintypes"))
      return setMapping(Publisher.BUILTINTYPES_MASK, value, BUILTINTYPES_VALUES, BUILTINTYPES_BITS);
    else if (name.equals("usertypes"))
      return setMapping(Publisher.USERTYPES_MASK, value, USERTYPES_VALUES, USERTYPES_BITS);
    else if (name.equals("compatible"))
      return (m_compatible = choice(value, COMPATIBLE_VALUES)) != null;
    else if (name.equals("style"))
      m_style = value;
    else if (name.equals("outarguments"))
      return (m_outArguments = choice(value, OUTARGUMENTS_VALUES)) != null;
    else if (name.equals("serializable"))
      m_serializable = bool(value);
    else if (name.equals("tostring"))
      m_toString = bool(value);
    else if (name.equals("omit_schema_names"))
      m_omitSchemaNames = bool(value);
    else if (name.equals("generatebean"))
      m_generateBean = bool(value);
    else if (name.equals("gensubclass"))
      return (m_genSubclass = codeOf(value, GENSUBCLASS_VALUES, GENSUBCLASS_CODES, -1)) >= 0;
    else if (name.equals("access"))
      return (m_access = choice(value, ACCESS_VALUES)) != null;
    else if (name.equals("datasource"))
      m_dataSourceLocation = value;
    else if (name.equals("usedatasource"))
      m_dataSource = bool(value);
    else if (name.equals("datasourceclass"))
      m_dataSourceClass = value;
    else if (name.equals("datasourcewsif"))
      m_dataSourceWsif = bool(value);
    else if (name.equals("jndiprefix"))
      m_jndiPrefix = value;
    else if (name.equals("connscope"))
      return (m_connScope = choice(value, CONNSCOPE_VALUES)) != null;
    else if (name.equals("filtermodes"))
      m_filterModes = value;
    else if (name.equals("filtertypes"))
      m_filterTypes = value;
    else if (name.equals("aqconnection"))
      m_aqConnectionLocation = value;
    else if (name.equals("aqconnectionfactory"))
      m_aqConnectionFactoryLocation = value;
    else
      return false;
    // Each branch that stores a value without checking it ends here as accepted.
    return true;
  }

  /**
   * Clears the bits under mask in m_mapping and ors in the code chosen for value, leaving every
   * bit outside the mask as it was.
   */
  private boolean setMapping(int mask, String value, String[] values, int[] bits)
  {
    // -1 marks a value that is not in the table, and the option is then rejected.
    int bit = codeOf(value, values, bits, -1);
    if (bit < 0)
      return false;
    m_mapping = (m_mapping & ~mask) | bit;
    return true;
  }

  /**
   * A case-insensitive linear search over two parallel arrays; the code at the index of the first
   * matching name is returned, none if there is no match.
   */
  private static int codeOf(String value, String[] values, int[] codes, int none)
  {
    for (int i = 0; i < values.length; i++)
      if (values[i].equalsIgnoreCase(value))
        return codes[i];
    return none;
  }

  /**
   * Returns the table's own spelling, so -case=UPPER stores "upper" and later equals tests, such
   * as is9iCompatible, match whatever case was typed.
   */
  private static String choice(String value, String[] values)
  {
    for (int i = 0; i < values.length; i++)
      if (values[i].equalsIgnoreCase(value))
        return values[i];
    return null;
  }

  /**
   * Any value other than "false", in any case, is true, so "no" or "0" also turn a flag on.
   */
  private static boolean bool(String value)
  {
    return !value.equalsIgnoreCase("false");
  }

  /**
   * The shell may leave the quotes of -sqlstatement.NAME="..." in place.
   */
  private static String unquote(String s)
  {
    // The length test keeps a lone '"' as it is; a value typed as "select 1" inside quotes becomes
    // select 1.
    if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\""))
      return s.substring(1, s.length() - 1);
    return s;
  }

  // === the connection
  public String getUser()                { return m_user; }
  public String getUserOnly()            { return m_user; }
  public String getPassword()            { return m_password; }
  public String getUrl()                 { return m_url; }

  // === what to publish and where
  public static String getDir()          { return m_dir; }
  public String getPackage()             { return m_package; }
  public String getEncoding()            { return m_encoding; }
  /**
   * Gives a new Enumeration over the -sql values in the order they were typed.
   */
  public Enumeration getSql()            { return m_sql.elements(); }
  public String getSqlStatementClass()   { return m_sqlStatementClass; }
  /**
   * Both getters return the vectors themselves, which are parallel to each other.
   */
  public Vector getSqlStatementNames()   { return m_sqlStatementNames; }
  public Vector getSqlStatements()       { return m_sqlStatements; }
  public String getInput()               { return m_input; }
  public String getStyle()               { return m_style; }

  // === how to publish it
  public int getMethods()                { return m_methods; }
  public String getCase()                { return m_case; }
  public int getMapping()                { return m_mapping; }
  /**
   * Masks out the other groups, leaving only the user-type choice.
   */
  public int getMappingUserTypes()       { return m_mapping & Publisher.USERTYPES_MASK; }
  public boolean isJdbcUsertypes()       { return getMappingUserTypes() == Publisher.JDBC_USERTYPES; }
  public String getCompatible()          { return m_compatible; }
  /**
   * m_compatible holds the table's lowercase spelling, so "9I" on the command line also matches
   * here.
   */
  public boolean is9iCompatible()        { return m_compatible.equals("9i"); }
  public String getOutArguments()        { return m_outArguments; }
  public boolean getSerializable()       { return m_serializable; }
  public boolean getToString()           { return m_toString; }
  public boolean getOmitSchemaNames()    { return m_omitSchemaNames; }
  public boolean getGenerateBean()       { return m_generateBean; }
  /**
   * One of the JavaPublisher.GENSUBCLASS_* codes taken from GENSUBCLASS_CODES.
   */
  public int getGenerateSubclass()       { return m_genSubclass; }

  /**
   * The access written ahead of the generated members: "public ", "protected " or "" for package
   * access.
   */
  public String getJavaAccess()          { return m_access.equals("package") ? "" : m_access + " "; }
  /**
   * Gives the same text as getJavaAccess.
   */
  public String getJavaUserAccess()      { return getJavaAccess(); }

  // === the connection of the generated code
  public boolean getDataSource()         { return m_dataSource; }
  public String getDataSourceLocation()  { return m_dataSourceLocation; }
  public String getDataSourceClass()     { return m_dataSourceClass; }
  public boolean getDataSourceWsif()     { return m_dataSourceWsif; }
  public String getJndiPrefix()          { return m_jndiPrefix; }
  /**
   * The default "instance" makes both this test and isConnScopeStateful false.
   */
  public boolean isConnScopeMethod()     { return m_connScope.equals("method"); }
  public boolean isConnScopeStateful()   { return m_connScope.equals("stateful"); }
  public String getFilterModes()         { return m_filterModes; }
  public String getFilterTypes()         { return m_filterTypes; }
  public String getAQConnectionLocation()        { return m_aqConnectionLocation; }
  public String getAQConnectionFactoryLocation() { return m_aqConnectionFactoryLocation; }

  private static final String[] METHODS_VALUES = { "all", "none", "named", "always", "overload", "unique" };
  /**
   * The i-th code goes with the i-th name of METHODS_VALUES; "all" and "overload" give the same
   * code.
   */
  private static final int[] METHODS_BITS = {
    Publisher.METHODS_ALL | Publisher.METHODS_OVERLOAD, Publisher.METHODS_NONE, Publisher.METHODS_NAMED,
    Publisher.METHODS_ALWAYS | Publisher.METHODS_OVERLOAD, Publisher.METHODS_ALL | Publisher.METHODS_OVERLOAD,
    Publisher.METHODS_ALL | Publisher.METHODS_UNIQUE };
  private static final String[] CASE_VALUES = { "mixed", "same", "lower", "upper" };
  private static final String[] NUMBERTYPES_VALUES = { "oracle", "jdbc", "objectjdbc", "bigdecimal" };
  /**
   * Parallel to NUMBERTYPES_VALUES, as each *_BITS table is to its *_VALUES table.
   */
  private static final int[] NUMBERTYPES_BITS = {
    Publisher.ORACLE_NUMBERTYPES, Publisher.JDBC_NUMBERTYPES, Publisher.OBJECTJDBC_NUMBERTYPES,
    Publisher.BIGDECIMAL_NUMBERTYPES };
  private static final String[] LOBTYPES_VALUES = { "oracle", "jdbc" };
  private static final int[] LOBTYPES_BITS = { Publisher.ORACLE_LOBTYPES, Publisher.JDBC_LOBTYPES };
  private static final String[] BUILTINTYPES_VALUES = { "oracle", "jdbc" };
  private static final int[] BUILTINTYPES_BITS = { Publisher.ORACLE_BUILTINTYPES, Publisher.JDBC_BUILTINTYPES };
  private static final String[] USERTYPES_VALUES = { "oracle", "jdbc" };
  private static final int[] USERTYPES_BITS = { Publisher.ORACLE_USERTYPES, Publisher.JDBC_USERTYPES };
  private static final String[] COMPATIBLE_VALUES = { "oradata", "customdatum", "both", "both8i", "oracledata", "8i", "9i" };
  private static final String[] OUTARGUMENTS_VALUES = { "array", "holder", "return" };
  /**
   * "false" and "true" are entries of this table, so -gensubclass is looked up here and never goes
   * through bool().
   */
  private static final String[] GENSUBCLASS_VALUES = { "false", "true", "force", "call-super" };
  private static final int[] GENSUBCLASS_CODES = { JavaPublisher.GENSUBCLASS_FALSE, JavaPublisher.GENSUBCLASS_TRUE,
    JavaPublisher.GENSUBCLASS_FORCE, JavaPublisher.GENSUBCLASS_CALL_SUPER };
  private static final String[] ACCESS_VALUES = { "public", "protected", "package" };
  private static final String[] CONNSCOPE_VALUES = { "instance", "method", "stateful" };

  private String m_user;
  private String m_password;
  private String m_url;
  /**
   * Static and shared by all instances; the constructor resets it and applies any -dir.
   */
  private static String m_dir = ".";
  private String m_package = "";
  private String m_encoding;
  private Vector m_sql = new Vector();
  /**
   * The class name used when no -sqlstatement.class is given.
   */
  private String m_sqlStatementClass = "SQLStatements";
  private Vector m_sqlStatementNames = new Vector();
  private Vector m_sqlStatements = new Vector();
  private String m_input;
  private String m_style;
  /**
   * The same code that -methods=all gives.
   */
  private int m_methods = Publisher.METHODS_ALL | Publisher.METHODS_OVERLOAD;
  private String m_case = "mixed";
  /**
   * The starting mapping word; each type option replaces only its own masked bits of it.
   */
  private int m_mapping = Publisher.OBJECT_JDBC_MAP;
  private String m_compatible = "oradata";
  private String m_outArguments = "array";
  private boolean m_serializable;
  private boolean m_toString;
  private boolean m_omitSchemaNames;
  private boolean m_generateBean;
  private int m_genSubclass = JavaPublisher.GENSUBCLASS_TRUE;
  private String m_access = "public";
  /**
   * Data sources are on unless -usedatasource=false is given.
   */
  private boolean m_dataSource = true;
  private String m_dataSourceLocation;
  private String m_dataSourceClass = "oracle.jdbc.pool.OracleDataSource";
  private boolean m_dataSourceWsif;
  private String m_jndiPrefix = "";
  private String m_connScope = "instance";
  private String m_filterModes;
  private String m_filterTypes;
  private String m_aqConnectionLocation;
  private String m_aqConnectionFactoryLocation;
}
