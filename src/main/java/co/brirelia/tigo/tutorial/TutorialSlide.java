/*
 * Holds the drawable resource id for one tutorial page; TutorialAdapter passes each slide to a
 * fragment for display.
 */
package co.brirelia.tigo.tutorial;

/**
 * Tutorial slide to show in the TutorialFragment images
 */
public class TutorialSlide {

    /**
     * Any int is accepted; it is not checked to be a valid resource.
     */
    private int mPicture;

    /**
     * Constructor
     *
     * @param picture the slide picture resource
     */
    public TutorialSlide(int picture) {
        mPicture = picture;
    }

    /**
     * Get the slide picture resource
     */
    public int getPicture() {
        return mPicture;
    }

    /**
     * Set the slide picture resource
     */
    public void setPicture(int picture) {
        this.mPicture = picture;
    }
}
