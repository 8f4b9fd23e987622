/*
 * Glide app module that sets the view tag id Glide uses for its targets and turns off parsing of
 * modules declared in the manifest.
 */
package cn.pelrino.sme.base.utils.imageloader;

import android.content.Context;

import cn.pelrino.sme.R;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.target.ViewTarget;

public class YsbGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // A resource id for Glide's tag keeps the view's plain setTag free for other code.
        ViewTarget.setTagId(R.id.tag_glide_id);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
