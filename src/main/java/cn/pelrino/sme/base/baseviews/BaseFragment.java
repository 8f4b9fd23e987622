/*
 * Empty fragment base that adds nothing to TITFragment.
 */
package cn.pelrino.sme.base.baseviews;

import com.eltetor.baseview.TITFragment;

public class BaseFragment extends TITFragment {
}
