package app.model;

/**
 * One row of the withdraw account list: the member's saved account (session), the bank it belongs
 * to (config, from BankList) and whether the row is the selected one (enabled).
 */
public class SessionConfig {

    public AccountInfo session;
    public PaymentMethod config;
    /**
     * True for the selected row. Nothing in this class keeps the other rows false; the list owner
     * must do that.
     */
    public boolean enabled;

    public SessionConfig() {}

    public void setSession(AccountInfo session) {
        this.session = session;
    }

    public AccountInfo getSession() {
        return session;
    }

    public void setConfig(PaymentMethod config) {
        this.config = config;
    }

    public PaymentMethod getConfig() {
        return config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
