/*
 * Stand-in backend, the signed-in user's profile and account: user data, names, photo, mobile
 * change (code on the console), e-mail change (link on the console), data export, activity counts,
 * account erasure, and the list of all users.
 */
'use strict';

module.exports = function (app) {
    const {store, route, log, fail, str} = app;

    // GET_USER_DATA_HTTP
    route('GET', '/api/users/me', ctx => ({message: 'User data.', data: app.userOut(ctx.user)}));

    // GET_ALL_USERS_HTTP
    route('GET', '/api/users', () => ({
        message: 'All users.', data: Array.from(store.users.values()).map(app.userOut)
    }));

    // PUT_PROFILE_UPDATE_HTTP {firstname, lastname}
    route('PUT', '/api/users/me', ctx => {
        const b = ctx.body;
        if (b.firstname !== undefined && !str(b.firstname)) fail(400, 'Please enter your first name.');
        if (b.firstname !== undefined) ctx.user.firstname = str(b.firstname);
        if (b.lastname !== undefined) ctx.user.lastname = str(b.lastname);
        ctx.user.dateUpdate = app.now();
        return {message: 'Your profile has been updated.', data: app.userOut(ctx.user)};
    });

    // POST_UPLOAD_PROFILE_IMG_HTTP (multipart, one image)
    route('POST', '/api/users/me/image', ctx => {
        if (ctx.files.length === 0) fail(400, 'No image was uploaded.');
        ctx.user.profileImage = app.saveUpload(ctx.files[0], ctx.user, 'images')._id;
        ctx.user.dateUpdate = app.now();
        return {message: 'Your photo has been updated.', data: app.userOut(ctx.user)};
    }, {multipart: true});

    // PUT_MOBILE_UPDATE_HTTP {mobileCountry, mobileNo}: a code goes to the new number.
    route('PUT', '/api/users/me/mobile', ctx => {
        const mobileCountry = str(ctx.body.mobileCountry);
        const mobileNo = str(ctx.body.mobileNo);
        if (!mobileNo) fail(400, 'Please enter a mobile number.');
        const other = app.findUserByMobile(mobileCountry, mobileNo);
        if (other && other !== ctx.user) fail(409, 'This mobile number belongs to another account.');
        const code = app.newCode();
        store.pendingMobile.set(ctx.user._id, {mobileCountry, mobileNo, code});
        log('CODE ' + app.mobileOf(mobileCountry, mobileNo) + ' ' + code);
        return {message: 'A verification code has been sent to ' + app.mobileOf(mobileCountry, mobileNo) + '.'};
    });

    // PUT_MOBILE_UPDATE_VERIFY_HTTP {mobileNo, token}
    route('PUT', '/api/users/me/mobile/verify', ctx => {
        const pending = store.pendingMobile.get(ctx.user._id);
        if (!pending) fail(400, 'Please ask for a verification code first.');
        if (str(ctx.body.mobileNo) && app.digits(ctx.body.mobileNo) !== app.digits(pending.mobileNo)) {
            fail(400, 'The code was sent to another number.');
        }
        if (str(ctx.body.token) !== pending.code) fail(400, 'The verification code is incorrect.');
        store.pendingMobile.delete(ctx.user._id);
        ctx.user.mobileCountry = pending.mobileCountry;
        ctx.user.mobileNo = pending.mobileNo;
        ctx.user.dateUpdate = app.now();
        return {message: 'Your mobile number has been updated.', data: app.userOut(ctx.user)};
    });

    // PUT_EMAIL_UPDATE_HTTP {email}: a confirmation link goes to the new address.
    route('PUT', '/api/users/me/email', ctx => {
        const email = str(ctx.body.email);
        if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) fail(400, 'Please enter a valid e-mail address.');
        const other = app.findUserByEmail(email);
        if (other && other !== ctx.user) fail(409, 'This e-mail belongs to another account.');
        const linkToken = app.newId() + app.newId();
        store.pendingEmail.set(linkToken, {user: ctx.user._id, email});
        const base = 'http://' + ctx.req.headers.host;
        log('LINK ' + email + ' ' + base + '/api/users/email/confirm/' + linkToken);
        return {message: 'A verification link has been sent to ' + email + '.'};
    });

    // The link of the e-mail above, opened from the mailbox.
    route('GET', '/api/users/email/confirm/:token', ctx => {
        const pending = store.pendingEmail.get(ctx.params.token);
        const user = pending && store.users.get(pending.user);
        if (!user) fail(404, 'This link is no longer valid.');
        const other = app.findUserByEmail(pending.email);
        if (other && other !== user) fail(409, 'This e-mail belongs to another account.');
        store.pendingEmail.delete(ctx.params.token);
        user.email = pending.email;
        user.dateUpdate = app.now();
        return {message: 'Your e-mail address is now ' + user.email + '.'};
    }, {auth: false});

    // GET_DOWNLOAD_MY_DATA_HTTP: everything stored about the user, gathered into one export.
    route('GET', '/api/users/me/export', ctx => {
        const me = ctx.user._id;
        const conversations = app.conversationsOf(me);
        const convIds = conversations.map(c => c._id);
        const exp = {
            dateCreation: app.now(),
            user: app.userOut(ctx.user),
            contacts: app.contactIds(me).map(id => app.userOut(store.users.get(id))),
            invitations: Array.from(store.invitations.values())
                .filter(i => i.userCreation === me || i.userInvited === me),
            pods: app.podsOf(me).map(app.podOut),
            conversations: conversations.map(app.conversationOut),
            messages: Array.from(store.messages.values())
                .filter(m => convIds.includes(m.conversation)).map(app.messageOut),
            uploads: Array.from(store.uploads.values()).filter(u => u.userUploaded === me).map(app.uploadOut)
        };
        log('EXPORT ' + me + ' ' + Buffer.byteLength(JSON.stringify(exp)));
        return {
            message: 'Your data is ready: ' + exp.conversations.length + ' conversations, ' + exp.messages.length +
                ' messages, ' + exp.pods.length + ' pods, ' + exp.contacts.length + ' contacts, ' +
                exp.uploads.length + ' files.',
            data: exp
        };
    });

    // GET_USER_ACTIVITY_COUNT_HTTP: what erasing the account would remove. Nothing in the app
    // awards badges, so there are none to count.
    route('GET', '/api/users/me/activity-count', ctx => {
        const me = ctx.user._id;
        return {
            message: 'Activity count.',
            data: {
                badges: 0,
                pods: Array.from(store.pods.values()).filter(p => p.owner === me).length,
                posts: Array.from(store.messages.values()).filter(m => m.postedBy === me).length
            }
        };
    });

    // Erase the account: the user, their sign-ins, invitations, owned pods and conversations,
    // their messages and uploads; they leave everything else they were part of.
    route('DELETE', '/api/users/me', ctx => {
        const me = ctx.user._id;
        for (const [token, uid] of store.tokens) if (uid === me) store.tokens.delete(token);
        store.pendingMobile.delete(me);
        for (const [token, p] of store.pendingEmail) if (p.user === me) store.pendingEmail.delete(token);
        for (const inv of Array.from(store.invitations.values())) {
            if (inv.userCreation !== me && inv.userInvited !== me) continue;
            store.invitations.delete(inv._id);
            for (const conv of store.conversations.values()) conv.deviceMembers = conv.deviceMembers.filter(id => id !== inv._id);
        }
        for (const pod of Array.from(store.pods.values())) {
            if (pod.owner === me) {
                store.pods.delete(pod._id);
                for (const conv of store.conversations.values()) conv.pods = conv.pods.filter(id => id !== pod._id);
            } else {
                pod.members = pod.members.filter(id => id !== me);
            }
        }
        for (const conv of Array.from(store.conversations.values())) {
            if (conv.owner === me) {
                store.conversations.delete(conv._id);
                for (const m of Array.from(store.messages.values())) if (m.conversation === conv._id) store.messages.delete(m._id);
            } else {
                conv.members = conv.members.filter(id => id !== me);
                conv.left = conv.left.filter(id => id !== me);
            }
        }
        for (const m of Array.from(store.messages.values())) {
            if (m.postedBy === me) store.messages.delete(m._id);
            else m.recipients = m.recipients.filter(r => r.user !== me);
        }
        for (const up of Array.from(store.uploads.values())) if (up.userUploaded === me) store.uploads.delete(up._id);
        store.reports = store.reports.filter(r => r.reportedBy !== me);
        store.users.delete(me);
        return {message: 'Your account and all its data have been erased.'};
    });
};
