package com.calnolor.im.activity;

import org.jivesoftware.smackx.muc.InvitationRejectionListener;

class SearchPersonInvitationRejectionListener implements InvitationRejectionListener
{
  final SearchPersonConfirmClickListener listener;

  SearchPersonInvitationRejectionListener(SearchPersonConfirmClickListener paramListener)
  {
    this.listener = paramListener;
  }

  @Override
  public void invitationDeclined(String paramString1, String paramString2)
  {
  }
}
