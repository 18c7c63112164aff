package paystub;

/**
 * Stand-in for the outside payment SDK that PayActivity hands its orders to. No payment
 * service is reached and no money is taken: every order answers unpaid ("resultStatus=6001"),
 * unless a test's own call has set it to paid.
 */
public final class PayService {
	static boolean	paid	= false;

	/** For tests only: the answer that later orders get. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * @param order the order, as "key=value" pairs joined by '&'
	 * @return "resultStatus=9000" when paid, "resultStatus=6001" when not, then the order
	 */
	public static String pay(String order) {
		return "resultStatus=" + (paid ? "9000" : "6001") + ";" + order;
	}
}
