/*
 * Abstract base for the code generators that publish SQL object types, packages and statements,
 * holding the user options and a SqlReflector that does the database lookups. The constructor sets
 * the SqlName case, target language and default schema, and resets the shared file-name lists.
 * Callers then register work with addTypeOrPackage, addSqlStatement or the addAll methods. Member
 * calls such as addAttribute act on the type most recently added. A subclass implements publish,
 * and finishPublishing turns the collected file names into an array. Several fields are static, so
 * the most recently constructed publisher's settings (m_methods, file lists, method filters) are
 * shared by all callers.
 */
package oracle.j2ee.ws.db.publish;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;

// =============================================================================
// Publisher
// =============================================================================
public abstract class Publisher
{
    // === Flags controlling the generation of method signatures
    // === m_methods ===
    public final static int METHODS_NONE    = 0x0001;
    public final static int METHODS_NAMED   = 0x0002;
    public final static int METHODS_ALL     = 0x0004;
    public final static int METHODS_ALWAYS  = 0x0008;
    public final static int METHODS_OVERLOAD    = 0x0010;
    public final static int METHODS_UNIQUE      = 0x0020;
    public final static int METHODS_RETRY       = 0x0040;
    public final static int METHODS_PARAM_INTERFACE      = 0x0080;

    /**
     * The IS_ values are bit flags that are combined. IS_TYPE is 0x3, IS_TYPE_OR_PACKAGE is 0x7,
     * IS_TOPLEVEL is 0xC and IS_SQLSTATEMENTS is 0x1B.
     */
    public final static int IS_OBJECT           = 0x0001;
    public final static int IS_COLLECTION       = 0x0002;
    public final static int IS_TYPE =
        IS_OBJECT | IS_COLLECTION;
    public final static int IS_PACKAGE          = 0x0004;
    public final static int IS_TYPE_OR_PACKAGE =
        IS_TYPE | IS_PACKAGE;
    private final static int IS_TOPLEVEL_FUNCTION_ONLY    = 0x0008;
    public final static int IS_TOPLEVEL         =
        IS_PACKAGE |
        IS_TOPLEVEL_FUNCTION_ONLY;
    private final static int IS_SQLSTATEMENT_ONLY = 0x0010;
    public final static int IS_SQLSTATEMENTS =
        IS_TYPE |
        IS_TOPLEVEL_FUNCTION_ONLY |
        IS_SQLSTATEMENT_ONLY;


    /**
     * These are consecutive values, not bit flags, so compare them for equality rather than
     * masking them.
     */
    public final static int LANGUAGE_C          = 0x0001;
    public final static int LANGUAGE_CPP        = 0x0002;
    public final static int LANGUAGE_SQLJ       = 0x0003;
    // === m_mapping ===
    public final static int IMPLEMENTS_NONE         = 0x0000;
    public final static int IMPLEMENTS_CUSTOMDATUM  = 0x0001;
    public final static int IMPLEMENTS_SQLDATA      = 0x0002;

    public final static int ORACLE_NUMBERTYPES      = 0x0000;
    public final static int JDBC_NUMBERTYPES        = 0x0001;
    public final static int OBJECTJDBC_NUMBERTYPES  = 0x0002;
    public final static int BIGDECIMAL_NUMBERTYPES  = 0x0003;

    public final static int ORACLE_LOBTYPES         = 0x0000;
    public final static int JDBC_LOBTYPES           = 0x0004;

    public final static int ORACLE_BUILTINTYPES     = 0x0000;
    public final static int JDBC_BUILTINTYPES       = 0x0008;

    public final static int ORACLE_USERTYPES        = 0x0000;
    public final static int JDBC_USERTYPES          = 0x0010;
    public final static int C_TYPES             = 0x0020;

    public final static int CPP_TYPES           = 0x0040;
    public final static int CPP_UNICODE_TYPES   = 0x0080;

    public final static int ORACLEDATA_LOBTYPES     = 0x0100;
    public final static int ORACLEDATA_USERTYPES    = 0x0200;

    /**
     * Each mask picks one field out of a packed mapping word. For example, 0x0D & NUMBERTYPES_MASK
     * gives 1 (JDBC_NUMBERTYPES), & LOBTYPES_MASK gives 4 (JDBC_LOBTYPES), and & BUILTINTYPES_MASK
     * gives 8 (JDBC_BUILTINTYPES).
     */
    public final static int NUMBERTYPES_MASK        = 0x0003;
    public final static int LOBTYPES_MASK           = 0x0004;
    public final static int BUILTINTYPES_MASK       = 0x0008;
    public final static int USERTYPES_MASK          = 0x0010;

    public final static int OBJECT_JDBC_MAP = 10;            // map NUMBER columns to java.lang.Number objects
    public final static int JDBC_MAP        = 9;             // map NUMBER columns to Java primitive types
    public final static int BIGDECIMAL_MAP  = 11;            // map NUMBER columns to java.math.BigDecimal objects
    public final static int ORACLE_MAP      = 0;

    public final static int MAX_IDENTIFIER_LENGTH = 29;



    protected String            m_directory;
    protected String            m_encoding;
    protected int               m_mapping;
    /**
     * This field is static, so each constructor call overwrites the value seen by getMethods for
     * every caller.
     */
    protected static int        m_methods;
    protected String            m_package;
    protected int               m_mappingUserTypes;

    /**
     * Cleared by the first addTypeOrPackage call and never set back to true here.
     */
    protected boolean m_noTypesParsed = true;

    /**
     * Returns null when no reflector is set; otherwise it asks the reflector for its connection on
     * each call.
     */
    public Connection getConnection()
    {
        return (m_reflector == null) ? null : m_reflector.getConnection();
    }


    public SqlReflector getReflector()
    {
        return m_reflector;
    }


    protected SqlReflector m_reflector;
    protected String m_sqlSchema;

    protected SqlType m_currSqlType;

    protected String m_packageAsDir;
    protected String m_extension;
    protected MethodWriter m_methodWriter;

    abstract public String[] publish(boolean dummyVariableToDiferentiateFromCreateConstructor);

    /**
     * Case and target language are set on SqlName before any name is built, because the schema
     * name set below goes through SqlName.
     */
    public Publisher(Options options, SqlReflector reflector)
        throws SQLException, JPubException
    {
        SqlName.setCase( options.getCase() );
        SqlName.setTargetLang(LANGUAGE_SQLJ);

        //// set the user options:

        m_mapping            = options.getMapping();
        m_methods            = options.getMethods();
        m_directory          = Options.getDir();
        m_encoding           = options.getEncoding();
        m_mappingUserTypes   = options.getMappingUserTypes();

        // init the static variables
        m_fileNameVector = new Vector();
        // These static lists are replaced with new ones on each construction, so file names
        // collected by an earlier publisher are dropped.
        m_unOverwrittenFileNameVector = new Vector();

        //// get the global sql schema name :

        Connection conn = null;

        if (reflector != null)
            conn = reflector.getConnection();

        // With a live connection, the schema is the session user queried from the database. If the
        // query fails, the SQLException propagates to the caller.
        if (conn != null)
        {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery("SELECT USER FROM DUAL");

            // When no row comes back, the schema is set to empty, which the check below turns into
            // a JPubException.
            if (rs.next())
                m_sqlSchema = rs.getString(1);
            else
                m_sqlSchema = "";
            rs.close();
            stmt.close();

            if (m_sqlSchema.equals(""))
                throw new JPubException(Messages.getMessages().cantGetSchemaName());

            SqlName.setDefaultSchema(m_sqlSchema);
        }
        else
        {
            // Without a connection, the default schema comes from the user name in the options,
            // normalised by the reflector's view cache.
            SqlName.setDefaultSchema((reflector.getViewCache()).dbifyName(options.getUserOnly()));
        }

        //// initialization:

        m_options   = options;
        m_reflector = reflector;
    }

    // add a type or package for its eventual public
    public SqlType addTypeOrPackage(String schemaName, String name, int sqlClass,
        MethodFilter methodFilter)
        throws SQLException, JPubException
    {
        // at least one type/package has been added
        m_noTypesParsed = false;
        // Equality test: when user types use the JDBC mapping, the collection bit is cleared. For
        // example, sqlClass 0x3 becomes 0x1, so only the object flag reaches the reflector.
        if (m_mappingUserTypes == JDBC_USERTYPES)
            sqlClass = (~IS_COLLECTION) & sqlClass;

        // The returned type is remembered as the current type, and later addAttribute, addMethod
        // and setVersion calls are applied to it.
        m_currSqlType = m_reflector.addSqlUserType(schemaName, name, sqlClass, true,
             0, 0, methodFilter);
        return m_currSqlType;
    }

    // add sql statement
    public SqlType addSqlStatement(String name, String statement)
        throws SQLException, JPubException
    {
        // A statement also becomes the current type, so member calls made after it go to the
        // statement rather than to an earlier type.
        m_currSqlType = m_reflector.addSqlStatement(name, statement);
        return m_currSqlType;
    }

    // add an attribute or method to that type
    // must follow the add of the type!
    public void addAttribute(String name, String accessors)
        throws SQLException, JPubException
    {
        // Requires a prior addTypeOrPackage or addSqlStatement; otherwise the name is reported in
        // a JPubException.
        if (m_currSqlType == null)
            throw new JPubException(Messages.getMessages().memberWOType(name));

        m_currSqlType.addAttribute(name, accessors);
    }

    public void addMethod(String name, String javaName, String javaResultType,
        String[] sqlArgumentTypes, String[] javaArgumentNames, String[] javaArgumentTypes)
        throws SQLException, JPubException
    {
        // Needs a current type just as addAttribute does.
        if (m_currSqlType == null)
            throw new JPubException(Messages.getMessages().memberWOType(name));

        m_currSqlType.addAttribute(name, javaName);
    }

    // add all types in the current schema
    public void addAllTypes()
        throws SQLException
    {
      // A JPubException is reported here. SQLException still reaches the caller.
      try {
        m_reflector.addAllTypes(m_sqlSchema);
      } catch (JPubException j) { handleException(j); }
    }

    // add all packages in the current schema
    public void addAllPackages()
        throws SQLException, JPubException
    {
        // Packages are added only when the METHODS_ALL or METHODS_ALWAYS bit is set. For example,
        // m_methods 0x0002 (NAMED alone) adds nothing.
        if ((m_methods & METHODS_ALL) > 0 || (m_methods & METHODS_ALWAYS) > 0)
            m_reflector.addAllPackages(m_sqlSchema);
    }

    public void setVersion(String name, String version)
        throws JPubException
    {
        // Same precondition as addAttribute: a type must have been added first.
        if (m_currSqlType == null)
            throw new JPubException(Messages.getMessages().memberWOType(name));

        m_currSqlType.setVersion(version);
    }


    protected String[] finishPublishing()
    {
        // Clears the static current publisher before returning the names, so getPublisher returns
        // null afterwards.
        setPublisher(null);

        String[] result = new String[m_fileNameVector.size()];

        m_fileNameVector.copyInto(result);
        return result;
    }

    // return non-overwritten files
    public String[] getUnOverwrittenFiles()
    {
        // Returns null rather than an empty array after initStaticVariables has run.
        if (m_unOverwrittenFileNameVector == null)
            return null;
        String[] result = new String[m_unOverwrittenFileNameVector.size()];

        m_unOverwrittenFileNameVector.copyInto(result);
        return result;
    }

    //================================
    //  Methods to handle the static vars
    //================================
    static Publisher m_publisher = null;

    /**
     * Static hook used by getComponentTypeAndCatch to send errors to the active publisher's
     * handleException.
     */
    public static void setPublisher(Publisher p)
    {
        m_publisher = p;
    }

    public static Publisher getPublisher()
    {
        return m_publisher;
    }

    public static int getMethods()
    {
        return m_methods;
    }

    // ====================================================
    // static method to ask for component type and handle exception
    // expects argument to be an array - does no checking
    // ====================================================
    public static Type getComponentTypeAndCatch(Type baseType)
    {
        // The assignment below does not happen when getComponentType throws, so result is still
        // null in the catch, and UNKNOWN_TYPE is returned after the error is reported.
        Type result = null;
        try
        {
            result = baseType.getComponentType();

        } catch (Exception e)
        {
           Publisher.getPublisher().handleException(e);
           if (result == null)
               result = SqlReflector.UNKNOWN_TYPE;
        }
        return result;
    }
    public abstract void handleException(Exception e);

    /**
     * Shared by all instances. The constructor allocates both lists, and initStaticVariables sets
     * them back to null.
     */
    static protected Vector m_fileNameVector = null;
    static protected Vector m_unOverwrittenFileNameVector = null;


    public static void addMethodFilter(MethodFilter methodFilter)
    {
        // The list is created on first use. Filters are kept in the order added and can repeat.
        if (m_methodFilters == null)
            m_methodFilters = new Vector();

        m_methodFilters.addElement(methodFilter);
    }


    /**
     * Returns null, not an empty array, when no filter has been added. Otherwise it copies the
     * filters into a new array in insertion order.
     */
    public static MethodFilter[] getMethodFilters()
    {
        if (m_methodFilters == null)
            return null;

        MethodFilter[] res = new MethodFilter[m_methodFilters.size()];
        for (int i =0; i < m_methodFilters.size(); i++)
          res[i] = (MethodFilter) m_methodFilters.elementAt(i);

        return res;
    }

    private static Vector m_methodFilters = null;


    // clear the static variables
    public static void initStaticVariables()
    {
        // Nulls the filters and file lists. The publisher, m_methods and the SqlName settings keep
        // their values.
        m_methodFilters = null;
        m_fileNameVector = null;
        m_unOverwrittenFileNameVector = null;
    }

    protected Options m_options;
}
