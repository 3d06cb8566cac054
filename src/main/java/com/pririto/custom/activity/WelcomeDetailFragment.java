/*
 * Shows one image page of a welcome guide and, on the page chosen to end it, a button that tells
 * the host the guide is over. newInstance stores an image resource and a showRes value in the
 * arguments, and onCreate reads them back. onCreateView inflates the page and sets the image.
 * onActivityCreated runs after the view exists and shows the button only when showRes equals the
 * image resource. The host gets onGuideOver only if it implements GuideOverListener, which is held
 * between onAttach and onDetach.
 */
package com.pririto.custom.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pririto.custom.bean.BaseFragment;
import com.pririto.liuying.R;

public class WelcomeDetailFragment extends BaseFragment {
	private static final String EXTRA_IMAGE_DATA ="extra_image_data";
	private static final String EXTRA_SHOW_RES ="show_res_data_extra";
	private ImageView imageView;
	private GuideOverListener listener;
	private int imageRes;
	private int showRes;
	private View guideOverButton;

	/**
	 * Does nothing when no listener is attached.
	 */
	private void onGuideOverClicked(View v) {
		if(this.listener!=null){
			listener.onGuideOver();
		}
	}

	public static WelcomeDetailFragment newInstance(int imageResId,int showRes) {
		WelcomeDetailFragment fragment = new WelcomeDetailFragment();
		Bundle args = new Bundle(2);
		args.putInt(EXTRA_IMAGE_DATA, imageResId);
		args.putInt(EXTRA_SHOW_RES, showRes);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(this.guideOverButton!=null){
			// For example, newInstance(img, img) gives a visible button, while newInstance(img,
			// other) leaves it invisible but still taking its space. Without arguments both values
			// are 0, so the button shows.
			if(this.showRes==this.imageRes){
				this.guideOverButton.setVisibility(View.VISIBLE);
				final WelcomeDetailFragment temp=this;
				this.guideOverButton.setOnClickListener(v -> temp.onGuideOverClicked(v));
			}else{
				this.guideOverButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof GuideOverListener) {
			this.listener = (GuideOverListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.imageRes = getArguments() != null ? getArguments().getInt(EXTRA_IMAGE_DATA):0;
		this.showRes = getArguments() != null ? getArguments().getInt(EXTRA_SHOW_RES):0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.welcome_detail_fragment, container, false);
		this.imageView = view.findViewById(R.id.imageView);
		this.guideOverButton=view.findViewById(R.id.Btn_Guide_Over);
		if(this.imageView!=null){
			// An image resource of 0 leaves whatever the layout itself sets.
			if(this.imageRes!=0) {
				this.imageView.setImageResource(this.imageRes);
			}
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		if(this.imageView!=null) {
			// Clearing the drawable before the view is torn down means the view no longer holds
			// the image.
			this.imageView.setImageDrawable(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		this.listener = null;
		super.onDetach();
	}

	@Override
	public boolean isImmersionEnabled() {
		return false;
	}
	public interface GuideOverListener {
		void onGuideOver();
	}
}
