/*
 * Collects configuration keys in insertion order through Builder.addParam, and build() hands that
 * list to a new GetSysConfParams whose getParams feeds the keys query in
 * GetSysConfHelper.getSysConfs. If no key was added, the stored list is null and getParams
 * substitutes an empty one.
 */
package cn.pelrino.sme.getsystemconfig;

import java.util.ArrayList;

public class GetSysConfParams {
    private ArrayList<String> params;

    public ArrayList<String> getParams() {
        return params == null ? new ArrayList<>() : params;
    }

    public static class Builder {
        private ArrayList<String> _params;

        /**
         * 添加请求参数
         *
         * @param key 请求key
         * @return 对象
         */
        public Builder addParam(String key) {
            if (_params == null) {
                _params = new ArrayList<>();
            }
            _params.add(key);
            return this;
        }

        /**
         * 创建对象
         *
         * @return 配置对象
         */
        public GetSysConfParams build() {
            GetSysConfParams confParams = new GetSysConfParams();
            // The builder's list is shared, not copied, so calling addParam after build also
            // changes the built object's params.
            confParams.params = _params;
            return confParams;
        }
    }
}
