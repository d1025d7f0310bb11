/*
 * Generates the JDBC connection-handling source for a published class. It writes a getter that
 * returns the stored connection or, with the DataSource option on, obtains one from the data
 * source. It also writes a release method that clears these fields, a close method, and an extra
 * setConnection method. Each piece is built from the access modifier and the field names supplied
 * by the options and the superclass.
 */
package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;

public class JdbcConnectionWriter extends ConnectionWriter {
    public JdbcConnectionWriter(Options options) {
        super(options);
    }


      /**
       * If neither the connection field nor the data source yields a connection, the generated
       * getter returns null instead of throwing.
       */
      protected String getConnection() {
          String getConn = " "+m_options.getJavaAccess()+ "Connection " + connection() +
                  " throws SQLException\n" +
                  " { \n" +
                  "    if (" + connectionField() + "!=null) return " +
                  connectionField() + ";\n ";
          if (m_options.getDataSource()) {
              getConn += " else if (" + dataSource() + "!=null) " +
                      connectionField() + "= " + dataSource() +
                      ".getConnection(); \n ";
          }
          getConn += " return " + connectionField() +
                  "; \n " +
                  "  } \n";
          return getConn;
    }

    protected String release() {
        String rel = " "+m_options.getJavaAccess()+
                "void release() throws SQLException { \n" +
                "    " + connectionField() + " = null;\n" ;
        // The data source field is cleared only when the option that makes the getter use it is
        // on.
        if (m_options.getDataSource()) {
            rel += "    "+dataSource()+" = null;\n";
        }
        rel += "  }\n\n";
        return rel;
    }


    /**
     * An SQLException raised by close is ignored, and the connection field is still set to null
     * afterwards.
     */
    protected String closeConnection() {
        // if datasource is null, then it is a connection-passed
        //  bean, don't close...
        return " "+m_options.getJavaAccess()+"void " +
                closeBeanConnection() + "{\n" +
                " if (" + dataSource() + "!=null) {\n" +
                " try { if (" + connectionField() + "!=null) { " +
                connectionField() + ".close(); } } catch (java.sql.SQLException e) {}\n"+
                " "+connectionField()+"=null;\n" +
                " }\n" +
                "  }\n";
    }

    // overridden to add setConnection method at the end
    public String getConnectionManagement( boolean genMethods, boolean isConnectionScopeStyleMethod,
        boolean isConnectionScopeStyleStatefulMethod) {
        String res = super.getConnectionManagement(genMethods, isConnectionScopeStyleMethod, isConnectionScopeStyleStatefulMethod);
        // setConnection is appended only when methods are generated and the connection-scope style
        // is off.
        if (genMethods && !isConnectionScopeStyleMethod) {
            res += " "+m_options.getJavaAccess()+"void " + generateBean() +
                    "setConnection(java.sql.Connection conn) throws SQLException\n" +
                    "  { " + connectionField() + " = conn; }\n";
        }

        return res;
    }
}
