/*
 * Declares an AndroidX ViewModel subclass that adds no fields or methods.
 */
package app.ui.slot;

import androidx.lifecycle.ViewModel;

public class SlotViewModel extends ViewModel {
}
