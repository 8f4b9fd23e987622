/*
 * Starts DisplayLargeImageActivity on the given image sources, opening at the first page; no other
 * extras are set, so the activity's defaults apply.
 */
package cn.pelrino.sme.base.utils;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class DisplayLargeImageManager {
    /**
     * 打开单张大图浏览界面
     */
    public static void enterDisplayLargeImageActivity(Context context,String src) {
        // A single source is wrapped in a one-element list because the activity reads EXTRA_SRC as
        // a string list.
        ArrayList<String> list = new ArrayList<>();
        list.add(src);
        Intent intent = new Intent(context, DisplayLargeImageActivity.class);
        intent.putExtra(DisplayLargeImageActivity.EXTRA_SRC,list);
        intent.putExtra(DisplayLargeImageActivity.EXTRA_INDEX,0);
        context.startActivity(intent);
    }
    public static void enterDisplayLargeImageActivity(Context context, ArrayList<String> urlList){
        Intent intent = new Intent(context, DisplayLargeImageActivity.class);
        intent.putExtra(DisplayLargeImageActivity.EXTRA_SRC, urlList);
        intent.putExtra(DisplayLargeImageActivity.EXTRA_INDEX,0);
        context.startActivity(intent);
    }
}
