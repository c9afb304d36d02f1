/*
 * Slot-machine view that reveals a grade. setupResult creates one reel per character of the grade,
 * and pulling the lever starts a timer that advances every reel each 80 ms frame. The reels then
 * stop one after another on the grade's characters. When the last reel stops, the lamp turns green
 * or red according to the pass rule and the listener is told. The shared flags spinning, done and
 * stop gate the lever and the timer, and a pull has no effect until setupResult has been called.
 */
package zscd.lxzx.grade.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import zscd.lxzx.R;

/**
 * 求不挂科：拉下拉杆，转轮转动后停在成绩的数字上（文字成绩显示为文字）
 */
public class HauntegView extends FrameLayout {

	/**
	 * 转轮全部停下后回调
	 */
	public interface CJListener {
		void onComplete();
	}

	/**
	 * Digit backgrounds indexed by value, so NUMS[7] is the image for 7; showDigit relies on
	 * values 0 to 9.
	 */
	private static final int[] NUMS = { R.drawable.n0, R.drawable.n1,
			R.drawable.n2, R.drawable.n3, R.drawable.n4, R.drawable.n5,
			R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9 };
	// 每帧间隔(毫秒)
	private static final int TICK = 80;
	// 第一个转轮停下的帧数，之后每个转轮多转的帧数
	private static final int FIRST_STOP = 15;
	/**
	 * Reel i stops on frame 15 + 8 × i. For a two-character grade, reel 0 stops on frame 15 and
	 * reel 1 on frame 23, about 1.84 s after the pull.
	 */
	private static final int NEXT_STOP = 8;

	private TextView tvSubject, tvText;
	private ImageView ivLagan, ivResult;
	private LinearLayout reelLayout;
	/**
	 * Empty until setupResult sizes them to the grade; tick loops over them, so with no reels a
	 * frame changes nothing.
	 */
	private TextView[] reels = new TextView[0];
	private int[] current = new int[0];

	private String grade;
	// 数字成绩为true，文字成绩为false
	private boolean isNumber;
	/**
	 * Frames counted since the current pull; pull resets it to 0.
	 */
	private int ticks;
	private boolean spinning = false;
	/**
	 * Set after the first complete spin and never cleared in this class, so each view reveals its
	 * grade once.
	 */
	private boolean done = false;
	private boolean stop = false;

	private CJListener listener;
	private Random random = new Random();
	private Handler handler = new Handler();
	/**
	 * One Runnable instance is posted every frame, so onStop can remove it with removeCallbacks.
	 */
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public HauntegView(Context context) {
		this(context, null);
	}

	public HauntegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.haunteg_layout, this, true);
		tvSubject = (TextView) findViewById(R.id.tv_subject);
		tvText = (TextView) findViewById(R.id.tv_text);
		ivLagan = (ImageView) findViewById(R.id.iv_lagan);
		ivResult = (ImageView) findViewById(R.id.iv_result);

		// 转轮放在机身iv_mBg上面
		RelativeLayout rlBg = (RelativeLayout) findViewById(R.id.rl_bg);
		View mBg = findViewById(R.id.iv_mBg);
		reelLayout = new LinearLayout(context);
		reelLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
		lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.iv_mBg);
		lp.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_mBg);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.iv_mBg);
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_mBg);
		// Inserting right after iv_mBg puts the reels above the machine image in drawing order.
		// The zero size is overridden by the four align rules, which stretch the reel row to the
		// image's bounds.
		rlBg.addView(reelLayout, rlBg.indexOfChild(mBg) + 1, lp);

		setLamp(R.color.grade_skyBlue);
		ivLagan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pull();
			}
		});
		// 点一下或按住往下拉都算拉杆，松手时开始转动
		ivLagan.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					ivLagan.setImageResource(R.drawable.lagan_down);
				} else if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					// performClick on release reaches the click listener and so pull(). Because
					// pull sets spinning first, the lever image below is reset only when no spin
					// started.
					if (action == MotionEvent.ACTION_UP) {
						v.performClick();
					}
					if (!spinning) {
						ivLagan.setImageResource(R.drawable.selector_lagan);
					}
				}
				// Consuming every event keeps DOWN, UP and CANCEL coming to this listener.
				return true;
			}
		});
	}

	/**
	 * 设置科目和成绩，按成绩的字数准备转轮
	 */
	public void setupResult(String subject, String grade) {
		this.grade = grade;
		tvSubject.setText(subject);
		// grade must not be null. Only ASCII digits count as numeric: "85" is numeric, while "良好"
		// or "85.5" is shown as text.
		isNumber = this.grade.matches("[0-9]+");

		reelLayout.removeAllViews();
		int n = this.grade.length();
		reels = new TextView[n];
		current = new int[n];
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < n; i++) {
			TextView reel = new TextView(getContext());
			reel.setGravity(Gravity.CENTER);
			reel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
			reel.setTypeface(Typeface.DEFAULT_BOLD);
			LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
					(int) (52 * density), (int) (76 * density));
			rp.setMargins((int) (3 * density), 0, (int) (3 * density), 0);
			reelLayout.addView(reel, rp);
			reels[i] = reel;
			// Each reel starts at a random digit, so the reels do not spin in step.
			current[i] = random.nextInt(10);
			showDigit(i, current[i]);
		}
	}

	public void setListener(CJListener listener) {
		this.listener = listener;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	/**
	 * 停止转动
	 */
	public void onStop() {
		// Removing the pending frame stops the timer; done is left unchanged.
		handler.removeCallbacks(ticker);
		spinning = false;
	}

	// 拉下拉杆，开始转动
	private void pull() {
		// A pull is ignored while a spin is running, after the reveal, or before setupResult.
		if (spinning || done || grade == null) {
			return;
		}
		spinning = true;
		stop = false;
		ticks = 0;
		ivLagan.setImageResource(R.drawable.lagan_down);
		setLamp(R.color.grade_goldenYellow);
		tvText.setText("转动中，求不挂科……");
		handler.postDelayed(ticker, TICK);
	}

	// 每一帧：没到停下帧数的转轮换下一个数字，到了的停在成绩上
	private void tick() {
		// When stop is set, this frame returns without posting another, so the reels halt where
		// they are.
		if (stop) {
			return;
		}
		ticks++;
		boolean allStopped = true;
		for (int i = 0; i < reels.length; i++) {
			int stopAt = FIRST_STOP + i * NEXT_STOP;
			if (ticks < stopAt) {
				// Reels still spinning step to the next digit, wrapping from 9 to 0.
				current[i] = (current[i] + 1) % 10;
				showDigit(i, current[i]);
				allStopped = false;
			} else if (ticks == stopAt) {
				// On exactly its stop frame, a reel shows its final character once; later frames
				// leave it alone, and it no longer keeps the loop running.
				showFinal(i);
			}
		}
		// With an empty grade there are no reels, so the first frame completes at once, and isPass
		// returns false.
		if (allStopped) {
			complete();
		} else {
			handler.postDelayed(ticker, TICK);
		}
	}

	private void showDigit(int i, int digit) {
		reels[i].setBackgroundResource(NUMS[digit]);
		reels[i].setTextColor(Color.WHITE);
		reels[i].setText(String.valueOf(digit));
	}

	// 转轮停下：数字成绩停在对应数字，文字成绩显示该位置的字
	private void showFinal(int i) {
		if (isNumber) {
			// isNumber means every character is 0 to 9, so '8' maps to NUMS[8].
			showDigit(i, grade.charAt(i) - '0');
		} else {
			reels[i].setBackgroundColor(Color.WHITE);
			reels[i].setTextColor(Color.BLACK);
			reels[i].setText(String.valueOf(grade.charAt(i)));
		}
	}

	private void complete() {
		spinning = false;
		done = true;
		ivLagan.setImageResource(R.drawable.selector_lagan);
		if (isPass()) {
			setLamp(R.color.grade_green);
			tvText.setText("成绩：" + grade + "，恭喜不挂科！");
		} else {
			setLamp(R.color.grade_red);
			tvText.setText("成绩：" + grade + "，挂科了，继续加油！");
		}
		if (listener != null) {
			listener.onComplete();
		}
	}

	// 与成绩列表的分段一致：60分以上或及格以上的文字成绩算通过
	private boolean isPass() {
		if (isNumber) {
			try {
				// A number too large for int, such as "99999999999", throws here and counts as a
				// fail.
				return Integer.parseInt(grade) >= 60;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		// Text grades pass only for these four exact strings; any other text fails.
		return grade.equals("优秀") || grade.equals("良好")
				|| grade.equals("中等") || grade.equals("及格");
	}

	// 结果灯
	private void setLamp(int colorRes) {
		ShapeDrawable lamp = new ShapeDrawable(new OvalShape());
		lamp.getPaint().setColor(getResources().getColor(colorRes));
		// 形状没有固有大小，作为背景才会铺满并画出来
		ivResult.setBackgroundDrawable(lamp);
	}
}
