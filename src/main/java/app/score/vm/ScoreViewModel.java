/*
 * Empty ViewModel subclass with no state or behaviour of its own.
 */
package app.score.vm;

import androidx.lifecycle.ViewModel;

public class ScoreViewModel extends ViewModel {
}
