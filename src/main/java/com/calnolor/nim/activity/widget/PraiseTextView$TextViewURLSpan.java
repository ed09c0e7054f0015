package com.calnolor.nim.activity.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Link span that draws in the view's link colour without underline and logs the id on click.
 */
class PraiseTextView$TextViewURLSpan extends ClickableSpan {
  final PraiseTextView textView;
  private String url;

  public PraiseTextView$TextViewURLSpan(PraiseTextView textView, String url) {
    this.textView = textView;
    this.url = url;
  }
  public void onClick(View widget) {
    ((TextView)widget).setLinkTextColor(this.textView.createLinkColorList());
    System.out.println("clickString:" + this.url);
  }
  public void updateDrawState(TextPaint ds) {
    ds.setColor(this.textView.linkColor);
    ds.setUnderlineText(false);
  }
}
