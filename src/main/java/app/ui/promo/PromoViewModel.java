/*
 * Declares an AndroidX ViewModel subclass that adds no fields or methods.
 */
package app.ui.promo;

import androidx.lifecycle.ViewModel;

public class PromoViewModel extends ViewModel {
}
