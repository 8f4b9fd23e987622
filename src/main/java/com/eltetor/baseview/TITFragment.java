/*
 * Gives fragments of this package logging tagged with the subclass's simple name, short toasts,
 * and the host activity captured in onAttach and returned by getContext.
 */
package com.eltetor.baseview;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public class TITFragment extends Fragment {

  protected TITActivity mActivity;

  protected void logMsg(String msg)
  {
    Log.i( getClass().getSimpleName(), msg );
  }
  protected void logErr(Exception e)
  {
    Log.e(getClass().getSimpleName(), String.valueOf(e.getMessage()));
  }
  protected void showToast(String msg)
  {
    if( mActivity != null && msg != null && !msg.isEmpty() )
    {
      Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }
  }


  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The cast requires the host to be a TITActivity subclass; any other activity throws
    // ClassCastException here.
    this.mActivity = (TITActivity)getActivity();
  }
  

  /**
   * Before onAttach, and whenever getActivity returned null, this yields null instead of the
   * framework context.
   */
  @Override public Context getContext() {
        return mActivity;
    }


  
}
