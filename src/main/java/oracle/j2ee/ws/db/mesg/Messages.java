/*
 * Builds numbered diagnostic strings for the generator and routes error output through one shared
 * instance. Each public message method packs its arguments into an array and calls the private
 * msg(key, args), which puts "J2T-" and the key in front of the text that msg(res, key, args)
 * formats from the MessagesText bundle. The bundle is loaded on first use and cached in a static
 * field. Subclasses supply printError, handleException and the registration messages, and the
 * shared instance is passed around through setMessages and getMessages.
 */
package oracle.j2ee.ws.db.mesg;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public abstract class Messages implements AbstractMessages {

    /**
     * Null until setMessages is called; getMessages returns whatever was last set.
     */
    public static Messages  m_messages = null;

    /**
     * Set by the first successful load and then reused for every later call, whatever bundle name
     * that call passes; a failed load leaves it null, so the next call tries again.
     */
    private static ResourceBundle bundle;
    private static final String   FILE_NAME   =
        "oracle.j2ee.ws.db.mesg.MessagesText";
    protected static final String m_errorPrefix = "J2T-";

    // Retrive a message from specified Resource bundle given the message id
    // store the bundle internally for subsequent (repeated) access 
    protected static String msg(String res, String key, Object[] args) {     
        if (bundle == null) {
            try {
                bundle = ResourceBundle.getBundle(res);
            } catch (Exception e) {
                return "Error: file '" + res + "' is missing.";
            }
        }
        return getMessage(bundle, key, args, res);
    }

    protected static String getMessage(ResourceBundle rb, String key, Object[] args, String nameOfFile) {
        try {
            // A missing key and a pattern that MessageFormat rejects both land in the catch, so
            // the caller gets the fallback text instead of an exception.
            return MessageFormat.format(rb.getString(key), args);
        } catch (Exception e) {
            return "Message [" + key + "] not found in file '" + nameOfFile + "'.";
        }
    }

    // Retrieve a standard message
    private static String msg(String key, Object[] args) {
      // For example, noUser() yields "J2T-101, ERROR: Required parameter -user is missing".
      return m_errorPrefix + key + ", " + msg(FILE_NAME, key, args);
    }

    public static void setMessages(Messages mess)
    {
        m_messages = mess;
    }

    public static Messages getMessages()
    {
        return m_messages;
    }

    public abstract void printError(String message);
    public abstract void handleException(Exception e);
    public void printLocError(String mess)
    {
        int lineind, colind, dotind;
        lineind = mess.indexOf("at line ") + "at line ".length();
        colind = mess.indexOf(", column ") + ", column ".length();
        dotind = mess.indexOf(".", colind);

        String line = mess.substring(lineind, mess.indexOf(", column "));
        String col = mess.substring(colind, dotind);

        Integer linenum = Integer.valueOf(line);
        Integer colnum = Integer.valueOf(col);

        int l = linenum.intValue();
        int c = colnum.intValue();

        if (l > 0 || c > 0)
          mess = ""+l+"."+c+": " + mess;

        printError(mess);
    }

    public abstract String regErr(String err, String name);
    public abstract String cannotReg(String errClass);

    public String noUser()
    {
      Object[] args = {
      };
      return msg("101", args);
    }

    public String cantConnect(String conctStr)
    {
      Object[] args = {
        conctStr
      };
      return msg("102", args);
    }

    public String unsupportedType(String typ)
    {
      Object[] args = {
        typ
      };
      return msg("103", args);
    }

    public String duplicateType(String typ)
    {
      Object[] args = {
        typ
      };
      return msg("104", args);
    }

    public String internalError(Exception e)
    {
      // Calls e.toString(), so e must not be null.
      Object[] args = {
        e.toString()
      };
      return msg("106", args);

    }

    public String cantGetSchemaName()
    {
      Object[] args = {
      };
      return msg("111", args);
    }

    public String cantOpenForOutput(String fn)
    {
      Object[] args = {
        fn
      };
      return msg("115", args);
    }

    public String tpNotFound(String tp)
    {
      Object[] args = {
        tp
      };
      return msg("116", args);
    }

    public String typeNotFound(String tp)
    {
      Object[] args = {
        tp
      };
      return msg("118", args);
    }

    public String badOption(String op)
    {
      Object[] args = {
        op
      };
      return msg("120", args);
    }

    public String inputfileNotFound(String inputfile)
    {
      Object[] args = {
        inputfile
      };
      return msg("123", args);
    }

    public String noSQLData()
    {
      Object[] args = {
      };
      return msg("124", args);
    }

    public String noLobTypes()
    {
      Object[] args = {
      };
      return msg("125", args);
    }

    /**
     * The arguments fill {0}, {1} and {2} in order, and MessageFormat formats the Integers for the
     * default locale, so 1000 can appear as "1,000".
     */
    public String fieldIndexMismatch(String typeName, int expAttrs, int foundAttrs)
    {
      Object[] args = {
        typeName,
        new Integer(expAttrs),
        new Integer(foundAttrs)
      };
      return msg("127", args);
    }

    public String badArgument(int n)
    {
      Object[] args = {
        new Integer(n)
      };
      return msg("128", args);
    }

    public String memberWOType(String memberName)
    {
      Object[] args = {
        memberName
      };
      return msg("129", args);
    }

    public String collectionFound(String collTypeNm)
    {
      Object[] args = {
        collTypeNm
      };
      return msg("131", args);
    }

    public String packNotFound(String typeName)
    {
      Object[] args = {
        typeName
      };
      return msg("132", args);
    }

    public String incompleteType(String typeNm)
    {
      Object[] args = {
        typeNm
      };
      return msg("133", args);
    }

    public String cantSetStaticConnect()
    {
      Object[] args = {
      };
      return msg("134", args);
    }


}
