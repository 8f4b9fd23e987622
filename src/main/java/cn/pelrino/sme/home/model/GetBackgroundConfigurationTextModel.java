/*
 * Response model that carries one text string for a background panel.
 */
package cn.pelrino.sme.home.model;

import com.eltetor.core.BaseModel;

public class GetBackgroundConfigurationTextModel extends BaseModel {
    /**
     * 椭圆空间文本
     */
    public String text;
}
