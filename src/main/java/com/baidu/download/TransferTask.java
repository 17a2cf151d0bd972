/*
 * Holds the state of one transfer task and the controls that start, resume, pause and report on
 * it; concrete transfers extend it and supply run. Network calls go through executeRequest, which
 * publishes the live request under requestLock so pause can abort it from a separate
 * RequestAborter thread. Pause, resume and startNew flip the volatile paused flag and bump
 * startCount, and isStopped reads both so retry loops stop after a pause or restart. Every save*
 * method updates the in-memory field first and then, unless the static dbWriteDisabled flag is
 * set, writes the same value through TaskDbManager.
 */
package com.baidu.download;

import android.content.Context;
import android.database.Cursor;

import com.baidu.download.task.TaskCallback;
import com.baidu.download.task.TaskDbManager;
import com.baidu.download.task.TaskStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;

/**
 * Shared state and control for one transfer. startCount counts startNew and resume calls, so any
 * count above 1 marks a run superseded by a later start or resume and makes isStopped report true.
 */
public abstract class TransferTask extends PcsApiBase implements Runnable {

    /**
     * Only ever incremented in this class, so once a second startNew or resume has run it stays
     * above 1 and every later isStopped call returns true.
     */
    final AtomicInteger startCount = new AtomicInteger(0);

    protected Context context = null;

    protected long taskId = -1;

    protected int type = 0;

    protected String url = "";

    protected String path = "";

    protected String fileName = "";

    protected String tag = null;

    protected long size = 0;

    protected long offset = 0;

    /**
     * Read without a lock in isStopped, finish and the progress helpers, so volatile lets a write
     * made under pauseLock on another thread become visible to the transfer loop.
     */
    protected volatile boolean paused = false;

    protected long startOffset = 0;

    protected String data1 = null;

    protected String data2 = null;

    protected String data3 = null;

    protected String data4 = null;

    protected int priority = 0;

    protected int state = -1;

    protected Object stateLock = new Object();

    protected Object pauseLock = new Object();

    protected TaskCallback listener = null;

    /**
     * The request currently executing, or null between requests; package-private so RequestAborter
     * can abort and clear it.
     */
    HttpRequestBase request = null;

    /**
     * Guards the request field: executeRequest sets and clears it and RequestAborter aborts and
     * clears it, each while holding this lock.
     */
    protected Object requestLock = new Object();

    protected Lock lock = new ReentrantLock();

    protected boolean done = false;

    protected long lastProgressTime = 0;

    /**
     * Starts at -1 and is passed to queryBlocks; setProgress, saveStatus and
     * saveStatusClearingData2 replace it.
     */
    private long progress = -1;

    protected int slashIndex = 0;

    protected boolean resumable = true;

    /**
     * Static, so setting it suspends database writes for every task in the process, not only this
     * one.
     */
    static boolean dbWriteDisabled = false;

    protected List items = new ArrayList();

    /**
     * Aborts on a new thread so pause returns without waiting for requestLock or for the abort
     * itself.
     */
    private void abortRequest() {
        if (request != null) {
            new Thread(new RequestAborter(this)).start();
        }
    }

    /**
     * Rebuilds a stored task from a database cursor through TaskDbManager.
     */
    public TransferTask(Cursor cursor) {
        TaskDbManager.fillTaskFromCursor(this, cursor);
    }

    /**
     * fileName is derived from url via FileUtils, not from path; taskId and state stay at -1 until
     * set.
     */
    public TransferTask(String url, String path) {
        this.url = url;
        this.path = path;
        this.fileName = FileUtils.getFileName(this.url);
    }

    static HttpClient createHttpClient() {
        HttpClient client = HttpClientFactory.createClient();
        HttpClientParams.setCookiePolicy(client.getParams(),
                CookiePolicy.BROWSER_COMPATIBILITY);
        return client;
    }

    /**
     * Returns the timestamp the caller should pass back next time. Math.max(500, 1000) is always
     * 1000, so with lastUpdate 0 a call at 1500 ms notifies and returns 1500, while a call at 2300
     * returns 1500 with no callback. Nothing is reported while paused, and done and total are only
     * logged; done above total is logged as an error but still reported.
     */
    final long throttleProgress(long lastUpdate, long done, long total) {
        if (paused) {
            return lastUpdate;
        }
        if (listener != null) {
            final long now = System.currentTimeMillis();
            final long interval = Math.max(500, 1000);
            if (now - lastUpdate > interval) {
                PcsLog.info("TransferTask", " -----onProgress------" + done + " "
                        + total);
                if (done > total) {
                    PcsLog.error("TransferTask", "任务当前完成大小大于总大小");
                }
                listener.onTaskChanged(this);
                lastUpdate = now;
            }
        }
        return lastUpdate;
    }

    /**
     * Same one-second throttle as throttleProgress, but it still notifies while paused and does
     * not compare done with total.
     */
    final long throttleProgressOnly(long lastUpdate, long done, long total) {
        if (listener != null) {
            final long now = System.currentTimeMillis();
            final long interval = Math.max(500, 1000);
            if (now - lastUpdate > interval) {
                PcsLog.info("TransferTask", " -----onProgress------" + done + " "
                        + total);
                listener.onTaskChanged(this);
                lastUpdate = now;
            }
        }
        return lastUpdate;
    }

    /**
     * Does nothing in this class; subclasses provide the transfer body.
     */
    @Override
    public void run() {
    }

    // Retries with a growing delay until a response arrives or the task is stopped.
    private HttpResult executeHttpRequest(HttpRequestBase request1,
            HttpClient httpClient) {
        // Callers get this result with response null for a null request, a missing client or
        // exhausted retries; errorMessage then holds the last exception message.
        HttpResult result = new HttpResult();
        if (request1 == null) {
            return result;
        }

        // Falls back to a fresh client with browser-compatible cookies when none is passed; the
        // next null check covers the factory returning null.
        HttpClient client = httpClient;
        if (client == null) {
            client = HttpClientFactory.createClient();
            HttpClientParams.setCookiePolicy(client.getParams(),
                    CookiePolicy.BROWSER_COMPATIBILITY);
        }

        if (client == null) {
            return result;
        }
        HttpResponse response = null;

        // Ends at the first response, after RETRY_COUNT attempts, or once isStopped holds; execute
        // returns a response for any HTTP status, so only thrown exceptions lead to a retry.
        for (int i = 0; result.response == null
                && i < RETRY_COUNT && !isStopped(); i++) {
            try {
                response = client.execute(request1);
                result.response = response;
            } catch (NullPointerException np) {
                result.errorMessage = np.getMessage();
            } catch (ClientProtocolException cpe) {
                result.errorMessage = cpe.getMessage();
            } catch (IOException ioe) {
                result.errorMessage = ioe.getMessage();
            } catch (Exception e) {
                result.errorMessage = e.getMessage();
            }
            // isStopped is checked before sleeping so a pause during a failing attempt does not
            // wait out the delay.
            if (result.response == null) {
                if (isStopped()) {
                    break;
                }
                try {
                    // Delay grows linearly: 1 s after the first failure, 2 s after the second, and
                    // so on; an interrupt only records its message and the loop continues.
                    Thread.sleep((i + 1) * 1000);
                } catch (InterruptedException ie) {
                    result.errorMessage = ie.getMessage();
                }
            }
        }

        return result;
    }

    /**
     * Keeps request1 in the request field for the whole call so pause can abort it, then clears
     * it; the lock is held only around the two assignments, not while the request executes.
     */
    final HttpResult executeRequest(HttpRequestBase request1,
            HttpClient httpClient) {
        synchronized (requestLock) {
            request = request1;
        }
        HttpResult result = executeHttpRequest(request1, httpClient);
        synchronized (requestLock) {
            request = null;
        }
        return result;
    }

    static void setDbWriteDisabled(boolean disabled) {
        TransferTask.dbWriteDisabled = disabled;
    }

    protected final boolean isStopped() {
        // Stopped means the user paused, or a newer startNew or resume has bumped startCount past 1.
        return paused || startCount.get() > 1;
    }

    /**
     * Runs pause first, which persists state 105 and notifies the listener, and then deletes the
     * task's database row by taskId.
     */
    protected void pauseAndSave() {
        pause();
        TaskDbManager.deleteTask(context, taskId);
    }

    /**
     * Order matters: state is written and persisted, then paused is set, then the request is
     * aborted, then the listener is told; because paused is already true, finish reports errno 0.
     */
    protected final void pause() {
        PcsLog.info("TransferTask", "pause---");
        updateState(105);
        synchronized (pauseLock) {
            paused = true;

        }
        abortRequest();
        finish(0, "task paused/deleted by user");
    }

    /**
     * Same sequence as pause, but the state is set directly under stateLock instead of through
     * updateState, so nothing is written to the database.
     */
    protected final void pauseWithoutDb() {
        PcsLog.info("TransferTask", "pause---");
        synchronized (stateLock) {
            state = 105;
        }
        synchronized (pauseLock) {
            paused = true;

        }
        abortRequest();
        finish(0, "task paused/deleted by user");
    }

    /**
     * Bumping startCount means any run begun before this resume now sees isStopped true even
     * though paused is cleared; state 100 is persisted through updateState.
     */
    protected final void resume() {
        startCount.getAndIncrement();
        updateState(100);
        synchronized (pauseLock) {
            paused = false;
        }

    }

    /**
     * Errno becomes 0 when paused, when startCount exceeds 1, or when state is 110; otherwise it
     * passes through unchanged, so finish(-1, msg) in state 104 with one start reports -1.
     */
    final void finish(int errno, String errMsg) {
        if (listener != null) {
            if (paused || startCount.get() > 1) {
                errno = 0;
                PcsLog.info("TransferTask", "user pause");
            } else {
                if (state == 110) {
                    errno = 0;
                    PcsLog.info("TransferTask", "task end");
                }
            }
            listener.onTaskStatus(this, errno, errMsg);
        } else {
            PcsLog.error("TransferTask", "fileTaskListener is null");
        }
    }

    public final boolean isRunning() {
        return state == 104;
    }

    /**
     * Comes from the PcsSession singleton, so every task uses the session's current access token.
     */
    @Override
    public final String getRequestToken() {
        return PcsSession.getInstance().getAccessToken();
    }

    /**
     * Like resume, but state 100 is set only in memory, with no database write.
     */
    protected final void startNew() {
        startCount.getAndIncrement();
        synchronized (stateLock) {
            state = 100;
        }
        synchronized (pauseLock) {
            paused = false;

        }
    }

    /**
     * Strips one trailing slash, then records the last slash position, leaving slashIndex
     * unchanged for null or slash-free names; "a/b/c/" becomes "a/b/c" and slashIndex becomes 3.
     */
    protected final void updateSlashIndex(String fullName) {
        if (fullName != null && fullName.endsWith("/")) {
            fullName = fullName.substring(0, fullName.length() - 1);
        }
        if (fullName != null) {
            int nIndex_Slash = fullName.lastIndexOf("/");
            if (nIndex_Slash >= 0) {
                slashIndex = nIndex_Slash;
            }
        }
    }

    /**
     * Sets state without stateLock and without persisting; updateState does both.
     */
    public final void setState(int status) {
        state = status;
    }

    public final int getState() {
        return state;
    }

    /**
     * Persists state together with the current priority unless dbWriteDisabled is set.
     */
    protected final void updateState(int status) {
        synchronized (stateLock) {
            state = status;
        }
        if (!dbWriteDisabled) {
            TaskDbManager.updateTaskState(context, taskId, state, priority);
        }
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getType() {
        return this.type;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final long getSize() {
        return this.size;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setFileName(String filename) {
        this.fileName = filename;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setOffset(long offset) {
        this.offset = offset;
    }

    public final long getOffset() {
        return this.offset;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final String getUrlString() {
        return this.url;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getTag() {
        return this.tag;
    }

    public final void setTaskId(long id) {
        this.taskId = id;
    }

    public final long getTaskId() {
        return this.taskId;
    }

    public final void setProgress(long prog) {
        this.progress = prog;
    }

    public final long getProgress() {
        return this.progress;
    }

    public final void setData1(String data1) {
        this.data1 = data1;
    }

    public final String getData1() {
        return this.data1;
    }

    public final void setData2(String data2) {
        this.data2 = data2;
    }

    public final String getData2() {
        return this.data2;
    }

    public final void setData3(String data3) {
        this.data3 = data3;
    }

    public final String getData3() {
        return this.data3;
    }

    public final void setData4(String data4) {
        this.data4 = data4;
    }

    public final String getData4() {
        return this.data4;
    }

    public final void setListener(TaskCallback fileTaskListener) {
        listener = fileTaskListener;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("------- taskid:" + taskId)
                .append(" filename:" + fileName).append(" type:" + type)
                .append(" state:" + state).append(" size:" + size)
                .append(" offset:" + offset).append(" data1：" + data1)
                .append(" data2：" + data2).append("------------");
        return sb.toString();
    }

    /**
     * Tasks with the same taskId are equal, including two unsaved tasks that both hold -1;
     * otherwise the result comes from super.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        TransferTask cT = (TransferTask) o;
        if (cT.taskId == taskId) {
            return true;
        }
        return super.equals(o);
    }

    /**
     * Unthrottled: notifies the listener on every call while not paused.
     */
    final void notifyProgress(long done, long total) {
        if (paused) {
            return;
        }
        if (listener != null) {
            if (done > total) {
                PcsLog.error("TransferTask", "任务当前完成大小大于总大小");
            }
            listener.onTaskChanged(this);
        } else {
            PcsLog.error("TransferTask", "fileTaskListener is null");
        }
    }

    /**
     * Notifies even while paused, unlike notifyProgress.
     */
    final void notifyFinished() {
        if (listener != null) {
            listener.onTaskChanged(this);
        } else {
            PcsLog.error("TransferTask", "fileTaskListener is null");
        }
    }

    /**
     * Uses the session's context rather than this task's context field, and passes the current
     * progress to TaskStore.
     */
    protected final ArrayList queryBlocks(int subTaskNum) {
        return TaskStore.getInstance().querySubFileInfos(
                PcsSession.getInstance().getContext(),
                PcsSession.getInstance().getUserName(), taskId, progress,
                subTaskNum);
    }

    /**
     * The taskId parameter, not the field, selects the database row, while the in-memory offset
     * updated is always this task's.
     */
    protected final void saveProgress(long taskId, long prog,
            long subfileId, long subfileOffset) {
        this.offset = prog;
        if (dbWriteDisabled)
            ;
        else
            TaskDbManager.updateTaskAndSubfileOffset(context, taskId, prog,
                    subfileId, subfileOffset);
    }

    /**
     * Stores prog in progress and, as a decimal string, in the named column.
     */
    protected final void saveStatus(long prog, String column) {
        this.progress = prog;
        if (dbWriteDisabled)
            ;
        else
            TaskDbManager.updateTaskColumn(context, taskId,
                    Long.toString(prog), column);
    }
    
    /**
     * Same in-memory update as saveStatus; the database write goes through
     * TaskDbManager.clearDataAndUpdateColumn instead.
     */
    protected final void saveStatusClearingData2(long prog, String column) {
        this.progress = prog;
        if (dbWriteDisabled)
            ;
        else
            TaskDbManager.clearDataAndUpdateColumn(context, taskId,
                    Long.toString(prog), column);
    }

    protected final void saveSize(long fileSize) {
        this.size = fileSize;
        if (dbWriteDisabled)
            ;
        else
            TaskDbManager.updateSize(context, taskId, fileSize);
    }

    /**
     * Writes only the task offset; saveProgress also writes a sub-file id and offset.
     */
    protected final void saveOffset(long prog) {
        this.offset = prog;
        if (dbWriteDisabled)
            ;
        else
            TaskDbManager.updateOffsetSize(context, taskId, prog);
    }

    /**
     * Returns ondupValue, which is not declared in this class and so comes from PcsApiBase.
     */
    public final String getExtra() {
        return ondupValue;
    }

}
