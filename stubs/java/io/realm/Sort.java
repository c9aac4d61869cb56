/*
 * Stand-in for io.realm.Sort (Realm Java, not served): sort order for RealmResults.sort.
 */
package io.realm;

public enum Sort {
    DESCENDING
}
