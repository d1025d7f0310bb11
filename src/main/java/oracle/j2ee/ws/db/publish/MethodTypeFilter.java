package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Accepts or rejects a method by the types and modes of its parameters and its return type.
 */
public class MethodTypeFilter extends MethodFilter {

    /**
     * Typecodes matched only by the .BFLOAT and .BDOUBLE filter names.
     */
    private static final int ORACLE_TYPES_BFLOAT = 100;
    private static final int ORACLE_TYPES_BDOUBLE = 101;

   /**
    * Construct a filter for given parameter mode... Convenience
    * @param typeNames the java type names to which filter applies
    * @param turnedOns corresponding booleans, true if on; false if off
    * @param modes the parameter modes
    * @param theDefault default on/off if no filter entry available; false if null
    */
    public MethodTypeFilter (String[] typeNames, boolean [] turnedOns, int [] modes, Boolean theDefault) {
        // typeNames, turnedOns and modes are indexed together and must be equally long.
        m_typeNames = typeNames;
        m_ons = turnedOns;
        m_modes = modes;
        m_default = (theDefault == null? false : theDefault.booleanValue());
    }

   /**
    * Approve a method...
    * @param method the method to be approved or not approved
    * @param preApprove early stage: true if approved or not-disapproved; false if approved or not-approved
    * @return true if method approved; false if not approved
    */
    public boolean acceptMethod (Method method, boolean preApprove) {
        // With no type entries the default decides for every method.
        if (m_typeNames == null || m_typeNames.length == 0)
            return m_default;
        Type [] paramTypes = method.getParamTypes();
        // paramModes is indexed in step with paramTypes and must be at least as long.
        int [] paramModes = method.getParamModes();
        // A method without parameters is judged by its return type alone, a procedure accepted.
        if (paramTypes == null || paramTypes.length <= 0)
            return method.getReturnType() == null || acceptType(method.getReturnType(), 4);
        boolean ok = true;
        for (int i=0; ok && i<paramTypes.length; i++) {
            ok = acceptType(paramTypes[i], paramModes[i]);
        }
        // and also check the return type (mode 4 is RETURN)
        if (ok)
            ok = acceptType(method.getReturnType(), 4);
        return ok;
    }

   /**
    * Approve a method parameter...
    * @param paramType the type of the parameter
    * @param paramMode the mode of the parameter
    * @return true if accepted; false if not accepted
    */
    public boolean acceptType (Type paramType, int paramMode) {
        int j=0;
        // Searching from the end lets the last matching entry win; with no match the default
        // applies.
        for (j=m_typeNames.length-1; j>=0 && !match(m_typeNames[j], paramType, m_modes[j], paramMode); j--)
            ;
        // if no match found, default
        return (j >= 0 ? m_ons[j] : m_default);
    }

    /**
     * Check whether the type and mode specified in the filter match
     * the given parameter type and mode.
     * @param filterType filter-specified type
     * @param paramType supplied type
     * @param filterMode mode specified in the filter
     * @param paramMode mode of the supplied parameter
     * @return true if matches...
     */
    private static boolean match(String filterType, Type paramType,
                                 int filterMode, int paramMode) {
        // A null type never matches, so it falls to the default.
        if (paramType == null)
            return false;
        // Every bit of the filter mode must be set in the parameter mode. Filter 1 (IN) matches IN
        // 1 and INOUT 3 but not RETURN 4; filter 0 matches every mode.
        if (((filterMode & paramMode) != filterMode))
            return false;
        boolean matched = false;

        // Names with a leading dot are category names. ".ORACLESQL" covers CHAR, RAW, BLOB, CLOB,
        // BFILE, OPAQUE, ARRAY, STRUCT, REF and JAVA_STRUCT, but not CURSOR, INDEXBY, BFLOAT or
        // BDOUBLE.
        switch (paramType.getTypecode()) {
            case Type.CHAR:
                matched = (filterType.equals(".CHAR") ||
                                 filterType.equals("oracle.sql.CHAR") ||
                                 filterType.equals(".ORACLESQL"));
                break;
            case Type.BINARY: // RAW
                matched = (filterType.equals(".RAW") ||
                                 filterType.equals("oracle.sql.RAW") ||
                                 filterType.equals(".ORACLESQL"));
                 break;
             case Type.BLOB:
                 matched = (filterType.equals(".BLOB") ||
                                 filterType.equals("oracle.sql.BLOB") ||
                                 filterType.equals("oracle.jdbc.OracleBlob") ||
                                 filterType.equals(".ORACLESQL"));
                 break;
             case Type.CLOB:
                 matched = (filterType.equals(".CLOB") ||
                                 filterType.equals("oracle.sql.CLOB") ||
                                 filterType.equals("oracle.jdbc.OracleClob") ||
                                 filterType.equals(".ORACLESQL"));
                  break;
               case Type.BFILE:
                   matched = (filterType.equals(".BFILE") ||
                                   filterType.equals("oracle.sql.BFILE") ||
                                   filterType.equals("oracle.jdbc.OracleBfile") ||
                                   filterType.equals(".ORACLESQL"));
                   break;
               case Type.OPAQUE:
                   // SYS.ANYTYPE and SYS.ANYDATA, checked by getName(), also match their own
                   // filter names; otherwise they fall to the generic OPAQUE names. XMLTYPE is
                   // checked through toString().
                   if("SYS.ANYTYPE".equals(paramType.getName()) && filterType.equals(".ANYTYPE"))
                       matched = true;
                   else if("SYS.ANYDATA".equals(paramType.getName()) && filterType.equals(".ANYDATA"))
                           matched = true;
                   else
                       matched = (filterType.equals(".OPAQUE") ||
                                   filterType.equals("oracle.sql.OPAQUE") ||
                                   filterType.equals("oracle.jdbc.OracleOpaque") ||
                                   filterType.equals(".ORACLESQL") ||
                                   // Treat XMLType as .XMLTYPE
                                   (filterType.equals(".XMLTYPE") && paramType.toString().equals("SYS.XMLTYPE")));
                   break;
               case Type.ARRAY:
                   matched = (filterType.equals(".ARRAY") ||
                                   filterType.equals("oracle.sql.ARRAY") ||
                                   filterType.equals("oracle.jdbc.OracleArray") ||
                                   filterType.equals(".ORACLESQL"));
                   break;
              case Type.STRUCT:
                  matched = (filterType.equals(".STRUCT") ||
                                   filterType.equals("oracle.sql.STRUCT") ||
                                   filterType.equals("oracle.jdbc.OracleStruct") ||
                                   filterType.equals(".ORACLESQL"));
                  break;
            case Type.REF:
                matched = (filterType.equals(".REF") ||
                                 filterType.equals("oracle.sql.REF") ||
                                 filterType.equals(".ORACLESQL"));
                break;
            case Type.CURSOR:
                matched = (filterType.equals(".CURSOR"));
                break;
            case Type.PLSQL_INDEX_TABLE: // INDEXBY
                matched = (filterType.equals(".INDEXBY"));
                break;
            case ORACLE_TYPES_BFLOAT:
                matched = (filterType.equals(".BFLOAT"));
                break;
            case ORACLE_TYPES_BDOUBLE:
                matched = (filterType.equals(".BDOUBLE"));
                break;
            case Type.JAVA_STRUCT:
                matched = (filterType.equals(".JAVA_STRUCT") ||
                                 filterType.equals("oracle.sql.JAVA_STRUCT") ||
                                 filterType.equals(".ORACLESQL"));
                break;
        }

        // Typecodes not listed never match.
        return matched;
    }

    // the upper-case names of typenames for which filtering applies...
    private String [] m_typeNames = null;

    // ... and the parameter modes for which these applied...
    private int [] m_modes = null;

    // corresponding booleans, true entry for ON, false for OFF
    private boolean [] m_ons = null;

    // the default on/off value when no filter entry for a parameter
    private boolean m_default = true;
};
