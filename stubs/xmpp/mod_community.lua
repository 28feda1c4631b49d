-- Prosody module standing in for the company's Openfire plugin: the room IQs (cn.kinglian.openfire.*; the room list
-- pushed to pulled users, the member list to the members), the Openfire-style room-configuration fields and owner
-- grants, the room-created status that Smack 3.2.1 reads, and user search.
local st = require "util.stanza";
local jid_util = require "util.jid";
local dataform = require "util.dataforms".new;

local NS = "cn.kinglian.openfire.";
local domain = module.host:gsub("^conference%.", ""):gsub("^search%.", "");
local muc_host = "conference." .. domain;
local kind = module:get_host_type() == "local" and "host" or module:get_option_string("component_module");

-- userAccount -> { phone, nick }, as stubs/xmpp/register.sh writes them
local function directory()
	local users = {};
	local f = io.open(prosody.paths.data .. "/directory.tsv");
	if f then
		for line in f:lines() do
			local user, phone, nick = line:match("^([^\t]*)\t([^\t]*)\t?(.*)$");
			if user then users[user] = { phone = phone, nick = nick }; end
		end
		f:close();
	end
	return users;
end

if kind == "muc" then
	-- Fields that Openfire offers and MUCManager.createRoom answers; Prosody's own form lacks them.
	module:hook("muc-config-form", function(event)
		local owners = {};
		for jid in event.room:each_affiliation("owner") do owners[#owners + 1] = jid; end
		local form = event.form;
		table.insert(form, { name = "muc#roomconfig_roomowners", type = "jid-multi", label = "Room owners", value = owners });
		table.insert(form, { name = "muc#roomconfig_allowinvites", type = "boolean", label = "Occupants may invite",
			value = event.room:get_allow_member_invites() });
		table.insert(form, { name = "muc#roomconfig_passwordprotectedroom", type = "boolean", label = "Password protected",
			value = event.room:get_password() ~= nil });
		table.insert(form, { name = "muc#roomconfig_enablelogging", type = "boolean", label = "Log conversations", value = true });
		table.insert(form, { name = "x-muc#roomconfig_reservednick", type = "boolean", label = "Registered nicknames only" });
		table.insert(form, { name = "x-muc#roomconfig_canchangenick", type = "boolean", label = "Nicknames may change", value = true });
		table.insert(form, { name = "x-muc#roomconfig_registration", type = "boolean", label = "Registration" });
	end, 80);
	-- Openfire's room list tells when a room was made; Prosody keeps no such time, so it goes in the room's data.
	module:hook("muc-room-created", function(event)
		event.room._data.created = event.room._data.created or os.time();
	end);
	module:hook("muc-config-submitted/muc#roomconfig_allowinvites", function(event)
		event.update_option("allow_member_invites", "muc#roomconfig_allowinvites");
	end);
	-- Openfire takes affiliation changes in the owner namespace too (Smack 3.2.1's grantOwnership sends them there).
	module:hook("iq-set/bare/http://jabber.org/protocol/muc#owner:query", function(event)
		local stanza = event.stanza;
		local items = {};
		for item in stanza.tags[1]:childtags("item") do items[#items + 1] = item; end
		local room = #items > 0 and prosody.hosts[module.host].modules.muc.get_room_from_jid(jid_util.bare(stanza.attr.to));
		if not room then return; end
		for _, item in ipairs(items) do
			local ok, err_type, err_condition = room:set_affiliation(stanza.attr.from, item.attr.jid, item.attr.affiliation);
			if not ok then event.origin.send(st.error_reply(stanza, err_type, err_condition)); return true; end
		end
		event.origin.send(st.reply(stanza));
		return true;
	end, 10);
	module:hook("muc-config-submitted/muc#roomconfig_roomowners", function(event)
		for _, owner in ipairs(event.value or {}) do
			if event.room:get_affiliation(owner) ~= "owner" then event.room:set_affiliation(true, owner, "owner"); end
		end
	end);
	return;
end

local function muc() return prosody.hosts[muc_host].modules.muc; end

local function room_of(name)
	if not name then return nil; end
	return muc().get_room_from_jid(name:find("@", 1, true) and name or (name .. "@" .. muc_host));
end

local function my_rooms(reply, bare)
	reply:tag("query", { xmlns = NS .. "GetMyMucsIq" });
	for room in muc().all_rooms() do
		local affiliation = room:get_affiliation(bare);
		if affiliation == "owner" or affiliation == "admin" or affiliation == "member" then
			local count = 0;
			for _ in room:each_occupant() do count = count + 1; end
			local _, subject = room:get_subject();
			reply:tag("room", { name = (jid_util.split(room.jid)), jid = room.jid, naturalName = room:get_name() or "",
				subject = subject or "", description = room:get_description() or "", occupantsCount = tostring(count),
				-- Prosody 0.12 sets a room no size: Openfire's size of a new room, 30
				maxUsers = "30", creationDate = room._data.created and os.date("%Y-%m-%d %H:%M:%S", room._data.created) or "" }):up();
		end
	end
	return reply:up();
end

-- Tells each online session of a user the rooms that user is now in, as a GetMyMucs answer.
local function push_rooms(bare)
	local user = prosody.bare_sessions[bare];
	for _, session in pairs(user and user.sessions or {}) do
		module:send(my_rooms(st.iq({ type = "set", from = domain, to = session.full_jid, id = "rooms" .. os.time() }), bare));
	end
end

local function search(event)
	local stanza = event.stanza;
	local form = dataform {
		title = "User search";
		{ name = "FORM_TYPE", type = "hidden", value = "jabber:iq:search" };
		{ name = "search", type = "text-single", label = "Search" };
		{ name = "Username", type = "boolean", label = "Username", value = true };
		{ name = "Name", type = "boolean", label = "Name", value = true };
		{ name = "Email", type = "boolean", label = "Email", value = true };
	};
	if stanza.attr.type == "get" then
		event.origin.send(st.reply(stanza):tag("query", { xmlns = "jabber:iq:search" })
			:tag("instructions"):text("Search by account, name or phone"):up():add_child(form:form()));
		return true;
	end
	local submitted = stanza.tags[1]:get_child("x", "jabber:x:data");
	local fields = submitted and form:data(submitted) or {};
	local term = (fields.search or ""):lower();
	local x = st.stanza("x", { xmlns = "jabber:x:data", type = "result" }):tag("reported");
	for _, var in ipairs({ "jid", "Username", "Name", "Email" }) do x:tag("field", { var = var, type = "text-single" }):up(); end
	x:up();
	for user, entry in pairs(directory()) do
		if term ~= "" and ((fields.Username and user:lower() == term) or (fields.Name and entry.nick:lower() == term)
				or (fields.Email and entry.phone:lower() == term)) then
			x:tag("item");
			for var, value in pairs({ jid = user .. "@" .. domain, Username = user, Name = entry.nick, Email = entry.phone }) do
				x:tag("field", { var = var }):tag("value"):text(value):up():up();
			end
			x:up();
		end
	end
	event.origin.send(st.reply(stanza):tag("query", { xmlns = "jabber:iq:search" }):add_child(x));
	return true;
end

module:hook("iq-get/host/jabber:iq:search:query", search);
module:hook("iq-set/host/jabber:iq:search:query", search);
if kind ~= "host" then return; end

-- The app sends these IQs with no "to": they reach the sender's own bare JID, or the host when addressed to it.
local function hook_iq(event_name, handler)
	module:hook("iq-" .. event_name:gsub("^(%a+)/", "%1/host/"), handler);
	module:hook("iq-" .. event_name:gsub("^(%a+)/", "%1/bare/"), handler);
end

hook_iq("get/" .. NS .. "GetMyMucsIq:query", function(event)
	event.origin.send(my_rooms(st.reply(event.stanza), jid_util.bare(event.stanza.attr.from)));
	return true;
end);

local function members(reply, room)
	reply:tag("query", { xmlns = NS .. "GetMucMembersIq" });
	if room then
		local users = directory();
		for jid, affiliation in room:each_affiliation() do
			if affiliation ~= "outcast" then
				local user = jid_util.split(jid) or jid;
				local entry = users[user] or {};
				reply:tag("member", { jid = jid, username = user, name = entry.nick or user, email = entry.phone or "",
					type = affiliation, online = prosody.bare_sessions[jid] and "true" or "false", roomJid = room.jid }):up();
			end
		end
	end
	return reply:up();
end

-- Tells the online members of a room its member list after it changed, as a GetMucMembers answer.
local function push_members(room)
	for jid, affiliation in room:each_affiliation() do
		local user = affiliation ~= "outcast" and prosody.bare_sessions[jid];
		for _, session in pairs(user and user.sessions or {}) do
			module:send(members(st.iq({ type = "set", from = domain, to = session.full_jid, id = "members" .. os.time() }), room));
		end
	end
end

hook_iq("get/" .. NS .. "GetMucMembersIq:query", function(event)
	local stanza = event.stanza;
	event.origin.send(members(st.reply(stanza), room_of(stanza.tags[1]:get_child_text("roomJid"))));
	return true;
end);

hook_iq("set/" .. NS .. "PullToMucRequestIq:query", function(event)
	local query = event.stanza.tags[1];
	local room = room_of(query:get_child_text("roomName"));
	if not room then
		event.origin.send(st.error_reply(event.stanza, "cancel", "item-not-found"));
		return true;
	end
	local pulled = {};
	for user in (query:get_child("users") or st.stanza("users")):childtags("userJid") do
		local bare = jid_util.bare(user:get_text());
		if not room:get_affiliation(bare) then room:set_affiliation(true, bare, "member"); end
		pulled[#pulled + 1] = bare;
	end
	event.origin.send(st.reply(event.stanza));
	for _, bare in ipairs(pulled) do push_rooms(bare); end
	push_members(room);
	return true;
end);

hook_iq("set/" .. NS .. "ExitMucRequestIq:query", function(event)
	local room = room_of(event.stanza.tags[1]:get_child_text("roomName"));
	if room then room:set_affiliation(true, jid_util.bare(event.stanza.attr.from), "none"); end
	event.origin.send(st.reply(event.stanza));
	if room then push_members(room); end
	return true;
end);

-- Smack 3.2.1 keeps only the last <status/> of a MUC presence, and Prosody sends 201 (room created) before 110:
-- 201 is put last so that MultiUserChat.create sees the room created.
module:hook("presence/full", function(event)
	local x = event.stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if not x then return; end
	local created = false;
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then created = true; return nil; end
		return tag;
	end);
	if created then x:tag("status", { code = "201" }):up(); end
end, 100);
