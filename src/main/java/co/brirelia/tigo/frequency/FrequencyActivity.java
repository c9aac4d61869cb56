/*
 * Sliding screen with three option rows whose choice goes back to the launching activity as a
 * result. SlidingActivity calls init to build the content; init drops the header, sets the layout
 * and binds each row to a handler that finishes with RESULT_OK and one of the ALWAYS, SOMETIMES or
 * RARELY values under the OPTION extra.
 */
package co.brirelia.tigo.frequency;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import co.brirelia.tigo.R;

import com.klinker.android.sliding.SlidingActivity;

public class FrequencyActivity extends SlidingActivity {
    public static final int FREQUENCY_CODE = 200;
    public static final String OPTION = "option";

    /**
     * These values are what callers read back from OPTION; they are distinct, so the caller can
     * tell each row apart.
     */
    public static final int ALWAYS = 1;
    public static final int SOMETIMES = 3;
    public static final int RARELY = 7;

    private Activity mActivity;

    private ViewGroup mAlwaysBtn;
    private ViewGroup mSometimesBtn;
    private ViewGroup mRarelyBtn;

    @Override
    public void init(Bundle savedInstanceState) {
        disableHeader();
        setContent(R.layout.frequency_activity);

        mActivity = this;

        setupAlwaysBtn();
        setupSometimesBtn();
        setupRarelyBtn();
    }

    private void setupAlwaysBtn() {
        mAlwaysBtn = findViewById(R.id.alwaysBtn);

        mAlwaysBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alwaysBtnClick();
            }
        });
    }

    private void setupSometimesBtn() {
        mSometimesBtn = findViewById(R.id.sometimesBtn);

        mSometimesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sometimesBtnClick();
            }
        });
    }

    private void setupRarelyBtn() {
        mRarelyBtn = findViewById(R.id.rarelyBtn);

        mRarelyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rarelyBtnClick();
            }
        });
    }

    private void alwaysBtnClick() {
        finishActivityWithResult(ALWAYS);
    }

    private void sometimesBtnClick() {
        finishActivityWithResult(SOMETIMES);
    }

    private void rarelyBtnClick() {
        finishActivityWithResult(RARELY);
    }

    private void finishActivityWithResult(int frequency) {
        // The launching intent is reused, so whatever extras it carried come back alongside
        // OPTION; for example, tapping the sometimes row returns option = 3.
        Intent intent = getIntent();
        intent.putExtra(OPTION, frequency);
        // Without setResult before finish, the caller would see RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

}
