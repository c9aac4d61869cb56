/*
 * One tutorial page: shows its slide's picture filling the page.
 */
package co.brirelia.tigo.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Each tutorial page is a single full-page ImageView whose drawable resource id comes from the
 * fragment's arguments.
 */
public class TutorialFragment extends Fragment {

    /**
     * Key under which the slide's drawable resource id is stored in the arguments Bundle.
     */
    private static final String PICTURE = "TutorialFragment.PICTURE";

    /**
     * The picture id goes into the arguments rather than a field, because the framework keeps the
     * arguments when it recreates a fragment through its no-argument constructor.
     */
    public static TutorialFragment newInstance(TutorialSlide slide) {
        Bundle arguments = new Bundle();
        arguments.putInt(PICTURE, slide.getPicture());

        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView pictureImg = new ImageView(getContext());
        // CENTER_CROP scales the picture to cover the whole page and crops any overflow, so there
        // are no empty bands.
        pictureImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pictureImg.setImageResource(getArguments().getInt(PICTURE));
        return pictureImg;
    }
}
