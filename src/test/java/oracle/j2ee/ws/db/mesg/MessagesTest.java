/*
 * Checks JPubMessages and Progress: each message text comes out with its J2T code and no
 * placeholder left, location errors get a line.column prefix, a JPubMessages made around another
 * prints through it, and Progress tracks its state and its counts over a run of events. Kept
 * overrides printError to keep each message in a list, so the tests can compare what would have
 * been printed.
 */
package oracle.j2ee.ws.db.mesg;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class MessagesTest
{
  /** Keeps what it is asked to print. */
  static class Kept extends JPubMessages
  {
    List<String> printed = new ArrayList<String>();

    public void printError(String message)
    {
      printed.add(message);
    }
  }

  @Test
  public void textsAreFilledIn()
  {
    // Installs the messages that getMessages then returns.
    Messages.setMessages(new JPubMessages());
    JPubMessages m = (JPubMessages) Messages.getMessages();
    assertEquals("J2T-118, ERROR: User-defined type X was not found in the database", m.typeNotFound("X"));
    String[] texts = { m.methodsFalse("P"), JPubMessages.nothingGenerated("P"), m.badArrayEltType("E"),
                       JPubMessages.getterOutError("T", "e"), JPubMessages.setterInError("T", "e"),
                       JPubMessages.addJavaTypeForOut("e"), m.regErr("e", "N"), m.cannotReg("C") };
    for (String text : texts)
    {
      assertTrue(text, text.startsWith("J2T-1"));
      // No "{" may remain, so every argument has been put into its text.
      assertFalse(text, text.contains("not found in file") || text.contains("{"));
    }
  }

  @Test
  public void locationErrorsAreWrittenLineDotColumn()
  {
    Kept m = new Kept();
    m.printLocError("Encountered \"x\" at line 3, column 7.");
    m.printLocError("Bad at line 0, column 0.");
    assertEquals("3.7: Encountered \"x\" at line 3, column 7.", m.printed.get(0));
    assertEquals("Bad at line 0, column 0.", m.printed.get(1));
  }

  @Test
  public void wrappedMessagesPrintThroughTheirHolder()
  {
    Kept holder = new Kept();
    // A JPubMessages made with a holder prints through the holder's printError, an exception by
    // its message.
    new JPubMessages(holder).handleException(new oracle.j2ee.ws.db.JPubException("gone"));
    new JPubMessages(holder).printError("said");
    assertEquals("[gone, said]", holder.printed.toString());
  }

  @Test
  public void progressFollowsItsEvents()
  {
    Progress p = new Progress();
    p.update(Progress.EVENT_ADD_TYPE, null);
    p.update(Progress.EVENT_ADD_TYPE, null);
    p.update(Progress.EVENT_BEGIN_READ_DB, "A");
    assertEquals(Progress.STATE_READING_DB, p.getState());
    p.update(Progress.EVENT_END_READ_DB, "A");
    p.update(Progress.EVENT_BEGIN_PUBLISH, "B");
    assertEquals("B", p.getSubject());
    assertEquals(Progress.STATE_PUBLISHING, p.getState());
    p.update(Progress.EVENT_END_PUBLISH, "B");
    assertEquals(Progress.STATE_PROCESSING, p.getState());
    // The two EVENT_ADD_TYPE events give the total 2, and the events after them leave 1 processed.
    assertEquals(2, p.getTotalTypes());
    assertEquals(1, p.getProcessedTypes());
    // an extra end pops the base entries
    p.update(Progress.EVENT_END_PUBLISH, null);
    assertNull(p.getState());
  }
}
