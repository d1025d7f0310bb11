/*
 * Generates Java source text, as string fragments, for a class that represents a database object
 * type or PL/SQL record, plus its user subclass. The constructor records which declared attributes
 * are NCHAR and has the Accessor fill the inherited m_accs array. It builds method declarations
 * through the MethodWriter when methods are generated, and picks the factory getter name from the
 * interface in use. The fragment methods then emit the _sqlType and _factory arrays, the static
 * _map that resolves SQL type names to factories, constructors, create and createExact, SQLData
 * readSQL/writeSQL, serialization hooks and toString. Several fragments are MessageFormat
 * patterns, so their literal braces are written quoted, as '{' and '}'.
 */
package oracle.j2ee.ws.db.publish;

import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;
import oracle.j2ee.ws.db.sqlrefl.viewcache.AllTypes;
import oracle.j2ee.ws.db.sqlrefl.viewcache.ViewCache;
import oracle.j2ee.ws.db.util.Util;

/**
 * SqlObjectWriter is the type writer base that implements features that are specific to object types, such
 * as the _map of subtype factories, getORADataFactory etc.
 * 
 */
public class SqlObjectWriter extends SqlTypeWriter {
    public SqlObjectWriter(String generateType, SqlType type, Map map, Accessor accessor, InterfaceWriter interfaceWriter,
                           MethodWriter methodWriter, boolean omitSchemaNames, String oracleInterface, boolean isSqlj,
                           SqlReflector reflector, ConnectionWriter connectionWriter, Options options) throws SQLException,
                                                                                                              JPubException {
        // The superclass must be set up first because m_type, m_name, m_options, m_oracleInterface
        // and m_accs, which are read below, are inherited fields.
        super(generateType, type, interfaceWriter, omitSchemaNames, oracleInterface, connectionWriter, options);

        m_reflector = reflector;
        m_map = map;
        // find out which attributes are declared as nchar
        Field[] atts = getDeclaredFields(true);
        // One flag per declared attribute, in getDeclaredFields order. setNChar later adds
        // m_inheritedFieldCount to turn that position into an index into the whole struct.
        m_isNChar = new boolean[atts.length];
        for (int i = 0; i < atts.length; i++) {
            m_isNChar[i] = atts[i].isNChar();
        }
        // set up accessor method names, etc
        accessor.setAccessors(map, atts, m_accs, getFields(true).length - atts.length, m_name, m_options);
        // The accessor was given the count of inherited attributes, which is all fields minus the
        // declared ones, so it can number its own attributes after them.
        m_accessor = accessor;

        // Methods are generated only for non-record types and only when a MethodWriter was passed.
        // This flag later decides connection handling in constructors, createExact and toDatum.
        m_genMethod = !type.isPlsqlRecord() && (methodWriter != null);
        // Subtypes inherit _struct, the connection management and the root's _map, so several
        // fragments omit them when this is set.
        m_hasSupertype = type.getSupertype() != null;

        // set up Java method signatures
        if (!m_genMethod) {
            // With no methods, the four declaration strings are empty rather than null, so
            // concatenating them into the class adds nothing.
            m_methodDeclarations = "";
            m_userMethodDeclarations = "";
            m_methodDeclarationsSig = "";
            m_userMethodDeclarationsSig = "";
        } else {
            Method[] methods = ((SqlType) m_type).getDeclaredMethods();
            // A one-element array used as an out parameter: each writer call returns the full
            // declarations and leaves the signature-only text in sig[0].
            String[] sig = { "" };
            m_methodDeclarations = methodWriter.methodDeclarations(m_name, methods, true, map, sig);
            m_methodDeclarationsSig = sig[0];
            // Cleared so the user-method call starts from an empty slot, just as the first call
            // did.
            sig[0] = "";
            m_userMethodDeclarations = methodWriter.userMethodDeclarations(m_name, methods, true, map, sig);
            m_userMethodDeclarationsSig = sig[0];
        }
        // CustomDatum maps to getFactory, OracleData to getOracleDataFactory, and any other
        // interface to getORADataFactory. The chosen name is used in every emitted _map.put, in
        // each _factory entry and in the public static factory accessor.
        if (m_oracleInterface.equals("CustomDatum"))
            m_factoryGetter = "getFactory";
        else if (m_oracleInterface.equals("OracleData"))
            m_factoryGetter = "getOracleDataFactory";
        else
            m_factoryGetter = "getORADataFactory";
    }

    /**
     * For a root type this yields an empty string. Otherwise it yields " extends " and the Java
     * name that the map gives the SQL supertype.
     */
    protected String getSupertypeDeclaration() throws JPubException, SQLException {
        SqlType supertype = ((SqlType) m_type).getSupertype();
        return (supertype == null) ? "" : " extends " + m_map.writeTypeName(supertype);
    }

    /**
     * With signatureOnly the base text is returned unchanged. Otherwise a _userSetterHelper method
     * is appended, but only when bean generation is on and at least one accessor supplies a
     * non-empty helper snippet.
     */
    public String getUserAttributeDeclarations(boolean signatureOnly) {
        if (signatureOnly)
            return super.getUserAttributeDeclarations(signatureOnly);
        // One slot per accessor plus a last slot for trailing blank lines. When bean generation is
        // off the loop body never runs, helperNotEmpty stays false and temp is never joined.
        String temp[] = new String[m_accs.length + 1];
        boolean helperNotEmpty = false;
        for (int i = 0; m_options.getGenerateBean() && i < m_accs.length; i++) {
            String userSetterHelper = m_accs[i].getUserSetterHelper();
            if (userSetterHelper != null && userSetterHelper.length() > 0) {
                helperNotEmpty = true;
                temp[i] = "\n" + userSetterHelper;
            } else
                temp[i] = "";
        }
        temp[m_accs.length] = "\n\n";
        // getAttributeDeclarations emits an empty _userSetterHelper, while this version carries
        // the accessors' helper snippets.
        return super.getUserAttributeDeclarations(signatureOnly) +
                        (helperNotEmpty && m_options.getGenerateBean() ? " void _userSetterHelper() throws java.sql.SQLException \n {\n" +
                                        Util.concat(temp) + "  }\n"
                         : "");
    }

    /**
     * Emits _map code only for types that can take part in inheritance, meaning non-final or
     * having a supertype. A root type gets a Hashtable, an _initialized flag and a synchronized
     * lazy init(). That init() puts its own factory and then every known subtype's factory. A
     * subtype instead gets a static block that puts its own factory into the inherited _map.
     */
    String getMapInit() throws SQLException, JPubException {
        Type supertype = ((SqlType) m_type).getSupertype();
        if (!Modifier.isFinal(((SqlType) m_type).getModifiers()) || supertype != null) {
            String result = "";
            if (supertype == null) {
                // The writer registered for this same type supplies the quoted SQL name and full
                // class name used as the root's own _map entry.
                SqlTypeWriter stwriter = (SqlTypeWriter) JavaPublisher.getTypeWriter((SqlType) m_type);
                result = "\n protected static java.util.Hashtable _map = new java.util.Hashtable();\n" +
                                " protected static boolean _initialized = false;\n" +
                                " protected static synchronized void init()\n { if (!_initialized)\n { _initialized=true;\n" +
                                " _map.put(" + stwriter.getQuotedSqlName() + "," + stwriter.getFullClassName() + "." + m_factoryGetter +
                                "());\n";
                // The subtype puts are placed inside the if (!_initialized) block, so in the
                // generated class they run once, on the first init() call.
                result += getSubtypePuts((SqlType) m_type);
                result += "  } }\n\n";
            } else
                result = " static\n  { _map.put(" + getQuotedSqlName() + ", _" + getGenerateName() + "Factory); }\n\n";
            return result;
        }
        return ""; // not needed
    }

    /**
     * Collects _map.put lines for the direct subtypes of sqlType from two sources. The first is
     * the user types reflected in this run, recursing so each child's own subtypes follow it. The
     * second is the ALL_TYPES rows whose owner and supertype name match sqlType, which are not
     * recursed. ht is local to each call, so it only knows the direct children emitted by this
     * call.
     */
    String getSubtypePuts(Type sqlType) throws SQLException, JPubException {
        String result = "";
        Hashtable ht = new Hashtable();

        Enumeration v = m_reflector.getUserTypes();
        while (v.hasMoreElements()) {
            Object t = v.nextElement();
            if (!(t instanceof SqlType))
                continue;
            SqlType st = (SqlType) t;
            Type stsupertype = st.getSupertype();
            SqlTypeWriter stwriter = (SqlTypeWriter) JavaPublisher.getTypeWriter(st);
            // This is a reference comparison, so it matches only when the reflector hands back the
            // very Type object that serves as the subtype's supertype.
            if (sqlType == stsupertype) {
                result += " _map.put(" + stwriter.getQuotedSqlName() + "," + stwriter.getFullClassName() + "." + m_factoryGetter +
                                "());\n" + getSubtypePuts(st);
                // The key is the quoted name exactly as getQuotedSqlName returns it. The ALL_TYPES
                // check below wraps names in double quotes to compare against it.
                ht.put(stwriter.getQuotedSqlName(), Boolean.TRUE);
            }
        }

        if (m_reflector != null) {
            String typeName = ((SqlName) sqlType.getNameObject()).getTypeName();
            String schemaName = ((SqlName) sqlType.getNameObject()).getSchemaName();
            ViewCache viewCache = m_reflector.getViewCache();
            // The query asks for rows with OWNER equal to sqlType's schema and SUPERTYPE_NAME
            // equal to its type name, that is, the direct subtypes known to the database.
            Iterator iter =
                viewCache.getRows("ALL_TYPES", new String[0], new String[] { "OWNER", "SUPERTYPE_NAME" }, new Object[] { schemaName,
                                                                                                                         typeName },
                                  new String[0]);

            // ALL_TYPES subtypes are registered with sqlType's own factory, not with a subtype
            // class, so values of those types are built through this class.
            SqlTypeWriter stwriter = (SqlTypeWriter) JavaPublisher.getTypeWriter(sqlType);
            while (iter.hasNext()) {
                AllTypes row = (AllTypes) iter.next();
                schemaName = row.owner;
                typeName = row.typeName;

                // fullName is OWNER.TYPE, or just TYPE when the owner is null or empty.
                String fullName = typeName;
                if (schemaName != null && !schemaName.equals(""))
                    fullName = schemaName + "." + typeName;

                // A row is skipped when either its qualified or its bare quoted form was already
                // put by the first loop. Example: owner S and type T are skipped if ht holds
                // "\"S.T\"" or "\"T\"".
                if ((ht.get("\"" + fullName + "\"") == null) && (ht.get("\"" + typeName + "\"") == null)) {
                    // With schema names omitted only the bare type name becomes the key, matching
                    // the name-only fallback lookup in the generated createFromFactory.
                    if (m_omitSchemaNames)
                        result +=
                            " _map.put(\"" + typeName + "\"," + stwriter.getFullClassName() + "." + m_factoryGetter + "());\n";
                    else
                        result +=
                            " _map.put(\"" + fullName + "\"," + stwriter.getFullClassName() + "." + m_factoryGetter + "());\n";
                }
            }
        }
        return result;
    }

    /**
     * A simpler map setup than getMapInit. The root declares _map eagerly, with no init() or
     * _initialized flag. Each non-final or derived type registers its own factory in a static
     * block, and subtypes are not enumerated here.
     */
    String get8iMapInit() throws SQLException, JPubException {
        Type supertype = ((SqlType) m_type).getSupertype();
        if (!Modifier.isFinal(((SqlType) m_type).getModifiers()) || supertype != null) {
            StringBuffer result = new StringBuffer(STRING_BUFFER_LEN);
            if (supertype == null)
                result.append("  static java.util.Hashtable _map = new java.util.Hashtable();\n\n");
            result.append(" static\n {\n    _map.put(");
            result.append(getQuotedSqlName());
            result.append(", _");
            result.append(getGenerateName());
            result.append("Factory);\n  }\n\n");
            return result.toString();
        }
        return ""; // not needed
    }

    /**
     * Joins, in order: _struct (declared only on root types, and transient when serializing),
     * _sqlType, a _factory array sized by getFields(false), its static initialiser, the base
     * members and the _map setup. The two branches differ only in the struct class. The base
     * members are always requested with true here.
     */
    String getCustomDatumMembers(boolean isSqlj) throws SQLException, JPubException {
        if (m_oracleInterface.equals("OracleData"))
            return (m_hasSupertype ? "" :
                    " " + (JavaPublisher.isSerializable() ? "transient " : "") + "protected OracleDataMutableStruct _struct;\n\n") +
                                    getSqlTypeInit() + " protected static " + m_oracleInterface + "Factory[] _factory = new " +
                                    m_oracleInterface + "Factory[" + getFields(false).length + "];\n" + getFactoryInit() +
                                    super.getCustomDatumMembers(true) + getMapInit();
        else
            return (m_hasSupertype ? "" : " " + (JavaPublisher.isSerializable() ? "transient " : "") +
                                            "protected MutableStruct _struct;\n\n") + getSqlTypeInit() + " protected static " +
                            m_oracleInterface + "Factory[] _factory = new " + m_oracleInterface + "Factory[" +
                            getFields(false).length + "];\n" + getFactoryInit() + super.getCustomDatumMembers(true) + getMapInit();
    }

    /**
     * Same pieces as getCustomDatumMembers with the MutableStruct class. Here _factory has package
     * access, blank lines separate the parts, and the base members are requested with m_genMethod.
     */
    String get8iCustomDatumMembers(boolean isSqlj) throws SQLException, JPubException {
        StringBuilder s = new StringBuilder();
        s.append((m_hasSupertype ? ""
                 : " " + (JavaPublisher.isSerializable() ? "transient " : "") + "protected MutableStruct _struct;\n\n"));
        s.append(getSqlTypeInit());
        s.append("\n");
        s.append(" static ");
        s.append(m_oracleInterface);
        s.append("Factory[] _factory = new ");
        s.append(m_oracleInterface);
        s.append("Factory[");
        s.append(getFields(false).length);
        s.append("];\n");
        s.append(getFactoryInit());
        s.append("\n");
        s.append(super.getCustomDatumMembers(m_genMethod));
        s.append(getMapInit());
        return s.toString();
    }

    /**
     * Declares a private m_<name> field for each declared attribute only; inherited attributes are
     * not repeated. Types that isTransient reports get the transient modifier.
     */
    String getSqlDataMembers() {
        Field[] atts = getDeclaredFields(true);
        // The capacity is only a size estimate; the buffer grows if needed.
        StringBuffer decl = new StringBuffer(TYPICAL_DECL_LEN * atts.length);
        for (int i = 0; i < atts.length; i++) {
            String javaType = m_map.writeTypeName((SqlType) atts[i].getType());
            decl.append("  private ");
            if (isTransient(javaType))
                decl.append("transient ");
            decl.append(javaType);
            decl.append(" m_");
            decl.append(m_map.getMemberName(atts[i].getName()));
            decl.append(";\n");
        }
        decl.append("\n");
        return decl.toString();
    }

    /**
     * Return the imports for this class.
     */
    public String getImports() {
        // Adds the struct class and its matching runtime mutable-struct import, then the style
        // map's import text when it has any.
        if (m_oracleInterface.equals("OracleData"))
            return super.getImports() + "import oracle.jdbc.OracleStruct;\n" + "import oracle.jpub.runtime.OracleDataMutableStruct;\n" +
                            (StyleMapFactory.getSubclassStyleMap().getImportText() == null ? "" :
                             StyleMapFactory.getSubclassStyleMap().getImportText());
        else
            return super.getImports() + "import oracle.sql.STRUCT;\n" + "import oracle.jpub.runtime.MutableStruct;\n" +
                            (StyleMapFactory.getSubclassStyleMap().getImportText() == null ? "" :
                             StyleMapFactory.getSubclassStyleMap().getImportText());
    }

    /**
     * Return the static static/constant declarations.
     */
    public String getStaticTypeStrings() {
        // The type constant follows the base text directly and is closed with ";". The Java struct
        // kind is tested before isStruct, so it wins when both hold, and PL/SQL records share the
        // STRUCT constant.
        String typename;
        if (((SqlType) m_type).isJavaStruct())
            typename = "JAVA_STRUCT";
        else if (((SqlType) m_type).isStruct() || ((SqlType) m_type).isPlsqlRecord())
            typename = "STRUCT";
        else if (((SqlType) m_type).isOpaque())
            typename = "OPAQUE";
        else
            typename = "<unsupported type: " + ((SqlType) m_type).toString() + ">";
        return super.getStaticTypeStrings() + typename + ";\n";
    }

    /**
     * Return the attribute declarations of this class.
     */
    public String getAttributeDeclarations(boolean signatureOnly) {
        // In bean mode a ";" closes the base text and an empty _userSetterHelper follows it.
        // Generated toDatum calls that helper, so the method must exist even when no accessor
        // needs it.
        return " /* accessor methods */" + super.getAttributeDeclarations(signatureOnly) +
                        ((!signatureOnly && m_options.getGenerateBean()) ? ";\n" + "  // Some setter action is delayed until toDatum() \n" +
                                        "  // where the connection is available \n" +
                                        "  void _userSetterHelper() throws java.sql.SQLException {} \n"
                         : "");
    }

    /**
     * Emits one JDBC typecode per field from getFields(false), comma separated and in order. For
     * example, two fields with codes a and b give "{ a,b }", and no fields give "{  }". Position i
     * here pairs with _factory[i], which getFactoryInit also builds by field position.
     */
    String getSqlTypeInit() throws SQLException, JPubException {
        Field[] atts = ((SqlType) m_type).getFields(false);
        StringBuffer decl = new StringBuffer(TYPICAL_DECL_LEN + TYPICAL_ATTR_NAME_LEN * atts.length);
        decl.append(" protected static int[] _sqlType =  { ");
        for (int i = 0; i < atts.length; i++) {
            decl.append(atts[i].getType().getJdbcTypecode());
            if (i + 1 < atts.length)
                decl.append(",");
        }
        decl.append(" };\n");
        return decl.toString();
    }

    /**
     * Same list as getSqlTypeInit, wrapped after every ELEMENTS_PER_LINE entries. With 12 codes,
     * the comma after index 9 is followed by a newline, so 10 codes sit on the first line and 2 on
     * the next.
     */
    String get8iSqlTypeInit() throws SQLException, JPubException {
        Field[] atts = ((SqlType) m_type).getFields(false);
        StringBuffer decl = new StringBuffer(TYPICAL_DECL_LEN + TYPICAL_ATTR_NAME_LEN * atts.length);
        decl.append(" static int[] _sqlType =\n  {\n    ");
        for (int i = 0; i < atts.length; i++) {
            decl.append(atts[i].getType().getJdbcTypecode());
            if (i + 1 < atts.length) {
                decl.append(',');
                decl.append((i % ELEMENTS_PER_LINE == (ELEMENTS_PER_LINE - 1)) ? "\n    " : " ");
            }
        }
        decl.append("\n  };\n");
        return decl.toString();
    }

    /**
     * Only non-primitive attribute types get a factory entry, so primitive positions stay null in
     * the generated array. If no entry is made, the whole static block is left out.
     */
    String getFactoryInit() throws SQLException {
        String decl = "";
        Field[] atts = getFields(false);
        for (int i = 0; i < atts.length; i++) {
            Type attType = atts[i].getType();
            if (!attType.isPrimitive())
                decl += " _factory[" + i + "] = " + m_map.writeTypeName(attType) + "." + m_factoryGetter + "();\n";
        }
        if (decl.length() > 0)
            decl = " static\n {\n" + decl + "  }\n";
        return decl;
    }

    /**
     * Connection management is emitted only on a root type that has methods, since subtypes
     * inherit the connection field and release().
     */
    protected String getMembers() throws SQLException, JPubException {
        return ((m_genMethod && !m_hasSupertype) ? "\n" + m_connectionWriter.getConnectionManagement(m_genMethod, false, false) : "\n") +
                        m_interfaceWriter.getMembersForInterface(this);
    }

    /**
     * Both constructor fragments are delegated to the interface writer, which calls back into this
     * object for its pieces.
     */
    protected String getConstructors() throws SQLException, JPubException {
        return m_interfaceWriter.getConstructorsForInterface(this);
    }

    protected String getUserConstructors() throws SQLException, JPubException {
        return m_interfaceWriter.getUserConstructorsForInterface(this);
    }

    /**
     * Only inheritance-capable types get these helpers. A final subtype's createExact forwards to
     * create(null, ...). A non-final type's createExact builds a fresh instance around d. Only the
     * root also gets createFromFactory, because it owns _map.
     */
    String getCreateAuxiliaries() throws SQLException, JPubException {
        boolean isFinal = Modifier.isFinal(((SqlType) m_type).getModifiers());
        StringBuffer s = new StringBuffer();
        if (!isFinal || ((SqlType) m_type).getSupertype() != null) {
            s.append("  protected " + m_oracleInterface + " createExact(Datum d, int sqlType) throws SQLException\n");
            if (isFinal)
                s.append("  { return create(null, d, sqlType); }\n");
            else {
                s.append("  {\n");
                // In 9i-compatible mode the constructor is passed false, so it skips building an
                // empty struct that the next line would replace anyway.
                s.append(" " + getGenerateName() + " o = new " + getGenerateName() + "(" +
                         (m_options.is9iCompatible() ? "false" : "") + ");\n");
                if (m_oracleInterface.equals("OracleData")) {
                    s.append("    //o._struct = new OracleDataMutableStruct((OracleStruct) d, _sqlType, _factory);\n");
                    s.append("    o._struct = ((" + getGenerateName() + ") d)._struct;\n");
                } else
                    s.append("    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);\n");
                // format is false because this text is plain code, not a MessageFormat pattern, so
                // its braces need no quoting.
                s.append(setNChar("o._struct", false));
                if (m_genMethod) {
                    // getJavaSqlConnection is used when the publisher reports it available,
                    // otherwise getConnection. The CustomDatum factory getter always forces
                    // getConnection.
                    String connGetter =
                        (JavaPublisher.hasGetJavaSqlConnection()) ? "getJavaSqlConnection" : "getConnection";
                    if (m_factoryGetter.equals("getFactory"))
                        connGetter = "getConnection";
                    s.append("    o." + m_connectionWriter.connectionField() + " = ((STRUCT) d)." + connGetter + "();\n");
                }
                s.append("    return o;\n");
                s.append("  }\n");
            }
            // Generated lookup: try the exact SQL name, then the part after the first dot, and
            // cache a hit under the full name. For "S.T" it tries "S.T", then "T", and on success
            // stores it under "S.T". A miss on both throws SQLException. The found factory's
            // createExact then builds the subclass instance.
            if (((SqlType) m_type).getSupertype() == null) {
                s.append(" protected " + m_oracleInterface +
                         " createFromFactory(String s, Datum d, int sqlType) throws SQLException\n");
                s.append("  {\n");
                s.append("    String sql = ((STRUCT) d).getSQLTypeName();\n");
                s.append("    init();\n");
                s.append("    " + getGenerateName() + " factory = (" + getGenerateName() + ")_map.get(sql);\n");
                s.append("    if (factory == null) {\n");
                s.append("       int p;\n");
                s.append("       if ((p=sql.indexOf(\".\")) >= 0) {\n");
                s.append("          factory = (");
                s.append(getGenerateName());
                s.append(")_map.get(sql.substring(p+1));\n");
                s.append("          if (factory!=null) _map.put(sql,factory); }\n");
                s.append("       if (factory == null) throw new SQLException\n");
                s.append("          (\"Unable to convert a \"+sql+\" to a \"+s+\" or a subclass of \"+s);\n");
                s.append("    }\n");
                s.append("    return factory.createExact(d,sqlType);\n");
                s.append("  }\n");
            }
            s.append("\n");
        }
        return s.toString();
    }

    /**
     * Returns text that starts in the middle of a create body and stops inside createExact after
     * "o = new X();", so the caller must supply the surrounding text. A final type with no
     * supertype only gets a line that creates o when it is null.
     */
    String get8iCreateExact() throws SQLException, JPubException {
        boolean isFinal = Modifier.isFinal(((SqlType) m_type).getModifiers());
        if (!isFinal || ((SqlType) m_type).getSupertype() != null) {
            StringBuffer s = new StringBuffer(STRING_BUFFER_LEN);
            String generateName = getGenerateName();
            if (isFinal) {
                // For a final subtype the appended tail below turns this into "return
                // _XFactory.createExact(d, sqlType);".
                s.append("return _");
                s.append(generateName);
                s.append("Factory");
            } else {
                // Non-final types resolve the factory by SQL name through _map, falling back to
                // the name after the first dot just as the generated createFromFactory does.
                s.append("    String sql = ((STRUCT) d).getSQLTypeName(); int p;\n");
                s.append("    ");
                s.append(generateName);
                s.append(" factory = (");
                s.append(generateName);
                s.append(")_map.get(sql);\n");
                s.append("    if (factory == null && (p=sql.indexOf(\".\"))>=0)\n");
                s.append("    { factory = (");
                s.append(generateName);
                s.append(")_map.get(sql.substring(p+1));\n");
                s.append("      if (factory!=null) _map.put(sql,factory); }\n");
                s.append("    if (factory == null)\n");
                s.append("    throw new SQLException(\n");
                s.append("      \"Unable to convert a \" + ((STRUCT) d).getSQLTypeName() +");
                s.append("\" to a ");
                s.append(generateName);
                s.append(" or a subclass of ");
                s.append(generateName);
                s.append("\");\n");
                s.append("    return factory");
            }
            // This shared tail ends the create body and opens createExact.
            s.append(".createExact(d, sqlType);\n }\n\n protected ");
            s.append(m_oracleInterface);
            s.append(" createExact(Datum d, int sqlType) ");
            s.append("throws SQLException\n");
            s.append("  {\n");
            s.append("    ");
            s.append(getGenerateName());
            s.append(" o = new ");
            s.append(getGenerateName());
            s.append("();\n");
            return s.toString();
        } else
            return "if (o == null) o = new " + getGenerateName() + "();\n";
    }

    /**
     * Formats a constructor pattern with {0} as the class name and {1} as the field count. It then
     * appends toDatum or toJDBCObject, an extra CustomDatum toDatum when both interfaces apply,
     * OracleData valueOf, the create body and the create helpers.
     */
    protected String getCustomDatumConstructors() throws SQLException, JPubException {

        Object[] args = { getGenerateName(), new Integer(getFields(false).length) };
        // MessageFormat turns the quoted '{' and '}' in the pattern into literal braces and fills
        // {0} and {1}.
        String decl = MessageFormat.format(m_genMethod ? customSqljConstructors() : customJavaConstructors(), args);
        // With methods, a call with a different connection first runs release() and then stores
        // the new one. In bean mode _userSetterHelper runs before conversion, because some setters
        // wait for the connection.
        decl +=
                        beginCustomDatum() + (!m_genMethod ? "" :
        		            " if (" + m_connectionWriter.connectionField() + "!=c) release();\n" + " " +
        		                    m_connectionWriter.connectionField() + " = c;\n") +
                        (m_options.getGenerateBean() ? " _userSetterHelper();\n" : "") +
                        (m_oracleInterface.equalsIgnoreCase("OracleData") ? "    return _struct.toJDBCObject(c, _SQL_NAME);\n" :
        		         "    return _struct.toDatum(c, _SQL_NAME);\n") + " }\n" + "\n" + (m_bothOracleInterface ?
                                                                                          " /* CustomDatum interface */\n" +
                                          " public Datum toDatum(oracle.jdbc.driver.OracleConnection c) throws SQLException\n" +
                                          " {\n" + (!m_genMethod ? "" :
                                          " if (" + m_connectionWriter.connectionField() + "!=c) release();\n" + " " +
                                           m_connectionWriter.connectionField() + " = c;\n") +
                                          (m_options.getGenerateBean() ? " _userSetterHelper();\n" : "") +
                                          (m_oracleInterface.equalsIgnoreCase("OracleData") ? "    return _struct.toJDBCObject(c, _SQL_NAME);\n" : "    return _struct.toDatum(c, _SQL_NAME);\n") +
                                              "  }\n" : "");

        // valueOf builds a throwaway instance, using the (false) constructor in 9i mode with
        // methods, and calls create(_var, d, -1) on it.
        decl +=
                        "OracleData".equals(m_oracleInterface) ?
                            (" /* OracleData interface */\n" + " public static " + m_oracleInterface + " valueOf(Object d) throws SQLException\n" +
                             " { \n" + "   " + getGenerateName() + " _var = new " + getGenerateName() +
                             ((m_genMethod && m_options.is9iCompatible()) ? "(false)" : "()") + ";\n" +
                             "   return _var.create(_var, d, -1); \n" + " } \n") :
                            "";
        // A final type allocates o itself when it is null. A non-final type with null o goes
        // through createFromFactory, so the subtype is chosen from the SQL name. For OracleData,
        // an OracleStruct is wrapped directly; anything else is cast to the generated class and
        // its _struct is wrapped.
        decl +=
                        beginCustomDatumFactory(getGenerateName(), m_genMethod) + (Modifier.isFinal(((SqlType) m_type).getModifiers()) ?
        		        "if (o == null) o = new " + getUseName() + "(" + (m_options.is9iCompatible() ? "false" : "") + ");\n" :
                            "if (o == null) return createFromFactory(\"" + getGenerateName() + "\", d, sqlType);\n") +
                        ("OracleData".equals(m_oracleInterface) ?
        		         " if (d instanceof OracleStruct) o._struct = new OracleDataMutableStruct((OracleStruct) d, _sqlType, _factory);\n" +
                                " else o._struct = new OracleDataMutableStruct(((" + getUseName() + ") d)._struct, " + " _sqlType, _factory);\n" :
         " o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);\n") + setNChar("o._struct", false);
        // Same getter choice as in getCreateAuxiliaries: getJavaSqlConnection when available, but
        // getConnection for the CustomDatum interface.
        if (m_genMethod) {
            String connGetter = JavaPublisher.hasGetJavaSqlConnection()
                ? "getJavaSqlConnection" : "getConnection";
            if (m_factoryGetter.equals("getFactory"))
                connGetter = "getConnection";
            decl += "    o." + m_connectionWriter.connectionField() + " = ((STRUCT) d)." + connGetter + "();\n";
        }
        decl += "    return o;\n" + "  }\n";

        // The create helpers come after the closed create method so they sit at class level.
        decl += getCreateAuxiliaries();

        return decl;
    }

    /**
     * Emits the user class: a single factory instance and its static getter named by
     * m_factoryGetter, the no-arg and optional connection constructors, the field constructor, and
     * create or createExact.
     */
    protected String getCustomDatumUserConstructors() throws SQLException, JPubException {
        String useName = ((SqlName) m_name).getUseClass();

        String decl =
            " private static final " + useName + " _" + useName + "Factory = new " + useName +
                    ((m_genMethod && m_options.is9iCompatible()) ? "(false)" : "()") + ";\n";
        decl += " public static " + m_oracleInterface + "Factory " + m_factoryGetter + "()\n";
        decl += "   { return _" + useName + "Factory; }\n\n";

        decl += "   " + m_options.getJavaUserAccess() + useName + "() { super(); }\n";

        if (m_genMethod) {
            decl += "   " + m_options.getJavaUserAccess() + useName +
                            "(Connection conn) throws SQLException { super(conn); } \n";
            if (m_options.is9iCompatible())
                decl += "   protected " + useName + "(boolean init) { super(init); }\n\n";
        }

        // The field constructor is left out whenever getFieldArgs(true) is empty. That happens
        // with more than 200 fields, in 9i mode with a single boolean field, or when every field
        // is skipped as IN_ERROR.
        decl +=
                        (getFieldArgs(true).equals("") ? "" :
         " " + m_options.getJavaUserAccess() + useName + "(" + getFieldArgs(true) + ") throws SQLException\n" + " {\n" + getFieldStmts(true) +
                                        "  }\n");

        // Inheritance-capable types get a protected createExact, which the base class's factory
        // dispatch calls. Others get a public create.
        boolean inherits =
            !Modifier.isFinal(((SqlType) m_type).getModifiers()) || ((SqlType) m_type).getSupertype() != null;
        if ("OracleData".equals(m_oracleInterface)) {
            decl +=
                            " /* " + m_oracleInterface + " interface */\n" +
                            (inherits ? "   protected " + m_oracleInterface + " createExact(Object d, int sqlType) throws SQLException\n" :
                             " public " + m_oracleInterface + " create(Object d, int sqlType) throws SQLException\n") +
                            " { return create(new " + useName + ((m_genMethod && m_options.is9iCompatible()) ? "(false)" : "()") +
                            ", d, sqlType); }\n\n" + " public static " + m_oracleInterface +
                            " valueOf(Object d) throws SQLException\n" + " { \n" + "   " + useName + " _var = new " + useName +
                            ((m_genMethod && m_options.is9iCompatible()) ? "(false)" : "()") + ";\n" +
                            "   return _var.create(_var, d, -1); \n" + " } \n";

        } else {
            decl +=
                            " /* " + m_oracleInterface + " interface */\n" +
                            (inherits ? "   protected " + m_oracleInterface + " createExact(Datum d, int sqlType) throws SQLException\n" :
                             " public " + m_oracleInterface + " create(Datum d, int sqlType) throws SQLException\n") +
                            " { return create(new " + useName + ((m_genMethod && m_options.is9iCompatible()) ? "(false)" : "()") +
                            ", d, sqlType); }\n\n";
        }
        return decl;
    }

    /**
     * Only a no-arg constructor is emitted; it calls super() and sets no connection.
     */
    String getSqlDataUserConstructors() {
        /* no-arg constructor doesn't set connection */

        String useName = ((SqlName) m_name).getUseClass(((SqlName) m_name).getUsePackage());

        return "   " + m_options.getJavaUserAccess() + useName + "() { super(); }\n\n";
    }

    /**
     * Indexed by the Java typecode that m_map.getJavaTypecode returns. Each entry is the suffix
     * after read or write in the stream method name, for example "BigDecimal" giving
     * stream.readBigDecimal(). The table covers codes 0 to 37 only.
     */
    static final String[] METHOD_NAMES = { "<unsupported type>", "Bytes", "Double", "Float", "Int", "Short", "Boolean",
                    "Object", "Object", "Object", "Object", "Object", "Object", "Object", "Object", "Object", "Object",
                    "Object", "Object", "Object", "Object", "Object", "Object", "Object", "Double", "Float", "Int", "Short",
                    "String", "BigDecimal", "Array", "Blob", "Clob", "Ref", "ResultSet", "Object", "Date", "Timestamp" };

    /**
     * Builds SQLData code. The constructor pattern is chosen by methods and supertype. readSQL and
     * writeSQL visit a subtype's super first and then each own attribute in order, so the stream
     * order stays in step with the supertype's.
     */
    String getSqlDataConstructors() {
        Field[] atts = getDeclaredFields(true);
        Object[] args = { getGenerateName(), new Integer(atts.length) };

        String decl =
            MessageFormat.format(m_genMethod ? (m_hasSupertype ? sqlSqljSubtypeConstructors() : sqlSqljConstructors()) : sqlJavaConstructors(),
                                 args);

        StringBuffer readCalls = new StringBuffer(TYPICAL_DECL_LEN * atts.length);
        StringBuffer writeCalls = new StringBuffer(TYPICAL_DECL_LEN * atts.length);

        // Supertype attributes come first in the stream, so super.readSQL and super.writeSQL must
        // run before this type's own attributes.
        if (m_hasSupertype) {
            readCalls.append("      super.readSQL(stream, type);\n");
            writeCalls.append("      super.writeSQL(stream);\n");
        }

        // The loop is bounded by m_accs but indexes atts, so it relies on one accessor per
        // declared attribute.
        for (int i = 0; i < m_accs.length; i++) {
            String attName = m_map.getMemberNameAsSuffix(atts[i].getName());
            SqlType attType = (SqlType) atts[i].getType();

            int javaTypeCode = m_map.getJavaTypecode(attType.getJdbcTypecode());

            // nullable numeric wrappers are read and written through their primitive forms
            if ((javaTypeCode == 24) || (javaTypeCode == 25) || (javaTypeCode == 26) ||
                (javaTypeCode == 27)) {
                // For code 26 this emits "setX(new Integer(stream.readInt())); if
                // (stream.wasNull()) setX(null);". The write side is "if (getX() == null)
                // stream.writeBigDecimal(null); else stream.writeInt(getX().intValue());". A null
                // wrapper is written as writeBigDecimal(null).
                String readTail = null, writeMethod = null, writeTail = null;
                switch (javaTypeCode) {
                case 24:
                    readTail = "(new Double(stream.readDouble()));\n      if (stream.wasNull()) set";
                    writeMethod = "Double(get";
                    writeTail = "().doubleValue());\n";
                    break;
                case 25:
                    readTail = "(new Float(stream.readFloat()));\n      if (stream.wasNull()) set";
                    writeMethod = "Float(get";
                    writeTail = "().floatValue());\n";
                    break;
                case 26:
                    readTail = "(new Integer(stream.readInt()));\n      if (stream.wasNull()) set";
                    writeMethod = "Int(get";
                    writeTail = "().intValue());\n";
                    break;
                case 27:
                    readTail = "(new Short(stream.readShort()));\n      if (stream.wasNull()) set";
                    writeMethod = "Short(get";
                    writeTail = "().shortValue());\n";
                    break;
                } // switch
                readCalls.append("      set");
                readCalls.append(attName);
                readCalls.append(readTail);
                readCalls.append(attName);
                readCalls.append("(null);\n");
                writeCalls.append("      if (get");
                writeCalls.append(attName);
                writeCalls.append("() == null)\n stream.writeBigDecimal(null);\n else\n        stream.write");
                writeCalls.append(writeMethod);
                writeCalls.append(attName);
                writeCalls.append(writeTail);
            } else {
                readCalls.append("      set");
                readCalls.append(attName);
                // Typecodes 7 to 22 go through the Oracle-specific stream casts. Those codes and
                // code 35 read an Object, which is cast to the attribute's Java type.
                if ((javaTypeCode >= 7 && javaTypeCode <= 22) || javaTypeCode == 35)
                    readCalls.append("((" + m_map.writeTypeName(attType) + ") ");
                else
                    readCalls.append("(");

                // For example, code 10 emits "setX((T)
                // ((oracle.sql.OracleJdbc2SQLInput)stream).readOracleObject());" and writes
                // through OracleSQLOutput.writeOracleObject(getX()).
                readCalls.append((javaTypeCode >= 7 && javaTypeCode <= 22) ?
                                 "((oracle.sql.OracleJdbc2SQLInput)stream).readOracle" : "stream.read");
                readCalls.append(METHOD_NAMES[javaTypeCode]);
                readCalls.append("());\n");

                writeCalls.append((javaTypeCode >= 7 && javaTypeCode <= 22) ?
                                  "      ((oracle.sql.OracleSQLOutput)stream).writeOracle" : "      stream.write");
                writeCalls.append(METHOD_NAMES[javaTypeCode]);
                writeCalls.append("(get");
                writeCalls.append(attName);
                writeCalls.append("());\n");
            }
        }

        // The fixed fragments frame the two bodies: readSQL, then writeSQL, then getSQLTypeName
        // returning _SQL_NAME.
        return decl + beginReadSQL + readCalls + endReadOrWriteSQL + beginWriteSQL + writeCalls + endReadOrWriteSQL +
                        getSQLTypeName;
    }

    /**
     * The non-user form: the parameter types are the mapped Java types, with no style map
     * substitution.
     */
    private String getFieldArgs() {
        return getFieldArgs(false);
    }

    /**
     * Builds "Type name, Type name" over getFields(true). More than 200 fields yields an empty
     * string, so no field constructor is emitted. In 9i mode a single boolean field also yields
     * empty, since that signature would match the (boolean init) constructor.
     */
    private String getFieldArgs(boolean forUser) {
        Field[] atts = getFields(true);
        String args = "";
        if (atts.length > 200) // does not generate constructor if too many attrs
            return args;
        for (int i = 0; i < atts.length; i++) {
            String attName = m_map.getMemberName(atts[i].getName());
            SqlType attType = (SqlType) atts[i].getType();
            String setType = m_map.writeTypeName(attType);
            if (m_options.is9iCompatible() && atts.length == 1 && setType.equals("boolean"))
                return "";
            // Fields whose type has an IN_ERROR style property get no parameter. getFieldStmts
            // skips the same fields, so parameters and assignments stay paired.
            String inError =
                StyleMapFactory.getSubclassStyleMap().findProp(setType, "IN_ERROR", null, null, null, null, null, false);
            if (inError == null) {
                // In the user form with a rename prefix, the style map's IN target type replaces
                // the parameter type. getFieldStmts converts it back before calling the setter.
                if (forUser && !(((SqlName) m_name).renameJavaMethodPrefix().equals(""))) {
                    StyleMapEntry smEntry =
                        StyleMapFactory.getSubclassStyleMap().getEntry(m_map.writeTypeName(attType), "IN");
                    if (smEntry != null)
                        setType = smEntry.getTargetType(attType);
                }
                // The separator goes ahead of every entry but the first emitted, so a first
                // attribute skipped as IN_ERROR leaves none.
                if (!args.equals(""))
                    args += ", ";
                args += setType + " " + attName;
            }
        }
        return args;
    }

    private String getFieldStmts() {
        return getFieldStmts(false);
    }

    /**
     * Emits one setter call per field not marked IN_ERROR, prefixed by the rename prefix and
     * passing the parameter named like the field.
     */
    private String getFieldStmts(boolean forUser) {
        Field[] atts = getFields(true);
        String assignStmts = "";
        for (int i = 0; i < atts.length; i++) {
            String attName = m_map.getMemberName(atts[i].getName());
            SqlType attType = (SqlType) atts[i].getType();
            String setType = m_map.writeTypeName(attType);
            String inError =
                StyleMapFactory.getSubclassStyleMap().findProp(setType, "IN_ERROR", null, null, null, null, null, false);
            if (inError == null) {
                String setStmt =
                    " " + ((SqlName) m_name).renameJavaMethodPrefix() + "set" +
                                    m_map.getMemberNameAsSuffix(atts[i].getName()) + "(" + attName + ");\n";
                if (forUser && !(((SqlName) m_name).renameJavaMethodPrefix().equals(""))) {
                    StyleMapEntry smEntry =
                        StyleMapFactory.getSubclassStyleMap().getEntry(m_map.writeTypeName(attType), "IN");
                    if (smEntry != null) {
                        setType = smEntry.getTargetType(attType);
                        // A temporary __jPt_<i> of the mapped type is declared, the style map
                        // conversion fills it from the parameter, and the setter receives the
                        // temporary. Using i keeps the temporary names unique.
                        setStmt =
                            " " + m_map.writeTypeName(attType) + " __jPt_" + i + ";\n" +
                            StyleMapFactory.getSubclassStyleMap().findProp(m_map.writeTypeName(attType), "IN", "__jPt_" + i,
                                                                           attName, null, m_map.writeTypeName(attType), setType,
                                                                           false) + " " +
                                            ((SqlName) m_name).renameJavaMethodPrefix() + "set" +
                                            m_map.getMemberNameAsSuffix(atts[i].getName()) + "(__jPt_" + i + ");\n";
                    }
                }
                assignStmts += setStmt;
            }
        }
        return assignStmts;
    }

    /**
     * A MessageFormat pattern with {0} as the class name and {1} as the field count. In 9i mode
     * there is a protected (boolean init) constructor and the others call this(true); otherwise an
     * _init_struct helper plays that role. The Connection constructor also stores c. The field
     * constructor is emitted only when getFieldArgs is non-empty.
     */
    String customSqljConstructors() {
        String first = null, thisTrue = null;
        if (m_options.is9iCompatible()) {
            first =
                " /* constructors */\n" + " protected {0}(boolean init)\n" +
                                " '{' if (init) _struct = new MutableStruct(new Object[{1}], _sqlType, _factory); " +
                                setNChar("_struct", true) + "'}'\n";
            thisTrue = "this(true)";
        } else {
            first =
                " /* constructors */\n" + " protected void _init_struct(boolean init)\n" +
                                " '{' if (init) _struct = new MutableStruct(new Object[{1}], _sqlType, _factory); " +
                                setNChar("_struct", true) + "'}'\n";
            thisTrue = "_init_struct(true)";
        }

        return first +
                        " " + m_options.getJavaAccess() + "{0}()\n" + " '{' " + thisTrue + "; " + " '}'\n" +
                        " " + m_options.getJavaAccess() + "{0}(Connection c) /*throws SQLException*/\n" + " '{' " + thisTrue + "; " +
                        m_connectionWriter.connectionField() + " = c; '}'\n" +
                        (getFieldArgs().equals("") ? "" :
         " " + m_options.getJavaAccess() + "{0}(" + getFieldArgs() + ") throws SQLException\n" +
                                        " '{'\n" +
         " " + thisTrue + ";\n" + getFieldStmts() + "  '}'\n");
    }

    /**
     * Like customSqljConstructors but without a Connection constructor. Outside 9i mode the struct
     * class follows the interface.
     */
    String customJavaConstructors() {
        String thisTrue = null, first = null;
        if (m_options.is9iCompatible()) {
            first =
                " /* constructor */\n" + " protected {0}(boolean init)\n" +
                                " '{' if(init) _struct = new MutableStruct(new Object[{1}], _sqlType, _factory); " +
                                setNChar("_struct", true) + "'}'\n";
            thisTrue = "this(true)";
        } else {
            if (m_oracleInterface.equalsIgnoreCase("OracleData")) {
                first =
                    " /* constructors */\n" + " protected void _init_struct(boolean init)\n" +
                                    " '{' if (init) _struct = new OracleDataMutableStruct(new Object[{1}], _sqlType, _factory);" +
                                    setNChar("_struct", true) + " '}'\n";
                thisTrue = "_init_struct(true)";
            } else {
                first =
                    " /* constructors */\n" + " protected void _init_struct(boolean init)\n" +
                                    " '{' if (init) _struct = new MutableStruct(new Object[{1}], _sqlType, _factory);" +
                                    setNChar("_struct", true) + " '}'\n";
                thisTrue = "_init_struct(true)";
            }
        }
        return first +
                        " " + m_options.getJavaAccess() + "{0}()\n" + " '{' " + thisTrue + "; '}'\n" +
                        (getFieldArgs().equals("") ? "" :
         " " + m_options.getJavaAccess() + "{0}(" + getFieldArgs() + ") throws SQLException\n" +
                                        " '{' " +
         thisTrue + ";\n" + getFieldStmts() + "  '}'\n");
    }

    /**
     * Each constructor builds the MutableStruct and sets NCHAR flags directly, with no init
     * helper.
     */
    String custom8iJavaConstructors() {
        return " /* constructor */\n" + " " + m_options.getJavaAccess() + "{0}()\n" + " '{'\n" +
                        " _struct = new MutableStruct(new Object[{1}], _sqlType, _factory);\n" + setNChar("_struct", true) + " '}'\n" +
                        (getFieldArgs().equals("") ? "" :
         " " + m_options.getJavaAccess() + "{0}(" + getFieldArgs() + ") throws SQLException\n" +
                                        " '{'\n" +
         " _struct = new MutableStruct(new Object[{1}], _sqlType, _factory);\n" +
                                        setNChar("_struct", true) + getFieldStmts() + "  '}'\n");
    }

    /**
     * SQLData classes with methods keep attributes in m_ fields, so the constructors build no
     * struct; the Connection form only stores c.
     */
    String sqlSqljConstructors() {
        return " /* constructors */\n" + " " + m_options.getJavaAccess() + "{0}()\n" + " '{' " + " '}'\n" + " " +
                        m_options.getJavaAccess() + "{0}(Connection c) /*throws SQLException*/\n" + " '{' " +
                        m_connectionWriter.connectionField() + " = c;" + " '}'\n\n" +
                        (getFieldArgs().equals("") ? "" :
         " " + m_options.getJavaAccess() + "{0}(" + getFieldArgs() + ") throws SQLException\n" +
                                        " '{'\n" + getFieldStmts() + "  '}'\n");
    }

    /**
     * A subtype just forwards to the superclass constructors and gets no field constructor here.
     */
    String sqlSqljSubtypeConstructors() {
        return " /* constructors */\n" + " " + m_options.getJavaUserAccess() + "{0}() /*throws SQLException*/\n" + " '{' super(); '}'\n" +
                        " " + m_options.getJavaUserAccess() + "{0}(Connection c) /*throws SQLException*/\n" + "  '{' super(c); '}'\n\n";
    }

    /**
     * A plain SQLData class gets an empty no-arg constructor and, when getFieldArgs allows, a
     * field constructor made of setter calls.
     */
    String sqlJavaConstructors() {
        return " /* constructor */\n" + " " + m_options.getJavaAccess() + "{0}()\n" + " '{'\n" + " '}'\n\n" +
                        (getFieldArgs().equals("") ? "" :
         " " + m_options.getJavaAccess() + "{0}(" + getFieldArgs() + ") throws SQLException\n" +
                                        " '{'\n" + getFieldStmts() + "  '}'\n");
    }

    /**
     * Fixed fragments joined by getSqlDataConstructors around the generated read and write calls.
     */
    String beginReadSQL = " public void readSQL(SQLInput stream, String type)\n throws SQLException\n  {\n";

    String endReadOrWriteSQL = "  }\n\n";

    String beginWriteSQL = " public void writeSQL(SQLOutput stream)\n throws SQLException\n  {\n";

    String getSQLTypeName = " public String getSQLTypeName() throws SQLException\n {\n return _SQL_NAME;\n  }\n\n";

    /**
     * Sizes used only to presize buffers. ELEMENTS_PER_LINE also sets the wrapping in
     * get8iSqlTypeInit.
     */
    private static final int TYPICAL_ATTR_NAME_LEN = 7, // typical attribute name length for storage allocation
                    TYPICAL_DECL_LEN = 40, // length of _sqlType declaration for storage allocation
                    STRING_BUFFER_LEN = 200, // length of StringBuffer for an object
                    ELEMENTS_PER_LINE = 10; // num of elements to print per line

    protected boolean m_genMethod;
    protected boolean m_hasSupertype;
    protected Map m_map;
    protected String m_factoryGetter;
    /**
     * Supplies the reflected user types and the view cache that getSubtypePuts searches for
     * subtypes.
     */
    protected SqlReflector m_reflector;
    protected Accessor m_accessor;

    /**
     * Stays null only before the constructor fills it; setNChar checks for null anyway.
     */
    private boolean[] m_isNChar;

    /**
     * Return the serialization/deserialization definitions of Serializable.
     */
    public String getAttributeSerialization() {
        // Returns nothing unless the publisher serializes. With JDBC usertypes, m_ fields of
        // oracle.sql types are transient, so writeObject writes a serializable form and readObject
        // rebuilds it, both in the same attribute order. Otherwise the _struct is rebuilt from
        // accessor snippets.
        if (JavaPublisher.isSerializable()) {
            if (m_options.isJdbcUsertypes()) {
                String res =
                    " /* Serialization interface */\n" + " public void restoreConnection(java.sql.Connection conn) throws SQLException\n" +
                                    "  { }\n";

                Field[] atts = getDeclaredFields(true);
                boolean hasTransient = false;

                for (int i = 0; i < atts.length; i++) {
                    if (isTransient(m_map.writeTypeName(atts[i].getType()))) {
                        hasTransient = true;
                        break;
                    }
                }

                // With no transient fields, default serialization already covers every m_ field,
                // so only restoreConnection is emitted.
                if (!hasTransient)
                    return res;
                else {
                    res += " private void writeObject(java.io.ObjectOutputStream oos)\n" +

                                    " throws java.io.IOException, SQLException\n" +

                                    "  { oos.defaultWriteObject();\n";

                    for (int i = 0; i < atts.length; i++) {
                        String javaName = m_map.getMemberName(atts[i].getName());

                        String javaType = m_map.writeTypeName(atts[i].getType());

                        if (javaType.equals("oracle.sql.NUMBER") || javaType.equals("oracle.sql.DATE") ||
                            javaType.equals("oracle.sql.ROWID") || javaType.equals("oracle.sql.RAW") ||
                            javaType.equals("oracle.sql.CHAR") || javaType.equals("oracle.sql.NCHAR")) {
                            // RAW is written via toJdbc(), CHAR and NCHAR via toString(), and
                            // NUMBER, DATE and ROWID via toBytes(). Nothing is emitted for STRUCT,
                            // ARRAY, OPAQUE or JAVA_STRUCT.
                            String writer = "toBytes";

                            if (javaType.equals("oracle.sql.RAW"))
                                writer = "toJdbc";
                            else if (javaType.equals("oracle.sql.CHAR") || javaType.equals("oracle.sql.NCHAR"))
                                writer = "toString";

                            res += "   oos.writeObject(m_" + javaName + "." + writer + "());\n";
                        } else if (javaType.equals("oracle.sql.STRUCT") || javaType.equals("oracle.sql.ARRAY") ||
                                   javaType.equals("oracle.sql.OPAQUE") || javaType.equals("oracle.sql.JAVA_STRUCT")) { }
                    }

                    res += " }\n" +
                                    " private void readObject(java.io.ObjectInputStream ois)\n" +

                                    " throws java.io.IOException, ClassNotFoundException, java.sql.SQLException\n" +

                                    "  { ois.defaultReadObject();\n";

                    for (int i = 0; i < atts.length; i++) {
                        String javaName = m_map.getMemberName(atts[i].getName());

                        String javaType = m_map.writeTypeName(atts[i].getType());

                        if (javaType.equals("oracle.sql.NUMBER") || javaType.equals("oracle.sql.DATE") ||
                            javaType.equals("oracle.sql.ROWID") || javaType.equals("oracle.sql.RAW") ||
                            javaType.equals("oracle.sql.CHAR") || javaType.equals("oracle.sql.NCHAR")) {
                            // Mirrors the write side: a byte[] is passed to the type's
                            // constructor, while CHAR and NCHAR are rebuilt from a String with
                            // oracle.sql.CHAR.DEFAULT_CHARSET.
                            String sertype = "byte[]";

                            String parms = "";

                            if (javaType.equals("oracle.sql.CHAR") || javaType.equals("oracle.sql.NCHAR")) {
                                sertype = "String";

                                parms = ",oracle.sql.CHAR.DEFAULT_CHARSET";
                            }

                            res +=
                                            "   m_" + javaName + " = new " + javaType + "((" + sertype + ") ois.readObject()" + parms +
                                            ");\n";
                        } else if (javaType.equals("oracle.sql.STRUCT") || javaType.equals("oracle.sql.ARRAY") ||
                                   javaType.equals("oracle.sql.OPAQUE") || javaType.equals("oracle.sql.JAVA_STRUCT")) { }
                    }

                    res += "  }\n\n";

                    return res;
                }
            } else {
                // A subtype's restoreConnection first calls super, then each accessor's non-empty
                // connect snippet.
                String res =
                    " /* Serialization interface */\n" + " public void restoreConnection(Connection conn) throws SQLException\n" +
                                    "  { " + (m_hasSupertype ? "super.restoreConnection(conn);\n    " : "");
                for (int i = 0; i < m_accs.length; i++) {
                    String decl = m_accs[i].getConnectDecl();
                    if ((decl != null) && !decl.equals(""))
                        res += decl + "\n";
                }
                res += "  }\n" +
                                " private void writeObject(java.io.ObjectOutputStream oos)\n" +

                                " throws java.io.IOException, SQLException\n" +

                                "  { oos.defaultWriteObject();\n";
                for (int i = 0; i < m_accs.length; i++)
                    res += m_accs[i].getWriteDecl() + "\n";
                res += " }\n" +
                                " private void readObject(java.io.ObjectInputStream ois)\n" +

                                " throws java.io.IOException, ClassNotFoundException, java.sql.SQLException\n" +

                                "  { ois.defaultReadObject();\n";

                // With no accessors, readObject does only defaultReadObject and leaves _struct as
                // deserialized.
                if (m_accs.length > 0)
                {
                    // The first and last accessor indexes bound the slots this class owns.
                    // Example: indexes 3 to 5 give an array of 6; the accessors fill 3 to 5 and
                    // arraycopy copies 0 to 2 from the current struct. This relies on m_accs being
                    // ordered by index.
                    int first = m_accs[0].getIndex();
                    int last = m_accs[m_accs.length - 1].getIndex();
                    res += "    Object[] o = new Object[" + (last + 1) + "];\n";
                    for (int i = 0; i < m_accs.length; i++)
                        res += m_accs[i].getReadDecl() + "\n"; // for all unchanged (not read) fields, the referenced
                                                               // o[idx] elements must already be proper values
                    if (first > 0)
                        res += "    System.arraycopy(_struct.getAttributes(),0,o,0," + first + ");\n";
                    // A new struct is created, so the NCHAR flags must be applied to it again.
                    if (m_oracleInterface.equalsIgnoreCase("OracleData")) {
                        res +=
                            " _struct = new OracleDataMutableStruct(o, _sqlType, _factory);\n" +
                                            setNChar("_struct", false);
                    } else {
                        res += " _struct = new MutableStruct(o, _sqlType, _factory);\n" + setNChar("_struct", false);
                    }
                }
                res += "  }\n\n";

                return res;
            }
        } else
            return "";
    }

    /**
     * Always false when not serializing. Otherwise true for the listed oracle.sql, oracle.jdbc and
     * java.sql value, LOB and struct types. Both the field declarations and
     * getAttributeSerialization use it.
     */
    public static boolean isTransient(String javaType) {
        return JavaPublisher.isSerializable() &&
                       (javaType.equals("oracle.sql.NUMBER") || javaType.equals("oracle.sql.DATE") ||
                        javaType.equals("oracle.sql.ROWID") || javaType.equals("oracle.sql.RAW") ||
                        javaType.equals("oracle.sql.CHAR") || javaType.equals("oracle.sql.NCHAR") ||
                        javaType.equals("oracle.sql.STRUCT") || javaType.equals("oracle.sql.ARRAY") ||
                        javaType.equals("oracle.sql.OPAQUE") || javaType.equals("oracle.sql.JAVA_STRUCT") ||
                        javaType.equals("oracle.sql.BLOB") || javaType.equals("oracle.sql.CLOB") ||
                        javaType.equals("oracle.sql.BFILE") || javaType.equals("oracle.jdbc.OracleBfile") ||
                        javaType.equals("oracle.jdbc.OracleBlob") || javaType.equals("oracle.jdbc.OracleClob") ||
                        javaType.equals("oracle.jdbc.OracleArray") || javaType.equals("oracle.jdbc.OracleOpaque") ||
                        javaType.equals("oracle.jdbc.OracleStruct") || javaType.equals("java.sql.Struct") ||
                        javaType.equals("java.sql.Blob") || javaType.equals("java.sql.Clob"));
    }

    /**
     * When enabled, emits a toString that prints the quoted SQL name, then "(", each field's
     * getter value separated by commas, and ")". In bean mode the getters are the _get forms. Any
     * exception while building the text returns e.toString().
     */
    public String getAttributeToString() {
        if (JavaPublisher.hasToString()) {
            SqlTypeWriter stwriter = (SqlTypeWriter) JavaPublisher.getTypeWriter(m_type);
            String res = " public String toString()\n  { try {\n     return " + stwriter.getQuotedSqlName() + " + \"(\" +\n";

            Field[] atts = new Field[0];

            // If the field lookup throws, atts stays empty and the generated toString prints only
            // the name and "()".
            try {
                atts = ((SqlType) m_type).getFields(true);
            } catch (Exception exn) { }

            for (int i = 0; i < atts.length; i++) {
                String javaType = m_map.writeTypeName((SqlType) atts[i].getType());

                String javaName = m_map.getMemberNameAsSuffix(atts[i].getName());

                String getJavaName = (m_options.getGenerateBean() ? "_" : "") + "get" + javaName;

                // NUMBER, DATE, ROWID and RAW print through stringValue(). String, CHAR and NCHAR
                // print in single quotes. Either way a null prints as null, and other types are
                // concatenated directly, so "x" and null give ('x',null).
                if (javaType.equals("oracle.sql.NUMBER") || javaType.equals("oracle.sql.DATE") ||
                    javaType.equals("oracle.sql.ROWID") || javaType.equals("oracle.sql.RAW"))
                    res += "       ((" + getJavaName + "()==null)?\"null\": " + getJavaName + "().stringValue())";
                else if (javaType.equals("String") || javaType.equals("oracle.sql.CHAR") || // add single quote
                         javaType.equals("oracle.sql.NCHAR"))
                    res +=
                                    "       ((" + getJavaName + "()==null)?\"null\": \"'\" + " + getJavaName + "()+\"'\" )";
                else
                    res += "       " + getJavaName + "()";

                if (i < atts.length - 1)
                    res += " + \",\"";
                res += " +\n";
            }

            res += "     \")\";\n" + " } catch (Exception e) { return e.toString(); }\n" + "  }\n" + "\n";
            return res;
        }

        else
            return "";
    }

    /**
     * The style map's static text, or an empty string when it has none.
     */
    protected String getUseStatic() {
        return (StyleMapFactory.getSubclassStyleMap().getTransStaticText() == null ? "" :
                StyleMapFactory.getSubclassStyleMap().getTransStaticText());
    }

    /**
     * Emits code that reflectively calls setNChar on the runtime struct for each NCHAR attribute,
     * inside a try whose catch prints advice to stderr. format true quotes the braces for
     * MessageFormat patterns. It returns an empty string when no flag is set.
     */
    private String setNChar(String struct, boolean format) {
        String fmt = format ? "'" : "";
        String set = "";
        if (m_isNChar != null) {
            boolean first = true;
            boolean any = false;

            for (int i = 0; i < m_isNChar.length; i++) {
                if (m_isNChar[i]) {
                    any = true;
                    // The Method lookup and the opening of the try block are emitted once, before
                    // the first flagged attribute. Each later flagged attribute adds only an
                    // invoke line. For example, flags {false, true, true} produce one lookup and
                    // then invokes with index 1 and index 2, or
                    // with those indexes after the inherited attributes of a subtype.
                    if (first) {
                        if (m_oracleInterface.equalsIgnoreCase("OracleData")) {
                            set +=
                                            (" try " + fmt + "{" + fmt + "\n" +
                                             " java.lang.reflect.Method m = oracle.jpub.runtime.OracleDataMutableStruct.class.getMethod(\"setNChar\", new Class[]" +
                                             fmt + "{" + fmt + "Integer.TYPE" + fmt + "}" + fmt + ");\n");
                        } else {
                            set +=
                                            (" try " + fmt + "{" + fmt + "\n" +
                                             " java.lang.reflect.Method m = oracle.jpub.runtime.MutableStruct.class.getMethod(\"setNChar\", new Class[]" +
                                             fmt + "{" + fmt + "Integer.TYPE" + fmt + "}" + fmt + ");\n");
                        }
                        first = false;
                    }
                    // Declared positions are offset by m_inheritedFieldCount because the struct
                    // holds the inherited attributes first.
                    set +=
                                    ("      m.invoke(" + struct + ", new Object[]" + fmt + "{" + fmt + "new Integer(" + (m_inheritedFieldCount + i) + ")" +
                                     fmt + "}" + fmt + ");\n");
                }
            }
            // The catch is added only when a try block was opened above, which keeps the braces
            // balanced.
            if (any) {
                set +=
                                (" " + fmt + "}" + fmt + " catch (Exception e) " + fmt + "{" + fmt + "\n" +
                                 " System.err.println(\"Oracle JDBC 11 is recommended to NCHAR properly\");\n" + "    " + fmt + "}" +
                                                fmt + "\n");
            }
        }
        return set;
    }
}
