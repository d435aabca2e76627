/*
 * Empty ViewModel subclass with no state or behaviour of its own.
 */
package app.result.vm;

import androidx.lifecycle.ViewModel;

public class ResultViewModel extends ViewModel {
}
