/*
 * Finds the app's launcher activity and its widget providers through the package manager instead
 * of naming their classes, builds each one under Robolectric, and drains the main looper so work
 * posted during startup has run. It then walks each resulting view tree and prints what a user
 * would see. The activity is printed first, then the widgets in the order the package manager
 * returns them.
 */
package bd.timefactory.android.timemute;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: plays the phone's part. It opens the launcher activity that the manifest names,
 * places one of each widget provider that the manifest declares, and prints what each shows.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so
        // this line would throw before anything is printed.
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Runs whatever the activity posted to the main looper while starting, so the printed tree
        // shows its settled state.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println("== " + app.getClass().getSimpleName() + " opened " + activityClass.getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");

        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The query is limited to this package. GET_META_DATA is needed here, or loadXmlMetaData
        // below finds no provider XML.
        for (ResolveInfo ri : pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA)) {
            ActivityInfo info = ri.activityInfo;
            XmlResourceParser xml = info.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // The first start tag in a provider's metadata is its root appwidget-provider element,
            // which holds the attributes read next.
            while (xml.next() != XmlResourceParser.START_TAG) {
                // skip to <appwidget-provider>
            }
            // Reads initialLayout from the android namespace. It gives 0 when the attribute is
            // absent.
            int layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            Class<?> provider = Class.forName(info.name);
            // The raw Class cast satisfies createWidget's generic provider type. The returned id
            // is used to fetch that widget's view.
            int id = shadowOf(widgets).createWidget((Class) provider, layout);
            // Lets any work posted by the provider run before its view is printed.
            shadowOf(activity.getMainLooper()).idle();
            System.out.println("== widget " + provider.getSimpleName() + " placed (id " + id + ")");
            print(shadowOf(widgets).getViewFor(id), "  ");
        }
    }

    /**
     * Walks the tree depth first and prints a line only for text views with text and image views
     * with a drawable. Every level uses the same indent, so the output is a flat list.
     */
    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (View.NO_ID is -1) have no entry name, so an empty name is printed
        // for them.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + name + ": \""
                    + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Gives the id of the resource the drawable was loaded from. When it isn't positive,
            // the placeholder "(drawable)" is printed instead of a name.
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            System.out.println(indent + "ImageView " + name + ": "
                    + (res > 0 ? view.getResources().getResourceEntryName(res) : "(drawable)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
