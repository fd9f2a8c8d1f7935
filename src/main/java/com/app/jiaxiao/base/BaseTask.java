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

	private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "BaseTask");
		t.setDaemon(true);
		return t;
	});

	private final UiChange uiChange;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mCancelled;
	private volatile Thread mWorker;
	/** Set before the run when there is no network, or by doInBackground on failure. */
	protected ErrorType errorType;

	public BaseTask(UiChange uiChange) {
		this.uiChange = uiChange;
	}

	protected abstract R doInBackground(P... para);

	@SafeVarargs
	public final void execute(final P... para) {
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
		if (!networkAvailable()) {
			errorType = new ErrorType(-1, "网络连接不可用");
		}
		uiChange.preUiChange(null);
		EXECUTOR.execute(() -> {
			Thread.interrupted();
			mWorker = Thread.currentThread();
			final R result;
			try {
				result = doInBackground(para);
			} finally {
				mWorker = null;
			}
			mHandler.post(() -> {
				if (!mCancelled) {
					uiChange.lateUiChange(result, errorType == null, null);
				}
			});
		});
	}

	public void cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		Thread worker = mWorker;
		if (mayInterruptIfRunning && worker != null) {
			worker.interrupt();
		}
	}

	private static boolean networkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
