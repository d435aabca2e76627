/*
 * Holds one configuration key with an int value through plain getters and setters; value starts at
 * 0.
 */
package app.model;

public class ConfigEntry {
    public String key;
    public int value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
