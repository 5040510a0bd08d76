/*
 * A spot-the-difference game run from one Activity, where a ViewFlipper switches between a paged
 * level-select screen and a play screen. Tapping an unlocked level button sets img01res to that
 * level's first picture and calls startFind. startFind loads a rectangle list from a raw resource,
 * keeps three of the rectangles, starts a 60-second countdown and draws the picture pair. Touches
 * on either picture are scaled into 400x300 picture space and tested against those three
 * rectangles. When all three are found, showNextGraph moves to the next pair, and finishing a
 * level unlocks the next one in SharedPreferences under "passed".
 */
package net.daltevel.superfindit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class main extends Activity implements OnTouchListener, OnGestureListener {
	private GestureDetector gestureDetector;
	/**
	 * Together with RowNumInOnePage this gives 3x3 = 9 buttons per page, so the 27 level buttons
	 * fill three pages.
	 */
	protected static final int RowBtnNum = 3;
	protected static final int RowNumInOnePage = 3;
	protected static final String PREFS_NAME = main.class.getName();
	private ViewFlipper vfl, vfl2;
	/**
	 * Resource ids are reached by adding offsets to these bases, so the raw lists and drawables
	 * must have consecutive ids in game order.
	 */
	protected static final int CntBaseRes = R.raw.c0101, TotalPics = 54, PicsInGroup = 2;
	/**
	 * Each pair uses two drawable ids (plain picture, then changed picture), and each level has
	 * two pairs, so level n starts at BaseImgRes + 4n.
	 */
	protected static final int BaseBtnRes = R.drawable.d01, BaseImgRes = R.drawable.c0101a;
	private ArrayList<ImageView> btns = new ArrayList<ImageView>();
	/**
	 * Highest unlocked level index, read in onCreate and raised only in showNextGraph.
	 */
	protected int passed;
	private FrameLayout findit;
	private LinearLayout progressLayout, mainLayout;
	private ViewFlipper vf;
	/**
	 * Gates onTouch. It is set only after startFind has drawn the pair, and cleared on timeout or
	 * once all three differences are found.
	 */
	private boolean clickable = false;

	private TextView findittitle;
	private ImageView img01, img02;
	private ImageView findind1, findind2, findind3;
	/**
	 * tagRects holds every rectangle from the current raw list, and usedRects holds the three
	 * picked for play. Index i of usedRects belongs to indicator findind(i+1).
	 */
	private ArrayList<Rect> tagRects = new ArrayList<Rect>(), usedRects = new ArrayList<Rect>();
	private SoundPool snd;
	private int sndgood, sndbad;
	/**
	 * Seconds left in the current round.
	 */
	private int djsNum;
	private ImageView djsimg;
	private Handler djsHandler;
	private Runnable djsRunnable;
	/**
	 * img01res is the drawable id of the current pair's plain picture. findidx is 1 or 2 and says
	 * which pair of the level is showing.
	 */
	private int img01res, findidx;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns an empty string if the lookup throws or the version name is null or empty.
	 */
	static public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before prepareBtnLayout so that buttons above the passed level get the locked
		// icon.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		passed = settings.getInt("passed", 0);

		LayoutInflater factory = LayoutInflater.from(this);
		mainLayout = (LinearLayout) factory.inflate(R.layout.main, null);
		findit = (FrameLayout) factory.inflate(R.layout.findit, null);

		progressLayout = findit.findViewById(R.id.progresslayout);
		findit.removeView(progressLayout);
		// Only onTouchEvent feeds this detector, so flings and taps that the picture views do not
		// consume reach onFling and onSingleTapUp.
		gestureDetector = new GestureDetector(this);
		vfl = mainLayout.findViewById(R.id.flipper);
		vfl2 = mainLayout.findViewById(R.id.vfl2);
		TextView title = mainLayout.findViewById(R.id.title);
		title.setText(String.format("星河工作室出品 版本:%s", getAppVersionName(this)));

		djsimg = findit.findViewById(R.id.djsimg);

		Button btnNext = findit.findViewById(R.id.btnnext);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextGraph();
			}
		});

		// Draws both full pictures and outlines every rectangle in tagRects, not just the three in
		// play.
		Button btnTest = findit.findViewById(R.id.btntest);
		btnTest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap01 = Bitmap.createBitmap(400, 300, Config.ARGB_8888);
				Canvas canvas01 = new Canvas(bitmap01);
				Bitmap bitmap02 = Bitmap.createBitmap(400, 300, Config.ARGB_8888);
				Canvas canvas02 = new Canvas(bitmap02);

				Bitmap tmpbitmap = decodeResource(getResources(), img01res);
				Bitmap tmpbitmap2 = decodeResource(getResources(), img01res + 1);
				canvas01.drawBitmap(tmpbitmap, new Rect(0, 0, 400, 300), new Rect(0, 0, 400, 300), new Paint());
				canvas02.drawBitmap(tmpbitmap2, new Rect(0, 0, 400, 300), new Rect(0, 0, 400, 300), new Paint());

				tmpbitmap = decodeResource(getResources(), img01res + 1);
				Paint p = new Paint();
				p.setFilterBitmap(true);
				for (int i = 0; i < usedRects.size(); i++) {
					canvas02.drawBitmap(tmpbitmap, usedRects.get(i), usedRects.get(i), p);
				}
				p.setStyle(Style.STROKE);
				p.setColor(Color.RED);
				p.setStrokeWidth(3);
				for (int i = 0; i < tagRects.size(); i++) {
					canvas01.drawRect(tagRects.get(i), p);
					canvas02.drawRect(tagRects.get(i), p);
				}
				img01.setImageBitmap(bitmap01);
				img02.setImageBitmap(bitmap02);
				img01.invalidate();
				img02.invalidate();
			}
		});

		// Child 0 is the level screen and child 1 the play screen; showNext and showPrevious move
		// between them.
		vf = new ViewFlipper(this);
		setContentView(vf);
		vf.addView(mainLayout);
		vf.addView(findit);

		snd = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
		sndgood = snd.load(this, R.raw.good, 0);
		sndbad = snd.load(this, R.raw.bad, 0);
		findittitle = findit.findViewById(R.id.findittitle);
		findind1 = findit.findViewById(R.id.findind1);
		findind2 = findit.findViewById(R.id.findind2);
		findind3 = findit.findViewById(R.id.findind3);
		img01 = findit.findViewById(R.id.img01);
		img02 = findit.findViewById(R.id.img02);
		img01.setOnTouchListener(this);
		img02.setOnTouchListener(this);

		djsHandler = new Handler();
		// Countdown tick that reposts itself every second. At zero it stops accepting touches and
		// offers a restart instead of reposting.
		djsRunnable = new Runnable() {
			@Override
			public void run() {
				djsNum--;
				updateDJSImg();
				if (djsNum <= 0) {
					clickable = false;
					final AlertDialog.Builder builder = new AlertDialog.Builder(main.this);
					builder.setIcon(R.drawable.icon);
					builder.setTitle("呵呵");
					builder.setMessage("午时三刻已到");
					builder.setPositiveButton("重新开始", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Rewinds to the level's first pair. For example, img01res =
							// BaseImgRes+6 gives 6/2/2 = 1, so img01res becomes BaseImgRes+4 and
							// findidx becomes 1.
							int groupidx = (img01res - BaseImgRes) / PicsInGroup / PicsInGroup;
							img01res = BaseImgRes + groupidx * PicsInGroup * PicsInGroup;
							findidx = 1;
							startFind();
						}
					});
					builder.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							// The timer is already stopped here because the tick did not repost.
							vf.showPrevious();
						}
					});
					builder.show();
				} else {
					djsHandler.postDelayed(djsRunnable, 1000);
				}
			}
		};

		prepareBtnLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		return gestureDetector.onTouchEvent(me);
	}

	/**
	 * Builds the pages of level buttons in vfl, with three rows of three per page. Levels are
	 * added in increasing order, so the index in btns equals the level index, which onSingleTapUp
	 * and showNextGraph rely on.
	 */
	private void prepareBtnLayout() {
		int btnNums = 27;
		for (int curStart = 0; curStart < btnNums; curStart += (RowBtnNum * RowNumInOnePage)) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout rowLayout = null;
			for (int i = 0; i < RowNumInOnePage; i++) {
				for (int j = 0; j < RowBtnNum; j++) {
					// For example, curStart=9, i=1, j=2 gives level 14.
					int levelidx = i * RowNumInOnePage + curStart + j;
					if (levelidx >= btnNums)
						break;
					// True only for j == 0, so each inner loop starts a new row.
					if (j % RowBtnNum == 0) {
						rowLayout = new LinearLayout(this);
					}
					ImageView btn = new ImageView(this);
					btn.setTag(levelidx);
					btns.add(btn);
					if (levelidx <= passed) {
						btn.setImageResource(BaseBtnRes + levelidx);
					} else {
						btn.setImageResource(R.drawable.suo);
					}
					LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
					rlp.weight = 1;
					rowLayout.addView(btn, rlp);
					LinearLayout.LayoutParams rlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					rlp2.weight = 1;
					// Adds each row once, on its first button.
					if (layout.indexOfChild(rowLayout) < 0) {
						layout.addView(rowLayout, rlp2);
					}
				}
			}
			vfl.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Sets inTargetDensity to the resource's own density so the bitmap decodes at its stored pixel
	 * size, which the fixed 400x300 source rectangles assume.
	 */
	private Bitmap decodeResource(Resources resources, int id) {
		TypedValue value = new TypedValue();
		resources.openRawResource(id, value);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, id, opts);
	}

	/**
	 * Draws the countdown dial as a red pie slice of djsNum*6 degrees, so 60 s is a full circle
	 * and 30 s is 180 degrees, with the seconds as two digits.
	 */
	private void updateDJSImg() {
		Bitmap tmpb = Bitmap.createBitmap(70, 70, Config.ARGB_8888);
		Paint p = new Paint();
		p.setStyle(Style.FILL);
		p.setColor(Color.RED);
		p.setStrokeWidth(3);
		Canvas c = new Canvas(tmpb);
		float du = djsNum * 6;
		c.drawArc(new RectF(0, 0, 70, 70), 0, du, true, p);
		Paint p1 = new Paint();
		p1.setTextSize(30);
		c.drawText(String.format("%02d", djsNum), 19, 47, p1);
		djsimg.setImageBitmap(tmpb);
		djsimg.invalidate();
	}

	/**
	 * Reads the stream byte by byte to the end and decodes it as GBK.
	 */
	private String convertStreamToStringRaw(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = is.read();
		while (i != -1) {
			baos.write(i);
			i = is.read();
		}
		return baos.toString("GBK");
	}

	/**
	 * Returns a value in [min, max] inclusive. The 2 ms sleep makes back-to-back calls seed from
	 * different millisecond values.
	 */
	public static int getRandomInt(int min, int max) {
		try {
			Thread.sleep(2);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		Random randomizer = new Random(System.currentTimeMillis());
		return min + randomizer.nextInt(max - min + 1);
	}

	/**
	 * Ring-stream volume as a 0..1 fraction, for example 5 of 7 gives about 0.71. It returns 1
	 * when the maximum is 0.
	 */
	private float getVolume() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		return max > 0 ? (float) volume / max : 1.f;
	}

	/**
	 * Starts or restarts a round for the current img01res. It resets the timer and the three
	 * indicators, builds usedRects, redraws, and only then enables touches.
	 */
	private void startFind() {
		djsNum = 60;
		// The level number is (img01res - BaseImgRes)/4 + 1; for example, BaseImgRes+8 shows
		// "Level 3-1".
		findittitle.setText(String.format("Level %d-%d", (img01res - BaseImgRes) / PicsInGroup / PicsInGroup + 1, findidx));
		// Removes any pending tick first so only one countdown chain runs.
		djsHandler.removeCallbacks(djsRunnable);
		djsHandler.postDelayed(djsRunnable, 1000);
		findind1.setImageResource(R.drawable.mzd);
		// Tag 0 means not yet found; onTouch and redrawImg0102 read these tags as Integers.
		findind1.setTag(0);

		findind2.setImageResource(R.drawable.mzd);
		findind2.setTag(0);

		findind3.setImageResource(R.drawable.mzd);
		findind3.setTag(0);

		// one raw rectangle list per picture pair
		InputStream is = getResources().openRawResource(CntBaseRes + (img01res - BaseImgRes) / PicsInGroup);
		if (is != null) {
			try {
				String myText = convertStreamToStringRaw(is);
				String[] tags = myText.trim().split("\n");
				tagRects.clear();
				usedRects.clear();
				for (int i = 0; i < tags.length; i++) {
					if (tags[i].length() > 0) {
						// Each line holds x, y, width and height separated by single spaces. For
						// example, "10 20 30 40" becomes Rect(10, 20, 40, 60). Lines without
						// exactly four fields are skipped.
						String[] numbers = tags[i].trim().split(" ");
						if (numbers.length == 4) {
							tagRects.add(new Rect(Integer.parseInt(numbers[0].trim()), Integer.parseInt(numbers[1].trim()), Integer.parseInt(numbers[2].trim())
									+ Integer.parseInt(numbers[0].trim()), Integer.parseInt(numbers[3].trim()) + Integer.parseInt(numbers[1].trim())));
							usedRects.add(tagRects.get(tagRects.size() - 1));
						}
					}
				}
				// Removes random entries until three remain; with five rectangles, two are
				// removed.
				int needRemove = usedRects.size() - 3;
				for (int i = 0; i < needRemove; i++) {
					usedRects.remove(getRandomInt(0, tagRects.size()) % usedRects.size());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		redrawImg0102();
		clickable = true;
	}

	/**
	 * Draws the plain picture on both sides, then copies only the usedRects areas from the changed
	 * picture onto the right side, so the differences lie just inside those rectangles. Found
	 * rectangles get a red 3 px outline on both sides.
	 */
	private void redrawImg0102() {
		Bitmap bitmap01 = Bitmap.createBitmap(400, 300, Config.ARGB_8888);
		Canvas canvas01 = new Canvas(bitmap01);
		Bitmap bitmap02 = Bitmap.createBitmap(400, 300, Config.ARGB_8888);
		Canvas canvas02 = new Canvas(bitmap02);

		Bitmap tmpbitmap = decodeResource(getResources(), img01res);
		canvas01.drawBitmap(tmpbitmap, new Rect(0, 0, 400, 300), new Rect(0, 0, 400, 300), new Paint());
		canvas02.drawBitmap(tmpbitmap, new Rect(0, 0, 400, 300), new Rect(0, 0, 400, 300), new Paint());
		tmpbitmap = decodeResource(getResources(), img01res + 1);
		Paint p = new Paint();
		p.setFilterBitmap(true);
		for (int i = 0; i < usedRects.size(); i++) {
			canvas02.drawBitmap(tmpbitmap, usedRects.get(i), usedRects.get(i), p);
		}
		p.setStyle(Style.STROKE);
		p.setColor(Color.RED);
		p.setStrokeWidth(3);
		if ((Integer) findind1.getTag() == 1) {
			canvas01.drawRect(usedRects.get(0), p);
			canvas02.drawRect(usedRects.get(0), p);
		}
		if ((Integer) findind2.getTag() == 1) {
			canvas01.drawRect(usedRects.get(1), p);
			canvas02.drawRect(usedRects.get(1), p);
		}
		if ((Integer) findind3.getTag() == 1) {
			canvas01.drawRect(usedRects.get(2), p);
			canvas02.drawRect(usedRects.get(2), p);
		}
		img01.setImageBitmap(bitmap01);
		img02.setImageBitmap(bitmap02);
	}

	/**
	 * Maps the touch into 400x300 picture space; for an 800x600 view, a touch at (200,150) becomes
	 * (100,75). One point can hit several overlapping rectangles. Returning false leaves the event
	 * unconsumed by this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (clickable) {
			float x = e.getX(), y = e.getY();
			float xo = 400 * x / v.getWidth();
			float yo = 300 * y / v.getHeight();
			boolean goodPoint = false;
			if (usedRects.get(0).contains((int) xo, (int) yo)) {
				if ((Integer) findind1.getTag() != 1) {
					findind1.setImageResource(R.drawable.zd);
					findind1.setTag(1);
					redrawImg0102();
					img01.invalidate(usedRects.get(0));
					img02.invalidate(usedRects.get(0));
				}
				goodPoint = true;
			}
			if (usedRects.get(1).contains((int) xo, (int) yo)) {
				if ((Integer) findind2.getTag() != 1) {
					findind2.setImageResource(R.drawable.zd);
					findind2.setTag(1);
					redrawImg0102();
				}
				goodPoint = true;
			}
			if (usedRects.get(2).contains((int) xo, (int) yo)) {
				if ((Integer) findind3.getTag() != 1) {
					findind3.setImageResource(R.drawable.zd);
					findind3.setTag(1);
					redrawImg0102();
				}
				goodPoint = true;
			}
			// A hit plays the good sound. A miss plays the bad sound and costs 6 seconds, but the
			// count stays at least 1 so the next tick ends the round; for example, 4 becomes -2,
			// then 1.
			float vol = getVolume();
			if (goodPoint) {
				snd.play(sndgood, vol, vol, 0, 0, 1);

			} else {
				snd.play(sndbad, vol, vol, 0, 0, 1);
				djsNum -= 6;
				if (djsNum < 1)
					djsNum = 1;
			}
			// Once all three are found, touches stop and the next pair loads after one second.
			if ((Integer) findind1.getTag() == 1 && (Integer) findind2.getTag() == 1 && (Integer) findind3.getTag() == 1) {
				clickable = false;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showNextGraph();
					}
				}, 1000);
			}
		}
		return false;
	}

	/**
	 * Moves from pair 1 to pair 2 of a level. After pair 2 it unlocks and saves the next level,
	 * then loads the next pair or shows the final dialog. The next button also calls this
	 * directly.
	 */
	private void showNextGraph() {
		if (findidx < 2) {
			findidx++;
		} else {
			findidx = 1;
			// This is the next level's index. For example, img01res = BaseImgRes+6 gives 8/4 = 2,
			// so button 2 is unlocked and the toast shows 3.
			int curStage = (img01res + 2 - BaseImgRes) / PicsInGroup / PicsInGroup;
			int btnNums = 27;
			if (curStage < btnNums) {
				ImageView v = btns.get(curStage);
				v.setImageResource(BaseBtnRes + curStage);

				if (passed < curStage) {
					passed = curStage;
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("passed", passed);
					editor.commit();
					Toast.makeText(this, String.format("第 %d关已解锁", passed + 1), 1000).show();
				}
			}
		}
		// Pair indexes run from 0 to TotalPics-1, which is 27 levels times 2 pairs, and each step
		// adds 2 ids.
		if ((img01res - BaseImgRes) / PicsInGroup < TotalPics - 1) {
			img01res += 2;
			startFind();
		} else {
			djsHandler.removeCallbacks(djsRunnable);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle("呵呵");
			builder.setMessage("恭喜全部过关！");
			// Not cancelable, so the neutral button is the only way back to the level screen.
			builder.setCancelable(false);
			builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					vf.showPrevious();
				}
			});
			builder.show();
		}
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		// Works only on the level screen. It slides vfl and fades vfl2 in step, and does nothing
		// at the first or last page. Any horizontal fling is reported as handled.
		if (vf.getCurrentView() == mainLayout) {
			if (e1.getX() > e2.getX()) { // right to left
				if (vfl.getCurrentView() != vfl.getChildAt(vfl.getChildCount() - 1)) {
					vfl.setInAnimation(this, R.anim.left_in);
					vfl.setOutAnimation(this, R.anim.left_out);
					vfl.showNext();
					vfl2.setInAnimation(this, R.anim.fade_in);
					vfl2.setOutAnimation(this, R.anim.fade_out);
					vfl2.showNext();
				}
				return true;
			} else if (e1.getX() < e2.getX()) { // left to right
				if (vfl.getCurrentView() != vfl.getChildAt(0)) {
					vfl.setInAnimation(this, R.anim.right_in);
					vfl.setOutAnimation(this, R.anim.right_out);
					vfl.showPrevious();
					vfl2.setInAnimation(this, R.anim.fade_in);
					vfl2.setOutAnimation(this, R.anim.fade_out);
					vfl2.showPrevious();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	/**
	 * Hit-tests only the nine buttons on the current page by comparing the tap with each button's
	 * visible screen rectangle. For example, page 1 with i=4 checks btns index 13.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (vf.getCurrentView() == mainLayout) {
			int pageidx = vfl.indexOfChild(vfl.getCurrentView());
			int pageCount = RowBtnNum * RowNumInOnePage;
			for (int i = 0; i < pageCount; i++) {
				int pagestart = pageidx * pageCount;
				int btnidx = pagestart + i;
				if (btnidx >= btns.size())
					break;
				ImageView v = btns.get(btnidx);
				Rect r = new Rect();
				if (v.getGlobalVisibleRect(r) && r.contains((int) e.getX(), (int) e.getY())) {
					clickImageBtn(v);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Taps on locked levels are ignored. Otherwise level n starts at BaseImgRes + 4n, so level 2
	 * uses BaseImgRes+8.
	 */
	private void clickImageBtn(ImageView view) {
		int btnidx = (Integer) view.getTag();
		if (btnidx <= passed) {
			float vol = getVolume();
			snd.play(sndgood, vol, vol, 0, 0, 1);
			vf.showNext();
			findidx = 1;
			img01res = BaseImgRes + PicsInGroup * PicsInGroup * btnidx;
			startFind();
		}
	}

	/**
	 * Stops the countdown first. From the play screen it returns to the level screen; from the
	 * level screen it finishes the activity and ends the process.
	 */
	@Override
	public void onBackPressed() {
		djsHandler.removeCallbacks(djsRunnable);
		if (vf.getCurrentView() == findit) {
			vf.showPrevious();
		} else {
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}
}
