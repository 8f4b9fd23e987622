package cn.pelrino.sme.getsystemconfig;

import com.eltetor.core.BaseModel;

public class BaseSysConfigModel extends BaseModel {
    public <T> T get(String key, Class<T> clazz) {
        try {
            // The cast is unchecked, so a wrong type only fails at the caller.
            return (T) getDataMap().get(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
