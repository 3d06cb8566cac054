/*
 * Shows two linked horizontal lists: a strip of template categories and one flat list holding
 * every category's templates in category order. Tapping a category scrolls the template list to
 * that category's first template. Scrolling the templates moves the category highlight to the
 * category of the middle fully visible template and brings it into view. The template whose id
 * equals the selected id is marked, and a tapped template is passed to the hosting context when it
 * implements TemplateSelectListener. setData fills both adapters, and the flag categoryTapped
 * keeps a tap-driven scroll from overriding the tapped category.
 */
package com.pririto.custom.article;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectFragment extends BaseFragment {
	private static final String TAG="s2";
	/**
	 * Both adapters exist from construction, so setData and setSelectedIdAndRefresh work before
	 * the view is created.
	 */
	private TemplateCategoryAdapter categoryAdapter =new TemplateCategoryAdapter();
	private TemplateListAdapter templateAdapter=new TemplateListAdapter();
	RecyclerView templateList;
	RecyclerView categoryList;
	LinearLayout changeLayout;

	private List<ArticleTemplates> templateCategories;
	private TemplateSelectListener selectListener;

	private LinearLayoutManager templateLayoutManager;
	private LinearLayoutManager categoryLayoutManager;

	/**
	 * Id of the template to mark; it comes from the arguments in onCreate and is replaced by
	 * setData or setSelectedIdAndRefresh.
	 */
	private int selectedId;

	private static final String SELECT_ID_EXTRA="EXTRA_SELECT_ID";


	private void bindViews(View view) {
		templateList = (RecyclerView) view.findViewById(R.id.change_templates);
		categoryList = (RecyclerView) view.findViewById(R.id.change_template_category);
		changeLayout = (LinearLayout) view.findViewById(R.id.layout_change);
	}

	/**
	 * Posted from onScrolled with a 10 ms delay and removed on each new scroll event, so the
	 * highlight update runs only once the scrolling pauses.
	 */
	private final Runnable scrollRunnable = () -> runSelectionSync();

	private void runSelectionSync(){
		updateCategoryForScroll();
	}

	/**
	 * The holder is unused; the template goes to the host listener, and without a listener the tap
	 * has no effect.
	 */
	private void onTemplateClicked(TemplateListAdapter.TemplateViewHolder holder, ArticleTemplates.Template template) {
		if (selectListener!=null){
			selectListener.onTemplateSelected(template);
		}
	}

	/**
	 * A tap on the already highlighted category (same id) does nothing. Otherwise the strip is
	 * redrawn and the template list jumps so that the category's first template sits at the start.
	 * The flag set below is read later, because the scroll check runs from a delayed runnable.
	 */
	private void onCategoryClicked(TemplateCategoryAdapter.CategoryViewHolder holder, ArticleTemplates templates) {
		if (templateCategories == null || templates == null) {
			return;
		}

		if(selectedTemplate!=null&&selectedTemplate.getId()==templates.getId()){
			return;
		}

		selectedTemplate=templates;
		categoryAdapter.setSelectedCategory(selectedTemplate);
		categoryAdapter.notifyDataSetChanged();
		int index=templateAdapter.positionOfCategory(selectedTemplate.getId());
		templateLayoutManager.scrollToPositionWithOffset(index,0);
		// The scroll caused by the tap must not move the highlight away from the tapped category.
		categoryTapped=true;
	}

	/**
	 * The selected id travels in the arguments so onCreate can restore it when the system
	 * recreates the fragment.
	 */
	public static TemplateSelectFragment newInstance(int select) {
		TemplateSelectFragment fragment = new TemplateSelectFragment();
		Bundle args=new Bundle(1);
		args.putInt(SELECT_ID_EXTRA,select);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Holds the highlighted category; it is shared by tap handling, scroll handling and setData.
	 */
	private ArticleTemplates selectedTemplate;
	/**
	 * Set by a category tap and cleared when the user starts dragging the templates.
	 */
	private boolean categoryTapped;
	/**
	 * Skips work until the view exists, while a tap is in effect, or while the first fully visible
	 * position is unchanged. Otherwise it takes the midpoint of the fully visible range (first 2
	 * and last 5 give 3) and highlights that template's category. The strip scrolls only if the
	 * category lies outside its visible range. A position of -1, when no item is fully visible,
	 * makes the category lookup return null and the method stop.
	 */
	private void updateCategoryForScroll() {
		if (templateLayoutManager==null||templateAdapter==null||categoryAdapter == null ){
			return;
		}

		if (categoryTapped){
			return;
		}

		int first=templateLayoutManager.findFirstCompletelyVisibleItemPosition();
		if (first==firstVisiblePosition){
			return;
		}
		firstVisiblePosition=first;
		int last=templateLayoutManager.findLastCompletelyVisibleItemPosition();
		int pos=(first+last)/2;

		ArticleTemplates categoryTem=templateAdapter.getCategoryOfTemplate(pos);
		if(categoryTem==null){
			return;
		}
		// This check compares references, while onCategoryClicked compares ids.
		if(categoryTem==selectedTemplate){
			return;
		}

		selectedTemplate=categoryTem;
		categoryAdapter.setSelectedCategory(categoryTem);
		int firstIndex=categoryLayoutManager.findFirstVisibleItemPosition();
		int lastIndex = categoryLayoutManager.findLastVisibleItemPosition();
		int selectIndex = categoryAdapter.positionOfCategory(categoryTem);
		if (selectIndex<firstIndex||selectIndex>lastIndex){
			categoryList.smoothScrollToPosition(selectIndex);
		}

		categoryAdapter.notifyDataSetChanged();
	}
	/**
	 * The first fully visible position handled last; -1 forces the next check to recompute, and it
	 * is reset to -1 whenever scrolling stops.
	 */
	private int firstVisiblePosition=-1;



	/**
	 * The first category becomes highlighted when the list is non-empty; with a null or empty list
	 * the previous highlight is kept.
	 */
	public void setData(List<ArticleTemplates> data, int id) {
		templateCategories=data;
		selectedId=id;
		if (templateCategories!=null&&!templateCategories.isEmpty()){
			selectedTemplate=templateCategories.get(0);
		}

		categoryAdapter.setCategories(templateCategories);
		categoryAdapter.setSelectedCategory(selectedTemplate);
		categoryAdapter.notifyDataSetChanged();

		templateAdapter.setTemplates(templateCategories);
		templateAdapter.setSelectedId(selectedId);
		templateAdapter.notifyDataSetChanged();
	}

	public void setSelectedIdAndRefresh(int id){
		selectedId=id;
		templateAdapter.setSelectedId(id);
		templateAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only a host context that implements the interface receives template taps.
		if (context instanceof TemplateSelectListener){
			selectListener=(TemplateSelectListener)context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		if(getArguments()!=null){
			selectedId=getArguments().getInt(SELECT_ID_EXTRA);
		}

		templateAdapter.setClickListener(this::onTemplateClicked);
		categoryAdapter.setCategoryClickListener(this::onCategoryClicked);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_templates, container, false);
		bindViews(v);

		int space = getResources().getDimensionPixelSize(R.dimen.space_10);
		templateList.addItemDecoration(new SpaceItemDecoration(space));
		// Both lists use horizontal layout managers that the scroll logic queries for visible
		// positions, so they are created before the scroll listener is added.
		templateLayoutManager = new LinearLayoutManager(container.getContext(), LinearLayoutManager.HORIZONTAL, false);
		templateList.setLayoutManager(templateLayoutManager);
		BaseActivity.disableChangeAnimations(templateList);
		templateList.setAdapter(templateAdapter);

		int horSpace= getResources().getDimensionPixelSize(R.dimen.space_5);
		categoryList.addItemDecoration(new SpaceItemDecoration(horSpace));
		categoryLayoutManager = new LinearLayoutManager(container.getContext(),LinearLayoutManager.HORIZONTAL,false);
		categoryList.setLayoutManager(categoryLayoutManager);
		BaseActivity.disableChangeAnimations(categoryList);
		categoryList.setAdapter(categoryAdapter);

		templateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				// A user drag ends the tap lock, so scroll-driven highlighting resumes.
				if (newState== RecyclerView.SCROLL_STATE_DRAGGING){
					categoryTapped=false;
				}
				// When scrolling stops, one final update runs and the position memo is cleared, so
				// the next scroll is always re-examined.
				if (newState== RecyclerView.SCROLL_STATE_IDLE){
					updateCategoryForScroll();
					firstVisiblePosition=-1;
				}
			}
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				recyclerView.removeCallbacks(scrollRunnable);
				recyclerView.postDelayed(scrollRunnable,10);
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
		selectListener=null;
	}

	public interface TemplateSelectListener{
		void onTemplateSelected(ArticleTemplates.Template template);
	}

	/**
	 * Keeps the categories and a flattened list of all their templates; adapter positions index
	 * that flat list.
	 */
	public static class TemplateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		private static final String TAG=TemplateSelectFragment.TAG+"$d";
		private List<ArticleTemplates.Template> templates;
		private List<ArticleTemplates> categories;
		private int selectedId;

		private TemplateClickListener clickListener;


		private ImageOptions imageOptions = new ImageOptions.Builder()
				.setPlaceholderResId(R.drawable.ic_loading)
				.setFallbackResId(R.drawable.ic_loading)
				.setErrorResId(R.drawable.ic_loading)
				.setUseMemoryCache(true).setUseDiskCache(true)
				.setBitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		/**
		 * Maps a flat position back to the first category whose template list contains that
		 * template by equals. Out-of-range positions give null.
		 */
		public ArticleTemplates getCategoryOfTemplate(int index){
			if (templates==null||categories==null||index<0||index>=getItemCount()){
				return null;
			}
			ArticleTemplates.Template template=templates.get(index);
			for (ArticleTemplates item:categories){
				if (item.getTemplates()!=null&&item.getTemplates().indexOf(template)>=0){
					return item;
				}
			}
			return null;
		}

		/**
		 * Finds the first template id of the category with categoryId, then that template's flat
		 * position. An unknown category, a category with no templates or a missing id gives -1.
		 */
		public int positionOfCategory(long categoryId){
			if (templates==null||categories==null){
				return -1;
			}

			long id=-1;

			for (ArticleTemplates category:categories){
				if (categoryId==category.getId()){
					if (category.getTemplates()==null||category.getTemplates().isEmpty()){
						return -1;
					}
					id=category.getTemplates().get(0).getId();
				}
			}

			if (id<0){
				return -1;
			}

			int pos=-1;

			for (int i=0;i<templates.size();i++){
				if (id==templates.get(i).getId()){
					pos=i;
					break;
				}
			}

			if (pos<0){
				return -1;
			}

			return pos;
		}

		public long getSelectedKey() {
			return selectedId;
		}

		/**
		 * Rebuilds the flat list in category order; categories with null templates add nothing,
		 * and a null input leaves an empty list.
		 */
		public void setTemplates(List<ArticleTemplates> templateCategories) {
			categories=templateCategories;
			templates=new ArrayList<>();
			if (categories!=null){
				for (ArticleTemplates item:categories){
					if (item.getTemplates()!=null){
						templates.addAll(item.getTemplates());
					}
				}
			}
		}

		public void setClickListener(TemplateClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public int getItemCount() {
			return templates ==null?0: templates.size();
		}
		public void setSelectedId(int selectedId) {
			this.selectedId = selectedId;
		}

		public interface TemplateClickListener {
			void onTemplateClick(TemplateViewHolder holder, ArticleTemplates.Template templates);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (templates ==null){
				return;
			}
			if (position >= templates.size()) {
				return;
			}

			final ArticleTemplates.Template model = templates.get(position);

			TemplateViewHolder newHolder = (TemplateViewHolder) holder;
			ImageLoader.getInstance().displayWithOptions(model.getImageUrl(), newHolder.iconView, imageOptions);
			// Only the template whose id equals the selected id shows the tick. The VIP badge
			// below uses INVISIBLE, so its space is kept, while the tick uses GONE.
			if (selectedId==model.getId()){
				newHolder.selectTipView.setVisibility(View.VISIBLE);
			}else{
				newHolder.selectTipView.setVisibility(View.GONE);
			}
			if (model.getVipFlag()>0){
				newHolder.vipTipView.setVisibility(View.VISIBLE);
			}else{
				newHolder.vipTipView.setVisibility(View.INVISIBLE);
			}
			holder.itemView.setOnClickListener(v -> dispatchTemplateClick(newHolder,model,v));
		}
		private void dispatchTemplateClick(TemplateViewHolder holder, ArticleTemplates.Template templates, View v) {
			if (clickListener != null) {
				clickListener.onTemplateClick(holder, templates);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.item_article_template, parent, false);
			return new TemplateViewHolder(view);
		}

		public static class TemplateViewHolder extends RecyclerView.ViewHolder {
			public ImageView iconView;
			public View selectTipView;
			public View vipTipView;

			public TemplateViewHolder(View view) {
				super(view);
				this.iconView =(ImageView) view.findViewById(R.id.item_icon);
				this.selectTipView=view.findViewById(R.id.select_tip);
				this.vipTipView=view.findViewById(R.id.vipTipView);
			}
		}
	}

	/**
	 * Category strip; the highlight is set by id in onBindViewHolder, so callers must call
	 * notifyDataSetChanged after setSelectedCategory.
	 */
	public static class TemplateCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		private static final String TAG=TemplateSelectFragment.TAG+"$b";
		private List<ArticleTemplates> categories;
		private ArticleTemplates selectedCategory;
		private CategoryClickListener categoryClickListener;

		public ArticleTemplates getSelectedCategory() {
			return selectedCategory;
		}

		/**
		 * Uses List.indexOf, so it depends on the category's equals; it returns -1 for null input
		 * or no categories.
		 */
		public int positionOfCategory(ArticleTemplates templates){
			if (templates!=null&&categories!=null){
				return categories.indexOf(templates);
			}
			return -1;
		}

		public void setSelectedCategory(ArticleTemplates category) {
			this.selectedCategory = category;
		}

		public void setCategories(List<ArticleTemplates> categorys) {
			this.categories = categorys;
		}

		public void setCategoryClickListener(CategoryClickListener categoryClickListener) {
			this.categoryClickListener = categoryClickListener;
		}

		public interface CategoryClickListener {
			void onCategoryClick(CategoryViewHolder holder, ArticleTemplates templates);
		}

		@Override
		public int getItemCount() {
			return categories ==null?0: categories.size();
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			if (categories ==null){
				return;
			}
			if (position >= categories.size()) {
				return;
			}

			final ArticleTemplates model = categories.get(position);

			CategoryViewHolder newHolder = (CategoryViewHolder) holder;
			newHolder.titleView.setText(model.getTitle()==null?"":model.getTitle());
			// Comparing by id keeps the highlight on a category even when it is a different object
			// with the same id.
			if (selectedCategory!=null&&selectedCategory.getId()==model.getId()){
				newHolder.titleView.setSelected(true);
			}else{
				newHolder.titleView.setSelected(false);
			}
			newHolder.mainView.setOnClickListener(v -> dispatchCategoryClick(newHolder,model,v));
		}
		private void dispatchCategoryClick(CategoryViewHolder holder, ArticleTemplates templates, View v) {
			if (categoryClickListener != null) {
				categoryClickListener.onCategoryClick(holder, templates);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.item_article_template_category, parent, false);
			return new CategoryViewHolder(view);
		}

		public static class CategoryViewHolder extends RecyclerView.ViewHolder {
			private View mainView;
			private TextView titleView;

			public CategoryViewHolder(View view) {
				super(view);
				this.mainView=view.findViewById(R.id.item_main);
				this.titleView=(TextView)view.findViewById(R.id.item_title);
			}
		}
	}
}
