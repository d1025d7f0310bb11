/*
 * Builds Java source text, as strings, for the connection-handling part of generated service
 * classes and their interfaces. The small name helpers return the identifiers used in that text,
 * and some of them get an underscore prefix when the bean option is on. getConnectionManagement
 * joins fields, data source setters, lifecycle methods and transaction methods according to the
 * genMethod and scope flags. It splices in text from getConnection, release and closeConnection,
 * which subclasses supply. The static isConnScopeMethod checks decide whether a method works on
 * its own per-call connection instead of the shared field.
 */
package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.PlsqlMethod;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlStmtMethod;

/**
 * Every option-dependent branch reads m_options, so the Options passed to the constructor decide
 * the emitted text for the writer's whole life.
 */
public abstract class ConnectionWriter {
    /**
     * These strings are used as generated method names in both the class bodies and the interface
     * signatures, so the two always agree.
     */
    public static final String COMMIT = "commit";
    public static final String ROLLBACK = "rollback";
    public static final String SETAUTOCOMMIT = "setAutoCommit";

    protected Options m_options;

    protected ConnectionWriter(Options options) {
        m_options = options;
    }

    // ----- Connection management
    public String connectionField() {
        // Name of the generated instance field that holds the shared connection.
        return "__onn";
    }

    /**
     * This returns "_" only when getGenerateBean is true, which turns connection() into
     * "_getConnection()" instead of "getConnection()".
     */
    String generateBean() {
        if (m_options.getGenerateBean()) {
            return "_";
        } else return "";
    }

    public String connection() {
        return generateBean() + "getConnection()";
    }

    public String connectionField(boolean isConnScopeMethod) {
        // With per-method scope the generated code uses the local name "__onnScopeMethod" instead
        // of the shared field.
        return isConnScopeMethod ? "__onnScopeMethod" : connectionField();
    }

    public String dataSource() {
        return "__dataSource";
    }

    public String setConnection() {
        return generateBean() + "setConnection";
    }

    public String setDataSource() {
        return generateBean() + "setDataSource";
    }

    public String setDataSourceLocation() {
        return generateBean() + "setDataSourceLocation";
    }

    public String setDataSourceUrl() {
        return generateBean() + "setDataSourceURL";
    }

    /**
     * Unlike setDataSourceUrl, this name never gets the bean prefix.
     */
    public String setDataSourceUser() {
        return "setDataSourceUser";
    }

    public String setDataSourcePassword() {
        return "setDataSourcePassword";
    }

    String closeBeanConnection() {
        return generateBean() + "closeConnection()";
    }

    /**
     * With per-method scope the generated code names the local variable directly instead of
     * calling the connection getter.
     */
    public String connection(boolean isConnScopeMethod) {
        return isConnScopeMethod ? "__onnScopeMethod" : connection();
    }

    /**
     * This emits a close statement only for per-method connections. For example, prefix "    " and
     * conn "c" give "    c.close();\n". Shared connections produce an empty string here and are
     * handled by release and closeConnection instead.
     */
    String closeConnection(boolean isConnScopeMethod, String prefix,
                           String conn) {
        if (isConnScopeMethod)
            return prefix + conn + ".close();\n";
        return "";
    }

    /**
     * Generate the connection management methods and fields.
     */
    public String getConnectionManagement(boolean genMethod,
                                          boolean isConnScopeMethod,
                                          boolean isConnScopeStateful) {
        String res = "  /* connection management */\n";
        // The connection field is declared only for a shared connection; per-method scope works
        // with local variables instead.
        if (genMethod && !isConnScopeMethod)
            res += "  protected Connection " + connectionField() + " = null;\n";

        if (genMethod && m_options.getDataSource()) {

            res += "  protected javax.sql.DataSource " + dataSource() +
                " = null;\n";

            // In per-method scope the setter only stores the data source. Otherwise the generated
            // setter calls release() first, so that whatever is held for the shared connection is
            // released before the new source is stored.
            res += " "+m_options.getJavaAccess()+"void " + setDataSource() + "(javax.sql.DataSource dataSource) throws SQLException\n"; if (isConnScopeMethod) {
                res += "  { " + dataSource() +
                    " = dataSource; }\n";
            } else {
                // The generated location setter loads javax.naming.InitialContext through
                // reflection, looks up getJndiPrefix() followed by the given location, and passes
                // the result to the data source setter. Any exception becomes a SQLException whose
                // message includes the location.
                res += "  { release(); " + dataSource() +
                    " = dataSource; }\n";
            } /* WSDL integration methods */ res += " "+m_options.getJavaAccess()+"void " + setDataSourceLocation() + "(String dataSourceLocation) throws SQLException {\n" + " javax.sql.DataSource dataSource;\n" + " try {\n" + " Class cls = Class.forName(\"javax.naming.InitialContext\");\n" + " Object ctx = cls.newInstance();\n" + " java.lang.reflect.Method meth = cls.getMethod(\"lookup\", new Class[]{String.class});\n" + " dataSource = (javax.sql.DataSource) meth.invoke(ctx, new Object[]{\"" + m_options.getJndiPrefix() +
                "\" + dataSourceLocation});\n" + " " + setDataSource() +
                "(dataSource);\n" + " } catch (Exception e) {\n" +
                " throw new java.sql.SQLException(\"Error initializing DataSource at \" + dataSourceLocation + \": \" + e.getMessage());\n" +
                " }\n" + "  }\n"; if (m_options.getDataSourceWsif()) {
                // Each generated WSIF setter creates a getDataSourceClass() instance if the field
                // is still null, then casts it and sets the URL, user or password. Because each
                // setter does this, the setters can be called in any order. A SQLException is
                // rethrown as a RemoteException.
                res += " "+m_options.getJavaAccess()+"void " + setDataSourceUrl() + "(String url) throws java.rmi.RemoteException {\n" + " try {\n" + " if (" + dataSource() + "==null) {\n" + " " + dataSource() + " = new " + m_options.getDataSourceClass() + "();\n" + " }\n" + " ((" + m_options.getDataSourceClass() + ") " + dataSource() + ").setURL(url);\n" + " } catch (SQLException se) { throw new java.rmi.RemoteException(\"Error setting datasource URL\" + se.getMessage()); }\n" + "  }\n"; res += " "+m_options.getJavaAccess()+"void " + setDataSourceUser() + "(String user) throws java.rmi.RemoteException{\n" + " try {\n" + " if (" + dataSource() + "==null) {\n" + " " + dataSource() + " = new " + m_options.getDataSourceClass() + "();\n" + " }\n" + " ((" + m_options.getDataSourceClass() + ") " + dataSource() + ").setUser(user);\n" + " } catch(SQLException se) { throw new java.rmi.RemoteException(\"Error setting data source user name:\" + se.getMessage()); }\n" + "  }\n"; res += " "+m_options.getJavaAccess()+"void " + setDataSourcePassword() + "(String passwd) throws java.rmi.RemoteException {\n" + " try{\n" + " if (" + dataSource() + "==null) {\n" + " " + dataSource() + " = new " + m_options.getDataSourceClass() + "();\n" + " }\n" + " ((" + m_options.getDataSourceClass() + ")" + dataSource() + ").setPassword(passwd);\n" + " } catch(SQLException se) { throw new java.rmi.RemoteException(\"Error setting data source user name:\" + se.getMessage()); }\n" + "  }\n";

            } /* end of wsif integration */
        }

        if (genMethod && !isConnScopeMethod) {
            // getConnection, release and closeConnection come from the subclass and are emitted
            // only when a shared connection exists.
            res += getConnection();
            res += release();
            // closeConnection text is added only when the data source option is on. For stateful
            // scope, the generated destroy closes the field and then calls release, and each step
            // swallows its own SQLException so the second still runs. commit, rollback and
            // setAutoCommit act directly on the field.
            if (m_options.getDataSource())
                res += closeConnection();
            // javax.xml.rpc.server.ServiceLifecycle methods plus
            // transaction control on the held connection
            if (isConnScopeStateful)
                res += "  // javax.xml.rpc.server.ServiceLifecycle interface\n" +
                    " public void init(Object initObj) throws javax.xml.rpc.ServiceException { }\n" +
                    " public void destroy() { \n" +
                    " try { if (" + connectionField() + " != null) " + connectionField() + ".close(); } catch(java.sql.SQLException se) {}\n" +
                    " try { release(); } catch(java.sql.SQLException se) {}\n" +
                    " }\n" +
                    " public void setAutoCommit(boolean autoCommit) throws java.rmi.RemoteException { \n" +
                    " try {\n" +
                    " " + connectionField() + ".setAutoCommit(autoCommit);\n" +
                    " } catch (java.sql.SQLException e) {\n" +
                    " throw new java.rmi.RemoteException(\"setAutoCommit failed\", e);\n" +
                    " }\n" +
                    " }\n" +
                    " public void " + COMMIT + "() throws java.rmi.RemoteException { \n" +
                    " try {\n" +
                    " " + connectionField() + ".commit();\n" +
                    " } catch (java.sql.SQLException e) {\n" +
                    " throw new java.rmi.RemoteException(\"commit failed\", e);\n" +
                    " }\n" +
                    " }\n" +
                    " public void " + ROLLBACK + "() throws java.rmi.RemoteException { \n" +
                    " try {\n" +
                    " " + connectionField() + ".rollback();\n" +
                    " } catch (java.sql.SQLException e) {\n" +
                    " throw new java.rmi.RemoteException(\"rollback failed\", e);\n" +
                    " }\n" + "  }\n";
        }
        // The header comment line is returned even when genMethod is false.
        return res;
    }

    /** 
	   Generate the connection management methods signatures, for interface
	   Only for stateful case and for wsif methods.
    */ public String getConnectionManagementSig(boolean genMethod, boolean isConnScopeMethod, boolean isConnScopeStateful) {
        String mgmt = "";
        if (genMethod && m_options.getDataSource() && m_options.getDataSourceWsif()) {
            // Signatures are emitted only when both data source and WSIF options are on, matching
            // the setters generated in getConnectionManagement.
            mgmt += " "+m_options.getJavaAccess()+"void "
                + setDataSourceUrl() + "(String url) throws java.rmi.RemoteException;\n"; //setDataSourceUrl
            mgmt += " "+m_options.getJavaAccess()+"void "
                + setDataSourceUser() + "(String user) throws java.rmi.RemoteException;\n"; //setDataSourceUser
            mgmt += " "+m_options.getJavaAccess()+"void " +
                setDataSourcePassword() + "(String passwd) throws java.rmi.RemoteException;\n"; //setDataSourcePassword
        } //if

        // Stateful signatures depend only on isConnScopeStateful, while getConnectionManagement
        // emits their bodies only when genMethod is true and isConnScopeMethod is false.
        if (isConnScopeStateful) {
            mgmt +=  " public void " + SETAUTOCOMMIT + //public void setAutoCommit
                "(boolean autoCommit) throws java.rmi.RemoteException; \n" +
                " public void " + COMMIT + //public void commit
                "() throws java.rmi.RemoteException;\n" +
                "  public void " + ROLLBACK + //public void rollback
                "() throws java.rmi.RemoteException;\n";
        } // if
        // The result is an empty string when neither block applies.
        return mgmt;
    } // getConnectionManagementSig

    /**
     * Returns source text for the generated connection getter, which getConnectionManagement adds
     * for shared connections.
     */
    protected abstract String getConnection();

    /**
     * Returns source text for the generated release method that the emitted setters and destroy
     * call.
     */
    protected abstract String release();

    /**
     * Returns source text for the generated closeConnection method, which is added only with the
     * data source option.
     */
    protected abstract String closeConnection();

    /**
     * All three conditions must hold: with hasUseClass true and the flag true, a method that is
     * neither PlsqlMethod nor SqlStmtMethod still gives false.
     */
    static boolean isConnScopeMethod(SqlName sqlName, Method method,
                                     boolean isConnScopeMethod) {
        // Only PL/SQL and SQL statement methods get a per-method connection
        return sqlName.hasUseClass() && isConnScopeMethod &&
            ((method instanceof PlsqlMethod) ||
             (method instanceof SqlStmtMethod));
    } //isConnScopeMethod

    /**
     * This variant checks only hasUseClass and the flag, so it ignores what kind of method is
     * involved.
     */
    public static boolean isConnScopeMethod(SqlName sqlName,
                                            boolean isConnScopeMethod) {
        return sqlName.hasUseClass() && isConnScopeMethod;
    } //isConnScopeMethod
} //ConnectionWriter
