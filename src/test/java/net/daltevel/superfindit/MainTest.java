/*
 * Drives the puzzle activity under Robolectric with native graphics, using real touch events sent
 * to the activity and a main looper whose clock is advanced by hand so timed work runs. Helpers
 * turn a level number into its button on the flipper pages and a point of the 400x300 picture into
 * a screen point. Other helpers read private fields of main by reflection to check djsNum, the
 * difference areas and the sound pool. Every test starts from the fresh activity built by start(),
 * and the level list counts as showing while the flipper is shown.
 */
package net.daltevel.superfindit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTest {
	private main activity;
	private ViewFlipper flipper, vfl2;

	/**
	 * Runs before every test, and a test may call it again to rebuild the activity after changing
	 * saved preferences.
	 */
	@Before
	public void start() {
		activity = Robolectric.buildActivity(main.class).setup().get();
		flipper = activity.findViewById(R.id.flipper);
		vfl2 = activity.findViewById(R.id.vfl2);
	}

	/**
	 * idleFor moves the looper clock forward and runs delayed messages that fall due, so idle(61)
	 * lets a 60-second countdown run out; idle(0) runs only work that is already due.
	 */
	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A finger down at (fromX, y), moved to (toX, y) and lifted: a tap where both are the same. */
	private void swipe(float fromX, float toX, float y) {
		// All three events share one down time so they form a single gesture; the idle afterwards
		// runs anything the gesture posted.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView levelButton(int level) {
		// Pages hold three rows of three buttons: level 13 gives page 13/9=1, row 13%9/3=1, column
		// 13%3=1.
		ViewGroup page = (ViewGroup) flipper.getChildAt(level / 9);
		return (ImageView) ((ViewGroup) page.getChildAt(level % 9 / 3)).getChildAt(level % 3);
	}

	private void openLevel(int level) {
		Rect r = new Rect();
		// Window coordinates from the visible rect are the coordinates dispatchTouchEvent expects.
		levelButton(level).getGlobalVisibleRect(r);
		swipe(r.centerX(), r.centerX(), r.centerY());
	}

	/** Touches a picture view at a point of the 400x300 picture. */
	private void touchPicture(int id, int x, int y) {
		Rect r = new Rect();
		activity.findViewById(id).getGlobalVisibleRect(r);
		// The +0.5 aims at the centre of the picture pixel: in an 800-wide view, x=399 maps to
		// left+399.5*800/400 = left+799.
		float px = r.left + (x + 0.5f) * r.width() / 400;
		swipe(px, px, r.top + (y + 0.5f) * r.height() / 300);
	}

	private int pixel(int id, int x, int y) {
		// Reads the drawable's bitmap, so x and y are bitmap pixels, not screen points.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getPixel(x, y);
	}

	private int resourceColor(int res) {
		Bitmap b = BitmapFactory.decodeResource(activity.getResources(), res);
		// The bitmap's centre pixel serves as the reference colour of that picture.
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static int image(View view) {
		// The shadow records which resource id the drawable was built from, so results compare
		// directly with R.drawable ids.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		// getDeclaredField sees only fields declared on main itself; a wrong type shows up as a
		// ClassCastException where the caller assigns the result.
		Field f = main.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(activity);
	}

	private boolean soundPlayed(int res) throws Exception {
		return shadowOf((android.media.SoundPool) field("snd")).wasResourcePlayed(res);
	}

	private String puzzleTitle() {
		return ((TextView) activity.findViewById(R.id.findittitle)).getText().toString();
	}

	private boolean onLevelList() {
		// isShown is true only when the flipper and all its ancestors are visible.
		return flipper.isShown();
	}

	private AlertDialog dialog() {
		// Null when no alert dialog has been shown in this test.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startShowsLevelListWithSavedProgress() {
		String title = ((TextView) activity.findViewById(R.id.title)).getText().toString();
		assertEquals("星河工作室出品 版本:1.0", title);
		assertEquals(3, flipper.getChildCount());
		assertEquals(R.drawable.d01, image(levelButton(0)));
		for (int level = 1; level < 27; level++)
			assertEquals(R.drawable.suo, image(levelButton(level)));

		// commit writes synchronously, so the rebuilt activity sees levels 0 to 2 unlocked.
		activity.getSharedPreferences(main.class.getName(), 0).edit().putInt("passed", 2).commit();
		start();
		assertEquals(R.drawable.d03, image(levelButton(2)));
		assertEquals(R.drawable.suo, image(levelButton(3)));
	}

	@Test
	public void flingMovesBothFlippersOnePageWithinBounds() {
		// A right swipe on the first page stays on page 0, and the third left swipe stays on the
		// last page, 2.
		swipe(50, 250, 200);
		assertEquals(0, flipper.getDisplayedChild());
		int[] pages = { 1, 2, 2 };
		for (int page : pages) {
			swipe(250, 50, 200);
			assertEquals(page, flipper.getDisplayedChild());
			assertEquals(page, vfl2.getDisplayedChild());
		}
		swipe(50, 250, 200);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(1, vfl2.getDisplayedChild());
	}

	@Test
	public void tapOnUnlockedLevelOpensPuzzle() throws Exception {
		openLevel(0);
		assertFalse(onLevelList());
		assertEquals("Level 1-1", puzzleTitle());
		assertTrue(soundPlayed(R.raw.good));
		assertEquals(R.drawable.mzd, image(activity.findViewById(R.id.findind1)));
		// Three areas are chosen. Each area's centre shows the first picture in img01 and the
		// second in img02, while the corner outside them shows the first picture in both.
		List<Rect> used = field("usedRects");
		assertEquals(3, used.size());
		int a = resourceColor(R.drawable.c0101a), b = resourceColor(R.drawable.c0101b);
		for (Rect r : used) {
			assertEquals(a, pixel(R.id.img01, r.centerX(), r.centerY()));
			assertEquals(b, pixel(R.id.img02, r.centerX(), r.centerY()));
		}
		assertEquals(a, pixel(R.id.img02, 399, 299));
	}

	@Test
	public void tapOnLockedLevelDoesNothing() throws Exception {
		// On fresh preferences only level 0 is open.
		openLevel(1);
		assertTrue(onLevelList());
		assertFalse(soundPlayed(R.raw.good));
	}

	@Test
	public void findingAllThreeMarksThemAndMovesOn() throws Exception {
		openLevel(0);
		List<Rect> used = field("usedRects");
		int[] indicators = { R.id.findind1, R.id.findind2, R.id.findind3 };
		for (int i = 0; i < 3; i++) {
			Rect r = used.get(i);
			// The first find goes through img01 and the rest through img02, so both pictures
			// accept finds.
			touchPicture(i == 0 ? R.id.img01 : R.id.img02, r.centerX(), r.centerY());
			assertEquals(R.drawable.zd, image(activity.findViewById(indicators[i])));
			assertEquals(Color.RED, pixel(R.id.img01, r.left, r.centerY()));
			assertEquals(Color.RED, pixel(R.id.img02, r.left, r.centerY()));
		}
		assertEquals("Level 1-1", puzzleTitle());
		// The next pair loads only after a one-second delay.
		idle(1);
		assertEquals("Level 1-2", puzzleTitle());
		assertEquals(R.drawable.mzd, image(activity.findViewById(R.id.findind1)));
	}

	@Test
	public void missCostsSixSecondsNeverBelowOne() throws Exception {
		openLevel(0);
		touchPicture(R.id.img01, 399, 299);
		assertTrue(soundPlayed(R.raw.bad));
		// A miss takes 60 to 54. After 51 more seconds djsNum is 3, and 3-6 would be -3 but stays
		// at 1. The time-out dialog appears one tick later.
		assertEquals(54, (int) field("djsNum"));
		idle(51);
		touchPicture(R.id.img01, 399, 299);
		assertEquals(1, (int) field("djsNum"));
		assertNull(dialog());
		idle(1);
		assertTrue(dialog().isShowing());
	}

	@Test
	public void countdownDrawsPieAndTimeOutRestartsLevel() throws Exception {
		openLevel(0);
		activity.findViewById(R.id.btnnext).performClick();
		idle(1);
		// After one second the point near the top of djsimg is red. At 30 seconds it is not red,
		// while the point near the bottom still is.
		assertEquals(Color.RED, pixel(R.id.djsimg, 35, 5));
		idle(29);
		assertEquals(30, (int) field("djsNum"));
		assertNotEquals(Color.RED, pixel(R.id.djsimg, 35, 5));
		assertEquals(Color.RED, pixel(R.id.djsimg, 35, 65));
		idle(31);
		assertEquals("午时三刻已到", shadowOf(dialog()).getMessage());
		// Once time is out, a touch plays no miss sound.
		touchPicture(R.id.img01, 399, 299);
		assertFalse(soundPlayed(R.raw.bad));
		// The positive button goes back to the level's first pair, 1-1 rather than 1-2, with
		// djsNum reset to 60.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("Level 1-1", puzzleTitle());
		assertEquals(60, (int) field("djsNum"));
	}

	@Test
	public void cancellingTimeOutReturnsToList() {
		openLevel(0);
		idle(61);
		dialog().cancel();
		idle(0);
		assertTrue(onLevelList());
	}

	@Test
	public void nextButtonMovesOnAndUnlocksNextLevel() {
		openLevel(0);
		View next = activity.findViewById(R.id.btnnext);
		// Two pairs make a level, so the second click opens level 2, unlocks button 1 and saves
		// passed=1.
		next.performClick();
		assertEquals("Level 1-2", puzzleTitle());
		next.performClick();
		assertEquals("Level 2-1", puzzleTitle());
		assertEquals("第 2关已解锁", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.d02, image(levelButton(1)));
		assertEquals(1, activity.getSharedPreferences(main.class.getName(), 0).getInt("passed", 0));
	}

	@Test
	public void lastPairShowsCompletionDialog() throws Exception {
		openLevel(0);
		// 53 clicks from pair 1 reach pair 54, the second pair of level 27.
		for (int pair = 1; pair < 54; pair++)
			activity.findViewById(R.id.btnnext).performClick();
		assertEquals("Level 27-2", puzzleTitle());
		activity.findViewById(R.id.btnnext).performClick();
		assertEquals(26, activity.getSharedPreferences(main.class.getName(), 0).getInt("passed", 0));
		assertEquals("恭喜全部过关！", shadowOf(dialog()).getMessage());
		assertFalse(shadowOf(dialog()).isCancelable());
		int count = field("djsNum");
		// While the completion dialog is up, djsNum stays the same over five seconds.
		idle(5);
		assertEquals(count, (int) field("djsNum"));
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(0);
		assertTrue(onLevelList());
	}

	@Test
	public void testButtonShowsEveryArea() throws Exception {
		openLevel(0);
		activity.findViewById(R.id.btntest).performClick();
		List<Rect> all = field("tagRects");
		assertTrue(all.size() > 3);
		for (Rect r : all) {
			assertEquals(Color.RED, pixel(R.id.img01, r.left, r.centerY()));
			assertEquals(Color.RED, pixel(R.id.img02, r.left, r.centerY()));
		}
		// The corner of img02 keeps the second picture here, unlike right after opening, when it
		// showed the first.
		assertEquals(resourceColor(R.drawable.c0101b), pixel(R.id.img02, 399, 299));
	}

	@Test
	public void backOnPuzzleReturnsToListAndStopsCountdown() throws Exception {
		openLevel(0);
		activity.onBackPressed();
		assertTrue(onLevelList());
		// After back, sixty-one seconds pass with djsNum still at 60 and no dialog shown.
		idle(61);
		assertEquals(60, (int) field("djsNum"));
		assertNull(dialog());
	}
}
