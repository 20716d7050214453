package com.pribevel.buildit.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pribevel.buildit.AUL_ConfigMgr;
import com.pribevel.buildit.AUL_PluginMgr;
import com.pribevel.buildit.AUL_ViewHostActivity;
import com.pribevel.buildit.StandInRunner;
import com.pribevel.buildit.plugins.customforms.core.AUL_BaseFormObject;
import com.pribevel.buildit.plugins.customforms.elements.buttons.AUL_RootElement;
import com.pribevel.buildit.plugins.customforms.elements.other.AUL_MissingElement;
import com.pribevel.buildit.plugins.customforms.elements.selection.AUL_SelectItemElement;
import com.pribevel.buildit.utils.AUL_Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;
import standin.StartApp;

@RunWith(StandInRunner.class)
public class BI_CustomFormTest {

	/**
	 * The file outlasts each test, so tests compare its length before and after instead of reading
	 * all of it.
	 */
	private static final File OUTBOX = new File(StandInServer.outDir(), "outbox.txt");

	@Before
	public void reset() {
		AUL_ConfigMgr.resetInstance();
		AUL_PluginMgr.resetInstance();
		// Debug mode changes where mail is sent, so each test starts with it off.
		AUL_Log.setDebug(false);
	}

	// ---- the served form, opened from the first page as a user opens it

	private static Activity openServedForm() throws Exception {
		Activity page = StartApp.launch();
		// The Form row opens a list menu. The form's row is clicked as a list item, since list
		// rows take item clicks, not click listeners.
		tap(text(page, "Form"));
		TextView row = text(page, "Lane booking");
		ListView menu = (ListView) row.getParent();
		menu.performItemClick(row, menu.getPositionForView(row), 0);
		return waitForForm(page);
	}

	@Test
	public void showsEveryElementType() throws Exception {
		Activity page = openServedForm();
		List<String> types = new ArrayList<>();
		// Collects the simple class name of every form object in the tree.
		for (View view : all(page, v -> v instanceof AUL_BaseFormObject)) {
			types.add(view.getClass().getSimpleName());
		}
		for (String type : new String[] {"AUL_StandardSection", "AUL_SelectSection", "AUL_EntryElement", "AUL_EmailFormFromNameEntryElement",
				"AUL_EmailFormFromAddressEntryElement", "AUL_EmailFormToAddressEntryElement", "AUL_EmailFormCCAddressEntryElement",
				"AUL_MultilineElement", "AUL_DecimalElement", "AUL_DateTimeInlineElement", "AUL_RadioElement", "AUL_SelectItemElement",
				"AUL_TextElement", "AUL_LabelElement", "AUL_BadgeElement", "AUL_EmptyListElement", "AUL_RootElement", "AUL_MissingElement",
				"AUL_EmailFormContentsButtonElement", "AUL_ButtonElement"}) {
			assertTrue(type + " in " + types, types.contains(type));
		}
		// The email entry gets the email-address input type and the phone entry the phone type.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, entry(page, "Club email").getInputType());
		assertEquals(InputType.TYPE_CLASS_PHONE, entry(page, "Phone").getInputType());

		// the unknown type: a red "Missing Element" row
		AUL_MissingElement missing = (AUL_MissingElement) all(page, v -> v instanceof AUL_MissingElement).get(0);
		assertEquals("Missing Element: QMapElement", missing.getMissingTextView().getText().toString());
		// The row holding the missing text has a red background.
		assertEquals(0xffff0000, ((GradientDrawable) ((View) missing.getMissingTextView().getParent()).getBackground()).getColor().getDefaultColor());

		// multiline: placeholder, then the dialog editor
		assertNotNull(text(page, "Anything we should know?"));
		write(page, "Anything we should know?", "Two lanes\nside by side");
		// After the dialog editor is confirmed, the typed text replaces the placeholder on the
		// row.
		assertNotNull(text(page, "Two lanes\nside by side"));

		// date, time, date and time pickers and their formats
		tap(text(page, "Day"));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate counts months from 0, so 6 is July, and the row shows 04 Jul 2026.
		date.updateDate(2026, 6, 4);
		click(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
		assertNotNull(text(page, "04 Jul 2026"));
		tap(text(page, "Start"));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(19, 30);
		click(time.getButton(TimePickerDialog.BUTTON_POSITIVE));
		// 19:30 is shown in 12-hour form as 7:30 PM.
		assertNotNull(text(page, "7:30 PM"));
		tap(text(page, "Finish"));
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The date-and-time row opens two dialogs, time first and date on top of it, so the last
		// two shown are time then date; the date is confirmed first.
		TimePickerDialog finishTime = (TimePickerDialog) shown.get(shown.size() - 2);
		DatePickerDialog finishDate = (DatePickerDialog) shown.get(shown.size() - 1);
		finishDate.updateDate(2026, 6, 4);
		click(finishDate.getButton(DatePickerDialog.BUTTON_POSITIVE));
		finishTime.updateTime(21, 5);
		click(finishTime.getButton(TimePickerDialog.BUTTON_POSITIVE));
		// 21:05 shows as 9:05 PM after the date.
		assertNotNull(text(page, "04 Jul 2026 9:05 PM"));

		// radio: a list dialog, the chosen item replaces the title
		tap(text(page, "Lane"));
		ListView lanes = (ListView) all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView).get(0);
		// Position 2 is the third item, so the row then reads Lane 3.
		lanes.performItemClick(null, 2, 2);
		idle();
		assertNotNull(text(page, "Lane 3"));

		// select item: a check mark
		tap(text(page, "Bumpers"));
		// Tapping a select item marks it through the activated state.
		assertTrue(((AUL_SelectItemElement) all(page, v -> v instanceof AUL_SelectItemElement).get(0)).isActivated());

		// root element: its sub-form with a back bar; Back returns to the form
		tap(text(page, "Team"));
		assertNotNull(text(page, "Team name"));
		// The sub-form's back bar button is found by its fixed ID.
		tap(page.findViewById(AUL_RootElement.SectionDialogFragment.BACK_BUTTON_ID));
		assertNull(text(page, "Team name"));
		assertNotNull(text(page, "Send booking"));
	}

	@Test
	public void contentsButtonMailsTheFormThroughTheMailer() throws Exception {
		Activity page = openServedForm();
		entry(page, "Name").setText("Zoë Müller");
		entry(page, "Your email").setText("zoe@example.com");
		entry(page, "Send to").setText("desk@example.com");
		entry(page, "CC").setText("team@example.com");
		entry(page, "Club email").setText("club@example.com");
		entry(page, "Phone").setText("0755 123 456");
		entry(page, "Average").setText("187.5");
		// Returns the mail as host, query and message; the dialog's title must be the form title
		// and its message the relay's reply.
		String[] mail = send(page, "Email the form", "Lane booking", "success");
		assertEquals("mailer.example", mail[0]);
		// The query carries the entered sender name and the to and from addresses, in UTF-8 as
		// typed.
		assertTrue(mail[1], mail[1].contains("&myName=Zoë Müller&mailTo=desk@example.com&myMail=zoe@example.com&subj=Lane booking&"));
		assertTrue(mail[1], mail[1].contains("&cc=team@example.com&"));
		// Each body row is the title padded to 30 characters, then a space and the value: Name
		// plus 26 spaces, then " " and the value.
		assertTrue(mail[2], mail[2].startsWith("Name                           Zoë Müller\n"
				+ "Your email                     zoe@example.com\n"
				+ "Send to                        desk@example.com\n"
				+ "CC                             team@example.com\n"
				+ "Club email                     club@example.com\n"
				+ "Phone                          0755 123 456\n"
				+ "Average                        187.5\n"));
	}

	@Test
	public void emailFormButtonPostsTheFormOverHttps() throws Exception {
		Activity page = openServedForm();
		entry(page, "Name").setText("Zoë Müller");
		String[] mail = send(page, "Send booking", "Lane booking request", "success");
		assertEquals("forms.example", mail[0]);
		// The query takes sender, recipient, subject and reply-to from the served page settings,
		// not from the fields, and its message parameter is empty.
		assertTrue(mail[1], mail[1].contains("&myName=GC Tenpin Cup app&mailTo=bookings@gctenpincup.pribevel.com&myMail=forms@gctenpincup.pribevel.com"
				+ "&subj=Lane booking request&message=&replyTo=desk@gctenpincup.pribevel.com"));
		// The body sits between the page's configured start and end texts.
		assertTrue(mail[2], mail[2].startsWith("A lane booking from the app:\n\nName                           Zoë Müller\n"));
		assertTrue(mail[2], mail[2].endsWith("\nSent from the GC Tenpin Cup app.\n\n"));
		// The form is posted over https.
		assertTrue(Files.readString(new File(StandInServer.outDir(), "requests.log").toPath()).contains("POST https://forms.example/sendMail/sendMail.php?"));
	}

	// ---- the rules the sending rests on, on small forms

	private static final String EMAIL_FIELDS = "{\"type\":\"QSection\",\"elements\":["
			+ "{\"type\":\"CEEmailFormFromNameEntryElement\",\"title\":\"Name\"},"
			+ "{\"type\":\"CEEmailFormFromAddressEntryElement\",\"title\":\"Your email\"},"
			+ "{\"type\":\"CEEmailFormToAddressEntryElement\"},"
			+ "{\"type\":\"CEEmailFormCCAddressEntryElement\"}]}";
	/**
	 * Two buttons: Email, a contents button with its own to and cc addresses, and Post, which runs
	 * the emailForm: action.
	 */
	private static final String BUTTONS = "{\"type\":\"QSection\",\"elements\":["
			+ "{\"type\":\"CEEmailFormContentsButtonElement\",\"title\":\"Email\",\"toAddress\":\"desk@example.com\",\"ccAddress\":\"team@example.com\"},"
			+ "{\"type\":\"QButtonElement\",\"title\":\"Post\",\"controllerAction\":\"emailForm:\"}]}";

	/**
	 * Wraps the sections in one cFrmSc page with fixed sending settings and opens it as the first
	 * page.
	 */
	private static Activity openForm(String... sections) throws Exception {
		AUL_PluginMgr.getInstance().setInitialConfig("[{\"colrTR\":[255,255,255,100]},{\"st\":\"cFrmSc\",\"t\":\"Booking\","
				+ "\"sndEmlToAdd\":\"bookings@example.com\",\"sndEmlFrAdd\":\"forms@example.com\",\"sndEmlRplyToAdd\":\"\",\"sndEmlFrName\":\"App\","
				+ "\"sndEmlSbj\":\"Booking\",\"sndEmlBdyStrt\":\"Start\",\"sndEmlBdyEnd\":\"End\","
				+ "\"cFrmCfg\":{\"sections\":[" + String.join(",", sections) + "]}}]");
		return waitForForm(Robolectric.setupActivity(AUL_ViewHostActivity.class));
	}

	@Test
	public void checksEachEmailFieldBeforeSending() throws Exception {
		Activity page = openForm(EMAIL_FIELDS, BUTTONS);
		// The checks run in a fixed order, and each message starts with the button's title: Your
		// email is required, then must be valid; then Name; then To Email is required; then a
		// non-empty CC must be valid.
		assertEquals("Email: Your email is required", message(tapAndWait(page, "Email")));
		entry(page, "Your email").setText("zoe@");
		assertEquals("Email: Please enter a valid Your email", message(tapAndWait(page, "Email")));
		entry(page, "Your email").setText("zoe@example.com");
		assertEquals("Email: Please enter a valid Name", message(tapAndWait(page, "Email")));
		entry(page, "Name").setText("Zoë");
		assertEquals("Email: To Email is required", message(tapAndWait(page, "Email")));
		entry(page, "To Email").setText("desk@example.com");
		entry(page, "CC").setText("team");
		assertEquals("Email: Please enter a valid CC", message(tapAndWait(page, "Email")));
		// An empty CC is accepted and sent as an empty cc.
		entry(page, "CC").setText("");
		String[] mail = send(page, "Email", "Booking", "success");
		assertTrue(mail[1], mail[1].contains("&mailTo=desk@example.com&") && mail[1].endsWith("&cc=&bcc="));
	}

	@Test
	public void bodyListsEachValueAfterItsTitlePaddedTo30() throws Exception {
		Activity page = openForm("{\"type\":\"QSection\",\"elements\":["
				+ "{\"type\":\"QEntryElement\",\"title\":\"Team\"},"
				+ "{\"type\":\"QDecimalElement\",\"title\":\"Lanes\"},"
				+ "{\"type\":\"QMultilineElement\",\"title\":\"Notes\"},"
				+ "{\"type\":\"QRadioElement\",\"title\":\"Lane\",\"items\":[\"One\",\"Two\"],\"selected\":\"1\"},"
				+ "{\"type\":\"QRadioElement\",\"title\":\"Unset\",\"items\":[\"One\"]},"
				+ "{\"type\":\"QSelectItemElement\",\"title\":\"Bumpers\"},"
				+ "{\"type\":\"QSelectItemElement\",\"title\":\"Shoes\"},"
				+ "{\"type\":\"QTextElement\",\"text\":\"Fine print\"},"
				+ "{\"type\":\"QLabelElement\",\"title\":\"Label\"},"
				+ "{\"type\":\"QRootElement\",\"title\":\"Sub\",\"sections\":[{\"elements\":[{\"type\":\"QEntryElement\",\"title\":\"Inner\"}]}]}]},"
				+ "{\"type\":\"QSelectSection\",\"elements\":[{\"type\":\"QEntryElement\",\"title\":\"Last\"}]}", BUTTONS);
		entry(page, "Team").setText("Strikers");
		write(page, "Notes", "a\nb");
		tap(text(page, "Bumpers"));
		tap(text(page, "Sub"));
		entry(page, "Inner").setText("x");
		tap(page.findViewById(AUL_RootElement.SectionDialogFragment.BACK_BUTTON_ID));
		entry(page, "Last").setText("y");
		// 30 spaces.
		String pad = "                              ";
		// An empty decimal gives 0, and later lines of a multiline value start after 31 spaces.
		// The radio with no selection adds no row, an unchecked select item gives an empty value,
		// and a text element gives a blank line and then its text after 30 spaces. The root
		// element adds its title in capitals and then its own rows, and the select section begins
		// with a blank line.
		assertEquals("Team" + pad.substring(4) + " Strikers\n"
				+ "Lanes" + pad.substring(5) + " 0\n"
				+ "Notes" + pad.substring(5) + " a\n " + pad + "b\n"
				+ "Lane" + pad.substring(4) + " Two\n"
				+ "Bumpers" + pad.substring(7) + " Yes\n"
				+ "Shoes" + pad.substring(5) + " \n"
				+ "\n" + pad + "Fine print \n"
				+ "Label \n"
				+ " \nSUB \n"
				+ "Inner" + pad.substring(5) + " x\n\n"
				+ "\n"
				+ "Last" + pad.substring(4) + " y\n\n", send(page, "Email", "Booking", "success")[2]);
	}

	@Test
	public void debugModeSendsBothToTheDebugAddress() throws Exception {
		Activity page = openForm(BUTTONS);
		// Debug is turned on after the form is open; it applies when sending.
		AUL_Log.setDebug(true);
		String[] mailed = send(page, "Email", "Booking", "success");
		// Both buttons go to the debug address, and the contents button's cc is emptied.
		assertTrue(mailed[1], mailed[1].contains("&mailTo=debug@gctenpincup.pribevel.com&") && mailed[1].contains("&cc=&"));
		String[] posted = send(page, "Post", "Booking", "success");
		assertTrue(posted[1], posted[1].contains("&mailTo=debug@gctenpincup.pribevel.com&"));
	}

	@Test
	public void withoutNetworkSaysSo() throws Exception {
		Activity page = openForm(BUTTONS);
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			// Marks both wifi and mobile as disconnected.
			network.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		long before = OUTBOX.length();
		assertEquals("No network connection detected.", message(tapAndWait(page, "Email")));
		assertEquals("No network connection detected.", message(tapAndWait(page, "Post")));
		// File.length is 0 for a missing file, so the check holds whether or not the outbox
		// exists: nothing reached the relay.
		assertEquals(before, OUTBOX.length());
	}

	@Test
	public void dialogsKeepTextOnCancelTakeMissingItemsAndCloseWhenRecreated() throws Exception {
		AUL_PluginMgr.getInstance().setInitialConfig("[{\"colrTR\":[255,255,255,100]},{\"st\":\"cFrmSc\",\"t\":\"Booking\",\"cFrmCfg\":{\"sections\":[{\"type\":\"QSection\",\"elements\":["
				+ "{\"type\":\"QMultilineElement\",\"title\":\"Notes\"},{\"type\":\"QRadioElement\",\"title\":\"Lane\"},"
				+ "{\"type\":\"QRootElement\",\"title\":\"Sub\",\"sections\":[{\"elements\":[{\"type\":\"QEntryElement\",\"title\":\"Inner\"}]}]}]}]}}]");
		// The controller is kept so the page can be recreated later.
		ActivityController<AUL_ViewHostActivity> host = Robolectric.buildActivity(AUL_ViewHostActivity.class).setup();
		Activity page = waitForForm(host.get());

		// back or a tap outside cancels the editor and keeps what was typed
		tap(text(page, "Notes"));
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) all(editor.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText("Two lanes");
		// Cancelling, unlike the positive button used by write, must still keep what was typed in
		// the row.
		editor.cancel();
		idle();
		assertNotNull(text(page, "Two lanes"));

		// rotated or restored with a dialog or the sub-form open: they close over the form built anew
		for (String row : new String[] {"Notes", "Lane", "Sub"}) {
			tap(text(page, row));
			// Recreates the activity while a dialog or the sub-form is open, then waits for the
			// form on the new activity.
			host.recreate();
			page = waitForForm(host.get());
			idle();
			// Afterwards no dialog is showing, the sub-form is closed and the form's own rows are
			// back.
			assertFalse(row, ShadowDialog.getLatestDialog().isShowing());
			assertNull(row, text(page, "Inner"));
			assertNotNull(row, text(page, "Sub"));
		}

		// a radio without items lists none
		tap(text(page, "Lane"));
		// A radio without items shows a list with zero rows.
		assertEquals(0, ((ListView) all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView).get(0)).getCount());
	}

	@Test
	public void formOpenedFromItsMenuKeepsItsFieldsAndBackWhenThePageIsRecreated() throws Exception {
		Activity page = waitForForm(MenuScreens.recreate(openServedForm()));
		// the form restored with the page and the one its back stack puts back both build after half a second
		Thread.sleep(600);
		idle();
		assertNotNull(text(page, "Club email"));
		assertNotNull(text(page, "Send booking"));
		// Back leaves the form and returns to its menu list.
		MenuScreens.back(page);
		assertNull(text(page, "Club email"));
		assertNotNull(text(page, "Lane booking"));
	}

	// ---- helpers

	private static Activity waitForForm(Activity page) throws Exception {
		// Returns once the tree holds at least one form object.
		waitFor(() -> all(page, v -> v instanceof AUL_BaseFormObject).isEmpty() ? null : page);
		return page;
	}

	/** Taps the button and returns {host, query, message} of the mail the relay received; its reply shows in a dialog. */
	private static String[] send(Activity page, String button, String title, String reply) throws Exception {
		// Outbox size before the tap, or 0 if no mail has been written yet.
		long before = OUTBOX.exists() ? OUTBOX.length() : 0;
		AlertDialog dialog = tapAndWait(page, button);
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(reply, message(dialog));
		byte[] all = Files.readAllBytes(OUTBOX.toPath());
		// Decodes only the bytes appended by this send, as UTF-8. The record starts with "host: "
		// and its last two characters are dropped. "\nquery: " is 8 characters and "\nmessage: "
		// is 10, so "host: h\nquery: q\nmessage: m" plus two characters gives {h, q, m}.
		String mail = new String(all, (int) before, all.length - (int) before, StandardCharsets.UTF_8);
		int query = mail.indexOf("\nquery: ");
		int message = mail.indexOf("\nmessage: ");
		return new String[] {mail.substring("host: ".length(), query), mail.substring(query + 8, message), mail.substring(message + 10, mail.length() - 2)};
	}

	/** Taps the button and waits for the next dialog with a message (the progress dialog has none). */
	private static AlertDialog tapAndWait(Activity page, String button) throws Exception {
		// The dialog shown before the tap is remembered so it is not taken for the answer.
		AlertDialog previous = ShadowAlertDialog.getLatestAlertDialog();
		click(text(page, button));
		return waitFor(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// The answer must be a different dialog that is still showing and has a message.
			return latest != previous && latest != null && latest.isShowing() && message(latest).length() > 0 ? latest : null;
		});
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	/**
	 * Unlike UserSteps.waitFor, this hands back the value found and throws AssertionError. It runs
	 * up to 300 rounds, each idling the looper 50 ms before the check and sleeping 50 ms after it.
	 */
	private static <T> T waitFor(Supplier<T> what) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T found = what.get();
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(View view) {
		view.performClick();
		idle();
	}

	/** Taps the view as a finger would: the nearest view that takes clicks gets it. */
	private static void tap(View view) {
		// Climbs to the nearest view with a click listener; UserSteps.tap instead looks for
		// isClickable or a list row.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		click(view);
	}

	/** Writes the text in a multiline row's dialog editor and confirms it. */
	private static void write(Activity page, String row, String text) {
		tap(text(page, row));
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) all(editor.getWindow().getDecorView(), v -> v instanceof EditText).get(0)).setText(text);
		// The positive button confirms the text into the row.
		click(editor.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static EditText entry(Activity page, String title) {
		// The title's parent row holds the field; the first EditText in that row is used.
		return (EditText) all(((View) text(page, title).getParent()), v -> v instanceof EditText).get(0);
	}

	private static TextView text(Activity page, String text) {
		// Only shown views count, so rows hidden behind a sub-form or dialog do not match; the
		// first match in tree order wins.
		List<View> found = all(page, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text));
		return found.isEmpty() ? null : (TextView) found.get(0);
	}

	private static List<View> all(Activity page, Predicate<View> which) {
		return all(page.getWindow().getDecorView(), which);
	}

	/**
	 * Depth-first, the view itself before its children, so results come in layout order.
	 */
	private static List<View> all(View view, Predicate<View> which) {
		List<View> found = new ArrayList<>();
		if (which.test(view)) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), which));
			}
		}
		return found;
	}
}
