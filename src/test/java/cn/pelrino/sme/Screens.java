/*
 * Static helpers for what the screen tests read and press. They read TextView texts by id, take
 * started screens off the Robolectric shadow's list, and search a view tree depth-first for a text
 * or a type. They also click a dialog button found by its text. started polls through
 * Backend.waitFor, and press uses the latest dialog that ShadowDialog recorded.
 */
package cn.pelrino.sme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What the job tests read off the screens they drive: texts, views, started screens, dialog buttons. */
public final class Screens {

    /** The text of the activity's TextView with this id. */
    public static String text(Activity activity, int id) {
        // The cast throws if the view with this id is not a TextView, and a missing id throws
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's TextView with this id. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, taken off its list (null when there is none). */
    public static Intent next(Activity activity) {
        // Each call removes one intent from the shadow's list, so a second call returns the one
        // after it.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts the screen of the given class and returns the intent. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent[] it = {null};
        Backend.waitFor(() -> {
            // Intents for other classes are taken off the list and dropped while waiting, so a
            // later next() will not see them.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(cls.getName())) it[0] = next;
            return it[0] != null;
        });
        return it[0];
    }

    /** The first view under root that shows exactly this text, or null. */
    public static View withText(View root, String text) {
        // Depth-first and pre-order: the root is tested before its children, and children in index
        // order, so the first match in that order wins. The whole text must be equal, not just
        // contain the text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view under root of the given type, or null. */
    public static <T> T find(View root, Class<T> type) {
        // Same search order as withText; the root itself counts as a match.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Presses the button with this text on the latest dialog, which must be showing. */
    public static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test instead of clicking a dialog that has been dismissed.
        assertTrue(dialog.isShowing());
        // Throws NullPointerException when no view in the dialog shows the text.
        withText(dialog.getWindow().getDecorView(), text).performClick();
    }

    private Screens() {
    }
}
