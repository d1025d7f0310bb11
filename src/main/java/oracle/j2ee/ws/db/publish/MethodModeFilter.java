package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Method;

/**
 * Accepts or rejects a method by the modes of its parameters.
 */
public class MethodModeFilter extends MethodFilter {

   /**
    * Construct a filter for given parameter mode... Convenience
    * @param modes the parameter modes to which filter applies
    * @param turnedOns corresponding booleans, true if on; false if off
    * @param theDefault default on/off if no filter entry available; false if null
    */
    public MethodModeFilter (String[] modes, boolean [] turnedOns, Boolean theDefault) {
        // Mode names map to IN 1, OUT 2, INOUT 3, RETURN 4, case-insensitively; unrecognised names
        // leave 0. turnedOns is indexed in step with modes.
        if (modes != null) {
            m_modes = new int[modes.length];
            for (int i=0; i<modes.length; i++) {
                if (modes[i].equalsIgnoreCase("IN"))
                    m_modes[i] = MethodWriter.MODE_IN;
                if (modes[i].equalsIgnoreCase("INOUT"))
                    m_modes[i] = MethodWriter.MODE_INOUT;
                if (modes[i].equalsIgnoreCase("OUT"))
                    m_modes[i] = MethodWriter.MODE_OUT;
                if (modes[i].equalsIgnoreCase("RETURN"))
                    m_modes[i] = 4;
            }
        }
        m_ons = turnedOns;
        m_default = (theDefault == null? false : theDefault.booleanValue());
    }

   /**
    * Approve a method...
    * @param method the method to be approved or not approved
    * @param preApprove early stage: true if approved or not-disapproved; false if approved or not-approved
    * @return true if method approved; false if not approved
    */
    public boolean acceptMethod (Method method, boolean preApprove) {
        // With no mode entries the default decides for every method.
        if (m_modes == null || m_modes.length == 0)
            return m_default;
        int [] paramModes = method.getParamModes();
        // Methods without parameters are always accepted.
        if (paramModes == null || paramModes.length <= 0)
            return true;
        boolean ok = true;
        // Stops at the first rejected parameter.
        for (int i=0; ok && i<paramModes.length; i++) {
            int j=0;
            // Searching from the end lets a later entry override an earlier one for the same mode.
            // For example, modes {IN, IN} with {true, false} rejects IN.
            for (j=m_modes.length-1; j>=0 && paramModes[i]!=m_modes[j]; j--)
                ;
            // if no match found, default
            ok = (j >= 0 ? m_ons[j] : m_default);
        }
        return ok;
    }

    // the modes for which filtering applies
    private int [] m_modes = null;

    // corresponding booleans, true entry for ON, false for OFF
    private boolean [] m_ons = null;

    // the default on/off value when no filter entry for a parameter
    private boolean m_default = true;
};
