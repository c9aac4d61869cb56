/*
 * Shows a single banner picture chosen either from an "id" query parameter in a VIEW intent or at
 * random from the local Realm, then lets the user open its link, like it, dislike it or close it.
 * onCreate opens Realm, picks the banner, wires the views, reports the view to the server and
 * starts DownloadService. Each user action checks connectivity, shows a progress dialog and calls
 * BannerWebService. The callback then dismisses the dialog and either updates Realm and the UI or
 * shows the error message in a snackbar. A session-expired reply from any call shows a dialog that
 * ends the session and returns to TutorialActivity.
 */
package co.brirelia.tigo.banner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.download.DownloadService;
import co.brirelia.tigo.session.Session;
import co.brirelia.tigo.session.SessionExpiredAlertDialog;
import co.brirelia.tigo.tutorial.TutorialActivity;
import co.brirelia.tigo.utils.ConnectionUtils;
import co.brirelia.tigo.utils.ProgressDialogUtils;
import co.brirelia.tigo.utils.SnackbarUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Random;

public class BannerActivity extends AppCompatActivity {
    /**
     * Holds this activity as the Context passed to the utilities, the web service and the Session.
     */
    private Activity mActivity;

    private ViewGroup mRootView;
    private ImageView mPictureImg;
    private ViewGroup mLikeNoLikeContainer;
    private ImageButton mLikeBtn;
    private ImageButton mNoLikeBtn;
    private ImageButton mCloseBtn;
    private ViewGroup mLikeResponseContainer;
    private ViewGroup mNoLikeResponseContainer;

    /**
     * Opened in setupRealm and closed in onDestroy. mBanner is normally a managed object read
     * through this instance.
     */
    private Realm mRealm;
    private Banner mBanner;

    /**
     * Holds the most recently shown dialog. Every web-service callback dismisses it through
     * showProgressDialog(false, ...).
     */
    private ProgressDialog mProgressDialog;

/* Back Button */

    @Override
    public void onBackPressed() {
        // Offline, or with no banner shown, the screen closes at once. Online, the back action is
        // reported first, and both success and error close the screen, so a failed report never
        // keeps the user here.
        if (mBanner == null || !ConnectionUtils.isConnected(mActivity)) {
            finishActivity();
        } else {
            showProgressDialog(true, true);
            BannerWebService bannerWS = new BannerWebService();
            bannerWS.setBack(mActivity, mBanner.getId(), new BannerWebService.OnSetClick() {
                @Override
                public void onSetClick() {
                    bannerClose();
                }

                @Override
                public void onSessionExpired() {
                    clickSessionExpired();
                }

                @Override
                public void onError(String m) {
                    bannerClose();
                }
            });
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * The onBackPressed flag selects the showWithClose variant, which the back and close flows
     * use. Passing show=false dismisses the dialog stored by the last show call.
     */
    private void showProgressDialog(boolean show, boolean onBackPressed) {
        if (show) {
            if (onBackPressed) {
                mProgressDialog = ProgressDialogUtils.showWithClose(mActivity);
            } else {
                mProgressDialog = ProgressDialogUtils.show(mActivity);
            }
        } else {
            mProgressDialog.dismiss();
        }
    }

	// Session Expired

    private void bannerClose() {
        showProgressDialog(false, true);
        finishActivity();
    }

    /**
     * The dialog cannot be cancelled, so the only way out is onSessionTerminate.
     */
    private void clickSessionExpired() {
        showProgressDialog(false, true);
        SessionExpiredAlertDialog alertDialog = new SessionExpiredAlertDialog();
        alertDialog.setCancelable(false);
        alertDialog.setCallback(new SessionExpiredAlertDialog.Callback() {
            @Override
            public void onSessionTerminate() {
                sessionTerminate();
            }
        });
        alertDialog.show(mActivity);
    }

    /**
     * Destroys the stored session and starts TutorialActivity with CLEAR_TOP before finishing this
     * screen.
     */
    private void sessionTerminate() {
        Session session = Session.getInstance(mActivity);
        session.destroy();

        Intent intent = new Intent(mActivity, TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

/* onCreate */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before init, because setupBanner passes it to Session.getInstance.
        mActivity = this;

        setLayout();

        init();

        // When an id came in the intent but no banner has it, mBanner stays null: the layout is
        // shown with nothing wired, no view is reported, no download starts and back just closes.
        if (mBanner != null) {
            bannerViewed();
            startDownloadService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any managed mBanner must not be read after this close.
        mRealm.close();
    }

/* Layout */

    private void setLayout() {
        setContentView(R.layout.banner_activity);
    }

/* Initialize */

    private void init() {
        // Realm must be open before setupBanner queries it, and the views are wired only once a
        // banner exists, because they all read mBanner.
        setupRealm();

        setupBanner();

        if (mBanner != null) {
            setupCoordinatorLayout();

            setupPicture();

            setupLikeNoLike();

            setupClose();
        }
    }

    /**
     * Sends !isViewed as the flag, so the server is told true only on the first view. When
     * offline, the view is simply not reported and no retry is made.
     */
    private void bannerViewed() {
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
        } else {
            showProgressDialog(true, false);
            BannerWebService bannerWS = new BannerWebService();
            bannerWS.setView(mActivity, mBanner.getId(), !mBanner.isViewed(), new BannerWebService.OnSetClick() {
                @Override
                public void onSetClick() {
                    bannerViewedSuccess();
                }

                @Override
                public void onSessionExpired() {
                    clickSessionExpired();
                }

                @Override
                public void onError(String m) {
                    bannerViewedError(m);
                }
            });
        }
    }

    private void startDownloadService() {
        Intent intent = new Intent(mActivity, DownloadService.class);
        startService(intent);
    }

    private void setupRealm() {
        mRealm = Realm.getDefaultInstance();
    }

    /**
     * Picks the banner in a fixed order. First comes an explicit id from a VIEW intent. Then comes
     * a random unviewed banner; for example, with three matches nextInt(3) yields index 0 to 2.
     * Then comes a random banner from all displayable ones. Last comes an unmanaged default
     * banner. getQueryParameter returns null when "id" is absent, which the null check turns into
     * the fallback path.
     */
    private void setupBanner() {
        mBanner = null;

        String id = "";

        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            id = intent.getData().getQueryParameter("id");
        }

        if (id != null && id.length() > 0) {
            mBanner = Banner.findById(id, mRealm);
        } else {
            Session session = Session.getInstance(mActivity);
            boolean bannerTypeFacts = session.isTypeFacts();
            boolean bannerTypeFunFacts = session.isTypeFunFacts();
            boolean bannerTypeNews = session.isTypeNews();

            // The category flags come from the user's session, so both queries and the type filter
            // follow the saved preferences.
            RealmResults<Banner> bannersNoDisplayed = Banner.getAllNotDisplayed(mRealm, bannerTypeFacts, bannerTypeFunFacts, bannerTypeNews);
            if (bannersNoDisplayed.size() > 0) {
                mBanner = bannersNoDisplayed.get(new Random().nextInt(bannersNoDisplayed.size()));
            } else {
                RealmResults<Banner> bannerToDisplay = Banner.getAllToDisplay(mRealm, bannerTypeFacts, bannerTypeFunFacts, bannerTypeNews);
                if (bannerToDisplay.size() > 0) {
                    mBanner = bannerToDisplay.get(new Random().nextInt(bannerToDisplay.size()));
                } else { // default banner
                    // This banner is built in memory and never stored. It is marked viewed so
                    // bannerViewedSuccess does not try a Realm write on it, and the like handlers
                    // skip it by its id.
                    mBanner = new Banner();
                    mBanner.setId(Banner.DEFAULT_ID);
                    mBanner.setLink(Banner.DEFAULT_LINK);
                    mBanner.setViewed(true);
                }
            }
        }
    }

    private void setupCoordinatorLayout() {
        mRootView = findViewById(R.id.coordinatorLayout);
    }

    private void setupPicture() {
        mPictureImg = findViewById(R.id.pictureImg);

        // Clears any previous image before the new one loads.
        mPictureImg.setImageResource(android.R.color.transparent);

        if (mBanner.getId().equalsIgnoreCase(Banner.DEFAULT_ID)) {
            mPictureImg.setImageResource(R.drawable.no_publicidad);
        } else {
            File directory = this.getDir(DownloadService.BANNERS_FOLDER, Context.MODE_PRIVATE);
            File picture = new File(directory, mBanner.getId() + ".jpg");

            ImageLoader.getInstance().displayImage("file://" + picture.getAbsolutePath(), mPictureImg);
        }

        mPictureImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pictureClick();
            }
        });
    }

    private void setupLikeNoLike() {
        mLikeNoLikeContainer = findViewById(R.id.likeNoLikeContainer);

        mLikeBtn = findViewById(R.id.likeBtn);
        mNoLikeBtn = findViewById(R.id.noLikeBtn);

        mLikeResponseContainer = findViewById(R.id.likeResponseContainer);
        mNoLikeResponseContainer = findViewById(R.id.noLikeResponseContainer);

        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeBtnClick();
            }
        });

        mNoLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noLikeBtnClick();
            }
        });
    }

    private void setupClose() {
        mCloseBtn = findViewById(R.id.closeBtn);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBtnClick();
            }
        });
    }

/* Actions */

    private void bannerViewedSuccess() {
        showProgressDialog(false, false);

        // Writes only on the first view, so a repeat view opens no transaction. The default banner
        // arrives already viewed and is never written.
        if (!mBanner.isViewed()) {
            Banner.updateViewed(true, mBanner, mRealm);
        }

        String message = getString(R.string.banner_point);
        SnackbarUtils.show(mRootView, message, Snackbar.LENGTH_SHORT);
    }

    private void bannerViewedError(String m) {
        showProgressDialog(false, false);
        SnackbarUtils.show(mRootView, m, Snackbar.LENGTH_LONG);
    }

    private void pictureClick() {
        // A banner with an empty link ignores taps on its picture.
        if (!mBanner.getLink().isEmpty()) {
            if (!ConnectionUtils.isConnected(mActivity)) {
                SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
            } else {
                showProgressDialog(true, false);
                BannerWebService bannerWS = new BannerWebService();
                bannerWS.setClickUrl(mActivity, mBanner.getId(), new BannerWebService.OnSetClick() {
                    @Override
                    public void onSetClick() {
                        bannerClickUrlSuccess();
                    }

                    @Override
                    public void onSessionExpired() {
                        clickSessionExpired();
                    }

                    @Override
                    public void onError(String m) {
                        bannerClickUrlError(m);
                    }
                });
            }
        }
    }

    private void likeBtnClick() {
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
        } else {
            showProgressDialog(true, false);
            BannerWebService bannerWS = new BannerWebService();
            bannerWS.setLike(mActivity, mBanner.getId(), new BannerWebService.OnSetClick() {
                @Override
                public void onSetClick() {
                    bannerLikeSuccess();
                }

                @Override
                public void onSessionExpired() {
                    clickSessionExpired();
                }

                @Override
                public void onError(String m) {
                    bannerLikeError(m);
                }
            });
        }
    }

    private void noLikeBtnClick() {
        if (!ConnectionUtils.isConnected(mActivity)) {
            SnackbarUtils.showInternetConnectionError(mActivity, mRootView);
        } else {
            showProgressDialog(true, false);
            BannerWebService bannerWS = new BannerWebService();
            bannerWS.setNoLike(mActivity, mBanner.getId(), new BannerWebService.OnSetClick() {
                @Override
                public void onSetClick() {
                    bannerNoLikeSuccess();
                }

                @Override
                public void onSessionExpired() {
                    clickSessionExpired();
                }

                @Override
                public void onError(String m) {
                    bannerNoLikeError(m);
                }
            });
        }
    }

    /**
     * Behaves like onBackPressed but reports a close instead of a back, and still closes the
     * screen on a server error.
     */
    private void closeBtnClick() {
        if (!ConnectionUtils.isConnected(mActivity)) {
            finishActivity();
        } else {
            showProgressDialog(true, true);
            BannerWebService bannerWS = new BannerWebService();
            bannerWS.setClose(mActivity, mBanner.getId(), new BannerWebService.OnSetClick() {
                @Override
                public void onSetClick() {
                    bannerClose();
                }

                @Override
                public void onSessionExpired() {
                    clickSessionExpired();
                }

                @Override
                public void onError(String m) {
                    bannerClose();
                }
            });
        }
    }

/* Web Service Action Results */

    private void bannerClickUrlSuccess() {
        showProgressDialog(false, false);

        // The link opens only after the server has acknowledged the click, in whatever app handles
        // a VIEW intent for that URI.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(mBanner.getLink()));
        startActivity(i);
    }

    private void bannerClickUrlError(String m) {
        showProgressDialog(false, false);
        SnackbarUtils.show(mRootView, m, Snackbar.LENGTH_LONG);
    }

    private void bannerLikeSuccess() {
        showProgressDialog(false, false);

        // Swaps the like/dislike buttons for the like response so a second vote cannot be sent.
        mLikeNoLikeContainer.setVisibility(View.GONE);
        mLikeResponseContainer.setVisibility(View.VISIBLE);

        // Raises the stored count by one, capped by setLikes. For example, 100 stays 100. The
        // count decides the order of getAllToDisplay.
        if (!mBanner.getId().equalsIgnoreCase(Banner.DEFAULT_ID)) {
            Banner.updateLikes(mBanner.getLikes() + 1, mBanner, mRealm);
        }

        // Closes the screen after 1000 ms so the response stays visible briefly.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        }, 1000);
    }

    private void bannerLikeError(String m) {
        showProgressDialog(false, false);
        SnackbarUtils.show(mRootView, m, Snackbar.LENGTH_LONG);
    }

    private void bannerNoLikeSuccess() {
        showProgressDialog(false, false);

        mLikeNoLikeContainer.setVisibility(View.GONE);
        mNoLikeResponseContainer.setVisibility(View.VISIBLE);

        if (!mBanner.getId().equalsIgnoreCase(Banner.DEFAULT_ID)) {
            // Lowers the stored count by one, floored by setLikes, so -100 stays -100.
            Banner.updateLikes(mBanner.getLikes() - 1, mBanner, mRealm);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishActivity();
            }
        }, 1000);
    }

    private void bannerNoLikeError(String m) {
        showProgressDialog(false, false);
        SnackbarUtils.show(mRootView, m, Snackbar.LENGTH_LONG);
    }
}
