package zscd.lxzx.grade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import zscd.lxzx.AppRun;
import zscd.lxzx.R;
import zscd.lxzx.grade.activity.GradeListAdapter;
import zscd.lxzx.grade.activity.GradeResultActivity;
import zscd.lxzx.utils.MyApp;
import zscd.lxzx.utils.VerifyDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GradeTest {
	/**
	 * Shown in place of a grade from the current term until that row has been revealed.
	 */
	private static final String HIDDEN = "求不挂科";

	@Test
	public void gradeQueryFromTheGrid() {
		Activity query = gradeScreen();
		Spinner spinner = (Spinner) query.findViewById(R.id.spinner);
		assertEquals(8, spinner.getCount());
		EditText account = (EditText) query.findViewById(R.id.jwc_account);
		EditText password = (EditText) query.findViewById(R.id.jwc_password);
		// These values come from the binding that gradeScreen performs.
		assertEquals("202401010101", account.getText().toString());
		assertEquals("jwc123456", password.getText().toString());
		account.setText("");
		// With the account empty, the form is rejected before any captcha dialog appears, so press
		// is used instead of search.
		press(query.findViewById(R.id.search_bt));
		assertEquals("请按规范填写完整", ShadowToast.getTextOfLatestToast());
		account.setText("202401010101");
		search(query, "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		search(query, "x");
		// The server's verdict on the code arrives asynchronously, so the test waits for the toast
		// rather than reading it at once.
		AppRun.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		password.setText("jwc000000");
		search(query, null);
		AppRun.waitFor(() -> "教务处密码错误".equals(ShadowToast.getTextOfLatestToast()));
		password.setText("jwc123456");
		String backend = MyApp.ip;
		press(query.findViewById(R.id.search_bt));
		// MyApp.ip is switched only after the captcha picture has loaded, so the picture still
		// comes from the real backend while the query itself reaches the error pages and yields
		// the format error.
		answerCode(query, null, () -> MyApp.ip = AppRun.ERROR_PAGES);
		AppRun.waitFor(() -> "格式有误！！".equals(ShadowToast.getTextOfLatestToast()));
		MyApp.ip = backend;

		spinner.setSelection(1);
		// Position 1 is an older term, and its title is the term followed by " 期成绩".
		ListView list = results(query, spinner.getItemAtPosition(1) + " 期成绩");
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			// Row numbers count from 1. Older-term grades are shown, and each one is coloured by
			// its band.
			assertEquals(String.valueOf(i + 1), text(row, R.id.grade_tv_id));
			assertNotEquals(HIDDEN, text(row, R.id.grade_tv_grade));
			assertEquals(band(text(row, R.id.grade_tv_grade)), colour(row));
		}
		AppRun.screenshot((Activity) list.getContext(), "grade_results_older");
		((Activity) list.getContext()).finish();
		// Position 0 is the latest term, where every grade starts hidden.
		spinner.setSelection(0);
		list = results(query, spinner.getItemAtPosition(0) + " 期成绩");
		for (int i = 0; i < list.getCount(); i++) {
			assertEquals(HIDDEN, grade(list, i));
		}
		AppRun.screenshot((Activity) list.getContext(), "grade_results_latest");
	}

	@Test
	public void revealAHiddenGradeWithTheLever() {
		Activity query = gradeScreen();
		// A null title skips the title check.
		ListView list = results(query, null);
		Activity results = (Activity) list.getContext();
		// Tapping a hidden row opens the reveal screen, which receives that row's grade in the
		// "grade" extra.
		list.performItemClick(row(list, 0), 0, 0);
		Activity tiger = AppRun.next();
		String grade = tiger.getIntent().getStringExtra("grade");
		TextView says = (TextView) tiger.findViewById(R.id.tv_text);
		tiger.findViewById(R.id.iv_lagan).performClick();
		assertEquals("转动中，求不挂科……", says.getText().toString());
		AppRun.waitFor(() -> says.getText().toString().startsWith("成绩："));
		// The third child of rl_bg holds one TextView per reel. Read in order, the reels must
		// spell the grade.
		ViewGroup reels = (ViewGroup) ((ViewGroup) tiger.findViewById(R.id.rl_bg)).getChildAt(2);
		String shown = "";
		for (int i = 0; i < reels.getChildCount(); i++) {
			shown += ((TextView) reels.getChildAt(i)).getText();
		}
		assertEquals(grade, shown);
		AppRun.screenshot(tiger, "grade_tiger");
		tiger.findViewById(R.id.backBtn).performClick();
		// Robolectric does not hand the finished screen's result back on its own, so it is
		// delivered to the results screen here.
		shadowOf(results).receiveResult(tiger.getIntent(), shadowOf(tiger).getResultCode(),
				shadowOf(tiger).getResultIntent());
		// Only the tapped row is revealed.
		assertEquals(grade, grade(list, 0));
		assertEquals(HIDDEN, grade(list, 1));
		results.finish();
		// A fresh query of the same term keeps the reveal.
		list = results(query, null);
		assertEquals(grade, grade(list, 0));
		assertEquals(HIDDEN, grade(list, 1));
	}

	@Test
	public void termsAreCountedFromTheServersDateInBothHalvesOfTheYear() throws Exception {
		Activity grid = AppRun.launch(null);
		// On 30 June the newest term is the first half of 2026-2027. From 1 July the second half
		// is already included. Both lists then count back eight terms.
		String[][] cases = {
				{ "2027-06-30", "[2026-2027-1, 2025-2026-2, 2025-2026-1, 2024-2025-2, 2024-2025-1, 2023-2024-2, 2023-2024-1, 2022-2023-2]" },
				{ "2027-07-01", "[2026-2027-2, 2026-2027-1, 2025-2026-2, 2025-2026-1, 2024-2025-2, 2024-2025-1, 2023-2024-2, 2023-2024-1]" } };
		for (String[] c : cases) {
			MyApp.dateNow = new SimpleDateFormat("yyyy-MM-dd").parse(c[0]);
			Activity query = tap(grid, 8);
			Spinner spinner = (Spinner) query.findViewById(R.id.spinner);
			List<Object> terms = new ArrayList<Object>();
			for (int i = 0; i < spinner.getCount(); i++) {
				terms.add(spinner.getItemAtPosition(i));
			}
			// The date is the failure message, so a failing case names itself.
			assertEquals(c[0], c[1], terms.toString());
			query.finish();
		}
	}

	@Test
	public void shownGradesAreColouredByBand() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// Each band is probed at its top and bottom score and by its word. Indexes run from 0
		// ("100") to 14 ("不及格"), so index 12 is "59".
		for (String grade : "100 90 优秀 89 80 良好 79 70 中等 69 60 及格 59 0 不及格".split(" ")) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("grade", grade);
			row.put("isFirstTime", "false");
			rows.add(row);
		}
		GradeListAdapter adapter = new GradeListAdapter(RuntimeEnvironment.getApplication(), rows);
		for (int i = 0; i < rows.size(); i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(rows.get(i).get("grade"), band(rows.get(i).get("grade")), colour(row));
		}
		// Marking row 12 as first-time hides its grade behind the placeholder.
		rows.get(12).put("isFirstTime", "true");
		assertEquals(HIDDEN, text(adapter.getView(12, null, null), R.id.grade_tv_grade));
	}

	@Test
	public void revealStateIsKeptForThisTermOnly() {
		// Rows are '#'-separated, with the subject first and the grade last.
		ListView list = open("2025-2026-2", true, "高等数学#5#58", "大学英语#3#75");
		Activity results = (Activity) list.getContext();
		// leaving the game before the reels stop keeps the row hidden
		list.performItemClick(row(list, 0), 0, 0);
		Activity tiger = AppRun.next();
		tiger.findViewById(R.id.backBtn).performClick();
		shadowOf(results).receiveResult(tiger.getIntent(), shadowOf(tiger).getResultCode(),
				shadowOf(tiger).getResultIntent());
		assertEquals(HIDDEN, grade(list, 0));
		// a finished game reveals its row, and this term's results keep it
		list.performItemClick(row(list, 1), 1, 1);
		// Delivers directly the result that a finished game sends: code 200 with the row's
		// position.
		shadowOf(results).receiveResult(AppRun.next().getIntent(), 200, new Intent().putExtra("position", 1));
		assertEquals("75", grade(list, 1));
		// Opening the same term again restores which rows are revealed: row 0 is still hidden and
		// row 1 is still shown.
		list = open("2025-2026-2", true, "高等数学#5#58", "大学英语#3#75");
		assertEquals(HIDDEN, grade(list, 0));
		assertEquals("75", grade(list, 1));
		// older terms show every grade and open no game
		list = open("2025-2026-1", false, "线性代数#3#92");
		assertEquals("92", grade(list, 0));
		list.performItemClick(row(list, 0), 0, 0);
		// No activity was started, so no game opened.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// a new term's results are not replaced by the last term's
		list = open("2026-2027-1", true, "操作系统#4#82");
		// Only the new term's single row appears, and it is hidden, so no earlier term's revealed
		// rows carry over.
		assertEquals(1, list.getCount());
		assertEquals("操作系统", text(row(list, 0), R.id.grade_tv_subject));
		assertEquals(HIDDEN, grade(list, 0));
	}

	// ---- helpers

	/** Binds the school account as a user does (个人中心 → 登录 → 教务处账号), then opens 查成绩. */
	private static Activity gradeScreen() {
		Activity grid = AppRun.launch(null);
		// Tile 7 opens the login screen.
		Activity login = tap(grid, 7);
		((EditText) login.findViewById(R.id.email)).setText("zhangsan@example.com");
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		press(login.findViewById(R.id.login_bt));
		// The screen shown after login has the button that opens the school-account binding.
		AppRun.next().findViewById(R.id.jwc_bt).performClick();
		Activity binding = AppRun.next();
		((EditText) binding.findViewById(R.id.jwc_name)).setText("202401010101");
		((EditText) binding.findViewById(R.id.jwc_password)).setText("jwc123456");
		press(binding.findViewById(R.id.save_bt));
		// A null code means the code the server issued for this session.
		answerCode(binding, null);
		// The binding screen closes once the server has accepted the account.
		AppRun.waitFor(() -> binding.isFinishing());
		return tap(grid, 8);
	}

	private static Activity tap(Activity grid, int tile) {
		GridView gridView = (GridView) grid.findViewById(R.id.GridView);
		gridView.performItemClick(gridView.getChildAt(tile), tile, tile);
		return AppRun.next();
	}

	/** Presses a button that acts on touch. */
	private static void press(View button) {
		// Down and up share one timestamp. AppRun.idle then runs whatever the button posted.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		AppRun.idle();
	}

	/** Waits for the server's picture in the dialog, types the code it shows (or the given text), confirms. */
	private static void answerCode(Activity screen, String typed) {
		answerCode(screen, typed, () -> {});
	}

	/** As answerCode, running beforeConfirming once the picture has come. */
	private static void answerCode(Activity screen, String typed, Runnable beforeConfirming) {
		// The VerifyDialog is held in the screen's private field "dialog".
		VerifyDialog dialog = ReflectionHelpers.getField(screen, "dialog");
		AlertDialog alert = dialog.getDialog();
		ImageView image = (ImageView) alert.findViewById(R.id.verifyImage);
		// The test treats a 100-pixel-wide bitmap as the server's picture having arrived.
		AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 100);
		((EditText) alert.findViewById(R.id.verify))
				.setText(typed != null ? typed : StandInServer.issuedCode(dialog.getJsessionid()));
		// Runs after the code is typed and before confirming, so a test can change state between
		// the picture and the query.
		beforeConfirming.run();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Presses 查询 and answers the code (null: the one shown). */
	private static void search(Activity query, String typed) {
		press(query.findViewById(R.id.search_bt));
		answerCode(query, typed);
	}

	/** Queries the chosen term and returns the results list, checking the title when given. */
	private static ListView results(Activity query, String title) {
		search(query, null);
		Activity results = AppRun.next();
		if (title != null) {
			assertEquals(title, ((TextView) results.findViewById(R.id.titleBar)).getText().toString());
		}
		ListView list = (ListView) results.findViewById(R.id.grade_result_list);
		// An empty results list fails here, before any row is read.
		assertNotEquals(0, list.getCount());
		return list;
	}

	/** The list of the results screen as GradeActivity opens it with the server's rows. */
	private static ListView open(String term, boolean thisTerm, String... rows) {
		// Builds the same extras the results screen reads: the raw rows, the term code, and
		// whether it is the current term. setup() runs the screen through to resumed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GradeResultActivity.class)
				.putStringArrayListExtra("grade_result", new ArrayList<String>(Arrays.asList(rows)))
				.putExtra("xnxqh", term).putExtra("isThisTerm", thisTerm);
		return (ListView) Robolectric.buildActivity(GradeResultActivity.class, intent).setup().get()
				.findViewById(R.id.grade_result_list);
	}

	private static View row(ListView list, int i) {
		// A null convertView builds a fresh row for any position.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String grade(ListView list, int i) {
		return text(row(list, i), R.id.grade_tv_grade);
	}

	private static int colour(View row) {
		return ((TextView) row.findViewById(R.id.grade_tv_grade)).getCurrentTextColor();
	}

	/** The colour of a shown grade's band. */
	private static int band(String grade) {
		// Non-numeric grades score 0, so only their word can select a band. For example, "89"
		// misses 优秀 and 90, then meets 80 and is coloured green. "不及格" matches no word, scores 0,
		// and falls to red.
		int score = grade.matches("[0-9]+") ? Integer.parseInt(grade) : 0;
		int res = grade.equals("优秀") || score >= 90 ? R.color.grade_skyBlue
				: grade.equals("良好") || score >= 80 ? R.color.grade_green
				: grade.equals("中等") || score >= 70 ? R.color.grade_yellowGreen
				: grade.equals("及格") || score >= 60 ? R.color.grade_goldenYellow : R.color.grade_red;
		// The resource is resolved to a colour int so it can be compared with getCurrentTextColor.
		return RuntimeEnvironment.getApplication().getResources().getColor(res);
	}
}
