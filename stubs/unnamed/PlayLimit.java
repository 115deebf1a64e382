package unnamed;

/**
 * Stand-in for the SMS billing service's play check: the real service is not part of this
 * project. It answers unpaid; only a test's own call to setPaid changes that.
 */
public final class PlayLimit {

	private static boolean paid = false;

	// Whether play of the given kind has been paid for.
	public static boolean isAllowed(int kind) {
		return paid;
	}

	// For tests only.
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}
}
