package app.core.common.widget.listener;

/**
 * Told when a spinning reel (ImageViewScrolling) stops: index is the position on the reel's digit
 * strip where it stopped, result the digit (0 to 9) it shows.
 */
public interface SpinEndListener {
    /**
     * index counts positions on the strip; result is the digit shown there.
     */
    void onSpinEnd(int index, int result);
}
