// Stand-in for MjSip's org.zoolu.sdp.SessionNameField: the "s=" line.
package org.zoolu.sdp;

import javax.sdp.SessionName;

public class SessionNameField {
	final SessionName field;

	SessionNameField(SessionName field) {
		this.field = field;
	}

	public SessionNameField(String name) {
		this(Sdp.factory.createSessionName(name));
	}

	@Override
	public String toString() {
		return field.toString();
	}
}
