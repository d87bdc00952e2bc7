/*
 * Tests the contact screen and the school message form. The contact screen's expandable list has
 * one group per contact, with that contact's phone as child 0. Its call button asks for
 * confirmation in an AlertDialog before dialing, and the function list below it leads to
 * LeaveMessageActivity. The message form refuses blank text; a sent message finishes the activity
 * and adds an entry to the server's leaveMessages, with surrounding spaces trimmed.
 */
package com.renrara.parentsmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


public class ContactTest extends AppTest {
	@Test
	public void contactsListTheChildsTeacherAndSchoolPhonesAndOfferTheSchoolMessage() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.btncontact).performClick();
		Intent next = nextActivity(main);
		assertEquals(ContactUsActivity.class.getName(), next.getComponent().getClassName());
		ContactUsActivity contacts = open(ContactUsActivity.class, next).get();
		ExpandableListView phones = contacts.findViewById(R.id.phoneListView);
		waitUntil(() -> phones.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = phones.getExpandableListAdapter();
		assertEquals(5, adapter.getGroupCount());
		String[] names = { "客服电话", "救助基金会", "中国人寿保险", "学校安全负责人", "班主任" };
		String[] numbers = { "400-0000-000", "0371-0000-0000", "95519", "13900000011", "0371-6000-0001" };
		// Groups are compared by index, so the order of contacts matters as well as their content.
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], text(adapter.getGroupView(i, false, null, phones), R.id.tv_contact_name));
			assertEquals(numbers[i], text(adapter.getChildView(i, 0, true, null, phones), R.id.tv_contact_phone));
		}

		adapter.getChildView(3, 0, true, null, phones).findViewById(R.id.btn_contact_call).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		// The call only happens through the dialog's positive button; idling the looper lets that
		// click start the ACTION_CALL intent.
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent dial = nextActivity(contacts);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000011", dial.getData().toString());

		ListView functions = contacts.findViewById(R.id.functionListView);
		View row = functions.getAdapter().getView(0, null, functions);
		assertEquals("学校留言", text(row, R.id.tv_item_name));
		functions.performItemClick(row, 0, 0);
		assertEquals(LeaveMessageActivity.class.getName(), nextActivity(contacts).getComponent().getClassName());
	}

	@Test
	public void emptyMessageIsRefusedAndASentOneIsThankedAndReachesTheSchool() throws Exception {
		home();
		LeaveMessageActivity leave = open(LeaveMessageActivity.class, intent(LeaveMessageActivity.class)).get();
		EditText advise = leave.findViewById(R.id.adviseEditText);
		// Whitespace only counts as empty, and the activity stays open.
		advise.setText("   ");
		leave.submitAdvisesClick(null);
		assertEquals("请输入留言内容", toast());
		assertFalse(leave.isFinishing());

		// The count is taken first, so the check does not depend on how many messages the server
		// starts with.
		int before = school().getJSONArray("leaveMessages").length();
		advise.setText(" 周五能否提前接孩子？ ");
		leave.submitAdvisesClick(null);
		// Finishing the activity is the sign that the reply was handled.
		waitUntil(leave::isFinishing);
		assertEquals("谢谢您的留言.", toast());
		JSONArray messages = school().getJSONArray("leaveMessages");
		JSONObject sent = messages.getJSONObject(messages.length() - 1);
		assertEquals(before + 1, messages.length());
		// The message carries the logged-in guardian's record and the trimmed text.
		assertEquals("1001", sent.getString("guardianrecord"));
		assertEquals("周五能否提前接孩子？", sent.getString("detail"));
	}
}
