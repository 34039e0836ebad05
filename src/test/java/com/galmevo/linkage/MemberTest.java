/*
 * Drives the family member pages through the app's own screens and checks each result twice: on
 * the page or in the centre tip, and in the families and members that CLib.ClLkInfoGet returns.
 * Each test starts from Host.home and picks a family with LkHost.family, so the members and share
 * pages that follow act on that family. Pages are opened in order and left with Host.back before a
 * tip or the side menu is read. The private helpers read a member of the first community, build a
 * row of the members list from its adapter, and join a family by typing a QR code into the scan
 * page.
 */
package com.galmevo.linkage;

import static com.galmevo.testing.Host.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.testing.Host;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunityMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The members of a family: edit and remove one, leave or delete a family, invite by QR code and join by scanning it. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
	@Test
	public void creatorRenamesThenRemovesMember() {
		Activity home = Host.home();
		LkHost.family(home, "My home");
		Activity members = LkHost.menu(home, MenuItem.Type.HOME_MANAGE);
		ListView list = (ListView) members.findViewById(R.id.swipe_list_family);
		// The row comes from row() and is passed with its position, 1, the second member of My
		// home; the click opens that member's edit page.
		list.performItemClick(row(members, 1), 1, 0);
		Activity edit = Host.next();
		// 13900000000 is that member's account, shown on his edit page before he is renamed.
		assertTrue(Host.texts(edit).contains("13900000000"));
		type(edit, R.id.et_clearable_edit_text_input, "Grandpa");
		((ViewPager) edit.findViewById(R.id.vp_edit_list_item_heads)).setCurrentItem(2);
		Host.tap(edit, "OK");
		// The test goes back to the members page before reading the tip, which LkHost.tip waits
		// for.
		Host.back(members, edit);
		assertEquals("Member saved", LkHost.tip());
		assertTrue(Host.texts(members).contains("Grandpa"));
		// The head picked at pager index 2 is stored as role_id 2, so the server got both the new
		// name and the head.
		assertEquals(2, myHomeMember("Grandpa").role_id);

		// The delete control sits in a row built by row(), not the one on screen, yet its click
		// still opens the confirm dialog that names the member.
		row(members, 1).findViewById(R.id.tv_family_member_list_item_del).performClick();
		assertTrue(Host.dialogTexts().contains("Remove Grandpa from the family?"));
		Host.dialogClick("OK");
		assertFalse(Host.texts(members).contains("Grandpa"));
		// The list refreshes after the removal without leaving the page.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void memberRenamesHimselfFromTheMenuHead() {
		Activity home = Host.home();
		LkHost.family(home, "My home");
		// The menu head opens the signed-in user's own member page, where the remove button is
		// hidden.
		home.findViewById(R.id.linkage_menu_header).performClick();
		Activity edit = Host.next();
		assertEquals(View.GONE, edit.findViewById(R.id.btn_linkage_edit_family_mem_del).getVisibility());
		type(edit, R.id.et_clearable_edit_text_input, "Dad");
		Host.tap(edit, "OK");
		Host.back(home, edit);
		assertEquals("Member saved", LkHost.tip());
		assertNotNull(myHomeMember("Dad"));
		// Before the rename the member was listed under his account number; afterwards no member
		// of My home carries it.
		assertNull(myHomeMember("13800000000"));
	}

	@Test
	public void memberLeavesFamilyAndCreatorDeletesOneButNotTheDefault() {
		Activity home = Host.home();
		LkHost.family(home, "Friend's home");
		Activity members = LkHost.menu(home, MenuItem.Type.HOME_MANAGE);
		// from his own member page
		((ListView) members.findViewById(R.id.swipe_list_family)).performItemClick(row(members, 1), 1, 0);
		Activity edit = Host.next();
		// On his own member page in Friend's home, this button asks to leave the family, as the
		// dialog text shows.
		edit.findViewById(R.id.btn_linkage_edit_family_mem_del).performClick();
		assertTrue(Host.dialogTexts().contains("Leave Friend's home?"));
		Host.dialogClick("OK");
		// The edit page, then the members page, are backed out so the home page's side menu can be
		// read.
		Host.back(members, edit);
		Host.back(home, members);
		assertEquals("You left Friend's home", LkHost.tip());
		assertFalse(LkHost.families(home).contains("Friend's home"));

		LkHost.family(home, "Office");
		members = LkHost.menu(home, MenuItem.Type.HOME_MANAGE);
		// Row 0 of Office is the user's own row, and its delete control offers to delete the whole
		// family.
		row(members, 0).findViewById(R.id.tv_family_member_list_item_del).performClick();
		assertTrue(Host.dialogTexts().contains("Delete Office?"));
		Host.dialogClick("OK");
		Host.back(home, members);
		assertEquals("Office deleted", LkHost.tip());
		assertFalse(LkHost.families(home).contains("Office"));

		LkHost.family(home, "My home");
		members = LkHost.menu(home, MenuItem.Type.HOME_MANAGE);
		// The same control on My home is refused, because My home is the default family; the tip
		// says so and the members page stays open.
		row(members, 0).findViewById(R.id.tv_family_member_list_item_del).performClick();
		Host.dialogClick("OK");
		assertEquals("The default family cannot be deleted", LkHost.tip());
		assertFalse(members.isFinishing());
		// a later change of the family, made elsewhere, only refreshes the list
		CLib.sendEvent(2102, LinkageManager.getInstance().getCurrentCommunityHandle(), 0);
		// The event carries the handle of the family shown, so it reaches the open members page,
		// which must not close.
		Host.idle();
		assertFalse(members.isFinishing());
	}

	@Test
	public void invitedAccountJoinsByScanningTheQrCodeOnce() {
		Activity home = Host.home();
		LkHost.family(home, "My home");
		Activity members = LkHost.menu(home, MenuItem.Type.HOME_MANAGE);
		// This title button opens the share page with the current family's QR code.
		members.findViewById(R.id.img_custom_title_btn3).performClick();
		Activity share = Host.next();
		assertTrue(Host.texts(share).contains("invites you to join My home"));
		// Host.qrCode reads the text out of the QR image, so the same code can be typed into the
		// scan page later.
		String code = Host.qrCode((ImageView) share.findViewById(R.id.img_linkshare_qr_code));

		// The menu item switches account; the new account sees its own family, Studio.
		Activity login = LkHost.menu(home, MenuItem.Type.LINKAGE_SWITCH_USER);
		Activity studio = Host.login(login, "13500000000", "123456");
		// The wait lets the login finish before Host.follow moves to the page it ended on.
		Host.waitFor(1000);
		studio = Host.follow(studio);
		assertEquals("Studio", LkHost.title(studio));
		scan(studio, code);
		// Joining switches the home page to the family joined and lists that family's devices.
		assertEquals("You joined My home", ShadowToast.getTextOfLatestToast());
		assertEquals("My home", LkHost.title(studio));
		assertTrue(Host.rowTexts(Host.devices(studio)).contains("LED lamp"));

		// A second scan of the same code fails, so the code works once only.
		scan(studio, code);
		assertEquals(studio.getString(R.string.linage_qradd_fail), ShadowToast.getTextOfLatestToast());
	}

	/** The member of My home with this name, as the linkage server (the stand-in) holds him; null when none. */
	private static CLibLinkageCommunityMember myHomeMember(String name) {
		// Only the first community of the server's list is searched; the first member whose desc
		// matches is returned.
		for (CLibLinkageCommunityMember member : CLib.ClLkInfoGet().communities[0].share_desc_array) {
			if (name.equals(member.desc)) {
				return member;
			}
		}
		return null;
	}

	private static View row(Activity members, int position) {
		ListView list = (ListView) members.findViewById(R.id.swipe_list_family);
		// With no view to reuse, the adapter builds a detached row that shows the data as it is
		// now; clicks on its controls run the handlers the adapter set on them.
		return list.getAdapter().getView(position, null, list);
	}

	/** The home page's add button: join a family by scanning its code (typed in here). */
	private static void scan(Activity home, String code) {
		// The add button opens a dialog, and the entry picked here opens the scan page.
		home.findViewById(R.id.img_custom_title_btn2).performClick();
		Host.idle();
		Host.dialogClick(home.getString(R.string.linage_qrshare_addto));
		Activity scan = Host.next();
		// The code is typed into the scan page's text field instead of being read by the camera.
		type(scan, R.id.edit_capture_code, code);
		scan.findViewById(R.id.btn_capture_ok).performClick();
		Host.back(home, scan);
	}
}
