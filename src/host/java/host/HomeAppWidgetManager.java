package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's widget service, as Robolectric plays it, with what its shadow lacks: updates sent to a
 * provider's ComponentName reach every widget of that provider, a partial update reaches the hosted views, and
 * each new view is handed to {@link Home} to be hosted in its window. Registered for every run in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class HomeAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    /** A partial update applies its actions to each hosted view, as the launcher does. */
    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int id : appWidgetIds) {
            if (getViewFor(id) != null) {
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        super.updateAppWidget(appWidgetId, views);
        Home.onUpdated(appWidgetId, getViewFor(appWidgetId));
    }
}
