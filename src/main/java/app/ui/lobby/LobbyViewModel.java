/*
 * Declares an AndroidX ViewModel subclass that adds no fields or methods.
 */
package app.ui.lobby;

import androidx.lifecycle.ViewModel;

public class LobbyViewModel extends ViewModel {
}
