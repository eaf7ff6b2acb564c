/*
 * Two plain JUnit checks with no screen: sorting GNFlightListDTO rows through AirTicketAdapter's
 * ComparatorFlight, and a compress then uncompress round trip through Utils.
 */
package com.ixrodor.elvito.adapter;

import static org.junit.Assert.assertEquals;

import com.ixrodor.elvito.net.dto.GNFlightListDTO;
import com.ixrodor.elvito.util.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rules the jobs rest on, outside a screen: the flight price order and the gzip text round trip. */
public class RulesTest {

	@Test
	public void flightsSortByPriceAsNumbers() {
		// ComparatorFlight is an inner class, so an adapter with a null context and an empty list
		// is built only to create it.
		AirTicketAdapter adapter = new AirTicketAdapter(null, new ArrayList<GNFlightListDTO>(), "上海", "北京");
		List<GNFlightListDTO> flights = new ArrayList<>();
		// As text these prices sort "1240", "870", "90", the reverse of their numeric order, so
		// the expected "90 870 1240" holds only if prices are compared as numbers.
		for (String price : new String[] { "1240", "870", "90" }) {
			GNFlightListDTO flight = new GNFlightListDTO();
			flight.setIbePrice(price);
			flights.add(flight);
		}
		Collections.sort(flights, adapter.new ComparatorFlight(2, 1));
		assertEquals("90 870 1240", flights.get(0).getIbePrice() + " " + flights.get(1).getIbePrice() + " "
				+ flights.get(2).getIbePrice());
	}

	@Test
	public void compressedTextComesBackWhole() throws Exception {
		String text = "{\"message\":\"ok\",\"result\":1}";
		assertEquals(text, Utils.uncompress(Utils.compress(text)));
	}
}
