package com.calnolor.im.activity;

import org.jivesoftware.smackx.muc.InvitationRejectionListener;

class SearchPersonActivity$9$4 implements InvitationRejectionListener
{
  final SearchPersonActivity$9 listener;

  SearchPersonActivity$9$4(SearchPersonActivity$9 paramListener)
  {
    this.listener = paramListener;
  }

  @Override
  public void invitationDeclined(String paramString1, String paramString2)
  {
  }
}
