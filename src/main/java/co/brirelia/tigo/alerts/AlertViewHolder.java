/*
 * Holds the views of one alert row. The constructor looks up the title, text, bell container and
 * trash button once. setupViewHolder fills them from an Alert and colours the bell by state. A
 * trash tap is forwarded to whatever delete listener was set, and the listener receives the whole
 * row view rather than the button.
 */
package co.brirelia.tigo.alerts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.utils.ResourceUtils;

public class AlertViewHolder extends RecyclerView.ViewHolder {

    private TextView mTitleTxt;
    private TextView mTextTxt;
    private ViewGroup mBellContainer;
    private ViewGroup mTrashBtn;
    private Alert mAlert;
    private Context mContext;

    /**
     * Stays null until AlertsItemDeleteClickSupport supplies it when the row attaches; while it is
     * null, trash taps do nothing.
     */
    private View.OnClickListener mOnDeleteClickListener;

    public AlertViewHolder(View itemView) {
        super(itemView);
        mContext  = itemView.getContext();
        mTitleTxt = itemView.findViewById(R.id.titleTxt);
        mTextTxt  = itemView.findViewById(R.id.textTxt);
        mBellContainer = itemView.findViewById(R.id.bellContainer);
        mTrashBtn = itemView.findViewById(R.id.trashBtn);
    }

    /**
     * Stores the callback the trash button forwards to.
     */
    public AlertViewHolder setOnDeleteClickListener(View.OnClickListener listener) {
        mOnDeleteClickListener = listener;
        return this;
    }

    public void setupViewHolder(Alert alert) {
        mAlert = alert;
        mTitleTxt.setText(mAlert.getTitle());
        mTextTxt.setText(mAlert.getText());

        setupState();
        // Runs on every bind, and each call replaces the button's previous listener rather than
        // adding another.
        setupTrashBtn();
    }

    private void setupState() {
        // State 1 shows the gray triangle, any other state the accent one
        if (mAlert != null && mAlert.getState() == 1) {
            Drawable grayBackground = ResourceUtils.getDrawable(mContext, R.drawable.triangle_color_gray);
            mBellContainer.setBackground(grayBackground);
        } else {
            Drawable accentBackground = ResourceUtils.getDrawable(mContext, R.drawable.triangle_color_accent);
            mBellContainer.setBackground(accentBackground);
        }
    }

    private void setupTrashBtn() {
        mTrashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trashBtnClick();
            }
        });
    }

    private void trashBtnClick() {
        if (mOnDeleteClickListener != null) {
            // Passes itemView rather than the button, so the receiver can turn it into this holder
            // with RecyclerView.getChildViewHolder, which expects a direct child of the
            // RecyclerView.
            mOnDeleteClickListener.onClick(itemView);
        }
    }

}
