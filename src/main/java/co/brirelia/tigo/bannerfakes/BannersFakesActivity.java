/*
 * Shows a fixed sequence of three full-screen pictures with like, dislike and close controls that
 * only animate locally and send nothing to a server. Every path ends in showNextPicture, which
 * advances a counter through the pictures. After the last picture it clears the session's
 * first-time flag and finishes, so the sequence is shown once.
 */
package co.brirelia.tigo.bannerfakes;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import co.brirelia.tigo.R;
import co.brirelia.tigo.session.Session;

public class BannersFakesActivity extends AppCompatActivity {

    private ViewGroup mLikeNoLikeContainer;
    private ViewGroup mLikeResponseContainer;
    private ViewGroup mNoLikeResponseContainer;
    private ImageButton mLikeBtn;
    private ImageButton mNoLikeBtn;
    private ImageButton mCloseBtn;
    private ImageView mPictureImg;
    private Activity mActivity;
    /**
     * Index of the picture on screen, from 1 to 3. It is set to 1 in onCreate and advanced only by
     * showNextPicture.
     */
    private int mCurrentPicture;

    /**
     * Back does not leave the screen directly. It advances to the next picture, so leaving from
     * the first picture takes three presses.
     */
    @Override
    public void onBackPressed() {
        showNextPicture();
    }

    /**
     * Moves 1 to vision2 and 2 to vision3. For example, from picture 2 it shows vision3 and the
     * counter becomes 3, so the next call finishes.
     */
    private void showNextPicture() {
        if (mCurrentPicture == 1) {
            mPictureImg.setImageResource(R.drawable.vision2);
            mCurrentPicture++;
        } else if (mCurrentPicture == 2) {
            mPictureImg.setImageResource(R.drawable.vision3);
            mCurrentPicture++;
        } else {
            finishBannersFakes();
        }
    }

    private void finishBannersFakes() {
        Session session = Session.getInstance(mActivity);
        // Clearing the flag before finish() marks the sequence as seen.
        session.setFirstTime(false);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentPicture = 1;
        // Kept so the posted runnables and finishBannersFakes can reach the activity as a Context.
        mActivity = this;
        setLayout();
        init();
    }

    private void setLayout() {
        setContentView(R.layout.banner_activity);
    }

    private void init() {
        setupPictureImg();
        mLikeNoLikeContainer = findViewById(R.id.likeNoLikeContainer);
        setupLikeBtn();
        setupNoLikeBtn();
        setupCloseBtn();
    }

    private void setupPictureImg() {
        mPictureImg = findViewById(R.id.pictureImg);
        mPictureImg.setImageResource(R.drawable.vision1);
    }


    private void setupLikeBtn() {
        mLikeBtn = findViewById(R.id.likeBtn);
        mLikeResponseContainer = findViewById(R.id.likeResponseContainer);
        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeBtnClick();
            }
        });
    }

    private void setupNoLikeBtn() {
        mNoLikeBtn = findViewById(R.id.noLikeBtn);
        mNoLikeResponseContainer = findViewById(R.id.noLikeResponseContainer);
        mNoLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noLikeBtnClick();
            }
        });
    }

    private void setupCloseBtn() {
        mCloseBtn = findViewById(R.id.closeBtn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextPicture();
            }
        });
    }

    /**
     * Swaps the controls for the like response view for 1000 ms, then restores them and advances,
     * unless the picture changed meanwhile.
     */
    private void likeBtnClick() {
        mLikeNoLikeContainer.setVisibility(View.GONE);
        mLikeResponseContainer.setVisibility(View.VISIBLE);
        final int picture = mCurrentPicture;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLikeNoLikeContainer.setVisibility(View.VISIBLE);
                mLikeResponseContainer.setVisibility(View.GONE);
                // Close or back during the delay has already advanced past this picture.
                if (picture == mCurrentPicture) {
                    showNextPicture();
                }
            }
        }, 1000);
    }

    /**
     * Same timing as likeBtnClick, but it shows the dislike response view instead.
     */
    private void noLikeBtnClick() {
        mLikeNoLikeContainer.setVisibility(View.GONE);
        mNoLikeResponseContainer.setVisibility(View.VISIBLE);
        final int picture = mCurrentPicture;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLikeNoLikeContainer.setVisibility(View.VISIBLE);
                mNoLikeResponseContainer.setVisibility(View.GONE);
                // Close or back during the delay has already advanced past this picture.
                if (picture == mCurrentPicture) {
                    showNextPicture();
                }
            }
        }, 1000);
    }
}
