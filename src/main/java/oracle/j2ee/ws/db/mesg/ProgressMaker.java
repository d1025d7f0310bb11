package oracle.j2ee.ws.db.mesg;

public interface ProgressMaker {
    /**
     * Registers an observer that is to be told about progress updates.
     */
    public void addProgressObserver(ProgressObserver o);
    /**
     * The event takes one of the Progress.EVENT_* values; subject names what a begin
     * event starts.
     */
    public void updateProgress(int event, String subject);
}
