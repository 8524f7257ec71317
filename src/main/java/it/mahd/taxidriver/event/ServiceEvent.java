package it.mahd.taxidriver.event;

/**
 * A message from the trip screen to the service: a command to send to the server (null: none)
 * and whether the screen is running (null: not said).
 */
public class ServiceEvent {
    /**
     * Boxed so that null can mean no command; an int would turn "none" into 0.
     */
    private Integer command;
    private Boolean running;

    public Integer getCommand() {
        return command;
    }

    public void setCommand(Integer command) {
        this.command = command;
    }

    public void setRunning(Boolean running) {
        this.running = running;
    }
}
