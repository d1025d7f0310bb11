package oracle.j2ee.ws.db.publish;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.j2ee.ws.db.sqlrefl.DefaultArgsHolderType;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * Accepts methods by name and, optionally, parameter type names.
 */
public class MethodSignatureFilter extends MethodFilter {
    static public final String ROWTYPE = "%ROWTYPE";

    /**
     * ROWTYPE attribute names follow type names, due to reflection.
     * So we have to allow for that
     */
    
    class Entry {
        /**
         * The name is upper-cased here, while the method name it is compared against is not. A
         * null name throws NullPointerException.
         */
        public Entry(String methodName, String[] paramTypeNames) {
            m_methodName = methodName.toUpperCase();
            m_paramTypeNames = paramTypeNames;
        }

        /**
         * Returns null for "no opinion" so the caller tries the next entry. It never returns
         * false.
         */
        public Boolean acceptMethod(Method method, boolean preApprove) {
            String methodName = method.getName();
            Type[] paramTypes = method.getParamTypes();
            if(m_methodName==null)
                return null;
            
            // A trailing % makes a prefix match; "GET%" matches "GET_EMP".
            boolean methodMatched = methodName.equals(m_methodName)
                    || m_methodName.endsWith("%") && methodName.startsWith(m_methodName.substring(0, m_methodName.length()-1));
            // In the pre-approval stage only the name decides.
            if (preApprove && methodMatched) 
                return new Boolean(true);
            if (preApprove) return null;
            if (m_paramTypeNames == null && methodMatched) return new Boolean(true);
            if (!methodMatched) return null;
            // The parameter count must equal the filter's type count.
            if (paramTypes == null || paramTypes.length != m_paramTypeNames.length) return null;
            for (int i=0; i<m_paramTypeNames.length; i++) {
                // Dots become underscores on both sides so qualified names compare alike.
                String filterName = m_paramTypeNames[i].replace('.', '_');
                String paramTypeName = null;
                // Every parameter type is assumed to be a SqlType; any other Type throws
                // ClassCastException.
                SqlType paramType = (SqlType) paramTypes[i];
                if(paramType instanceof DefaultArgsHolderType) {
                    paramType = ((DefaultArgsHolderType)paramType).getValueType();
                }
                //check for signature only
                paramTypeName = paramType.getSqlName().getTypeName().replace('.', '_');
                // Suffix match: filter "EMP_T" matches parameter "SCOTT_EMP_T", since subidx is 11
                // - 5 = 6.
                int subidx = paramTypeName.length() - filterName.length();
                // A %ROWTYPE filter matches parameter type names starting with "ROWTYPE",
                // case-sensitively.
                if (ROWTYPE.equalsIgnoreCase(filterName)) {
                    if (!paramTypeName.startsWith("ROWTYPE"))
                        return null; // This is not resilient since doesn't have to be first in the string...
                }
                else if (!paramTypeName.equalsIgnoreCase(filterName) &&
                        !(subidx > 0 && paramTypeName.substring(subidx).equalsIgnoreCase(filterName)))
                    return null;
            }
            return new Boolean(true);
        }

        String getMethodName() {
            return m_methodName;
        }

        private String m_methodName = null;
        private String [] m_paramTypeNames = null;
    }

    /**
     * Construct an empty filter
     */
    public MethodSignatureFilter () {

    }

    /**
     * Construct a signature filter with another signature...
     * @param sig the method signature string.  Multiple
     *   methods may be specified using comma delimiter.
     *   Assumes no typenames include a comma.
     */
    public MethodSignatureFilter(String sig) {
        StringTokenizer tokenizer = new StringTokenizer(sig, ",");
        while(tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // The commas of a parameter list split it too: its tokens up to the ")" are joined back.
            while (token.indexOf("(") > -1 && token.indexOf(")") < 0 && tokenizer.hasMoreTokens())
                token += "," + tokenizer.nextToken();
            String name = token;
            // A name without parentheses keeps an empty array, not null, so outside pre-approval
            // it matches only methods with no parameters.
            String [] params = new String[0];
            if (token.indexOf("(") > -1) {
                name = token.substring(0, token.indexOf("("));
                // Drops the "(" and the last character; for example "GET(NUMBER)" gives name "GET"
                // and types {"NUMBER"}.
                token = token.substring(token.indexOf("(")+1, token.length()-1);
                StringTokenizer paramTokenizer = new StringTokenizer(token, ",");
                Vector paramList = new Vector();
                while( paramTokenizer.hasMoreTokens()) {
                    paramList.addElement(paramTokenizer.nextToken());
                }
                params = (String[]) paramList.toArray(params);
            }
            addEntry(name, params);
        }
    }

    /**
     * Add an entry to signature map
     * @param methodName name of the method, in uppercase
     * @param paramTypeNames String [] of upper-case typenames
     *  (i.e. STRUCT, RAW)
     */
    public void addEntry(String methodName, String[] paramTypeNames) {
        if (m_filterEntries == null)
            m_filterEntries = new Vector();
        m_filterEntries.addElement(new Entry(methodName, paramTypeNames));
    }

    /**
     * Approve a method...
     * @param method the method to be approved or not approved
     * @param preApprove early stage: true if approved or not-disapproved; false if approved or not-approved
     * @return true if method approved; false if not approved
     */
    public boolean acceptMethod (Method method, boolean preApprove) {
        // find the entry
        if (m_filterEntries != null && m_filterEntries.size() > 0) {
            // The last added entry is tried first, so later entries take precedence.
            for (int i=m_filterEntries.size()-1; i>= 0; i--) {
                Entry entry = (Entry) m_filterEntries.elementAt(i);
                Boolean accepted = entry.acceptMethod(method, preApprove);
                if (accepted != null)
                    return accepted.booleanValue();
            }
        }

        // An empty filter, or one where no entry had an opinion, rejects the method.
        return false;
    }



    public boolean isSingleMethod () {
        checkSingleMethod();
        return (m_singleMethodName != null);
    }

    public String getSingleMethodName () {
        checkSingleMethod();
        return m_singleMethodName;
    }
    
    /**
     * Computed once and cached; entries added afterwards are not reflected.
     */
    private void checkSingleMethod() {
        if (!m_singleMethodChecked) {
            m_singleMethodChecked = true;
            if (m_filterEntries != null && m_filterEntries.size() == 1) {
                Entry entry = (Entry) m_filterEntries.get(0);
                m_singleMethodName = entry.getMethodName();
                // A wildcard name never counts as a single method.
                if (m_singleMethodName.indexOf("%")>-1)
                    m_singleMethodName = null;
            }
            
        }
    }

    /**
     * get the method names specified in this filter
     * @return the array of method names.
     */
    public String[] getMethodNames() {
    	ArrayList<String> names = new ArrayList<String>();
    	if (m_filterEntries != null) {
    		for (int i=0; i< m_filterEntries.size(); i++) {
                names.add(((Entry) m_filterEntries.elementAt(i)).getMethodName());
    		}
    	}
        // Names are returned in the order they were added; with no entries the array is empty.
        return names.toArray(new String[0]);
    }

    private boolean m_singleMethodChecked = false;
    private String m_singleMethodName;
    private Vector m_filterEntries = null;
}
