/*
 * Builds a settings screen whose controls read from and write straight to the shared Session
 * object: the phone number, the banner frequency, three content-category switches, a FAQ link and
 * a logout button. Views are looked up in onViewCreated, but filling and wiring them waits for
 * onActivityCreated, which first stores the host activity in mActivity, because every Session
 * lookup and navigation call goes through that field. Choosing a frequency opens FrequencyActivity
 * for a result with request code 200, and onActivityResult saves the returned option and refreshes
 * the label. Logging out destroys the session and returns to the tutorial screen.
 */
package co.brirelia.tigo.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.faqs.FaqsActivity;
import co.brirelia.tigo.frequency.FrequencyActivity;
import co.brirelia.tigo.logout.LogoutAlertDialog;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.tutorial.TutorialActivity;
import co.brirelia.tigo.user.User;

public class SetupFragment extends Fragment {
    /**
     * Host activity, set in onActivityCreated and null before then, so no helper that uses it may
     * run earlier.
     */
    private Activity mActivity;
    private TextView mPhoneTxt;
    private ViewGroup mFrequencyBtn;
    private TextView mFrequencyTxt;
    private SwitchCompat mFactsSwitch;
    private SwitchCompat mFunFactsSwitch;
    private SwitchCompat mNewsSwitch;
    private Button mFaqBtn;
    private Button mLogoutBtn;

    /**
     * Takes no arguments, so the fragment carries no bundle and reads all of its state from
     * Session.
     */
    public static SetupFragment newInstance() {
        return new SetupFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 200, sent by frequencyBtnClick, that came back with
        // RESULT_OK and an option extra are applied; a cancelled pick leaves the stored frequency
        // unchanged.
        if (requestCode == FrequencyActivity.FREQUENCY_CODE && resultCode == Activity.RESULT_OK && data.hasExtra(FrequencyActivity.OPTION)) {
            // The default of 1 is only a formality, since hasExtra was already checked.
            int option = data.getIntExtra(FrequencyActivity.OPTION, FrequencyActivity.ALWAYS);

            // Saved before updateFrequency runs so the label reads the new value; for example,
            // option 3 stored here makes the label show the sometimes text.
            Session.getInstance(mActivity).setBannerFrequency(option);
            updateFrequency();
        }
    }

    /**
     * Maps the stored frequency to a label: 3 to sometimes, 7 to rarely, and anything else to
     * always.
     */
    private void updateFrequency() {
        Session session = Session.getInstance(mActivity);
        int opt = session.getBannerFrequency();

        // Unknown stored values fall back to 1 (always)
        if (opt != FrequencyActivity.ALWAYS && opt != FrequencyActivity.SOMETIMES && opt != FrequencyActivity.RARELY) {
            opt = FrequencyActivity.ALWAYS;
            // Writes the corrected value back so Session no longer holds an unsupported value; a
            // stored 5, for example, becomes 1.
            session.setBannerFrequency(opt);
        }

        if (opt == FrequencyActivity.SOMETIMES) {
            mFrequencyTxt.setText(R.string.setup_banner_frequency_sometimes);
        } else if (opt == FrequencyActivity.RARELY) {
            mFrequencyTxt.setText(R.string.setup_banner_frequency_rarely);
        } else {
            mFrequencyTxt.setText(R.string.setup_banner_frequency_always);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPhoneTxt = view.findViewById(R.id.phoneTxt);
        mFrequencyBtn = view.findViewById(R.id.frequencyBtn);
        mFrequencyTxt = view.findViewById(R.id.frequencyTxt);
        mFactsSwitch = view.findViewById(R.id.factsSwitch);
        mFunFactsSwitch = view.findViewById(R.id.funFactsSwitch);
        mNewsSwitch = view.findViewById(R.id.newsSwitch);
        mFaqBtn = view.findViewById(R.id.faqBtn);
        mLogoutBtn = view.findViewById(R.id.logoutBtn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigned before the setup calls because each of them reaches Session or starts
        // activities through mActivity.
        mActivity = getActivity();

        setupPhone();
        setupFrequency();
        setupCategories();
        setupFaqBtn();
        setupLogoutBtn();
    }

    private void setupPhone() {
        // Expects Session to hold a user whenever this screen is shown, since the result of
        // getUser is dereferenced without a check.
        User user = Session.getInstance(mActivity).getUser();

        String phone = user.getPhone();

        mPhoneTxt.setText(phone);
    }

    private void setupFrequency() {
        // The label is filled before the click listener is attached, so the row never shows its
        // layout default.
        updateFrequency();

        mFrequencyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frequencyBtnClick();
            }
        });
    }

    private void setupCategories() {
        Session session = Session.getInstance(mActivity);

        // The switches are set from Session before their listeners are attached, so restoring the
        // stored states does not write them back through the listeners.
        mFactsSwitch.setChecked(session.isTypeFacts());
        mFunFactsSwitch.setChecked(session.isTypeFunFacts());
        mNewsSwitch.setChecked(session.isTypeNews());

        mFactsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                factsSwitchCheckedChange(isChecked);
            }
        });

        mFunFactsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                funFactsSwitchCheckedChange(isChecked);
            }
        });

        mNewsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newsSwitchCheckedChange(isChecked);
            }
        });
    }

    private void setupFaqBtn() {
        mFaqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                faqBtnClick();
            }
        });
    }

    private void setupLogoutBtn() {
        mLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutBtnClick();
            }
        });
    }

    private void frequencyBtnClick() {
        Intent intent = new Intent(mActivity, FrequencyActivity.class);

        // Called on the fragment rather than the activity, so the result is routed to this
        // fragment's onActivityResult under the same code 200.
        startActivityForResult(intent, FrequencyActivity.FREQUENCY_CODE);
    }

    private void factsSwitchCheckedChange(boolean checked) {
        Session session = Session.getInstance(mActivity);

        // Each toggle is persisted at once; there is no separate save step when the screen is
        // left.
        session.setTypeFacts(checked);
    }

    private void funFactsSwitchCheckedChange(boolean checked) {
        Session session = Session.getInstance(mActivity);

        session.setTypeFunFacts(checked);
    }

    private void newsSwitchCheckedChange(boolean checked) {
        Session session = Session.getInstance(mActivity);

        session.setTypeNews(checked);
    }

    private void faqBtnClick() {
        Intent intent = new Intent(mActivity, FaqsActivity.class);

        mActivity.startActivity(intent);
        // The slide animation applies to the FAQ screen opening and must follow startActivity to
        // take effect.
        mActivity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left);
    }

    private void logoutBtnClick() {
        LogoutAlertDialog dialog = new LogoutAlertDialog();

        // Non-cancelable, so the dialog closes only through its own buttons, and logout runs only
        // through the OnLogout callback.
        dialog.setCancelable(false);
        dialog.setOnLogout(new LogoutAlertDialog.OnLogout() {
            @Override
            public void onLogout() {
                logout();
            }
        });
        dialog.show(mActivity);
    }

    private void logout() {
        Session session = Session.getInstance(mActivity);

        // The session is cleared before navigating, so the next screen starts with no logged user.
        session.destroy();

        Intent intent = new Intent(mActivity, TutorialActivity.class);

        // CLEAR_TOP removes any activities above an existing TutorialActivity in the task; finish
        // then closes the host so that Back does not return to the settings screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mActivity.startActivity(intent);
        mActivity.finish();
    }
}
