/*
 * Builds accessors that keep only a type map and options.
 */
package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;

public class OpaqueAccessor extends Accessor {

    public OpaqueAccessor(Options options) {
        super(options);
    }

    /**
     * Every argument except typeMap and options is ignored, so each new accessor gets empty
     * strings and nulls for its name and type details.
     */
    protected Accessor newAccessor(Type javaType, int typecode, int attributeIndex, String attName,
                                   Name packageClass, Map typeMap, Options options) {
        return new OpaqueAccessor(typeMap, options);
    }

    OpaqueAccessor(Map typeMap, Options options) {
        super("", "", "", null, "", "", null, "", typeMap,
              options);
    }

}
