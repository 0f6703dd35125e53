// Stand-in for the SMS verification (sign-in) service's callback: callers override afterEvent.
package cn.smssdk;

public class EventHandler {

	/**
	 * Called when a check ends; result -1 means the phone number was confirmed, and data is then
	 * a HashMap holding "phone" and "country".
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
