/*
 * Mutable wrapper around a list of Faq items; it starts with an empty ArrayList so addFaq works
 * right after construction.
 */
package co.brirelia.tigo.faqs;

import java.util.ArrayList;
import java.util.List;

public class Faqs {
    private List<Faq> mFaqs;

    public Faqs() {
        init();
    }

    private void init() {
        mFaqs = new ArrayList<>();
    }

    public List<Faq> getFaqs() {
        return mFaqs;
    }

    public void setFaqs(List<Faq> faqs) {
        mFaqs = faqs;
    }

    public void addFaq(Faq faq) {
        mFaqs.add(faq);
    }
}
