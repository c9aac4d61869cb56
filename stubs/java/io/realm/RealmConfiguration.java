/*
 * Stand-in for io.realm.RealmConfiguration (Realm Java, not served): the in-process store needs no
 * settings, so the builder only builds an empty configuration.
 */
package io.realm;

public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
