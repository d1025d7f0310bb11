/*
 * Receives progress snapshots: type totals and counts, current state and current subject.
 */
package oracle.j2ee.ws.db.mesg;

public interface ProgressObserver {
   public void observe(int totalTypes,
                       int processedTypes,
                       String currentState,
                       String currentSubject);
}
