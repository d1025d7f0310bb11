/*
 * Runs the publisher through Run.publish over a catalog script and checks the text of the Java
 * classes it generates for database queues, queue tables and topics. Each -sql item names a queue,
 * queue table or topic, optionally followed by colon-separated names for the generated base class
 * and its user subclass. Other options select a connection lookup, a factory lookup, a connection
 * per method, or no data source. Run.file gives a generated file's source and run.err the error
 * output. Because every check is a substring match, the tests depend on the exact spacing and line
 * breaks of the generated code.
 */
package oracle.j2ee.ws.db.queue;

import static oracle.j2ee.ws.db.Run.publish;
import static org.junit.Assert.*;

import oracle.j2ee.ws.db.Run;
import org.junit.Test;

public class QueuesTest
{
  /** ADDR_Q in ADDR_QT and RAW_Q in RAW_QT (single recipient), topic NEWS in NEWS_QT (multiple). */
  static final String AQ = Run.objectType("ADDRESS_T", "STREET VARCHAR2(30)", "ZIP NUMBER(5)")
    + "INSERT INTO ALL_QUEUE_TABLES (OWNER, QUEUE_TABLE, OBJECT_TYPE) VALUES ('SCOTT', 'ADDR_QT', 'SCOTT.ADDRESS_T'), ('SCOTT', 'RAW_QT', 'RAW');\n"
    + "INSERT INTO ALL_QUEUE_TABLES VALUES ('SCOTT', 'NEWS_QT', 'SCOTT.ADDRESS_T', 'MULTIPLE');\n"
    + "INSERT INTO ALL_QUEUES VALUES ('SCOTT', 'ADDR_Q', 'ADDR_QT'), ('SCOTT', 'RAW_Q', 'RAW_QT'), ('SCOTT', 'NEWS', 'NEWS_QT');\n";

  /**
   * The leading space lets a signature string be concatenated straight onto it, so that
   * "...payload)" plus THROWS matches the generated declaration.
   */
  static final String THROWS = " throws java.sql.SQLException, javax.jms.JMSException";

  @Test
  public void queueGivesItsClassAndUserSubclass() throws Exception
  {
    // ADDR_Q's queue table holds ADDRESS_T objects, so its payload appears in the generated
    // methods as AddressT.
    Run run = publish(AQ, "-sql=ADDR_Q:AddrQBase:AddrQ");
    String c = run.file("AddrQBase.java");
    assertTrue(c.contains("public class AddrQBase\n") && c.contains("import javax.jms.*;\n"));
    // The queue table and the queue are fetched by literal owner and name, because this class is
    // bound to the single queue ADDR_Q.
    assertTrue(c.contains("m_queueTable = ((AQjmsSession)m_queueSess).getQueueTable(\"SCOTT\", \"ADDR_QT\");"));
    assertTrue(c.contains("m_queue = ((AQjmsSession)m_queueSess).getQueue(\"SCOTT\", \"ADDR_Q\")"));
    assertTrue(c.contains("public void addTypeMap(String sqlName,String javaName)" + THROWS));
    assertTrue(c.contains("public void send(AddressT payload)" + THROWS + " {\n  initAQ();\n"));
    assertTrue(c.contains("mesg = ((AQjmsSession) m_queueSess).createAdtMessage();\n  ((AQjmsAdtMessage) mesg).setAdtPayload(payload);"));
    // Both calls go through _receiveInternal with a null selector and differ only in the noWait
    // flag.
    assertTrue(c.contains("public AddressT receive()" + THROWS + "\n  { return _receiveInternal(null,false); }"));
    assertTrue(c.contains("public AddressT receiveNoWait()" + THROWS + "\n  { return _receiveInternal(null,true); }"));
    assertTrue(c.contains("public AddressT receive(java.lang.String selector,boolean noWait)" + THROWS));
    assertTrue(c.contains("createReceiver(m_queue, selector, AddressT.getORADataFactory());"));
    // a receiver is made per call with its selector
    assertTrue(c.contains("m_receiver.close();\n   m_receiver = null;\n"));
    String u = run.file("AddrQ.java");
    // The user subclass has a Connection constructor and forwards each method to super with the
    // same arguments.
    assertTrue(u.contains("public class AddrQ extends AddrQBase\n") && u.contains("public AddrQ(java.sql.Connection conn) throws java.sql.SQLException { super(conn); }"));
    assertTrue(u.contains(" public void send(AddressT payload)\n      throws java.sql.SQLException, javax.jms.JMSException\n   {\n      super.send(payload);\n   }"));
    assertTrue(u.contains("__jRt_0 = super.receive(selector,noWait);") && u.contains("super.addTypeMap(sqlName,javaName);"));
    // the payload type is published with the queue
    assertTrue(run.file("AddressT.java").contains("public class AddressT"));
  }

  @Test
  public void queueTableTakesTheQueueName() throws Exception
  {
    // Without class names, ADDR_QT yields the file AddrQt.java.
    String c = publish(AQ, "-sql=ADDR_QT").file("AddrQt.java");
    // A queue table holds many queues, so each method takes the queue name and looks the queue up
    // on every call.
    assertTrue(c.contains("public void createQueue(java.lang.String queueName)" + THROWS));
    assertTrue(c.contains("((AQjmsSession)m_queueSess).createQueue(m_queueTable, queueName, new AQjmsDestinationProperty())"));
    assertTrue(c.contains("public void send(java.lang.String queueName,AddressT payload)" + THROWS));
    assertTrue(c.contains("m_queue = ((AQjmsSession) m_queueSess).getQueue(\"SCOTT\", queueName);"));
    assertTrue(c.contains("public AddressT receive(java.lang.String queueName)" + THROWS + "\n  { return _receiveInternal(queueName, null,false); }"));
    assertTrue(c.contains("public AddressT receiveNoWait(java.lang.String queueName)"));
    assertTrue(c.contains("public AddressT receive(java.lang.String queueName,java.lang.String selector,boolean noWait)"));
    // The table's own name must never be looked up as a queue.
    assertFalse(c.contains("getQueue(\"SCOTT\", \"ADDR_QT\")"));
  }

  @Test
  public void topicPublishesAndSubscribes() throws Exception
  {
    // NEWS sits in the MULTIPLE table NEWS_QT, so it is generated as a topic, with publish and
    // subscribe instead of send.
    Run run = publish(AQ, "-sql=NEWS:News:NewsUser");
    String c = run.file("News.java");
    assertTrue(run.file("NewsUser.java").contains("super.subscribe(subscriber);"));
    assertTrue(c.contains("TopicPublisher m_publisher=null;") && c.contains("m_topic = ((AQjmsSession)m_topicSess).getTopic(\"SCOTT\", \"NEWS\");"));
    assertTrue(c.contains("public void publish(AddressT payload)" + THROWS));
    assertTrue(c.contains("public void publish(AddressT payload,java.lang.String[] recipients)" + THROWS));
    assertTrue(c.contains("public void publish(AddressT payload,int deliveryMode,int priority,long timeToLive)" + THROWS));
    assertTrue(c.contains("public void subscribe(java.lang.String subscriber)" + THROWS + " {\n  initAQ();\n"
      + "   ((AQjmsSession) m_topicSess).createDurableSubscriber(m_topic, subscriber, null, false, AddressT.getORADataFactory());"));
    assertTrue(c.contains("public void unsubscribe(java.lang.String subscriber)" + THROWS));
    assertTrue(c.contains("public AddressT receive(java.lang.String receiver,java.lang.String selector)" + THROWS));
    assertTrue(c.contains("public AddressT receive3(java.lang.String receiver,java.lang.String selector,long timeout)"));
    // A class bound to one topic cannot create topics; only the table class at NEWS_QT gets
    // createTopic.
    assertFalse(c.contains("createTopic("));
    run = publish(AQ, "-sql=NEWS_QT:NewsQt:NewsQtUser");
    String t = run.file("NewsQt.java");
    assertTrue(run.file("NewsQtUser.java").contains("super.subscribe(topicName,subscriber);"));
    assertTrue(t.contains("public void createTopic(java.lang.String topicName)" + THROWS));
    assertTrue(t.contains("public void publish(java.lang.String topicName,AddressT payload)" + THROWS));
    assertTrue(t.contains("m_topic = ((AQjmsSession) m_topicSess).getTopic(\"SCOTT\", topicName);"));
    // each publish closes the publisher of its topic and makes the next call a new one
    assertEquals(3, t.split("m_publisher.close\\(\\);\n   m_publisher = null;").length - 1);
  }

  @Test
  public void connectionLocationAndRawPayload() throws Exception
  {
    // RAW_Q's table holds RAW, which maps to byte[]; -aqconnection gives a JNDI name from which
    // the connection is looked up directly.
    String c = publish(AQ, "-sql=RAW_Q", "-aqconnection=jms/QConn").file("RawQ.java");
    assertTrue(c.contains("m_queueConn = (QueueConnection) new javax.naming.InitialContext().lookup(\"jms/QConn\");"));
    assertTrue(c.contains("public void send(byte[] payload)" + THROWS));
    // Raw payloads travel in a stream message rather than an ADT message, and their receiver is
    // made without an ORAData factory.
    assertTrue(c.contains("mesg = m_queueSess.createStreamMessage();\n  ((AQjmsStreamMessage) mesg).writeObject(payload);"));
    assertTrue(c.contains("public byte[] receive()") && c.contains("createReceiver(m_queue, selector);"));
  }

  /** The names looked up, the connection factory location, and a connection per method. */
  @Test
  public void lookupAndConnectionRules() throws Exception
  {
    // a type comes before a queue of the same name; a method list names a package only
    Run run = publish(AQ + "INSERT INTO ALL_QUEUES VALUES ('SCOTT', 'ADDRESS_T', 'ADDR_QT');\n", "-sql=ADDRESS_T", "-sql=ADDR_Q(send)", "-sql=NO_Q");
    // ADDRESS_T is both a type and, through the appended insert, a queue; _SQL_NAME shows that the
    // generated AddressT is the type class.
    assertTrue(run.file("AddressT.java").contains("_SQL_NAME = \"SCOTT.ADDRESS_T\""));
    // NO_Q is in neither catalog table, so it is reported as J2T-118.
    assertTrue(run.err.contains("J2T-132") && run.err.contains("J2T-118, ERROR: User-defined type NO_Q was not found"));
    // The method list in ADDR_Q(send) yields no AddrQ.java, and Run.file returns an empty string
    // for it.
    assertEquals("", run.file("AddrQ.java"));
    // the factory location, when no connection location is given
    String c = publish(AQ, "-sql=NEWS", "-aqconnectionfactory=jms/TCF").file("News.java");
    // The factory is found by JNDI, and the connection is then created from it.
    assertTrue(c.contains("m_topicConnFactory = (TopicConnectionFactory) new javax.naming.InitialContext().lookup(\"jms/TCF\");"));
    assertTrue(c.contains("m_topicConn = m_topicConnFactory.createTopicConnection();"));
    // a connection per method: the user subclass opens it and leaves it out of its signatures
    run = publish(AQ, "-sql=ADDR_Q:AddrQBase:AddrQ", "-connscope=method");
    // With -connscope=method, every base method gains a trailing Connection parameter.
    assertTrue(run.file("AddrQBase.java").contains("public void send(AddressT payload,java.sql.Connection __onnScopeMethod)"));
    String u = run.file("AddrQ.java");
    // The subclass keeps the original signature, takes a connection from __dataSource and passes
    // it to super.
    assertTrue(u.contains(" public void send(AddressT payload)\n") && u.contains("__onnScopeMethod=__dataSource.getConnection();\nsuper.send(payload,__onnScopeMethod);"));
    assertTrue(u.contains("__jRt_0 = super.receive(selector,noWait,__onnScopeMethod);"));
    // Exceptions raised inside the subclass method come back wrapped in a SQLException.
    assertTrue(u.contains("throw new java.sql.SQLException(\"Exception caught\",e);"));
    // without a data source neither class has the DataSource constructor
    run = publish(AQ, "-sql=ADDR_Q:AddrQBase:AddrQ", "-usedatasource=false");
    // With -usedatasource=false, the base class has no constructor that takes a DataSource.
    assertFalse(run.file("AddrQBase.java").contains("javax.sql.DataSource dataSource"));
    u = run.file("AddrQ.java");
    assertTrue(u.contains("{ super(); }") && !u.contains("super(ds)"));
  }
}
