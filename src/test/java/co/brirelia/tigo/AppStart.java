/*
 * The README's start command: starts the stub server, launches the manifest's launcher activity in
 * Robolectric (after the Application's onCreate) and prints which screen it opened.
 */
package co.brirelia.tigo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The Robolectric runner creates the Application, running its onCreate before the test, and
 * provides a package manager built from the manifest, which the launcher query below uses.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start();

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity in this package that answers MAIN with the LAUNCHER category;
        // get(0) throws if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

        // setup() takes the activity through create, start and resume, so any screen it starts in
        // those steps is recorded by its shadow.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null next intent means the launcher stayed on screen itself; otherwise the started
        // component is built with that same intent, so its data and extras reach it.
        String screen = next != null ? next.getComponent().getClassName() : launcherClass.getName();
        Activity opened = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), next).setup().get();
        System.out.println("Launched " + launcherClass.getSimpleName() + ", opened screen: "
                + opened.getClass().getSimpleName() + " (" + opened.getTitle() + ")");
    }
}
