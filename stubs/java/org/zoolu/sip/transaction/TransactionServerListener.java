// Stand-in for MjSip's org.zoolu.sip.transaction.TransactionServerListener: who gets the request of a TransactionServer.
package org.zoolu.sip.transaction;

import org.zoolu.sip.message.Message;

public interface TransactionServerListener {
	void onTransRequest(TransactionServer ts, Message req);
}
