/*
 * Builds MaterialShowcaseView help overlays that mask the screen around one target view and show a
 * text with a dismiss button. Every public factory starts from the shared builder, which sets
 * target, text, dismiss label and mask colour, then picks a circle or rectangle shape; one circle
 * variant also passes an id to singleUse. areHelpOverlaysDisabled reads a boolean resource.
 */
package com.veltedor.MyAppUI.Utilities;

import android.app.Activity;
import android.view.View;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Builds the help overlays that point out a screen's controls the first time it shows.
 */
public class HelpOverlayUtilities {
    private static final String DISMISS_TEXT = "GOT IT";

    /**
     * Dereferences the static AppContext.context, so that field must be set before this is called;
     * no Activity is needed.
     */
    public static boolean areHelpOverlaysDisabled() {
        return AppContext.context.getResources().getBoolean(R.bool.help_overlays_disabled);
    }

    public static MaterialShowcaseView createCircleHelpOverlay(Activity activity, View target, String text) {
        return builder(activity, target, text).withCircleShape().build();
    }

    /**
     * Shown once for the id, whatever screen shows it.
     */
    public static MaterialShowcaseView createCircleHelpOverlay(Activity activity, View target, String text, String id) {
        return builder(activity, target, text).withCircleShape().singleUse(id).build();
    }

    public static MaterialShowcaseView createRectangleHelpOverlay(Activity activity, View target, String text) {
        return builder(activity, target, text).withRectangleShape().build();
    }

    /**
     * The mask colour is read from ThemeManager.currentTheme each time a builder is made, so an
     * overlay built after a theme change takes the new colour while one built earlier keeps the
     * old int.
     */
    private static MaterialShowcaseView.Builder builder(Activity activity, View target, String text) {
        return new MaterialShowcaseView.Builder(activity)
                .setTarget(target)
                .setContentText(text)
                .setDismissText(DISMISS_TEXT)
                .setMaskColour(ThemeManager.currentTheme.overlayColor);
    }
}
