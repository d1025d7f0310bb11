package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

/**
 * SQL Object Type class text writer.
 */
public abstract class SqlTypeWriter extends Writer
{
  boolean m_omitSchemaNames;
  String m_oracleInterface;
  boolean m_bothOracleInterface;
  boolean m_both8iOracleInterface;

  /*
   * Constructs an SqlTypeWriter object.
   *
   * @param generateType the type being generated
   * @param type the type being written
   * @param interfaceWriter the writer of the interfaces and their use
   *        implementation class
   * @param omitSchemaNames indicates schema names should be omitted 
   * @param connWriter the connection writer
   * @param options the options
   * @param oracleInterface - which Oracle interface does the class implement
   */
  protected SqlTypeWriter(
     String generateType,
     SqlType type,
     InterfaceWriter interfaceWriter,
     boolean omitSchemaNames,
     String oracleInterface,
     ConnectionWriter connWriter,
     Options options)
     throws SQLException, JPubException
  {
    // oracleInterface must not be null, because the equals calls below would throw.
    super(type, connWriter, options);
    m_generateType = generateType;
    m_interfaceWriter = interfaceWriter;
 
    m_omitSchemaNames = omitSchemaNames;
    m_oracleInterface = oracleInterface;
    m_bothOracleInterface = false;
    m_both8iOracleInterface = false;
    // "both" generates ORAData plus a CustomDatum factory
    if( oracleInterface.equals( "both" ) )
    {
      // "both" is normalised to ORAData. The flag makes getCustomDatumMembers also emit a
      // CustomDatum factory that delegates to the ORAData one.
      m_oracleInterface = "ORAData";
      m_bothOracleInterface = true;
    }
    if( oracleInterface.equals( "both8i" ) )
    {
      // "both8i" is normalised to CustomDatum and flagged. Any other value is kept as given.
      m_oracleInterface = "CustomDatum";
      m_both8iOracleInterface = true;
    }
    if( oracleInterface.equals( "OracleData" ) )
    {
      m_oracleInterface = "OracleData";
    }
  }

  /**
   * Returns the SQL type name in the database.
   * @return the SQL type name in the database.
   */
  public String getDBName()
  {
    return ((SqlName)m_name).getTypeName();
  }
  
  /**
   * Returns the schema name.
   * @return the schema name
   */
  public String getSchemaName()
  {
    return ((SqlName)m_name).getSchemaName();
  }
  
  /**
   * Returns the quotedness of the type name.
   * @return the quotedness of the type name.
   */
  public boolean isQuoted()
  {
    return ((SqlName)m_name).isQuoted();
  }

  /**
   * Returns whether the type name was generated from 
   * a name in the database.
   * @return whether the type name was generated from
   * a name in the database.
   */
  public boolean getFromDB()
  {
    return ((SqlName)m_name).getFromDB();
  }

  /**
   * Returns the type translations.
   * @return the type translations.
   */
  public Enumeration getTranslations()
  {
    return ((SqlType)m_type).getNamedTranslations().elements(); 
  }

  public Hashtable getAnnotation()
  {
    return (Hashtable) ((SqlType)m_type).getAnnotation();
  }

   /**
   * Returns the fully qualified and quoted SQL name.
   * @return the quoted SQL name.
   */
  String getQuotedSqlName()
  {
    return ((SqlName)m_name).toQuotedString(m_omitSchemaNames); 
  }

 
  String getFullClassName()
  {
    // A null package yields the bare class name, and an empty package yields no dot. For example,
    // package "a.b" with class "C" gives "a.b.C".
    return (m_name.getUsePackage() == null ? m_name.getUseClass() : m_name.getUsePackage() + (m_name.getUsePackage().equals("") ? "" : ".") + m_name.getUseClass());
  }

  String beginCustomDatum()
  {
    String conn;
    // OracleData uses toJDBCObject returning Object instead of toDatum. The returned text ends at
    // the opening brace, so the caller must supply the body and close it.
    if (m_oracleInterface.equals( "OracleData" ))
    {
      conn = "Connection";
      return
        "\n /* " + m_oracleInterface +
        " interface */\n" +
        " public Object toJDBCObject(" + conn + " c)" +
        " throws SQLException\n" +
        " {\n";
    }

    // ORAData takes a java.sql.Connection; CustomDatum takes an OracleConnection.
    if (m_oracleInterface.equals("ORAData") || m_oracleInterface.equals("OracleData")) 
       conn = "Connection";
    else
      conn = "OracleConnection";

    return
      "\n /* " + m_oracleInterface +
      " interface */\n" +
      " public Datum toDatum(" + conn + " c)" +
      " throws SQLException\n" +
      " {\n";
  }

  String beginCustomDatumFactory()
  {
    return beginCustomDatumFactory (null, false);
  }

  /**
   * Emits one of three factory heads, each left open inside a method for the caller to finish. A
   * null atType gives a single create with a null check. A non-SQLJ type gives a public create
   * that delegates to a protected create(o, d, sqlType). A SQLJ type also gets setFrom, which is
   * prefixed with "_" when generating beans, plus setContextFrom and setValueFrom, and releases o
   * when d is null.
   */
  String beginCustomDatumFactory(String atType, boolean isSqljObjectType)
  {
    // OracleData factories take an Object, all others a Datum.
    String type = "OracleData".equals(m_oracleInterface) ? "Object" : "Datum";

    if( atType == null)
    {
      return
        "\n  /* " + m_oracleInterface + "Factory interface */\n" +
        "  public " + m_oracleInterface + " create(" + type + " d, int sqlType) " +
        "throws SQLException\n" +
        "  {\n" +
        "    if (d == null) return null; \n" +
        "    ";
    }
    if( !isSqljObjectType )
    {
    return
      "\n /* " + m_oracleInterface + "Factory interface */\n" +
      " public " + m_oracleInterface + " create(" + type + " d, int sqlType) " +
      "throws SQLException\n" +
      " { return create(null, d, sqlType); }\n" +
      " protected " + m_oracleInterface + " create(" + atType + " o, " + type + " d, int sqlType) " +
      "throws SQLException\n" +
      "  {\n" +
      " if (d == null) return null; \n" +
      "    ";
      }
    else
      return
        "\n /* " + m_oracleInterface + "Factory interface */\n" +
        " public " + m_oracleInterface + " create(" + type + " d, int sqlType) " +
        "throws SQLException\n" +
        " { return create(null, d, sqlType); }\n" +
        " " + m_options.getJavaAccess() + "void " + (m_options.getGenerateBean() ? "_" : "") + "setFrom(" + atType + " o) throws SQLException\n { " +
        "setContextFrom(o); setValueFrom(o); }\n" +
        " protected void setContextFrom(" + atType + " o) throws SQLException\n { " +
        "release(); " + m_connectionWriter.connectionField() + " = o." +
        m_connectionWriter.connectionField() + "; }\n" +
        " protected void setValueFrom(" + atType + " o) { _struct = o._struct; }\n" +
        " protected " + m_oracleInterface + " create(" + atType + " o, " + type + " d, int sqlType) " +
        "throws SQLException\n" +
        "  {\n" +
        " if (d == null) { if (o!=null) { o.release(); }; return null; }\n" +
        "    ";
  }
  String getStaticTypeStrings()
  {     

    // The text ends with "OracleTypes.", so the caller must append the type-code constant name and
    // the semicolon.
    return " public static final String _SQL_NAME = " +
        getQuotedSqlName() + ";\n" +
        "  public static final int _SQL_TYPECODE = OracleTypes.";
        
  } 
 
  String getUseStatic()
  {
    return "";
  }

  /**
   * Returns the prolog part of the type class.
   * @exception SQLException
   * @exception JPubException
   * @return the prolog part.
   */
  protected String getProlog() throws SQLException, JPubException
  {  
    // Order in the generated class is static type strings, then members, then constructors.
    return getStaticTypeStrings() + getMembers() + getConstructors();
  }

  /**
   * Returns the membes.
   * @exception SQLException
   * @exception JPubException
   * @return the members.
   */
  protected abstract String getMembers() throws SQLException, JPubException;

  /**
   * Returns the members for custom datum.
   * @exception SQLException
   * @exception JPubException
   * @return the members for custom datum.
   */
  String getCustomDatumMembers() throws SQLException, JPubException
  {
    return getCustomDatumMembers(false);
  }

  String getCustomDatumMembers(boolean isSqlj) throws SQLException, JPubException
  {  
    String generateName = getGenerateName();
    
    // The factory field is protected for SQLJ and private otherwise. The constructor gets the
    // argument false only for SQLJ in 9i-compatible mode. For example, class Foo gives "private
    // static final Foo _FooFactory = new Foo();".
    String decl = ((isSqlj) ? " protected" : "private") + " static final " + generateName +
      " _" + generateName +
      "Factory = new " + generateName +
      "(" + ((isSqlj && m_options.is9iCompatible()) ? "false" : "") + ");\n\n";

    String getFactory = "getFactory";

    // The factory accessor name depends on the interface: OracleData gives getOracleDataFactory,
    // ORAData gives getORADataFactory, and anything else gives getFactory. With "both", getFactory
    // stays free for the CustomDatum factory added below.
    if (m_oracleInterface.equals("OracleData"))
      getFactory = "getOracleDataFactory";
    else if (m_oracleInterface.equals("ORAData"))
      getFactory = "getORADataFactory";

    decl += 

      " public static " + m_oracleInterface + "Factory "+ getFactory + "()\n" +
      "  { return _" + generateName + "Factory; }\n";

    if (m_bothOracleInterface == true)
    {
      decl += 
        " public static CustomDatumFactory getFactory()\n" +
        " { return _" + generateName + "CustomDatumFactory; }\n" +
        ((isSqlj) ? "protected" : "private")  +
        " static final " +
        "CustomDatumFactory _" + generateName + "CustomDatumFactory = new " +
        "CustomDatumFactory()\n" +
        " { \n" +
        " public CustomDatum create(Datum d, int sqlType) " +
        "throws SQLException \n" +
        " { return (CustomDatum) " +  generateName + 
        ".getORADataFactory().create(d, sqlType); }\n " +
        "  };\n";
    }
    return decl;
  }

  
  String getSqlDataMembers()
  {
    return "";
  }

  /**
   * Returns the constructors.
   * @exception SQLException
   * @exception JPubException
   * @return the constructors.
   */
  protected abstract String getConstructors() throws SQLException, JPubException;
 
  /**
   * Returns the user constructor implementations.
   * @exception SQLException
   * @exception JPubException
   * @return the user constructor implementations.
   */
  protected abstract String getUserConstructors() throws SQLException, JPubException;

  /**
   * Returns the custom datum constructors.
   * @exception SQLException
   * @exception JPubException
   * @return the custom datum constructors.
   */
  protected abstract String getCustomDatumConstructors() throws SQLException, JPubException;

  /**
   * Returns the user constructor for custom datum.
   * @exception SQLException
   * @exception JPubException
   * @return the user constructor for custom datum.
   */
  protected abstract String getCustomDatumUserConstructors() throws SQLException, JPubException;
      
  /**
   * Returns the constructors for both Statement context and object type contexts.
   * @return the constructors for both Statement context and object type contexts.
   */
  protected String getPackageConstructors() {
    boolean isConnScope = 
       ConnectionWriter.isConnScopeMethod(((SqlName)m_name), m_options.isConnScopeMethod());
    String res;
    // This is a MessageFormat template. {0} becomes the class name, and '{' '}' produce literal
    // braces. Any text appended here, including the data source initializer, must quote braces the
    // same way.
    res = "\n /* constructors */\n "
       + m_options.getJavaAccess() + "{0}() throws SQLException\n"
       + "  '{' ";

    // The no-argument constructor looks up the data source only when a location is configured.
    if (m_options.getDataSourceLocation() != null)
      res += getDataSourceInitializer();

    res += " '}'\n";

    // The Connection constructor is omitted when the name is connection-scoped per method.
    if (!isConnScope)
      res +=
        " " + m_options.getJavaAccess() + "{0}(Connection c) throws SQLException\n" +
        " '{'" + m_connectionWriter.connectionField() + " = c; " +
        " '}'\n";

    // The DataSource constructor is emitted only when the data source option is set.
    if (m_options.getDataSource())
      res += 
        " " + m_options.getJavaAccess() + "{0}(javax.sql.DataSource ds) throws SQLException" +
        " '{' " + m_connectionWriter.dataSource() + " = ds; '}'\n";

    return res;
  }

  /**
   * The generated code looks up the configured JNDI name. Any exception is rethrown as
   * SQLException with the location in the message.
   */
  protected String getDataSourceInitializer() {
    // Returns empty text when no location is set, so callers need not check first.
    if (m_options.getDataSourceLocation() == null) 
      return "";
    else {
      String initialContext = "javax.naming.InitialContext";
      return
        " try '{'\n " + initialContext + " __initCtx = new " +
        initialContext + "();\n" + " " + 
        m_connectionWriter.dataSource() + 
        " = (javax.sql.DataSource) __initCtx.lookup(\"" + 
        m_options.getDataSourceLocation() + "\");\n" + 
        " '}' catch (Exception __jndie) '{' \n" +
        " throw new java.sql.SQLException(\"Error looking up <" +
        m_options.getDataSourceLocation() + ">: \" + __jndie.getMessage()); \n" +
        "   '}'\n";
    }
  }
  String getSqlDataConstructors()
  {
     return "";
  }

  String getSqlDataUserConstructors()
  {
    return "";
  }
}
