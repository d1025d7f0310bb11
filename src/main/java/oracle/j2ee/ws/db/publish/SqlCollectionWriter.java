package oracle.j2ee.ws.db.publish;

import java.sql.SQLException;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlCollectionType;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Generates the Java wrapper class for a VARRAY or nested TABLE type. The generated class holds
 * its elements in a MutableArray field, _array, built with the element's SQL typecode and
 * factory; ArrayAccessor writes the element accessors over it.
 */
public class SqlCollectionWriter extends SqlTypeWriter {
    private Map m_map;
    private Type m_elementType;
    private String m_factoryGetter;
    private String m_arrayClass;
    private String m_datumClass;

    public SqlCollectionWriter(String generateType,
                               SqlCollectionType type,
                               Map typeMap,
                               InterfaceWriter interfaceWriter,
                               boolean omitSchemaNames,
                               String oracleInterface,
                               ConnectionWriter connWriter,
                               Options options)
                throws SQLException, JPubException {
        super(generateType, type, interfaceWriter, omitSchemaNames, oracleInterface, connWriter, options);
        m_map = typeMap;
        m_elementType = type.getComponentType();
        // The collection presents one field, its elements, so m_accs holds one ArrayAccessor.
        new ArrayAccessor(options).setAccessors(typeMap, getDeclaredFields(true), m_accs, 0,
                                                m_name, m_options);
        // The factory getter of the interface in force names the element class's factory, as
        // in SqlObjectWriter; OracleData takes the oracle.jdbc array and its runtime holder.
        if (m_oracleInterface.equals("CustomDatum"))
            m_factoryGetter = "getFactory";
        else if (m_oracleInterface.equals("OracleData"))
            m_factoryGetter = "getOracleDataFactory";
        else
            m_factoryGetter = "getORADataFactory";
        // OracleData pairs OracleDataMutableArray with oracle.jdbc.OracleArray. Every other
        // interface pairs MutableArray with oracle.sql.ARRAY, and getImports must import the same
        // pair.
        m_arrayClass = m_oracleInterface.equals("OracleData") ? "OracleDataMutableArray" : "MutableArray";
        m_datumClass = m_oracleInterface.equals("OracleData") ? "OracleArray" : "ARRAY";
    }

    public String getImports() {
        if (m_oracleInterface.equals("OracleData"))
            return super.getImports() +
               "import oracle.jdbc.OracleArray;\n" +
               "import oracle.jpub.runtime.OracleDataMutableArray;\n";
        else
            return super.getImports() +
               "import oracle.sql.ARRAY;\n" +
               "import oracle.jpub.runtime.MutableArray;\n";
    }

    String getStaticTypeStrings() {
        return super.getStaticTypeStrings() + "ARRAY;\n";
    }

    protected String getMembers() throws SQLException, JPubException {
        // _array is protected, so the factory's create can set it directly on the instance it
        // fills.
        return "\n protected " + m_arrayClass + " _array;\n\n" + getCustomDatumMembers();
    }

    /**
     * The Java type of the elements, as the accessors and the array constructor take them.
     */
    String getElementTypeName() {
        return m_map.writeTypeName(m_elementType);
    }

    /**
     * The MutableArray of the elements: their SQL typecode, the value, and the element class's
     * factory (null for predefined elements).
     */
    String newArray(String value) throws SQLException, JPubException {
        // Predefined elements need no factory. Other elements use the element class's factory
        // getter for the interface in force, e.g. "Elt.getORADataFactory()".
        String factory = m_elementType.isPrimitive() ? "null" :
            getElementTypeName() + "." + m_factoryGetter + "()";
        // E.g. for the value "a" and a predefined element: "new MutableArray(<element typecode>,
        // a, null)".
        return "new " + m_arrayClass + "(" + m_elementType.getJdbcTypecode() + ", " + value + ", " +
               factory + ")";
    }

    protected String getConstructors() throws SQLException, JPubException {
        return getCustomDatumConstructors();
    }

    protected String getUserConstructors() throws SQLException, JPubException {
        return getCustomDatumUserConstructors();
    }

    /**
     * The constructors, toDatum (toJDBCObject for OracleData) and the factory's create, which
     * fills a given instance, so that the user subclass can create its own. With -generatebean
     * the accessors' setArray only keeps the array, and toDatum stores it first.
     */
    protected String getCustomDatumConstructors() throws SQLException, JPubException {
        String className = getGenerateName();
        String eltType = getElementTypeName();
        // With -generatebean, a pending array is moved into _array first and then cleared. A
        // second toDatum therefore doesn't set it again.
        String toDatum = (m_options.getGenerateBean() ?
                          "    if (array!=null) { _setArray(array); array = null; }\n" : "") +
                         (m_oracleInterface.equals("OracleData") ?
            "    return _array.toJDBCObject(c, _SQL_NAME);\n" :
            "    return _array.toDatum(c, _SQL_NAME);\n");
        // The no-argument constructor passes null cast to the element array type, which selects
        // the array constructor. When both interfaces are generated, an extra toDatum with the
        // other signature shares the same body. The factory's create fills the instance it is
        // given, or a new one when that is null.
        return "\n /* constructors */\n" +
               " " + m_options.getJavaAccess() + className + "()\n" +
               " {\n" +
               "    this((" + eltType + "[]) null);\n" +
               " }\n\n" +
               " " + m_options.getJavaAccess() + className + "(" + eltType + "[] a)\n" +
               " {\n" +
               "    _array = " + newArray("a") + ";\n" +
               " }\n" +
               beginCustomDatum() +
               toDatum +
               " }\n" +
               ((m_bothOracleInterface || m_both8iOracleInterface) ?
                   ("\n" +
                    (m_bothOracleInterface ?
                     " /* CustomDatum interface */\n" +
                     " public Datum toDatum(oracle.jdbc.driver.OracleConnection c)" +
                     " throws SQLException\n" :
                     " /* ORAData interface */\n" +
                     " public Datum toDatum(java.sql.Connection c) throws SQLException\n") +
                    " {\n" +
                    toDatum +
                    "  }\n")
                   :
                   "") +
               beginCustomDatumFactory(className, false) +
               "if (o == null) o = new " + className + "();\n" +
               " o._array = " + newArray("(" + m_datumClass + ") d") + ";\n" +
               "    return o;\n" +
               "  }\n";
    }

    /**
     * The user subclass has its own factory, whose create makes instances of the subclass.
     */
    protected String getCustomDatumUserConstructors() throws SQLException, JPubException {
        String useName = m_name.getUseClass();
        // The OracleData create takes an Object; the others take a Datum.
        String type = m_oracleInterface.equals("OracleData") ? "Object" : "Datum";
        // The factory is a static instance of the user subclass itself. Its create passes a new
        // subclass instance to the inherited create, so the values it creates are of the subclass.
        return " private static final " + useName + " _" + useName + "Factory = new " + useName + "();\n" +
               " public static " + m_oracleInterface + "Factory " + m_factoryGetter + "()\n" +
               "   { return _" + useName + "Factory; }\n\n" +
               "   " + m_options.getJavaUserAccess() + useName + "() { super(); }\n" +
               "   " + m_options.getJavaUserAccess() + useName + "(" + getElementTypeName() +
               "[] a) { super(a); }\n" +
               " /* " + m_oracleInterface + " interface */\n" +
               " public " + m_oracleInterface + " create(" + type + " d, int sqlType) throws SQLException\n" +
               " { return create(new " + useName + "(), d, sqlType); }\n\n";
    }

    public String getAttributeDeclarations(boolean signatureOnly) {
        return "\n /* array accessor methods */" + super.getAttributeDeclarations(signatureOnly);
    }
}
