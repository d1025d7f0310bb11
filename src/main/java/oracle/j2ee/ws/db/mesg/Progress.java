/*
 * Tracks generation progress as two parallel stacks of state and subject strings, plus counts of
 * announced and published types. Callers feed bit-flag events to update: begin events push a state
 * and a subject, and end events pop both, so begins and ends must pair up and nest.
 */
package oracle.j2ee.ws.db.mesg;

import java.util.ArrayList;

/**
 *  A container to store progress information.
 *
 */
public class Progress
{
  /**
   * Both stacks start with a base entry, so before any event getState returns "processing" and
   * getSubject returns the empty string.
   */
  public Progress()
  {
    m_subjectStack = new Stack();
    m_stateStack.push(STATE_PROCESSING);
    m_subjectStack.push(SUBJECT_NONE);
  }

  public void update(int event, String subject)
  {
    // The flags are tested in a fixed order and only the first match runs, so event 6 (begin plus
    // end publish) acts as a begin only.
    if ((event & EVENT_ADD_TYPE) > 0)
    {
       m_totalTypes++;
    }
    else if ((event & EVENT_BEGIN_PUBLISH) > 0)
    {
       m_stateStack.push(STATE_PUBLISHING);
       m_subjectStack.push(subject);
    }
    else if ((event & EVENT_END_PUBLISH) > 0)
    {
       // An end without a matching begin pops the base entries, after which the getters return
       // null.
       m_stateStack.pop();
       m_subjectStack.pop();
       m_processedTypes++;
    }
    else if ((event & EVENT_BEGIN_READ_DB) > 0)
    {
       m_stateStack.push(STATE_READING_DB);
       m_subjectStack.push(subject);

    }
    else if ((event & EVENT_END_READ_DB) > 0)
    {
       m_stateStack.pop();
       m_subjectStack.pop();
    }
  }

  public int getTotalTypes()
  {
    return m_totalTypes;
  }

  public int getProcessedTypes()
  {
    return m_processedTypes;
  }

  public String getState()
  {
     return m_stateStack.peek();
  }

  public String getSubject()
  {
     return m_subjectStack.peek();
  }


  /**
   * Afterwards the total is never below the processed count and never zero: a total of 2 with 3
   * processed becomes 3, and 0 with 0 becomes 1.
   */
  private void checkIntegrity()
  {
    if (m_totalTypes < m_processedTypes)
      m_totalTypes = m_processedTypes;

    if (m_totalTypes == 0)
      m_totalTypes = 1;

  }
  private int m_totalTypes = 0;
  private int m_processedTypes = 0;
  private Stack m_subjectStack;
  /**
   * Created by its field initializer, which runs before the constructor body pushes onto it.
   */
  private Stack m_stateStack = new Stack();

  public static final int   EVENT_ADD_TYPE        = 1;
  public static final int   EVENT_BEGIN_PUBLISH   = 2;
  public static final int   EVENT_END_PUBLISH     = 4;
  public static final int   EVENT_BEGIN_READ_DB   = 8;
  public static final int   EVENT_END_READ_DB     = 16;

  public static final String STATE_PROCESSING     = "processing";
  public static final String STATE_READING_DB     = "reading database";
  public static final String STATE_PUBLISHING     = "publishing";
  public static final String STATE_DONE           = "done";

  public static final String SUBJECT_NONE        = "";



  class Stack {
       
       ArrayList m_stack = new ArrayList();
 
       String peek() {
          if (m_stack.isEmpty())
             return null;
          else
             return (String)m_stack.get(m_stack.size()-1);
       }
 
       void push(String s) {
          m_stack.add(s);
       }
 
       String pop() {
          if (m_stack.isEmpty())
             return null;
          else {
             String s = (String) m_stack.get(m_stack.size()-1);
             m_stack.remove(m_stack.size()-1);
             return s;
          }
       }
    }

}
