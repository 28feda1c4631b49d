// Stand-in for MjSip's org.zoolu.sdp.SessionDescriptor: an SDP body parsed by javax.sdp into fields changed in place.
package org.zoolu.sdp;

import java.util.Iterator;
import java.util.Vector;

import javax.sdp.Attribute;
import javax.sdp.MediaDescription;
import javax.sdp.SdpException;
import javax.sdp.SessionDescription;
import javax.sdp.TimeDescription;

/**
 * Parses SDP text with javax.sdp into an origin, a session name, a connection, the first time
 * description, the session attributes and the media blocks, then rebuilds the text from these
 * fields in toString, so edits to the live vectors show in the output. The copy constructor parses
 * the other descriptor's text again; a missing time description becomes an empty TimeField, and a
 * parse error becomes IllegalArgumentException.
 */
public class SessionDescriptor {
	private OriginField origin;
	private SessionNameField session;
	private ConnectionField connection;
	private TimeField time;
	private final Vector<AttributeField> attributes = new Vector<AttributeField>();
	private final Vector<MediaDescriptor> media = new Vector<MediaDescriptor>();

	public SessionDescriptor(OriginField origin, SessionNameField session, ConnectionField connection, TimeField time) {
		this.origin = origin;
		this.session = session;
		this.connection = connection;
		this.time = time;
	}

	public SessionDescriptor(SessionDescriptor sd) {
		this(sd.toString());
	}

	@SuppressWarnings("unchecked")
	public SessionDescriptor(String sdp) {
		try {
			SessionDescription sd = Sdp.factory.createSessionDescription(sdp);
			origin = sd.getOrigin() != null ? new OriginField(sd.getOrigin()) : null;
			session = sd.getSessionName() != null ? new SessionNameField(sd.getSessionName()) : null;
			connection = sd.getConnection() != null ? new ConnectionField(sd.getConnection()) : null;
			Vector<TimeDescription> times = sd.getTimeDescriptions(false);
			time = times != null && times.size() > 0 ? new TimeField(times.get(0)) : new TimeField();
			Vector<Attribute> attrs = sd.getAttributes(false);
			if (attrs != null)
				for (Attribute a : attrs)
					attributes.add(new AttributeField(a));
			Vector<MediaDescription> mds = sd.getMediaDescriptions(false);
			if (mds != null)
				for (MediaDescription md : mds) {
					Vector<AttributeField> av = new Vector<AttributeField>();
					Vector<Attribute> mattrs = md.getAttributes(false);
					if (mattrs != null)
						for (Attribute a : mattrs)
							av.add(new AttributeField(a));
					media.add(new MediaDescriptor(new MediaField(md.getMedia()), md.getConnection() != null ? new ConnectionField(md.getConnection()) : null, av));
				}
		} catch (SdpException e) {
			throw Sdp.fail(e);
		}
	}

	public OriginField getOrigin() {
		return origin;
	}

	public ConnectionField getConnection() {
		return connection;
	}

	/** The live list of media blocks. */
	public Vector<MediaDescriptor> getMediaDescriptors() {
		return media;
	}

	public MediaDescriptor getMediaDescriptor(String type) {
		for (MediaDescriptor md : media)
			if (md.getMedia().getMedia().equals(type))
				return md;
		return null;
	}

	public SessionDescriptor addMedia(MediaField mf, Vector<AttributeField> attributes) {
		return addMediaDescriptor(new MediaDescriptor(mf, null, attributes));
	}

	public SessionDescriptor addMediaDescriptor(MediaDescriptor md) {
		media.add(md);
		return this;
	}

	public SessionDescriptor removeMediaDescriptor(String type) {
		for (Iterator<MediaDescriptor> it = media.iterator(); it.hasNext();)
			if (it.next().getMedia().getMedia().equals(type))
				it.remove();
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("v=0\r\n");
		if (origin != null)
			sb.append(origin);
		if (session != null)
			sb.append(session);
		if (connection != null)
			sb.append(connection);
		sb.append(time);
		for (AttributeField a : attributes)
			sb.append(a);
		for (MediaDescriptor md : media)
			sb.append(md);
		return sb.toString();
	}
}
