/*
 * An image view that scales its drawable uniformly so it covers the padded area with the top-left
 * corner pinned, cropping any overflow at the right or bottom. Every constructor switches to
 * matrix scaling, and the matrix is recomputed on each frame change and layout pass.
 */
package com.zalvolio.joker.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {
    public TopCropImageView(Context context) {
        super(context);
        setupMatrixScale();
    }

    public final void setupMatrixScale() {
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    // Scales the drawable to fill the view, anchored at the top-left corner.
    public final void updateImageMatrix() {
        Drawable drawable = getDrawable();
        // With no drawable there is nothing to size, and the current matrix is left as it is.
        if (drawable == null) return;

        Matrix matrix = getImageMatrix();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int intWidth = drawable.getIntrinsicWidth();
        int intHeight = drawable.getIntrinsicHeight();

        float factor;
        // Aspect ratios are compared by cross-multiplication, and the larger factor is picked so
        // both sides are covered. In a 100×100 view, a 200×100 drawable gives 20000 > 10000,
        // factor 1, and 100px cropped at the right. A 100×200 drawable gives factor 1 with the
        // bottom cropped.
        if (intWidth * height > intHeight * width) factor = height / (float) intHeight;
        else factor = width / (float) intWidth;

        // Only a scale is set with no translation, so the image stays anchored at the origin, the
        // top-left corner.
        matrix.setScale(factor, factor);
        setImageMatrix(matrix);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        // This runs before super.setFrame applies the new bounds, so the sizes read here are the
        // previous ones; the call in onLayout repeats the work with the new size.
        updateImageMatrix();
        return super.setFrame(l, t, r, b);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMatrixScale();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupMatrixScale();
    }
}
