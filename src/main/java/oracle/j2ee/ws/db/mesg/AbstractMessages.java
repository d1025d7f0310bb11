package oracle.j2ee.ws.db.mesg;

/**
 * Where messages go: the publisher and the writers report through it.
 */
public interface AbstractMessages
{
  public void printError(String message);
  /**
   * Takes the exception as it is, JPubException or not; JPubMessages does no sorting of its own
   * when one is given.
   */
  public void handleException(Exception e);
}
