package oracle.j2ee.ws.db;

/**
 * A failure that the publisher reports to the user through its message text.
 */
public class JPubException extends Exception
{
  /**
   * The message is printed as it stands, unlike other exceptions.
   */
  public JPubException(String message)
  {
    super(message);
  }
}
