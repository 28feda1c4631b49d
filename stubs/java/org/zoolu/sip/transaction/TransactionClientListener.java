// Stand-in for MjSip's org.zoolu.sip.transaction.TransactionClientListener: the outcome of a TransactionClient.
package org.zoolu.sip.transaction;

import org.zoolu.sip.message.Message;

public interface TransactionClientListener {
	void onTransProvisionalResponse(TransactionClient tc, Message resp);

	void onTransSuccessResponse(TransactionClient tc, Message resp);

	void onTransFailureResponse(TransactionClient tc, Message resp);

	void onTransTimeout(TransactionClient tc);
}
