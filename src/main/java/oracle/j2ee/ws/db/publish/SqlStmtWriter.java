package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;
import java.text.MessageFormat;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

/**
 * SQL statement class text writer.
 */
public class SqlStmtWriter extends SqlTypeWriter
{

  /*
   * Constructs a SqlStmtWriter object.
   *
   * @param generateType the type being generated
   * @param type the type being written
   * @param map the list of class names in the schema
   * @param methodWriter the writer of the method declarations
   * @param omitSchemaNames indicates schema names should be omitted 
   * @param oracleInterface - which Oracle interface does the class implement
   * @param connWriter the connection writer
   * @param options the options
   */
  public SqlStmtWriter(
     String generateType,
     SqlType type,
     Map map, 
     MethodWriter methodWriter,
     boolean omitSchemaNames,
     String oracleInterface,
     ConnectionWriter connWriter,
     Options options)
     throws SQLException, JPubException
  {
    // Statement classes have no interface writer, so null is passed up. Interface text must not be
    // requested from this writer.
    super(generateType, type, null, omitSchemaNames,oracleInterface, connWriter, options);
    
    // Without a method writer there is nothing to generate, so construction always fails here.
    // METHODS_NONE in the methods setting only chooses which message is reported.
    if (methodWriter == null)
    {
      // METHODS_NONE in the methods setting selects the "methods false" message
      if ((JavaPublisher.getMethods() & Publisher.METHODS_NONE) > 0)
        throw new JPubException(((JPubMessages) Messages.getMessages()).methodsFalse(type.toString()));
      else
        throw new JPubException(JPubMessages.nothingGenerated(type.toString()));
    }

    // Add any accessor methods.
    AbstractMethodWriter.addAccessorMethods(m_name, m_accs);

    Method[] methods = ((SqlType)m_type).getDeclaredMethods();

    // Retrieve the method declarations
    // private method signature
    String[] sig = { "" };
    // sig is a one-element array used as an out-parameter. methodDeclarations leaves the private
    // method signature in sig[0].
    m_methodDeclarations = methodWriter.methodDeclarations(m_name, methods, false, map, sig);

    // whether we are stateful
    String mgmt = m_connectionWriter.getConnectionManagementSig(
                true, 
                ConnectionWriter.isConnScopeMethod(((SqlName)m_name), 
                m_options.isConnScopeMethod()),
                m_options.isConnScopeStateful());
    // Both signatures share the same connection-management prefix, computed once above.
    m_methodDeclarationsSig = mgmt + sig[0];

    // Cleared so the user-method call starts from an empty slot instead of the private signature
    // it just held.
    sig[0] = "";
 
    // save user methods
    m_userMethodDeclarations = methodWriter.userMethodDeclarations(m_name, methods, false, map, sig);
    m_userMethodDeclarationsSig = mgmt + sig[0];
  }

  /**
   * Returns the imports part.
   * @return the imports part.
   */
  public String getImports()
  { 
    // The style map's import text is appended only when it is not null.
    return "import java.sql.SQLException;\n" +
    "import java.sql.Connection;\n" +
    "import oracle.sql.*;\n" +
    (oracle.j2ee.ws.db.publish.StyleMapFactory.getSubclassStyleMap().getImportText() == null ? "" : oracle.j2ee.ws.db.publish.StyleMapFactory.getSubclassStyleMap().getImportText() ); 
  }

  /**
   * Writes the public class header.
   * @exception SQLException
   * @exception JPubException
   * @return string for the public class header.
   */
  String getPublicClass() throws SQLException, JPubException
  { 
    // An implements clause is added only when the name declares an interface.
    String declitf = ( m_name.hasDeclItf() ? " implements " + m_name.getDeclItf() : "");

    return "\npublic class " + getGenerateName() + declitf + "\n{\n";
  }

  /**
   * Returns the prolog part of the package class.
   * @exception SQLException
   * @return the prolog part.
   */
  public String getProlog() throws SQLException
  { 
    // Order in the generated class is static translation text, then members, then constructors. A
    // null style-map text adds nothing.
    return 
     (oracle.j2ee.ws.db.publish.StyleMapFactory.getSubclassStyleMap().getTransStaticText() == null ? "" : oracle.j2ee.ws.db.publish.StyleMapFactory.getSubclassStyleMap().getTransStaticText()) + 
    getMembers() + getConstructors();
  }

  /**
   * Returns the membes.
   * @exception SQLException
   * @return the members.
   */
  protected String getMembers() throws SQLException
  {
    boolean isConnScope = 
       ConnectionWriter.isConnScopeMethod(((SqlName)m_name), m_options.isConnScopeMethod());

    // Connection-management members are requested as needed only when at least one method
    // declaration was produced.
    return 
      "\n" +
      m_connectionWriter.getConnectionManagement(
          m_methodDeclarations.length() > 0, 
          isConnScope, m_options.isConnScopeStateful());
  }

  /**
   * Use-class prolog. It is empty whenever the package class already carries the
   * connection-management code. Otherwise it needs that code only if the subclass style map
   * reports used entries.
   */
  public String getUseProlog() throws SQLException
  {
    // if method declarations not empty, management code will be done in the package
    if (m_methodDeclarations.length() > 0)
      return "";

    boolean isConnScope = 
       ConnectionWriter.isConnScopeMethod(((SqlName)m_name), m_options.isConnScopeMethod());

    return 
      "\n" +
      m_connectionWriter.getConnectionManagement(
          ((oracle.j2ee.ws.db.publish.StyleMapFactory.getSubclassStyleMap().usedEntries())) != null,
          isConnScope, m_options.isConnScopeStateful());
  }

  /**
   * Returns the constructors.
   * @return the constructors.
   */
  protected String getConstructors() 
  { 
    // MessageFormat replaces {0} in the constructor template with the generated class name. The
    // template quotes its literal braces as '{' and '}'.
    Object[] args = { getGenerateName() };
    return MessageFormat.format(getPackageConstructors(), args);
  }

  /**
   * Returns the user constructor implementations.
   * @return the user constructor implementations.
   */
  protected String getUserConstructors()
  {
    boolean isConnScope = 
       ConnectionWriter.isConnScopeMethod(((SqlName)m_name), m_options.isConnScopeMethod());
    // Each user constructor only delegates to the matching superclass constructor.
    String useName = m_name.getUseClass();
    String res;
    res = "\n /* constructors */\n "
       + m_options.getJavaUserAccess() + useName
       + "() throws SQLException" + "  { super(); }\n";

    // A Connection constructor is emitted only when the name is not connection-scoped per method.
    if (!isConnScope)
      res +=
        " " + m_options.getJavaUserAccess() + useName +
        "(Connection c) throws SQLException" +
        " { super(c); }\n";

    // A DataSource constructor is emitted only when the package class has one (the data source option).
    if (m_options.getDataSource())
      res += 
        " " + m_options.getJavaUserAccess() + useName + 
        "(javax.sql.DataSource ds) throws SQLException" +
        " { super(ds); }\n";
    
    return res;
  }

  
  /**
   * Returns the custom datum constructors.
   * @return the custom datum constructors.
   */
  protected String getCustomDatumConstructors()
  {
    // Statement classes have no custom datum constructors, so empty text.
    return "";
  }

  /**
   * Returns the custom datum user constructor implementations.
   * @return the custom datum user constructor implementations.
   */
  protected String getCustomDatumUserConstructors()
  {
     return "";
  }

  /**
   * Returns the package attribute declarations and any associated methods.
   * @param signatureOnly true if only the signature(s) should be
   * returned, false if the body should be extracted as well.
   * @return the package attribute declarations, associated methods, and
   * comments.
   */
  public String getAttributeDeclarations(boolean signatureOnly)
  {
    return "";
  }

  
  /**
   * Unlike getUserConstructors, this always emits the Connection constructor and never a
   * DataSource one.
   */
  private String get8iUserConstructors()
  {
    String useName = m_name.getUseClass();
    
    return "\n /* constructors */\n "
       + m_options.getJavaUserAccess() + useName
       + "() throws SQLException { super(); }\n"
       + " " + m_options.getJavaUserAccess() + useName +
        "(Connection c) throws SQLException { super(c); }\n";
  }
    
  String getUseStatic()
  {
    return 
      (oracle.j2ee.ws.db.publish.StyleMapFactory.getSubclassStyleMap().getTransStaticText() == null ? "" : oracle.j2ee.ws.db.publish.StyleMapFactory.getSubclassStyleMap().getTransStaticText());
  }
}
