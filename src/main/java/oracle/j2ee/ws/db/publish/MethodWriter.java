package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.Name;

/**
 * Produces Java source text for the methods of a class.
 */
public interface MethodWriter {

    /**
     * MODE_INOUT is MODE_IN | MODE_OUT, the same numbering the mode filters use.
     */
    public final static int MODE_IN2 = 0;
    public final static int MODE_IN = 1;
    public final static int MODE_OUT = 2;
    public final static int MODE_INOUT = 3;

    final static String PACKAGE_METHOD_SEPARATOR = "$";

    // rename for parameters as temporary, for renaming of the output COMPLEX-type values
    final static String TEMP_SUFFIX = "_";

    // for using the self reference in temporary naming
    final static String TEMP_SELF = "SELF_";

    final static String RENAME_PREFIX = "_";

    final static String DEFAULT_EXCEPTION = "java.sql.SQLException";

    public final static String DEFAULT_RETURN_NAME = "__jRt_0";

    /**
     * The shown caller passes a one-element array whose first slot receives the signature text.
     */
    String methodDeclarations (Name className, Method[]methods, boolean objectType, Map typemap, String[] signatures);
    
    String userMethodDeclarations (Name className, Method[]methods, boolean objectType, Map typemap, String[] signatures);


}
