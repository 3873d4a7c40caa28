// Replacement of the help-overlay library uk.co.deanwild:materialshowcaseview, which no registry
// serves: only the members this app calls, written from its callers.
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcaseView);

    void onShowcaseDismissed(MaterialShowcaseView showcaseView);
}
