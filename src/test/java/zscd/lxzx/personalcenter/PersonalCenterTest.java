/*
 * Drives the personal centre's screens from the grid's eighth tile against StandInServer: login,
 * registration, password recovery, personal details, account binding and log-out. The helpers fill
 * text fields, send a touch press and lift because these buttons act on touch events, and treat
 * the next toast as the sign that the server's reply was handled. AppRun.next returns the screen
 * the last action started, and grid is launched once per test so tile8 can be clicked again.
 * Whether a local account is stored through PersonalCenterService decides whether tile 8 stays on
 * login or goes on to the centre.
 */
package zscd.lxzx.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.richmedia.MediaListActivity;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.personalcenter.activity.BindingJwcActivity;
import zscd.lxzx.personalcenter.activity.LoginActivity;
import zscd.lxzx.personalcenter.activity.PersonalCenterActivity;
import zscd.lxzx.personalcenter.service.PersonalCenterService;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.VerifyDialog;

/** The personal centre from the grid's tile 8, against the stand-in server (users live per class). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCenterTest {
	/**
	 * Prefix of the toast for an invalid form; the tests compare with startsWith because more text
	 * follows it.
	 */
	private static final String BAD_INPUT = "信息填写不完全或者不合规范";
	private static final String FORMAT_ERROR = "格式有误！！";
	/**
	 * The launched grid, kept so that later calls reopen tile 8 without launching the app again.
	 */
	private GridView grid;

	private Activity tile8() {
		if (grid == null) {
			grid = (GridView) AppRun.launch(null).findViewById(R.id.GridView);
		}
		// Position 7 is the eighth tile; the click passes no view, only the position.
		grid.performItemClick(null, 7, 7);
		return AppRun.next();
	}

	private static void fill(Activity a, int[] ids, String... texts) {
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(texts[i]);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger's press and lift: these buttons act on the press. Returns the toast that follows. */
	private static String press(Activity a, int id) {
		// Counting toasts first means the wait passes only on a new toast, not on one left by an
		// earlier step.
		final int before = ShadowToast.shownToastCount();
		View v = a.findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	private static final int[] LOGIN = { R.id.email, R.id.password };
	private static final int[] REGISTER = { R.id.email, R.id.password, R.id.name };

	/** Opens 注册 from the login screen and fills it in (no sex chosen yet). */
	private static Activity register(Activity login, String email) {
		login.findViewById(R.id.register_bt).performClick();
		Activity reg = AppRun.next();
		fill(reg, REGISTER, email, "abc123", "李四");
		return reg;
	}

	/** The system handing the finished screen's result back to the login screen. */
	private static void back(Activity login, Activity done) {
		// Hands the result code and data to the login screen's result handling, which is how the
		// new email and password reach its fields.
		shadowOf(login).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private Activity logIn(Activity login, String email, String password) {
		fill(login, LOGIN, email, password);
		assertEquals("登录成功", press(login, R.id.login_bt));
		return AppRun.next();
	}

	/** Registers a new user through the app and logs in: the centre. */
	private Activity newUserCentre(String email) {
		Activity login = tile8();
		Activity reg = register(login, email);
		// Choosing a sex completes the form, which registration needs in order to succeed.
		reg.findViewById(R.id.female_bt).performClick();
		assertEquals("注册成功", press(reg, R.id.register_bt));
		back(login, reg);
		return logIn(login, email, "abc123");
	}

	@Test
	public void registerChecksTheFormThenReturnsTheAccountToLogin() {
		Activity login = tile8();
		Activity reg = register(login, "lisi@example.com");
		// Registration is refused while no sex is chosen.
		assertTrue(press(reg, R.id.register_bt).startsWith(BAD_INPUT)); // no sex
		reg.findViewById(R.id.male_bt).performClick();
		assertEquals("注册成功", press(reg, R.id.register_bt));
		assertTrue(reg.isFinishing());
		back(login, reg);
		assertEquals("lisi@example.com", text(login, R.id.email));
		assertEquals("abc123", text(login, R.id.password));
		AppRun.screenshot(login, "login");

		Activity again = register(login, "lisi@example.com");
		again.findViewById(R.id.female_bt).performClick();
		// A second registration with the same email is refused and the screen stays open.
		assertEquals("该邮箱已被注册", press(again, R.id.register_bt));
		assertFalse(again.isFinishing());
	}

	@Test
	public void loginSavesTheAccountAndTile8ThenOpensTheCentre() {
		Activity login = tile8();
		fill(login, LOGIN, "zhangsan", "abc123");
		// A value that is not an email is refused before the server is asked.
		assertTrue(press(login, R.id.login_bt).startsWith("信息填写不正确或者不合规范"));
		fill(login, LOGIN, "zhangsan@example.com", "abc124");
		assertEquals("密码错误", press(login, R.id.login_bt));
		assertFalse(login.isFinishing());
		Activity centre = logIn(login, "zhangsan@example.com", "abc123");
		assertTrue(centre instanceof PersonalCenterActivity);
		assertTrue(login.isFinishing());
		AppRun.screenshot(centre, "personalcenter");
		assertEquals("张三", new PersonalCenterService().getpersonalAccount().getName());
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // the reply's passwords stay out of the log
			assertFalse(item.msg, item.msg.contains("abc123"));
		}
		// The binding prompt stays visible while no school account is bound.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.binding_jwc).getVisibility());

		// With a stored account, the login screen finishes itself at once and starts the centre.
		Activity skipped = tile8();
		assertTrue(skipped instanceof LoginActivity && skipped.isFinishing());
		assertTrue(AppRun.next() instanceof PersonalCenterActivity);
	}

	@Test
	public void retrieveSendsTheMailOnlyForARegisteredEmail() {
		Activity login = tile8();
		login.findViewById(R.id.retrieve_bt).performClick();
		Activity retrieve = AppRun.next();
		fill(retrieve, new int[] { R.id.email }, "zhangsan@example");
		assertEquals("邮箱格式不正确！", press(retrieve, R.id.send_bt));
		fill(retrieve, new int[] { R.id.email }, "nobody@example.com");
		// An unregistered email leaves the screen open and the send button enabled for another
		// try.
		assertEquals("该邮箱尚未注册", press(retrieve, R.id.send_bt));
		assertFalse(retrieve.isFinishing());
		assertTrue(retrieve.findViewById(R.id.send_bt).isEnabled());
		fill(retrieve, new int[] { R.id.email }, "zhangsan@example.com");
		assertEquals("邮件发送成功！", press(retrieve, R.id.send_bt));
		assertTrue(retrieve.isFinishing());
	}

	@Test
	public void personalInformationChangesThePassword() {
		Activity centre = newUserCentre("info@example.com");
		centre.findViewById(R.id.psnif_bt).performClick();
		Activity info = AppRun.next();
		assertEquals("info@example.com", text(info, R.id.email));
		assertEquals("abc123", text(info, R.id.password));
		assertEquals("李四", text(info, R.id.name));
		// Saving before anything has changed is refused, since the password still matches the old
		// one.
		assertEquals("新密码与旧密码相同！", press(info, R.id.save_bt));

		// The first press empties the password field for a new entry; the second press cancels,
		// restores the old password and resets the button's label.
		info.findViewById(R.id.update_bt).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("", text(info, R.id.password));
		fill(info, new int[] { R.id.password }, "zzz999");
		assertEquals("更改已取消！", press(info, R.id.update_bt));
		assertEquals("abc123", text(info, R.id.password));
		assertEquals("更改密码", text(info, R.id.update_bt));

		fill(info, new int[] { R.id.password }, "new45");
		// Five characters are refused; the toast asks for at least six letters and digits.
		assertEquals("密码只能是数字加字母并不少于6位", press(info, R.id.save_bt));
		fill(info, new int[] { R.id.password }, "new456");
		assertEquals("修改密码成功！", press(info, R.id.save_bt));
		assertEquals("new456", new PersonalCenterService().getpersonalAccount().getPassword());

		logOut(centre);
		Activity login = tile8();
		fill(login, LOGIN, "info@example.com", "abc123");
		// After the change, the old password no longer logs in.
		assertEquals("密码错误", press(login, R.id.login_bt));
		logIn(login, "info@example.com", "new456");
	}

	/** Confirms 注销 on the centre. */
	private static void logOut(Activity centre) {
		View logout = centre.findViewById(R.id.logout_bt);
		// Log-out acts on the press and shows a confirmation dialog; idle lets it appear, and the
		// positive button confirms.
		logout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppRun.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/**
	 * 保存 on the school binding screen, answering the verification dialog with code (null: the one it
	 * shows); the binding goes to the backend at ip (null: the one found).
	 */
	private static String bindJwc(Activity jwc, String code, boolean shot, String ip) throws Exception {
		View save = jwc.findViewById(R.id.save_bt);
		save.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The dialog lives in a private field, so it is read by reflection.
		Field f = BindingJwcActivity.class.getDeclaredField("dialog");
		f.setAccessible(true);
		final VerifyDialog verify = (VerifyDialog) f.get(jwc);
		final ImageView image = (ImageView) verify.getDialog().findViewById(R.id.verifyImage);
		// Keeps the placeholder drawable, so the wait passes only once the fetched code image, 100
		// pixels wide, replaces it.
		final Object loading = image.getDrawable();
		AppRun.waitFor(() -> image.getDrawable() != loading);
		assertEquals(100, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Asks the server for the code it issued to this session, so a null code answers
		// correctly.
		String shown = StandInServer.issuedCode(verify.getJsessionid());
		((EditText) verify.getDialog().findViewById(R.id.verify)).setText(code == null ? shown : code);
		if (shot) {
			// Draws the dialog's window into a bitmap and saves it as a PNG for the screenshot
			// set.
			View root = verify.getDialog().getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screens/verifydialog.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		final int before = ShadowToast.shownToastCount();
		// Switching the address only after the code image loaded sends the binding alone to the
		// other backend.
		if (ip != null) {
			MyApp.ip = ip;
		}
		verify.getDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bindingTheSchoolAndLibraryAccounts() throws Exception {
		Activity centre = newUserCentre("bind@example.com");
		centre.findViewById(R.id.jwc_bt).performClick();
		Activity jwc = AppRun.next();
		// An empty form is refused before the code dialog opens.
		assertEquals("请按规范填写完整", press(jwc, R.id.save_bt));
		fill(jwc, new int[] { R.id.jwc_name, R.id.jwc_password }, "202401010101", "jwc123456");
		assertEquals("验证码错误", bindJwc(jwc, "abcd", false, null));
		assertEquals("绑定教务处账号成功!", bindJwc(jwc, null, true, null));
		assertTrue(jwc.isFinishing());
		// Resuming the centre makes it read the bindings again; the prompt is then hidden.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(centre);
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.binding_jwc).getVisibility());

		centre.findViewById(R.id.jwc_bt).performClick();
		jwc = AppRun.next();
		// Reopening shows the bound password, and saving again reports a change rather than a new
		// binding.
		assertEquals("jwc123456", text(jwc, R.id.jwc_password));
		fill(jwc, new int[] { R.id.jwc_password }, "jwc000000");
		assertEquals("教务处密码错误", bindJwc(jwc, null, false, null));
		fill(jwc, new int[] { R.id.jwc_password }, "jwc123456");
		assertEquals("修改教务处账号成功!", bindJwc(jwc, null, false, null));

		centre.findViewById(R.id.lib_bt).performClick();
		Activity lib = AppRun.next();
		assertEquals("请按规范填写完整", press(lib, R.id.save_bt));
		fill(lib, new int[] { R.id.lib_Name, R.id.lib_password }, "20240101", "lib000");
		// A wrong library password is refused and the screen stays open for the corrected one.
		assertEquals("图书馆密码错误", press(lib, R.id.save_bt));
		fill(lib, new int[] { R.id.lib_password }, "lib123");
		assertEquals("绑定图书馆账号成功!", press(lib, R.id.save_bt));
		assertTrue(lib.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(centre);
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.binding_lib).getVisibility());
		assertEquals("20240101", new PersonalCenterService().getBindingAccount("lib").getAccount());
	}

	@Test
	public void errorPagesInsteadOfRepliesShowAFormatError() throws Exception {
		Activity login = tile8();
		// Keeps the real backend so the finally block can restore it even if an assertion fails.
		String backend = MyApp.ip;
		try {
			// The ERROR_PAGES backend answers with pages that are not replies, so each request
			// below shows the format error.
			MyApp.ip = AppRun.ERROR_PAGES;
			Activity reg = register(login, "pages@example.com");
			reg.findViewById(R.id.female_bt).performClick();
			assertEquals(FORMAT_ERROR, press(reg, R.id.register_bt));
			login.findViewById(R.id.retrieve_bt).performClick();
			Activity retrieve = AppRun.next();
			fill(retrieve, new int[] { R.id.email }, "zhangsan@example.com");
			assertEquals(FORMAT_ERROR, press(retrieve, R.id.send_bt));

			// Registration and login go to the real backend, then only the binding is pointed at
			// the error pages.
			MyApp.ip = backend;
			Activity centre = newUserCentre("pages@example.com");
			centre.findViewById(R.id.jwc_bt).performClick();
			Activity jwc = AppRun.next();
			fill(jwc, new int[] { R.id.jwc_name, R.id.jwc_password }, "202401010101", "jwc123456");
			assertEquals(FORMAT_ERROR, bindJwc(jwc, null, false, AppRun.ERROR_PAGES));
			centre.findViewById(R.id.lib_bt).performClick();
			Activity lib = AppRun.next();
			fill(lib, new int[] { R.id.lib_Name, R.id.lib_password }, "20240101", "lib123");
			assertEquals(FORMAT_ERROR, press(lib, R.id.save_bt));
			centre.findViewById(R.id.psnif_bt).performClick();
			Activity info = AppRun.next();
			info.findViewById(R.id.update_bt).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			fill(info, new int[] { R.id.password }, "new456");
			assertEquals(FORMAT_ERROR, press(info, R.id.save_bt));
			// The failed save leaves the stored password as it was.
			assertEquals("abc123", new PersonalCenterService().getpersonalAccount().getPassword());
		} finally {
			MyApp.ip = backend;
		}
	}

	@Test
	public void logOutForgetsTheAccountAndLoginBringsTheBindingsBack() {
		Activity centre = newUserCentre("logout@example.com");
		centre.findViewById(R.id.lib_bt).performClick();
		Activity lib = AppRun.next();
		fill(lib, new int[] { R.id.lib_Name, R.id.lib_password }, "20240101", "lib123");
		assertEquals("绑定图书馆账号成功!", press(lib, R.id.save_bt));

		logOut(centre);
		// Confirming log-out finishes the centre and removes the local account along with its
		// bindings.
		assertTrue(centre.isFinishing());
		PersonalCenterService store = new PersonalCenterService();
		assertFalse(store.CheckLocalAccount());
		assertNull(store.getBindingAccount("lib").getAccount());
		Activity login = tile8();
		// With no stored account, the login screen stays open.
		assertFalse(login.isFinishing());

		Activity again = logIn(login, "logout@example.com", "abc123");
		// Logging in again fetches the library binding back from the server.
		assertEquals("20240101", store.getBindingAccount("lib").getAccount());
		assertTrue(store.CheckBindingLib());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.binding_lib).getVisibility());
	}

	@Test
	public void messagesOpenThePushMessageList() {
		Activity login = tile8();
		Activity centre = logIn(login, "zhangsan@example.com", "abc123");
		centre.findViewById(R.id.msg_bt).performClick();
		assertTrue(AppRun.next() instanceof MediaListActivity);
	}

	@Test
	public void registerFormRules() {
		Activity login = tile8();
		Activity reg = register(login, "l@example.com");
		reg.findViewById(R.id.male_bt).performClick();
		assertTrue(press(reg, R.id.register_bt).startsWith(BAD_INPUT));
		reg.findViewById(R.id.male_bt).performClick(); // tapping the chosen sex again clears it
		fill(reg, REGISTER, "lisi@example.com", "abc123", "李四");
		assertTrue(press(reg, R.id.register_bt).startsWith(BAD_INPUT)); // a cleared choice is none
		reg.findViewById(R.id.female_bt).performClick();
		// Each row differs from an accepted form in one field: the email, the password length, a
		// non-alphanumeric password or an empty name.
		String[][] bad = { { "l@example.com", "abc123", "李四" }, { "lisi@example.info", "abc123", "李四" },
				{ "lisi@example.com", "abc12", "李四" }, { "lisi@example.com", "abc12!", "李四" },
				{ "lisi@example.com", "abc123", "" } };
		for (String[] form : bad) {
			fill(reg, REGISTER, form);
			assertTrue(form[0] + form[1] + form[2], press(reg, R.id.register_bt).startsWith(BAD_INPUT));
		}
	}

	@Test
	public void localAccountStore() {
		AppRun.launch(null);
		PersonalCenterService store = new PersonalCenterService();
		// The store starts with no local account.
		assertFalse(store.CheckLocalAccount());
		// With these flags the library counts as bound and the school account does not.
		store.addLocalAccout(7, "wangwu@example.com", "pw1234", 0, "王五", 0, 1);
		assertTrue(store.CheckLocalAccount());
		assertEquals("王五", store.getpersonalAccount().getName());
		assertFalse(store.CheckBindingJwc());
		assertTrue(store.CheckBindingLib());
		store.updatePassword("pw5678");
		assertEquals("pw5678", store.getpersonalAccount().getPassword());

		store.addBindingAccount("jwc", "202401010101", "jwc123456");
		assertTrue(store.CheckBindingJwc());
		// A binding added without an id takes the local account's id, 7.
		assertEquals(7, store.getBindingAccount("jwc").getId());
		store.updateBindingAccount("jwc", "202301020202", "jwc654321");
		assertEquals("202301020202", store.getBindingAccount("jwc").getAccount());
		assertNull(store.getBindingAccount("lib").getAccount());
		store.addBindingAccount(7, "lib", "20240101", "lib123");
		assertEquals("lib123", store.getBindingAccount("lib").getPassword());
		// Deleting one binding leaves the other in place.
		store.deleteBindingAccout("jwc");
		assertFalse(store.CheckBindingJwc());
		assertNull(store.getBindingAccount("jwc").getAccount());
		assertEquals("20240101", store.getBindingAccount("lib").getAccount());

		// Deleting the personal account also clears its bindings.
		store.deletePersonalAccount();
		assertFalse(store.CheckLocalAccount());
		assertNull(store.getBindingAccount("lib").getAccount());
	}
}
