/*
 * Shows the user's progress toward the next level on the home screen and offers a share action. On
 * every onResume, when online, it fetches Levels from LevelsWebService behind a progress dialog,
 * and each of the success, session-expired and error callbacks dismisses that dialog before
 * acting. On success the reply is kept in mLevels, and updateLevel derives the points-left number,
 * ring progress, level number and prize text from it. An expired session ends with the Session
 * destroyed and TutorialActivity opened.
 */
package co.brirelia.tigo.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.levels.Level;
import co.brirelia.tigo.levels.Levels;
import co.brirelia.tigo.levels.LevelsWebService;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.session.SessionExpiredAlertDialog;
import co.brirelia.tigo.tutorial.TutorialActivity;
import co.brirelia.tigo.utils.ConnectionUtils;
import co.brirelia.tigo.utils.ProgressDialogUtils;
import co.brirelia.tigo.utils.SnackbarUtils;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

public class HomeFragment extends Fragment {

    /**
     * Host activity, captured in onActivityCreated; used as the context for connectivity checks,
     * dialogs and the web request.
     */
    private Activity mActivity;
    /**
     * Coordinator layout of the host activity, used as the anchor for every snackbar this fragment
     * shows.
     */
    private ViewGroup mRootView;

    private TextView mInfo1Txt, mPointsLeftTxt, mInfo2Txt, mLevelTxt, mAwardTxt;
    private RingProgressBar mProgressView;
    private ImageButton mShareBtn;

    /**
     * Last successful reply; null until the first fetch succeeds, and updateLevel reads it only
     * after one has.
     */
    private Levels mLevels;
    /**
     * Dialog created by the latest showProgressDialog(true) call; showProgressDialog(false)
     * dismisses whatever is stored here, so that call must come first.
     */
    private ProgressDialog mProgressDialog;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLevels = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInfo1Txt = view.findViewById(R.id.info1Txt);
        mProgressView = view.findViewById(R.id.progressView);
        mPointsLeftTxt = view.findViewById(R.id.pointsLeftTxt);
        mInfo2Txt = view.findViewById(R.id.info2Txt);
        mLevelTxt = view.findViewById(R.id.levelTxt);
        mAwardTxt = view.findViewById(R.id.awardTxt);
        // Views are looked up here, before onActivityCreated uses mShareBtn to attach its
        // listener.
        mShareBtn = view.findViewById(R.id.shareBtn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        mRootView = mActivity.findViewById(R.id.coordinatorLayout); // Main layout view.

        setupShareBtn();
    }

    /**
     * Setting up actions and events for the share button.
     */
    private void setupShareBtn() {
        mShareBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareBtnClick();
                    }
                }
        );
    }

    /**
     * Share button click.
     */
    private void shareBtnClick() {
        // Placeholders are filled by plain text replacement: {:app} in the title and subject
        // becomes the app name, and {:url} in the body becomes the store URL. A string without the
        // placeholder passes through unchanged.
        String url = getString(R.string.app_store_url);
        String title = getString(R.string.share_title);
        title = title.replace("{:app}", getString(R.string.app_name));
        String subject = getString(R.string.share_subject);
        subject = subject.replace("{:app}", getString(R.string.app_name));
        String text = getString(R.string.share_text);
        text = text.replace("{:url}", url);

        // A plain-text ACTION_SEND wrapped in a chooser below, so the user picks the target app
        // each time and the title becomes the chooser heading.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        shareIntent.setType("text/plain");

        startActivity(Intent.createChooser(shareIntent, title));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so each return to this screen starts a new
        // request.
        getLevels();
    }

    /**
     * Getting levels data from web service.
     */
    private void getLevels() {
        // When offline no request is made and no dialog is shown, so nothing needs dismissing, and
        // the previously shown values stay on screen.
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
        } else {
            // Shown before the request so each callback path can dismiss it.
            showProgressDialog(true);
            new LevelsWebService().getLevels(mActivity, new LevelsWebService.OnGetLevels() {
                @Override
                public void onGetLevels(Levels levels) {
                    getLevelsSuccess(levels);
                }

                @Override
                public void onSessionExpired() {
                    getLevelsSessionExpired();
                }

                @Override
                public void onError(String error) {
                    getLevelsError(error);
                }
            });
        }
    }

    /**
     * Showing progress dialog loader.
     * @param show {boolean}.
     */
    private void showProgressDialog(boolean show) {
        // True stores a newly shown dialog in mProgressDialog. False dismisses the stored one, so
        // it must follow a true call.
        if (show) {
            mProgressDialog = ProgressDialogUtils.show(mActivity);
        } else {
            mProgressDialog.dismiss();
        }
    }

    /**
     * On getting levels by success.
     * @param levels {Levels}.
     */
    private void getLevelsSuccess(Levels levels) {
        showProgressDialog(false);
        // Stored before updateLevel, which reads the field rather than the parameter.
        mLevels = levels;
        updateLevel();
    }

    /**
     * On session expired getting levels.
     */
    private void getLevelsSessionExpired() {
        showProgressDialog(false);
        // Non-cancelable, so back or an outside tap cannot close it; the only way out is the
        // terminate callback.
        SessionExpiredAlertDialog dialog = new SessionExpiredAlertDialog();
        dialog.setCancelable(false);
        dialog.setCallback(
                new SessionExpiredAlertDialog.Callback() {
                    @Override
                    public void onSessionTerminate() {
                        sessionTerminate();
                    }
                }
        );
        dialog.show(mActivity);
    }

    /**
     * On user getting levels error.
     * @param error {String}.
     */
    private void getLevelsError(String error) {
        showProgressDialog(false);
        // The service's message is shown as is, and the values from any earlier success stay on
        // screen.
        SnackbarUtils.show(mRootView, error, Snackbar.LENGTH_LONG);
    }

    /**
     * Updating current user level information.
     */
    private void updateLevel() {
        // With min impressions 0, 100 and 250, 130 views and current 1, the trace runs as follows.
        // Next is 2, so points left are 250 − 130 = 120. The ring max is 250 − 100 = 150 and its
        // progress is 130 − 100 = 30, and the level text shows 1. A missing current position
        // counts as position 0.
        int currentLevelPosition = 0;

        if (mLevels.getCurrent() != null) {
            currentLevelPosition = mLevels.getCurrent();
        }

        int nextLevelPosition = currentLevelPosition;

        // Next only advances while a higher position exists. At the last level next stays equal to
        // current, which selects the top-level display below.
        if (currentLevelPosition < (mLevels.getLevels().size() - 1)) {
            nextLevelPosition = currentLevelPosition + 1;
        }

        if (nextLevelPosition != currentLevelPosition) {
            int pointsLeft = mLevels.getLevels().get(nextLevelPosition).getMinImpressions() - mLevels.getViews();
            mPointsLeftTxt.setText(Integer.toString(pointsLeft));

            int max = mLevels.getLevels().get(nextLevelPosition).getMinImpressions()
                    - mLevels.getLevels().get(currentLevelPosition).getMinImpressions();
            // Levels sharing the same minimum, or a list not in ascending order, give a difference
            // of zero or less; clamping keeps the ring's maximum at least 1.
            if (max < 1) {
                max = 1;
            }
            mProgressView.setMax(max);
            mProgressView.setProgress(
                    mLevels.getViews() - mLevels.getLevels().get(currentLevelPosition).getMinImpressions()
            );

            mLevelTxt.setText(Integer.toString(currentLevelPosition));
            double currentPrize = mLevels.getLevels().get(currentLevelPosition).getPrize();
            // The prize is shown with two decimals after the currency string, so 5.0 becomes the
            // currency followed by 5.00. String.format uses the default locale, so the decimal
            // separator follows it.
            String currentAward = getString(R.string.currency) + String.format("%.2f", currentPrize);
            mAwardTxt.setText(currentAward);

            mInfo1Txt.setText(R.string.home_info1_a);
            mInfo2Txt.setText(R.string.home_info2_a);
        } else {
            // Top level reached: no points remain, so the ring shows as empty on a 0 to 100 scale.
            mPointsLeftTxt.setText("--");
            mProgressView.setMax(100);
            mProgressView.setProgress(0);

            // This indexes size − 1, so this branch expects at least one level. With three levels
            // it shows level 2 and the prize of the last entry.
            int maxLevel = mLevels.getLevels().size() - 1;
            mLevelTxt.setText(Integer.toString(maxLevel));

            double maxPrize = mLevels.getLevels().get(maxLevel).getPrize();
            String maxAward = getString(R.string.currency) + String.format("%.2f", maxPrize);
            mAwardTxt.setText(maxAward);

            mInfo1Txt.setText(R.string.home_info1_b);
            mInfo2Txt.setText(R.string.home_info2_b);
        }
    }

    /**
     * Terminating session.
     */
    private void sessionTerminate() {
        // Clears the stored session before leaving. CLEAR_TOP removes activities above an existing
        // TutorialActivity in the task, and finish closes the host so back does not return here.
        Session session = Session.getInstance(mActivity);
        session.destroy();

        Intent intent = new Intent(mActivity, TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * Setting actions and events for the content banner button.
     */
    @SuppressWarnings("unused")
    private void setupBannerBtn() {
        // Tapping the points-left number fires ACTION_VIEW for a fixed URI in a new task. If no
        // installed app handles that URI, startActivity throws ActivityNotFoundException.
        mPointsLeftTxt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String url = "publiflash://banner";
                        Intent bannerIntent = new Intent(Intent.ACTION_VIEW);
                        bannerIntent.setData(Uri.parse(url));
                        bannerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(bannerIntent);
                    }
                }
        );
    }

}
