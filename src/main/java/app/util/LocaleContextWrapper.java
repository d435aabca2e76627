/*
 * Produces a context whose resources use a given locale, choosing the platform API by SDK level.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    /**
     * Passes a null base; callers are expected to use the static wrap method instead.
     */
    protected LocaleContextWrapper() {
        super(null);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Context baseContext = context;
        Resources res = baseContext.getResources();
        Configuration config = res.getConfiguration();
        // On Android N and later, this sets the locale, makes it the process-wide default
        // LocaleList and builds a configuration context. It mutates the Configuration object taken
        // from getResources.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(newLocale);
            LocaleList localeList = new LocaleList(newLocale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            baseContext = baseContext.createConfigurationContext(config);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            config.locale = newLocale;
            baseContext = baseContext.createConfigurationContext(config);
        }
        return new ContextWrapper(baseContext);
    }
}
