/*
 * Receives Smack's notice that an invitee declined a room invitation. invitationDeclined takes no
 * action, so a decline changes nothing locally.
 */
package com.calnolor.im.activity;

import org.jivesoftware.smackx.muc.InvitationRejectionListener;

class SearchPersonInvitationRejectionListener implements InvitationRejectionListener
{
  final SearchPersonConfirmClickListener listener;

  SearchPersonInvitationRejectionListener(SearchPersonConfirmClickListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void invitationDeclined(String invitee, String reason)
  {
  }
}
