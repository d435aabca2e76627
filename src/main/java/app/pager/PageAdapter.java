/*
 * Base for a pager's page adapter: subclasses supply the page count, create and destroy page
 * objects, and say whether a view belongs to an object. The other hooks have fixed or empty
 * defaults. Each ViewGroup-typed update or primary-item hook casts its argument and forwards it to
 * the deprecated View-typed form, so a subclass that overrides only the older form is still
 * called.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapter {
    public PageAdapter() {
        // The observable is created but not kept.
        new DataSetObservable();
    }

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object obj);

    public int getItemPosition(Object obj) {
        return -1;
    }

    public float getPageWidth(int i) {
        // Every page takes the full width by default, whatever position i is given; subclasses
        // override this per position.
        return 1.0f;
    }

    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    public Parcelable saveState() {
        // No state is saved by default.
        return null;
    }

    @Deprecated
    public void startUpdate(View view) {
    }

    @Deprecated
    public void finishUpdate(View view) {
    }

    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        synchronized (this) {
        }
    }

    public void startUpdate(ViewGroup viewGroup) {
        startUpdate((View) viewGroup);
    }

    public abstract Object instantiateItem(ViewGroup viewGroup, int i);

    public abstract void destroyItem(ViewGroup viewGroup, int i, Object obj);

    @Deprecated
    public void setPrimaryItem(View view, int i, Object obj) {
    }

    public void setPrimaryItem(ViewGroup viewGroup, int i, Object obj) {
        setPrimaryItem((View) viewGroup, i, obj);
    }

    public void finishUpdate(ViewGroup viewGroup) {
        finishUpdate((View) viewGroup);
    }
}
