// Replacement of the help-overlay library uk.co.deanwild:materialshowcaseview, which no registry
// serves: only the members this app calls, written from its callers.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows its overlays one after another, each once the one before is dismissed. Once all were
 * dismissed the sequence has fired and does not show again until resetAll.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private OnSequenceItemDismissedListener onItemDismissedListener;

    public interface OnSequenceItemDismissedListener {
        void onDismiss(MaterialShowcaseView itemView, int position);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        onItemDismissedListener = listener;
    }

    public boolean hasFired() {
        return MaterialShowcaseView.preferences(activity).getBoolean(sequenceId, false);
    }

    public void start() {
        if (!hasFired()) {
            showItem(0);
        }
    }

    private void showItem(final int position) {
        if (position == items.size()) {
            MaterialShowcaseView.preferences(activity).edit().putBoolean(sequenceId, true).apply();
            return;
        }
        MaterialShowcaseView item = items.get(position);
        item.addShowcaseListener(new IShowcaseListener() {
            @Override
            public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
            }

            @Override
            public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                if (onItemDismissedListener != null) {
                    onItemDismissedListener.onDismiss(showcaseView, position);
                }
                showItem(position + 1);
            }
        });
        item.show(activity);
    }
}
