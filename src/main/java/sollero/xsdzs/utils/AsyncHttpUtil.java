/*
 * Static wrappers that send GET and POST requests through one shared client, passing each caller's
 * handler through held. held returns a dynamic proxy that implements ResponseHandlerInterface. It
 * forwards every call to the real handler unchanged and adds one extra step after the finish
 * message.
 */
package sollero.xsdzs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 全局共用一个 AsyncHttpClient
 */
public class AsyncHttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, held(handler));
	}

	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(url, params, held(handler));
	}

	public static void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler handler) {
		client.post(context, url, entity, contentType, held(handler));
	}

	/**
	 * 1.4.4 的 ResponderHandler 只弱引用回调对象：请求线程结束后、消息送达前一旦 GC，回调就丢了
	 * （库的 issue #453）。结束消息之后再给同一线程排一个持有它的 Runnable，让它活到消息送达。
	 */
	private static ResponseHandlerInterface held(final AsyncHttpResponseHandler handler) {
		// new Handler() binds to the current thread's Looper. On a thread without a Looper, no
		// keep-alive is posted and calls are only forwarded.
		final Handler caller = Looper.myLooper() == null ? null : new Handler();
		return (ResponseHandlerInterface) Proxy.newProxyInstance(ResponseHandlerInterface.class.getClassLoader(),
				new Class<?>[] {ResponseHandlerInterface.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						try {
							return method.invoke(handler, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflection wrapper so callers see the handler's own
							// exception rather than an InvocationTargetException.
							throw e.getCause();
						} finally {
							if (caller != null && method.getName().equals("sendFinishMessage")) {
								caller.post(new Runnable() {
									public void run() {
										// The call itself does nothing useful; the runnable exists
										// to hold a strong reference to handler until it runs.
										handler.getClass();
									}
								});
							}
						}
					}
				});
	}
}
