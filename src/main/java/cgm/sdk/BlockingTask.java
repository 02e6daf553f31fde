package cgm.sdk;

/**
 * Work run on TaskExecutor's worker thread by runAsync. It may block and may be interrupted.
 */
public interface BlockingTask {
    /**
     * 执行任务
     *
     * @return 任务结果
     */
    Object execute() throws InterruptedException;
}
