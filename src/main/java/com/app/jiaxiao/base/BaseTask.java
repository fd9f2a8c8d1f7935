package com.app.jiaxiao.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.app.jiaxiao.MyApplication;
import com.app.jiaxiao.entiy.ErrorType;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, with preUiChange before and lateUiChange after it on
 * the main thread. isSuccess is true when no errorType was set; nothing is delivered after cancel.
 */
public abstract class BaseTask<P, Pr, R> {

	public interface UiChange {
		public void preUiChange(String requestTag);

		public void lateUiChange(Object result, Boolean isSuccess, String requestTag);
	}

	/**
	 * Daemon threads never keep the process alive. Idle threads are reused, and their number is
	 * unbounded.
	 */
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "BaseTask");
		t.setDaemon(true);
		return t;
	});

	private final UiChange uiChange;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mCancelled;
	/** Set before the run when there is no network, or by doInBackground on failure. */
	protected ErrorType errorType;

	public BaseTask(UiChange uiChange) {
		this.uiChange = uiChange;
	}

	protected abstract R doInBackground(P... para);

	@SafeVarargs
	public final void execute(final P... para) {
		// Callable from any thread. start always runs on the main thread, so preUiChange does too.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			start(para);
		} else {
			mHandler.post(() -> start(para));
		}
	}

	private void start(final P[] para) {
		if (mCancelled) {
			return;
		}
		// With no network doInBackground still runs, but the preset errorType makes isSuccess
		// false whatever it returns.
		if (!networkAvailable()) {
			errorType = new ErrorType(-1, "网络连接不可用");
		}
		uiChange.preUiChange(null);
		EXECUTOR.execute(() -> {
			final R result = doInBackground(para);
			mHandler.post(() -> {
				// cancel does not stop doInBackground. It only suppresses this delivery, even when
				// the work has already finished.
				if (!mCancelled) {
					// requestTag is always null here.
					uiChange.lateUiChange(result, errorType == null, null);
				}
			});
		});
	}

	public void cancel() {
		mCancelled = true;
	}

	private static boolean networkAvailable() {
		NetworkInfo info = ((ConnectivityManager) MyApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
