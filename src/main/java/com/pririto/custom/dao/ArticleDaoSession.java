/*
 * Holds one ArticleDraftDao and one SectionModelDao for a single greenDAO session. The constructor
 * clones each DAO's config from the master's map and gives each clone its own identity scope of
 * the requested type. It builds the DAOs over those clones and registers them under the DraftModel
 * and SectionModel entity classes, so the session's generic entity methods reach the right DAO.
 */
package com.pririto.custom.dao;

import com.pririto.custom.article.DraftModel;
import com.pririto.custom.article.SectionModel;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class ArticleDaoSession extends AbstractDaoSession {

    private final ArticleDraftDao articleDraftDao;
    private final SectionModelDao sectionModelDao;

    private final DaoConfig articleDraftConfig;
    private final DaoConfig sectionModelConfig;

    public ArticleDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        
        // Cloning keeps this session's identity cache apart from other sessions made from the same
        // master map.
        articleDraftConfig = daoConfigMap.get(ArticleDraftDao.class).clone();
        articleDraftConfig.initIdentityScope(type);
        sectionModelConfig = daoConfigMap.get(SectionModelDao.class).clone();
        sectionModelConfig.initIdentityScope(type);
        articleDraftDao = new ArticleDraftDao(articleDraftConfig, this);
        sectionModelDao = new SectionModelDao(sectionModelConfig, this);
        registerDao(DraftModel.class, articleDraftDao);
        registerDao(SectionModel.class, sectionModelDao);
    }

    public void clearIdentityScopes(){
        // Empties both caches so later loads build fresh objects from the database instead of
        // returning instances cached in this session.
        articleDraftConfig.clearIdentityScope();
        sectionModelConfig.clearIdentityScope();
    }

    public ArticleDraftDao getArticleDraftDao() {
        return articleDraftDao;
    }

    public SectionModelDao getSectionModelDao() {
        return sectionModelDao;
    }

}
