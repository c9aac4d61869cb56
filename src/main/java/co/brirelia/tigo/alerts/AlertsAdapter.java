/*
 * RecyclerView adapter over an Alerts list that it owns. update appends incoming alerts, while
 * removeItem and clear change that list and notify the view. onCreateViewHolder inflates
 * AlertViewHolder rows and onBindViewHolder fills them.
 */
package co.brirelia.tigo.alerts;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.brirelia.tigo.R;

public class AlertsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Alerts mAlerts;

    public AlertsAdapter() {
        super();
        mAlerts = new Alerts();
    }

    public void update(Alerts alerts) {
        if (alerts != null) {
            // Appends rather than replaces, so callers must clear first or rows are duplicated; a
            // null argument is ignored and nothing is notified.
            mAlerts.getAlerts().addAll(alerts.getAlerts());
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        mAlerts.removeAlert(position);
        notifyItemRemoved(position);
    }

    public Alert getItem(int position) {
        return mAlerts.getAlerts().get(position);
    }

    public void clear() {
        mAlerts.getAlerts().clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_viewholder, parent, false);
        return new AlertViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Alert alert = mAlerts.getAlerts().get(position);

        // The cast holds because onCreateViewHolder only ever creates AlertViewHolder instances.
        AlertViewHolder alertViewHolder = (AlertViewHolder) holder;
        alertViewHolder.setupViewHolder(alert);
    }

    @Override
    public int getItemCount() {
        return (mAlerts == null) ? 0 : mAlerts.getAlerts().size();
    }

}
