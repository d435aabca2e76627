/*
 * Holds one notification's id, title, subtitle, body and link URL with pinned and read flags, all
 * set and read through plain accessors. Both flags start false and the strings start null until
 * their setters run.
 */
package app.model;

public class Notification {
    public int id;
    /**
     * Pinned and read are independent; nothing here ties one to the other.
     */
    public boolean pinned;
    public boolean read;
    public String url;
    public String title;
    public String body;
    public String subtitle;

    public Notification() {

    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public String getUrl() {
        return this.url;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isRead() {
        return this.read;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getBody() {
        return this.body;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

}
