/*
 * Keeps article drafts in a local greenDAO database, with one draft row per article and child
 * section rows linked to it by the draft's key, and resolves the directories that hold draft
 * files. saveDraft writes a model into those rows, and loadArticleModel reads it back with its
 * sections in saved order. loadDraftsAsync calls onStart, then runs syncDrafts on a new thread.
 * syncDrafts, under a shared lock, first gives unowned drafts to the current user and then returns
 * them. mergeWorks joins the returned drafts with a server work list and sorts the result newest
 * first.
 */
package com.pririto.custom.article;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.dao.ArticleDaoSession;
import com.pririto.custom.dao.ArticleDraftDao;
import com.pririto.custom.dao.SectionModelDao;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.MoneyFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class ArticleDrafts {
	private static final String TAG= "t0";

	/**
	 * Guards syncDrafts so two background loads cannot rewrite and read draft owners at the same
	 * time.
	 */
	private static final Object LOCK =new Object();

	/**
	 * Per-type memo for getCachedDraftDir; it is filled on first lookup and never cleared.
	 */
	private static final Map<String, File> draftDirCache =new HashMap<>();

	/**
	 * Counts drafts that belong to userId or to nobody (null or empty user id) and still have no
	 * work number. A query failure is printed and counts as 0. For example, three matching rows,
	 * one of them with a work number, give 2.
	 */
	public static int countUnsyncedDrafts(@NonNull ArticleDaoSession dao, String userId){
		try{
			QueryBuilder<DraftModel> sql= dao.getArticleDraftDao().queryBuilder();
			List<DraftModel> drafts=sql.whereOr(ArticleDraftDao.Properties.UserId.isNull(),ArticleDraftDao.Properties.UserId.eq(userId)
					,ArticleDraftDao.Properties.UserId.eq("")).build().forCurrentThread().list();
			if(drafts==null){
				return 0;
			}
			int count = 0;
			for (DraftModel item:drafts){
				if (TextUtils.isEmpty(item.getWorkNo())){
					count++;
				}
			}
			return count;
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}


	/**
	 * Builds the draft folder path but does not create it. The external cache is used when storage
	 * is mounted or cannot be removed; otherwise, or when the external cache is null, the internal
	 * cache is used, and "article/draft" is appended.
	 */
	@NonNull
	public static File getExternalDraftDir(@NonNull Context context){
		File dir = MoneyFormatter.isExternalStorageMounted() || !Environment.isExternalStorageRemovable()? context.getExternalCacheDir() :null;
		if (dir==null){
			dir =context.getCacheDir();
		}
		String path=dir.getAbsolutePath()+ File.separator +"article"+ File.separator +"draft";
		return new File(path);
	}

    /**
     * Path only, never created: a fixed subfolder of the internal cache, then "article" for types
     * FeatureConfig.isTuwen accepts or the type name itself, then "draft".
     */
    public static File getDraftDir(@NonNull Context context, @NonNull String type){
        File f;
        if (FeatureConfig.isTuwen(type)){
            f =new File(context.getCacheDir(), "liuying"+File.separator+"article"+File.separator+"draft");
        }else{
            f =new File(context.getCacheDir(), "liuying"+File.separator+type+File.separator+"draft");
        }
        return f;
    }

	/**
	 * Unlike the other path helpers, this creates the folder if it is missing before returning it.
	 */
	public static File getSimilarTempDir(@NonNull Context context){
		File f =new File(context.getCacheDir(), "liuying"+File.separator+"similarTemp");
		if (!f.exists()){
			f.mkdirs();
		}
		return f;
    }

    /**
     * 先从缓存查找，若无则创建并缓存
     */
	public static File getCachedDraftDir(@NonNull Context context, @NonNull String type){
		File f = draftDirCache.get(type);
		if (f == null) {
			File base = BApp.getFilesDirOrFallback(context);
			if (base == null) {
				base = context.getCacheDir();
			}
			if (FeatureConfig.isTuwen(type)) {
				f = new File(base, "article"+File.separator+"draft");
			} else {
				f = new File(context.getCacheDir(), type+File.separator+"draft");
			}
			if (!f.exists()) {
				f.mkdirs();
			}
			draftDirCache.put(type, f);
		}
		return f;
	}

    /**
     * Copies the external draft folder into the draft folder for type "tuwen" when the two differ
     * and the source exists. Copy errors are printed and the method carries on.
     */
    private static void migrateLegacyDrafts(Context context){
        File from=getExternalDraftDir(context);
        File to=getCachedDraftDir(context, "tuwen");
        if (to!=null&&!from.equals(to)){
            if (from.exists()){
                if (!to.exists()){
                    to.mkdirs();
                }
                try {
                    FileUtils.copyDirectory(from,to);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * 删除草稿
	 */
	public static void deleteDrafts(ArticleModel draft, @NonNull ArticleDaoSession dao){
		if (draft==null){
			return;
		}

        //删除关联
		ArrayList<Long> modelIds=new ArrayList<>();
		if (draft.getDraftContents()!=null){
			for (SectionModel item:draft.getDraftContents()){
				if (item.getId()!=null){
                    modelIds.add(item.getId());
                }
			}
		}
		dao.getSectionModelDao().deleteByKeyInTx(modelIds);

        // The draft row is matched by its local key if set, otherwise by every row with the same
        // work number, otherwise by every row with the same uuid. With none of these the row stays
        // and only a warning is logged.
        AbstractDao draftDao=dao.getArticleDraftDao();
        if (draft.getLocalDbKey()!=null){
            draftDao.deleteByKey(draft.getLocalDbKey());
        }else if (!TextUtils.isEmpty(draft.getWorkNo())){
            QueryBuilder<DraftModel> sql= draftDao.queryBuilder();
            List<DraftModel> drafts=sql.where(ArticleDraftDao.Properties.WorkNo.eq(draft.getWorkNo())).build().forCurrentThread().list();
            for (DraftModel item:drafts){
                draftDao.deleteByKey(item.getId());
            }
        }else if (!TextUtils.isEmpty(draft.getUuid())){
            QueryBuilder<DraftModel> sql= draftDao.queryBuilder();
            List<DraftModel> drafts=sql.where(ArticleDraftDao.Properties.Uuid.eq(draft.getUuid())).build().forCurrentThread().list();
            for (DraftModel item:drafts){
                draftDao.deleteByKey(item.getId());
            }
        }else{
            FeatureConfig.logWarn(TAG,"清除失败!");
        }
	}

	/**
	 * 保存草稿: writes the model's draft row (a new row's key goes back into the model) and its
	 * sections in list order; sections no longer in the model are deleted.
	 */
	public static void saveDraft(@NonNull ArticleModel article, @NonNull ArticleDaoSession dao){
		DraftModel draft=new DraftModel();
		draft.fillFromArticle(article);
		// The key returned here becomes the parent key of every section written below.
		long key=dao.getArticleDraftDao().insertOrReplace(draft);
		article.setLocalDbKey(key);

		List<SectionModel> sections=article.getDraftContents();
		List<SectionModel> old=dao.getSectionModelDao().queryBuilder()
				.where(SectionModelDao.Properties.Parent_key.eq(key)).build().forCurrentThread().list();
		// Sections that were stored under this key but are absent from the model are deleted. For
		// example, stored ids 4, 5 and 6 with model ids 5 and 7 delete rows 4 and 6.
		ArrayList<Long> kept=new ArrayList<>();
		if (sections!=null){
			for (SectionModel section:sections){
				kept.add(section.getId());
			}
		}
		ArrayList<Long> removed=new ArrayList<>();
		for (SectionModel item:old){
			if (!kept.contains(item.getId())){
				removed.add(item.getId());
			}
		}
		dao.getSectionModelDao().deleteByKeyInTx(removed);
		if (sections!=null&&!sections.isEmpty()){
			// The list position is stored as localIndex, which is the only order loadArticleModel
			// restores; each section also takes the article's work number.
			for (int i=0;i<sections.size();i++){
				SectionModel section=sections.get(i);
				section.setParentKey(key);
				section.setLocalIndex(i);
				section.setWorkNo(article.getWorkNo());
			}
			dao.getSectionModelDao().insertOrReplaceInTx(sections);
		}
	}

	/**
	 * Local draft key of the work with that number, or null when it has no draft.
	 */
	public static Long findDraftKey(String workNo, @NonNull ArticleDaoSession dao){
		if (TextUtils.isEmpty(workNo)){
			return null;
		}
		List<DraftModel> drafts=dao.getArticleDraftDao().queryBuilder()
				.where(ArticleDraftDao.Properties.WorkNo.eq(workNo)).build().forCurrentThread().list();
		return drafts==null||drafts.isEmpty()?null:drafts.get(0).getId();
	}

	/**
	 * Linear scan returning the first draft whose work number equals workNo; null or empty inputs
	 * give null.
	 */
	public static DraftModel findDraftByNo(List<DraftModel> drafts,String workNo){
		if (drafts==null){
			return null;
		}
		if (TextUtils.isEmpty(workNo)){
			return null;
		}
		for (DraftModel draft:drafts){
			if (workNo.equals(draft.getWorkNo())){
				return draft;
			}
		}
		return null;
	}

	/**
	 * Runs on the worker thread started by loadDraftsAsync, so both callback methods are invoked
	 * off the main thread. When subUserId is non-empty, drafts with a null or empty owner are
	 * first assigned to it. The read then returns that user's drafts plus any still unowned. Any
	 * exception is reported as onError(1, message).
	 */
	private static void syncDrafts(ArticleDaoSession dao, String subUserId, LoadCallback<DraftModel> callback){
		synchronized (LOCK){
			try {
				AbstractDao draftDao=dao.getArticleDraftDao();
				if (!TextUtils.isEmpty(subUserId)){
					QueryBuilder<DraftModel> sql= draftDao.queryBuilder();
					List<DraftModel> old = sql.whereOr(ArticleDraftDao.Properties.UserId.isNull(), ArticleDraftDao.Properties.UserId.eq(""))
							.build().forCurrentThread().list();
					if (old!=null&&old.size()>0){
						for (DraftModel item:old){
							item.setUserId(subUserId);
						}
						draftDao.updateInTx(old);
					}
				}
				List<DraftModel> originList = draftDao.queryBuilder().whereOr(ArticleDraftDao.Properties.UserId.isNull(),ArticleDraftDao.Properties.UserId.eq(subUserId),ArticleDraftDao.Properties.UserId.eq(""))
						.build().forCurrentThread().list();
				callback.onListSuccess(originList);
			} catch (Exception e) {
				e.printStackTrace();
				callback.onError(1,e.getMessage());
			}
		}
	}

	/**
	 * Returns null only when both lists are null. When both are present, each server item matched
	 * by work number takes its title, description, local cover, local key and storage keys from
	 * the draft. These setters change the caller's objects. Drafts left unmatched are appended as
	 * "tuwen" items. For example, server works numbered 1 and 2 with local drafts numbered 1 and
	 * empty give three items: work 1 enriched, work 2 unchanged, and the unnumbered draft added.
	 */
	public static List<WorksItem> mergeWorks(List<WorksItem> serverList, List<DraftModel> localList){
		if (localList==null&&serverList==null){
			return null;
		}
		if (localList==null){
			ArrayList<WorksItem> list =new ArrayList<>(serverList);
			Collections.sort(list,new WorksTimeComparator());
			return list;
		}else if (serverList==null){
			ArrayList<WorksItem> list=new ArrayList<>();
			for (DraftModel draft: localList){
				WorksItem item=new WorksItem();
				item.setLocalCover(draft.getCoverPicLocal());
				item.setLocalDbKey(draft.getId());
				item.setTitle(draft.getTitle());
				item.setShareTitle(draft.getTitle());
				item.setDesc(draft.getThemeTitle());
				item.setWorkNo(draft.getWorkNo());
				item.setCreateTime(draft.getContent());
                item.setProductType("tuwen");
				list.add(item);
			}
			Collections.sort(list,new WorksTimeComparator());
			return list;
		}else{
			ArrayList<DraftModel> old=new ArrayList<>(localList);
			ArrayList<WorksItem> list=new ArrayList<>();
			for (WorksItem item:serverList){
				DraftModel draft= findDraftByNo(localList,item.getWorkNo());
				if (draft!=null){
					item.setLocalCover(draft.getCoverPicLocal());
					item.setLocalDbKey(draft.getId());
					item.setTitle(draft.getTitle());
					item.setShareTitle(draft.getTitle());
					item.setDesc(draft.getThemeTitle());
					// The server cover is replaced only by a non-empty draft URL, while the two
					// storage keys below are always overwritten.
					if (!TextUtils.isEmpty(draft.getCoverPicUrl())){
						item.setCoverPic(draft.getCoverPicUrl());
					}
					item.setCoverOssKey(draft.getPreviewUrl());
					item.setCoverOrigOssKey(draft.getOrigImgUrl());
					old.remove(draft);
				}
				list.add(item);
			}
			for (DraftModel draft:old){
				WorksItem item=new WorksItem();
				item.setLocalCover(draft.getCoverPicLocal());
				item.setLocalDbKey(draft.getId());
				item.setTitle(draft.getTitle());
				item.setShareTitle(draft.getTitle());
				item.setDesc(draft.getThemeTitle());
				item.setWorkNo(draft.getWorkNo());
				item.setCreateTime(draft.getContent());
				item.setCoverPic(draft.getCoverPicUrl());
				item.setCoverOriginPic(draft.getVideoCoverUrl());
				item.setCoverOssKey(draft.getPreviewUrl());
				item.setCoverOrigOssKey(draft.getOrigImgUrl());
                item.setProductType("tuwen");
				list.add(item);
			}
			Collections.sort(list,new WorksTimeComparator());
			return list;
		}
	}

	/**
	 * Ascending by localIndex, the position saveDraft assigned.
	 */
	private static int compareSections(SectionModel o1, SectionModel o2){
		return o1.getLocalIndex()-o2.getLocalIndex();

	}

	/**
	 * Returns null for a null key, a null session or a missing row. The model's contents are
	 * cleared before the stored sections are added, so whatever populateFrom placed there is
	 * replaced by the database rows.
	 */
	public static ArticleModel loadArticleModel(Long id, ArticleDaoSession dao){
		if (id == null||dao==null) {
			return null;
		}
		DraftModel draft = dao.getArticleDraftDao().load(id);
		if (draft==null) {
			return null;
		}
		List<SectionModel> sections= dao.getSectionModelDao().queryBuilder()
				.where(SectionModelDao.Properties.Parent_key.eq(draft.getId())).build().forCurrentThread().list();
		ArticleModel model=new ArticleModel().populateFrom(draft);
		if (model.getDraftContents()==null){
			model.setDraftContents(new ArrayList<>());
		}
		model.getDraftContents().clear();
		if (sections!=null&&!sections.isEmpty()){
			// Sections take the draft's work number only when it has one; otherwise their stored
			// value stays.
			if (!TextUtils.isEmpty(draft.getWorkNo())) {
                for (SectionModel section : sections) {
                    section.setWorkNo(draft.getWorkNo());
                }
            }
			model.getDraftContents().addAll(sections);
		}

		Collections.sort(model.getDraftContents(), (o1, o2) -> compareSections(o1, o2));
		return model;
	}

	/**
	 * onStart runs on the caller's thread before any other callback. A null session fails right
	 * away; otherwise results arrive from a new thread, so callers that touch views must switch
	 * back to the main thread.
	 */
	public static void loadDraftsAsync(@NonNull Activity activity, String subUserId,@NonNull LoadCallback<DraftModel> callback){
		callback.onStart();
		ArticleDaoSession dao= ((BApp) activity.getApplication()).getDaoSession();
		if (dao==null){
			callback.onError(1,"初始化失败!");
			return;
		}
		try {
			new Thread(()-> syncDrafts(dao, subUserId,callback)
			).start();
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError(1,e.getMessage());
		}
	}

	/**
	 * Sorts newest first by createTime parsed with FormatUtils.DATE_TIME_FORMAT. An empty or
	 * unparsable time counts as 0, so such items sort after every item whose time parses to a
	 * positive timestamp.
	 */
	public static class WorksTimeComparator<T extends WorksItem> implements Comparator<T> {
		@Override
		public int compare(T o1, T o2) {
			long ts1,ts2;
			if (TextUtils.isEmpty(o1.getCreateTime())){
				ts1=0;
			}else{
				try {
					Date date=FormatUtils.DATE_TIME_FORMAT.parse(o1.getCreateTime());
					ts1=date.getTime();
				} catch (Exception e) {
					e.printStackTrace();
					ts1=0;
				}
			}
			if (TextUtils.isEmpty(o2.getCreateTime())){
				ts2=0;
			}else{
				try {
					Date date=FormatUtils.DATE_TIME_FORMAT.parse(o2.getCreateTime());
					ts2=date.getTime();
				} catch (Exception e) {
					e.printStackTrace();
					ts2=0;
				}
			}
			return Long.compare(ts2,ts1);
		}

	}
}
