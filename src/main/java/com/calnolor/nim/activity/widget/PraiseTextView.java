/*
 * Renders a praise list as comma-separated names, each a clickable link carrying the user id.
 * setPraiseList goes through HTML to get URLSpans, then replaces each with a TextViewURLSpan on
 * the same range. The replacement span draws in linkColor without underline and, on click, applies
 * the color list from createLinkColorList.
 */
package com.calnolor.nim.activity.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.nim.model.FriendDynamic;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class PraiseTextView extends TextView
{
  /**
   * Opaque ARGB color parsed once per view; every TextViewURLSpan of this view paints with it.
   */
  int linkColor = Color.parseColor("#ff0085d0");

  public PraiseTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  final ColorStateList createLinkColorList()
  {
    ColorStateList csl = null;
    XmlResourceParser parser = getResources().getXml(R.drawable.im_link_color);
    try {
      csl = ColorStateList.createFromXml(getResources(), parser);
    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Null when the XML fails to parse; the exceptions are only printed.
    return csl;
  }

  public final void setPraiseList(List<FriendDynamic.Praise> praiseList)
  {
    // A null list leaves the current text as is; an empty list sets empty text.
    if (praiseList != null) {
      StringBuilder sb = new StringBuilder();
      for (FriendDynamic.Praise praise : praiseList) {
        sb.append("<a style=\"color:blue;\" href='" + praise.userId + "'>");
        sb.append(praise.realName);
        sb.append("</a>");
        // indexOf finds the first equal entry, so for [A, B, C] commas follow A and B only; if the
        // last entry also appears earlier, it gets a comma too.
        if (praiseList.indexOf(praise) != praiseList.size() - 1)
          sb.append("，");
      }
      setText(Html.fromHtml(sb.toString()));
      // A movement method makes the view keep a Spannable buffer and lets links react to taps; the
      // cast below relies on that buffer.
      setMovementMethod(LinkMovementMethod.getInstance());
      CharSequence text = getText();
      Spannable sp = (Spannable)getText();
      URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);
      SpannableStringBuilder style = new SpannableStringBuilder(text);
      // Clearing drops the URLSpans from the copy, so only the replacement spans set below remain.
      style.clearSpans();
      for (URLSpan url : urls) {
        TextViewURLSpan myURLSpan = new TextViewURLSpan(this, url.getURL());
        // Exclusive at both ends: text typed at either edge is not linked.
        style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      setText(style);
    }
  }

  static class TextViewURLSpan extends ClickableSpan {
    final PraiseTextView textView;
    private String url;

    public TextViewURLSpan(PraiseTextView textView, String url) {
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
}
