package it.mahd.taxidriver.event;

/**
 * The outcome of a command sent to the server; status 1 or 2 means it has been answered.
 */
public class ServiceCMDEvent {
    /**
     * Identifies which sent command this outcome belongs to.
     */
    private int command;
    private int status;

    public ServiceCMDEvent(int command, int status) {
        this.command = command;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
