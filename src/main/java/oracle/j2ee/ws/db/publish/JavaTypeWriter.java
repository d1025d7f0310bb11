/*
 * Produces the Java source text for a class that wraps a database type and its published methods.
 * The constructor binds accessors for the declared attributes and asks the MethodWriter for the
 * generated and user method declarations and their signatures. The getters then assemble imports,
 * static text, connection members, constructors and private attribute fields from those results.
 * Whether any method declarations were produced decides which connection members and constructors
 * are emitted, so every getter relies on the constructor having completed.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.JavaType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;

public class JavaTypeWriter extends Writer {

    private Map m_map;

    public JavaTypeWriter(JavaType type,
                  Map map, Accessor  mainacc,
                  MethodWriter methodwr, String methodscopecode,
                  ConnectionWriter connWriter,
                  Options options) throws java.sql.SQLException, JPubException {
        super(type, connWriter, options);
        m_map = map;
        Field[] atts = getDeclaredFields(true);
        // The count passed is all fields minus the declared ones; for example, 5 fields with 3
        // declared gives 2.
        mainacc.setAccessors(map, atts, m_accs, getFields(true).length - atts.length,
                             m_name, m_options);
        m_methodDeclarations=""; m_userMethodDeclarations="";
        m_methodDeclarationsSig=""; m_userMethodDeclarationsSig="";
        // Without a method writer nothing can be generated. The message depends on whether
        // METHODS_NONE is set in JavaPublisher.getMethods().
        if (methodwr == null) {
            if ((JavaPublisher.getMethods() & Publisher.METHODS_NONE)>0)
                throw new JPubException(((JPubMessages) Messages.getMessages()).methodsFalse(type.toString()));
            else throw new JPubException(oracle.j2ee.ws.db.mesg.JPubMessages.nothingGenerated(
                                             type.toString()));
        }
        Method[] methods = m_type.getDeclaredMethods();
        // This one-element array is an out-parameter, and sig[0] is read back after each writer
        // call as that call's signature text.
        String [] sig ={""};
        m_methodDeclarations = methodwr.methodDeclarations(m_name,   methods,
                                                           false, map,
                                                           sig);
        // sig[0] is cleared after it is saved, so the user-declaration call does not start with
        // the generated signatures already in it.
        m_methodDeclarationsSig = sig[0]; sig[0] = "";
        m_userMethodDeclarations = methodwr.userMethodDeclarations(m_name,
                                                                   methods,
                                                                   false,
                                                                   map,
                                                                   sig);
        m_userMethodDeclarationsSig = sig[0];
    }

    /**
     * The SQLException and Connection imports are always written, and the subclass style map's
     * import text is appended only when it is not null.
     */
    public String getImports() {
        return "import java.sql.SQLException;\n" +
            "import java.sql.Connection;\n" +
            (StyleMapFactory.getSubclassStyleMap().getImportText() == null? "" :
             StyleMapFactory.getSubclassStyleMap().getImportText());
    }

    public String getProlog() throws java.sql.SQLException {
        return (StyleMapFactory.getSubclassStyleMap().getTransStaticText() == null? "" :
                StyleMapFactory.getSubclassStyleMap().getTransStaticText()) +
            getMembers() + getConstructors();
    }

    /**
     * Connection members include method support only when the constructor produced method
     * declarations.
     */
    protected String getMembers() throws java.sql.SQLException {
        return "\n" +
            m_connectionWriter.getConnectionManagement(m_methodDeclarations.length() > 0,
            false, false);
    }

    /**
     * This complements getMembers: when getMembers already emitted connection management with
     * methods, nothing is added here; otherwise the full connection management with methods
     * enabled is written.
     */
    public String getUseProlog() throws java.sql.SQLException {
        if (m_methodDeclarations.length() > 0)
            return "";
        else
            return "\n" + m_connectionWriter.getConnectionManagement(true, false,
            false);
    }

    /**
     * With access "public " and class Foo, having methods gives "public Foo(java.sql.Connection c)
     * { <connection field> = c; }" plus a DataSource constructor. Without methods, the Connection
     * constructor has an empty body and no DataSource constructor is written.
     */
    String getConstructors() {

        String constr = "\n /* constructors */\n "+m_options.getJavaAccess()+
        m_name.getDeclClass() + "()\n" + "  { } \n";

        if (m_methodDeclarations.length() > 0) {
            constr += " "  + m_options.getJavaAccess() +
                m_name.getDeclClass() + "(java.sql.Connection c)" +
                "  { " + m_connectionWriter.connectionField() + " = c; } \n";
            constr += " " + m_options.getJavaAccess() +
                m_name.getDeclClass() + "(javax.sql.DataSource ds) " +
                " { " + m_connectionWriter.dataSource() + " = ds; }\n";
        }
        else {
            constr += " "  + m_options.getJavaAccess() +
                m_name.getDeclClass() + "(java.sql.Connection c)" +
                "  { } \n";
        }
        return constr;
    }

    /**
     * Unlike getConstructors, this always stores the Connection or DataSource argument and uses
     * the use-class name with the user access modifier, and its no-argument form calls super().
     */
    String getUserConstructors() {
        String useName = m_name.getUseClass();
        String res = "\n /* constructors */\n "+m_options.getJavaUserAccess()+ useName + "()" +
        	" { super(); }\n" + " "+m_options.getJavaUserAccess() + useName + "(java.sql.Connection c)"
        	+ "  { " + m_connectionWriter.connectionField() + " = c; } \n";
        res += " "+m_options.getJavaUserAccess() + useName + "(javax.sql.DataSource ds) " +
            " { " + m_connectionWriter.dataSource() + " = ds; }\n";
        return res;
    }

    /**
     * Both custom-datum constructor hooks yield no text for this writer.
     */
    String getCustomDatumConstructors() {
        return "";
    }

    String getCustomDatumUserConstructors() {
        return "";
    }


    /**
     * With onlyInterface set, the superclass text is returned unchanged. Otherwise each declared
     * field adds a line like "  private <mapped type> m_<member name>;", with both names taken
     * from the map.
     */
    public String getAttributeDeclarations(boolean onlyInterface) {
        String result = super.getAttributeDeclarations(onlyInterface);
        if (onlyInterface)
            return result;

        Field[] fields = getDeclaredFields(true);
        for (int i = 0; fields != null && i < fields.length; i++)
            result += "  private " + m_map.writeTypeName(fields[i].getType()) + " m_" +
                m_map.getMemberName(fields[i].getName()) + ";\n";
        return result;
    }


    /**
     * This is the same static text that getProlog writes first, or empty when the style map has
     * none.
     */
    String getUseStatic() {
        return StyleMapFactory.getSubclassStyleMap().getTransStaticText() == null? "" :
            StyleMapFactory.getSubclassStyleMap().getTransStaticText();
    }
}
