package it.mahd.taxidriver.event;

/**
 * A message from the service to the login screen.
 */
public class ServiceToLoginEvent {
    /**
     * LOGIN_AVAILIBLE: the login screen may go on to the main screen.
     */
    public enum Command {
        LOGIN_AVAILIBLE
    }

    private Command command;

    /**
     * The command is fixed at construction and cannot change afterwards.
     */
    public ServiceToLoginEvent(Command command) {
        this.command = command;
    }

    public Command getCommand() {
        return command;
    }
}
