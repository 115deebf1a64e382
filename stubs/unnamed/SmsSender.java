package unnamed;

/**
 * Stand-in for the SMS billing service: no message is sent. The answer is the play check's, so
 * a purchase fails unless a test has set PlayLimit paid.
 */
public final class SmsSender {

	private static SmsSender instance;

	public static SmsSender getInstance() {
		if (instance == null) {
			instance = new SmsSender();
		}
		return instance;
	}

	// Sends the purchase of the given kind and price; the answer goes back to the panel.
	public void start2(DialogPanel panel, int kind, int value) {
		panel.setSuccess(PlayLimit.isAllowed(kind));
	}
}
