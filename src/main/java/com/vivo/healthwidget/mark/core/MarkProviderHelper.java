/*
 * Reads and writes a health widget's mark records, per-type targets and per-widget sort rows
 * through content provider queries, and reports the results to a MarkListener. The asynchronous
 * entry points build RxJava chains that call the blocking cursor helpers (queryTodayMarkNum,
 * queryTargetTimes, queryTargetName, queryMarkSorts, queryTopMarkSorts, queryTargetExists,
 * queryHealthSkinType) on the io scheduler, then call the listener on the main thread. The privacy
 * flows read AppUtil's privacy value before counting today's marks. insertMarkTable fills a bean
 * with count, target, name and skin around writing one record. The cursor helpers catch their own
 * exceptions and fall back to 0, an empty value or an empty list, and the only shared state is the
 * static mInitList cache.
 */
package com.vivo.healthwidget.mark.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.vivo.healthwidget.mark.adapter.HealthViewHolder;
import com.vivo.healthwidget.mark.markbean.HealthMarkBean;
import com.vivo.healthwidget.mark.markbean.HealthMarkSortBean;
import com.vivo.healthwidget.mark.markbean.HealthMarkTargetBean;
import com.vivo.healthwidget.utils.AppUtil;
import com.vivo.healthwidget.utils.HealthLog;
import com.vivo.healthwidget.utils.MarkUtils;
import com.vivo.vcode.transbaseproxy.EventTransferProxy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/***************************
 * 数据操作类
 ***************************/
public class MarkProviderHelper {

    private final static String TAG = "MarkProviderHelper";
    /**
     * Lazily built list of sixteen beans for types 1 to 16, shared by getInitData and
     * getMarkBeans. Callers get this same list instance rather than a copy, so any change a caller
     * makes to it is seen by later callers until it becomes empty, at which point getInitData
     * replaces it.
     */
    private static ArrayList<HealthMarkBean> mInitList; //初始化数据

    /**
     * 隐私授权后打卡操作
     */
    public static void checkPrivacyMark(final Context context, final MarkListener listener, final HealthViewHolder viewHolder, final int isRevoke) {
        // Checks the privacy value, then today's count and the target for the holder's type, and
        // turns them into a code for the listener. -1 means privacy was not granted or an error
        // occurred. With isRevoke 1: 0 for a negative count, 1 when the count has reached a
        // positive target, 2 otherwise. With any other isRevoke: 3 for a positive count, 4
        // otherwise. Codes 1 to 4 go to doPrivacyMark, -1 to showErrorForPrivacy and 0 to
        // getHealthPrivacy.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // subscribeOn(Schedulers.io()) below moves this body to a background thread, so
                // the AppUtil read does not block the main thread. Only a value above 0 lets the
                // next step count today's marks.
                int privacy = AppUtil.getHealthPrivacyInt(context);
                emitter.onNext(privacy);
            }
        }).flatMap(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                // -1 is the sentinel that the next step turns into code -1 when privacy is not
                // granted. queryTodayMarkNum returns 0, not -1, when its own query fails.
                int num = -1;
                if (integer > 0) {
                    num = queryTodayMarkNum(context, viewHolder.getMarkType());
                }
                return Observable.just(num);
            }
        }).flatMap(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                // The target is read even when the previous step produced the sentinel.
                // queryTargetTimes gives 0 when no row matches or its query fails.
                var num = queryTargetTimes(context, viewHolder.getMarkType());
                HealthLog.logError(TAG, "healthDoPrivacy privacyTarget:" + num);
                // Example with isRevoke 1: count 8 and target 8 give 1. Count 8 and target 0
                // give 2, because a target of 0 is never treated as reached.
                if (integer == -1) {
                    return Observable.just(-1);
                } else if (isRevoke == 1) {
                    if (integer >= 0) {
                        if (integer >= num && num > 0) {
                            return Observable.just(1);
                        } else {
                            return Observable.just(2);
                        }
                    } else {
                        return Observable.just(0);
                    }
                } else {
                    // Example with isRevoke 0: a count of 3 gives code 3, and a count of 0 or a
                    // negative count gives code 4. The target read above does not affect this
                    // branch.
                    if (integer > 0) {
                        return Observable.just(3);
                    } else {
                        return Observable.just(4);
                    }
                }

            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                // Catches exceptions from any step above, including one thrown by AppUtil, so the
                // subscriber still runs and the listener hears about the failure instead of the
                // chain ending silently.
                HealthLog.logDebug(TAG, "getLeastWidgetData,error");
                return Observable.just(-1);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        HealthLog.logError(TAG, "showErrorRemoteForPrivacy Integer:" + integer);
                        // The 0 path calls no mark method. getHealthPrivacy starts a second chain
                        // that reads privacy again, so the listener's getPrivacy arrives later on
                        // the main thread.
                        if (integer >= 1) {
                            listener.doPrivacyMark(integer, isRevoke);
                        } else if (integer == -1) {
                            listener.showErrorForPrivacy(integer, viewHolder, isRevoke);
                        } else {
                            getHealthPrivacy(context, listener);
                        }
                    }
                });
    }


    /**
     * 批量插入
     */
    private static int bulkInsertTargets(Context context, ArrayList<HealthMarkTargetBean> list) {
        // -1 is returned when building the values or the bulk insert throws. Otherwise the result
        // is the row count the provider reports.
        int num = -1;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // One ContentValues per bean, filled by index, so the array has no gaps. An empty list
            // sends an empty array to bulkInsert.
            ContentValues valueList[] = new ContentValues[list.size()];
            for (int i = 0; i < list.size(); i++) {
                ContentValues value = new ContentValues();
                // These column names are the ones read back elsewhere: queryTargetName reads ITEM
                // and queryTargetTimes reads TIMES from the same mark_target URI.
                value.put("ITEM", list.get(i).getItemName());
                value.put("TIMES", list.get(i).getTargetTimes());
                value.put("SYNC_STATE", list.get(i).getSyncState());
                value.put("TYPE", list.get(i).getType());
                valueList[i] = value;
                HealthLog.logDebug(TAG, "批量插入表2,valueList[i]" + valueList[i].toString());
            }
            HealthLog.logDebug(TAG, "批量插入表2");
            Uri uri_target = Uri.parse("content://com.vivo.health.widget.provider/mark_target");
            // The return value goes back to insertDefaultTargets, which does not check it.
            num = contentResolver.bulkInsert(uri_target, valueList);
        } catch (Exception e) {
            HealthLog.logErrorWithThrowable(TAG, "bulkInsertTargetTable", e);
        }
        return num;
    }


    /**
     * 清除小组件多余数据
     */
    public static void deleteWidgetData(final Context context, int widgetId, long createTime) {
        HealthLog.logDebug(TAG, "deleteWidgetData,widgetId=" + widgetId + ",createTime=" + createTime);
        try {
            Uri uri = Uri.parse("content://com.vivo.health.widget.provider/mark_sort");
            // The selection is the named key "delete_mul_sort" rather than an SQL clause. The
            // provider decides how the widget id and create time arguments select rows. Exceptions
            // are only logged, so the loop in showMarkWidgetSort keeps going after a failed
            // delete.
            context.getContentResolver().delete(uri, "delete_mul_sort", new String[]{String.valueOf(widgetId), String.valueOf(createTime)});
        } catch (Exception e) {
            HealthLog.logError(TAG, "deleteWidgetData,e=" + e.getMessage());

        }
    }


    /**
     * 隐私页面数据查询
     */
    public static void getHealthPrivacy(final Context context, final MarkListener listener) {
        // Reports the privacy value to getPrivacy on the main thread. An error is reported as 0,
        // but a negative value from AppUtil is dropped and the listener is not called.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // AppUtil is read on the io thread set by subscribeOn below. The value emitted
                // here goes straight to the subscriber.
                int privacy = AppUtil.getHealthPrivacyInt(context);
                emitter.onNext(privacy);
            }
        })
                .onErrorResumeNext(new Function<Throwable, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                        HealthLog.logDebug(TAG, "getLeastWidgetData,error");
                        return Observable.just(0);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        HealthLog.logError(TAG, "getHealthPrivacyIntSync Integer:" + integer);
                        if (integer >= 0) {
                            listener.getPrivacy(integer);
                        }
                    }
                });
    }

    /**
     * 初始化数据
     */
    private static ArrayList<HealthMarkBean> getInitData() {
        HealthLog.logDebug(TAG, "getInitData");
        // A list that is null or has been emptied is replaced with a new instance, so a caller
        // that kept the old, empty list does not see the refill.
        if (mInitList == null || mInitList.isEmpty()) {
            HealthLog.logDebug(TAG, "getInitData,mInitList=" + mInitList);
            mInitList = new ArrayList<>();
            // Types 1 to 16 inclusive line up with the sixteen default targets in
            // insertDefaultTargets, which assigns type i + 1 for i from 0 to 15.
            for (int i = 1; i <= 16; i++) {
                HealthMarkBean healthMarkBean = new HealthMarkBean(i);
                mInitList.add(healthMarkBean);
            }
        }
        return mInitList;
    }

    /**
     * 获取初始化数据
     */
    public static ArrayList<HealthMarkBean> getMarkBeans() {
        // This check matches the one in getInitData, so both branches end up returning the same
        // cached list. The else branch only skips the log line in getInitData.
        if (mInitList == null || mInitList.isEmpty()) {
            return getInitData();
        } else {
            return mInitList;
        }
    }

    /**
     * 跳转打卡详情
     */
    public static void gotoMarkDetail(final Context context, final MarkListener listener, final int widgetId) {
        // Reads privacy on the io thread and passes it, with widgetId, to gotoDetail on the main
        // thread. Unlike getHealthPrivacy, every value reaches the listener, including negatives
        // and the 0 that stands for an error.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int privacy = AppUtil.getHealthPrivacyInt(context);
                emitter.onNext(privacy);
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                HealthLog.logDebug(TAG, "gotoMarkDetail,error");
                // An error is reported as 0, the same value that AppUtil may return for privacy
                // not granted, so gotoDetail cannot tell the two apart.
                return Observable.just(0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        HealthLog.logError(TAG, "gotoMarkDetail Integer:" + integer);
                        listener.gotoDetail(widgetId, integer);
                    }
                });
    }

    /**
     * 隐私授权，更新数据
     */
    public static void updatePrivacyMark(final Context context, final int markType, final int isRevoke, final MarkListener listener) {
        // Uses the same code mapping as checkPrivacyMark but skips the privacy check, so -1 is
        // never produced here. Errors become 0, which, like a negative count under isRevoke 1,
        // sends the caller back to getHealthPrivacy. Only codes above 0 reach doPrivacyMark.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // No privacy check runs here, unlike checkPrivacyMark, so the count is read
                // straight away. A failed query yields 0 rather than an error.
                int num = queryTodayMarkNum(context, markType);
                HealthLog.logError(TAG, "healthDoPrivacy privacyNum:" + num);
                emitter.onNext(num);
            }
        }).flatMap(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) throws Exception {
                var num = queryTargetTimes(context, markType);
                HealthLog.logError(TAG, "healthDoPrivacy privacyTarget:" + num);
                // Example: with isRevoke 1, a count of 2 and a target of 2 give 1, and a count of
                // 1 and a target of 2 give 2. With any other isRevoke, a count of 0 gives 4.
                if (isRevoke == 1) {
                    if (integer >= 0) {
                        if (integer >= num && num > 0) {
                            return Observable.just(1);
                        } else {
                            return Observable.just(2);
                        }
                    } else {
                        return Observable.just(0);
                    }
                } else {
                    if (integer > 0) {
                        return Observable.just(3);
                    } else {
                        return Observable.just(4);
                    }
                }

            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                        HealthLog.logDebug(TAG, "healthMarkUpdate,error");
                        return Observable.just(0);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        HealthLog.logDebug(TAG, "healthDoPrivacy integer:" + integer);
                        // Codes 1 to 4 reach doPrivacyMark. Code 0 comes from an error or a
                        // negative count under isRevoke 1 and triggers a fresh privacy read
                        // through getHealthPrivacy.
                        if (integer > 0) {
                            listener.doPrivacyMark(integer, isRevoke);
                        } else {
                            getHealthPrivacy(context, listener);
                        }
                    }
                });


    }

    /**
     * 隐私授权后展示打卡排序数据
     */
    public static void showMarkOnActivity(Context context, int widgetId, MarkListener listener) {
        // Reads privacy on the io thread and, only when it is above 0, loads the widget's sort
        // view with isOnActivity true. A value of 0, a negative value, or an error (turned into 0)
        // ends without calling the listener.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int privacy = AppUtil.getHealthPrivacyInt(context);
                emitter.onNext(privacy);
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                HealthLog.logDebug(TAG, "healthMarkUpdate,error");
                return Observable.just(0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        //隐私授权
                        HealthLog.logError(TAG, "gotoMarkDetail Integer:" + integer);
                        if (integer > 0) {
                            // showMarkWidgetSort subscribes its own chain, so this call starts a
                            // second background pipeline from the main thread and returns at once.
                            showMarkWidgetSort(context, widgetId, listener, true);
                        }
                    }
                });
    }

    /**
     * 打卡数据插入
     */
    private static void insertMarkRecord(Context context, HealthMarkBean bean) throws Exception {
        // Every new record gets SYNC_STATE -1, the same value used for the default targets.
        // Exceptions are logged and rethrown, so callers learn that the row was not written.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // queryTodayMarkNum later reads RECORD_STAMP back as a string, parses it with
            // Long.parseLong and passes it to DateUtils.isToday, so it must hold epoch
            // milliseconds for the record to count today.
            values.put("TYPE", bean.getMarkType());
            values.put("RECORD_STAMP", bean.getRecordStamp());
            // In queryTodayMarkNum, IS_REVOKE 1 (any nonzero value) adds one to today's count and
            // IS_REVOKE 0 subtracts one.
            values.put("IS_REVOKE", bean.getIsRevoke());
            values.put("SYNC_STATE", -1);
            Uri uri = Uri.parse("content://com.vivo.health.widget.provider/mark_record");
            contentResolver.insert(uri, values);

        } catch (Exception e) {
            HealthLog.logErrorWithThrowable(TAG, "insertMarkRecord", e);
            throw e;
        }

    }

    /**
     * 插入本地数据库
     */
    public static void insertMarkTable(Context context, HealthMarkBean markBean, MarkListener listener, HealthViewHolder holder) {
        // The pipeline emits the type, reads today's count, fills in the target, name and skin,
        // and writes the record in between. Every step after the map passes on the same markBean
        // instance.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                HealthLog.logDebug(TAG, "insertMarkTable,tidName=" + Thread.currentThread().getName());
                int type = markBean.getMarkType();
                emitter.onNext(type);
                HealthLog.logDebug(TAG, "insertMarkTable,发射数据");
            }
        }).flatMap(new Function<Integer, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Integer integer) {
                HealthLog.logDebug(TAG, "insertMarkTable,tidName=" + Thread.currentThread().getName() + ",type=" + integer);
                var num = MarkProviderHelper.queryTodayMarkNum(context, integer);
                // An IS_REVOKE 0 record would subtract one. When today's count is already 0, the
                // chain errors before anything is written, so this path never pushes the count
                // below zero. The fallback bean with id -1 then reaches errorQueryMarkNum.
                if (num == 0 && markBean.getIsRevoke() == 0) {
                    return Observable.error(new Throwable());
                }
                HealthLog.logDebug(TAG, "insertMarkTable,当前打卡数=" + num + ",类型=" + integer);
                return Observable.just(num);
            }
        }).map(new Function<Integer, HealthMarkBean>() {
            @Override
            public HealthMarkBean apply(Integer integer) {
                HealthLog.logDebug(TAG, "insertMarkTable,tidName=" + Thread.currentThread().getName());
                HealthLog.logDebug(TAG, "insertMarkTable,map,当前打卡数=" + integer);
                // The count set here is the one from before the insert. The subscriber adds or
                // subtracts one afterwards instead of querying the count again.
                markBean.setCurrentTimes(integer);
                return markBean;
            }
        }).flatMap(new Function<HealthMarkBean, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(HealthMarkBean markBean) throws Exception {
                HealthLog.logDebug(TAG, "insertMarkTable,tidName=" + Thread.currentThread().getName());
                var target = queryTargetTimes(context, markBean.getMarkType());
                HealthLog.logDebug(TAG, "insertMarkTable,queryTargetNums,当前目标数=" + target);
                // A target of 0 means no mark_target row or a failed query. The substitutes match
                // insertDefaultTargets: type 1 gets 8, type 2 gets 2 and every other type gets 1.
                // Example: type 5 with no target row shows a target of 1.
                if (target == 0) {
                    if (markBean.getMarkType() == 1) {
                        target = 8;
                    } else if (markBean.getMarkType() == 2) {
                        target = 2;
                    } else {
                        target = 1;
                    }
                }
                markBean.setTargetTimes(target);
                return Observable.just(markBean);
            }
        }).flatMap(new Function<HealthMarkBean, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(HealthMarkBean markBean) throws Exception {
                // queryTargetName keeps its initial empty value when no row matches, so the bean
                // may carry no name.
                String name = queryTargetName(context, markBean.getMarkType());
                markBean.setItemName(name);
                return Observable.just(markBean);
            }
        }).flatMap(new Function<HealthMarkBean, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(HealthMarkBean healthMarkBean) throws Exception {
                // A failed insert sends the chain to the fallback below, so no mark is shown.
                insertMarkRecord(context, healthMarkBean);
                HealthLog.logDebug(TAG, "insertMarkTable,healthMarkBean =" + healthMarkBean.toString());
                return Observable.just(healthMarkBean);
            }
        }).flatMap(new Function<HealthMarkBean, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(HealthMarkBean healthMarkBean) throws Exception {
                // The skin is read after the record is written, so a failure here cannot undo the
                // insert. queryHealthSkinType gives 0 on failure and does not throw.
                var skinType = queryHealthSkinType(context);
                healthMarkBean.setSkinType(skinType);
                return Observable.just(healthMarkBean);
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(Throwable throwable) throws Exception {
                // The no-argument constructor builds a blank bean, and id -1 is the marker the
                // subscriber tests. Count, target and name set on the original markBean are not
                // copied to it.
                HealthMarkBean markBean = new HealthMarkBean();
                markBean.setId(-1L);
                return Observable.just(markBean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HealthMarkBean>() {
                    @Override
                    public void accept(HealthMarkBean healthMarkBean) {
                        // Applies the new record's effect to the count read before the insert, in
                        // the same way queryTodayMarkNum counts it. IS_REVOKE 1 adds 1 and is
                        // reported with isUndo false; any other value subtracts 1 and is reported
                        // with isUndo true. Example: a count of 2 followed by an IS_REVOKE 1
                        // record shows 3. The flag is read from the original markBean, so it also
                        // applies on the fallback path, where the bean is the fresh one with id
                        // -1.
                        boolean isUndo = true;
                        if (markBean.getIsRevoke() == 1) {
                            healthMarkBean.setCurrentTimes(healthMarkBean.getCurrentTimes() + 1);
                            isUndo = false;
                        } else {
                            healthMarkBean.setCurrentTimes(healthMarkBean.getCurrentTimes() - 1);
                        }
                        if (healthMarkBean.getId() == -1L) {
                            listener.errorQueryMarkNum(isUndo, healthMarkBean);
                        } else {
                            HealthLog.logDebug(TAG, "insertMarkTable,healthMarkBean,打卡成功" + healthMarkBean.toString() + ",isrevoke=" + isUndo);
                            // On success healthMarkBean and markBean are the same object, because
                            // every step returns the bean it was given, so the adjusted count is
                            // visible through markBean.
                            listener.markUpdateUI(holder, markBean, isUndo);
                        }
                    }
                });
    }

    /**
     * 首次默认插入，设置目标次数
     */
    public static void insertDefaultTargets(Context context) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // queryTargetExists returns only 1 or 0. When it returns 1, the chain completes
                // without an item, so neither the flatMap nor the subscriber runs and no default
                // targets are written.
                var targetNum = queryTargetExists(context);
                HealthLog.logDebug(TAG, "queryAInsertTarget,首次添加组件,targetNum=" + targetNum);
                if (targetNum == 0) {
                    emitter.onNext(targetNum);
                } else {
                    emitter.onComplete();
                }
            }
        }).flatMap(new Function<Integer, ObservableSource<ArrayList<HealthMarkTargetBean>>>() {
            @Override
            public ObservableSource<ArrayList<HealthMarkTargetBean>> apply(Integer integer) throws Exception {
                ArrayList<HealthMarkTargetBean> targetBeans = new ArrayList<>();
                // Only 0 is ever emitted above, so this check always passes when the step runs.
                if (integer < 16) {
                    for (int i = 0; i < 16; i++) {
                        HealthMarkTargetBean healthMarkTargetBean = new HealthMarkTargetBean();
                        // Entries 0 to 15 of MarkUtils.resourceIds are read, so type i + 1 takes
                        // its display name from entry i.
                        HealthLog.logDebug(TAG, "首次安装,type=" + context.getString(MarkUtils.resourceIds.get(i)));
                        healthMarkTargetBean.setItemName(context.getString(MarkUtils.resourceIds.get(i)));
                        healthMarkTargetBean.setType(i + 1);
                        // SYNC_STATE -1 matches the value insertMarkRecord gives every new record.
                        healthMarkTargetBean.setSyncState(-1);
                        //默认目标：第一项8次，第二项2次，其他1次
                        if (i == 0) {
                            healthMarkTargetBean.setTargetTimes(8);
                        } else if (i == 1) {
                            healthMarkTargetBean.setTargetTimes(2);
                        } else {
                            healthMarkTargetBean.setTargetTimes(1);
                        }
                        targetBeans.add(healthMarkTargetBean);
                        HealthLog.logDebug(TAG, "queryAInsertTarget,apply,bean=" + healthMarkTargetBean.toString());
                    }
                    HealthLog.logDebug(TAG, "queryAInsertTarget,首次添加组件，插入目标表");
                    // The insert runs inside the flatMap on the io thread. Its row count is not
                    // passed on, and the subscriber only logs the size of the list that was built.
                    bulkInsertTargets(context, targetBeans);
                }
                return Observable.just(targetBeans);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<HealthMarkTargetBean>>() {
                    @Override
                    public void accept(ArrayList<HealthMarkTargetBean> healthMarkTargetBeans) throws Exception {
                        HealthLog.logDebug(TAG, "queryAInsertTarget,accept,healthMarkTargetBeans.size=" + healthMarkTargetBeans.size());
                    }
                });
    }

    /**
     * 查询皮肤查询类型
     */
    public static void queryHealthSkin(final Context context, final MarkListener listener, final int type) {
        // Reads the skin type on the io thread and passes it, with the caller's type unchanged, to
        // notifyData on the main thread.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                var data = queryHealthSkinType(context);
                HealthLog.logDebug(TAG, "queryHealthSkin,type=" + data);
                emitter.onNext(data);
            }
        }).onErrorResumeNext(new Function<Throwable, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(Throwable throwable) throws Exception {
                HealthLog.logDebug(TAG, "queryHealthSkin,onErrorResumeNext");
                // An error gives 0, the same value queryHealthSkinType returns when it finds no
                // row or fails internally.
                return Observable.just(0);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        HealthLog.logDebug(TAG, "queryHealthSkin,accept,type=" + integer);
                        listener.notifyData(integer, type);
                    }
                });
    }

    /**
     * 查询皮肤类型
     */
    public static int queryHealthSkinType(Context context) {
        Cursor cursor = null;
        // 0 is the result when the cursor has no rows or any step throws.
        var type = 0;
        try {
            // This authority differs from the widget provider used by every other query in this
            // class.
            Uri uri = Uri.parse("content://com.vivo.health.skin_peeper.provider/skinpeeler");
            // This is the six-argument query overload, with a null sort order and a null
            // cancellation signal.
            cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the skinType column is missing. The catch
                // below then leaves type at 0.
                int columnIndex = cursor.getColumnIndexOrThrow("skinType");
                type = cursor.getInt(columnIndex);
            }
            cursor.close();
            HealthLog.logDebug(TAG, "queryHealthSkinType,type =" + type);
        } catch (Exception e) {
            HealthLog.logError(TAG, "queryHealthSkinType,Exception,e=" + e.getMessage());
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return type;
    }


    /**
     * 查询数据库打卡数据更新(添加)
     */
    public static void updateMarkData(final Context context, final ArrayList<HealthMarkBean> markBeans, final MarkListener listener) {
        // Compares each caller bean's currentTimes with a fresh count from queryTodayMarkNum and
        // reports new beans carrying the fresh count and a dataChange flag of 1 for changed or 0
        // for unchanged.
        Observable.create(new ObservableOnSubscribe<ArrayList<HealthMarkBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<HealthMarkBean>> emitter) throws Exception {
                HealthLog.logDebug(TAG, "queryMarkDataUpdate,查询数据,list.size = " + markBeans.size());
                // An empty list completes without an item, so toList yields an empty list and
                // listener.updateMarkData is still called with it.
                if (markBeans != null && !markBeans.isEmpty()) {
                    //循环切割获取实际数据更新
                    emitter.onNext(markBeans);
                }
                emitter.onComplete();
            }
        }).flatMap(new Function<ArrayList<HealthMarkBean>, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(ArrayList<HealthMarkBean> markBeans) throws Exception {
                // Splits the list into one item per bean so each type is counted by its own step.
                return Observable.fromIterable(markBeans);
            }
        }).flatMap(new Function<HealthMarkBean, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(HealthMarkBean markBean) throws Exception {
                int num = queryTodayMarkNum(context, markBean.getMarkType());
                // A new bean is built from the type alone, so the caller's beans are not changed.
                // Only type, count and the change flag are set on it here.
                HealthMarkBean healthMarkBean = new HealthMarkBean(markBean.getMarkType());
                //数据对比判断
                if (markBean.getCurrentTimes() != num) {
                    healthMarkBean.setDataChange(1);
                } else {
                    healthMarkBean.setDataChange(0);
                }
                healthMarkBean.setCurrentTimes(num);
                HealthLog.logDebug(TAG, "queryMarkDataUpdate,apply,222,healthMarkBean=" + healthMarkBean.toString());
                return Observable.just(healthMarkBean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList()
                .doOnSuccess(new Consumer<List<HealthMarkBean>>() {
                    @Override
                    public void accept(List<HealthMarkBean> healthMarkWidgetSortBeans) throws Exception {
                        HealthLog.logDebug(TAG, "queryMarkDataUpdate,doOnSuccess");
                        if (healthMarkWidgetSortBeans == null || healthMarkWidgetSortBeans.isEmpty()) {
                            HealthLog.logDebug(TAG, "queryMarkDataUpdate,doOnSuccess,1111");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<HealthMarkBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<HealthMarkBean> healthMarkWidgetSortBeans) {
                        HealthLog.logDebug(TAG, "queryMarkDataUpdate,刷新成功,list.size = " + healthMarkWidgetSortBeans.size());
                        listener.updateMarkData(healthMarkWidgetSortBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        HealthLog.logDebug(TAG, "queryMarkDataUpdate,失败,e = " + e.getMessage());
                    }
                });
    }


    /**
     * 查询打卡数量
     */
    public static int queryTodayMarkNum(Context context, int type) {
        // Returns the net of today's records for the type. Each record with IS_REVOKE 0 subtracts
        // one and any other value adds one, and only records whose stamp DateUtils.isToday accepts
        // count. Example: today's records 1, 1, 0 plus one from yesterday give 1. The result can
        // be negative, which checkPrivacyMark maps to code 0 under isRevoke 1.
        Cursor cursor = null;
        int num = 0;
        try {
            Uri uri = Uri.parse("content://com.vivo.health.widget.provider/mark_record");
            ContentResolver contentResolver = context.getContentResolver();
            // "query_mark_record" is a named selection key with the type as its argument. The
            // provider decides which rows it returns.
            cursor = contentResolver.query(uri, null, "query_mark_record", new String[]{String.valueOf(type)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // getColumnIndex returns -1 for a missing column, and reading index -1 throws,
                    // which the catch turns into a result of 0.
                    int is_revoke = cursor.getInt(cursor.getColumnIndex("IS_REVOKE"));
                    // A stamp that is not a decimal number throws NumberFormatException. That
                    // abandons the whole count, not just the one row.
                    long record_stamp = Long.parseLong(cursor.getString(cursor.getColumnIndex("RECORD_STAMP")));
                    if (DateUtils.isToday(record_stamp)) {
                        if (is_revoke == 0) {
                            num--;
                        } else {
                            num++;
                        }
                    }
                }
                cursor.close();
                HealthLog.logDebug(TAG, "markNum=" + num);
            }
        } catch (Exception e) {
            HealthLog.logDebug(TAG, "uri=" + e.getMessage());
            e.printStackTrace();
            // Any failure mid-loop discards the partial count, so callers see 0 rather than a
            // partial total.
            num = 0;
        } finally {
            if (cursor != null) {
                cursor.close();

            }

        }
        return num;
    }


    /**
     * 查询数据库目标数据更新(添加)
     */
    public static void refreshMarkTargets(final Context context, final ArrayList<HealthMarkBean> markBeans, final MarkListener listener) {
        // Works like updateMarkData but compares targetTimes with queryTargetTimes, and reports
        // beans carrying the stored target and a dataTargetChangeState flag.
        Observable.create(new ObservableOnSubscribe<ArrayList<HealthMarkBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<HealthMarkBean>> emitter) throws Exception {
                HealthLog.logDebug(TAG, "queryMarkTargetData,查询数据,list.size = " + markBeans.size());
                // As in updateMarkData, an empty list still reaches updateMarkTargetData as an
                // empty result through toList.
                if (markBeans != null && !markBeans.isEmpty()) {
                    //循环切割获取实际数据更新
                    emitter.onNext(markBeans);
                }
                emitter.onComplete();
            }
        }).flatMap(new Function<ArrayList<HealthMarkBean>, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(ArrayList<HealthMarkBean> markBeans) throws Exception {
                return Observable.fromIterable(markBeans);
            }
        }).flatMap(new Function<HealthMarkBean, ObservableSource<HealthMarkBean>>() {
            @Override
            public ObservableSource<HealthMarkBean> apply(HealthMarkBean markBean) throws Exception {
                // 0 comes back both for a missing row and for a failed query, so an unset target
                // always counts as changed when the caller's bean holds a nonzero target.
                int num = queryTargetTimes(context, markBean.getMarkType());
                HealthLog.logDebug(TAG, "queryMarkTargetData,apply,111,targetNum=" + num);
                HealthMarkBean healthMarkBean = new HealthMarkBean(markBean.getMarkType());
                //数据对比判断
                if (markBean.getTargetTimes() != num) {
                    healthMarkBean.setDataTargetChangeState(1);
                } else {
                    healthMarkBean.setDataTargetChangeState(0);
                }
                HealthLog.logDebug(TAG, "queryMarkTargetData,apply,111,markBean=" + markBean.getTargetTimes());
                healthMarkBean.setTargetTimes(num);
                HealthLog.logDebug(TAG, "queryMarkTargetData,apply,111,healthMarkSortBean=" + healthMarkBean);
                return Observable.just(healthMarkBean);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .toList()
                .doOnSuccess(new Consumer<List<HealthMarkBean>>() {
                    @Override
                    public void accept(List<HealthMarkBean> healthMarkWidgetSortBeans) throws Exception {
                        HealthLog.logDebug(TAG, "queryMarkTargetData,doOnSuccess");
                        if (healthMarkWidgetSortBeans == null || healthMarkWidgetSortBeans.isEmpty()) {
                            HealthLog.logDebug(TAG, "queryMarkTargetData,doOnSuccess,1111");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<HealthMarkBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<HealthMarkBean> healthMarkWidgetSortBeans) {
                        HealthLog.logDebug(TAG, "queryMarkTargetData,刷新成功,list.size = " + healthMarkWidgetSortBeans.size());
                        // Runs on the main thread because of the second observeOn. The doOnSuccess
                        // above still runs on the io thread.
                        listener.updateMarkTargetData(healthMarkWidgetSortBeans);
                    }

                    @Override
                    public void onError(Throwable e) {
                        HealthLog.logDebug(TAG, "queryMarkTargetData,失败,e = " + e.getMessage());
                    }
                });
    }


    /**
     * 排序查询
     */
    public static ArrayList<HealthMarkSortBean> queryMarkSorts(Context context, int widgetType) {
        // Reads every sort row the provider returns for the "query_mark_sort" key with widgetType
        // as its argument, turns each row into a bean, and sorts the beans by INDEX in ascending
        // order.
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.vivo.health.widget.provider/mark_sort");
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<HealthMarkSortBean> healthMarkSortBeans = new ArrayList<>();
        try {
            cursor = contentResolver.query(uri, null, "query_mark_sort", new String[]{String.valueOf(widgetType)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HealthMarkSortBean healthMarkSortBean = new HealthMarkSortBean();
                    // widgetType is stored as the bean's widget id, and each row's own columns
                    // fill in the rest.
                    var index = cursor.getInt(cursor.getColumnIndex("INDEX"));
                    healthMarkSortBean.setWidgetID(widgetType);
                    healthMarkSortBean.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                    healthMarkSortBean.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    healthMarkSortBean.setStampTime(cursor.getLong(cursor.getColumnIndex("STAMP_TIME")));
                    healthMarkSortBean.setIndex(index);
                    healthMarkSortBean.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
                    healthMarkSortBeans.add(healthMarkSortBean);
                }
                healthMarkSortBeans.sort(new Comparator<HealthMarkSortBean>() {
                    @Override
                    public int compare(HealthMarkSortBean o, HealthMarkSortBean t1) {
                        // Subtraction gives ascending INDEX order. Rows with equal INDEX keep
                        // their cursor order because List.sort is stable.
                        return o.getIndex() - t1.getIndex();
                    }
                });
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            HealthLog.logDebug(TAG, "uri=" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The list is never null. It is empty when the cursor has no rows or the query throws, and
        // a throw partway through keeps the beans already added, unsorted.
        return healthMarkSortBeans;
    }

    /**
     * 排序状态
     */
    public static void showMarkWidgetSort(final Context context, final int widgetId, final MarkListener listener, final boolean isOnActivity) {
        // Loads all sort rows for the widget, issues deletes when there are more than 16, reloads
        // the first four by INDEX, and builds one bean per row with its target, today's count and
        // the skin. The whole list goes to showOnActive on the main thread.
        Observable.create(new ObservableOnSubscribe<ArrayList<HealthMarkSortBean>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<HealthMarkSortBean>> emitter) throws Exception {
                HealthLog.logDebug(TAG, "queryMarkWidgetSort,isOnActivity=" + isOnActivity);
                var data = queryMarkSorts(context, widgetId);
                // With no rows, the chain completes without an item, so the deletes and the reload
                // are skipped, and toList hands showOnActive an empty list.
                if (data != null && !data.isEmpty()) {
                    HealthLog.logDebug(TAG, "queryMarkWidgetSort,queryMarkWidgetSort.size=" + data.size());
                    emitter.onNext(data);
                }
                emitter.onComplete();

            }
        }).flatMap(new Function<ArrayList<HealthMarkSortBean>, ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> apply(ArrayList<HealthMarkSortBean> healthMarkSortBeans) throws Exception {
                // Up to 16 rows pass through untouched, while a larger set is treated as holding
                // rows from more than one create time for the same widget.
                if (healthMarkSortBeans != null && healthMarkSortBeans.size() > 16) {
                    // 异常数据，删除
                    HealthLog.logDebug(TAG, "queryMarkWidgetSort,去重");
                    long create1 = 0;
                    long create2 = 0;

                    // create1 holds the first nonzero create time and create2 the most recent
                    // differing one. Every pass calls deleteWidgetData with the larger of the two,
                    // so one delete is issued per row, and the provider decides which rows each
                    // call removes.
                    for (int index = 0; index < healthMarkSortBeans.size(); index++) {
                        if (create1 == 0) {
                            create1 = healthMarkSortBeans.get(index).getCreateTime();
                            HealthLog.logDebug(TAG, "queryMarkWidgetSort,create1=" + create1);
                        }
                        if (create1 != healthMarkSortBeans.get(index).getCreateTime()) {
                            create2 = healthMarkSortBeans.get(index).getCreateTime();
                            HealthLog.logDebug(TAG, "queryMarkWidgetSort,create2=" + create2);
                        }

                        if (create1 < create2) {
                            HealthLog.logDebug(TAG, "queryMarkWidgetSort,删除数据1");
                            deleteWidgetData(context, widgetId, create2);
                        } else {
                            HealthLog.logDebug(TAG, "queryMarkWidgetSort,删除数据2");
                            deleteWidgetData(context, widgetId, create1);
                        }
                    }
                }
                // The 1 carries no data. It only triggers the reload below, which runs whether or
                // not deletes were issued.
                return Observable.just(1);
            }
        }).flatMap(new Function<Integer, ObservableSource<ArrayList<HealthMarkSortBean>>>() {
                    @Override
                    public ObservableSource<ArrayList<HealthMarkSortBean>> apply(Integer integer) throws Exception {
                        // Rows are read again after the deletes so the view reflects them.
                        // queryTopMarkSorts caps the result at four rows.
                        var list = queryTopMarkSorts(context, widgetId);
                        HealthLog.logDebug(TAG, "queryMarkWidgetSort,queryMarkWidgetSort.size()= " + list.size());
                        return Observable.just(list);
                    }
                }).flatMap(new Function<ArrayList<HealthMarkSortBean>, ObservableSource<HealthMarkSortBean>>() {
                    @Override
                    public ObservableSource<HealthMarkSortBean> apply(ArrayList<HealthMarkSortBean> dataList) throws Exception {
                        return Observable.fromIterable(dataList);
                    }
                }).flatMap(new Function<HealthMarkSortBean, ObservableSource<HealthMarkBean>>() {
                    @Override
                    public ObservableSource<HealthMarkBean> apply(HealthMarkSortBean healthMarkSortBean) throws Exception {
                        // The bean is built from the sort row's type, and the target is 0 when
                        // that type has no mark_target row.
                        var target = queryTargetTimes(context, healthMarkSortBean.getType());
                        HealthMarkBean healthMarkBean = new HealthMarkBean(healthMarkSortBean.getType());
                        healthMarkBean.setTargetTimes(target);
                        return Observable.just(healthMarkBean);
                    }
                }).flatMap(new Function<HealthMarkBean, ObservableSource<HealthMarkBean>>() {
                    @Override
                    public ObservableSource<HealthMarkBean> apply(HealthMarkBean healthMarkBean) throws Exception {
                        // This is the same net count that insertMarkTable adjusts and
                        // updateMarkData compares.
                        int num = queryTodayMarkNum(context, healthMarkBean.getMarkType());
                        healthMarkBean.setCurrentTimes(num);
                        return Observable.just(healthMarkBean);
                    }
                }).flatMap(new Function<HealthMarkBean, ObservableSource<HealthMarkBean>>() {
                    @Override
                    public ObservableSource<HealthMarkBean> apply(HealthMarkBean healthMarkBean) throws Exception {
                        // The skin is queried once per bean, so four rows mean four identical
                        // queries.
                        var skinType = queryHealthSkinType(context);
                        healthMarkBean.setSkinType(skinType);
                        return Observable.just(healthMarkBean);
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<HealthMarkBean>>() {
                    @Override
                    public ObservableSource<HealthMarkBean> apply(Throwable throwable) throws Exception {
                        HealthLog.logDebug(TAG, "getLeastWidgetData,error");
                        // Beans already emitted before an error stay in the stream, and one blank
                        // bean is appended in place of the rest, so showOnActive can get a mix of
                        // real and blank beans.
                        return Observable.just(new HealthMarkBean());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toList()
                .subscribe(new Consumer<List<HealthMarkBean>>() {
                    @Override
                    public void accept(List<HealthMarkBean> healthMarkBeans) throws Exception {
                        // isOnActivity is passed through unchanged: showMarkOnActivity passes
                        // true, and other callers choose their own value.
                        listener.showOnActive(healthMarkBeans, isOnActivity);
                    }
                });
    }


    /**
     * 查询排序不大于4的数据，最多4条
     */
    public static ArrayList<HealthMarkSortBean> queryTopMarkSorts(Context context, int widgetType) {
        // Same query as queryMarkSorts, but only rows with INDEX at most 4 are eligible, and at
        // most the first four eligible rows in cursor order are kept before sorting. Example: rows
        // with INDEX 0 to 5 in order keep 0 to 3; 4 is dropped by the cap and 5 by the limit.
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.vivo.health.widget.provider/mark_sort");
        ContentResolver contentResolver = context.getContentResolver();
        ArrayList<HealthMarkSortBean> healthMarkSortBeans = new ArrayList<>();
        try {
            cursor = contentResolver.query(uri, null, "query_mark_sort", new String[]{String.valueOf(widgetType)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    HealthMarkSortBean healthMarkSortBean = new HealthMarkSortBean();
                    healthMarkSortBean.setWidgetID(widgetType);
                    var index = cursor.getInt(cursor.getColumnIndex("INDEX"));
                    healthMarkSortBean.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
                    healthMarkSortBean.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    healthMarkSortBean.setStampTime(cursor.getLong(cursor.getColumnIndex("STAMP_TIME")));
                    healthMarkSortBean.setCreateTime(cursor.getLong(cursor.getColumnIndex("CREATE_TIME")));
                    // Rows above the limit are skipped entirely, so their create times and ids
                    // never reach the caller.
                    if (index <= 4) {
                        healthMarkSortBean.setIndex(index);
                        // The cap is applied before sorting, so which rows survive depends on the
                        // provider's row order, not on INDEX order.
                        if (healthMarkSortBeans.size() < 4) {
                            healthMarkSortBeans.add(healthMarkSortBean);
                        }
                        HealthLog.logDebug(TAG, "queryMarkWidgetSort,index < 4的数据 =" + healthMarkSortBean.toString());
                    }
                }
                healthMarkSortBeans.sort(new Comparator<HealthMarkSortBean>() {
                    @Override
                    public int compare(HealthMarkSortBean o, HealthMarkSortBean t1) {
                        return o.getIndex() - t1.getIndex();
                    }
                });
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            HealthLog.logDebug(TAG, "uri=" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return healthMarkSortBeans;
    }

    /**
     * 查询数据是否存在
     */
    public static int queryTargetExists(Context context) {
        // Returns a flag, not a count: 1 when the "query_mark_target_all" query yields at least
        // one row, and 0 for no rows, a null cursor or an exception.
        int nums = 0;
        Cursor cursor = null;
        try {
            HealthLog.logDebug(TAG, "queryTargetAll");
            Uri uri_target = Uri.parse("content://com.vivo.health.widget.provider/mark_target");
            HealthLog.logDebug(TAG, "queryTargetAll,uri_target=" + uri_target);
            cursor = context.getContentResolver().query(uri_target, null, "query_mark_target_all", null, null);
            HealthLog.logDebug(TAG, "queryTargetNums,cursor=" + cursor);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is checked, and the flag never rises above 1, however many
                // rows exist.
                if (cursor.moveToNext()) {
                    nums = 1;
                    HealthLog.logDebug(TAG, "queryTargetNums,nums=" + nums);
                }
            } else {
                HealthLog.logError(TAG, "queryTargetNums,没有数据");
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            HealthLog.logError(TAG, "queryTargetNums,Exception,e=" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        HealthLog.logDebug(TAG, "queryTargetNums,nums=" + nums);
        return nums;
    }

    /**
     * 查询名字
     */
    private static String queryTargetName(Context context, int type) {
        // Returns ITEM from the first row matching the type, and keeps its initial value when
        // there is no row, a null cursor or an exception.
        String item = "";
        Cursor cursor = null;
        try {
            Uri uri_target = Uri.parse("content://com.vivo.health.widget.provider/mark_target");
            cursor = context.getContentResolver().query(uri_target, null, "query_mark_target", new String[]{String.valueOf(type)}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                // A missing ITEM column makes getColumnIndex return -1, and the read then throws
                // into the catch below.
                item = cursor.getString(cursor.getColumnIndex("ITEM"));
                HealthLog.logDebug(TAG, "queryTargetName=" + item);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            HealthLog.logError(TAG, "queryTargetNums,Exception,e=" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        HealthLog.logDebug(TAG, "queryTargetNums,nums=" + item);
        return item;
    }

    /**
     * 返回目标次数
     */
    public static int queryTargetTimes(Context context, int type) {
        // Returns TIMES from the first row matching the type, and 0 when there is no row or the
        // query fails. checkPrivacyMark treats 0 as no target reached, and insertMarkTable
        // replaces it with a per-type default.
        int nums = 0;
        Cursor cursor = null;
        try {
            Uri uri_target = Uri.parse("content://com.vivo.health.widget.provider/mark_target");
            cursor = context.getContentResolver().query(uri_target, null, "query_mark_target", new String[]{String.valueOf(type)}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
                nums = cursor.getInt(cursor.getColumnIndex("TIMES"));
                HealthLog.logDebug(TAG, "queryTargetNums=" + nums);
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            HealthLog.logError(TAG, "queryTargetNums,Exception,e=" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        HealthLog.logDebug(TAG, "queryTargetNums,nums=" + nums);
        return nums;
    }

    /**
     * 发送埋点
     */
    public static void sendTransferEvent(final Context context, final String key, final HashMap<String, String> value) {
        // Asks the provider for its privacy state through the getPrivacyState call, then sends the
        // event only if the user has granted it.
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    Uri url = Uri.parse("content://com.vivo.health.widget.provider");
                    // Uses ContentResolver.call with the method name "getPrivacyState" and no
                    // argument or extras, rather than a cursor query.
                    Bundle bundle = contentResolver.call(url, "getPrivacyState", null, null);
                    HealthLog.logDebug(TAG, "sendingTransferEvent");
                    // A null bundle emits nothing, so the subscriber never runs and no event is
                    // sent.
                    if (bundle != null) {
                        // Bundle.getBoolean returns false when the key is missing, which is
                        // treated the same as privacy not granted.
                        boolean isPrivacy = bundle.getBoolean("PRIVACY_STATE");
                        emitter.onNext(isPrivacy ? 1 : 0);
                    }
                } catch (Exception e) {
                    HealthLog.logError(TAG, "sendingTransferEvent error:" + e.getMessage());
                    // Failures are turned into -1 and passed to the subscriber, which ignores it,
                    // so an exception here never reaches RxJava's error path.
                    emitter.onNext(-1);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        HealthLog.logError(TAG, "sendingTransferEvent Integer:" + integer);
                        // Only a granted privacy (1) sends the event; not granted (0) and the -1
                        // from an exception stop it.
                        if (integer > 0) {
                            // Runs on the main thread because of observeOn. It passes the caller's
                            // key and map through unchanged, together with the current time and
                            // 0L.
                            EventTransferProxy.singleEvent("A706", key, System.currentTimeMillis(), 0L, value);
                        }
                    }
                });
    }


}
