package it.mahd.taxidriver.event;

/**
 * The Bluetooth meter connection as the login screen sees it. progIdConnectBT: 0 lost, 1
 * connecting, 2 verified (login allowed), 4 choose a device, 5 the device picker has closed.
 */
public class LoginEvent {
    private int id;
    private boolean checkBT;
    /**
     * One of the codes in the class comment. It starts at 0, which reads as lost.
     */
    private int progIdConnectBT;

    public int getId() {
        return id;
    }

    public boolean isCheckBT() {
        return checkBT;
    }

    public void setCheckBT(boolean checkBT) {
        this.checkBT = checkBT;
    }

    public int getProgIdConnectBT() {
        return progIdConnectBT;
    }

    public void setProgIdConnectBT(int progIdConnectBT) {
        this.progIdConnectBT = progIdConnectBT;
    }
}
