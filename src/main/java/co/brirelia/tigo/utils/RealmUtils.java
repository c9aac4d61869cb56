/*
 * Sets up Realm once per process, from the Application, with the default configuration that
 * Realm.getDefaultInstance then uses.
 */
package co.brirelia.tigo.utils;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Realm utils
 */

public class RealmUtils {

    public void applicationCreate(Context context) {
        Realm.init(context);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }
}
