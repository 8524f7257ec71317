package it.mahd.taxidriver.network;

/**
 * The outcome of a login. flag is 1 when it succeeded (message is then the token), 0 when the
 * server refused (message says why) and -1, its start value, when no reply came.
 */
public class ResultLogin {
    /**
     * Starts at -1, so a result no reply ever filled reads as no reply rather than as refused (0).
     */
    private int flag = -1;
    /**
     * The token when flag is 1 and the reason when it is 0. It stays null until set.
     */
    private String message;
    private String bs;
    private String model;
    private int socho;
    private String icon;
    private String sotai;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getSocho() {
        return socho;
    }

    public void setSocho(int socho) {
        this.socho = socho;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSotai() {
        return sotai;
    }

    public void setSotai(String sotai) {
        this.sotai = sotai;
    }
}
