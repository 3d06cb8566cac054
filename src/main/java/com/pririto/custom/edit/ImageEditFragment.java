/*
 * A bottom panel for a selected image or image-text component: it pulls the component from the
 * host activity through ImageEditListener and sends action clicks and scale changes back to it.
 * The listener is set in onAttach and cleared in onDetach. refreshComponents rebuilds the panel's
 * state on configure and on view creation. The seek bar's progress of 0–100 maps linearly onto the
 * component's min–max scale.
 */
package com.pririto.custom.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.edit.model.Comp;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.liuying.R;

/**
 * 图像编辑
 */
public class ImageEditFragment extends BaseFragment {
    /**
     * Every check compares against TYPE_IMAGE, so any type value other than 1 takes the image-text
     * path.
     */
    public static final int TYPE_IMAGE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    private static final String ARG_TYPE_KEY = "ARG_IMAGE_TYPE";
    private static final String ARG_ACTIONS_FLAG_KEY = "ARG_IMAGE_ACTIONS_FLAG";

    // 布局
    View bottomPanel;
    View scalePanel;
    TextView scaleValueText;
    SeekBar scaleSeekBar;

    // 删除按钮
    View deleteButton;

    private int type;
    private int actionsFlag;
    // 组件
    private PaperModel.ImageTextComp imageTextComp;
    private PaperModel.ImageComp imageComp;


    /**
     * 图片缩放比例
     */
    private float scale;

    /**
     * These defaults of 0.5–2.0 apply until a component supplies its own bounds. refreshComponents
     * does not reset them when no component is found, so earlier bounds carry over.
     */
    private float minScale;
    private float maxScale;

    private ImageEditListener listener;


    {
        scale = 1.0f;
        minScale = 0.5f;
        maxScale = 2.0f;
    }



    /**
     * Prefers the image-text component and falls back to the image component. refreshComponents
     * fills at most one of the two.
     */
    private Comp getTargetComp() {
        Comp target = imageTextComp;
        if ( target == null ) {
            target = imageComp;
        }
        return target;
    }

    private void bindViews(View v) {
        scaleValueText = (TextView ) v.findViewById(R.id.txt_scale_value);
        scalePanel = v.findViewById(R.id.layout_scale);
        scaleSeekBar = (SeekBar) v.findViewById(R.id.seekbar_scale);
        deleteButton = v.findViewById(R.id.txt_delete);

        // All five action views share onActionClick, which tells them apart by view id.
        v.findViewById(R.id.txt_delete).setOnClickListener((view) -> onActionClick(view));
        v.findViewById(R.id.txt_change).setOnClickListener((view) -> onActionClick(view));
        v.findViewById(R.id.txt_scale).setOnClickListener((view) -> onActionClick(view));
        v.findViewById(R.id.txt_rotate).setOnClickListener((view) -> onActionClick(view));
        v.findViewById(R.id.txt_edit).setOnClickListener((view) -> onActionClick(view));
    }

    public static ImageEditFragment newInstance(int type, int actionsFlag) {
        ImageEditFragment fragment = new ImageEditFragment();
        Bundle args = new Bundle(2);
        args.putInt(ARG_TYPE_KEY, type);
        args.putInt(ARG_ACTIONS_FLAG_KEY, actionsFlag);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageEditFragment() {
        // Required empty public constructor
    }

    private void onActionClick(View v) {
        // isFastClick from BaseFragment drops rapid repeated taps. Every action except scale hides
        // the scale panel before notifying the listener, and scale only shows the panel.
        if (isFastClick()) {
            return;
        }

        int i = v.getId();
        if (i == R.id.txt_edit) {
            showScalePanel(false);
            if (listener != null) {
                listener.onEditComp(getTargetComp());
            }
        } else if (i == R.id.txt_delete) {
            showScalePanel(false);
            if (listener != null) {
                listener.onDeleteComp(getTargetComp());
            }
        } else if (i == R.id.txt_change) {
            showScalePanel(false);
            if (listener != null) {
                listener.onChangeComp(getTargetComp());
            }
        } else if (i == R.id.txt_scale) {
            showScalePanel(true);
        } else if (i == R.id.txt_rotate) {
            showScalePanel(false);
            if (listener != null) {
                listener.onRotateComp(getTargetComp());
            }
        }

    }

    private void showScalePanel(boolean show) {
        // A null scaleValueText means the views are not bound yet. INVISIBLE keeps the panel's
        // layout space when it is hidden.
        if ( scaleValueText == null ) {
            return;
        }
        scalePanel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateScaleText() {
        if ( scaleValueText == null ) {
            return;
        }
        // For example, a scale of 0.75 gives Math.round(75.0) = 75, shown as "75%".
        scaleValueText.setText(String.valueOf(Math.round(scale*100))+"%");
    }

    private void refreshComponents() {
        // Both components and the scale are reset first, so with no listener or no component the
        // scale stays at 1.0.
        imageComp = null;
        imageTextComp = null;
        scale = 1.0f;
        if ( listener != null ) {
            if ( type != TYPE_IMAGE ) {
                imageTextComp = listener.getImageTextComp();
                if ( imageTextComp != null ) {
                    scale = imageTextComp.imageScale;
                    minScale = imageTextComp.getMinScale();
                    maxScale = imageTextComp.getMaxScale();
                }
            } else {
                imageComp = listener.getImageComp();
                if ( imageComp != null ) {
                    scale = imageComp.scale;
                    minScale = imageComp.getMinScale();
                    maxScale = imageComp.getMaxScale();
                }
            }
        }
        if ( scaleSeekBar != null ) {
            // With no usable range, the bar is centred at 50 and disabled so the user cannot drag
            // it.
            if ( maxScale <= minScale ) {
                scaleSeekBar.setProgress(50);
                scaleSeekBar.setEnabled(false);
            } else {
                // Clamps a stored scale into range: 2.5 with a max of 2.0 becomes 2.0 before it is
                // converted to progress.
                scale = Math.max(minScale, scale);
                scale = Math.min(maxScale, scale);
                scaleSeekBar.setProgress(scaleToProgress());
                scaleSeekBar.setEnabled(true);
            }
        }
        updateScaleText();

        // The image-text component uses canImageDelete and the image component uses canDelete. The
        // button is GONE when neither component exists.
        if ( deleteButton != null ) {
            boolean canDelete = false;
            if ( imageTextComp != null ) {
                canDelete = imageTextComp.canImageDelete();
            } else if ( imageComp != null ) {
                canDelete = imageComp.canDelete();
            }
            deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        }

        showScalePanel(false);
    }

    /**
     * Lets the caller switch the type on an existing fragment and pull the component again. Before
     * onCreateView the views are null, so only the state is updated. If arguments exist, a later
     * onCreate overwrites these values.
     */
    public ImageEditFragment configure(int type, int actionsFlag) {
        this.type = type;
        this.actionsFlag = actionsFlag;
        refreshComponents();
        return this;
    }

    private int scaleToProgress() {
        if ( maxScale <= minScale ) {
            return 50;
        } else {
            scale = Math.max(minScale, scale);
            scale = Math.min(maxScale, scale);
            // For example, with min 0.5, max 2.0 and scale 1.0: (0.5 × 100 / 1.5) = 33.33, which
            // rounds to 33.
            return (Math.round((scale-minScale)*100.0f/(maxScale- minScale)));
        }
    }

    private float progressToScale(int progress) {
        if ( maxScale <= minScale ) {
            return scale;
        } else {
            // 进度 0-100 线性映射到 minScale-maxScale
            return progress * (maxScale - minScale) / 100.0f + minScale;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ImageEditListener; otherwise every callback and
        // component lookup is skipped.
        if (context instanceof ImageEditListener) {
            listener = (ImageEditListener) context;
        } else {
            listener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE_KEY);
            actionsFlag = getArguments().getInt(ARG_ACTIONS_FLAG_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment fragment_image_edit_panel
        View v = inflater.inflate(R.layout.fragment_image_edit_panel, container, false);
        bindViews(v);

        // A tap on the panel background reports the component of the current type, which may be
        // null.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if ( type != TYPE_IMAGE ) {
                        listener.onImageClicked(imageTextComp);
                    } else {
                        listener.onImageClicked(imageComp);
                    }
                }
            }
        });

        // This runs after bindViews so the views exist, and before the seek listener is attached
        // so its initial setProgress reports no scale change.
        refreshComponents();

        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so a programmatic setProgress from a later
                // refreshComponents also reports a scale change when the progress value changes.
                scale = progressToScale(progress);
                updateScaleText();
                if (listener != null) {
                    if ( type != TYPE_IMAGE ) {
                        listener.onScaleChanged(imageTextComp,scale);
                    } else {
                        listener.onScaleChanged(imageComp,scale);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener stops callbacks to an activity the fragment no longer belongs to.
        listener = null;
    }


    /**
     * The host supplies the component for each type and receives every user action, along with the
     * component it targets.
     */
    public interface ImageEditListener {
        PaperModel.ImageTextComp getImageTextComp();
        PaperModel.ImageComp getImageComp();

        void onImageClicked(Comp component);
        void onScaleChanged(Comp component,float scale);
        void onEditComp(Comp component);
        void onDeleteComp(Comp component);
        void onChangeComp(Comp component);
        void onRotateComp(Comp component);
    }

}
