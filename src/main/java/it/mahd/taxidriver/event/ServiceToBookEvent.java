package it.mahd.taxidriver.event;

/**
 * A message from the service to the trip screen; command is one of the trip screen's codes.
 */
public class ServiceToBookEvent {
    /**
     * Set only by the constructor, so an event cannot change after it is posted.
     */
    private int command;

    public ServiceToBookEvent(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
