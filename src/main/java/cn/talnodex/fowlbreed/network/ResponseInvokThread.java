package cn.talnodex.fowlbreed.network;

import java.lang.reflect.Method;

import android.os.Handler;
import android.os.Looper;

/**
 * The thread on which HttpHandler calls a @Response or @ResponseError receiver.
 */
public enum ResponseInvokThread {
	/** Posted to the main looper: receivers that touch views. */
	UI_THREAD {
		@Override
		void invoke(final Object receiver, final Method m, final Object arg) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					NetUtil.invoke(receiver, m, arg);
				}
			});
		}
	},
	/** Called at once on the request's own thread, before the response is closed. */
	HTTP_THREAD {
		@Override
		void invoke(Object receiver, Method m, Object arg) {
			NetUtil.invoke(receiver, m, arg);
		}
	};

	abstract void invoke(Object receiver, Method m, Object arg);
}
