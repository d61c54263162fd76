/*
 * Runs a two-stage screen for creating an estimated task: the user sets optimistic, likely and
 * maximum times with plus and minus counters and a unit picker, then sees a computed result and
 * saves it. The counter buttons are driven by onTouch, which calls performClick repeatedly through
 * a Handler, and onClick applies each step to the matching counter. Calculate runs submitData,
 * which validates the input, fills mCurrentEstimation through Estimator.estimate and swaps the
 * input holder for the results holder. Save builds a Task from that estimation and hands it to
 * DataManager, whose onDataAction callback notifies MainActivity and dismisses. The visibility of
 * mHolderInput marks which stage is showing.
 */
package com.dravemex.estimator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dravemex.estimator.data.Estimation;
import com.dravemex.estimator.data.EstimationInput;
import com.dravemex.estimator.data.Estimator;
import com.dravemex.estimator.data.Task;
import com.dravemex.estimator.managers.DataManager;
import com.dravemex.estimator.ui.EsFragment;
import com.dravemex.estimator.ui.MultiStateView;
import com.dravemex.estimator.ui.State;
import com.dravemex.estimator.ui.StateAdapter;
import com.dravemex.estimator.utils.Actions;
import com.dravemex.estimator.utils.Constants;
import com.dravemex.estimator.utils.Utils;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.ValueBar;

import java.util.Calendar;

public class FrgCreate extends EsFragment implements View.OnClickListener, DataManager.DataListener, ColorPicker.OnColorChangedListener, View.OnTouchListener {

	/**
	 * Key of the optional int argument read in onCreateView; its value becomes the type of the
	 * saved Task.
	 */
	public static final String ARG_TASK_TYPE = "arg_task_type";

	private LinearLayout mHolder;
	private RelativeLayout mContent;
	private Button mBtnCalculate, mBtnCancel;
	private TextView mTitle, mTxtEndDate;
	private EditText mEdtxName;
	private TextSwitcher mTxtResult1, mTxtResult2, mTxtResult3;
	private TextSwitcher mTextSwitcherOP, mTextSwitcherLikely, mTextSwitcherMax;
	private TextSwitcher mCurrentTextSwitcher;
	private ImageButton mBtnMinusOptimistic, mBtnPlusOptimistic, mBtnMinusLikely, mBtnPlusLikely, mBtnMinusMax, mBtnPlusMax;
	private Animation mSlideUpAnim, mSlideDownAnim, mSlideInRight, mSlideInLeft, mSlideOutRight, mSlideOutLeft;

	private MultiStateView mTimeMetricOp, mTimeMetricLikely, mTimeMetricMax;
	/**
	 * One adapter is shared by all three unit pickers, so a selected position means the same unit
	 * in each and indexes the same State in submitData.
	 */
	private StateAdapter mStateAdapter;

	/**
	 * Holds the pending repeat steps of a held button; a release clears all of its callbacks at
	 * once.
	 */
	private Handler mHandler;

	/**
	 * mHolderInput being GONE means the results stage is showing; onClick and onBackPressed branch
	 * on this.
	 */
	private RelativeLayout mHolderResults, mHolderInput;

	private DataManager mDataMan;

	private TextView mTxtResultLabel1, mTxtResultLabel2, mTxtResultLabel3;

	/**
	 * Assigned only by a successful submitData, which is the only step that hides the input
	 * holder, so the save branch always finds it set.
	 */
	private Estimation mCurrentEstimation;

	/**
	 * True from ACTION_DOWN until release; the repeat runnable checks it before every step and
	 * stops rescheduling once it is false.
	 */
	private boolean mLongPressActivated = false;
	private long mIncrementSpeed;
	private SVBar mSvBar;
	private ColorPicker mColorPicker;
	private InputMethodManager mImm;
	private int mTaskType = Task.TYPE_PROJECT;
	private ValueBar mValueBar;

	/**
	 * Repeat delay in milliseconds: it starts at 500 and drops by 30 after each step while the
	 * result stays at or above 150. Trace: 500, 470, 440, ... 170; then 170 - 30 = 140 is below
	 * 150, so the delay stays at 170.
	 */
	private static final long SPEED_DEFAULT_INCREMENT = 500L;
	private static final long SPEED_MAX = 150;
	private static final long SPEED_INCREMENT_AMOUNT = 30;

    /**
     * Every ACTION_DOWN resets the speed to SPEED_DEFAULT_INCREMENT as well.
     */
    public FrgCreate() {
        this.mIncrementSpeed = SPEED_DEFAULT_INCREMENT;
    }

	// ********************************************************************
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without the argument the task type stays TYPE_PROJECT, and it is stored on the Task when
		// saved.
		if (getArguments() != null && getArguments().containsKey(ARG_TASK_TYPE)) {
			mTaskType = getArguments().getInt(ARG_TASK_TYPE);
		}

		// The view is inflated without attaching it to the container, so it can be returned from
		// this method.
		mHolder = (LinearLayout) inflater.inflate(R.layout.frg_create, container, false);
		mContent = (RelativeLayout) mHolder.findViewById(R.id.frg_create_content);
		mSlideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

		
		mTextSwitcherOP = (TextSwitcher) mHolder.findViewById(R.id.txt_op_time);
		mBtnMinusOptimistic = (ImageButton) mHolder.findViewById(R.id.btn_minus);
		mBtnPlusOptimistic = (ImageButton) mHolder.findViewById(R.id.btn_plus);

		mTextSwitcherLikely = (TextSwitcher) mHolder.findViewById(R.id.txt_likely_time);
		mBtnMinusLikely = (ImageButton) mHolder.findViewById(R.id.btn_minus_likely);
		mBtnPlusLikely = (ImageButton) mHolder.findViewById(R.id.btn_plus_likely);

		mTextSwitcherMax = (TextSwitcher) mHolder.findViewById(R.id.txt_max_time);
		mBtnMinusMax = (ImageButton) mHolder.findViewById(R.id.btn_minus_max);
		mBtnPlusMax = (ImageButton) mHolder.findViewById(R.id.btn_plus_max);

		mHandler = new Handler();
		mSlideInLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
		mSlideInRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
		mSlideOutLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left);
		mSlideOutRight = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);

		mSlideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);

		mTitle = (TextView) mHolder.findViewById(R.id.frg_create_title);
		mBtnCalculate = (Button) mHolder.findViewById(R.id.btn_create);
		mBtnCancel = (Button) mHolder.findViewById(R.id.btn_cancel);
		mEdtxName = (EditText) mHolder.findViewById(R.id.edtx_name);

		mTimeMetricOp = (MultiStateView) mHolder.findViewById(R.id.time_metric_op);
		mTimeMetricLikely = (MultiStateView) mHolder.findViewById(R.id.time_metric_likely);
		mTimeMetricMax = (MultiStateView) mHolder.findViewById(R.id.time_metric_max);

		mTxtResult1 = (TextSwitcher) mHolder.findViewById(R.id.txt_result_1);
		mTxtResult2 = (TextSwitcher) mHolder.findViewById(R.id.txt_result_2);
		mTxtResult3 = (TextSwitcher) mHolder.findViewById(R.id.txt_result_3);

		mTxtResultLabel1 = (TextView) mHolder.findViewById(R.id.txt_result_1_period);
		mTxtResultLabel2 = (TextView) mHolder.findViewById(R.id.txt_result_2_period);
		mTxtResultLabel3 = (TextView) mHolder.findViewById(R.id.txt_result_3_period);
		mStateAdapter = new StateAdapter();

		mHolderInput = (RelativeLayout) mHolder.findViewById(R.id.holder_input);
		mHolderResults = (RelativeLayout) mHolder.findViewById(R.id.holder_result);
		mTxtEndDate = (TextView) mHolder.findViewById(R.id.txt_expected_end_time);
		// Built on the application context; this fragment registers itself as its listener further
		// down, so save results come back through onDataAction.
		mDataMan = new DataManager(getActivity().getApplicationContext());

		mSvBar = (SVBar) mHolder.findViewById(R.id.svbar);
		mColorPicker = (ColorPicker) mHolder.findViewById(R.id.picker);
		mValueBar = (ValueBar) mHolder.findViewById(R.id.valuebar);
		
		mImm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		
		// A TextSwitcher asks its factory for two child views and alternates between them, so each
		// of the six switchers gets two fresh inflated views from this one factory.
		ViewSwitcher.ViewFactory factory = new ViewSwitcher.ViewFactory() {

			@Override
			public View makeView() {
				return LayoutInflater.from(getActivity())
						.inflate(R.layout.textswitcher, null, false);

			}
		};

		mTextSwitcherOP.setFactory(factory);
		mTextSwitcherLikely.setFactory(factory);
		mTextSwitcherMax.setFactory(factory);

		mTxtResult1.setFactory(factory);
		mTxtResult2.setFactory(factory);
		mTxtResult3.setFactory(factory);

		mBtnMinusOptimistic.setOnClickListener(this);
		mBtnPlusOptimistic.setOnClickListener(this);

		mBtnMinusLikely.setOnClickListener(this);
		mBtnPlusLikely.setOnClickListener(this);

		mBtnMinusMax.setOnClickListener(this);
		mBtnPlusMax.setOnClickListener(this);

		mTitle.setOnClickListener(this);
		mBtnCalculate.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);

		mDataMan.setDataListener(this);

		// Touch listeners feed onTouch, which consumes every event, so these buttons' clicks come
		// from performClick in the repeat loop rather than from the normal tap handling.
		mBtnMinusOptimistic.setOnTouchListener(this);
		mBtnPlusOptimistic.setOnTouchListener(this);

		mBtnMinusLikely.setOnTouchListener(this);
		mBtnPlusLikely.setOnTouchListener(this);

		mBtnMinusMax.setOnTouchListener(this);
		mBtnPlusMax.setOnTouchListener(this);

		ViewCompat.setElevation(mContent, 30.0f);

		mContent.startAnimation(mSlideUpAnim);

		// The counters must hold plain integers, because onClick and submitData parse the shown
		// text with Integer.parseInt.
		mTextSwitcherOP.setText("0");
		mTextSwitcherLikely.setText("0");
		mTextSwitcherMax.setText("0");

		// Initial result digits; submitData overwrites all three before the results holder becomes
		// visible.
		mTxtResult1.setText("12");
		mTxtResult2.setText("02");
		mTxtResult3.setText("10");

		mEdtxName.setHint(R.string.untitled);
		mEdtxName.setText("");

		mTxtResult1.setInAnimation(getActivity(), android.R.anim.fade_in);
		mTxtResult1.setOutAnimation(getActivity(), android.R.anim.fade_out);

		mTxtResult2.setInAnimation(getActivity(), android.R.anim.fade_in);
		mTxtResult2.setOutAnimation(getActivity(), android.R.anim.fade_out);

		mTxtResult3.setInAnimation(getActivity(), android.R.anim.fade_in);
		mTxtResult3.setOutAnimation(getActivity(), android.R.anim.fade_out);

		// The second argument is the metric value passed to EstimationInput.
		State minutes = new State(getString(R.string.time_minutes), Constants.METRIC_MINUTES, getResources().getColor(R.color.btn_blue_unselected));
		State hours = new State(getString(R.string.time_hours), Constants.METRIC_HOURS, getResources().getColor(R.color.btn_unselected));
		State days = new State(getString(R.string.time_days), Constants.METRIC_DAYS, getResources().getColor(R.color.btn_blue_unselected));
		State months = new State(getString(R.string.time_months), Constants.METRIC_MONTHS, getResources().getColor(R.color.btn_blue_unselected));

		mStateAdapter.add(minutes);
		mStateAdapter.add(hours);
		mStateAdapter.add(days);
		mStateAdapter.add(months);

		// All three pickers share the State list of minutes, hours, days and months.
		mTimeMetricOp.setAdapter(mStateAdapter);
		mTimeMetricLikely.setAdapter(mStateAdapter);
		mTimeMetricMax.setAdapter(mStateAdapter);

		mSlideDownAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The fragment leaves the back stack only when the slide-down ends, so every path
				// through dismiss removes the screen after the animation.
				getFragmentManager().popBackStackImmediate();
			}
		});

		// The saturation and value bars are linked to the picker, and color changes arrive in
		// onColorChanged.
		mColorPicker.addSVBar(mSvBar);
        mColorPicker.addValueBar(mValueBar);
        mColorPicker.setOnColorChangedListener(this);
		return mHolder;
	}
	
	@Override
	public String getTitle() {
		return "Create";
	}

	// ********************************************************************
	@Override
	public void onClick(View view) {
		// Title, cancel and create act directly; each counter button only picks a switcher and a
		// direction, and the shared block after the switch applies the step.
		boolean increment = false;
		TextSwitcher tSwitcher = null;
		switch (view.getId()) {
		case R.id.frg_create_title:
			dismiss();
			break;

		case R.id.btn_minus:
			hideKeyboard();
			increment = false;
			tSwitcher = mTextSwitcherOP;
			break;

		case R.id.btn_plus:
			hideKeyboard();
			increment = true;
			tSwitcher = mTextSwitcherOP;
			break;

		case R.id.btn_minus_likely:
			increment = false;
			tSwitcher = mTextSwitcherLikely;
			break;

		case R.id.btn_plus_likely:
			increment = true;
			tSwitcher = mTextSwitcherLikely;
			break;

		case R.id.btn_minus_max:
			increment = false;
			tSwitcher = mTextSwitcherMax;
			break;

		case R.id.btn_plus_max:
			increment = true;
			tSwitcher = mTextSwitcherMax;
			break;

		case R.id.btn_cancel:
			hideKeyboard();
			// Cancel is two-stage: from results it returns to input, from input it closes the
			// screen.
			if (mHolderInput.getVisibility() == View.GONE) {
				backToInput();
			} else {
				dismiss();
			}
			break;

		case R.id.btn_create:

            hideKeyboard();
			if (mHolderInput.getVisibility() == View.GONE) { // already showing results

				// The Task takes the typed name, the picked color, the computed estimation and the
				// argument's type, and its estimation's start date is set to the current time in
				// seconds.
				Task t = new Task();
				t.setName(mEdtxName.getText().toString());
                t.setColor(mColorPicker.getColor());
				t.setEstimation(mCurrentEstimation);
				t.setType(mTaskType);
				t.getEstimation().setStartDate(Utils.nowInSeconds());
				// The action id must match the case in onDataAction that closes this screen.
				mDataMan.createTask(Actions.TASKS_CREATE, t);
			} else {
				submitData();
			}
			break;
		}

		if (tSwitcher != null) {

			// Reads the value from the view currently on screen; the switcher's other view holds
			// the previous text.
			int currentValue = Integer.parseInt(((TextView) tSwitcher
					.getCurrentView()).getText().toString());

			if (increment) {
				// Plus slides the new number in from the left and minus from the right. Example:
				// "3" on plus becomes "4".
				tSwitcher.setInAnimation(mSlideInLeft);
				tSwitcher.setOutAnimation(mSlideOutRight);
				currentValue = currentValue + 1;
			} else {
				// Minus stops at zero and returns before setText, so a counter never goes negative
				// and no animation plays.
				if (currentValue == 0) {
					return;
				}
				currentValue = currentValue - 1;
				tSwitcher.setInAnimation(mSlideInRight);
				tSwitcher.setOutAnimation(mSlideOutLeft);
			}

			tSwitcher.setText(Integer.toString(currentValue));
		}
	}

	// ********************************************************************
	private void submitData() {

		// Checks keep going after a failure, so a missing name and a zero time are reported
		// together.
		boolean ok = true;

		// Clears the error left by an earlier attempt before the name is checked again.
		mEdtxName.setError(null);

		if (TextUtils.isEmpty(mEdtxName.getText().toString())) {
			mEdtxName.setError(getString(R.string.errors_required));
			ok = false;
		}

		int timeOp = Integer.parseInt(((TextView) mTextSwitcherOP.getCurrentView())
                .getText()
				.toString());
		// The selected position is mapped through the adapter to the State's metric value, one of
		// the Constants metrics.
		int metricOp = mStateAdapter.getItem(mTimeMetricOp.getSelectedPosition())
                .getValue();

		int timeLikely = Integer.parseInt(((TextView) mTextSwitcherLikely
				.getCurrentView()).getText().toString());
		int metricLikely = mStateAdapter.getItem(
				mTimeMetricLikely.getSelectedPosition()).getValue();

		int timeMax = Integer.parseInt(((TextView) mTextSwitcherMax
				.getCurrentView()).getText().toString());
		int metricMax = mStateAdapter.getItem(mTimeMetricMax.getSelectedPosition())
                .getValue();

		// A zero in any of the three counters rejects the input.
		if (timeOp == 0 || timeLikely == 0 || timeMax == 0) {

			Toast.makeText(getActivity(), R.string.errors_invalid_time,
					Toast.LENGTH_SHORT).show();
			ok = false;
		}

		if (ok) {
			EstimationInput input = new EstimationInput();
			input.setOptimisticTime(timeOp)
					.setOptimisticTimeMetric(metricOp).setLikelyTime(timeLikely)
					.setLikelyTimeMetric(metricLikely).setMaxTime(timeMax)
					.setMaxTimeMetric(metricMax);
			
			mCurrentEstimation = Estimator.estimate(input);

			// The result is split into calendar-style parts by Utils; the end-date code below
			// treats it as seconds.
			int months = Utils.getMonths(mCurrentEstimation.getResult());
			int days = Utils.getDays(mCurrentEstimation.getResult());
			int hours = Utils.getHours(mCurrentEstimation.getResult());
			int minutes = Utils.getMinutes(mCurrentEstimation.getResult());

			// With at least one month the display shows months, days and hours; otherwise days,
			// hours and minutes. Values under 10 get a leading zero, e.g. 5 days shows "05".
			if (months > 0) {
				mTxtResult1.setText((months < 10 ? "0" : "") + Integer.toString(months));
				mTxtResult2.setText((days < 10 ? "0" : "") + Integer.toString(days));
				mTxtResult3.setText((hours < 10 ? "0" : "") + Integer.toString(hours));

				mTxtResultLabel1.setText(R.string.time_months);
				mTxtResultLabel2.setText(R.string.time_days);
				mTxtResultLabel3.setText(R.string.time_hours);
			} else {
				mTxtResult1.setText((days < 10 ? "0" : "") + Integer.toString(days));
				mTxtResult2.setText((hours < 10 ? "0" : "") + Integer.toString(hours));
				mTxtResult3.setText((minutes < 10 ? "0" : "") + Integer.toString(minutes));

				mTxtResultLabel1.setText(R.string.time_days);
				mTxtResultLabel2.setText(R.string.time_hours);
				mTxtResultLabel3.setText(R.string.time_minutes);
			}

			mBtnCancel.setText(R.string.back);
			mBtnCalculate.setText(R.string.save);
			mHolderInput.setVisibility(View.GONE);
			mHolderResults.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.frg_create_title_estimation_result);
            Calendar cal = Calendar.getInstance();
            // Adds the result in seconds, cast to int, to the current time, giving the expected
            // end date.
            cal.add(Calendar.SECOND, (int) mCurrentEstimation.getResult());
            mTxtEndDate.setText(Utils.formatDate(cal.getTime()));
            mColorPicker.setColor(getResources().getColor(R.color.btn_blue_unselected));

		}
	}
	
	// --------------------------------------------------------------------
	public boolean onBackPressed() {

		// navigate back to the input..
		boolean handled = false;
		// Returns true only when it handled the press by going back from results; from input it
		// starts dismiss and returns false.
		if (mHolderInput.getVisibility() == View.GONE) {
			handled = true;
			backToInput();
		} else {
            dismiss();

		}

		return handled;
	}

	// --------------------------------------------------------------------
	private void backToInput() {

		// Restores the input stage's labels and title; the counters keep their values, and the
		// next calculate replaces mCurrentEstimation.
		mBtnCancel.setText(R.string.cancel);
		mBtnCalculate.setText(R.string.calculate);
		mHolderInput.setVisibility(View.VISIBLE);
		mHolderResults.setVisibility(View.GONE);
        mTitle.setText(R.string.frg_create_title);
	}

	// ********************************************************************
	@Override
	public void onDataAction(int queryId, boolean success, Object result) {

		// Only the create action is handled; dismiss runs whether or not saving succeeded.
		switch (queryId) {
			case Actions.TASKS_CREATE:

                hideKeyboard();
				if (success) {
					// On success the name is cleared and the result, cast to Task, goes to the
					// host, which must be a MainActivity.
					mEdtxName.setText("");
					((MainActivity) getActivity()).onTaskAdded((Task)result);
				}
                dismiss();
				break;
            default:
                break;
		}
	}

    // ********************************************************************
    private void hideKeyboard(){
        // Uses the name field's window token, so this works whichever counter button triggered it.
        mImm.hideSoftInputFromWindow(mEdtxName.getWindowToken(), 0);
    }

    // ********************************************************************
    private void dismiss(){
        // Animates the whole holder; the back stack is popped in the slide-down listener.
        mHolder.startAnimation(mSlideDownAnim);
    }

	// ********************************************************************
	@Override
	public void onColorChanged(int color) {
        ((TextView) mTxtResult1.getCurrentView()).setTextColor(color);
        ((TextView)mTxtResult2.getCurrentView()).setTextColor(color);
        ((TextView)mTxtResult3.getCurrentView()).setTextColor(color);

	}

	// ********************************************************************
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The first step happens at once, because onLongClickAction runs it directly,
				// so a short tap still changes the value by exactly one.
				mLongPressActivated = true;
				mIncrementSpeed = SPEED_DEFAULT_INCREMENT;
				onLongClickAction(v);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Clearing the flag ends the repeat loop, and the pending step is dropped, so a new
				// press never runs beside an old loop.
				mLongPressActivated = false;
				mHandler.removeCallbacksAndMessages(null);
				break;
			}
		// Returning true consumes each event, which is why clicks are produced only through
		// performClick.
		return true;
	}

	// repeats the click while the button is held, speeding up each time
	private void onLongClickAction(final View v) {
		
		// The runnable runs once right away and then reposts itself with the current delay until
		// mLongPressActivated is cleared.
		new Runnable() {

			@Override
			public void run() {
				if (mLongPressActivated) {
					v.performClick();
					// Keeps the delay from dropping below SPEED_MAX.
					if (mIncrementSpeed - SPEED_INCREMENT_AMOUNT >= SPEED_MAX) {
						mIncrementSpeed = mIncrementSpeed - SPEED_INCREMENT_AMOUNT;
					}
					mHandler.postDelayed(this, mIncrementSpeed);
				}
			}
		}.run();
	}

}
