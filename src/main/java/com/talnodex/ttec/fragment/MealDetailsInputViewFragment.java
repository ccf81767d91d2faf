/*
 * A dialog fragment that gives a comment editor to the hosting MealDetailsActivity; its publish
 * button is enabled only while the trimmed text is non-empty. Publishing copies the trimmed text
 * into the activity's commentContent and calls its submit with its toUid only if isFinish returns
 * true. Tapping rlInput calls the activity's hideInputView. Each callback casts getActivity() to
 * MealDetailsActivity, so the host must be of that type.
 */
package com.talnodex.ttec.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talnodex.ttec.R;
import com.talnodex.ttec.activity.MealDetailsActivity;

public class MealDetailsInputViewFragment extends DialogFragment implements
		TextWatcher {
	private View contentView;
	private RelativeLayout rlInput;
	public EditText etContent;
	private Button btnPublish;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates through the activity with a null parent, so the supplied inflater and container
		// go unused and the root gets no parent layout params.
		contentView=LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_comment_meals, null);
		initView();
		return contentView;
	}

	private void initView() {
		rlInput=(RelativeLayout)contentView.findViewById(R.id.rlInput);
		etContent=(EditText)contentView.findViewById(R.id.etContent);
		etContent.addTextChangedListener(this);
		btnPublish=(Button)contentView.findViewById(R.id.btnPublish);
		// The field starts empty, so the button starts disabled in the hint colour until
		// afterTextChanged sees real text.
		btnPublish.setEnabled(false);
		btnPublish.setTextColor(getResources().getColor(R.color.text_hint));
		btnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MealDetailsActivity) getActivity()).commentContent=etContent.getText().toString().trim();
				if(((MealDetailsActivity) getActivity()).isFinish()){
					((MealDetailsActivity) getActivity()).submit(((MealDetailsActivity) getActivity()).toUid);
				}
			}
		});
		
		rlInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MealDetailsActivity) getActivity()).hideInputView();
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		// Whitespace-only input counts as empty: "  " trims to length 0 and disables the button,
		// while " ok" enables it in white.
		if (s.toString().trim().length()==0) {
			btnPublish.setEnabled(false);
			btnPublish.setTextColor(getResources().getColor(R.color.text_hint));
		}else{
			btnPublish.setEnabled(true);
			btnPublish.setTextColor(getResources().getColor(R.color.white));
		}
	}

	public EditText getEtContent() {
		return etContent;
	}
}
