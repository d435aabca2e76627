/*
 * Both handlers do nothing unless a subclass overrides one of them.
 */
package app.model;

public class ResultCallback {

    public void onStringValue(String val) {}

    public void onIntValue(int val) {

    }
}
