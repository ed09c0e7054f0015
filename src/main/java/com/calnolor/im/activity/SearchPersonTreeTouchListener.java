package com.calnolor.im.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchPersonTreeTouchListener implements View.OnTouchListener
{
  final SearchPersonActivity activity;

  SearchPersonTreeTouchListener(SearchPersonActivity paramSearchPersonActivity)
  {
    this.activity = paramSearchPersonActivity;
  }

  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.personListView.getWindowToken(), 0);
    return false;
  }
}
