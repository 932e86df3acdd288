/*
 * Checks two TPJProtoServerConf methods that take form values as a raw map of strings.
 * checkValuesForErrors returns the error texts of the failing values joined by "<BR/>", and an
 * empty string when all pass. compareAndActualizeValues applies only valid, changed values and
 * returns whether anything changed. The expected texts are the IErrorMessages constants the test
 * class implements.
 */
package com.velbetec.cdc.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbetec.cdc.constants.IErrorMessages;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The setting rules the web pages rest on: which values are reported and which are taken.
 */
public class TPJProtoServerConfTest implements IErrorMessages {

	/**
	 * Pairs alternating key and value arguments; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map values(String... keyValues) {
		Map map = new HashMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	@Test
	public void checkValuesForErrorsReportsEveryFailingValue() {
		TPJProtoServerConf conf = new TPJProtoServerConf();
		assertEquals("", conf.checkValuesForErrors(values("TimeOutForPrint", "3", "BandWidth", "1600",
				"ServerPort", "4000", "TPACNAME", "Printer 1", "TPACCLASS", "")));
		// Zero is accepted for both timeout and bandwidth, and 65535 is accepted as a port, while
		// 65536 fails below.
		assertEquals("", conf.checkValuesForErrors(values("TimeOutForPrint", "0", "BandWidth", "0",
				"ServerPort", "65535")));
		// missing numbers are errors, joined in order
		assertEquals(ERR_PRINTTIMEOUTRANGE + "<BR/>" + ERR_BANDWIDTHRANGE + "<BR/>" + ERR_PORTRANGE,
				conf.checkValuesForErrors(values()));
		// A non-numeric timeout, bandwidth 1599 and port 65536 each fail; with 0 and 1600 passing
		// above, no bandwidth between them is taken.
		assertEquals(ERR_PRINTTIMEOUTRANGE + "<BR/>" + ERR_BANDWIDTHRANGE + "<BR/>" + ERR_PORTRANGE,
				conf.checkValuesForErrors(values("TimeOutForPrint", "x", "BandWidth", "1599",
						"ServerPort", "65536")));
		// Timeout 99999999 passes while bandwidth 1000001 and port 0 fail, so only those two texts
		// appear, in the fixed order.
		assertEquals(ERR_BANDWIDTHRANGE + "<BR/>" + ERR_PORTRANGE, conf.checkValuesForErrors(values(
				"TimeOutForPrint", "99999999", "BandWidth", "1000001", "ServerPort", "0")));
		// A comma in the name and a space in the class are reported as character errors, not size
		// errors.
		assertEquals(ERR_PRINTERNAMECHARS + "<BR/>" + ERR_PRNITERCLASSCHARS, conf.checkValuesForErrors(values(
				"TimeOutForPrint", "3", "BandWidth", "0", "ServerPort", "4000",
				"TPACNAME", "a,b", "TPACCLASS", "a b")));
		// An empty name is a size error, while the empty class in the first call passed.
		assertEquals(ERR_PRINTERNAMESIZE, conf.checkValuesForErrors(values("TimeOutForPrint", "3",
				"BandWidth", "0", "ServerPort", "4000", "TPACNAME", "")));
		// The class "12345678" is reported as a size error.
		assertEquals(ERR_PRINTERCLASSSIZE, conf.checkValuesForErrors(values("TimeOutForPrint", "3",
				"BandWidth", "0", "ServerPort", "4000", "TPACCLASS", "12345678")));
		// A name of 222 'n' characters is reported as too long.
		assertEquals(ERR_PRINTERNAMESIZE, conf.checkValuesForErrors(values("TimeOutForPrint", "3",
				"BandWidth", "0", "ServerPort", "4000", "TPACNAME", new String(new char[222]).replace('\0', 'n'))));
	}

	@Test
	public void compareAndActualizeValuesTakesOnlyValidChanges() {
		TPJProtoServerConf conf = new TPJProtoServerConf();
		conf.setStandardPrinterName("Printer");
		conf.setStandardPrinterClass("cls");
		// unchanged or invalid values change nothing
		assertFalse(conf.compareAndActualizeValues(values("BandWidth", "1599", "ServerPort", "4000",
				"TimeOutForPrint", "3", "ClientType", "-1", "PKSize", "abc", "TPACNAME", "a!b",
				"TPACCLASS", "12345678", "AdminPassword", "admin_password")));
		// Bandwidth 1599 stays 0, ClientType -1 leaves the 139 of a fresh configuration, "abc" is
		// no PKSize, and name and class fail their checks, so nothing changed and the call
		// returned false.
		assertEquals(0, conf.getBandwidth());
		assertEquals(139, conf.getClientType());
		assertEquals("Printer", conf.getStandardPrinterName());
		assertEquals("cls", conf.getStandardPrinterClass());
		// Passing "admin_password" under AdminPassword leaves the password as it was.
		assertEquals("ADMIN_PASSWORD", new String(conf.getAdminPassword()));

		// " 1600 " with spaces is taken as 1600, so numbers are trimmed before parsing.
		assertTrue(conf.compareAndActualizeValues(values("BandWidth", " 1600 ", "ServerPort", "8080",
				"TimeOutForPrint", "0", "ClientType", "140", "PKSize", "512", "TPACNAME", "New name",
				"TPACCLASS", "", "ServerRunStat", "yes", "CertFile", "a.p12")));
		assertEquals(1600, conf.getBandwidth());
		assertEquals(8080, conf.getServerPort());
		assertEquals(0, conf.getTimeoutForPrint());
		assertEquals(140, conf.getClientType());
		assertEquals(512, conf.getPKSize());
		assertEquals("New name", conf.getStandardPrinterName());
		// an empty class replaces the current one
		assertEquals("", conf.getStandardPrinterClass());
		// "yes" under ServerRunStat does not set the run flag.
		assertFalse(conf.getRunServer());
		assertEquals("a.p12", conf.getCertFile());

		// the template map shows the values under the names the pages read
		Map shown = conf.getTemplateMap();
		// The template map uses "TPACName" where the form uses "TPACNAME", and holds numbers as
		// strings.
		assertEquals("New name", shown.get("TPACName"));
		assertEquals("8080", shown.get("ServerPort"));
		assertEquals("1600", shown.get("BandWidth"));
	}
}
