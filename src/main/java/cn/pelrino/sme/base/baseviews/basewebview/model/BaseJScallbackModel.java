/*
 * Result of a page script call, filled from JSON by SMENativeCallJS.
 */
package cn.pelrino.sme.base.baseviews.basewebview.model;

import com.eltetor.core.BaseModel;

public class BaseJScallbackModel extends BaseModel {
    public String url;
    public int t;
}
