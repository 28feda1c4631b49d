// Stand-in for the customised MjSip's org.zoolu.sip.dialog.InviteDialog: gives the transaction that takes a call's first INVITE.
package org.zoolu.sip.dialog;

import org.zoolu.sip.transaction.TransactionServer;

public class InviteDialog {
	private final TransactionServer invite_ts;

	public InviteDialog(TransactionServer invite_ts) {
		this.invite_ts = invite_ts;
	}

	public TransactionServer getInviteTs() {
		return invite_ts;
	}
}
