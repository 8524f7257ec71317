package it.mahd.taxidriver.model;

/**
 * A command line for the taxi meter, and its outcome: type 1 failed, 2 succeeded.
 */
public class Command {
    /**
     * 0 until setType is called, which is neither outcome.
     */
    private String cmd;
    private int type;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
