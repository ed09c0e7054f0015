/*
 * Renders one comment as a linked author name, an optional reply marker with a second linked name,
 * a colon and the comment body, with emoji shown as images. setComment first builds link spans the
 * same way as PraiseTextView. It then derives emoji spans from the same plain text and copies them
 * onto the styled text by position before setting the text a second time.
 */
package com.calnolor.nim.activity.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.nim.model.FriendDynamic;
import com.calnolor.nim.utily.EmojiconHandler;
import com.calnolor.nim.utily.EmojiconSpan;
import com.calnolor.nim.utily.StringUtily;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ReplyTextView extends TextView
{
  int linkColor = Color.parseColor("#ff0085d0");

  public ReplyTextView(Context context, AttributeSet attrs)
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
    return csl;
  }

  public final void setComment(FriendDynamic.Comment comment)
  {
    if (comment != null) {
      StringBuilder sb = new StringBuilder();
      // Without replyRealName the line reads name:content; with it, name回复replyName:content, each
      // name linked to its own user id.
      if (TextUtils.isEmpty(comment.replyRealName)) {
        sb.append("<a style=\"color:blue;active:gray;\" href='" + comment.userId + "'>");
        sb.append(comment.realName);
        sb.append("</a>");
      } else {
        sb.append("<a style=\"color:blue;active:gray;\" href='" + comment.userId + "'>");
        sb.append(comment.realName);
        sb.append("</a>");
        sb.append("回复");
        sb.append("<a style=\"color:blue;\" href='" + comment.replyUserId + "'>");
        sb.append(comment.replyRealName);
        sb.append("</a>");
      }

      // commentContent goes into the HTML as is, so fromHtml interprets any tags or entities it
      // contains.
      sb.append(":").append(comment.commentContent);
      setText(Html.fromHtml(sb.toString()));
      // As in PraiseTextView, the movement method gives the view a Spannable buffer for the cast
      // below and makes the links clickable.
      setMovementMethod(LinkMovementMethod.getInstance());
      CharSequence text = getText();
      Spannable sp = (Spannable)getText();
      URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);
      SpannableStringBuilder style = new SpannableStringBuilder(text);
      style.clearSpans();
      for (URLSpan url : urls) {
        TextViewURLSpan myURLSpan = new TextViewURLSpan(this, url.getURL());
        style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      setText(style);
      
      // text still refers to the buffer read before the first setText, so its plain string is the
      // visible comment in which emoji are found.
      SpannableString spannable = StringUtily.toEmojiSpans(getContext(), text.toString());
      SpannableStringBuilder spannable2 = new SpannableStringBuilder(spannable);
      // Emoji are sized by the current text size in pixels, truncated to int.
      EmojiconHandler.addEmojis(this.getContext(), spannable2, (int)getTextSize());

      ImageSpan[] imageSpan = spannable2.getSpans(0, spannable2.length(), ImageSpan.class);
      EmojiconSpan[] emojiSpan = spannable2.getSpans(0, spannable2.length(), EmojiconSpan.class);

      for (ImageSpan span : imageSpan){
        // Positions come from spannable2, which holds the spans that addEmojis creates.
        int start = spannable2.getSpanStart(span);
        int end = spannable2.getSpanEnd(span);
        // Positions from spannable2 are used on style unchanged, which lines up only while
        // toEmojiSpans keeps the length of the string it is given.
        style.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      for (EmojiconSpan span : emojiSpan) {
        int start = spannable2.getSpanStart(span);
        int end = spannable2.getSpanEnd(span);
        style.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // This second setText replaces the first, so the view ends with both the link spans and the
      // emoji spans.
      setText(style);
    }
  }

  static class TextViewURLSpan extends ClickableSpan {
    final ReplyTextView textView;
    private String url;

    public TextViewURLSpan(ReplyTextView textView, String url) {
      this.textView = textView;
      this.url = url;
    }
    /**
     * Only recolors links on the clicked view and prints the user id taken from the href; no
     * navigation happens here.
     */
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
