// Stand-in for MjSip's org.zoolu.sdp.TimeField: the "t=" line, "t=0 0" when made here.
package org.zoolu.sdp;

import javax.sdp.SdpException;
import javax.sdp.TimeDescription;

public class TimeField {
	final TimeDescription field;

	TimeField(TimeDescription field) {
		this.field = field;
	}

	public TimeField() {
		try {
			field = Sdp.factory.createTimeDescription();
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	@Override
	public String toString() {
		return field.toString();
	}
}
