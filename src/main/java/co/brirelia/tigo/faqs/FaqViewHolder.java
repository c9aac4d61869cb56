/*
 * Binds one Faq to a list row: the constructor looks up the question and answer TextViews once
 * from the inflated row, and setupViewHolder, called by the adapter on every bind, writes the
 * Faq's two strings into them.
 */
package co.brirelia.tigo.faqs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.brirelia.tigo.R;

public class FaqViewHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private Faq mFaq;

    private TextView mQuestionTxt;
    private TextView mAnswerTxt;

    public FaqViewHolder(View view){
        super(view);
        mContext = view.getContext();
        getViews(view);
    }

    public void setupViewHolder(Faq faq) {
        mFaq = faq;

        mQuestionTxt.setText(mFaq.getQuestion());
        mAnswerTxt.setText(mFaq.getAnswer());
    }

    private void getViews(View view) {
        mQuestionTxt = view.findViewById(R.id.questionTxt);
        mAnswerTxt = view.findViewById(R.id.answerTxt);
    }
}
