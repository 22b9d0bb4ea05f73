package com.zaltaren.business.language;

import java.util.Locale;

/**
 * callback when language change.
 * onSystemLocaleChanged: system locale has changed
 */
public interface LocaleChangeListener {
    void onLocaleChanged(Locale oldLocale, Locale newLocale);

    /**
     * Called only when the system locale actually differs from the previous one.
     */
    void onSystemLocaleChanged(Locale oldLocale, Locale newLocale);
}
