/*
 * Produces Java source text for a class that exposes a SQL package's methods. The constructor
 * requires a method writer and asks it for two sets of declarations: base and user. Each signature
 * string is prefixed with a connection-management signature. Connection scope is recomputed
 * wherever it is needed, from the SqlName and the isConnScopeMethod option. The remaining methods
 * supply the class header, prolog, constructors and user-subclass constructors. The attribute and
 * CustomDatum constructor fragments are empty strings.
 */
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

public class SqlPackageWriter extends SqlTypeWriter {
    public SqlPackageWriter(String useClass,
                           SqlType type,
                           Map typeMap,
                           MethodWriter methodWriter,
                           boolean omitSchemaNames,
                           String oracleInterface,
                           ConnectionWriter connWriter,
                           Options options)
                  throws SQLException, JPubException {
        // The interface writer passed up is null. Any implements clause comes from the name's
        // declared interface in getPublicClass.
        super(useClass, type, null, omitSchemaNames, oracleInterface, connWriter, options);
        // A package can only be written with a method writer, so this always throws without one.
        // METHODS_NONE in JavaPublisher.getMethods() picks which message is reported.
        if (methodWriter == null) {
            if ((JavaPublisher.getMethods() & Publisher.METHODS_NONE) > 0) {
                throw new JPubException(((JPubMessages) Messages.getMessages()).methodsFalse(type.toString()));
            }
            else {
                throw new JPubException(JPubMessages.nothingGenerated(type.toString()));
            }
        }
        Method[] methods = m_type.getDeclaredMethods();
        // This is a one-element array used as an out parameter. Element 0 is read after each
        // declarations call and added to the matching signature string.
        String[] refMethodSigs = { "" };
        m_methodDeclarations = methodWriter.methodDeclarations(
                                          m_name, methods,
                                          false,
                                          typeMap, refMethodSigs);
        // The connection-management signature is computed once, with methods enabled, and prefixed
        // to both the base and the user signature strings.
        String connMgmtSig = m_connectionWriter.
                                     getConnectionManagementSig(
                                        true,
                                        ConnectionWriter.isConnScopeMethod((SqlName) m_name, m_options.isConnScopeMethod()),
                                        m_options.isConnScopeStateful());
        m_methodDeclarationsSig = connMgmtSig +
                                  refMethodSigs[0];
        // Element 0 is cleared so the user signatures start empty instead of carrying the base
        // method signatures collected above.
        refMethodSigs[0] = "";
        m_userMethodDeclarations = methodWriter.userMethodDeclarations(
                                          m_name, methods,
                                          false,
                                          typeMap, refMethodSigs);
        m_userMethodDeclarationsSig = connMgmtSig +
                                    refMethodSigs[0];
    }

    /**
     * The subclass style map's import text is added only when it is not null; otherwise just the
     * two java.sql imports are returned.
     */
    public String getImports() {
        return "import java.sql.SQLException;\n" + "import java.sql.Connection;\n" +
        (StyleMapFactory.getSubclassStyleMap().getImportText() == null ? "" : StyleMapFactory.getSubclassStyleMap().getImportText());
    }

    /**
     * The implements clause appears only when the name declares an interface. For example, class
     * Foo with declared interface Bar gives "public class Foo implements Bar" followed by an
     * opening brace.
     */
    String getPublicClass() throws SQLException, JPubException {
        String interfaces = "";
        if (m_name.hasDeclItf()) {
            interfaces = " implements " + m_name.getDeclItf();
        }
        return "\npublic class " + getGenerateName() + interfaces + "\n{\n";
    }

    /**
     * The order is fixed: style-map static text (empty when null), then connection members, then
     * constructors.
     */
    public String getProlog() throws SQLException {
        return (StyleMapFactory.getSubclassStyleMap().getTransStaticText() == null ? "" : StyleMapFactory.getSubclassStyleMap().getTransStaticText()) +
        getMembers() + getConstructors();
    }

    protected String getMembers() throws SQLException {
        return "\n" + m_connectionWriter.getConnectionManagement(
                                      true,
                                      ConnectionWriter.isConnScopeMethod((SqlName) m_name, m_options.isConnScopeMethod()),
                                      m_options.isConnScopeStateful());
    }

    public String getUseProlog() throws SQLException {
        // no connection management here if there are methods
        if (m_methodDeclarations.length() > 0) {
            return "";
        }
        // When the package has no method declarations, the use class gets the same
        // connection-management block that getMembers produces, built with identical arguments.
        return "\n" + m_connectionWriter.getConnectionManagement(true,
                                      ConnectionWriter.isConnScopeMethod((SqlName) m_name, m_options.isConnScopeMethod()),
                                      m_options.isConnScopeStateful());
     }

    /**
     * The package-constructor template is filled by MessageFormat, so {0} becomes the generated
     * class name. Literal braces or single quotes in the template would be read as format syntax.
     */
    protected String getConstructors() {
        Object[] subst = { getGenerateName() };
        return MessageFormat.format(getPackageConstructors(), subst);
    }

    /**
     * The no-arg constructor is always emitted. The Connection constructor is emitted only when
     * the package is not connection-scoped, and the DataSource constructor only when that option
     * is on. Each one calls super with the same arguments. For example, connection scope on with
     * data source off yields only the no-arg constructor.
     */
    protected String getUserConstructors() {
        boolean isConnScope = ConnectionWriter.isConnScopeMethod((SqlName) m_name, m_options.isConnScopeMethod());
        String typeName = m_name.getUseClass();
        String decl = "\n /* constructors */\n " +
        m_options.getJavaUserAccess() + typeName + "() throws SQLException " +
        " { super(); }\n";
        if (!isConnScope) {
            decl += " " + m_options.getJavaUserAccess() + typeName + "(Connection c) " +
                "throws SQLException" +
                " { super(c); }\n";
        }
        if (m_options.getDataSource()) {
            decl += " " + m_options.getJavaUserAccess() + typeName + "(javax.sql.DataSource ds) " +
                "throws SQLException" +
                " { super(ds); }\n";
        }
        return decl;
    }

    /**
     * A package contributes no CustomDatum constructors, user CustomDatum constructors or
     * attribute declarations, so these return empty strings.
     */
    protected String getCustomDatumConstructors() {
        return "";
    }

    protected String getCustomDatumUserConstructors() {
        return "";
    }

    public String getAttributeDeclarations(boolean signaturesOnly) {
        return "";
    }

    /**
     * Unlike getUserConstructors, this always emits both the no-arg and the Connection
     * constructor, whatever the connection scope.
     */
    private String get8iUserConstructors()
    {
        String typeName = m_name.getUseClass();
        return "\n /* constructors */\n " +
        m_options.getJavaUserAccess() + typeName + "() throws SQLException { super(); }\n" +
        " " + m_options.getJavaUserAccess() + typeName + "(Connection c) " +
        "throws SQLException { super(c); }\n";
}

    /**
     * Returns the same style-map static text that begins getProlog, or an empty string when it is
     * null.
     */
    String getUseStatic() {
        return (StyleMapFactory.getSubclassStyleMap().getTransStaticText() == null ? "" :
               StyleMapFactory.getSubclassStyleMap().getTransStaticText());
    }
}
