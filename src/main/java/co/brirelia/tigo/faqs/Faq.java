/*
 * One frequently asked question with its answer, keyed by the server's id.
 */
package co.brirelia.tigo.faqs;

public class Faq {

    private String mId;
    private String mQuestion;
    private String mAnswer;

    public Faq() {
        mId = "";
        mQuestion = "";
        mAnswer = "";
    }

    public void setId(String id) {
        mId = id;
    }

    public String getQuestion() {
        return mQuestion;
    }

    public void setQuestion(String question) {
        mQuestion = question;
    }

    public String getAnswer() {
        return mAnswer;
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
    }
}
