package app;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvolio.joker.R;

import java.util.Locale;

import app.session.AppPrefs;
import app.session.UserPrefs;
import app.util.LocaleContextWrapper;

/**
 * Base of the app's own screens: builds their context in the language the member chose
 * (AppPrefs "language"), and shows the app version when the version label is tapped.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = new AppPrefs(newBase).getLanguage();
        if (language == null || language.isEmpty()) {
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(LocaleContextWrapper.wrap(newBase, new Locale(language)));
        }
    }

    public void onVersionClicked() {
        Toast.makeText(this, getString(R.string.label_version) + " " + getString(R.string.app_version_name), Toast.LENGTH_SHORT).show();
    }

    /** The server refused the member's session (code 1017): drop the profile and log in again. */
    public void handleInvalidSession() {
        new UserPrefs(this).clear();
        Intent intent = new Intent(this, com.zalvolio.joker.controller.LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
