/*
 * A quantity stepper: this horizontal layout inflates a text field between a minus and a plus
 * control and keeps an integer count within a minimum and maximum. The text field holds the value.
 * Button clicks, setNumber and setRange only write text. The field's watcher then parses it,
 * updates the cached number, sets each button's enabled state at the bounds and notifies the
 * listener. Children exist only after onFinishInflate, so before that the getters and setters work
 * on the cached fields alone.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pririto.liuying.R;

public class AddAndSubView extends LinearLayout {
	private View reduceButton;
	private View addButton;
	private EditText numberEdit;
	
	/**
	 * Inclusive bounds for the count; by default any value from 1 upward is allowed.
	 */
	private int minNumber = 1;
	private int maxNumber = Integer.MAX_VALUE;
	/**
	 * Cached count, refreshed on every edit and returned by getNumber when the field is empty or
	 * not yet inflated.
	 */
	private int number = 1;
	private NumberChangedListener numberChangedListener;
	
	public interface NumberChangedListener {
		/**
		 * 数据变化
		 * number 当前的数据  
		 */
		void onNumberChanged(int number);
	}
	
	public AddAndSubView(Context context) {
		super(context);
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddAndSubView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Attaching the layout to this view makes its children this LinearLayout's own children,
		// which bindViews then finds by id.
		LayoutInflater.from(getContext()).inflate(R.layout.num_addsub, this);
		bindViews();
		initListeners();
		// Writing the initial text fires the watcher just added, so the buttons' enabled state
		// already matches the start value.
		numberEdit.setText(String.valueOf(number));
	}
	
	private void bindViews() {
		numberEdit = this.findViewById(R.id.numedit);
		addButton = this.findViewById(R.id.add);
		reduceButton = this.findViewById(R.id.reduce);
	}
	
	private void initListeners() {
		addButton.setOnClickListener((v) -> this.onAddClick(v));
		reduceButton.setOnClickListener((v) -> this.onReduceClick(v));

		numberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!numberEdit.getText().toString().equals("")) {
					number = Integer.parseInt(numberEdit.getText().toString());
					reduceButton.setEnabled(number > minNumber);
					addButton.setEnabled(number < maxNumber);
				}else {
					// An emptied field snaps back to the minimum; the setText below re-enters this
					// callback, which then takes the non-empty branch.
					number = minNumber;
					numberEdit.setText(String.valueOf(minNumber));
					reduceButton.setEnabled(number > minNumber);
					addButton.setEnabled(number < maxNumber);
				}
				if(numberChangedListener != null) {
					numberChangedListener.onNumberChanged(number);
				}
			}
		});
	}
	
	private void onAddClick(final View v) {
		if (!numberEdit.getText().toString().equals("")) {
			int current = Integer.parseInt(numberEdit.getText().toString());
			// At the maximum the click does nothing, so the plus button never pushes the text past
			// maxNumber.
			if (current >= maxNumber) {
				return;
			}
			current++;
			numberEdit.setText(String.valueOf(current));
		}
	}
	
	private void onReduceClick(View v) {
		if (!numberEdit.getText().toString().equals("")) {
			int current = Integer.parseInt(numberEdit.getText().toString());
			if (current <= minNumber) {
				return;
			}
			if (current > 1) {
				current--;
				numberEdit.setText(String.valueOf(current));
			}
		}
	}

	/**
	 * 设置数据变化监听
	 * @param l
	 */
	public void setOnNumberChangedListener(NumberChangedListener l) {
		this.numberChangedListener = l;
	}
	
	/**
	 * 获取当前数字 
	 * @return 如果当前为数字，则返回；否则返回当前缓存值
	 */
	public int getNumber() {
		if(null !=numberEdit && !numberEdit.getText().toString().equals("")) {
			number = Integer.parseInt(numberEdit.getText().toString());
		}
		return number;
	}
	
	/**
	 * 设置范围，输入框重置为最小值
	 */
	public void setRange(int min,int max) {
		this.minNumber = min;
		this.maxNumber = max;
		
		// The cached number is clamped to the new range, but when the field exists it is reset to
		// min and the watcher overwrites the cached value with that.
		if(number<min) {
			number = min;
		}else if(number>max) {
			number= max;
		}
		
		if(null != this.numberEdit) {
			this.numberEdit.setText(String.valueOf(minNumber));
		}
	}
	
	/**
	 * 设置当前数字 
	 * @param value
	 */
	public void setNumber(int value) {
		// Values outside the range are clamped before the text is written: with range 1..10, 15
		// becomes 10 and 0 becomes 1.
		if(value<this.minNumber) {
			number = minNumber;
		}else if(value>this.maxNumber) {
			number= maxNumber;
		}else {
			number = value;
		}
		if(null != this.numberEdit) {
			this.numberEdit.setText(String.valueOf(number));
		}
	}

}
