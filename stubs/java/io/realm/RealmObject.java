/*
 * Stand-in for io.realm.RealmObject (Realm Java, not served): base class of the stored models.
 */
package io.realm;

public abstract class RealmObject {

    /**
     * Removes this object from the store; throws when it is not stored.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
