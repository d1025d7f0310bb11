/*
 * Generates Java source text for a class that wraps one SQL opaque value in a private _opaque
 * field. The constructor gives the superclass an OpaqueAccessor built from the same type map and
 * options, and passes a flag that is true exactly when a method writer is supplied. The flag
 * m_genMethod decides whether the generated code includes connection fields, a Connection
 * constructor and connection copying. Each override returns a source fragment as a string:
 * imports, the accessor's declaration, connection-management members, and a constructor block that
 * also forwards a set of calls to the wrapped OPAQUE.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class SqlOpaqueWriter extends SqlObjectWriter {
    public SqlOpaqueWriter(String useClass,
                          SqlType type,
                          Map typeMap,
                          InterfaceWriter interfaceWriter,
                          MethodWriter methodWriter,
                          boolean omitSchemaNames,
                          String oracleInterface,
                          SqlReflector reflector,
                          ConnectionWriter connWriter,
                          Options options)
                 throws SQLException, JPubException {
        // A new OpaqueAccessor is built for each writer instance. The argument after
        // oracleInterface is computed as methodWriter != null, so passing a null method writer
        // turns off method-related generation rather than failing.
        super(useClass, type, typeMap,
              new OpaqueAccessor(typeMap,options),
              interfaceWriter, methodWriter, omitSchemaNames,
              oracleInterface,
              methodWriter != null, reflector, connWriter, options);
    }

    /**
     * The base type name comes from the opaque accessor's Java type name, not from the SQL type's
     * name.
     */
    String getBaseTypeName() {
        return m_accessor.getJavaTypeName();
    }

    /**
     * These imports are appended to the inherited list because the generated code names OPAQUE and
     * OpaqueDescriptor unqualified. Each import ends in a newline so the imports stay one per
     * line.
     */
    public String getImports() {
        return super.getImports() +
               "import oracle.sql.OPAQUE;\n" +
               "import oracle.sql.OpaqueDescriptor;\n";
    }

    /**
     * signaturesOnly is passed straight to the accessor. The leading newline keeps the declaration
     * off the end of the preceding text.
     */
    public String getAttributeDeclarations(boolean signaturesOnly) {
        return "\n" + m_accessor.getDeclaration(signaturesOnly);
    }

    protected String getMembers()
                 throws SQLException, JPubException {
        // Connection-management members are emitted only when methods are generated and the type
        // has no supertype. In that branch m_genMethod is always true, so the first argument is
        // effectively true. Every other case returns a bare newline, so callers get a line break
        // either way.
        if (m_genMethod && !m_hasSupertype) {
            return "\n" + m_connectionWriter.getConnectionManagement(
                                        m_genMethod, false, false);
        }
        else {
            return "\n";
        }
    }

    protected String getConstructors()
                 throws SQLException, JPubException {
        // An opaque type's constructors are exactly its factory-style constructor block.
        return getCustomDatumConstructors();
    }

    protected String getCustomDatumConstructors()
                     throws SQLException, JPubException {

        // className is the generated class name. It is reused for every constructor, for the
        // setFrom/setContextFrom/setValueFrom/create parameters, and for the static _factory
        // instance returned by the getter named by m_factoryGetter.
        String className = getGenerateName();
        // Builds the class body from several pieces. The constructors are a no-arg one, a
        // Connection one only when m_genMethod is set, and an empty protected boolean one. Then
        // comes beginCustomDatum's text, closed by returning _opaque. For OracleData this adds
        // create(Object, int) and a static valueOf that calls create(_var, d, -1). Other
        // interfaces get create(Datum, int) instead. The protected create returns null for a null
        // datum, creates an instance when o is null, casts d to OPAQUE, and with methods on also
        // copies its connection. With bean generation, setFrom, getDescriptor, setDescriptor and
        // getJavaSqlConnection get a leading underscore.
        return "\n /* constructors */\n " +
                    m_options.getJavaAccess() + className + "() { }\n" +
                (m_genMethod ?
                    " " + m_options.getJavaAccess() + className +
                    "(Connection conn)\n" +
                    " { "+m_connectionWriter.connectionField()+" = conn; }\n"
                : "") +
                    " protected " + className + "(boolean init) { }\n\n" +
                beginCustomDatum() +
                "    return _opaque;\n" +
                " }\n" +
                " private oracle.sql.OPAQUE _opaque;\n\n" +
                " /* " + m_oracleInterface + "Factory interface */\n" +

                        ("OracleData".equals(m_oracleInterface) ?
                        " " + m_options.getJavaAccess() +
                            m_oracleInterface + " create(Object d, int sqlType) throws SQLException\n" +
                            " { return create(null,d,sqlType); }\n" +
                        m_options.getJavaAccess() +
                            " static "+m_oracleInterface + " valueOf(Object d) throws SQLException\n" +
                            " { \n"+
                             "   "+className + " _var = new " + className + "()"+
                             ";\n" +
                             "   return _var.create(_var, d, -1); \n"+
                            " } \n"
                         :
                          " " + m_options.getJavaAccess() +
                            m_oracleInterface + " create(Datum d, int sqlType) throws SQLException\n" +
                            " { return create(null,d,sqlType); }\n"
                        ) +

                    " " + m_options.getJavaAccess() + "void " +
                    (m_options.getGenerateBean()?"_":"") +
                    "setFrom(" + className + " o) throws SQLException\n" +
                    " { setContextFrom(o); setValueFrom(o); }\n" +
                " protected void setContextFrom("+className+" o) throws SQLException\n" +
                " { "+(m_genMethod? "release(); " : "")+
                (m_genMethod?
                   m_connectionWriter.connectionField() +
                   " = " + "o." + m_connectionWriter.connectionField() + "; "
                :"")+
                "}\n" +
                " protected void setValueFrom("+className+" o) { _opaque = o._opaque; }\n" +
                " protected " + m_oracleInterface + " create(" + className + " o, Datum d, int sqlType)" +
                    " throws SQLException\n" +
                " { if (d==null) return null;\n"+
                    " if (o==null) o = new "+className+"();\n" +
                " o._opaque = (OPAQUE)d;\n" +
                        (m_genMethod ?
                            "    o."+m_connectionWriter.connectionField() +
                            " = o._opaque.getJavaSqlConnection();\n"
                        : "") +
                " return o;\n" +
                " }\n" +
                " public static " + m_oracleInterface + "Factory " + m_factoryGetter +
                    "() { return _factory; }\n" +
                " private static " + className + " _factory = new " + className + "();" +
                "\n\n" +


                    " /* Methods exposed from oracle.sql.OPAQUE */\n" +



                " " + m_options.getJavaAccess()+
                                "java.lang.String getSQLTypeName() throws SQLException\n"
                   +
                " {\n" +
                " return _opaque.getSQLTypeName();\n" +
                " }\n" +
                "\n" +
                " " + m_options.getJavaAccess()+
                                "OpaqueDescriptor " +
                                (m_options.getGenerateBean()?"_":"") +
                                "getDescriptor() throws SQLException\n"
                   +
                " {\n" +
                " return _opaque.getDescriptor();\n" +
                " }\n" +
                "\n" +
                " protected void " +
                                (m_options.getGenerateBean()?"_":"") +
                                "setDescriptor(OpaqueDescriptor d) throws SQLException\n"
                   +
                " {\n" +
                " _opaque.setDescriptor(d);\n" +
                " }\n" +
                "\n" +
                " protected java.sql.Connection " +
                                (m_options.getGenerateBean()?"_":"") +
                                "getJavaSqlConnection() throws SQLException\n"
                 +
                " {\n" +
                " return _opaque.getJavaSqlConnection();\n" +
                " }\n" +
                "\n" +
                " protected byte[] toBytes() throws SQLException\n"
                   +
                " {\n" +
                " return _opaque.toBytes();\n" +
                " }\n" +
                "\n" +
                " protected java.lang.Object getValue() throws SQLException\n"
                   +
                " {\n" +
                " return _opaque.getValue();\n" +
                " }\n" +
                "\n" +
                " protected byte[] getBytesValue() throws SQLException\n"
                   +
                " {\n" +
                " return _opaque.getBytesValue();\n" +
                " }\n" +
                "\n" +
                " protected void setValue(byte[] b) throws SQLException\n"
                   +
                " {\n" +
                " _opaque.setValue(b);\n" +
                " }\n" +
                "\n" +
                " " + m_options.getJavaAccess()+
                                " boolean isConvertibleTo(java.lang.Class c) throws SQLException\n"
                   +
                " {\n" +
                " return _opaque.isConvertibleTo(c);\n" +
                " }\n" +
                "\n" +
                " protected java.lang.Object makeJdbcArray(int v)"+
                                "throws SQLException\n"
                   +
                " {\n" +
                " return _opaque.makeJdbcArray(v);\n" +
                " }\n" +
                "\n" +
                " protected java.lang.Object toJdbc() throws SQLException\n"
                   +
                " {\n" +
                " return _opaque.toJdbc();\n" +
                "  }\n";
    }
}
