/*
 * Checks that contacts and calls written to a phone file come back through ContactManager and
 * CallLogManager. The one test writes a temporary pipe-separated file, installs and loads it with
 * Phone, then loads contacts and calls. It asserts the name order, a lookup by a differently
 * written number, and the missed and unread counts after one call is marked read.
 */
package com.torlevex.ucs.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torlevex.ucs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The phone's contacts and calls, loaded from a phone file, reach the app through ContactManager
 * and CallLogManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneContentsTest {

	@Test
	public void contactsAndMissedCallsFromPhoneFileComeBack() throws Exception {
		File file = File.createTempFile("phone", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), String.join("\n",
				"# three contacts, two missed calls, two messages",
				"contact|bob Stone|+46 70 111 22 33|",
				"contact|Anna Berg|0702223344|",
				"contact|Cleo Noll||",
				"call|+46701112233|3|1000|1",
				"call|0702223344|3|2000|1",
				"call|0702223344|1|3000|0",
				"sms|0702223344|Hi|there|1500|0",
				"sms|+46701112233|Call me|2500|1").getBytes("UTF-8"));
		Phone.install();
		Phone.load(file);
		Context context = RuntimeEnvironment.getApplication();

		ContactManager contacts = ContactManager.getInstance();
		contacts.loadAllContacts(context);
		contacts.loadPhoneContacts(context);
		// The order Anna, bob, Cleo means the names are expected sorted regardless of case; the
		// phone list leaves out Cleo Noll, whose line has no number.
		assertEquals("Anna Berg,bob Stone,Cleo Noll", names(contacts.getAllContacts()));
		assertEquals("Anna Berg,bob Stone", names(contacts.getPhoneContacts()));
		// The lookup number is written with a dash and spaces, unlike the stored 0702223344, so
		// only its digits are expected to match.
		PhoneLookupResult anna = contacts.lookupPhoneDetails("070-222 33 44", context);
		assertEquals("Anna Berg", anna.name);
		assertEquals("Mobile", anna.label);
		assertEquals(contacts.getContactByName("Anna Berg").id, anna.id);

		CallLogManager calls = CallLogManager.getInstance();
		calls.loadMissedCalls(context);
		// Two call lines carry type 3, the call log's missed type, and the third carries type 1,
		// which gives the expected count of 2.
		assertEquals(2, calls.getMissedCount());
		calls.markCallAsRead("2000", context);
		calls.loadUnreadCalls(context);
		assertEquals(1, calls.getUnreadCount());
		assertEquals("+46701112233", ((CallLogEntry) calls.getUnreadCalls().get(0)).number);
	}

	private static String names(java.util.ArrayList records) {
		StringBuilder s = new StringBuilder();
		// The separator is added only once something is in the builder, so there is no leading or
		// trailing comma.
		for (Object r : records) s.append(s.length() > 0 ? "," : "").append(((ContactRecord) r).name);
		return s.toString();
	}
}
