/*
 * Drives a RecyclerView of sleep widget cards where each view type has one View, inflated on first
 * use and kept in viewCache, so each holder of a type wraps that same instance. The
 * SleepStateListener callbacks rebuild the items list for the new state and call
 * notifyDataSetChanged; the start and monitoring transitions also switch the cached start/stop
 * view between its start and stop look. Time and result setters store their values and push them
 * into the cached monitoring or result view when it exists, which is why preloadViews can create
 * those views before binding. Clicks report the view type stored in each view's tag.
 */
package com.vivo.healthwidget.sleep.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.healthwidget.R;
import com.vivo.healthwidget.sleep.model.SleepWidgetItem;
import com.vivo.healthwidget.sleep.ui.active.SleepStateListener;
import com.vivo.healthwidget.sleep.ui.widget.HandleCallback;
import com.vivo.healthwidget.sleep.ui.widget.MonitoringStateView;
import com.vivo.healthwidget.sleep.ui.widget.StartEndStateView;
import com.vivo.healthwidget.sleep.ui.widget.result.MonitorResultView;
import com.vivo.healthwidget.sleep.ui.widget.result.SleepChartView;
import com.vivo.healthwidget.utils.HealthLog;

import java.util.ArrayList;
import java.util.List;

public class SleepRecyclerViewAdapter extends RecyclerView.Adapter implements SleepStateListener {
    /**
     * Keyed by view type; getOrCreateView fills it, and the state and setter methods read from it,
     * so it holds at most one View per type.
     */
    SparseArray<View> viewCache;
    /**
     * Ordered card list; getItemCount and getItemViewType read it by position.
     */
    List<SleepWidgetItem> items;
    private ItemClickListener itemClickListener;
    private Context context;

    private long startTime;
    private long endTime;

    private long resultTimestamp;
    private long resultDuration;
    private List<SleepChartView.SleepColumn> chartData;

    /**
     * Has an effect only once the start/stop view (type 4) has been created; otherwise the call is
     * skipped.
     */
    private void showStartState(){
        View view = viewCache.get(4);

        if (view == null) {
            return;
        }

        StartEndStateView sv = (StartEndStateView) view;
        sv.change2Start();
    }

    private void showStopState(){
        View view = viewCache.get(4);

        if (view == null) {
            return;
        }

        StartEndStateView sv = (StartEndStateView) view;
        sv.change2Stop();
    }

    // view types: -1 any, 0 guidance, 2 toast, 3 result, 4 start/stop, 5 monitoring
    private View getOrCreateView(int viewType, ViewGroup parent) {
        View view = viewCache.get(viewType);
        if (view == null) {
            if (viewType == -1) {
                view = LayoutInflater.from(context).inflate(R.layout.sleep_any, parent, false);
            }
            else if (viewType == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.sleep_guidance, parent, false);
            } else if (viewType == 2) {
                view = LayoutInflater.from(context).inflate(R.layout.sleep_toast, parent, false);
            } else if (viewType == 3) {
                view = LayoutInflater.from(context).inflate(R.layout.sleep_result, parent, false);
            } else if (viewType == 5) {
                view = LayoutInflater.from(context).inflate(R.layout.sleep_monitoring, parent, false);
            } else if (viewType == 4) {
                view = LayoutInflater.from(context).inflate(R.layout.sleep_start, parent, false);
            }
            // The tag carries the view type so the shared click listener can report it without
            // looking up a position.
            view.setTag(viewType);
            viewCache.put(viewType, view);
        }
        return view;
    }

    /**
     * Wraps the cached view for the type, creating it on first request.
     */
    private AnyViewHolder createViewHolder(int viewType, ViewGroup parent) {
        View view = this.getOrCreateView(viewType, parent);
        return new AnyViewHolder(view);
    }

    public SleepRecyclerViewAdapter(Context ctx) {
        context = ctx;
        items = new ArrayList<>();
        viewCache = new SparseArray<>();
    }


    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Reads back the Integer that getOrCreateView stored as the tag and unboxes it.
                int viewType = (int) v.getTag();
                itemClickListener.onItemClick(v, viewType);
            }
        }
    };

    @Override
    public void anyToMonitoring() {
        HealthLog.logError("SleepRecyclerViewAdapter", "anyToMonitoring -------------- ");
        // Trace from a result state [3, 4]: removing -1 and 3 gives [4]; type 5 is inserted first,
        // giving [5, 4]; then 4 is removed and appended, ending with [5, 4].
        removeItemType(-1);
        removeItemType(3);
        if (!hasItemType(5)) {
            insertItem(0, new SleepWidgetItem(5, true));
        }
        // Removing and then re-adding the start/stop item puts it at the end of the list, after
        // any insertion at the front.
        removeItemType(4);
        if (!hasItemType(4)) {
            addItem(new SleepWidgetItem(4, true));
        }
        notifyDataSetChanged();
        // Runs after notifyDataSetChanged and acts on the cached view directly, without waiting
        // for rebinding.
        showStopState();
    }

    @Override
    public void anyToResultStart() {
        // Trace from monitoring [5, 4]: inserting 3 first gives [3, 5, 4]; removing -1, 5 and 4
        // leaves [3]; appending 4 ends with [3, 4].
        if (!hasItemType(3)) {
            insertItem(0, new SleepWidgetItem(3, true));
        }
        removeItemType(-1);
        removeItemType(5);
        removeItemType(4);
        if (!hasItemType(4)) {
            addItem(new SleepWidgetItem(4, true));
        }
        notifyDataSetChanged();
        showStartState();
    }


    @Override
    public void anyToStart() {
        HealthLog.logError("SleepRecyclerViewAdapter", "anyToStart -------------- ");
        // Drops every other card so only the start/stop card remains.
        resetItems(new SleepWidgetItem(4));
        notifyDataSetChanged();
        showStartState();
    }


    @Override
    public void anyToUninstall() {
        resetItems(new SleepWidgetItem(-1));
        notifyDataSetChanged();
    }

    public void insertItem(int pos, SleepWidgetItem item) {
        items.add(pos, item);
    }

    public void addItem(SleepWidgetItem item) {
        items.add(item);
    }

    public void resetItems(SleepWidgetItem item) {
        clearItems();
        addItem(item);
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SleepWidgetItem item = items.get(position);
        return item.getViewType();
    }

    public long getStartTime() {
        return startTime;
    }

    public long getResultTimestamp() {
        return resultTimestamp;
    }

    /**
     * Linear scan that stops at the first item of the given type; an empty list returns false.
     */
    public boolean hasItemType(int type) {
        boolean has = false;
        int i = 0;
        while (i < items.size()) {
            SleepWidgetItem item = items.get(i);
            if (item.getViewType() == type) {
                has = true;
                break;
            }
            i++;
        }
        return has;
    }

    public void refreshColors() {
        HealthLog.logError("SleepRecyclerViewAdapter", "adapter simple mode changed, " + Thread.currentThread());
        // set color
        View view;
        // Only the monitoring, result and start/stop views are recolored, and only if they already
        // exist; the other types keep their colors.
        view = viewCache.get(5);
        if (view != null) {
            ((MonitoringStateView) view).setColor();
        }
        view = viewCache.get(3);
        if (view != null) {
            ((MonitorResultView) view).setColor();
        }
        view = viewCache.get(4);
        if (view != null) {
            ((StartEndStateView) view).setColor();
        }

    }

    /**
     * Creating these four views early lets setStartTime, setEndTime and setResultData reach them
     * before any binding; guidance (0) and toast (2) are still created on demand.
     */
    public void preloadViews(@NonNull ViewGroup parent) {

        this.getOrCreateView(-1, parent);
        this.getOrCreateView(4, parent);
        this.getOrCreateView(3, parent);
        this.getOrCreateView(5, parent);
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SleepWidgetItem item = items.get(position);
        int viewType = item.getViewType();
        // Highlighted items enable the handle on views that implement HandleCallback; other views
        // only get the click listener.
        boolean enable = item.isHighlighted();
        View view = holder.itemView;
        if (view instanceof HandleCallback) {
            ((HandleCallback) view).setHandle(enable);
        }
        // All items share one listener, which reads the type from the view tag.
        holder.itemView.setOnClickListener(this.clickListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.createViewHolder(viewType, parent);
    }

    /**
     * Removes only the first item of the type, so a list with two items of that type keeps the
     * second; nothing happens when none match.
     */
    public void removeItemType(int type) {
        int i = 0;
        SleepWidgetItem removed = null;
        while (i < items.size()) {
            SleepWidgetItem item = items.get(i);
            if (item.getViewType() == type) {
                removed = item;
                break;
            }
            i++;
        }
        if (removed != null) {
            items.remove(removed);
        }
    }


    /**
     * The value is always stored, but the monitoring view receives it only if it already exists in
     * the cache.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
        MonitoringStateView msv;
        View view = viewCache.get(5);
        if (view == null) {
            return;
        }
        msv = (MonitoringStateView) view;
        msv.setEndTimestamp(endTime);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        MonitoringStateView msv;
        View view = viewCache.get(5);
        if (view == null) {
            return;
        }
        msv = (MonitoringStateView) view;
        msv.setStartTime(startTime);
    }


    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Stores the given columns list as it is and passes all three values to the result view once
     * that view has been created.
     */
    public void setResultData(List<SleepChartView.SleepColumn> columns, long timestamp, long duration) {
        this.chartData = columns;
        this.resultTimestamp = timestamp;
        this.resultDuration = duration;

        MonitorResultView resultView;
        View view = viewCache.get(3);
        if (view == null) {
            return;
        }

        resultView = (MonitorResultView) view;
        resultView.inflateData(this.chartData, this.resultTimestamp, this.resultDuration);
    }

}
