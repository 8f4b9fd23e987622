/*
 * Holds one selectable drug class as a name, an id and a selected flag. The static lookup turns a
 * numeric class code into its display name.
 */
package cn.pelrino.sme.component.vdian.model;

import com.eltetor.core.BaseModel;

public class DrugClassifyModel extends BaseModel {

    public String drugClassifyName;
    public int id;
    public boolean isSelect = false;

    public DrugClassifyModel(String drugClassifyName, int id, boolean isSelect) {
        this.drugClassifyName = drugClassifyName;
        this.id = id;
        this.isSelect = isSelect;
    }

    /**
     * 根据处方类型得到名称
     */
    public static String getDrugClassifyName(int classifyNum) {
        String drugClassifyName = "未分类";
        // Only 0, 1, 2 and 4 have cases. Any other code, such as 3 or -1, skips the switch and
        // keeps the starting value 未分类.
        switch (classifyNum) {
            case 0:
                drugClassifyName = "未分类";
                break;
            case 1:
                drugClassifyName = "处方药";
                break;
            case 2:
                drugClassifyName = "OTC";
                break;
            case 4:
                drugClassifyName = "非药品";
                break;
        }
        return drugClassifyName;
    }
}
