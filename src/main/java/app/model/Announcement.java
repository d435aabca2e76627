/*
 * Holds an announcement's title and body as public fields; only body has a getter.
 */
package app.model;

public class Announcement {
    public String title;
    public String body;

    public String getBody() {
        return this.body;
    }
}
