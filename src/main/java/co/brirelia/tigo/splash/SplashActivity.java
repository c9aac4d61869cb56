/*
 * Routes the user at launch from stored Session flags without showing a layout of its own: a
 * logged user goes to the dashboard, someone who has not yet seen the tutorial goes to the
 * tutorial, and everyone else goes to login.
 */
package co.brirelia.tigo.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import co.brirelia.tigo.dashboard.DashboardActivity;
import co.brirelia.tigo.login.LoginActivity;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.tutorial.TutorialActivity;

public class SplashActivity extends AppCompatActivity {
    private Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Routing runs on every resume, not only on create, but each branch finishes this
        // activity, so it normally runs once.
        startNextActivity();
    }

    private void startNextActivity() {
        Session session = Session.getInstance(mActivity);

        // Login is checked first, so a logged user skips the tutorial even when isViewTutorial is
        // false.
        if (session.isLogged()) {
            startDashboardActivity();
        } else if (!session.isViewTutorial()) {
            startTutorialActivity();
        } else {
            startLoginActivity();
        }
    }

    private void startDashboardActivity() {
        Intent intent = new Intent(mActivity, DashboardActivity.class);

        startActivity(intent);
        finish();
    }

    private void startTutorialActivity() {
        Intent intent = new Intent(mActivity, TutorialActivity.class);

        startActivity(intent);
        finish();
    }

    private void startLoginActivity() {
        Intent intent = new Intent(mActivity, LoginActivity.class);

        startActivity(intent);
        finish();
    }
}
