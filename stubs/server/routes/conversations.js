/*
 * Stand-in backend, conversations and chat: posts that start a conversation, history, details,
 * settings (name, image, members, pods), leave, delete, reports (printed on the console as
 * "REPORT <messageId> <userId>"), and the socket.io events of the chat screen:
 *   "conversation" <id>        joins the conversation's room
 *   "sendMessage" {...}        stored, then sent to the room as "receivedMessage"
 *   "acknowledge" {...}        the recipient got it: sent to the room as "ackMessage"
 *   "read" {...}               the recipient read it: sent to the room as "readMessage"
 */
'use strict';

module.exports = function (app) {
    const {store, route, io, log, fail, str, idList} = app;

    function room(conversationId) {
        return 'conversation:' + conversationId;
    }

    function memberConversation(ctx, id) {
        const conv = store.conversations.get(id);
        if (!conv || !app.conversationMembers(conv).includes(ctx.user._id)) fail(404, 'This conversation was not found.');
        return conv;
    }

    function ownConversation(ctx, id) {
        const conv = memberConversation(ctx, id);
        if (conv.owner !== ctx.user._id) fail(403, 'Only the owner can change this conversation.');
        return conv;
    }

    // Members, pods and device members as the app sends them, kept to what exists and what the
    // user may name: users, pods the user is in, addresses the user invited.
    function recipients(ctx, b) {
        const me = ctx.user._id;
        const myPods = app.podsOf(me).map(p => p._id);
        const myDevices = app.deviceContactIds(me);
        return {
            members: app.unique(idList(b.members)).filter(id => id !== me && store.users.has(id)),
            pods: app.unique(idList(b.pods)).filter(id => myPods.includes(id)),
            deviceMembers: app.unique(idList(b.deviceMembers)).filter(id => myDevices.includes(id))
        };
    }

    function emitMessage(event, msg) {
        io.to(room(msg.conversation)).emit(event, app.messageOut(msg));
    }

    // POST_CREATE_MESSAGE_CONVERSATION_HTTP {members, pods, deviceMembers, foreignChatId, message,
    // attachments}. With no members, pods or device members the post goes to everyone: all the
    // user's contacts and invited addresses.
    route('POST', '/api/conversations', ctx => {
        const me = ctx.user._id;
        const b = ctx.body;
        let to;
        if (idList(b.members).length === 0 && idList(b.pods).length === 0 && idList(b.deviceMembers).length === 0) {
            to = {members: app.contactIds(me), pods: [], deviceMembers: app.deviceContactIds(me)};
        } else {
            to = recipients(ctx, b);
        }
        if (to.members.length === 0 && to.pods.length === 0 && to.deviceMembers.length === 0) {
            fail(400, 'There is nobody to send this to. Invite some contacts first.');
        }
        const text = typeof b.message === 'string' ? b.message : '';
        const attachments = Array.isArray(b.attachments) ? b.attachments.flat(Infinity) : [];
        for (const a of attachments) {
            if (!a || !store.uploads.has(a.refId)) fail(400, 'An attachment was not found. Please upload it again.');
        }
        const time = app.now();
        const conv = {
            _id: app.newId(), name: '', image: '', owner: me, members: [me].concat(to.members),
            deviceMembers: to.deviceMembers, pods: to.pods, left: [], userCreation: me,
            dateCreation: time, dateUpdate: time
        };
        store.conversations.set(conv._id, conv);
        if (text.trim() !== '' || attachments.length > 0) {
            const id = str(b.foreignChatId) && !store.messages.has(str(b.foreignChatId)) ? str(b.foreignChatId) : null;
            app.createMessage(conv, ctx.user, id, text, attachments);
        }
        return {message: 'Your post has been sent.', data: app.conversationOut(conv)};
    });

    // GET_CONVERSATION_HISTORY_HTTP + id [?timestamp=]: oldest to newest; with a timestamp only
    // the messages after it.
    route('GET', '/api/conversations/history/:id', ctx => {
        const conv = memberConversation(ctx, ctx.params.id);
        const after = ctx.query.timestamp ? Date.parse(ctx.query.timestamp) : NaN;
        if (ctx.query.timestamp && isNaN(after)) fail(400, 'The timestamp is not a date.');
        const list = Array.from(store.messages.values())
            .filter(m => m.conversation === conv._id && (isNaN(after) || Date.parse(m.dateCreation) > after))
            .sort((a, b) => Date.parse(a.dateCreation) - Date.parse(b.dateCreation));
        return {message: 'Messages.', data: list.map(app.messageOut)};
    });

    // GET_CONVERSATION_MEMBERS_HTTP + id + "/details"
    route('GET', '/api/conversations/:id/details', ctx => {
        const conv = memberConversation(ctx, ctx.params.id);
        const out = app.conversationOut(conv);
        out.members = app.unique([conv.owner].concat(conv.members))
            .filter(id => store.users.has(id) && (id === conv.owner || !conv.left.includes(id)))
            .map(id => app.userOut(store.users.get(id)));
        out.deviceMembers = conv.deviceMembers.filter(id => store.invitations.has(id))
            .map(id => app.deviceOut(store.invitations.get(id)));
        out.pods = conv.pods.filter(id => store.pods.has(id)).map(id => {
            const p = store.pods.get(id);
            return {_id: p._id, name: p.name, image: p.image, members: p.members.slice()};
        });
        return {message: 'Conversation details.', data: out};
    });

    // PUT_UPDATE_CONVERSATION_HTTP + id {name, image, members, deviceMembers, pods}
    route('PUT', '/api/conversations/:id', ctx => {
        const conv = ownConversation(ctx, ctx.params.id);
        const b = ctx.body;
        if (typeof b.name === 'string') conv.name = b.name.trim();
        if (typeof b.image === 'string') conv.image = b.image;
        if (b.members !== undefined || b.pods !== undefined || b.deviceMembers !== undefined) {
            const to = recipients(ctx, b);
            if (b.members !== undefined) {
                conv.members = [conv.owner].concat(to.members);
                conv.left = conv.left.filter(id => !to.members.includes(id));
            }
            if (b.pods !== undefined) conv.pods = to.pods;
            if (b.deviceMembers !== undefined) conv.deviceMembers = to.deviceMembers;
        }
        conv.dateUpdate = app.now();
        return {message: 'The conversation has been updated.', data: app.conversationOut(conv)};
    });

    // DELETE_CONVERSATION_HTTP + id: gone for everyone, with its messages.
    route('DELETE', '/api/conversations/:id', ctx => {
        const conv = ownConversation(ctx, ctx.params.id);
        store.conversations.delete(conv._id);
        for (const m of Array.from(store.messages.values())) if (m.conversation === conv._id) store.messages.delete(m._id);
        return {message: 'The conversation has been deleted.', data: app.conversationOut(conv)};
    });

    // PUT_LEAVE_CONVERSATION_HTTP + id + "/leave"
    route('PUT', '/api/conversations/:id/leave', ctx => {
        const conv = memberConversation(ctx, ctx.params.id);
        if (conv.owner === ctx.user._id) fail(400, 'You own this conversation: delete it instead of leaving.');
        conv.members = conv.members.filter(id => id !== ctx.user._id);
        conv.left.push(ctx.user._id);
        conv.dateUpdate = app.now();
        return {message: 'You have left the conversation.'};
    });

    // POST_UPLOAD_CONVERSATION_IMAGE_HTTP + id (multipart, one image)
    route('POST', '/api/conversations/image/:id', ctx => {
        const conv = ownConversation(ctx, ctx.params.id);
        if (ctx.files.length === 0) fail(400, 'No image was uploaded.');
        conv.image = app.saveUpload(ctx.files[0], ctx.user, 'images')._id;
        conv.dateUpdate = app.now();
        return {message: 'The conversation image has been uploaded.', data: app.conversationOut(conv)};
    }, {multipart: true});

    // POST_REPORT_CONTENT_HTTP + message id
    route('POST', '/api/reports/:messageId', ctx => {
        const msg = store.messages.get(ctx.params.messageId);
        const conv = msg && store.conversations.get(msg.conversation);
        if (!conv || !app.conversationMembers(conv).includes(ctx.user._id)) fail(404, 'This message was not found.');
        if (store.reports.some(r => r.messageId === msg._id && r.reportedBy === ctx.user._id)) {
            fail(409, 'You have already reported this message.');
        }
        store.reports.push({
            _id: app.newId(), messageId: msg._id, conversation: conv._id, postedBy: msg.postedBy,
            reportedBy: ctx.user._id, dateCreation: app.now()
        });
        log('REPORT ' + msg._id + ' ' + ctx.user._id);
        return {message: 'Thank you. The message has been reported.'};
    });

    // ------------------------------------------------------------------ socket.io

    // A payload from the app: a JSON object (or its text).
    function payload(p) {
        if (typeof p === 'string') {
            try {
                return JSON.parse(p);
            } catch (e) {
                return {};
            }
        }
        return p && typeof p === 'object' ? p : {};
    }

    // Marks a message delivered (1) or read (2) for the member who says so, then tells the room.
    function receipt(p, level, event) {
        p = payload(p);
        const msg = store.messages.get(p.messageId);
        if (!msg || msg.conversation !== p.conversation) return;
        const conv = store.conversations.get(msg.conversation);
        let r = msg.recipients.find(x => x.user === p.from);
        if (!r) {
            // A member who joined after the message was sent.
            if (p.from === msg.postedBy || !conv || !app.conversationMembers(conv).includes(p.from)) return;
            r = {_id: app.newId(), user: p.from, status: 0, pod: ''};
            msg.recipients.push(r);
        }
        if (r.status < level) {
            r.status = level;
            msg.dateUpdate = app.now();
        }
        emitMessage(event, msg);
    }

    io.on('connection', socket => {
        socket.on('conversation', id => {
            if (typeof id === 'string' && id !== '') socket.join(room(id));
        });

        socket.on('sendMessage', p => {
            p = payload(p);
            const conv = store.conversations.get(p.conversation);
            const user = store.users.get(p.from);
            if (!conv || !user || !app.conversationMembers(conv).includes(user._id)) return;
            const id = str(p.foreignChatId);
            let msg = id ? store.messages.get(id) : null;
            if (!msg) {
                const attachments = (Array.isArray(p.attachments) ? p.attachments : [])
                    .filter(a => a && store.uploads.has(a.refId));
                const text = typeof p.message === 'string' ? p.message : '';
                if (text.trim() === '' && attachments.length === 0) return;
                msg = app.createMessage(conv, user, id || null, text, attachments);
            }
            socket.join(room(conv._id));
            emitMessage('receivedMessage', msg);
        });

        socket.on('acknowledge', p => receipt(p, 1, 'ackMessage'));
        socket.on('read', p => receipt(p, 2, 'readMessage'));
    });
};
