package com.ralmenix.talkback.sip.sipua;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipStack;
import org.zoolu.tools.Configure;

/**
 * UserAgent profile (contact path, username, passwd, realm, ...). It may be
 * read from a configuration file.
 */
public class UserAgentProfile extends Configure {

	/** Path of the jar with multimedia files */
	public static String ua_jar = "lib/ua.jar";
	/** Phone book. */
	public static String contacts_file = "contacts.lst";

	// ************************** Fields ****************************

	/** Profile ID */
	public int profileId = 0;

	/** Profile Name, e.g. CMNet */
	public String profileName = null;
	
	/** Profile's remark */
	public String profileRemark = "";

	public int localport = 5060;

	/**
	 * From URI. This from field is used in the initial transactions which
	 * are outside a dialog.
	 */
	public String from_url = null;

	/**
	 * Contact URI. This contact field is also used in the initial transactions
	 * which are outside a dialog.
	 */
	public String contact_url = null;

	/** Username. */
	public String username = null;

	/** Realm. */
	public String realm = null;

	public String realm_orig = null;

	/**
	 * Passwd. A password is required for digest authentication.
	 */
	public String passwd = null;

	/**
	 * q value for REGISTER
	 */
	public String qvalue = null;

	/** MMTEL */
	public boolean mmtel = false;

	/** Publisher */
	public boolean pub = false;

	/** Whether does the user agent REGISTER on start-up. */
	public boolean do_register = false;

	/** Whether does the user agent un-register on halt. */
	public boolean do_unregister = false;

	/**
	 * Whether does the user agent un-register all contacts. If true,
	 * un-register all contacts; false, just un-register the register
	 * contact. The default value is false.
	 */
	public boolean do_unregister_all = false;

	/** Expires time in seconds. */
	public int expires = 3600;

	/**
	 * Keep-alive time. When its value is non-zero, an 'empty' UDP packet is
	 * sent to the registrar every 'keepalive_time' milliseconds to keep the NAT
	 * open.
	 */
	public long keepalive_time = 0;

	/** Contact url to call (on start-up). */
	public String call_to = null;

	/** Automatically accept time. */
	public int accept_time = -1;

	/** Call duration. */
	public int hangup_time = -1;

	/** Call transfer timeout. */
	public int transfer_time = -1;

	/** Automatically call re-invite. */
	public int re_invite_time = -1;

	/** Url to redirect incoming calls to. */
	public String redirect_to = null;

	/** Url to transfer refered calls to. */
	public String transfer_to = null;

	/**
	 * Whether does the user agent reply with no offer (empty body) when the
	 * INVITE does not contain a body-offer (session description). Default is
	 * FALSE.
	 */
	public boolean no_offer = false;

	/**
	 * Whether does the user agent not prompt on user interface. Default is FALSE.
	 */
	public boolean no_prompt = false;

	/**
	 * Whether does the user agent receive audio. Default is TRUE.
	 */
	public boolean audio = true;

	/** Whether does the user agent receive video. Default is TRUE. */
	public boolean video = true;

	/**
	 * Whether does the user agent send tone. Default is FALSE.
	 */
	public boolean send_tone = false;

	/** Wav file to send. */
	public String send_file = null;

	/** Wav file to record. */
	public String recv_file = null;

	/** If sip traffic must be traversed by an outbound proxy, write here the outbound_addr. Otherwise set this parameter to null. */
	public String outbound_addr = "192.168.1.10";

	/** If sip traffic must be traversed by an outbound proxy, write here the outbound port. */
	public int outbound_port = 5060;

	/** If sip traffic must be traversed by a backup outbound proxy, write here the backup_outbound_addr. Otherwise set this parameter to null. */
	public String backup_outbound_addr = "192.168.1.10";

	/** If sip traffic must be traversed by an backup outbound proxy, write here the backup outbound port. */
	public int backup_outbound_port = 5060;

	/** Bind Ip */
	public String bindLocalAddress = null;

	// ************************** Methods ****************************

	/**
	 * Creates a new UserAgentProfile. username, realm and passwd are set to
	 * null, i.e. no authentication.
	 */
	public UserAgentProfile() {
		init();
	}

	/**
	 * Creates a new UserAgentProfile loaded from a configuration file.
	 */
	public UserAgentProfile(String file) {
		// The file is loaded before init(), so the defaults filled in by init() apply only to
		// fields still unset after loading.
		this.loadFile(file);
		init();
	}

	/** Inits the UserAgentProfile. */
	private void init() {
		// check default parameters
		if (realm == null) {
			// A missing realm is taken from the host of contact_url; with no contact_url it stays
			// null.
			if (contact_url != null)
				realm = (new NameAddress(contact_url)).getAddress().getHost();
		}
		if (username == null) {
			// A missing username comes from the user part of contact_url, or is "user" when there
			// is no contact_url.
			if (contact_url != null)
				username = (new NameAddress(contact_url)).getAddress().getUserName();
			else
				username = "user";
		}
		// Values equal to NONE, in any case, become null, so callers only need to test for null.
		if (call_to != null && call_to.equalsIgnoreCase(NONE))
			call_to = null;
		if (redirect_to != null && redirect_to.equalsIgnoreCase(NONE))
			redirect_to = null;
		if (transfer_to != null && transfer_to.equalsIgnoreCase(NONE))
			transfer_to = null;
		if (send_file != null && send_file.equalsIgnoreCase(NONE))
			send_file = null;
		if (recv_file != null && recv_file.equalsIgnoreCase(NONE))
			recv_file = null;

	}

	/**
	 * Initializes the contact address. The <i>contact_url</i> field is not
	 * initialized by default; user should call this method before placing a
	 * call. Then, if the contact_url was not defined, the contact URI is
	 * defined from SipProvider's ViaAddress and its sip port.
	 */
	public void initContactAddress(SipProvider sip_provider) {
		// An existing contact_url is kept, so only the first call to this method builds one.
		if (contact_url == null) {
			contact_url = "sip:" + username + "@" + sip_provider.getViaAddress();
			if (sip_provider.getPort() != SipStack.default_port)
				contact_url += ":" + sip_provider.getPort();
		}
		// from_url defaults to the contact URI; UserAgent relies on this, because it builds a From
		// address from from_url.
		if (from_url == null)
			from_url = contact_url;
	}

	/** Lines are not parsed. */
	@Override
	protected void parseLine(String line) {
	}

	@Override
	protected String toLines() {
		// Only the contact URI is written out; no other field is serialized.
		return contact_url;
	}

}
