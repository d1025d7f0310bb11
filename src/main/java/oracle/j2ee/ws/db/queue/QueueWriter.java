/*
 * Generates the Java source text for a wrapper class around an Oracle AQ JMS queue or queue table,
 * appending declarations and bodies to inherited string fields. When the wrapped type is a Queue,
 * the generated methods work on one fixed queue; otherwise each generated send and receive takes a
 * queueName and resolves the queue per call. m_isConnScopeMethod decides where the AQ state lives.
 * It lives either in class fields set up through a call to a separate initAQ(), or in locals at
 * the top of each method that are opened from a Connection parameter and closed at the end.
 * methodDeclarations drives the rest, calling getLocalMembers, initAQ, getQueueHelper and closeAQ
 * while building each body.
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

public class QueueWriter extends AQTypeWriter
{
    public QueueWriter(String genType, AQType type, JavaMethodWriter methodWriter, 
                       boolean omitNames, String intfaceName, ConnectionWriter connectionWriter, 
                       Options options, SqlReflector baseReflector, AbstractMessages msg) 
    throws SQLException, JPubException
    {
        super(genType, type, methodWriter, omitNames, intfaceName, connectionWriter, options, 
              baseReflector, msg);
    }


    /**
     * Adds the AQ fields to the class members only outside connection scope; in connection scope
     * getLocalMembers puts the same declarations into each method instead, so they appear in
     * exactly one place.
     */
    protected String getMembers() throws SQLException, JPubException
    {
        String out = super.getMembers();
        if (!m_isConnScopeMethod) out += getMembersAlways();
        return out;
    }


    /**
     * Returns the AQ declarations to open each generated method body, or an empty string when they
     * are already class fields.
     */
    protected String getLocalMembers()
    {
        String out = "";
        if (m_isConnScopeMethod) out += getMembersAlways();
        return out;
    }


    /**
     * Factory, connection, session and queue table are declared for both kinds; only a single
     * queue also keeps its Queue, sender and receiver, while a queue table's generated methods
     * declare those locally per call.
     */
    protected String getMembersAlways()
    {
        String out = "  QueueConnectionFactory m_queueConnFactory=null;\n  QueueConnection m_queueConn=null;\n  QueueSession m_queueSess=null;\n  AQQueueTable m_queueTable=null;\n";
        if (m_type instanceof Queue)
            out += "  Queue m_queue=null;\n  QueueSender m_sender=null;\n  QueueReceiver m_receiver=null;\n";
        return out;
    }


    /**
     * With always false outside connection scope, emits only a call to the generated initAQ()
     * helper; otherwise emits the setup code inline, guarded so it runs only while the session or
     * the queue (for a table, the queue table) is still null.
     */
    protected String initAQ(boolean always)
    {
        String out = "";
        if (!always && !m_isConnScopeMethod)
            out += "  initAQ();\n";
        else {
            boolean isQueue = m_type instanceof Queue;
            out += "    if (" + (isQueue ? "m_queue" : "m_queueTable") + "==null || m_queueSess==null) {\n";

            // Connection source in order of preference: a JNDI-bound connection, else a connection
            // from a JNDI-bound factory; a JNDI NamingException is rethrown as a JMSException
            // carrying its message.
            if (((AQType)m_type).getConnectionLocation() != null) {
                out += "   try {\n   m_queueConn = (QueueConnection) new javax.naming.InitialContext().lookup(\"" + ((AQType)m_type).getConnectionLocation() + "\");\n" + "  " + " } catch (javax.naming.NamingException jne) {\n" + "  " + " throw new javax.jms.JMSException(\"Error looking up queue connection: \" + jne.getMessage()); \n" + "  "
                    + "  }\n";
            }
            else if (((AQType)m_type).getConnectionFactoryLocation() != null) {
                out += "   try {\n   m_queueConnFactory = (QueueConnectionFactory) new javax.naming.InitialContext().lookup(\"" + ((AQType)m_type).getConnectionFactoryLocation() + "\");\n" + "  " + " } catch (javax.naming.NamingException jne) {\n" + "  " + " throw new javax.jms.JMSException(\"Error looking up queue connection factory:" + " \" + jne.getMessage()); \n" + "  "
                    + " }\n" + "  " + "  m_queueConn = m_queueConnFactory.createQueueConnection();\n";
            }

            // Placed after both lookups so it also covers types with neither location set, opening
            // an AQ connection over the JDBC connection named by the connection writer.
            out += "   if (m_queueConn==null) {\n   m_queueConn = AQjmsQueueConnectionFactory.createQueueConnection(" + m_connectionWriter.connection(m_isConnScopeMethod) + ");\n" + "  " + "  }\n";

            String qSchema;
            String qName;
            // Queue table location: a table uses its own schema and name; a queue with a dotted
            // queue table name splits at the first dot, so SCOTT.QT gives schema SCOTT and name
            // QT; a plain name is taken in the queue's own schema.
            if (!isQueue) {
                qSchema = m_name.getContextName();
                qName = m_name.getSimpleName();
            } else if (((AQType)m_type).getQueueTable() != null && ((AQType)m_type).getQueueTable().indexOf('.') > -1) {
                qSchema = ((AQType)m_type).getQueueTable();
                qName = qSchema.substring(qSchema.indexOf('.') + 1);
                qSchema = qSchema.substring(0, qSchema.indexOf('.'));
            } else {
                qSchema = m_name.getContextName();
                qName = ((AQType)m_type).getQueueTable();
            }

            // Opens a non-transacted auto-acknowledge session, looks up the queue table and starts
            // the connection, which JMS requires before a receiver gets messages.
            out += "   if (m_queueConn!=null) {\n   m_queueSess = m_queueConn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);\n   m_queueTable = ((AQjmsSession)m_queueSess).getQueueTable(\"" + qSchema + "\", \"" + qName + "\");\n" + "  " + " m_queueConn.start();\n" + "  " + "  }\n";

            // Only a single queue with a simple name is bound here; queue tables bind m_queue per
            // call through getQueueHelper.
            if (isQueue && m_name.getSimpleName() != null)
                out += "   m_queue = ((AQjmsSession)m_queueSess).getQueue(\"" + m_name.getContextName() + "\", \"" + m_name.getSimpleName() + "\")\n;";

            out += "  }\n";
        }

        return out;
    }


    /**
     * Closes only when the state was opened for this call, that is in connection scope or when
     * forced; class-field state stays open across calls.
     */
    protected String closeAQ(boolean always)
    {
        String out = "";
        if (always || m_isConnScopeMethod)
            out += "  m_queueConn.close();\n  m_queueSess.close();\n";

        return out;
    }


    /**
     * Appends, after the inherited declarations, createQueue (tables only), send, receive,
     * receiveNoWait, a selector receive and the shared _receiveInternal. Each public method is
     * added to methodsV, and its header goes to the signature list and its body to the
     * declarations. Finally methodsV, inherited entries included, is copied into m_declMethods.
     */
    protected void methodDeclarations(Vector methodsV) throws SQLException
    {
        // A null vector is replaced so the inherited and generated methods can still be collected.
        if (methodsV == null) methodsV = new Vector();
        String methodDecl = null;
        String prefix = m_name.renameJavaMethodPrefix();
        String[] paramTypes = null;
        String[] paramNames = null;
        // Every generated public method declares both the JDBC and the JMS exception.
        String[] exs = new String[] { "java.sql.SQLException", 
                                      "javax.jms.JMSException" };
        boolean isQueue = m_type instanceof Queue;

        super.methodDeclarations(methodsV);

        JavaMethod javaMethod;
        String declaringClass = ((SqlName)m_name).getDeclClass();

        // createQueue (queue tables only)
        if (m_isConnScopeMethod) {
            // In connection scope each method gets a trailing java.sql.Connection parameter, named
            // by the connection writer so the inlined setup code refers to the same name.
            paramTypes = new String[] { "java.lang.String", 
                                        "java.sql.Connection" };
            paramNames = new String[] { "queueName", 
                                        m_connectionWriter.connection(m_isConnScopeMethod) };
        } else {
            paramTypes = new String[] { "java.lang.String" };
            paramNames = new String[] { "queueName" };
        }

        // createQueue drops any schema prefix of queueName, so SCOTT.Q1 creates Q1, always inside
        // the queue table bound during setup.
        if (!isQueue) {
            javaMethod = 
                    new JavaMethod(Modifier.PUBLIC, "void", prefix + "createQueue", 
                                   paramTypes, paramNames, exs, prefix, 
                                   declaringClass);
            methodsV.addElement(javaMethod);
            methodDecl = m_methodWriter.getHeader(javaMethod);
            // The header is recorded twice: with a semicolon in the signature list and with a body
            // in the declarations.
            m_methodDeclarationsSig += "  " + methodDecl + ";\n";
            m_methodDeclarations += 
                    "  " + methodDecl + "{\n" + getLocalMembers() + 
                    initAQ(false) + "  " + " if (m_queueSess!=null) {\n;" + "  " + " if (queueName.indexOf('.')>-1) {\n" + "  " + 
                    " ((AQjmsSession)m_queueSess).createQueue(m_queueTable, queueName.substring(queueName.indexOf('.')+1), new AQjmsDestinationProperty())\n;" + "  " + 
                    " } else {\n" + "  " + 
                    " ((AQjmsSession)m_queueSess).createQueue(m_queueTable, queueName, new AQjmsDestinationProperty())\n;" + "  " + 
                    " }\n" + "  " + " }\n;" + 
                    closeAQ(false) + "  " + "}\n";
        }

        // send
        if (isQueue) {
            // A queue's send takes only the payload; a table's send first takes the target
            // queueName.
            if (m_isConnScopeMethod) {
                paramTypes = new String[] { getPayloadTypeName(), 
                                            "java.sql.Connection" };
                paramNames = new String[] { "payload", 
                                            m_connectionWriter.connection(m_isConnScopeMethod) };
            } else {
                paramTypes = new String[] { getPayloadTypeName() };
                paramNames = new String[] { "payload" };
            }
        } else if (m_isConnScopeMethod) {
            paramTypes = new String[] { "java.lang.String", 
                                        getPayloadTypeName(), 
                                        "java.sql.Connection" };
            paramNames = new String[] { "queueName", "payload", 
                                        m_connectionWriter.connection(m_isConnScopeMethod) };
        } else {
            paramTypes = new String[] { "java.lang.String", 
                                        getPayloadTypeName() };
            paramNames = new String[] { "queueName", "payload" };
        }

        javaMethod = 
                new JavaMethod(Modifier.PUBLIC, "void", prefix + "send", 
                               paramTypes, paramNames, exs, prefix, 
                               declaringClass);
        methodsV.addElement(javaMethod);
        methodDecl = m_methodWriter.getHeader(javaMethod);
        m_methodDeclarationsSig += "  " + methodDecl + ";\n";
        // For a table the sender is a local that is created and closed on each call; for a queue
        // the field sender is created once and reused.
        m_methodDeclarations += "  " + methodDecl + " {\n" + getLocalMembers() + 
                                initAQ(false) + getQueueHelper() + 
                                (isQueue ? "" : "   QueueSender m_sender = null;\n") + "  " + 
                                " if (m_sender==null) m_sender = m_queueSess.createSender(m_queue);\n" + "  " + 
                                " Message mesg = null;\n" + 
                                toJmsMessage("mesg", "payload", "  ", "m_queueSess") + 
                                "  " + " m_sender.send(mesg);\n" + 
                                (isQueue ? "" : "   m_sender.close();\n") + 
                                closeAQ(false) + "  " + "}\n";

        // receive
        if (isQueue) {
            if (m_isConnScopeMethod) {
                paramTypes = new String[] { "java.sql.Connection" };
                paramNames = new String[] { m_connectionWriter.connection(m_isConnScopeMethod) };
            } else {
                paramTypes = new String[] { };
                paramNames = new String[] { };
            }
        } else if (m_isConnScopeMethod) {
            paramTypes = new String[] { "java.lang.String", 
                                        "java.sql.Connection" };
            paramNames = new String[] { "queueName", 
                                        m_connectionWriter.connection(m_isConnScopeMethod) };
        } else {
            paramTypes = new String[] { "java.lang.String" };
            paramNames = new String[] { "queueName" };
        }

        javaMethod = 
                new JavaMethod(Modifier.PUBLIC, getPayloadTypeName(), 
                               prefix + "receive", paramTypes, paramNames, 
                               exs, prefix, declaringClass);
        methodsV.addElement(javaMethod);
        methodDecl = m_methodWriter.getHeader(javaMethod);
        m_methodDeclarationsSig += "  " + methodDecl + ";\n";
        // receive passes a null selector and noWait false to _receiveInternal, adding queueName
        // and the connection when present; receiveNoWait below differs only in passing true.
        m_methodDeclarations += 
                "  " + methodDecl + "\n" + "  " + "{ return _receiveInternal(" + 
                (isQueue ? "" : "queueName, ") + "null,false" + 
                (m_isConnScopeMethod ? ", " + 
                 m_connectionWriter.connection(m_isConnScopeMethod) : "") + 
                "); }" + "\n";

        // receiveNoWait
        if (isQueue) {
            if (m_isConnScopeMethod) {
                paramTypes = new String[] { "java.sql.Connection" };
                paramNames = new String[] { m_connectionWriter.connection(m_isConnScopeMethod) };
            } else {
                paramTypes = new String[] { };
                paramNames = new String[] { };
            }
        } else if (m_isConnScopeMethod) {
            paramTypes = new String[] { "java.lang.String", 
                                        "java.sql.Connection" };
            paramNames = new String[] { "queueName", 
                                        m_connectionWriter.connection(m_isConnScopeMethod) };
        } else {
            paramTypes = new String[] { "java.lang.String" };
            paramNames = new String[] { "queueName" };
        }

        javaMethod = 
                new JavaMethod(Modifier.PUBLIC, getPayloadTypeName(), 
                               prefix + "receiveNoWait", paramTypes, 
                               paramNames, exs, prefix, declaringClass);
        methodsV.addElement(javaMethod);
        methodDecl = m_methodWriter.getHeader(javaMethod);
        m_methodDeclarationsSig += "  " + methodDecl + ";\n";
        m_methodDeclarations += 
                "  " + methodDecl + "\n" + "  " + "{ return _receiveInternal(" + 
                (isQueue ? "" : "queueName, ") + "null,true" + 
                (m_isConnScopeMethod ? ", " + 
                 m_connectionWriter.connection(m_isConnScopeMethod) : "") + 
                "); }" + "\n";

        // receive with selector
        if (isQueue) {
            if (m_isConnScopeMethod) {
                paramTypes = new String[] { "java.lang.String", "boolean", 
                                            "java.sql.Connection" };
                paramNames = new String[] { "selector", "noWait", 
                                            m_connectionWriter.connection(m_isConnScopeMethod) };
            } else {
                paramTypes = new String[] { "java.lang.String", "boolean" };
                paramNames = new String[] { "selector", "noWait" };
            }
        } else if (m_isConnScopeMethod) {
            paramTypes = new String[] { "java.lang.String", 
                                        "java.lang.String", "boolean", 
                                        "java.sql.Connection" };
            paramNames = new String[] { "queueName", "selector", "noWait", 
                                        m_connectionWriter.connection(m_isConnScopeMethod) };
        } else {
            paramTypes = new String[] { "java.lang.String", 
                                        "java.lang.String", "boolean" };
            paramNames = new String[] { "queueName", "selector", "noWait" };
        }

        javaMethod = 
                new JavaMethod(Modifier.PUBLIC, getPayloadTypeName(), 
                               prefix + "receive", paramTypes, paramNames, 
                               exs, prefix, declaringClass);
        methodsV.addElement(javaMethod);
        methodDecl = m_methodWriter.getHeader(javaMethod);
        m_methodDeclarationsSig += "  " + methodDecl + ";\n";
        // The selector overload passes its selector and noWait straight through, so one body
        // serves all three receive forms.
        m_methodDeclarations += 
                "  " + methodDecl + "\n" + "  " + "{ return _receiveInternal(" + 
                (isQueue ? "" : "queueName, ") + "selector,noWait" + 
                (m_isConnScopeMethod ? ", " + 
                 m_connectionWriter.connection(m_isConnScopeMethod) : "") + 
                "); }" + "\n";

        // _receiveInternal
        m_methodDeclarations += receiveInternal();

        // The array holds the collected methods in the order they were added.
        m_declMethods = new JavaMethod[methodsV.size()];
        for (int i = 0; i < methodsV.size(); i++)
            m_declMethods[i] = (JavaMethod)methodsV.elementAt(i);
    }


    /**
     * Shared body of every receive variant; the receiver is closed right after one message (for a
     * queue its field is reset), so each call makes one with its own selector.
     */
    protected String receiveInternal()
    {
        String out = "protected " + getPayloadTypeName() + 
                     " _receiveInternal(" + 
                     (m_type instanceof Queue ? "" : "String queueName, ") + 
                     "String selector, boolean noWait" + 
                     (m_isConnScopeMethod ? ", java.sql.Connection " + 
                      m_connectionWriter.connection(m_isConnScopeMethod) : "") + 
                     ") throws java.sql.SQLException,javax.jms.JMSException\n" + 
                     "  " + "{\n" + getLocalMembers() + initAQ(false) + 
                     getQueueHelper() + 
                     (m_type instanceof Queue ? "" : "    QueueReceiver m_receiver = null;\n");

        // ORAData payloads need the payload type's factory so the receiver can build the payload
        // object from the message.
        if (isPayloadORAData())
            out += "   if (m_receiver==null) m_receiver = ((AQjmsSession) m_queueSess).createReceiver(m_queue, selector, " + 
                   getPayloadTypeName() + ".getORADataFactory());\n";
        else
            out += "    if (m_receiver==null) m_receiver = ((AQjmsSession) m_queueSess).createReceiver(m_queue, selector);\n";

        // The payload starts at the value Util.nullify gives for its type and is then filled from
        // the received message; receiveNoWait returns null when no message is waiting.
        out += "   " + getPayloadTypeName() + " payload = " + 
               Util.nullify(getPayloadTypeName()) + ";\n" + "  " + 
               " AQjmsMessage mesg = (AQjmsMessage) (noWait?m_receiver.receiveNoWait():m_receiver.receive());\n" + 
               "   m_receiver.close();\n" + (m_type instanceof Queue ? "   m_receiver = null;\n" : "") + 
               fromJmsMessage("mesg", "payload", "   ") + closeAQ(false) + 
               "  " + " return payload;\n" + "  " + "}\n";

        return out;
    }


    /**
     * For a queue table only, emits a local m_queue resolved from queueName: SCOTT.Q1 looks up Q1
     * in schema SCOTT, and a plain name is looked up in the table's own schema. A queue gets an
     * empty string because its m_queue is a field.
     */
    protected String getQueueHelper()
    {
        if (m_type instanceof Queue)
            return "";
        else
            return "   Queue m_queue;\n   if (queueName.indexOf('.')>-1) {\n   m_queue = ((AQjmsSession) m_queueSess).getQueue(queueName.substring(0, queueName.indexOf('.')), queueName.substring(queueName.indexOf('.')+1));\n   } else {\n   m_queue = ((AQjmsSession) m_queueSess).getQueue(\"" + 
                   m_name.getContextName() + "\", queueName);\n" + "  " + 
                   "  }\n";
    }
}
