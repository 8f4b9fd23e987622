/*
 * Declares no fields of its own; FeedbackActivity uses it as the result type of its upload
 * listener.
 */
package cn.pelrino.sme.component.personalcenter.model;

import com.eltetor.core.BaseModel;

public class UploadFeedbackModel extends BaseModel {

}
