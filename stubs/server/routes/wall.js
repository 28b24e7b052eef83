/*
 * Stand-in backend, the wall ("now"): what happened around the user, newest first, built from
 * what users did: the latest message of each conversation the user is in, and the contact
 * invitations waiting for the user's answer. Paged: ?timestamp=<date of the last row shown>
 * gives the rows older than it.
 */
'use strict';

const PAGE_SIZE = 10;

module.exports = function (app) {
    const {store, route, fail} = app;

    function messageActivity(conv, msg) {
        const out = app.messageOut(msg);
        return {
            type: 'message',
            date: msg.dateCreation,
            message: {
                _id: conv._id,
                messageId: msg._id,
                message: out.message,
                postedBy: out.postedBy,
                postedByName: out.postedByName,
                postedByProfile: out.postedByProfile,
                dateCreation: out.dateCreation,
                dateUpdate: out.dateUpdate,
                status: out.status,
                attachments: out.attachments,
                name: conv.name,
                sysName: app.conversationOut(conv).sysName
            }
        };
    }

    function inviteActivity(inv) {
        const from = store.users.get(inv.userCreation);
        return {
            type: 'invite',
            date: inv.dateCreation,
            invite: {
                _id: inv._id,
                type: inv.type,
                userInvited: inv.userInvited,
                userCreation: inv.userCreation,
                userCreationName: from.firstname + ' ' + from.lastname,
                userCreationProfile: from.profileImage,
                userUpdate: inv.userUpdate,
                status: inv.status,
                dateCreation: inv.dateCreation,
                dateUpdate: inv.dateUpdate
            }
        };
    }

    // GET_NOW_WALL_ACTIVITY_HTTP [?timestamp=]
    route('GET', '/api/wall/now', ctx => {
        const me = ctx.user._id;
        const before = ctx.query.timestamp ? Date.parse(ctx.query.timestamp) : NaN;
        if (ctx.query.timestamp && isNaN(before)) fail(400, 'The timestamp is not a date.');
        const rows = [];
        for (const conv of app.conversationsOf(me)) {
            let last = null;
            for (const m of store.messages.values()) {
                if (m.conversation === conv._id && (!last || m.dateCreation > last.dateCreation)) last = m;
            }
            if (last) rows.push(messageActivity(conv, last));
        }
        for (const inv of store.invitations.values()) {
            if (inv.userInvited === me && inv.status === 'PE' && store.users.has(inv.userCreation)) rows.push(inviteActivity(inv));
        }
        const page = rows
            .filter(r => isNaN(before) || Date.parse(r.date) < before)
            .sort((a, b) => Date.parse(b.date) - Date.parse(a.date))
            .slice(0, PAGE_SIZE)
            .map(r => {
                delete r.date;
                return r;
            });
        return {message: 'Wall activities.', data: page};
    });
};
