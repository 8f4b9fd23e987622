/*
 * Search reply. drugs holds the matches shown in the search list and starts empty. A tapped
 * entry's drugCode is used to fetch the drug's details.
 */
package cn.pelrino.sme.component.inventory.model;

import com.eltetor.core.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class InventorySearchModel extends BaseModel {
    public List<SearchModel> drugs = new ArrayList<>();
    public static class SearchModel extends BaseModel {
        public int id;
        public String drugCode;
        public String drugName;
        public String approval;
        public String factoryName;
    }
}
