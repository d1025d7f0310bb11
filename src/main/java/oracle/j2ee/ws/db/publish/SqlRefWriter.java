/*
 * Generates Java source for a wrapper class around a SQL REF to an object type. The class is named
 * after the object's class with "Ref" appended. The constructor fills the field accessors and,
 * based on the Oracle interface (CustomDatum, OracleData or any other), picks the factory getter
 * name, the connection getter name and an optional cast. Those choices feed the generated cast,
 * getValue and setValue bodies. OracleData output declares _ref as oracle.jdbc OracleRef and uses
 * OracleStruct; other interfaces use oracle.sql REF and STRUCT. Requests for user subclass
 * constructors always throw.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlType;

public class SqlRefWriter extends SqlTypeWriter {
    private String m_refUseClass;
    private String m_objectUseClass;
    /**
     * Name of the static factory method that generated code calls, both on this class and on the
     * base object class.
     */
    private String m_factoryGetter;
    /**
     * Cast text placed in front of the connection passed to the object's getter in generated
     * setValue; it is empty unless CustomDatum needs OracleConnection.
     */
    private String m_cast;
    /**
     * Name of the REF method that generated setValue calls to obtain a connection.
     */
    private String m_connectionGetter;


    public SqlRefWriter(String useClass,
                         SqlType type,
                         Map typeMap,
                         Accessor accessor,
                         InterfaceWriter interfaceWriter,
                         MethodWriter methodWriter,
                         boolean omitSchemaNames,
                         String oracleInterface,
                         ConnectionWriter connWriter,
                         Options options)
                throws SQLException, JPubException {
        super(useClass, type, interfaceWriter, omitSchemaNames, oracleInterface, connWriter, options);
        Field[] typeFields = type.getDeclaredFields(true);
        m_objectUseClass = useClass;
        m_refUseClass = useClass + "Ref";
        // Fills m_accs from the type's declared fields. The offset is how many more entries
        // getFields(true) has than getDeclaredFields(true): for example, 5 versus 3 gives 2.
        accessor.setAccessors
                (typeMap,
                   typeFields,
                   m_accs,
                   getFields(true).length-typeFields.length,
                 m_name,
                 m_options);
        // For CustomDatum the cast is empty when JavaPublisher reports that the connection getter
        // already returns oracle.jdbc.driver.OracleConnection; otherwise an explicit cast to that
        // class is generated.
        if (m_oracleInterface.equals("CustomDatum"))
        {
            m_factoryGetter = "getFactory";
            m_connectionGetter ="getConnection";
            m_cast = JavaPublisher.getConnectionReturnsType().equals("oracle.jdbc.driver.OracleConnection") ? "" : "(oracle.jdbc.driver.OracleConnection)";
        }
        else
        {
            if (m_oracleInterface.equals("OracleData"))
             {
                m_factoryGetter = "getOracleDataFactory";
                m_connectionGetter ="getConnection";
                m_cast = "";
             }
            else
            {
                // For any other interface, getJavaSqlConnection is preferred, with a fallback to
                // getConnection when JavaPublisher reports it is unavailable.
                m_factoryGetter = "getORADataFactory";
                m_connectionGetter = "getJavaSqlConnection";
                if (!JavaPublisher.hasGetJavaSqlConnection())
                    m_connectionGetter ="getConnection";
                m_cast = "";
            }
        }
    }

    String getPublicClass() throws SQLException,JPubException
    {
       // Without an interface writer, the header ends with a newline in place of
       // implements/extends text.
       return "\npublic class " + getGenerateName() + getSupertypeDeclaration() +
           (m_interfaceWriter == null ? "\n":m_interfaceWriter.getImplementsExtends("")) + "{\n";
    }

    /**
     * Fixed at construction as useClass plus "Ref". Generated code uses it for the constructor,
     * the factory and cast return types, while getGenerateName appends "Ref" to the superclass's
     * generated name for the class header.
     */
    String getRefUseClass() {
        return m_refUseClass;
    }

    public String getGenerateName() {
        return super.getGenerateName() + "Ref";
    }

    /**
     * The object class the REF points to; generated getValue returns this type and setValue takes
     * it.
     */
    String getBaseTypeName() {
        return m_objectUseClass;
    }

    /**
     * OracleData output needs the oracle.jdbc REF and struct types; every other interface uses the
     * oracle.sql classes.
     */
    public String getImports() {
        if (m_oracleInterface.equals("OracleData"))
            return super.getImports() +
               "import oracle.jdbc.OracleRef;\n" +
               "import oracle.jdbc.OracleStruct;\n";
        else
            return super.getImports() +
               "import oracle.sql.REF;\n" +
               "import oracle.sql.STRUCT;\n";

    }
    /**
     * The base type name is the quoted SQL name, and the type code is OracleTypes.REF rather than
     * a struct code.
     */
    String getStaticTypeStrings() {
        return " public static final String _SQL_BASETYPE = " +
            getQuotedSqlName() + ";\n" +
            "  public static final int _SQL_TYPECODE = OracleTypes.REF;\n" ;
    }

    protected String getConstructors() {
        return getCustomDatumConstructors();
    }

    protected String getUserConstructors() throws JPubException {
            // Always delegates to getCustomDatumUserConstructors, which throws.
            return getCustomDatumUserConstructors();
    }

    /**
     * Both branches emit an empty constructor, a datum getter returning _ref, and a factory body
     * that wraps the datum in a new instance. OracleData casts the datum to oracle.jdbc.OracleRef,
     * while other interfaces cast it to REF. Only the non-OracleData branch may add an extra
     * toDatum. When m_bothOracleInterface is set it takes an OracleConnection, as the CustomDatum
     * form. Otherwise, when m_both8iOracleInterface is set, it takes a java.sql.Connection, as the
     * ORAData form.
     */
    protected String getCustomDatumConstructors() {
        String decl = "";

        if (m_oracleInterface.equals("OracleData"))
        {
           decl = " /* constructor */\n " +
                  m_options.getJavaUserAccess() + getRefUseClass() + "()\n" +
                  " {\n" +
                  " }\n" +
                  beginCustomDatum() +
                  "    return _ref;\n" +
                  " }\n" +
                  beginCustomDatumFactory() +
                  getRefUseClass() + " r = new " + getRefUseClass() + "();\n" +
                  " r._ref = (oracle.jdbc.OracleRef) d;\n" +
                  "    return r;\n" +
                  "  }\n\n"
            ;
        }
        else
            decl = " /* constructor */\n " +
                 m_options.getJavaUserAccess() + getRefUseClass() + "()\n" +
                 " {\n" +
                 " }\n" +
                 beginCustomDatum() +
                 "    return _ref;\n" +
                 " }\n" +
                 ((m_bothOracleInterface|| m_both8iOracleInterface) ?
                     ("\n" +
                      (m_bothOracleInterface ?
                       " /* CustomDatum interface */\n "+
                       " public Datum toDatum(oracle.jdbc.driver.OracleConnection c)" +
                       " throws SQLException\n" :
                       " /* ORAData interface */\n" +
                       " public Datum toDatum(java.sql.Connection c) throws SQLException\n") +
                     " {\n" +
                     "    return _ref;\n" +
                     "  }\n")
                     :
                     "") +
                 beginCustomDatumFactory() +
                 getRefUseClass() + " r = new " + getRefUseClass() + "();\n" +
                 " r._ref = (REF) d;\n" +
                 "    return r;\n" +
                 "  }\n\n";
        return decl;
    }

    protected String getCustomDatumUserConstructors() throws JPubException {
                    // REF wrappers have no user subclass, so any request for its constructors is
                    // reported as an error.
                    throw new JPubException("REFs do not have user subclasses.");
    }

    public String getAttributeSerialization() {
       // restoreConnection is emitted only for serializable output. Its body calls
       // setPhysicalConnectionOf on _ref only when JavaPublisher reports that method; otherwise
       // the body is empty.
       if (JavaPublisher.isSerializable()) {
           return " /* Serializability */\n public void restoreConnection(Connection conn) throws SQLException\n" +
           "  { "+
           (JavaPublisher.hasSetPhysicalConnectionOf()?"_ref.setPhysicalConnectionOf(conn);" : "") +
           " }\n\n";
       }
       else {
           return "";
       }
    }

    public String getAttributeDeclarations(boolean signaturesOnly) {
        // The generated code converts objects with toJDBCObject under OracleData and with toDatum
        // otherwise.
        String getterName = (m_oracleInterface.equals("OracleData") ? "toJDBCObject" : "toDatum");
        // With signaturesOnly each member ends in a semicolon with no body. Generated cast returns
        // null for null input, converts o with a null connection, and builds the REF through the
        // factory with OracleTypes.REF, rethrowing any failure as SQLException naming o's class.
        // getValue builds the base object from _ref's STRUCT through the base class's factory.
        // setValue converts c using _ref's connection and stores the result in _ref. The
        // OracleData branch casts _ref to the internal OracleRef for these calls.
        if (m_oracleInterface.equals("OracleData"))
            return " " + m_options.getJavaUserAccess() + "static " +
                     getRefUseClass() + " cast(" + m_oracleInterface + " o)" +
                        " throws SQLException" +
                        (signaturesOnly?
                            ";\n" :
                            ("\n {\n" +
                             " if (o == null) return null;\n" +
                             " try { return (" + getRefUseClass() +
                                ") " + m_factoryGetter + "().create(o." + getterName + "(null), OracleTypes.REF); }\n" +
                             " catch (Exception exn)\n" +
                             " { throw new SQLException(\"Unable to convert \"+o.getClass().getName()+\" to " +
                                 getRefUseClass() + ": \"+exn.toString()); }\n" +
                             "  }\n\n")) +
                     " " + m_options.getJavaUserAccess() + getBaseTypeName() + " getValue()" +
                         " throws SQLException" +
                         (signaturesOnly?
                             ";\n" :
                                    ("\n {\n" +
                             " return (" + getBaseTypeName() + ") " +
                            getBaseTypeName() + "." + m_factoryGetter + "().create(\n" +
                            " ((oracle.jdbc.internal.OracleRef) _ref).getSTRUCT(), OracleTypes.REF);\n" +
                            " }\n\n")) +
                     " " + m_options.getJavaUserAccess() + "void setValue" +
                         "(" + getBaseTypeName() + " c)" +
                            " throws SQLException" +
                            (signaturesOnly?
                                ";\n" :
                     ("\n {\n" +
                             " ((oracle.jdbc.internal.OracleRef) _ref).setValue((OracleStruct) c." + getterName + "(" +
                             m_cast + "((oracle.jdbc.internal.OracleRef) _ref)." + m_connectionGetter + "()));\n" +
                    "  }\n"))
                ;
        else
            return " " + m_options.getJavaUserAccess() + "static " +
                       getRefUseClass() + " cast(" + m_oracleInterface + " o)" +
                        " throws SQLException" +
                        (signaturesOnly?
                            ";\n" :
                     ("\n {\n" +
                         " if (o == null) return null;\n" +
                         " try { return (" + getRefUseClass() +
                            ") " + m_factoryGetter + "().create(o." + getterName + "(null), OracleTypes.REF); }\n" +
                         " catch (Exception exn)\n" +
                         " { throw new SQLException(\"Unable to convert \"+o.getClass().getName()+\" to " +
                             getRefUseClass() + ": \"+exn.toString()); }\n" +
                         "  }\n\n")) +
                   " " + m_options.getJavaUserAccess() + getBaseTypeName() + " getValue()" +
                                          " throws SQLException" +
                                          (signaturesOnly?
                                              ";\n" :
                                  ("\n {\n" +
                                          " return (" + getBaseTypeName() + ") " +
                                         getBaseTypeName() + "." + m_factoryGetter + "().create(\n" +
                                         " _ref.getSTRUCT(), OracleTypes.REF);\n" +
                                         " }\n\n")) +
                                  " " + m_options.getJavaUserAccess() + "void setValue" +
                                          "(" + getBaseTypeName() + " c)" +
                                               " throws SQLException" +
                                   (signaturesOnly?
                                      ";\n" :
                         ("\n {\n" +
                                           " _ref.setValue((STRUCT) c." + getterName + "(" +
                                           m_cast + "_ref." + m_connectionGetter + "()));\n" +
                        "  }\n"))
                             ;

    }

    /**
     * The _ref field's type follows the interface, matching the imports chosen in getImports, and
     * is followed by the inherited CustomDatum members.
     */
    protected String getMembers() throws SQLException,JPubException {
        if (m_oracleInterface.equals("OracleData"))
            return "\n OracleRef _ref;\n\n" + getCustomDatumMembers();
        else
            return "\n REF _ref;\n\n" + getCustomDatumMembers();

    }

    public String getAttributeToString() {
        // toString is generated only when JavaPublisher requests it. The generated method prints
        // "REF", the base type name and _ref in parentheses, and returns the exception text if
        // getBaseTypeName throws SQLException.
        if (JavaPublisher.hasToString()) {
            return " public String toString()\n" +
                    " { try {\n return \"REF \" + _ref.getBaseTypeName() + \"(\" + _ref + \")\";\n" +
                    " } catch (SQLException e) { return e.toString(); }\n " +
                    " }\n\n";

        }
        else {
            return("");
        }
    }

}
