package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's widget service, as Robolectric plays it, with what its shadow lacks: updates sent to a
 * provider's ComponentName reach every widget of that provider, and each new view is handed to {@link Home}
 * to be hosted in its window. Registered for every run in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class HomeAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        super.updateAppWidget(appWidgetId, views);
        Home.onUpdated(appWidgetId, getViewFor(appWidgetId));
    }
}
