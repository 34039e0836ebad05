/*
 * Drives the linkage families from the home page's side menu, using LkHost to pick a family, read
 * the title and tip, and open menu pages. The tests switch the shown family and check its devices,
 * create and rename a family, and check the message for each refused change: a blank name, a name
 * already taken, and a rename by someone who is not the creator. rename opens the edit page from
 * the member list, types a name and taps OK, and the caller goes back to read the tip.
 */
package com.galmevo.linkage;

import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galmevo.airplug.R;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The families of the side menu: switch the shown one, create and rename one, and what is refused. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
	@Test
	public void switchingFamilyShowsItsDevices() {
		Activity home = Host.home();
		LkHost.family(home, "Office");
		assertEquals("Office", LkHost.title(home));
		// The Office list has no LED lamp, and switching back to My home shows it again, so the
		// list follows the chosen family.
		assertFalse(Host.rowTexts(Host.devices(home)).contains("LED lamp"));
		LkHost.family(home, "My home");
		assertTrue(Host.rowTexts(Host.devices(home)).contains("LED lamp"));
	}

	@Test
	public void createdFamilyIsShownAndCanBeRenamed() {
		Activity home = Host.home();
		Activity create = LkHost.family(home, "Create family");
		type(create, R.id.et_clearable_edit_text_input, "Beach house");
		Host.tap(create, "OK");
		// Going back to the home page comes before reading the tip and the title, as the result is
		// checked there.
		Host.back(home, create);
		assertEquals("Beach house created", LkHost.tip());
		assertEquals("Beach house", LkHost.title(home));
		assertTrue(LkHost.families(home).contains("Beach house"));

		Activity members = LkHost.menu(home, MenuItem.Type.HOME_MANAGE);
		Activity rename = rename(members, "Beach flat");
		Host.back(members, rename);
		assertEquals("Family renamed", LkHost.tip());
		assertEquals("Beach flat", LkHost.title(members));
		Host.back(home, members);
		assertEquals("Beach flat", LkHost.title(home));
	}

	@Test
	public void refusedFamilyChangesSayWhy() {
		Activity home = Host.home();
		Activity create = LkHost.family(home, "Create family");
		// A single space counts as an empty name: the toast appears and the page stays open for
		// another try.
		type(create, R.id.et_clearable_edit_text_input, " ");
		Host.tap(create, "OK");
		assertEquals("Enter a family name", ShadowToast.getTextOfLatestToast());
		// Office already exists from the shown families, so creating it again fails with a tip.
		type(create, R.id.et_clearable_edit_text_input, "Office");
		Host.tap(create, "OK");
		Host.back(home, create);
		assertEquals("Could not create Office", LkHost.tip());

		// only its creator renames a family: Friend's home is 13900000000's
		LkHost.family(home, "Friend's home");
		Activity members = LkHost.menu(home, MenuItem.Type.HOME_MANAGE);
		Activity rename = rename(members, "Our home");
		Host.back(members, rename);
		assertEquals("Could not rename the family", LkHost.tip());
		// The refused rename leaves the home page's title unchanged.
		assertEquals("Friend's home", LkHost.title(home));
	}

	/** Taps the edit button of the member list and saves this name. */
	private static Activity rename(Activity members, String name) {
		members.findViewById(R.id.img_custom_title_btn2).performClick();
		Activity rename = Host.next();
		type(rename, R.id.et_clearable_edit_text_input, name);
		Host.tap(rename, "OK");
		return rename;
	}
}
