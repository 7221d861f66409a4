/*
 * Checks DateConverter both ways: parsing a date-time with an offset keeps the instant but moves
 * it into the default zone, printing in UTC ends with Z, and a plain date parses to midnight in
 * the default zone.
 */
package com.evsalio.uk.jaxb.joda;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

public class DateConverterTest {

	@Test
	public void parsesAndPrintsDateTimesAndDates() {
		DateTime parsed = DateConverter.parseDateTime("2026-12-17T10:15:30.250+02:00");
		// An offset of +02:00 moves 10:15:30.250 back to 08:15:30.250 UTC, so the two instants are
		// compared in milliseconds.
		assertEquals(new DateTime(2026, 12, 17, 8, 15, 30, 250, DateTimeZone.UTC).getMillis(), parsed.getMillis());
		assertEquals(DateTimeZone.getDefault(), parsed.getZone());
		assertEquals("2026-12-17T08:15:30.250Z", DateConverter.printDateTime(parsed.withZone(DateTimeZone.UTC)));

		DateTime date = DateConverter.parseDate("2026-12-17");
		// The expected value is midnight in the default zone, not in UTC, which matches how
		// parseDate reads a date without a zone.
		assertEquals(new DateTime(2026, 12, 17, 0, 0).getMillis(), date.getMillis());
		assertEquals("2026-12-17Z", DateConverter.printDate(new DateTime(2026, 12, 17, 0, 0, DateTimeZone.UTC)));
	}

}
