/*
 * Shows the elements of one page of a stored template as a draggable list of pretty-printed JSON,
 * and writes the edited page back to the template file. loadTemplatePage finds the template
 * through TemplateManager and then the page by id, and ComponentAdapter wraps each element in a
 * ComponentItem that holds its JSON text; ItemMoveCallback reorders those items in place when a
 * row is dragged. Tapping a row opens jsonEditText on that item, and the title bar's right button
 * applies the text to it; with the editor closed, the same button parses every item in list order,
 * replaces the page's elements and saves the whole template. If the host activity implements
 * EditListener, it is told when the user goes back and after a successful save. selectedItem and
 * the editor's visibility together decide what the back and right buttons do.
 */
package com.pririto.custom.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.liuying.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TemplateEditFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; the two must match.
     */
    private static final String KEY_TEMPLATE_ID = "ARG_TEMPLATE_ID";
    private static final String KEY_PAGE_ID = "ARG_PAGE_ID";

    public TemplateEditFragment() {
    }


    /**
     * Ids copied from the arguments in onCreate and passed to loadTemplatePage, the save path and
     * every listener callback.
     */
    private String templateId;
    private String pageId;
    private EditListener listener;

    /**
     * Page found by id inside templateRecord's page list; null when nothing is loaded or no page
     * id matched.
     */
    private TemplateModel.TemplatePage pageTemplate;
    /**
     * Template whose full JSON is written on save; it is set whenever the template is found, even
     * if the page id matched no page.
     */
    private ProductEditItem templateRecord;

    TextView backButton;
    TextView titleView;
    TextView nextButton;
    RecyclerView listView;

    EditText jsonEditText;

    private ComponentAdapter adapter = new ComponentAdapter();


    /**
     * Rebuilds every ComponentItem from the page's current elements, so JSON that was edited but
     * not yet saved is thrown away; a null page gives an empty list.
     */
    private void refreshPageList() {
        if (pageTemplate == null) {
            adapter.setItems(null);
        } else {
            adapter.setItems(pageTemplate.getElements());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Item whose JSON the editor is showing; it is only non-null while jsonEditText is visible.
     */
    private ComponentItem selectedItem;

    /**
     * Hides the keyboard first, even when the editor is already closed, then resets the selection,
     * clears the text and restores the right button's save label.
     */
    private void hideJsonEditor() {

        hideKeyboard();

        if (jsonEditText == null || jsonEditText.getVisibility() != View.VISIBLE) {
            return;
        }

        selectedItem = null;
        jsonEditText.setVisibility(View.GONE);
        jsonEditText.setText("");
        nextButton.setText("保存");
    }

    private void hideKeyboard() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            // Any failure here is only printed, so closing the editor still goes ahead.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null || jsonEditText == null) {
                return;
            }

            imm.hideSoftInputFromWindow(jsonEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View root) {
        this.backButton = root.findViewById(R.id.btn_titlebar_back);
        this.titleView = root.findViewById(R.id.tv_titlebar_title);
        this.nextButton = root.findViewById(R.id.btn_titlebar_next);
        this.listView = root.findViewById(R.id.data_list_layout);


        this.jsonEditText = root.findViewById(R.id.edit_view_json);


        // Both title bar buttons share one handler, which tells them apart by view id.
        root.findViewById(R.id.btn_titlebar_back).setOnClickListener((v) -> onTitleBarClick(v));
        root.findViewById(R.id.btn_titlebar_next).setOnClickListener((v) -> onTitleBarClick(v));
    }

    /**
     * Factory that stores both ids as arguments, so onCreate can read them again when the fragment
     * is recreated.
     */
    public static TemplateEditFragment newInstance(String tmpId, String pageId) {
        TemplateEditFragment fragment = new TemplateEditFragment();

        Bundle args = new Bundle(2);
        args.putString(KEY_TEMPLATE_ID, tmpId);
        args.putString(KEY_PAGE_ID, pageId);
        fragment.setArguments(args);

        return fragment;
    }


    private void onTitleBarClick(View v) {

        // A click that isFastClick flags is ignored, so a double tap cannot run a save twice.
        if (isFastClick()) {
            return;
        }

        final int id = v.getId();
        if (id == R.id.btn_titlebar_back) {
            // 返回
            if (jsonEditText != null && jsonEditText.getVisibility() == View.VISIBLE) {
                // With the editor open, back only closes it and the listener is not told.
                this.hideJsonEditor();
                return;
            }
            if (listener != null) {
                listener.onBackToList(this.templateId, this.pageId);
            }
        } else if (id == R.id.btn_titlebar_next) {
            // 保存
            if (jsonEditText != null && jsonEditText.getVisibility() == View.VISIBLE && selectedItem != null) {
                // Apply only stores the raw text on the item; it is not parsed until the whole
                // page is saved, so bad JSON shows up only then.
                selectedItem.json = this.jsonEditText.getText().toString();
                hideJsonEditor();
                adapter.notifyDataSetChanged();
                return;
            }

            // The listener hears only about a save that both parsed and wrote successfully.
            if (saveTemplate()) {
                if (listener != null) {
                    listener.onTemplateSaved(this.templateId, this.pageId, this.pageTemplate);
                }
            }

        }
    }

    /**
     * Parses each item's JSON in the current list order, which includes any drag reordering, and
     * stops at the first failure. A parse result of null and a thrown exception both count as
     * failure. Example: if the third item fails, a toast names item 3 and the method returns false
     * before the page is changed. Otherwise the page's elements are replaced in place and
     * templateRecord's whole template is serialized and written under templateId in the templates
     * directory, and the return value is the result of that write.
     */
    private boolean saveTemplate() {

        boolean error = false;
        final List<TemplateModel.TemplatePage.PageElement> newComponents = new ArrayList<>();
        int i = 0;
        for (ComponentItem item : adapter.getItems()) {
            if (error) {
                break;
            }

            // i is 1-based, so the toast numbers match the row numbers the user sees.
            i++;
            try {
                TemplateModel.TemplatePage.PageElement e = TemplateModel.parseElement(item.json);

                if (e != null) {
                    newComponents.add(e);
                } else {
                    error = true;
                    this.showToast("第" + i + "个出错了");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                error = true;
                this.showToast("第" + i + "个出错了\n" + ex.getMessage());
            }
        }

        // Nothing is changed unless every item parsed, which keeps a half-parsed page from
        // replacing the old elements.
        if (error || pageTemplate == null || templateRecord == null)
            return false;

        // The list is changed in place rather than replaced, so the page object held by
        // templateRecord carries the new elements.
        pageTemplate.getElements().clear();
        pageTemplate.getElements().addAll(newComponents);

        final File dir = TemplateManager.getTemplatesDir();
        final boolean saved = AlbumTemplateFactory.saveToFile(templateId, dir, templateRecord.getTemplate().toJson());


        if (saved) {
            this.showToast("模板更新成功:" + dir.getAbsolutePath() + "/" + templateId);
        } else {
            this.showToast("保存失败!");
        }

        return saved;

    }

    /**
     * Lets the host pass a system back press here first; it returns true only when the press
     * closed the editor.
     */
    public boolean handleBack() {
        if (jsonEditText != null && jsonEditText.getVisibility() == View.VISIBLE) {
            this.hideJsonEditor();
            return true;
        }

        return false;
    }

    /**
     * Clears the old state and list before looking anything up, so any early return leaves an
     * empty list and null state. If the template exists but no page id matches, templateRecord is
     * still set while pageTemplate stays null, and saveTemplate will then refuse to save.
     */
    public void loadTemplatePage(String tmpId, String pageId) {

        templateRecord = null;
        pageTemplate = null;

        refreshPageList();

        if (TextUtils.isEmpty(tmpId) || TextUtils.isEmpty(pageId)) {
            return;
        }

        ProductEditItem tmp = TemplateManager.getInstance().findTemplate(tmpId);
        if (tmp == null || tmp.getTemplate() == null) {
            return;
        }

        ArrayList<TemplateModel.TemplatePage> pages = tmp.getTemplate().getPages();
        if (pages == null || pages.isEmpty())
            return;

        // Only the first page with the matching id is used.
        downPage:
        for (TemplateModel.TemplatePage p : pages) {
            if (pageId.equals(p.getPageId())) {
                pageTemplate = p;
                break downPage;
            }
        }

        this.templateRecord = tmp;

        refreshPageList();

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadTemplatePage(this.templateId, this.pageId);
        // Rebuilds the list a second time from the same elements; before any edits the result is
        // the same.
        refreshPageList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is only notified if the activity implements EditListener; otherwise all
        // callbacks are skipped.
        if (context instanceof EditListener) {
            listener = (EditListener) context;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.templateId = getArguments().getString(KEY_TEMPLATE_ID);
            this.pageId = getArguments().getString(KEY_PAGE_ID);
        }

        // Registered in onCreate, before the adapter can bind any row, so every row's click
        // listener reaches this callback.
        adapter.setClickListener(new ComponentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final ComponentAdapter.ComponentViewHolder holder, final ComponentItem item) {

                if (jsonEditText == null) {
                    return;
                }

                selectedItem = item;
                jsonEditText.setText(item.json);
                jsonEditText.setVisibility(View.VISIBLE);
                // While the editor is open the right button applies the edit instead of saving.
                nextButton.setText("应用");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_template_editer, container, false);

        bindViews(root);

        nextButton.setText("保存");
        nextButton.setVisibility(View.VISIBLE);

        // Rows are spaced by the space_10 dimension, and the layout is a vertical list with no
        // reversal.
        int space = getResources().getDimensionPixelSize(R.dimen.space_10);
        listView.setHasFixedSize(true);
        listView.addItemDecoration(new SpaceItemDecoration(space));
        listView.setLayoutManager(new LinearLayoutManager(container.getContext(), RecyclerView.VERTICAL, false));
        listView.setAdapter(adapter);

        // Attaching the helper turns on long-press dragging through ItemMoveCallback, which swaps
        // rows in the adapter's own list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemMoveCallback(adapter));
        itemTouchHelper.attachToRecyclerView(listView);

        return root;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Pairs an element with its editable JSON text. The component field keeps the element as it
     * was loaded and decides the row's type label, while json may have been edited since.
     */
    static class ComponentItem {
        public TemplateModel.TemplatePage.PageElement component;
        public String json;

        public ComponentItem(TemplateModel.TemplatePage.PageElement component) {
            this.component = component;
            // Serializes with pretty printing and nulls included, so fields left null still show
            // in the editor.
            this.json = new GsonBuilder()
                    .setPrettyPrinting()
                    .serializeNulls()
                    .create().toJson(this.component);
        }

    }

    static class ComponentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface ItemClickListener {
            void onItemClick(ComponentViewHolder holder, ComponentItem item);
        }

        private ItemClickListener clickListener;


        /**
         * Final list that is only ever cleared and refilled; getItems returns this same instance,
         * which is what lets ItemMoveCallback and saveTemplate act on it directly.
         */
        private final ArrayList<ComponentItem> items = new ArrayList<>();

        public ArrayList<ComponentItem> getItems() {
            return items;
        }

        /**
         * A null element list leaves the adapter empty; the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void setItems(List<TemplateModel.TemplatePage.PageElement> pageElements) {
            items.clear();
            if (pageElements == null) {
                return;
            }

            for (TemplateModel.TemplatePage.PageElement e : pageElements) {
                items.add(new ComponentItem(e));
            }

        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Chooses the label from the component's runtime type. DateElement, AddressSpec, LabelSpec
         * and ImageTextElement are only tested once the component is a TextElement, and a
         * TextElement of none of those kinds is labelled as plain text.
         */
        private void bindItem(ComponentItem item, ComponentViewHolder holder) {

            if (item.component instanceof TemplateModel.TemplatePage.ColorBlockElement) {
                holder.typeView.setText("颜色块");
            } else if (item.component instanceof TemplateModel.TemplatePage.GradientElement) {
                holder.typeView.setText("渐变色块");
            } else if (item.component instanceof TemplateModel.TemplatePage.ImageElement) {
                holder.typeView.setText("素材");
            } else if (item.component instanceof TemplateModel.TemplatePage.PhotoSlot) {
                holder.typeView.setText("图片");
            } else if (item.component instanceof TemplateModel.TemplatePage.OvalElement) {
                holder.typeView.setText("椭圆");
            } else if (item.component instanceof TemplateModel.TemplatePage.RoundRectElement) {
                holder.typeView.setText("圆角矩形");
            } else if (item.component instanceof TemplateModel.TemplatePage.TextElement) {


                if (item.component instanceof TemplateModel.TemplatePage.DateElement) {
                    holder.typeView.setText("日期");
                } else if (item.component instanceof TemplateModel.TemplatePage.AddressSpec) {
                    holder.typeView.setText("地理位置");
                } else if (item.component instanceof TemplateModel.TemplatePage.LabelSpec) {
                    holder.typeView.setText("标签文本");
                } else if (item.component instanceof TemplateModel.TemplatePage.ImageTextElement) {
                    holder.typeView.setText("图文");
                } else {
                    holder.typeView.setText("文字");
                }
            }


            // The content text comes from json, so an applied edit shows after the next rebind
            // even though component is unchanged.
            holder.contentView.setText(item.json == null ? "" : item.json);


        }

        static class ComponentViewHolder extends RecyclerView.ViewHolder {
            private TextView typeView;
            private TextView contentView;


            public ComponentViewHolder(@NonNull View itemView) {
                super(itemView);
                typeView = itemView.findViewById(R.id.txt_type);
                contentView = itemView.findViewById(R.id.edit_content);

            }
        }

        /**
         * The adapter has one row type, so viewType is not used.
         */
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_comp, parent, false);
            return new ComponentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // Guards against a position past the end of the list, in which case the row is left as
            // it was.
            if (position >= items.size()) {
                return;
            }

            final ComponentItem item = items.get(position);

            if (holder instanceof ComponentViewHolder) {
                final ComponentViewHolder viewHolder = (ComponentViewHolder) holder;
                // Rebinding installs a new click listener bound to the item at this position,
                // replacing the one from the row's previous use.
                viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onItemClick(viewHolder, item);
                        }
                    }
                });
                bindItem(item, viewHolder);
            }

        }


    }


    /**
     * Lets rows be dragged vertically and disables swiping. Each drag step moves the item in the
     * adapter's list and then tells the RecyclerView about the move.
     */
    public static class ItemMoveCallback extends ItemTouchHelper.Callback {

        private static final String TAG = "t$c";

        private ComponentAdapter adapter;

        public ItemMoveCallback(ComponentAdapter adapter) {
            this.adapter = adapter;
        }

        //开启长按拖拽
        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        //设置滑动关闭
        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        //设置拖拽方向
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Drags are allowed up and down only, and the swipe flag of zero keeps
            // swipe-to-dismiss off.
            int dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlag = 0;
            return makeMovementFlags(dragFlag, swipeFlag);
        }

        //拖拽切换
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            final ArrayList<ComponentItem> items = adapter.getItems();
            if (items == null) {
                return false;
            }

            // Moves the item by swapping neighbours one step at a time, so the rows in between
            // shift by one. Example: from 1 to 4 swaps (1,2), (2,3) and (3,4), which leaves the
            // item at 4 and moves the old items 2 to 4 up into 1 to 3.
            if (fromPosition < toPosition) {
                //当前移动位置小于最新移动经过对象的pos,这里把当前移动位置后的位置依次往前移动一位
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                //当前移动位置大于最新移动经过对象的pos,这里把当前移动位置前的位置依次往后移动一位
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }

            // Reports only the move from fromPosition to toPosition, so the rows are not rebound
            // and the items they hold stay the same.
            if (recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            }

            return true;
        }

        //滑动切换
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        //选择监听
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // viewHolder is only used in the drag state, because in the idle state it may be null.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setAlpha(0.5f);
            }
        }

        //结束监听
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Restores full opacity after the drag ends, reversing the 0.5 alpha set when it
            // started.
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setAlpha(1.0f);
        }

        //拖出边界时的自动滚动速度
        @Override
        public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds,
                                                int totalSize, long msSinceStartScroll) {
            // Doubles the default auto-scroll step and keeps its size between 11 and 40 pixels in
            // either direction. Example: 3 becomes 6 and is raised to 11, 25 becomes 50 and is
            // capped at 40, and -8 becomes -16. A default of 0 takes the second branch and gives
            // -11.
            final int standardSpeed = super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds,
                    totalSize, msSinceStartScroll);
            if (standardSpeed > 0)
                return Math.min(Math.max(11, standardSpeed * 2), 40);
            else
                return Math.max(Math.min(-11, standardSpeed * 2), -40);
        }
    }


    /**
     * Callbacks to the host activity: back to the template list, and a page that saved
     * successfully, passed along with the page that now holds the new elements.
     */
    public interface EditListener {

        void onBackToList(String templateId, String pageId);

        void onTemplateSaved(String templateId, String pageId, TemplateModel.TemplatePage pageTemplate);

    }


}
