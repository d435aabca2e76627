package app.model;

/**
 * One SurePay bank card: the bank as the server sent it (info) and the matching known bank from
 * BankList (config), which may be null.
 */
public class ConfigPair {

    public BankInfo info;
    /**
     * Null when BankList has no matching bank; check before use.
     */
    public PaymentMethod config;

    public ConfigPair() {}
}
