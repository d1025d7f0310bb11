/*
 * Builds, as Java source strings, a generated class that creates, publishes to, subscribes to and
 * receives from a JMS topic through the AQjms API. methodDeclarations drives the work. For each
 * operation it picks a parameter list based on two things: whether the type is a fixed Topic or
 * takes a topicName on each call, and whether methods are connection-scoped, which adds a
 * java.sql.Connection parameter. It then records a JavaMethod and appends both a signature and a
 * body. Bodies are framed by getLocalMembers, initAQ(false) and closeAQ(false), and those three
 * decide whether JMS state lives in class fields or inside each method. All receive variants
 * delegate to one generated _receiveInternal.
 */
package oracle.j2ee.ws.db.queue;

import java.lang.reflect.Modifier;
import java.sql.SQLException;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.j2j.JavaMethodWriter;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.publish.ConnectionWriter;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.util.Util;

/**
 * Specialises the AQ writer for topics; the inherited fields m_type, m_name, m_isConnScopeMethod
 * and the two declaration buffers steer every emitted string.
 */
public class TopicWriter extends AQTypeWriter {
  public TopicWriter(String genType, AQType topic, JavaMethodWriter methodWriter,
    boolean omit_schema_names, String intfName, ConnectionWriter connectionWriter,
    Options options, SqlReflector sqlReflector, AbstractMessages mesg) throws SQLException, JPubException {
    super(genType, topic, methodWriter, omit_schema_names, intfName, connectionWriter,
      options, sqlReflector, mesg);
  }

   /**
    * Adds the JMS field declarations at class level only when methods are not connection-scoped,
    * so all generated methods share one connection and session; getLocalMembers covers the other
    * case, so exactly one of the two emits them.
    */
   protected String getMembers() throws SQLException, JPubException {
      String members=super.getMembers();
      if (!m_isConnScopeMethod) members+=getMembersAlways();
      return members;
   }

  /**
   * Counterpart of getMembers: in connection-scoped mode the same declarations go inside each
   * generated method body, so each call owns its own connection and session; otherwise it returns
   * an empty string.
   */
  protected String getLocalMembers() {
    String members="";
    if (m_isConnScopeMethod) members+=getMembersAlways();
    return members;
  }

  /**
   * Every field starts as null because the generated setup code tests m_topicSess and m_topicConn
   * for null, and publish tests m_publisher, to decide what still needs creating.
   */
  protected String getMembersAlways() {
    return
    "  TopicConnectionFactory m_topicConnFactory=null;\n"+
    "  TopicConnection m_topicConn=null;\n"+
    "  TopicSession m_topicSess=null;\n"+
    "  AQQueueTable m_queueTable=null;\n"+
    "  Topic m_topic=null;\n"+
    "  TopicPublisher m_publisher=null;\n";
  }

  /**
   * Emits inline setup code when forced by always or when connection-scoped; otherwise it emits
   * only a call to initAQ(), so the body reuses shared setup.
   */
  protected String initAQ(boolean always) {
    String out="";
    if (always||m_isConnScopeMethod) {
      // A Topic type names one fixed topic, while other types take the topic name as an argument
      // on each call.
      boolean isTopic=m_type instanceof Topic;
      // initialize topic session and queue table
      out+=
      "   if (m_topicSess==null) {\n"+
      "    m_queueTable=null;\n";

      // The connection source is chosen in order: a JNDI connection location, else a JNDI
      // connection factory location, else the fallback below. NamingException is rewrapped as
      // JMSException because the generated methods declare only SQLException and JMSException.
      if (((AQType) m_type).getConnectionLocation()!=null) {

        out+=
        "   try {\n"+
        "   m_topicConn = (TopicConnection) new javax.naming.InitialContext "+
        "().lookup(\""+((AQType) m_type).getConnectionLocation()+"\");\n"+
        "  "+" } catch (javax.naming.NamingException jne) {\n"+
        "  "+" throw new javax.jms.JMSException(\"Error looking up queue "+
        "connection: \" + jne.getMessage()); \n"+
        "  "+"  }\n";
      } else if (((AQType) m_type).getConnectionFactoryLocation()!=null) {

        out+=
        "   try {\n"+
        "   m_topicConnFactory = (TopicConnectionFactory) "+
        "new javax.naming.InitialContext().lookup(\""+((AQType) m_type).getConnectionFactoryLocation()+"\");\n"+
        "  "+" } catch (javax.naming.NamingException jne) {\n"+
        "  "+" throw new javax.jms.JMSException(\"Error looking up queue "+
        "connection factory: \" + jne.getMessage()); \n"+
        "  "+" }\n"+
        "  "+"  m_topicConn = m_topicConnFactory.createTopicConnection();\n";
      }

      // Runs whenever neither JNDI branch assigned m_topicConn, including when a lookup returned
      // null. It builds the connection from the JDBC connection expression supplied by
      // m_connectionWriter.
      out+=
      "   if (m_topicConn==null) {\n"+
      "   m_topicConn = AQjmsTopicConnectionFactory.createTopicConnection("+
      m_connectionWriter.connection(m_isConnScopeMethod)+");\n"+
      "  "+"  }\n";

      // Resolves the queue-table schema and name. Non-topic types use m_name itself. Topic types
      // use getQueueTable: a dotted value such as "hr.msg_tab" splits into "hr" and "msg_tab",
      // while an undotted value keeps the schema from m_name's context name.
      String tblSchema=null;
      String tblName=null;
      if (!isTopic) {
        tblSchema=m_name.getContextName();
        tblName=m_name.getSimpleName();
      } else {
        if (((AQType) m_type).getQueueTable()==null
          ||((AQType) m_type).getQueueTable().indexOf('.')==-1) {
          tblSchema=m_name.getContextName();
          tblName=((AQType) m_type).getQueueTable();
        } else {
          tblSchema=((AQType) m_type).getQueueTable();
          tblName=tblSchema.substring(tblSchema.indexOf('.')+1);
          tblSchema=tblSchema.substring(0, tblSchema.indexOf('.'));
        }
      }

      // The emitted code opens a non-transacted, AUTO_ACKNOWLEDGE session, fetches the queue table
      // and starts the connection; a JMS connection delivers no messages to receivers until it is
      // started.
      out+=
      "   if (m_topicConn!=null)\n   {\n"+
      "   m_topicSess = m_topicConn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);\n"+
      "   m_queueTable = ((AQjmsSession)m_topicSess).getQueueTable(\""+
      tblSchema+"\", \""+tblName+"\");\n"+
      "  "+" m_topicConn.start();\n"+
      "  "+"  }\n";

      // Only fixed-topic types bind m_topic during setup; other types bind it on each call through
      // getTopicHelper after setup has created the session.
      if (isTopic&&m_name.getSimpleName()!=null)
      {
        out+="   m_topic = ((AQjmsSession)m_topicSess).getTopic(\""+m_name.getContextName()+
        "\", \""+m_name.getSimpleName()+"\");\n";
      }
      // Closes the generated m_topicSess==null block, so the whole setup runs only while no
      // session exists.
      out+=
      "    }\n";
    } else {
      // Shared mode: the body relies on a class-level initAQ() to create or reuse the shared
      // session.
      out+=
      "  initAQ();\n";
    }
    return out;
  }

  /**
   * Teardown is emitted only in the same cases as inline setup, so in shared mode the connection
   * and session stay open across calls.
   */
  protected String closeAQ(boolean always) {
    String out="";
    if (always||m_isConnScopeMethod) {
      out+=
      "  m_topicConn.close();\n"+
      "  m_topicSess.close();\n";
    }
    return out;
  }

  /**
   * Calls super first so the base methods come before the topic methods in methodsV. A null vector
   * is replaced by a new one, and the collected methods are finally copied into m_declMethods.
   */
  protected void methodDeclarations(Vector methodsV) throws SQLException {
    if (methodsV==null) methodsV=new Vector();
    String methodDecl=null;
    // The prefix from m_name is prepended to every generated method name and also passed to each
    // JavaMethod.
    String prefix=m_name.renameJavaMethodPrefix();
    String[] paramTypes=null;
    String[] paramNames=null;
    // Throws clause shared by the generated methods; the setup code converts naming errors so that
    // nothing else escapes.
    String[] exs={"java.sql.SQLException",
      "javax.jms.JMSException"};
    JavaMethod javaMethod=null;
    boolean isTopic=m_type instanceof Topic;
    super.methodDeclarations(methodsV);
    String declaringClass=((SqlName) m_name).getDeclClass();

    // createTopic exists only for non-topic types. In connection-scoped mode the Connection
    // parameter is named by the connection expression, so the generated setup code refers to that
    // parameter directly.
    if (!isTopic) {
      // createTopic(topicName)
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{"java.lang.String",
          "java.sql.Connection"};
        paramNames=new String[]{"topicName",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{"java.lang.String"};
        paramNames=new String[]{"topicName"};
      }
      javaMethod=new JavaMethod(Modifier.PUBLIC,
        "void",
        prefix+"createTopic",
        paramTypes,
        paramNames,
        exs,
        prefix,
        declaringClass);
      methodsV.addElement(javaMethod);

      methodDecl=m_methodWriter.getHeader(javaMethod);

      m_methodDeclarationsSig+=
      "  "+methodDecl+";\n";
      // The generated body drops any schema prefix before creating the topic: "hr.news" creates
      // "news" in m_queueTable, with a default AQjmsDestinationProperty.
      m_methodDeclarations+=
      "  "+methodDecl+"\n"+
      "  "+"{\n"+
      getLocalMembers()+

      initAQ(false)+

      "  "+" if (m_topicSess!=null) {\n;"+
      "  "+" if (topicName.indexOf('.')>-1) {\n"+
      "  "+" ((AQjmsSession)m_topicSess).createTopic(m_queueTable, "+
      "topicName.substring(topicName.indexOf('.')+1), new "+
      "AQjmsDestinationProperty());\n"+
      "  "+" } else {\n"+
      "  "+" ((AQjmsSession)m_topicSess).createTopic("+
      "m_queueTable, topicName, new AQjmsDestinationProperty());\n"+
      "  "+" }\n"+
      "  "+" }\n"+

      closeAQ(false)+

      "  "+"}\n";
    } // !isTopic

    // publish(payload)
    if (isTopic) {
      // Fixed-topic types omit topicName; non-topic types put it first in the parameter list.
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{getPayloadTypeName(),
          "java.sql.Connection"};
        paramNames=new String[]{"payload",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{getPayloadTypeName()};
        paramNames=new String[]{"payload"};
      }
    } else {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{"java.lang.String",
          getPayloadTypeName(),
          "java.sql.Connection"};
        paramNames=new String[]{"topicName",
          "payload",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{"java.lang.String",
          getPayloadTypeName()};
        paramNames=new String[]{"topicName",
          "payload"};
      }
    }
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      "void",
      prefix+"publish",
      paramTypes,
      paramNames,
      exs,
      prefix,
      declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);

    // The signature buffer gets the header terminated by a semicolon, while m_methodDeclarations
    // receives the full body.
    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    // The publisher is created lazily on first use. For non-Topic types the publisher and topic
    // are closed after each publish, and the publisher reset, because m_topic is rebound from
    // topicName on every call.
    m_methodDeclarations+=
    "  "+methodDecl+" {\n"+
    getLocalMembers()+

    initAQ(false)+

    (isTopic?"":getTopicHelper())+

    "  "+" if (m_publisher==null) m_publisher = m_topicSess.createPublisher(m_topic);\n"+
    "  "+" Message mesg = null;\n"+
    toJmsMessage("mesg", "payload", "   ", "m_topicSess")+
    "  "+" m_publisher.publish(mesg);\n"+
    (isTopic?"":"   m_publisher.close();\n   m_publisher = null;\n")+
    (isTopic?"":"   m_topic.close();\n")+

    closeAQ(false)+

    "  "+"}\n";

    // publish(payload, recipients)
    if (isTopic) {
      // Same layout as publish(payload), with a recipients array inserted before any Connection
      // parameter.
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{getPayloadTypeName(),
          "java.lang.String[]",
          "java.sql.Connection"};
        paramNames=new String[]{"payload",
          "recipients",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{getPayloadTypeName(),
          "java.lang.String[]"};
        paramNames=new String[]{"payload",
          "recipients"};
      }
    } else {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{"java.lang.String",
          getPayloadTypeName(),
          "java.lang.String[]",
          "java.sql.Connection"};
        paramNames=new String[]{"topicName",
          "payload",
          "recipients",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{"java.lang.String",
          getPayloadTypeName(),
          "java.lang.String[]"};
        paramNames=new String[]{"topicName",
          "payload",
          "recipients"};
      }
    }
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      "void",
      prefix+"publish",
      paramTypes,
      paramNames,
      exs,
      prefix,
      declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);

    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    // Each recipient name becomes an AQjmsAgent with a null address, and the publisher is cast to
    // AQjmsTopicPublisher to publish to that explicit list. For example, two names give a
    // two-element rps array; an empty array gives zero agents.
    m_methodDeclarations+=
    "  "+methodDecl+" {\n"+
    getLocalMembers()+

    initAQ(false)+

    (isTopic?"":getTopicHelper())+

    "  "+" if (m_publisher==null) m_publisher = m_topicSess.createPublisher(m_topic);\n"+
    "  "+" Message mesg = null;\n"+
    toJmsMessage("mesg", "payload", "   ", "m_topicSess")+
    "  "+" AQjmsAgent[] rps = new AQjmsAgent[recipients.length];\n"+
    "  "+" for (int i=0; i<recipients.length; i++) {\n"+
    "  "+" rps[i] = new AQjmsAgent(recipients[i], null);\n"+
    "  "+" }\n"+
    "  "+" ((AQjmsTopicPublisher) m_publisher).publish(m_topic, mesg, rps);\n"+
    (isTopic?"":"   m_publisher.close();\n   m_publisher = null;\n")+
    (isTopic?"":"   m_topic.close();\n")+
    closeAQ(false)+
    "  "+"}\n";

    // publish(payload, deliveryMode, priority, timeToLive)
    if (isTopic) {
      // deliveryMode, priority and timeToLive are passed unchanged to the standard JMS
      // publish(Message, int, int, long).
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{getPayloadTypeName(),
          "int", "int", "long",
          "java.sql.Connection"};
        paramNames=new String[]{"payload",
          "deliveryMode", "priority",
          "timeToLive",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{getPayloadTypeName(),
          "int", "int", "long"};
        paramNames=new String[]{"payload",
          "deliveryMode", "priority",
          "timeToLive"};
      }
    } else {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{"java.lang.String",
          getPayloadTypeName(),
          "int", "int", "long",
          "java.sql.Connection"};
        paramNames=new String[]{"topicName",
          "payload",
          "deliveryMode", "priority",
          "timeToLive",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{"java.lang.String",
          getPayloadTypeName(),
          "int", "int", "long"};
        paramNames=new String[]{"topicName",
          "payload",
          "deliveryMode", "priority",
          "timeToLive"};
      }
    }
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      "void",
      prefix+"publish",
      paramTypes,
      paramNames,
      exs,
      prefix,
      declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);

    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    m_methodDeclarations+=
    "  "+methodDecl+" {\n"+
    getLocalMembers()+

    initAQ(false)+

    (isTopic?"":getTopicHelper())+

    "  "+" if (m_publisher==null) m_publisher = m_topicSess.createPublisher(m_topic);\n"+
    "  "+" Message mesg = null;\n"+
    toJmsMessage("mesg", "payload", "   ", "m_topicSess")+
    "  "+" m_publisher.publish(mesg, deliveryMode, priority, timeToLive);\n"+
    (isTopic?"":"   m_publisher.close();\n   m_publisher = null;\n")+
    (isTopic?"":"   m_topic.close();\n")+
    closeAQ(false)+
    "  "+"}\n";

    // subscribe(subscriber)
    if (isTopic) {
      // These parameter arrays are also reused unchanged by unsubscribe below, so subscribe and
      // unsubscribe always take identical parameters; reassigning them between the two would
      // change unsubscribe's signature.
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{"java.lang.String",
          "java.sql.Connection"};
        paramNames=new String[]{"subscriber",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{"java.lang.String"};
        paramNames=new String[]{"subscriber"};
      }
    } else {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{"java.lang.String",
          "java.lang.String",
          "java.sql.Connection"};
        paramNames=new String[]{"topicName",
          "subscriber",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{"java.lang.String",
          "java.lang.String"};
        paramNames=new String[]{"topicName",
          "subscriber"};
      }
    }
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      "void",
      prefix+"subscribe",
      paramTypes,
      paramNames,
      new String[]{"java.sql.SQLException",
      "javax.jms.JMSException"},
      prefix,
      declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);

    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    m_methodDeclarations+=
    "  "+methodDecl+" {\n"+
    getLocalMembers()+

    initAQ(false)+

    (isTopic?"":getTopicHelper());

    // ORAData payloads need the payload type's getORADataFactory so that received messages can be
    // turned into that type; other payloads use the plain JMS durable subscriber, with a null
    // selector and noLocal set to false.
    if (isPayloadORAData()) {
      m_methodDeclarations+="   ((AQjmsSession) m_topicSess).createDurableSubscriber(m_topic, subscriber, null, false, "+getPayloadTypeName()+".getORADataFactory());\n";
    } else {
      m_methodDeclarations+="    m_topicSess.createDurableSubscriber(m_topic, subscriber, null, false);\n";
    }
    // For non-topic types, m_topic was bound from topicName for this call, so it is closed before
    // teardown.
    m_methodDeclarations+=
    (isTopic?"":"   m_topic.close();\n")+

    closeAQ(false)+

    "  "+"}\n";

    // unsubscribe(subscriber)
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      "void",
      prefix+"unsubscribe",
      paramTypes,
      paramNames,
      exs,
      prefix,
      declaringClass);
    // Adds unsubscribe, built from the subscribe parameters left in paramTypes and paramNames.
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);

    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    m_methodDeclarations+=
    "  "+methodDecl+" {\n"+
    getLocalMembers()+

    initAQ(false)+

    (isTopic?"":getTopicHelper())+

    "  "+" ((AQjmsSession) m_topicSess).unsubscribe(m_topic, subscriber);\n"+

    (isTopic?"":"   m_topic.close();\n")+

    closeAQ(false)+

    "  "+"}\n";

    // parameters shared by receiveNoWait(receiver) and receive(receiver)
    if (isTopic) {
      // These arrays are shared by receiveNoWait and receive(receiver), which differ only in the
      // timeout they pass.
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{
          "java.lang.String",
          "java.sql.Connection"};
        paramNames=new String[]{
          "receiver",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{
          "java.lang.String"};
        paramNames=new String[]{
          "receiver"};
      }
    } else {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String",
          "java.sql.Connection"};
        paramNames=new String[]{
          "topicName",
          "receiver",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String"};
        paramNames=new String[]{
          "topicName",
          "receiver"};
      }
    }

    // receiveNoWait(receiver)
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      getPayloadTypeName(),
      prefix+"receiveNoWait",
      paramTypes,
      paramNames,
      exs,
      prefix,
      declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    // Passes a null selector and a timeout of -1, which _receiveInternal treats as a request for
    // receiveNoWait.
    m_methodDeclarations+=
    "  "+methodDecl+"{\n"+
    "  "+" return _receiveInternal("+(isTopic?"":"topicName,")+
    "receiver, null, -1"+(m_isConnScopeMethod?
      ", "+m_connectionWriter.connection(m_isConnScopeMethod):
      "")+");\n"+
    "  "+"}\n";

    // receive(receiver)
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      getPayloadTypeName(),
      prefix+"receive",
      paramTypes,
      paramNames,
      exs,
      prefix,
      declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    // Passes a timeout of 0; any value other than -1 reaches aqReceiver.receive(timeout,
    // signature).
    m_methodDeclarations+=
    "  "+methodDecl+" {\n"+
    "  "+" return _receiveInternal("+(isTopic?"":"topicName,")+
    "receiver, null, 0"+(m_isConnScopeMethod?
      ", "+m_connectionWriter.connection(m_isConnScopeMethod):
      "")+");\n"+
    "  "+"}\n";

    // receive(receiver, selector)
    if (isTopic) {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String",
          "java.sql.Connection"};
        paramNames=new String[]{
          "receiver",
          "selector",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String"};
        paramNames=new String[]{
          "receiver",
          "selector"};
      }
    } else {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String",
          "java.lang.String",
          "java.sql.Connection"};
        paramNames=new String[]{
          "topicName",
          "receiver",
          "selector",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String",
          "java.lang.String"};
        paramNames=new String[]{
          "topicName",
          "receiver",
          "selector"};
      }
    }
    // Overloads receive by parameter count, adding a message selector string that is passed
    // through to the topic receiver.
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      getPayloadTypeName(),
      prefix+"receive",
      paramTypes,
      paramNames,
      exs,
      prefix,
      declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    m_methodDeclarations+=
    "  "+methodDecl+" {\n"+
    "  "+" return _receiveInternal("+(isTopic?"":"topicName,")+
    "receiver, selector, 0"+(m_isConnScopeMethod?
      ", "+m_connectionWriter.connection(m_isConnScopeMethod):
      "")+");\n"+
    "  "+"}\n";

    // Parameters for the timeout variant; timeout follows selector and comes before any Connection
    // parameter.
    if (isTopic) {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String",
          "long",
          "java.sql.Connection"};
        paramNames=new String[]{
          "receiver",
          "selector",
          "timeout",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String",
          "long"};
        paramNames=new String[]{
          "receiver",
          "selector",
          "timeout"};
      }
    } else {
      if (m_isConnScopeMethod) {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String",
          "java.lang.String",
          "long",
          "java.sql.Connection"};
        paramNames=new String[]{
          "topicName",
          "receiver",
          "selector",
          "timeout",
          m_connectionWriter.connection(m_isConnScopeMethod)};
      } else {
        paramTypes=new String[]{
          "java.lang.String",
          "java.lang.String",
          "java.lang.String",
          "long"};
        paramNames=new String[]{
          "topicName",
          "receiver",
          "selector",
          "timeout"};
      }
    }

    // receive(receiver, selector, timeout)
    javaMethod=new JavaMethod(Modifier.PUBLIC,
      getPayloadTypeName(),
      prefix+"receive3",
      paramTypes,
      paramNames,
      exs,
      prefix,
      declaringClass);
    methodsV.addElement(javaMethod);
    methodDecl=m_methodWriter.getHeader(javaMethod);
    m_methodDeclarationsSig+=
    "  "+methodDecl+";\n";
    // This wrapper is named receive3, and it forwards the caller's timeout unchanged, so a caller
    // passing -1 also gets the non-blocking path.
    m_methodDeclarations+=
    "  "+methodDecl+" {\n"+
    "  "+" return _receiveInternal("+(isTopic?"":"topicName,")+
    "receiver, selector, timeout"+(m_isConnScopeMethod?
      ", "+m_connectionWriter.connection(m_isConnScopeMethod):
      "")+");\n"+
    "  "+"}\n";

    // The shared helper is appended once, after all the wrappers that call it.
    m_methodDeclarations+=topicReceiveInternal();

    // m_declMethods holds the base methods and the topic methods in the order they were added.
    m_declMethods=new JavaMethod[methodsV.size()];
    for (int i=0; i<methodsV.size(); i++) {
      m_declMethods[i]=(JavaMethod) methodsV.elementAt(i);
    }
  }

  /**
   * Generates _receiveInternal. Its parameter list matches the wrapper calls exactly: a leading
   * topicName only for non-topic types, and a trailing Connection only in connection-scoped mode.
   */
  protected String topicReceiveInternal() {
    String methodDecl=
    " public "+getPayloadTypeName()+" _receiveInternal("+
    (m_type instanceof Topic?"":"String topicName, ")+
    "String receiver, String selector, long timeout"+
    (m_isConnScopeMethod?
      ", java.sql.Connection "+m_connectionWriter.connection(m_isConnScopeMethod):
      "")+") throws java.sql.SQLException, javax.jms.JMSException\n"+
    "  "+"{\n"+
    getLocalMembers()+
    initAQ(false)+
    (m_type instanceof Topic?"":getTopicHelper());
    // As with subscribe, ORAData payloads pass the type's factory so the receiver can build
    // payload objects.
    if (isPayloadORAData()) {
      methodDecl+="   AQjmsTopicReceiver aqReceiver = ((AQjmsSession) m_topicSess).createTopicReceiver(m_topic, receiver, selector, "+getPayloadTypeName()+".getORADataFactory());\n";
    } else {
      methodDecl+="    AQjmsTopicReceiver aqReceiver = ((AQjmsSession) m_topicSess).createTopicReceiver(m_topic, receiver, selector);\n";
    }
    // payload starts from Util.nullify for its type. The receiver, and for non-topic types
    // m_topic, is closed before fromJmsMessage converts the message, and teardown runs before the
    // payload is returned.
    methodDecl+=
    "   "+getPayloadTypeName()+" payload = "+Util.nullify(getPayloadTypeName())+";\n"+
    "  "+" AQjmsSignature signature = null;\n"+
    "  "+" AQjmsMessage mesg = null;\n"+
    "  "+" if (timeout==-1) {\n"+
    "  "+" mesg = (AQjmsMessage) aqReceiver.receiveNoWait();\n"+
    "  "+" } else {\n"+
    "  "+" mesg = (AQjmsMessage) aqReceiver.receive(timeout, signature);\n"+
    "  "+" }\n"+
    "  "+" aqReceiver.close();\n"+
    (m_type instanceof Topic?"":"   m_topic.close();\n")+
    fromJmsMessage("mesg", "payload", "   ")+
    closeAQ(false)+
    "  "+" return payload;\n"+
    "  "+"}\n";

    return methodDecl;
  }

  /**
   * Emits code that binds m_topic from topicName: "hr.news" gives getTopic("hr", "news"), while
   * plain "news" uses m_name's context name as the schema. It needs m_topicSess, so it is always
   * emitted after initAQ.
   */
  protected String getTopicHelper() {
    return "   if (topicName.indexOf('.')>-1)\n   {\n   m_topic = ((AQjmsSession) m_topicSess).getTopic(topicName.substring(0, topicName.indexOf('.')), "+
    "topicName.substring(topicName.indexOf('.')+1));\n   }\n   else\n   {\n   m_topic = ((AQjmsSession) m_topicSess).getTopic(\""+
    m_name.getContextName()+
    "\", topicName);\n"+
    "  "+"  }\n";
  }


}
