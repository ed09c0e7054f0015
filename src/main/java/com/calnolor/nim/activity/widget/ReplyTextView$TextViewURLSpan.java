package com.calnolor.nim.activity.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Same behaviour as the praise link span, bound to a ReplyTextView.
 */
class ReplyTextView$TextViewURLSpan extends ClickableSpan {
  final ReplyTextView textView;
  private String url;

  public ReplyTextView$TextViewURLSpan(ReplyTextView textView, String url) {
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
