package app.model;

/**
 * A label with three float values; the wallet report keeps one day per instance (label = date,
 * height, depth and width = the 4D, game-slot and commission amounts).
 */
public class Dimensions {
    /**
     * Holds the day's date in the wallet report.
     */
    public String label;
    /**
     * height, depth and width carry amounts, not sizes: 4D, game-slot and commission, in that
     * order.
     */
    public float height;
    public float depth;
    public float width;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
