/*
 * Runs SDK background work in three ways. A single worker thread executes one-off Runnables and
 * BlockingTasks in submission order at background priority. A one-thread scheduler runs delayed
 * Runnables tracked by random UUID ids, and a main-looper Handler delivers BlockingTask results.
 * schedule and cancel share the scheduledTasks map, which they guard by synchronizing on the map
 * itself.
 */
package cgm.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    public static volatile TaskExecutor INSTANCE;

    // 单线程执行器
    public final ExecutorService workerExecutor;

    public TaskExecutor() {
        workerExecutor = Executors.newSingleThreadExecutor();
        scheduler = Executors.newScheduledThreadPool(1);
        this.mainHandler = new Handler(Looper.getMainLooper());
        scheduledTasks = new HashMap<>();
    }

    // 定时任务调度器
    public final ScheduledExecutorService scheduler;

    public final Handler mainHandler;
    public final HashMap<String, ScheduledFuture<?>> scheduledTasks;

    public static TaskExecutor getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // other threads, and the second null check stops two racing callers from creating two
        // executors.
        if (INSTANCE == null) {
            synchronized (TaskExecutor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TaskExecutor();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * 回调结果
     */
    public static void dispatchResult(ResultCallback callback, Exception error, Object result) {
        // A null callback drops the result. Otherwise a non-null error always wins, and onSuccess
        // receives the result even when it is null.
        if (callback != null) {
            if (error == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(error);
            }
        }
    }

    /**
     * 提交定时任务，返回一个任务ID，可用于取消定时任务
     *
     * @param delaySeconds 延时秒数
     * @param task         定时任务
     * @return 定时任务的ID
     */
    public String schedule(Runnable task, long delaySeconds) {
        // A null task or a negative delay yields a null id, which cancel ignores; a delay of 0
        // runs as soon as the scheduler thread is free.
        if (task == null || delaySeconds < 0) {
            return null;
        }
        String taskId = UUID.randomUUID().toString();

        ScheduledFuture<?> scheduledFuture = scheduler.schedule(() -> {
            // Removing the id before running keeps the map limited to tasks that have not started.
            synchronized (scheduledTasks) {
                // 执行前从scheduledTasks中移除该任务
                scheduledTasks.remove(taskId);
            }
            task.run();
        }, delaySeconds, TimeUnit.SECONDS);

        synchronized (scheduledTasks) {
            scheduledTasks.put(taskId, scheduledFuture);
        }

        return taskId;
    }

    public void execute(Runnable task) {
        workerExecutor.execute(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); // 降低后台线程优先级
            task.run();
        });
    }

    /**
     * 取消定时任务，请传入schedule方法的返回值
     *
     * @param taskId 定时任务的ID
     */
    public void cancel(String taskId) {
        if (taskId == null) {
            return;
        }
        synchronized (scheduledTasks) {
            // cancel(true) targets tasks that are still waiting; a task that has already removed
            // its id is left to finish.
            Future<?> scheduledFuture = scheduledTasks.remove(taskId);
            if (scheduledFuture != null && !scheduledFuture.isDone()) {
                scheduledFuture.cancel(true);
            }
        }
    }

    public void runAsync(BlockingTask task, ResultCallback callback) {
        // A null task is ignored without calling the callback. The result, or any Exception
        // including InterruptedException, is posted to the main thread, e.g. BoolTask yields
        // onSuccess(true) there after its delay.
        if (task == null) return;
        workerExecutor.execute(() -> {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND); // 降低后台线程优先级
            Object result;
            try {
                result = task.execute();
            } catch (Exception e) {
                mainHandler.post(() -> dispatchResult(callback, e, null));
                return;
            } catch (Throwable t) {
                mainHandler.post(() -> dispatchResult(callback, null, null));
                throw t;
            }
            mainHandler.post(() -> dispatchResult(callback, null, result));
        });
    }
}
