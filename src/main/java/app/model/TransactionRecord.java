/*
 * Builds a transaction entry from one JSON object and exposes its fields through getters; input is
 * the only field with a setter for changing it afterwards.
 */
package app.model;

import org.json.JSONObject;

public class TransactionRecord {

    public TransactionRecord() {}

    /**
     * Each missing key falls back to 0 or an empty string. Amount is read as text and then parsed,
     * so a JSON number 12.5 and the string "12.5" both give 12.5f, while a non-numeric value makes
     * Float.parseFloat throw NumberFormatException.
     */
    public TransactionRecord(JSONObject trxObject) {
        this.trxId = trxObject.optInt("TrxId", 0);
        this.amount = Float.parseFloat(trxObject.optString("Amount", "0"));
        this.input = trxObject.optString("Input", "");
        this.output = trxObject.optString("Output", "");
        this.reject = trxObject.optString("Reject", "");
        this.timestamp = trxObject.optString("Timestamp", "");
        this.showHtml = trxObject.optString("ShowHTML", "");
    }

    public int getTrxId() {
        return trxId;
    }

    public float getAmount() {
        return amount;
    }

    public String getInput() {
        return input;
    }

    public String getOutput() {
        return output;
    }

    public String getReject() {
        return reject;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getShowHtml() {
        return showHtml;
    }

    public int trxId;
    public float amount;
    public String input;
    public String output;
    public String reject;
    public String timestamp;
    public String showHtml;

    public void setInput(String input) {
        this.input = input;
    }
}
