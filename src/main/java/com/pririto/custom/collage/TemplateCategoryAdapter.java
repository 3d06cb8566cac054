/*
 * Shows collage template categories in a RecyclerView, one row per Category. Each row's text comes
 * from the category name, and a row is marked selected when its id matches the stored selection.
 * Clicks are passed to the registered OnCategoryClickListener. The adapter never changes the
 * selection or calls any notify method itself, so callers must call setSelected or setCategories
 * and then refresh the list.
 */
package com.pririto.custom.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.liuying.R;

import java.util.List;

/**
 * 拼图模板分类列表适配器
 */
public class TemplateCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "a";

    /**
     * Holds one category of ProductEditItem templates. getName is what the list displays, while
     * CollageTemplateCache writes getName into its title column and getTitle into its catno
     * column.
     */
    public static class Category {
        private long id;
        private String name;
        private String title;
        private List<ProductEditItem> templates;

        public Category(long id, String name, String title, List<ProductEditItem> templates) {
            this.id = id;
            this.name = name;
            this.title = title;
            this.templates = templates;
        }

        public long getId() {
            return id;
        }

        public List<ProductEditItem> getTemplates() {
            return templates;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setTemplates(List<ProductEditItem> templates) {
            this.templates = templates;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(CategoryViewHolder viewHolder, Category category);
    }

    private OnCategoryClickListener listener;
    private List<Category> categories;
    /**
     * Compared by id rather than by reference, so a different Category object with the same id
     * still shows as selected.
     */
    private Category selected;

    public TemplateCategoryAdapter() {
        super();
    }

    public Category getSelected() {
        return selected;
    }

    public void setSelected(Category selected) {
        this.selected = selected;
    }

    /**
     * Stores the list reference as given; changes to it appear only after the caller notifies the
     * adapter.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Guards against a position past the end when the list was replaced without a matching
        // notify.
        if (categories == null || position >= categories.size()) {
            return;
        }
        final Category curCategory = categories.get(position);
        final CategoryViewHolder viewHolder = (CategoryViewHolder) holder;

        viewHolder.titleView.setText((curCategory.getName() == null ? "" : curCategory.getName()));

        if (selected != null && selected.getId() == curCategory.getId()) {
            viewHolder.titleView.setSelected(true);
        } else {
            viewHolder.titleView.setSelected(false);
        }

        // The listener field is read at click time, so a listener set after binding still gets the
        // click. The handler is replaced on each rebind, so it always refers to this position's
        // category.
        viewHolder.mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategoryClick(viewHolder, curCategory);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_template_category, parent, false);
        CategoryViewHolder ret = new CategoryViewHolder(v);
        return ret;
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private View mainView;
        private TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.item_main);
            titleView = itemView.findViewById(R.id.item_title);
        }
    }
}
