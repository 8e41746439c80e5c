/*
 * Follows a chain of screens. Each pass builds the activity that the current intent names, idles
 * the main looper, and then takes the next intent that screen started. The chain ends at the first
 * screen that starts nothing, and that screen is dumped as an indented view tree beneath
 * android.R.id.content.
 */
package cn.com.fenvolio.yzcjpancun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity, then each
 * screen that it opens, and prints the screen that comes up with its views' texts. No test: the
 * README's start command runs it, and mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, intent).setup().get();
            // Idling lets a start that was posted during setup be recorded before the next intent
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity also takes the intent off the shadow's queue, so each started
            // intent is followed only once.
            intent = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.findViewById(android.R.id.content), "  ");
    }

    /**
     * Prints one line per view and adds two spaces of indent per level. Each line has the class
     * name, the resource entry name when the view has an id, and for any TextView (EditText and
     * Button included) the quoted text and any hint. For example, a button with id btn_query one
     * level below the root prints as '    AppCompatButton #btn_query "…"'.
     */
    private static void print(View view, String indent) {
        String line = indent + view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            line += " #" + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            line += " \"" + text.getText() + "\"" + (text.getHint() == null ? "" : " hint \"" + text.getHint() + "\"");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
