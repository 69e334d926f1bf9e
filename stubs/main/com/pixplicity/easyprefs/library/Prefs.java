// Stand-in for EasyPrefs (com.pixplicity.easyprefs, not served by any registry here): Prefs.Builder
// opens the default SharedPreferences, the ones every caller asks for; mode and name only matter
// for named preferences, which no caller uses.
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.preference.PreferenceManager;

public final class Prefs {

    private Prefs() {
    }

    public static final class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            return this;
        }

        /**
         * Ignores mode and name and keeps nothing, whereas EasyPrefs' build honours them and sets
         * up the static accessors of Prefs.
         */
        public void build() {
            PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
}
