/*
 * Stand-in for the cn.shrek.base DialogTaskHandler: a handler carrying a dialog content and
 * knowing the task it belongs to (set by the ZWAsyncTask constructor).
 */
package cn.shrek.base.util.rest;

public class DialogTaskHandler<T> extends AsyncTaskHandler<T> {
    protected String content;
    private ZWAsyncTask<T> task;

    public DialogTaskHandler(String title, String content) {
        this.content = content;
    }

    public ZWAsyncTask<T> getTask() {
        return task;
    }

    public void setTask(ZWAsyncTask<T> task) {
        this.task = task;
    }

    @Override
    public void postResult(ZWResult<T> result) {
    }
}
