// Stand-in for EasyPrefs (com.pixplicity.easyprefs, not served by any registry here): Prefs.Builder
// opens the SharedPreferences it describes as the store Prefs serves.
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Prefs {

    private static SharedPreferences store;

    private Prefs() {
    }

    public static final class Builder {
        private Context context;
        private int mode = Context.MODE_PRIVATE;
        private String prefsName;
        private boolean useDefault;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setPrefsName(String prefsName) {
            this.prefsName = prefsName;
            return this;
        }

        public Builder setUseDefaultSharedPreference(boolean useDefault) {
            this.useDefault = useDefault;
            return this;
        }

        public void build() {
            if (context == null) {
                throw new RuntimeException("Context not set, please set context before building the Prefs instance.");
            }
            if (useDefault) {
                store = PreferenceManager.getDefaultSharedPreferences(context);
            } else {
                String name = prefsName != null ? prefsName : context.getPackageName();
                store = context.getSharedPreferences(name, mode);
            }
        }
    }
}
