/*
 * Pairs an image Uri with a selection flag that starts false and changes through setSelected.
 */
package app.model;

import android.net.Uri;

public class ImageAttachment {
    public Uri uri;
    public boolean selected;

    public ImageAttachment() {

    }

    /**
     * Keeps only the uri argument; id, displayName, bucketDisplayName and path are not stored.
     */
    public ImageAttachment(long id, String displayName, String bucketDisplayName, Uri uri, String path) {
        this.uri = uri;
    }

    public Uri getUri() {
        return this.uri;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
