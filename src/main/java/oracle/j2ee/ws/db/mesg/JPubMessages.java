/*
 * Builds the publisher's numbered error texts and sends errors either to a delegate
 * AbstractMessages or to standard error. Each text method passes its key and arguments to text,
 * which joins m_errorPrefix, the key, ", " and what the inherited msg returns for the MessagesText
 * bundle.
 */
package oracle.j2ee.ws.db.mesg;

import oracle.j2ee.ws.db.JPubException;

/**
 * The messages of the publisher and its writers. Errors are printed on standard error, or handed
 * to the AbstractMessages given at construction.
 */
public class JPubMessages extends Messages
{
  /**
   * Null after the no-argument constructor, and then printError writes to System.err.
   */
  private AbstractMessages m_mesg;

  public JPubMessages()
  {
  }

  public JPubMessages(AbstractMessages mesg)
  {
    m_mesg = mesg;
  }

  public void printError(String message)
  {
    if (m_mesg != null)
      m_mesg.printError(message);
    else
      System.err.println(message);
  }

  /**
   * A JPubException carries its message text already; anything else is an internal error.
   */
  public void handleException(Exception e)
  {
    // A delegate gets the exception unchanged, so the split below into message text or internal
    // error is made only when there is no delegate.
    if (m_mesg != null)
      m_mesg.handleException(e);
    else if (e instanceof JPubException)
      printError(e.getMessage());
    else
      printError(internalError(e));
  }

  private static String text(String key, Object[] args)
  {
    // For key "143" and a file name, this gives m_errorPrefix + "143, " followed by the bundle's
    // text with the name filled in.
    return m_errorPrefix + key + ", " + msg("oracle.j2ee.ws.db.mesg.MessagesText", key, args);
  }

  public String regErr(String err, String name)
  {
    return text("135", new Object[] { err, name });
  }

  public String cannotReg(String errClass)
  {
    return text("136", new Object[] { errClass });
  }

  public String methodsFalse(String typeName)
  {
    return text("137", new Object[] { typeName });
  }

  public static String nothingGenerated(String typeName)
  {
    return text("138", new Object[] { typeName });
  }

  public String badArrayEltType(String eltType)
  {
    return text("139", new Object[] { eltType });
  }

  public static String getterOutError(String typeName, String error)
  {
    return text("140", new Object[] { typeName, error });
  }

  public static String setterInError(String typeName, String error)
  {
    return text("141", new Object[] { typeName, error });
  }

  public static String addJavaTypeForOut(String error)
  {
    return text("142", new Object[] { error });
  }

  public String notOverwritten(String fileName)
  {
    return text("143", new Object[] { fileName });
  }

  public static String statementError(String name, String error)
  {
    return text("144", new Object[] { name, error });
  }

  public static String badStyleLine(String fileName, int line, String text)
  {
    // The line number is passed as its decimal string, like the other arguments, which are all
    // strings.
    return text("145", new Object[] { fileName, Integer.toString(line), text });
  }
}
