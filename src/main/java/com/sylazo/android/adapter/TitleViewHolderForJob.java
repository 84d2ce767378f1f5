package com.sylazo.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylazo.android.R;
import com.sylazo.android.util.ResourceUtil;

/**
 * Title bar for the job screens: left/right actions, a loading indicator and
 * turn-left/turn-right buttons.
 */
public class TitleViewHolderForJob {
	private ImageView leftActionView;
	private Button leftButtonAction;
	private ImageView rightActionView;
	private Button rightButtonAction;
	private RelativeLayout loadingView;
	private View view;
	private Button turnLeftButton;
	private Button turnRightButton;

	/**
	 * Inflates the title bar and keeps its widgets. No listeners are attached here, so the turn
	 * buttons stay inert until a caller wires them through their getters.
	 */
	public TitleViewHolderForJob(Context context) {
		view = View.inflate(context, R.layout.title_bar_for_job, null);
		leftActionView = (ImageView) view.findViewById(R.id.title_left_action);
		leftButtonAction = (Button) view.findViewById(R.id.title_left_button);
		rightActionView = (ImageView) view.findViewById(R.id.title_right_action);
		rightButtonAction = (Button) view.findViewById(R.id.title_right_button);
		loadingView = (RelativeLayout) view.findViewById(R.id.title_loading_view);
		turnLeftButton = (Button) view.findViewById(R.id.turn_left);
		turnRightButton = (Button) view.findViewById(R.id.turn_right);
	}

	/**
	 * The loading view is hidden with GONE, so it takes no space. The action images below are
	 * hidden with INVISIBLE, so they keep their space.
	 */
	public void setTitleProgressBarVisible(boolean isVisible) {
		loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setLeftActionVisible(boolean isVisible) {
		leftActionView.setVisibility(isVisible ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * Sets only the image and the listener. Visibility is left unchanged, so an action image that
	 * was hidden stays hidden.
	 */
	public void setLeftAction(int actionRes, View.OnClickListener onClickListener) {
		leftActionView.setBackgroundResource(actionRes);
		leftActionView.setOnClickListener(onClickListener);
	}

	/**
	 * Switches the left slot from image to text button by making the image INVISIBLE and the
	 * button VISIBLE. setLeftActionVisible changes only the image, so calling it afterwards can
	 * leave both shown.
	 */
	public void setLeftButtonAction(String actionTitle, View.OnClickListener onClickListener) {
		leftActionView.setVisibility(View.INVISIBLE);
		leftButtonAction.setVisibility(View.VISIBLE);
		leftButtonAction.setText(actionTitle);
		leftButtonAction.setOnClickListener(onClickListener);
	}

	/**
	 * Resolves the string resource through ResourceUtil, then behaves like the String overload.
	 */
	public void setLeftButtonAction(int actionTitleRes, View.OnClickListener onClickListener) {
		setLeftButtonAction(ResourceUtil.getString(actionTitleRes), onClickListener);
	}

	/**
	 * Only enables or disables the button; it shows up only after setLeftButtonAction has made it
	 * visible.
	 */
	public void setLeftButtonActionEnabled(boolean enabled) {
		leftButtonAction.setEnabled(enabled);
	}

	public void setRightActionVisible(boolean isVisible) {
		rightActionView.setVisibility(isVisible ? View.VISIBLE
				: View.INVISIBLE);
	}

	public void setRightAction(int actionRes, View.OnClickListener onClickListener) {
		rightActionView.setBackgroundResource(actionRes);
		rightActionView.setOnClickListener(onClickListener);
	}

	/**
	 * Mirrors setLeftButtonAction for the right slot, hiding the right image and showing the right
	 * button.
	 */
	public void setRightButtonAction(String actionTitle, View.OnClickListener onClickListener) {
		rightActionView.setVisibility(View.INVISIBLE);
		rightButtonAction.setVisibility(View.VISIBLE);
		rightButtonAction.setText(actionTitle);
		rightButtonAction.setOnClickListener(onClickListener);
	}

	public void setRightButtonAction(int actionTitleRes, View.OnClickListener onClickListener) {
		setRightButtonAction(ResourceUtil.getString(actionTitleRes), onClickListener);
	}

	public void setRightButtonActionEnabled(boolean enabled) {
		rightButtonAction.setEnabled(enabled);
	}

	public View getView() {
		return view;
	}

	public Button getTurnLeftButton() {
		return turnLeftButton;
	}

	public Button getTurnRightButton() {
		return turnRightButton;
	}
	
}
