// Stand-in for the offer-wall service (free gems for offers). There is no offer wall to open.
package com.calvora.core.offer;

public class OfferClient {
	private static final OfferClient instance = new OfferClient();

	public static OfferClient getInstance() {
		return instance;
	}

	public void request(String placement) {
	}
}
