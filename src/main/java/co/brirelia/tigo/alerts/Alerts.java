/*
 * Mutable wrapper around a list of Alert objects. It starts empty, its list can be replaced or
 * appended to, and sortAlerts reorders it in place in descending Alert.compareTo order.
 */
package co.brirelia.tigo.alerts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Alerts {

    private List<Alert> mAlerts;

    public Alerts() {
        super();
        init();
    }

    private void init() {
        mAlerts = new ArrayList<>();
    }

    public List<Alert> getAlerts() {
        return mAlerts;
    }

    public void setAlerts(List<Alert> alerts) {
        mAlerts = alerts;
    }

    public void addAlert(Alert alert) {
        mAlerts.add(alert);
    }

    public void sortAlerts() {
        Collections.sort(mAlerts, new Comparator<Alert>() {
            @Override
            public int compare(Alert o1, Alert o2) {
                // Negating the natural comparison reverses the order, so the alert that compareTo
                // ranks highest comes first.
                return o1.compareTo(o2) * -1;
            }
        });
    }

    public Alert removeAlert(int position) {
        return mAlerts.remove(position);
    }

}
