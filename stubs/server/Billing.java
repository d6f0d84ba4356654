// Stand-in: billing of the server stand-in; it answers unpaid, only a test may plug in another one.
package server;

/** Decides a purchase; StubServer.billing holds the one in use. */
public interface Billing
{
	/** Refuses every charge. */
	Billing UNPAID = (msisdn, item, price) -> false;

	/** Charges msisdn the price of item (a plan or a clip id); true when paid. */
	boolean charge(String msisdn, String item, String price);
}
