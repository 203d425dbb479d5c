/*
 * Keeps the resource locale in line with the language saved in shared preferences. The saved value
 * is compared with the current configuration language, and the default is derived from the device
 * locale, limited to the languages the app supports.
 */
package pl.milania.common.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pl.milania.common.helpers.Consts.PREFERENCES;

public class LocaleSwitcher {

    public static void switchAppLocale(Context context, SharedPreferences sharedPreferences) {
        String actlang = 
                context.getResources().getConfiguration().locale.getLanguage(); 
        String newlang = sharedPreferences.getString(PREFERENCES.SETT_chooseLanguage, LocaleSwitcher.getDefaultLanguage());
        // The configuration is changed only when the languages differ, so repeated calls with an
        // unchanged setting do nothing.
        if (actlang.compareTo(newlang) != 0) {
            Locale loc = new Locale(newlang);
            // Both the JVM default locale and the resources configuration are switched, so
            // formatting and resource lookup agree.
            Locale.setDefault(loc);
            Configuration configuration = new Configuration();
            configuration.locale = loc;
            context.getResources().updateConfiguration(configuration, null); 
        }
    }
    
    public static boolean AppLocaleChanged(Context context, SharedPreferences sharedPreferences) {
        String actlang = 
                context.getResources().getConfiguration().locale.getLanguage(); 
        String newlang = sharedPreferences.getString(PREFERENCES.SETT_chooseLanguage, LocaleSwitcher.getDefaultLanguage());
        // Runs the same comparison as switchAppLocale but changes nothing.
        return (actlang.compareTo(newlang) != 0);
    }
    

    public static String getDefaultLanguage() {
        String lang =  Locale.getDefault().getLanguage();
        // Czech devices report "cs", which the app names "cz".
        if (lang.equals("cs")) {
            lang = "cz";
        }
        
        // Unsupported languages fall back to "en"; for example, a device set to "fr" gives "en",
        // and "cs" gives "cz".
        List<String> languages = new ArrayList<String>(Arrays.asList("pl","en","cz","de","lt"));
        
        if (!languages.contains(lang)) {
            lang = "en";
        }
        return lang;
    }
}
