/*
 * Stand-in for the cn.shrek.base AsyncTaskHandler: the callbacks of a ZWAsyncTask, all on the main thread.
 */
package cn.shrek.base.util.rest;

public abstract class AsyncTaskHandler<T> {
    public void preDoing() {
    }

    public void afterTaskDoing() {
    }

    public abstract void postResult(ZWResult<T> result);

    public void postError(ZWResult<T> result, Exception ex) {
    }
}
