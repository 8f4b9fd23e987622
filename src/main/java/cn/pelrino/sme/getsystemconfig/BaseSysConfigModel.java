package cn.pelrino.sme.getsystemconfig;

import com.eltetor.core.BaseModel;

public class BaseSysConfigModel extends BaseModel {
    public <T> T get(String key, Class<T> clazz) {
        try {
            // If clazz has no public constructor, or creating it throws, null is returned. The
            // later cast is unchecked, so a wrong type only fails at the caller.
            T model = (T) clazz.getConstructors()[0].newInstance();
            return (T) getDataMap().get(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
