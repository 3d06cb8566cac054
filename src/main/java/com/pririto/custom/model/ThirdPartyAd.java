package com.pririto.custom.model;

import com.pririto.custom.bean.ApiBean;

/**
 * One entry of the third-party ad list (MainApiService.getThirdParty). Nothing reads its fields.
 */
public class ThirdPartyAd implements ApiBean {
}
