/*
 * Converts between XML Schema date or dateTime text and Joda DateTime, using JAXB's
 * DatatypeConverter for the lexical parsing and printing.
 */
package com.evsalio.uk.jaxb.joda;

import javax.xml.bind.DatatypeConverter;

import org.joda.time.Chronology;
import org.joda.time.DateTime;

public class DateConverter {

	public static DateTime parseDateTime(String lexicalXSDDateTime) {
		// A null Chronology makes Joda use the ISO chronology in the default time zone, not the
		// parsed calendar's own zone.
		return new DateTime(DatatypeConverter.parseDateTime(lexicalXSDDateTime), (Chronology)null);
	}

	public static String printDateTime(DateTime val) {
		return DatatypeConverter.printDateTime(val.toGregorianCalendar());
	}

	public static DateTime parseDate(String lexicalXSDDate) {
		return new DateTime(DatatypeConverter.parseDate(lexicalXSDDate), (Chronology)null);
	}

	public static String printDate(DateTime val) {
		return DatatypeConverter.printDate(val.toGregorianCalendar());
	}

}
